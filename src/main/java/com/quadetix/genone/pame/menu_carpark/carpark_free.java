/*
 * Shows the free-parking setting for the place stored in default preferences, and turns one button
 * into either an add or an edit entry point depending on the server reply. Each onResume reads
 * place_id and cpfd_id and calls load_carpark_free, so returning from carpark_free_manage reloads
 * the screen. load_carpark_free sends the request through Retrofit and blocks input with a
 * progress dialog. In onResponse it either fills text_show and wires btn_add to open
 * carpark_free_manage with type insert or update, or shows an error dialog whose confirm closes
 * this screen. The view fields are bound in onCreate, which runs before the first request.
 */
package com.quadetix.genone.pame.menu_carpark;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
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

public class carpark_free extends AppCompatActivity {
    String TAG = "carpark_free";
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Copied from default preferences on every resume; a missing key gives an empty string, which
     * is still sent to the server.
     */
    private String place_id, cpfd_id;
    TextView text_show;
    /**
     * No click listener is set on btn_add in this class until a load succeeds with count 0 or 1.
     */
    RelativeLayout btn_add;
    TextView text_add;
    ImageView img_add;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpark_free);

        Resolution r = new Resolution();
        r.getWidth();
        r.getHeight();
        // The result of get_layout picks the orientation: 1 forces landscape, 0 forces portrait,
        // and any other value leaves the orientation unchanged.
        int _layout = r.get_layout(carpark_free.this);
        if (_layout == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (_layout == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The back arrow and its label both call onBackPressed, so either one closes this screen
        // like the system back key.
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

        text_show = (TextView)findViewById(R.id.text_show);
        btn_add = (RelativeLayout)findViewById(R.id.btn_add);
        text_add = (TextView)findViewById(R.id.text_add);
        img_add = (ImageView)findViewById(R.id.img_add);
    }

    @Override
    protected void onResume() {
        // Preferences are read here rather than in onCreate, so values present at each return to
        // this screen are used.
        prefs = PreferenceManager.getDefaultSharedPreferences(carpark_free.this);
        editor = prefs.edit();
        place_id = prefs.getString("place_id","");
        cpfd_id = prefs.getString("cpfd_id","");
        // The load runs on every resume, including the first one right after onCreate, so a record
        // saved in carpark_free_manage appears once that screen finishes.
        load_carpark_free(place_id,cpfd_id);
        super.onResume();
    }

    /**
     * Fetches the current setting for the given ids and applies the JSON reply to the views or to
     * a dialog; Retrofit delivers the callback results on the main thread.
     */
    private void load_carpark_free(String place_id,String cpfd_id) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(carpark_free.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("โหลดข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        // Non-cancelable, so the user cannot close it; only onResponse or onFailure dismisses it.
        pDialog.setCancelable(false);
        pDialog.show();

        // A new RetrofitManager and api proxy are built for each load, and enqueue sends the
        // request asynchronously.
        RetrofitManager retrofitManager =new RetrofitManager(carpark_free.this);
        Retrofit retrofit = retrofitManager.getRetrofit();;
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call;
        call = api.load_carpark_free(place_id,cpfd_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The progress dialog is closed first, so each outcome below leaves only its own
                // dialog on screen.
                pDialog.dismiss();
                if(response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // get throws JSONException when the key is missing. Appending an empty
                            // string turns a number or a string into text, so a reply of 1 or "1"
                            // both equal "1".
                            String success = jsonObject.get("success")+"";
                            if(success.equals("1")){
                                String count = jsonObject.get("count")+"";
                                // count selects the mode: "0" means no record yet and keeps the
                                // add look, and "1" means one record that the button will edit.
                                // Any other value matches neither branch and leaves text_show and
                                // btn_add as they were.
                                if(count.equals("0")){
                                    text_show.setText(jsonObject.get("text")+"");
                                    // setOnClickListener replaces any earlier listener, so after a
                                    // reload the button follows only the latest reply.
                                    btn_add.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent intent = new Intent(carpark_free.this, carpark_free_manage.class);
                                            intent.putExtra("type","insert");
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        }
                                    });
                                }else if(count.equals("1")){
                                    // The values are kept in finals so the listener can pass them
                                    // to the edit screen later; all three keys must be present, or
                                    // the catch below runs.
                                    final String cf_id = jsonObject.get("cf_id")+"";
                                    final String name_free = jsonObject.get("name_free")+"";
                                    final String time = jsonObject.get("time")+"";
                                    text_show.setText(jsonObject.get("text")+"");
                                    // Hiding the add icon and changing the label marks the button
                                    // as edit mode.
                                    img_add.setVisibility(View.GONE);
                                    text_add.setText("แก้ไข");
                                    btn_add.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent intent = new Intent(carpark_free.this, carpark_free_manage.class);
                                            intent.putExtra("cf_id",cf_id);
                                            intent.putExtra("name_free",name_free);
                                            intent.putExtra("time",time);
                                            // type update makes carpark_free_manage prefill its
                                            // inputs from these extras and send its update
                                            // request.
                                            intent.putExtra("type","update");
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        }
                                    });
                                }

                            }else{
                                // The server answered but refused. Its text is shown, and
                                // confirming finishes this activity. This local pDialog shadows
                                // the progress dialog, so the listener dismisses the error dialog
                                // itself.
                                final SweetAlertDialog pDialog = new SweetAlertDialog(carpark_free.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด").setContentText(jsonObject.get("text") + "").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        finish();
                                        pDialog.dismiss();
                                    }
                                }).setCancelable(false);
                                pDialog.show();
                            }
                        } catch (JSONException e) {
                            // A malformed body or a missing key lands here, and the exception text
                            // is shown as the message.
                            final SweetAlertDialog pDialog = new SweetAlertDialog(carpark_free.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด").setContentText(e + "").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    finish();
                                    pDialog.dismiss();
                                }
                            }).setCancelable(false);
                            pDialog.show();
                        }
                    }else{
                        // A successful status with no body is treated as an error and also closes
                        // the screen on confirm.
                        final SweetAlertDialog pDialog = new SweetAlertDialog(carpark_free.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด").setContentText("Returned empty response").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                finish();
                                pDialog.dismiss();
                            }
                        }).setCancelable(false);
                        pDialog.show();
                    }
                } else {
                    // For a non-2xx status the HTTP code is appended to the message; for example,
                    // status 500 ends the text with Server error 500.
                    final SweetAlertDialog pDialog = new SweetAlertDialog(carpark_free.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด").setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code()).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            finish();
                            pDialog.dismiss();
                        }
                    }).setCancelable(false);
                    pDialog.show();
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // onFailure covers network errors and replies that cannot be converted. The
                // progress dialog is closed before the connection error dialog opens.
                pDialog.dismiss();
                final SweetAlertDialog pDialog = new SweetAlertDialog(carpark_free.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("ข้อผิดพลาด").setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้"+" \n Server no connection").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        finish();
                        pDialog.dismiss();
                    }
                }).setCancelable(false);
                pDialog.show();
            }
        });
    }
}
