package com.quadetix.genone.pame;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.zxing.BarcodeFormat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import org.json.JSONObject;

/**
 * Holds the current visit's fields, writes the printed parts of the bill as JPEG files under
 * PATH_QUADETIX_CARPARK/bill, and picks the next screen from process and print.
 */
public class OnePageActivity extends AppCompatActivity {
//region global variable

    String iod_id, offline_iod_id, process, in_date, in_time, print;

    //Variable
    String PATH_QUADETIX_CARPARK;

    //region create_sign_stamp_img
    private void create_sign_stamp_img(String sign_stamp) {
        // mkdirs creates the folder and any missing parents and leaves an existing folder alone,
        // so it can run on every call.
        File folder_Quadetix = new File(PATH_QUADETIX_CARPARK);
        folder_Quadetix.mkdirs();
        File folder_Quadetix_bill = new File(PATH_QUADETIX_CARPARK + "/bill");
        folder_Quadetix_bill.mkdirs();

        Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
        float spacingMultiplier = 1;
        float spacingAddition = 0;
        boolean includePadding = false;
        int width = 410;
        TextPaint myTextPaint = new TextPaint();
        myTextPaint.setAntiAlias(true);
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.i6);

        // The new image reuses the drawable's pixel config so both are drawn in the same format.
        Bitmap.Config config = bm.getConfig();
        Config config_bill = new Config(this);
        String text_sign = "";
        CRUD_txt c1 = new CRUD_txt(this);
        String sign_host_item = c1.read_sign_host_item();

        // Only "0", "1" and "2" choose a label. Any other value leaves text_sign empty, so the
        // image carries no text.
        if (sign_stamp.equals("0")) {
            // The two leading newlines leave blank room above the line drawn for signing.
            text_sign = "\n\n" + "_________________________________" + "\n" + "ลายเซ็น/ตราประทับ" + "\n" + sign_host_item;
        } else if (sign_stamp.equals("1")) {
            text_sign = "\n\n" + "_________________________________" + "\n" + "ลายเซ็น" + "\n" + sign_host_item;
        } else if (sign_stamp.equals("2")) {
            text_sign = "\n\n" + "_________________________________" + "\n" + "ตราประทับ" + "\n" + sign_host_item;
        }

        myTextPaint.setTextSize(config_bill.get_font_bill_24());
        myTextPaint.setColor(Color.BLACK);

        // Text wraps at 370 pixels (410 minus 40). The shift of 5 below keeps it inside the
        // 410-pixel bitmap, leaving 35 pixels free on the right.
        StaticLayout myStaticLayout = new StaticLayout(text_sign, myTextPaint, width - 40, alignment, spacingMultiplier, spacingAddition, includePadding);

        // The height follows the wrapped text plus a 10-pixel bottom margin, so longer text gives
        // a taller image.
        Bitmap newImage = Bitmap.createBitmap(width, myStaticLayout.getHeight() + 10, config);
        Canvas c = new Canvas(newImage);
        // The i6 drawable is drawn first as the background. Drawing the text before it would let
        // the drawable cover the text.
        c.drawBitmap(bm, 0, 0, null);

        c.translate(5, 0);
        myStaticLayout.draw(c);

        File f = new File(PATH_QUADETIX_CARPARK + "/bill", "sign_stamp.jpg");
        try {
            // The file name is fixed, so each call replaces the image written by the previous
            // call.
            f.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            newImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();

            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();

        } catch (Exception e) {
            Log.d("sign_img", "" + e);
        }
    }
