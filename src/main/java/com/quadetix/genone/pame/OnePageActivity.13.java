package com.quadetix.genone.pame;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import com.quadetix.genone.pame.print.Print_GooJprt_IposPrinter;
import com.quadetix.genone.pame.print.Print_GooJprt_MTP2;
import com.quadetix.genone.pame.print.Print_Imin;
import com.quadetix.genone.pame.print.Print_Sunmi;
import com.quadetix.genone.pame.print.Print_Sunmi_Cloud;
import com.quadetix.genone.pame.print.Print_Xprinter_USB_Printer001;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the bill as a single JPEG from the logo, header, QR code, form fields and optional tail
 * images, then hands off to the activity for the configured printer.
 */
public class OnePageActivity extends AppCompatActivity {

    /**
     * These fields are read with equals() in create_bill_android, so they must be non-null before
     * it runs; offline_iod_id, slot_number, print, process and printer_mac are dereferenced
     * directly.
     */
    String in_date;
    String in_time;
    String slot_number;
    String iod_id;
    String offline_iod_id;
    String place_name;

    String print;
    String process;
    String printer_mac;

    /**
     * The bill image and every helper image are read from and written to its "/bill" folder; if
     * that folder does not exist, createNewFile throws and the cancel popup is shown.
     */
    String PATH_QUADETIX_CARPARK;

    SharedPreferences.Editor editor;

    /**
     * Must be filled before create_bill_android runs; its entries feed both the vehicle-type
     * lookup and the printed field lines.
     */
    ArrayList<FormDataModel> formDataModelList;


