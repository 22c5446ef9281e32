/*
 * Lets the user create a place from a name, an address and a place type chosen in a dropdown
 * filled from the server, then saves it with two chained requests. onCreate wires the back
 * controls, two text watchers and the save button, then calls loaddropdown, which fills the
 * spinner and the parallel id list fepl_idList. The chosen id is kept in dd_id_type. Save turns
 * green and sends only when dd_id_type is non-zero and both fields are non-empty. create_place
 * posts the place and, when success is 1, passes the returned place_id and user_id to
 * create_form_event_place_list. Its success stores user_id in the default shared preferences and
 * opens DetailUserActivity.
 */
package com.quadetix.genone.pame;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * A screen whose state lives in fields shared by onCreate, the spinner listener and the three
 * network callbacks. Each request shows a non-cancelable progress dialog that is dismissed on both
 * response and failure.
 */
public class Create_place extends AppCompatActivity {
    /**
     * Log tag used by the failure and response logging below.
     */
    String TAG = "Create_place";
    EditText input_address,input_place_name;
    RelativeLayout btn_save;
    ArrayAdapter<String> adapter;
    List<String> itemList = new ArrayList<>();
    /**
     * user_id comes from the launching intent and is sent unchanged to create_place;
     * getStringExtra gives null when the extra is absent.
     */
    String item,user_id;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Place type ids kept parallel to the spinner labels. Index 0 holds "0" for the placeholder
     * row, so a spinner position maps straight to an id.
     */
    List<String> fepl_idList = new ArrayList<>();
    /**
     * Holds the selected place type id. The value 0 means no real type is chosen, and it blocks
     * both the green state and the save call.
     */
    int dd_id_type =0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_place);
        Resolution resolution = new Resolution();
        resolution.getWidth();
        resolution.getHeight();
        // A value of 1 locks landscape and 0 locks portrait; any other value leaves the
        // orientation unchanged.
        int device = resolution.get_layout(Create_place.this);
        if(device==1){ //Tablet
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//L
        }else if(device==0){ //Phone
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//P
        }

        // Both back controls, the icon and the text, call onBackPressed, so they behave like the
        // system back key.
        ImageView img_navigate_before = (ImageView) findViewById(R.id.img_navigate_before);
        img_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView text_navigate_before = (TextView) findViewById(R.id.text_navigate_before);
        text_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        user_id = getIntent().getStringExtra("user_id");
        input_place_name = (EditText) findViewById(R.id.input_place_name);
        // This watcher and the one on input_address apply the same rule, so the button colour is
        // right whichever field the user edits last.
        input_place_name.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // this will be called after the text is changed
            }
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                // this will be called before the text is changed
            }
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Green needs all three conditions: a real type, and neither field empty. For
                // example, with type 3 chosen and an empty address, the button stays grey_40.
                if(dd_id_type!=0){
                    if(!input_address.getText().toString().equals("")&&!input_place_name.getText().toString().equals("")){
                        btn_save.setBackgroundColor(ContextCompat.getColor(Create_place.this,R.color.colorGreen));
                    }else{
                        btn_save.setBackgroundColor(ContextCompat.getColor(Create_place.this,R.color.grey_40));
                    }
                }else{
                    btn_save.setBackgroundColor(ContextCompat.getColor(Create_place.this,R.color.grey_40));
                }
                // this will be called when the text is changing
            }
        });
        // The watcher above reads input_address and btn_save, which are assigned here and below,
        // before onCreate returns.
        input_address = (EditText) findViewById(R.id.input_address);
        input_address.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // this will be called after the text is changed
            }
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                // this will be called before the text is changed
            }
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Same rule as in the name watcher, run when the address changes.
                if(dd_id_type!=0){
                    if(!input_address.getText().toString().equals("")&&!input_place_name.getText().toString().equals("")){
                        btn_save.setBackgroundColor(ContextCompat.getColor(Create_place.this,R.color.colorGreen));
                    }else{
                        btn_save.setBackgroundColor(ContextCompat.getColor(Create_place.this,R.color.grey_40));
                    }
                }else{
                    btn_save.setBackgroundColor(ContextCompat.getColor(Create_place.this,R.color.grey_40));
                }
                // this will be called when the text is changing
            }
        });

        // The button only changes colour and never becomes disabled, so the click handler has to
        // check the conditions again itself.
        btn_save = (RelativeLayout) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When a condition fails, the click does nothing and shows no message. When all
                // pass, the int id is sent as a string, for example 7 becomes "7".
                if(dd_id_type!=0){
                    if(!input_address.getText().toString().equals("")&&!input_place_name.getText().toString().equals("")){
                        create_place(
                                user_id,
                                input_place_name.getText().toString(),
                                input_address.getText().toString(),
                                dd_id_type+""
                        );
                    }
                }
            }
        });

        // Called last so that every view and listener the callback touches already exists when the
        // dropdown loads.
        loaddropdown();
    }

    /**
     * Loads the place types and builds the spinner. Until this succeeds, dd_id_type stays 0 and
     * save cannot send.
     */
    private void loaddropdown() {
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("โหลดข้อมูล...");
        pDialog.setCancelable(false);
        pDialog.show();
        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);

        // The response body is read as a raw string and parsed by hand with org.json.
        Call<String> call = api.get_z_place_type();
        Log.d("loaddropdown", "call " + call);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The progress dialog closes first on every response. An HTTP error status shows
                // the server error; a null body in this loader shows no message.
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        JSONObject json_obj = null;
                        try {
                            json_obj = new JSONObject(response.body());
                            // If the body is not the expected JSON, the catch below shows the error.
                            // No adapter is set, dd_id_type stays 0 and save never sends.
                            JSONArray result = json_obj.getJSONArray("z_place_type");
                            JSONObject d;
                            // One extra slot for the placeholder. For example, 3 types from the
                            // server give 4 labels: the placeholder at 0 and the types at
                            // positions 1 to 3.
                            String[] itemArr = new String[result.length()+1];
                            itemArr[0]="-- ประเภทสถานที่ --";

                            // This "0" lines up with the placeholder label, so choosing it sets
                            // dd_id_type back to 0.
                            fepl_idList.add("0");
                            for (int i = 0; i < result.length(); i++) {
                                d = result.getJSONObject(i);
                                // Ids are stored as strings and parsed back to int in the
                                // selection listener.
                                fepl_idList.add(""+d.getString("place_type_id"));
                                itemArr[i+1] = ""+d.getString("place_type_name");
                            }
                            Spinner dropdown = (Spinner) findViewById(R.id.spinner1);
                            adapter = new ArrayAdapter<String>(Create_place.this,
                                    android.R.layout.simple_spinner_dropdown_item, itemArr);
                            // After the adapter is set, the spinner shows the placeholder at
                            // position 0, so dd_id_type starts at 0.
                            dropdown.setAdapter(adapter);
                            dropdown.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    //Use the positon as an index into your original array.
                                    item = itemArr[position];
                                    // The spinner position indexes the parallel list. For example,
                                    // position 2 gives fepl_idList.get(2), the id of the second
                                    // type from the server.
                                    dd_id_type = Integer.parseInt(fepl_idList.get(position));
                                    // The button colour is worked out again here, so picking a
                                    // type after both fields are filled turns it green straight
                                    // away.
                                    if(dd_id_type!=0){
                                        if(!input_address.getText().toString().equals("")&&!input_place_name.getText().toString().equals("")){
                                            btn_save.setBackgroundColor(ContextCompat.getColor(Create_place.this, R.color.colorGreen));
                                        }else{
                                            btn_save.setBackgroundColor(ContextCompat.getColor(Create_place.this, R.color.grey_40));
                                        }
                                    }else{
                                        btn_save.setBackgroundColor(ContextCompat.getColor(Create_place.this, R.color.grey_40));
                                    }
                                }

                                public void onNothingSelected(AdapterView<?> parent) {
                                }
                            });
                        } catch (JSONException e) {
                            // A new error dialog with the same name shadows the progress dialog,
                            // so its confirm click closes this error dialog.
                            SweetAlertDialog pDialog = new SweetAlertDialog(Create_place.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(e+"")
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
                } else {
                    // Non-2xx status codes show the code number in the message.
                    new SweetAlertDialog(Create_place.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A transport failure, such as no connection or a timeout, is logged with the
                // throwable before the progress dialog closes.
                Log.d(TAG, "t " + t);
                new SweetAlertDialog(Create_place.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog.dismiss();
            }
        });
    }

    /**
     * Sends the second request, which takes only the new place_id. user_id_ is kept only for the
     * success step that stores it.
     */
    private void create_form_event_place_list(String place_id,String user_id_){
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังสร้างฟอร์ม...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();
        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        // Only the place_id goes to the server; the user id is not part of this call.
        Call<String> call = api.create_form_event_place_list(place_id);
        // A final local copy lets the confirm listener capture it. It shadows the field user_id
        // inside this method.
        final String user_id = user_id_;
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                // An HTTP error status, a null body, a JSON error or success != 1 each get an
                // error message.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject json_obj = new JSONObject(response.body());
                            // equals(1) matches only when org.json parsed the value as Integer 1.
                            // A string "1" or 1.0 goes to the error branch, and a missing key
                            // throws JSONException.
                            if(json_obj.get("success").equals(1)){
                                SweetAlertDialog pDialog = new SweetAlertDialog(Create_place.this, SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText("สร้างรายการสถานที่สำเร็จ")
                                        .setConfirmText("ตกลง")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismiss();

                                                // ย้ายไปหน้า DetailUserActivity
                                                prefs = PreferenceManager.getDefaultSharedPreferences(Create_place.this);
                                                editor = prefs.edit();
                                                editor.putString("user_id",""+user_id);
                                                editor.commit();
                                                    Intent intent = new Intent(Create_place.this, DetailUserActivity.class);
                                                    // CLEAR_TOP removes any activities above an existing
                                                    // DetailUserActivity in the task instead of stacking
                                                    // a new copy on top of them.
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(intent);
                                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                                    // finish closes this screen so that back does not
                                                    // return to the completed form.
                                                    finish();

                                            }
                                        });
                                // With outside touch and back both blocked, the confirm button is
                                // the only way out of the success dialog, so navigation always
                                // runs.
                                pDialog.setCanceledOnTouchOutside(false);
                                pDialog.setCancelable(false);
                                pDialog.show();
                            }else{
                                SweetAlertDialog pDialog = new SweetAlertDialog(Create_place.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(json_obj.get("text")+"")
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
                            // Parse errors in the body show the exception text in a dialog that
                            // the user must confirm.
                            SweetAlertDialog pDialog = new SweetAlertDialog(Create_place.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(e+"")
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
                        // A successful status with a null body is reported here, unlike in
                        // loaddropdown, which stays silent in that case.
                        SweetAlertDialog pDialog = new SweetAlertDialog(Create_place.this, SweetAlertDialog.ERROR_TYPE);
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
                } else {
                    // Non-2xx status, shown with its code.
                    new SweetAlertDialog(Create_place.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Transport failure; the progress dialog is dismissed after the error dialog is
                // shown.
                new SweetAlertDialog(Create_place.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog.dismiss();
            }
        });
    }

    /**
     * First step of saving. It posts the user id, name, address and type id, and on success hands
     * off to create_form_event_place_list.
     */
    private void create_place(
            String user_id_,
            String place_name_,
            String place_address_,
            String place_type_id_){
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังสร้างสถานที่...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();
        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);

        // The arguments keep the order of the api method: user id, name, address, type id.
        Call<String> call = api.create_place(user_id_,place_name_,place_address_,place_type_id_);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        JSONObject json_obj = null;
                        try {
                            json_obj = new JSONObject(response.body());
                            // The parsed response is logged before success is checked, which helps
                            // trace server replies.
                            Log.d(TAG, json_obj+"");
                            // Same success rule as in the form request: only Integer 1 counts.
                            if(json_obj.get("success").equals(1)){
                                // place_id and user_id are read from the response and turned into
                                // strings with ""+. A missing key throws JSONException, which
                                // shows an error and stops the chain.
                                create_form_event_place_list(""+json_obj.get("place_id"),""+json_obj.get("user_id"));

                            }else{
                                // On failure the server's "text" message is shown and the user
                                // stays on the form to try again.
                                SweetAlertDialog pDialog = new SweetAlertDialog(Create_place.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(json_obj.get("text")+"")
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
                            // The JSON error dialog is confirmed by the user and leaves the form
                            // as it was.
                            SweetAlertDialog pDialog = new SweetAlertDialog(Create_place.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(e+"")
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
                        // A null body on a successful status stops the chain with an
                        // empty-response message.
                        SweetAlertDialog pDialog = new SweetAlertDialog(Create_place.this, SweetAlertDialog.ERROR_TYPE);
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
                } else {
                    // Non-2xx status for the place request; the second request is never started.
                    new SweetAlertDialog(Create_place.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Transport failure for the place request; nothing is created on the client side
                // and the form stays filled.
                new SweetAlertDialog(Create_place.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog.dismiss();
            }
        });
    }

}
