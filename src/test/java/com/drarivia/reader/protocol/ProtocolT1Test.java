package com.drarivia.reader.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.drarivia.reader.devicecontrol.CardCmd;

import org.junit.Test;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** T=1 block exchange (com.drarivia.reader): chaining, S-blocks, sequence and LRC errors, against a scripted card. */
public class ProtocolT1Test {

    /** A card that answers each block the terminal sends with the next scripted block (FAIL: the transfer fails). */
    static class Card extends CardCmd {
        final List<byte[]> sent = new ArrayList<>();
        final ArrayDeque<byte[]> replies = new ArrayDeque<>();
        static final byte[] FAIL = {};

        Card(byte[]... replies) {
            super(null, null, null);
            this.replies.addAll(Arrays.asList(replies));
        }

        @Override
        public int Transmit(byte[] send, int sendLen, byte[] recv, int[] recvLen) {
            sent.add(Arrays.copyOf(send, sendLen));
            byte[] r = replies.poll();
            if (r == null || r == FAIL) return 612;
            System.arraycopy(r, 0, recv, 10, r.length);
            recvLen[0] = 10 + r.length;
            return 0;
        }
    }

    /** NAD 0, PCB, LEN, data, LRC. */
    static byte[] block(int pcb, int... data) {
        byte[] b = new byte[data.length + 4];
        b[1] = (byte) pcb;
        b[2] = (byte) data.length;
        for (int i = 0; i < data.length; i++) b[3 + i] = (byte) data[i];
        for (int i = 0; i < b.length - 1; i++) b[b.length - 1] ^= b[i];
        return b;
    }

    static byte[] command(int n) {
        byte[] c = new byte[n];
        for (int i = 0; i < n; i++) c[i] = (byte) i;
        return c;
    }

    private static int[] range(int from, int to) {
        int[] r = new int[to - from];
        for (int i = from; i < to; i++) r[i - from] = i;
        return r;
    }

    @Test
    public void longCommandAndChainedResponseAreSplitIntoBlocks() {
        Card card = new Card(block(0x90), block(0x20, 0x61, 0x62), block(0x40, 0x90, 0x00));
        byte[] resp = new byte[64];
        int[] len = {0};
        new ProtocolT1(card).protoTransmit(command(40), 40, resp, len);
        assertArrayEquals(block(0x20, range(0, 32)), card.sent.get(0));   // I(0), more
        assertArrayEquals(block(0x40, range(32, 40)), card.sent.get(1));  // I(1), last
        assertArrayEquals(block(0x90), card.sent.get(2));                 // R(1): next part of the answer
        assertEquals(4, len[0]);
        assertArrayEquals(new byte[] {0x61, 0x62, (byte) 0x90, 0x00}, Arrays.copyOf(resp, 4));
    }

    @Test
    public void cardIfsRequestIsAnsweredAndTheNewSizeUsed() {
        Card card = new Card(block(0xC1, 0x10), block(0x00, 0x90, 0x00), Card.FAIL);
        ProtocolT1 t1 = new ProtocolT1(card);
        byte[] resp = new byte[64];
        int[] len = {0};
        t1.protoTransmit(command(3), 3, resp, len);
        assertArrayEquals(block(0xE1, 0x10), card.sent.get(1));
        assertEquals(2, len[0]);
        t1.protoTransmit(command(20), 20, resp, len);           // the transfer fails: empty answer
        assertArrayEquals(block(0x60, range(0, 16)), card.sent.get(2));
        assertEquals(0, len[0]);
    }

    @Test
    public void wrongSequenceIsAskedAgainAndBadLrcEndsEmpty() {
        byte[] badLrc = block(0x00, 0x90, 0x00);
        badLrc[5] ^= 1;
        Card card = new Card(block(0x40, 0x90, 0x00), badLrc);
        byte[] resp = new byte[64];
        int[] len = {7};
        new ProtocolT1(card).protoTransmit(command(3), 3, resp, len);
        assertArrayEquals(block(0x80), card.sent.get(1));       // R(0): send I(0) again
        assertEquals(0, len[0]);
        assertEquals(0, resp[0]);
    }
}