    /**
     * Draws the bill onto one bitmap whose height is the sum of every part, saves it under the
     * bill id, then routes to printer setup or a brand-specific print activity. Tail images are
     * produced by the create_* helpers and read back from disk, so those helpers must run before
     * the heights are measured.
     */
    private void create_bill_android() {

        String print_remark_onoff = null;
        String print_remark = null;
        String guard_sign_on_off = null;
        String visitor_sign_on_off = null;
        String sign_stamp = null;
        String device_name_print_on_off = null;
        String carpark_vehicle_type = "";
        String carpark_fepl_id = "";

        CRUD_txt config_home = new CRUD_txt(OnePageActivity.this);
        String config_home_str = config_home.read_home();
        // On "error" or "not_found" every flag stays null; the later checks use "1".equals(...),
        // so a null flag counts as off.
        if (!config_home_str.equals("error") && !config_home_str.equals("not_found")) {

            try {

                JSONObject obj = new JSONObject(config_home_str);
                // get() throws on a missing key, so one absent key skips every key read after it;
                // toString() turns a JSON null into the text "null".
                print_remark_onoff = obj.get("print_remark_onoff").toString() + "";
                guard_sign_on_off = obj.get("guard_sign_on_off").toString() + "";
                visitor_sign_on_off = obj.get("visitor_sign_on_off").toString() + "";
                print_remark = obj.get("print_remark").toString() + "";
                sign_stamp = obj.get("sign_stamp").toString() + "";
                carpark_vehicle_type = obj.get("carpark_vehicle_type").toString() + "";
                device_name_print_on_off = obj.get("device_name_print_on_off").toString() + "";

                // Maps a JSON null to "", so it matches no fepro_id value.
                if (carpark_vehicle_type.equals("null")) {
                    carpark_vehicle_type = "";
                }


            } catch (JSONException e) {

                Log.d("btn_next", e + "");
            }


        }

        try {
            CRUD_txt crud_txt = new CRUD_txt(OnePageActivity.this);
            String json_form = crud_txt.read_config();

            JSONObject obj = new JSONObject(json_form);

            obj.getJSONArray("form_event_place");
            JSONArray form_event_place_list_type4 = obj.getJSONArray("form_event_place_list_type4");
            JSONArray form_event_place_list_type2 = obj.getJSONArray("form_event_place_list_type2");
            JSONArray form_event_place_list_type5 = obj.getJSONArray("form_event_place_list_type5");
            JSONArray form_event_place_list_type9 = obj.getJSONArray("form_event_place_list_type9");

            // The four lists are scanned in this order and every match overwrites carpark_fepl_id,
            // so a match in type9 beats type5, type5 beats type2, and type2 beats type4. It stays
            // "" when nothing matches.
            for (int i = 0; i < form_event_place_list_type4.length(); i++) {

                String fepro_id = form_event_place_list_type4.getJSONObject(i).getString("fepro_id");

                if (carpark_vehicle_type.equals(fepro_id)) {

                    String fepl_id = form_event_place_list_type4.getJSONObject(i).getString("fepl_id");

                    for (int k = 0; k < formDataModelList.size(); k++) {

                        String _fepl_id = formDataModelList.get(k).getDd_id_type_2();

                        if (fepl_id.equals(_fepl_id)) {

                            carpark_fepl_id = _fepl_id;

                        }

                    }

                }

            }

            for (int i = 0; i < form_event_place_list_type2.length(); i++) {

                String fepro_id = form_event_place_list_type2.getJSONObject(i).getString("fepro_id");

                if (carpark_vehicle_type.equals(fepro_id)) {

                    String fepl_id = form_event_place_list_type2.getJSONObject(i).getString("fepl_id");

                    for (int k = 0; k < formDataModelList.size(); k++) {

                        String _fepl_id = formDataModelList.get(k).getDd_id_type_2();

                        if (fepl_id.equals(_fepl_id)) {

                            carpark_fepl_id = _fepl_id;

                        }

                    }

                }

            }

            for (int i = 0; i < form_event_place_list_type5.length(); i++) {

                String fepro_id = form_event_place_list_type5.getJSONObject(i).getString("fepro_id");

                if (carpark_vehicle_type.equals(fepro_id)) {

                    String fepl_id = form_event_place_list_type5.getJSONObject(i).getString("fepl_id");

                    for (int k = 0; k < formDataModelList.size(); k++) {

                        String _fepl_id = formDataModelList.get(k).getDd_id_type_2();

                        if (fepl_id.equals(_fepl_id)) {

                            carpark_fepl_id = _fepl_id;

                        }

                    }

                }

            }

            for (int i = 0; i < form_event_place_list_type9.length(); i++) {

                String fepro_id = form_event_place_list_type9.getJSONObject(i).getString("fepro_id");

                if (carpark_vehicle_type.equals(fepro_id)) {

                    String fepl_id = form_event_place_list_type9.getJSONObject(i).getString("fepl_id");

                    for (int k = 0; k < formDataModelList.size(); k++) {

                        String _fepl_id = formDataModelList.get(k).getDd_id_type_2();

                        if (fepl_id.equals(_fepl_id)) {

                            carpark_fepl_id = _fepl_id;

                        }

                    }

                }

            }

        } catch (JSONException e) {

            Log.d("btn_next", e + "");
        }


        String in_datetime_show = "";
        // An empty offline_iod_id means an online bill; the date is then printed as stored.
        if (offline_iod_id.equals("")){

            in_datetime_show = in_date + " " + in_time;

        }else{

            List<String> in_date_spilt = Arrays.asList(in_date.split("-"));
            // Expects at least three "-" separated parts with a numeric year third; otherwise this
            // throws before anything is drawn.
            int new_year_in = Integer.parseInt(in_date_spilt.get(2));

            // offline dates below 2563 are shifted to the Buddhist Era year
            if (Integer.parseInt(in_date_spilt.get(2)) <2563){
                // For example, "05-03-2020" is printed as "05-03-2563", while 2563 and above are
                // left unchanged.
                new_year_in = Integer.parseInt(in_date_spilt.get(2)) + 543;
            }
            String in_date_show = ""+in_date_spilt.get(0)+"-"+in_date_spilt.get(1)+"-"+new_year_in;
            in_datetime_show = in_date_show + " " + in_time;

        }

        String text_placename = "";

        if (offline_iod_id.equals("")){

            text_placename += "รหัสระบบ : " + iod_id + "\n";

        }else{

            text_placename = "               ออฟไลน์โหมด\n\n";
            text_placename += "รหัสระบบ : " + offline_iod_id + "\n";

        }

        // A slot of "" or "0" means no slot number, so only the entry time line is printed.
        if (slot_number.equals("") || slot_number.equals("0")) {

            text_placename += "เข้า : " + in_datetime_show + "\n";

        }else{

            text_placename += "หมายเลข : " + slot_number + "\n";
            text_placename += "เข้า : " + in_datetime_show + "\n";

        }

        for (int i = 0; i < formDataModelList.size(); i++) {

            String type_from_list = formDataModelList.get(i).getTypeList_2();

            // Type 3 never prints the item value; it prints a fixed marker when the item is
            // non-empty and an empty value otherwise.
            if (type_from_list.equals("3")) {

                if (formDataModelList.get(i).getItemList_2().equals("")) {

                    text_placename += formDataModelList.get(i).getHeaderList_2() + " : " + "\n";

                } else {

                    text_placename += formDataModelList.get(i).getHeaderList_2() + " : " + "มีรูป" + "\n";

                }

            } else if (type_from_list.equals("7")) {

                String get_fee = formDataModelList.get(i).getItemList_2();
                // '#' separates values in type 7 items, so it is printed as a space.
                get_fee = get_fee.replace('#', ' ');

                text_placename += formDataModelList.get(i).getHeaderList_2() + " : " + get_fee + "\n";

            } else if (type_from_list.equals("8")) {

                String get_2_size = formDataModelList.get(i).getItemList_2();
                String get_2_size_title = formDataModelList.get(i).getHeaderList_2();

                // Type 8 needs a header with two "-" separated titles and, when not empty, an item
                // with two "#" separated values. split drops trailing empty parts, so "a#" yields
                // one value and index 1 throws.
                List<String> all_title = Arrays.asList(get_2_size_title.split("-"));

                if (get_2_size.equals("")) {

                    text_placename += all_title.get(0) + " : " + "" + "\n";
                    text_placename += all_title.get(1) + " : " + "" + "\n";

                } else {

                    String[] all_item = get_2_size.split("#");

                    text_placename += all_title.get(0) + " : " + all_item[0] + "\n";
                    text_placename += all_title.get(1) + " : " + all_item[1] + "\n";

                }


            } else {

                    text_placename += formDataModelList.get(i).getHeaderList_2() + " : " + formDataModelList.get(i).getItemList_2() + "\n";

            }//end if else


        }//end for


        CRUD_txt txt = new CRUD_txt(this);

        String root_sd = txt.getRoot_sd();

        String read_qr_print_on_off = txt.read_qr_print_on_off();
        // Only regenerates the QR file. The existence check below ignores this flag, so a
        // qrcode.jpg left from an earlier bill is still drawn.
        if(read_qr_print_on_off.equals("1")){

            create_qrcode(carpark_vehicle_type,carpark_fepl_id);

        }

        int height_qrcode = 0;
        Bitmap bmp_qrcode = null;
        String all_path_qrcode = PATH_QUADETIX_CARPARK + "/bill/qrcode.jpg";
        File get_img_qrcode = new File(all_path_qrcode);

        if (get_img_qrcode.exists()) {

            bmp_qrcode = BitmapFactory.decodeFile(all_path_qrcode);

            height_qrcode = bmp_qrcode.getHeight();
        }

        //check if there image or not
        int height_logo = 0;
        String path_logo = root_sd  + "/Quadetix_logo/logo.jpg";

        Bitmap bitmap_logo;

        File imgFile_logo = new File(path_logo);
        if (imgFile_logo.exists()) {

            bitmap_logo = BitmapFactory.decodeFile(path_logo);

            // decodeFile returns null for an unreadable file; the default logo is used instead,
            // and the message asks for a new upload.
            if (bitmap_logo != null) {

                height_logo = bitmap_logo.getHeight();

            } else {

                Toast.makeText(this, "เกิดปัญหากับโลโก้รูป กรุณาอัพโหลดโลโก้ใหม่", Toast.LENGTH_LONG).show();
                bitmap_logo = BitmapFactory.decodeResource(getResources(), R.drawable.logo_default);
                height_logo = bitmap_logo.getHeight();

            }

        } else {

            bitmap_logo = BitmapFactory.decodeResource(getResources(), R.drawable.logo_default);
            height_logo = bitmap_logo.getHeight();

        }

        // The sign stamp image is created on every call, while the other tail images depend on
        // their flags. A tail file left from an earlier bill still exists and is read below.
        create_sign_stamp_img(sign_stamp);

        if ("1".equals(print_remark_onoff)) {

            create_remark_img("หมายเหตุ" + "\n" + print_remark);
        }

        if ("1".equals(guard_sign_on_off)) {

            create_guard_sign_img();
        }

        if ("1".equals(visitor_sign_on_off)) {

            create_visitor_sign_img();
        }

        if ("1".equals(device_name_print_on_off)) {

            create_device_name_print_img();
        }

        int height_remark = 0;
        Bitmap bmp_remark = null;
        String all_path_remark = PATH_QUADETIX_CARPARK + "/bill/remark.jpg";
        File get_img_remark = new File(all_path_remark);

        if (get_img_remark.exists()) {

            bmp_remark = BitmapFactory.decodeFile(all_path_remark);

            height_remark = bmp_remark.getHeight();
        }

        int height_sign = 0;
        Bitmap bmp_sign= null;
        String all_path_sign = PATH_QUADETIX_CARPARK + "/bill/sign_stamp.jpg";
        File get_img_sign = new File(all_path_sign);

        if (get_img_sign.exists()) {

            bmp_sign = BitmapFactory.decodeFile(all_path_sign);

            height_sign = bmp_sign.getHeight();
        }

        int height_guard_sign = 0;
        Bitmap bmp_guard_sign= null;
        String all_path_guard_sign = PATH_QUADETIX_CARPARK + "/bill/guard_sign.jpg";
        File get_img_guard_sign = new File(all_path_guard_sign);

        if (get_img_guard_sign.exists()) {

            bmp_guard_sign = BitmapFactory.decodeFile(all_path_guard_sign);

            height_guard_sign = bmp_guard_sign.getHeight();
        }

        int height_visitor_sign = 0;
        Bitmap bmp_visitor_sign= null;
        String all_path_visitor_sign = PATH_QUADETIX_CARPARK + "/bill/visitor_sign.jpg";
        File get_img_visitor_sign = new File(all_path_visitor_sign);

        if (get_img_visitor_sign.exists()) {

            bmp_visitor_sign = BitmapFactory.decodeFile(all_path_visitor_sign);

            height_visitor_sign = bmp_visitor_sign.getHeight();

        }

        int height_device_name_print = 0;
        Bitmap bmp_device_name_print = null;
        String all_path_device_name_print = PATH_QUADETIX_CARPARK + "/bill/device_name_print.jpg";
        File get_img_device_name_print= new File(all_path_device_name_print);

        if (get_img_device_name_print.exists()){

            bmp_device_name_print = BitmapFactory.decodeFile(all_path_device_name_print);

            height_device_name_print = bmp_device_name_print.getHeight();

        }

        Log.d("btn_next", "SIZE height_logo "+height_logo);
        Log.d("btn_next", "SIZE height_qrcode "+height_qrcode);

        TextPaint aTextPaint = new TextPaint();
        aTextPaint.setAntiAlias(true);
        Config config_connect = new Config(OnePageActivity.this);
        int font_config = config_connect.get_font_bill_24();
        aTextPaint.setTextSize(font_config);
        aTextPaint.setColor(Color.BLACK);

        TextPaint aTextPaint_header = new TextPaint();
        aTextPaint_header.setAntiAlias(true);
        int font_header = config_connect.get_font_bill();
        aTextPaint_header.setTextSize(font_header);
        aTextPaint_header.setColor(Color.BLACK);
        aTextPaint_header.setTextAlign(Paint.Align.CENTER);
        int textLength = 410;
        Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
        float mul = 1.0F;
        float add = 0.0F;
        boolean padding = false;

        // Without a QR code, a leading blank line pushes the text down.
        if (!get_img_qrcode.exists()) {

            text_placename = " \n" + text_placename;
        }

        int paddingLR = 20;
        // Wrap width is 410 - 2*20 = 370 px, which leaves room for the 20 px left offset applied
        // by translate below.
        StaticLayout billPrint = new StaticLayout(text_placename, aTextPaint, textLength - (2 * paddingLR), alignment, mul, add, padding);

        float verticalPlaceName = billPrint.getHeight();

        Log.d("btn_next", "SIZE height_placename "+verticalPlaceName);

        // newImage takes its pixel config from this drawable, which is drawn first at 0,0 under
        // everything else.
        Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.i6);
        Bitmap.Config conf = bm.getConfig();

