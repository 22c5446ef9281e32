package com.quadetix.genone.pame;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.quadetix.genone.pame.print.TEST_Print_Imin;
import com.quadetix.genone.pame.print.TestPrintSunmiActivity;
import com.quadetix.genone.pame.print.TestSunmiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The developer test screens. No line of the app starts them (Print_USB, TestPrintSunmiActivity,
 * TestSunmiUSBActivity), so each is started directly; each print reaches its stand-in printer.
 * The printer setup's test page (TEST_Print_*) is reached from Home, as PrinterSetupTest does.
 */
@RunWith(RobolectricTestRunner.class)
public class TestPrintScreensTest {

    private final AppRule app = new AppRule();
    private final PrintSteps p = new PrintSteps(app);

    @Test
    public void sunmiCloudTestScreens() {
        p.pairBt("CloudPrint_0051", "00:11:22:33:44:02");
        app.start(TestPrintSunmiActivity.class, new Intent());
        app.click(R.id.btn_next);
        app.waitFor(TestSunmiActivity.class, 5000);
        app.click(R.id.btnBT);
        app.click(R.id.btnConnect);
        app.click(R.id.btnTest);
        p.awaitPrint("sunmi_cloud", 48);
    }

    /** The setup's test page prints once, not again when the screen returns to the front. */
    @Test
    public void iminTestPagePrintsOnce() {
        p.pairBt("InnerPrinter", "00:11:22:33:44:03");
        app.registerDevice("test-print-1", "Print");
        app.bootToHome();
        app.idle(1000);
        app.click(R.id.img_print);
        app.waitFor(PrinterBTActivity.class, 5000);
        app.click(R.id.btn_print);
        app.waitFor(PrinterBrand.class, 5000);
        p.tapRow(R.id.printer_listView, "Imin");
        app.waitFor(TEST_Print_Imin.class, 5000);
        p.awaitPrint("imin", 48);
        android.app.Instrumentation i = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        i.callActivityOnPause(app.current);
        i.callActivityOnResume(app.current);
        app.idle(1000);
        assertEquals(1, p.prints("imin").length);
    }

    @Test
    public void usbTestScreen() {
        p.plugUsbPrinter();
        app.start(Print_USB.class, new Intent());
        p.awaitPrint("lvrenyang_usb", 48);
    }
}
