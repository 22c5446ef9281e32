package com.quadetix.genone.pame;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.quadetix.genone.pame.process_in.Form;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes entries as the app's IN flow does: the IN button (insert_iod_id_toyota, or an offline id
 * when the server is down), then the form answers the Form screen leaves in prefs, the card photo
 * CameraCrop saves, and SuccessPage's confirm (CRUD_txt.create_txt_data("99")), which queues the
 * entry in Quadetix_in/<iod_id>/ (online) or Quadetix_temp_in/<offline_iod_id>/ (offline).
 */
class RecordSteps {
    private final AppRule app;

    RecordSteps(AppRule app) {
        this.app = app;
    }

    /** The app runs from SplashActivity to HomeActivity. */
    HomeActivity boot() {
        HomeActivity home = app.bootToHome();
        app.idle(2000);
        return home;
    }

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app.app());
    }

    File root() {
        return new File(new CRUD_txt(app.app()).getRoot_sd());
    }

    /** From HomeActivity: IN, the default form answered with carNo and name, a card photo, confirm. Returns the id (iod_id or offline id). */
    String enter(String carNo, String name) {
        app.click(R.id.btn_IN);
        app.waitFor(Form.class, 20000);
        SharedPreferences p = prefs();
        String iod = p.getString("iod_id", ""), off = p.getString("offline_iod_id", ""), id = iod.isEmpty() ? off : iod;
        String[] items = {carNo + "#BKK#red", name, "ติดต่อธุระ", id + "_1.jpg"}, types = {"7", "1", "4", "3"};
        StringBuilder fd = new StringBuilder("{\"listsize\":4");
        for (int i = 0; i < 4; i++)
            fd.append(",\"itemList_2[").append(i).append("]\":\"").append(items[i]).append("\",\"fepl_idList_2[").append(i)
                    .append("]\":\"").append(fieldId(i)).append("\",\"dd_id_type_2[").append(i).append("]\":\"0\",\"typeList_2[")
                    .append(i).append("]\":\"").append(types[i]).append('"');
        fd.append(",\"iod_id\":\"").append(iod).append("\",\"place_id\":\"").append(p.getString("place_id", ""))
                .append("\",\"in_datetime\":\"").append(p.getString("in_datetime", "")).append("\"}");
        p.edit().putString("form_data", fd.toString()).putString("name_surname_form", name).commit();
        File dir = new File(root(), (iod.isEmpty() ? "Quadetix_temp_in/" : "Quadetix_in/") + id);
        photo(dir, id + ".jpg");
        photo(dir, id + "_1.jpg");
        new CRUD_txt(app.current).create_txt_data("99");
        app.waitFor(HomeActivity.class, 20000);
        app.idle(2000);
        return id;
    }

    /** The fepro_id of the place's i-th form field (the default form: car no, name, purpose, card photo). */
    private String fieldId(int i) {
        synchronized (AppRule.SERVER.data()) {
            return AppRule.SERVER.data().fieldsOf(prefs().getString("place_id", ""), false).get(i).fepro_id;
        }
    }

    /** Presses a button (e.g. cn.pedant.SweetAlert.R.id.cancel_button) of the dialog showing last. */
    void dialogButton(int id) {
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(id).performClick();
        app.idle(300);
    }

    /** Back on a screen still open below the finished one: Android resumes it (the test runner doesn't). */
    void resume(android.app.Activity below) {
        android.app.Instrumentation i = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        i.callActivityOnPause(below);
        i.callActivityOnResume(below);
        app.current = below;
        app.idle(300);
    }

    /** The phone's camera app answers the capture the current screen asked for (PhotoUploadFragment's cache file). */
    void cameraTakesPhoto() {
        android.content.Intent asked = org.robolectric.Shadows.shadowOf(app.current).getNextStartedActivityForResult().intent;
        photo(new File(app.app().getCacheDir(), "camera"), "capture.jpg");
        org.robolectric.Shadows.shadowOf(app.current).receiveResult(asked, android.app.Activity.RESULT_OK, null);
        app.idle(500);
        // FileProvider keeps its roots (this test's cache dir) in a static map, but Robolectric gives
        // each test new dirs: forget them, so a later camera test in this JVM gets its own.
        try {
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A small JPEG as the camera screens save it. */
    static void photo(File dir, String name) {
        dir.mkdirs();
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
