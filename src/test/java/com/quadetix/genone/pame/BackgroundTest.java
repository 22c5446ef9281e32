package com.quadetix.genone.pame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import stubserver.Data;

/** Background and offline: the Application, the upload queue, config refresh, offline sync. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    private final AppRule app = new AppRule();
    private final RecordSteps steps = new RecordSteps(app);

    @After
    public void serverUp() {
        AppRule.SERVER.down = false;
        synchronized (data()) {
            data().success_playstore_update = "1";
        }
    }

    private Data data() {
        return AppRule.SERVER.data();
    }

    private String boot(String device) {
        String place = app.registerDevice(device, "Background");
        app.givePoints(place, 5);
        steps.boot();
        return place;
    }

    /** L2: a queued online entry (Quadetix_in/<iod_id>/) goes up with its form and photos, and its folder is removed. */
    @Test
    public void queuedEntryIsUploadedWithPhotosAndRemoved() {
        boot("bg-queue");
        String id = steps.enter("4321", "Queue");
        app.idle(3000);
        assertFalse(new File(steps.root(), "Quadetix_in/" + id).exists());
        synchronized (data()) {
            Data.Record r = data().records.get(id);
            assertTrue(r.answers.containsValue("4321#BKK#red"));
            assertEquals("99", r.status);
            assertTrue(r.images.contains("img/" + id + "/card/" + id + ".jpg"));
            assertTrue(r.images.contains("img/" + id + "/fed/" + id + "_1.jpg"));
        }
    }

    /** L3: a change made on the server (update_device / update_form raised) reaches home.txt and config.txt on Home's refresh. */
    @Test
    public void serverConfigChangeReachesLocalFilesOnRefresh() throws Exception {
        String place = boot("bg-config");
        synchronized (data()) {
            data().place(place).opts.put("print", "2");
            data().fieldsOf(place, false).get(1).header = "ผู้มาติดต่อ";
            data().configChanged(place, true);
        }
        app.click(R.id.img_refresh);
        app.idle(3000);
        File cfg = new File(steps.root(), "Quadetix_config");
        assertTrue(Files.readString(new File(cfg, "home.txt").toPath()).contains("\"print\":\"2\""));
        assertTrue(Files.readString(new File(cfg, "config.txt").toPath()).contains("ผู้มาติดต่อ"));
        synchronized (data()) {
            for (Data.Device d : data().devicesOf(place)) assertEquals("0", d.update_device + d.update_form.replace("0", ""));
        }
    }

    /** L4: an entry made with the server down is queued in Quadetix_temp_in and reaches the server through the upload-temp button. */
    @Test
    public void offlineEntryIsSyncedWhenServerIsBack() {
        boot("bg-offline");
        AppRule.SERVER.down = true;
        String off = steps.enter("9999", "Offline");
        app.idle(2000);
        assertTrue(new File(steps.root(), "Quadetix_temp_in/" + off + "/form_data.txt").isFile());
        AppRule.SERVER.down = false;
        app.click(R.id.img_refresh_offline);
        app.idle(3000);
        assertEquals(View.VISIBLE, app.current.findViewById(R.id.btn_upload_temp).getVisibility());
        app.click(R.id.btn_upload_temp);
        app.idle(4000);
        synchronized (data()) {
            Data.Record r = data().findRecord("", off);
            assertTrue(r != null && r.answers.containsValue("9999#BKK#red"));
        }
        assertFalse(new File(steps.root(), "Quadetix_temp_in/" + off).exists());
    }

    /** L1: HomeActivity is the app's current activity; an uncaught error opens CustomErrorActivity with its details. */
    @Test
    public void uncaughtErrorShowsCrashScreen() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        boot("bg-crash");
        assertSame(app.current, BackgroundApp.app.getCurrentActivity());
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        } catch (SecurityException expected) {
            // the handler ends the process after starting the crash screen
        } finally {
            System.setSecurityManager(before);
        }
        app.waitFor(CustomErrorActivity.class, 5000);
        assertTrue(app.text(R.id.text_error).contains("boom"));
    }

    /** L2: a log the app wrote (CRUD_txt.create_log, log/<ids>_<secs>.txt) goes up with Home's load_home (upload_log) and is deleted. */
    @Test
    public void logFileIsUploadedAndDeleted() {
        new CRUD_txt(app.app()).create_log("bg-log: formList.size() = 0");
        boot("bg-log");
        String[] left = new File(steps.root(), "log").list();
        assertEquals(0, left == null ? 0 : left.length);
        synchronized (data()) {
            assertTrue(data().logs.stream().anyMatch(f -> f.name.endsWith(".txt") && new String(f.data).equals("bg-log: formList.size() = 0")));
        }
    }

    /** L4: an exit confirmed with the server down is kept in Quadetix_temp_out and reaches the server through the upload-temp button. */
    @Test
    public void offlineExitIsSyncedWhenServerIsBack() {
        OutFlowSteps s = new OutFlowSteps();
        String iod = s.place("bg-out", "5", "0").entry("0");
        s.boot();
        AppRule.SERVER.down = true;
        s.app.click(R.id.btn_OUT);
        s.app.waitFor(QRscanActivity.class, 10000);
        s.app.click(R.id.tab2);
        ((android.widget.EditText) s.app.current.findViewById(R.id.text_json)).setText(
                "{\"iod_id\":\"" + iod + "\",\"offline_iod_id\":\"\",\"in_datetime\":\"2567-01-01*08:00:00\"}");
        s.app.waitFor(ShowINOUT_OFFLINEActivity.class, 10000);
        s.app.idle(1000);
        s.app.click(R.id.btn_confirm);
        s.app.waitFor(HomeActivity.class, 10000);
        File out = new File(steps.root(), "Quadetix_temp_out/" + iod);
        assertTrue(new File(out, "form_data.txt").isFile());
        AppRule.SERVER.down = false;
        s.app.click(R.id.img_refresh_offline);
        s.app.idle(3000);
        s.app.click(R.id.btn_upload_temp);
        s.app.idle(4000);
        synchronized (data()) {
            assertTrue(OutFlowSteps.out(iod) != null);
        }
        assertFalse(out.exists());
    }

    /** L3: the server's kill switch (success_playstore_update "0") stops Home on refresh with its message; OK restarts at SplashActivity. */
    @Test
    public void killSwitchStopsHomeAndRestartsSplash() {
        boot("bg-kill");
        synchronized (data()) {
            data().success_playstore_update = "0";
            data().text_playstore_update = "Please update the app";
        }
        app.click(R.id.img_refresh);
        app.idle(2000);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing() && ((android.widget.TextView) d.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString().contains("Please update"));
        steps.dialogButton(cn.pedant.SweetAlert.R.id.confirm_button);
        app.waitFor(SplashActivity.class, 5000);
        assertTrue(app.current.getIntent().getBooleanExtra("EXIT", false));
    }
}
