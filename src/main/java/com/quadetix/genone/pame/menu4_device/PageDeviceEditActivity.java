/*
 * Lets the user rename or delete one device, whose id and current name arrive as Intent extras and
 * fill the name field when the screen is created. The save button checks the field and calls
 * edit_device_name, and the delete icon calls delete_device_from_user. Each of these shows a
 * non-cancelable progress dialog, enqueues a Retrofit call and reads the reply body as JSON. A
 * reply whose success field is the string "1" closes the activity, while error replies and failed
 * calls leave the screen open with an error dialog. device_id is set once in onCreate and read by
 * both click handlers, so neither request can run before onCreate has read the extras.
 */
package com.quadetix.genone.pame.menu4_device;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.ApiInterface;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;
import com.quadetix.genone.pame.RetrofitManager;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Keeps the device id and name from the Intent in fields so the click listeners, which run after
 * onCreate returns, can still reach them.
 */
public class PageDeviceEditActivity extends AppCompatActivity {

    String TAG = "PageDeviceEditActivity";

    EditText input_device_name;
    RelativeLayout btn_next;

    private String place_id;
    /**
     * Read from the device_id extra in onCreate and passed unchanged to both API calls; a missing
     * extra leaves it null.
     */
    private String device_id;
    /**
     * Used only as the starting text of the input field; the save handler sends the field's
     * current text instead of this value.
     */
    private String device_name;

