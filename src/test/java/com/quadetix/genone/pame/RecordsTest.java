package com.quadetix.genone.pame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stubserver.Data;

/** Records: the in/out lists and search, the record detail with reprint, the image viewers. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    private final AppRule app = new AppRule();
    private final RecordSteps steps = new RecordSteps(app);

    /** Two entries made through the app and uploaded, back on HomeActivity. Returns their ids. */
    private String[] twoEntries(String device) {
        String place = app.registerDevice(device, "Records");
        app.givePoints(place, 5);
        steps.boot();
        String a = steps.enter("1234", "Somchai"), b = steps.enter("5678", "Malee");
        app.idle(3000);
        return new String[]{a, b};
    }

    private ListView list() {
        return app.current.findViewById(R.id.inout_listView);
    }

    /** Taps row i of the list. */
    private void tapRow(int i) {
        ListView lv = list();
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        app.idle(300);
    }

    /** HomeActivity's "in" counter lists today's entries; a search narrows them to the one that matches. */
    @Test
    public void inCounterListsEntriesAndSearchFindsOne() {
        String[] ids = twoEntries("rec-list");
        app.click(R.id.btn_count_in);
        app.waitFor(ListInOutActivity.class, 10000);
        app.idle(1500);
        assertEquals(2, list().getAdapter().getCount());
        ((EditText) app.current.findViewById(R.id.text_search)).setText("Malee");
        app.click(R.id.btn_search);
        app.idle(1500);
        assertEquals(1, list().getAdapter().getCount());
        tapRow(0);
        app.waitFor(DetailInoutActivity.class, 10000);
        assertEquals(ids[1], steps.prefs().getString("iod_id", ""));
    }

    /** Other lists: "out" has nothing yet (the empty notice shows); "active" lists both; "24h" none. */
    @Test
    public void countersFilterByType() {
        twoEntries("rec-types");
        String[][] cases = {{"" + R.id.btn_count_out, "0"}, {"" + R.id.btn_count_active, "2"}, {"" + R.id.btn_count_more_than_24h, "0"}};
        for (String[] c : cases) {
            app.click(Integer.parseInt(c[0]));
            app.waitFor(ListInOutActivity.class, 10000);
            app.idle(1500);
            if (c[1].equals("0")) assertEquals(View.VISIBLE, app.current.findViewById(R.id.text_hide).getVisibility());
            else assertEquals(2, list().getAdapter().getCount());
            app.click(R.id.img_navigate_before);
            app.waitFor(HomeActivity.class, 10000);
            app.idle(1500);
        }
    }

    /** The detail renders the bill with its QR; reprint without a printer opens PrinterBTActivity; the photos open in PhotoZoom. */
    @Test
    public void detailReprintsBillAndZoomsPhotos() {
        String[] ids = twoEntries("rec-detail");
        app.click(R.id.btn_count_active);
        app.waitFor(ListInOutActivity.class, 10000);
        app.idle(1500);
        tapRow(1);
        DetailInoutActivity detail = app.waitFor(DetailInoutActivity.class, 10000);
        app.idle(1500);
        assertTrue(app.text(R.id.text_fed).contains("1234"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_image_1).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.btn_image_2).getVisibility());

        app.click(R.id.image_card);
        PhotoZoom zoom = app.waitFor(PhotoZoom.class, 10000);
        app.idle(2000);
        assertTrue(((ImageView) zoom.findViewById(R.id.image_card)).getDrawable() instanceof BitmapDrawable);

        app.current = detail;
        app.click(R.id.btn_print);
        app.waitFor(PrinterBTActivity.class, 10000);
        File bill = new File(new CRUD_txt(app.app()).getPath_Quadetix_carpark() + "/bill/" + ids[0] + ".jpg");
        assertTrue(bill.isFile());
        assertNotNull(android.graphics.BitmapFactory.decodeFile(bill.getPath()));
    }

    /** With no home settings on the device (home.txt gone): reprint still builds the bill and goes on to the printer setup. */
    @Test
    public void reprintWithoutHomeSettingsBuildsBill() {
        String[] ids = twoEntries("rec-nohome");
        app.click(R.id.btn_count_active);
        app.waitFor(ListInOutActivity.class, 10000);
        app.idle(1500);
        tapRow(1);
        app.waitFor(DetailInoutActivity.class, 10000);
        app.idle(1500);
        new CRUD_txt(app.app()).delete_home();
        app.click(R.id.btn_print);
        app.waitFor(PrinterBTActivity.class, 10000);
        File bill = new File(new CRUD_txt(app.app()).getPath_Quadetix_carpark() + "/bill/" + ids[0] + ".jpg");
        assertTrue(bill.isFile());
    }

    /** Reprint cancel: reprint to an MTP-2 printer that can't be reached; after the third failed connect "ยกเลิก" cancels the record (update_cancel) and PhotoCancel shows. */
    @Test
    public void reprintToUnreachablePrinterCancelsRecord() {
        String place = app.registerDevice("rec-cancel", "Records");
        app.givePoints(place, 5);
        synchronized (AppRule.SERVER.data()) {
            for (Data.Device d : AppRule.SERVER.data().devicesOf(place))
                d.opts.putAll(java.util.Map.of("printer_brand", "Goojprt", "model", "MTP-2", "printer_mac", "printer-off"));
        }
        org.robolectric.Shadows.shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        steps.boot();
        String id = steps.enter("1234", "Somchai");
        app.click(R.id.btn_count_active);
        app.waitFor(ListInOutActivity.class, 10000);
        app.idle(1500);
        tapRow(0);
        app.waitFor(DetailInoutActivity.class, 10000);
        app.idle(1500);
        app.click(R.id.btn_print);
        app.waitFor(com.quadetix.genone.pame.print.DetailInout_GooJprt_MTP2.class, 10000);
        app.idle(3000);
        steps.dialogButton(cn.pedant.SweetAlert.R.id.cancel_button);
        app.waitFor(PhotoCancel.class, 10000);
        synchronized (AppRule.SERVER.data()) {
            assertTrue(AppRule.SERVER.data().records.get(id).cancelled);
        }
    }

    /** On the OUT flow's record screen (slot grid → system code), the entry's photo opens full size in ShowINOUTdata_image_fed. */
    @Test
    public void outRecordPhotoOpensFullSize() {
        String[] ids = twoEntries("rec-fed");
        app.click(R.id.btn_OUT);
        app.waitFor(SlotOutActivity.class, 10000);
        app.click(R.id.btn_system_code);
        app.waitFor(SystemCode.class, 10000);
        ((EditText) app.current.findViewById(R.id.input_system_code)).setText(ids[0]);
        app.click(R.id.btn_next);
        app.waitFor(ShowINOUTdataActivity.class, 10000);
        app.idle(2000);
        app.click(R.id.btn_image_1);
        ShowINOUTdata_image_fed fed = app.waitFor(ShowINOUTdata_image_fed.class, 10000);
        app.idle(2000);
        assertTrue(((ImageView) fed.findViewById(R.id.image_card)).getDrawable() instanceof BitmapDrawable);
    }

    /** With one_page on, the one-page form's photo (taken with the phone camera) opens in OnePagePhotoShow. */
    @Test
    public void onePagePhotoOpensInViewer() {
        String place = app.registerDevice("rec-onepage", "Records");
        app.givePoints(place, 5);
        AppRule.call("update_one_page_tb_place.php?place_id=" + place + "&one_page=1", null);
        steps.boot();
        app.click(R.id.btn_IN);
        OnePageActivity page = app.waitFor(OnePageActivity.class, 20000);
        app.idle(1000);
        app.click(R.id.btn_type3_4);
        app.waitFor(OnePagePhoto.class, 10000);
        app.idle(500);
        app.click(R.id.btn_take_photo);
        steps.cameraTakesPhoto();
        assertTrue(app.current.isFinishing());
        steps.resume(page);
        app.click(R.id.img_type3_4);
        OnePagePhotoShow show = app.waitFor(OnePagePhotoShow.class, 10000);
        assertNotNull(((ImageView) show.findViewById(R.id.imageView)).getDrawable());
    }
}
