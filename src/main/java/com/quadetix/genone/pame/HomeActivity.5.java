package com.quadetix.genone.pame;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;
import java.io.File;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Home screen actions that talk to the server through ApiInterface: SOS mail, department download
 * followed by a database update, and device removal followed by a full local reset and a return to
 * Login.
 */
public class HomeActivity extends AppCompatActivity {
    String TAG = "HomeActivity";
    String place_id;
    private String android_id;

    /**
     * Assigned only in deleteSession() within this class, so update_database() depends on it being
     * set beforehand.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    String PATH_QUADETIX_CARPARK;
    Button btn_clock_alerm;

    /**
     * Holds the result of the last commit() in deleteSession(); stays false until that method has
     * run.
     */
    Boolean isRemoveSession = false;


    /**
     * The place_id parameter shadows the field, so the value passed in is sent, not the field.
     */
    private void send_mail_sos(String place_id) {
                        final SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                        pDialog.setTitleText("กำลังส่ง sos");
                        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                        // Not cancelable, so the user cannot dismiss the progress dialog; every
                        // path in both callbacks dismisses it first.
                        pDialog.setCancelable(false);
                        pDialog.show();

                        new CRUD_txt(getApplicationContext());

                        RetrofitManager retrofitManager = new RetrofitManager(getApplicationContext());
                        Retrofit mRetrofit = retrofitManager.getRetrofit();
                        final ApiInterface mApiinterface = mRetrofit.create(ApiInterface.class);

                        Call<String> call = mApiinterface.send_mail_sos(place_id);

                        // Runs asynchronously. On Android, Retrofit delivers these callbacks on
                        // the main thread, which is why dialogs can be shown directly inside them.
                        call.enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                pDialog.dismiss();

                                if (response.isSuccessful()) {

                                    if (response.body() != null) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(response.body());
                                            // get() returns an Object, and equals("1") is true
                                            // only when "success" is the JSON string "1"; the
                                            // number 1 takes the error branch. A missing "success"
                                            // key throws JSONException and lands in the catch.
                                            if (jsonObject.get("success").equals("1")) {

                                                // get() throws when "text" is missing, so a success
                                                // reply without text is reported through the catch
                                                // as an error.
                                                String text = "" + jsonObject.get("text");
                                                final SweetAlertDialog successDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.SUCCESS_TYPE);
                                                successDialog.setTitleText("แจ้งให้ทราบ")
                                                        .setContentText(text)
                                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                            @Override
                                                            public void onClick(SweetAlertDialog sDialog) {
                                                                successDialog.dismiss();
                                                            }
                                                        })
                                                        .setCancelable(false);
                                                successDialog.show();

                                            } else {
                                                // optString() gives an empty message instead of
                                                // throwing when "text" is missing.
                                                String text = "" + jsonObject.optString("text");
                                                final SweetAlertDialog udf = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                                                udf.setTitleText("ข้อผิดพลาด")
                                                        .setContentText(text)
                                                        .show();
                                            }
                                        } catch (JSONException err) {
                                            final SweetAlertDialog udf = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                                            udf.setTitleText("ข้อผิดพลาด")
                                                    .setContentText("err " + err)
                                                    .show();

                                        }
                                    } else {
                                        final SweetAlertDialog udf = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                                        udf.setTitleText("ข้อผิดพลาด")
                                                .setContentText("response.body() is null")
                                                .show();
                                    }
                                } else {
                                    final SweetAlertDialog udf = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                                    udf.setTitleText("ข้อผิดพลาด")
                                            .setContentText("response not successful")
                                            .show();
                                }
                            }//end function onResponse

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                pDialog.dismiss();

                                final SweetAlertDialog udf = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                                udf.setTitleText("ข้อผิดพลาด")
                                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                                        .show();
                            }
                        });

    }//end function send_mail_sos()


    /**
     * Fetches departments for the place_id field and saves them to a file. The database update
     * runs only once that file is confirmed, so the two calls always happen in this order.
     */
    private void load_config_department() {
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังดาวน์โหลดข้อมูลแผนก");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        new CRUD_txt(getApplicationContext());

        RetrofitManager retrofitManager = new RetrofitManager(getApplicationContext());
        Retrofit mRetrofit = retrofitManager.getRetrofit();
        final ApiInterface mApiinterface = mRetrofit.create(ApiInterface.class);

        Call<String> call = mApiinterface.load_department(place_id);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (response.isSuccessful()) {

                    if (response.body() != null) {
                        try {
                            // Parsing before writing means a body that is not a JSON object throws
                            // here and nothing is written to the file.
                            JSONObject jsonObject = new JSONObject(response.body());
                            CRUD_txt CRUD_txt = new CRUD_txt(HomeActivity.this);
                            // Writes the re-serialized parsed object, not the raw response body.
                            CRUD_txt.create_file_department("" + jsonObject);

                            boolean check_file = CRUD_txt.check_file_department();

                            // Only a confirmed file chains into update_database(); otherwise the
                            // chain stops with an error dialog.
                            if (check_file){

                                update_database();

                            }else{
                                final SweetAlertDialog udf = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                                udf.setTitleText("ข้อผิดพลาด")
                                        .setContentText("สร้างไฟล์ข้อมูลแผนกไม่สำเร็จ")
                                        .show();

                            }


                        } catch (JSONException err) {

                            final SweetAlertDialog udf = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                            udf.setTitleText("ข้อผิดพลาด")
                                    .setContentText("err " + err)
                                    .show();

                        }
                    } else {
                        final SweetAlertDialog udf = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                        udf.setTitleText("ข้อผิดพลาด")
                                .setContentText("response.body() is null")
                                .show();

                    }
                } else {
                    final SweetAlertDialog udf = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                    udf.setTitleText("ข้อผิดพลาด")
                            .setContentText("response not successful")
                            .show();
                }
            }//end function onResponse

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pDialog.dismiss();

                final SweetAlertDialog udf = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                udf.setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
            }
        });


    }//end function load_config_department()



    /**
     * Precondition: prefs must be non-null, or this throws before any dialog appears.
     */
    private void update_database() {

        // A missing user_id is sent as an empty string rather than stopping the request.
        String user_id = prefs.getString("user_id", "");

        AndroidInfo androidInfo = new AndroidInfo(HomeActivity.this);
        // Stored in the field as well as sent, so android_id keeps the last value read here.
        android_id = androidInfo.getAndroidId();

        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังอัพเดทฐานข้อมูล");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        new CRUD_txt(getApplicationContext());

        RetrofitManager retrofitManager = new RetrofitManager(getApplicationContext());
        Retrofit mRetrofit = retrofitManager.getRetrofit();
        final ApiInterface mApiinterface = mRetrofit.create(ApiInterface.class);

        Call<String> call = mApiinterface.update_fill_update_form(user_id,android_id);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (response.isSuccessful()) {

                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // Same rule as in send_mail_sos: only the string "1" counts as
                            // success.
                            if (jsonObject.get("success").equals("1")) {

                                String text = "" + jsonObject.get("text");
                                final SweetAlertDialog successDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.SUCCESS_TYPE);
                                successDialog.setTitleText("แจ้งให้ทราบ")
                                        .setContentText(text)
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                successDialog.dismiss();
                                            }
                                        })
                                        .setCancelable(false);
                                successDialog.show();

                            } else {
                                String text = "" + jsonObject.optString("text");
                                final SweetAlertDialog udf = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                                udf.setTitleText("ข้อผิดพลาด")
                                        .setContentText(text)
                                        .show();
                            }
                        } catch (JSONException err) {
                            final SweetAlertDialog udf = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                            udf.setTitleText("ข้อผิดพลาด")
                                    .setContentText("err " + err)
                                    .show();

                        }
                    } else {
                        final SweetAlertDialog udf = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                        udf.setTitleText("ข้อผิดพลาด")
                                .setContentText("response.body() is null")
                                .show();

                    }
                } else {
                    final SweetAlertDialog udf = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                    udf.setTitleText("ข้อผิดพลาด")
                            .setContentText("response not successful")
                            .show();
                }
            }//end function onResponse

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pDialog.dismiss();
                final SweetAlertDialog udf = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                udf.setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
            }
        });





    }//end function update_database()

    /**
     * Looks the view up on every call and caches it in the field. It returns null when the current
     * layout has no view with this id.
     */
    public Button getBtn_clock_alerm() {
        return btn_clock_alerm = (Button) findViewById(R.id.btn_clock_alerm);
    }

    public void setBtn_clock_alerm(Button btn_clock_alerm) {
        this.btn_clock_alerm = btn_clock_alerm;
    }

    private void deletePhoto() {
        // new File() throws NullPointerException when the path is null, and this line sits outside
        // the try, so PATH_QUADETIX_CARPARK must be set first.
        File myDir1 = new File(PATH_QUADETIX_CARPARK);

        try {
            // Deletes the directory and everything in it. Commons IO returns without error when
            // the directory does not exist.
            FileUtils.deleteDirectory(myDir1);

        } catch (Exception e) {
            // Failures are only logged, so callers cannot tell whether the photos were removed.
            Log.d(TAG, "" + e);
        }
    }



    /**
     * Clears per-session keys from the default preferences. It also reassigns prefs and editor,
     * which delete_device() then reuses.
     */
    private void deleteSession() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        // Removing a key that is absent, or removing one twice, has no effect, so the repeated
        // names below do not change the outcome.
        editor.remove("offline_iod_id");
        editor.remove("process");
        editor.remove("card_type");
        editor.remove("print");
        editor.remove("printer_mac");
        editor.remove("printer_brand");
        editor.remove("model");
        editor.remove("connect_round");

        editor.remove("go_to_showbill");
        editor.remove("link");
        editor.remove("form_event_place");

        editor.remove("json_type_card");
        editor.remove("json_z_car_brand");
        editor.remove("carpark_onoff");

        editor.remove("connect_round");
        editor.remove("carpark_place_id");
        editor.remove("carpark_iod_id");
        editor.remove("carpark_in_datetime");
        editor.remove("carpark_out_datetime");
        editor.remove("carpark_h_m_show");
        editor.remove("carpark_free");
        editor.remove("carpark_hour");
        editor.remove("carpark_hour_text");
        editor.remove("carpark_cal_money");
        editor.remove("carpark_pay");
        editor.remove("carpark_discount");
        editor.remove("carpark_carpark_type");
        editor.remove("temp_offline_iod_id");
        editor.remove("date_out");
        editor.remove("in_date_show");
        editor.remove("form_data");
        editor.remove("slot_type");
        editor.remove("in_date_str");
        editor.remove("printer_mac_print_test");
        editor.remove("page");
        editor.remove("search_item");
        editor.remove("cpfd_id");
        editor.remove("carpark_type");
        editor.remove("carpark_profile_name");
        editor.remove("status");
        editor.remove("print_remark");
        editor.remove("page_out");
        editor.remove("page_discount");
        editor.remove("discount");
        editor.remove("out_date");
        editor.remove("out_time");
        editor.remove("keep");
        editor.remove("out_datetime");
        editor.remove("id_card_camera");
        editor.remove("id_card_camera_product_name");
        editor.remove("id_card_camera_port");
        editor.remove("cam_out");
        editor.remove("cam_out_product_name");
        editor.remove("cam_out_port");
        editor.remove("page_system_code");
        editor.remove("page");

        editor.remove("page_click_photo_out");
        editor.remove("print_count");

        editor.remove("id_number");
        editor.remove("name_surname");
        editor.remove("name_surname_card");
        editor.remove("birth_show");
        editor.remove("birth");
        editor.remove("issue_start");
        editor.remove("issue_start_show");
        editor.remove("issue_end");
        editor.remove("issue_end_show");
        editor.remove("card_type");
        editor.remove("issue_end");
        editor.remove("out_datetime");
        editor.remove("card");
        editor.remove("fed_data");
        editor.remove("image");
        editor.remove("id_number");
        editor.remove("name_surname");
        editor.remove("birth");
        editor.remove("address");
        editor.remove("issue_start");
        editor.remove("issue_end");
        editor.remove("type");

        editor.remove("page_detail_inout");
        editor.remove("slot_number");

        editor.remove("form");

        editor.remove("page_set_usb");
        editor.remove("fepro_id_set_usb");

        editor.remove("page_sub");
        editor.remove("carpark_fepro_id");
        editor.remove("carpark_fepl_id");
        editor.remove("carpark_standard_cal");
        editor.remove("carpark_monney_card_lost");
        editor.remove("carpark_coupon_name");
        editor.remove("text_condition");
        editor.remove("monney_card_lost");
        editor.remove("coupon_name");
        editor.remove("name_surname_form");
        editor.remove("text_remark_out");
        editor.remove("cal_type");
        editor.remove("card_lost");
        editor.remove("carpark_free");
        editor.remove("carpark_standard_cal_type");
        editor.remove("carpark_standard_free");
        editor.remove("carpark_monney_card_lost");
        editor.remove("carpark_coupon_name");
        editor.remove("carpark_hour_text");
        editor.remove("page_in_form");
        editor.remove("page_round");

        editor.remove("cpsc_id");
        editor.remove("round_edit_company_onKey");
        editor.remove("sum");
        editor.remove("set_btn_print_header");
        editor.remove("next_slot_number");
        editor.remove("show_btn_print_header");
        editor.remove("page_set_btn_print_header");

        editor.remove("car_no_slot_number");
        editor.remove("onepage_path_image");
        editor.remove("page_slot_out");

        editor.remove("AddDevice_4_device_name");

        editor.remove("json_form");



        // commit() writes synchronously and returns whether the write succeeded. None of the
        // removals above take effect until this call.
        isRemoveSession = editor.commit();

    }//end function deleteSession()

    /**
     * Asks the server to remove this device. On success it wipes the session, login keys and local
     * files, then restarts at Login.
     */
    private void delete_device(String mac, String place_code) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังออก..");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit mRetrofit = retrofitManager.getRetrofit();
        final ApiInterface mApiinterface = mRetrofit.create(ApiInterface.class);

        Call<String> call = mApiinterface.delete_device(mac, place_code, place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The progress dialog is dismissed on every branch, including the empty-body
                // branch below.
                if (response.isSuccessful()) {
                    pDialog.dismiss();
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            if (jsonObject.get("success").equals("1")) {
                                //From here, the user device is deleted and will be taken to the first page
                                deleteSession();

                                // These login keys are not part of deleteSession(). Each
                                // remove().commit() is a separate synchronous write.
                                editor.remove("type_security").commit();
                                editor.remove("user_id").commit();
                                editor.remove("place_id").commit();

                                CRUD_txt CRUD_txt = new CRUD_txt(HomeActivity.this);
                                CRUD_txt.delete_department();
                                CRUD_txt.delete_home();
                                CRUD_txt.delete_config();

                                //go to login
                                Intent intent = new Intent(HomeActivity.this, Login.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // setFlags() replaces the flag added on the line above, so only
                                // NEW_TASK and CLEAR_TASK apply. Together they clear the task, so
                                // Back cannot return to this screen.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                // Must follow startActivity() for the animation to apply to this
                                // transition.
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                finish();


                            } else {

                                // This local shadows the progress dialog, which was already
                                // dismissed. The click listener closes this error dialog.
                                SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                                // get("text") throws when the key is missing, which routes to the
                                // catch below.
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
                        } catch (JSONException err) {
                            SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText("" + err)
                                    .show();
                        }
                    } else {
                        final SweetAlertDialog udf = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                        udf.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .show();

                        pDialog.dismiss();
                    }
                } else {
                    pDialog.dismiss();
                    final SweetAlertDialog udf = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                    udf.setTitleText("ข้อผิดพลาด")
                            .setContentText("response not successful")
                            .show();
                }

            }//end function onResponse

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pDialog.dismiss();
                final SweetAlertDialog udf = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                udf.setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog.dismiss();
            }
        });

    }//end function  delete_device()



}//end class public class HomeActivity extends AppCompatActivity{
