package com.quadetix.genone.pame;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.content.Context;

import com.quadetix.genone.pame.home_settings.Home_Setting;

import org.json.JSONObject;

/** Steps of the device-settings and card-reader tests: the settings screen, home.txt, a USB device. */
class DeviceSteps {

    /** A registered device boots to HomeActivity, and its gear opens Home_Setting. */
    static Home_Setting openSettings(AppRule app, String androidId) {
        app.registerDevice(androidId, "Gate");
        app.bootToHome();
        app.idle(2000);
        app.click(R.id.img_setting);
        return app.waitFor(Home_Setting.class, 5000);
    }

    /** Back to Home_Setting from a settings screen (the screens finish themselves after a save). */
    static Home_Setting reopen(AppRule app) {
        app.current.finish();
        Home_Setting s = org.robolectric.Robolectric.buildActivity(Home_Setting.class).setup().get();
        app.current = s;
        return s;
    }

    /** Presses the confirm button of the dialog on top (SweetAlertDialog). */
    static void confirm(AppRule app) {
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        app.idle(1500);
    }

    /** home.txt as the app keeps it. */
    static JSONObject home(AppRule app) throws Exception {
        return new JSONObject(new CRUD_txt(app.app()).read_home());
    }

    /** Plugs a USB device (camera or card reader) in: UsbManager lists it and grants permission. */
    static UsbDevice plug(AppRule app, String name, String maker, String product) throws Exception {
        java.lang.reflect.Constructor<UsbDevice> c = UsbDevice.class.getDeclaredConstructor(String.class, int.class, int.class,
                int.class, int.class, int.class, String.class, String.class, String.class, android.hardware.usb.UsbConfiguration[].class,
                android.hardware.usb.IUsbSerialReader.class, boolean.class, boolean.class, boolean.class, boolean.class, boolean.class);
        c.setAccessible(true);
        UsbDevice device = c.newInstance(name, 0x072F, 0x9000, 0, 0, 0, maker, product, "1.0",
                new android.hardware.usb.UsbConfiguration[0], java.lang.reflect.Proxy.newProxyInstance(UsbDevice.class.getClassLoader(),
                        new Class<?>[] {android.hardware.usb.IUsbSerialReader.class}, (p, m, a) -> m.getName().equals("getSerial") ? "SN1" : null), false, false, false, false, false);
        UsbManager m = (UsbManager) app.app().getSystemService(Context.USB_SERVICE);
        shadowOf(m).addOrUpdateUsbDevice(device, true);
        return device;
    }
}
