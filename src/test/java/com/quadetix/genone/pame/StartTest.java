package com.quadetix.genone.pame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start: SplashActivity asks the server about this device and opens the right screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final AppRule app = new AppRule();

    @Test
    public void unknownDeviceReachesLogin() {
        app.androidId("unknown-device-1");
        app.start(SplashActivity.class, new Intent());
        app.waitFor(Login.class, 30000);
    }

    @Test
    public void registeredDeviceReachesHomeWithItsPlace() {
        app.registerDevice("start-device-2", "Gate%20Two");
        HomeActivity home = app.bootToHome();
        app.idle(3000);
        assertTrue(app.text(R.id.text_place_name).endsWith("Gate Two"));
        assertTrue(app.text(R.id.btn_count_in).contains("0"));
        for (int id : new int[] {R.id.list_view_with_checkbox, R.id.text_warn_slot}) // online, no slots: neither shows
            assertEquals(android.view.View.GONE, home.findViewById(id).getVisibility());
        for (int id : new int[] {R.id.btn_IN, R.id.btn_OUT}) { // on the first screen, whole, with their words
            android.view.View v = home.findViewById(id);
            AppRule.assertShown(v);
            android.graphics.Rect r = new android.graphics.Rect();
            assertTrue(v.getGlobalVisibleRect(r) && r.height() == v.getHeight());
        }
    }
}
