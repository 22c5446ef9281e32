package com.quadetix.genone.pame;

import static org.junit.Assert.assertNotNull;

import com.google.gson.JsonObject;

import java.time.LocalDateTime;

import stubserver.Data;

/** Steps of the OUT tests: a place with a registered device, entries made as the IN flow makes them, the records on the server. */
public class OutFlowSteps {
    final AppRule app = new AppRule();
    String place;

    /** A registered device whose place has points and the given process/print settings. */
    OutFlowSteps place(String device, String process, String print) {
        place = app.registerDevice(device, "Out%20Gate");
        app.givePoints(place, 10);
        AppRule.call("update_process.php?place_id=" + place + "&process=" + process, null);
        AppRule.call("update_print.php?place_id=" + place + "&print=" + print, null);
        return this;
    }

    /** Starts the app to HomeActivity. */
    HomeActivity boot() {
        HomeActivity home = app.bootToHome();
        app.idle(2000);
        return home;
    }

    /** An entry as the IN flow makes it: a new iod_id, then its form_data.txt uploaded (with this slot). Returns the iod_id. */
    String entry(String slot) {
        String iod = AppRule.call("insert_iod_id_toyota.php?place_id=" + place + "&print=0&device_name=Gate", null).get("iod_id").getAsString();
        JsonObject data = new JsonObject();
        data.addProperty("iod_id", iod);
        data.addProperty("place_id", place);
        data.addProperty("slot_number", slot);
        data.addProperty("status", "0");
        data.addProperty("listsize", "0");
        JsonObject body = new JsonObject();
        body.addProperty("data", data.toString());
        AppRule.call("KB105_upload_quadetix_in_form_txt.php", body.toString());
        return iod;
    }

    /** This device is a Sunmi terminal: its pay hardware service answers (the pay kernel is the stand-in). */
    void sunmiPayService() {
        android.content.pm.ResolveInfo ri = new android.content.pm.ResolveInfo();
        ri.serviceInfo = new android.content.pm.ServiceInfo();
        ri.serviceInfo.packageName = "com.sunmi.pay.hardware_v3";
        ri.serviceInfo.name = "PayHardwareService";
        org.robolectric.Shadows.shadowOf(app.app().getPackageManager()).addResolveInfoForIntent(
                new android.content.Intent("sunmi.intent.action.PAY_HARDWARE").setPackage("com.sunmi.pay.hardware_v3"), ri);
    }

    /** Car park on, pattern "0", one fee profile of this carpark_type (0 static, 1 stepped, 2 lump sum, 3 day/hour); returns its cpfd_id. */
    String profile(String type) {
        AppRule.call("update_carpark_onoff.php?place_id=" + place + "&carpark_onoff=1", null);
        AppRule.call("update_carpark_pattern_and_update_device.php?place_id=" + place + "&carpark_pattern=0", null);
        String cpfd = AppRule.call("add_carpark_profile_and_update_device.php?place_id=" + place + "&carpark_profile_name=Cars", null)
                .get("cpfd_id").getAsString();
        AppRule.call("update_carpark_type_from_profile_and_update_device.php?place_id=" + place + "&cpfd_id=" + cpfd + "&carpark_type=" + type, null);
        return cpfd;
    }

    /**
     * Car park on with pattern "1" (the standard tariff): the default form's choice field gets an
     * option "Car" and is made the vehicle-type field; returns {fepro_id, fepl_id} of that option.
     */
    String[] standard() {
        AppRule.call("update_carpark_onoff.php?place_id=" + place + "&carpark_onoff=1", null);
        AppRule.call("update_carpark_pattern_and_update_device.php?place_id=" + place + "&carpark_pattern=1", null);
        String field;
        synchronized (AppRule.SERVER.data()) {
            field = AppRule.SERVER.data().fieldsOf(place, false).get(2).fepro_id;
        }
        String car = AppRule.call("add_form_event_place_list_and_update_device.php?place_id=" + place + "&fepro_id=" + field + "&item=Car", null)
                .get("fepl_id").getAsString();
        AppRule.call("update_carpark_vehicle_type_and_update_device.php?place_id=" + place + "&fepro_id=" + field, null);
        return new String[]{field, car};
    }