    ImageView btn_delete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_device_edit);

        Resolution obj_re = new Resolution();
        obj_re.getWidth();
        obj_re.getHeight();

        // get_layout picks the orientation: 1 requests landscape, 0 requests portrait, and any
        // other value leaves the orientation request as it was.
        int layout_mode = obj_re.get_layout(this);
        if(layout_mode == 1){ setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); } // force landscape
        else if(layout_mode == 0){  setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); } // force portrait

        // The back arrow and its label both call onBackPressed, so either one leaves the screen
        // without sending the edited name.
        ImageView img_navigate = (ImageView)findViewById(R.id.img_navigate_before);
        img_navigate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        TextView text_navigate = (TextView)findViewById(R.id.text_navigate_before);
        text_navigate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // รับตัวแปรมาจากหน้าก่อน
        device_id = getIntent().getStringExtra("device_id");
        // Both extras are read every time onCreate runs, and savedInstanceState is not used to
        // restore them.
        device_name = getIntent().getStringExtra("device_name");

        input_device_name = (EditText)findViewById(R.id.input_device_name);
        // The field is filled before any listener is attached, so it starts with the name passed
        // in from the previous screen.
        input_device_name.setText(device_name);

        // A tap on this icon sends the delete request at once, with no confirmation step before
        // it.
        btn_delete = (ImageView)findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // ลบข้อมูลอุปกรณ์ออกจาก User
                delete_device_from_user(device_id);
            }
        });

        btn_next = (RelativeLayout)findViewById(R.id.btn_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This local device_name shadows the field, so the text the user typed, not the
                // original extra, is what gets sent.
                String device_name = input_device_name.getText().toString();
                // Only a completely empty string is rejected; the text is not trimmed, so a name
                // made only of spaces passes and is sent as is.
                if(device_name.equals("")){
                    // The dialog is made non-cancelable below, so back or an outside touch cannot
                    // close it and the confirm button is the only way out.
                    final SweetAlertDialog pDialog = new SweetAlertDialog(PageDeviceEditActivity.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("กรุณากรอกข้อมูล")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    pDialog.dismiss();
                                }
                            })
                            .setCancelable(false);
                    pDialog.show();
                }
                else {
                    // แก้ไขชื่ออุปกรณ์
                    edit_device_name(device_id,device_name);
                }
            }
        });
    }

    /**
     * Sends the delete request for device_id and finishes the activity on a success reply; the
     * progress dialog stays up until onResponse or onFailure runs.
     */
    private void delete_device_from_user(final String device_id){

        // Object for SweetAlertDialog
        final SweetAlertDialog pDialog = new SweetAlertDialog(PageDeviceEditActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("ลบข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        // Object for connect API
        RetrofitManager api_manager = new RetrofitManager(PageDeviceEditActivity.this);
        Retrofit retrofit = api_manager.getRetrofit();
        ApiInterface apiService = retrofit.create(ApiInterface.class);

        Call<String> call_device = apiService.delete_device_from_user(device_id);
        // enqueue runs the request off the calling thread and reports back through exactly one of
        // onResponse or onFailure.
        call_device.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // The progress dialog closes before any result dialog is built, so an error dialog
                // never stacks under the spinner. A response that is not successful closes it and
                // shows an error with its status code.
                pDialog.dismiss(); // ปิด sweetdialog

                if(response.isSuccessful()){

                    // A successful status with a null body is treated as an error and is not
                    // parsed.
                    if(response.body() != null) {

                        try {

                            JSONObject jsonObject = new JSONObject(response.body());
                            // success must be the string "1": get returns the stored object, so a
                            // numeric 1 in the JSON is an Integer, fails equals and goes to the
                            // error branch. A missing success key throws JSONException and reaches
                            // the catch below.
                            if (jsonObject.get("success").equals("1")) {

                                // Closing the activity returns to the previous screen; no result
                                // is set for it.
                                finish();
                            } else {
                                // This pDialog shadows the progress dialog, so its confirm
                                // listener closes the error dialog itself. The server's text field
                                // is shown, and if that key is missing, get throws and the catch
                                // below shows the exception instead.
                                final SweetAlertDialog pDialog = new SweetAlertDialog(PageDeviceEditActivity.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText("" + jsonObject.get("text"))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }

                        } catch (JSONException err) {

                            // The exception's toString becomes the message, so a body that is not
                            // a JSON object, for example plain text, shows the parser's error
                            // here.
                            final SweetAlertDialog pDialog = new SweetAlertDialog(PageDeviceEditActivity.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText("" + err)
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
                    else {

                        final SweetAlertDialog pDialog = new SweetAlertDialog(PageDeviceEditActivity.this, SweetAlertDialog.ERROR_TYPE);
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
                else {

                    // Non-2xx replies land here without the error body being read; a 404 reply,
                    // for example, shows the server error message ending in 404.
                    final SweetAlertDialog pDialog = new SweetAlertDialog(PageDeviceEditActivity.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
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

                // The failure dialog is shown before the progress dialog is dismissed, and it has
                // no confirm listener or cancelable setting of its own.
                SweetAlertDialog pDialog_failure = new SweetAlertDialog(PageDeviceEditActivity.this, SweetAlertDialog.ERROR_TYPE);
                pDialog_failure.setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog.dismiss();
            }
        });

    }

    /**
     * Sends the new name for device_id and handles the reply the same way as
     * delete_device_from_user, finishing on success and showing an error dialog otherwise.
     */
    private void edit_device_name(String device_id ,String device_name){

        // Object for SweetAlertDialog
        final SweetAlertDialog pDialog = new SweetAlertDialog(PageDeviceEditActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("แก้ไขข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        // Object for connect API
        RetrofitManager api_manager = new RetrofitManager(PageDeviceEditActivity.this);
        Retrofit retrofit = api_manager.getRetrofit();
        ApiInterface apiService = retrofit.create(ApiInterface.class);

        // Both arguments go to the API as passed; the click handler has already made sure
        // device_name is not an empty string.
        Call<String> call_device = apiService.edit_device_name(device_id,device_name);
        call_device.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // Dismissed first on every onResponse path, so success, JSON errors and HTTP
                // errors all leave no spinner behind.
                pDialog.dismiss(); // ปิด sweetdialog

                if(response.isSuccessful()){

                    if(response.body() != null) {

                        try {

                            JSONObject jsonObject = new JSONObject(response.body());
                            // Same rule as for delete: only the string "1" counts as success and
                            // closes the screen; a numeric value or any other string shows the
                            // server's text.
                            if (jsonObject.get("success").equals("1")) {

                                finish();
                            } else {
                                final SweetAlertDialog pDialog = new SweetAlertDialog(PageDeviceEditActivity.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText("" + jsonObject.get("text"))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }

                        } catch (JSONException err) {

                            // A parse failure or a missing success or text key shows the exception
                            // text, and the screen stays open with the edited name still in the
                            // field.
                            final SweetAlertDialog pDialog = new SweetAlertDialog(PageDeviceEditActivity.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText("" + err)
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
                    else {

                        final SweetAlertDialog pDialog = new SweetAlertDialog(PageDeviceEditActivity.this, SweetAlertDialog.ERROR_TYPE);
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
                else {

                    // Only the status code is shown; the user stays on this screen and can tap
                    // save again.
                    final SweetAlertDialog pDialog = new SweetAlertDialog(PageDeviceEditActivity.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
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

                // A network or conversion failure shows this dialog; the edited text stays in the
                // field, so the user can tap save again without retyping.
                SweetAlertDialog pDialog_failure = new SweetAlertDialog(PageDeviceEditActivity.this, SweetAlertDialog.ERROR_TYPE);
                pDialog_failure.setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog.dismiss();
            }
        });

    }



}
