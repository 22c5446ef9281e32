/*
 * Stand-in for Sunmi PayLib's ReadCardOptV2 (the pay kernel's card reader), which no registry serves. There is no
 * reader: a check finds nothing and stays pending until cancelled, unless test code presents a card with
 * presentCard(uuid), which answers the pending or next check once with findRFCardEx (Bundle "uuid").
 */
package com.sunmi.pay.hardware.aidlv2.readcard;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

public class ReadCardOptV2 {
    private static String presentedUuid;
    private static CheckCardCallbackV2 pending;

    /** For test code: an RF (NFC) card with this uuid is read by the pending or next check. */
    public static void presentCard(String uuid) {
        CheckCardCallbackV2 callback;
        synchronized (ReadCardOptV2.class) {
            presentedUuid = uuid;
            callback = pending;
        }
        if (callback != null) {
            deliver(callback);
        }
    }

    public void checkCard(int cardType, CheckCardCallbackV2 callback, int timeout) throws RemoteException {
        synchronized (ReadCardOptV2.class) {
            pending = callback;
        }
        deliver(callback);
    }

    public void cardOff(int cardType) throws RemoteException {
    }

    public void cancelCheckCard() throws RemoteException {
        synchronized (ReadCardOptV2.class) {
            pending = null;
        }
    }

    private static void deliver(CheckCardCallbackV2 callback) {
        Bundle info = new Bundle();
        synchronized (ReadCardOptV2.class) {
            if (presentedUuid == null || pending != callback) {
                return;
            }
            info.putString("uuid", presentedUuid);
            presentedUuid = null;
            pending = null;
        }
        try {
            callback.findRFCardEx(info);
        } catch (RemoteException e) {
            Log.w("ReadCardOptV2", e);
        }
    }
}
