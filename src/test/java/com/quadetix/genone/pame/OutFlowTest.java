package com.quadetix.genone.pame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Check-out jobs, each run from the app's start against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class OutFlowTest {
    private final OutFlowSteps s = new OutFlowSteps();
    private final AppRule app = s.app;

    /** Print "6": the OUT button opens SlotOut, a presented NFC card finds the slot, the exit is confirmed on the server. */
    @Test
    public void exitByNfcCard() {
        String iod = s.place("out-nfc", "0", "6").entry("1234567");
        s.sunmiPayService();
        s.boot();
        app.click(R.id.btn_OUT);
        app.waitFor(SlotOutActivity.class, 10000);
        app.idle(1500);
        ReadCardOptV2.presentCard("1234567");
        app.waitFor(ShowINOUTdataActivity.class, 10000);
        app.idle(2000);
        app.click(R.id.btn_confirm);
        app.idle(3000);
        assertNotNull(OutFlowSteps.out(iod));
    }

    /** Print "6" with a keyboard-style reader that types a ten-character hexadecimal id: SlotOut finds the slot by its decimal value. */
    @Test
    public void exitByKeyboardReaderHexCard() {
        s.place("out-hex", "0", "6").entry("1234567890");
        s.boot();
        app.click(R.id.btn_OUT);
        app.waitFor(SlotOutActivity.class, 10000);
        app.idle(1000);
        android.widget.EditText hip = app.current.findViewById(R.id.edit_hip);
        for (char c : "00499602D2".toCharArray()) {   // hex of 1234567890
            int code = android.view.KeyEvent.keyCodeFromString("KEYCODE_" + c);
            hip.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, code));
            hip.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, code));
        }
        app.waitFor(ShowINOUTdataActivity.class, 10000);
        assertEquals("1234567890", prefs().getString("slot_number", ""));
    }

    /** Print "2" routes OUT to ShowOutType2, whose only button goes back home. */
    @Test
    public void noExitModeReturnsHome() {
        s.place("out-type2", "0", "2");
        s.boot();
        app.click(R.id.btn_OUT);
        app.waitFor(ShowOutType2.class, 10000);
        app.click(R.id.btn_cancel);
        app.waitFor(HomeActivity.class, 10000);
    }

    /** Process "5" routes OUT to QRscan; the bill's QR text typed in finds the record (a_check_slot_qrcode_edit). */
    @Test
    public void exitByTypedQr() {
        String iod = s.place("out-qr", "5", "0").entry("0");
        s.boot();
        scanQr("{\"iod_id\":\"" + iod + "\",\"offline_iod_id\":\"\",\"in_datetime\":\"2567-01-01*08:00:00\"}");
        app.waitFor(ShowINOUTdataActivity.class, 10000);
        assertEquals(iod, prefs().getString("iod_id", ""));
    }

    /** The camera's scan (me.dm7 ResultHandler) of the bill's QR finds the record. */
    @Test
    public void exitByCameraQr() {
        String iod = s.place("out-cam", "5", "0").entry("0");
        s.boot();
        app.click(R.id.btn_OUT);
        QRscanActivity scan = app.waitFor(QRscanActivity.class, 10000);
        scan.handleResult(new com.google.zxing.Result("{\"iod_id\":\"" + iod + "\",\"offline_iod_id\":\"\",\"in_datetime\":\"2567-01-01*08:00:00\"}",
                null, null, com.google.zxing.BarcodeFormat.QR_CODE));
        app.waitFor(ShowINOUTdataActivity.class, 10000);
        assertEquals(iod, prefs().getString("iod_id", ""));
    }

    /** An entry made with the server down leaves, still offline, by its QR: ShowINOUT_OFFLINE writes the exit under Quadetix_temp_out. */
    @Test
    public void offlineEntryLeavesOffline() throws Exception {
        s.place("out-offline", "5", "0");
        RecordSteps rec = new RecordSteps(app);
        s.boot();
        AppRule.SERVER.down = true;
        try {
            String off = rec.enter("5555", "Offline");
            scanOfflineEntry(off);
            app.click(R.id.btn_confirm);
            app.waitFor(HomeActivity.class, 10000);
            String out = new String(java.nio.file.Files.readAllBytes(new java.io.File(rec.root(), "Quadetix_temp_out/" + off + "/form_data.txt").toPath()));
            assertEquals(off, new org.json.JSONObject(out).getString("offline_iod_id"));
        } finally {
            AppRule.SERVER.down = false;
        }
    }

    /** An offline entry scanned once the server is back, before its upload (count 2), shows its own in-time on the exit screen. */
    @Test
    public void offlineEntryScannedOnlineShowsItsInTime() {
        s.place("out-offline-up", "5", "0");
        RecordSteps rec = new RecordSteps(app);
        s.boot();
        AppRule.SERVER.down = true;
        String off;
        try {
            off = rec.enter("5555", "Offline");
        } finally {
            AppRule.SERVER.down = false;
        }
        prefs().edit().remove("offline_mode").commit();   // Home's ping sees the server back; the upload hasn't run yet
        scanOfflineEntry(off);
        assertEquals("วันที่เข้า : 01-01-2567 08:00:00", app.text(R.id.text_in_date));
    }

    /** An entry scanned while the server drops (Home still online) shows its own in-time, not an earlier entry's. */
    @Test
    public void entryScannedAsTheServerDropsShowsItsInTime() {
        String a = s.place("out-drop", "5", "0").entry("0"), b = s.entry("0");
        s.boot();
        scanQr("{\"iod_id\":\"" + a + "\",\"offline_iod_id\":\"\",\"in_datetime\":\"\"}");
        app.waitFor(ShowINOUTdataActivity.class, 10000);
        app.click(R.id.text_navigate_before);
        app.waitFor(HomeActivity.class, 10000);
        AppRule.SERVER.down = true;
        try {
            scanQr("{\"iod_id\":\"" + b + "\",\"offline_iod_id\":\"\",\"in_datetime\":\"17-12-2569*17:36:46\"}");
            app.waitFor(ShowINOUT_OFFLINEActivity.class, 15000);
            assertEquals("วันที่เข้า : 17-12-2569 17:36:46", app.text(R.id.text_in_date));
        } finally {
            AppRule.SERVER.down = false;
        }
    }

    /** SlotOut's system-code button; the typed code is found by KB104_search_system_code. */
    @Test
    public void exitBySystemCode() {
        String iod = s.place("out-code", "0", "0").entry("0");
        s.boot();
        app.click(R.id.btn_OUT);
        app.waitFor(SlotOutActivity.class, 10000);
        app.click(R.id.btn_system_code);
        app.waitFor(SystemCode.class, 10000);
        ((android.widget.EditText) app.current.findViewById(R.id.input_system_code)).setText(iod);
        app.click(R.id.btn_next);
        app.waitFor(ShowINOUTdataActivity.class, 10000);
        assertEquals(iod, prefs().getString("iod_id", ""));
    }

    /** A code the server doesn't know is found in Quadetix_temp_in; an entry saved without an in-time (null) opens the offline exit. */
    @Test
    public void systemCodeFindsATempEntryWithoutInTime() throws Exception {
        s.place("out-code-temp", "0", "0");
        s.boot();
        java.io.File dir = new java.io.File(new CRUD_txt(app.app()).getRoot_sd(), "Quadetix_temp_in/032");
        dir.mkdirs();
        java.nio.file.Files.write(new java.io.File(dir, "form_data.txt").toPath(),
                "{\"in_datetime\":null,\"place_name\":\"Gate\",\"slot_number\":\"\"}".getBytes());
        stubserver.Endpoint real = AppRule.SERVER.routes().put("KB104_search_system_code", (q, b, x) -> "{\"count\":2}");
        try {
            app.click(R.id.btn_OUT);
            app.waitFor(SlotOutActivity.class, 10000);
            app.click(R.id.btn_system_code);
            app.waitFor(SystemCode.class, 10000);
            ((android.widget.EditText) app.current.findViewById(R.id.input_system_code)).setText("10");
            app.click(R.id.btn_next);
            app.waitFor(ShowINOUT_OFFLINEActivity.class, 10000);
        } finally {
            AppRule.SERVER.routes().put("KB104_search_system_code", real);
        }
        assertEquals("032", prefs().getString("offline_iod_id", ""));
        assertEquals("", prefs().getString("in_date", "x"));
    }

    /**
     * Car park on (pattern "0", a static 20/hour profile): a slot chosen in SlotOut, confirmed
     * in ShowINOUTdata, the profile picked; Carpark charges 3 started hours and the server keeps the fee.
     */
    @Test
    public void exitWithParkingFee() {
        String iod = s.place("out-fee", "0", "0").entry("7");
        String cpfd = s.profile("0");
        s.set("insert_carpark_static", cpfd, "money_rate=20");
        s.enteredMinutesAgo(iod, 150);
        s.boot();
        app.click(R.id.btn_OUT);
        app.waitFor(SlotOutActivity.class, 10000);
        s.tapFirst(R.id.list_view_with_checkbox);
        app.waitFor(ShowINOUTdataActivity.class, 10000);
        app.idle(2000);
        app.click(R.id.btn_confirm);
        app.waitFor(Carpark_load_profile_cal.class, 10000);
        s.tapFirst(R.id.form_listView);
        app.waitFor(Carpark.class, 10000);
        assertEquals("60", app.text(R.id.text_pay));
        app.click(R.id.btn_confirm);
        app.idle(3000);
        assertEquals("60", OutFlowSteps.record(iod).fee.get("pay"));
        assertNotNull(OutFlowSteps.out(iod));
    }

    /**
     * Pattern "1": a car (the vehicle-type option) stayed 150 minutes; the stamped tariff
     * (20, 10, 10 for hours 1-3) is picked in ShowINOUTdata; Carpark (with no printer set, it confirms
     * at once) sends 40 to KB105_update_out_carpark and returns home.
     */
    @Test
    public void exitWithStandardTariff() {
        String[] car = s.place("out-kb", "0", "0").standard();
        s.tariff(car, "1", 20, 10, 10, 10);
        String iod = s.entry("21", car);
        s.enteredMinutesAgo(iod, 150);
        s.toExit();
        s.button(R.id.cal_type_btn_view, "มีตราประทับ");
        s.payStandard();
        assertEquals("40", OutFlowSteps.record(iod).fee.get("cal_money"));
        assertEquals("มีตราประทับ", OutFlowSteps.record(iod).fee.get("carpark_standard_cal_type"));
        assertNotNull(OutFlowSteps.out(iod));
    }

    /** The exit photo from ShowINOUTdata (phone camera, PhotoOut) is shown in PhotoOutShow, whose confirm records the exit. */
    @Test
    public void exitWithPhoto() throws Exception {
        String iod = s.place("out-photo", "0", "0").entry("8");
        AppRule.call("kb_v1.0.2_update_camera_out.php?check=1&place_id=" + s.place, null);   // the owner turns the exit photo on
        s.boot();
        app.click(R.id.btn_OUT);
        app.waitFor(SlotOutActivity.class, 10000);
        s.tapFirst(R.id.list_view_with_checkbox);
        app.waitFor(ShowINOUTdataActivity.class, 10000);
        app.idle(2000);
        app.click(R.id.btn_photo_out);
        app.waitFor(PhotoOut.class, 10000);
        app.click(R.id.btn_take_photo);
        s.cameraTakesPhoto();
        app.waitFor(PhotoOutShow.class, 10000);
        app.idle(1000);
        app.click(R.id.btn_confirm);
        app.idle(3000);
        assertNotNull(OutFlowSteps.out(iod));
        // (the photo itself is sent only when BitmapFactory reports image/jpeg, which Robolectric's legacy graphics don't)
    }

    /** Once the exit photo is sent, PhotoOutShow leaves another parked car's slot in home.txt (home's reload is held back to see it). */
    @Test
    public void exitWithPhotoKeepsOtherSlots() throws Exception {
        s.place("out-photo-slots", "0", "0").entry("3");
        String iod = s.entry("8");
        AppRule.call("kb_v1.0.2_update_camera_out.php?check=1&place_id=" + s.place, null);
        AppRule.call("kb_v1.0.2_update_cam_out_product_name.php?mac=out-photo-slots&cam_out=1&cam_out_product_name=USB%20Camera", null);
        s.plugUsbCamera("USB Camera");
        s.boot();
        app.click(R.id.btn_OUT);
        app.waitFor(SlotOutActivity.class, 10000);
        s.tap(R.id.list_view_with_checkbox, 1);   // slot 8
        app.waitFor(ShowINOUTdataActivity.class, 10000);
        app.idle(2000);
        app.click(R.id.btn_photo_out);
        app.waitFor(com.quadetix.genone.pame.camera_usb.PhotoOutUSB.class, 10000);
        app.idle(1000);
        app.click(R.id.btn_take_photo);
        app.waitFor(PhotoOutShow.class, 10000);
        app.idle(1000);
        stubserver.Endpoint real = AppRule.SERVER.routes().put("load_home_config_20240602",
                (q, b, x) -> stubserver.Endpoint.Reply.json(500, "{}"));
        // the photo upload is answered as for a JPEG (Robolectric's BitmapFactory reports no image/jpeg, so the app sends none)
        stubserver.Endpoint image = AppRule.SERVER.routes().put("update_out_carpark_imageout",
                (q, b, x) -> "{\"success\":\"1\",\"text\":\"\",\"slot_type\":\"0\"}");
        try {
            app.click(R.id.btn_confirm);
            app.idle(3000);
            assertNotNull(OutFlowSteps.out(iod));
            org.json.JSONArray slots = new org.json.JSONObject(new CRUD_txt(app.app()).read_home()).getJSONArray("load_slot_number");
            boolean kept = false;
            for (int i = 0; i < slots.length(); i++) kept |= slots.getJSONObject(i).getString("slot_number").equals("3");
            assertTrue(slots.toString(), kept);
        } finally {
            AppRule.SERVER.routes().put("load_home_config_20240602", real);
            AppRule.SERVER.routes().put("update_out_carpark_imageout", image);
        }
    }

    /** USB camera (cam_out "1"): PhotoOutUSB opens the named UVC camera, its frame is saved as out.jpg, PhotoOutShow's confirm records the exit. */
    @Test
    public void exitWithUsbCameraPhoto() throws Exception {
        String iod = s.place("out-usb", "0", "0").entry("9");
        AppRule.call("kb_v1.0.2_update_camera_out.php?check=1&place_id=" + s.place, null);
        AppRule.call("kb_v1.0.2_update_cam_out_product_name.php?mac=out-usb&cam_out=1&cam_out_product_name=USB%20Camera", null);
        s.plugUsbCamera("USB Camera");
        s.toExit();
        app.click(R.id.btn_photo_out);
        app.waitFor(com.quadetix.genone.pame.camera_usb.PhotoOutUSB.class, 10000);
        app.idle(1000);
        app.click(R.id.btn_take_photo);
        app.waitFor(PhotoOutShow.class, 10000);
        assertTrue(new java.io.File(new CRUD_txt(app.app()).getPath_Quadetix_carpark(), iod + "/out.jpg").length() > 0);
        app.idle(1000);
        app.click(R.id.btn_confirm);
        app.idle(3000);
        assertNotNull(OutFlowSteps.out(iod));
    }

    /** OUT, then a QR's content typed in the scanner's text tab. */
    private void scanQr(String json) {
        app.click(R.id.btn_OUT);
        app.waitFor(QRscanActivity.class, 10000);
        app.click(R.id.tab2);
        ((android.widget.EditText) app.current.findViewById(R.id.text_json)).setText(json);
    }

    /** OUT, then the offline entry's QR, until its exit screen shows. */
    private void scanOfflineEntry(String off) {
        scanQr("{\"iod_id\":\"\",\"offline_iod_id\":\"" + off + "\",\"in_datetime\":\"01-01-2567*08:00:00\"}");
        app.waitFor(ShowINOUT_OFFLINEActivity.class, 15000);
        app.idle(500);
    }

    private android.content.SharedPreferences prefs() {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(app.app());
    }
}
