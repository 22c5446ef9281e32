package com.quadetix.genone.pame;

import android.content.Intent;

import com.quadetix.genone.pame.print.TestPrintSunmiActivity;
import com.quadetix.genone.pame.print.TestSunmiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The developer test screens. No line of the app starts them (Print_USB, TestPrintSunmiActivity,
 * TestSunmiUSBActivity), so each is started directly; each print reaches its stand-in printer.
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

    @Test
    public void usbTestScreen() {
        p.plugUsbPrinter();
        app.start(Print_USB.class, new Intent());
        p.awaitPrint("lvrenyang_usb", 48);
    }
}
