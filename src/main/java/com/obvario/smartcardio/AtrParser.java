package com.obvario.smartcardio;

import java.util.Locale;

/**
 * The internal ATR parser.
 */
final class AtrParser {

    /** The WI (Wait time Integer) value. */
    private int wi;

    /** The parsed ATR bytes. */
    private byte[] atrBytes;

    /** The PTS (Protocol and Parameters Selection) parameters. */
    private CounterState ptsParams;

    /** The Fi parameter. */
    private int fi;

    /** The Di parameter. */
    private int di;

    /** The register set of the card transport. */
    private RegisterSet transport;

    /** The convention. */
    private boolean inverseConvention;

    /** The T=0 parameters. */
    private OffsetRange t0Params;

    /** The T=1 parameters. */
    private StatusRegisters t1Params;

    /** The supported protocols. */
    private int protocols;

    /** The time unit used to compute the T=0 and T=1 timeouts. */
    private int waitTime;

    /** The Fi/Fmax divisor. */
    private static final int[] fiTable = { 372, 372, 558, 744, 1116, 1488,
            1860, 0, 0, 512, 768, 1024, 1536, 2048, 0, 0 };

    /** The Di values. */
    private static final int[] diTable = { 0, 1, 2, 4, 8, 16, 32, 64, 12, 20,
            0, 0, 0, 0, 0, 0 };

    /** The protocol flags derived from the ATR. */
    private int ifsc;

    /** The PTS type names. */
    private static final String[] ptsTypeNames = { "PTS_TYPE_DEFAULT",
            "PTS_TYPE_OPTIMAL", "PTS_TYPE_USER" };

    /**
     * Constructs a new ATR parser.
     */
    public AtrParser(RegisterSet transport) {
        // The three parameter holders are created once and reused. reset() clears them in place
        // rather than replacing them.
        t0Params = new OffsetRange();
        t1Params = new StatusRegisters();
        ptsParams = new CounterState();
        this.transport = transport;
    }

    /**
     * Calculates 2 power n.
     * 
     * @param n
     *            The exponent.
     * @return 2 power n.
     */
    private static int powerOfTwo(int n) {

        // Any n of zero or less yields 1, and n = 3 yields 8. Callers here pass nibble-sized
        // values, so the result stays well inside int.
        int result = 1;

        while (n > 0) {
            result *= 2;
            n--;
        }

        return result;
    }

    /**
     * Gets the Wi (Wait time Integer) value.
     * 
     * @return The Wi value.
     */
    public final int getWi() {
        return wi;
    }

    /**
     * Sets the ATR bytes.
     * 
     * @param atr
     *            The ATR bytes.
     */
    public final void setAtrBytes(byte[] atr) {
        atrBytes = atr;
    }

    /**
     * Gets the PTS parameters.
     * 
     * @return The PTS parameters.
     */
    public final CounterState getPtsParams() {
        return ptsParams;
    }

    /**
     * Sets the Di parameter.
     * 
     * @param d
     *            The Di parameter.
     */
    public final void setDi(int d) {
        di = d;
    }

    /**
     * Gets the protocol flags derived from the ATR.
     * 
     * @return The protocol flags.
     */
    public final int getIfsc() {
        return ifsc;
    }

    /**
     * Sets the Fi parameter.
     * 
     * @param f
     *            The Fi parameter.
     */
    public final void setFi(int f) {
        fi = f;
    }

    /**
     * Gets the protocols.
     * 
     * @return The flags of the protocols.
     */
    public final int getProtocols() {
        return protocols;
    }

    /**
     * Sets the protocol flags.
     * 
     * @param value
     *            The protocol flags.
     */
    public final void setIfsc(int value) {
        ifsc = value;
    }

    /**
     * Gets the T=0 parameters.
     * 
     * @return The T=0 parameters.
     */
    public final OffsetRange getT0Params() {
        return t0Params;
    }

    /**
     * Gets the T=1 parameters.
     * 
     * @return The T=1 parameters.
     */
    public final StatusRegisters getT1Params() {
        return t1Params;
    }

