package com.quadetix.genone.pame.menu8_payment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.ApiInterface;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;
import com.quadetix.genone.pame.RetrofitManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Shows the package chosen in Payment_1Activity (extras package_name, point, amount, keep_period)
 * and takes the transfer slip. The slip goes up with the package through upload_bill, which opens
 * the payment for the stored place; Payment_3Activity then shows it as waiting for approval. The
 * "package" preference is set so Payment_1Activity ignores further taps until it closes.
 */
public class Payment_2Activity extends AppCompatActivity {
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    String package_name, point, amount, keep_period;
    ImageView imageView;
    private int PICK_IMAGE_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_2);
        Resolution r = new Resolution();
        int layout = r.get_layout(this);
        if (layout == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (layout == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };
        findViewById(R.id.img_navigate_before).setOnClickListener(back);
        findViewById(R.id.text_navigate_before).setOnClickListener(back);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        package_name = getIntent().getStringExtra("package_name");
        point = getIntent().getStringExtra("point");
        amount = getIntent().getStringExtra("amount");
        keep_period = getIntent().getStringExtra("keep_period");

        ((TextView) findViewById(R.id.text_package_name)).setText(package_name);
        ((TextView) findViewById(R.id.text_point)).setText("จำนวน : " + point + " point");
        ((TextView) findViewById(R.id.text_amount)).setText("ยอดเงิน : " + amount + " บาท");
        ((TextView) findViewById(R.id.text_keep_period)).setText("เก็บข้อมูล : " + keep_period + " วัน");
        imageView = findViewById(R.id.imageView);

        Button btn_upload_bill = findViewById(R.id.btn_upload_bill);
        btn_upload_bill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                imageView.setImageBitmap(bitmap);
                upload_bill(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
                show_error("" + e);
            }
        }
    }

    /**
     * Sends the slip (JPEG, Base64) with the package and place as one JSON body. On "success" "1"
     * it moves on to Payment_3Activity; otherwise the server's "text" is shown.
     */
    private void upload_bill(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        JSONObject body = new JSONObject();
        try {
            body.put("image", Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP));
            body.put("place_id", prefs.getString("place_id", ""));
            body.put("user_id", prefs.getString("user_id", ""));
            body.put("package_name", package_name);
            body.put("point", point);
            body.put("amount", amount);
            body.put("keep_period", keep_period);
        } catch (JSONException e) {
        }
        final SweetAlertDialog Dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        Dialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        Dialog.setTitleText("กำลังอัพโหลดรูป...");
        Dialog.setCancelable(false);
        Dialog.show();
        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.upload_bill(body.toString());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Dialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        if (jsonObject.get("success").equals("1")) {
                            editor.putString("package", "package").commit();
                            final SweetAlertDialog pDialog = new SweetAlertDialog(Payment_2Activity.this, SweetAlertDialog.SUCCESS_TYPE);
                            pDialog.setTitleText("การบันทึก")
                                    .setContentText("" + jsonObject.get("text"))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            pDialog.dismiss();
                                            startActivity(new Intent(Payment_2Activity.this, Payment_3Activity.class));
                                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                            finish();
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();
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
                Dialog.dismiss();
                show_error("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection");
            }
        });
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
