/*
 * Lets a user pick a printer target (cloud, a fixed network address, or the first Bluetooth device
 * found), connect to it, and print the bitmap shown in the image_bill view. Every printer call
 * goes through the object returned by SunmiPrinterApi.getInstance(), so a target must be chosen
 * before connect(), and test() prints only once that object reports a connection. printBT() chains
 * Bluetooth checks, target selection, printing and a reprint dialog loop that ends in next().
 * Printer exceptions are caught and logged, not shown to the user.
 */
package com.quadetix.genone.pame.print;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.R;
import com.sunmi.externalprinterlibrary.api.ConnectCallback;
import com.sunmi.externalprinterlibrary.api.SunmiPrinter;
import com.sunmi.externalprinterlibrary.api.SunmiPrinterApi;

import java.util.List;

public class TestSunmiActivity extends AppCompatActivity{
    /**
     * Log tag for every log line in this activity.
     */
    String TAG = "TestSunmiActivity555";


    /**
     * Assigned in onCreate from the layout and null before it; each button's listener only
     * forwards to one method below.
     */
    Button btnCloud,btnNet,btnBT,btnConnect,btnTest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_sunmi);
         btnCloud = (Button) findViewById(R.id.btnCloud);
         btnNet = (Button) findViewById(R.id.btnNet);
         btnBT = (Button) findViewById(R.id.btnBT);
         btnConnect = (Button) findViewById(R.id.btnConnect);
         btnTest = (Button) findViewById(R.id.btnTest);
        btnCloud.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setCloudPrinter();
            }
        });
        btnNet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setNetPrinter();
            }
        });
        btnBT.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setBTPrinter();
            }
        });
        btnConnect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                connect();
            }
        });
        btnTest.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                test();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            // Disconnect on teardown; a failure is only logged, so onDestroy always completes.
            SunmiPrinterApi.getInstance().disconnectPrinter(this);
        }catch (Exception e){
            Log.d(TAG,"e"+e);
        }
    }

    public final void setCloudPrinter() {
        try{
            SunmiPrinterApi.getInstance().setPrinter(SunmiPrinter.SunmiCloudPrinter);
        }catch (Exception e){
            Log.d(TAG,"e"+e);
        }
    }

    public final void setBTPrinter() {
        try{
            // Only the first address in the returned list is used. An empty list leaves the
            // earlier printer selection as it was, and a null list throws inside the try and is
            // logged.
            List<String> macList = SunmiPrinterApi.getInstance().findBleDevice(this);
            if (macList.size() > 0) {
                SunmiPrinterApi.getInstance().setPrinter(SunmiPrinter.SunmiBlueToothPrinter, macList.get(0));
            }
        }catch (Exception e){
            Log.d(TAG,"e"+e);
        }
    }

    public final void setNetPrinter() {
        try{
            // This literal is handed to setPrinter unchanged as the network printer address.
            String ip = "Printer Ip";
            SunmiPrinterApi.getInstance().setPrinter(SunmiPrinter.SunmiNetPrinter, ip);
        }catch (Exception e){
            Log.d(TAG,"e"+e);
        }
    }

    public final void connect() {
        try{
            // The guard keeps a second connect request from starting while already connected. The
            // callbacks only log, so nothing on screen reports success; the onConnect log line is
            // the sign that test() will print.
            if (!SunmiPrinterApi.getInstance().isConnected()) {
                SunmiPrinterApi.getInstance().connectPrinter(this, new ConnectCallback() {

                    @Override
                    public void onFound() {
                        Log.d(TAG,"onFound");
                    }

                    @Override
                    public void onUnfound() {
                        Log.d(TAG,"onUnfound");
                    }

                    @Override
                    public void onConnect() {
                        Log.d(TAG,"onConnect");
                    }

                    @Override
                    public void onDisconnect() {
                        Log.d(TAG,"onDisconnect");
                    }
                });
            }
        }catch (Exception e){
            Log.d(TAG,"e"+e);
        }
    }
    public void printBT() {
        // getDefaultAdapter() returns null on hardware without Bluetooth, which is the first
        // branch.
        final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            //device not support Bluetooth
            final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            // The dialog cannot be cancelled, so its confirm is the only way out, and that confirm
            // finishes this activity.
            pDialog.setTitleText("ข้อผิดพลาด")
                    .setContentText("อุปกรณ์ของคุณไม่รองรับบลูทูธ")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            pDialog.dismiss();
                            finish();
                        }
                    })
                    .setCancelable(false);
            pDialog.show();
        }else  if (!mBluetoothAdapter.isEnabled()) {
            //Bluetooth disabled
            final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            // Here the confirm opens the system Bluetooth settings screen and this activity stays
            // open beneath it.
            pDialog.setTitleText("ข้อผิดพลาด")
                    .setContentText("คุณยังไม่ได้เปิดบลูทูธ")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            pDialog.dismiss();
                            Intent intentOpenBluetoothSettings = new Intent();
                            intentOpenBluetoothSettings.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                            startActivity(intentOpenBluetoothSettings);
                        }
                    })
                    .setCancelable(false);
            pDialog.show();
        }else{
            try{
                // Same selection as setBTPrinter: the first found device wins, and an empty list
                // keeps the current target.
                List<String> macList = SunmiPrinterApi.getInstance().findBleDevice(this);

                if (macList.size() > 0) {
                    SunmiPrinterApi.getInstance().setPrinter(SunmiPrinter.SunmiBlueToothPrinter, macList.get(0));
                }
                // If the printer is not connected, test() prints nothing, yet the reprint dialog
                // below still opens.
                test();
                // In-dialog reprint button. Its listener, attached after show(), calls printBT()
                // again. That closes this dialog before opening a new one.
                Button success = new Button(TestSunmiActivity.this);

                success.setText("พิมพ์ใหม่");
                success.setTextSize(22);
                success.setTextColor(ContextCompat.getColor(this,R.color.colorWhite));
                success.setBackgroundColor(ContextCompat.getColor(this,R.color.colorOrange));
                // Confirm closes the dialog and moves on through next(). Cancel opens a second
                // dialog that asks again rather than quitting directly.
                final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                        .setTitleText("ต้องการพิมพ์ใหม่หรือไม่?")
                        .setCancelText("ยกเลิก")
                        .setConfirmText("เสร็จ")
                        .setCustomView(success)
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();

                                // In this second dialog, cancel only closes it and leaves the user
                                // on this screen with no dialog. Confirm runs printBT() again from
                                // the top, including the Bluetooth checks.
                                SweetAlertDialog ssDialog = new SweetAlertDialog(TestSunmiActivity.this, SweetAlertDialog.NORMAL_TYPE)
                                        .setTitleText("ยกเลิกการพิมพ์ ใช่ไหม?")
                                        .setCancelText("ยกเลิก")
                                        .setConfirmText("พิมพ์ใหม่")
                                        .showCancelButton(true)
                                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismiss();
                                            }
                                        })
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismiss();
                                                printBT();

                                            }
                                        });
                                // Outside touches and the back key cannot close either dialog, so
                                // one of its buttons must be pressed.
                                ssDialog.setCanceledOnTouchOutside(false);
                                ssDialog.setCancelable(false);
                                ssDialog.show();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {

                                sDialog.dismiss();
                                next();

                            }
                        });
                pDialog.setCanceledOnTouchOutside(false);
                pDialog.setCancelable(false);
                pDialog.show();
                // pDialog is final so this listener can close it. The listener is attached after
                // show(), but before any click can reach it.
                success.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pDialog.dismiss();
                        printBT();
                    }
                });
            }catch (Exception e){
                Log.d(TAG,"e"+e);
            }
        }
    }

    public void next() {

        // This activity is not finished here, so the back key on the new screen returns to it.
        Intent intent = new Intent(TestSunmiActivity.this, TestPrintSunmiActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    public final void test() {
        try{
            // The print runs only when already connected; otherwise the method does nothing
            // visible.
            if (SunmiPrinterApi.getInstance().isConnected()) {

                Toast.makeText(this, "isConnected", Toast.LENGTH_SHORT).show();
                // The printer is initialised before every bitmap, so each press of the test button
                // starts a fresh print.
                SunmiPrinterApi.getInstance().printerInit();
                ImageView imageBill = (ImageView) findViewById(R.id.image_bill);
                // The cast needs the image_bill drawable to be a BitmapDrawable; any other
                // drawable throws a ClassCastException, which is caught and logged.
                Bitmap mBitmap = ((BitmapDrawable) imageBill.getDrawable()).getBitmap();
                SunmiPrinterApi.getInstance().printBitmap(mBitmap, 0);            }
        }catch (Exception e){
            Log.d(TAG,"e"+e);
        }
    }

}
