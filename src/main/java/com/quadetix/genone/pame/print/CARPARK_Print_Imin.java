/*
 * Shows a stored car park bill image, sends it to a built-in receipt printer, then runs the exit
 * flow for that parking record. onCreate and each reprint load the bill JPEG into an ImageView and
 * into the shared bitmap field, and a PictureHandler message on the main looper prints it. A
 * "print again?" dialog offers a reprint, an optional exit photo screen and a done step. Done
 * reports the exit to the server, frees the slot, uploads out.jpg when it exists and returns home.
 * An offline id or a network failure instead stores the exit locally through create_temp_out. Most
 * of the exit data is read from default SharedPreferences.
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
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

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
import com.imin.printer.INeoPrinterCallback;
import com.imin.printer.PrinterHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the print run state, the bill bitmap and the preference handles that the dialogs, Retrofit
 * callbacks and handler share; Retrofit delivers its callbacks on the Android main thread, so all
 * of this runs on one thread.
 */
public class CARPARK_Print_Imin extends AppCompatActivity {

    /**
     * Base folders come from CRUD_txt in onCreate and again in each onResume. Bill paths are built
     * as PATH_QUADETIX_CARPARK/bill_carpark/<iod_id>.jpg and exit photo paths as
     * PATH_QUADETIX_CARPARK/<id>/out.jpg.
     */
    String ROOT_SD, PATH_QUADETIX_CARPARK;

    /**
     * iod_id is the "iod_id" preference, read once in onCreate, and names the bill file.
     * slot_number is reloaded from the "slot_number" preference just before a slot is freed.
     */
    String iod_id,slot_number;
    SharedPreferences prefs;
    /**
     * editor is only created in the photo button listener, where it stores the USB camera name.
     */
    SharedPreferences.Editor editor;
    String realPath="";
    String process;
    /**
     * Set on the first onResume, so the print dialog and its print appear once per activity
     * instance and not again when the user comes back from the exit photo screen.
     */
    private boolean printPromptShown = false;

    /**
     * imageBill shows the decoded bill. The bitmap field is then read back from its drawable, so
     * the printer gets the same image that is on screen.
     */
    ImageView imageBill;

    //printer
    private Bitmap bitmap;
    /**
     * The one message code PictureHandler acts on; it ignores any other what value.
     */
    private static final int PRINTER_BITMAP = 100;
    /**
     * Created in onCreate only when the bill file exists there.
     */
    PictureHandler pictureHandler;

