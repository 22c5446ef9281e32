/*
 * Builds an S-block laid out as node address, control byte, length, payload and LRC, and tests for
 * control bytes whose top two bits are both set.
 */
package com.drarivia.reader.protocol;

import com.drarivia.readerdk.Tool.Javacrc;

class S_Packed {

    public static void S_Build(int nad, int ParamReq, int cmd, byte[] pBuf, int iDataLen, byte[] pbDest, int[] iDestLen) {
        byte nCsum;
        byte PCB;

        pbDest[0] = (byte) (nad & 0xff);
        // ParamReq 1 sets bit 5 to mark a response, and cmd keeps only its low 5 bits, so cmd 0x01
        // with ParamReq 1 gives 0xE1.
        PCB = (byte) ((((ParamReq & 0x01) << 5) | 0xC0) | ((cmd & 0x1F) << 0)); // 0xC0:
        // S-block

        pbDest[1] = PCB;
        pbDest[2] = (byte) (iDataLen & 0xFF);

        if (iDataLen != 0) {
            System.arraycopy(pBuf, 0, pbDest, 3, iDataLen);
        }

        // The LRC covers the 3 header bytes plus the payload and is written right after them.
        nCsum = Javacrc.csum_lrc_compute(pbDest, iDataLen + 4 - 1);
        pbDest[iDataLen + 4 - 1] = nCsum;

        iDataLen = iDataLen + 4;
        iDestLen[0] = iDataLen;
    }

    public static boolean isSpacked(byte PCB) {
        return ((PCB & 0xC0) == 0xC0) ? true : false;
    }

    public static boolean isSpacked(byte[] Src) {
        return isSpacked(Src[1]);
    }

}
