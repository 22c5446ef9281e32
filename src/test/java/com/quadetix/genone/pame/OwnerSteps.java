package com.quadetix.genone.pame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

/** Steps of the start, sign-up and owner tests: typing, dialogs, owners made through the server's endpoints. */
class OwnerSteps {
    final AppRule app;

    OwnerSteps(AppRule app) {
        this.app = app;
    }

    void type(int id, String text) {
        ((EditText) app.current.findViewById(id)).setText(text);
    }

    /** Message of the newest dialog (a SweetAlertDialog's content text). */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? "" : ((TextView) d.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString();
    }

    /** Presses the newest dialog's confirm button. */
    void confirm() {
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        app.idle(300);
    }

    /** An owner (password "pw") signs up and creates a place through the server; returns the place_id. */
    static String owner(String email, String placeName) {
        String user = AppRule.call("create_user_2023_10_30.php", "{\"name_surname\":\"Owner One\",\"email\":\"" + email
                + "\",\"password\":\"pw\",\"phone_no\":\"0811111111\",\"mac\":\"\",\"imei\":\"\"}").get("user_id").getAsString();
        return AppRule.call("create_place_toyota.php?user_id=" + user + "&place_name=" + placeName
                + "&place_address=Road%202&place_type_id=1", null).get("place_id").getAsString();
    }

    /** Starts the app on device id (unknown to the server), which opens Login. */
    Login bootToLogin(String id) {
        app.androidId(id);
        app.start(SplashActivity.class, new Intent());
        return app.waitFor(Login.class, 30000);
    }

    void logIn(String email, String password) {
        type(R.id.input_email, email);
        type(R.id.input_password, password);
        app.click(R.id.btn_login);
    }

    /** Runs the app until a screen other than old shows. */
    Activity next(Activity old, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (app.current == old) {
            if (System.currentTimeMillis() > end) throw new AssertionError("still at " + old.getClass().getSimpleName());
            app.idle(100);
        }
        return app.current;
    }

    /** An owner with one place of the given points logs in on device id; returns the owner home listing the places. */
    DetailUserActivity ownerList(String id, String placeName, int points) {
        app.givePoints(owner(id + "@example.com", placeName), points);
        bootToLogin(id);
        logIn(id + "@example.com", "pw");
        return app.waitFor(DetailUserActivity.class, 10000);
    }

    /** Picks the first place of the home tab's list; returns the owner home it reopens with. */
    DetailUserActivity pickPlace(DetailUserActivity list) {
        ListView places = list.findViewById(R.id.place_listView);
        for (int i = 0; places.getAdapter() == null && i < 100; i++) app.idle(100);
        places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
        DetailUserActivity home = (DetailUserActivity) next(list, 10000);
        app.idle(1000);
        return home;
    }

    DetailUserActivity ownerHome(String id, String placeName, int points) {
        return pickPlace(ownerList(id, placeName, points));
    }
}
