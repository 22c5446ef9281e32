/*
 * Runs the account sign-up screen. The save button turns green only while the email, password,
 * name and phone fields are all non-empty, and typing the first password character sends the email
 * to the server for an existence check. Pressing save calls create_user, which posts the four
 * field values plus two device identifiers through Retrofit while a non-cancelable progress dialog
 * is shown. When the server reports success, the confirm button sends a Sunmi device with
 * Bluetooth on and a recognised model to a printer test screen through to_page_print_test. Every
 * other device goes to the login screen, and the activity then finishes. The preference editor is
 * created in onCreate and used later by to_page_print_test, so onCreate must run first.
 */
package com.quadetix.genone.pame;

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
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.JsonObject;
import com.quadetix.genone.pame.print.TEST_Print_Sunmi;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class Register extends AppCompatActivity {
    /**
     * Log tag for the brand and model lines written in the success handler.
     */
    String TAG = "Register";
    SharedPreferences prefs;
    RelativeLayout btn_save;
    /**
     * Obtained from prefs in onCreate. to_page_print_test commits through it, so it is null until
     * onCreate has run.
     */
    SharedPreferences.Editor editor;

    //กรอกข้อมูล
    EditText input_email;
    EditText input_password;
    EditText input_name_surname;
    EditText input_phone_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        Resolution r = new Resolution();
        r.getWidth();
        r.getHeight();

        // get_layout returns the stored rotate_view number, or 0 when the config cannot be read.
        // Here 1 forces landscape and 0 forces portrait. Any other number, for example 2, matches
        // neither branch and leaves the orientation to the manifest or system.
        int layout = r.get_layout(this);
        if(layout == 1) {
            //landscape
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (layout == 0) {
            //portrait
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        //ปุ่มย้อนกลับ
        ImageView img_navigate_before = findViewById(R.id.img_navigate_before);
        // The back arrow and its label both call onBackPressed, so tapping either one behaves the
        // same.
        img_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        TextView text_navigate_before = findViewById(R.id.text_navigate_before);
        text_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        // These are the app-wide default preferences. The editor is kept so to_page_print_test can
        // commit the printer choice later.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        //ลิงค์ตัวแปร
        btn_save = findViewById(R.id.btn_save);
        input_email = findViewById(R.id.input_email);
        input_password = findViewById(R.id.input_password);
        input_name_surname = findViewById(R.id.input_name_surname);
        input_phone_number = findViewById(R.id.input_phone_number);

        //ตรวจสอบฟิลล์ ไม่ให้เป็นค่าว่าง
        if (input_email.getText().toString().equals("") &&
                input_password.getText().toString().equals("") &&
                input_name_surname.getText().toString().equals("") &&
                input_phone_number.getText().toString().equals("")) {

            btn_save.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_40));
        }

        //ปุ่มสมัครสมาชิก
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The grey or green colour is only a visual cue, and this check is the real gate.
                // create_user runs only when all four fields are non-empty. Otherwise the tap does
                // nothing and shows no message.
                if ((!input_email.getText().toString().equals("")) &&
                        (!input_password.getText().toString().equals(""))&&
                        (!input_name_surname.getText().toString().equals(""))&&
                        (!input_phone_number.getText().toString().equals(""))) {

                    create_user();
                }
            }
        });

        // Each of the four watchers repeats the same all-filled test on every change. The button
        // colour therefore follows the most recent edit in any field: green when all four are
        // filled, grey otherwise. By the time onTextChanged runs, getText already returns the new
        // text.
        input_email.addTextChangedListener(new android.text.TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s,
                                      int start, int before, int count) {

                if ((!input_email.getText().toString().equals("")) && (!input_password.getText().toString().equals(""))&&
                        (!input_name_surname.getText().toString().equals(""))&&
                        (!input_phone_number.getText().toString().equals(""))) {

                    btn_save.setBackgroundColor(ContextCompat.getColor(Register.this, R.color.colorGreen));
                } else {
                    btn_save.setBackgroundColor(ContextCompat.getColor(Register.this, R.color.grey_40));
                }
            }
        });

        input_password.addTextChangedListener(new android.text.TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s,
                                      int start, int before, int count) {

                // The email check fires only when the password length becomes exactly 1 while the
                // email is non-empty. Typing "a" into an empty password triggers it once, and
                // typing the next letter ("ab") does not. Deleting back down to one character
                // triggers it again. Pasting several characters at once jumps past length 1 and
                // skips the check.
                if (((!input_email.getText().toString().equals("")) && (input_password.getText().toString().length() == 1))) {
                    check_email_create(input_email.getText().toString());
                }

                if ((!input_email.getText().toString().equals("")) && (!input_password.getText().toString().equals(""))&&
                        (!input_name_surname.getText().toString().equals(""))&&
                        (!input_phone_number.getText().toString().equals(""))) {

                    btn_save.setBackgroundColor(ContextCompat.getColor(Register.this, R.color.colorGreen));
                } else {
                    btn_save.setBackgroundColor(ContextCompat.getColor(Register.this, R.color.grey_40));
                }
            }
        });

        input_name_surname.addTextChangedListener(new android.text.TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s,
                                      int start, int before, int count) {
                if ((!input_email.getText().toString().equals("")) && (!input_password.getText().toString().equals(""))&&
                        (!input_name_surname.getText().toString().equals(""))&&
                        (!input_phone_number.getText().toString().equals(""))) {

                    btn_save.setBackgroundColor(ContextCompat.getColor(Register.this, R.color.colorGreen));
                } else {
                    btn_save.setBackgroundColor(ContextCompat.getColor(Register.this, R.color.grey_40));
                }
            }
        });

        input_phone_number.addTextChangedListener(new android.text.TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s,
                                      int start, int before, int count) {
                if ((!input_email.getText().toString().equals("")) && (!input_password.getText().toString().equals(""))&&
                        (!input_name_surname.getText().toString().equals(""))&&
                        (!input_phone_number.getText().toString().equals(""))) {

                    btn_save.setBackgroundColor(ContextCompat.getColor(Register.this, R.color.colorGreen));
                } else {
                    btn_save.setBackgroundColor(ContextCompat.getColor(Register.this, R.color.grey_40));
                }
            }
        });
    }

    private void create_user() {

        // Both identifiers start as empty strings. Any exception from AndroidInfo is swallowed, so
        // a value not yet assigned keeps its initial value. For example, if getDeviceIMEI throws,
        // mac still holds the Android ID result and imei stays at its initial value.
        String mac = "";
        String imei = "";
        try {
            AndroidInfo androidInfo = new AndroidInfo(this);
            mac = androidInfo.getAndroidId();
            imei = androidInfo.getDeviceIMEI();
        } catch (Exception e) {}

        // This Gson object is the request body, with keys name_surname, email, password, phone_no,
        // mac and imei. It is serialised with toString and passed to the API as one string.
        JsonObject jsonObject = new JsonObject();
        try {
            jsonObject.addProperty("name_surname", input_name_surname.getText().toString());
            jsonObject.addProperty("email", input_email.getText().toString());
            jsonObject.addProperty("password", input_password.getText().toString());
            jsonObject.addProperty("phone_no", input_phone_number.getText().toString());
            jsonObject.addProperty("mac", mac);
            jsonObject.addProperty("imei", imei);
        } catch (Exception e) {}

        // The dialog is non-cancelable, so the user cannot close it while the request is in
        // flight. Both onResponse and onFailure dismiss it.
        SweetAlertDialog Dialog = new SweetAlertDialog(Register.this, SweetAlertDialog.PROGRESS_TYPE);
        Dialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        Dialog.setTitleText("กำลังบันทึก...");
        Dialog.setCancelable(false);
        Dialog.show();
        try {
            // A Retrofit instance is built from RetrofitManager on every save. The ApiInterface
            // proxy's create_user method takes the serialised JSON string.
            RetrofitManager retrofitManager = new RetrofitManager(this);
            Retrofit retrofit = retrofitManager.getRetrofit();

            ApiInterface api = retrofit.create(ApiInterface.class);
            Call<String> call = api.create_user(jsonObject.toString());
            // enqueue returns at once and runs the request in the background. On Android, Retrofit
            // delivers both callbacks on the main thread, so they can touch dialogs and views
            // directly.
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    // Dismissed before any branch, so the progress dialog never outlives the
                    // response. A non-successful HTTP status shows an error dialog.
                    Dialog.dismiss();
                    if (response.isSuccessful()) {

                        // A successful status with a null body skips parsing and shows an
                        // empty-response error instead.
                        if (response.body() != null) {

                            try {

                                // This parses the reply text into a new JSONObject. Its name hides
                                // the request object of the same name inside this block.
                                JSONObject jsonObject = new JSONObject(response.body());
                                // equals(1) matches only when the JSON holds the integer 1. A
                                // string "1" or a boolean true falls to the error branch. If the
                                // success key is missing, get throws JSONException, which is
                                // caught below and only printed, so no dialog appears.
                                if (jsonObject.get("success").equals(1)) {

                                    // The next screen is chosen only inside this dialog's confirm
                                    // handler, not when the response arrives.
                                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Register.this, SweetAlertDialog.SUCCESS_TYPE)
                                            .setTitleText("บันทึกสำเร็จ")
                                            .setConfirmText("ตกลง")
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {

                                                    sDialog.dismiss();
                                                    // Brand and model are lowercased so the contains
                                                    // tests match any capitalisation. For example,
                                                    // Build.MODEL "V2_PRO" becomes "v2_pro".
                                                    String BRAND 	    = Build.BRAND;
                                                    String MODEL 	    = Build.MODEL;
                                                    BRAND 	    = BRAND.toLowerCase();
                                                    MODEL 	    = MODEL.toLowerCase();

                                                    Log.d(TAG,"BRAND = "+BRAND);
                                                    Log.d(TAG,"MODEL = "+MODEL);
                                                    if (BRAND.contains("sunmi")) {
                                                        // getDefaultAdapter returns null on hardware without
                                                        // Bluetooth, which is the first case checked below.
                                                        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                                                        //ตรวจสอบว่ามีการเปิด bluetooth ไว้หรือยัง
                                                        if (mBluetoothAdapter == null) {

                                                            // With no Bluetooth adapter, the printer path is
                                                            // impossible, so confirming this error closes the
                                                            // activity.
                                                            SweetAlertDialog pDialog = new SweetAlertDialog(Register.this, SweetAlertDialog.ERROR_TYPE);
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
                                                        }
                                                        else if (!mBluetoothAdapter.isEnabled()) {

                                                            SweetAlertDialog pDialog = new SweetAlertDialog(Register.this, SweetAlertDialog.ERROR_TYPE);
                                                            pDialog.setTitleText("ข้อผิดพลาด")
                                                                    .setContentText("คุณยังไม่ได้เปิดบลูทูธ")
                                                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                                        @Override
                                                                        public void onClick(SweetAlertDialog sDialog) {
                                                                            pDialog.dismiss();
                                                                            // Confirming opens the system Bluetooth settings
                                                                            // screen, then closes this activity.
                                                                            Intent intentOpenBluetoothSettings = new Intent();
                                                                            intentOpenBluetoothSettings.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                                                                            startActivity(intentOpenBluetoothSettings);
                                                                            finish();
                                                                        }
                                                                    })
                                                                    .setCancelable(false);
                                                            pDialog.show();
                                                        }
                                                        else {
                                                            // brand_name, model and model_show are the same for
                                                            // both Sunmi variants. Only brand_name_show differs
                                                            // between them.
                                                            String brand_name = "Sunmi";
                                                            String model = "InnerPrinter";
                                                            String brand_name_show = "";
                                                            String model_show = "InnerPrinter";

                                                            // The PRO test must come before the plain V2 test,
                                                            // because "v2 pro" also contains "v2". Some traces:
                                                            // "v2pro" reaches only the last clause and is
                                                            // labelled Sunmi V2 PRO, "v2s" goes to the next
                                                            // branch as Sunmi V2, and "t2" goes to login.
                                                            if (MODEL.contains("v2-pro") ||
                                                                    MODEL.contains("v2_pro") ||
                                                                    MODEL.contains("v2 pro") ||
                                                                    (MODEL.contains("v2") && MODEL.contains("pro"))) {

                                                                brand_name_show = "Sunmi V2 PRO";

                                                                to_page_print_test(mBluetoothAdapter,brand_name,model,brand_name_show,model_show);
                                                            } else if (MODEL.contains("p1") || (MODEL.contains("v2") && (!MODEL.contains("pro")))) {

                                                                brand_name_show = "Sunmi V2";

                                                                to_page_print_test(mBluetoothAdapter,brand_name,model,brand_name_show,model_show);
                                                            } else {

                                                                to_login_page();
                                                            }
                                                        }

                                                    } else {

                                                        to_login_page();
                                                    }

                                                    // This runs after whichever branch was taken, so
                                                    // Register finishes as soon as the success dialog is
                                                    // confirmed.
                                                    finish();
                                               }
                                            });
                                    // The success dialog cannot be dismissed by tapping outside or
                                    // pressing back. Navigation therefore always goes through the
                                    // confirm handler.
                                    sweetAlertDialog.setCanceledOnTouchOutside(false);
                                    sweetAlertDialog.setCancelable(false);
                                    sweetAlertDialog.show();

                                } else {

                                    // When the success flag is not 1, the server's text field is
                                    // shown. Prefixing it with "" prints non-string values too. If
                                    // the text key is missing, get throws, and the exception is
                                    // caught below.
                                    SweetAlertDialog pDialog = new SweetAlertDialog(Register.this, SweetAlertDialog.ERROR_TYPE);
                                    pDialog.setTitleText("ข้อผิดพลาด")
                                            .setContentText(""+jsonObject.get("text"))
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    pDialog.dismiss();
                                                }
                                            })
                                            .setCancelable(false);
                                    pDialog.show();
                                }

                            } catch (JSONException e) {
                                // A reply that is not valid JSON, or lacks a key read above, is
                                // only printed. The user sees no dialog, and the progress dialog
                                // has already been dismissed.
                                e.printStackTrace();
                            }

                        } else {

                            new SweetAlertDialog(Register.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("ข้อผิดพลาด")
                                    .setContentText("Returned empty response")
                                    .show();

                            Dialog.dismiss();
                        }
                    } else {

                        // The HTTP status is appended to the message, so a 500 reply reads "Server
                        // error 500".
                        new SweetAlertDialog(Register.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("ข้อผิดพลาด")
                                .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                                .show();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // Retrofit calls this when the request could not complete, for example with no
                    // connection or a response that could not be converted. A server error status
                    // does not come here.
                    new SweetAlertDialog(Register.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                            .show();

                    Dialog.dismiss();
                }
            });
        } catch (Exception e) {}

    }

    //กำหนดค่าเครื่อง
    private void to_page_print_test(BluetoothAdapter mBluetoothAdapter, String brand_name, String model, String brand_name_show, String model_show) {

        // Only devices already paired are searched. No discovery is started, so a printer that was
        // never paired is not found.
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

        //ตรวจสอบค้น Devices อินเตอร์นอล ถ้ามี โชว์ หน้าทดสอบปริ้น

        if (pairedDevices.size() > 0) {

            // There are paired devices. Get the name and address of each paired device.
            for (BluetoothDevice device : pairedDevices) {
                // The name must equal "InnerPrinter" exactly, including case. If no paired device
                // matches, nothing happens and no screen opens, but the caller still finishes
                // Register. Each matching device starts its own test activity.
                String deviceName = device.getName();

                if ("InnerPrinter".equals(deviceName)) {
                    //บันทึกลง sharedpreference
                    editor.putString("AddDevice_4_device_name", "user");
                    // commit writes synchronously, so the stored name is saved before the next
                    // screen starts.
                    editor.commit();

                    //ส่งค่าต่อ
                    String printer_mac = device.getAddress();
                    // device_mac is filled from Settings.Secure.ANDROID_ID, while printer_mac is
                    // the Bluetooth address of the matched device.
                    String device_mac = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                    // TEST_Print_Sunmi reads these six extras by the key names used here.
                    Intent intent = new Intent(this, TEST_Print_Sunmi.class);
                    intent.putExtra("brand_name",brand_name);
                    intent.putExtra("model",model);

                    intent.putExtra("device_mac",device_mac);
                    intent.putExtra("printer_mac",printer_mac);

                    intent.putExtra("brand_name_show",brand_name_show);
                    intent.putExtra("model_show",model_show);

                    startActivity(intent);

                    // Called right after startActivity, this replaces the default transition with
                    // a slide from the right.
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        }
    }

    private void to_login_page() {

        Intent intent = new Intent(this, Login.class);
        // With CLEAR_TOP, a Login already in the back stack is brought to the front and the
        // activities above it are removed, instead of a second Login being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Does the reverse of check_email_create: it reports an error when the server says the email
     * is not found, that is, when is_found is anything other than the integer 1.
     */
    private void check_email(String email) {

        SweetAlertDialog pDialog = new SweetAlertDialog(Register.this, SweetAlertDialog.PROGRESS_TYPE);
        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();

        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.check_email(email);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (response.isSuccessful()) {

                    if (response.body() != null) {

                        try {

                            JSONObject jsonObject = new JSONObject(response.body());
                            if (!jsonObject.get("is_found").equals(1)) {

                                SweetAlertDialog pDialog = new SweetAlertDialog(Register.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText("ไม่พบอีเมล์นี้ในระบบ")
                                        .show();
                                pDialog.setCanceledOnTouchOutside(false);
                                pDialog.setCancelable(false);
                                pDialog.show();

                                // The password is cleared first while the email is still
                                // non-empty. Its length is then 0, not 1, so the password watcher
                                // does not send a new check, but it does turn the button grey.
                                input_password.setText("");
                                input_email.setText("");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pDialog.dismiss();
            }
        });
    }

    /**
     * Asks the server whether the typed email already exists. If is_found is the integer 1, it
     * shows the server's text and clears both fields so the user must enter a different email.
     */
    private void check_email_create(String email) {

        SweetAlertDialog pDialog = new SweetAlertDialog(Register.this, SweetAlertDialog.PROGRESS_TYPE);
        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();

        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.check_email_create(email);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (response.isSuccessful()) {

                    if (response.body() != null) {

                        try {

                            JSONObject jsonObject = new JSONObject(response.body());
                            // Only the integer 1 counts as found. Any other value, a string "1",
                            // or a missing key (which is caught as JSONException) lets
                            // registration continue.
                            if (jsonObject.get("is_found").equals(1)) {

                                SweetAlertDialog pDialog = new SweetAlertDialog(Register.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(""+jsonObject.get("text"))
                                        .show();
                                pDialog.setCanceledOnTouchOutside(false);
                                pDialog.setCancelable(false);
                                pDialog.show();

                                // Same order as in check_email. Clearing the password to length 0
                                // does not re-trigger this check, and the watchers grey the
                                // button.
                                input_password.setText("");
                                input_email.setText("");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A failed check only closes the dialog and shows nothing. The user can still
                // press save, and create_user's reply then decides the outcome.
                pDialog.dismiss();
            }
        });
    }


}