        int h = 0;

        Config config_printer = new Config(this);
        String PrinterBrand = config_printer.getPrinterBrand(this);

        if (PrinterBrand.equals("Sunmi_InnerPrinter")) {

            // The fixed extra height depends on the printer brand: Sunmi 230, MTP-2 130,
            // IposPrinter 80, any other 150. For example, logo 100 + QR 200 + text 300 on Sunmi
            // gives h = 830. The h on the right is still 0 here.
            h = (int)(height_logo +  height_qrcode + verticalPlaceName+ h ) +30 +10 +20+20 + 150;

        } else {

            // bottom spacing depends on the printer type

            if (PrinterBrand.equals("Goojprt_MTP-2")){

                h = (int) (height_logo + height_qrcode + verticalPlaceName+ h ) + 30 + 10 + 20+70;

            }else if (PrinterBrand.equals("Goojprt_IposPrinter")){

                h = (int) (height_logo + height_qrcode + verticalPlaceName+ h ) + 30 + 10 + 20+20;

            }else{

                h = (int) (height_logo + height_qrcode + verticalPlaceName+ h ) + 30 + 10 + 20+90;

            }

        }

        Log.d("btn_next", "SIZE h "+h);

        // Tail image heights are added on top of h; they are 0 for files that do not exist.
        Bitmap newImage = Bitmap.createBitmap(textLength, h + height_remark + height_sign + height_guard_sign + height_visitor_sign + height_device_name_print, conf);

