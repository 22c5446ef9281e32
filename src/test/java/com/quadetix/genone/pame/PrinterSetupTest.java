package com.quadetix.genone.pame;

import static org.junit.Assert.assertEquals;

import com.quadetix.genone.pame.print.TEST_Print_GooJprt_MTP2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** H1: a printer is set up from HomeActivity's printer icon, test-printed and saved on the server. */
@RunWith(RobolectricTestRunner.class)

public class PrinterSetupTest {

    private final AppRule app = new AppRule();
    private final PrintSteps p = new PrintSteps(app);

    @Test
    public void bluetoothMtp2() {
        app.registerDevice("print-setup-1", "Print%20One");
        p.pairBt("MTP-2", "00:11:22:33:44:55");
        app.bootToHome();
        app.click(R.id.img_print);
        app.waitFor(PrinterBTActivity.class, 5000);
        app.click(R.id.btn_print);
        app.waitFor(PrinterBrand.class, 5000);
        p.tapRow(R.id.printer_listView, "MTP-II");
        app.waitFor(TEST_Print_GooJprt_MTP2.class, 5000);
        p.awaitPrint("lvrenyang_bt", 48);
        p.clickInDialog("ยืนยัน");
        app.waitFor(PrinterBTActivity.class, 5000);
        assertEquals("Goojprt_MTP-2 00:11:22:33:44:55", PrintSteps.savedPrinter("print-setup-1"));
    }
}
