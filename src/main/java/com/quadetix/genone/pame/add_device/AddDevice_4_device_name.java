/*
 * Collects a device name for a place, registers this Android device with the server, then picks
 * the next screen. onCreate fixes the orientation, reads place_id from the launching Intent and
 * the Android ID, and wires the confirm button to add_device once the name is non-empty.
 * add_device sends the name, Android ID, place id and IMEI through Retrofit. On a success flag it
 * stores place_id in default shared preferences. Sunmi devices with Bluetooth on and a recognised
 * model go to to_page_print_test; non-Sunmi devices and unrecognised Sunmi models go to
 * to_home_page; the activity then finishes.
 */
package com.quadetix.genone.pame.add_device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.AndroidInfo;
import com.quadetix.genone.pame.ApiInterface;
import com.quadetix.genone.pame.HomeActivity;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;
import com.quadetix.genone.pame.RetrofitManager;
import com.quadetix.genone.pame.print.TEST_Print_Sunmi;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Last step of the add-device flow; it expects the previous screen to pass the place id as the
 * "place_id" Intent extra.
 */
public class AddDevice_4_device_name extends AppCompatActivity {

    /**
     * Log tag for the brand and model lines written after a successful registration.
     */
    String TAG = "AddDevice_4_device_name";
    /**
     * Taken from the Intent in onCreate; getStringExtra gives null when the extra is absent, and
     * that value is then sent to the server and stored in preferences as is.
     */
    String place_id;
    EditText input_device_name;
    RelativeLayout btn_confirm;
    /**
     * Android ID of this device, sent to the server in the parameter add_device calls mac.
     */
    String android_id;
    /**
     * prefs and editor stay null until a successful response assigns them; to_page_print_test
     * writes through editor, so it may only run after that assignment.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resolution resolution = new Resolution();
        resolution.getWidth();
        resolution.getHeight();

        setContentView(R.layout.activity_add_device_4_device_name);

        // A result of 1 forces landscape and 0 forces portrait; any other value leaves the
        // requested orientation unchanged.
        int m = resolution.get_layout(AddDevice_4_device_name.this);
        if (m == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (m == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        ImageView img_navigate_before = findViewById(R.id.img_navigate_before);
        img_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView text_navigate_before = findViewById(R.id.text_navigate_before);
        text_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Read once here and reused by the confirm handler, so a later change to the Intent is not
        // seen.
        place_id = getIntent().getStringExtra("place_id");

        input_device_name = findViewById(R.id.input_device_name);

        btn_confirm = findViewById(R.id.btn_confirm);

        AndroidInfo androidInfo = new AndroidInfo(AddDevice_4_device_name.this);
        // Read once per creation and reused for every confirm tap.
        android_id = androidInfo.getAndroidId();

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String device_name = input_device_name.getText().toString();
                // Only an exactly empty string is rejected; for example "  " is not empty and is
                // sent to the server unchanged.
                if (device_name.equals("")) {
                    // The dialog cannot be cancelled by back or outside taps, only by its confirm
                    // button, and no request is made on this path.
                    final SweetAlertDialog pDialog = new SweetAlertDialog(AddDevice_4_device_name.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("กรุณากรอกชื่อเครื่อง")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    pDialog.dismiss();
                                }
                            })
                            .setCancelable(false);
                    pDialog.show();
                } else {
                    // The Android ID is passed in the mac position, so the server receives it as
                    // the device identifier.
                    add_device(device_name, android_id, place_id);
                }
            }
        });
    }

    /**
     * Sends one registration request and handles every outcome in the callback: success routes
     * onward, while a false flag, bad JSON, an empty body, a non-2xx status or a transport failure
     * each show an error dialog and keep the user on this screen to retry.
     */
    private void add_device(String device_name, String mac, String place_id) {
        AndroidInfo androidInfo = new AndroidInfo(AddDevice_4_device_name.this);
        String _imei = "";
        try {
            androidInfo = new AndroidInfo(AddDevice_4_device_name.this);
            // If reading the IMEI throws, _imei keeps its empty-string default and the request
            // still goes out.
            _imei = androidInfo.getDeviceIMEI();
        } catch (Exception ex) {
            // IMEI is optional; send an empty value when it cannot be read
        }

        // The progress dialog is not cancellable and is dismissed only by the callback, in both
        // onResponse and onFailure, so the user cannot tap confirm again while a request is
        // pending.
        SweetAlertDialog pDialog = new SweetAlertDialog(AddDevice_4_device_name.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังบันทึก...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(AddDevice_4_device_name.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        final ApiInterface api = retrofit.create(ApiInterface.class);
        // Argument order is name, identifier, place id, IMEI, matching the ApiInterface method
        // signature.
        final Call<String> call = api.add_device(device_name, mac, place_id, _imei);

        // enqueue runs the call off the main thread; Retrofit on Android delivers the callbacks on
        // the main thread, which is why they can show dialogs and start activities directly.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                // A non-2xx status dismisses the progress dialog and shows the server error.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            // The whole body must be one JSON object; anything else throws
                            // JSONException and reaches the catch below.
                            final JSONObject jsonObject = new JSONObject(response.body());
                            // Compares the parsed value with the String "1", so only
                            // {"success":"1"} counts; a JSON number 1 parses as an Integer and
                            // goes to the error branch, and a missing key throws JSONException.
                            if (jsonObject.get("success").equals("1")) {

                                // editor is kept in the field because to_page_print_test writes
                                // its own flag through it.
                                prefs = PreferenceManager.getDefaultSharedPreferences(AddDevice_4_device_name.this);
                                editor = prefs.edit();
                                // Each old key is removed and committed first; the new values are
                                // then put and written by the single commit below.
                                editor.remove("place_id").commit();
                                editor.remove("type_security").commit();
                                editor.putString("place_id", place_id);
                                // The stored value is the same text as its key.
                                editor.putString("type_security", "type_security");
                                editor.commit();

                                String BRAND = Build.BRAND;
                                String MODEL = Build.MODEL;

                                // Lower-casing makes the checks below case-insensitive; for
                                // example a brand "SUNMI" becomes "sunmi" and matches.
                                String BRAND1 = BRAND.toLowerCase();
                                String MODEL1 = MODEL.toLowerCase();

                                Log.d(TAG, "BRAND = " + BRAND1);
                                Log.d(TAG, "MODEL = " + MODEL1);
                                if (BRAND1.contains("sunmi")) {
                                    // getDefaultAdapter returns null on hardware without
                                    // Bluetooth, which is handled first.
                                    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                                    if (mBluetoothAdapter == null) {
                                        final SweetAlertDialog pDialog1 = new SweetAlertDialog(AddDevice_4_device_name.this, SweetAlertDialog.ERROR_TYPE);
                                        pDialog1.setTitleText("ข้อผิดพลาด")
                                                .setContentText("อุปกรณ์ของคุณไม่รองรับบลูทูธ")
                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sDialog) {
                                                        pDialog1.dismiss();
                                                        AddDevice_4_device_name.this.finish();
                                                    }
                                                })
                                                .setCancelable(false);
                                        pDialog1.show();
                                    } else {

                                        // When Bluetooth is off, confirming the dialog opens the
                                        // system Bluetooth settings screen and closes this
                                        // activity.
                                        if (!mBluetoothAdapter.isEnabled()) {
                                            final SweetAlertDialog pDialog1 = new SweetAlertDialog(AddDevice_4_device_name.this, SweetAlertDialog.ERROR_TYPE);
                                            pDialog1.setTitleText("ข้อผิดพลาด")
                                                    .setContentText("คุณยังไม่ได้เปิดบลูทูธ")
                                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                        @Override
                                                        public void onClick(SweetAlertDialog sDialog) {
                                                            pDialog1.dismiss();
                                                            Intent intentOpenBluetoothSettings = new Intent();
                                                            intentOpenBluetoothSettings.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                                                            startActivity(intentOpenBluetoothSettings);
                                                            AddDevice_4_device_name.this.finish();
                                                        }
                                                    })
                                                    .setCancelable(false);
                                            pDialog1.show();
                                        } else {

                                            String brand_name;
                                            String model;

                                            String brand_name_show;
                                            String model_show;

                                            // Any spelling of a V2 Pro is tested before the plain
                                            // V2 branch; for example "v2 pro" or "v2pro plus"
                                            // matches here because it contains both "v2" and
                                            // "pro".
                                            if ( (MODEL1.contains("v2-pro"))
                                                    || (MODEL1.contains("v2_pro"))
                                                    || (MODEL1.contains("v2 pro"))
                                                    || ( (MODEL1.contains("v2"))&&(MODEL1.contains("pro")) ) ) {

                                                brand_name = "Sunmi";
                                                model = "InnerPrinter";

                                                brand_name_show = "Sunmi V2 PRO";
                                                model_show = "InnerPrinter";

                                                to_page_print_test(mBluetoothAdapter, brand_name, model, brand_name_show, model_show);

                                            } else if ( (MODEL1.contains("p1"))
                                                    || ( (MODEL1.contains("v2"))&&(!MODEL1.contains("pro")) ) ) {

                                                // Reached for any model containing "p1", or
                                                // containing "v2" without "pro"; for example "v2"
                                                // lands here. Both branches pass the same brand and
                                                // model and differ only in the display name.
                                                brand_name = "Sunmi";
                                                model = "InnerPrinter";

                                                brand_name_show = "Sunmi V2";
                                                model_show = "InnerPrinter";

                                                to_page_print_test(mBluetoothAdapter, brand_name, model, brand_name_show, model_show);

                                            } else {
                                                // A Sunmi brand with an unrecognised model skips the
                                                // printer test and goes home like any other brand.
                                                to_home_page();
                                            }

                                        }
                                    }
                                } else {
                                    to_home_page();
                                }
                                // Runs on every success path right after the branch above has
                                // started a screen or shown a dialog, so this activity is removed
                                // from the back stack.
                                AddDevice_4_device_name.this.finish();
                            } else {
                                // The server's "text" field is shown as the message; if it is
                                // missing, get throws and the catch below shows the exception
                                // instead.
                                final SweetAlertDialog pDialog1 = new SweetAlertDialog(AddDevice_4_device_name.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog1.setTitleText("ข้อผิดพลาด")
                                        .setContentText("" + jsonObject.get("text"))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog1.dismiss();
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog1.show();
                            }
                        } catch (JSONException e) {
                            // The exception's own text is shown, and the user stays on this screen
                            // to retry.
                            final SweetAlertDialog pDialog1 = new SweetAlertDialog(AddDevice_4_device_name.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog1.setTitleText("ข้อผิดพลาด")
                                    .setContentText("" + e)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            pDialog1.dismiss();
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog1.show();
                        }
                    } else {
                        // A 2xx status with a null body is reported as an empty response.
                        final SweetAlertDialog pDialog1 = new SweetAlertDialog(AddDevice_4_device_name.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog1.setTitleText("ข้อผิดพลาด")
                                .setContentText("emptry respone")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        pDialog1.dismiss();
                                    }
                                })
                                .setCancelable(false);
                        pDialog1.show();
                    }
                } else {
                    final SweetAlertDialog pDialog1 = new SweetAlertDialog(AddDevice_4_device_name.this, SweetAlertDialog.ERROR_TYPE);
                    // The HTTP status is appended to the message, for example "Server error 500".
                    pDialog1.setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    pDialog1.dismiss();
                                }
                            })
                            .setCancelable(false);
                    pDialog1.show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Called for transport problems such as no connection; the Throwable is not shown
                // to the user.
                pDialog.dismiss();
                final SweetAlertDialog pDialog1 = new SweetAlertDialog(AddDevice_4_device_name.this, SweetAlertDialog.ERROR_TYPE);
                pDialog1.setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิฟเวอร์ได้")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                pDialog1.dismiss();
                            }
                        })
                        .setCancelable(false);
                pDialog1.show();
            }
        });
    }

    /**
     * Looks among already-paired Bluetooth devices for one named exactly "InnerPrinter" and opens
     * the Sunmi test-print screen with both identifiers and the display names. If none is paired
     * under that name, nothing is started.
     */
    private void to_page_print_test(BluetoothAdapter mBluetoothAdapter, String brand_name, String model, String brand_name_show, String model_show) {
        // Only bonded devices are checked; no discovery scan is started here.
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                // Calling equals on the literal means a device whose name is null simply does not
                // match. Each matching device starts its own test screen.
                if ("InnerPrinter".equals(device.getName())) {
                    // Marks in preferences that the print test was opened from this screen; key
                    // and value are the same text. Relies on editor having been set in the success
                    // callback.
                    editor.putString("AddDevice_4_device_name", "AddDevice_4_device_name");
                    editor.commit();

                    String printer_mac = device.getAddress();
                    // Read straight from Settings.Secure rather than from the android_id field.
                    String device_mac = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                    Intent intent = new Intent(AddDevice_4_device_name.this, TEST_Print_Sunmi.class);
                    intent.putExtra("brand_name", brand_name);
                    intent.putExtra("model", model);
                    intent.putExtra("device_mac", device_mac);
                    intent.putExtra("printer_mac", printer_mac);

                    intent.putExtra("brand_name_show", brand_name_show);
                    intent.putExtra("model_show", model_show);

                    startActivity(intent);
                    // Slides the new screen in from the right.
                    AddDevice_4_device_name.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        }
    }

    /**
     * Opens HomeActivity as the root of a fresh task with the same slide animation.
     */
    private void to_home_page() {
        Intent intent = new Intent(AddDevice_4_device_name.this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // setFlags replaces the flags added on the line above, so the final set is NEW_TASK plus
        // CLEAR_TASK, which clears the existing task so back does not return to the add-device
        // screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        AddDevice_4_device_name.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