        Canvas canvasPrint = new Canvas(newImage);

        canvasPrint.drawBitmap(bm, 0, 0, null);

        int logo_centreX = (canvasPrint.getWidth() - bitmap_logo.getWidth()) / 2;
        // The logo top sits at y = 20 and is centred, shifted 5 px left.
        canvasPrint.drawBitmap(bitmap_logo,logo_centreX - 5, 20, null);

        int header_centreX = canvasPrint.getWidth() / 2;

        CRUD_txt crud_txt_read_slip_header = new CRUD_txt(OnePageActivity.this);
        String read_slip_header = crud_txt_read_slip_header.read_slip_header();
        // The literal "null" means no slip header is stored, so the place name is shown instead.
        // The text is centred at x = width/2 - 10, with its baseline at logo height + 50.
        if (read_slip_header.equals("null")){

            canvasPrint.drawText(place_name, header_centreX - 10, 20 + height_logo + 20 + 10, aTextPaint_header);

        }else{

            canvasPrint.drawText(read_slip_header, header_centreX - 10, 20 + height_logo + 20 + 10, aTextPaint_header);

        }

        if (get_img_qrcode.exists()) {
            int qr_centreX = (canvasPrint.getWidth() - bmp_qrcode.getWidth()) / 2;
            // The QR top sits at logo height + 60, centred and shifted 10 px left.
            canvasPrint.drawBitmap(bmp_qrcode, qr_centreX - 10, 20 + height_logo + 20 + 20, null);

        }

