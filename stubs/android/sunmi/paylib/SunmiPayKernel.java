/*
 * Stand-in for Sunmi PayLib's SunmiPayKernel, which no registry serves. initPaySDK "binds" at once: it reports
 * onConnectPaySDK on the main thread with a card reader stand-in (mReadCardOptV2); the other handles stay null
 * since nothing calls them.
 */
package sunmi.paylib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sunmi.pay.hardware.aidlv2.emv.EMVOptV2;
import com.sunmi.pay.hardware.aidlv2.etc.ETCOptV2;
import com.sunmi.pay.hardware.aidlv2.pinpad.PinPadOptV2;
import com.sunmi.pay.hardware.aidlv2.print.PrinterOptV2;
import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;
import com.sunmi.pay.hardware.aidlv2.security.SecurityOptV2;
import com.sunmi.pay.hardware.aidlv2.system.BasicOptV2;
import com.sunmi.pay.hardware.aidlv2.tax.TaxOptV2;

public class SunmiPayKernel {
    private static final SunmiPayKernel instance = new SunmiPayKernel();

    public EMVOptV2 mEMVOptV2;
    public BasicOptV2 mBasicOptV2;
    public PinPadOptV2 mPinPadOptV2;
    public ReadCardOptV2 mReadCardOptV2;
    public SecurityOptV2 mSecurityOptV2;
    public TaxOptV2 mTaxOptV2;
    public ETCOptV2 mETCOptV2;
    public PrinterOptV2 mPrinterOptV2;

    public interface ConnectCallback {
        void onConnectPaySDK();

        void onDisconnectPaySDK();
    }

    public static SunmiPayKernel getInstance() {
        return instance;
    }

    public boolean initPaySDK(Context context, ConnectCallback callback) {
        if (mReadCardOptV2 == null) {
            mReadCardOptV2 = new ReadCardOptV2();
        }
        new Handler(Looper.getMainLooper()).post(callback::onConnectPaySDK);
        return true;
    }
}