    /** The tariff of one cal_type (1 stamped, 2 not stamped) for the vehicle type: the price of hour 1, 2, 3... */
    void tariff(String[] vehicle, String calType, int... hours) {
        StringBuilder q = new StringBuilder("insert_carpark_standard_cal_and_update_device.php?place_id=" + place
                + "&fepl_id=" + vehicle[1] + "&cal_type=" + calType);
        for (int h = 0; h < hours.length; h++) q.append("&hour").append(h + 1).append('=').append(hours[h]);
        AppRule.call(q.toString(), null);
    }

    /** A standard-config switch or value (coupon_on_off, coupon_type_cal, card_lost_on_off, card_lost_money). */
    void standardConfig(String param, String value) {
        AppRule.call("update_carpark_standard_config_and_update_device.php?place_id=" + place + "&param=" + param
                + "&check=" + value + "&lost_money=" + value, null);
    }

    /** An entry whose form answers the vehicle-type field with its option (as the IN form sends it). */
    String entry(String slot, String[] vehicle) {
        String iod = entry(slot);
        JsonObject data = new JsonObject();
        data.addProperty("iod_id", iod);
        data.addProperty("place_id", place);
        data.addProperty("listsize", "1");
        data.addProperty("itemList_2[0]", "Car");
        data.addProperty("fepl_idList_2[0]", vehicle[0]);
        data.addProperty("dd_id_type_2[0]", vehicle[1]);
        JsonObject body = new JsonObject();
        body.addProperty("data", data.toString());
        AppRule.call("KB105_upload_quadetix_in_form_txt.php", body.toString());
        return iod;
    }

    /** From the app's start to the exit screen of the first slot's record. */
    void toExit() {
        boot();
        app.click(R.id.btn_OUT);
        app.waitFor(SlotOutActivity.class, 10000);
        tapFirst(R.id.list_view_with_checkbox);
        app.waitFor(ShowINOUTdataActivity.class, 10000);
        app.idle(2000);
    }

    /** ShowINOUTdata's confirm: Carpark computes the fee and, with no printer set, confirms it on the server and goes home. */
    void payStandard() {
        app.click(R.id.btn_confirm);
        app.waitFor(HomeActivity.class, 10000);
    }

