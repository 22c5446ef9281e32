package com.quadetix.genone.pame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stubserver.StubServer;

/**
 * Test helper: one replacement server for the whole test JVM (ApiInterface.JSONURL is read once per
 * class loader), and a driver that runs the app as Android would: it idles the main looper while
 * the network answers and starts each activity the current one asks for.
 */
public class AppRule {

    public static final StubServer SERVER = StubServer.start(0);

    static {
        System.setProperty("pame.kb_url", SERVER.url());
        // As on a device: Retrofit and OkHttp pick their Android platform, so callbacks reach the main thread.
        System.setProperty("java.vm.name", "Dalvik");
    }

    public Activity current;

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Sets this device's ANDROID_ID, which the app sends as its mac. */
    public void androidId(String id) {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    public <T extends Activity> T start(Class<T> cls, Intent intent) {
        grantPermissions();
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        current = c.get();
        return c.get();
    }

    /** Runs the app for up to ms of real time, following started activities, until cls shows. */
    public <T extends Activity> T waitFor(Class<T> cls, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (cls.isInstance(current)) return cls.cast(current);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent service = shadowOf(app()).getNextStartedService();
            if (service != null && service.getComponent() != null) startService(service);
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends Activity> k = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                    start(k, next);
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                continue;
            }
            sleep(10);
        }
        throw new AssertionError("never reached " + cls.getSimpleName() + "; at " + (current == null ? null : current.getClass().getSimpleName()));
    }

    /** The person at the device allows every permission the app asks for. */
    public void grantPermissions() {
        try {
            String[] asked = app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            shadowOf(app()).grantPermissions(asked);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Robolectric doesn't create started services by itself. */
    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            Class<? extends android.app.Service> k = (Class<? extends android.app.Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(k, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
