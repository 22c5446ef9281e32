package com.quadetix.genone.pame;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.text.Layout;
import android.text.TextPaint;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.quadetix.genone.pame.print.SHIFT_CUT_GooJprt_IposPrinter;
import com.quadetix.genone.pame.print.SHIFT_CUT_GooJprt_MTP2;
import com.quadetix.genone.pame.print.SHIFT_CUT_Imin;
import com.quadetix.genone.pame.print.SHIFT_CUT_Sunmi;
import com.quadetix.genone.pame.print.SHIFT_CUT_Sunmi_Cloud;
import com.quadetix.genone.pame.print.SHIFT_CUT_Xprinter_USB_Printer001;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class HomeActivity extends AppCompatActivity {

    String place_id;

    String TAG = "HomeActivity";
    String ROOT_SD;
    int count_keep = 0;

    private File file;

    SharedPreferences.Editor editor;


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK for request 11, including a cancel, runs checkForUpdates
        // again.
        if (requestCode == 11) {
            if (resultCode != RESULT_OK) {
                checkForUpdates();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void BTN_IN() {

        // Only a count of exactly 20 shows the limit dialog. Every other value goes straight to
        // insert_io_process.
        if (count_keep == 20) {


            SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("ข้อผิดพลาด")
                    .setContentText("จำนวนรายการเก็บ\nเกินจำนวน")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {

                            pDialog.dismiss();
                            // Confirming the limit dialog opens KeepListActivity instead of
                            // inserting.
                            Intent intent = new Intent(HomeActivity.this, KeepListActivity.class);

                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    })
                    .setCancelable(false);
            pDialog.show();
        } else {
            insert_io_process();
        }
    }


    /**
     * Returns null for a null input. Otherwise it always scales by exactly 2 on both axes, because
     * 2 * width / width is integer arithmetic that reduces to 2. A 100x50 bitmap becomes 200x100.
     */
    public static Bitmap scaleBitmap(Bitmap bitmapToScale) {
        if (bitmapToScale == null)
            return null;
        //get the original width and height
        int width = bitmapToScale.getWidth();
        int height = bitmapToScale.getHeight();
        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale(2 * width / width, 2 * height / height);

        // recreate the new Bitmap and set it back
        return Bitmap.createBitmap(bitmapToScale, 0, 0, bitmapToScale.getWidth(), bitmapToScale.getHeight(), matrix, true);
    }


    private void update_carpark_shift_cut() {


        String[] arr = new String[1];
        arr[0] = "";

        final SweetAlertDialog pDialog;
        // If building the progress dialog fails, this logs and returns before any request is sent.
        try {
            pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.setTitleText("กำลังประมวลผล");
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.setCancelable(false);
        } catch (Exception e) {
            Log.d(TAG, "" + e);
            return;

        }


        try {
            // A finishing activity has no valid window for a dialog. The request is still sent
            // here, just without a visible spinner.
            if (!isFinishing()) {
                pDialog.show();
            }


            RetrofitManager retrofitManager = new RetrofitManager(this);
            Retrofit retrofit = retrofitManager.getRetrofit();

            ApiInterface api = retrofit.create(ApiInterface.class);


            Call<String> call = api.update_carpark_shift_cut(place_id);
            // Retrofit on Android delivers these callbacks on the main thread, so they can create
            // and show dialogs directly.
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    if (pDialog != null) {
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                    }


                    // A non-2xx response only closes the progress dialog and shows no message.
                    if (response.isSuccessful()) {


                        if (response.body() != null) {


                            try {
                                JSONObject jsonObject = new JSONObject(response.body());

                                // This compares against the String "1", so a numeric 1 in the JSON
                                // is not success and falls to the error branch.
                                if (jsonObject.get("success").equals("1")) {
                                    jsonObject = new JSONObject(response.body());
                                    JSONArray result = jsonObject.getJSONArray("data_record");

                                    // An empty data_record array prints nothing and shows no
                                    // message.
                                    if (result.length() > 0) {

                                        List<String> arr1 = new ArrayList<>();
                                        List<String> arr2 = new ArrayList<>();
                                        int data_count = 0;


                                        // arr1 and arr2 are filled in the same loop, so they
                                        // always have equal length and index i in each belongs to
                                        // the same record. create_summary_bill_carpark reads them
                                        // in pairs by index.
                                        for (int i = 0; i < result.length(); i++) {


                                            Log.d("A333335", "" + result.getJSONObject(i).getString("out_datetime"));
                                            String out_datetime = "" + result.getJSONObject(i).getString("out_datetime");
                                            String carpark_actual_money = "" + result.getJSONObject(i).getString("carpark_actual_money");
                                            arr1.add(out_datetime);
                                            arr2.add(carpark_actual_money);
                                        }

                                        try {
                                            // If data_count is missing or not an integer it stays
                                            // 0, so the incomplete-data footer is never drawn.
                                            data_count = Integer.parseInt("" + jsonObject.get("data_count"));
                                        } catch (Exception e) {

                                        }


                                        create_summary_bill_carpark(arr1, arr2, ""
                                                        + jsonObject.get("sum")
                                                , ""
                                                        + jsonObject.get("bill_number")
                                                , ""
                                                        + jsonObject.get("created_at")
                                                , data_count
                                                , ""
                                                        + jsonObject.get("cpsc_id")
                                                , ""
                                                        + jsonObject.get("count_show"));


                                    }
                                } else {
                                    String text = "" + jsonObject.get("text");
                                    // This local dialog shadows the progress dialog, so the
                                    // listener below dismisses this error dialog itself.
                                    final SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                                    pDialog.setTitleText("ข้อผิดพลาด")
                                            .setContentText(text)
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    if (pDialog != null) {
                                                        if (pDialog.isShowing()) {
                                                            pDialog.dismiss();
                                                        }
                                                    }

                                                }
                                            })
                                            .setCancelable(false);
                                    pDialog.show();

                                }
                            } catch (JSONException err) {


                                final SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText("" + err)
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                if (pDialog != null) {
                                                    if (pDialog.isShowing()) {
                                                        pDialog.dismiss();
                                                    }
                                                }
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();


                            }


                        } else {
                            final SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText("Returned empty response")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {


                                            if (pDialog != null) {
                                                if (pDialog.isShowing()) {
                                                    pDialog.dismiss();
                                                }
                                            }
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();


                        }

                    }


                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (pDialog != null) {
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                    }


                    // This is declared after the check above, so that check still refers to the
                    // progress dialog before this new error dialog takes its name.
                    SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                            .show();


                }
            });

        } catch (Exception e) {

        }


    }

    private void create_summary_bill_carpark(List<String> _arr1, List<String> _arr2, String _sum, String _bill_number
            , String _created_at, int _dataCount, String cpsc_id, String _count_show) {

        List<String> arr1 = _arr1;
        List<String> arr2 = _arr2;
        int count_show = 0;
        try {
            // If count_show cannot be parsed it stays 0, so any positive _dataCount triggers the
            // incomplete-data footer.
            count_show = Integer.parseInt(_count_show);
        } catch (Exception e) {

        }


        for (int i = 0; i < arr1.size(); i++) {
            Log.d("A33333", arr1.get(i));
        }


        TextPaint myTextPaint = new TextPaint();
        myTextPaint.setAntiAlias(true);
        Config config = new Config(this);
        myTextPaint.setTextSize(config.get_font_bill_24());
        myTextPaint.setColor(Color.BLACK);
        myTextPaint.setTextAlign(Paint.Align.RIGHT);


        TextPaint textSum = new TextPaint();
        textSum.setAntiAlias(true);
        textSum.setTextSize(config.get_font_bill());
        textSum.setColor(Color.BLACK);
        textSum.setTextAlign(Paint.Align.RIGHT);


        TextPaint textBillHeader = new TextPaint();
        textBillHeader.setAntiAlias(true);
        textBillHeader.setTextSize(config.get_font_bill());
        textBillHeader.setColor(Color.BLACK);
        textBillHeader.setTextAlign(Paint.Align.CENTER);


        TextPaint textFooterDataMorethan50 = new TextPaint();
        textFooterDataMorethan50.setAntiAlias(true);
        textFooterDataMorethan50.setTextSize(config.get_font_bill());
        textFooterDataMorethan50.setColor(Color.BLACK);
        textFooterDataMorethan50.setTextAlign(Paint.Align.CENTER);


        Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
        // The bill image is always 410 pixels wide. Row text is right-aligned, so the date column
        // ends at x 175 and the amount column at x 360.
        int width = 410;
        int height;
        int y = 0;
        int x = 0;


        CRUD_txt crud_txt = new CRUD_txt(this);
        String path_logo = crud_txt.getRoot_sd() + "/Quadetix_logo/logo.jpg";
        File file_logo = new File(path_logo);

        Bitmap bitmap_logo;
        int height_logo;
        if (file_logo.exists()) {

            bitmap_logo = BitmapFactory.decodeFile(path_logo);


            if (bitmap_logo != null) {
                height_logo = bitmap_logo.getHeight();
            } else {
                Toast.makeText(this, "เกิดปัญหากับโลโก้รูป กรุณาอัพโหลดโลโก้ใหม่", Toast.LENGTH_LONG).show();
                // Whenever the saved file cannot be decoded, the bundled default logo is used
                // instead, so bitmap_logo is never null below.
                bitmap_logo = BitmapFactory.decodeResource(getResources(), R.drawable.logo_default);
                height_logo = bitmap_logo.getHeight();
            }


        } else {
            bitmap_logo = BitmapFactory.decodeResource(getResources(), R.drawable.logo_default);
            height_logo = bitmap_logo.getHeight();
        }


        // This resource is drawn first, at 0,0, as the background, and its pixel config is reused
        // for the bill bitmap.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.i7);
        Bitmap.Config config1 = bm.getConfig();


        Config config_printer = new Config(this);
        String PrinterBrand = config_printer.getPrinterBrand(this);


        // extra room for the "incomplete data" footer when not all records are shown
        if (_dataCount > count_show) {
            // Each record takes 35 pixels. With a 120-pixel logo and 10 records this gives 120 +
            // 350 + 105 + 50 + 35 = 660, or 710 with the footer.
            height = height_logo + (arr1.size() * 35) + 105 + 50 + 50 + 35;
        } else {
            height = height_logo + (arr1.size() * 35) + 105 + 50 + 35;
        }


        // Adds a bottom margin per printer brand on top of the content height. With the example
        // above, a Sunmi_InnerPrinter bill is 660 + 170 = 830 pixels tall. Brands not listed here,
        // including Imin_InnerPrinter, get 130.
        if (PrinterBrand.equals("Sunmi_InnerPrinter")) {
            height = height + 170;
        } else if (PrinterBrand.equals("Goojprt_MTP-2")) {
            height = height + 140;
        } else if (PrinterBrand.equals("Goojprt_IposPrinter")) {
            height = height + 100;
        } else if (PrinterBrand.equals("Xprinter_Printer001")) {
            height = height + 130;
        } else if (PrinterBrand.equals("Xprinter_USB-Printer001")) {
            height = height + 130;
        } else if (PrinterBrand.equals("Sunmi_CloudPrint_0051")) {
            height = height + 130;
        } else {
            height = height + 130;
        }


        Bitmap newImage = Bitmap.createBitmap(width, height, config1);
        Canvas c = new Canvas(newImage);
        c.drawColor(ContextCompat.getColor(this, R.color.WHITE));
        c.drawBitmap(bm, x, y, null);

        // Centers the logo horizontally. A logo wider than 410 gives a negative left and is
        // clipped on both sides.
        int left = (c.getWidth() - bitmap_logo.getWidth()) / 2;
        int top = 0;
        c.drawBitmap(bitmap_logo, left - 5, top + 20, null);

        int xPos = (c.getWidth() / 2);
        // Header lines start 20 pixels below the logo and then step down 35 pixels each, matching
        // the 35 per row counted in the height.
        top = top + 20 + height_logo + 20;
        c.drawText(_bill_number, xPos - 10, top, textBillHeader);
        top = top + 35;
        c.drawText(_created_at, xPos - 10, top, textBillHeader);
        top = top + 35;
        c.drawText("วันที่ เวลาออก            ยอดเงิน", xPos - 15, top, textBillHeader);


        for (int i = 0; i < arr1.size(); i++) {
            top = top + 35;
            c.drawText(arr1.get(i), 175, top, myTextPaint);
            c.drawText(arr2.get(i), 360, top, myTextPaint);
        }

        // The total line sits 40 pixels below the last row.
        top = top + 40;
        c.drawText("ยอดรวม " + _sum + "฿", 360, top, textSum);


        if (_dataCount > count_show) {
            top = top + 35;
            c.drawText("-----------------------------------------------------------------------------------------------", 0, top, textFooterDataMorethan50);
            top = top + 35;
            c.drawText("!!! ข้อมูลไม่ครบ", xPos - 10, top, textFooterDataMorethan50);
            top = top + 35;
            c.drawText("!!! แสดงข้อมูล " + count_show + " จาก " + _dataCount, xPos - 10, top, textFooterDataMorethan50);
        }

        CRUD_txt crud = new CRUD_txt(this);
        File folder_qr = new File(crud.getPath_Quadetix_shift_cut());
        folder_qr.mkdirs();
        // The file name never changes, so each shift cut overwrites the previous bill.jpg.
        // createNewFile returns false for an existing file, which is ignored, and FileOutputStream
        // truncates the file.
        File f = new File(crud.getPath_Quadetix_shift_cut() + "/bill.jpg");

        try {
            f.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            newImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();


            if (f.exists()) {

                // Printing starts only after the JPEG has been written, flushed and found on disk.
                print_shift_cut(cpsc_id, _sum);

            } else {
                Toast.makeText(this, "ไม่พบไฟล์", Toast.LENGTH_SHORT).show();
            }


        } catch (Exception e) {
            Toast.makeText(this, "e " + e, Toast.LENGTH_SHORT).show();

        }
    }

    private void print_shift_cut(String cpsc_id, String sum) {
        // commit writes synchronously, so both values are stored before the print activity starts.
        editor.putString("cpsc_id", cpsc_id).commit();
        editor.putString("sum", sum).commit();

        Config config_printer = new Config(this);
        String PrinterBrand = config_printer.getPrinterBrand(this);
        Intent intent;
        if (PrinterBrand.equals("Goojprt_IposPrinter")) {
            intent = new Intent(this, SHIFT_CUT_GooJprt_IposPrinter.class);
        } else if (PrinterBrand.equals("Goojprt_MTP-2")) {
            intent = new Intent(this, SHIFT_CUT_GooJprt_MTP2.class);
        } else if (PrinterBrand.equals("Sunmi_InnerPrinter")) {
            intent = new Intent(this, SHIFT_CUT_Sunmi.class);
        } else if (PrinterBrand.equals("Imin_InnerPrinter")) {
            intent = new Intent(this, SHIFT_CUT_Imin.class);
        } else if (PrinterBrand.equals("Xprinter_Printer001")) {
            // Xprinter_Printer001 shares the Goojprt_MTP-2 print activity, and any brand not
            // listed falls back to the Sunmi one.
            intent = new Intent(this, SHIFT_CUT_GooJprt_MTP2.class);
        } else if (PrinterBrand.equals("Xprinter_USB-Printer001")) {
            intent = new Intent(this, SHIFT_CUT_Xprinter_USB_Printer001.class);
        } else if (PrinterBrand.equals("Sunmi_CloudPrint_0051")) {
            intent = new Intent(this, SHIFT_CUT_Sunmi_Cloud.class);
        } else {
            intent = new Intent(this, SHIFT_CUT_Sunmi.class);
        }


        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    class Load extends AsyncTask<String, String, String> {
        ProgressDialog progDailog = new ProgressDialog(HomeActivity.this);
        int dir_size = 0;
        List<String> dir;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDailog.setMessage("Loading...");
            progDailog.setIndeterminate(false);
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(true);
            progDailog.show();
        }

        @Override
        protected String doInBackground(String... aurl) {


            // Only sub-folders of this temp folder count as pending uploads. Plain files play no
            // part in the decision made after loading.
            String directoryName = ROOT_SD + "/Quadetix_temp_in";
            Log.d(TAG, directoryName);
            File directory = new File(directoryName);

            // get all the files from a directory
            List<File> files = new ArrayList<>();

            // listFiles returns null when the folder is missing or unreadable. That leaves dir
            // empty and leads straight to BTN_IN.
            File[] fList = directory.listFiles();
            dir = new ArrayList<>();
            if (fList != null) {
                for (File file : fList) {
                    if (file.isFile()) {
                        files.add(file);
                    } else if (file.isDirectory()) {


                        // keep only the sub-folder name, relative to the temp folder
                        String dir_name = file.getAbsolutePath();
                        String sub = directory.getAbsolutePath() + "/";
                        int x = dir_name.indexOf(sub);
                        // Removes the parent path and its slash, so ROOT/Quadetix_temp_in/abc
                        // becomes abc. Each child's absolute path starts with the parent's, so x
                        // is 0 here and the first substring is empty.
                        dir_name = dir_name.substring(0, x) + dir_name.substring(x + sub.length(), dir_name.length());

                        dir.add(dir_name);

                    }
                }
            }

            Log.d("LOLP", dir.size() + " dir.size()");

            return null;
        }

        @Override
        protected void onPostExecute(String args) {
            super.onPostExecute(args);
            progDailog.dismiss();

            // dir is filled in doInBackground. AsyncTask makes that result visible here on the
            // main thread.
            if (dir.size() == 0) {
                BTN_IN();
            } else {
                SweetAlertDialog pDialog1 = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.NORMAL_TYPE);


                pDialog1.setTitleText("แจ้งให้ทราบ")
                        .setContentText("ระบบต้องการอัพโหลดข้อมูล\nกรุณากด 'อัพโหลด'\nหรือ 'ข้าม' หากท่านไม่พร้อม")
                        .setCancelText("ข้าม")
                        .setConfirmText("อัพโหลด")
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                BTN_IN();

                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                // Choosing upload hands control to upload_temp_offline. Only the
                                // skip button continues to BTN_IN.
                                upload_temp_offline();
                            }
                        });
                pDialog1.setCanceledOnTouchOutside(false);
                pDialog1.show();

            }

        }
    }


}
