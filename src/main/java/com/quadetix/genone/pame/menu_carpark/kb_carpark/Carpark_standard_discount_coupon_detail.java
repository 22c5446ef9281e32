/*
 * Provides a form for adding or editing one standard discount coupon of a car park, where the
 * coupon is either time-based (coupon_type "0") or money-based (coupon_type "1"). onCreate reads
 * the mode, the coupon kind and any existing values from default shared preferences, labels the
 * form to match, and wires the next button. The button checks both inputs, then calls one of four
 * request methods, chosen by mode and kind. Each method posts through Retrofit and reports the
 * server's reply in a SweetAlert dialog. Most outcomes close the activity on confirm, but a
 * rejected save or an empty body leaves the form open for another try.
 */
package com.quadetix.genone.pame.menu_carpark.kb_carpark;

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

/**
 * The activity keeps the values read from preferences in fields. The click handler overwrites
 * name, hour or money with the typed text just before sending, so after a click those fields hold
 * the submitted values, not the stored ones.
 */
public class Carpark_standard_discount_coupon_detail extends AppCompatActivity {

    /**
     * Default shared preferences are the only input this activity reads. place_id, type and
     * coupon_type, plus id and name and hour or money for edits, must already be stored there
     * before onCreate runs.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    EditText input_name, input_time;
    RelativeLayout btn_next;
    /**
     * type is expected to be "insert" or "update", and coupon_type "0" (time path) or "1" (money
     * path). Any other value of either leaves the matching labels unset, and the button then sends
     * nothing after validation.
     */
    String place_id, type, coupon_type, hour, money, name, id;
    /**
     * text_minute labels the second input, which holds minutes for coupon_type "0" and a money
     * amount for "1". text_title and text_next are the screen title and the caption of the next
     * button.
     */
    TextView text_minute, text_title, text_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpark_standard_discount_coupon_detail);

        // Only the result of get_layout decides anything here. The getWidth and getHeight results
        // are discarded.
        Resolution resolution = new Resolution();
        resolution.getWidth();
        resolution.getHeight();
        int scale = resolution.get_layout(Carpark_standard_discount_coupon_detail.this);
        // A scale of 1 forces landscape and 0 forces portrait. Any other value leaves the
        // orientation as the system chooses.
        if (scale == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (scale == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The back arrow image and its text label both call onBackPressed. Either one leaves the
        // form without sending a request.
        ImageView imgNavigateBefore = findViewById(R.id.img_navigate_before);
        imgNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView textNavigateBefore = findViewById(R.id.text_navigate_before);
        textNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Every key falls back to the empty string, so these fields are never null and the equals
        // checks below cannot throw. An empty type or coupon_type simply matches no branch.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        place_id = prefs.getString("place_id", "");
        type = prefs.getString("type", "");
        coupon_type = prefs.getString("coupon_type", "");
        hour = prefs.getString("hour", "");
        money = prefs.getString("money", "");
        name = prefs.getString("name", "");
        // id is sent only by the two update requests. The insert requests do not take it.
        id = prefs.getString("id", "");

        input_name = (EditText) findViewById(R.id.input_name);
        input_time = (EditText) findViewById(R.id.input_time);

        text_minute = (TextView) findViewById(R.id.text_minute);
        text_title = (TextView) findViewById(R.id.text_title);
        text_next = (TextView) findViewById(R.id.text_next);

        btn_next = (RelativeLayout) findViewById(R.id.btn_next);

        // In insert mode both inputs start empty. Only the title, the button caption and the label
        // of the second field change.
        if(type.equals("insert")){
            text_title.setText("เพิ่มคูปอง");
            text_next.setText("บันทึก");
            // The label of the second field follows the coupon kind, so the user knows whether to
            // type minutes or an amount. The same choice is repeated in the update branch below.
            if(coupon_type.equals("0")){
                text_minute.setText("เวลา (นาที) *");
            }else if(coupon_type.equals("1")){
                text_minute.setText("จำนวนเงิน (บาท) *");
            }
        }else if(type.equals("update")){
            // In update mode the form is pre-filled from the stored values, so an edit starts from
            // what was saved. input_name gets name, and input_time gets hour for coupon_type "0"
            // or money for "1".
            text_title.setText("แก้ไขคูปอง");
            text_next.setText("แก้ไข");

            input_name.setText(name);
            if(coupon_type.equals("0")){
                text_minute.setText("เวลา (นาที) *");

                input_time.setText(hour);
            }else if(coupon_type.equals("1")){
                text_minute.setText("จำนวนเงิน (บาท) *");

                input_time.setText(money);
            }
        }

        // All validation and dispatch happen here. Nothing is sent until both inputs are non-empty
        // and type and coupon_type match one of the four cases.
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check compares against the empty string only, so input made only of spaces
                // passes and is sent as typed. The popup passes 1 straight through as the
                // SweetAlertDialog type, and closing it leaves the form as it was.
                if(input_name.getText().toString().equals("") || input_time.getText().toString().equals("")){
                    show_popup("ข้อผิดพลาด", "กรุณากรอกข้อมูล\nให้ครบถ้วน",1);
                }else{
                    // The name field is overwritten before the request is built, so it holds
                    // exactly what is sent.
                    name = input_name.getText().toString();

                    // Dispatch is a two-by-two choice on type and coupon_type. For example, type
                    // "update", coupon_type "0", name "A" and time "30" end in
                    // update_carpark_standard_discount_coupon_hour(id, place_id, "A", "30").
                    // Values that match no case send nothing and show nothing.
                    if(type.equals("insert")){
                        if(coupon_type.equals("0")){
                            // For time coupons the second input goes into hour. The money field
                            // keeps its stored value.
                            hour = input_time.getText().toString();

                            insert_carpark_standard_discount_coupon_hour(place_id, name, hour);
                        }else if(coupon_type.equals("1")){
                            // For money coupons the second input goes into money. The hour field
                            // keeps its stored value.
                            money = input_time.getText().toString();

                            insert_carpark_standard_discount_coupon_money(place_id, name, money);
                        }
                    }else if(type.equals("update")){
                        if(coupon_type.equals("0")){
                            hour = input_time.getText().toString();

                            update_carpark_standard_discount_coupon_hour(id, place_id, name, hour);
                        }else if(coupon_type.equals("1")){
                            money = input_time.getText().toString();

                            update_carpark_standard_discount_coupon_money(id, place_id, name, money);
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends an edit of the money coupon identified by csdcm_id and handles the reply
     * asynchronously. The four request methods share this structure and differ only in the API
     * call and the progress title, so any change to reply handling must be made in all four.
     */
    private void update_carpark_standard_discount_coupon_money(String csdcm_id, String place_id, String name, String money) {
        // The progress dialog is not cancelable, so the user cannot dismiss it with back or an
        // outside tap while the request is in flight.
        final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_discount_coupon_detail.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("แก้ไขข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        // A new RetrofitManager and a new API proxy are built on every call. Retrofit's create
        // returns an implementation of ApiInterface whose methods return Call objects that have
        // not started yet.
        RetrofitManager retrofitManager = new RetrofitManager(Carpark_standard_discount_coupon_detail.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);

        Call<String> call = api.update_carpark_standard_discount_coupon_money(csdcm_id, place_id, name, money);
        // enqueue runs the request off the main thread. On Android, Retrofit delivers the
        // callbacks on the main thread, which is why the callbacks below can create and show
        // dialogs directly.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The progress dialog is dismissed before any branch runs, so every result dialog
                // takes its place.
                pDialog.dismiss();
                // isSuccessful is true only for HTTP 2xx. Any other status goes to the final else,
                // which shows the code and closes the activity on confirm.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // Concatenating with the empty string turns the value into text
                            // whatever its JSON type, so the number 1 and the string "1" both
                            // count as success. A missing success key makes get throw
                            // JSONException, which lands in the catch.
                            String result = ""+jsonObject.get("success");
                            if(result.equals("1")){
                                final SweetAlertDialog seetpDialog = new SweetAlertDialog(Carpark_standard_discount_coupon_detail.this, SweetAlertDialog.SUCCESS_TYPE);
                                // On success the server's text is shown. Confirming finishes the
                                // activity, which returns to the screen below it in the back
                                // stack.
                                seetpDialog.setTitleText("แจ้งให้ทราบ").setContentText(""+jsonObject.get("text")).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        seetpDialog.dismiss();

                                        Carpark_standard_discount_coupon_detail.this.finish();
                                    }
                                }).setCancelable(false);
                                seetpDialog.show();
                            }else{
                                // Any success value other than 1 keeps the form open with the
                                // typed values, so the user can correct them and press the button
                                // again. If text is missing here, get throws and the catch closes
                                // the activity instead.
                                final SweetAlertDialog seetpDialog = new SweetAlertDialog(Carpark_standard_discount_coupon_detail.this, SweetAlertDialog.ERROR_TYPE);
                                seetpDialog.setTitleText("ข้อผิดพลาด").setContentText(""+jsonObject.get("text")).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        seetpDialog.dismiss();
                                    }
                                }).setCancelable(false);
                                seetpDialog.show();
                            }
                        } catch (JSONException e) {
                            // Malformed JSON, or a missing success or text key, shows the
                            // exception's own text. Confirming closes the activity.
                            final SweetAlertDialog seetpDialog = new SweetAlertDialog(Carpark_standard_discount_coupon_detail.this, SweetAlertDialog.ERROR_TYPE);
                            seetpDialog.setTitleText("ข้อผิดพลาด").setContentText(""+e).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    seetpDialog.dismiss();

                                    Carpark_standard_discount_coupon_detail.this.finish();
                                }
                            }).setCancelable(false);
                            seetpDialog.show();
                        }

                    } else {
                        // A 2xx reply with a null body shows a fixed message. Unlike the other
                        // failure paths, this one keeps the activity open.
                        final SweetAlertDialog seetpDialog = new SweetAlertDialog(Carpark_standard_discount_coupon_detail.this, SweetAlertDialog.ERROR_TYPE);
                        seetpDialog.setTitleText("ข้อผิดพลาด").setContentText("Returned empty response").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                seetpDialog.dismiss();
                            }
                        }).setCancelable(false);
                        seetpDialog.show();
                    }
                } else {
                    final SweetAlertDialog seetpDialog = new SweetAlertDialog(Carpark_standard_discount_coupon_detail.this, SweetAlertDialog.ERROR_TYPE);
                    // The HTTP status code is appended to the message. For example, a 500 reply
                    // ends with "Server error 500" after the local-language line.
                    seetpDialog.setTitleText("ข้อผิดพลาด").setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code()).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            seetpDialog.dismiss();

                            Carpark_standard_discount_coupon_detail.this.finish();
                        }
                    }).setCancelable(false);
                    seetpDialog.show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_discount_coupon_detail.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("ข้อผิดพลาด").setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้"+" \n Server no connection").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        pDialog.dismiss();

                        Carpark_standard_discount_coupon_detail.this.finish();
                    }
                }).setCancelable(false);
                pDialog.show();
            }
        });
    }

    /**
     * Sends an edit of a time coupon. csdch_id is the stored id, and time is the minutes text from
     * input_time. The reply is handled exactly as in the money update.
     */
    private void update_carpark_standard_discount_coupon_hour(String csdch_id, String place_id, String name, String time) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_discount_coupon_detail.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("แก้ไขข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(Carpark_standard_discount_coupon_detail.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);

        // Same argument order as the money update: id, place, name, then the value.
        Call<String> call = api.update_carpark_standard_discount_coupon_hour(csdch_id, place_id, name, time);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            String result = ""+jsonObject.get("success");
                            // A success value of "1" or 1 shows the server text and closes the
                            // form on confirm.
                            if(result.equals("1")){
                                final SweetAlertDialog seetpDialog = new SweetAlertDialog(Carpark_standard_discount_coupon_detail.this, SweetAlertDialog.SUCCESS_TYPE);
                                seetpDialog.setTitleText("แจ้งให้ทราบ").setContentText(""+jsonObject.get("text")).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        seetpDialog.dismiss();

                                        Carpark_standard_discount_coupon_detail.this.finish();
                                    }
                                }).setCancelable(false);
                                seetpDialog.show();
                            }else{
                                // A rejected edit keeps the form open for another attempt, as in
                                // the money update.
                                final SweetAlertDialog seetpDialog = new SweetAlertDialog(Carpark_standard_discount_coupon_detail.this, SweetAlertDialog.ERROR_TYPE);
                                seetpDialog.setTitleText("ข้อผิดพลาด").setContentText(""+jsonObject.get("text")).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        seetpDialog.dismiss();
                                    }
                                }).setCancelable(false);
                                seetpDialog.show();
                            }
                        } catch (JSONException e) {
                            final SweetAlertDialog seetpDialog = new SweetAlertDialog(Carpark_standard_discount_coupon_detail.this, SweetAlertDialog.ERROR_TYPE);
                            seetpDialog.setTitleText("ข้อผิดพลาด").setContentText(""+e).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    seetpDialog.dismiss();

                                    Carpark_standard_discount_coupon_detail.this.finish();
                                }
                            }).setCancelable(false);
                            seetpDialog.show();
                        }

                    } else {
                        // A null body keeps the form open. Every other failure path here closes it
                        // on confirm.
                        final SweetAlertDialog seetpDialog = new SweetAlertDialog(Carpark_standard_discount_coupon_detail.this, SweetAlertDialog.ERROR_TYPE);
                        seetpDialog.setTitleText("ข้อผิดพลาด").setContentText("Returned empty response").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                seetpDialog.dismiss();
                            }
                        }).setCancelable(false);
                        seetpDialog.show();
                    }
                } else {
                    final SweetAlertDialog seetpDialog = new SweetAlertDialog(Carpark_standard_discount_coupon_detail.this, SweetAlertDialog.ERROR_TYPE);
                    // A non-2xx status shows its code and closes the activity on confirm.
                    seetpDialog.setTitleText("ข้อผิดพลาด").setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code()).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            seetpDialog.dismiss();

                            Carpark_standard_discount_coupon_detail.this.finish();
                        }
                    }).setCancelable(false);
                    seetpDialog.show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_discount_coupon_detail.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("ข้อผิดพลาด").setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้"+" \n Server no connection").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        pDialog.dismiss();

                        Carpark_standard_discount_coupon_detail.this.finish();
                    }
                }).setCancelable(false);
                pDialog.show();
            }
        });
    }

    /**
     * Creates a new money coupon for place_id. The parameter named time carries the money text
     * from the click handler, and no coupon id is sent.
     */
    private void insert_carpark_standard_discount_coupon_money(String place_id, String name, String time) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_discount_coupon_detail.this, SweetAlertDialog.PROGRESS_TYPE);
        // Only the progress title differs from the update methods. The reply handling is
        // identical.
        pDialog.setTitleText("เพิ่มข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(Carpark_standard_discount_coupon_detail.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);

        // The three arguments go to the insert endpoint in the order place, name, amount.
        Call<String> call = api.insert_carpark_standard_discount_coupon_money(place_id, name, time);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            String result = ""+jsonObject.get("success");
                            // On success the form closes once the confirmation is accepted, so a
                            // second tap cannot send the same insert again.
                            if(result.equals("1")){
                                final SweetAlertDialog seetpDialog = new SweetAlertDialog(Carpark_standard_discount_coupon_detail.this, SweetAlertDialog.SUCCESS_TYPE);
                                seetpDialog.setTitleText("แจ้งให้ทราบ").setContentText(""+jsonObject.get("text")).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        seetpDialog.dismiss();

                                        Carpark_standard_discount_coupon_detail.this.finish();
                                    }
                                }).setCancelable(false);
                                seetpDialog.show();
                            }else{
                                // A rejected insert keeps the typed name and amount on screen, and
                                // pressing the button again sends a new insert request.
                                final SweetAlertDialog seetpDialog = new SweetAlertDialog(Carpark_standard_discount_coupon_detail.this, SweetAlertDialog.ERROR_TYPE);
                                seetpDialog.setTitleText("ข้อผิดพลาด").setContentText(""+jsonObject.get("text")).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        seetpDialog.dismiss();
                                    }
                                }).setCancelable(false);
                                seetpDialog.show();
                            }
                        } catch (JSONException e) {
                            final SweetAlertDialog seetpDialog = new SweetAlertDialog(Carpark_standard_discount_coupon_detail.this, SweetAlertDialog.ERROR_TYPE);
                            seetpDialog.setTitleText("ข้อผิดพลาด").setContentText(""+e).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    seetpDialog.dismiss();

                                    Carpark_standard_discount_coupon_detail.this.finish();
                                }
                            }).setCancelable(false);
                            seetpDialog.show();
                        }

                    } else {
                        // A 2xx reply with a null body leaves the form open, so the user can
                        // retry.
                        final SweetAlertDialog seetpDialog = new SweetAlertDialog(Carpark_standard_discount_coupon_detail.this, SweetAlertDialog.ERROR_TYPE);
                        seetpDialog.setTitleText("ข้อผิดพลาด").setContentText("Returned empty response").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                seetpDialog.dismiss();
                            }
                        }).setCancelable(false);
                        seetpDialog.show();
                    }
                } else {
                    final SweetAlertDialog seetpDialog = new SweetAlertDialog(Carpark_standard_discount_coupon_detail.this, SweetAlertDialog.ERROR_TYPE);
                    // The status code is shown so a server-side failure can be told apart from a
                    // rejected insert.
                    seetpDialog.setTitleText("ข้อผิดพลาด").setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code()).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            seetpDialog.dismiss();

                            Carpark_standard_discount_coupon_detail.this.finish();
                        }
                    }).setCancelable(false);
                    seetpDialog.show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_discount_coupon_detail.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("ข้อผิดพลาด").setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้"+" \n Server no connection").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        pDialog.dismiss();

                        Carpark_standard_discount_coupon_detail.this.finish();
                    }
                }).setCancelable(false);
                pDialog.show();
            }
        });
    }

    /**
     * Creates a new time coupon for place_id. time is the minutes text from input_time, and no
     * coupon id is sent.
     */
    private void insert_carpark_standard_discount_coupon_hour(String place_id, String name, String time) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_discount_coupon_detail.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("เพิ่มข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(Carpark_standard_discount_coupon_detail.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);

        // The argument order matches the money insert: place, name, then minutes.
        Call<String> call = api.insert_carpark_standard_discount_coupon_hour(place_id, name, time);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            String result = ""+jsonObject.get("success");
                            // As in the other methods, success is decided only by the success key,
                            // and the text key supplies the message.
                            if(result.equals("1")){
                                final SweetAlertDialog seetpDialog = new SweetAlertDialog(Carpark_standard_discount_coupon_detail.this, SweetAlertDialog.SUCCESS_TYPE);
                                seetpDialog.setTitleText("แจ้งให้ทราบ").setContentText(""+jsonObject.get("text")).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        seetpDialog.dismiss();

                                        Carpark_standard_discount_coupon_detail.this.finish();
                                    }
                                }).setCancelable(false);
                                seetpDialog.show();
                            }else{
                                // A rejected time insert keeps the form open so the minutes or
                                // name can be changed and resent.
                                final SweetAlertDialog seetpDialog = new SweetAlertDialog(Carpark_standard_discount_coupon_detail.this, SweetAlertDialog.ERROR_TYPE);
                                seetpDialog.setTitleText("ข้อผิดพลาด").setContentText(""+jsonObject.get("text")).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        seetpDialog.dismiss();
                                    }
                                }).setCancelable(false);
                                seetpDialog.show();
                            }
                        } catch (JSONException e) {
                            // A JSON error shows the exception text and closes the activity on
                            // confirm.
                            final SweetAlertDialog seetpDialog = new SweetAlertDialog(Carpark_standard_discount_coupon_detail.this, SweetAlertDialog.ERROR_TYPE);
                            seetpDialog.setTitleText("ข้อผิดพลาด").setContentText(""+e).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    seetpDialog.dismiss();

                                    Carpark_standard_discount_coupon_detail.this.finish();
                                }
                            }).setCancelable(false);
                            seetpDialog.show();
                        }

                    } else {
                        // A null body keeps the form open, matching the other three methods.
                        final SweetAlertDialog seetpDialog = new SweetAlertDialog(Carpark_standard_discount_coupon_detail.this, SweetAlertDialog.ERROR_TYPE);
                        seetpDialog.setTitleText("ข้อผิดพลาด").setContentText("Returned empty response").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                seetpDialog.dismiss();
                            }
                        }).setCancelable(false);
                        seetpDialog.show();
                    }
                } else {
                    final SweetAlertDialog seetpDialog = new SweetAlertDialog(Carpark_standard_discount_coupon_detail.this, SweetAlertDialog.ERROR_TYPE);
                    // Any non-2xx code is shown and closes the activity on confirm.
                    seetpDialog.setTitleText("ข้อผิดพลาด").setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code()).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            seetpDialog.dismiss();

                            Carpark_standard_discount_coupon_detail.this.finish();
                        }
                    }).setCancelable(false);
                    seetpDialog.show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_discount_coupon_detail.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("ข้อผิดพลาด").setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้"+" \n Server no connection").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        pDialog.dismiss();

                        Carpark_standard_discount_coupon_detail.this.finish();
                    }
                }).setCancelable(false);
                pDialog.show();
            }
        });
    }

    /**
     * Shows a one-button dialog of the given SweetAlertDialog type. Confirming only closes the
     * dialog and leaves the activity in place, and the click handler uses it for the validation
     * message.
     */
    private void show_popup(String title, String msg, int type){
        final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_discount_coupon_detail.this, type);
        // msg is concatenated with the empty string, so a null message would show as the text null
        // rather than throwing.
        pDialog.setTitleText(title).setContentText(""+msg).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                pDialog.dismiss();
            }
        }).setCancelable(false);
        pDialog.show();
    }
}