//endregion

    //region create_guard_sign_img
    private void create_guard_sign_img() {
        File folder_Quadetix = new File(PATH_QUADETIX_CARPARK);
        folder_Quadetix.mkdirs();
        File folder_Quadetix_bill = new File(PATH_QUADETIX_CARPARK + "/bill");
        folder_Quadetix_bill.mkdirs();

        Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
        float spacingMultiplier = 1;
        float spacingAddition = 0;
        boolean includePadding = false;
        int width = 410;
        TextPaint myTextPaint = new TextPaint();
        myTextPaint.setAntiAlias(true);
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.i6);

        Bitmap.Config config = bm.getConfig();
        Config config_bill = new Config(this);
        String text_sign = "";
        CRUD_txt c1 = new CRUD_txt(this);
        String guard_sign_item = c1.read_guard_sign_item();

        // The guard's text sits under a signing line with two blank lines above it.
        text_sign = "\n\n" + "_________________________________" + "\n" + guard_sign_item;

        myTextPaint.setTextSize(config_bill.get_font_bill_24());
        myTextPaint.setColor(Color.BLACK);

        StaticLayout myStaticLayout = new StaticLayout(text_sign, myTextPaint, width - 40, alignment, spacingMultiplier, spacingAddition, includePadding);

        Bitmap newImage = Bitmap.createBitmap(width, myStaticLayout.getHeight() + 10, config);
        Canvas c = new Canvas(newImage);
        c.drawBitmap(bm, 0, 0, null);

        c.translate(5, 0);
        myStaticLayout.draw(c);

        File f = new File(PATH_QUADETIX_CARPARK + "/bill", "guard_sign.jpg");
        try {
            f.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            newImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();

            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();

        } catch (Exception e) {
            Log.d("guard_sign", "" + e);
        }
    }
//endregion

    //region create_visitor_sign_img
    private void create_visitor_sign_img() {
        File folder_Quadetix = new File(PATH_QUADETIX_CARPARK);
        folder_Quadetix.mkdirs();
        File folder_Quadetix_bill = new File(PATH_QUADETIX_CARPARK + "/bill");
        folder_Quadetix_bill.mkdirs();

        Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
        float spacingMultiplier = 1;
        float spacingAddition = 0;
        boolean includePadding = false;
        int width = 410;
        TextPaint myTextPaint = new TextPaint();
        myTextPaint.setAntiAlias(true);
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.i6);

        Bitmap.Config config = bm.getConfig();
        Config config_bill = new Config(this);
        String text_sign = "";
        CRUD_txt c1 = new CRUD_txt(this);
        String visitor_sign_item = c1.read_visitor_sign_item();

        // The visitor's text sits under a signing line with two blank lines above it.
        text_sign = "\n\n" + "_________________________________" + "\n" + visitor_sign_item;

        myTextPaint.setTextSize(config_bill.get_font_bill_24());
        myTextPaint.setColor(Color.BLACK);

        StaticLayout myStaticLayout = new StaticLayout(text_sign, myTextPaint, width - 40, alignment, spacingMultiplier, spacingAddition, includePadding);

        Bitmap newImage = Bitmap.createBitmap(width, myStaticLayout.getHeight() + 10, config);
        Canvas c = new Canvas(newImage);
        c.drawBitmap(bm, 0, 0, null);

        c.translate(5, 0);
        myStaticLayout.draw(c);

        File f = new File(PATH_QUADETIX_CARPARK + "/bill", "visitor_sign.jpg");
        try {
            f.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            newImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();

            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();

        } catch (Exception e) {
            Log.d("sign_img", "" + e);
        }
    }
//endregion

    //region create_device_name_print_img
    private void create_device_name_print_img() {
        File folder_Quadetix = new File(PATH_QUADETIX_CARPARK);
        folder_Quadetix.mkdirs();
        File folder_Quadetix_bill = new File(PATH_QUADETIX_CARPARK + "/bill");
        folder_Quadetix_bill.mkdirs();

        Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
        float spacingMultiplier = 1;
        float spacingAddition = 0;
        boolean includePadding = false;
        int width = 410;
        TextPaint myTextPaint = new TextPaint();
        myTextPaint.setAntiAlias(true);
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.i6);

        Bitmap.Config config = bm.getConfig();
        Config config_bill = new Config(this);
        CRUD_txt c1 = new CRUD_txt(this);
        c1.read_visitor_sign_item();

        myTextPaint.setTextSize(config_bill.get_font_bill_24());
        myTextPaint.setColor(Color.BLACK);
        CRUD_txt crud_txt = new CRUD_txt(this);
        // The label and the device name each go on their own line after one blank line.
        StaticLayout myStaticLayout = new StaticLayout("\n" + "ชื่ออุปกรณ์" + "\n" + crud_txt.device_name(), myTextPaint, width - 40, alignment, spacingMultiplier, spacingAddition, includePadding);

        Bitmap newImage = Bitmap.createBitmap(width, myStaticLayout.getHeight() + 10, config);
        Canvas c = new Canvas(newImage);
        c.drawBitmap(bm, 0, 0, null);

        c.translate(5, 0);
        myStaticLayout.draw(c);

        File f = new File(PATH_QUADETIX_CARPARK + "/bill", "device_name_print.jpg");
        try {
            f.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            newImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();

            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();

        } catch (Exception e) {
            Log.d("device_name_print", "" + e);
        }
    }
