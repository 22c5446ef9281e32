package com.quadetix.genone.pame;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;

import com.quadetix.genone.pame.print.DetailInout_GooJprt_MTP2;
import com.quadetix.genone.pame.print.DetailInout_Imin;
import com.quadetix.genone.pame.print.DetailInout_Sunmi;
import com.quadetix.genone.pame.print.DetailInout_Sunmi_Cloud;
import com.quadetix.genone.pame.print.DetailInout_Xprinter_USB_Printer001;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Home's count of entries → the records list → a record → print: DetailInoutActivity renders the
 * record's bill and DetailInout_* of the device's printer prints it. One case per print class.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordReprintTest {

    private final AppRule app = new AppRule();
    private final PrintSteps p = new PrintSteps(app);

    private void reprint(String id, String brand, String model, String mac, Class<? extends Activity> screen, String printer) {
        open(id, brand, model, mac, screen);
        p.awaitPrint(printer, 300);
    }

    private Activity open(String id, String brand, String model, String mac, Class<? extends Activity> screen) {
        String place = app.registerDevice(id, "Records");
        app.givePoints(place, 5);
        PrintSteps.newRecord(place);
        PrintSteps.savePrinter(id, brand, model, mac);
        PrintSteps.startPicasso();
        app.bootToHome();
        app.idle(1000);
        app.click(R.id.btn_count_in);
        app.waitFor(ListInOutActivity.class, 5000);
        app.idle(1000);
        p.tapRow(R.id.inout_listView, "เข้า"); // its only record
        app.waitFor(DetailInoutActivity.class, 5000);
        app.click(R.id.btn_print);
        return app.waitFor(screen, 5000);
    }

    @Test
    public void bluetoothMtp2() {
        p.pairBt("MTP-2", "00:11:22:33:44:55");
        reprint("rec-1", "Goojprt", "MTP-2", "00:11:22:33:44:55", DetailInout_GooJprt_MTP2.class, "lvrenyang_bt");
    }

    @Test
    public void usbXprinter() {
        p.plugUsbPrinter();
        reprint("rec-2", "Xprinter", "USB-Printer001", "000", DetailInout_Xprinter_USB_Printer001.class, "lvrenyang_usb");
    }

    /** Closing the printer-not-found dialog ends the screen, not the app. */
    @Test
    public void usbXprinterNotFoundClosesOnlyTheScreen() {
        p.assertNotFoundClosesOnlyTheScreen(open("rec-8", "Xprinter", "USB-Printer001", "000", DetailInout_Xprinter_USB_Printer001.class));
    }

    @Test
    public void sunmiInner() {
        reprint("rec-3", "Sunmi", "InnerPrinter", "00:11:22:33:44:01", DetailInout_Sunmi.class, "sunmi_inner");
    }

    /** The bill comes out once: not in onCreate and again in onResume, nor on a return to the front. */
    @Test
    public void sunmiInnerPrintsOnce() {
        reprint("rec-7", "Sunmi", "InnerPrinter", "00:11:22:33:44:01", DetailInout_Sunmi.class, "sunmi_inner");
        p.backToFront();
        assertEquals(1, p.prints("sunmi_inner").length);
    }

    /** The dialog's reprint button prints once more and its new dialog takes the old one's place. */
    @Test
    public void reprintButtonReplacesTheDialog() {
        reprint("rec-6", "Sunmi", "InnerPrinter", "00:11:22:33:44:01", DetailInout_Sunmi.class, "sunmi_inner");
        int printed = p.prints("sunmi_inner").length;
        p.clickInDialog("พิมพ์ใหม่");
        app.idle(1000);
        assertEquals(printed + 1, p.prints("sunmi_inner").length);
        long open = ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count();
        assertEquals(1, open);
    }

    @Test
    public void sunmiCloud() {
        p.pairBt("CloudPrint_0051", "00:11:22:33:44:02");
        reprint("rec-4", "Sunmi", "CloudPrint_0051", "00:11:22:33:44:02", DetailInout_Sunmi_Cloud.class, "sunmi_cloud");
    }

    @Test
    public void imin() {
        reprint("rec-5", "Imin", "InnerPrinter", "00:11:22:33:44:03", DetailInout_Imin.class, "imin");
    }

    /** A return to the front leaves the bill printed once and its dialog open. */
    @Test
    public void iminPrintsOnce() {
        reprint("rec-9", "Imin", "InnerPrinter", "00:11:22:33:44:03", DetailInout_Imin.class, "imin");
        p.backToFront();
        assertEquals(1, p.prints("imin").length);
    }
}
