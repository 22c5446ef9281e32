package com.quadetix.genone.pame.myprinter;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.lvrenyang.io.BTPrinting;
import com.lvrenyang.io.IO;
import com.lvrenyang.io.USBPrinting;

import java.io.ByteArrayOutputStream;

/**
 * WorkService's printer thread. It holds one Bluetooth or USB printer connection and runs the
 * connect and print requests in order, off the main thread; each result goes to WorkService's
 * handlers. Pictures are sent as ESC/POS raster images (GS v 0).
 */
public class WorkThread extends HandlerThread {
    private static final String TAG = "WorkThread";
    private static final int CMD_CONNECT_BT = 1;
    private static final int CMD_CONNECT_USB = 2;
    private static final int CMD_DISCONNECT_BT = 3;

    private final Context context;
    private final BTPrinting bt = new BTPrinting();
    private final USBPrinting usb = new USBPrinting();
    /** The open connection, or null. */
    private volatile IO io;
    private Handler handler;

    WorkThread(Context context) {
        super(TAG);
        this.context = context.getApplicationContext();
    }

    @Override
    protected void onLooperPrepared() {
        WorkService.notifyHandlers(Global.MSG_ALLTHREAD_READY, 0);
    }

    /** Blocks until the thread's looper exists, so requests made right after start are kept. */
    private synchronized Handler handler() {
        if (handler == null) {
            handler = new Handler(getLooper(), this::handle);
        }
        return handler;
    }

    public void connectBt(String address) {
        handler().obtainMessage(CMD_CONNECT_BT, address).sendToTarget();
    }

    public void connectUsb(UsbManager manager, UsbDevice device) {
        handler().obtainMessage(CMD_CONNECT_USB, new Object[]{manager, device}).sendToTarget();
    }

    public void disconnectBt() {
        handler().sendEmptyMessage(CMD_DISCONNECT_BT);
    }

    public boolean isConnected() {
        IO current = io;
        return current != null && current.IsOpened();
    }

    /** Queues a print command (Global.CMD_POS_PRINTPICTURE) with its Bundle. */
    public void handleCmd(int cmd, Bundle data) {
        Message msg = handler().obtainMessage(cmd);
        msg.setData(data);
        msg.sendToTarget();
    }

    /** Closes the connection and ends the thread once queued requests are done. */
    void close() {
        handler().post(() -> {
            bt.Close();
            usb.Close();
            io = null;
        });
        quitSafely();
    }

    private boolean handle(Message msg) {
        switch (msg.what) {
            case CMD_CONNECT_BT: {
                io = null;
                usb.Close();
                bt.SetCallBack(WorkService.cb);
                boolean ok = bt.Open((String) msg.obj, context);
                io = ok ? bt : null;
                Log.d(TAG, "connectBt " + msg.obj + " " + ok);
                WorkService.notifyHandlers(Global.MSG_WORKTHREAD_SEND_CONNECTBTRESULT, ok ? 1 : 0);
                break;
            }
            case CMD_CONNECT_USB: {
                Object[] args = (Object[]) msg.obj;
                io = null;
                bt.Close();
                usb.SetCallBack(WorkService.cb);
                boolean ok = usb.Open((UsbManager) args[0], (UsbDevice) args[1], context);
                io = ok ? usb : null;
                Log.d(TAG, "connectUsb " + ok);
                WorkService.notifyHandlers(Global.MSG_WORKTHREAD_SEND_CONNECTUSBRESULT, ok ? 1 : 0);
                break;
            }
            case CMD_DISCONNECT_BT:
                if (io == bt) {
                    io = null;
                }
                bt.Close();
                break;
            case Global.CMD_POS_PRINTPICTURE: {
                Bundle data = msg.getData();
                Bitmap bitmap = data.getParcelable("parce1");
                // intpara2 (always 0 from the screens) is not used.
                int paperWidth = data.getInt("intpara1", 384);
                IO current = io;
                boolean ok = false;
                if (bitmap != null && current != null && current.IsOpened()) {
                    byte[] bytes = picture(bitmap, paperWidth);
                    ok = current.Write(bytes, 0, bytes.length) == bytes.length;
                }
                WorkService.notifyHandlers(Global.CMD_POS_PRINTPICTURERESULT, ok ? 1 : 0);
                break;
            }
            default:
                return false;
        }
        return true;
    }

    /**
     * ESC @, the bitmap as one GS v 0 raster image no wider than paperWidth (scaled down keeping
     * its aspect), then ESC d 3 to feed it out. Dark, non-transparent pixels print.
     */
    static byte[] picture(Bitmap source, int paperWidth) {
        Bitmap bitmap = source;
        if (paperWidth > 0 && source.getWidth() > paperWidth) {
            int height = Math.max(1, source.getHeight() * paperWidth / source.getWidth());
            bitmap = Bitmap.createScaledBitmap(source, paperWidth, height, true);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int widthBytes = (width + 7) / 8;
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] raster = new byte[widthBytes * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = pixels[y * width + x];
                int luminance = (((c >> 16) & 0xFF) * 299 + ((c >> 8) & 0xFF) * 587 + (c & 0xFF) * 114) / 1000;
                if ((c >>> 24) > 127 && luminance < 128) {
                    raster[y * widthBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(raster.length + 16);
        out.write(new byte[]{0x1B, 0x40, 0x1D, 0x76, 0x30, 0x00,
                (byte) widthBytes, (byte) (widthBytes >> 8), (byte) height, (byte) (height >> 8)}, 0, 10);
        out.write(raster, 0, raster.length);
        out.write(new byte[]{0x1B, 0x64, 0x03}, 0, 3);
        return out.toByteArray();
    }
}
