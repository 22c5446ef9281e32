package com.drarivia.readerdk.Tool;

/**
 * Checksums of the reader blocks.
 */
public class Javacrc {

	/**
	 * The LRC of the first len bytes: all of them XORed together, so {0x00, 0x40, 0x02} gives
	 * 0x42 and a length of 0 gives 0.
	 */
	public static byte csum_lrc_compute(byte[] buf, int len) {
		byte lrc = 0;
		for (int i = 0; i < len; i++) {
			lrc ^= buf[i];
		}
		return lrc;
	}
}
