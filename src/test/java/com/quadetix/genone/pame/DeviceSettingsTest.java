package com.quadetix.genone.pame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quadetix.genone.pame.home_settings.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Device settings: from HomeActivity's gear, each setting reaches the server, home.txt and the overview. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {

    private final AppRule app = new AppRule();

    private String server(String mac, String key) {
        synchronized (AppRule.SERVER.data()) {
            return AppRule.SERVER.data().deviceByMac(mac).opt(key);
        }
    }

    @Test
    public void overviewShowsHomeTxtAndVersion() throws Exception {
        DeviceSteps.openSettings(app, "set-g1");
        assertEquals("Gate", DeviceSteps.home(app).getString("device_name"));
        assertTrue(app.text(R.id.text_device_name_and_version).matches("Gate\nVERSION \\S+"));
        assertEquals("ปิดการใช้งาน", app.text(R.id.text_read_card));
        assertEquals("แนวตั้ง", app.text(R.id.text_screen));
    }

    @Test
    public void screenAndOnePageSavedAfterServerOk() throws Exception {
        DeviceSteps.openSettings(app, "set-g2");
        app.click(R.id.btn_manage1);
        app.waitFor(home_setting_set_screen.class, 3000);
        app.click(R.id.radio2);
        app.idle(1500);
        assertTrue(app.current.isFinishing());
        assertEquals("1", server("set-g2", "rotate_view"));
        assertEquals("1", DeviceSteps.home(app).get("rotate_view") + "");
        DeviceSteps.reopen(app);
        assertEquals("แนวนอน", app.text(R.id.text_screen));
        // the one-page button of the screen screen is hidden (GONE) in the code, so no person can press it; its listener still opens the form setting
        app.click(R.id.btn_manage1);
        app.waitFor(home_setting_set_screen.class, 3000);
        app.current.findViewById(R.id.btn_manage1).performClick();
        app.idle(300);
        app.waitFor(home_setting_set_one_page.class, 3000);
        app.click(R.id.radio2);
        app.idle(1500);
        assertEquals("1", server("set-g2", "one_page"));
        assertEquals("1", DeviceSteps.home(app).get("one_page") + "");
    }

    @Test
    public void captureTogglesShowOnReopening() throws Exception {
        DeviceSteps.openSettings(app, "set-g5");
        int[][] steps = {{R.id.btn_manage4, R.id.radio2}, {R.id.btn_manage7, R.id.radio1}, {R.id.btn_manage8, R.id.radio1}};
        for (int[] s : steps) {
            app.click(s[0]);
            app.click(s[1]);
            app.idle(1000);
            DeviceSteps.reopen(app);
        }
        org.json.JSONObject home = DeviceSteps.home(app);
        for (String k : new String[] {"qrcode_scan", "flash_on_off", "crop_auto"}) {
            assertEquals(k, "1", server("set-g5", k));
            assertEquals(k, "1", home.get(k) + "");
        }
        assertEquals("เครื่องสแกนเนอร์ (Scanner)", app.text(R.id.text_qr_scan));
        assertEquals(android.view.View.VISIBLE, app.current.findViewById(R.id.ic_flash_on).getVisibility());
        assertEquals("เปิดการใช้งาน", app.text(R.id.text_crop_auto));
        app.click(R.id.btn_manage8);
        app.waitFor(home_setting_set_crop_auto.class, 3000);
        assertTrue(((android.widget.RadioButton) app.current.findViewById(R.id.radio1)).isChecked());
    }

    /** A setting the server answers with an HTTP error is reported, and the radios go back to the saved choice. */
    @Test
    public void settingHttpErrorShowsAndRestoresRadios() throws Exception {
        DeviceSteps.openSettings(app, "set-http");
        app.click(R.id.btn_manage7);
        app.waitFor(home_setting_set_auto_flash.class, 3000);
        stubserver.Endpoint real = AppRule.SERVER.routes().put("update_flash_on_off", (q, b, x) -> stubserver.Endpoint.Reply.json(500, "{}"));
        try {
            app.click(R.id.radio1);
            app.idle(1000);
        } finally {
            AppRule.SERVER.routes().put("update_flash_on_off", real);
        }
        assertEquals("0", DeviceSteps.home(app).get("flash_on_off") + "");
        assertTrue("" + OwnerMenuSteps.said(), ("" + OwnerMenuSteps.said()).contains("500"));
        assertTrue(((android.widget.RadioButton) app.current.findViewById(R.id.radio2)).isChecked());
        assertTrue(!((android.widget.RadioButton) app.current.findViewById(R.id.radio1)).isChecked());
    }

    /** A setting the server refuses (the owner removed this device) leaves home.txt as it was. */
    @Test
    public void refusedSettingLeavesHomeTxt() throws Exception {
        DeviceSteps.openSettings(app, "set-refused");
        synchronized (AppRule.SERVER.data()) {
            AppRule.SERVER.data().devices.values().removeIf(d -> d.mac.equals("set-refused"));
        }
        app.click(R.id.btn_manage4);
        app.click(R.id.radio2);
        app.idle(1000);
        assertEquals("0", DeviceSteps.home(app).get("qrcode_scan") + "");
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }
}