        //collect start_tail_position from logo qrcode and placename
        float start_tail_position = height_logo + height_qrcode + verticalPlaceName + 20;

        // Each value picks a tail slot from "1" to "4". Within a slot the else-if order decides:
        // sign stamp, then remark, then visitor sign, then guard sign. If two items share a
        // number, only the first is drawn. An item with any other value is never drawn.
        String tail_order_sign_stamp = txt.tail_order_sign_stamp();
        String tail_order_print_remark = txt.tail_order_print_remark();
        String tail_order_visitor_sign = txt.tail_order_visitor_sign();
        String tail_order_guard_sign = txt.tail_order_guard_sign();

//            case 1

        if (tail_order_sign_stamp.equals("1")) {

            // When the chosen item's file is missing, the slot stays empty and the position does
            // not move.
            if (get_img_sign.exists()) {

                int sign_stamp_centreX = (canvasPrint.getWidth() - bmp_sign.getWidth()) / 2;

                // Tail images are centred plus 8 px; each drawn image moves the next one down by
                // its height + 10.
                canvasPrint.drawBitmap(bmp_sign, 8 + sign_stamp_centreX, start_tail_position, null);

                start_tail_position += height_sign + 10;
            }

        } else if (tail_order_print_remark.equals("1")) {

            if (get_img_remark.exists()) {

                int remark_centreX = (canvasPrint.getWidth() - bmp_remark.getWidth()) / 2;
                canvasPrint.drawBitmap(bmp_remark, 8 + remark_centreX, start_tail_position, null);

                start_tail_position += height_remark + 10;


            }

        } else if (tail_order_visitor_sign.equals("1")) {

            if (get_img_visitor_sign.exists()) {

                int visitor_sign_centreX = (canvasPrint.getWidth() - bmp_visitor_sign.getWidth()) / 2;
                canvasPrint.drawBitmap(bmp_visitor_sign, 8 + visitor_sign_centreX, start_tail_position, null);

                start_tail_position += height_visitor_sign + 10;


            }

        } else if (tail_order_guard_sign.equals("1")) {

            if (get_img_guard_sign.exists()) {

                int guard_sign_centreX = (canvasPrint.getWidth() - bmp_guard_sign.getWidth()) / 2;
                canvasPrint.drawBitmap(bmp_guard_sign, 8 + guard_sign_centreX, start_tail_position, null);

                start_tail_position += height_guard_sign + 10;


            }

        }

//            case 2

