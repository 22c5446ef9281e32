package com.obvario.smartcardio;

/**
 * The Class HexUtil defines a hex utility.
 */
final class HexUtil {

	/** The Constant hexDigits. */
	private final static char[] hexDigits = "0123456789ABCDEF".toCharArray();

	/**
	 * To hex representation.
	 *
	 * @param bytes the bytes
	 * @return the string
	 */
	public static String toHex(byte[] bytes) {
		// Three chars per byte cover two digits and a separator: {0x0A, (byte) 0xFF} gives "0A
		// FF". A null array throws NullPointerException.
		StringBuilder stringBuffer = new StringBuilder(3 * bytes.length);
		for (int i = 0; i < bytes.length; i++) {
			// Masking maps negative bytes to 0..255 so both indexes stay within hexDigits.
			int v = bytes[i] & 0xFF;
			if (i != 0) {
				stringBuffer.append(" ");
			}

			stringBuffer.append(hexDigits[v >>> 4]).append(hexDigits[v & 0x0F]);
		}
		return stringBuffer.toString();
	}
}
