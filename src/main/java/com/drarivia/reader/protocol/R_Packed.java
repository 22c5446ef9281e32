/*
 * Builds a 4-byte R-block with no payload and tests for control bytes whose top two bits are 10.
 */
package com.drarivia.reader.protocol;

import com.drarivia.readerdk.Tool.Javacrc;

class R_Packed {

    public static void R_Build(int nad, int cn, byte[] pbDest, int apduLen[]) {
        byte nCsum;
        byte PCB;
        apduLen[0] = 4;

        pbDest[0] = (byte) (nad & 0xff);
        // The sequence bit goes in bit 4, so cn=1 gives 0x90 and cn=0 gives 0x80.
        PCB = (byte) (0x80 | ((cn & 0x01) << 4));

        pbDest[1] = PCB;
        pbDest[2] = 0;
        nCsum = Javacrc.csum_lrc_compute(pbDest, apduLen[0] - 1);
        pbDest[apduLen[0] - 1] = nCsum;
    }

    public static boolean isRpacked(byte PCB) {
        return ((PCB & 0xC0) == 0x80) ? true : false;
    }

    public static boolean isRpacked(byte[] Src) {
        return isRpacked(Src[1]);
    }
  
}
