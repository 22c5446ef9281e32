package com.quadetix.genone.pame;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.ListView;

import java.io.File;

/** Printing test helper: paired printers, USB printers and what the stand-in printers kept. */
class PrintSteps {
    final AppRule app;

    PrintSteps(AppRule app) {
        this.app = app;
        endPrinterService();
    }

    /**
     * Each test is a fresh process, but the JVM keeps the app's statics: WorkService's thread (holding an
     * earlier test's connection and context) and its handlers are ended here, as the process end would.
     */
    static void endPrinterService() {
        if (com.quadetix.genone.pame.myprinter.WorkService.workThread != null) {
            com.quadetix.genone.pame.myprinter.WorkService.workThread.quitSafely();
            com.quadetix.genone.pame.myprinter.WorkService.workThread = null;
        }
        com.quadetix.genone.pame.myprinter.WorkService.cb = null;
        try {
            java.lang.reflect.Field f = com.quadetix.genone.pame.myprinter.WorkService.class.getDeclaredField("targetsHandler");
            f.setAccessible(true);
            ((java.util.List<?>) f.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** As Android does at start: creates Picasso's provider from the manifest (Robolectric creates none by itself). */
    static void startPicasso() {
        org.robolectric.Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.quadetix.genone.pame.com.squareup.picasso");
    }

    /** Bluetooth is on and a device with this name is paired. */
    void pairBt(String name, String address) {
        BluetoothAdapter a = BluetoothAdapter.getDefaultAdapter();
        shadowOf(a).setEnabled(true);
        BluetoothDevice d = a.getRemoteDevice(address);
        shadowOf(d).setName(name);
        shadowOf(a).setBondedDevices(java.util.Collections.singleton(d));
    }

    /** A USB printer is plugged in and the app may use it. */
    void plugUsbPrinter() {
        try {
            Class<?> reader = reader();
            java.lang.reflect.Constructor<android.hardware.usb.UsbDevice> c = android.hardware.usb.UsbDevice.class.getDeclaredConstructor(
                    String.class, int.class, int.class, int.class, int.class, int.class, String.class, String.class, String.class,
                    android.hardware.usb.UsbConfiguration[].class, reader,
                    boolean.class, boolean.class, boolean.class, boolean.class, boolean.class);
            c.setAccessible(true);
            Object serial = java.lang.reflect.Proxy.newProxyInstance(reader.getClassLoader(), new Class<?>[]{reader}, (o, m, a) -> "1");
            android.hardware.usb.UsbDevice d = c.newInstance("/dev/bus/usb/001/002", 0x0483, 0x5840, 0, 0, 0, "Xprinter", "USB Printer P",
                    "1.0", new android.hardware.usb.UsbConfiguration[0], serial, false, false, false, false, false);
            android.hardware.usb.UsbManager m = (android.hardware.usb.UsbManager) app.app().getSystemService(android.content.Context.USB_SERVICE);
            shadowOf(m).addOrUpdateUsbDevice(d, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Class<?> reader() throws ClassNotFoundException {
        return Class.forName("android.hardware.usb.IUsbSerialReader");
    }

    /** Taps the row of the current screen's list whose texts hold all these labels. */
    void tapRow(int listId, String... labels) {
        ListView list = app.current.findViewById(listId);
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            boolean all = true;
            for (String label : labels) all &= contains(list.getChildAt(i), label);
            if (all) {
                shadowOf(list).performItemClick(i);
                app.idle(300);
                return;
            }
        }
        throw new AssertionError("no row " + String.join(" ", labels));
    }

    /** Clicks the button with this text in the dialog on top. */
    void clickInDialog(String text) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.view.View b = find(d.getWindow().getDecorView(), text);
        if (b == null) throw new AssertionError("no " + text + " in the dialog");
        b.performClick();
        app.idle(300);
    }

    /** The user leaves the app and comes back to the print screen. */
    void backToFront() {
        android.app.Instrumentation i = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        i.callActivityOnPause(app.current);
        i.callActivityOnResume(app.current);
        app.idle(1000);
    }

    /** Closing the printer-not-found dialog ends the screen, not the app. */
    void assertNotFoundClosesOnlyTheScreen(android.app.Activity screen) {
        app.idle(1000);
        clickInDialog("ปิด");
        org.junit.Assert.assertTrue(screen.isFinishing());
        // Android then destroys the finished screen (the test runner doesn't).
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
        org.junit.Assert.assertFalse(org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /** Clicks the confirm button of the dialog on top, whatever its text. */
    void confirmDialog() {
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        app.idle(300);
    }

    /** Whether the dialog on top shows this text. */
    static boolean dialogShows(String text) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && contains(d.getWindow().getDecorView(), text);
    }

    private static android.view.View find(android.view.View v, String s) {
        if (v instanceof android.widget.Button && ((android.widget.Button) v).getText().toString().equals(s)) return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View f = find(((android.view.ViewGroup) v).getChildAt(i), s);
                if (f != null) return f;
            }
        return null;
    }

    /** The device's printer is saved on the server (as add_device_print does), before the app starts. */
    static void savePrinter(String androidId, String brand, String model, String mac) {
        AppRule.call("add_device_print.php?brand_name=" + brand + "&model=" + model + "&device_mac=" + androidId
                + "&printer_mac=" + mac + "&brand_name_show=" + brand + "&model_show=" + model, null);
    }

    /** A bill of w x h as a screen before the print screen renders it: saved as <folder>/<name>.jpg, returned. */
    File bill(String folder, String name, int w, int h) {
        File f = new File(folder, name + ".jpg");
        f.getParentFile().mkdirs();
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
        new android.graphics.Canvas(b).drawColor(android.graphics.Color.WHITE);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
            b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return f;
    }

    /** The IN flow's device asks the server for a new record; returns its iod_id. */
    static String newRecord(String placeId) {
        return AppRule.call("insert_iod_id_toyota.php?place_id=" + placeId + "&print=0&device_name=Gate", null).get("iod_id").getAsString();
    }

    /** The printer the server keeps for this device: brand_model mac. */
    static String savedPrinter(String androidId) {
        com.google.gson.JsonObject o = AppRule.call("load_list_printer.php?android_id=" + androidId, null);
        return o.get("brand_name").getAsString() + "_" + o.get("model").getAsString() + " " + o.get("mac_printer").getAsString();
    }

    private static boolean contains(android.view.View v, String s) {
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().contains(s)) return true;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                if (contains(((android.view.ViewGroup) v).getChildAt(i), s)) return true;
        return false;
    }

    /** The PNGs a stand-in printer kept. */
    File[] prints(String brand) {
        File[] f = new File(app.app().getExternalFilesDir(null), "stub_printer/" + brand).listFiles((d, n) -> n.endsWith(".png"));
        return f == null ? new File[0] : f;
    }

    /** Waits until the stand-in printer kept a bill at least minHeight dots tall. */
    File awaitPrint(String brand, int minHeight) {
        long ms = 10000;
        long end = System.currentTimeMillis() + ms;
        while (prints(brand).length == 0 && System.currentTimeMillis() < end) app.idle(200);
        app.idle(500); // the printer thread may still be writing it
        File[] f = prints(brand);
        assertTrue("nothing printed on " + brand, f.length > 0);
        // Robolectric's legacy graphics keep sizes but not drawn pixels, so the bill is checked by its size.
        android.graphics.BitmapFactory.Options o = new android.graphics.BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(f[0].getPath(), o);
        assertTrue("print too small " + o.outWidth + "x" + o.outHeight, o.outWidth >= 48 && o.outHeight >= minHeight);
        return f[0];
    }
}
