package com.quadetix.genone.pame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.quadetix.genone.pame.print.SHIFT_CUT_GooJprt_MTP2;
import com.quadetix.genone.pame.print.SHIFT_CUT_Imin;
import com.quadetix.genone.pame.print.SHIFT_CUT_Sunmi;
import com.quadetix.genone.pame.print.SHIFT_CUT_Sunmi_Cloud;
import com.quadetix.genone.pame.print.SHIFT_CUT_Xprinter_USB_Printer001;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Data;

/**
 * With the car park on, Home's shift-cut button cuts the shift on the server, renders its bill,
 * SHIFT_CUT_* of the device's printer prints it and confirming counts the print (update_print_add).
 * One case per print class.
 */
@RunWith(RobolectricTestRunner.class)
public class ShiftCutPrintTest {

    private final AppRule app = new AppRule();
    private final PrintSteps p = new PrintSteps(app);

    private String open(String id, String brand, String model, String mac, Class<? extends Activity> screen, String printer) {
        String place = app.registerDevice(id, "Cut");
        app.givePoints(place, 5);
        AppRule.call("update_carpark_onoff.php?place_id=" + place + "&carpark_onoff=1", null);
        String iod = PrintSteps.newRecord(place);
        AppRule.call("KB105_update_out_carpark.php?place_id=" + place + "&iod_id=" + iod + "&out_datetime=&pay=40", null);
        PrintSteps.savePrinter(id, brand, model, mac);
        app.bootToHome();
        app.idle(1000);
        app.click(R.id.button_carpark_shift_cut);
        app.waitFor(screen, 5000);
        p.awaitPrint(printer, 200);
        return place;
    }

    private void cut(String id, String brand, String model, String mac, Class<? extends Activity> screen, String printer) {
        String place = open(id, brand, model, mac, screen, printer);
        p.clickInDialog("ยืนยัน");
        app.waitFor(HomeActivity.class, 5000);
        Data.ShiftCut c = AppRule.SERVER.data().shiftCuts.stream().filter(s -> s.place_id.equals(place)).findFirst().get();
        assertEquals("40", c.sum);
        assertEquals(1, c.prints);
    }

    @Test
    public void bluetoothMtp2() {
        p.pairBt("MTP-2", "00:11:22:33:44:55");
        cut("cut-1", "Goojprt", "MTP-2", "00:11:22:33:44:55", SHIFT_CUT_GooJprt_MTP2.class, "lvrenyang_bt");
    }

    @Test
    public void usbXprinter() {
        p.plugUsbPrinter();
        cut("cut-2", "Xprinter", "USB-Printer001", "000", SHIFT_CUT_Xprinter_USB_Printer001.class, "lvrenyang_usb");
    }

    @Test
    public void sunmiInner() {
        cut("cut-3", "Sunmi", "InnerPrinter", "00:11:22:33:44:01", SHIFT_CUT_Sunmi.class, "sunmi_inner");
    }

    /** The shift cut prints once, and a server error on counting the print keeps the shift's id and sum for another try. */
    @Test
    public void serverErrorKeepsTheShift() {
        open("cut-6", "Sunmi", "InnerPrinter", "00:11:22:33:44:01", SHIFT_CUT_Sunmi.class, "sunmi_inner");
        assertEquals(1, p.prints("sunmi_inner").length);
        stubserver.Endpoint real = AppRule.SERVER.routes().put("update_print_add", (q, b, x) -> stubserver.Endpoint.Reply.json(500, "{}"));
        try {
            p.clickInDialog("ยืนยัน");
            app.idle(1000);
        } finally {
            AppRule.SERVER.routes().put("update_print_add", real);
        }
        assertTrue(PrintSteps.dialogShows("500"));
        assertEquals("40", PreferenceManager.getDefaultSharedPreferences(app.app()).getString("sum", ""));
    }

    @Test
    public void sunmiCloud() {
        p.pairBt("CloudPrint_0051", "00:11:22:33:44:02");
        cut("cut-4", "Sunmi", "CloudPrint_0051", "00:11:22:33:44:02", SHIFT_CUT_Sunmi_Cloud.class, "sunmi_cloud");
    }

    @Test
    public void imin() {
        cut("cut-5", "Imin", "InnerPrinter", "00:11:22:33:44:03", SHIFT_CUT_Imin.class, "imin");
    }
}
