/*
 * Shows a screen where the user picks one of four car park calculation modes, saves that pick on
 * the server and opens a matching detail screen. onCreate reads place_id and cpfd_id from the
 * default shared preferences and wires the back controls, four radio buttons and four
 * RelativeLayout manage buttons. It then calls load_carpark_type_from_profile to set the first
 * selection from the server's stored mode. Each radio tap checks only its own radio, shows only
 * its paired manage button and sends a mode from "0" to "3" through
 * update_carpark_type_from_profile. Each manage button commits its radio's label under the shared
 * "title" preference key before starting its screen, and both network methods run asynchronously
 * behind a progress dialog that cannot be cancelled.
 */
package com.quadetix.genone.pame.menu_carpark;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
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
 * Fields are set in onCreate and then read by the click handlers and Retrofit callbacks. On
 * Android those callbacks run on the main thread, so they can change views directly.
 */
public class carpark_cal_list extends AppCompatActivity {


    /**
     * prefs and editor both point at the default preferences file. The one editor is reused, and
     * each commit() writes synchronously before the next statement runs.
     */
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    /**
     * The pairs match by index: radioN goes with btn_manageN and with mode "N-1", so radio1 is
     * mode "0" and radio4 is mode "3".
     */
    RadioButton radio1,radio2,radio3,radio4;
    RelativeLayout btn_manage1,btn_manage2,btn_manage3,btn_manage4;
    String TAG = carpark_cal_list.class.getSimpleName();
    /**
     * cpfd_id is read once in onCreate and passed to both network calls. place_id is read again
     * before each update.
     */
    private String carpark_type,carpark_onoff,place_id,cpfd_id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpark_cal_list);

        Resolution r = new Resolution();
        r.getWidth();
        r.getHeight();
        // A get_layout result of 1 locks landscape and 0 locks portrait. Any other value leaves
        // the orientation request unchanged.
        int Layout = r.get_layout(this);
        if (Layout == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        } else if (Layout == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }

        // A missing key yields "", and the requests below are still sent with that empty value.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        place_id = prefs.getString("place_id", "");
        cpfd_id = prefs.getString("cpfd_id","");

        // Both back controls, the icon and the text, call onBackPressed, so they act like the
        // system back key.
        ImageView img_navigate_before = (ImageView)findViewById(R.id.img_navigate_before);
        img_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView text_navigate_before = (TextView)findViewById(R.id.text_navigate_before);
        text_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        radio1 = (RadioButton)findViewById(R.id.radio1);
        radio2 = (RadioButton)findViewById(R.id.radio2);
        radio3 = (RadioButton)findViewById(R.id.radio3);
        radio4 = (RadioButton)findViewById(R.id.radio4);




        // This clears any label left from an earlier visit. "title" then holds a value only after
        // a manage button is tapped, because each button commits it again.
        editor.remove("title").commit();
        btn_manage1 = (RelativeLayout) findViewById(R.id.btn_manage1);
        btn_manage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is committed before startActivity, so the stored value is already
                // written when the next screen starts.
                Intent i  = new Intent(carpark_cal_list.this,CarparkStatic.class);
                editor.putString("title",radio1.getText().toString()).commit();
                startActivity(i);
                // The slide animation is set right after startActivity so it applies to that
                // transition.
                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
            }
        });

        btn_manage2 = (RelativeLayout) findViewById(R.id.btn_manage2);
        btn_manage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i  = new Intent(carpark_cal_list.this,CarparkDynamic.class);
                editor.putString("title",radio2.getText().toString()).commit();
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
            }
        });

        btn_manage3 = (RelativeLayout) findViewById(R.id.btn_manage3);
        btn_manage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i  = new Intent(carpark_cal_list.this,CarparkLumpsum.class);
                editor.putString("title",radio3.getText().toString()).commit();
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
            }
        });

        btn_manage4 = (RelativeLayout) findViewById(R.id.btn_manage4);
        btn_manage4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i  = new Intent(carpark_cal_list.this,CarparkStaticLumpsum.class);
                editor.putString("title",radio4.getText().toString()).commit();
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
            }
        });

        // A tap always sends an update, even on an already checked radio, so tapping the same one
        // again makes another request.
        radio1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four radios are set explicitly so that exactly one is checked after the tap.
                radio1.setChecked(true);
                radio2.setChecked(false);
                radio3.setChecked(false);
                radio4.setChecked(false);

                // Only the manage button paired with the checked radio stays visible. The other
                // three are GONE, so they take no layout space.
                btn_manage1.setVisibility(View.VISIBLE);
                btn_manage2.setVisibility(View.GONE);
                btn_manage3.setVisibility(View.GONE);
                btn_manage4.setVisibility(View.GONE);

                // The UI switches before the server answers. If the update is rejected, the stored
                // mode is loaded again once the message is confirmed.
                carpark_type = "0";
                update_carpark_type_from_profile(cpfd_id,carpark_type);

            }
        });

        radio2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radio1.setChecked(false);
                radio2.setChecked(true);
                radio3.setChecked(false);
                radio4.setChecked(false);

                btn_manage1.setVisibility(View.GONE);
                btn_manage2.setVisibility(View.VISIBLE);
                btn_manage3.setVisibility(View.GONE);
                btn_manage4.setVisibility(View.GONE);
                carpark_type = "1";
                update_carpark_type_from_profile(cpfd_id,carpark_type);

            }
        });

        radio3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radio1.setChecked(false);
                radio2.setChecked(false);
                radio3.setChecked(true);
                radio4.setChecked(false);

                btn_manage1.setVisibility(View.GONE);
                btn_manage2.setVisibility(View.GONE);
                btn_manage3.setVisibility(View.VISIBLE);
                btn_manage4.setVisibility(View.GONE);
                carpark_type = "2";
                update_carpark_type_from_profile(cpfd_id,carpark_type);

            }
        });

        radio4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler also logs the tap. Apart from that it follows the same pattern as
                // the other three, with mode "3".
                Log.d(TAG,"radio4.setOnClick");
                radio1.setChecked(false);
                radio2.setChecked(false);
                radio3.setChecked(false);
                radio4.setChecked(true);

                btn_manage1.setVisibility(View.GONE);
                btn_manage2.setVisibility(View.GONE);
                btn_manage3.setVisibility(View.GONE);
                btn_manage4.setVisibility(View.VISIBLE);
                carpark_type = "3";
                update_carpark_type_from_profile(cpfd_id,carpark_type);

            }
        });

        // The initial load starts last, after all fields and listeners are bound. Its callback
        // writes to radio1..4 and btn_manage1..4, which must be assigned by then.
        load_carpark_type_from_profile(cpfd_id);

    }

    /**
     * Gets the stored mode for cpfd_id and applies it with the same check-and-visibility pattern
     * as the radio handlers. It does not send an update, so loading never writes back to the
     * server.
     */
    private void load_carpark_type_from_profile(String cpfd_id)
    {
        // The progress dialog cannot be cancelled, so the screen stays blocked until onResponse or
        // onFailure dismisses it.
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("\u0e42\u0e2b\u0e25\u0e14\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();
        // A new RetrofitManager and a new ApiInterface proxy are built on every call.
        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        final ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.load_carpark_type_from_profile(cpfd_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The progress dialog is closed before the body is checked. An HTTP error status
                // shows its code, and the layout's default state stays as it is.
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // Adding "" turns any JSON value into text, so both {"carpark_type":2}
                            // and {"carpark_type":"2"} give "2" and select radio3. get() throws
                            // JSONException when the key is missing. Values other than "0" to "3"
                            // match no branch and leave the views as they are.
                            String carpark_onoff = "" + jsonObject.get("carpark_type");
                            if(carpark_onoff.equals("0"))
                            {
                                radio1.setChecked(true);
                                radio2.setChecked(false);
                                radio3.setChecked(false);
                                radio4.setChecked(false);

                                btn_manage1.setVisibility(View.VISIBLE);
                                btn_manage2.setVisibility(View.GONE);
                                btn_manage3.setVisibility(View.GONE);
                                btn_manage4.setVisibility(View.GONE);

                            }
                            else if(carpark_onoff.equals("1"))
                            {
                                radio1.setChecked(false);
                                radio2.setChecked(true);
                                radio3.setChecked(false);
                                radio4.setChecked(false);

                                btn_manage1.setVisibility(View.GONE);
                                btn_manage2.setVisibility(View.VISIBLE);
                                btn_manage3.setVisibility(View.GONE);
                                btn_manage4.setVisibility(View.GONE);
                            }

                            else if(carpark_onoff.equals("2"))
                            {
                                radio1.setChecked(false);
                                radio2.setChecked(false);
                                radio3.setChecked(true);
                                radio4.setChecked(false);

                                btn_manage1.setVisibility(View.GONE);
                                btn_manage2.setVisibility(View.GONE);
                                btn_manage3.setVisibility(View.VISIBLE);
                                btn_manage4.setVisibility(View.GONE);
                            }

                            else if(carpark_onoff.equals("3"))
                            {
                                radio1.setChecked(false);
                                radio2.setChecked(false);
                                radio3.setChecked(false);
                                radio4.setChecked(true);

                                btn_manage1.setVisibility(View.GONE);
                                btn_manage2.setVisibility(View.GONE);
                                btn_manage3.setVisibility(View.GONE);
                                btn_manage4.setVisibility(View.VISIBLE);
                            }



                        } catch (JSONException e) {

                            // This local pDialog hides the captured progress dialog of the same
                            // name. The confirm listener dismisses this error dialog, and the
                            // progress dialog is already closed.
                            final SweetAlertDialog pDialog = new SweetAlertDialog(carpark_cal_list.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("\u0e02\u0e49\u0e2d\u0e1c\u0e34\u0e14\u0e1e\u0e25\u0e32\u0e14")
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
                    } else {
                        // A successful status with a null body closes only the error dialog. The
                        // selection keeps whatever state the layout started with.
                        final SweetAlertDialog pDialog = new SweetAlertDialog(carpark_cal_list.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("\u0e02\u0e49\u0e2d\u0e1c\u0e34\u0e14\u0e1e\u0e25\u0e32\u0e14")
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
                    // For a non-2xx status the number from response.code(), such as 500, is added
                    // to the message. The activity stays open, unlike in the update path.
                    new SweetAlertDialog(carpark_cal_list.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("\u0e02\u0e49\u0e2d\u0e1c\u0e34\u0e14\u0e1e\u0e25\u0e32\u0e14")
                            .setContentText("\u0e40\u0e0b\u0e34\u0e23\u0e4c\u0e1f\u0e40\u0e27\u0e2d\u0e23\u0e4c\u0e02\u0e31\u0e14\u0e02\u0e49\u0e2d\u0e07 \n Server error " + response.code())
                            .show();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On a connection failure the error dialog is shown first and the progress dialog
                // is dismissed after it, so both paths end with the progress dialog closed.
                new SweetAlertDialog(carpark_cal_list.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("\u0e02\u0e49\u0e2d\u0e1c\u0e34\u0e14\u0e1e\u0e25\u0e32\u0e14")
                        .setContentText("\u0e44\u0e21\u0e48\u0e2a\u0e32\u0e21\u0e32\u0e23\u0e16\u0e15\u0e34\u0e14\u0e15\u0e48\u0e2d\u0e40\u0e0b\u0e34\u0e23\u0e4c\u0e1f\u0e40\u0e27\u0e2d\u0e23\u0e4c\u0e44\u0e14\u0e49 \n Server no connection")
                        .show();
                pDialog.dismiss();
            }
        });


    }



    /**
     * Sends cpfd_id, the chosen mode and the current place_id. A reply whose "success" reads "1"
     * shows nothing more. A rejected reply reloads the stored mode after confirmation. Unparsable
     * JSON, an HTTP error status or a connection failure close the activity after confirmation. A
     * null body only shows a message.
     */
    private void update_carpark_type_from_profile(String cpfd_id,String carpark_type)
    {
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("\u0e2d\u0e31\u0e1e\u0e40\u0e14\u0e17\u0e23\u0e32\u0e22\u0e01\u0e32\u0e23...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();
        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        // place_id is read from preferences again here, so each update sends the value stored at
        // tap time and not the one read in onCreate.
        place_id = prefs.getString("place_id", "");
        final ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.update_carpark_type_from_profile(cpfd_id,carpark_type,place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // The same text conversion applies: 1 and "1" both count as success,
                            // and any other value, such as 0, shows the server's "text" field. A
                            // missing "success" or "text" key throws and lands in the
                            // JSONException branch, which closes the screen.
                            String success = ""+jsonObject.get("success");
                            if(!success.equals("1")){
                                final SweetAlertDialog pDialog = new SweetAlertDialog(carpark_cal_list.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("\u0e02\u0e49\u0e2d\u0e1c\u0e34\u0e14\u0e1e\u0e25\u0e32\u0e14")
                                        .setContentText(""+jsonObject.get("text"))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                                // Reloading resets the radios and manage buttons to
                                                // the server's stored mode, undoing the switch the
                                                // tap had already shown.
                                                load_carpark_type_from_profile(cpfd_id);
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }

                        } catch (JSONException e) {

                            // pDialog2 is a separate name because pDialog is captured from the
                            // enclosing method for the dismiss call above.
                            final SweetAlertDialog pDialog2 = new SweetAlertDialog(carpark_cal_list.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog2.setTitleText("\u0e02\u0e49\u0e2d\u0e1c\u0e34\u0e14\u0e1e\u0e25\u0e32\u0e14")
                                    .setContentText(""+e)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            pDialog2.dismiss();
                                            // After an unparsable reply the screen closes on
                                            // confirmation instead of reloading, so the user goes
                                            // back to the previous screen.
                                            finish();
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog2.show();
                        }
                    } else {
                        // A null body only closes the message. There is no reload, so the radio
                        // the user tapped stays checked.
                        final SweetAlertDialog pDialog2 = new SweetAlertDialog(carpark_cal_list.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog2.setTitleText("\u0e02\u0e49\u0e2d\u0e1c\u0e34\u0e14\u0e1e\u0e25\u0e32\u0e14")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        pDialog2.dismiss();
                                    }
                                })
                                .setCancelable(false);
                        pDialog2.show();
                    }
                } else {
                    // An HTTP error status during an update closes the screen after confirmation,
                    // while the same case in the load path leaves it open.
                    final SweetAlertDialog pDialog = new SweetAlertDialog(carpark_cal_list.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("\u0e02\u0e49\u0e2d\u0e1c\u0e34\u0e14\u0e1e\u0e25\u0e32\u0e14")
                            .setContentText("\u0e40\u0e0b\u0e34\u0e23\u0e4c\u0e1f\u0e40\u0e27\u0e2d\u0e23\u0e4c\u0e02\u0e31\u0e14\u0e02\u0e49\u0e2d\u0e07 \n Server error " + response.code())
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

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Here the progress dialog is dismissed before the error dialog is built.
                // Confirming the error then finishes the activity.
                pDialog.dismiss();
                final SweetAlertDialog pDialog2 = new SweetAlertDialog(carpark_cal_list.this, SweetAlertDialog.ERROR_TYPE);
                pDialog2.setTitleText("\u0e02\u0e49\u0e2d\u0e1c\u0e34\u0e14\u0e1e\u0e25\u0e32\u0e14")
                        .setContentText("\u0e44\u0e21\u0e48\u0e2a\u0e32\u0e21\u0e32\u0e23\u0e16\u0e15\u0e34\u0e14\u0e15\u0e48\u0e2d\u0e40\u0e0b\u0e34\u0e23\u0e4c\u0e1f\u0e40\u0e27\u0e2d\u0e23\u0e4c\u0e44\u0e14\u0e49 \n Server no connection")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                pDialog2.dismiss();
                                finish();
                            }
                        })
                        .setCancelable(false);
                pDialog2.show();
            }
        });


    }
}
