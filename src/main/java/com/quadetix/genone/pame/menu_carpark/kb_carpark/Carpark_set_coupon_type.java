/*
 * Lets the user pick one of two coupon types for the place whose id is in the default preferences,
 * and opens the coupon list screen for that type. On creation it clears the coupon keys left in
 * preferences, then loads the saved type from the server. It checks the matching radio button and
 * shows only that type's manage button. Picking a radio button stores "0" or "1" under coupon_type
 * and sends it to the server, and a successful reply relaunches the screen. A restart relaunches
 * it too, so coming back from the list screen also clears the keys and reloads from the server.
 */
package com.quadetix.genone.pame.menu_carpark.kb_carpark;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

public class Carpark_set_coupon_type extends AppCompatActivity {

    /**
     * One editor is made in onCreate and shared by every click handler; each write is committed at
     * once, so the value is on disk before the next screen starts.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Read once in onCreate; it is an empty string when no place_id was ever stored, and that
     * empty value is still sent to the server.
     */
    String place_id;

    RelativeLayout btn_manage1, btn_manage2;
    RadioButton radio1,radio2;

    /**
     * Set only by the radio handlers, to "0" or "1", before it is stored and sent.
     */
    String coupon_type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpark_set_coupon_type);

        Resolution resolution = new Resolution();
        resolution.getWidth();
        resolution.getHeight();

        int layout = resolution.get_layout(this);

        // Any layout value other than 0 or 1 leaves the orientation as the system decides.
        if (layout == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (layout == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The back arrow and the back text both act like the system back button.
        ImageView imgNavigateBefore = (ImageView) findViewById(R.id.img_navigate_before);
        imgNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });



        final TextView textNavigateBefore = (TextView) findViewById(R.id.text_navigate_before);
        textNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        // Read before the keys below are removed, because place_id is not one of them.
        place_id = prefs.getString("place_id", "");

        // Runs on every creation, including each relaunch from onRestart, so every return to this
        // screen starts with no coupon_type, hour, money, name or id stored.
        editor.remove("coupon_type").commit();
        editor.remove("hour").commit();
        editor.remove("money").commit();
        editor.remove("name").commit();
        editor.remove("id").commit();

        radio1 = (RadioButton)findViewById(R.id.radio1);
        radio2 = (RadioButton)findViewById(R.id.radio2);

        btn_manage1 = (RelativeLayout) findViewById(R.id.btn_manage1);
        // Both manage buttons open the same list screen; only the coupon_type value written just
        // before starting it tells them apart.
        btn_manage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putString( "coupon_type", "0").commit();

                Intent intent = new Intent(Carpark_set_coupon_type.this, Carpark_standard_discount_coupon_list.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        btn_manage2 = (RelativeLayout) findViewById(R.id.btn_manage2);
        btn_manage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putString( "coupon_type", "1").commit();

                Intent intent = new Intent(Carpark_set_coupon_type.this, Carpark_standard_discount_coupon_list.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        // Picking a type updates the screen at once, before the server answers; if the update
        // succeeds, the relaunch redraws it from the server's value.
        radio1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The other button is cleared here by hand so that only one of the two stays
                // checked.
                radio2.setChecked(false);

                btn_manage1.setVisibility(View.VISIBLE);
                btn_manage2.setVisibility(View.GONE);


                coupon_type = "0";

                editor.putString("coupon_type", coupon_type).commit();
                // Sent under the key "coupon_type_cal"; on a network failure the screen and the
                // stored coupon_type keep the new choice, even though the server was not updated.
                update_carpark_standard_config("coupon_type_cal", place_id, coupon_type);
            }
        });

        radio2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radio1.setChecked(false);

                btn_manage1.setVisibility(View.GONE);
                btn_manage2.setVisibility(View.VISIBLE);

                coupon_type = "1";

                editor.putString("coupon_type", coupon_type).commit();
                update_carpark_standard_config("coupon_type_cal", place_id, coupon_type);
            }
        });

        // Runs last, once both radio buttons and both manage buttons are found, because the reply
        // handler sets their state.
        load_carpark_standard_config(place_id);

    }


    // Relaunches this screen so its data is reloaded
    @Override
    public void onRestart() {
        // Android also calls this when the user comes back from the list screen, so each return
        // rebuilds the screen with a fresh server load.
        super.onRestart();

        Intent i = new Intent(Carpark_set_coupon_type.this, Carpark_set_coupon_type.class);
        startActivity(i);
        finish();
    }


    private void load_carpark_standard_config(String place_id) {
        // The progress dialog cannot be cancelled, so the screen stays blocked until the request
        // succeeds or fails.
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("โหลดข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        final RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();

        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.load_carpark_standard_config(place_id);

        // The request runs in the background; Retrofit on Android delivers both callbacks on the
        // main thread, so they can touch the views directly.
        call.enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The dialog is dismissed before any check, so a non-2xx response closes it and
                // shows the server error.
                pDialog.dismiss();

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());

                            // Prefixing with "" turns a number or a string into the same text:
                            // both {"success":1} and {"success":"1"} give "1"; a missing key
                            // throws JSONException and lands in the catch below.
                            String success = "" + jsonObject.get("success");

                            if (success.equals("1")) {

                                // Any value other than "0" or "1" leaves the radio buttons and
                                // manage buttons as the layout inflated them.
                                String carpark_discount_coupon_type_cal = "" + jsonObject.get("carpark_discount_coupon_type_cal");

                                if(carpark_discount_coupon_type_cal.equals("0")) {
                                    btn_manage1.setVisibility(View.VISIBLE);
                                    btn_manage2.setVisibility(View.GONE);

                                    radio1.setChecked(true);
                                    radio2.setChecked(false);
                                }
                                else if(carpark_discount_coupon_type_cal.equals("1")) {
                                    btn_manage1.setVisibility(View.GONE);
                                    btn_manage2.setVisibility(View.VISIBLE);

                                    radio1.setChecked(false);
                                    radio2.setChecked(true);
                                }

                            } else if (success.equals("0")) {
                                // The server's own message is shown, and confirming closes this
                                // screen rather than leaving it with no loaded type.
                                String text = "" + jsonObject.get("text");
                                final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_set_coupon_type.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(text)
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
                        } catch (JSONException e) {
                            // A malformed body or a missing key ends here; the exception text is
                            // shown and the screen stays open.
                            final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_set_coupon_type.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText("" + e)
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
                        // A 2xx reply with no body gets its own message, separate from a parse
                        // error.
                        final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_set_coupon_type.this, SweetAlertDialog.ERROR_TYPE);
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
                    // This dialog has no confirm handler, so closing it leaves the screen open
                    // with the type as the layout inflated it.
                    new SweetAlertDialog(Carpark_set_coupon_type.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                new SweetAlertDialog(Carpark_set_coupon_type.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();

                // The error dialog is shown before the progress dialog is dismissed, so the user
                // is never left with no dialog while the screen is still blocked.
                pDialog.dismiss();

            }
        });
    }

    /**
     * Sends one setting for the place and reacts to the reply; unlike the load, it shows no
     * progress dialog, so the user can keep tapping while it is in flight.
     */
    private void update_carpark_standard_config(String param, String place_id, String check) {
        final RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();

        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.update_carpark_standard_config(param, place_id, check, "");

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A reply that arrives after an earlier update has relaunched the screen is for a
                // finished copy: it neither relaunches again nor shows a dialog.
                if (isFinishing()) return;

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());

                            String success = "" + jsonObject.get("success");

                            if (success.equals("1")) {

                                // A successful save relaunches the screen, which reloads the type
                                // from the server, so the display matches what was actually
                                // stored.
                                onRestart();

                            } else if (success.equals("0")) {
                                // The server refused the change; confirming closes the screen,
                                // just as a failed load does.
                                String text = "" + jsonObject.get("text");
                                final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_set_coupon_type.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(text)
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
                        } catch (JSONException e) {
                            // The reply could not be parsed, so whether the change was saved is
                            // unknown; the screen stays showing the local choice.
                            final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_set_coupon_type.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText("" + e)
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
                        final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_set_coupon_type.this, SweetAlertDialog.ERROR_TYPE);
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
                    // The server kept the old type, so confirming redraws the screen from it.
                    final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_set_coupon_type.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    pDialog.dismiss();

                                    onRestart();
                                }
                            })
                            .setCancelable(false);
                    pDialog.show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Taken with the check in onResponse, this stops a late failure from opening a
                // dialog on a copy of the screen that is already closing.
                if (isFinishing()) return;
                new SweetAlertDialog(Carpark_set_coupon_type.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
            }
        });
    }

}
