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

    /** Starts the app to HomeActivity with the library providers a device would start (Picasso, the crash handler). */
    HomeActivity boot() {
        org.robolectric.Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.quadetix.genone.pame.com.squareup.picasso");
        org.robolectric.Robolectric.setupContentProvider(cat.ereza.customactivityoncrash.provider.CaocInitProvider.class,
                "com.quadetix.genone.pame.customactivityoncrashinitprovider");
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
