/*
 * Screen shown after an entry step: it picks a landscape or portrait layout, loads session values
 * from the default SharedPreferences, and wires the confirm, cancel, back and print-header
 * controls. Confirm writes code "99" through CRUD_txt, while cancel writes "98" only when no
 * offline_iod_id is stored. The print button is shown only when the bill image for the current id
 * exists and show_btn_print_header is "1". Its click sends the user to a print activity chosen by
 * the configured printer brand, or to Bluetooth printer setup when no MAC address is stored. prefs
 * and editor are created in onCreate, and every later method reads them, so they depend on
 * onCreate having run first.
 */
package com.quadetix.genone.pame.process_in;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.quadetix.genone.pame.CRUD_txt;
import com.quadetix.genone.pame.Config;
import com.quadetix.genone.pame.HomeActivity;
import com.quadetix.genone.pame.PrinterBTActivity;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;
import com.quadetix.genone.pame.print.Print_GooJprt_IposPrinter;
import com.quadetix.genone.pame.print.Print_GooJprt_MTP2;
import com.quadetix.genone.pame.print.Print_Imin;
import com.quadetix.genone.pame.print.Print_Sunmi;
import com.quadetix.genone.pame.print.Print_Sunmi_Cloud;
import com.quadetix.genone.pame.print.Print_Xprinter_USB_Printer001;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileChannel;

import org.json.JSONObject;

public class SuccessPage extends AppCompatActivity {


    String TAG ="PlaceSuccess";

    /**
     * Shared store for session keys (iod_id, offline_iod_id, process, print, printer_mac and
     * others); editor writes flags back into it.
     */
    SharedPreferences prefs ;
    SharedPreferences.Editor editor;

    RelativeLayout btn_confirm,btn_cancel;
    /**
     * Loaded once in onCreate; the print listener reads process again at click time instead of
     * using this field.
     */
    String process,card_type,place_id,iod_id;
    CountDownTimer myCountDownTimer;

    /**
     * Set in onCreate and used to build the Quadetix_temp_in paths in the form-data helpers.
     */
    String ROOT_SD;
    String PATH_QUADETIX_CARPARK;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root and carpark paths are read before the layout is set. ROOT_SD is later used to
        // build the Quadetix_temp_in paths.
        CRUD_txt c = new CRUD_txt(this);
        String root_sd = c.getRoot_sd();
        ROOT_SD = root_sd;

        PATH_QUADETIX_CARPARK = c.getPath_Quadetix_carpark();


        Resolution r = new Resolution();
        // Only 1 (landscape) and 0 (portrait) select a layout and orientation.
        int layout = r.get_layout(this);
        r.getWidth();
        r.getHeight();

