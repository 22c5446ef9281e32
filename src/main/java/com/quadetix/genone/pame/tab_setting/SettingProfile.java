/*
 * Shows and edits the signed-in user's profile through a server API. On create it sets the
 * orientation from the Resolution layout code, reads user_id from the default shared preferences,
 * binds the input fields and starts load_user_profile, which fills the fields from the server's
 * JSON reply. Tapping save runs update_user_profile, which checks the required fields and posts
 * them with the stored user_id; on a success reply it closes the screen once the user confirms.
 * Both calls run asynchronously through Retrofit behind a non-cancelable progress dialog that each
 * callback dismisses before it reports the outcome in another dialog.
 */
package com.quadetix.genone.pame.tab_setting;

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

public class SettingProfile extends AppCompatActivity {

    String TAG = "SettingProfile";

    /**
     * Editable name, phone and address fields; load_user_profile fills them and
     * update_user_profile reads them back.
     */
    EditText input_user_name;
    EditText input_phone_number;
    EditText input_address;
    /**
     * Read-only label that shows the account e-mail after an "E-mail: " prefix; its value is never
     * sent on save.
     */
    TextView input_username;
    RelativeLayout btn_save;

    //SharedPreference
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Identifier sent with both profile calls; it is empty when the preference is not set, and the
     * requests still go out with that empty id.
     */
    String user_id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_profile);


        //============= Orientation by device layout ================//
        Resolution resolution = new Resolution();
        resolution.getWidth();
        resolution.getHeight();

        // 1 means landscape, 0 portrait, and any other code keeps the default orientation.
        int layout = resolution.get_layout(this);
        if (layout == 1){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        }else if(layout == 0){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        //============= Orientation by device layout ================//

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

        /* SharedPreferences */
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        // Read before load_user_profile so that the first request can use it.
        user_id = prefs.getString("user_id", "");

        input_user_name = (EditText)findViewById(R.id.input_user_name);
        input_phone_number = (EditText)findViewById(R.id.input_phone_number);
        input_address = (EditText)findViewById(R.id.input_address);
        input_username = (TextView) findViewById(R.id.input_username);
        btn_save = (RelativeLayout) findViewById(R.id.btn_save);

        // Runs on each onCreate, so the profile is fetched again whenever the activity is created,
        // including after recreation; the reply arrives later in the callback and replaces the
        // field text then.
        load_user_profile(user_id);

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                update_user_profile();
            }
        });
    }

    private void update_user_profile() {
        // Re-read here instead of relying on the field set in onCreate, so a user_id stored after
        // the screen opened is the one that gets saved.
        user_id = prefs.getString("user_id", "");
        String name_surname = input_user_name.getText().toString();
        String phone_no = input_phone_number.getText().toString();
        String address = input_address.getText().toString();

        // Name and phone must be non-empty, while the address may be empty. Whitespace-only text
        // passes, because the check compares against the empty string without trimming. Failing
        // the check shows an error and sends nothing.
        if((!name_surname.equals(""))&&(!phone_no.equals(""))){
            /* Progress dialog */
            final SweetAlertDialog pDialog = new SweetAlertDialog(SettingProfile.this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.setTitleText("กำลังบันทึก...");
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            // Non-cancelable, so the user cannot tap save again until a callback dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();

            // Send the request to the server API
            RetrofitManager retrofitManager = new RetrofitManager(SettingProfile.this);
            Retrofit retrofit = retrofitManager.getRetrofit();
            ApiInterface api = retrofit.create(ApiInterface.class);
            // The four values go to the server in this order: id, name, phone, address.
            Call<String> call = api.update_user_profile(user_id, name_surname, phone_no, address);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // The progress dialog is closed first in every outcome. A non-2xx response
                    // shows the server error code.
                    pDialog.dismiss();
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                // Only a success value that is the string "1" counts: get returns
                                // the stored object, so a numeric 1 does not equal this string and
                                // takes the error branch. A missing success or text key throws
                                // JSONException and lands in the catch below.
                                if (jsonObject.get("success").equals("1")) {

                                    // This dialog shadows the progress dialog of the same name;
                                    // its confirm handler dismisses it and calls finish, so the
                                    // screen closes only after the user acknowledges the save.
                                    final SweetAlertDialog pDialog = new SweetAlertDialog(SettingProfile.this, SweetAlertDialog.SUCCESS_TYPE);
                                    pDialog.setTitleText("การบันทึก");
                                    pDialog.setContentText(""+jsonObject.get("text"));
                                    pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            pDialog.dismiss();
                                            finish();
                                        }
                                    });
                                    pDialog.show();


                                } else {
                                    // Shows the server's text for the rejection; the screen stays
                                    // open so the user can correct the fields and tap save again.
                                    final SweetAlertDialog pDialog = new SweetAlertDialog(SettingProfile.this, SweetAlertDialog.ERROR_TYPE);
                                    pDialog.setTitleText("ข้อผิดพลาด")
                                            .setContentText(""+jsonObject.get("text"))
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
                                // Shows the exception text when the body is not a JSON object or
                                // lacks an expected key.
                                final SweetAlertDialog pDialog = new SweetAlertDialog(SettingProfile.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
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
                            // Reached when the response succeeded but Retrofit produced no body.
                            final SweetAlertDialog pDialog = new SweetAlertDialog(SettingProfile.this, SweetAlertDialog.ERROR_TYPE);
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
                        new SweetAlertDialog(SettingProfile.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("ข้อผิดพลาด")
                                .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                                .show();
                    }
                }
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // Here the error dialog is shown before the progress dialog is dismissed, the
                    // reverse of the order in onResponse.
                    new SweetAlertDialog(SettingProfile.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                            .show();
                    pDialog.dismiss();
                }
            });
        }else{
            new SweetAlertDialog(SettingProfile.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("ข้อผิดพลาด")
                    .setContentText("คุณระบุช่องชื่อผู้ใช้หรือเบอร์โทรไม่ครบ")
                    .show();
        }
    }

    /**
     * Fetches the profile for the given id and copies name, phone, address and e-mail into the
     * views when the reply parses; the argument shadows the user_id field.
     */
    private void load_user_profile(String user_id) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(SettingProfile.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("โหลดข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        // Send the request to the server API
        RetrofitManager retrofitManager = new RetrofitManager(SettingProfile.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.load_user_profile(user_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // As when saving, a non-2xx response shows the server error code. The fields
                // keep whatever the layout gave them.
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // Each value is concatenated to an empty string, so a JSON null name
                            // or phone shows up as the text null.
                            input_user_name.setText(""+jsonObject.get("name_surname"));
                            input_phone_number.setText(""+jsonObject.get("phone_no"));

                            // JSONObject.NULL reports itself equal to null, so an explicit JSON
                            // null address gives an empty field instead of the word null. A
                            // missing address key throws instead and goes to the catch.
                            if(jsonObject.get("address").equals(null)){
                                input_address.setText("");
                            }else{
                                input_address.setText(""+jsonObject.get("address"));
                            }

                            // A missing email key throws after the earlier fields are already set,
                            // so the views can be left partly filled.
                            input_username.setText("E-mail: "+jsonObject.get("email"));
                        } catch (JSONException e) {
                            // Shows the exception text; nothing here requests the profile again
                            // after this error.
                            final SweetAlertDialog pDialog = new SweetAlertDialog(SettingProfile.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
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
                        final SweetAlertDialog pDialog = new SweetAlertDialog(SettingProfile.this, SweetAlertDialog.ERROR_TYPE);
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
                    new SweetAlertDialog(SettingProfile.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure, or an exception while building the request or reading the
                // reply, lands here; the fields keep what the layout gave them.
                new SweetAlertDialog(SettingProfile.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog.dismiss();
            }
        });
    }
}
