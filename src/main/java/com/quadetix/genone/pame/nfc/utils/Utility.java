package com.quadetix.genone.pame.nfc.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.quadetix.genone.pame.BackgroundApp;

import java.util.TreeSet;

/**
 * Small helpers for the card-reader screens.
 */
public final class Utility {
    private Utility() {
    }

    /** "key:value" pairs in key order, e.g. "{code:-1, message:timeout}"; "null" for no bundle. */
    public static String bundle2String(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("{");
        for (String key : new TreeSet<>(bundle.keySet())) {
            if (sb.length() > 1) {
                sb.append(", ");
            }
            sb.append(key).append(':').append(bundle.get(key));
        }
        return sb.append('}').toString();
    }

    /** Shows a short toast on the main thread; callable from any thread. */
    public static void showToast(int resId) {
        final BackgroundApp app = BackgroundApp.app;
        if (app == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(app, resId, Toast.LENGTH_SHORT).show());
    }
}
