/*
 * Shows a two-choice setting for the current place, kept on the server as a one_page value of "0"
 * or "1". On start it reads place_id from default shared preferences, fetches the current value
 * and checks the matching radio button. Tapping either card or either radio button calls click_1
 * or click_2, which set both radios by hand, store the choice and post it with the same place_id.
 * A non-cancellable progress dialog covers each request; a success flag of "1" also passes the
 * value to CRUD_txt, and other outcomes end in an error dialog.
 */
package com.quadetix.genone.pame.menu6_form;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.ApiInterface;
import com.quadetix.genone.pame.CRUD_txt;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.RetrofitManager;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class Set_one_page extends AppCompatActivity {
    CardView card1,card2;
    /**
     * one_page is written only by click_1 and click_2; load_one_page and update_one_page_tb_place
     * use a local or parameter of the same name instead of this field.
     */
    String one_page,place_id;
    RadioButton radio1,radio2;
    /**
     * prefs is set in onCreate before either request starts, so both network methods can read
     * place_id from it.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * TAG labels the Log.d lines for the chosen value and the raw update response.
     */
    String TAG="home_setting_auto_flash";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_one_page);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor= prefs.edit();

        // The back arrow and its label both call onBackPressed, so either one acts like the system
        // back key.
        ImageView img_navigate_before=findViewById(R.id.img_navigate_before);
        img_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        TextView text_navigate_before=findViewById(R.id.text_navigate_before);
        text_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        card1=findViewById(R.id.card1);
        card2=findViewById(R.id.card2);

        // Each card shares its handler with one radio button, so tapping the card or the radio
        // sends the same update.
        card1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                click_1();
            }
        });
        card2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                click_2();
            }
        });

        radio1=findViewById(R.id.radio1);
        radio2=findViewById(R.id.radio2);

        radio1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                click_1();
            }
        });

        radio2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                click_2();
            }
        });

        // A missing place_id falls back to an empty string, which is still sent to the server. The
        // load runs on every onCreate, so a recreated activity fetches the value again.
        place_id = prefs.getString("place_id","");
        load_one_page(place_id);

    }

    private void load_one_page(String place_id) {
        // The progress dialog cannot be cancelled, so the screen stays blocked until onResponse or
        // onFailure dismisses it.
        final SweetAlertDialog pDialog = new SweetAlertDialog(Set_one_page.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("โหลดข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager manager = new RetrofitManager(Set_one_page.this);

        retrofit2.Retrofit retrofit = manager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.load_one_page(place_id);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                // A non-2xx response closes the progress dialog and shows the server error. The
                // buttons keep their state.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // Concatenating with an empty string turns any JSON type into text, so
                            // both {"one_page":0} and {"one_page":"0"} give "0". A missing key
                            // makes get throw JSONException, which is handled below. Any value
                            // other than "0" or "1" leaves both radios unchanged.
                            String one_page=""+ jsonObject.get("one_page");
                            if (one_page.equals("0")){
                                // setChecked does not fire the OnClickListener set in onCreate, so
                                // showing the loaded value does not send an update back to the
                                // server.
                                radio1.setChecked(true);
                            }else if (one_page.equals("1")){
                                radio2.setChecked(true);
                            }
                        } catch (JSONException e) {
                            // This error dialog shadows the progress dialog, which is already
                            // dismissed, and its confirm listener closes only the error dialog.
                            final SweetAlertDialog pDialog = new SweetAlertDialog(Set_one_page.this,SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(""+e)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            pDialog.dismiss();
                                        }
                                    }).setCancelable(false);
                            pDialog.show();
                        }
                    }else {
                        final SweetAlertDialog pDialog = new SweetAlertDialog(Set_one_page.this,SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        pDialog.dismiss();
                                    }
                                }).setCancelable(false);
                        pDialog.show();
                    }
                } else {
                    new SweetAlertDialog(Set_one_page.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                new SweetAlertDialog(Set_one_page.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                // Connection failures and timeouts land here instead of in onResponse, so no
                // status code is available to show.
                pDialog.dismiss();
            }
        });

    }

    /**
     * Selects the first option: one_page becomes "0", radio1 is checked and radio2 is cleared
     * explicitly, then the value is sent. The radios change before the request, so they keep
     * showing the new choice even if the request fails. Tapping an option that is already selected
     * sends the same value again.
     */
    private  void click_1(){
        one_page="0";
        radio1.setChecked(true);
        radio2.setChecked(false);
        update_one_page_tb_place(one_page);
    }

    /**
     * Mirrors click_1 for the second option and sends "1".
     */
    private  void click_2(){
        one_page="1";
        radio1.setChecked(false);
        radio2.setChecked(true);
        update_one_page_tb_place(one_page);
    }

    /**
     * Posts the chosen value for the place. Only when the server answers with a success flag of
     * "1" does it pass the same value to CRUD_txt.re_create_one_page. place_id is read from prefs
     * again here instead of from the field set in onCreate, so the value stored at click time is
     * the one sent.
     */
    private void update_one_page_tb_place(String one_page) {
        String place_id = prefs.getString("place_id","");
        Log.d(TAG, "one_page "+one_page);

        final SweetAlertDialog pDialog = new SweetAlertDialog(Set_one_page.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("อัพเดทรายการ...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager manager = new RetrofitManager(Set_one_page.this);

        retrofit2.Retrofit retrofit = manager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.update_one_page_tb_place(one_page, place_id);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        Log.d(TAG, ""+response.body());
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // For example, {"success":1} and {"success":"1"} both become "1",
                            // while {"success":0} takes the else branch. A missing success key
                            // throws JSONException.
                            String success=""+jsonObject.get("success");
                            if (success.equals("1")){
                                CRUD_txt crud_txt = new CRUD_txt(Set_one_page.this);
                                crud_txt.re_create_one_page(one_page);
                            } else {
                                final SweetAlertDialog pDialog = new SweetAlertDialog(Set_one_page.this,SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(""+jsonObject.get("text"))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                            }
                                        }).setCancelable(false);
                                pDialog.show();
                            }
                        } catch (JSONException e) {
                            final SweetAlertDialog pDialog = new SweetAlertDialog(Set_one_page.this,SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(""+e)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            pDialog.dismiss();
                                        }
                                    }).setCancelable(false);
                            pDialog.show();
                        }
                    }else {
                        final SweetAlertDialog pDialog = new SweetAlertDialog(Set_one_page.this,SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        pDialog.dismiss();
                                    }
                                }).setCancelable(false);
                        pDialog.show();
                    }
                } else {
                    // For a non-2xx status only the code is shown, so a 500 appears after "Server
                    // error". The radios stay on the new choice.
                    new SweetAlertDialog(Set_one_page.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                new SweetAlertDialog(Set_one_page.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog.dismiss();
            }
        });

    }


}
