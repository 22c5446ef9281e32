package com.quadetix.genone.pame;

import static org.junit.Assert.assertEquals;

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
        assertEquals("check_mac", AppRule.SERVER.calls.get(AppRule.SERVER.calls.size() - 1).replace("GET ", ""));
    }
}
