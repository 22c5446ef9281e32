/*
 * Builds an outgoing data block laid out as node address, control byte, length, payload and LRC,
 * and tests whether a control byte marks a data block by its top bit being clear.
 */
package com.drarivia.reader.protocol;

import com.drarivia.readerdk.Tool.Javacrc;

class I_Packed {
	public static void I_Build(int NAD, int SN, int More, byte[] pBuf, int iDataLen, byte[] pbDest, int[] iDestLen) {
		byte nCsum;
		byte PCB;
		byte[] lrcSend = new byte[1 + 2 + 256];

		lrcSend[0] = (byte) (NAD & 0xff);
		// Bit 6 of the control byte takes the parity of SN and bit 5 takes the more flag, so SN=3
		// with More=1 gives 0x40|0x20 = 0x60.
		PCB = (byte) (((SN % 2) << 6) | ((More & 0x01) << 5));
		lrcSend[1] = PCB;
		lrcSend[2] = (byte) (iDataLen & 0xff);
		System.arraycopy(pBuf, 0, lrcSend, 3, iDataLen);

		nCsum = Javacrc.csum_lrc_compute(lrcSend, iDataLen + 3);
		lrcSend[iDataLen + 3] = nCsum;

		iDataLen = iDataLen + 4;
		System.arraycopy(lrcSend, 0, pbDest, 0, iDataLen);

		iDestLen[0] = iDataLen;
	}

	public static boolean isIpacked(byte pcb) {
		return ((pcb & 0x80) == 0x00) ? true : false;
	}

	public static boolean isIpacked(byte[] recv) {
		return isIpacked(recv[1]);
	}
}
