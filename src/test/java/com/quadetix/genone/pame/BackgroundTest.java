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

/** Background and offline (issue 14): the Application, the upload queue, config refresh, offline sync. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    private final AppRule app = new AppRule();
    private final RecordSteps steps = new RecordSteps(app);

    @After
    public void serverUp() {
        AppRule.SERVER.down = false;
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
}
