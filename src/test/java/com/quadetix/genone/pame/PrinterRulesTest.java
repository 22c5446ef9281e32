package com.quadetix.genone.pame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.quadetix.genone.pame.print.CARPARK_Print_Sunmi;
import com.quadetix.genone.pame.print.Print_GooJprt_MTP2;
import com.quadetix.genone.pame.print.Print_Sunmi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules and error paths printing rests on. */
@RunWith(RobolectricTestRunner.class)
public class PrinterRulesTest {

    private final AppRule app = new AppRule();
    private final PrintSteps p = new PrintSteps(app);

    /** PrinterBTActivity shows the printer home.txt names; deleting it clears it on the server and here. */
    @Test
    public void savedPrinterIsShownAndDeleted() {
        app.registerDevice("rule-1", "Rules");
        AppRule.call("add_device_print.php?brand_name=Goojprt&model=MTP-2&device_mac=rule-1&printer_mac=00:11:22:33:44:55"
                + "&brand_name_show=Goojprt&model_show=MTP-II", null);
        app.bootToHome();
        app.idle(1000);
        app.click(R.id.img_print);
        app.waitFor(PrinterBTActivity.class, 5000);
        assertEquals("Goojprt MTP-II", app.text(R.id.text_printer_name));
        app.click(R.id.item_delete);
        p.clickInDialog("ดำเนินต่อ");
        app.idle(1000);
        assertEquals("_ ", PrintSteps.savedPrinter("rule-1"));
        assertEquals(View.VISIBLE, app.current.findViewById(R.id.content).getVisibility());
        assertEquals("", new CRUD_txt(app.current).read_printer_mac());
    }

    /** A Bluetooth row needs a paired device named as its model; the USB row needs a USB printer. */
    @Test
    public void brandNeedsItsDevice() {
        app.registerDevice("rule-2", "Rules");
        p.pairBt("Headset", "00:11:22:33:44:66");
        app.bootToHome();
        app.idle(1000);
        app.click(R.id.img_print);
        app.waitFor(PrinterBTActivity.class, 5000);
        app.click(R.id.btn_print);
        app.waitFor(PrinterBrand.class, 5000);
        p.tapRow(R.id.printer_listView, "MTP-II");
        assertTrue(PrintSteps.dialogShows("ไม่พบการจับคู่อุปกรณ์บลูทูธ"));
        p.clickInDialog("ยกเลิก");
        p.tapRow(R.id.printer_listView, "USB-Printer001");
        assertEquals("ไม่พบ USB Printer", ShadowToast.getTextOfLatestToast());
        assertTrue(app.current instanceof PrinterBrand);
    }

    /** When the Bluetooth printer can't be reached, the bill screen retries twice, then asks to check it. */
    @Test
    public void unreachablePrinterIsRetriedThenReported() {
        app.registerDevice("rule-3", "Rules");
        PrintSteps.savePrinter("rule-3", "Goojprt", "MTP-2", "not-a-mac");
        p.pairBt("MTP-2", "00:11:22:33:44:55");
        app.bootToHome();
        app.idle(1000);
        PreferenceManager.getDefaultSharedPreferences(app.app()).edit().putString("iod_id", "77").commit();
        p.bill(new CRUD_txt(app.current).getPath_Quadetix_carpark() + "/bill", "77", 384, 600);
        app.current.startActivity(new Intent(app.current, Print_GooJprt_MTP2.class));
        app.waitFor(Print_GooJprt_MTP2.class, 5000);
        app.idle(3000);
        assertTrue(PrintSteps.dialogShows("กรุณาตรวจสอบเครื่องพิมพ์?"));
        assertEquals(0, p.prints("lvrenyang_bt").length);
    }

    /** An entry bill that was never saved can't print: confirming the error cancels the visit on the server. */
    @Test
    public void missingBillCancelsTheVisit() {
        String place = app.registerDevice("rule-5", "Rules");
        app.givePoints(place, 5);
        String iod = PrintSteps.newRecord(place);
        PrintSteps.savePrinter("rule-5", "Sunmi", "InnerPrinter", "00:11:22:33:44:01");
        app.bootToHome();
        app.idle(1000);
        PreferenceManager.getDefaultSharedPreferences(app.app()).edit().putString("iod_id", iod).commit();
        app.current.startActivity(new Intent(app.current, Print_Sunmi.class));
        app.waitFor(Print_Sunmi.class, 5000);
        assertTrue(PrintSteps.dialogShows("ไม่พบบิล"));
        p.confirmDialog();
        app.waitFor(PhotoCancel.class, 5000);
        assertTrue(AppRule.SERVER.data().findRecord(iod, "").cancelled);
        assertEquals(0, p.prints("sunmi_inner").length);
    }

    /** An exit the server refuses (the record is already out) shows the server's reason and stays. */
    @Test
    public void refusedExitShowsTheReason() {
        String place = app.registerDevice("rule-4", "Rules");
        app.givePoints(place, 5);
        String iod = PrintSteps.newRecord(place);
        AppRule.call("KB105_update_out_carpark.php?place_id=" + place + "&iod_id=" + iod + "&pay=40", null);
        PrintSteps.savePrinter("rule-4", "Sunmi", "InnerPrinter", "00:11:22:33:44:01");
        app.bootToHome();
        app.idle(1000);
        p.bill(new CRUD_txt(app.current).getPath_Quadetix_carpark() + "/bill_carpark", iod, 384, 700);
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app.app()).edit();
        e.putString("iod_id", iod).putString("carpark_place_id", place).putString("carpark_iod_id", iod).commit();
        app.current.startActivity(new Intent(app.current, CARPARK_Print_Sunmi.class).putExtra("iod_id", iod));
        app.waitFor(CARPARK_Print_Sunmi.class, 5000);
        p.awaitPrint("sunmi_inner", 600);
        p.clickInDialog("เสร็จ");
        app.idle(1000);
        assertTrue(PrintSteps.dialogShows("already out"));
        assertTrue(app.current instanceof CARPARK_Print_Sunmi);
    }
}