    /**
     * Checks if the inverse convention is being used.
     * 
     * @return <c>true</c> if the inverse convention is being used;
     *         <c>false</c> if otherwise.
     */
    public final boolean isInverseConvention() {
        return inverseConvention;
    }

    /**
     * Resets the ATR parser.
     */
    public final void reset() {
        // The transport is left as is. Only values derived from an ATR are cleared, so parseAtr()
        // needs setAtrBytes() called again.
        inverseConvention = false;
        waitTime = 0;
        atrBytes = null;
        fi = 0;
        di = 0;
        wi = 0;
        protocols = 0;
        ifsc = 0;

        t0Params.reset();
        t1Params.reset();
        ptsParams.reset();
    }

    /**
     * Parses the ATR.
     * 
     * @exception StatusErrorException
     *                An error occurs while parsing the ATR.
     */
    public final void parseAtr() throws StatusErrorException {

        if (atrBytes == null) {
            throw new StatusErrorException("ATR is null");
        }

        if (atrBytes.length < 2) {
            throw new StatusErrorException(
                    "ATR is too short (Min. length is 2)");
        }

        // TS must be 0x3B (direct) or 0x3F (inverse convention). Anything else is rejected before
        // any other byte is read.
        if (atrBytes[0] != 0x3B && atrBytes[0] != 0x3F) {
            throw new StatusErrorException(
                    String.format(Locale.US,
                            "Initial character %02X of ATR is invalid",
                            atrBytes[0]));
        }

        inverseConvention = (atrBytes[0] == 0x3F);

        int i;
        byte check = 0;
        // XOR of every byte after TS, including TCK. A well-formed ATR that carries TCK gives 0
        // here.
        for (i = 0; i < atrBytes.length - 1; i++) {
            check ^= atrBytes[1 + i];
        }

        protocols = 0;

        int num_proto;
        int proto_mask = 0;
        int num_hist = atrBytes[1] & 0x0F;

        boolean is_t1 = false;

        byte[] td = new byte[4];

        // These defaults stand in for absent interface bytes. TA1 0x11 gives Fi and Di index 1,
        // and TC2 0x0A gives WI 10.
        byte[] ta = new byte[4];
        ta[0] = 0x11; // Default
        byte[] tb = new byte[4];
        tb[0] = 0x25; // Default
        byte[] tc = new byte[4];
        tc[1] = 0x0A; // Default
        // The high nibble holds the presence bits: 0x10 TA, 0x20 TB, 0x40 TC, 0x80 TD.
        byte y = (byte) (atrBytes[1] & 0xF0);

        // Bytes left after TS and T0, reduced by each interface byte and TCK
        int atr_left = atrBytes.length - 2;
        int atr_ix = 2;
        // There are at most four interface groups, and index i is group i+1. is_t1 records only
        // that TA2 is present.
        for (i = 0, num_proto = 0; i < 4; i++) {

            if ((y & 0x10) != 0) {
                if (i == 1) {
                    is_t1 = true;
                }
                // A byte past the end is not read but is still counted, so a truncated ATR fails
                // the length check below.
                if (atr_ix < atrBytes.length) {
                    ta[i] = atrBytes[atr_ix];
                }
                atr_ix++;
                atr_left--;
            }

            if ((y & 0x20) != 0) {
                if (atr_ix < atrBytes.length) {
                    tb[i] = atrBytes[atr_ix];
                }
                atr_ix++;
                atr_left--;
            }

            if ((y & 0x40) != 0) {
                if (atr_ix < atrBytes.length) {
                    tc[i] = atrBytes[atr_ix];
                }
                atr_ix++;
                atr_left--;
            }

            if ((y & 0x80) != 0) {
                if (atr_ix < atrBytes.length) {
                    y = (byte) (atrBytes[atr_ix] & 0xF0);
                    td[i] = (byte) (atrBytes[atr_ix] & 0x0F);
                }
                atr_ix++;
                atr_left--;
                // td[i] is a nibble (0..15), so the shift fits an int. A missing TD byte leaves
                // td[i] at 0 and counts as T=0.
                if ((proto_mask & (1 << td[i])) == 0) {
                    num_proto++;
                }
                proto_mask |= (1 << td[i]);
            } else {
                break;
            }
        }

        // TCK exists only when a protocol other than T=0 is indicated. Its byte is then subtracted
        // and the XOR must be 0. With T=0 alone the checksum is not checked.
        if ((proto_mask & ~(1 << 0)) != 0) {
            atr_left--;
            if (check != 0) {
                throw new StatusErrorException("ATR checksum is invalid");
            }
        }

        // After interface bytes and TCK, the remainder must equal the historical count exactly.
        // Example: 3B 00 leaves 0 and states 0.
        if (atr_left < 0 || atr_left != num_hist) {
            throw new StatusErrorException("ATR length is inconsistent");
        }

        byte[] hist_bytes = new byte[num_hist];

        // The length check guarantees atr_ix + num_hist does not exceed the ATR length, so this
        // copy stays in bounds.
        System.arraycopy(atrBytes, atr_ix, hist_bytes, 0, num_hist);

        // fi and di are table indices, not divisors. A zero table entry marks an unusable index.
        fi = (ta[0] & 0xF0) >> 4;
        di = ta[0] & 0x0F;
        wi = tc[0] & 0xFF;

        int fmax;

        if (fiTable[fi] == 0 || diTable[di] == 0) {
            throw new StatusErrorException(
                    String.format(Locale.US,
                            "Fl = %02X or Dl = %02X invalid", fi, di));
        }

        int ret0 = Constants.logLevel;

        ptsParams.setTotal(transport.getLength());

        // getPending() must be 0, 1 or 2, because it later indexes ptsTypeNames. Value 1 seeds
        // both indices from the ATR, while 2 keeps the preset ones.
        if (ptsParams.getPending() != 0) {

            if (ptsParams.getPending() == 1) {
                ptsParams.setRetries(fi);
            }

            if (ptsParams.getRetries() < 0 || ptsParams.getRetries() > 0x0F
                    || fiTable[ptsParams.getRetries()] == 0) {
                throw new IllegalArgumentException(
                        String.format(Locale.US, "Fl = %02X invalid",
                                ptsParams.getRetries()));
            }

            for (;;) {

                if (ptsParams.getPending() == 1) {
                    ptsParams.setRemaining(di);
                }

                if (ptsParams.getRemaining() < 0 || ptsParams.getRemaining() > 0x0F
                        || diTable[ptsParams.getRemaining()] == 0) {
                    throw new IllegalArgumentException(
                            String.format(Locale.US, "Dl = %02X invalid",
                                    ptsParams.getRemaining()));
                }

                ptsParams.setLimit(0);

                // This walks the Di index downward to the first fmax that does not exceed
                // transport.getFlags(). Index 1 is never tried here. Example: total 4, D 2, F 372
                // gives 8000/372 = 21.
                while (ptsParams.getRemaining() > 1) {

                    if (fiTable[ptsParams.getRetries()] != 0
                            && diTable[ptsParams.getRemaining()] != 0) {

                        fmax = 1000 * ptsParams.getTotal()
                                * diTable[ptsParams.getRemaining()]
                                / (fiTable[ptsParams.getRetries()]);

                        if (fmax <= transport.getFlags()) {
                            ptsParams.setLimit(fmax);
                            break;
                        }
                    }
                    ptsParams.decrementRemaining();
                }

                // Remaining 1 with retries 1, or 0 when the search started at index 0, ends the
                // search with transport.getChecksum() as the limit. Otherwise only a found limit
                // ends it.
                if (ptsParams.getRetries() <= 1 && ptsParams.getRemaining() == 1) {
                    ptsParams.setLimit(transport.getChecksum());
                    break;

                }
                if (ptsParams.getLimit() != 0) {
                    break;
                }
                ptsParams.decrementRetries();

                if (ptsParams.getLimit() != 0) {
                    break;
                }

            }
        } else {

            // With nothing pending, indices 1/1 are used, which means F 372 and D 1.
            ptsParams.setRetries(1);
            ptsParams.setRemaining(1);

            ptsParams.setLimit(transport.getChecksum());

        }

        // Example: F 372, D 1, total 4000 gives 372000000/4000000 = 93, plus 1, which is 94. The
        // largest F, 2048, keeps the numerator inside int.
        waitTime = fiTable[ptsParams.getRetries()] * 1000000
                / (diTable[ptsParams.getRemaining()] * ptsParams.getTotal() * 1000)
                + 1;

        // Only WI 0x00 and 0xFF change the reserved value. Other values leave what reset() or the
        // caller set.
        if (wi == 0x00) {
            ptsParams.setReserved(0x02);
        } else if (wi == 0xFF) {
            ptsParams.setReserved(0x01);
        }

        String ptsTypeName = ptsTypeNames[ptsParams.getPending()];

        ret0 = Constants.logLevel;

        ptsParams.getClass();
        ptsParams.getClass();
        ptsParams.getClass();
        ptsParams.getClass();
        ptsParams.getClass();

        // Only offset 6 enables the ifsc assignment at the end of parsing.
        if (!is_t1 && (num_proto > 1 || fi != 1 || di != 1)) {
            transport.setOffset(5);
        } else {
            transport.setOffset(6);
        }

        // td[0] is also 0 when TD1 is absent, so an ATR naming no protocol is treated as T=0.
        if (td[0] == 0) {

            protocols |= 0x01; // T=0

            t0Params.setStartOffset(tc[1] & 0xFF);

            int timeout;
            // For indices 1..5 the timeout is multiplied by 2^(index-1), and otherwise it is
            // divided. Example: WI 10, waitTime 94, index 1 gives 902400.
            if (ptsParams.getRemaining() > 0 && ptsParams.getRemaining() < 6) {
                timeout = 960 * t0Params.getStartOffset() * waitTime
                        * powerOfTwo(ptsParams.getRemaining() - 1);
            } else {
                timeout = 960 * t0Params.getStartOffset() * waitTime
                        / powerOfTwo(ptsParams.getRemaining() - 1);
            }

            t0Params.setEndOffset(timeout + 1);

            t0Params.getClass();
            fmax = t0Params.getEndOffset() / 1000;

        }

        if ((proto_mask & (1 << 1)) != 0) {

            // Skip to the first TD naming T=1, then past consecutive ones. Group i then holds the
            // T=1 bytes.
            for (i = 0; i < 4 && td[i] != 1; i++) {
            }

            for (; i < 4 && td[i] == 1; i++) {
            }

            if (i >= 4) {
                throw new StatusErrorException("T=1 specific data not found");
            }

            protocols |= 0x02; // T=1

            // A zero value, whether explicit or from an absent byte, takes the default: 32, 13 or
            // 4.
            t1Params.setSequence((ta[i]) != 0 ? (ta[i] & 0xFF) : 32);

            t1Params.setLength((tb[i] & 0x0F) != 0 ? (tb[i] & 0x0F) : 13);

            t1Params
                    .setCount((tb[i] & 0xF0) >> 4 != 0 ? ((tb[i] & 0xF0) >> 4)
                            : 4);

            t1Params.setOffset(tc[i] & 0x01);

            // Example: length 13 and waitTime 94 give (8192 + 11) * 94 + 1 = 771083.
            t1Params.setLimit((powerOfTwo(t1Params.getLength()) + 11)
                    * waitTime + 1);

            // Example: count 4 and waitTime 94 give 1034 + 1600001 = 1601035.
            t1Params.setFlags(waitTime * 11
                    + (powerOfTwo(t1Params.getCount()) * 1000000 / 10 + 1));

            int ret1 = Constants.logLevel;

            t1Params.getClass();
            t1Params.getClass();
            t1Params.getClass();
            t1Params.getClass();

            fmax = t1Params.getLimit() / 1000;
            fmax = t1Params.getFlags() / 1000;

        }

        if (transport.getOffset() == 6) {
            // Without TA2 this copies the protocol bits. With TA2 it is 1 shifted by the TA2
            // protocol nibble, so 1 gives 2.
            ifsc = (!is_t1) ? protocols : (1 << (ta[1] & 0x0F));
        }

        // This bit is set only after a parse completes, so a nonzero value distinguishes a parsed
        // ATR from a reset one.
        protocols |= 0x10000;
    }
}
