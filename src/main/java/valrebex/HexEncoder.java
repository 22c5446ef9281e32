/*
 * Turns a byte array into an uppercase hex string with two characters per byte, high nibble first.
 */
package valrebex;

public class HexEncoder {
	
	public final static char[] hexArray = "0123456789ABCDEF".toCharArray();
	
	
    public static String toHex (byte[] bytes) {
		//convert to a human readable string
    	char[] hexChars = new char[bytes.length * 2];
		for(int j = 0; j < bytes.length; j++) {
	        // Masking stops sign extension, so byte 0xAB becomes 171 and gives "AB".
	        int v = bytes[j] & 0xFF;
	        hexChars[j * 2] = hexArray[v >>> 4];
	        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
	    }
		return new String(hexChars);
    }
	
}
