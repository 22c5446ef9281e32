/*
 * Collects a visitor's name, saves it to shared preferences and then opens the next screen chosen
 * by the stored "process" and "print" codes. For process "6" and "8" it instead renders a bill
 * image and opens a print screen. onCreate loads the shared state: preference strings into fields,
 * and the "form_data" JSON into formDataModelList, which later becomes the bill's text rows.
 * create_bill_android calls create_qrcode and the image helpers, which write JPEG files into the
 * bill folder, then reads those files back and stacks them on one canvas. Load failures go through
 * popup_cancel, then cancel, then cancel_offline or a written cancel code, and finally
 * BACK_TO_HOME.
 */
package com.quadetix.genone.pame;

import android.content.Intent;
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.zxing.BarcodeFormat;
import com.quadetix.genone.pame.print.Print_GooJprt_IposPrinter;
import com.quadetix.genone.pame.print.Print_GooJprt_MTP2;
import com.quadetix.genone.pame.print.Print_Imin;
import com.quadetix.genone.pame.print.Print_Sunmi;
import com.quadetix.genone.pame.print.Print_Sunmi_Cloud;
import com.quadetix.genone.pame.print.Print_Xprinter_USB_Printer001;
import com.quadetix.genone.pame.process_in.Form;
import com.quadetix.genone.pame.process_in.SuccessPage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormTextNameSurnameActivity extends AppCompatActivity
{
    // CONTENT
    EditText edittext_name_surname;
    RelativeLayout btn_next;
    /**
     * Filled from default SharedPreferences in onCreate and read later by the click handler,
     * create_qrcode and create_bill_android. A key that is missing becomes "", never null, so the
     * equals("") checks elsewhere are the empty case.
     */
    String iod_id,process,print,card_type,offline_iod_id,slot_number,data,place_name,place_id,printer_mac;
    // values
    String TAG="FormTextNameSurname";
    /**
     * One entry per form row, parsed from "form_data" in onCreate. It stays null when form_data is
     * empty, and create_bill_android replaces null with an empty list before it uses the list.
     */
    ArrayList<FormDataModel> formDataModelList;
    // shared preferences
    SharedPreferences prefs;
    /**
     * Writes go through commit(), which is synchronous, so the next activity sees the values as
     * soon as startActivity runs.
     */
    SharedPreferences.Editor editor;
    // root path
    String ROOT_SD,PATH_QUADETIX_CARPARK;
    /**
     * in_date and in_time come from the "in_date_lost" and "in_time_lost" keys, not from "in_date"
     * or "in_time". In offline mode in_date must have three dash-separated parts, because both
     * date formatters index part 2.
     */
    String in_datetime,in_date,in_time;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The portrait layout is set first, so a layout code other than 0 or 1 keeps it with no
        // orientation lock.
        setContentView(R.layout.activity_form_text_name_surname);
        Resolution r = new Resolution();
        // A result of 1 swaps in the landscape layout and locks landscape, and 0 reapplies
        // portrait and locks it. setContentView must run before the findViewById calls below, or
        // they would search the wrong view tree.
        int layout = r.get_layout(FormTextNameSurnameActivity.this);
        r.getWidth();
        r.getHeight();
        // landscape
        if(layout == 1)
        {
            setContentView(R.layout.activity_form_text_name_surname_l);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // portrait
        else if(layout == 0)
        {
            setContentView(R.layout.activity_form_text_name_surname);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // ROOT_SD
        CRUD_txt crudTxt = new CRUD_txt(FormTextNameSurnameActivity.this);
        // ROOT_SD is the base for the offline temp folder and the logo path. PATH_QUADETIX_CARPARK
        // holds the bill subfolder where every generated image is written.
        ROOT_SD = crudTxt.getRoot_sd();
        PATH_QUADETIX_CARPARK = crudTxt.getPath_Quadetix_carpark();
        // content
        edittext_name_surname = (EditText)findViewById(R.id.edittext_name_surname);
        btn_next = (RelativeLayout)findViewById(R.id.btn_next);
        // shared preferences
        prefs = PreferenceManager.getDefaultSharedPreferences(FormTextNameSurnameActivity.this);
        editor = prefs.edit();
        // Every key defaults to "", so later code tests for emptiness with equals("") instead of a
        // null check.
        iod_id = prefs.getString("iod_id","");
        process = prefs.getString("process", "");
        print = prefs.getString("print", "");
        card_type = prefs.getString("card_type","");
        offline_iod_id = prefs.getString("offline_iod_id", "");
        slot_number = prefs.getString("slot_number", "");
        data = prefs.getString("form_data", "");
        in_datetime = prefs.getString("in_datetime", "");
        in_date = prefs.getString("in_date_lost", "");
        in_time = prefs.getString("in_time_lost", "");
        place_name = prefs.getString("place_name", "");
        place_id = prefs.getString("place_id", "");
        printer_mac = prefs.getString("printer_mac", "");

        // CHECK DATA ERROR
        if (data.equals(""))
        {
            // An empty form is allowed when process is "1" or "7", or when "keep" equals "keep".
            // Each of those cases falls through with formDataModelList still null.
            String keep = prefs.getString("keep","");
            if (process.equals("1") || process.equals("7"))
            {
            }
            else if (keep.equals("keep"))
            {
            }
            else
            {
                CRUD_txt crud = new CRUD_txt(FormTextNameSurnameActivity.this);
                crud.create_log("ไม่มีข้อมูลฟอร์ม ที่ลูกค้าเก็บข้อมูล");
                // The dialog cannot be dismissed without confirming, and confirming runs cancel(),
                // so a missing form ends this flow.
                popup_cancel("ไม่มีข้อมูลฟอร์ม\n"+"กรุณายกเลิก"+"\n");
            }
        }
        else
        {
            try
            {
                // create arraylist
                formDataModelList = new ArrayList<>();

                JSONObject jsonObject = new JSONObject(data);

                // "listsize" is read as a string and parsed, so the JSON may store it as text or
                // as a number. Row i is then read from keys with an "[i]" suffix, for example
                // "itemList_2[0]" up to "itemList_2[listsize-1]".
                int size = Integer.parseInt(""+jsonObject.getString("listsize"));

                for (int i=0;i<size;i++)
                {
                    Log.d("TTTTT","header : "+jsonObject.get("headerList_2["+i+"]"));
                    // The constructor arguments run item, fepl_id, dd_id_type, order, header,
                    // type. Prefixing "" turns a JSON null into the text "null" rather than a null
                    // reference.
                    formDataModelList.add(new FormDataModel(""+jsonObject.get("itemList_2["+i+"]"),""+jsonObject.get("fepl_idList_2["+i+"]"),""+jsonObject.get("dd_id_type_2["+i+"]"),""+jsonObject.get("orderList_2["+i+"]"),""+jsonObject.get("headerList_2["+i+"]"),""+jsonObject.get("typeList_2["+i+"]")));

                }
            }
            catch (JSONException E)
            {
                // A missing indexed key for any i below listsize throws JSONException and lands
                // here. Rows added before the failure stay in the list, and the error text goes to
                // the log and to a cancel popup.
                CRUD_txt crud_txt = new CRUD_txt(FormTextNameSurnameActivity.this);
                crud_txt.create_log(""+E);
                popup_cancel(""+E);
            }
        }

        // actions
        btn_next.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The raw text is used as typed, so a name of only spaces passes the empty check.
                String name_surname = edittext_name_surname.getText().toString();
                // When the field is empty, an error dialog is shown and nothing is saved or
                // navigated. Confirming only dismisses it, so the user can type and tap again.
                if (name_surname.equals(""))
                {
                    final SweetAlertDialog pDialog = new SweetAlertDialog(FormTextNameSurnameActivity.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("กรุณากรอกข้อมูล")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    pDialog.dismiss();
                                }
                            })
                            .setCancelable(false);
                    pDialog.show();

                }
                else
                {
                    // The name is committed before any branch runs, so every next screen, and
                    // create_bill_android, can read "name_surname_form".
                    editor.putString("name_surname_form",""+name_surname);
                    editor.commit();

                    String TAG_F = "btn_confirm_show_card";
                    Log.d(TAG_F, "process " + process);
                    Log.d(TAG_F, "print " + print);

                    // Routing by process code: "1" and "7" open a form screen, "0" depends on
                    // print, "2" to "5" open SuccessPage, "6" and "8" build a bill, and "9" asks
                    // for a slot number. Any other code saves the name and stays here.
                    if (process.equals("1"))
                    {
                        CRUD_txt crud_t = new CRUD_txt(FormTextNameSurnameActivity.this);
                        // A one-page setting of "1" opens OnePageActivity, and any other value
                        // opens the multi-step Form.
                        String onepage = crud_t.read_one_page();

                        Intent intent;
                        if (onepage.equals("1")) {
                            intent = new Intent(FormTextNameSurnameActivity.this, OnePageActivity.class);
                        }
                        else {
                            intent = new Intent(FormTextNameSurnameActivity.this, Form.class);
                        }

                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                    else if (process.equals("0"))
                    {
                        print = "" + print;

                        // Print code "1" sends the bill to a printer, "2" opens SaveTypeOut_print,
                        // and "0" and "3" both go to the slot-number screen. Any other print value
                        // does nothing after the save.
                        if (print.equals("1"))
                        {
                            // This local copy is read fresh from preferences and hides the field
                            // loaded in onCreate. A printer paired on another screen after this
                            // one opened is therefore seen here.
                            String printer_mac = prefs.getString("printer_mac", "");
                            Log.d(TAG_F, "printer_mac " + printer_mac);

                            // With no printer stored, the user is sent to printer pairing instead.
                            if (printer_mac.equals(""))
                            {
                                Toast.makeText(FormTextNameSurnameActivity.this, "ยังไม่ได้ติดตั้งบลูทูธพิมพ์", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(FormTextNameSurnameActivity.this, PrinterBTActivity.class);
                                // The "go_to_showbill" marker is committed before the pairing
                                // screen starts, so that screen can read it when it opens.
                                editor.putString("go_to_showbill", "go_to_showbill");
                                editor.commit();
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            } else
                            {
                                Config config = new Config(FormTextNameSurnameActivity.this);
                                // The brand string picks the print activity. Two different brand
                                // strings lead to the same MTP-2 print screen.
                                String PrinterBrand = config.getPrinterBrand(FormTextNameSurnameActivity.this);

                                Intent intent;
                                if (PrinterBrand.equals("Goojprt_IposPrinter")) {
                                    intent = new Intent(FormTextNameSurnameActivity.this, Print_GooJprt_IposPrinter.class);
                                }
                                else if (PrinterBrand.equals("Goojprt_MTP-2")) {
                                    intent = new Intent(FormTextNameSurnameActivity.this, Print_GooJprt_MTP2.class);
                                }
                                else if (PrinterBrand.equals("Sunmi_InnerPrinter")) {
                                    intent = new Intent(FormTextNameSurnameActivity.this, Print_Sunmi.class);
                                }
                                else if (PrinterBrand.equals("Imin_InnerPrinter")) {
                                    intent = new Intent(FormTextNameSurnameActivity.this, Print_Imin.class);
                                }
                                else if (PrinterBrand.equals("Xprinter_Printer001"))
                                {
                                    intent = new Intent(FormTextNameSurnameActivity.this, Print_GooJprt_MTP2.class);
                                }
                                else if (PrinterBrand.equals("Xprinter_USB-Printer001"))
                                {
                                    intent = new Intent(FormTextNameSurnameActivity.this, Print_Xprinter_USB_Printer001.class);
                                }
                                else if (PrinterBrand.equals("Sunmi_CloudPrint_0051")) {
                                    intent = new Intent(FormTextNameSurnameActivity.this, Print_Sunmi_Cloud.class);
                                }
                                else {
                                    // Any brand string not matched above falls back to the same
                                    // print screen as the third branch.
                                    intent = new Intent(FormTextNameSurnameActivity.this, Print_Sunmi.class);
                                }

                                // For example, iod_id "123" stores ApiInterface.JSONURL +
                                // "img/123/bill/123.jpg" as "link". The printer address is written
                                // back too, and both are committed before the print activity
                                // starts.
                                editor.putString("link", ApiInterface.JSONURL + "img/" + iod_id + "/bill/" + iod_id + ".jpg");
                                editor.putString("printer_mac", printer_mac);
                                editor.commit();

                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            }
                        }
                        else if (print.equals("2"))
                        {
                            // This branch opens SaveTypeOut_print without storing a link or a
                            // printer address.
                            Intent intent = new Intent(FormTextNameSurnameActivity.this, SaveTypeOut_print.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                        }
                        else if (print.equals("0"))
                        {
                            // Print codes "0" and "3" behave the same: both continue to the
                            // slot-number screen.
                            Intent intent = new Intent(FormTextNameSurnameActivity.this, FormSlotNumberActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                        else if (print.equals("3"))
                        {
                            Intent intent = new Intent(FormTextNameSurnameActivity.this, FormSlotNumberActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }

                    }
                    else if (process.equals("2"))
                    {
                        // Processes "2", "3", "4" and "5" all finish on SuccessPage in separate
                        // but identical branches.
                        Intent intent = new Intent(FormTextNameSurnameActivity.this, SuccessPage.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                    else if (process.equals("3"))
                    {
                        Intent intent = new Intent(FormTextNameSurnameActivity.this, SuccessPage.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                    else if (process.equals("4"))
                    {
                        Intent intent = new Intent(FormTextNameSurnameActivity.this, SuccessPage.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                    }
                    else if (process.equals("5"))
                    {
                        Intent intent = new Intent(FormTextNameSurnameActivity.this, SuccessPage.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                    else if (process.equals("6"))
                    {
                        // Process "6" and process "8" both build the bill here, and
                        // create_bill_android then opens the print or pairing screen itself.
                        create_bill_android();
                    }
                    else if (process.equals("7"))
                    {
                        CRUD_txt crud_t = new CRUD_txt(FormTextNameSurnameActivity.this);
                        String onepage = crud_t.read_one_page();

                        Intent intent;
                        if (onepage.equals("1")) {
                            intent = new Intent(FormTextNameSurnameActivity.this, OnePageActivity.class);
                        }
                        else {
                            intent = new Intent(FormTextNameSurnameActivity.this, Form.class);
                        }
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                    else if (process.equals("8"))
                    {
                        create_bill_android();
                    }
                    else if (process.equals("9"))
                    {
                        // Process "9" collects a slot number next, whatever the print code is.
                        Intent intent = new Intent(FormTextNameSurnameActivity.this, FormSlotNumberActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }
            }
        });
    }



    /**
     * Shows an error dialog with desc_str that cannot be dismissed by touching outside or pressing
     * back. Confirming is the only way out, and it always runs cancel().
     */
    private void popup_cancel(String desc_str) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(FormTextNameSurnameActivity.this, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText("ข้อผิดพลาด")
                .setContentText(desc_str)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                {
                    @Override
                    public void onClick(SweetAlertDialog sDialog)
                    {
                        // cancel() runs before dismiss, so the cancel work and any navigation
                        // start while the dialog is still showing.
                        cancel();
                        pDialog.dismiss();
                    }
                })
                .setCancelable(false);
        pDialog.show();

    }

    /**
     * Reads offline_iod_id from preferences again rather than using the field, so the current
     * stored value decides the branch.
     */
    private void cancel() {

        String offline_iod_id = prefs.getString("offline_iod_id", "");

        if (offline_iod_id.equals(""))
        {
            // Online (no offline id): only CRUD_txt.create_txt_data("98") runs, and in the shown
            // code this branch does not leave the screen.
            new CRUD_txt(this).create_txt_data("98");
        } else
        {
            cancel_offline(offline_iod_id);
        }
    }

    private void cancel_offline(String offline_iod_id)
    {
        // For example, ROOT_SD/Quadetix_temp_in/17 for offline_iod_id "17".
        File dir_delete = new File(ROOT_SD + "/Quadetix_temp_in" + "/" + offline_iod_id);

        try {
            // A missing folder or a plain file at that path skips the delete, and both branches
            // still return home.
            if (dir_delete.isDirectory()) {
                FileUtils.deleteDirectory(dir_delete);
                BACK_TO_HOME();
            } else {

                BACK_TO_HOME();
            }
        } catch (Exception e) {

            // A failed delete is only logged, and the user is sent home anyway, so the cancel
            // never stops on this screen.
            Log.d(TAG, "" + e);
            BACK_TO_HOME();
        }
    }

    /**
     * Clears the task and starts HomeActivity as its new root, then finishes this activity.
     */
    private void BACK_TO_HOME() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // setFlags replaces the flags added on the line above, so the intent carries only NEW_TASK
        // and CLEAR_TASK. CLEAR_TASK empties the task, which also removes every earlier flow
        // screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // finish() runs after startActivity, so this activity is removed even if the flags already
        // cleared it.
        finish();
    }

    /**
     * Writes qrcode.jpg into the bill folder holding a JSON payload. fepro_id and fepl_id come
     * from create_bill_android as the carpark vehicle type and its matched form field, and either
     * may be "".
     */
    private void create_qrcode(String fepro_id,String fepl_id)
    {
        try
        {
            // check in_datetime
            String in_datetime_show = "";
            // Online the date and time are joined with "*", for example "05-03-2020*10:15".
            if (offline_iod_id.equals("")) {
                in_datetime_show = in_date + "*" + in_time;
            } else {
                // Offline the third dash part is taken as the year, and any year under 2563 gets
                // 543 added. For example, "05-03-2020" becomes "05-03-2563" and "05-03-2566" stays
                // as it is. A date with fewer than three parts or a non-numeric year throws, and
                // the catch below shows the QR error popup.
                List<String> dateList = Arrays.asList(in_date.split("-"));
                int year = Integer.parseInt(dateList.get(2));
                if (Integer.parseInt(dateList.get(2)) < 2563) {
                    year = Integer.parseInt(dateList.get(2)) + 543;
                }
                String in_date_show = dateList.get(0) + "-" + dateList.get(1) + "-" + year;
                in_datetime_show = in_date_show + "*" + in_time;
            }

            String qr_code = "";
            // Both ids must be non-empty before they are added. Otherwise the payload holds only
            // iod_id, offline_iod_id and in_datetime, and offline_iod_id is "" in online mode.
            if (!fepro_id.equals("") && !fepl_id.equals(""))
            {
                qr_code = new JSONObject().put("iod_id", iod_id).put("offline_iod_id", offline_iod_id).put("in_datetime", in_datetime_show).put("fepro_id", fepro_id).put("fepl_id", fepl_id).toString();
            }
            else
            {
                qr_code = new JSONObject().put("iod_id", iod_id).put("offline_iod_id", offline_iod_id).put("in_datetime", in_datetime_show).toString();
            }

            // The payload is encoded as text into a QR code of the given size.
            QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(qr_code, null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), 350);
            File folder_Quadetix = new File(PATH_QUADETIX_CARPARK);
            folder_Quadetix.mkdirs();

            // Create folder bill to save qrcode image
            File folder_Quadetix_bill = new File(PATH_QUADETIX_CARPARK + "/bill");
            folder_Quadetix_bill.mkdirs();
            // Getting QR-Code as Bitmap
            Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();

            // save qrcode image
            File f = new File(PATH_QUADETIX_CARPARK + "/bill", "qrcode.jpg");
            // The carpark and bill folders are created above so that this file can be made.
            // FileOutputStream then replaces any earlier qrcode.jpg with the new JPEG at quality
            // 100.
            f.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
        }
        catch (Exception e)
        {
            // Any failure, such as a bad date, an encoder error or an I/O error, shows a dialog
            // whose confirm runs cancel(). The method itself returns normally, so the caller goes
            // on to build the bill.
            final SweetAlertDialog pDialog = new SweetAlertDialog(FormTextNameSurnameActivity.this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("ข้อผิดพลาด")
                    .setContentText("สร้าง QR CODE\n"+ "ไม่สำเร็จ" + "\n"+"โปรดยกเลิก"+"\n")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                    {
                        @Override
                        public void onClick(SweetAlertDialog sDialog)
                        {
                            cancel();
                            pDialog.dismiss();
                        }
                    })
                    .setCancelable(false);
            pDialog.show();
        }
    }

    /**
     * Renders a signature or stamp block as sign_stamp.jpg in the bill folder. The sign_stamp
     * value picks the caption above the configured host line.
     */
    private void create_sign_stamp_img(String sign_stamp)
    {
        // Create folder Quadetix if not exists
        File folder_Quadetix = new File(PATH_QUADETIX_CARPARK);
        folder_Quadetix.mkdirs();


        // Create folder bill
        File folder_Quadetix_bill = new File(PATH_QUADETIX_CARPARK + "/bill");
        folder_Quadetix_bill.mkdirs();

        // Create Bitmap for Sign Stamp data and save to folder bill
        Layout.Alignment myLayoutAlignment = Layout.Alignment.ALIGN_CENTER;
        float mySpacingMultiplier = 1;
        float mySpacingAddition = 0;
        boolean includePadding = false;
        // Each text image is 410 px wide with the text wrapped at 370 px (410 - 40). This matches
        // the width of the bill canvas it is pasted onto.
        int width = 410;

        TextPaint myTextPaint = new TextPaint();
        myTextPaint.setAntiAlias(true);
        // The i6 drawable is painted at 0,0 as the backdrop, and its bitmap config is reused for
        // the new image.
        Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.i6);
        Bitmap.Config config = bm.getConfig();
        Config config_bill = new Config(FormTextNameSurnameActivity.this);

        String text_sign = "";
        CRUD_txt c1 = new CRUD_txt(FormTextNameSurnameActivity.this);
        String sign_host_item = c1.read_sign_host_item();

        // Values "0", "1" and "2" each choose a caption. Any other value, including null when the
        // home config could not be read, leaves text_sign empty, and an image with no text is
        // still written.
        if ("0".equals(sign_stamp))
        {
            text_sign = "\n\n____________________________\n" + "ลายเซ็น/ตราประทับ" + "\n" + sign_host_item;
        }
        else if ("1".equals(sign_stamp))
        {
            text_sign = "\n\n____________________________\n" + "ลายเซ็น" + "\n" + sign_host_item;
        }
        else if ("2".equals(sign_stamp))
        {
            text_sign = "\n\n____________________________\n" + "ตราประทับ" + "\n" + sign_host_item;
        }
        myTextPaint.setTextSize(config_bill.get_font_bill_24());
        myTextPaint.setColor(Color.BLACK);
        // The two leading newlines put blank space above the underscore line. The layout height
        // then sets the image height.
        StaticLayout myStaticLayout = new StaticLayout(text_sign, myTextPaint, width - 40, myLayoutAlignment, mySpacingMultiplier, mySpacingAddition, includePadding);
        float height = myStaticLayout.getHeight();
        // The image is the text height plus 10 px. For example, a layout 120 px tall gives a 410 x
        // 130 image.
        Bitmap newImage = Bitmap.createBitmap(width, (int) height + 10, config);
        Canvas c = new Canvas(newImage);
        c.drawBitmap(bm, 0, 0, null);
        c.translate(0, 0);
        myStaticLayout.draw(c);

        File f = new File(PATH_QUADETIX_CARPARK + "/bill", "sign_stamp.jpg");
        try
        {
            f.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            newImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
        } catch (Exception e)
        {
            // Write errors are only logged. The caller decides whether to draw this block by
            // checking that the file exists, so a failed write is not reported to the user.
            Log.d("sign_img", "" + e);
        }
    }

    /**
     * Renders guard_sign.jpg the same way as the sign-stamp block, but with only the configured
     * guard line under the signature rule.
     */
    private void create_guard_sign_img()
    {
        // Create folder Quadetix if not exists
        File folder_Quadetix = new File(PATH_QUADETIX_CARPARK);
        folder_Quadetix.mkdirs();

        // Create folder bill
        File folder_Quadetix_bill = new File(PATH_QUADETIX_CARPARK + "/bill");
        folder_Quadetix_bill.mkdirs();

        Layout.Alignment myLayoutAlignment = Layout.Alignment.ALIGN_CENTER;
        float mySpacingMultiplier = 1;
        float mySpacingAddition = 0;
        boolean includePadding = false;
        int width = 410;

        TextPaint myTextPaint = new TextPaint();
        myTextPaint.setAntiAlias(true);
        Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.i6);
        Bitmap.Config config = bm.getConfig();
        Config config_bill = new Config(FormTextNameSurnameActivity.this);
        CRUD_txt c1 = new CRUD_txt(FormTextNameSurnameActivity.this);
        String guard_sign_item = c1.read_guard_sign_item();
        // Two blank lines, then the signature rule, then the configured guard caption, all
        // centred.
        String text_sign = "\n\n____________________________\n" + guard_sign_item;

        myTextPaint.setTextSize(config_bill.get_font_bill_24());
        myTextPaint.setColor(Color.BLACK);
        StaticLayout myStaticLayout = new StaticLayout(text_sign, myTextPaint, width - 40, myLayoutAlignment, mySpacingMultiplier, mySpacingAddition, includePadding);
        float height = myStaticLayout.getHeight();
        Bitmap newImage = Bitmap.createBitmap(width, (int) height + 10, config);
        Canvas c = new Canvas(newImage);
        c.drawBitmap(bm, 0, 0, null);
        c.translate(0, 0);
        myStaticLayout.draw(c);

        File f = new File(PATH_QUADETIX_CARPARK + "/bill", "guard_sign.jpg");
        try
        {
            f.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            newImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
        } catch (Exception e)
        {
            Log.d("guard_sign", "" + e);
        }

    }

    /**
     * Renders visitor_sign.jpg the same way as the guard block, using the configured visitor line
     * as the caption.
     */
    private void create_visitor_sign_img()
    {
        // Create folder Quadetix if not exists
        File folder_Quadetix = new File(PATH_QUADETIX_CARPARK);
        folder_Quadetix.mkdirs();

        // Create folder bill
        File folder_Quadetix_bill = new File(PATH_QUADETIX_CARPARK + "/bill");
        folder_Quadetix_bill.mkdirs();

        Layout.Alignment myLayoutAlignment = Layout.Alignment.ALIGN_CENTER;
        float mySpacingMultiplier = 1;
        float mySpacingAddition = 0;
        boolean includePadding = false;
        int width = 410;

        TextPaint myTextPaint = new TextPaint();
        myTextPaint.setAntiAlias(true);
        Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.i6);
        Bitmap.Config config = bm.getConfig();
        Config config_bill = new Config(FormTextNameSurnameActivity.this);
        CRUD_txt c1 = new CRUD_txt(FormTextNameSurnameActivity.this);
        String visitor_sign_item = c1.read_visitor_sign_item();
        String text_sign = "\n\n____________________________\n" + visitor_sign_item;

        myTextPaint.setTextSize(config_bill.get_font_bill_24());
        myTextPaint.setColor(Color.BLACK);
        StaticLayout myStaticLayout = new StaticLayout(text_sign, myTextPaint, width - 40, myLayoutAlignment, mySpacingMultiplier, mySpacingAddition, includePadding);
        float height = myStaticLayout.getHeight();
        Bitmap newImage = Bitmap.createBitmap(width, (int) height + 10, config);
        Canvas c = new Canvas(newImage);
        c.drawBitmap(bm, 0, 0, null);
        c.translate(0, 0);
        myStaticLayout.draw(c);

        File f = new File(PATH_QUADETIX_CARPARK + "/bill", "visitor_sign.jpg");
        try
        {
            f.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            newImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
        } catch (Exception e)
        {
            Log.d("sign_img", "" + e);
        }

    }


    /**
     * Renders the remark text as remark.jpg. The caller passes the remark caption and the
     * configured remark joined by a newline.
     */
    private void create_remark_img(String text_remark)
    {
        // Create folder Quadetix if not exists
        File folder_Quadetix = new File(PATH_QUADETIX_CARPARK);
        folder_Quadetix.mkdirs();

        // Create folder bill
        File folder_Quadetix_bill = new File(PATH_QUADETIX_CARPARK + "/bill");
        folder_Quadetix_bill.mkdirs();

        // Remarks are left-aligned, unlike the centred signature blocks.
        Layout.Alignment myLayoutAlignment = Layout.Alignment.ALIGN_NORMAL;
        float mySpacingMultiplier = 1;
        float mySpacingAddition = 0;
        boolean includePadding = false;
        int width = 410;

        TextPaint myTextPaint = new TextPaint();
        myTextPaint.setAntiAlias(true);
        Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.i6);
        Bitmap.Config config = bm.getConfig();

        Config config_bill = new Config(FormTextNameSurnameActivity.this);

        // Text longer than 200 characters, caption included, switches to the font size configured
        // for long remarks. Anything up to 200 uses the normal bill size.
        if (text_remark.length() > 200)
        {
            myTextPaint.setTextSize(config_bill.get_font_remark_more_than_200());
        }
        else
        {
            myTextPaint.setTextSize(config_bill.get_font_bill_24());
        }
        myTextPaint.setColor(Color.BLACK);
        StaticLayout myStaticLayout = new StaticLayout(text_remark, myTextPaint, width - 40, myLayoutAlignment, mySpacingMultiplier, mySpacingAddition, includePadding);
        float height = myStaticLayout.getHeight();
        Bitmap newImage = Bitmap.createBitmap(width, (int) height + 10, config);
        Canvas c = new Canvas(newImage);
        c.drawBitmap(bm, 0, 0, null);
        c.translate(0, 0);
        myStaticLayout.draw(c);

        File f = new File(PATH_QUADETIX_CARPARK + "/bill", "remark.jpg");
        try
        {
            f.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            newImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
        } catch (Exception e)
        {
            Log.d("remark_img", "" + e);
        }

    }

    /**
     * Renders device_name_print.jpg holding a caption line and the device name from CRUD_txt,
     * centred on the same 410 px backdrop.
     */
    private void create_device_name_print_img()
    {
        // Create folder Quadetix if not exists
        File folder_Quadetix = new File(PATH_QUADETIX_CARPARK);
        folder_Quadetix.mkdirs();

        // Create folder bill
        File folder_Quadetix_bill = new File(PATH_QUADETIX_CARPARK + "/bill");
        folder_Quadetix_bill.mkdirs();

        Layout.Alignment myLayoutAlignment = Layout.Alignment.ALIGN_CENTER;
        float mySpacingMultiplier = 1;
        float mySpacingAddition = 0;
        boolean includePadding = false;
        int width = 410;

        TextPaint myTextPaint = new TextPaint();
        myTextPaint.setAntiAlias(true);
        Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.i6);
        Bitmap.Config config = bm.getConfig();

        Config config_bill = new Config(FormTextNameSurnameActivity.this);
        CRUD_txt c1 = new CRUD_txt(FormTextNameSurnameActivity.this);
        c1.read_visitor_sign_item();

        myTextPaint.setTextSize(config_bill.get_font_bill_24());
        myTextPaint.setColor(Color.BLACK);

        CRUD_txt crud_txt = new CRUD_txt(FormTextNameSurnameActivity.this);

        // The leading newline gives a blank line above the caption.
        StaticLayout myStaticLayout = new StaticLayout("\n" + "ชื่ออุปกรณ์"+ "\n" + crud_txt.device_name(), myTextPaint, width - 40, myLayoutAlignment, mySpacingMultiplier, mySpacingAddition, includePadding);
        float height = myStaticLayout.getHeight();
        Bitmap newImage = Bitmap.createBitmap(width, (int) height + 10, config);
        Canvas c = new Canvas(newImage);
        c.drawBitmap(bm, 0, 0, null);
        // The text is shifted 5 px right before drawing, while the other text helpers draw at 0.
        c.translate(5, 0);
        myStaticLayout.draw(c);

        File f = new File(PATH_QUADETIX_CARPARK + "/bill", "device_name_print.jpg");
        try
        {
            f.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            newImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
        } catch (Exception e)
        {
            Log.d("device_name_print", "" + e);
        }

    }

    /**
     * Builds the bill as one 410 px wide JPEG in PATH_QUADETIX_CARPARK/bill. The layout runs:
     * logo, header, optional QR, visit text, then the ordered tail images. It then opens the print
     * screen for the configured printer brand. Only process "6" and "8" reach it from the next
     * button.
     */
    private void create_bill_android()
    {
        // formDataModelList is null when onCreate skipped parsing, such as an empty form that was
        // allowed. An empty list then yields a bill with only the id and time lines.
        if (formDataModelList == null)
        {
            formDataModelList = new ArrayList<>();
        }
        // All toggles start as null, and "1".equals(null) is false, so an unreadable home config
        // skips remark, guard, visitor and device-name images. sign_stamp null still produces a
        // blank sign block.
        String print_remark_onoff = null;
        String print_remark = null;
        String guard_sign_on_off = null;
        String visitor_sign_on_off = null;
        String device_name_print_on_off = null;
        String sign_stamp = null;
        String carpark_vehicle_type = "";
        String carpark_fepl_id = "";

        CRUD_txt config_home = new CRUD_txt(FormTextNameSurnameActivity.this);
        String config_home_str = config_home.read_home();
        // "error" and "not_found" are the two failure strings from read_home, and both leave every
        // value at its default.
        if (config_home_str.equals("error") || config_home_str.equals("not_found"))
        {

        }
        else
        {
            try
            {
                JSONObject jsonObject = new JSONObject(config_home_str);

                // Values are read in order, so a missing key stops at that point. For example, if
                // "print_remark" is absent, the three toggles above it are set but sign_stamp,
                // carpark_vehicle_type and the device toggle stay at their defaults.
                print_remark_onoff = "" + jsonObject.get("print_remark_onoff");
                guard_sign_on_off = "" + jsonObject.get("guard_sign_on_off");
                visitor_sign_on_off = "" + jsonObject.get("visitor_sign_on_off");
                print_remark = "" + jsonObject.get("print_remark");
                print_remark.length();
                sign_stamp = "" + jsonObject.get("sign_stamp");
                carpark_vehicle_type = "" + jsonObject.get("carpark_vehicle_type");
                device_name_print_on_off = "" + jsonObject.get("device_name_print_on_off");

                // CHECK CARPARK
                if(carpark_vehicle_type.equals("null"))
                {
                    // A JSON null read through "" + becomes the text "null", and it is reset to ""
                    // so it matches no fepro_id written as that text.
                    carpark_vehicle_type = "";
                }
            }
            catch (JSONException E)
            {
                Log.d(TAG, "" + E);
            }
        }

        try
        {
            // The cached form definition is parsed, and carpark_fepl_id stays "" if it is empty or
            // malformed, because the catch below only logs.
            String json_form = prefs.getString("json_form", "");
            JSONObject jsonFormObject = new JSONObject(json_form);
            // The value is not kept, but a missing "form_event_place" key still throws and skips
            // the whole lookup.
            jsonFormObject.getJSONArray("form_event_place");
            JSONArray form_event_place_list_type4_Array = jsonFormObject.getJSONArray("form_event_place_list_type4");


            JSONArray form_event_place_list_type2_Array = jsonFormObject.getJSONArray("form_event_place_list_type2");
            JSONArray form_event_place_list_type5_Array = jsonFormObject.getJSONArray("form_event_place_list_type5");
            JSONArray form_event_place_list_type9_Array = jsonFormObject.getJSONArray("form_event_place_list_type9");


            // All four arrays are fetched before any loop runs, so one missing array leaves
            // carpark_fepl_id as "". For each entry whose fepro_id equals the vehicle type, the
            // form row with the same id is looked for.
            for(int i=0;i< form_event_place_list_type4_Array.length();i++)
            {
                String fepro_id = form_event_place_list_type4_Array.getJSONObject(i).getString("fepro_id");
                if (carpark_vehicle_type.equals(fepro_id))
                {
                    String fepl_id = form_event_place_list_type4_Array.getJSONObject(i).getString("fepl_id");
                    for (int j = 0;j<formDataModelList.size();j++)
                    {
                        // The place entry's fepl_id is compared with each row's dd_id_type value,
                        // and the last matching row wins.
                        String _fepl_id = formDataModelList.get(j).getDd_id_type_2();
                        if (fepl_id.equals(_fepl_id))
                        {
                            carpark_fepl_id = _fepl_id;
                        }
                    }
                }
            }

            // The type2, type5 and type9 loops run after type4 with the same rule. A match in a
            // later array overwrites an earlier one, so type9 takes precedence.
            for(int i=0;i< form_event_place_list_type2_Array.length();i++)
            {
                String fepro_id = form_event_place_list_type2_Array.getJSONObject(i).getString("fepro_id");
                if (carpark_vehicle_type.equals(fepro_id))
                {
                    String fepl_id = form_event_place_list_type2_Array.getJSONObject(i).getString("fepl_id");
                    for (int j = 0;j<formDataModelList.size();j++)
                    {
                        String _fepl_id = formDataModelList.get(j).getDd_id_type_2();
                        if (fepl_id.equals(_fepl_id))
                        {
                            carpark_fepl_id = _fepl_id;
                        }
                    }
                }
            }

            for(int i=0;i< form_event_place_list_type5_Array.length();i++)
            {
                String fepro_id = form_event_place_list_type5_Array.getJSONObject(i).getString("fepro_id");
                if (carpark_vehicle_type.equals(fepro_id))
                {
                    String fepl_id = form_event_place_list_type5_Array.getJSONObject(i).getString("fepl_id");
                    for (int j = 0;j<formDataModelList.size();j++)
                    {
                        String _fepl_id = formDataModelList.get(j).getDd_id_type_2();
                        if (fepl_id.equals(_fepl_id))
                        {
                            carpark_fepl_id = _fepl_id;
                        }
                    }
                }
            }

            for(int i=0;i< form_event_place_list_type9_Array.length();i++)
            {
                String fepro_id = form_event_place_list_type9_Array.getJSONObject(i).getString("fepro_id");
                if (carpark_vehicle_type.equals(fepro_id))
                {
                    String fepl_id = form_event_place_list_type9_Array.getJSONObject(i).getString("fepl_id");
                    for (int j = 0;j<formDataModelList.size();j++)
                    {
                        String _fepl_id = formDataModelList.get(j).getDd_id_type_2();
                        if (fepl_id.equals(_fepl_id))
                        {
                            carpark_fepl_id = _fepl_id;
                        }
                    }
                }
            }
        }
        catch (JSONException e)
        {
            Log.d(TAG, "" + e);
        }

        // Same date handling as in create_qrcode but joined with a space. Here no try surrounds
        // the parsing, so offline mode needs a three-part in_date with a numeric year.
        String in_datetime_show = "";
        if (offline_iod_id.equals(""))
        {
            in_datetime_show = in_date + " " + in_time;
        }
        else
        {
            List<String> dateList = Arrays.asList(in_date.split("-"));

            int year = Integer.parseInt(dateList.get(2));

            if (Integer.parseInt(dateList.get(2)) < 2563)
            {
                year = Integer.parseInt(dateList.get(2)) + 543;
            }

            String in_date_show = dateList.get(0) + "-" + dateList.get(1) + "-" + year;

            in_datetime_show = in_date_show + " " + in_time;
        }

        // The body text starts with the system id line. In offline mode a padded title line and a
        // blank line come first, and the offline id is shown in place of iod_id.
        String text = "";

        if (offline_iod_id.equals(""))
        {
            text += "รหัสระบบ : " + iod_id + "\n";
        }
        else
        {
            // title offline mode
            text += "               " + "ออฟไลน์โหมด" + "\n" + "\n";
            // iod id
            text += "รหัสระบบ : " + offline_iod_id + "\n";
        }

        // A slot line appears only when slot_number is neither "" nor "0". The entry time line is
        // always written.
        if (slot_number.equals("") || slot_number.equals("0"))
        {
            text += "เข้า : " + in_datetime_show + "\n";
        }
        else
        {
            text += "หมายเลข : " + slot_number + "\n";
            text += "เข้า : " + in_datetime_show + "\n";
        }
        for (int i=0;i<formDataModelList.size();i++)
        {
            // Type "3" rows print a fixed caption instead of their value.
            if (formDataModelList.get(i).getTypeList_2().equals("3"))
            {
                text += formDataModelList.get(i).getHeaderList_2() + " : " + "มีรูป" + "\n";
            }
            else if (formDataModelList.get(i).getTypeList_2().equals("7"))
            {
                // Type "7" values have each '#' replaced by a space, for example "A#B" prints as
                // "A B".
                String x = formDataModelList.get(i).getItemList_2();
                x = x.replace('#', ' ');
                text += formDataModelList.get(i).getHeaderList_2() + " : " + x + "\n";
            }
            else if (formDataModelList.get(i).getTypeList_2().equals("8"))
            {
                // Type "8" rows pair two labels with two values. The header is split on '-', and
                // it must contain a '-' because index 1 is read.
                String x = formDataModelList.get(i).getItemList_2();
                String header = formDataModelList.get(i).getHeaderList_2();
                List<String> textArr = Arrays.asList(header.split("-"));

                if (x.equals(""))
                {
                    text += textArr.get(0) + " : " + "" + "\n";
                    text += textArr.get(1) + " : " + "" + "\n";
                }
                else
                {
                    // The limit -1 keeps trailing empty parts, so "x#" gives ["x", ""] and the
                    // second label prints blank. A value without '#' has no index 1.
                    String[] array = x.split("#", -1);
                    text += textArr.get(0) + " : " + array[0] + "\n";
                    text += textArr.get(1) + " : " + array[1] + "\n";
                }

            }
            else
            {
                // All other types print "header : value" unchanged.
                text += formDataModelList.get(i).getHeaderList_2() + " : " + formDataModelList.get(i).getItemList_2() + "\n";
            }
        }

        CRUD_txt crud_txt = new CRUD_txt(FormTextNameSurnameActivity.this);
        String root_sd = crud_txt.getRoot_sd();

        // check print qr
        String print_qr_on_off = crud_txt.read_qr_print_on_off();
        // The QR is generated only when read_qr_print_on_off returns "1", and an earlier bill's
        // qrcode.jpg is removed first. If creation fails, create_qrcode shows its own popup and
        // returns, so the bill is still built.
        new File(PATH_QUADETIX_CARPARK + "/bill/qrcode.jpg").delete();
        // Only the value "1" from read_qr_print_on_off turns the QR on.
        if (print_qr_on_off.equals("1"))
        {
            // CREATE QRCODE
            create_qrcode(carpark_vehicle_type,carpark_fepl_id);
        }

        // check PATH_QUADETIX_CARPARK/bill/qrcode image
        Bitmap bitmap_qrcode = null;
        int height_qrcode = 0;

        String path_qrcode = PATH_QUADETIX_CARPARK + "/bill/qrcode.jpg";
        File file_qrcode = new File(path_qrcode);
        // The QR is included only if the file exists, so a failed create_qrcode leaves
        // height_qrcode at 0 and drops the QR from the layout.
        if (file_qrcode.exists())
        {
            // qrcode image bitmap and save height
            bitmap_qrcode = BitmapFactory.decodeFile(path_qrcode);
            height_qrcode = bitmap_qrcode.getHeight();
        }

        // check exists logo picture
        Bitmap bitmap_logo = null;
        int height_logo = 0;
        String path_logo = root_sd + "/Quadetix_logo/" + "logo.jpg";
        File file_logo = new File(path_logo);
        // A logo file that exists but cannot be decoded triggers a toast and the bundled default.
        // A missing file also gets the default, so bitmap_logo is never null after this block.
        if (file_logo.exists())
        {
            bitmap_logo = BitmapFactory.decodeFile(path_logo);
            if (bitmap_logo != null) {
                height_logo = bitmap_logo.getHeight();
            } else {
                Toast.makeText(FormTextNameSurnameActivity.this, "เกิดปัญหากับโลโก้รูป กรุณาอัพโหลดโลโก้ใหม่", Toast.LENGTH_LONG).show();
                bitmap_logo = BitmapFactory.decodeResource(this.getResources(), R.drawable.logo_default);
                height_logo = bitmap_logo.getHeight();
            }
        } else {
            bitmap_logo = BitmapFactory.decodeResource(this.getResources(), R.drawable.logo_default);
            height_logo = bitmap_logo.getHeight();
        }

        // The sign block is regenerated on every bill, with no toggle, and is later drawn whenever
        // the tail order places it.
        create_sign_stamp_img(sign_stamp);
        // The four optional images are deleted before they are regenerated, so a toggle that is
        // now off cannot leave an earlier bill's image to be drawn.
        new File(PATH_QUADETIX_CARPARK + "/bill/remark.jpg").delete();
        new File(PATH_QUADETIX_CARPARK + "/bill/guard_sign.jpg").delete();
        new File(PATH_QUADETIX_CARPARK + "/bill/visitor_sign.jpg").delete();
        new File(PATH_QUADETIX_CARPARK + "/bill/device_name_print.jpg").delete();
        // Each toggle must be exactly "1". The remark image gets its caption and the configured
        // remark on separate lines.
        if("1".equals(print_remark_onoff))
        {
            create_remark_img("หมายเหตุ" + "\n" + print_remark);
        }
        if("1".equals(guard_sign_on_off))
        {
            create_guard_sign_img();
        }
        if("1".equals(visitor_sign_on_off))
        {
            create_visitor_sign_img();
        }

        if("1".equals(device_name_print_on_off))
        {
            create_device_name_print_img();
        }



        Bitmap bitmap_remark = null;
        int height_remark = 0;

        String path_remark = PATH_QUADETIX_CARPARK + "/bill/remark.jpg";
        File file_remark = new File(path_remark);
        // Each tail image is decoded only if its file exists. Its height then counts toward the
        // canvas height, and a missing file counts as 0.
        if (file_remark.exists())
        {
            // remark image bitmap and save height
            bitmap_remark = BitmapFactory.decodeFile(path_remark);
            height_remark = bitmap_remark.getHeight();
        }

        Bitmap bitmap_sign = null;
        int height_sign = 0;
        String path_sign = PATH_QUADETIX_CARPARK + "/bill/sign_stamp.jpg";
        File file_sign = new File(path_sign);
        if (file_sign.exists())
        {
            // sign_stamp image bitmap and save height
            bitmap_sign = BitmapFactory.decodeFile(path_sign);
            height_sign = bitmap_sign.getHeight();
        }

        Bitmap bitmap_guard_sign = null;
        int height_guard_sign = 0;
        String path_guard_sign = PATH_QUADETIX_CARPARK + "/bill/" + "guard_sign.jpg";
        File file_guard_sign = new File(path_guard_sign);
        if (file_guard_sign.exists())
        {
            // guard_sign image bitmap and save height

            bitmap_guard_sign = BitmapFactory.decodeFile(path_guard_sign);
            height_guard_sign = bitmap_guard_sign.getHeight();
        }

        Bitmap bitmap_visitor_sign = null;
        int height_visitor_sign = 0;
        String path_visitor_sign = PATH_QUADETIX_CARPARK + "/bill/" + "visitor_sign.jpg";
        File file_visitor_sign = new File(path_visitor_sign);
        if (file_visitor_sign.exists())
        {
            // visitor_sign image bitmap and save height

            bitmap_visitor_sign = BitmapFactory.decodeFile(path_visitor_sign);
            height_visitor_sign = bitmap_visitor_sign.getHeight();
        }

        Bitmap bitmap_device_name_print = null;
        int height_device_name_print = 0;
        String path_device_name_print = PATH_QUADETIX_CARPARK + "/bill/" + "device_name_print.jpg";
        File file_device_name_print = new File(path_device_name_print);
        if (file_device_name_print.exists())
        {
            // device_name_print image bitmap and save height

            bitmap_device_name_print = BitmapFactory.decodeFile(path_device_name_print);
            height_device_name_print = bitmap_device_name_print.getHeight();
        }

        //------------------------------------------------------
        Log.d(TAG, "SIZE height_logo " + height_logo);
        Log.d(TAG, "SIZE height_qrcode " + height_qrcode);
        // This paint draws the body text at the 24-size bill font.
        TextPaint myTextPaint = new TextPaint();
        myTextPaint.setAntiAlias(true);

        Config config_bill = new Config(FormTextNameSurnameActivity.this);

        myTextPaint.setTextSize(config_bill.get_font_bill_24());
        myTextPaint.setColor(Color.BLACK);

        // The header paint centres text on the x coordinate passed to drawText.
        TextPaint myTextPaint2 = new TextPaint();
        myTextPaint2.setAntiAlias(true);
        myTextPaint2.setTextSize(config_bill.get_font_bill());

        myTextPaint2.setColor(Color.BLACK);
        myTextPaint2.setTextAlign(Paint.Align.CENTER);

        Layout.Alignment myLayoutAlignment = Layout.Alignment.ALIGN_NORMAL;
        float mySpacingMultiplier = 1;
        float mySpacingAddition = 0;
        boolean includePadding = false;
        int width = 410;

        // Without a QR, a line holding one space is added at the top so the body starts one line
        // lower.
        if (!file_qrcode.exists())
        {
            text = " " + "\n" + text;
        }

        // The body is wrapped at 370 px and left-aligned. Its height, height_placename, sizes the
        // canvas and places the tail block.
        StaticLayout myStaticLayout = new StaticLayout(text, myTextPaint, width - 40, myLayoutAlignment, mySpacingMultiplier, mySpacingAddition, includePadding);

        float height_placename = myStaticLayout.getHeight();
        // height_fed stays 0 in every path here, so it adds nothing to any position below.
        int height_fed = 0;

        Log.d(TAG, "SIZE height_placename " + height_placename);

        Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.i6);

        Bitmap.Config config = bm.getConfig();

        Config config_printer = new Config(FormTextNameSurnameActivity.this);
        String PrinterBrand = config_printer.getPrinterBrand(FormTextNameSurnameActivity.this);

        // The base height is the logo, QR and body heights plus 60, plus a brand-specific margin
        // of 150, 70, 20, or 90 for the rest. For example, logo 120, QR 350 and body 300.5 with
        // the 20 margin give (int)770.5 + 80 = 850.
        int h ;
        if (PrinterBrand.equals("Sunmi_InnerPrinter"))
        {
            h = (int) (height_logo + height_qrcode + height_placename + height_fed) + 30 + 10 + 20 + 20 + 150;
        }
        else if (PrinterBrand.equals("Goojprt_MTP-2"))
        {
            h = (int) (height_logo + height_qrcode + height_placename + height_fed) + 30 + 10 + 20 + 70;
        }
        else if (PrinterBrand.equals("Goojprt_IposPrinter"))
        {
            h = (int) (height_logo + height_qrcode + height_placename + height_fed) + 30 + 10 + 20 + 20;
        }
        else
        {
            h = (int) (height_logo + height_qrcode + height_placename + height_fed) + 30 + 10 + 20 + 90;
        }

        Log.d(TAG, "SIZE h " + h);

        // The tail image heights are added on top of h. Every missing or disabled image adds 0.
        Bitmap newImage = Bitmap.createBitmap(width, h + height_remark + height_sign + height_guard_sign + height_visitor_sign  + height_device_name_print, config);


        Canvas c = new Canvas(newImage);
        c.drawBitmap(bm, 0, 0, null);

        // The logo is centred and then moved 5 px left. For example, a 300 px logo on the 410 px
        // canvas gives centreX 55, so it is drawn at x 50, y 20.
        int centreX = (c.getWidth() - bitmap_logo.getWidth()) / 2;
        c.drawBitmap(bitmap_logo, centreX - 5, 20, null);

        int xPos = c.getWidth() / 2;

        CRUD_txt crud_txt2 = new CRUD_txt(FormTextNameSurnameActivity.this);
        String slip_header = crud_txt2.read_slip_header();
        // The literal text "null" from read_slip_header means no custom header, and the place name
        // is printed instead.
        if (slip_header.equals("null"))
        {
            // The header is centred on x 195 (205 - 10) with its baseline at logo height + 50, for
            // example y 170 for a 120 px logo.
            c.drawText(place_name, xPos - 10, height_logo + 20 + height_fed + 20 + 10, myTextPaint2);
        }
        else
        {
            c.drawText(slip_header, xPos - 10, height_logo + 20 + height_fed + 20 + 10, myTextPaint2);
        }


        if (file_qrcode.exists())
        {
            // The QR top is logo height + 60, centred and then moved 10 px left.
            int centre = (c.getWidth() - bitmap_qrcode.getWidth()) / 2;
            c.drawBitmap(bitmap_qrcode, centre - 10, height_logo + 20 + height_fed + 20 + 20, null);
        }

        // position of the tail items, drawn in the configured order

        float start_tail_position = height_logo + height_qrcode + height_placename + height_fed + 20;

        // get data
        String tail_order_sign_stamp = crud_txt.tail_order_sign_stamp();
        // Each tail_order value from CRUD_txt is compared with the positions "1" to "4". Four such
        // passes below decide the order of the tail blocks.
        String tail_order_print_remark = crud_txt.tail_order_print_remark();
        String tail_order_visitor_sign = crud_txt.tail_order_visitor_sign();
        String tail_order_guard_sign = crud_txt.tail_order_guard_sign();

        // Position 1 takes the first of sign stamp, remark, visitor sign and guard sign, checked
        // in that order, whose order value is "1". If that item's file is missing the slot stays
        // empty and the next item is not tried. Each drawn block sits 8 px right of centre and
        // moves the tail position down by its height plus 10.
        if (tail_order_sign_stamp.equals("1"))
        {
            if (file_sign.exists())
            {
                int centre1 = (c.getWidth() - bitmap_sign.getWidth()) / 2;
                c.drawBitmap(bitmap_sign, centre1 + 8, start_tail_position, null);
                start_tail_position = start_tail_position + height_sign + 10;
            }
        }
        else if (tail_order_print_remark.equals("1"))
        {
            if (file_remark.exists())
            {
                int centre2 = (c.getWidth() - bitmap_remark.getWidth()) / 2;
                c.drawBitmap(bitmap_remark, centre2 + 8, start_tail_position, null);
                start_tail_position = start_tail_position + height_remark + 10;
            }
        }
        else if (tail_order_visitor_sign.equals("1"))
        {
            if (file_visitor_sign.exists())
            {
                int centre3 = (c.getWidth() - bitmap_visitor_sign.getWidth()) / 2;
                c.drawBitmap(bitmap_visitor_sign, centre3 + 8, start_tail_position, null);
                start_tail_position = start_tail_position + height_visitor_sign + 10;
            }
        }
        else if (tail_order_guard_sign.equals("1"))
        {
            if (file_guard_sign.exists())
            {
                int centre4 = (c.getWidth() - bitmap_guard_sign.getWidth()) / 2;
                c.drawBitmap(bitmap_guard_sign, centre4 + 8, start_tail_position, null);
                start_tail_position = start_tail_position + height_guard_sign + 10;
            }
        }

        // Position 2 uses the same rule. For example, with sign "2", remark "1", visitor "3" and
        // guard "4", the remark comes first, then the sign stamp. Two items sharing a number means
        // only the first in checking order is drawn.
        if (tail_order_sign_stamp.equals("2"))
        {
            if (file_sign.exists())
            {
                int centre1 = (c.getWidth() - bitmap_sign.getWidth()) / 2;
                c.drawBitmap(bitmap_sign, centre1 + 8, start_tail_position, null);
                start_tail_position = start_tail_position + height_sign + 10;
            }
        }
        else if (tail_order_print_remark.equals("2"))
        {
            if (file_remark.exists())
            {
                int centre2 = (c.getWidth() - bitmap_remark.getWidth()) / 2;
                c.drawBitmap(bitmap_remark, centre2 + 8, start_tail_position, null);
                start_tail_position = start_tail_position + height_remark + 10;
            }
        }
        else if (tail_order_visitor_sign.equals("2"))
        {
            if (file_visitor_sign.exists())
            {
                int centre3 = (c.getWidth() - bitmap_visitor_sign.getWidth()) / 2;
                c.drawBitmap(bitmap_visitor_sign, centre3 + 8, start_tail_position, null);
                start_tail_position = start_tail_position + height_visitor_sign + 10;
            }
        }
        else if (tail_order_guard_sign.equals("2"))
        {
            if (file_guard_sign.exists())
            {
                int centre4 = (c.getWidth() - bitmap_guard_sign.getWidth()) / 2;
                c.drawBitmap(bitmap_guard_sign, centre4 + 8, start_tail_position, null);
                start_tail_position = start_tail_position + height_guard_sign + 10;
            }
        }

        // Position 3 uses the same rule. An item whose order value is outside "1" to "4" is never
        // drawn.
        if (tail_order_sign_stamp.equals("3"))
        {
            if (file_sign.exists())
            {
                int centre1 = (c.getWidth() - bitmap_sign.getWidth()) / 2;
                c.drawBitmap(bitmap_sign, centre1 + 8, start_tail_position, null);
                start_tail_position = start_tail_position + height_sign + 10;
            }
        }
        else if (tail_order_print_remark.equals("3"))
        {
            if (file_remark.exists())
            {
                int centre2 = (c.getWidth() - bitmap_remark.getWidth()) / 2;
                c.drawBitmap(bitmap_remark, centre2 + 8, start_tail_position, null);
                start_tail_position = start_tail_position + height_remark + 10;
            }
        }
        else if (tail_order_visitor_sign.equals("3"))
        {
            if (file_visitor_sign.exists())
            {
                int centre3 = (c.getWidth() - bitmap_visitor_sign.getWidth()) / 2;
                c.drawBitmap(bitmap_visitor_sign, centre3 + 8, start_tail_position, null);
                start_tail_position = start_tail_position + height_visitor_sign + 10;
            }
        }
        else if (tail_order_guard_sign.equals("3"))
        {
            if (file_guard_sign.exists())
            {
                int centre4 = (c.getWidth() - bitmap_guard_sign.getWidth()) / 2;
                c.drawBitmap(bitmap_guard_sign, centre4 + 8, start_tail_position, null);
                start_tail_position = start_tail_position + height_guard_sign + 10;
            }
        }

        // The last ordered position. After it start_tail_position sits below every drawn tail
        // block.
        if (tail_order_sign_stamp.equals("4"))
        {
            if (file_sign.exists())
            {
                int centre1 = (c.getWidth() - bitmap_sign.getWidth()) / 2;
                c.drawBitmap(bitmap_sign, centre1 + 8, start_tail_position, null);
                start_tail_position = start_tail_position + height_sign + 10;
            }
        }
        else if (tail_order_print_remark.equals("4"))
        {
            if (file_remark.exists())
            {
                int centre2 = (c.getWidth() - bitmap_remark.getWidth()) / 2;
                c.drawBitmap(bitmap_remark, centre2 + 8, start_tail_position, null);
                start_tail_position = start_tail_position + height_remark + 10;
            }
        }
        else if (tail_order_visitor_sign.equals("4"))
        {
            if (file_visitor_sign.exists())
            {
                int centre3 = (c.getWidth() - bitmap_visitor_sign.getWidth()) / 2;
                c.drawBitmap(bitmap_visitor_sign, centre3 + 8, start_tail_position, null);
                start_tail_position = start_tail_position + height_visitor_sign + 10;
            }
        }
        else if (tail_order_guard_sign.equals("4"))
        {
            if (file_guard_sign.exists())
            {
                int centre4 = (c.getWidth() - bitmap_guard_sign.getWidth()) / 2;
                c.drawBitmap(bitmap_guard_sign, centre4 + 8, start_tail_position, null);
                start_tail_position = start_tail_position + height_guard_sign + 10;
            }
        }


        // The device-name block is not part of the order setting and is always drawn after the
        // ordered blocks when its file exists.
        if (file_device_name_print.exists())
        {
            int centre5 = (c.getWidth() - bitmap_device_name_print.getWidth()) / 2;
            c.drawBitmap(bitmap_device_name_print, centre5 + 8, start_tail_position, null);
            start_tail_position = start_tail_position + height_guard_sign + 10;
        }




        // The body text is drawn with its top left at x 10 and y logo height + QR height + 40. For
        // example, 120 + 350 + 40 gives y 510.
        c.translate(10, height_logo + 20 + height_fed - 20 + height_qrcode + 20 + 20);
        int postition = height_logo + 20 + height_fed - 20 + height_qrcode + 20 + 20;

        Log.d(TAG, "SIZE postition " + postition);
        myStaticLayout.draw(c);
        File f ;

        // The bill is named after the online id, or after the offline id in offline mode, which
        // matches the "link" path format used for process "0".
        if (offline_iod_id.equals(""))
        {
            f = new File(PATH_QUADETIX_CARPARK + "/bill", iod_id + ".jpg");
        }
        else
        {
            f = new File(PATH_QUADETIX_CARPARK + "/bill", offline_iod_id + ".jpg");
        }

        try
        {
            // Any existing bill of the same name is replaced with a quality-100 JPEG.
            f.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            newImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();

            if (f.exists() && f.isFile())
            {
                // A print code of "1" with process "0" stops after saving, without opening any
                // screen.
                if (print.equals("1") && process.equals("0"))
                {
                    return;
                }
                else if (printer_mac.equals(""))
                {
                    // This check uses the printer_mac field loaded in onCreate, not a fresh
                    // preference read, and sends the user to pairing with the "go_to_showbill"
                    // marker set.
                    Toast.makeText(FormTextNameSurnameActivity.this, "ยังไม่ได้ติดตั้งบลูทูธพิมพ์", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(FormTextNameSurnameActivity.this, PrinterBTActivity.class);
                    editor.putString("go_to_showbill", "go_to_showbill");
                    editor.commit();
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                } else
                {
                    // Same brand-to-screen mapping as the click handler. Here no "link" or printer
                    // address is stored before the print screen starts.
                    Intent intent;
                    if (PrinterBrand.equals("Goojprt_IposPrinter")) {
                        intent = new Intent(FormTextNameSurnameActivity.this, Print_GooJprt_IposPrinter.class);
                    }
                    else if (PrinterBrand.equals("Goojprt_MTP-2")) {
                        intent = new Intent(FormTextNameSurnameActivity.this, Print_GooJprt_MTP2.class);
                    }
                    else if (PrinterBrand.equals("Sunmi_InnerPrinter")) {
                        intent = new Intent(FormTextNameSurnameActivity.this, Print_Sunmi.class);
                    }
                    else if (PrinterBrand.equals("Imin_InnerPrinter")) {
                        intent = new Intent(FormTextNameSurnameActivity.this, Print_Imin.class);
                    }
                    else if (PrinterBrand.equals("Xprinter_Printer001"))
                    {
                        intent = new Intent(FormTextNameSurnameActivity.this, Print_GooJprt_MTP2.class);
                    }
                    else if (PrinterBrand.equals("Xprinter_USB-Printer001"))
                    {
                        intent = new Intent(FormTextNameSurnameActivity.this, Print_Xprinter_USB_Printer001.class);
                    }
                    else if (PrinterBrand.equals("Sunmi_CloudPrint_0051"))
                    {
                        intent = new Intent(FormTextNameSurnameActivity.this, Print_Sunmi_Cloud.class);
                    }
                    else {
                        intent = new Intent(FormTextNameSurnameActivity.this, Print_Sunmi.class);
                    }

                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            } else
            {
                // The bill file is missing even though the write did not throw, and the cancel
                // popup ends the flow.
                popup_cancel("ไม่พบบิล" + "\n" + "โปรดยกเลิก");
            }

        } catch (IOException E)
        {
            // Creating or writing the bill file failed, and the exception text is shown in the
            // cancel popup.
            popup_cancel(E + "\n" + "โปรดยกเลิก" + "\n" + "\n");
        }


    }
}
