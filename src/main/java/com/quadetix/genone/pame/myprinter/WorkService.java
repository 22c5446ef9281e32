package com.quadetix.genone.pame.myprinter;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.lvrenyang.io.IOCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * Started service that owns the printer work thread. Screens set cb, register a Handler with
 * addHandler and start the service; once the thread is ready every handler gets
 * MSG_ALLTHREAD_READY, then they call workThread.connectBt/connectUsb/handleCmd and get the
 * results (Global codes) as messages. workThread is null while the service is not running.
 */
public class WorkService extends Service {
    public static WorkThread workThread = null;
    /** Told when the printer connection opens or closes; read at each connect. */
    public static IOCallBack cb = null;
    private static final List<Handler> targetsHandler = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        workThread = new WorkThread(this);
        workThread.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (workThread != null) {
            workThread.close();
            workThread = null;
        }
        super.onDestroy();
    }

    public static void addHandler(Handler handler) {
        synchronized (targetsHandler) {
            if (handler != null && !targetsHandler.contains(handler)) {
                targetsHandler.add(handler);
            }
        }
    }

    public static void delHandler(Handler handler) {
        synchronized (targetsHandler) {
            targetsHandler.remove(handler);
        }
    }

    /** Sends what/arg1 to every registered handler. */
    static void notifyHandlers(int what, int arg1) {
        List<Handler> handlers;
        synchronized (targetsHandler) {
            handlers = new ArrayList<>(targetsHandler);
        }
        for (Handler handler : handlers) {
            handler.obtainMessage(what, arg1, 0).sendToTarget();
        }
    }
}
