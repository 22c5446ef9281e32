/*
 * Runs the exit step of a car-park visit on a device with a built-in receipt printer. It shows the
 * stored bill image, prints it, and offers reprinting and an optional exit photo. When the user
 * taps done, it posts the exit and fee values kept in the default shared preferences to the server
 * through Retrofit. The flow is onCreate, then onResume, then show_print_again, then next, then
 * update_out_carpark, then confirm, and finally update_out_carpark_imageout or the home screen. An
 * offline visit or a network failure goes to create_temp_out instead, which saves the exit
 * locally, frees the parking slot and returns home.
 */
package com.quadetix.genone.pame.print;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.AndroidInfo;
import com.quadetix.genone.pame.ApiInterface;
import com.quadetix.genone.pame.CRUD_txt;
import com.quadetix.genone.pame.HomeActivity;
import com.quadetix.genone.pame.PhotoOut;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;
import com.quadetix.genone.pame.RetrofitManager;
import com.quadetix.genone.pame.camera_usb.PhotoOutUSB;
import com.quadetix.genone.pame.lib.sunmiprinter.utils.SunmiPrintHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CARPARK_Print_Sunmi extends AppCompatActivity {

    String realPath = "";
    /**
     * Default shared preferences, first set in onCreate; update_out_carpark and the camera click
     * reassign it to the same store. confirm, create_temp_out and update_out_carpark_imageout read
     * it without setting it, so they depend on onCreate having run.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Visit id read once in onCreate from the preference key iod_id; it names the bill image and
     * the online exit-photo folder used by create_temp_out. The camera click and the server
     * callbacks read their own local copies instead of this field.
     */
    String iod_id;
    ImageView imageBill;
    String process;
    String link;
    /**
     * Filled from the preference slot_number just before the slot is deleted, in confirm's success
     * branch and in create_temp_out.
     */
    String slot_number;
    //local
    String ROOT_SD,PATH_QUADETIX_CARPARK;
    String TAG = "CARPARK_Print_Sunmi";
    /**
     * The reprint dialog now on screen, kept so that show_print_again can dismiss it before
     * showing a fresh one, and two never stack.
     */
    SweetAlertDialog printAgainDialog;
    /**
     * Set on the first onResume so the bill prints once per instance; a recreated activity starts
     * with false and prints again.
     */
    private boolean printPromptShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_a_r_p_a_r_k__print__sunmi);
        //local
        CRUD_txt crudTxt = new CRUD_txt(this);
        // The paths are needed before the bill lookup further down in onCreate, and onResume
        // reloads them as well.
        ROOT_SD = crudTxt.getRoot_sd();
        PATH_QUADETIX_CARPARK = crudTxt.getPath_Quadetix_carpark();

        Resolution r = new Resolution();
        r.getWidth();
        r.getHeight();
        // get_layout picks the orientation: 1 requests landscape, 0 requests portrait, and any
        // other value leaves the orientation unchanged.
        int check = r.get_layout(CARPARK_Print_Sunmi.this);

        if(check == 1){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if(check == 0){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(CARPARK_Print_Sunmi.this);

        // Both keys fall back to an empty string when they are unset.
        iod_id = prefs.getString("iod_id","");
        process = prefs.getString("process","");


        imageBill = (ImageView)findViewById(R.id.image_bill);

        // The printer helper singleton is initialised here, before onResume sends the first print.
        SunmiPrintHelper.getInstance().initPrinter();

        // The bill image is named after the visit id. For example, iod_id "123" gives
        // PATH_QUADETIX_CARPARK + "/bill_carpark/123.jpg".
        String path_bill = PATH_QUADETIX_CARPARK + "/bill_carpark/" + iod_id + ".jpg";
        File file_bill = new File(path_bill);
        // The bill is only shown here. onResume, which always follows, prints it.
        if(file_bill.exists()) {
            imageBill.setImageBitmap(BitmapFactory.decodeFile(path_bill));

        }


    }


    /**
     * Returns to HomeActivity in a cleared task. setFlags overwrites the CLEAR_TOP flag added just
     * before, so the intent ends up with NEW_TASK | CLEAR_TASK, and back cannot return here. Only
     * the missing-bill dialog calls this.
     */
    private void cancel(){
        Intent intent = new Intent(CARPARK_Print_Sunmi.this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
        startActivity(intent);
        CARPARK_Print_Sunmi.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        // finish ends this screen explicitly after the slide animation for the transition has been
        // set.
        CARPARK_Print_Sunmi.this.finish();
    }
    /**
     * The storage paths are reloaded before show_print_again because that method builds the bill
     * path from them. Only the first resume prints and shows the dialog. A later one, such as the
     * return from the camera screen, leaves the open dialog as it is.
     */
    @Override
    protected void onResume() {

        //local
        CRUD_txt crudTxt = new CRUD_txt(this);
        ROOT_SD = crudTxt.getRoot_sd();
        PATH_QUADETIX_CARPARK = crudTxt.getPath_Quadetix_carpark();

        if (!printPromptShown) {
            printPromptShown = true;
            show_print_again();
        }
        super.onResume();
    }

    /**
     * When the bill file exists, this prints it again. When it is missing, an error dialog whose
     * confirm leads to cancel() is shown. Either way, a new reprint dialog is built and shown in
     * place of any earlier one that is still open.
     */
    private void show_print_again(){

        String path_bill = PATH_QUADETIX_CARPARK + "/bill_carpark/" + iod_id + ".jpg";
        File file_bill = new File(path_bill);
        if(file_bill.exists()) {
            imageBill.setImageBitmap(BitmapFactory.decodeFile(path_bill));
            // The bitmap sent to the printer is read back from the ImageView; setImageBitmap wraps
            // it in a BitmapDrawable, which is what this cast relies on.
            Bitmap mBitmap = ((BitmapDrawable) imageBill.getDrawable()).getBitmap();
            // Each call prints one more copy. The reprint button reaches this line again by
            // calling show_print_again.
            SunmiPrintHelper.getInstance().printBitmap(mBitmap,0);
        }else {
            //บิลพลาด
            SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_Sunmi.this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("ข้อผิดพลาด")
                    .setContentText("ไม่พบบิล"+"\n"+"โปรดยกเลิก"+"\n")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            cancel();
                            pDialog.dismiss();
                        }
                    })
                    .setCancelable(false);
            pDialog.show();
        }

        // The reprint and exit-photo buttons are built in code and stacked in a vertical
        // LinearLayout, which becomes the reprint dialog's custom view.
        Button bt_print = new Button(CARPARK_Print_Sunmi.this);
        bt_print.setText("พิมพ์ใหม่");
        bt_print.setTextSize(22);
        bt_print.setTextColor(ContextCompat.getColor(CARPARK_Print_Sunmi.this, R.color.colorWhite));
        bt_print.setBackgroundColor(ContextCompat.getColor(CARPARK_Print_Sunmi.this, R.color.colorOrange));

        Button bt_camera = new Button(CARPARK_Print_Sunmi.this);
        //local
        CRUD_txt crud_txt = new CRUD_txt(this);
        // read_camera_out controls the exit-photo button: "1" shows it, "0" hides it with GONE so
        // it takes no space, and any other value leaves the button's default visibility.
        String camera_out = crud_txt.read_camera_out();
        if (camera_out.equals("1")) {
            bt_camera.setVisibility(View.VISIBLE);
        } else if (camera_out.equals("0")) {
            bt_camera.setVisibility(View.GONE);
        }
        bt_camera.setText("ถ่ายรูปขาออก");
        bt_camera.setTextSize(22);
        bt_camera.setTextColor(ContextCompat.getColor(CARPARK_Print_Sunmi.this, R.color.colorWhite));
        bt_camera.setBackgroundColor(ContextCompat.getColor(CARPARK_Print_Sunmi.this, R.color.colorNavy));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only the camera button gets the 20-pixel top margin, which separates it from the print
        // button above it.
        params.setMargins(0, 20, 0, 0);
        bt_camera.setLayoutParams(params);

        LinearLayout linear = new LinearLayout(CARPARK_Print_Sunmi.this);
        LinearLayout.LayoutParams alertParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linear.setLayoutParams(alertParams);
        linear.setOrientation(LinearLayout.VERTICAL);

        linear.addView(bt_print);
        linear.addView(bt_camera);

        // Done dismisses this dialog and starts the exit upload through next(). Cancel is
        // labelled, and acts, only when read_carpark_pattern is not "1", and then it calls
        // BACK_TO_HOME. With pattern "1" this listener does nothing on a cancel click.
        SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_Sunmi.this, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("ต้องการพิมพ์ใหม่หรือไม่?")
                .setConfirmText("เสร็จ")
                .setCustomView(linear)
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        //local
                        CRUD_txt crudTxt = new CRUD_txt(CARPARK_Print_Sunmi.this);
                        String read_carpark_pattern = crudTxt.read_carpark_pattern();
                        if(!read_carpark_pattern.equals("1")){
                            crudTxt.BACK_TO_HOME();
                        }
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        next();

                    }
                });
        //local
        CRUD_txt crudTxt = new CRUD_txt(CARPARK_Print_Sunmi.this);
        String read_carpark_pattern = crudTxt.read_carpark_pattern();
        if(!read_carpark_pattern.equals("1")){
            pDialog.setCancelText("ยกเลิก");

        }
        // Neither an outside touch nor back closes the dialog, so the visit leaves this screen
        // only through done, cancel or the two buttons.
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(false);
        if (printAgainDialog != null && printAgainDialog.isShowing()) {
            printAgainDialog.dismiss();
        }
        printAgainDialog = pDialog;
        pDialog.show();

        // Listeners are attached after show and act only on a tap. Reprint calls this method
        // again, which prints another copy and replaces this dialog.
        bt_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_print_again();
            }
        });

        // The visit fields for the camera screen come from this activity's launch extras, and the
        // slot comes from preferences; the local iod_id hides the field of the same name.
        bt_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                prefs = PreferenceManager.getDefaultSharedPreferences(CARPARK_Print_Sunmi.this);
                editor = prefs.edit();

                String iod_id = getIntent().getStringExtra("iod_id");
                String in_date = getIntent().getStringExtra("in_date");
                String in_time = getIntent().getStringExtra("in_time");
                String place_name = getIntent().getStringExtra("place_name");
                String slot_number = prefs.getString("slot_number","");
                //local
                CRUD_txt crud_txt = new CRUD_txt(CARPARK_Print_Sunmi.this);
                String read_home = crud_txt.read_home();

                try {
                    JSONObject data = new JSONObject(read_home);
                    // Appending an empty string turns a JSON number or string into text, so
                    // cam_out stored as 1 or "1" both parse. A missing key or a non-number throws,
                    // and the catch below leaves intent null.
                    int cam_out =  Integer.parseInt(data.get("cam_out")+"");
                    String cam_out_product_name = data.get("cam_out_product_name")+"";
                    // cam_out 0 opens PhotoOut. cam_out 1 opens PhotoOutUSB, but only when a
                    // product name is present; for example, 1 with an empty name shows a toast and
                    // opens nothing.
                    if(cam_out==0){
                        intent = new Intent(CARPARK_Print_Sunmi.this, PhotoOut.class);
                    }else if(cam_out==1){
                        //เลือกใช้กล้อง USB
                        if(cam_out_product_name.equals("")){
                            Toast.makeText(CARPARK_Print_Sunmi.this, "ไม่มีรายการกล้อง", Toast.LENGTH_SHORT).show();
                        }else{
                            // commit writes synchronously, so the product name is stored before
                            // PhotoOutUSB is started.
                            editor.putString("cam_out_product_name",cam_out_product_name);
                            editor.commit();
                            intent = new Intent(CARPARK_Print_Sunmi.this, PhotoOutUSB.class);
                        }
                    }else{
                        Log.d("CARPARK_PRINT_ERROR", "cam_out = "+cam_out);
                    }
                }catch (Exception e){
                    Log.d("CARPARK_PRINT_ERROR", ""+e);
                }

                // No camera screen to open
                if (intent == null) {
                    return;
                }

                intent.putExtra("in_date", in_date);
                intent.putExtra("in_time", in_time);
                intent.putExtra("place_name", place_name);
                intent.putExtra("slot_number", slot_number);
                intent.putExtra("iod_id", iod_id);

                intent.putExtra("card_park_bill", "card_park_bill");
                // This screen is not finished here, so returning from the camera comes back to it.
                // onResume then skips printing because printPromptShown is already true.
                startActivity(intent);
                CARPARK_Print_Sunmi.this.overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left );
            }
        });
    }

    /**
     * Runs only from the done button of the reprint dialog and hands off to update_out_carpark.
     */
    private void next(){
        update_out_carpark();
    }


    /**
     * Reads the exit and fee values from default preferences; each one falls back to an empty
     * string and is sent as text. offline_iod_id picks the route: an empty value sends the exit to
     * the server through confirm, and any other value skips the server and saves the exit locally
     * through create_temp_out.
     */
    private void update_out_carpark(){
        prefs = PreferenceManager.getDefaultSharedPreferences(CARPARK_Print_Sunmi.this);

        String place_id = prefs.getString("carpark_place_id","");
        String carpark_iod_id = prefs.getString("carpark_iod_id","");
        String in_datetime = prefs.getString("carpark_in_datetime","");
        String out_datetime = prefs.getString("OUT_DATE_TIME_SQL","");
        String h_m_show = prefs.getString("carpark_h_m_show","");
        String free = prefs.getString("carpark_free","");
        String hour = prefs.getString("carpark_hour","");
        String hour_text = prefs.getString("carpark_hour_text","");
        String cal_money = prefs.getString("carpark_cal_money","");
        String pay = prefs.getString("carpark_pay","");
        String discount = prefs.getString("carpark_discount","");

        String carpark_type = prefs.getString("carpark_carpark_type","");
        String carpark_profile_name = prefs.getString("carpark_carpark_profile_name","");

        // The calculation type comes from the key text_condition, not from a carpark_ key like the
        // values around it.
        String carpark_standard_cal_type = prefs.getString("text_condition","");

        String carpark_standard_free = prefs.getString("carpark_standard_free","");
        // The card-lost amount is read from carpark_monney_card_lost and the coupon from
        // carpark_coupon_name; these key spellings must match the keys that were written.
        String carpark_standard_card_lost = prefs.getString("carpark_monney_card_lost","");
        String carpark_standrad_coupon = prefs.getString("carpark_coupon_name","");

        Log.d(TAG, "place_id "+place_id);
        Log.d(TAG, "carpark_iod_id "+carpark_iod_id);
        Log.d(TAG, "in_datetime "+in_datetime);
        Log.d(TAG, "out_datetime "+out_datetime);
        Log.d(TAG, "h_m_show "+h_m_show);
        Log.d(TAG, "free "+free);
        Log.d(TAG, "hour "+hour);
        Log.d(TAG, "hour_text "+hour_text);
        Log.d(TAG, "cal_money "+cal_money);
        Log.d(TAG, "pay "+pay);
        Log.d(TAG, "discount "+discount);

        Log.d(TAG, "carpark_type "+carpark_type);


        String offline_iod_id = prefs.getString("offline_iod_id","");
        if(offline_iod_id.equals("")){
            confirm(place_id,carpark_iod_id,
                    in_datetime,out_datetime,h_m_show,
                    free, hour,hour_text,
                    cal_money,pay,discount,
                    carpark_type,carpark_profile_name,
                    carpark_standard_cal_type,carpark_standard_card_lost,carpark_standrad_coupon,carpark_standard_free);
        }else{
            //Print offline

            create_temp_out();
        }
    }


    /**
     * Posts the exit record and handles the reply on the main thread. A success reply frees the
     * slot, then uploads the exit photo if the file exists, or else goes home. A refusal from the
     * server, unreadable JSON, an empty body or an HTTP error shows an error dialog and leaves the
     * user on this screen. A network failure goes to create_temp_out, so the exit is kept locally.
     */
    private void confirm(String place_id, String carpark_iod_id, String in_datetime, String out_datetime,
                         String h_m_show, String free, String hour, String hour_text,
                         String cal_money, String pay, String discount,
                         String carpark_type, String carpark_profile_name, String carpark_standard_cal, String carpark_standard_card_lost, String carpark_standrad_coupon, String carpark_standard_free){

        // The remark and status are read here from preferences instead of being passed in like the
        // other fields.
        String _text_remark_out = prefs.getString("text_remark_out","");
        String status = prefs.getString("status","");
        Log.d("status_place_id", "status "+ status+", place_id "+place_id);

        // A progress dialog that can't be cancelled blocks input until one of the callbacks
        // dismisses it.
        SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_Sunmi.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("ยืนยันออก...");
        Log.d(TAG, "out_datetime "+out_datetime);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(CARPARK_Print_Sunmi.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        AndroidInfo androidInfo = new AndroidInfo(CARPARK_Print_Sunmi.this);
        androidInfo.getAndroidId();
        ApiInterface apiService = retrofit.create(ApiInterface.class);
        // The second argument is the carpark_iod_id parameter, the visit the exit fee was worked
        // out for. All nineteen arguments are Strings, so a swapped position still
        // compiles; keep this order matched to ApiInterface.update_out_carpark.
        Call<String> call = apiService.update_out_carpark(
                place_id,
                carpark_iod_id,
                in_datetime,
                out_datetime,
                h_m_show,
                free,
                hour,
                hour_text,
                cal_money,
                pay,
                discount,
                carpark_type,
                carpark_profile_name,
                status,
                carpark_standard_cal,
                carpark_standard_card_lost,
                carpark_standrad_coupon,
                carpark_standard_free,
                _text_remark_out
               );
        // enqueue runs the request off the main thread, and Retrofit on Android delivers both
        // callbacks on the main thread, so they can show dialogs and start activities directly.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                Log.d(TAG, ""+response.body());

                if (response.isSuccessful()){
                    if (response.body() != null){

                        try {
                            JSONObject jsonObject = new JSONObject(response.body());

                            // success is compared as text, so 1 and "1" in the reply both count. A
                            // missing key throws JSONException and leads to the catch dialog.
                            if((""+jsonObject.get("success")).equals("1")){

                                String offline_iod_id = prefs.getString("offline_iod_id","");
                                String iod_id = prefs.getString("iod_id","");


                                File imgFile;
                                if(offline_iod_id.equals("")){
                                    imgFile = new File(PATH_QUADETIX_CARPARK+"/"+iod_id+"/out.jpg");
                                }else{
                                    imgFile = new File(PATH_QUADETIX_CARPARK+"/"+offline_iod_id+"/out.jpg");
                                }
                                // The slot is freed either way. Without an exit photo the screen
                                // goes straight home.
                                slot_number = prefs.getString("slot_number","");
                                if(!slot_number.equals("")){
                                    //ลบslot
                                    //local
                                    CRUD_txt c = new CRUD_txt(CARPARK_Print_Sunmi.this);
                                    prefs.getString("slot_type","");

                                    // Removes both the slot's entry in the txt record and its
                                    // directory through CRUD_txt.
                                    c.delete_slot_from_txt(slot_number+"");
                                    c.delete_slot_from_dir(slot_number+"");

                                }
                                if(imgFile.exists()) {

                                    // The photo upload is recorded against carpark_iod_id, the
                                    // visit id from the fee step.
                                    update_out_carpark_imageout(carpark_iod_id);

                                }else{
                                    // Without a photo, home is opened in a cleared task with the
                                    // extras Carpark, the preference iod_id and card_type "0", and
                                    // this screen finishes.
                                    Intent intent = new Intent(CARPARK_Print_Sunmi.this, HomeActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
                                    intent.putExtra("Carpark","Carpark");
                                    intent.putExtra("iod_id",iod_id);
                                    intent.putExtra("card_type","0");
                                    startActivity(intent);
                                    CARPARK_Print_Sunmi.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                    CARPARK_Print_Sunmi.this.finish();
                                }

                            }else{
                                // Shows the server's text field. The dialog only dismisses itself,
                                // so the user stays on this screen.
                                SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_Sunmi.this, SweetAlertDialog.ERROR_TYPE);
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

                            // A body that is not JSON, or one that lacks success or text, ends
                            // here with the exception message shown.
                            SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_Sunmi.this, SweetAlertDialog.ERROR_TYPE);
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
                        SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_Sunmi.this, SweetAlertDialog.ERROR_TYPE);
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

                    // Any HTTP status outside the success range ends here without reading the
                    // body.
                    SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_Sunmi.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด")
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
                //Not connect to internet or connect to internet but cannot connect to server

              pDialog.dismiss();
              // No connection, or an unreachable server: create_temp_out stores the exit locally,
              // frees the slot and returns home.
              create_temp_out();
            }
        });


    }
    /**
     * This copies out.jpg to ROOT_SD + "/Quadetix_temp_out/<id>/out.jpg", using the same id choice
     * as above. A copy failure is only logged; the out txt is still written, the slot is still
     * deleted, and the app still goes home.
     */
    private void create_temp_out(){

        String offline_iod_id = prefs.getString("offline_iod_id","");

        String root_sd = ROOT_SD;
        //Local ส่ง ขาออก
        File source ;
        File dest;
        if(offline_iod_id.equals("")){

            source = new File(PATH_QUADETIX_CARPARK+"/"+iod_id+"/out.jpg");
            dest = new File(root_sd+"/Quadetix_temp_out/"+iod_id+"/out.jpg");
        }else{
            source = new File(PATH_QUADETIX_CARPARK+"/"+offline_iod_id+"/out.jpg");
            dest = new File(root_sd+"/Quadetix_temp_out/"+offline_iod_id+"/out.jpg");
        }
        try {
            // copyFile is a static helper on CARPARK_Print_GooJprt_IposPrinter. Only IOException
            // is caught, and after it the out txt, the slot removal and the return home still run.
            CARPARK_Print_GooJprt_IposPrinter.copyFile(source, dest);
        } catch (IOException e) {
            Log.d(TAG,""+e);
        }
        //เขียน txt
        //local
        CRUD_txt c = new CRUD_txt(CARPARK_Print_Sunmi.this);
        String OUT_DATE_TIME_SQL = prefs.getString("OUT_DATE_TIME_SQL","");
        // create_out_txt gets as its argument the exit time stored under OUT_DATE_TIME_SQL, the
        // same value confirm sends as out_datetime.
        c.create_out_txt(OUT_DATE_TIME_SQL);
        slot_number = prefs.getString("slot_number","");

        c.delete_slot_from_txt(slot_number+"");
        c.delete_slot_from_dir(slot_number+"");

        // BACK_TO_HOME in CRUD_txt takes the user home; this method does not call finish itself.
        c.BACK_TO_HOME();
    }
    /**
     * Uploads the exit photo as a Base64 JPEG inside a JSON string with the keys image, name and
     * iod_id. When the file is not detected as image/jpeg, image and name stay empty and the
     * request is still sent with only the visit id filled. Success goes home with carpark_iod_id;
     * any other result, including a network failure, shows an error dialog and leaves the user
     * here.
     */
    private void update_out_carpark_imageout(String carpark_iod_id){

        String image = "";
        String name = "";

        String offline_iod_id = prefs.getString("offline_iod_id","");
        String iod_id = prefs.getString("iod_id","");

        File file ;

        if(offline_iod_id.equals("")){
            file = new File(PATH_QUADETIX_CARPARK+"/"+iod_id+"/out.jpg");
        }else{
            file = new File(PATH_QUADETIX_CARPARK+"/"+offline_iod_id+"/out.jpg");
        }

        if(CARPARK_Print_GooJprt_IposPrinter.getImgMimeType(file).equals("image/jpeg")){

            // The MIME check and the decode both use the file under iod_id, or the offline id.
            Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // The photo is decoded and re-encoded at quality 100, so the bytes sent are a new
            // JPEG, not the file's own bytes.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte[] byteArrayImage = byteArrayOutputStream.toByteArray();

            // NO_WRAP keeps the Base64 text on one line, with no line breaks inside the JSON
            // value.
            String encodedImage = Base64.encodeToString(byteArrayImage, Base64.NO_WRAP);

            image = encodedImage;
            name = file.getName();

        }

        Log.d(TAG, "image "+image);
        Log.d(TAG, "name "+name);

        final JSONObject jsonObject = new JSONObject();

        // With fixed keys and string values put does not throw here, which is why the catch does
        // nothing.
        try {

            jsonObject.put("image",image);
            jsonObject.put("name",name);
            jsonObject.put("iod_id",carpark_iod_id);

        } catch (JSONException ex) {

        }

        SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_Sunmi.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("อัพโหลดรูป...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(CARPARK_Print_Sunmi.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        AndroidInfo androidInfo = new AndroidInfo(CARPARK_Print_Sunmi.this);
        androidInfo.getAndroidId();
        ApiInterface apiService = retrofit.create(ApiInterface.class);
        // The whole JSON object goes as one string argument; the concatenation calls its toString.
        Call<String> call = apiService.update_out_carpark_imageout(""+jsonObject);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (response.isSuccessful()){
                    if (response.body() != null){
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());

                            // The same text comparison as in confirm, so 1 and "1" both count as
                            // success.
                            if((""+jsonObject.get("success")).equals("1")){


                                Intent intent = new Intent(CARPARK_Print_Sunmi.this, HomeActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
                                intent.putExtra("Carpark","Carpark");
                                // Home gets carpark_iod_id here, whereas the no-photo path in
                                // confirm passes the preference iod_id.
                                intent.putExtra("iod_id",carpark_iod_id);
                                intent.putExtra("card_type","0");
                                startActivity(intent);
                                CARPARK_Print_Sunmi.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                CARPARK_Print_Sunmi.this.finish();
                            }else{

                                SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_Sunmi.this, SweetAlertDialog.ERROR_TYPE);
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

                            SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_Sunmi.this, SweetAlertDialog.ERROR_TYPE);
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
                    }else{

                        SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_Sunmi.this, SweetAlertDialog.ERROR_TYPE);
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

                    SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_Sunmi.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด")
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

            // A network failure here does not fall back to local storage, since the exit record
            // has already been accepted; only an error dialog is shown, and the user stays on this
            // screen.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                //Not connect to internet or connect to internet but cannot connect to server

                new SweetAlertDialog(CARPARK_Print_Sunmi.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();

                pDialog.dismiss();

            }
        });
    }
}
