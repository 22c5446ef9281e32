package com.obvario.smartcardio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** The ATR parser of the ACS Bluetooth terminals: protocols, T=1 defaults and the rejected ATRs. */
public class AtrParserTest {

    private static AtrParser parse(String hex) throws StatusErrorException {
        RegisterSet transport = new RegisterSet();
        transport.setLength(4000);
        AtrParser p = new AtrParser(transport);
        byte[] atr = new byte[hex.length() / 2];
        for (int i = 0; i < atr.length; i++) atr[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        p.setAtrBytes(atr);
        p.parseAtr();
        return p;
    }

    @Test
    public void thaiIdCardAtrIsT0AndT1AtrTakesDefaults() throws Exception {
        assertEquals(0x10001, parse("3B6800000073C84012009000").getProtocols());
        AtrParser t1 = parse("3B800181");
        assertEquals(0x10002, t1.getProtocols());
        assertEquals(32, t1.getT1Params().getSequence());   // IFSC default
    }

    /** TA1 with Fi index 0, a PTS request pending and no rate that fits: the search ends at the default limit. */
    @Test
    public void fiIndexZeroWithNoFittingRateEndsTheSearch() throws Exception {
        RegisterSet transport = new RegisterSet();
        transport.setLength(4000);
        transport.setChecksum(12903);
        AtrParser p = new AtrParser(transport);
        p.getPtsParams().setPending(1);
        p.setAtrBytes(new byte[]{0x3B, 0x10, 0x02});
        p.parseAtr();
        assertEquals(0, p.getPtsParams().getRetries());
        assertEquals(1, p.getPtsParams().getRemaining());
        assertEquals(12903, p.getPtsParams().getLimit());
    }

    @Test
    public void badAtrsAreRejected() {
        String[][] cases = {{"3A00", "Initial character"}, {"3B800180", "checksum"}, {"3B6800000073C840", "inconsistent"}, {"3B", "too short"}};
        for (String[] c : cases) {
            try {
                parse(c[0]);
                fail(c[0]);
            } catch (StatusErrorException e) {
                assertTrue(c[0] + ": " + e.getMessage(), e.getMessage().contains(c[1]));
            }
        }
    }
}
