package com.quadetix.genone.pame;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.quadetix.genone.pame.print.TEST_Print_GooJprt_MTP2;
import com.quadetix.genone.pame.print.TEST_Print_Imin;
import com.quadetix.genone.pame.print.TEST_Print_Sunmi;
import com.quadetix.genone.pame.print.TEST_Print_Sunmi_Cloud;
import com.quadetix.genone.pame.print.TEST_Print_USB_Xprinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From HomeActivity's printer icon a printer of each family (each its own code path) is picked,
 * test-printed on its stand-in and saved on the server with add_device_print. The IposPrinter and
 * Xprinter Printer001 rows open the same MTP-2 screen and path, so they are not repeated.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterSetupTest {

    private final AppRule app = new AppRule();
    private final PrintSteps p = new PrintSteps(app);

    private void setUp(String id, Class<? extends Activity> screen, String printer, String... row) {
        testPage(id, screen, printer, row);
        p.clickInDialog("ยืนยัน");
    }

    /** Home's printer icon → add a printer → its row: the test page prints. */
    private void testPage(String id, Class<? extends Activity> screen, String printer, String... row) {
        app.registerDevice(id, "Print");
        app.bootToHome();
        app.idle(1000);
        app.click(R.id.img_print);
        app.waitFor(PrinterBTActivity.class, 5000);
        app.click(R.id.btn_print);
        app.waitFor(PrinterBrand.class, 5000);
        p.tapRow(R.id.printer_listView, row);
        app.waitFor(screen, 5000);
        p.awaitPrint(printer, 48);
    }

    @Test
    public void bluetoothMtp2() {
        p.pairBt("MTP-2", "00:11:22:33:44:55");
        setUp("print-setup-1", TEST_Print_GooJprt_MTP2.class, "lvrenyang_bt", "MTP-II");
        app.waitFor(PrinterBTActivity.class, 5000);
        assertEquals("Goojprt_MTP-2 00:11:22:33:44:55", PrintSteps.savedPrinter("print-setup-1"));
    }

    @Test
    public void usbXprinter() {
        p.plugUsbPrinter();
        setUp("print-setup-2", TEST_Print_USB_Xprinter.class, "lvrenyang_usb", "USB-Printer001");
        app.waitFor(PrinterBTActivity.class, 5000);
        assertEquals("Xprinter_USB-Printer001 000", PrintSteps.savedPrinter("print-setup-2"));
    }

    @Test
    public void sunmiInner() {
        p.pairBt("InnerPrinter", "00:11:22:33:44:01");
        setUp("print-setup-3", TEST_Print_Sunmi.class, "sunmi_inner", "Sunmi", "InnerPrinter");
        app.idle(1000);
        assertEquals("Sunmi_InnerPrinter 00:11:22:33:44:01", PrintSteps.savedPrinter("print-setup-3"));
    }

    @Test
    public void sunmiCloud() {
        p.pairBt("CloudPrint_0051", "00:11:22:33:44:02");
        setUp("print-setup-4", TEST_Print_Sunmi_Cloud.class, "sunmi_cloud", "NT212");
        app.idle(1000);
        assertEquals("Sunmi_CloudPrint_0051 00:11:22:33:44:02", PrintSteps.savedPrinter("print-setup-4"));
    }

    @Test
    public void imin() {
        p.pairBt("InnerPrinter", "00:11:22:33:44:03");
        setUp("print-setup-5", TEST_Print_Imin.class, "imin", "Imin");
        app.idle(1000);
        assertEquals("Imin_InnerPrinter 00:11:22:33:44:03", PrintSteps.savedPrinter("print-setup-5"));
    }

    /** The test page prints once, not again when the screen returns to the front. */
    @Test
    public void iminTestPagePrintsOnce() {
        p.pairBt("InnerPrinter", "00:11:22:33:44:03");
        testPage("print-setup-6", TEST_Print_Imin.class, "imin", "Imin");
        p.backToFront();
        assertEquals(1, p.prints("imin").length);
    }
}
