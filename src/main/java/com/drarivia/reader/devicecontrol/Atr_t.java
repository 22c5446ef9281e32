/*
 * Holds an ATR record in fixed-size storage; the constructor fills every interface-byte slot (7 by
 * 4) and allocates a 15-byte historical buffer, so no slot is null afterwards.
 */
package com.drarivia.reader.devicecontrol;

class Atr_t {
    private static final int ATR_MAX_PROTOCOLS = 7;
    private static final int ATR_MAX_IB = 4;
    private static final int ATR_MAX_HISTORICAL = 15;

    public byte TS;
    public byte T0;
    /**
     * Only the outer dimension is allocated here; the constructor creates each row.
     */
    public _ib ib[][] = new _ib[ATR_MAX_PROTOCOLS][];
    public byte hb[];
    public byte TCK[];
    public int pn;
    public int hbn;
    public byte[] atr;
    public int length;
    public int proto;
    public int ifsc;


    public Atr_t() {
        int i, j;

        for (i=0; i<ATR_MAX_PROTOCOLS; i++) {
            ib[i] = new _ib[ATR_MAX_IB];
            for (j=0; j<ATR_MAX_IB; j++) {
                ib[i][j] = new _ib();
            }
        }

        hb = new byte[ATR_MAX_HISTORICAL];
    }

    /**
     * Being a non-static inner class, each _ib keeps a reference to its enclosing Atr_t.
     */
    public class _ib {
        public boolean present;
        public byte value;
    }
}