        if (tail_order_sign_stamp.equals("2")) {

            if (get_img_sign.exists()) {

                int sign_stamp_centreX = (canvasPrint.getWidth() - bmp_sign.getWidth()) / 2;
                canvasPrint.drawBitmap(bmp_sign, 8 + sign_stamp_centreX, start_tail_position, null);

                start_tail_position = start_tail_position + height_sign + 10;

            }

        } else if (tail_order_print_remark.equals("2")) {

            if (get_img_remark.exists()) {

                int remark_centreX = (canvasPrint.getWidth() - bmp_remark.getWidth()) / 2;
                canvasPrint.drawBitmap(bmp_remark, 8 + remark_centreX, start_tail_position, null);

                start_tail_position = start_tail_position + height_remark + 10;

            }

        } else if (tail_order_visitor_sign.equals("2")) {

            if (get_img_visitor_sign.exists()) {

                int visitor_sign_centreX = (canvasPrint.getWidth() - bmp_visitor_sign.getWidth()) / 2;
                canvasPrint.drawBitmap(bmp_visitor_sign, 8 + visitor_sign_centreX, start_tail_position, null);

                start_tail_position = start_tail_position + height_visitor_sign + 10;

            }

        } else if (tail_order_guard_sign.equals("2")) {

            if (get_img_guard_sign.exists()) {

                int guard_sign_centreX = (canvasPrint.getWidth() - bmp_guard_sign.getWidth()) / 2;
                canvasPrint.drawBitmap(bmp_guard_sign, 8 + guard_sign_centreX, start_tail_position, null);

                start_tail_position = start_tail_position + height_guard_sign + 10;

            }

        }

//            case 3

