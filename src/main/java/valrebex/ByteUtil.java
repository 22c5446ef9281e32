/*
 * Static helpers that pack and unpack 32-bit integers in little-endian byte order and turn the
 * first bytes of an array into spaced uppercase hex pairs, with a public enabled flag that
 * setEnabled changes.
 */
package valrebex;

public class ByteUtil {
	
	public static boolean enabled = true;
	

    /**
     * Builds the value from the highest byte down, shifting left after each byte, so bytes 01 00
     * 00 00 at offset give 1; offset+3 must lie inside data.
     */
    public static int readIntLE(byte[] data, int offset) {
    	int i = 0;
        i = i + (data[offset + 3] & 0xFF);
        i = (i << 8);
        i = i + (data[offset + 2] & 0xFF);
        i = (i << 8);
        i = i + (data[offset + 1] & 0xFF);
        i = (i << 8);
        i = i + (data[offset + 0] & 0xFF);
        return i;
    }

    public static void writeIntLE(int value, byte[] data, int offset) {
    	data[offset + 0] = (byte) (value >> 0  & 0xFF);
    	data[offset + 1] = (byte) (value >> 8  & 0xFF);
    	data[offset + 2] = (byte) (value >> 16  & 0xFF);
    	data[offset + 3] = (byte) (value >> 24  & 0xFF);
    }
    
    /**
     * Reads exactly maxlen bytes, so maxlen must not exceed data.length; {0x0A, 0xFF} gives "0A
     * FF", and trim drops the trailing space.
     */
    public static String toHexString(byte[] data, int maxlen) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < maxlen; i++) {
            String str = Integer.toHexString(data[i] & 0xFF);
            if (str.length() == 1) {
                str = "0" + str;
            }
            sb.append(str).append(" ");
        }
        return sb.toString().toUpperCase().trim();
    }
    
    public static void setEnabled(boolean b) {
    	enabled = b;
    }    
}
