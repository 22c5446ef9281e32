/*
 * Reads device identifiers through the Context given to the constructor: the Android ID from
 * secure settings, and the telephony device ID, which is turned into an empty string when it is
 * absent.
 */
package com.quadetix.genone.pame;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class AndroidInfo {

    Context c;
    String   TAG = "AndroidInfo";

    public AndroidInfo(Context context) {
        this.c = context;
    }

    //default androidId of the device
    public String getAndroidId() {
        String android_id = null;
        // On API levels below this check, the method returns null without querying settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
            android_id = Settings.Secure.getString(this.c.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        return android_id;
    }

    public String getDeviceIMEI() {
        String deviceUniqueIdentifier = null;
        TelephonyManager tm = (TelephonyManager) this.c.getSystemService(Context
                        .TELEPHONY_SERVICE);
        if (null != tm) {
            deviceUniqueIdentifier = tm.getDeviceId();
        }
        // A missing telephony service, a null ID and an empty ID all end up as "", so this method
        // never returns null.
        if (null == deviceUniqueIdentifier || 0 == deviceUniqueIdentifier.length()) {
            deviceUniqueIdentifier = "";
        }
        return deviceUniqueIdentifier;
    }
}