        if (tail_order_sign_stamp.equals("3")) {

            if (get_img_sign.exists()) {

                int sign_stamp_centreX = (canvasPrint.getWidth() - bmp_sign.getWidth()) / 2;
                canvasPrint.drawBitmap(bmp_sign, 8 + sign_stamp_centreX, start_tail_position, null);

                start_tail_position = start_tail_position + height_sign + 10;


            }

        } else if (tail_order_print_remark.equals("3")) {

            if (get_img_remark.exists()) {

                int remark_centreX = (canvasPrint.getWidth() - bmp_remark.getWidth()) / 2;
                canvasPrint.drawBitmap(bmp_remark, 8 + remark_centreX, start_tail_position, null);

                start_tail_position = start_tail_position + height_remark + 10;


            }

        } else if (tail_order_visitor_sign.equals("3")) {

            if (get_img_visitor_sign.exists()) {

                int visitor_sign_centreX = (canvasPrint.getWidth() - bmp_visitor_sign.getWidth()) / 2;
                canvasPrint.drawBitmap(bmp_visitor_sign, 8 + visitor_sign_centreX, start_tail_position, null);

                start_tail_position = start_tail_position + height_visitor_sign + 10;


            }

        } else if (tail_order_guard_sign.equals("3")) {

            if (get_img_guard_sign.exists()) {

                int guard_sign_centreX = (canvasPrint.getWidth() - bmp_guard_sign.getWidth()) / 2;
                canvasPrint.drawBitmap(bmp_guard_sign, 8 + guard_sign_centreX, start_tail_position, null);

                start_tail_position = start_tail_position + height_guard_sign + 10;


            }

        }

//            case 4

        if (tail_order_sign_stamp.equals("4")) {

            if (get_img_sign.exists()) {

                int sign_stamp_centreX = (canvasPrint.getWidth() - bmp_sign.getWidth()) / 2;
                canvasPrint.drawBitmap(bmp_sign, 8 + sign_stamp_centreX, start_tail_position, null);

                start_tail_position = start_tail_position + height_sign + 10;


            }

        } else if (tail_order_print_remark.equals("4")) {

            if (get_img_remark.exists()) {

                int remark_centreX = (canvasPrint.getWidth() - bmp_remark.getWidth()) / 2;
                canvasPrint.drawBitmap(bmp_remark, 8 + remark_centreX, start_tail_position, null);

                start_tail_position = start_tail_position + height_remark + 10;


            }

        } else if (tail_order_visitor_sign.equals("4")) {

            if (get_img_visitor_sign.exists()) {

                int visitor_sign_centreX = (canvasPrint.getWidth() - bmp_visitor_sign.getWidth()) / 2;
                canvasPrint.drawBitmap(bmp_visitor_sign, 8 + visitor_sign_centreX, start_tail_position, null);

                start_tail_position = start_tail_position + height_visitor_sign + 10;


            }

        } else if (tail_order_guard_sign.equals("4")) {

            if (get_img_guard_sign.exists()) {

                int guard_sign_centreX = (canvasPrint.getWidth() - bmp_guard_sign.getWidth()) / 2;
                canvasPrint.drawBitmap(bmp_guard_sign, 8 + guard_sign_centreX, start_tail_position, null);

                start_tail_position = start_tail_position + height_guard_sign + 10;


            }

        }

        // The device name image is always drawn after the four slots, whatever their order values
        // are.
        if (get_img_device_name_print.exists()){

            int device_name_print_centreX = (canvasPrint.getWidth() - bmp_device_name_print.getWidth()) / 2;
            canvasPrint.drawBitmap(bmp_device_name_print, 8 + device_name_print_centreX, start_tail_position, null);

            start_tail_position = start_tail_position + height_guard_sign + 10;
        }

