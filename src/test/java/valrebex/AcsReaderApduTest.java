package valrebex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

/** APDUs the valrebex reader builds (READ BINARY in blocks, GET RESPONSE) and how ApduResponse splits an answer. */
public class AcsReaderApduTest {

    /** A T=0 card holding a 6000-byte file: READ BINARY answers 61xx, GET RESPONSE the bytes and 9000. */
    static class FileCard extends Card {
        final byte[] file = new byte[6000];
        final List<String> apdus = new ArrayList<>();
        byte[] pending;

        FileCard() {
            for (int i = 0; i < file.length; i++) file[i] = (byte) (i * 7);
        }

        final CardChannel channel = new CardChannel() {
            public Card getCard() { return FileCard.this; }
            public int getChannelNumber() { return 0; }
            public int transmit(ByteBuffer c, ByteBuffer r) { throw new UnsupportedOperationException(); }
            public void close() { }

            public ResponseAPDU transmit(CommandAPDU c) {
                apdus.add(hex(c.getBytes()));
                if (c.getINS() == 0xB0) {
                    int off = (c.getP1() << 8) | c.getP2(), len = c.getData()[1] & 0xFF;
                    if (off + len > file.length) return new ResponseAPDU(new byte[] {0x6B, 0x00});
                    pending = Arrays.copyOfRange(file, off, off + len);
                    return new ResponseAPDU(new byte[] {0x61, (byte) len});
                }
                byte[] r = Arrays.copyOf(pending, pending.length + 2);
                r[r.length - 2] = (byte) 0x90;
                return new ResponseAPDU(r);
            }
        };

        public ATR getATR() { return new ATR(new byte[] {0x3B, 0x00}); }
        public String getProtocol() { return "T=0"; }
        public CardChannel getBasicChannel() { return channel; }
        public CardChannel openLogicalChannel() { return null; }
        public void beginExclusive() { }
        public void endExclusive() { }
        public byte[] transmitControlCommand(int code, byte[] cmd) { return null; }
        public void disconnect(boolean reset) { }
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02X", x));
        return s.toString();
    }

    @Test
    public void readBinaryGoesIn248ByteBlocksAndFailsOnAnErrorStatus() {
        AcsReader reader = new AcsReader();
        FileCard card = new FileCard();
        reader.card = card;
        byte[] got = reader.readBinary(0, 0x01F8, 300);
        assertArrayEquals(Arrays.copyOfRange(card.file, 0x01F8, 0x01F8 + 300), got);
        assertEquals(Arrays.asList("80B001F80200F8", "00C00000F8", "80B002F0020034", "00C0000034"), card.apdus);
        assertNull(reader.readBinary(0, 5990, 20));
    }

    /** A card of data version 0002 keeps its section B fields (read from page 1): the citizen id comes first. */
    @Test
    public void version0002CardKeepsItsSectionBFields() {
        AcsReader reader = new AcsReader();
        FileCard card = new FileCard();
        System.arraycopy("1101700230708".getBytes(), 0, card.file, 4, 13);
        reader.card = card;
        CardSession session = new CardSession("NA", null);
        session.cardChannel = reader;
        session.dataVersion = "0002";
        assertTrue(session.readSections(0).startsWith("1101700230708#"));
    }

    @Test
    public void apduResponseSplitsDataAndStatusWord() {
        ApduResponse r = new ApduResponse(new byte[] {0x01, 0x02, 0x6A, (byte) 0x82, 0x55}, 4);
        assertArrayEquals(new byte[] {0x01, 0x02}, r.getData());
        assertEquals(0x6A82, r.getStatusWord());
        ApduResponse shortOne = new ApduResponse(new byte[] {(byte) 0x90}, 1);
        assertEquals(0, shortOne.getStatusWord());
        assertEquals(0, shortOne.getData().length);
        assertEquals(0x0D, ApduCommands.READ_CID[6]);    // the citizen id: 13 bytes at offset 4
        assertEquals(4, ApduCommands.READ_CID[3]);
    }
}
