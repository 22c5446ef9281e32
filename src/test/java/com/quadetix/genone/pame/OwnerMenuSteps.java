package com.quadetix.genone.pame;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;
import stubserver.Data;

/** Steps of the owner's screens (parts I and J): an owner logged in on this device, from SplashActivity on. */
class OwnerMenuSteps {
    final AppRule app;
    String userId, placeId, placeCode;

    OwnerMenuSteps(AppRule app) {
        this.app = app;
    }

    static Data data() {
        return AppRule.SERVER.data();
    }

    /** An owner with a place (and its default form) is logged in on this device; the app runs from SplashActivity to the place list. */
    DetailUserActivity toPlaceList(String androidId, String placeName) {
        app.androidId(androidId);
        synchronized (data()) {
            userId = data().addUser("Owner", androidId + "@example.com", "pw", "0800000000").user_id;
            Data.Place p = data().addPlace(userId, placeName, "Road 1", "1");
            placeId = p.place_id;
            placeCode = p.place_code;
            data().createDefaultForm(placeId);
            data().sessions.put(androidId, userId);
        }
        app.start(SplashActivity.class, new Intent());
        DetailUserActivity a = app.waitFor(DetailUserActivity.class, 30000);
        app.idle(1000);
        return a;
    }

    /** As {@link #toPlaceList}, then the owner taps the place and gets its menu. */
    DetailUserActivity toMenu(String androidId, String placeName) {
        toPlaceList(androidId, placeName);
        DetailUserActivity a = after(DetailUserActivity.class, () -> tapRow(R.id.place_listView, 0));
        app.idle(1000);
        return a;
    }

    /** Clicks a menu button and runs the app until cls shows. */
    <T extends Activity> T open(int button, Class<T> cls) {
        return after(cls, () -> app.click(button));
    }

    /** Does action, then runs the app until a new screen of class cls shows. */
    <T extends Activity> T after(Class<T> cls, Runnable action) {
        Activity was = app.current;
        action.run();
        long end = System.currentTimeMillis() + 30000;
        while (app.current == was || !cls.isInstance(app.current)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("never reached " + cls.getSimpleName() + "; at " + app.current);
            app.idle(100);
        }
        app.idle(500);
        return cls.cast(app.current);
    }

    /** Back on a screen still open below the finished one (the test runner doesn't resume it). */
    void back(Activity below) {
        app.current = below;
    }

    void tapRow(int listId, int position) {
        AdapterView<?> list = app.current.findViewById(listId);
        list.performItemClick(null, position, position);
        app.idle(300);
    }

    int rows(int listId) {
        AdapterView<?> list = app.current.findViewById(listId);
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    void type(int id, String text) {
        ((TextView) app.current.findViewById(id)).setText(text);
    }

    static SweetAlertDialog dialog() {
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The content text of the dialog showing last. */
    static String said() {
        return dialog() == null ? "" : dialog().getContentText();
    }

    /** Taps the confirm button of the latest dialog. */
    void confirm() {
        dialog().getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        app.idle(500);
    }

    /** The bytes the replacement server serves at path. */
    static byte[] fetch(String path) {
        okhttp3.Request r = new okhttp3.Request.Builder().url(AppRule.SERVER.url() + path).build();
        try (okhttp3.Response res = new okhttp3.OkHttpClient().newCall(r).execute()) {
            return res.body().bytes();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
