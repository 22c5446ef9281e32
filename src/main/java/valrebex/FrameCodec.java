package valrebex;

public class FrameCodec {
    /**
     * Number of set bits in each 4-bit value. For example, index 11 (binary 1011) gives 3.
     */
    public static byte[] g_FlagCount = new byte[]{0, 1, 1, 2, 1, 2, 2, 3, 1, 2, 2, 3, 2, 3, 3, 4};
    public static int[] g_FrameSize  = new int[]{372, 372, 558, 744, 1116, 1488, 1860, -1, -1, 512, 768, 1024, 1536, 2048, -1, -1};
    public static int[] g_BlockSize  = new int[]{-1, 1, 2, 4, 8, 16, -1, -1, 512, 768, 1024, 1536, 2048, -1, -1};

    /**
     * Always returns val. src is ignored.
     */
    public static byte pickByte(byte src, byte val) {
        return val;
    }

    /**
     * Returns frame.length, which parseFrame fills.
     */
    public static int getFillChar(ReaderState frame) {
        return frame.length;
    }

    /**
     * Byte 1's low nibble is the count of trailing bytes copied into frame.buffer. Its high nibble
     * says which of four slot bytes follow, and a present slot 3 chains the next group. Returns -1
     * only when the slots would run past buflen. For example, {0x3B, 0x12, 0x11, 0xAA, 0xBB, 0xCC}
     * gives slots[0][0] = 0x11, count 0, length 32, buffer AA BB and dataB CC.
     */
    public static int parseFrame(byte[] buf, int buflen, ReaderState frame) {
        int index = 1;
        int frameFlagIndex = 0;
        byte[] tmpbuf = new byte[buflen];
        System.arraycopy(buf, 0, tmpbuf, 0, buflen);
        frame.dataA = new byte[buflen];
        System.arraycopy(buf, 0, frame.dataA, 0, buflen);
        frame.index = buflen;
        frame.flagA = tmpbuf[0];
        frame.flagB = tmpbuf[1];
        frame.offset = 0xFFFF & frame.flagB & 15;
        byte flag2;
        flag2 = (byte)((frame.flagB & 0xFFFF) >> 4);

        // Each group's high nibble tells which of the four slots follow
        for(; index < buflen; ++frameFlagIndex) {
            if (index + g_FlagCount[(flag2 & 240) >> 4] >= buflen) {
                return -1;
            }

            if ((flag2 & 1) != 0) {
                ++index;
                frame.slots[frameFlagIndex][0].code = tmpbuf[index];
                frame.slots[frameFlagIndex][0].used = true;
            } else {
                frame.slots[frameFlagIndex][0].used = false;
            }

            if ((flag2 & 2) != 0) {
                ++index;
                frame.slots[frameFlagIndex][1].code = tmpbuf[index];
                frame.slots[frameFlagIndex][1].used = true;
            } else {
                frame.slots[frameFlagIndex][1].used = false;
            }

            if ((flag2 & 4) != 0) {
                ++index;
                frame.slots[frameFlagIndex][2].code = tmpbuf[index];
                frame.slots[frameFlagIndex][2].used = true;
            } else {
                frame.slots[frameFlagIndex][2].used = false;
            }

            if ((flag2 & 8) == 0) {
                frame.slots[frameFlagIndex][3].used = false;
                break;
            }

            ++index;
            frame.slots[frameFlagIndex][3].code = tmpbuf[index];
            frame.slots[frameFlagIndex][3].used = true;
            flag2 = (byte)((frame.slots[frameFlagIndex][3].code & 0xFFFF) >> 4);
        }

        // The mode is the low nibble of the first group's slot 3, or 0 when that slot is absent.
        if (frame.slots[0][3].used) {
            frame.count = frame.slots[0][3].code & 15;
        } else {
            frame.count = 0;
        }

        int slotIndex;

        // length comes from the first slot 0 in any later group, and is 32 when there is none.
        for(slotIndex = 1; slotIndex <= frameFlagIndex; ++slotIndex) {
            if (frame.slots[slotIndex][0].used) {
                frame.length = frame.slots[slotIndex][0].code & 255;
                break;
            }
        }

        if (slotIndex > frameFlagIndex) {
            frame.length = 32;
        }
        ++index;

        System.arraycopy(tmpbuf, index, frame.buffer, 0, frame.offset);
        index += frame.offset;

        // Bytes left after the trailing ones go to dataB. Otherwise dataB is null.
        if (index < buflen) {
            frame.dataB = new byte[buflen - index];
            System.arraycopy(tmpbuf, index, frame.dataB, 0, buflen - index);
            return 0;
        } else {
            frame.dataB = null;
        }

        return 0;
    }

    /**
     * Mode 1 gives a 6-byte header and mode 0 a 4-byte one, with defaults overridden by slots that
     * are present. Any other mode returns null.
     */
    public static byte[] buildHeader(ReaderState frame) {
        if (1 == getMode(frame)) {
            byte[] result = new byte[]{17, 16, 0, 77, 0, 32};
            if (frame.slots[0][0].used) {
                result[0] = pickByte(result[0], frame.slots[0][0].code);
            }

            if (frame.slots[2][0].used) {
                result[5] = frame.slots[2][0].code;
            }

            if (frame.slots[2][1].used) {
                result[3] = frame.slots[2][1].code;
            }

            return result;
        } else {
            if (getMode(frame) == 0) {
                byte[] result = new byte[]{17, 0, 0, 10};
                if (frame.slots[0][0].used) {
                    result[0] = pickByte(result[0], frame.slots[0][0].code);
                }

                return result;
            } else {
                return null;
            }
        }
    }

    public static int getMode(ReaderState frame) {
        return frame.count;
    }
}
