package com.quadetix.genone.pame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quadetix.genone.pame.print.CARPARK_Print_GooJprt_MTP2;
import com.quadetix.genone.pame.print.CARPARK_Print_Imin;
import com.quadetix.genone.pame.print.CARPARK_Print_Sunmi;
import com.quadetix.genone.pame.print.CARPARK_Print_Sunmi_Cloud;
import com.quadetix.genone.pame.print.CARPARK_Print_Xprinter_USB_Printer001;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stubserver.Data;

/**
 * The exit receipt Carpark rendered (<Quadetix_DCIM>/bill_carpark/<iod_id>.jpg and the carpark_* prefs)
 * prints on the device's printer from CARPARK_Print_* of its brand, started as Carpark starts it; "done"
 * then saves the exit (KB105_update_out_carpark) and its photo (update_out_carpark_imageout). Offline the
 * exit is kept as the local temp-out instead.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ShadowMimeBitmapFactory.class)
public class ExitReceiptPrintTest {

    private final AppRule app = new AppRule();
    private final PrintSteps p = new PrintSteps(app);
    private boolean photo = true;
    private String slot = "";

    /** Runs to the printed receipt and taps done; returns the record. */
    private Data.Record exit(String id, String brand, String model, String mac, Class<? extends Activity> screen, String printer, boolean offline) {
        String iod = open(id, brand, model, mac, screen, printer, offline);
        p.clickInDialog("เสร็จ");
        app.waitFor(HomeActivity.class, 5000);
        return AppRule.SERVER.data().findRecord(iod, "");
    }

    /** Runs to the printed receipt; returns the record's iod_id. */
    private String open(String id, String brand, String model, String mac, Class<? extends Activity> screen, String printer, boolean offline) {
        String place = app.registerDevice(id, "Park");
        app.givePoints(place, 5);
        String iod = PrintSteps.newRecord(place);
        PrintSteps.savePrinter(id, brand, model, mac);
        app.bootToHome();
        app.idle(1000);
        String dcim = new CRUD_txt(app.current).getPath_Quadetix_carpark();
        p.bill(dcim + "/bill_carpark", iod, 384, 700);
        String slots = new CRUD_txt(app.current).getRoot_sd() + "/Quadetix_slot_data";
        if (!slot.isEmpty()) { // an entry kept on this device holds the slot
            new File(slots).mkdirs();
            new CRUD_txt(app.current).create_txt_file("{\"slot_number\":\"" + slot + "\"}", slots + "/" + slot, "form_data.txt");
        }
        if (photo) p.bill(dcim + "/" + (offline ? "off-" + iod : iod), "out", 64, 48);
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app.app()).edit();
        e.putString("iod_id", iod).putString("offline_iod_id", offline ? "off-" + iod : "").putString("carpark_place_id", place)
                .putString("carpark_iod_id", iod).putString("OUT_DATE_TIME_SQL", "2026-01-02 10:00:00")
                .putString("carpark_pay", "40").putString("carpark_cal_money", "40").putString("slot_number", slot).commit();
        app.current.startActivity(new Intent(app.current, screen).putExtra("iod_id", iod).putExtra("place_name", "Park"));
        app.waitFor(screen, 5000);
        p.awaitPrint(printer, 600);
        return iod;
    }

    private void online(String id, String brand, String model, String mac, Class<? extends Activity> screen, String printer) {
        Data.Record r = exit(id, brand, model, mac, screen, printer, false);
        assertNotNull(r.out_datetime);
        assertEquals("40", r.fee.get("pay"));
        assertTrue(r.images.toString(), r.images.toString().contains("/out/out.jpg"));
    }

    @Test
    public void bluetoothMtp2() {
        p.pairBt("MTP-2", "00:11:22:33:44:55");
        online("out-1", "Goojprt", "MTP-2", "00:11:22:33:44:55", CARPARK_Print_GooJprt_MTP2.class, "lvrenyang_bt");
    }

    @Test
    public void usbXprinter() {
        p.plugUsbPrinter();
        online("out-2", "Xprinter", "USB-Printer001", "000", CARPARK_Print_Xprinter_USB_Printer001.class, "lvrenyang_usb");
    }

    @Test
    public void sunmiInner() {
        online("out-3", "Sunmi", "InnerPrinter", "00:11:22:33:44:01", CARPARK_Print_Sunmi.class, "sunmi_inner");
    }

    /** The receipt comes out once: not in onCreate and again in onResume, nor on a return to the front. */
    @Test
    public void sunmiInnerPrintsOnce() {
        open("out-8", "Sunmi", "InnerPrinter", "00:11:22:33:44:01", CARPARK_Print_Sunmi.class, "sunmi_inner", false);
        p.backToFront();
        assertEquals(1, p.prints("sunmi_inner").length);
    }

    @Test
    public void sunmiCloud() {
        p.pairBt("CloudPrint_0051", "00:11:22:33:44:02");
        online("out-4", "Sunmi", "CloudPrint_0051", "00:11:22:33:44:02", CARPARK_Print_Sunmi_Cloud.class, "sunmi_cloud");
    }

    /** An exit without a photo frees the car's slot here too, as one with a photo does. */
    @Test
    public void sunmiCloudExitWithoutPhotoFreesTheSlot() {
        p.pairBt("CloudPrint_0051", "00:11:22:33:44:02");
        photo = false;
        slot = "7";
        Data.Record r = exit("out-7", "Sunmi", "CloudPrint_0051", "00:11:22:33:44:02", CARPARK_Print_Sunmi_Cloud.class, "sunmi_cloud", false);
        assertNotNull(r.out_datetime);
        assertFalse(new File(new CRUD_txt(app.current).getRoot_sd(), "Quadetix_slot_data/7").exists());
    }

    @Test
    public void imin() {
        online("out-5", "Imin", "InnerPrinter", "00:11:22:33:44:03", CARPARK_Print_Imin.class, "imin");
    }

    @Test
    public void offlineKeepsTheTempOut() {
        Data.Record r = exit("out-6", "Sunmi", "InnerPrinter", "00:11:22:33:44:01", CARPARK_Print_Sunmi.class, "sunmi_inner", true);
        assertNull(r.out_datetime);
        String root = new CRUD_txt(app.current).getRoot_sd();
        assertTrue(new File(root, "Quadetix_temp_out/off-" + r.iod_id + "/out.jpg").isFile());
    }
}
