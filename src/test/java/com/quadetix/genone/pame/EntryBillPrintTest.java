package com.quadetix.genone.pame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.quadetix.genone.pame.print.Print_GooJprt_MTP2;
import com.quadetix.genone.pame.print.Print_Imin;
import com.quadetix.genone.pame.print.Print_Sunmi;
import com.quadetix.genone.pame.print.Print_Sunmi_Cloud;
import com.quadetix.genone.pame.print.Print_Xprinter_USB_Printer001;
import com.quadetix.genone.pame.process_in.SuccessPage;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The entry bill the IN flow saved (<Quadetix_DCIM>/bill/<iod_id>.jpg, iod_id in prefs) reaches the
 * device's printer from Print_* of its brand, started as the IN flow's last screen starts it. One case per
 * print class (IposPrinter and Xprinter Printer001 run Print_GooJprt_MTP2's path).
 */
@RunWith(RobolectricTestRunner.class)
public class EntryBillPrintTest {

    private final AppRule app = new AppRule();
    private final PrintSteps p = new PrintSteps(app);

    private void print(String id, String brand, String model, String mac, Class<? extends Activity> screen, String printer) {
        open(id, brand, model, mac, screen);
        p.awaitPrint(printer, 500);
    }

    private Activity open(String id, String brand, String model, String mac, Class<? extends Activity> screen) {
        app.registerDevice(id, "Bill");
        PrintSteps.savePrinter(id, brand, model, mac);
        app.bootToHome();
        app.idle(1000);
        PreferenceManager.getDefaultSharedPreferences(app.app()).edit().putString("iod_id", "501").commit();
        p.bill(new CRUD_txt(app.current).getPath_Quadetix_carpark() + "/bill", "501", 384, 600);
        app.current.startActivity(new Intent(app.current, screen));
        return app.waitFor(screen, 5000);
    }

    @Test
    public void bluetoothMtp2() {
        p.pairBt("MTP-2", "00:11:22:33:44:55");
        print("bill-1", "Goojprt", "MTP-2", "00:11:22:33:44:55", Print_GooJprt_MTP2.class, "lvrenyang_bt");
    }

    @Test
    public void usbXprinter() {
        p.plugUsbPrinter();
        print("bill-2", "Xprinter", "USB-Printer001", "000", Print_Xprinter_USB_Printer001.class, "lvrenyang_usb");
    }

    /** Closing the printer-not-found dialog ends the screen, not the app. */
    @Test
    public void usbXprinterNotFoundClosesOnlyTheScreen() {
        p.assertNotFoundClosesOnlyTheScreen(open("bill-7", "Xprinter", "USB-Printer001", "000", Print_Xprinter_USB_Printer001.class));
    }

    @Test
    public void sunmiInner() {
        print("bill-3", "Sunmi", "InnerPrinter", "00:11:22:33:44:01", Print_Sunmi.class, "sunmi_inner");
    }

    /** The bill comes out once: not in onCreate and again in onResume. */
    @Test
    public void sunmiInnerPrintsOnce() {
        print("bill-6", "Sunmi", "InnerPrinter", "00:11:22:33:44:01", Print_Sunmi.class, "sunmi_inner");
        app.idle(1000);
        assertEquals(1, p.prints("sunmi_inner").length);
    }

    @Test
    public void sunmiCloud() {
        p.pairBt("CloudPrint_0051", "00:11:22:33:44:02");
        print("bill-4", "Sunmi", "CloudPrint_0051", "00:11:22:33:44:02", Print_Sunmi_Cloud.class, "sunmi_cloud");
    }

    /** A reprint tapped as soon as the bill is out prints again, but only the first print moves on. */
    @Test
    public void sunmiCloudReprintMovesOnOnce() {
        p.pairBt("CloudPrint_0051", "00:11:22:33:44:02");
        open("bill-8", "Sunmi", "CloudPrint_0051", "00:11:22:33:44:02", Print_Sunmi_Cloud.class);
        shadowOf(Looper.getMainLooper()).idle(); // connected: the bill is out and the reprint dialog shows
        p.clickInDialog("พิมพ์ใหม่");
        app.idle(2000);
        assertEquals(2, p.prints("sunmi_cloud").length);
        long opened = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).stream()
                .filter(a -> a instanceof SuccessPage).count();
        assertEquals(1, opened);
    }

    @Test
    public void imin() {
        print("bill-5", "Imin", "InnerPrinter", "00:11:22:33:44:03", Print_Imin.class, "imin");
    }
}
