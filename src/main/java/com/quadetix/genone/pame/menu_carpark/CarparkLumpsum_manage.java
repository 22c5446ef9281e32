/*
 * Form that creates or edits the lump-sum car park rate, chosen by the "type" extra that
 * CarparkLumpsum sets to insert or update. onCreate sets the orientation, binds the views, reads
 * place_id and cpfd_id from default shared preferences, and prepares the rate field. The save
 * button checks that the field is not empty, then calls insert_carpark_lumpsum or
 * update_carpark_lumpsum. Both send a Retrofit request under a modal progress dialog and read a
 * JSON reply whose success field decides the outcome. A successful save finishes this activity so
 * CarparkLumpsum reloads in its onResume, while server-reported errors and HTTP errors keep the
 * form open for another try.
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

public class CarparkLumpsum_manage extends AppCompatActivity {

    //-------- declare object ----------------//
    String TAG = "CarparkLumpsum_manage";

    /**
     * Both values come from preferences. Insert sends place_id and cpfd_id, while update sends
     * place_id only.
     */
    private String place_id, cpfd_id;
    private String carpark_onoff, carpark_type;
    /**
     * Set once from the launching Intent and checked again on each save click. Only "insert" and
     * "update" lead to a request.
     */
    private String type;
    /**
     * money_rate is the starting value passed in for an update, and cl_id identifies what
     * update_carpark_lumpsum changes. Both are read from the Intent.
     */
    private String money_rate, cl_id;


    EditText input_money_rate;
    TextView text_next, text_show;
    RelativeLayout btn_next;

    //-------- SharedPreferences -------------//
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpark_lumpsum_manage);

        // get_layout returning 1 locks landscape and 0 locks portrait, the same rule
        // CarparkLumpsum uses.
        Resolution r1 = new Resolution();
        r1.getWidth();
        r1.getHeight();
        int layout = r1.get_layout(CarparkLumpsum_manage.this);
        if (layout == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (layout == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Both the back arrow and its label go back without saving, leaving the previous screen's
        // value as it was.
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

        input_money_rate = findViewById(R.id.input_money_rate);
        text_next = findViewById(R.id.text_next);
        btn_next = findViewById(R.id.btn_next);

        prefs = PreferenceManager.getDefaultSharedPreferences(CarparkLumpsum_manage.this);
        editor = prefs.edit();

        // An empty-string default means a missing key is sent as an empty value in either request.
        place_id = prefs.getString("place_id", "");
        cpfd_id = prefs.getString("cpfd_id", "");

        // The caller has to set this extra, because it is used with equals immediately below.
        type = getIntent().getStringExtra("type");

        // An insert starts with an empty field. An update fills the field with the passed
        // money_rate and puts the cursor after its last character, so "250" places it at position
        // 3.
        if(type.equals("insert")) {
            text_next.setText("บันทึก");
            input_money_rate.setText("");
        }
        else if(type.equals("update")){
            text_next.setText("แก้ไข");
            money_rate = getIntent().getStringExtra("money_rate");
            input_money_rate.setText(money_rate);
            input_money_rate.setSelection(money_rate.length());
        }

        // The only check is for empty text. Any non-empty string, including one that is not a
        // number, is sent to the server exactly as typed.
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(input_money_rate.getText().toString().equals("")){
                    show_popup("ข้อผิดพลาด", "กรุณากรอกข้อมูล\n" +
                            "ให้ครบถ้วน", SweetAlertDialog.ERROR_TYPE);
                }
                else{
                    if(type.equals("insert")){
                        // Arguments follow insert_carpark_lumpsum's own order: place_id, then the
                        // typed rate, then cpfd_id.
                        insert_carpark_lumpsum(place_id,input_money_rate.getText().toString(),cpfd_id);
                    }
                    else if(type.equals("update")){
                        // cl_id is read from the Intent at click time. The request sends the
                        // edited field text, not the money_rate extra, so editing the field is
                        // what changes the stored rate.
                        cl_id = getIntent().getStringExtra("cl_id");
                        money_rate = getIntent().getStringExtra("money_rate");
                        update_carpark_lumpsum(place_id, cl_id, input_money_rate.getText().toString());
                    }
                }
            }
        });
    }

    //---------- update_carpark_lumpsum ------------//
    private void update_carpark_lumpsum(String place_id, String cl_id, String money_rate) {

        //-------------------- loading ------------------------------------------//
        final SweetAlertDialog pDialog = new SweetAlertDialog(CarparkLumpsum_manage.this, cn.pedant.SweetAlert.SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("แก้ไขข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        // The non-cancelable progress dialog blocks further taps on save while the update is in
        // flight, so repeated clicks cannot queue duplicate requests until a reply or failure
        // arrives.
        pDialog.show();
        //-----------------------------------------------------------------------//

        RetrofitManager retrofitManager = new RetrofitManager(CarparkLumpsum_manage.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        // Parameter order is place_id, cl_id, money_rate, matching this method's signature.
        // Changing one order without the other would send the values in the wrong slots.
        final Call<String> call = api.update_carpark_lumpsum(place_id, cl_id, money_rate);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // Dismissing first keeps the progress dialog from staying under whichever result
                // dialog follows.
                pDialog.dismiss();

                if (response.isSuccessful()) {
                    if (response.body() != null) {

                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            String success = jsonObject.get("success") + "";
                            // success is compared as text after appending "", so numeric 1 and "1"
                            // both pass. The server's text is shown, and confirming closes the
                            // form so the list screen reloads.
                            if (success.equals("1")) {
                                //---------- alert success ---------------//
                                final SweetAlertDialog pDialog = new SweetAlertDialog(CarparkLumpsum_manage.this, SweetAlertDialog.SUCCESS_TYPE);
                                pDialog.setTitleText("แจ้งให้ทราบ")
                                        .setContentText(jsonObject.get("text") + "")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                                finish();
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                                //----------------------------------------//

                            } else {
                                //------------ popup alert error ---------------------------//
                                final SweetAlertDialog pDialog = new SweetAlertDialog(CarparkLumpsum_manage.this, SweetAlertDialog.ERROR_TYPE);
                                // A server-reported failure only dismisses the alert. The form and
                                // the typed value stay, so the user can correct the value and send
                                // again.
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(jsonObject.get("text") + "")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                                //-------------------------------------------------------//
                            }
                        } catch (JSONException e) {
                            //---------- alert error json null-------------//
                            final SweetAlertDialog pDialog = new SweetAlertDialog(CarparkLumpsum_manage.this, SweetAlertDialog.ERROR_TYPE);
                            // A parse error or a missing key closes the form on confirm, unlike
                            // the server-reported failure above.
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(e + "")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            pDialog.dismiss();
                                            finish();
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();
                            //------------------------------------------------//
                        }

                    } else {
                        //---------- alert error json null-------------//
                        final SweetAlertDialog pDialog = new SweetAlertDialog(CarparkLumpsum_manage.this, SweetAlertDialog.ERROR_TYPE);
                        // A null body only dismisses the alert, leaving the form open.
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
                        //------------------------------------------------//
                    }
                } else {
                    // HTTP errors go through show_popup, which also keeps the form open. A 404
                    // reply, for example, ends the message with "Server error 404".
                    show_popup("ข้อผิดพลาด", "เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code(), SweetAlertDialog.ERROR_TYPE);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                // This name still means the progress dialog, because the error dialog declared
                // below is not yet in scope. Inside its listener, pDialog is the error dialog.
                pDialog.dismiss();

                //-------- alert error server no connection ------------//
                final SweetAlertDialog pDialog = new SweetAlertDialog(CarparkLumpsum_manage.this, SweetAlertDialog.ERROR_TYPE);
                // A network failure closes the form on confirm, returning to CarparkLumpsum, which
                // fetches the rate again in onResume.
                pDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                pDialog.dismiss();
                                finish();
                            }
                        })
                        .setCancelable(false);
                pDialog.show();
                //---------------------------------------------------//
            }
        });
    }

    //---------- insert_carpark_lumpsum ------------//
    private void insert_carpark_lumpsum(String place_id, String money_rate, String cpfd_id) {

        //-------------------- loading ------------------------------------------//
        final SweetAlertDialog pDialog = new SweetAlertDialog(CarparkLumpsum_manage.this, cn.pedant.SweetAlert.SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("เพิ่มข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        // Follows the same flow as update_carpark_lumpsum. Only the endpoint, the arguments and
        // the loading title differ.
        pDialog.show();
        //-----------------------------------------------------------------------//

        RetrofitManager retrofitManager = new RetrofitManager(CarparkLumpsum_manage.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        // cpfd_id is sent only by this insert request; update sends cl_id instead.
        final Call<String> call = api.insert_carpark_lumpsum(place_id, money_rate, cpfd_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                pDialog.dismiss();

                if (response.isSuccessful()) {
                    if (response.body() != null) {

                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            String success = jsonObject.get("success") + "";
                            // As in the update, any success value whose text is "1" shows the
                            // server's message and finishes the form on confirm.
                            if (success.equals("1")) {
                                //---------- alert success ---------------//
                                final SweetAlertDialog pDialog = new SweetAlertDialog(CarparkLumpsum_manage.this, SweetAlertDialog.SUCCESS_TYPE);
                                pDialog.setTitleText("แจ้งให้ทราบ")
                                        .setContentText(jsonObject.get("text") + "")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                                finish();
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                                //----------------------------------------//

                            } else {
                                //------------ popup alert error ---------------------------//
                                final SweetAlertDialog pDialog = new SweetAlertDialog(CarparkLumpsum_manage.this, SweetAlertDialog.ERROR_TYPE);
                                // A server-reported failure keeps the form and its typed value, so
                                // the user can fix the input and press save again.
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(jsonObject.get("text") + "")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                                //-------------------------------------------------------//
                            }
                        } catch (JSONException e) {
                            //---------- alert error json null-------------//
                            final SweetAlertDialog pDialog = new SweetAlertDialog(CarparkLumpsum_manage.this, SweetAlertDialog.ERROR_TYPE);
                            // A reply that cannot be parsed, or lacks success or text, closes the
                            // form on confirm.
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(e + "")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            pDialog.dismiss();
                                            finish();
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();
                            //------------------------------------------------//
                        }

                    } else {
                        //---------- alert error json null-------------//
                        final SweetAlertDialog pDialog = new SweetAlertDialog(CarparkLumpsum_manage.this, SweetAlertDialog.ERROR_TYPE);
                        // A null body only dismisses the alert and leaves the form open.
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
                        //------------------------------------------------//
                    }
                } else {
                    // Non-2xx statuses use show_popup, so the form stays open with the status code
                    // in the message.
                    show_popup("ข้อผิดพลาด", "เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code(), SweetAlertDialog.ERROR_TYPE);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                // Still the progress dialog here. The error dialog declared on the next lines
                // takes this name only from its declaration onward.
                pDialog.dismiss();

                //-------- alert error server no connection ------------//
                final SweetAlertDialog pDialog = new SweetAlertDialog(CarparkLumpsum_manage.this, SweetAlertDialog.ERROR_TYPE);
                // Connection failures close the form on confirm, the same way the update path
                // handles them.
                pDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                pDialog.dismiss();
                                finish();
                            }
                        })
                        .setCancelable(false);
                pDialog.show();
                //---------------------------------------------------//
            }
        });
    }

    //-------- show_popup -------------//
    private void show_popup(String title, String msg, int type_show) {

        // Builds a non-cancelable dialog of the given SweetAlertDialog type, so back presses and
        // outside taps do not close it. Its confirm only dismisses it and never finishes the
        // activity. It is used for the empty-field check and for HTTP errors from both requests.
        final SweetAlertDialog pDialog = new SweetAlertDialog(CarparkLumpsum_manage.this, type_show);
        pDialog.setTitleText(title)
                .setContentText(msg + "")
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
