package com.quadetix.genone.pame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.Data;

/** Steps of the IN flow for the check-in tests: a place set up on the server, then the app driven from HomeActivity's IN button. */
class InFlowSteps {
    final AppRule app = new AppRule();
    final Data data = AppRule.SERVER.data();
    String place;

    /** Registers this device at a new place with the given process / print / one_page codes and points. */
    void place(String device, String process, String print, String onePage, int points) {
        place = app.registerDevice(device, "Gate%20" + device);
        synchronized (data) {
            Data.Place p = data.place(place);
            p.opts.put("process", process);
            p.opts.put("print", print);
            for (Data.Device d : data.devicesOf(place)) d.opts.put("one_page", onePage);
        }
        app.givePoints(place, points);
        // FileProvider keeps its paths in a static cache; each Robolectric test has a new cache dir.
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Keeps only the place's form fields of these types ("1" name, "3" photo, "4" buttons, "7" car), each made optional. */
    void onlyFields(String... types) {
        synchronized (data) {
            for (Data.Field f : data.fieldsOf(place, false)) {
                f.enable_disable = java.util.Arrays.asList(types).contains(f.type) ? "1" : "0";
                f.lock = "0";
            }
        }
    }

    /** Boots to HomeActivity and presses IN. */
    void pressIn() {
        app.bootToHome();
        app.idle(2000);
        app.click(R.id.btn_IN);
        app.idle(1500);
    }

    Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Presses the confirm button of the dialog on screen. */
    void confirm() {
        dialog().findViewById(R.id.confirm_button).performClick();
        app.idle(500);
    }

    void type(int id, String text) {
        ((EditText) app.current.findViewById(id)).setText(text);
    }

    /** The camera app took a picture: writes a 640 x 480 JPEG where the fragment asked and returns RESULT_OK. */
    void cameraResult() {
        Intent asked;
        do {
            org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(app.current).getNextStartedActivityForResult();
            if (next == null) throw new AssertionError("the camera app was not asked for a picture");
            asked = next.intent;
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction()));
        File f = new File(new File(app.app().getCacheDir(), "camera"), "capture.jpg");
        try (FileOutputStream fos = new FileOutputStream(f)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, fos);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(app.current).receiveResult(asked, Activity.RESULT_OK, null);
        app.idle(1500);
    }

    /** Clicks a view found by id (within a container, e.g. a fragment's view). */
    void click(View v) {
        AppRule.assertShown(v);
        v.performClick();
        app.idle(500);
    }

    android.content.SharedPreferences prefs() {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(app.app());
    }

    /** Text of the dialog on screen (SweetAlertDialog's content). */
    String dialogText() {
        return ((android.widget.TextView) dialog().findViewById(R.id.content_text)).getText().toString();
    }

    /** Picks the first card type on TypeCardActivity. */
    void pickFirstCardType() {
        android.widget.ListView l = app.current.findViewById(R.id.list_type_card);
        l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
        app.idle(500);
    }

    /** Picks the first card type, then types the name on FormTextNameSurnameActivity and goes on. */
    void nameStep(String name) {
        pickFirstCardType();
        app.waitFor(FormTextNameSurnameActivity.class, 5000);
        type(R.id.edittext_name_surname, name);
        app.click(R.id.btn_next);
    }

    /** On a screen hosting PhotoUploadFragment: takes the picture with the camera app. */
    void takePhoto() {
        click(app.current.findViewById(R.id.btn_take_photo));
        cameraResult();
    }

    /** The Sunmi pay hardware service is present on the device (FormSlotNumberActivity looks for it). */
    void payKernelInstalled() {
        android.content.pm.ResolveInfo ri = new android.content.pm.ResolveInfo();
        ri.serviceInfo = new android.content.pm.ServiceInfo();
        ri.serviceInfo.packageName = "com.sunmi.pay.hardware_v3";
        ri.serviceInfo.name = "PayHardwareService";
        shadowOf(app.app().getPackageManager()).addResolveInfoForIntent(
                new Intent("sunmi.intent.action.PAY_HARDWARE").setPackage("com.sunmi.pay.hardware_v3"), ri);
    }

    /** Sets one of this device's settings on the server (as the device settings screens save them). */
    void deviceOpt(String key, String value) {
        synchronized (data) {
            for (Data.Device d : data.devicesOf(place)) d.opts.put(key, value);
        }
    }

    /** A printer saved on the server for this device (as PrinterBTActivity's add_device_print leaves it). */
    void printer(String brand, String model) {
        deviceOpt("printer_brand", brand);
        deviceOpt("model", model);
        deviceOpt("printer_mac", "00:11:22:33:44:55");
    }

    /** The first shown view among name1..name15 of the current screen (the one-page form's per-field views). */
    View shown(String name) {
        for (int i = 1; i <= 15; i++) {
            View v = app.current.findViewById(app.app().getResources().getIdentifier(name + i, "id", app.app().getPackageName()));
            if (v != null && v.isShown()) return v;
        }
        throw new AssertionError("no " + name + "N shown");
    }

    /** The screen on top finished: back to a, which Android resumes. */
    void backTo(Activity a) {
        app.current = a;
        try {
            java.lang.reflect.Method m = a.getClass().getDeclaredMethod("onResume");
            m.setAccessible(true);
            m.invoke(a);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        app.idle(500);
    }

    /** The QR code in an image file, read back with ZXing (needs native graphics). */
    static String readQr(File f) {
        Bitmap b = android.graphics.BitmapFactory.decodeFile(f.getPath());
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        try {
            return new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                    new com.google.zxing.RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
        } catch (com.google.zxing.ReaderException e) {
            throw new AssertionError("no QR code in " + f, e);
        }
    }

    /** A bill's paper is white: its bottom-right pixel, below and beside the text, reads white. */
    static void assertWhitePaper(Bitmap b) {
        int p = b.getPixel(b.getWidth() - 3, b.getHeight() - 3);
        org.junit.Assert.assertTrue(Integer.toHexString(p), android.graphics.Color.red(p) > 240 && android.graphics.Color.green(p) > 240 && android.graphics.Color.blue(p) > 240);
    }

    /** The ACS card reader is plugged in: UsbManager lists it and the app may use it. */
    void plugAcsReader() {
        try {
            Class<?> serial = Class.forName("android.hardware.usb.IUsbSerialReader");
            java.lang.reflect.Constructor<android.hardware.usb.UsbDevice> c = android.hardware.usb.UsbDevice.class.getDeclaredConstructor(String.class,
                    int.class, int.class, int.class, int.class, int.class, String.class, String.class, String.class,
                    android.hardware.usb.UsbConfiguration[].class, serial, boolean.class, boolean.class, boolean.class, boolean.class, boolean.class);
            c.setAccessible(true);
            android.hardware.usb.UsbDevice d = c.newInstance("/dev/bus/usb/001/003", 0x072F, 0x9000, 0, 0, 0, "ACS", "ACR39U ICC Reader", "1.0",
                    new android.hardware.usb.UsbConfiguration[0], java.lang.reflect.Proxy.newProxyInstance(serial.getClassLoader(), new Class<?>[]{serial},
                            (o, m, a) -> "SN1"), false, false, false, false, false);
            shadowOf((android.hardware.usb.UsbManager) app.app().getSystemService(android.content.Context.USB_SERVICE)).addOrUpdateUsbDevice(d, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    Data.Record lastRecord() {
        synchronized (data) {
            Data.Record last = null;
            for (Data.Record r : data.recordsOf(place)) last = r;
            return last;
        }
    }

    File ext(String path) {
        return new File(app.app().getExternalFilesDir(null), path);
    }
}
