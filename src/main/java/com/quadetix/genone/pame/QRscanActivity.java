/*
 * Takes a JSON entry record either from the camera scanner or from text entered into an edit
 * field, and hands it to getDATA. getDATA checks the stored place ids, saves the record's ids and
 * entry time into default SharedPreferences, and passes them to check_slot_qrcode. onResume picks
 * the input mode from CRUD_txt.get_qrcode_scan: 0 shows the camera and starts it, 1 shows the text
 * field and stops the camera. With "offline_mode" set to "1", or when a network call fails,
 * qr_scan_offline opens ShowINOUT_OFFLINEActivity; otherwise qr_scan_online asks the server and
 * acts on the returned count. The prefs and editor fields carry values between these steps and on
 * to the next screens.
 */
package com.quadetix.genone.pame;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.zxing.Result;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

/**
 * Implementing ZXingScannerView.ResultHandler lets the scanner deliver decoded text to
 * handleResult, which feeds the same getDATA entry point that the text field uses.
 */
public class QRscanActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    String TAG = "QRscanActivity";

    static private int camId = 0;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA = 1;
    /**
     * Looked up in onCreate and used by start_qr, cancel_qr and the resumeCameraPreview calls in
     * the server callbacks.
     */
    private ZXingScannerView scannerView;
    /**
     * Both are set in onCreate. Most saves in this class go through editor and then commit, so
     * each value is written synchronously before the next screen is started.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    private RelativeLayout btn_slot_out;
    Button btn_system_code;
    Button tab1, tab2;
    LinearLayout layout_scanner;
    EditText text_json;

    private String print;
    private String process;

    /**
     * Cast from the application context in onResume, so clearReferences depends on onResume having
     * run first.
     */
    protected BackgroundApp mMyApp;

    /**
     * Clears the app's current-activity pointer only while it still refers to this instance, so an
     * activity that registered itself later is left in place.
     */
    private void clearReferences() {
        Activity currActivity = mMyApp.getCurrentActivity();
        if (this.equals(currActivity))
            mMyApp.setCurrentActivity(null);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resolution res = new Resolution();
        res.getWidth();
        res.getHeight();
        // A result of 1 loads the landscape layout and locks landscape orientation; 0 loads the
        // portrait layout and locks portrait.
        int land = res.get_layout(this);
        if (land == 1) {
            setContentView(R.layout.activity_qrscan_l);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (land == 0) {
            setContentView(R.layout.activity_qrscan);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The back arrow and its label both route through onBackPressed, which finishes this
        // screen.
        ImageView img_navigate_before = (ImageView) findViewById(R.id.img_navigate_before);
        img_navigate_before.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        TextView text_navigate_before = (TextView) findViewById(R.id.text_navigate_before);
        text_navigate_before.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        print = prefs.getString("print", "");
        process = prefs.getString("process", "");

        scannerView = (ZXingScannerView) findViewById(R.id.zxscan);
        layout_scanner = (LinearLayout) findViewById(R.id.layout_scanner);
        btn_system_code = (Button) findViewById(R.id.btn_system_code);

        tab1 = (Button) findViewById(R.id.tab1);
        tab2 = (Button) findViewById(R.id.tab2);

        text_json = (EditText) findViewById(R.id.text_json);

        // A missing "offline_mode" reads as empty and counts as online, so the system-code button
        // is shown.
        String offline_mode = prefs.getString("offline_mode", "");
        if (offline_mode.equals("1")) {
            btn_system_code.setVisibility(View.GONE);
        } else {
            btn_system_code.setVisibility(View.VISIBLE);
        }

        btn_system_code.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Records this screen under "page". commit writes it synchronously, before
                // SystemCode is started.
                editor.putString("page", "QRscanActivity");
                editor.commit();

                Intent intent = new Intent(QRscanActivity.this, SystemCode.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        // The slot-out listener is set here and again in onResume; both open SlotOutActivity with
        // the same slide animation.
        btn_slot_out = (RelativeLayout) findViewById(R.id.btn_slot_out);

        btn_slot_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(QRscanActivity.this, SlotOutActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        final SweetAlertDialog scan_dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        scan_dialog.setTitleText("กำลังอ่าน...");
        scan_dialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        scan_dialog.setCancelable(false);

        // Acts as an input buffer. Each time the text ends with '}', the whole text goes to
        // getDATA and the field is cleared. For example, typing {"iod_id":5} fires only at the
        // final brace.
        text_json.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The empty check is needed because setText("") below re-enters this listener with
                // empty text, and taking the last character of an empty string would throw.
                if (!text_json.getText().toString().equals("") && text_json.getText().toString().substring(text_json.getText().toString().length() - 1, text_json.getText().toString().length()).equals("}")) {

                    Log.d(TAG, text_json.getText().toString());
                    getDATA(text_json.getText().toString());

                    text_json.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }


    /**
     * True only when CAMERA is already granted. start_qr checks this before every camera start.
     */
    private boolean checkPermission() {
        return (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * The answer arrives asynchronously in onRequestPermissionsResult, which does not start the
     * camera itself. Scanning therefore begins on a later start_qr call, such as the one in
     * onResume.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }

    /**
     * Registers this instance with BackgroundApp and rebinds both tab listeners. It then applies
     * the stored mode: 0 highlights tab1 and starts the camera, 1 highlights tab2 and shows the
     * text field. Any other value leaves the tabs and the camera unchanged.
     */
    @Override
    public void onResume() {
        super.onResume();
        mMyApp = (BackgroundApp) this.getApplicationContext();
        mMyApp.setCurrentActivity(this);

        btn_slot_out = (RelativeLayout) findViewById(R.id.btn_slot_out);

        btn_slot_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(QRscanActivity.this, SlotOutActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        // The active tab always gets grey_60 and the other gets colorBlack, matching the colours
        // onResume applies for the stored mode.
        tab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tab1.setBackgroundColor(ContextCompat.getColor(QRscanActivity.this, R.color.grey_60));
                tab2.setBackgroundColor(ContextCompat.getColor(QRscanActivity.this, R.color.colorBlack));
                call_tab1();
            }
        });

        tab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tab1.setBackgroundColor(ContextCompat.getColor(QRscanActivity.this, R.color.colorBlack));
                tab2.setBackgroundColor(ContextCompat.getColor(QRscanActivity.this, R.color.grey_60));
                call_tab2();
            }
        });

        CRUD_txt crud = new CRUD_txt(this);
        int num = crud.get_qrcode_scan();

        if (num == 0) {
            tab1.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_60));
            tab2.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBlack));
            call_tab1();
        } else if (num == 1) {
            tab1.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBlack));
            tab2.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_60));
            call_tab2();
        }
    }

    /**
     * Stops the camera before hiding its view. It then puts the cursor at the start of text_json
     * and focuses the field, so the next input lands there.
     */
    private void call_tab2() {
        cancel_qr();
        scannerView.setVisibility(View.GONE);
        layout_scanner.setVisibility(View.VISIBLE);
        text_json.setSelection(0);
        text_json.setFocusableInTouchMode(true);
        text_json.requestFocus();

    }

    /**
     * Mirror of call_tab2: shows the camera view, hides the text-entry layout and starts the
     * camera.
     */
    private void call_tab1() {
        scannerView.setVisibility(View.VISIBLE);
        layout_scanner.setVisibility(View.GONE);
        start_qr();

    }

    /**
     * Without permission it only sends the request and returns. The result handler is reattached
     * on every start, so decodes after any restart still reach handleResult.
     */
    private void start_qr() {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;

        if (checkPermission()) {
            if (scannerView == null) {
                scannerView = (ZXingScannerView) findViewById(R.id.zxscan);
                setContentView(R.layout.activity_qrscan);
            }
            scannerView.setResultHandler(this);
            scannerView.startCamera();
        } else {
            requestPermission();
        }


    }

    /**
     * Stops the camera whenever the screen leaves the foreground, including when it starts another
     * activity. onResume restarts the camera in camera mode.
     */
    @Override
    public void onPause() {
        super.onPause();
        cancel_qr();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearReferences();

        cancel_qr();

    }

    /**
     * The null check lets this run from onPause, onDestroy and call_tab2 whatever state the view
     * is in.
     */
    private void cancel_qr() {
        if (scannerView != null) {
            scannerView.stopCamera();
        }
    }

    /**
     * Canonical paths resolve ".." and links before the prefix test. The added separator stops a
     * sibling such as "Quadetix_temp_in2" from matching "Quadetix_temp_in". An IOException counts
     * as outside.
     */
    private static boolean isInsideDir(File baseDir, File file) {
        try {
            String base = baseDir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onBackPressed() {

        // Finishes this activity explicitly, then lets the default back handling run.
        finish();
        super.onBackPressed();

    }


    /**
     * Only REQUEST_CAMERA is handled, and an empty grantResults does nothing. On denial from API
     * 23 up, if the system says a rationale should be shown, showMessageOKCancel gets a listener
     * that asks for the permission again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (grantResults.length > 0) {

                    boolean cameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    if (cameraAccepted) {
                        Toast.makeText(getApplicationContext(), "Permission Granted, Now you can access camera", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Permission Denied, You cannot access and camera", Toast.LENGTH_LONG).show();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                                showMessageOKCancel("You need to allow access to both the permissions",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    requestPermissions(new String[]{Manifest.permission.CAMERA},
                                                            REQUEST_CAMERA);
                                                }
                                            }
                                        });
                                return;
                            }
                        }
                    }
                }
                break;
        }
    }


    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
    }


    /**
     * Hex-encodes the MD5 digest of the input's bytes in the platform default charset. OR-ing a
     * byte with 0x100 forces three hex digits and substring(1, 3) keeps the last two, so 0x0A
     * becomes "10a" and then "0a". The result is 32 characters; null is returned if MD5 is
     * unavailable.
     */
    public String MD5(String md5) {
        try {
            final java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            final byte[] array = md.digest(md5.getBytes());
            final StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
        }
        return null;
    }

    //method to handle scanned result

    public void getDATA(String text) {

        // Any JSONException falls to the outer catch and shows the invalid-code dialog. That
        // covers text that is not a JSON object and a missing "in_datetime", "iod_id" or
        // "offline_iod_id".
        try {
            JSONObject jsonObject = new JSONObject(text);
            Log.d(TAG, text);

            CRUD_txt crud = new CRUD_txt(this);
            // The place id and place name come from CRUD_txt storage, not from the payload.
            String qrcode_place_id = crud.read_place_id();
            String place_name = crud.read_place_name();

            // Every '*' becomes a space, so "01-02-2020*08:30:00" turns into "01-02-2020
            // 08:30:00". That is the shape check_slot_qrcode and qr_scan_offline cut at indexes 10
            // and 11.
            String in_datetime = jsonObject.get("in_datetime") + "";
            in_datetime = in_datetime.replace('*', ' ');

            // These keys are optional: a missing one skips this commit. If only fepl_id is
            // missing, the fepro_id value already put stays pending in the editor and is written
            // by the next commit.
            try {
                editor.putString("carpark_fepro_id", jsonObject.get("fepro_id") + "");
                editor.putString("carpark_fepl_id", jsonObject.get("fepl_id") + "");
                editor.commit();
            } catch (JSONException err) {

            }

            Log.d(TAG, "in_datetime " + in_datetime);
            Log.d(TAG, "place_name " + place_name);

            String place_id = prefs.getString("place_id", "");
            // The bills carry no place id, so this compares two stored values: home.txt's
            // place_id (qrcode_place_id) with the one stored under "place_id".
            if (!place_id.equals(qrcode_place_id)) {
                // A mismatch shows the same dialog as a parse failure. Confirming closes this
                // screen only when get_qrcode_scan returns 0; with 1 the screen stays open for the
                // next entry.
                SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText("QR Code นี้ใช้ไม่ได้\nกรุณาตรวจสอบ QR Code")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                pDialog.dismiss();

                                CRUD_txt crud = new CRUD_txt(QRscanActivity.this);
                                int num = crud.get_qrcode_scan();

                                if (num == 1) {

                                } else if (num == 0) {

                                    finish();
                                }

                            }
                        })
                        .setCancelable(false);
                pDialog.show();

            } else {
                Log.d(TAG, "iod_id " + jsonObject.get("iod_id"));
                Log.d(TAG, "offline_iod_id " + jsonObject.get("offline_iod_id"));

                // Both ids are saved as their string forms before the route check, so the screens
                // that follow can read them even when the server is not reached.
                editor.putString("iod_id", jsonObject.get("iod_id") + "");
                editor.putString("offline_iod_id", jsonObject.get("offline_iod_id") + "");
                editor.commit();
                check_slot_qrcode(jsonObject.get("iod_id") + "", jsonObject.get("offline_iod_id") + "", in_datetime + "", place_name + "");
            }

        } catch (JSONException err) {
            SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("ข้อผิดพลาด")
                    .setContentText("QR Code นี้ใช้ไม่ได้\nกรุณาตรวจสอบ QR Code")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            pDialog.dismiss();

                            CRUD_txt crud = new CRUD_txt(QRscanActivity.this);
                            int num = crud.get_qrcode_scan();

                            if (num == 1) {

                            } else if (num == 0) {

                                finish();
                            }

                        }
                    })
                    .setCancelable(false);
            pDialog.show();

        }
    }

    /**
     * The scanner calls this for each decode. The resumeCameraPreview calls in qr_scan_online
     * restart scanning after their error dialogs.
     */
    @Override
    public void handleResult(Result result) {

        result.getText();

        if (result.getText() != null) {

            getDATA(result.getText());

        }

    }

    /**
     * Saves place_name first. In offline mode it derives the entry date fields from in_datetime
     * and goes to qr_scan_offline. Online, a ping through Ping.getApi().btn_in() picks the route:
     * any response, whatever its status, leads to qr_scan_online, and only a call failure falls
     * back to offline.
     */
    private void check_slot_qrcode(final String iod_id, final String offline_iod_id, final String in_datetime, final String place_name) {

        Log.d(TAG, "in_datetime " + in_datetime);
        Log.d(TAG, "place_name " + place_name);

        editor.putString("place_name", place_name);
        editor.commit();

        String offline_mode = prefs.getString("offline_mode", "");
        if (offline_mode.equals("1")) {
            CRUD_txt crud = new CRUD_txt(this);
            String root_sd = crud.getRoot_sd();

            // offline_iod_id is joined into the path unchanged, e.g. "abc" gives root_sd +
            // "/Quadetix_temp_in/abc/form_data.txt".
            String file_dir = root_sd + "/Quadetix_temp_in/" + offline_iod_id + "/form_data.txt";

            // offline_iod_id comes from the scanned payload, so the file is read only when its
            // path resolves under Quadetix_temp_in. Otherwise txt is "not_found".
            File baseDir = new File(root_sd + "/Quadetix_temp_in");
            File myFile = new File(file_dir);
            String txt = isInsideDir(baseDir, myFile) ? crud.read_txt(myFile) : "not_found";
            Log.d(TAG, "txt " + txt);
            if (!txt.equals("not_found")) {
                if (!txt.equals("error")) {


                }
            }

            String in_date_str = "";
            String in_date = "";
            String in_time = "";
            // At least 11 characters are needed here, or substring throws. The first 10 are the
            // date and everything from index 11 on is the time: "01-02-2020 08:30:00" gives
            // in_date "01-02-2020" and in_time "08:30:00".
            if (!in_datetime.equals("") && !in_datetime.equals(null)) {
                in_date = in_datetime.substring(0, 10);
                in_time = in_datetime.substring(11, in_datetime.length());
                List<String> date_list = Arrays.asList(in_date.split("-"));
                // The third dash-separated part is read as the year, and a year below 2563 gets
                // 543 added. So "01-02-2020" becomes in_date_str "01-02-2563", while "01-02-2566"
                // is kept; in_date keeps the raw text.
                int year = Integer.parseInt(date_list.get(2));

                if (Integer.parseInt(date_list.get(2)) < 2563) {
                    year = Integer.parseInt(date_list.get(2)) + 543;
                }
                in_date_str = date_list.get(0) + '-' + date_list.get(1) + '-' + year;
            }

            Log.d("test_indate", "in_date_str " + in_date_str);
            Log.d("test_indate", "in_date " + in_date);
            Log.d("test_indate", "in_time " + in_time);

            editor.putString("in_date_str", in_date_str);
            editor.putString("in_date", in_date);
            editor.putString("in_time", in_time);
            editor.commit();
        }

        // Reads the same offline_mode value again and also sets the system-code button to match
        // it.
        if (offline_mode.equals("1")) {
            btn_system_code.setVisibility(View.GONE);
            qr_scan_offline(iod_id, offline_iod_id, in_datetime, place_name);
        } else {
            btn_system_code.setVisibility(View.VISIBLE);
            Ping ping = new Ping(this);
            // The ping only tests reachability; onResponse ignores the body and status code.
            Call<String> call_ping = ping.getApi().btn_in();
            call_ping.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, final retrofit2.Response<String> response) {

                    qr_scan_online(iod_id, offline_iod_id, in_datetime, place_name);

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                    qr_scan_offline(iod_id, offline_iod_id, in_datetime, place_name);

                }
            });


        }


    }


    /**
     * Shows a non-cancelable progress dialog unless the activity is finishing. It then sends both
     * ids through ApiInterface.check_slot_qrcode, built from RetrofitManager's Retrofit, and reads
     * the body as a JSON object holding "count".
     */
    private void qr_scan_online(final String iod_id, final String offline_iod_id, final String in_datetime, final String place_name) {
        final String TAG_F = "qr_scan_online";

        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("ตรวจสอบ QR CODE...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);

        try {

            if (!isFinishing()) {
                pDialog.show();
            }

        } catch (Exception err) {

        }

        RetrofitManager manager = new RetrofitManager(this);
        Retrofit retrofit = manager.getRetrofit();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);

        Log.d(TAG_F, "iod_id " + iod_id);
        Log.d(TAG_F, "offline_iod_id " + offline_iod_id);
        Call<String> call = apiInterface.check_slot_qrcode(iod_id, offline_iod_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                // The progress dialog is closed before any outcome is handled, on every response.
                if (pDialog != null) {
                    if (pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                }

                // On a non-2xx status the camera preview resumes so another code can be scanned,
                // and the dialog shows the HTTP status code.
                if (!response.isSuccessful()) {
                    scannerView.resumeCameraPreview(QRscanActivity.this);
                    new SweetAlertDialog(QRscanActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            Log.d(TAG_F, jsonObject + "");

                            // count is parsed from its string form, so the body may carry 1 or
                            // "1".
                            int count = Integer.parseInt(jsonObject.get("count") + "");

                            // Outcomes by count: 1 stores the server's dates and opens
                            // ShowINOUTdataActivity. 0 shows an error and closes this screen in
                            // camera mode. 2 goes to the offline screen when an offline id exists.
                            // -1 shows the server's "text". Any other count leaves this screen as
                            // it is once the progress dialog closes; a non-2xx response shows the
                            // server error above.
                            if (count == 1) {

                                // For count 1 the server's date fields replace any stored earlier.
                                // This screen stays open beneath ShowINOUTdataActivity.
                                editor.putString("in_date_str", jsonObject.get("in_date_str") + "");
                                editor.putString("in_date", jsonObject.get("in_date") + "");
                                editor.putString("in_time", jsonObject.get("in_time") + "");
                                editor.commit();

                                Intent intent = new Intent(QRscanActivity.this, ShowINOUTdataActivity.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                            } else if (count == 0) {
                                // Confirming closes this screen only in camera mode
                                // (get_qrcode_scan 0); in text mode it stays open.
                                final SweetAlertDialog pDialog = new SweetAlertDialog(QRscanActivity.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText("ผู้ติดต่อบันทึกออก\nเรียบร้อยแล้ว")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();

                                                CRUD_txt crud = new CRUD_txt(QRscanActivity.this);
                                                int num = crud.get_qrcode_scan();

                                                if (num == 1) {

                                                } else if (num == 0) {

                                                    finish();
                                                }

                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            } else if (count == 2) {
                                // An empty offline_iod_id leaves nothing to look up offline, so an
                                // error is shown instead of switching screens.
                                if (offline_iod_id.equals("")) {


                                    final SweetAlertDialog pDialog = new SweetAlertDialog(QRscanActivity.this, SweetAlertDialog.ERROR_TYPE);
                                    pDialog.setTitleText("ข้อผิดพลาด")
                                            .setContentText("ระบบไม่พบข้อมูลดังกล่าว\nกรุณาตรวจสอบ")
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    pDialog.dismiss();

                                                    CRUD_txt crud = new CRUD_txt(QRscanActivity.this);
                                                    int num = crud.get_qrcode_scan();

                                                    if (num == 1) {

                                                    } else if (num == 0) {

                                                        finish();
                                                    }

                                                }
                                            })
                                            .setCancelable(false);
                                    pDialog.show();

                                } else {

                                    Log.d(TAG + "222", "in_datetime " + in_datetime);
                                    Log.d(TAG + "222", "place_name " + place_name);

                                    // prefs and editor are fetched again before the
                                    // "temp_offline_iod_id" flag is set. Both fields then point at
                                    // the same default preferences as before.
                                    prefs = PreferenceManager.getDefaultSharedPreferences(QRscanActivity.this);
                                    editor = prefs.edit();
                                    editor.putString("temp_offline_iod_id", "temp_offline_iod_id");
                                    editor.commit();

                                    qr_scan_offline(iod_id, offline_iod_id, in_datetime, place_name);
                                    pDialog.dismiss();
                                }
                            } else if (count == -1) {

                                final SweetAlertDialog pDialog = new SweetAlertDialog(QRscanActivity.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(jsonObject.get("text") + "")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                                // For count -1 the server's own "text" is shown, and
                                                // confirming resumes the preview so scanning can
                                                // continue.
                                                scannerView.resumeCameraPreview(QRscanActivity.this);
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }

                        } catch (JSONException err) {
                            // A body that is not a JSON object shows the exception text;
                            // confirming resumes the camera preview.
                            final SweetAlertDialog pDialog = new SweetAlertDialog(QRscanActivity.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(err + "")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            pDialog.dismiss();
                                            scannerView.resumeCameraPreview(QRscanActivity.this);
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();
                        }
                    } else {
                        // A successful status with a null body only shows this message. The
                        // preview is not resumed here.
                        final SweetAlertDialog pDialog = new SweetAlertDialog(QRscanActivity.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        pDialog.dismiss();
                                    }
                                })
                                .setCancelable(false);
                        pDialog.show();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                // A failed call goes to the offline screen, which finishes this activity; the
                // progress dialog is dismissed afterwards.
                qr_scan_offline(iod_id, offline_iod_id, in_datetime, place_name);

                if (pDialog != null) {
                    if (pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                }

            }
        });
    }


    /**
     * Opens the offline screen and finishes this one. None of the arguments are put into the
     * intent; the scanned entry's own date and time are stored for that screen.
     */
    private void qr_scan_offline(final String iod_id, final String offline_iod_id, final String in_datetime, final String place_name) {

        // Rewrites only in_date and in_time, cut at the same positions as check_slot_qrcode; an
        // empty in_datetime stores empty strings for both. in_date_str keeps whatever was stored
        // before.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("in_date", in_datetime.equals("") ? "" : in_datetime.substring(0, 10))
                .putString("in_time", in_datetime.equals("") ? "" : in_datetime.substring(11)).commit();
        Intent intent = new Intent(QRscanActivity.this, ShowINOUT_OFFLINEActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // Finishing takes this screen off the back stack, so going back from the offline screen
        // does not return here.
        QRscanActivity.this.finish();

    }


}
