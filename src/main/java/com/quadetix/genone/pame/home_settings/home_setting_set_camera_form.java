/*
 * Lists the camera forms defined in the locally stored config and lets the user open one. Each
 * onResume clears "fepro_id" from preferences, picks a landscape or portrait layout, and parses
 * the JSON from CRUD_txt.read_config. It keeps only the "form_event_place" entries whose "type" is
 * "3" and shows them through CameraFormAdapter, or shows a no-data message instead. Tapping a row
 * commits "page" and that row's "fepro_id" to preferences and opens home_setting_set_camera_list.
 * Back navigation starts home_setting_set_camera_form_init explicitly. update_rotate_view posts a
 * rotate_view value to the server and, after it confirms, rewrites the local screen setting and
 * closes the activity.
 */
package com.quadetix.genone.pame.home_settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.AndroidInfo;
import com.quadetix.genone.pame.ApiInterface;
import com.quadetix.genone.pame.CRUD_txt;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;
import com.quadetix.genone.pame.RetrofitManager;
import com.quadetix.genone.pame.adapter.CameraFormAdapter;
import com.quadetix.genone.pame.model.FormModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class home_setting_set_camera_form extends AppCompatActivity {

    RelativeLayout btn_confirm;

    /**
     * Assigned in do_onresume and used later by the item click listener and the network callback.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    RadioButton radio1, radio2;

    EditText input_device_name;
    String place_id, android_id, rotate_view;
    String TAG = "home_setting_set_camera_form";

    /**
     * Rebuilt on every resume. The item click listener indexes into it by list position, so the
     * adapter rows must keep this order.
     */
    private ArrayList<FormModel> dataModels;
    ListView form_listView;
    CameraFormAdapter adapter;

    TextView text_no_data;

    /**
     * The layout is set in onResume rather than here, so it is rebuilt whenever the activity comes
     * back to the foreground.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        do_onresume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Starts the init screen with a slide animation and finishes this activity, then lets the
     * superclass handle back as well.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent(this, home_setting_set_camera_form_init.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();

        super.onBackPressed();
    }

    private void do_onresume() {

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        // "page" and "cam_form" are only read for logging here.
        String page = prefs.getString("page", "");
        String cam_form = prefs.getString("cam_form", "");

        Log.d(TAG, "page " + page);
        Log.d(TAG, "cam_form " + cam_form);

        //clear
        editor.remove("fepro_id").commit();


        Resolution resolution = new Resolution();

        resolution.getWidth();
        resolution.getHeight();

        // A value of 1 selects the landscape layout and locks landscape; 0 selects the portrait
        // layout and locks portrait.
        int layout = resolution.get_layout(this);

        if (layout == 1) {
            setContentView(R.layout.home_setting_set_camera_form_l);
            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        } else if (layout == 0) {
            setContentView(R.layout.home_setting_set_camera_form);
            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The back icon and its label both go through the overridden onBackPressed, so both lead
        // to the init screen.
        ImageView imgNavigateBefore = (ImageView) findViewById(R.id.img_navigate_before);
        imgNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView textNavigateBefore = (TextView) findViewById(R.id.text_navigate_before);
        textNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        form_listView = (ListView) findViewById(R.id.form_listView);
        text_no_data = (TextView) findViewById(R.id.text_no_data);

        CRUD_txt crud_txt = new CRUD_txt(this);
        String configString = crud_txt.read_config();

        try {

            JSONObject jsonObject = new JSONObject(configString);

            // getJSONArray throws if "form_event_place" is missing or is not an array. A bad or
            // missing config string also throws. The catch logs it, hides the list and shows the
            // no-data message.
            JSONArray result = jsonObject.getJSONArray("form_event_place");
            Log.d("PAME99999", "" + result);


            // A fresh list each time, so entries from an earlier resume do not pile up.
            dataModels = new ArrayList<>();

            // An empty array skips parsing and shows the no-data message.
            if (result.length() > 0) {

                form_listView.setVisibility(View.VISIBLE);
                text_no_data.setVisibility(View.GONE);

                // Only entries with type "3" become rows. For example, entries of types "1", "3"
                // and "3" give two rows. getString throws if a type-3 entry lacks any listed key.
                // The catch then hides the whole list, even when other entries were complete.
                for (int i = 0; i < result.length(); i++) {
                    String type = result.getJSONObject(i).getString("type");
                    if (type.equals("3")) {
                        // The final two constructor fields are always empty strings here.
                        dataModels.add(new FormModel(
                                "" + result.getJSONObject(i).getString("fepro_id") + "",
                                "" + result.getJSONObject(i).getString("place_id"),
                                "" + result.getJSONObject(i).getString("order"),

                                "" + result.getJSONObject(i).getString("form_type"),
                                "" + result.getJSONObject(i).getString("header"),
                                "" + result.getJSONObject(i).getString("type"),
                                "" + result.getJSONObject(i).getString("lock"),
                                "" + result.getJSONObject(i).getString("enable_disable"),
                                "" + result.getJSONObject(i).getString("keyboard_type"),
                                "" + result.getJSONObject(i).getString("cam_product_name"),
                                "",
                                ""
                        ));
                    }
                }

                // Covers an array that is not empty but contains no type-3 entry; the no-data
                // message is shown in that case too.
                if (dataModels.size() > 0) {

                    for (int i = 0; i < dataModels.size(); i++) {
                        Log.d(TAG, "header " + dataModels.get(i).header);
                    }

                    // The adapter receives place_id, which this class never assigns.
                    adapter = new CameraFormAdapter(dataModels, this, place_id);
                    adapter.notifyDataSetChanged();
                    ViewGroup.LayoutParams lp = form_listView.getLayoutParams();
                    // LayoutParams.height is in pixels, so each row gets 500 px. For example, 3
                    // forms give a list 1500 px tall, presumably so every row is laid out at full
                    // height at once.
                    lp.height = dataModels.size() * 500;
                    form_listView.setLayoutParams(lp);
                    form_listView.requestLayout();
                    form_listView.setAdapter(adapter);
                    form_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            //set prefs
                            editor.putString("page", "home_setting_set_camera_form");
                            // Takes the id from the tapped row. Because fepro_id was removed on
                            // resume, a value is present in preferences only after a row has been
                            // tapped.
                            editor.putString("fepro_id", dataModels.get(position).getFepro_id());
                            editor.commit();

                            Intent intent = new Intent(home_setting_set_camera_form.this, home_setting_set_camera_list.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                        }
                    });
                } else {
                    form_listView.setVisibility(View.GONE);
                    text_no_data.setText("ไม่มีฟอร์มกล้องถ่ายรูป");
                    text_no_data.setVisibility(View.VISIBLE);
                }

            } else {
                form_listView.setVisibility(View.GONE);
                text_no_data.setText("ไม่มีฟอร์มกล้องถ่ายรูป");
                text_no_data.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            // Any failure in reading or parsing the config ends in the same no-data state as an
            // empty list.
            Log.d(TAG, "" + e);
            form_listView.setVisibility(View.GONE);
            text_no_data.setText("ไม่มีฟอร์มกล้องถ่ายรูป");
            text_no_data.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends rotate_view with user_id from preferences and the Android ID from AndroidInfo.
     * type_security is read only so it can be logged. The progress dialog cannot be cancelled and
     * blocks the screen until the callback dismisses it.
     */
    private void update_rotate_view(String rotate_view) {

        AndroidInfo info = new AndroidInfo(this);
        String mac = info.getAndroidId();
        String type_security = prefs.getString("type_security", "");
        String user_id = prefs.getString("user_id", "");

        Log.d(TAG, "rotate_view " + rotate_view);
        Log.d(TAG, "type_security " + type_security);
        Log.d(TAG, "user_id " + user_id);
        Log.d(TAG, "android_id " + mac);

        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("อัพเดทรายการ...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);


        Call<String> call = apiInterface.update_rotate_view(rotate_view, user_id, mac);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // Dismissed before the body is inspected, so it closes on every response path.
                pDialog.dismiss();

                if (response.isSuccessful()) {

                    if (response.body() != null) {

                        Log.d(TAG, "" + response.body());

                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            String success = "" + jsonObject.get("success");
                            // "success" is compared as a string, so a numeric 1 and "1" both pass.
                            if (success.equals("1")) {

                                CRUD_txt crud_txt = new CRUD_txt(home_setting_set_camera_form.this);
                                // The local screen setting is rewritten only after the server has
                                // accepted the value.
                                crud_txt.re_create_screen(rotate_view);

                                Resolution resolution = new Resolution();

                                // The layout is looked up again but only logged; finish then
                                // returns to the previous screen, which chooses its own layout
                                // when it resumes.
                                int layout = resolution.get_layout(home_setting_set_camera_form.this);
                                Log.d(TAG, "" + layout);

                                finish();

                            } else {
                                // The message comes from the server's "text" field. If that key is
                                // missing, get throws a JSONException, which the catch below
                                // reports instead.
                                SweetAlertDialog errorDialog = new SweetAlertDialog(home_setting_set_camera_form.this, SweetAlertDialog.ERROR_TYPE);
                                errorDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText("" + jsonObject.get("text"))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                errorDialog.dismiss();
                                            }
                                        })
                                        .setCancelable(false);
                                errorDialog.show();
                            }
                        } catch (JSONException e) {
                            // Shows the parse error itself when the body is not valid JSON or
                            // lacks "success".
                            SweetAlertDialog errorDialog = new SweetAlertDialog(home_setting_set_camera_form.this, SweetAlertDialog.ERROR_TYPE);
                            errorDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText("" + e)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            errorDialog.dismiss();
                                        }
                                    })
                                    .setCancelable(false);
                            errorDialog.show();
                        }
                    } else {
                        // Reached when a 2xx response carries a null body.
                        SweetAlertDialog errorDialog = new SweetAlertDialog(home_setting_set_camera_form.this, SweetAlertDialog.ERROR_TYPE);
                        errorDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        errorDialog.dismiss();
                                    }
                                })
                                .setCancelable(false);
                        errorDialog.show();
                    }
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Covers network failures and bodies that cannot be converted. This dialog sets no
                // confirm listener or cancelable flag, so the library's defaults apply.
                new SweetAlertDialog(home_setting_set_camera_form.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog.dismiss();
            }
        });
    }

}
