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
        if (current == null) {
            // The device's clock runs in the server's zone (Robolectric resets it for each test).
            java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Bangkok"));
            // As Android does at process start: the providers the libraries declare (Picasso's
            // context, CustomActivityOnCrash's crash handler), which Robolectric doesn't create.
            Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.quadetix.genone.pame.com.squareup.picasso");
            Robolectric.setupContentProvider(cat.ereza.customactivityoncrash.provider.CaocInitProvider.class, "com.quadetix.genone.pame.customactivityoncrashinitprovider");
        }
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        current = c.get();
        return c.get();
    }

    /** Runs the app for up to ms of real time, following started activities, until cls shows. */
    public <T extends Activity> T waitFor(Class<T> cls, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!cls.isInstance(current)) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("never reached " + cls.getSimpleName() + "; at " + (current == null ? null : current.getClass().getSimpleName()));
            step();
        }
        return cls.cast(current);
    }

    /** Lets the app run for ms of real time (network replies arrive), following started screens. */
    public void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) step();
    }

    /** 100 ms of the app's clock: runs due tasks, then starts the service or screen it asked for. */
    @SuppressWarnings("unchecked")
    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent service = shadowOf(app()).getNextStartedService();
        if (service != null && service.getComponent() != null) startService(service);
        Intent next = shadowOf(app()).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            try {
                start((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        sleep(10);
    }

    /** Calls the replacement server as the owner's phone would and returns its JSON reply. */
    public static com.google.gson.JsonObject call(String path, String body) {
        okhttp3.Request.Builder b = new okhttp3.Request.Builder().url(SERVER.url() + path);
        if (body != null) b.post(okhttp3.RequestBody.create(okhttp3.MediaType.parse("text/plain; charset=UTF-8"), body));
        try (okhttp3.Response r = new okhttp3.OkHttpClient().newCall(b.build()).execute()) {
            return com.google.gson.JsonParser.parseString(r.body().string()).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * An owner signs up, creates a place with its default form and adds this device to it, all
     * through the server's endpoints; the device's ANDROID_ID is set. Returns the place_id.
     */
    public String registerDevice(String androidId, String placeName) {
        androidId(androidId);
        String email = androidId + "@example.com";
        String user = call("create_user_2023_10_30.php", "{\"name_surname\":\"Owner\",\"email\":\"" + email
                + "\",\"password\":\"pw\",\"phone_no\":\"0800000000\",\"mac\":\"\",\"imei\":\"\"}").get("user_id").getAsString();
        String place = call("create_place_toyota.php?user_id=" + user + "&place_name=" + placeName
                + "&place_address=Road%201&place_type_id=1", null).get("place_id").getAsString();
        call("create_form_event_place_list.php?place_id=" + place, null);
        call("add_device.php?device_name=Gate&mac=" + androidId + "&place_id=" + place + "&imei=" + androidId, null);
        return place;
    }

    /** Test code alone gives a place points (no endpoint does). */
    public void givePoints(String placeId, int points) {
        synchronized (SERVER.data()) {
            SERVER.data().place(placeId).point_amount = points;
        }
    }

    /** Starts the app at SplashActivity and runs it until HomeActivity shows. */
    public HomeActivity bootToHome() {
        start(SplashActivity.class, new Intent());
        return waitFor(HomeActivity.class, 60000);
    }

    /** Clicks the view with this id in the current activity and lets the app run a moment. */
    public void click(int id) {
        android.view.View v = current.findViewById(id);
        if (v == null) throw new AssertionError("no view " + app().getResources().getResourceEntryName(id) + " in " + current.getClass().getSimpleName());
        assertShown(v);
        v.performClick();
        idle(300);
    }

    /** A person can press v: it shows, has a size on the screen and a word says what it does. */
    public static void assertShown(android.view.View v) {
        String name = v.getId() == android.view.View.NO_ID ? v.toString() : v.getResources().getResourceEntryName(v.getId());
        if (!v.isShown() || v.getWidth() == 0 || v.getHeight() == 0)
            throw new AssertionError(name + " doesn't show: " + v.getWidth() + "x" + v.getHeight() + (v.isShown() ? "" : ", hidden"));
        if (!carriesWord(v)) throw new AssertionError(name + " carries no word");
    }

    private static boolean carriesWord(android.view.View v) {
        if (v.getContentDescription() != null && v.getContentDescription().length() > 0) return true;
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().length() > 0) return true;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                if (carriesWord(((android.view.ViewGroup) v).getChildAt(i))) return true;
        return false;
    }

    /** Text of a TextView (or Button) of the current activity. */
    public String text(int id) {
        return ((android.widget.TextView) current.findViewById(id)).getText().toString();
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
