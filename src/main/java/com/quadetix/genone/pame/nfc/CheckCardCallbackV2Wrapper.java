package com.quadetix.genone.pame.nfc;

import android.os.Bundle;
import android.os.RemoteException;

import com.sunmi.pay.hardware.aidlv2.readcard.CheckCardCallbackV2;

/**
 * Card-check callback that ignores every result, so a screen overrides only the results it
 * handles.
 */
public class CheckCardCallbackV2Wrapper extends CheckCardCallbackV2.Stub {
    @Override
    public void findMagCard(Bundle info) throws RemoteException {
    }

    @Override
    public void findICCardEx(Bundle info) throws RemoteException {
    }

    @Override
    public void findRFCardEx(Bundle info) throws RemoteException {
    }

    @Override
    public void onErrorEx(Bundle info) throws RemoteException {
    }
}
