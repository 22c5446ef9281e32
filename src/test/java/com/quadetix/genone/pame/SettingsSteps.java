package com.quadetix.genone.pame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.EditText;

import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** Steps of the settings tests: an owner logged in on this device opens the owner's menu. */
class SettingsSteps {
    final AppRule app = new AppRule();
    String place;

    /** An owner with a place logs in on this device; the app runs from SplashActivity to the place's menu. */
    DetailUserActivity ownerMenu(String id) {
        OwnerMenuSteps o = new OwnerMenuSteps(app);
        DetailUserActivity menu = o.toMenu(id, "Lot");
        place = o.placeId;
        return menu;
    }

    /** This device becomes the place's gate; a car that came in 150 minutes ago leaves through OUT: the fee of the first profile. */
    String exitFee(String id) {
        AppRule.call("add_device.php?device_name=Gate&mac=" + id + "&place_id=" + place + "&imei=" + id, null);
        app.givePoints(place, 10);
        OutFlowSteps out = new OutFlowSteps();
        out.place = place;
        out.enteredMinutesAgo(out.entry("1"), 150);
        out.toProfiles();
        return out.fee(0);
    }

    /** Confirms the newest dialog and runs the app until a new screen of class cls shows (a screen restarting itself). */
    <T extends android.app.Activity> T confirmTo(Class<T> cls) {
        return new OwnerMenuSteps(app).after(cls, this::confirm);
    }

    /** Clicks a view of row i of a list and lets the app run. */
    void clickInRow(int listId, int i, int viewId) {
        AdapterView<?> l = app.current.findViewById(listId);
        ((ListAdapter) l.getAdapter()).getView(i, null, l).findViewById(viewId).performClick();
        app.idle(700);
    }

    private final java.util.ArrayDeque<android.app.Activity> below = new java.util.ArrayDeque<>();

    /** Clicks a view and runs the app until cls shows (the screen below is kept for back()). */
    <T extends android.app.Activity> T open(int id, Class<T> cls) {
        return openBy(() -> app.click(id), cls);
    }

    /** Does action, then runs the app until cls shows (the screen below is kept for back()). */
    <T extends android.app.Activity> T openBy(Runnable action, Class<T> cls) {
        below.push(app.current);
        action.run();
        return app.waitFor(cls, 20000);
    }

    /** Clicks a view of row i of a list and runs the app until cls shows. */
    <T extends android.app.Activity> T openRow(int listId, int i, int viewId, Class<T> cls) {
        below.push(app.current);
        AdapterView<?> l = app.current.findViewById(listId);
        View v = ((ListAdapter) l.getAdapter()).getView(i, null, l);
        (viewId == 0 ? v : v.findViewById(viewId)).performClick();
        return app.waitFor(cls, 20000);
    }

    /** Clicks a view and lets the server answer. */
    void click(int id) {
        app.click(id);
        app.idle(700);
    }

    /** Types into an EditText of the current screen. */
    void type(int id, String s) {
        ((EditText) app.current.findViewById(id)).setText(s);
    }

    /** Title and content of the newest SweetAlertDialog ("" when none). */
    static String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (!(d instanceof SweetAlertDialog) || !d.isShowing()) return "";
        SweetAlertDialog s = (SweetAlertDialog) d;
        return s.getTitleText() + " " + s.getContentText();
    }

    /** The no-connection error shows, and no progress dialog stays behind it. */
    static void assertNoConnectionAndNoProgress() {
        assertTrue(dialog(), dialog().contains("Server no connection"));
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse(d instanceof SweetAlertDialog && d.isShowing()
                    && ((SweetAlertDialog) d).getAlertType() == SweetAlertDialog.PROGRESS_TYPE);
    }

    /** Presses the confirm button of the newest SweetAlertDialog. */
    void confirm() {
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        app.idle(700);
    }

    /** Closes the current screen as the back key does and returns to the one below (started again). */
    void back() {
        if (!app.current.isFinishing()) app.current.finish();
        app.current = below.pop();
        app.idle(300);
    }

    /** Clicks row i of a list view and runs the app until cls shows. */
    <T extends android.app.Activity> T row(int listId, int i, Class<T> cls) {
        below.push(app.current);
        AdapterView<?> l = app.current.findViewById(listId);
        ListAdapter a = (ListAdapter) l.getAdapter();
        l.performItemClick(a.getView(i, null, l), i, a.getItemId(i));
        return app.waitFor(cls, 20000);
    }

    /** The first EditText in the newest dialog (the custom view of an input dialog). */
    static android.widget.EditText dialogEdit() {
        return first(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static android.widget.EditText first(View v) {
        if (v instanceof android.widget.EditText) return (android.widget.EditText) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.EditText e = first(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }

    /** Server value of a setting of the place's first car-park profile. */
    String profileOpt(String key) {
        synchronized (AppRule.SERVER.data()) {
            for (stubserver.Data.CarparkProfile p : AppRule.SERVER.data().profiles.values())
                if (p.place_id.equals(place)) return p.opt(key);
        }
        return null;
    }

    /** Server value of a place setting. */
    String opt(String key) {
        synchronized (AppRule.SERVER.data()) {
            return AppRule.SERVER.data().place(place).opt(key);
        }
    }
}