    String TAG = "CARPARK_Print_Imin";
    /**
     * printCount is the number of copies left in the current run, and count is the value it is
     * reset to when a run ends. With intervalTime 0, the next copy is queued with no delay.
     */
    private int printCount = 1;
    private int count = 1;
    /**
     * mAlignment is passed as is to printBitmapWithAlign.
     */
    private int mAlignment = 0;
    private int intervalTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpark_print_imin);

        CRUD_txt c =new CRUD_txt(this);
        ROOT_SD = c.getRoot_sd();
        PATH_QUADETIX_CARPARK = c.getPath_Quadetix_carpark();

        Resolution r = new Resolution();
        r.getWidth();
        r.getHeight();

        // get_layout picks the orientation: 1 forces landscape, 0 forces portrait, and any other
        // value leaves the default.
        int layout = r.get_layout(this);
        if (layout == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (layout == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        iod_id = prefs.getString("iod_id","");
        process = prefs.getString("process","");

        imageBill=findViewById(R.id.image_bill);

        // The printer service is started before any print message is sent. The message is handled
        // only after onCreate returns to the main looper. It is bound to the application, as in
        // HomeActivity, so this screen leaks no connection.
        PrinterHelper.getInstance().initPrinterService(getApplicationContext());

        // show_print_again rebuilds the same path, so the bill shown here is the one that is
        // reprinted.
        String path=PATH_QUADETIX_CARPARK+"/bill_carpark/"+iod_id+".jpg";

        File imgFile = new  File(path);

        // Without the bill file, no handler is created and nothing is printed from onCreate.
        if(imgFile.exists())
        {
            Bitmap myBitmap = BitmapFactory.decodeFile(path);
            imageBill.setImageBitmap(myBitmap);
            BitmapDrawable drawable = (BitmapDrawable) imageBill.getDrawable();
            bitmap = (Bitmap) drawable.getBitmap();

            // The handler is bound to the main looper, so handleMessage and printBitmap run on the
            // UI thread after the current lifecycle callbacks return.
            pictureHandler = new PictureHandler(Looper.myLooper());
            // Removing pending PRINTER_BITMAP messages before sending keeps at most one print
            // start queued. show_print_again does the same, so its request replaces this one if
            // this one is still waiting.
            pictureHandler.removeMessages(PRINTER_BITMAP);
            pictureHandler.sendEmptyMessage(PRINTER_BITMAP);
        }
    }

    /**
     * Opens HomeActivity in a fresh task. setFlags replaces the CLEAR_TOP added just before, so
     * the intent ends with only NEW_TASK and CLEAR_TASK, which drop this screen and the rest of
     * the task. It is called from the missing-bill error dialog.
     */
    public void cancel() {
        Intent homeIntent = new Intent(this, HomeActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(homeIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    @Override
    public void onResume() {

        // Paths are read again on every resume, so later file operations use the current storage
        // roots.
        CRUD_txt c =new CRUD_txt(this);
        ROOT_SD = c.getRoot_sd();
        PATH_QUADETIX_CARPARK = c.getPath_Quadetix_carpark();

        if (!printPromptShown) {
            printPromptShown = true;
            show_print_again();
        }

        super.onResume();

    }

    /**
     * Prints the bill again if the file exists, or else shows an error that leads back home. In
     * both cases it then shows a new "print again?" dialog. A reprint tap closes the current one
     * first.
     */
    public void show_print_again(){

        String path=PATH_QUADETIX_CARPARK+"/bill_carpark/"+iod_id+".jpg";

        File imgFile = new  File(path);

        if(imgFile.exists())
        {
            Bitmap myBitmap = BitmapFactory.decodeFile(path);
            imageBill.setImageBitmap(myBitmap);
            BitmapDrawable drawable = (BitmapDrawable) imageBill.getDrawable();
            bitmap = (Bitmap) drawable.getBitmap();
            // Replaces any queued print request and starts a new run of printCount copies from the
            // bitmap just loaded.
            pictureHandler.removeMessages(PRINTER_BITMAP);
            pictureHandler.sendEmptyMessage(PRINTER_BITMAP);
        }else


        {
            // The error dialog cannot be cancelled; its confirm button leaves through cancel().
            // The print-again dialog below is still built and shown after it.
            SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_Imin.this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("ข้อผิดพลาด")
                    .setContentText("ไม่พบบิล\nโปรดยกเลิก\n")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            cancel();
                            sDialog.dismiss();
                        }
                    })
                    .setCancelable(false);
            pDialog.show();
        }

        // The custom view under the dialog title stacks a reprint button above an exit photo
        // button.
        Button btn_print_new=new Button(this);
        btn_print_new.setText("พิมพ์ใหม่");
        btn_print_new.setTextSize(22);
        btn_print_new.setTextColor(ContextCompat.getColor(CARPARK_Print_Imin.this, R.color.colorWhite));
        btn_print_new.setBackgroundColor(ContextCompat.getColor(CARPARK_Print_Imin.this, R.color.colorOrange));

        Button btn_img_out=new Button(this);

        CRUD_txt t =new CRUD_txt(this);
        String camera_out = t.read_camera_out();

        // camera_out "1" shows the photo button and "0" hides it; any other value leaves the
        // button at its default visibility.
        if(camera_out.equals("1")) {
            btn_img_out.setVisibility(View.VISIBLE);
        }else
        if(camera_out.equals("0")){
            btn_img_out.setVisibility(View.GONE);
        }

        btn_img_out.setText("ถ่ายรูปขาออก");
        btn_img_out.setTextSize(22);
        btn_img_out.setTextColor(ContextCompat.getColor(CARPARK_Print_Imin.this, R.color.colorWhite));
        btn_img_out.setBackgroundColor(ContextCompat.getColor(CARPARK_Print_Imin.this, R.color.colorNavy));

        // Only the photo button gets the 20 px top margin, which spaces it from the reprint button
        // above.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 20, 0, 0);
        btn_img_out.setLayoutParams(layoutParams);

        LinearLayout linear_layout=new LinearLayout(this);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        linear_layout.setLayoutParams(linearParams);
        linear_layout.setOrientation(LinearLayout.VERTICAL);

        linear_layout.addView(btn_print_new);
        linear_layout.addView(btn_img_out);

        // Confirm, labelled done, starts the exit through next(); cancel goes home only when
        // carpark_pattern is not "1".
        SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_Imin.this, SweetAlertDialog.NORMAL_TYPE);
        pDialog.setTitleText("ต้องการพิมพ์ใหม่หรือไม่?")
                .setConfirmText("เสร็จ")
                .setCustomView(linear_layout)
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        CRUD_txt t =new CRUD_txt(CARPARK_Print_Imin.this);
                        String carpark_pattern = t.read_carpark_pattern();
                        // With carpark_pattern "1", a cancel tap does nothing here and the dialog
                        // stays open.
                        if(!carpark_pattern.equals("1")) {
                            t.BACK_TO_HOME();
                        }
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // The dialog closes before the exit starts; next() then shows its own
                        // progress dialog or leaves the screen.
                        sDialog.dismiss();

                        next();

                    }
                });
        CRUD_txt t_carpark =new CRUD_txt(this);
        String carpark_pattern = t_carpark.read_carpark_pattern();

        // The cancel label is set only when carpark_pattern is not "1", the same test the cancel
        // listener applies.
        if(!carpark_pattern.equals("1")) {
            pDialog.setCancelText("ยกเลิก");
        }

        // Neither a touch outside nor the back key closes the dialog, so the user must pick
        // reprint, photo, done or cancel.
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(false);
        pDialog.show();


        // Reprint closes this dialog and calls show_print_again again. That queues a new print run
        // and builds a new dialog with new buttons, so each dialog's listeners only act on their
        // own captured pDialog.
        btn_print_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                pDialog.dismiss();
                show_print_again();

            }
        });

        btn_img_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Uses the framework PreferenceManager; its default preferences file is the same
                // one the androidx version returns in onCreate.
                prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(CARPARK_Print_Imin.this);
                editor = prefs.edit();

                Intent intent;

                // Bill details come from the extras of the Intent that opened this screen, while
                // slot_number comes from preferences. All of them are forwarded to the photo
                // screen.
                String iod_id_ = getIntent().getStringExtra("iod_id");
                String in_date = getIntent().getStringExtra("in_date");
                String in_time = getIntent().getStringExtra("in_time");
                String place_name = getIntent().getStringExtra("place_name");

                String slot_number=prefs.getString("slot_number","");

                intent=null;

                CRUD_txt c = new CRUD_txt(CARPARK_Print_Imin.this);
                // read_config returns JSON text. cam_out chooses the camera screen: 0 opens
                // PhotoOut, 1 opens PhotoOutUSB, and any other number is only logged.
                String text_config = c.read_config();
                try {

                    JSONObject jsonObject_txt = new JSONObject(text_config);

                    // get throws JSONException for a missing key and parseInt throws
                    // NumberFormatException for non-numeric text. Both land in the catch below and
                    // leave intent null.
                    int cam_out = Integer.parseInt(jsonObject_txt.get("cam_out")+"");
                    String cam_out_product_name = jsonObject_txt.get("cam_out_product_name")+"";

                    if(cam_out == 0)
                    {

                        intent = new Intent(CARPARK_Print_Imin.this,PhotoOut.class);

                    }else
                    if(cam_out == 1)
                    {

                        // A USB camera needs a product name; without one a toast is shown and no
                        // screen opens.
                        if(cam_out_product_name.equals(""))
                        {
                            Toast.makeText(CARPARK_Print_Imin.this , "ไม่มีรายการกล้อง",Toast.LENGTH_SHORT).show();
                        }else

                        {
                            // commit writes synchronously, so the name is stored before
                            // PhotoOutUSB is started.
                            editor.putString("cam_out_product_name",cam_out_product_name);
                            editor.commit();

                            intent = new Intent(CARPARK_Print_Imin.this,PhotoOutUSB.class);
                        }

                    }else
                    {
                        Log.d("CARPARK_PRINT_ERROR","cam_out = "+cam_out);
                    }

                }catch (Exception e)
                {
                    Log.d("CARPARK_PRINT_ERROR",""+e);
                }

                // no camera screen could be chosen
                if (intent == null) {
                    return;
                }

                intent.putExtra("in_date", in_date);
                intent.putExtra("in_time", in_time);
                intent.putExtra("place_name", place_name);
                intent.putExtra("slot_number", slot_number);
                intent.putExtra("iod_id", iod_id_);

                // Marks the request as coming from this bill screen; the value equals the key.
                intent.putExtra("card_park_bill", "card_park_bill");
                // This screen stays in the back stack, so returning from the photo screen resumes
                // it. printPromptShown then stops onResume from printing and prompting again.
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            }
        });


    }

    /**
     * Runs when the user taps done in the print-again dialog.
     */
    private void next(){

        update_out_carpark();

    }

    /**
     * Collects the exit record that earlier screens saved in preferences and chooses a route. An
     * empty offline_iod_id sends the record to the server through confirm; any other value stores
     * it locally with create_temp_out and makes no network call.
     */
    private  void update_out_carpark() {

        prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(this);

        String place_id=prefs.getString("carpark_place_id","");
        // This local iod_id shadows the field. The server id comes from "carpark_iod_id", while
        // file paths elsewhere use the "iod_id" or "offline_iod_id" preference.
        String iod_id=prefs.getString("carpark_iod_id","");
        String in_datetime=prefs.getString("carpark_in_datetime","");
        String out_datetime=prefs.getString("OUT_DATE_TIME_SQL","");
        String h_m_show=prefs.getString("carpark_h_m_show","");
        String free=prefs.getString("carpark_free","");
        String hour=prefs.getString("carpark_hour","");
        String hour_text =prefs.getString("carpark_hour_text","");
        String cal_money =prefs.getString("carpark_cal_money","");

        String pay=prefs.getString("carpark_pay","");
        String discount =prefs.getString("carpark_discount","");
        String carpark_type =prefs.getString("carpark_carpark_type","");
        String carpark_profile_name =prefs.getString("carpark_carpark_profile_name","");
        // Some variables are filled from keys with other names: the calculation type from
        // "text_condition", the lost card amount from "carpark_monney_card_lost" and the coupon
        // from "carpark_coupon_name".
        String carpark_standard_cal_type=prefs.getString("text_condition","");
        String carpark_standard_free=prefs.getString("carpark_standard_free","");
        String carpark_standard_card_lost =prefs.getString("carpark_monney_card_lost","");
        String carpark_standrad_coupon =prefs.getString("carpark_coupon_name","");

        Log.d(TAG, "place_id "+place_id);
        Log.d(TAG, "carpark_iod_id "+iod_id);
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

        String offline_iod_id=prefs.getString("offline_iod_id","");

        if (offline_iod_id.equals("")){

            // confirm expects the lost card amount, then the coupon, then the free value last. It
            // forwards them in that order, with status inserted before the calculation type and
            // the exit remark appended.
            confirm(place_id,iod_id,in_datetime,out_datetime,h_m_show,free,hour,hour_text,cal_money
                    ,pay,discount,carpark_type,carpark_profile_name,carpark_standard_cal_type,
                    carpark_standard_card_lost,carpark_standrad_coupon,carpark_standard_free);

        }
        else {
            create_temp_out();

        }

    }

    /**
     * Posts the exit and reads a JSON reply in which success equal to "1" as text means accepted.
     * A transport failure falls back to create_temp_out. A refusal, an unreadable or empty body,
     * or an unsuccessful HTTP status only shows an error dialog and leaves the user on this
     * screen.
     */
    private void confirm(final String place_id, final String carpark_iod_id, final String in_datetime, final String out_datetime, final String h_m_show, final String free, final String hour, final String hour_text, final String cal_money
            , final String pay, final String discount, final String carpark_type, final String carpark_profile_name, final String carpark_standard_cal, String carpark_standard_card_lost, String carpark_standrad_coupon, String carpark_standard_free){

        // The remark and status are read here from preferences rather than passed in by
        // update_out_carpark.
        String _text_remark_out = prefs.getString("text_remark_out","");
        String status = prefs.getString("status","");

        Log.d("status_place_id","status "+status+", place_id "+place_id);

        // This modal progress dialog blocks input until one of the callbacks dismisses it.
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("ยืนยันออก...");
        Log.d(TAG, "out_datetime "+out_datetime);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retr = new RetrofitManager(this);
        final retrofit2.Retrofit retrofit = retr.getRetrofit();

        final AndroidInfo info = new AndroidInfo(this);
        info.getAndroidId();

        ApiInterface apiService = retrofit.create(ApiInterface.class);
        // The API method receives nineteen strings, matched to the ApiInterface declaration by
        // position, so their order must not change.
        retrofit2.Call<String> call  = apiService.update_out_carpark(place_id,carpark_iod_id,in_datetime,out_datetime,h_m_show,free,hour,hour_text,cal_money,pay,discount,carpark_type,carpark_profile_name,status,carpark_standard_cal,carpark_standard_card_lost,carpark_standrad_coupon,carpark_standard_free,_text_remark_out);

        call.enqueue(new retrofit2.Callback<String>() {

            @Override
            public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {

                pDialog.dismiss();
                Log.d(TAG, ""+response.body());

                if(response.isSuccessful()) {

                    if(response.body() != null) {

                        try {

                            JSONObject jsonObject = new JSONObject(response.body());

                            // Concatenating with "" turns a numeric 1 and a string "1" into the
                            // same text, so either JSON type counts as success. A missing success
                            // key throws and goes to the JSONException branch.
                            if (("" + jsonObject.get("success")).equals("1")) {

                                String offline_iod_id=prefs.getString("offline_iod_id","");

                                String user_iod_id=prefs.getString("iod_id","");

                                File imgFile;

                                // The exit photo is looked up under offline_iod_id when it is set,
                                // and otherwise under the "iod_id" preference.
                                if (offline_iod_id.equals("")){
                                    imgFile =  new  File(PATH_QUADETIX_CARPARK+"/"+user_iod_id+"/out.jpg");
                                }else
                                {
                                    imgFile =  new  File(PATH_QUADETIX_CARPARK+"/"+offline_iod_id+"/out.jpg");
                                }

                                boolean file_image_out = imgFile.exists();

                                // The parking slot is freed, both its text entry and its folder,
                                // before the photo upload starts, or, without a photo, before the
                                // flow goes straight home.
                                slot_number=prefs.getString("slot_number","");
                                if (!slot_number.equals("")){
                                    CRUD_txt t =new CRUD_txt(CARPARK_Print_Imin.this);
                                    prefs.getString("slot_type","");
                                    t.delete_slot_from_txt(slot_number+"");
                                    t.delete_slot_from_dir(slot_number+"");
                                }
                                // With a photo, the upload step goes home once it succeeds.
                                // Without one, this branch goes home directly and passes Carpark,
                                // the "iod_id" preference and card_type "0" to HomeActivity.
                                if (file_image_out)
                                {
                                    update_out_carpark_imageout(carpark_iod_id);

                                }else
                                {
                                    Intent intent = new Intent(CARPARK_Print_Imin.this, HomeActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.putExtra("Carpark", "Carpark");
                                    intent.putExtra("iod_id", user_iod_id);
                                    intent.putExtra("card_type", "0");
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                    finish();
                                }

                            }else{

                                // Shows the server's text field. This dialog shadows the progress
                                // dialog's name, so its listener dismisses the error dialog
                                // itself.
                                SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_Imin.this, SweetAlertDialog.ERROR_TYPE);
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

                        } catch ( JSONException e) {

                            SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_Imin.this, SweetAlertDialog.ERROR_TYPE);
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
                        SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_Imin.this, SweetAlertDialog.ERROR_TYPE);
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
                }else{

                    SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_Imin.this, SweetAlertDialog.ERROR_TYPE);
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
            public void onFailure(retrofit2.Call<String> call, Throwable t) {

                // On a transport failure the exit is kept locally, so the flow still ends at home
                // without the server.
                pDialog.dismiss();
                create_temp_out();

            }
        });
    }

    /**
     * Uploads out.jpg as a Base64 string inside a JSON body tied to carpark_iod_id. Success goes
     * home; each other outcome shows an error dialog and stays here.
     */
    private void update_out_carpark_imageout(final String carpark_iod_id){

        String filename = "";
        String image = "";
        Bitmap bm;
        String offline_iod_id=prefs.getString("offline_iod_id","");
        String user_iod_id=prefs.getString("iod_id","");

        File file;

        if(offline_iod_id.equals("")) {
            file = new File(PATH_QUADETIX_CARPARK+"/"+user_iod_id + "/out.jpg");
        }else
        {
            file = new File(PATH_QUADETIX_CARPARK+"/"+offline_iod_id + "/out.jpg");
        }

        // Only a file reported as image/jpeg is encoded. Otherwise image and name stay empty
        // strings, and the JSON is still sent with only the id filled.
        String img = CARPARK_Print_GooJprt_IposPrinter.getImgMimeType(file);

        if (img.equals("image/jpeg")){

            bm  = BitmapFactory.decodeFile(file.getPath());
            ByteArrayOutputStream bYtE = new ByteArrayOutputStream();
            // Compressing at quality 100 decodes and re-encodes the JPEG, so the bytes sent differ
            // from the file. NO_WRAP keeps the Base64 text on one line with no newline characters.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, bYtE);
            image = Base64.encodeToString(bYtE.toByteArray(), Base64.NO_WRAP);
            filename = file.getName();

        }

        Log.d(TAG, "image "+image);
        Log.d(TAG, "name "+filename);

        JSONObject jsonObject = new JSONObject();
        try{

            jsonObject.put("image",image);
            jsonObject.put("name",filename);
            jsonObject.put("iod_id",carpark_iod_id);

        }catch (JSONException e) {

        }

        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("อัพโหลดรูป...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retr = new RetrofitManager(this);
        final retrofit2.Retrofit retrofit = retr.getRetrofit();

        final AndroidInfo info = new AndroidInfo(this);
        info.getAndroidId();

        ApiInterface apiService = retrofit.create(ApiInterface.class);
        // The whole object is sent as its JSON text in a single string argument.
        retrofit2.Call<String> call  = apiService.update_out_carpark_imageout(""+jsonObject);
        call.enqueue(new retrofit2.Callback<String>() {

            @Override
            public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {

                pDialog.dismiss();

                if(response.isSuccessful()) {

                    if(response.body() != null) {
                        try {

                            JSONObject jsonObject = new JSONObject(response.body());

                            if (("" + jsonObject.get("success")).equals("1")) {


                                Intent intent = new Intent(CARPARK_Print_Imin.this, HomeActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("Carpark", "Carpark");
                                // Home receives the carpark_iod_id passed in, whereas the no-photo
                                // branch in confirm passes the "iod_id" preference.
                                intent.putExtra("iod_id", carpark_iod_id);
                                intent.putExtra("card_type", "0");
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                finish();

                            }else
                            {

                                SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_Imin.this, SweetAlertDialog.ERROR_TYPE);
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

                        } catch ( JSONException e) {

                            SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_Imin.this, SweetAlertDialog.ERROR_TYPE);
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
                        SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_Imin.this, SweetAlertDialog.ERROR_TYPE);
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
                }else{

                    SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_Imin.this, SweetAlertDialog.ERROR_TYPE);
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
            public void onFailure(retrofit2.Call<String> call, Throwable t) {

                // On a transport failure only an error dialog is shown. By now the exit is already
                // confirmed and the slot freed, and no local copy is made.
                new SweetAlertDialog(CARPARK_Print_Imin.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog.dismiss();

            }

        });


    }

    /**
     * Keeps an exit locally when the server is not used or cannot be reached. It copies out.jpg to
     * Quadetix_temp_out under the same id, writes the exit time record, frees the slot and goes
     * home.
     */
    private void create_temp_out() {

        // With an empty offline_iod_id, the files are named by the iod_id field read in onCreate;
        // otherwise they are named by the offline id.
        String offline_iod_id=prefs.getString("offline_iod_id","");

        File sd_in;
        File sd_out;

        if (offline_iod_id.equals("")){
            sd_in = new File(PATH_QUADETIX_CARPARK+"/"+iod_id+"/out.jpg");
            sd_out = new File(ROOT_SD+"/Quadetix_temp_out/"+iod_id+"/out.jpg");
        }else
        {
            sd_in = new File(PATH_QUADETIX_CARPARK+"/"+offline_iod_id+"/out.jpg");
            sd_out = new File(ROOT_SD+"/Quadetix_temp_out/"+offline_iod_id+"/out.jpg");
        }

        try {

            // An IOException from the copy is only logged; the exit record is still written and
            // the slot is still freed.
            CARPARK_Print_GooJprt_IposPrinter.copyFile(sd_in, sd_out);

        } catch (IOException e) {

            Log.d(TAG,""+e);

        }

        CRUD_txt t = new CRUD_txt(CARPARK_Print_Imin.this);
        String OUT_DATE_TIME_SQL =prefs.getString("OUT_DATE_TIME_SQL","");
        // Records the exit time saved in OUT_DATE_TIME_SQL, the same value confirm sends as
        // out_datetime.
        t.create_out_txt(OUT_DATE_TIME_SQL);

        // slot_number is reloaded from preferences and passed to both delete calls as it is.
        slot_number=prefs.getString("slot_number","");
        t.delete_slot_from_txt(slot_number+"");
        t.delete_slot_from_dir(slot_number+"");

        t.BACK_TO_HOME();
    }

    /**
     * Runs a print run on the main looper: each PRINTER_BITMAP message prints one copy and
     * requeues itself after intervalTime seconds until printCount reaches 0. With printCount 1,
     * count 1 and intervalTime 0, the first message prints, drops printCount to 0 and requeues at
     * once. The second message sees 0, resets printCount to 1 and stops, so the next send prints
     * one copy again.
     */
    class PictureHandler extends Handler {

        public PictureHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            Log.d(TAG, "handleMessage: " + msg.what+", printCount= "+printCount);
            switch (msg.what) {
                case PRINTER_BITMAP:
                    if (printCount > 0) {
                        printBitmap();
                        printCount--;
                        // The delay is given in milliseconds, hence the factor 1000. Sending
                        // through pictureHandler lets the removeMessages calls cancel a run that
                        // is still in progress.
                        pictureHandler.sendEmptyMessageDelayed(PRINTER_BITMAP, intervalTime * 1000L);
                    } else {
                        // At the end of a run, printCount is reset from count and no new message
                        // is queued.
                        printCount = count;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends the shared bitmap to the printer service with mAlignment, then asks it to feed paper
     * and make a partial cut. Two callbacks only log, and onRaiseException and onPrintResult have
     * empty bodies.
     */
    private void printBitmap(){
        PrinterHelper.getInstance().printBitmapWithAlign(bitmap, mAlignment, new INeoPrinterCallback() {
            @Override
            public void onRunResult(boolean b) throws RemoteException {

                Log.d(TAG, " printBitmapWithAlign    onRunResult ====>    "+b);
            }

            @Override
            public void onReturnString(String s) throws RemoteException {
                Log.d(TAG,"  onReturnString ====>    "+s);
            }

            @Override
            public void onRaiseException(int i, String s) throws RemoteException {

            }

            @Override
            public void onPrintResult(int i, String s) throws RemoteException {

            }
        });
        // These two calls are issued right after the print request, without waiting for its
        // callbacks.
        PrinterHelper.getInstance().printAndFeedPaper(100);
        PrinterHelper.getInstance().partialCut();

    }
}
