package valrebex;

/**
 * A checked exception that carries only a message.
 */
public class ReaderException2 extends Exception {

    public ReaderException2(String message) {
        super(message);

    }
}