        if (layout == 1) {
            setContentView(R.layout.activity_place_success_l);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if(layout == 0) {
            setContentView(R.layout.activity_place_success);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        btn_confirm = (RelativeLayout)findViewById(R.id.btn_confirm);
        btn_cancel = (RelativeLayout)findViewById(R.id.btn_cancel);
        ImageView img_navigate_before = (ImageView)findViewById(R.id.img_navigate_before);
        // The back icon and the back text both go to onBackPressed, which here only shows a toast.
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


        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();


        CRUD_txt ct = new CRUD_txt(this);
        // Runs on every creation of this screen, before any button can be pressed.
        ct.insert_type_card_txt();


        // Defaults to "0" when unset; here the value is only logged.
        String slot_number = prefs.getString("slot_number", "0");
        Log.d(TAG + "_" + slot_number  ,"slot_number " + slot_number);
        try{

            iod_id = prefs.getString("iod_id", "");
            process = prefs.getString("process", "");
            card_type = prefs.getString("card_type", "");
            place_id = prefs.getString("place_id", "");

        }catch (Exception e){
            Log.d(TAG,""+e);
        }

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CRUD_txt crud_txt = new CRUD_txt(SuccessPage.this);
                // Each tap writes the "99" code again; nothing here stops repeated taps.
                crud_txt.create_txt_data("99");
            }
        });
        String offline_iod_id = prefs.getString ("offline_iod_id" ,"");
        // An offline id greys the cancel button, and cancel() checks the same key, so tapping it
        // then writes nothing.
        if(!offline_iod_id.equals("")){
            btn_cancel.setBackgroundColor(ContextCompat.getColor(this,R.color.grey_10));
        }
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        set_btn_print_header();
    }


    private void set_btn_print_header(){

        Log.d("set_btn_print_header","set_btn_print_header");
        // Visibility is decided once, when the screen is created; it is not updated later.
        final Button btn_print = (Button)findViewById(R.id.btn_print);
        String offline_iod_id = this.prefs.getString("offline_iod_id", "");
        final String iod_id = this.prefs.getString("iod_id", "");
        CRUD_txt crud_txt = new CRUD_txt(this);
        crud_txt.getRoot_sd();
        final String onepage = crud_txt.read_one_page();
        final String PATH_QUADETIX_CARPARK = crud_txt.getPath_Quadetix_carpark();
        File f;
        // A stored offline id takes the place of iod_id. For example, with iod_id "12" and no
        // offline id, the path is <carpark>/bill/12.jpg; with offline id "A7", it is
        // <carpark>/bill/A7.jpg.
        if (offline_iod_id.equals("")) {
            f = new File(PATH_QUADETIX_CARPARK + "/bill/" + iod_id +".jpg" );

        } else {
            f = new File(PATH_QUADETIX_CARPARK + "/bill/" + offline_iod_id+".jpg" );

        }
        Log.d("set_btn_print_header","f.getPath() = "+f.getPath());
        Log.d("set_btn_print_header","onepage = "+onepage);
        // The file must exist and be a regular file, and the flag must equal exactly "1";
        // otherwise the button is GONE.
        if (f.exists() &&f.isFile() ) {

            String show_btn_print_header = this.prefs.getString ("show_btn_print_header","" );

            Log.d("set_btn_print_header","f.exists()");
            Log.d("set_btn_print_header","show_btn_print_header = "+show_btn_print_header);
            if (show_btn_print_header.equals("1")) {
                btn_print.setVisibility(View.VISIBLE);
            }else{
                btn_print.setVisibility(View.GONE);
            }
        } else {
            Log.d("set_btn_print_header","else f.exists()");
            btn_print.setVisibility(View.GONE);
        }

        // Keeps a reference to the activity for the anonymous listener, where this would mean the
        // listener.
        final SuccessPage page = this;

        btn_print.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String process = prefs.getString ("process","" );
                String print = prefs.getString ("print","" );
                String printer_mac = prefs.getString ("printer_mac","" );


                Config config_printer = new Config(page);
                String PrinterBrand = config_printer.getPrinterBrand(page);
                // Nothing happens only when print is "1" and process is "0" together. Any other
                // pair continues: print "1" with process "2" proceeds, and so does print "" with
                // process "0".
                if(!print.equals("1") || !process.equals("0")){
                    // Records in prefs that printing was started from SuccessPage; commit() writes
                    // synchronously, before the next activity starts.
                    editor.putString("set_btn_print_header","set_btn_print_header");
                    editor.putString("page_set_btn_print_header","SuccessPage");
                    editor.commit();


                    //set printer
                    if (printer_mac.equals("")){
                        // No stored MAC address sends the user to PrinterBTActivity, and the
                        // go_to_showbill flag is committed first.
                        Toast.makeText(page,"ยังไม่ได้ติดตั้งบลูทูธพิมพ์",Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent(page, PrinterBTActivity.class);
                        editor.putString("go_to_showbill","go_to_showbill");
                        editor.commit();
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }else{
                        Intent intent;
                        // Exact string match on the brand. Xprinter_Printer001 reuses the MTP-2
                        // activity, and an empty or unknown brand falls back to Print_Sunmi.
                        if (PrinterBrand.equals("Goojprt_IposPrinter")){
                            intent = new Intent(page, Print_GooJprt_IposPrinter.class);
                        }else if (PrinterBrand.equals("Goojprt_MTP-2")){
                            intent = new Intent(page, Print_GooJprt_MTP2.class);
                        }else if (PrinterBrand.equals("Sunmi_InnerPrinter")) {
                            intent = new Intent(page, Print_Sunmi.class);
                        }else if (PrinterBrand.equals("Imin_InnerPrinter")) {
                            intent = new Intent(page, Print_Imin.class);
                        }else if (PrinterBrand.equals("Xprinter_Printer001")) {
                            intent = new Intent(page, Print_GooJprt_MTP2.class);
                        }else if (PrinterBrand.equals("Xprinter_USB-Printer001")) {
                            intent = new Intent(page, Print_Xprinter_USB_Printer001.class);
                        }else if (PrinterBrand.equals("Sunmi_CloudPrint_0051")) {
                            intent = new Intent(page, Print_Sunmi_Cloud.class);
                        }else{
                            intent = new Intent(page, Print_Sunmi.class);
                        }

                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }

                }
            }
        });
    }

    /**
     * Creates missing parent folders and an empty target file, then copies source.size() bytes
     * into the target from position 0. Both channels are closed in finally, even when the transfer
     * throws.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        if (!destFile.getParentFile().exists())
            destFile.getParentFile().mkdirs();

        if (!destFile.exists()) {
            destFile.createNewFile();
        }

        FileChannel source = null;
        FileChannel destination = null;
        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            destination.transferFrom(source, 0, source.size());
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }
    /**
     * Reads form_data.txt under Quadetix_temp_in/<offline_iod_id>, sets slot_number and writes the
     * file back. If reading fails, the text is empty, JSONObject throws, and the file is left
     * unchanged.
     */
    private void insert_slot_to_form_txt(String offline_iod_id,String slot_number){
        Log.d(TAG,"insert_slot_to_form_txt slot_number"+slot_number);

        String root_sd = ROOT_SD;
        // With ROOT_SD "/sdcard" and id "A1", this reads
        // /sdcard/Quadetix_temp_in/A1/form_data.txt.
        String root_afss = root_sd+"/Quadetix_temp_in/"+offline_iod_id;

        File file = new File(root_afss,  "form_data.txt");

        StringBuilder text = new StringBuilder();

        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = br.readLine()) != null) {
                // Line breaks are put back after each line; the JSON parser ignores this
                // whitespace.
                text.append(line);
                text.append('\n');
            }

        }
        catch (IOException e) {
            Log.d(TAG,"e "+e.toString());
        }
        Log.d(TAG,"text.toString() "+text.toString());
        try {
            JSONObject jsonObject_txt = new JSONObject(text.toString());
            jsonObject_txt.put("slot_number",slot_number);

            // The write-back chooses its folder from the offline_iod_id in prefs, not from this
            // method's parameter, so the two must be equal for the same file to be updated.
            re_create_form_data(""+jsonObject_txt);

        }catch (Exception e){
            Log.d(TAG,""+e);
        }

    }
    private void re_create_form_data(String json){

        // The folder comes from prefs; when the key is empty, the file is written directly under
        // Quadetix_temp_in.
        String offline_iod_id = this.prefs.getString("offline_iod_id","");
        String root_sd = ROOT_SD;
        File file_Offline_iod_id = new File(root_sd+"/Quadetix_temp_in", offline_iod_id );
        Log.d("move_image","Form Offline iod_id = "+offline_iod_id);
        // mkdir() creates only the last directory. If Quadetix_temp_in is missing, the FileWriter
        // below throws and the error is only logged.
        if(!file_Offline_iod_id.exists())
        {
            file_Offline_iod_id.mkdir();
        }

        try {
            File gpxfile = new File(file_Offline_iod_id, "form_data.txt");
            // A FileWriter without the append option truncates any existing form_data.txt, so the
            // file ends up holding only the new JSON.
            FileWriter writer = new FileWriter(gpxfile);
            writer.append(json);
            writer.flush();
            writer.close();
        }catch (Exception e){
            Log.d(TAG,""+e);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



    /**
     * Clears the task and opens the home screen, then finishes this activity.
     */
    private void BACK_TO_HOME() {

        Intent HomeActivity = new Intent(this, HomeActivity.class);
        HomeActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // setFlags replaces the CLEAR_TOP flag added on the line before, so the Intent carries
        // only NEW_TASK and CLEAR_TASK, which start home as a fresh task and drop the back stack.
        HomeActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(HomeActivity);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    public static String getImgMimeType(File imgFile) {
        // Decode only the header to read the MIME type
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgFile.getPath(), options);
        // Stays null when the file is missing or cannot be decoded as an image.
        return options.outMimeType;
    }

    /**
     * Shares the offline check with onCreate: with an offline id it only re-greys the button, and
     * without one it writes the "98" code.
     */
    private void cancel() {
        String offline_iod_id = this.prefs.getString ("offline_iod_id" ,"");
        if(!offline_iod_id.equals("")){
            btn_cancel.setBackgroundColor(ContextCompat.getColor(this,R.color.grey_10));
        }else{
            CRUD_txt crud_txt = new CRUD_txt(this);
            crud_txt.create_txt_data("98");
        }
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed() is never called, so the back key cannot close this screen; leaving
        // it takes one of the other controls.
        Toast.makeText(this, "ไม่สามารถย้อนกลับได้", Toast.LENGTH_SHORT).show();
    }

}
