package com.quadetix.genone.pame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class HomeActivity extends AppCompatActivity {

    String ROOT_SD;
    LinearLayout bar;
    RelativeLayout btn_IN;
    RelativeLayout btn_OUT;
    Button btn_clock_alerm;
    Button btn_count_active;
    Button btn_count_in;
    Button btn_count_more_than_24h;
    Button btn_count_out;
    Button btn_keep;
    Button btn_sos;
    Button btn_upload_temp;
    Button button_carpark_shift_cut;
    LinearLayout content_offline_mode;
    private File file;
    GridView gridView;
    ImageView img_print;
    ImageView img_refresh;
    ImageView img_refresh_offline;
    ImageView img_setting;
    LinearLayout loading_btn_IN;
    ImageView logo;
    private TableLayout mTableLayout;
    String place_id;
    Button tab1;
    LinearLayout tab1_detail;
    Button tab2;
    LinearLayout tab2_detail;
    TextView text_date;
    TextView text_exit;
    TextView text_place_name;
    TextView text_point_amount;
    TextView text_time;
    TextView text_warn_slot;
    String TAG = "HomeActivity";
    Boolean isRemoveSession = false;


    // Uploads up to three pending offline check-out records stored under Quadetix_temp_out.
    private void upload_temp_out_offline_2() {
        String TAG_F = "temp_out_offline_2";
        String target = ROOT_SD + "/Quadetix_temp_out";
        Log.d(TAG_F, target);
        File src2 = new File(target);
        // With no Quadetix_temp_out directory, or an empty one, there is nothing to send and the
        // home screen loads directly.
        if (src2.isDirectory()) {
            List<File> files = new ArrayList<>();
            File fList[] = src2.listFiles();
            if (fList.length == 0) {
                load_home_after_ping_T();
            } else {
                for (int i = 0; i < fList.length; i++) {
                    Log.d(TAG_F, fList[i].getPath());
                }

                List<File> folderList = new ArrayList<>();
                List<String> dir = new ArrayList<>();
                if (fList != null) {
                    Log.d(TAG_F, "fList " + fList.length);
                    for (File file : fList) {
                        if (file.isFile()) {
                            files.add(file);
                        } else if (file.isDirectory()) {
                            // Strips the parent path plus "/" to leave the bare folder name. For
                            // example, "/r/Quadetix_temp_out/abc" with replace
                            // "/r/Quadetix_temp_out/" gives strIdx 0 and output "abc".
                            String str = file.getAbsolutePath();
                            String replace = src2.getAbsolutePath() + "/";
                            int strIdx = str.indexOf(replace);
                            String output = str.substring(0, strIdx) +
                                    str.substring(strIdx + replace.length(), str.length());
                            dir.add(output);
                            folderList.add(file);
                            Log.d(TAG_F, "" + file.getAbsolutePath());
                            File[] fileInFolderList = file.listFiles();
                            int length = fileInFolderList.length;
                        }
                    }

                    int loop;
                    // Only the first three entries of fList are sent per call, in whatever order
                    // listFiles returns them. For example, 5 folders give loop = 3, and the other
                    // 2 wait for another press.
                    if (fList.length <= 3) {
                        loop = fList.length;
                    } else {
                        loop = 3;
                    }
                    Log.d(TAG_F, "loop " + loop);
                    for (int k = 0; k < loop; k++) {
                        // Each record folder is expected to hold form_data.txt and optionally
                        // out.jpg.
                        File f = new File(fList[k].getPath() + "/form_data.txt");
                        File f_image = new File(fList[k].getPath() + "/out.jpg");
                        StringBuilder text = new StringBuilder();
                        // If form_data.txt cannot be read, text stays empty and the JSONObject
                        // parse below throws. The record is then only logged, and its folder is
                        // kept. Lines are joined without separators, which JSON parsing tolerates.
                        try {
                            BufferedReader br = new BufferedReader(new FileReader(f));
                            String line;
                            while ((line = br.readLine()) != null) {
                                text.append(line);
                            }
                            br.close();
                        } catch (IOException e) {

                        }
                        String iod_id = "";
                        String out_datetime = "";
                        String offline_mode = "";
                        String offline_iod_id = "";
                        String h_m_show = "";
                        String free = "";
                        String hour = "";
                        String hour_text = "";
                        String cal_money = "";
                        String pay = "";
                        String discount = "";
                        String slot_number = "";
                        String carpark_type = "";
                        String carpark_profile_name = "";
                        String carpark_standard_cal_type = "";
                        String carpark_standard_free = "";
                        String carpark_standard_card_lost = "";
                        String carpark_standrad_coupon = "";
                        String out_remark = "";
                        new CRUD_txt(this);
                        String image_encoded = "";
                        String image_name = "";
                        // out.jpg is decoded and re-compressed as JPEG at quality 100. Base64
                        // NO_WRAP keeps line breaks out of the JSON string. A missing or
                        // undecodable image still uploads the record, with empty image fields.
                        if (f_image.exists()) {
                            try {
                                Bitmap bmp = BitmapFactory.decodeFile(f_image.getPath());
                                if (bmp != null) {
                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                    byte[] imageBytes = baos.toByteArray();
                                    image_encoded = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
                                    image_name = "out.jpg";

                                }
                            } catch (Exception e) {
                                image_encoded = "";
                                image_name = "";
                            }


                        } else {
                            image_encoded = "";
                            image_name = "";
                        }

                        Log.d(TAG_F, "form_data.txt " + text.toString());
                        JSONObject jsonObject_ = new JSONObject();
                        try {
                            JSONObject jsonObject = new JSONObject(text.toString());
                            // get throws when a key is absent, so iod_id, out_datetime,
                            // offline_mode and slot_number are required. Without any one of them
                            // the whole record is skipped by the outer catch. Appending "" turns
                            // any value, including JSON null, into its string form.
                            iod_id = jsonObject.get("iod_id") + "";
                            out_datetime = jsonObject.get("out_datetime") + "";
                            offline_mode = jsonObject.get("offline_mode") + "";
                            slot_number = jsonObject.get("slot_number") + "";
                            // offline_iod_id is read, and required, only for offline records.
                            // Otherwise it is sent as "".
                            if (offline_mode.equals("1")) {
                                offline_iod_id = "" + jsonObject.get("offline_iod_id");
                            }
                            // This is a case-insensitive substring test on the raw file text, not
                            // a key lookup. When it matches, the nine fee fields below become
                            // required, and any missing one skips the record.
                            if (text.toString().toLowerCase().indexOf("cal_money".toLowerCase()) != -1) {
                                h_m_show = jsonObject.get("h_m_show") + "";
                                free = jsonObject.get("free") + "";
                                hour = jsonObject.get("hour") + "";
                                hour_text = jsonObject.get("hour_text") + "";
                                cal_money = jsonObject.get("cal_money") + "";
                                pay = jsonObject.get("pay") + "";
                                discount = jsonObject.get("discount") + "";
                                carpark_type = jsonObject.get("carpark_type") + "";
                                carpark_profile_name = jsonObject.get("carpark_profile_name") + "";
                                // The carpark_standard_* group is optional as a block. The first
                                // missing key stops the rest, keeping values read before it and
                                // leaving later ones as "".
                                try {
                                    carpark_standard_cal_type = jsonObject.get("carpark_standard_cal_type") + "";
                                    carpark_standard_free = jsonObject.get("carpark_standard_free") + "";
                                    carpark_standard_card_lost = jsonObject.get("carpark_standard_card_lost") + "";
                                    carpark_standrad_coupon = jsonObject.get("carpark_standrad_coupon") + "";

                                } catch (Exception e) {
                                }

                            }

                            // out_remark is optional and stays "" when absent.
                            try {
                                out_remark = jsonObject.get("out_remark") + "";
                            } catch (Exception e) {

                            }

                            // Every key is always sent, with unread fields as "", so the request
                            // has the same shape for priced and unpriced records.
                            jsonObject_.put("place_id", place_id);
                            jsonObject_.put("iod_id", iod_id);
                            jsonObject_.put("out_datetime", out_datetime);
                            jsonObject_.put("h_m_show", h_m_show);
                            jsonObject_.put("free", free);
                            jsonObject_.put("hour", hour);
                            jsonObject_.put("hour_text", hour_text);
                            jsonObject_.put("cal_money", cal_money);
                            jsonObject_.put("pay", pay);
                            jsonObject_.put("discount", discount);
                            jsonObject_.put("offline_mode", offline_mode);

                            jsonObject_.put("offline_iod_id", offline_iod_id);
                            jsonObject_.put("carpark_type", carpark_type);
                            jsonObject_.put("carpark_profile_name", carpark_profile_name);
                            jsonObject_.put("carpark_standard_cal_type", carpark_standard_cal_type);
                            jsonObject_.put("carpark_standard_free", carpark_standard_free);
                            jsonObject_.put("carpark_standard_card_lost", carpark_standard_card_lost);
                            jsonObject_.put("carpark_standrad_coupon", carpark_standrad_coupon);


                            jsonObject_.put("image_encoded", image_encoded);
                            jsonObject_.put("image_name", image_name);
                            jsonObject_.put("out_remark", out_remark);
                            jsonObject_.put("slot_number", slot_number);
                            Log.d(TAG_F, "KKKKKKK " + fList[k].getName());
                            Log.d(TAG_F, "KKKKKKK " + jsonObject_);
                            // Calls are not chained, so up to three requests can be in flight at
                            // once, each with its own progress dialog. Each success calls
                            // load_home_after_ping_T, so that can run once per uploaded folder.
                            insert_temp_out(jsonObject_, fList[k].getName());
                        } catch (Exception e) {
                            Log.d(TAG_F, "" + e);
                        }

                    }
                }
            }
        } else {
            load_home_after_ping_T();
        }
    }


    /**
     * Posts one check-out record as a JSON string under a blocking progress dialog. folder_name is
     * the record's folder inside Quadetix_temp_out, and that folder is deleted only for the server
     * replies handled below.
     */
    private void insert_temp_out(final JSONObject jsonObject_, final String folder_name) {
        Log.d("insert_temp_out", "" + jsonObject_);
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("อัพโหลดรายการออก");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();
        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        AndroidInfo a = new AndroidInfo(this);
        a.getAndroidId();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.insert_temp_out(jsonObject_ + "");
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                // The upload button is re-enabled as soon as any HTTP response arrives, before the
                // body is checked.
                btn_upload_temp.setEnabled(true);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response.body());
                            Log.d("insert_temp_out", "" + jsonObject);
                            String success = "";
                            String case_not_found = "";
                            success = jsonObject.get("success") + "";
                            // Both keys are read with get, which throws when a key is absent. A
                            // reply without case_not_found therefore lands in the JSONException
                            // dialog and keeps the folder, even when success is "1".
                            case_not_found = jsonObject.get("case_not_found") + "";
                            if (success.equals("1")) {
                                // Success "1" deletes this record's folder so it is not sent
                                // again. If that leaves Quadetix_temp_out empty, the directory
                                // itself is removed, so the next upload_temp_out_offline_2 call
                                // finds no directory and goes straight to load_home_after_ping_T.
                                File dir_delete = new File(ROOT_SD + "/Quadetix_temp_out/" + folder_name);
                                try {
                                    FileUtils.deleteDirectory(dir_delete);
                                    String target = ROOT_SD + "/Quadetix_temp_out";
                                    Log.d(TAG, target);
                                    File src2 = new File(target);
                                    if (src2.isDirectory()) {
                                        List<File> files = new ArrayList<>();
                                        File fList[] = src2.listFiles();
                                        if (fList.length == 0) {
                                            FileUtils.deleteDirectory(src2);
                                        }
                                    }
                                    load_home_after_ping_T();
                                } catch (Exception e) {
                                    Log.d(TAG, "" + e);
                                }
                            } else if (success.equals("0")) {
                                // With success "0" the folder is deleted only when case_not_found
                                // is "0", and the screen then reloads through load_home. For "1"
                                // and "2" only a toast is shown and the folder stays on disk for a
                                // later attempt.
                                if (case_not_found.equals("0")) {
                                    File dir_delete = new File(ROOT_SD + "/Quadetix_temp_out/" + folder_name);
                                    try {
                                        FileUtils.deleteDirectory(dir_delete);
                                        String target = ROOT_SD + "/Quadetix_temp_out";
                                        Log.d(TAG, target);
                                        File src2 = new File(target);
                                        if (src2.isDirectory()) {
                                            List<File> files = new ArrayList<>();
                                            File fList[] = src2.listFiles();
                                            if (fList.length == 0) {
                                                FileUtils.deleteDirectory(src2);
                                            }
                                        }
                                        load_home();
                                    } catch (Exception e) {
                                        Log.d(TAG, "" + e);
                                    }
                                } else if (case_not_found.equals("1")) {
                                    Toast.makeText(HomeActivity.this, "มีข้อมูล temp in ใน Database", Toast.LENGTH_SHORT).show();
                                } else if (case_not_found.equals("2")) {
                                    String text = "" + jsonObject.get("text");
                                    Toast.makeText(HomeActivity.this, text, Toast.LENGTH_SHORT).show();
                                }
                            }


                        } catch (JSONException e) {
                            // This local pDialog shadows the progress dialog, which was already
                            // dismissed at the top of onResponse. The confirm listener closes this
                            // error dialog.
                            SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog
                                    .setTitleText("ข้อผิดพลาด")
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
                        SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog
                                .setTitleText("ข้อผิดพลาด")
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

                    SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("response not successful")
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

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A failed call leaves the record folder in place, so it is sent again on the next
                // upload.
                new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();

                pDialog.dismiss();

            }
        });
    }


    /**
     * Must run after the layout is set, since findViewById returns null for views not in it and
     * the listeners below would then fail.
     */
    private void init_ui() {

        btn_keep = findViewById(R.id.btn_keep);

        text_point_amount = findViewById(R.id.text_point_amount);
        text_date = findViewById(R.id.text_date);
        text_time = findViewById(R.id.text_time);
        text_place_name = findViewById(R.id.text_place_name);
        img_print = findViewById(R.id.img_print);
        img_refresh = findViewById(R.id.img_refresh);

        tab1_detail = findViewById(R.id.tab1_detail);
        tab2_detail = findViewById(R.id.tab2_detail);

        text_exit = findViewById(R.id.text_exit);
        tab1 = findViewById(R.id.tab1);
        tab2 = findViewById(R.id.tab2);

        mTableLayout = findViewById(R.id.tableInvoices);

        btn_count_in = findViewById(R.id.btn_count_in);
        btn_count_out = findViewById(R.id.btn_count_out);
        btn_count_active = findViewById(R.id.btn_count_active);
        btn_count_more_than_24h = findViewById(R.id.btn_count_more_than_24h);

        btn_OUT = findViewById(R.id.btn_OUT);
        btn_IN = findViewById(R.id.btn_IN);

        text_exit = findViewById(R.id.text_exit);

        logo = findViewById(R.id.logo);
        bar = findViewById(R.id.bar);
        content_offline_mode = findViewById(R.id.content_offline_mode);


        btn_upload_temp = findViewById(R.id.btn_upload_temp);
        btn_upload_temp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records counted by get_length_Quadetix_temp go first. Check-out records are
                // uploaded only once that count is 0.
                int lenBefore = get_length_Quadetix_temp();
                if (lenBefore == 0) {
                    upload_temp_out_offline_2();
                } else {
                    upload_temp_offline();
                }
            }
        });

        btn_sos = findViewById(R.id.btn_sos);
        btn_sos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send_mail_sos(place_id);
            }
        });

        img_refresh_offline = findViewById(R.id.img_refresh_offline);


        gridView = (GridView) findViewById(R.id.list_view_with_checkbox);
        gridView.setFocusable(false);

        text_warn_slot = (TextView) findViewById(R.id.text_warn_slot);
        btn_clock_alerm = findViewById(R.id.btn_clock_alerm);

        button_carpark_shift_cut = findViewById(R.id.button_carpark_shift_cut);

        img_setting = findViewById(R.id.img_setting);

        loading_btn_IN = findViewById(R.id.loading_btn_IN);

        // isRemoveSession starts false, so the loading view is hidden only if the flag was set
        // before init_ui runs.
        if (isRemoveSession == true) {
            loading_btn_IN.setVisibility(View.GONE);
        }


    }
}
