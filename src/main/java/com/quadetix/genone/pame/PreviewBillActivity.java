/*
 * Builds a preview of an entry slip for the current place. onCreate clears the preview folder and
 * records the current date and time, then load_preview_bill fetches the place's slip settings and
 * form fields through Retrofit. On a success reply the callback builds the slip text and has the
 * create_* helpers render the QR code, signature block, remark and sign lines as separate JPEG
 * files under PATH_QUADETIX_PREVIEW_BILL/bill. It then reads those files back, stacks them onto
 * one 410-pixel-wide canvas, saves that as the bill image and shows it in image_bill. The helpers
 * pass results to the caller only through those files and through the fields set from the reply,
 * and a file's existence decides whether its element takes space and is drawn.
 */
package com.quadetix.genone.pame;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.zxing.BarcodeFormat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Keeps all state in fields. The ones filled from the server reply are read later by the helper
 * methods, so they hold meaning only after onResponse has parsed a success reply.
 */
public class PreviewBillActivity extends AppCompatActivity {
    /**
     * Form fields of the place, in server order. Each entry keeps order, header and type, but only
     * header and type are read when the slip text is built. The list is recreated in
     * load_preview_bill, so a repeat call starts empty.
     */
    ArrayList<FormDataModel> formDataModelList;
    /**
     * in_date and in_time are split from one timestamp in onCreate. The tail_order_* values are
     * slot numbers "1" to "4" from the server that decide where each bottom image sits.
     * slip_header replaces place_name as the title unless it is the text "null".
     */
    String iod_id,place_id,place_name,guard_sign_item,
            sign_host_item,visitor_sign_item,in_date,in_time,slip_header,ROOT_SD,
            PATH_QUADETIX_PREVIEW_BILL,
            tail_order_sign_stamp,tail_order_print_remark,
            tail_order_visitor_sign,tail_order_guard_sign;
    /**
     * Default preferences supply place_id and place_name, and both fall back to an empty string.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    ImageView image_bill;
    String TAG = "PreviewBill555";
    /**
     * Switches from the reply, kept as text. Each element is produced only when its switch equals
     * "1". A JSON null arrives as the string "null" and so counts as off.
     */
    String print_remark_onoff=null,print_remark=null,guard_sign_on_off=null,visitor_sign_on_off=null,qr_print_on_off=null;
    int print_remark_size=0;
    /**
     * Picks the label in create_sign_stamp_img: "0", "1" or "2". Any other value gives an image
     * without a label.
     */
    String sign_stamp=null;
    /**
     * carpark_fepl_id is set only here, so create_qrcode receives an empty fepl_id and writes the
     * payload without fepro_id and fepl_id.
     */
    String carpark_vehicle_type="",carpark_fepl_id="";
    /**
     * Sets up the screen, wipes the preview folder, records the entry date and time, then starts
     * the download. in_date and in_time must be set before load_preview_bill runs, because the
     * slip text and the QR payload both split them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_bill);
        Resolution resolution = new Resolution();
        resolution.getWidth();
        resolution.getHeight();
        // The value from get_layout picks the orientation: 1 forces landscape, 0 forces portrait,
        // and any other value leaves the activity's default.
        int mLayout = resolution.get_layout(this);
        if(mLayout ==1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else if(mLayout ==0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The back icon and its text label both act like the system back button.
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
        // Receives only the bitmap read back from the saved bill file, never the canvas bitmap
        // directly.
        image_bill = (ImageView) findViewById(R.id.image_bill);
        CRUD_txt crud_txt = new CRUD_txt(this);
        ROOT_SD = crud_txt.getRoot_sd();
        // Every preview file lives under this path, in its bill subfolder.
        PATH_QUADETIX_PREVIEW_BILL = crud_txt.getPath_Quadetix_preview_bill();
        // The preview folder is removed with its contents and then recreated, so any file found
        // under it later was written during this run. An exception here is ignored and onCreate
        // goes on.
        try {
            File dir = new File(PATH_QUADETIX_PREVIEW_BILL);
            FileUtils.deleteDirectory(dir);
            dir.mkdirs();
        }catch (Exception e){}
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        // An empty place_id is still sent to the server, and the reply then decides what happens.
        place_id = prefs.getString("place_id", "");
        place_name = prefs.getString("place_name", "");
        // iod_id is fixed at "1". It is the code on the first slip line, it goes into the QR
        // payload, and it names the output file 1.jpg.
        iod_id = "1";
        Calendar c = Calendar.getInstance();
        // The fixed pattern makes the split below positional. Example: "05-03-2024 14:07:09" gives
        // in_date "05-03-2024" (characters 0 to 9) and in_time "14:07:09" (from index 11, after
        // the space).
        java.text.SimpleDateFormat df = new java.text.SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String formattedDate = df.format(c.getTime());
        try {
            in_date= formattedDate.substring(0, 10);
            in_time = formattedDate.substring(11,formattedDate.length());
        }catch (Exception e){}

        formDataModelList = new ArrayList<>();
        /* Call Api */
        load_preview_bill(place_id);

    }
    /**
     * Shows a modal progress dialog and calls load_preview_bill on the API with the place id and
     * an empty second argument. All rendering happens inside the asynchronous callback. Retrofit
     * on Android delivers that callback on the main thread, so views and dialogs are touched
     * directly there.
     */
    private void load_preview_bill(String place_id) {
        // Reset so that fields from an earlier reply are not added to the list again.
        formDataModelList = new ArrayList<>();
        SweetAlertDialog pDialog = new SweetAlertDialog(PreviewBillActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("โหลดข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        // Not cancelable, so the user cannot close it; it closes only when onResponse or onFailure
        // runs.
        pDialog.setCancelable(false);
        pDialog.show();
        RetrofitManager retrofitManager = new RetrofitManager(this);
        final Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface service = retrofit.create(ApiInterface.class);
        Call<String> call = service.load_preview_bill(place_id,"");
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Dismissed first, so that any later error dialog is not hidden behind it.
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                // Three outcomes are separated: HTTP success with a body, HTTP success without a
                // body, and an HTTP error code.
                if(response.isSuccessful()) {
                    if(response.body() != null) {
                        JSONObject jsonObject = null;
                        try {
                            // JSONObject.get throws JSONException when a key is missing, so every
                            // key read below is required. A missing key ends in the catch that
                            // shows the exception text.
                            jsonObject = new JSONObject(response.body());
                            // Appending "" turns the value into text, so a numeric 1 and the
                            // string "1" both pass the check.
                            String success = jsonObject.get("success") + "";
                            if (success.equals("1")) {
                                print_remark_onoff = jsonObject.get("print_remark_onoff") + "";
                                print_remark = jsonObject.get("print_remark") + "";
                                qr_print_on_off = jsonObject.get("qr_print_on_off") + "";
                                // The four tail order values are compared later only against "1"
                                // to "4". Any other value, including "null", keeps that element
                                // off the bill.
                                tail_order_sign_stamp = jsonObject.get("tail_order_sign_stamp") + "";
                                tail_order_print_remark = jsonObject.get("tail_order_print_remark") + "";
                                tail_order_visitor_sign = jsonObject.get("tail_order_visitor_sign") + "";
                                tail_order_guard_sign = jsonObject.get("tail_order_guard_sign") + "";
                                // Must be a JSON array. The other values are read as text whatever
                                // their JSON type.
                                JSONArray result = jsonObject.getJSONArray("form_event_place");
                                visitor_sign_on_off = jsonObject.get("visitor_sign_on_off") + "";
                                guard_sign_on_off = jsonObject.get("guard_sign_on_off") + "";
                                // The signature and sign-line labels are put into the helper
                                // images as text as they stand, so a JSON null prints as "null".
                                sign_host_item = jsonObject.get("sign_host_item") + "";
                                guard_sign_item = jsonObject.get("guard_sign_item") + "";
                                visitor_sign_item = jsonObject.get("visitor_sign_item") + "";
                                carpark_vehicle_type = jsonObject.get("carpark_vehicle_type") + "";
                                sign_stamp = jsonObject.get("sign_stamp") + "";
                                slip_header = jsonObject.get("slip_header") + "";
                                // With an empty array nothing is rendered and no dialog appears,
                                // so the preview stays blank after the progress dialog closes.
                                if(result.length()>0) {
                                    for (int i = 0; i < result.length(); i++) {
                                        // getString converts numbers to text, so a type sent as 3
                                        // or as "3" matches the checks below either way.
                                        String type = result.getJSONObject(i).getString("type");
                                        String order = result.getJSONObject(i).getString("order");
                                        String header = result.getJSONObject(i).getString("header");
                                        // The three empty strings leave the item fields blank. The
                                        // preview shows only headers with placeholders, never
                                        // entered values.
                                        formDataModelList.add(new FormDataModel("", "", "", order, header, type));
                                    }
                                    // Years below 2563 get 543 added; later years are kept.
                                    // Example: "05-03-2024" splits into ["05","03","2024"], and
                                    // 2024 is below 2563, so the year becomes 2567 and
                                    // in_date_show is "05-03-2567".
                                    List<String> dateList = Arrays.asList(in_date.split("-"));
                                    int year = Integer.parseInt(dateList.get(2));
                                    if (Integer.parseInt(dateList.get(2)) < 2563) {
                                        year = Integer.parseInt(dateList.get(2)) + 543;
                                    }
                                    String in_date_show = dateList.get(0) + "-" + dateList.get(1) + "-" + year;
                                    // The shown entry time joins date and time with a space, while
                                    // create_qrcode joins them with '*'.
                                    String in_datetime_show = in_date_show + " " + in_time;
                                    StringBuilder complete_print = new StringBuilder();
                                    complete_print.append("รหัสระบบ : " + iod_id + "\n");
                                    // With slot_number at "1", the branch below prints a number
                                    // line before the entry line. The else branch would print only
                                    // the entry line.
                                    String slot_number = "1";
                                    if (!slot_number.equals("") && !slot_number.equals("0")) {
                                        complete_print.append("หมายเลข : " + slot_number + "\n");
                                        complete_print.append("เข้า : " + in_datetime_show + "\n");
                                    } else {
                                        complete_print.append("เข้า : " + in_datetime_show + "\n");
                                    }
                                    // Each field becomes text lines in server order. Type 3 prints
                                    // a fixed picture note instead of a value, type 8 prints two
                                    // lines, and every other type prints its header with the
                                    // placeholder xxx.
                                    for (int i = 0; i < formDataModelList.size(); i++) {
                                        if(formDataModelList.get(i).getTypeList_2().equals("3")){
                                            complete_print.append(formDataModelList.get(i).getHeaderList_2()+" : มีรูป"+"\n");
                                        }else if(formDataModelList.get(i).getTypeList_2().equals("7")){
                                            formDataModelList.get(i).getItemList_2();
                                            complete_print.append(formDataModelList.get(i).getHeaderList_2()+" : xxx"+"\n");
                                        }else if(formDataModelList.get(i).getTypeList_2().equals("8")){
                                            formDataModelList.get(i).getItemList_2();
                                            // A type 8 header holds two labels joined by '-', and
                                            // it must contain at least one '-'. Example:
                                            // "Brand-Model" prints "Brand : xxx" and "Model :
                                            // xxx". Text after a second '-' is dropped.
                                            String header_type8 = formDataModelList.get(i).getHeaderList_2();
                                            List<String> header_type8_list = Arrays.asList(header_type8.split("-"));
                                            String header_type8_item1 = header_type8_list.get(0);
                                            String header_type8_item2 = header_type8_list.get(1);
                                            complete_print.append(header_type8_item1+" : xxx"+"\n");
                                            complete_print.append(header_type8_item2+" : xxx"+"\n");
                                        }else{
                                            complete_print.append(formDataModelList.get(i).getHeaderList_2()+" : xxx"+"\n");
                                        }
                                    }
                                    /* Create QR CODE */
                                    CRUD_txt crud_txt = new CRUD_txt(PreviewBillActivity.this);
                                    String ROOT_SD = crud_txt.getRoot_sd();
                                    // The QR file can exist only if it was created here, because
                                    // onCreate cleared the folder. With the switch off, or after a
                                    // failed encode, file_qrcode is absent and the QR takes no
                                    // height.
                                    if(qr_print_on_off.equals("1")){
                                        create_qrcode(carpark_vehicle_type,carpark_fepl_id);
                                    }
                                    int height_qrcode = 0;
                                    Bitmap bitmap_qrcode = null;
                                    String path_qrcode = PATH_QUADETIX_PREVIEW_BILL + "/bill/" + "qrcode.jpg";
                                    File file_qrcode = new File(path_qrcode);
                                    if (file_qrcode.exists()) {
                                        // The height comes from the decoded file, so the layout
                                        // follows the real QR size.
                                        bitmap_qrcode = BitmapFactory.decodeFile(path_qrcode);
                                        height_qrcode = bitmap_qrcode.getHeight();
                                    }
                                    int height_logo = 0;
                                    // A logo file under the root path is preferred. If it is
                                    // absent or cannot be decoded, the bundled default logo is
                                    // used, so bmp is set in every branch before it is drawn.
                                    String path_logo_img = ROOT_SD + "/Quadetix_logo/logo.jpg";
                                    File file_logo = new File(path_logo_img);
                                    Bitmap bmp = null;
                                    if (file_logo.exists()) {
                                        bmp = BitmapFactory.decodeFile(path_logo_img);
                                        if (bmp != null) {
                                            height_logo = bmp.getHeight();
                                        } else {
                                            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo_default);
                                            height_logo = bmp.getHeight();
                                        }
                                    } else {
                                        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo_default);
                                        height_logo = bmp.getHeight();
                                    }
                                    /* Create signature and remark images */
                                    create_sign_stamp_img(sign_stamp);
                                    // The existence of each file later decides whether that
                                    // element is measured and drawn. So the three optional files
                                    // are removed before their switches are checked, and a switch
                                    // that is off leaves no file behind.
                                    new File(PATH_QUADETIX_PREVIEW_BILL + "/bill/remark.jpg").delete();
                                    new File(PATH_QUADETIX_PREVIEW_BILL + "/bill/guard_sign.jpg").delete();
                                    new File(PATH_QUADETIX_PREVIEW_BILL + "/bill/visitor_sign.jpg").delete();
                                    if(print_remark_onoff.equals("1")){
                                        // The heading line is added here, so it counts toward the
                                        // 200-character font threshold in create_remark_img.
                                        create_remark_img("หมายเหตุ\n"+print_remark);
                                    }
                                    if(guard_sign_on_off.equals("1")){
                                        create_guard_sign_img();
                                    }
                                    if(visitor_sign_on_off.equals("1")){
                                        create_visitor_sign_img();
                                    }
                                    // Each optional image is decoded only if its file exists.
                                    // Otherwise its height stays 0 and it adds nothing to the
                                    // canvas height.
                                    int height_remark = 0;
                                    Bitmap bitmap_remark = null;
                                    String path_remark = PATH_QUADETIX_PREVIEW_BILL + "/bill/" + "remark.jpg";
                                    File file_remark = new File(path_remark);
                                    if (file_remark.exists()) {
                                        bitmap_remark = BitmapFactory.decodeFile(path_remark);
                                        height_remark = bitmap_remark.getHeight();
                                    }
                                    int height_sign = 0;
                                    Bitmap bitmap_sign = null;
                                    String path_sign = PATH_QUADETIX_PREVIEW_BILL + "/bill/" + "sign_stamp.jpg";
                                    File file_sign = new File(path_sign);
                                    if (file_sign.exists()) {
                                        bitmap_sign = BitmapFactory.decodeFile(path_sign);
                                        height_sign = bitmap_sign.getHeight();
                                    }
                                    int height_guard_sign = 0;
                                    Bitmap bitmap_guard_sign = null;
                                    String path_guard_sign = PATH_QUADETIX_PREVIEW_BILL + "/bill/" + "guard_sign.jpg";
                                    File file_guard_sign = new File(path_guard_sign);
                                    if (file_guard_sign.exists()) {
                                        bitmap_guard_sign = BitmapFactory.decodeFile(path_guard_sign);
                                        height_guard_sign = bitmap_guard_sign.getHeight();
                                    }
                                    int height_visitor_sign = 0;
                                    Bitmap bitmap_visitor_sign = null;
                                    String path_visitor_sign = PATH_QUADETIX_PREVIEW_BILL + "/bill/" + "visitor_sign.jpg";
                                    File file_visitor_sign = new File(path_visitor_sign);
                                    if (file_visitor_sign.exists()) {
                                        bitmap_visitor_sign = BitmapFactory.decodeFile(path_visitor_sign);
                                        height_visitor_sign = bitmap_visitor_sign.getHeight();
                                    }
                                    Log.d(TAG, "SIZE height_logo " + height_logo);
                                    Log.d(TAG, "SIZE height_qrcode " + height_qrcode);
                                    // Both paints use the configured bill font size. myTextPaint,
                                    // left aligned, lays out the body text; myTextPaint2 centres
                                    // the title on the x position it is given.
                                    TextPaint myTextPaint = new TextPaint();
                                    myTextPaint.setAntiAlias(true);
                                    Config config_bill = new Config(PreviewBillActivity.this);
                                    myTextPaint.setTextSize(config_bill.get_font_bill());
                                    myTextPaint.setColor(Color.BLACK);
                                    TextPaint myTextPaint2 = new TextPaint();
                                    myTextPaint2.setAntiAlias(true);
                                    myTextPaint2.setTextSize(config_bill.get_font_bill());
                                    myTextPaint2.setColor(Color.BLACK);
                                    myTextPaint2.setTextAlign(Paint.Align.CENTER);
                                    Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
                                    float spacingMultiplier = 1;
                                    float spacingAddition = 0;
                                    boolean includePadding = false;
                                    // Bill width in pixels. The text layout wraps at 370 (width
                                    // minus 40) and is drawn 10 pixels in from the left after the
                                    // translate below.
                                    int width = 410;
                                    String text_bill = complete_print.toString();
                                    // Without a QR image, a blank first line is put before the
                                    // text, which moves the body down one line below the title.
                                    if(file_qrcode.exists()){
                                    }else{
                                        text_bill = " \n"+ text_bill;
                                    }
                                    StaticLayout myStaticLayout = new StaticLayout(text_bill, myTextPaint, width - 40, alignment, spacingMultiplier, spacingAddition, includePadding);
                                    // Measured height of the wrapped body text. It feeds both the
                                    // canvas height and the start position of the bottom images.
                                    float height_placename = myStaticLayout.getHeight();
                                    Log.d(TAG, "SIZE height_placename " + height_placename);
                                    // The drawable decoded here supplies the Bitmap.Config of the
                                    // new canvas bitmap and is painted at the top-left as the
                                    // first layer.
                                    Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.i6);
                                    Bitmap.Config config = bm.getConfig();
                                    // height_fed stays 0, so it drops out of every sum below.
                                    int height_fed = 0;
                                    Config config2 = new Config(PreviewBillActivity.this);
                                    int h = 0;
                                    // The extra space under the content depends on the printer
                                    // brand: 230 for Sunmi_InnerPrinter, 130 for Goojprt_MTP-2, 80
                                    // for Goojprt_IposPrinter and 150 for any other name. Example:
                                    // a logo of 100, a QR of 350 and text of 300 on a Sunmi give
                                    // 100 + 350 + 300 + 230 = 980.
                                    String PrinterBrand = config2.getPrinterBrand(PreviewBillActivity.this);
                                    if (PrinterBrand.equals("Sunmi_InnerPrinter")) {
                                        h = (int) (height_logo + height_qrcode + height_placename + height_fed) + 30 + 10 + 20 + 20 + 150;
                                    } else if (PrinterBrand.equals("Goojprt_MTP-2")) {
                                        h = (int) (height_logo + height_qrcode + height_placename + height_fed) + 30 + 10 + 20 + 70;
                                    } else if (PrinterBrand.equals("Goojprt_IposPrinter")) {
                                        h = (int) (height_logo + height_qrcode + height_placename + height_fed) + 30 + 10 + 20 + 20;
                                    } else {
                                        h = (int) (height_logo + height_qrcode + height_placename + height_fed) + 30 + 10 + 20 + 90;
                                    }
                                    Log.d(TAG, "SIZE h " + h);
                                    // The canvas adds the four optional image heights to h, and
                                    // each absent file adds 0. Continuing the example, a 120-pixel
                                    // sign stamp and no other images give a 410 by 1100 bitmap.
                                    Bitmap newImage = Bitmap.createBitmap(width, h +
                                            height_remark +
                                            height_sign +
                                            height_guard_sign +
                                            height_visitor_sign, config);
                                /* Initial Canvas */
                                    Canvas c = new Canvas(newImage);
                                    c.drawBitmap(bm, 0, 0, null);
                                /* Add logo images */
                                    int centreX = (c.getWidth() - bmp.getWidth()) / 2;
                                    c.drawBitmap(bmp, centreX - 5, 20, null);
                                /* ADD place name */
                                    int xPos = (c.getWidth() / 2);
                                    // slip_header comes from get(...)+"", so a JSON null becomes
                                    // the text "null", and then the place name from preferences is
                                    // the title. The title's baseline is height_logo + 50, centred
                                    // on x = width / 2 - 10, which is 195.
                                    if (slip_header.equals("null")) {
                                        c.drawText(place_name, xPos - 10, height_logo + 20 + height_fed + 20 + 10, myTextPaint2);
                                    } else {
                                        c.drawText(slip_header, xPos - 10, height_logo + 20 + height_fed + 20 + 10, myTextPaint2);
                                    }
                                 /*  qr code*/
                                    if (file_qrcode.exists()) {
                                        int centre = (c.getWidth() - bitmap_qrcode.getWidth()) / 2;
                                        c.drawBitmap(bitmap_qrcode, centre - 10, height_logo + 20 + height_fed + 20 + 20, null);
                                    }
                                    // The bottom images start 20 pixels below the sum of the logo,
                                    // QR and text heights. Example: 100 + 350 + 300 + 20 = 770.
                                    float start_tail_position = (height_logo + height_qrcode + height_placename + height_fed + 20);
                                    // Four slot blocks follow, for the values "1" to "4". Each
                                    // slot draws at most one image, chosen in the fixed order sign
                                    // stamp, remark, visitor sign, guard sign. If two elements
                                    // claim the same slot, only the first in that order appears. A
                                    // matching element whose file is absent leaves the slot empty
                                    // rather than passing to the next element.
                                    if (tail_order_sign_stamp.equals("1")) {
                                        if (file_sign.exists()) {
                                            int centre = (c.getWidth() - bitmap_sign.getWidth()) / 2;
                                            // Each bottom image is centred and moved 8 pixels
                                            // right, then the cursor moves down by its height plus
                                            // a 10-pixel gap. Example: a 120-pixel stamp drawn at
                                            // 770 moves the cursor to 900.
                                            c.drawBitmap(bitmap_sign, centre + 8, start_tail_position, null);
                                            start_tail_position += height_sign + 10;
                                        }
                                    } else if (tail_order_print_remark.equals("1")) {
                                        if (file_remark.exists()) {
                                            int centre = (c.getWidth() - bitmap_remark.getWidth()) / 2;
                                            c.drawBitmap(bitmap_remark, centre + 8, start_tail_position, null);
                                            start_tail_position += height_remark + 10;
                                        }
                                    } else if (tail_order_visitor_sign.equals("1")) {
                                        if (file_visitor_sign.exists()) {
                                            int centre = (c.getWidth() - bitmap_visitor_sign.getWidth()) / 2;
                                            c.drawBitmap(bitmap_visitor_sign, centre + 8, start_tail_position, null);
                                            start_tail_position += height_visitor_sign + 10;
                                        }
                                    } else if (tail_order_guard_sign.equals("1")) {
                                        if (file_guard_sign.exists()) {
                                            int centre = (c.getWidth() - bitmap_guard_sign.getWidth()) / 2;
                                            c.drawBitmap(bitmap_guard_sign, centre + 8, start_tail_position, null);
                                            start_tail_position += height_guard_sign + 10;
                                        }
                                    }
                                    /*  image sign  number2*/
                                    if (tail_order_sign_stamp.equals("2")) {
                                        if (file_sign.exists()) {
                                            int centre = (c.getWidth() - bitmap_sign.getWidth()) / 2;
                                            c.drawBitmap(bitmap_sign, centre + 8, start_tail_position, null);
                                            start_tail_position += height_sign + 10;
                                        }
                                    } else if (tail_order_print_remark.equals("2")) {
                                        if (file_remark.exists()) {
                                            int centre = (c.getWidth() - bitmap_remark.getWidth()) / 2;
                                            c.drawBitmap(bitmap_remark, centre + 8, start_tail_position, null);
                                            start_tail_position += height_remark + 10;
                                        }
                                    } else if (tail_order_visitor_sign.equals("2")) {
                                        if (file_visitor_sign.exists()) {
                                            int centre = (c.getWidth() - bitmap_visitor_sign.getWidth()) / 2;
                                            c.drawBitmap(bitmap_visitor_sign, centre + 8, start_tail_position, null);
                                            start_tail_position += height_visitor_sign + 10;
                                        }
                                    } else if (tail_order_guard_sign.equals("2")) {
                                        if (file_guard_sign.exists()) {
                                            int centre = (c.getWidth() - bitmap_guard_sign.getWidth()) / 2;
                                            c.drawBitmap(bitmap_guard_sign, centre + 8, start_tail_position, null);
                                            start_tail_position += height_guard_sign + 10;
                                        }
                                    }
                                    /*  image sign  number3*/
                                    if (tail_order_sign_stamp.equals("3")) {
                                        if (file_sign.exists()) {
                                            int centre = (c.getWidth() - bitmap_sign.getWidth()) / 2;
                                            c.drawBitmap(bitmap_sign, centre + 8, start_tail_position, null);
                                            start_tail_position += height_sign + 10;
                                        }
                                    } else if (tail_order_print_remark.equals("3")) {
                                        if (file_remark.exists()) {
                                            int centre = (c.getWidth() - bitmap_remark.getWidth()) / 2;
                                            c.drawBitmap(bitmap_remark, centre + 8, start_tail_position, null);
                                            start_tail_position += height_remark + 10;
                                        }
                                    } else if (tail_order_visitor_sign.equals("3")) {
                                        if (file_visitor_sign.exists()) {
                                            int centre = (c.getWidth() - bitmap_visitor_sign.getWidth()) / 2;
                                            c.drawBitmap(bitmap_visitor_sign, centre + 8, start_tail_position, null);
                                            start_tail_position += height_visitor_sign + 10;
                                        }
                                    } else if (tail_order_guard_sign.equals("3")) {
                                        if (file_guard_sign.exists()) {
                                            int centre = (c.getWidth() - bitmap_guard_sign.getWidth()) / 2;
                                            c.drawBitmap(bitmap_guard_sign, centre + 8, start_tail_position, null);
                                            start_tail_position += height_guard_sign + 10;
                                        }
                                    }
                                    /*  image sign  number4*/
                                    if (tail_order_sign_stamp.equals("4")) {
                                        if (file_sign.exists()) {
                                            int centre = (c.getWidth() - bitmap_sign.getWidth()) / 2;
                                            c.drawBitmap(bitmap_sign, centre + 8, start_tail_position, null);
                                            start_tail_position += height_sign + 10;
                                        }
                                    } else if (tail_order_print_remark.equals("4")) {
                                        if (file_remark.exists()) {
                                            int centre = (c.getWidth() - bitmap_remark.getWidth()) / 2;
                                            c.drawBitmap(bitmap_remark, centre + 8, start_tail_position, null);
                                            start_tail_position += height_remark + 10;
                                        }
                                    } else if (tail_order_visitor_sign.equals("4")) {
                                        if (file_visitor_sign.exists()) {
                                            int centre = (c.getWidth() - bitmap_visitor_sign.getWidth()) / 2;
                                            c.drawBitmap(bitmap_visitor_sign, centre + 8, start_tail_position, null);
                                            start_tail_position += height_visitor_sign + 10;
                                        }
                                    } else if (tail_order_guard_sign.equals("4")) {
                                        if (file_guard_sign.exists()) {
                                            int centre = (c.getWidth() - bitmap_guard_sign.getWidth()) / 2;
                                            c.drawBitmap(bitmap_guard_sign, centre + 8, start_tail_position, null);
                                            start_tail_position += height_guard_sign + 10;
                                        }
                                    }
                                    /* translate */
                                    int postition = 0;
                                    // The body text is drawn last, with the canvas origin moved to
                                    // x 10 and y = height_logo + height_qrcode + 40 (the -20 and
                                    // +20 cancel while height_fed is 0). Example: a logo of 100
                                    // and a QR of 350 start the text at y 490. The translate must
                                    // come after every absolute drawing above, because it shifts
                                    // all later coordinates.
                                    c.translate(10, height_logo + 20 + height_fed - 20 + height_qrcode + 20 + 20);
                                    // The same offset is kept only for the log line.
                                    postition = height_logo + 20 + height_fed - 20 + height_qrcode + 20 + 20;
                                    Log.d(TAG, "SIZE postition " + postition);
                                    myStaticLayout.draw(c);
                                    // Named from iod_id, so the preview is written to bill/1.jpg.
                                    File f = new File(PATH_QUADETIX_PREVIEW_BILL + "/bill/" + iod_id + ".jpg");
                                    try {
                                        //CREATION OF IMAGE FILE
                                        f.createNewFile();
                                        // The bitmap is compressed in memory as a JPEG at quality
                                        // 100 and written in one call. The try-with-resources
                                        // closes the stream even when the write fails, and the
                                        // IOException reaches the catch below.
                                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                        newImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                                        byte[] bitmapdata = bos.toByteArray();
                                        try (FileOutputStream fos = new FileOutputStream(f)) {
                                            fos.write(bitmapdata);
                                            fos.flush();
                                        }
                                        if (f.exists()) {
                                            if (f.isFile()) {
                                                String path_image = PATH_QUADETIX_PREVIEW_BILL + "/bill/" + iod_id + ".jpg";
                                                // Decode the saved bill image and show it
                                                Bitmap bitmap = BitmapFactory.decodeFile(path_image);
                                                // The view shows the file read back from disk, not
                                                // newImage. A write that throws IOException
                                                // therefore leaves the view empty and shows an
                                                // error dialog.
                                                image_bill.setImageBitmap(bitmap);
                                            }
                                        }
                                    } catch (IOException e) {
                                        // Write errors are logged and shown with the exception
                                        // text. The dialog closes only through its confirm button.
                                        Log.d(TAG, e + "");
                                        SweetAlertDialog pDialog_write = new SweetAlertDialog(PreviewBillActivity.this, SweetAlertDialog.ERROR_TYPE);
                                        pDialog_write.setTitleText("ข้อผิดพลาด")
                                                .setContentText(e + "")
                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sDialog) {
                                                        pDialog_write.dismiss();
                                                    }
                                                })
                                                .setCancelable(false);
                                        pDialog_write.show();

                                    }
                                }
                            }else{
                                // A reply whose success is not "1" shows the server's text field.
                                // If text is missing, get throws and the JSONException handler
                                // shows that exception instead.
                                SweetAlertDialog pDialog_offline = new SweetAlertDialog(PreviewBillActivity.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog_offline.setTitleText("ข้อผิดพลาด")
                                        .setContentText(jsonObject.get("text") + "")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog_offline.dismiss();
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog_offline.show();
                            }
                        } catch (JSONException e) {
                            // Handles malformed JSON and any missing required key, both from the
                            // success branch and from the failure branch's text lookup.
                            Log.d("pametest", e + "");
                            SweetAlertDialog pDialog_offline = new SweetAlertDialog(PreviewBillActivity.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog_offline.setTitleText("ข้อผิดพลาด")
                                    .setContentText( e + "")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            pDialog_offline.dismiss();
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog_offline.show();
                        }
                    }else{
                        // Reached only for a successful HTTP status with no body. A non-successful
                        // status shows the server error below.
                        SweetAlertDialog pDialog_offline = new SweetAlertDialog(PreviewBillActivity.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog_offline.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        pDialog_offline.dismiss();
                                    }
                                })
                                .setCancelable(false);
                        pDialog_offline.show();
                    }
                } else {
                    // An HTTP error status shows the status code in the message; no confirm
                    // listener is set on this dialog.
                    SweetAlertDialog pDialog_offline = new SweetAlertDialog(PreviewBillActivity.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog_offline.setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }
            // Runs when no HTTP response arrives, such as on a network error. The progress dialog
            // is closed after the error dialog is shown.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                SweetAlertDialog pDialog_offline = new SweetAlertDialog(PreviewBillActivity.this, SweetAlertDialog.ERROR_TYPE);
                pDialog_offline.setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog.dismiss();
            }
        });
    }
    /**
     * Renders the host signature block as its own JPEG, bill/sign_stamp.jpg, for load_preview_bill
     * to read back: two empty lines, a rule, a label chosen by sign_stamp, then sign_host_item,
     * centred in the 370-pixel layout width. Any exception while writing is only logged here.
     */
    private void create_sign_stamp_img(String sign_stamp) {
        /* find folder check and create folder */
        File folder_Quadetix;
        // mkdirs creates the preview folder and its bill subfolder if absent and does nothing when
        // they exist, so the file below has a place to go.
        folder_Quadetix = new File(PATH_QUADETIX_PREVIEW_BILL);
        folder_Quadetix.mkdirs();
        File folder_Quadetix_bill;
        folder_Quadetix_bill = new File(PATH_QUADETIX_PREVIEW_BILL + "/bill");
        folder_Quadetix_bill.mkdirs();
        /* initial data */
        Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
        float spacingMultiplier = 1;
        float spacingAddition = 0;
        boolean includePadding = false;
        int width = 410;
        TextPaint myTextPaint = new TextPaint();
        myTextPaint.setAntiAlias(true);
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.i6);//Image
        Bitmap.Config config = bm.getConfig();
        Config config_bill = new Config(PreviewBillActivity.this);
        String text_sign = "";
        new CRUD_txt(this);
        // Only "0", "1" and "2" set a label line. Any other value leaves text_sign empty, so the
        // image carries no text at all.
        if(sign_stamp.equals("0")){
            text_sign = ""+ "\n" +
                    "\n" +  "____________________________"  + "\n" +  "ลายเซ็น/ตราประทับ"  + "\n" +  sign_host_item;
        }else if(sign_stamp.equals("1")){
            text_sign = ""+ "\n" +
                    "\n" +  "____________________________"  + "\n" +  "ลายเซ็น"  + "\n" +  sign_host_item;
        }else if(sign_stamp.equals("2")){
            text_sign = ""+ "\n" +
                    "\n" +  "____________________________"  + "\n" +  "ตราประทับ"  + "\n" +  sign_host_item;
        }
        myTextPaint.setTextSize(config_bill.get_font_bill());
        myTextPaint.setColor(Color.BLACK);
        // The layout is built before the bitmap because its measured height, plus 10 pixels, sets
        // the image height.
        StaticLayout myStaticLayout = new StaticLayout(text_sign, myTextPaint, width - 40, alignment, spacingMultiplier, spacingAddition, includePadding);
        Bitmap newImage = null;
        newImage = Bitmap.createBitmap(width, myStaticLayout.getHeight() + 10, config);
        /* Initial Canvas */
        Canvas c = new Canvas(newImage);
        // The background is drawn first so the text lies on top. translate(0, 0) leaves the origin
        // where it is.
        c.drawBitmap(bm, 0, 0, null);
        c.translate(0, 0);
        myStaticLayout.draw(c);
        // This fixed name is what load_preview_bill looks for. Renaming it on only one side drops
        // the stamp from the bill.
        File f = new File(PATH_QUADETIX_PREVIEW_BILL + "/bill", "sign_stamp" + ".jpg");
        try {
            //CREATION OF IMAGE FILE
            f.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            newImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            try (FileOutputStream fos = new FileOutputStream(f)) {
                fos.write(bitmapdata);
                fos.flush();
            }
        }catch (Exception e){
            Log.d("sign_img",""+e);
        }
    }
    /**
     * Renders the guard sign line into bill/guard_sign.jpg: two empty lines, a rule, then
     * guard_sign_item, with no separate label. It is called only when guard_sign_on_off is "1",
     * after the caller has deleted any earlier file.
     */
    private void create_guard_sign_img() {
        /* find folder check and create folder */
        File folder_Quadetix;
        folder_Quadetix = new File(PATH_QUADETIX_PREVIEW_BILL);
        folder_Quadetix.mkdirs();
        File folder_Quadetix_bill;
        folder_Quadetix_bill = new File(PATH_QUADETIX_PREVIEW_BILL + "/bill");
        folder_Quadetix_bill.mkdirs();
        /* initial data */
        Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
        float spacingMultiplier = 1;
        float spacingAddition = 0;
        boolean includePadding = false;
        int width = 410;
        TextPaint myTextPaint = new TextPaint();
        myTextPaint.setAntiAlias(true);
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.i6);//Image
        Bitmap.Config config = bm.getConfig();
        Config config_bill = new Config(PreviewBillActivity.this);
        new CRUD_txt(this);
        String text_sign = ""+ "\n" +
                "\n" +  "____________________________"  + "\n" + guard_sign_item;
        myTextPaint.setTextSize(config_bill.get_font_bill());
        myTextPaint.setColor(Color.BLACK);
        // As in the stamp helper, the wrapped text height plus 10 sets the image height, so a long
        // guard_sign_item that wraps makes the image taller.
        StaticLayout myStaticLayout = new StaticLayout(text_sign, myTextPaint, width - 40, alignment, spacingMultiplier, spacingAddition, includePadding);
        Bitmap newImage = null;
        newImage = Bitmap.createBitmap(width, myStaticLayout.getHeight() + 10, config);
        /* Initial Canvas */
        Canvas c = new Canvas(newImage);
        c.drawBitmap(bm, 0, 0, null);
        c.translate(0, 0);
        myStaticLayout.draw(c);
        // Must match the guard_sign.jpg path that load_preview_bill deletes and then checks.
        File f = new File(PATH_QUADETIX_PREVIEW_BILL + "/bill", "guard_sign" + ".jpg");
        try {
            //CREATION OF IMAGE FILE
            f.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            newImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            try (FileOutputStream fos = new FileOutputStream(f)) {
                fos.write(bitmapdata);
                fos.flush();
            }
        }catch (Exception e){
            Log.d("guard_sign",""+e);
        }
    }
    /**
     * Renders visitor_sign_item under a rule into bill/visitor_sign.jpg. The caller deletes the
     * old file first and calls this only when visitor_sign_on_off is "1", so the file's presence
     * marks the switch as on.
     */
    private void create_visitor_sign_img() {
        /* find folder check and create folder */
        File folder_Quadetix;
        folder_Quadetix = new File(PATH_QUADETIX_PREVIEW_BILL);
        folder_Quadetix.mkdirs();
        File folder_Quadetix_bill;
        folder_Quadetix_bill = new File(PATH_QUADETIX_PREVIEW_BILL + "/bill");
        folder_Quadetix_bill.mkdirs();
        /* initial data */
        Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
        float spacingMultiplier = 1;
        float spacingAddition = 0;
        boolean includePadding = false;
        int width = 410;
        TextPaint myTextPaint = new TextPaint();
        myTextPaint.setAntiAlias(true);
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.i6);//Image
        Bitmap.Config config = bm.getConfig();
        Config config_bill = new Config(PreviewBillActivity.this);
        new CRUD_txt(this);
        String text_sign = ""+ "\n" +
                "\n" +  "____________________________"  + "\n" + visitor_sign_item;
        myTextPaint.setTextSize(config_bill.get_font_bill());
        myTextPaint.setColor(Color.BLACK);
        StaticLayout myStaticLayout = new StaticLayout(text_sign, myTextPaint, width - 40, alignment, spacingMultiplier, spacingAddition, includePadding);
        Bitmap newImage = null;
        newImage = Bitmap.createBitmap(width, myStaticLayout.getHeight() + 10, config);
        /* Initial Canvas */
        Canvas c = new Canvas(newImage);
        c.drawBitmap(bm, 0, 0, null);
        c.translate(0, 0);
        myStaticLayout.draw(c);
        // Must match the visitor_sign.jpg path that load_preview_bill deletes and then checks.
        File f = new File(PATH_QUADETIX_PREVIEW_BILL + "/bill", "visitor_sign" + ".jpg");
        try {
            //CREATION OF IMAGE FILE
            f.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            newImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            try (FileOutputStream fos = new FileOutputStream(f)) {
                fos.write(bitmapdata);
                fos.flush();
            }
        }catch (Exception e){
            Log.d("sign_img",""+e);
        }
    }
    /**
     * Renders the remark text left aligned into bill/remark.jpg, with the height set by the
     * wrapped text. Text longer than 200 characters, including the heading line added by the
     * caller, switches to the size from get_font_remark_more_than_200; shorter text uses the bill
     * font.
     */
    private void create_remark_img(String text_remark) {
        /* find folder check and create folder */
        File folder_Quadetix;
        folder_Quadetix = new File(PATH_QUADETIX_PREVIEW_BILL);
        folder_Quadetix.mkdirs();
        File folder_Quadetix_bill;
        folder_Quadetix_bill = new File(PATH_QUADETIX_PREVIEW_BILL + "/bill");
        folder_Quadetix_bill.mkdirs();
        /* initial data */
        Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
        float spacingMultiplier = 1;
        float spacingAddition = 0;
        boolean includePadding = false;
        int width = 410;
        TextPaint myTextPaint = new TextPaint();
        myTextPaint.setAntiAlias(true);
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.i6);//Image
        Bitmap.Config config = bm.getConfig();
        Config config_bill = new Config(PreviewBillActivity.this);
        if(text_remark.length()>200){
            myTextPaint.setTextSize(config_bill.get_font_remark_more_than_200());
        }else{
            myTextPaint.setTextSize(config_bill.get_font_bill());
        }
        myTextPaint.setColor(Color.BLACK);
        // A smaller font for long remarks shortens the measured height, and that height becomes
        // the remark's share of the bill's canvas height.
        StaticLayout myStaticLayout = new StaticLayout(text_remark, myTextPaint, width - 40, alignment, spacingMultiplier, spacingAddition, includePadding);
        Bitmap newImage = null;
        newImage = Bitmap.createBitmap(width, myStaticLayout.getHeight() + 10, config);
        /* Initial Canvas */
        Canvas c = new Canvas(newImage);
        c.drawBitmap(bm, 0, 0, null);
        c.translate(0, 0);
        myStaticLayout.draw(c);
        // Must match the remark.jpg path that load_preview_bill deletes and then checks.
        File f = new File(PATH_QUADETIX_PREVIEW_BILL + "/bill", "remark" + ".jpg");
        try {
            //CREATION OF IMAGE FILE
            f.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            newImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            try (FileOutputStream fos = new FileOutputStream(f)) {
                fos.write(bitmapdata);
                fos.flush();
            }
        }catch (Exception e){
            Log.d("remark_img",""+e);
        }
    }
    /**
     * Encodes a JSON payload as a QR bitmap and saves it as bill/qrcode.jpg, which
     * load_preview_bill then measures and draws. The caller passes carpark_vehicle_type as
     * fepro_id and carpark_fepl_id as fepl_id.
     */
    private void create_qrcode(String fepro_id,String fepl_id) {
        // Repeats the year conversion used for the slip text, so the QR date matches the printed
        // one. Example: "05-03-2024" becomes "05-03-2567".
        List<String> dateList = Arrays.asList(in_date.split("-"));
        int year = Integer.parseInt(dateList.get(2));
        if (Integer.parseInt(dateList.get(2)) < 2563) {
            year = Integer.parseInt(dateList.get(2)) + 543;
        }
        String in_date_show = dateList.get(0)+"-"+dateList.get(1)+"-"+year;
        // Date and time are joined with '*' here, as in "05-03-2567*14:07:09", not with the space
        // used on the slip.
        String in_datetime_show = in_date_show+"*"+in_time;
        String jsonString;
        try {
                    // Both ids are added only when neither is empty. Otherwise the payload holds
                    // just iod_id "1", an empty offline_iod_id and in_datetime.
                    if(!fepro_id.equals("") && !fepl_id.equals("")) {
                        jsonString = new JSONObject()
                                .put("iod_id", iod_id)
                                .put("offline_iod_id", "")
                                .put("in_datetime", in_datetime_show)
                                .put("fepro_id", fepro_id)
                                .put("fepl_id", fepl_id)
                                .toString();
                    }else{
                        jsonString = new JSONObject()
                                .put("iod_id", iod_id)
                                .put("offline_iod_id", "")
                                .put("in_datetime", in_datetime_show)
                                .toString();
                    }
                    //Encode with a QR Code image
                    QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(jsonString,
                            null,
                            "TEXT_TYPE",
                            BarcodeFormat.QR_CODE.toString(),
                            350);
                    File folder_QuadeTix_bill_1;
                    folder_QuadeTix_bill_1 = new File(PATH_QUADETIX_PREVIEW_BILL);
                    folder_QuadeTix_bill_1.mkdirs();
                    File folder_QuadeTix_bill;
                    folder_QuadeTix_bill = new File(PATH_QUADETIX_PREVIEW_BILL + "/bill");
                    folder_QuadeTix_bill.mkdirs();
                    // QRCodeEncoder receives the payload, a null second argument, "TEXT_TYPE", the
                    // QR_CODE format name and 350. encodeAsBitmap runs after the folders exist,
                    // and its bitmap is what gets written.
                    Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
                    File f = new File(PATH_QUADETIX_PREVIEW_BILL + "/bill", "qrcode" + ".jpg");
                    //CREATION OF IMAGE FILE
                    f.createNewFile();
                    // The same pattern as the other helpers: JPEG at quality 100 into memory, then
                    // one write through a stream that try-with-resources closes.
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    //compress the bitmap to JPEG bytes
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    byte[] bitmapdata = bos.toByteArray();
                    try (FileOutputStream fos = new FileOutputStream(f)) {
                        fos.write(bitmapdata);
                        fos.flush();
                    }
        } catch (Exception e) {
            // QR failures are shown to the user, unlike the other helpers, which only log. If no
            // file was written, the caller goes on and lays out the bill without a QR image.
            SweetAlertDialog pDialog_offline = new SweetAlertDialog(PreviewBillActivity.this, SweetAlertDialog.ERROR_TYPE);
            pDialog_offline.setTitleText("ข้อผิดพลาด")
                    .setContentText("สร้าง QR CODE\nไม่สำเร็จ\nโปรดยกเลิก\n")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            pDialog_offline.dismiss();
                        }
                    })
                    .setCancelable(false);
            pDialog_offline.show();
        }
    }
}