//endregion

    //region popup_cancel
    private void popup_cancel(String text) {
        // The dialog cannot be dismissed by back or an outside touch. Its button calls cancel()
        // before closing the dialog.
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText("ข้อผิดพลาด")
                .setContentText(text)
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
//endregion

    //region create_remark_img
    private void create_remark_img(String text_remark) {
        File folder_Quadetix = new File(PATH_QUADETIX_CARPARK);
        folder_Quadetix.mkdirs();
        File folder_Quadetix_bill = new File(PATH_QUADETIX_CARPARK + "/bill");
        folder_Quadetix_bill.mkdirs();

        // Remarks are left-aligned, unlike the centred signature and device images.
        Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
        float spacingMultiplier = 1;
        float spacingAddition = 0;
        boolean includePadding = false;
        int width = 410;
        TextPaint myTextPaint = new TextPaint();
        myTextPaint.setAntiAlias(true);
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.i6);

        Bitmap.Config config = bm.getConfig();
        Config config_bill = new Config(this);
        // Remarks over 200 characters use the smaller remark font. For example, 201 characters
        // switch to it, while exactly 200 keep the standard size.
        if (text_remark.length() > 200) {
            myTextPaint.setTextSize(config_bill.get_font_remark_more_than_200());
        } else {
            myTextPaint.setTextSize(config_bill.get_font_bill_24());
        }
        myTextPaint.setColor(Color.BLACK);

        // The remark text is laid out as given, so an empty remark still produces a strip the
        // height of one empty line plus the margin.
        StaticLayout myStaticLayout = new StaticLayout(text_remark, myTextPaint, width - 40, alignment, spacingMultiplier, spacingAddition, includePadding);

        Bitmap newImage = Bitmap.createBitmap(width, myStaticLayout.getHeight() + 10, config);
        Canvas c = new Canvas(newImage);
        c.drawBitmap(bm, 0, 0, null);

        c.translate(5, 0);
        myStaticLayout.draw(c);

        File f = new File(PATH_QUADETIX_CARPARK + "/bill", "remark.jpg");
        try {
            f.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            newImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();

            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();

        } catch (Exception e) {
            Log.d("remark_img", "" + e);
        }
    }
