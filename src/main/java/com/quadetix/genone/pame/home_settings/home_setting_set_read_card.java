/*
 * Lets the user pick one of five ways of reading an ID card and switch card reading on or off. The
 * screen is pre-filled from a JSON config read through CRUD_txt. Picking option 0 or 4, or
 * toggling the switch, sends the value to the server and rewrites the local config only after a
 * success reply. Options 1, 2 and 3 instead write routing keys into the default SharedPreferences
 * and open another screen, and onResume clears two of those keys. Blocking helpers copy an asset
 * to disk and poll flags that a location-settings callback sets.
 */
package com.quadetix.genone.pame.home_settings;

import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.quadetix.genone.pame.AndroidInfo;
import com.quadetix.genone.pame.ApiInterface;
import com.quadetix.genone.pame.BackgroundApp;
import com.quadetix.genone.pame.CRUD_txt;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;
import com.quadetix.genone.pame.RetrofitManager;
import com.quadetix.genone.pame.Test_RD_Card_Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Each option row has a radio, a card and a label, and they share one click_ method per option.
 * The fields from NAVersion down belong to the card-reader and location-settings helpers near the
 * end of the class.
 */
public class home_setting_set_read_card extends AppCompatActivity {
    /**
     * Passed to startResolutionForResult, so the result of the system location-settings dialog
     * comes back tagged with request code 2.
     */
    public static final int REQUEST_CHECK_SETTINGS = 2;
    public static final int MY_PERMISSIONS = 1;
    String TAG = "home_setting_set_read_card";
    RadioButton radio1;
    RadioButton radio2;
    RadioButton radio3;
    RadioButton radio4;
    RadioButton radio5;
    RadioButton radio_rd;
    CardView card1;
    CardView card2;
    CardView card3;
    CardView card4;
    CardView card5;
    CardView card_rd;
    TextView text1;
    TextView text2;
    TextView text3;
    TextView text4;
    TextView text5;
    TextView text_rd;
    /**
     * The last chosen option as a string, "0" to "4" for radio1 to radio5. Each click_ method sets
     * it before anything else uses it.
     */
    String id_card_camera;
    SharedPreferences prefs;
    /**
     * Opened once in onCreate and reused by every method; each write path ends with commit(), so
     * the values are on disk before the next screen starts.
     */
    SharedPreferences.Editor editor;
    SweetAlertDialog pDialog;
    SwitchCompat switch_enable_disable;
    RelativeLayout btn_manage;
    TextView text_show_card_reader;
    EditText input_device_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get_layout picks the layout: 1 gives the landscape layout and landscape lock, 0 the
        // portrait ones. The findViewById calls below need one of the two branches to have set a
        // content view.
        Resolution r = new Resolution();
        int layout = r.get_layout(home_setting_set_read_card.this);
        r.getWidth();
        r.getHeight();
        if (layout == 1) {
            setContentView(R.layout.home_setting_set_read_card_l);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (layout == 0) {
            setContentView(R.layout.home_setting_set_read_card);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The back arrow and its label both call onBackPressed, so they act like the system Back
        // button.
        ImageView img_navigate_before = findViewById(R.id.img_navigate_before);
        img_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView text_navigate_before = findViewById(R.id.text_navigate_before);
        text_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The same default preferences are read by other screens through the keys "page",
        // "page_round", "page_sub", "id_card_camera" and "user_id".
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();


        radio1 = findViewById(R.id.radio1);
        radio2 = findViewById(R.id.radio2);
        radio3 = findViewById(R.id.radio3);
        radio4 = findViewById(R.id.radio4);
        radio5 = findViewById(R.id.radio5);
        radio_rd = findViewById(R.id.radio_rd);
        card1 = findViewById(R.id.card1);
        card2 = findViewById(R.id.card2);
        card3 = findViewById(R.id.card3);
        card4 = findViewById(R.id.card4);
        card5 = findViewById(R.id.card5);
        card_rd = findViewById(R.id.card_rd);
        text1 = findViewById(R.id.text1);
        text2 = findViewById(R.id.text2);
        text3 = findViewById(R.id.text3);
        text4 = findViewById(R.id.text4);
        text5 = findViewById(R.id.text5);
        text_rd = findViewById(R.id.text_rd);
        switch_enable_disable = findViewById(R.id.switch_enable_disable);
        btn_manage = findViewById(R.id.btn_manage);

        CRUD_txt crud_txt = new CRUD_txt(this);
        // read_home returns a JSON string. id_card_camera 0 to 4 checks radio1 to radio5, and any
        // other value leaves every radio unchecked. id_card_reader_on_off 0 hides the manage
        // button and 1 shows it.
        String config = crud_txt.read_home();
        try {

            JSONObject jsonObject_txt = new JSONObject(config);
            // Appending "" turns either a JSON number or a JSON string into text, so both 2 and
            // "2" parse to 2 and check radio3.
            String ss = jsonObject_txt.get("id_card_camera") + "";
            int id_card_camera = Integer.parseInt(ss);
            int id_card_reader_on_off = Integer.parseInt(jsonObject_txt.get("id_card_reader_on_off") + "");
            if (id_card_camera == 0) {
                radio1.setChecked(true);
            } else if (id_card_camera == 1) {
                radio2.setChecked(true);
            } else if (id_card_camera == 2) {
                radio3.setChecked(true);
            } else if (id_card_camera == 3) {
                radio4.setChecked(true);
            } else if (id_card_camera == 4) {
                radio5.setChecked(true);
            }

            if (id_card_reader_on_off == 0) {
                switch_enable_disable.setChecked(false);
                btn_manage.setVisibility(View.GONE);
            } else if (id_card_reader_on_off == 1) {
                switch_enable_disable.setChecked(true);
                btn_manage.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            // A missing key, a non-numeric value or malformed JSON lands here and is shown as a
            // toast. The listeners below are still attached because the catch does not return.
            Toast.makeText(this, "e = " + e, Toast.LENGTH_SHORT).show();
        }
        // Radios, cards and labels all route to the shared click_ methods, so the radio state and
        // the server update stay the same whichever view was tapped.
        radio1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click_1();
            }
        });
        radio2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                click_2();
            }
        });
        radio3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click_3();
            }
        });
        radio4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click_4();
            }
        });
        radio5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click_5();
            }
        });

        card1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click_1();
            }
        });
        card2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click_2();
            }
        });
        card3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click_3();
            }
        });
        card4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click_4();
            }
        });
        card5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click_5();
            }
        });
        // The extra card only opens the test activity; it does not change id_card_camera or any
        // radio.
        card_rd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click_rd();
            }
        });

        text1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click_1();
            }
        });
        text2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                click_2();
            }
        });
        text3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click_3();
            }
        });

        text5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click_5();
            }
        });

        // By the time onClick runs, isChecked already holds the new state. For example, turning
        // the switch on gives "1", shows the manage button and sends "1". The button's visibility
        // changes at once, but the stored config changes only when the server replies with
        // success.
        switch_enable_disable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String check;
                if (switch_enable_disable.isChecked()) {
                    check = "1";
                } else {
                    check = "0";
                }

                if (check.equals("1")) {
                    btn_manage.setVisibility(View.VISIBLE);
                } else {
                    btn_manage.setVisibility(View.GONE);
                }
                update_id_card_reader_on_off(check);


            }
        });

        // Opens the screen that selects a specific card reader, with the same slide animation the
        // other navigations use.
        btn_manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(home_setting_set_read_card.this, home_setting_select_reader_card.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

    }

    /**
     * Sends the on/off value with the saved user_id and the Android ID through Retrofit. A
     * non-cancellable progress dialog stays up until either callback runs. On a success reply it
     * rewrites the local on/off value through CRUD_txt; any other outcome ends in popup_error.
     */
    private void update_id_card_reader_on_off(String check) {

        // An empty string is sent when no user_id has been saved.
        String user_id = prefs.getString("user_id", "");
        AndroidInfo a = new AndroidInfo(home_setting_set_read_card.this);
        String mac = a.getAndroidId();

        // This local dialog hides the pDialog field and is captured by both callbacks, which
        // dismiss it before doing anything else.
        final SweetAlertDialog pDialog = new SweetAlertDialog(home_setting_set_read_card.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("อัพเดทรายการ...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(home_setting_set_read_card.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.update_id_card_reader_on_off(check, user_id, mac);
        // enqueue returns at once; on Android, Retrofit delivers the callbacks on the main thread,
        // so they can touch views and start dialogs.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();

                // Errors are checked in layers: a non-2xx HTTP status, then a null body, then JSON
                // that fails to parse or lacks the keys, then a success value other than "1".
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        Log.d(TAG, "" + response.body());
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // Prefixing "" makes both a numeric 1 and the string "1" compare equal
                            // to "1". A missing "success" or "text" key throws JSONException,
                            // which the catch below turns into an error popup.
                            String success = "" + jsonObject.get("success");
                            String text = "" + jsonObject.get("text");
                            if (success.equals("1")) {
                                CRUD_txt crud_txt = new CRUD_txt(home_setting_set_read_card.this);
                                crud_txt.re_create_card_reader_on_off(check);
                                // get_qrcode_scan is only logged here; its result does not affect
                                // the flow.
                                Log.d(TAG, "" + crud_txt.get_qrcode_scan());

                            } else {
                                popup_error(text + "\n");
                            }


                        } catch (Exception e) {
                            popup_error(e + "\n");
                        }
                    } else {
                        popup_error("Returned empty response");
                    }
                } else {
                    popup_error("! response.isSuccessful()\n");
                }
            }

            // Runs when no HTTP response arrives at all, such as a network failure, and shows a
            // fixed message in place of the exception.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pDialog.dismiss();
                popup_error("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection");
            }
        });
    }


    /**
     * Each time this screen comes back to the front, the "page" and "page_round" routing keys
     * written by click_2 to click_4 are removed. "page_sub" and "id_card_camera" are left as they
     * are.
     */
    @Override
    protected void onResume() {
        // commit() writes synchronously, so the keys are gone before super.onResume and anything
        // it triggers.
        editor.remove("page").commit();
        editor.remove("page_round").commit();
        super.onResume();
    }

    /**
     * Option 0 needs no further screen: it unchecks the other radios explicitly and sends the
     * choice straight to the server.
     */
    private void click_1() {
        id_card_camera = "0";
        radio1.setChecked(true);
        radio2.setChecked(false);
        radio3.setChecked(false);
        radio4.setChecked(false);
        radio5.setChecked(false);

        update_id_card_camera(id_card_camera);

    }

    /**
     * Option 1 does not contact the server here. It stores the routing keys with page_sub
     * "camera_card" and opens the camera list screen, which reads them from preferences.
     */
    private void click_2() {
        id_card_camera = "1";
        radio1.setChecked(false);
        radio2.setChecked(true);
        radio3.setChecked(false);
        radio4.setChecked(false);
        radio5.setChecked(false);

        editor.putString("page", "home_setting_set_camera_card");
        editor.putString("id_card_camera", id_card_camera);
        editor.putString("page_sub", "camera_card");
        editor.commit();

        Intent intent = new Intent(home_setting_set_read_card.this, home_setting_set_camera_list.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);


    }

    /**
     * Same flow as click_2, except that page_sub is "webcam", so the camera list screen is told
     * which kind of camera to list.
     */
    private void click_3() {
        id_card_camera = "2";
        radio1.setChecked(false);
        radio2.setChecked(false);
        radio3.setChecked(true);
        radio4.setChecked(false);
        radio5.setChecked(false);

        editor.putString("page", "home_setting_set_camera_card");
        editor.putString("id_card_camera", id_card_camera);
        editor.putString("page_sub", "webcam");
        editor.commit();

        Intent intent = new Intent(home_setting_set_read_card.this, home_setting_set_camera_list.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    /**
     * Option 3 sets id_card_camera to "3" but neither stores it in preferences nor sends it.
     * Instead it writes page with a page_round of 0 and opens the ACS card-reader setup screen.
     */
    private void click_4() {
        id_card_camera = "3";
        radio1.setChecked(false);
        radio2.setChecked(false);
        radio3.setChecked(false);
        radio4.setChecked(true);
        radio5.setChecked(false);

        editor.putString("page", "home_setting_set_acs_readcard");
        editor.putInt("page_round", 0);
        editor.commit();

        Intent intent = new Intent(home_setting_set_read_card.this, home_setting_set_acs_readcard.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Opens the test activity directly; no preference or server state changes.
     */
    private void click_rd() {
        Intent intent = new Intent(home_setting_set_read_card.this, Test_RD_Card_Activity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Option 4, like option 0, is sent straight to the server without opening another screen.
     */
    private void click_5() {
        id_card_camera = "4";
        radio1.setChecked(false);
        radio2.setChecked(false);
        radio3.setChecked(false);
        radio4.setChecked(false);
        radio5.setChecked(true);

        update_id_card_camera(id_card_camera);
    }


    /**
     * The parameter hides the field of the same name. On a success reply the local camera choice
     * is rewritten through CRUD_txt, and then the value decides the follow-up. Only "1" navigates,
     * after writing "page" and "id_card_camera". "0" and "2" do nothing more, and other values
     * such as "4" match no branch.
     */
    private void update_id_card_camera(String id_card_camera) {

        AndroidInfo androidInfo = new AndroidInfo(home_setting_set_read_card.this);
        String mac = androidInfo.getAndroidId();
        String user_id = prefs.getString("user_id", "");

        final SweetAlertDialog pDialog = new SweetAlertDialog(home_setting_set_read_card.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("อัพเดทรายการ...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(home_setting_set_read_card.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.update_id_card_camera(id_card_camera, user_id, mac);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        Log.d(TAG, "" + response.body());
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            String success = "" + jsonObject.get("success");
                            String text = "" + jsonObject.get("text");
                            if (success.equals("1")) {
                                CRUD_txt crud_txt = new CRUD_txt(home_setting_set_read_card.this);
                                crud_txt.re_create_camera_card(id_card_camera);
                                Log.d(TAG, "" + crud_txt.get_qrcode_scan());

                                // The empty "0" and "2" branches mean the update alone is the
                                // whole action for those values.
                                if (id_card_camera.equals("0")) {

                                } else if (id_card_camera.equals("1")) {

                                    editor.putString("page", "home_setting_set_camera_card");
                                    editor.putString("id_card_camera", id_card_camera);
                                    editor.commit();

                                    Intent intent = new Intent(home_setting_set_read_card.this, home_setting_set_camera_list.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                } else if (id_card_camera.equals("2")) {

                                }


                            } else {
                                popup_error(text + "\n");
                            }


                        } catch (Exception e) {
                            popup_error(e + "\n");
                        }
                    } else {
                        popup_error("Returned empty response");
                    }
                } else {
                    popup_error("! response.isSuccessful()\n");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pDialog.dismiss();
                popup_error("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection");
            }
        });
    }

    /**
     * Builds a non-cancellable error dialog, so the confirm button is the only way to close it.
     * The listener dismisses the dialog through the captured local variable, which hides the field
     * of the same name.
     */
    private void popup_error(String msg) {
        SweetAlertDialog pDialog = new SweetAlertDialog(home_setting_set_read_card.this, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText("ข้อผิดพลาด")
                .setContentText(msg)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        pDialog.dismiss();
                    }
                })
                .setCancelable(false);

        pDialog.show();
    }

    private String NAVersion;

    String PATH_QUADETIX_CARPARK;
    String ROOT_SD;
    String cam_out;
    String offline_iod_id;
    String place_id;
    String android_id;

    String keep;
    String form_data;
    String slot_number;
    RelativeLayout btn_confirm;
    private String RootFolder;

    private boolean flagSetting = false;
    private String LICFileName = "/rdnidlib.dls";

    protected BackgroundApp mMyApp;
    private String mNIDReader = "/NASample";

    /**
     * State shared between asynchronous callbacks and the polling loops below.
     * bReturnResponseFinish ends waitResponse and bReturnActivityResultFinish ends
     * waitActivityResult. resultActivity[0] means the location settings are satisfied, and
     * resultActivity[1] means a new check was requested.
     */
    private byte[] byteRes = null;
    private int iRes = -999;
    private ArrayList<String> aRes = null;
    private String sRes = "";
    private boolean bReturnResponseFinish = false;
    private boolean bReturnActivityResultFinish = false;
    private boolean[] resultActivity = {false, false};

    /**
     * Each constant is a distinct power of two, so they can be OR-ed into one mask; for example,
     * NA_USB | NA_BT gives 3, and a flag is tested with a bitwise AND.
     */
    private int NA_POPUP = 128;
    private int NA_FIRST = 64;
    private int NA_SCAN = 16;
    private int NA_BT = 2;
    private int NA_USB = 1;

    /**
     * Copies the asset Filename to Path once. An existing target is never overwritten. Only the
     * parent folder of Path is created. IOExceptions are printed, not thrown, so
     * callers cannot tell whether the copy happened.
     */
    public void writeFile(String Path, String Filename) {
        AssetManager assetManager = getAssets();
        // try-with-resources closes the asset stream on every path, including the early return
        // when the target exists. A missing asset throws IOException and is only printed.
        try (InputStream is = assetManager.open(Filename)) {
            File out = new File(Path);
            if (out.exists()) {
                return;
            }
            File file = out.getAbsoluteFile().getParentFile();
            // Creates the parent folders so that FileOutputStream can create the file; an existing
            // folder is left alone.
            file.mkdirs();
            byte[] buffer = new byte[1024];
            try (FileOutputStream fos = new FileOutputStream(out)) {
                int read;
                // read returns -1 only at end of stream, so a read of 0 bytes keeps looping. For a
                // 2500-byte asset the chunks are 1024, 1024 and 452 bytes, then -1 ends the loop.
                while ((read = is.read(buffer, 0, 1024)) >= 0) {
                    fos.write(buffer, 0, read);
                }
                fos.flush();
                fos.close();
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private Handler handler = new Handler();
    private HandlerThread myThread;
    /**
     * Poll interval in milliseconds shared by both wait loops; 10 ms means about 100 checks per
     * second.
     */
    private int sleepTime = 10;

    /**
     * Blocks the calling thread until another thread sets bReturnResponseFinish. The loop has no
     * timeout, and an interrupt is printed while polling goes on.
     */
    public void waitResponse() {
        while (!bReturnResponseFinish) {
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Check Location setting
     *
     * @return locationSetting
     */
    private boolean displayLocationSettingsRequest() {
        // The check runs only on Android 10 (API 29) and later; older versions report the settings
        // as satisfied by returning true.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Resets the flags before each check so that an earlier outcome cannot end the wait
            // below or be returned.
            bReturnActivityResultFinish = false;
            resultActivity[0] = false;
            resultActivity[1] = false;
            GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API).build();
            googleApiClient.connect();

            // The request only describes what the device must support: high accuracy, a 10 s
            // interval and a 5 s fastest interval. It is sent with the settings check and never
            // starts location updates.
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(10000);
            locationRequest.setFastestInterval(5000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest);

            // setAlwaysShow asks Play services to show the resolution dialog in a form that always
            // appears, not one the user can hide.
            builder.setAlwaysShow(true);

            Task<LocationSettingsResponse> result =
                    LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());

            // The outcomes map to flags as follows. Success ends the wait with [true, false]. A
            // resolvable error shows the system dialog and leaves the flags for whatever handles
            // REQUEST_CHECK_SETTINGS. A send or cast failure ends the wait with [false, false].
            // SETTINGS_CHANGE_UNAVAILABLE leaves the flags untouched.
            result.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {

                @Override
                public void onComplete(Task<LocationSettingsResponse> task) {

                    try {
                        // getResult(ApiException.class) rethrows a failed check as ApiException,
                        // which the catch below handles; the returned response itself is not used.
                        LocationSettingsResponse response = task.getResult(ApiException.class);

                        bReturnActivityResultFinish = true;
                        resultActivity[0] = true;
                        resultActivity[1] = false;

                    } catch (ApiException exception) {
                        switch (exception.getStatusCode()) {
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                                try {
                                    // RESOLUTION_REQUIRED normally arrives as a
                                    // ResolvableApiException. The ClassCastException catch covers
                                    // the case where it does not, and ends the wait with a failed
                                    // result.
                                    ResolvableApiException resolvable = (ResolvableApiException) exception;


                                    resolvable.startResolutionForResult(home_setting_set_read_card.this, REQUEST_CHECK_SETTINGS);

                                } catch (IntentSender.SendIntentException e) {

                                    bReturnActivityResultFinish = true;
                                    resultActivity[0] = false;
                                    resultActivity[1] = false;

                                } catch (ClassCastException e) {
                                    bReturnActivityResultFinish = true;
                                    resultActivity[0] = false;
                                    resultActivity[1] = false;
                                }
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                break;
                        }
                    }
                }
            });

            // block until the settings check reports back
            waitActivityResult();

            // A retry happens only when the check failed and resultActivity[1] is true. Every
            // assignment in this method sets [1] to false, so only another writer can request one.
            // Because resultActivity is a field, the recursive call resets and refills it, so the
            // return below gives the retry's outcome even though its return value is ignored.
            if (!resultActivity[0] && resultActivity[1]) {
                displayLocationSettingsRequest();

            }

            return resultActivity[0];
        } else {
            return true;
        }
    }

    /**
     * The counterpart of waitResponse for bReturnActivityResultFinish: it polls every sleepTime ms
     * with no timeout until the location-settings path marks the check as finished.
     */
    public void waitActivityResult() {
        while (!bReturnActivityResultFinish) {
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
