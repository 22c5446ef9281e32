package com.quadetix.genone.pame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Runs the app under Robolectric (its host here) from SplashActivity against the server given by
 * -Dpame.kb_url, as the device -Dpame.device, for -Dpame.seconds. It prints each screen it reaches
 * (the activity and its visible texts) and saves a picture of it in target/screens/. Not a test:
 * the README's start command runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    @Test
    public void run() throws Exception {
        System.setProperty("java.vm.name", "Dalvik");
        android.app.Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, System.getProperty("pame.device", "new-device"));
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        File dir = new File("target/screens");
        dir.mkdirs();
        for (File old : dir.listFiles()) old.delete();
        Activity current = Robolectric.buildActivity(SplashActivity.class, new Intent()).setup().get();
        int shown = 0;
        long end = System.currentTimeMillis() + 1000L * Integer.parseInt(System.getProperty("pame.seconds", "20"));
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                show(current, ++shown, dir);
                @SuppressWarnings("unchecked")
                Class<? extends Activity> k = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                current = Robolectric.buildActivity(k, next).setup().get();
            }
            Thread.sleep(10);
        }
        show(current, ++shown, dir);
    }

    private static void show(Activity activity, int n, File dir) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("SCREEN " + n + ": " + activity.getClass().getSimpleName() + texts);
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, n + "_" + activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View v, StringBuilder texts) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.append(" | ").append(((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
    }
}