//endregion

    //region create_qrcode
    private void create_qrcode(String fepro_id, String fepl_id) {
        try {
            String in_datetime_show = "";
            // When offline_iod_id is empty, in_date is used as it is. Only offline records get
            // their year converted.
            if (offline_iod_id.equals("")) {
                in_datetime_show = in_date + "*" + in_time;
            } else {
                //convert date format
                //split date, years before 2563 are moved to the Buddhist era
                List<String> dateList = Arrays.asList(in_date.split("-"));
                // in_date is split on "-" and its third part is read as the year, so it must look
                // like "dd-MM-yyyy". A missing part or a non-number throws and ends in the error
                // dialog below.
                int year = Integer.parseInt(dateList.get(2));
                // Years below 2563 are taken as Common Era and moved into the Buddhist era by
                // adding 543. For example, 2020 becomes 2563, while 2563 and later stay unchanged.
                if (Integer.parseInt(dateList.get(2)) < 2563) {
                    year = Integer.parseInt(dateList.get(2)) + 543;
                }
                String in_date_show = dateList.get(0) + "-" + dateList.get(1) + "-" + year;
                in_datetime_show = in_date_show + "*" + in_time;
            }

            JSONObject jsonObject;
            // The two ids go in only as a pair. If either one is empty, neither is added to the
            // payload.
            if (fepro_id.equals("") || fepl_id.equals("")) {
                jsonObject = new JSONObject()
                        .put("iod_id", iod_id)
                        .put("offline_iod_id", offline_iod_id)
                        .put("in_datetime", in_datetime_show);

            } else {
                jsonObject = new JSONObject()
                        .put("iod_id", iod_id)
                        .put("offline_iod_id", offline_iod_id)
                        .put("in_datetime", in_datetime_show)
                        .put("fepro_id", fepro_id)
                        .put("fepl_id", fepl_id);
            }

            // This JSON text is the whole QR content, so its keys must match whatever reads the
            // code.
            String qrInputText = jsonObject.toString();

            //Encode with a QR Code image
            int smallerDimension = 350;
            // 350 is the requested edge length of the QR image in pixels.
            QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(qrInputText,
                    null,
                    "TEXT_TYPE",
                    BarcodeFormat.QR_CODE.toString(),
                    smallerDimension);

            // Create a File object for the parent directory
            File folder_Quadetix = new File(PATH_QUADETIX_CARPARK);
            folder_Quadetix.mkdirs();
            File folder_Quadetix_bill = new File(PATH_QUADETIX_CARPARK + "/bill");
            folder_Quadetix_bill.mkdirs();

            Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
            File f = new File(PATH_QUADETIX_CARPARK + "/bill", "qrcode.jpg");
            // qrcode.jpg has a fixed name and is overwritten on every call.
            f.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();

            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();

        } catch (Exception e) {
            final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("ข้อผิดพลาด")
                    .setContentText("สร้าง QR CODE\nไม่สำเร็จ\nโปรดยกเลิก\n")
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
    }
//endregion

    //region next_page
    private void next_page(JSONObject jsonObject){
        Log.d("next_and_insert","process "+process+", print "+print);
        Log.d("next_and_insert","jsonObject "+jsonObject);
        // process must be set before this runs. A value not matched below leaves the current
        // screen in place.
        if (process.equals("1")) {
            // Concatenating with "" turns a null print into the text "null", so the comparisons
            // below cannot throw. A print value other than "0" to "6" does nothing.
            print = "" + print;
            if (print.equals("1")) {
                Log.d("next_and_insert", "echo");
                Log.d("next_and_insert", "" + jsonObject);
                create_bill_android();
            } else if (print.equals("2")) {
                Intent intent = new Intent(OnePageActivity.this, SaveTypeOut_print.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else if (print.equals("0")) {
                Intent intent = new Intent(OnePageActivity.this, FormSlotNumberActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            else if (print.equals("3") || print.equals("4") || print.equals("5") || print.equals("6")) {
                Intent intent = new Intent(OnePageActivity.this, FormSlotNumberActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }
        else if (process.equals("0")) {
            // With process "0" the bill is built only when print is "1", but the move to
            // TypeCardActivity happens either way.
            if (print.equals("1")) {
                Log.d("next_and_insert", "loadbill " + jsonObject);
                create_bill_android();
            }
            Intent intent = new Intent(OnePageActivity.this, TypeCardActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        else if (process.equals("2")) {
            create_bill_android();
        }
        else if (process.equals("3")) {
            Intent intent = new Intent(OnePageActivity.this, FormSlotNumberActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        else if (process.equals("4")) {
            create_bill_android();
        }
        else if (process.equals("5")) {
            create_bill_android();
        }
        else if (process.equals("6")) {
            Intent intent = new Intent(OnePageActivity.this, TypeCardActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        else if (process.equals("7")) {
            create_bill_android();
        }
        else if (process.equals("8")) {
            Intent intent = new Intent(OnePageActivity.this, FormSlotNumberActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        else if (process.equals("9")) {
            Intent intent = new Intent(OnePageActivity.this, TypeCardActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }
//endregion
}
