package valrebex;

/**
 * Reader-wide setting taken from the card's ATR during the USB handshake.
 */
public class ReaderSettings {

    /** Block size (IFSC) the card accepts; 32 unless an ATR gave another. */
    public static int fillChar = 32;

    public static void setFillChar(int value) {
        fillChar = value;
    }
}
