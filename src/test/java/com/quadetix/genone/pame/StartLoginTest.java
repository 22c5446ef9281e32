package com.quadetix.genone.pame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start's remaining paths: the server down (offline from home.txt) and Login with the server's login. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {

    private final AppRule app = new AppRule();
    private final OwnerSteps s = new OwnerSteps(app);

    private long logins() {
        return AppRule.SERVER.calls.stream().filter("GET login"::equals).count();
    }

    @Test
    public void serverDownStartsHomeOfflineWithTheCachedPlace() {
        app.registerDevice("offline-device-1", "Gate%20Offline");
        app.bootToHome();
        app.idle(2000);
        AppRule.SERVER.down = true;
        try {
            app.start(SplashActivity.class, new Intent());
            HomeActivity home = app.waitFor(HomeActivity.class, 30000);
            app.idle(2000);
            assertEquals("1", PreferenceManager.getDefaultSharedPreferences(home).getString("offline_mode", ""));
            assertEquals(View.VISIBLE, home.findViewById(R.id.content_offline_mode).getVisibility());
            assertTrue(app.text(R.id.text_place_name).endsWith("Gate Offline"));
            app.click(R.id.img_refresh); // still no server: the offline content replaces the bar and its refresh
            app.idle(2000);
            assertTrue(!home.findViewById(R.id.img_refresh).isShown());
            AppRule.assertShown(home.findViewById(R.id.img_refresh_offline));
        } finally {
            AppRule.SERVER.down = false;
        }
    }

    @Test
    public void serverDownWithoutACachedHomeShowsAnErrorAndCloses() {
        app.androidId("offline-device-2");
        AppRule.SERVER.down = true;
        try {
            SplashActivity splash = app.start(SplashActivity.class, new Intent());
            app.idle(3000);
            assertTrue(OwnerSteps.dialogText().contains("Server no connection"));
            s.confirm();
            assertTrue(splash.isFinishing());
        } finally {
            AppRule.SERVER.down = false;
        }
    }

    /** A cached home.txt without type_security (a device never set up) cannot start offline: the same error shows. */
    @Test
    public void serverDownWithAnIncompleteCachedHomeShowsAnErrorAndCloses() throws Exception {
        app.androidId("offline-device-3");
        java.io.File cfg = new java.io.File(new CRUD_txt(app.app()).getRoot_sd(), "Quadetix_config");
        cfg.mkdirs();
        java.nio.file.Files.write(new java.io.File(cfg, "home.txt").toPath(), "{\"place_id\":\"1\"}".getBytes());
        AppRule.SERVER.down = true;
        try {
            SplashActivity splash = app.start(SplashActivity.class, new Intent());
            app.idle(3000);
            assertTrue(OwnerSteps.dialogText().contains("Server no connection"));
            s.confirm();
            assertTrue(splash.isFinishing());
        } finally {
            AppRule.SERVER.down = false;
        }
    }

    @Test
    public void ownerLogsInToOwnerHomeAndTheNextStartGoesThere() {
        OwnerSteps.owner("owner-login-1@example.com", "Owner%20Place");
        Login login = s.bootToLogin("owner-login-1");
        assertEquals("อีเมล์ รหัสผ่าน", ((EditText) login.findViewById(R.id.input_email)).getHint() + " " + ((EditText) login.findViewById(R.id.input_password)).getHint());
        s.logIn("owner-login-1@example.com", "pw");
        DetailUserActivity home = app.waitFor(DetailUserActivity.class, 10000);
        assertEquals(AppRule.SERVER.data().userByEmail("owner-login-1@example.com").user_id,
                PreferenceManager.getDefaultSharedPreferences(home).getString("user_id", ""));
        app.start(SplashActivity.class, new Intent());
        app.waitFor(DetailUserActivity.class, 30000);
    }

    @Test
    public void loginOnADeviceAddedMeanwhileOpensItsHome() {
        String place = OwnerSteps.owner("owner-login-2@example.com", "Gate%20Login");
        s.bootToLogin("login-device-2");
        AppRule.call("add_device.php?device_name=Gate&mac=login-device-2&place_id=" + place + "&imei=x", null);
        s.logIn("owner-login-2@example.com", "pw");
        HomeActivity home = app.waitFor(HomeActivity.class, 10000);
        assertEquals(place, PreferenceManager.getDefaultSharedPreferences(home).getString("place_id", ""));
        app.idle(2000);
        assertTrue(app.text(R.id.text_place_name).endsWith("Gate Login"));
    }

    /** The server fails the login (HTTP 500): an error shows and Login stays. */
    @Test
    public void loginShowsAnErrorWhenTheServerFails() {
        OwnerSteps.owner("owner-login-4@example.com", "P4");
        Login login = s.bootToLogin("login-device-4");
        stubserver.Endpoint real = AppRule.SERVER.routes().put("login", (q, body, req) -> stubserver.Endpoint.Reply.json(500, "{}"));
        try {
            s.logIn("owner-login-4@example.com", "pw");
            app.idle(1500);
        } finally {
            AppRule.SERVER.routes().put("login", real);
        }
        assertTrue(OwnerSteps.dialogText().contains("500"));
        assertSame(login, app.current);
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPassword() {
        OwnerSteps.owner("owner-login-3@example.com", "P3");
        Login login = s.bootToLogin("login-device-3");
        long before = logins();
        s.logIn("owner-login-3@example.com", "");
        assertEquals("กรุณากรอกอีเมล์และรหัสผ่าน", OwnerSteps.dialogText());
        assertEquals(before, logins());
        s.logIn("owner-login-3@example.com", "wrong");
        app.idle(1500);
        assertTrue(OwnerSteps.dialogText().contains("wrong email or password"));
        assertSame(login, app.current);
    }
}
