/*
 * Form for adding or editing the free-parking record, chosen by the type extra that carpark_free
 * puts in the starting Intent. onCreate binds the views and reads place_id and cpfd_id from
 * default preferences once. In update mode it also prefills both inputs from the cf_id, name_free
 * and time extras. The button handler checks both inputs, then calls insert_carpark_free or
 * update_carpark_free; each sends one asynchronous Retrofit request and reports the result in a
 * SweetAlertDialog. Confirming a success finishes this activity, so carpark_free reloads on
 * resume; a server refusal or an empty body only closes the dialog so the user can try again.
 */
package com.quadetix.genone.pame.menu_carpark;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

public class carpark_free_manage extends AppCompatActivity {
    String TAG = "carpark_free_manage";
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * type is set once in onCreate from the Intent. It decides both the button label and which
     * request the button sends, and only insert and update are handled.
     */
    private String place_id, cpfd_id, type;
    TextView text_next;
    RelativeLayout btn_next;
    EditText input_name_free, input_time;
    /**
     * Prefill values taken from the Intent; they are set only in update mode.
     */
    String cf_id,name_free,time;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpark_free_manage);

        Resolution r = new Resolution();
        r.getWidth();
        r.getHeight();
        // 1 forces landscape, 0 forces portrait, and any other value leaves the orientation
        // unchanged.
        int _layout = r.get_layout(carpark_free_manage.this);
        if (_layout == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (_layout == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The back arrow and its label both act like the system back key and leave the form
        // without sending anything.
        ImageView img_navigate_before = (ImageView)findViewById(R.id.img_navigate_before);
        img_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        TextView text_navigate_before = (TextView)findViewById(R.id.text_navigate_before);
        text_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        btn_next = (RelativeLayout)findViewById(R.id.btn_next);
        text_next = (TextView)findViewById(R.id.text_next);
        input_name_free = (EditText)findViewById(R.id.input_name_free);
        input_time = (EditText)findViewById(R.id.input_time);

        // The ids are read once here, so the values stored when this screen was created are the
        // ones sent by both requests.
        prefs = PreferenceManager.getDefaultSharedPreferences(carpark_free_manage.this);
        editor = prefs.edit();
        place_id = prefs.getString("place_id","");
        cpfd_id = prefs.getString("cpfd_id","");

        // The type extra must be present because equals is called on it directly. A value other
        // than insert or update leaves the label and inputs as the layout defines them.
        type = getIntent().getStringExtra("type");
        if(type.equals("insert")) {
            text_next.setText("บันทึก");
            input_name_free.setText("");
            input_time.setText("");
        }else if(type.equals("update")){
            text_next.setText("แก้ไข");
            cf_id = getIntent().getStringExtra("cf_id");
            name_free = getIntent().getStringExtra("name_free");
            time = getIntent().getStringExtra("time");
            input_name_free.setText(name_free);
            // setSelection(length) places the cursor after the prefilled text; for example, a time
            // of "30" puts the cursor at index 2. name_free and time must be non-null for length
            // to work.
            input_name_free.setSelection(name_free.length());
            input_time.setText(time);
            input_time.setSelection(time.length());
        }

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current input text is read on each tap, so edits made after a failed attempt
                // are what gets sent.
                String n_name_free = input_name_free.getText().toString();
                String n_time = input_time.getText().toString();
                // Only exactly empty strings are rejected, so a single space passes and is sent as
                // is. The popup only closes and keeps the typed input.
                if(n_name_free.equals("") || n_time.equals("")){
                    show_popup("ข้อผิดพลาด", "กรุณากรอกข้อมูล\nให้ครบถ้วน",SweetAlertDialog.ERROR_TYPE);
                }else{
                    if(type.equals("insert")) {
                        // The argument order follows insert_carpark_free's parameters, which
                        // differ from the update order because there is no cf_id.
                        insert_carpark_free(place_id,n_name_free,n_time,cpfd_id);
                    }else if(type.equals("update")){
                        // cf_id is read again from the Intent here and is the same value that
                        // onCreate stored in the field.
                        String cf_id = getIntent().getStringExtra("cf_id");
                        getIntent().getStringExtra("name_free");
                        getIntent().getStringExtra("time");
                        update_carpark_free(place_id,cf_id,n_name_free,n_time,cpfd_id);
                    }
                }
            }
        });
    }

    /**
     * Sends the edited name and time for record cf_id, passing the arguments to
     * api.update_carpark_free in the order given. The outcome is reported only through dialogs.
     */
    private void update_carpark_free(String place_id, String cf_id, String n_name_free, String n_time, String cpfd_id) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(carpark_free_manage.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("แก้ไขข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        // The user cannot dismiss this dialog; only the callbacks below close it.
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager =new RetrofitManager(carpark_free_manage.this);
        Retrofit retrofit = retrofitManager.getRetrofit();;
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call;
        call = api.update_carpark_free(place_id,cf_id,n_name_free,n_time,cpfd_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The progress dialog is closed first in every response path, so only the result
                // dialog remains.
                pDialog.dismiss();
                if(response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // A numeric or string 1 both become "1" after an empty string is
                            // appended; a missing success key throws into the catch.
                            String success = jsonObject.get("success")+"";
                            if(success.equals("1")){
                                // On success the server's text is shown, and confirming closes
                                // this form, so carpark_free reloads in onResume.
                                final SweetAlertDialog pDialog = new SweetAlertDialog(carpark_free_manage.this, SweetAlertDialog.SUCCESS_TYPE);
                                pDialog.setTitleText("แจ้งให้ทราบ").setContentText(jsonObject.get("text") + "").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        pDialog.dismiss();
                                        finish();
                                    }
                                }).setCancelable(false);
                                pDialog.show();
                            }else{
                                // A refusal keeps the form open with the typed values, so the user
                                // can correct them and tap again.
                                final SweetAlertDialog pDialog = new SweetAlertDialog(carpark_free_manage.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด").setContentText(jsonObject.get("text") + "").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        pDialog.dismiss();
                                    }
                                }).setCancelable(false);
                                pDialog.show();
                            }
                        } catch (JSONException e) {
                            // Like HTTP and network errors, a parse error closes the form after
                            // confirmation; a refusal or an empty body does not.
                            final SweetAlertDialog pDialog = new SweetAlertDialog(carpark_free_manage.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด").setContentText(e + "").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    pDialog.dismiss();
                                    finish();
                                }
                            }).setCancelable(false);
                            pDialog.show();
                        }
                    }else{
                        // An empty body on a successful status only closes the dialog and leaves
                        // the form open.
                        final SweetAlertDialog pDialog = new SweetAlertDialog(carpark_free_manage.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด").setContentText("Returned empty response").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                pDialog.dismiss();
                            }
                        }).setCancelable(false);
                        pDialog.show();
                    }
                }else{
                    final SweetAlertDialog pDialog = new SweetAlertDialog(carpark_free_manage.this, SweetAlertDialog.ERROR_TYPE);
                    // For example, status 404 ends the message with Server error 404, and
                    // confirming closes the form.
                    pDialog.setTitleText("ข้อผิดพลาด").setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code()).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            pDialog.dismiss();
                            finish();
                        }
                    }).setCancelable(false);
                    pDialog.show();
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // The progress dialog is closed before the error dialog. The local pDialog
                // declared next shadows it inside this callback.
                pDialog.dismiss();
                final SweetAlertDialog pDialog = new SweetAlertDialog(carpark_free_manage.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("ข้อผิดพลาด").setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้"+" \n Server no connection").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        pDialog.dismiss();
                        finish();
                    }
                }).setCancelable(false);
                pDialog.show();
            }
        });
    }

    /**
     * Follows the same flow as update_carpark_free but creates a record, so no cf_id is sent.
     * Which outcomes finish the activity matches that method.
     */
    private void insert_carpark_free(String place_id, String n_name_free, String n_time, String cpfd_id) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(carpark_free_manage.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("เพิ่มข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager =new RetrofitManager(carpark_free_manage.this);
        Retrofit retrofit = retrofitManager.getRetrofit();;
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call;
        // The arguments go to the api in this order: place, name, time, then cpfd_id.
        call = api.insert_carpark_free(place_id,n_name_free,n_time,cpfd_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Closed first, so each reply path below shows just one dialog.
                pDialog.dismiss();
                if(response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            String success = jsonObject.get("success")+"";
                            // Only a success value of "1" counts as saved; anything else goes to
                            // the refusal branch.
                            if(success.equals("1")){
                                final SweetAlertDialog pDialog = new SweetAlertDialog(carpark_free_manage.this, SweetAlertDialog.SUCCESS_TYPE);
                                pDialog.setTitleText("แจ้งให้ทราบ").setContentText(jsonObject.get("text") + "").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        pDialog.dismiss();
                                        finish();
                                    }
                                }).setCancelable(false);
                                pDialog.show();
                            }else{
                                // A refusal leaves the form filled for another try.
                                final SweetAlertDialog pDialog = new SweetAlertDialog(carpark_free_manage.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด").setContentText(jsonObject.get("text") + "").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        pDialog.dismiss();
                                    }
                                }).setCancelable(false);
                                pDialog.show();
                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON, or that lacks a read key, ends here
                            // and closes the form after confirmation.
                            final SweetAlertDialog pDialog = new SweetAlertDialog(carpark_free_manage.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด").setContentText(e + "").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    pDialog.dismiss();
                                    finish();
                                }
                            }).setCancelable(false);
                            pDialog.show();
                        }
                    }else{
                        // An empty body does not close the form, so the user can resubmit.
                        final SweetAlertDialog pDialog = new SweetAlertDialog(carpark_free_manage.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด").setContentText("Returned empty response").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                pDialog.dismiss();
                            }
                        }).setCancelable(false);
                        pDialog.show();
                    }
                }else{
                    // The HTTP status code is shown, and confirming finishes the activity.
                    final SweetAlertDialog pDialog = new SweetAlertDialog(carpark_free_manage.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด").setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code()).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            pDialog.dismiss();
                            finish();
                        }
                    }).setCancelable(false);
                    pDialog.show();
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network or conversion failure closes the progress dialog, then shows a
                // connection error that finishes the form on confirm.
                pDialog.dismiss();
                final SweetAlertDialog pDialog = new SweetAlertDialog(carpark_free_manage.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("ข้อผิดพลาด").setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้"+" \n Server no connection").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        pDialog.dismiss();
                        finish();
                    }
                }).setCancelable(false);
                pDialog.show();
            }
        });
    }

    /**
     * Shows a one-button dialog of the given SweetAlertDialog type; confirming only dismisses it,
     * so the current screen stays open. Appending an empty string turns a null text into the word
     * null.
     */
    private void show_popup(String title,String text,int type) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(carpark_free_manage.this, type);
        pDialog.setTitleText(title)
                .setContentText(text+"")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        pDialog.dismiss();
                    }
                }).setCancelable(false);
        pDialog.show();
    }
}