    /** Taps the button labelled text in a row of buttons (RecyclerView) of the current screen. */
    void button(int rowId, String text) {
        androidx.recyclerview.widget.RecyclerView row = app.current.findViewById(rowId);
        row.measure(0, 0);
        row.layout(0, 0, 2000, 200);
        for (int i = 0; i < row.getChildCount(); i++) {
            android.widget.TextView b = row.getChildAt(i).findViewById(R.id.text_name);
            if (b.getText().toString().equals(text)) {
                b.performClick();
                app.idle(300);
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Saves one row of a profile's table (free, static, lumpsum, static_lumpsum, dynamic) or a profile setting, as the settings screens do. */
    void set(String endpoint, String cpfd, String query) {
        JsonObject r = AppRule.call(endpoint + "_and_update_device.php?place_id=" + place + "&cpfd_id=" + cpfd + "&" + query, null);
        org.junit.Assert.assertEquals(r.toString(), "1", r.get("success").getAsString());
    }

    /** The first row of the current screen's list or grid is tapped. */
    void tapFirst(int listId) {
        tap(listId, 0);
    }

    void tap(int listId, int row) {
        android.widget.AdapterView<?> list = app.current.findViewById(listId);
        list.performItemClick(null, row, row);
        app.idle(300);
    }

    /** The stepped table of a profile: the first step ends at hours at money per hour, the rest at rest per hour. */
    void steps(String cpfd, int hours, int money, int rest) {
        com.google.gson.JsonArray rows = AppRule.call("load_list_carpark_dynamic.php?place_id=" + place + "&cpfd_id=" + cpfd, null)
                .getAsJsonArray("load_list_carpark_dynamic");
        for (com.google.gson.JsonElement e : rows) {
            JsonObject r = e.getAsJsonObject();
            boolean step = r.get("level").getAsString().equals("1");
            set("update_carpark_dynamic", cpfd, "cd_id=" + r.get("cd_id").getAsString() + "&time_cycle=" + hours + "&money_rate=" + (step ? money : rest));
        }
    }

    /** From the app's start to the fee profile list of this slot's record, as the guard does it. */
    void toProfiles() {
        boot();
        app.click(R.id.btn_OUT);
        app.waitFor(SlotOutActivity.class, 10000);
        tapFirst(R.id.list_view_with_checkbox);
        app.waitFor(ShowINOUTdataActivity.class, 10000);
        app.idle(2000);
        app.click(R.id.btn_confirm);
        app.waitFor(Carpark_load_profile_cal.class, 10000);
    }

    /** Picks the profile at row in the list, reads the fee Carpark shows, and goes back to the list. */
    String fee(int row) {
        tap(R.id.form_listView, row);
        app.waitFor(Carpark.class, 10000);
        String pay = app.text(R.id.text_pay);
        app.current.onBackPressed();
        app.waitFor(Carpark_load_profile_cal.class, 10000);
        return pay;
    }

    /** The phone's camera app answers the capture the current screen asked for with a small JPEG. */
    void cameraTakesPhoto() throws java.io.IOException {
        android.content.Intent asked = org.robolectric.Shadows.shadowOf(app.current).getNextStartedActivityForResult().intent;
        java.io.File f = new java.io.File(new java.io.File(app.app().getCacheDir(), "camera"), "capture.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
            android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        org.robolectric.Shadows.shadowOf(app.current).receiveResult(asked, android.app.Activity.RESULT_OK, null);
        app.idle(500);
    }

    /** A UVC camera with this product name is plugged into the device (the UVCCamera stand-in serves its frames). */
    void plugUsbCamera(String product) throws Exception {
        java.lang.reflect.Constructor<android.hardware.usb.UsbDevice> c = android.hardware.usb.UsbDevice.class.getDeclaredConstructor(
                String.class, int.class, int.class, int.class, int.class, int.class, String.class, String.class, String.class,
                android.hardware.usb.UsbConfiguration[].class, android.hardware.usb.IUsbSerialReader.class,
                boolean.class, boolean.class, boolean.class, boolean.class, boolean.class);
        c.setAccessible(true);
        android.hardware.usb.UsbDevice d = c.newInstance("/dev/bus/usb/001/002", 0x046D, 0x0825, 0xEF, 2, 1, "Logitech", product, "1.0",
                new android.hardware.usb.UsbConfiguration[0], (android.hardware.usb.IUsbSerialReader) java.lang.reflect.Proxy.newProxyInstance(
                        android.hardware.usb.UsbDevice.class.getClassLoader(), new Class<?>[]{android.hardware.usb.IUsbSerialReader.class}, (p, m, a) -> null),
                false, false, false, false, false);
        org.robolectric.Shadows.shadowOf((android.hardware.usb.UsbManager) app.app().getSystemService(android.content.Context.USB_SERVICE))
                .addOrUpdateUsbDevice(d, true);
    }

    /** Moves a record's entry time back (the server keeps Bangkok local time). */
    void enteredMinutesAgo(String iod, long minutes) {
        synchronized (AppRule.SERVER.data()) {
            record(iod).in_datetime = AppRule.SERVER.data().now().minusMinutes(minutes);
        }
    }

    static Data.Record record(String iod) {
        Data.Record r = AppRule.SERVER.data().findRecord(iod, "");
        assertNotNull(r);
        return r;
    }

    static LocalDateTime out(String iod) {
        return record(iod).out_datetime;
    }
}