        // Every absolute draw must come before this, because the translate shifts all later
        // drawing. The text block lands at x = 20, matching paddingLR, and y = logo + QR + 40.
        canvasPrint.translate(20, height_logo + height_qrcode + 20 + 20);

        int y = height_logo + height_qrcode + 20 + 20;
        Log.d("btn_next", "SIZE postition "+y);

        billPrint.draw(canvasPrint);

        File bill_pic;

        // The file is named after the online id, or after the offline id when one is set; an
        // earlier bill with the same id is overwritten.
        if (offline_iod_id.equals("")){

            bill_pic = new File(PATH_QUADETIX_CARPARK + "/bill/" + iod_id + ".jpg");

        }else{

            bill_pic = new File(PATH_QUADETIX_CARPARK + "/bill/" + offline_iod_id + ".jpg");

        }

        try {

            // Returns false when the file already exists; FileOutputStream truncates it anyway, so
            // the return value is not needed.
            bill_pic.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Quality 100 is the highest JPEG quality setting.
            newImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();

            FileOutputStream fos = new FileOutputStream(bill_pic);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();

            if (bill_pic.exists() && bill_pic.isFile()) {

                // print "1" with process "0" saves the bill without starting any print activity.
                if (print.equals("1") && process.equals("0")) {

                } else {

                    // With no printer MAC, printer setup opens instead. The go_to_showbill flag is
                    // committed before the activity starts, so it is stored by the time the
                    // activity opens.
                    if (printer_mac.equals("")) {

                        Toast.makeText(this, "ยังไม่ได้ติดตั้งบลูทูธพิมพ์", Toast.LENGTH_SHORT).show();
                        Intent myIntent = new Intent(OnePageActivity.this, PrinterBTActivity.class);
                        editor.putString("go_to_showbill", "go_to_showbill");
                        editor.commit();
                        startActivity(myIntent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                    } else {

                        Intent myIntent;

                         // Xprinter_Printer001 reuses the MTP-2 activity, and any brand not listed
                         // falls back to the Sunmi activity.
                         if (PrinterBrand.equals("Goojprt_IposPrinter")){

                            myIntent = new Intent(OnePageActivity.this, Print_GooJprt_IposPrinter.class);

                        } else if (PrinterBrand.equals("Goojprt_MTP-2")) {

                            myIntent = new Intent(OnePageActivity.this, Print_GooJprt_MTP2.class);

                        } else if (PrinterBrand.equals("Sunmi_InnerPrinter")) {

                            myIntent = new Intent(OnePageActivity.this, Print_Sunmi.class);

                        } else if (PrinterBrand.equals("Imin_InnerPrinter")) {

                            myIntent = new Intent(OnePageActivity.this, Print_Imin.class);

                        }else if (PrinterBrand.equals("Xprinter_Printer001")) {

                            myIntent = new Intent(OnePageActivity.this, Print_GooJprt_MTP2.class);

                        }else if (PrinterBrand.equals("Xprinter_USB-Printer001")) {

                            myIntent = new Intent(OnePageActivity.this, Print_Xprinter_USB_Printer001.class);

                        }else if (PrinterBrand.equals("Sunmi_CloudPrint_0051")) {

                            myIntent = new Intent(OnePageActivity.this, Print_Sunmi_Cloud.class);

                        } else {

                            myIntent = new Intent(OnePageActivity.this, Print_Sunmi.class);

                        }

                        startActivity(myIntent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                    }

                }

            } else {

                // Reached when the file is missing after the write; the bill cannot be printed.
                popup_cancel("ไม่พบบิล\n" + "โปรดยกเลิก");

            }

        } catch (IOException e) {

            // Any failure while creating or writing the file shows the exception text in the
            // cancel popup.
            String massage = e + "\n" + "โปรดยกเลิก" + "\n\n";
            popup_cancel(massage);

        }

    }

}
