/*
 * An activity that looks up a place by its id and, when the server finds it, opens
 * AddDevice_3_confirm with the place's name and id. The id comes from one of three tabs: a typed
 * id checked by btn_confirm, a camera QR scan delivered to handleResult, or JSON typed into
 * text_json. Scan and JSON input both go through getDATA to get_data_qrcode. Typed ids go to
 * get_place_name. Both methods call the same get_place_name endpoint through Retrofit. Tab state
 * lives only in the visibility of the three detail layouts, and onResume reads it to restart the
 * camera that onPause stopped.
 */
package com.quadetix.genone.pame.add_device;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import com.quadetix.genone.pame.ApiInterface;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;
import com.quadetix.genone.pame.RetrofitManager;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import static android.Manifest.permission.CAMERA;

/**
 * Implements ZXingScannerView.ResultHandler so that decoded QR codes arrive in handleResult once
 * start_qr has registered this activity with the scanner view.
 */
public class AddDevice_1 extends AppCompatActivity implements ZXingScannerView.ResultHandler {
    /**
     * Log tag used by every Log.d call in this class.
     */
    String TAG = "AddDevice_1";
    private ZXingScannerView scannerView;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA = 1;
    RelativeLayout btn_confirm;
    /**
     * input_place_id holds the typed id on tab 1, and text_json takes the JSON text entered on tab
     * 3.
     */
    EditText input_place_id,text_json;
    Button tab1,tab2,tab3;
    /**
     * Only one of the three detail layouts is visible at a time, and nav_bottom is shown only with
     * tab1_detail.
     */
    LinearLayout tab1_detail,nav_bottom,tab2_detail,tab3_detail;
    /**
     * Locks the orientation, binds the views and sets up the back controls, the JSON text watcher
     * and the confirm button. The tab listeners are attached in onResume instead.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resolution r = new Resolution();
        r.getWidth();
        r.getHeight();

        // Must run before the findViewById calls below, which look views up in this layout.
        setContentView(R.layout.activity_add_device_1);

        // A value of 1 locks landscape and 0 locks portrait. Any other value leaves the
        // orientation unchanged.
        int is_tablet = r.get_layout(this);
        if(is_tablet == 1){

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        }else if(is_tablet == 0){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }

        // The back arrow and the label next to it both act like the system back button.
        ImageView img_navigate_before = findViewById(R.id.img_navigate_before);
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

        input_place_id = findViewById(R.id.input_place_id);

        nav_bottom = findViewById(R.id.nav_bottom);
        tab1 = findViewById(R.id.tab1);
        tab2 = findViewById(R.id.tab2);
        tab3 = findViewById(R.id.tab3);
        tab1_detail = findViewById(R.id.tab1_detail);
        tab2_detail = findViewById(R.id.tab2_detail);
        tab3_detail = findViewById(R.id.tab3_detail);

        // Looked up once here and shared by start_qr, cancel_qr and the error dialogs that resume
        // the preview.
        scannerView = (ZXingScannerView) findViewById(R.id.zxscan);

        text_json = findViewById(R.id.text_json);

        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังอ่าน...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);


        // Lets JSON entered on tab 3 be handled without a button: a complete entry goes to
        // getDATA.
        text_json.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Handle the entered text once it ends with a closing brace
                if(!text_json.getText().toString().equals("")){
                    // Only the last character is checked, so the text is handed on whenever it
                    // ends in '}'. For example, typing {"code":"123456"} calls getDATA exactly
                    // once, when the final brace arrives.
                    if(text_json.getText().toString().substring(text_json.getText().toString().length()-1,text_json.getText().toString().length()).equals("}")){

                        Log.d(TAG, text_json.getText().toString());
                        getDATA(text_json.getText().toString());
                        // Clearing the field fires onTextChanged again with empty text, which the
                        // empty check skips. It also leaves the field ready for the next entry.
                        text_json.setText("");
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        btn_confirm = findViewById(R.id.btn_confirm);
        // Validates the typed id before any network call. Only non-empty ids of at least six
        // characters reach get_place_name.
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String place_id = input_place_id.getText().toString();
                // An empty field shows an error dialog and sends nothing.
                if(place_id.equals("")){
                    SweetAlertDialog pDialog = new SweetAlertDialog(AddDevice_1.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("กรุณากรอกเลขรหัส")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    pDialog.dismiss();

                                }
                            })
                            .setCancelable(false);
                    pDialog.show();
                }else if(place_id.length() < 6){
                    SweetAlertDialog pDialog = new SweetAlertDialog(AddDevice_1.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("คุณกรอกเลขรหัส\nไม่ครบ 6 หลัก")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    pDialog.dismiss();

                                }
                            })
                            .setCancelable(false);
                    pDialog.show();
                }else{
                    get_place_name(place_id);
                }



            }
        });

    }


    /**
     * Shows a non-cancellable progress dialog, builds the API from RetrofitManager and enqueues
     * the lookup asynchronously. The callbacks below dismiss the dialog and either open the
     * confirm screen or show one error dialog.
     */
    private void get_place_name(String place_id) {
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังค้นหา...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();
        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();

        ApiInterface api = retrofit.create(ApiInterface.class);

        // The body is read as a raw String and parsed as JSON by hand in onResponse.
        Call<String> call = api.get_place_name(place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                // Only successful HTTP responses are parsed. For any other status the progress
                // dialog closes and an error dialog is shown.
                if(response.isSuccessful()){
                    if(response.body()!=null){
                        try{
                            // A body that is not a JSON object throws JSONException, which the
                            // catch below shows as an error.
                            JSONObject jsonObject = new JSONObject(response.body());

                            // Compares against the String "1". If the JSON holds a number 1, get
                            // returns an Integer and the error branch runs. A missing key throws
                            // JSONException.
                            if(jsonObject.get("isfound").equals("1")){
                                Intent intent = new Intent(AddDevice_1.this , AddDevice_3_confirm.class);
                                // Concatenating with "" turns each value into a String, so a JSON
                                // null arrives as the text "null".
                                intent.putExtra("place_name",""+jsonObject.get("place_name"));
                                intent.putExtra("place_id",""+jsonObject.get("place_id"));
                                startActivity(intent);

                                // Applies the slide animation to the transition to the confirm
                                // screen.
                                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                            }else{
                                // The server's "text" field becomes the message. This dialog
                                // shadows the progress dialog, so its listener dismisses this
                                // error dialog.
                                final SweetAlertDialog pDialog = new SweetAlertDialog(AddDevice_1.this, SweetAlertDialog.ERROR_TYPE);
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

                        }catch (JSONException e){
                            // Shows the exception's own string, including its message, as the
                            // dialog text.
                            final SweetAlertDialog pDialog = new SweetAlertDialog(AddDevice_1.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(""+e)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            pDialog.dismiss();

                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();
                        }

                    }else{
                        final SweetAlertDialog pDialog = new SweetAlertDialog(AddDevice_1.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("emptry respone")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        pDialog.dismiss();

                                    }
                                })
                                .setCancelable(false);
                        pDialog.show();
                    }
                }else{
                    // Non-2xx statuses show the HTTP code, for example 404 or 500.
                    final SweetAlertDialog pDialog = new SweetAlertDialog(AddDevice_1.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิฟเวอร์ขัดข้อง \n Server error " + response.code())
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

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pDialog.dismiss();
                // Declared after the progress dialog is dismissed. From here on, pDialog in the
                // listener refers to this error dialog.
                final SweetAlertDialog pDialog = new SweetAlertDialog(AddDevice_1.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิฟเวอร์ได้")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                pDialog.dismiss();

                            }
                        })
                        .setCancelable(false);
                pDialog.show();

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The scan tab is the one shown with the manual-entry tab hidden; its camera was stopped
        // by onPause.
        if(tab2_detail.getVisibility() == View.VISIBLE && tab1_detail.getVisibility() == View.GONE && checkPermission()){
            start_qr();
        }

        // Each tab click recolors the three buttons (the selected one grey_60, the others black),
        // shows its own detail layout and hides the rest.
        tab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tab1.setBackgroundColor(ContextCompat.getColor(AddDevice_1.this, R.color.grey_60));
                tab2.setBackgroundColor(ContextCompat.getColor(AddDevice_1.this, R.color.colorBlack));
                tab3.setBackgroundColor(ContextCompat.getColor(AddDevice_1.this, R.color.colorBlack));

                tab1_detail.setVisibility(View.VISIBLE);
                nav_bottom.setVisibility(View.VISIBLE);
                tab2_detail.setVisibility(View.GONE);
                tab3_detail.setVisibility(View.GONE);

                // Leaving the scan tab stops the camera so that it is not running behind a hidden
                // view.
                cancel_qr();

            }
        });

        tab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tab1.setBackgroundColor(ContextCompat.getColor(AddDevice_1.this, R.color.colorBlack));
                tab2.setBackgroundColor(ContextCompat.getColor(AddDevice_1.this, R.color.grey_60));
                tab3.setBackgroundColor(ContextCompat.getColor(AddDevice_1.this, R.color.colorBlack));

                tab1_detail.setVisibility(View.GONE);
                nav_bottom.setVisibility(View.GONE);
                tab2_detail.setVisibility(View.VISIBLE);
                tab3_detail.setVisibility(View.GONE);

                // Starts the camera only if permission is already held. Otherwise it requests
                // permission, and onResume starts the camera once it is granted.
                start_qr();
            }
        });

        tab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tab1.setBackgroundColor(ContextCompat.getColor(AddDevice_1.this, R.color.colorBlack));
                tab2.setBackgroundColor(ContextCompat.getColor(AddDevice_1.this, R.color.colorBlack));
                tab3.setBackgroundColor(ContextCompat.getColor(AddDevice_1.this, R.color.grey_60));


                // Puts the cursor at the start and gives the field focus so that entered text
                // lands there right away.
                text_json.setSelection(0);
                text_json.setFocusableInTouchMode(true);
                text_json.requestFocus();

                tab1_detail.setVisibility(View.GONE);
                nav_bottom.setVisibility(View.GONE);
                tab2_detail.setVisibility(View.GONE);
                tab3_detail.setVisibility(View.VISIBLE);

                // The JSON tab does not use the camera, so it is stopped here too.
                cancel_qr();


            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        cancel_qr();
    }

    /**
     * Does nothing if the scanner view was never found, so it is safe to call before any scan has
     * started.
     */
    private void cancel_qr(){
        if(scannerView != null){
            scannerView.stopCamera();
        }
    }

    /**
     * Starts scanning only when the camera permission is held. Otherwise it only asks for the
     * permission and returns.
     */
    private void start_qr(){

        Log.d(TAG, "start_qr");
        if(checkPermission()){
            if(scannerView == null){
                Log.d(TAG, "scannerView == null");
                scannerView = (ZXingScannerView) findViewById(R.id.zxscan);
                setContentView(R.layout.activity_add_device_1);
            }
            // The handler must be set before startCamera so that the first decoded code reaches
            // handleResult.
            scannerView.setResultHandler(this);
            scannerView.startCamera();
            Log.d(TAG, "scannerView startCamera");
        }else{
            Log.d(TAG, "requestPermission");
            requestPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA:
                // Android returns empty result arrays when the permission request is interrupted,
                // so both toasts are skipped in that case.
                if (grantResults.length > 0) {

                    boolean cameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    // Granting only shows a toast; scanning starts from onResume.
                    if (cameraAccepted){
                        Toast.makeText(getApplicationContext(), "Permission Granted, Now you can access camera", Toast.LENGTH_LONG).show();
                    }
                    else {
                        Toast.makeText(getApplicationContext(), "Permission Denied, You cannot access and camera", Toast.LENGTH_LONG).show();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // The return and the break that follows lead to the same result here:
                            // the method ends with nothing more done.
                            if (shouldShowRequestPermissionRationale(CAMERA)) {
                                return;
                            }
                        }

                    }
                }
                break;
        }
    }

    /**
     * Checks against the application context, so the answer reflects the app-wide camera grant.
     */
    private boolean checkPermission() {
        return (ContextCompat.checkSelfPermission(getApplicationContext(), CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{CAMERA}, REQUEST_CAMERA);
    }



    @Override
    public void handleResult(Result result) {

        if(result.getText() != null){
            getDATA(result.getText());
        }

    }

    /**
     * Shared by the camera scan and the JSON tab. Text naming the app's own package opens a store
     * page, and any other text must be a JSON object with a "code" field.
     */
    private void getDATA(String result) {

        // A plain substring test, so any text containing the package name declared above counts,
        // whether or not it is JSON.
        if(result.contains("com.quadetix.genone.pame")){

            // Opens the app's store listing on Google Play in whatever app handles the view
            // intent.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.quadetix.genone.pame"));
            startActivity(browserIntent);
        }else{
            try{
                JSONObject jsonObject = new JSONObject(result);
                // For example, {"code":"123456"} gives "123456", and a numeric code such as 123456
                // also becomes "123456". A missing key throws and shows the error below.
                String code = ""+jsonObject.get("code");
                get_data_qrcode(code);

            }catch (JSONException e){
                final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText("QR Code นี้ใช้ไม่ได้")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                pDialog.dismiss();
                                // Resumes the paused preview so that another QR code can be read
                                // after the user confirms the error.
                                scannerView.resumeCameraPreview(AddDevice_1.this);
                            }
                        })
                        .setCancelable(false);
                pDialog.show();
            }
        }

    }

    /**
     * Does the same lookup as get_place_name with the code taken from a QR scan or typed JSON. The
     * difference is that confirming any of its error dialogs also resumes the camera preview.
     */
    private void get_data_qrcode(String place_id) {
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังค้นหา...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();
        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();

        ApiInterface api = retrofit.create(ApiInterface.class);

        // Uses the same endpoint as the typed-id path, passing the code as the place id.
        Call<String> call = api.get_place_name(place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Dismissed first, so exactly one dialog is on screen in each branch that follows.
                pDialog.dismiss();
                if(response.isSuccessful()){
                    if(response.body()!=null){
                        try{
                            JSONObject jsonObject = new JSONObject(response.body());

                            // Same rule as the typed path: only the String "1" counts as found.
                            // Success does not resume the preview, because the camera is stopped
                            // in onPause while the confirm screen is shown.
                            if(jsonObject.get("isfound").equals("1")){
                                Intent intent = new Intent(AddDevice_1.this , AddDevice_3_confirm.class);
                                intent.putExtra("place_name",""+jsonObject.get("place_name"));
                                intent.putExtra("place_id",""+jsonObject.get("place_id"));
                                startActivity(intent);

                                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                            }else{
                                final SweetAlertDialog pDialog = new SweetAlertDialog(AddDevice_1.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(""+jsonObject.get("text"))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                                // Resuming here lets the user scan a different code
                                                // after a place is not found.
                                                scannerView.resumeCameraPreview(AddDevice_1.this);
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }

                        }catch (JSONException e){
                            final SweetAlertDialog pDialog = new SweetAlertDialog(AddDevice_1.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(""+e)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            pDialog.dismiss();
                                            // Parse errors also resume scanning, so a bad response
                                            // does not leave the preview frozen.
                                            scannerView.resumeCameraPreview(AddDevice_1.this);
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();
                        }

                    }else{
                        final SweetAlertDialog pDialog = new SweetAlertDialog(AddDevice_1.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("emptry respone")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        pDialog.dismiss();
                                        scannerView.resumeCameraPreview(AddDevice_1.this);
                                    }
                                })
                                .setCancelable(false);
                        pDialog.show();
                    }
                }else{
                    final SweetAlertDialog pDialog = new SweetAlertDialog(AddDevice_1.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    pDialog.dismiss();
                                    // Resumes scanning after an HTTP error status, for example
                                    // 500, once the dialog is confirmed.
                                    scannerView.resumeCameraPreview(AddDevice_1.this);
                                }
                            })
                            .setCancelable(false);
                    pDialog.show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pDialog.dismiss();
                final SweetAlertDialog pDialog = new SweetAlertDialog(AddDevice_1.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิฟเวอร์ได้")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                pDialog.dismiss();
                                scannerView.resumeCameraPreview(AddDevice_1.this);
                            }
                        })
                        .setCancelable(false);
                pDialog.show();

            }
        });
    }

}
