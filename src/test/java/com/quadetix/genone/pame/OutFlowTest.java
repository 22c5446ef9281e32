package com.quadetix.genone.pame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Check-out jobs (issue 5), each run from the app's start against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class OutFlowTest {
    private final OutFlowSteps s = new OutFlowSteps();
    private final AppRule app = s.app;

    /** C2: print "6": the OUT button opens SlotOut, a presented NFC card finds the slot, the exit is confirmed on the server. */
    @Test
    public void exitByNfcCard() {
        String iod = s.place("out-nfc", "0", "6").entry("1234567");
        s.sunmiPayService();
        app.bootToHome();
        app.click(R.id.btn_OUT);
        app.waitFor(SlotOutActivity.class, 10000);
        app.idle(1500);
        ReadCardOptV2.presentCard("1234567");
        app.waitFor(ShowINOUTdataActivity.class, 10000);
        app.idle(2000);
        app.click(R.id.btn_confirm);
        app.idle(3000);
        assertNotNull(OutFlowSteps.out(iod));
    }
}
