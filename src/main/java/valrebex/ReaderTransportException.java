/*
 * Checked exception that carries only a message, with no cause.
 */
package valrebex;

public class ReaderTransportException extends Exception {

    public ReaderTransportException(String message) {
        super(message);

    }
}
