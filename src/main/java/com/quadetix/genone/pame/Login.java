package com.quadetix.genone.pame;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Sign-in for a device that check_mac does not know. Sends email, password and the device's
 * ANDROID_ID (as mac) to login. The reply is read like check_mac in SplashActivity: is_found 1
 * with user_id opens the owner screens (DetailUserActivity), is_found 2 with place_id opens this
 * device's gate screen (HomeActivity); anything else shows the server's "text". A link opens
 * Register.
 */
public class Login extends AppCompatActivity {
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    EditText input_email, input_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Resolution r = new Resolution();
        int layout = r.get_layout(this);
        if (layout == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (layout == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        input_email = findViewById(R.id.input_email);
        input_password = findViewById(R.id.input_password);

        Button btn_login = findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = input_email.getText().toString().trim();
                String password = input_password.getText().toString();
                if (email.equals("") || password.equals("")) {
                    show_error("กรุณากรอกอีเมล์และรหัสผ่าน");
                } else {
                    login(email, password);
                }
            }
        });

        TextView text_register = findViewById(R.id.text_register);
        text_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Login.this, Register.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    private void login(String email, String password) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังเข้าสู่ระบบ...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        String android_id = new AndroidInfo(this).getAndroidId();

        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.login(email, password, android_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        // Numbers, as in check_mac: a string "1" does not match.
                        if (jsonObject.get("is_found").equals(1)) {
                            editor.putString("user_id", "" + jsonObject.get("user_id")).commit();
                            open(DetailUserActivity.class);
                        } else if (jsonObject.get("is_found").equals(2)) {
                            editor.putString("place_id", "" + jsonObject.get("place_id"));
                            editor.putString("type_security", "type_security");
                            editor.commit();
                            open(HomeActivity.class);
                        } else {
                            show_error("" + jsonObject.get("text"));
                        }
                    } catch (JSONException e) {
                        show_error("" + e);
                    }
                } else if (response.isSuccessful()) {
                    show_error("Returned empty response");
                } else {
                    show_error("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pDialog.dismiss();
                show_error("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection");
            }
        });
    }

    private void open(Class<?> page) {
        Intent intent = new Intent(Login.this, page);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    private void show_error(String text) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText("ข้อผิดพลาด")
                .setContentText(text)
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
