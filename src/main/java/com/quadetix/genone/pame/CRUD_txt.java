/*
 * Keeps the app's settings and visitor records as JSON text files under the app-specific external
 * files folder, and moves the user between screens around those writes. Settings live in home.txt
 * and config.txt in a config folder: each read_ getter parses home.txt again on every call and
 * falls back to a fixed default, and each re_create_ setter reads home.txt, changes one key and
 * rewrites the whole file. Visit records flow from SharedPreferences into per-id form_data.txt
 * files in the in, temp-in, temp-out, slot-data and keep-data folders; the folder depends on
 * whether an online iod_id or an offline id is set. Cleanup methods prune those folders by age, by
 * slot or by offline id, and two Retrofit calls save a logo and a QR image into folders of their
 * own.
 */
package com.quadetix.genone.pame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.quadetix.genone.pame.lib.usbcamera.view.set_camera_list;
import com.quadetix.genone.pame.model.FormModel;
import com.quadetix.genone.pame.model.Keep;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.ResponseBody;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Every method works from one Context plus the default SharedPreferences, so creating an instance
 * costs nothing and many getters create a second one just to call read_home. Methods that navigate
 * or show a dialog cast or use the context as an Activity, so those need an Activity context.
 */
public class CRUD_txt {
    /**
     * Besides file paths, this context is cast to Activity by BACK_TO_HOME and BACK_TO_SET_USB and
     * hosts the dialog in alert_popup.
     */
    private Context context;
    /**
     * Default preferences of the app; the ids, the form fields and the carpark values that the
     * record writers copy into JSON are all read from here.
     */
    SharedPreferences prefs;
    /**
     * A single editor taken once in the constructor and reused by every method that writes
     * preferences; each of those writes ends with commit, which saves synchronously.
     */
    SharedPreferences.Editor editor;
    /**
     * Snapshot of the offline id at construction time, refreshed only by delete_slot_from_dir.
     * read_form_data and re_create_form_data use this snapshot, while most other methods read the
     * preference again, so the two can differ when the preference changes after this object is
     * built.
     */
    private String offline_iod_id;

    public CRUD_txt(Context mContext) {
        this.context = mContext;
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        editor = prefs.edit();

        // An empty string here means no offline record is in progress; re_create_form_data then
        // does nothing.
        offline_iod_id = prefs.getString("offline_iod_id","");

    }
    /**
     * Returns place_id from home.txt as text, so a number 12 becomes "12" and a JSON null becomes
     * "null". A missing file, a read error or a missing key all make the parse or the lookup
     * throw, and the method returns "".
     */
    public String read_place_id() {
        String place_id = "";
        String config = "";
        CRUD_txt crud_txt = new CRUD_txt(context);
        // read_home returns the markers "not_found" or "error" instead of JSON, and neither
        // parses, so those cases land in the catch below.
        config = crud_txt.read_home();

        JSONObject jsonObject_txt = null;
        try {
            jsonObject_txt = new JSONObject(config);
            place_id = ""+jsonObject_txt.get("place_id");
        } catch (Exception e) {
            Log.d("place_id", "e " + e);
        }
        return place_id;
    }
    /**
     * Same lookup as read_place_id but against config.txt, which is the file written by
     * create_config and not the one written by create_file_home.
     */
    public String read_place_id_config() {
        String place_id = "";
        String config = "";
        CRUD_txt crud_txt = new CRUD_txt(context);
        config = crud_txt.read_config();

        JSONObject jsonObject_txt = null;
        try {
            jsonObject_txt = new JSONObject(config);
            place_id = ""+jsonObject_txt.get("place_id");
        } catch (Exception e) {
            Log.d("place_id", "e " + e);
        }
        return place_id;
    }
    /**
     * Returns device_name from home.txt, replacing an empty value with "admin". When the key is
     * missing or the file cannot be parsed, the outer catch leaves the result at "", not "admin".
     */
    public String device_name() {
        String device_name = "";
        try {
            CRUD_txt crud_txt = new CRUD_txt(context);
            String config = crud_txt.read_home();
            JSONObject jsonObject_txt = new JSONObject(config);
            device_name = ""+jsonObject_txt.get("device_name");
            try {
                if (device_name.equals("")) {
                    device_name = "admin";
                }
            } catch (Exception e) {
                Log.d("device_name", "e " + e);
            }
        } catch (Exception e) {
            Log.d("device_name", "e " + e);
        }
        return device_name;
    }
    /**
     * Default "0" is kept when home.txt or the key is missing; any stored value, including JSON
     * null as "null", replaces it.
     */
    public String device_name_print_on_off() {
        String device_name_print_on_off = "0";
        try {
            CRUD_txt crud_txt = new CRUD_txt(context);
            String config = crud_txt.read_home();
            JSONObject jsonObject_txt = new JSONObject(config);
            device_name_print_on_off = ""+jsonObject_txt.get("device_name_print_on_off");
        } catch (Exception e) {
            Log.d("device_name_print_on_off", "e " + e);
        }
        return device_name_print_on_off;
    }
    /**
     * Same pattern with default "0"; its failures are logged under the device_name tag.
     */
    public String read_carpark_money_on_off() {
        String carpark_money_on_off = "0";
        try {
            CRUD_txt crud_txt = new CRUD_txt(context);
            String config = crud_txt.read_home();
            JSONObject jsonObject_txt = new JSONObject(config);
            carpark_money_on_off = ""+jsonObject_txt.get("carpark_money_on_off");
        } catch (Exception e) {
            Log.d("device_name", "e " + e);
        }
        return carpark_money_on_off;
    }
    /**
     * Reads place_name from home.txt and returns "" when the file or the key is missing.
     */
    public String read_place_name() {
        String place_name = "";
        String config = "";
        CRUD_txt crud_txt = new CRUD_txt(context);
        config = crud_txt.read_home();

        JSONObject jsonObject_txt = null;
        try {
            jsonObject_txt = new JSONObject(config);
            place_name = ""+jsonObject_txt.get("place_name");
        } catch (Exception e) {
            Log.d("place_name", "e " + e);
        }
        return place_name;
    }
    /**
     * Reads model from home.txt and returns "" when the file or the key is missing.
     */
    public String read_model() {
        String model = "";
        String config = "";
        CRUD_txt crud_txt = new CRUD_txt(context);
        config = crud_txt.read_home();

        JSONObject jsonObject_txt = null;
        try {
            jsonObject_txt = new JSONObject(config);
            model = ""+jsonObject_txt.get("model");
        } catch (Exception e) {
            Log.d("model", "e " + e);
        }
        return model;
    }
    /**
     * Reads message from home.txt and returns "" when the file or the key is missing.
     */
    public String read_message() {
        String message = "";
        String config = "";
        CRUD_txt crud_txt = new CRUD_txt(context);
        config = crud_txt.read_home();

        JSONObject jsonObject_txt = null;
        try {
            jsonObject_txt = new JSONObject(config);
            message = ""+jsonObject_txt.get("message");
        } catch (Exception e) {
            Log.d("message", "e " + e);
        }
        return message;
    }
    /**
     * Reads printer_brand from home.txt and returns "" when the file or the key is missing.
     */
    public String read_printer_brand() {
        String printer_brand = "";
        String config = "";
        CRUD_txt crud_txt = new CRUD_txt(context);
        config = crud_txt.read_home();

        JSONObject jsonObject_txt = null;
        try {
            jsonObject_txt = new JSONObject(config);
            printer_brand = ""+jsonObject_txt.get("printer_brand");
        } catch (Exception e) {
            Log.d("printer_brand", "e " + e);
        }
        return printer_brand;
    }
    /**
     * Writes a one-line comma-separated log file into the log folder. For the carpark page it
     * includes the in and out date-times; for any other page it writes an empty field in their
     * place. The ids come from preferences at call time, and each call creates a new file.
     */
    public void create_indatetime_log(String page) {
        String textlog, in_date, in_time, out_date, out_time,in_datetime,out_datetime;
        String place_id = prefs.getString("place_id","");
        String iod_id = prefs.getString("iod_id","");
        String offline_iod_id = prefs.getString("offline_iod_id","");
        String offline_mode = prefs.getString("offline_mode","");
        // Only the exact text "carpark" selects the long format; any other page, including one in
        // another letter case, gets the short one.
        if (page.equals("carpark")){
            in_date = prefs.getString("in_date","");
            in_time = prefs.getString("in_time","");
            out_date = prefs.getString("out_date","");
            out_time = prefs.getString("out_time","");
            in_datetime = in_date +" "+in_time;
            out_datetime = out_date +" "+out_time;
            // When both the date and the time preference are empty, the join leaves a single
            // space, so this turns it back into an empty field.
            if(in_datetime.equals(" ")){
                in_datetime = "";
            }if(out_datetime.equals(" ")){
                out_datetime = "";
            }
            // Example: timestamp T, place_id "5", iod_id "10", no offline id, in "d1 t1", out
            // empty, offline_mode "0" gives "T,5,10,,d1 t1,,0,carpark".
            textlog = System.currentTimeMillis()+","+place_id+","+iod_id+","+offline_iod_id+","+in_datetime+","+out_datetime+","+offline_mode+","+page;
        }else {
            // Example: with the same ids and page "in", this gives "T,5,10,,,in": the two adjacent
            // commas leave one empty field where the carpark format has its values.
            textlog = System.currentTimeMillis()+","+place_id+","+iod_id+","+offline_iod_id+","+","+page;
        }

        // mkdirs also creates any missing parent, so the log folder appears on first use.
        File dir_log = new File(getRoot_sd() + "/log");
        if (!dir_log.exists()) {
            dir_log.mkdirs();
        }
        try {

            File file;
            // The file name takes a new millisecond reading, which can differ slightly from the
            // timestamp inside the line; two calls in the same millisecond for the same prefix
            // write to the same name, and the second replaces the first.
            if(page.equals("carpark")){
                file = new File(dir_log, "carpark_"+System.currentTimeMillis() + ".txt");
            }else {
                file = new File(dir_log, "in_"+System.currentTimeMillis() + ".txt");
            }
            // FileWriter without an append flag truncates, so an existing file of the same name is
            // overwritten.
            FileWriter writer = new FileWriter(file);
            writer.append(textlog);
            writer.flush();
            writer.close();
            if (file.exists()) {
                Log.d("indatetime_log", "created log datetime");
            } else {
                Log.d("indatetime_log", "Not found log datetime");
            }
        } catch (Exception e) {
            Log.d("indatetime_log", ""+e);
        }
    }
    /**
     * Saves the given text as a new file in the log folder, named from the place id, the online
     * id, the offline id and the Unix time in seconds.
     */
    public void create_log(String textlog) {
        String place_id = prefs.getString("place_id","");
        String iod_id = prefs.getString("iod_id","");
        String offline_iod_id = prefs.getString("offline_iod_id","");
        File dir_log = new File(getRoot_sd() + "/log");
        if (!dir_log.exists()) {
            dir_log.mkdirs();
        }
        try {
            // Whole seconds, so two logs with the same ids within one second share a name and the
            // later one overwrites the earlier.
            long unixTime = System.currentTimeMillis() / 1000L;

            // Example: place "5", iod "10", no offline id and seconds S give "5_10__S.txt"; the
            // empty offline id leaves a double underscore.
            File file = new File(dir_log,place_id+"_"+iod_id+"_"+offline_iod_id+"_"+unixTime+".txt");
            FileWriter writer = new FileWriter(file);
            writer.append(textlog);
            writer.flush();
            writer.close();
            if (file.exists()) {
                Log.d("indatetime_log", "created log datetime");
            } else {
                Log.d("indatetime_log", "Not found log datetime");
            }
        } catch (Exception e) {
            Log.d("indatetime_log", ""+e);
        }
    }
    /**
     * Builds the visit record from preferences and stores it just as create_txt_data does, but on
     * success it stays on the current screen instead of going home and it does not add
     * name_surname_form. Failures still show alert_popup, whose confirm button leads home.
     */
    public void create_txt_data_back_to_setting_usb(String status) {
        String error_msg = "ระบบพบปัญหาการบันทึกข้อมูล\n"
                +"รายการดังกล่าวไม่สำเร็จ\n"
                +"ใบผ่านเข้า-ออกไม่สามารถใช้ได้";
        String TAG_F = "create_txt_data";
        String iod_id = prefs.getString("iod_id","");
        String offline_iod_id = prefs.getString("offline_iod_id","");
        String keep = prefs.getString("keep","");
        String form_data = prefs.getString("form_data","");
        String in_datetime = prefs.getString("in_datetime","");
        String out_datetime = prefs.getString("out_datetime","");
        String place_id = prefs.getString("place_id","");
        String place_name = prefs.getString("place_name","");
        // The default "0" stands for no slot; the slot-data copy below is skipped for it.
        String slot_number = prefs.getString("slot_number","0");
        String type = prefs.getString("type","");
        String card_type = prefs.getString("card_type","");
        String id_number = prefs.getString("id_number","");
        String name_surname_card = prefs.getString("name_surname_card","");
        String address = prefs.getString("address","");
        String birth = prefs.getString("birth","");
        String issue_start = prefs.getString("issue_start","");
        String issue_end = prefs.getString("issue_end","");

        Log.d("test_keep","keep "+keep);
        Log.d("test_keep","offline_iod_id "+offline_iod_id);
        Log.d("test_keep","iod_id "+iod_id);
        Log.d("test_keep","slot_number "+slot_number);
        Log.d("test_keep","form_data "+form_data);
        Log.d("test_keep","status "+status);

        JSONObject jsonObject = null;
        try {

            // An empty stored form starts a fresh object; otherwise the saved form fields are kept
            // and the puts below overwrite only the keys they name.
            if(form_data.equals("")){
                jsonObject = new JSONObject();
            }else {
                jsonObject = new JSONObject(form_data);
            }

            jsonObject.put("iod_id", iod_id);
            jsonObject.put("offline_iod_id", offline_iod_id);
            jsonObject.put("place_name", place_name);
            jsonObject.put("slot_number", slot_number);
            jsonObject.put("status", status);
            jsonObject.put("place_id", place_id);
            jsonObject.put("out_datetime", out_datetime);
            jsonObject.put("card_type", card_type);
            jsonObject.put("id_number", id_number);
            jsonObject.put("name_surname_card", name_surname_card);
            jsonObject.put("address", address);
            jsonObject.put("birth", birth);
            jsonObject.put("issue_start", issue_start);
            jsonObject.put("issue_end", issue_end);

            // Every new record starts as not uploaded; re_create_upload_success later sets this
            // key to "1" in the in folder.
            jsonObject.put("upload_success", "0");
            // Stored as text, for example "1"; get_crop_auto yields 0 whenever home.txt is
            // missing, unreadable or holds a non-number.
            jsonObject.put("crop_auto", get_crop_auto()+"");
            // A keep entry with no online id is completed from its temp-in file instead of being
            // written anew; create never runs on this path, and re_create_form_data_keep decides
            // the navigation.
            if (keep.equals("keep")) {
                if(iod_id.equals("")){
                    Log.d("test_keep","re_create_form_data_keep");
                    re_create_form_data_keep(status);
                    return;
                }
            }
            // create writes the file, reads it back and reports true only when the key ids
            // survived; see create for the branch rules.
            boolean createsuccess = create(jsonObject+"", status);
            if(createsuccess){
                String ROOT_slot_data = getRoot_sd()+"/Quadetix_slot_data";
                File dir_slot_data_number = new File(ROOT_slot_data);
                // The slot copy needs both a real slot and an offline id; an online record with a
                // slot is not copied.
                if (!slot_number.equals("0")) {
                    if (!offline_iod_id.equals("")) {
                        String ROOT = getRoot_sd()+"/Quadetix_slot_data/"+slot_number;
                        File dir_slot_data_iod_id = new File(ROOT);
                        // The parent folder is made first because mkdir creates only one level and
                        // would fail if the slot-data folder did not exist yet.
                        dir_slot_data_number.mkdir();
                        dir_slot_data_iod_id.mkdir();
                        create_txt_file(jsonObject+"",ROOT, "form_data.txt");
                    }
                }
                // Statuses "77" and "99" also leave a pass_ trail in preferences with the id, the
                // slot and the status of this record; other statuses leave any earlier pass_
                // values in place.
                if(status.equals("77") || status.equals("99")){
                    editor.putString("pass_iod_id",iod_id);
                    editor.putString("pass_slot_number",slot_number);
                    editor.putString("pass_status",status);
                    editor.commit();
                }
            }else {
                // The dialog's confirm button goes home, so a failed write ends the current flow.
                alert_popup(context,error_msg);
            }
        } catch (JSONException e) {
            alert_popup(context,error_msg);
            Log.d(TAG_F, ""+e);
        }
    }
    /**
     * Saves the page and form id in preferences and then replaces the current screen with
     * set_camera_list. The values are committed before the screen change so they are already saved
     * once this activity has finished.
     */
    public void BACK_TO_SET_USB(String page_set_usb,String fepro_id_set_usb) {
        editor.putString("page_set_usb", page_set_usb);
        editor.putString("fepro_id_set_usb", fepro_id_set_usb);
        editor.commit();

        // Throws ClassCastException when the context is not an Activity, so this must be called
        // with an Activity context.
        Activity activity = (Activity) context;
        Intent mainIntent = new Intent(context, set_camera_list.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK together with CLEAR_TASK makes the target the only activity of a fresh task, so
        // Back does not return to this screen.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(mainIntent);
        // The transition is set right after startActivity and before finish so that it applies to
        // this switch.
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        activity.finish();
    }
    /**
     * Builds the visit record from preferences, stores it through create, copies it to the slot
     * folder when needed, records pass_ values for statuses 77 and 99 and then goes home. A keep
     * entry without an online id is handed to re_create_form_data_keep instead.
     */
    public void create_txt_data(String status) {
        String error_msg = "ระบบพบปัญหาการบันทึกข้อมูล\n"
                +"รายการดังกล่าวไม่สำเร็จ\n"
                +"ใบผ่านเข้า-ออกไม่สามารถใช้ได้";
        String TAG_F = "create_txt_data";
        String iod_id = prefs.getString("iod_id","");
        String offline_iod_id = prefs.getString("offline_iod_id","");
        String keep = prefs.getString("keep","");
        String form_data = prefs.getString("form_data","");
        String in_datetime = prefs.getString("in_datetime","");
        String out_datetime = prefs.getString("out_datetime","");
        String place_id = prefs.getString("place_id","");
        String place_name = prefs.getString("place_name","");
        String slot_number = prefs.getString("slot_number","0");
        String type = prefs.getString("type","");
        String card_type = prefs.getString("card_type","");
        String id_number = prefs.getString("id_number","");
        String name_surname_card = prefs.getString("name_surname_card","");
        String address = prefs.getString("address","");
        String birth = prefs.getString("birth","");
        String issue_start = prefs.getString("issue_start","");
        String issue_end = prefs.getString("issue_end","");
        // Only this variant adds name_surname_form to the record.
        String name_surname_form = prefs.getString("name_surname_form","");

        Log.d("test_keep","keep "+keep);
        Log.d("test_keep","offline_iod_id "+offline_iod_id);
        Log.d("test_keep","iod_id "+iod_id);
        Log.d("test_keep","slot_number "+slot_number);
        Log.d("test_keep","form_data "+form_data);
        Log.d("test_keep","status "+status);

        JSONObject jsonObject = null;
        try {
            if(form_data.equals("")){
                jsonObject = new JSONObject();
            }else {
                jsonObject = new JSONObject(form_data);
            }
            jsonObject.put("iod_id", iod_id);
            jsonObject.put("offline_iod_id", offline_iod_id);
            jsonObject.put("place_name", place_name);
            jsonObject.put("slot_number", slot_number);
            jsonObject.put("status", status);
            jsonObject.put("place_id", place_id);
            jsonObject.put("out_datetime", out_datetime);
            jsonObject.put("card_type", card_type);
            jsonObject.put("id_number", id_number);
            jsonObject.put("name_surname_card", name_surname_card);
            jsonObject.put("address", address);
            jsonObject.put("birth", birth);
            jsonObject.put("issue_start", issue_start);
            jsonObject.put("issue_end", issue_end);

            jsonObject.put("upload_success", "0");
            jsonObject.put("crop_auto", get_crop_auto()+"");
            jsonObject.put("name_surname_form", name_surname_form);

            if (keep.equals("keep")) {
                if(iod_id.equals("")){
                    Log.d("test_keep","re_create_form_data_keep");
                    re_create_form_data_keep(status);
                    return;
                }
            }

            // On failure the method returns right after the popup, so no slot copy, no pass_
            // values and no navigation happen.
            boolean createsuccess = create(jsonObject+"", status);
            if(!createsuccess){
                alert_popup(context,error_msg);
                return;
            }
            // Same slot rule as in the variant above: a slot other than "0" and an offline id are
            // both needed.
            String ROOT_slot_data = getRoot_sd()+"/Quadetix_slot_data";
            File dir_slot_data_number = new File(ROOT_slot_data);
            if (!slot_number.equals("0")) {
                if (!offline_iod_id.equals("")) {
                    String ROOT = getRoot_sd()+"/Quadetix_slot_data/"+slot_number;
                    File dir_slot_data_iod_id = new File(ROOT);
                    // Parent before child, since mkdir creates a single level.
                    dir_slot_data_number.mkdir();
                    dir_slot_data_iod_id.mkdir();
                    create_txt_file(jsonObject+"",ROOT, "form_data.txt");
                }
            }
            if(status.equals("77") || status.equals("99")){
                editor.putString("pass_iod_id",iod_id);
                editor.putString("pass_slot_number",slot_number);
                editor.putString("pass_status",status);
                editor.commit();
            }
            // Home is opened only after every write above has finished.
            BACK_TO_HOME();
        } catch (JSONException e) {
            alert_popup(context,error_msg);
            Log.d(TAG_F, ""+e);
        }
    }

    /**
     * Shows a modal SweetAlert error dialog with fixed title, body and button texts; confirming
     * closes it and goes home through BACK_TO_HOME, which needs an Activity context.
     */
    public void alert_popup(Context c, String text) {
        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(c, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("แจ้งเตือน")
                .setContentText("ระบบพบปัญหาการบันทึกข้อมูล\n"
                        + "รายการดังกล่าวไม่สำเร็จ\n"
                        + "ใบผ่านเข้า-ออกไม่สามารถใช้ได้")
                .setConfirmText("เริ่มใหม่")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        BACK_TO_HOME();
                    }
                });
        // Touching outside does not close it, so the confirm button is the only way out and it
        // always leads home.
        sweetAlertDialog.setCanceledOnTouchOutside(false);
        sweetAlertDialog.show();
    }
    /**
     * Sets upload_success to "1" in the in-folder record of the given online id. A missing or
     * unreadable file fails the parse, and nothing is written.
     */
    public void re_create_upload_success(String iod_id) {
        String TAG_F = "quadetix_in_form_txt";
        File Quadetix_in_iod_id = new File(getRoot_sd() + "/Quadetix_in/"+iod_id+"/form_data.txt");
        String file_txt = read_txt(Quadetix_in_iod_id);
        try {
            JSONObject obj = new JSONObject(file_txt);
            obj.put("upload_success","1");

            // The whole record is rewritten with the changed key; all other fields are kept as
            // read.
            re_create_quadetix_in_form_data(iod_id, obj+"");

        } catch (Exception e) {
            Log.d(TAG_F, ""+e);
        }
    }
    /**
     * Returns "0" for a record written by create_txt_data, "1" after re_create_upload_success, and
     * "" when the file or the key is missing.
     */
    public String read_upload_success(String iod_id) {
        String upload_success = "";
        String config = "";
        File Quadetix_in_iod_id = new File(getRoot_sd() + "/Quadetix_in/"+iod_id+"/form_data.txt");
        config = read_txt(Quadetix_in_iod_id);

        JSONObject jsonObject_txt = null;
        try {
            jsonObject_txt = new JSONObject(config);
            upload_success = ""+jsonObject_txt.get("upload_success");
        } catch (Exception e) {
            Log.d("read_upload_success", "e " + e);
        }
        return upload_success;
    }
    /**
     * Reads crop_auto from the in-folder record of the given id; "0" is returned when the file or
     * the key is missing.
     */
    public String read_crop_auto(String iod_id) {
        String crop_auto = "0";
        String config = "";
        File Quadetix_in_iod_id = new File(getRoot_sd() + "/Quadetix_in/"+iod_id+"/form_data.txt");
        config = read_txt(Quadetix_in_iod_id);

        JSONObject jsonObject_txt = null;
        try {
            jsonObject_txt = new JSONObject(config);
            crop_auto = ""+jsonObject_txt.get("crop_auto");
        } catch (Exception e) {
            Log.d("read_crop_auto", "e " + e);
        }
        return crop_auto;
    }
    /**
     * Reads status from the in-folder record of the given id; "" is returned when the file or the
     * key is missing.
     */
    public String read_status(String iod_id) {
        String status = "";
        String config = "";
        File Quadetix_in_iod_id = new File(getRoot_sd() + "/Quadetix_in/"+iod_id+"/form_data.txt");
        config = read_txt(Quadetix_in_iod_id);

        JSONObject jsonObject_txt = null;
        try {
            jsonObject_txt = new JSONObject(config);
            status = ""+jsonObject_txt.get("status");
        } catch (Exception e) {
            Log.d("status", "e " + e);
        }
        return status;
    }
    /**
     * Looks up cam_product_name for one form id in the form_event_place list of home.txt, falling
     * back to the top-level cam_product_name key. If several entries share the id, the last match
     * wins.
     */
    public String read_cam_product_name_fep_id(String fep_id) {
        String cam_product_name = "";
        String config = "";
        CRUD_txt crud_txt = new CRUD_txt(context);
        config = crud_txt.read_home();
        JSONObject jsonObject_txt = null;
        try {
            jsonObject_txt = new JSONObject(config);


            // A missing list throws here, so the fallback below is skipped too and the result is
            // "".
            JSONArray result = jsonObject_txt.getJSONArray("form_event_place");




            if (result.length() > 0) {
                for (int i = 0; i < result.length(); i++) {
                    // An entry without fepro_id or cam_product_name throws and ends the whole
                    // lookup, which then returns "".
                    if(result.getJSONObject(i).getString("fepro_id").equals(fep_id)){
                        cam_product_name = result.getJSONObject(i).getString("cam_product_name");
                    }}}


            // Example: no entry matches "7", so the top-level value is used; it becomes "null" if
            // that key holds JSON null.
            if (cam_product_name.equals("")) {
                cam_product_name = ""+jsonObject_txt.get("cam_product_name");
            }
        } catch (Exception e) {
            Log.d("cam_product_name", "e " + e);
        }
        return cam_product_name;
    }
    /**
     * Reads cam_out_product_name from home.txt; returns "" on a missing file or key.
     */
    public String read_cam_out_product_name() {
        String cam_out_product_name = "";
        String config = "";
        CRUD_txt crud_txt = new CRUD_txt(context);
        config = crud_txt.read_home();

        JSONObject jsonObject_txt = null;
        try {
            jsonObject_txt = new JSONObject(config);
            cam_out_product_name = ""+jsonObject_txt.get("cam_out_product_name");
        } catch (Exception e) {
            Log.d("cam_out_product_name", "e " + e);
        }
        return cam_out_product_name;
    }
    /**
     * Reads carpark_pattern from home.txt as text; returns "" on a missing file or key.
     */
    public String read_carpark_pattern() {
        String carpark_pattern = "";
        String config = "";
        CRUD_txt crud_txt = new CRUD_txt(context);
        config = crud_txt.read_home();

        JSONObject jsonObject_txt = null;
        try {
            jsonObject_txt = new JSONObject(config);
            carpark_pattern = ""+jsonObject_txt.get("carpark_pattern");
        } catch (Exception e) {
            Log.d("carpark_pattern", "e " + e);
        }
        return carpark_pattern;
    }
    /**
     * Reads carpark_standard_cal from home.txt; a nested object or array is returned as its JSON
     * text.
     */
    public String read_carpark_standard_cal() {
        String carpark_standard_cal = "";
        String config = "";
        CRUD_txt crud_txt = new CRUD_txt(context);
        config = crud_txt.read_home();

        JSONObject jsonObject_txt = null;
        try {
            jsonObject_txt = new JSONObject(config);
            carpark_standard_cal = ""+jsonObject_txt.get("carpark_standard_cal");
        } catch (Exception e) {
            Log.d("carpark_standard_cal", "e " + e);
        }
        return carpark_standard_cal;
    }
    /**
     * Reads carpark_standard_config from home.txt; a nested object or array is returned as its
     * JSON text, or "" on a missing file or key.
     */
    public String read_carpark_standard_config() {
        String carpark_standard_config = "";
        String config = "";
        CRUD_txt crud_txt = new CRUD_txt(context);
        config = crud_txt.read_home();

        JSONObject jsonObject_txt = null;
        try {
            jsonObject_txt = new JSONObject(config);
            carpark_standard_config = ""+jsonObject_txt.get("carpark_standard_config");
        } catch (Exception e) {
            Log.d("carpark_standard_config", "e " + e);
        }
        return carpark_standard_config;
    }
    /**
     * Reads carpark_standard_discount_coupon from home.txt; failures are logged under a shorter
     * tag.
     */
    public String read_carpark_standard_discount_coupon() {
        String carpark_standard_discount_coupon = "";
        String config = "";
        CRUD_txt crud_txt = new CRUD_txt(context);
        config = crud_txt.read_home();

        JSONObject jsonObject_txt = null;
        try {
            jsonObject_txt = new JSONObject(config);
            carpark_standard_discount_coupon = ""+jsonObject_txt.get("carpark_standard_discount_coupon");
        } catch (Exception e) {
            Log.d("carpark_st_coupon", "e " + e);
        }
        return carpark_standard_discount_coupon;
    }
    /**
     * Reads carpark_vehicle_type from home.txt; returns "" on a missing file or key.
     */
    public String read_carpark_vehicle_type() {
        String carpark_vehicle_type = "";
        String config = "";
        CRUD_txt crud_txt = new CRUD_txt(context);
        config = crud_txt.read_home();

        JSONObject jsonObject_txt = null;
        try {
            jsonObject_txt = new JSONObject(config);
            carpark_vehicle_type = ""+jsonObject_txt.get("carpark_vehicle_type");
        } catch (Exception e) {
            Log.d("carpark_vehicle_type", "e " + e);
        }
        return carpark_vehicle_type;
    }
    /**
     * Reads camera_out from home.txt with default "1" when the file or the key is missing.
     */
    public String read_camera_out() {
        String camera_out = "1";
        String config = "";
        CRUD_txt crud_txt = new CRUD_txt(context);
        config = crud_txt.read_home();

        JSONObject jsonObject_txt = null;
        try {
            jsonObject_txt = new JSONObject(config);
            camera_out = ""+jsonObject_txt.get("camera_out");
        } catch (Exception e) {
            Log.d("camera_out", "e " + e);
        }
        return camera_out;
    }
    /**
     * Reads out_remark_on_off from home.txt with default "1", so the setting counts as on until
     * home.txt says otherwise.
     */
    public String read_out_remark_on_off() {
        String out_remark_on_off = "1";
        String config = "";
        CRUD_txt crud_txt = new CRUD_txt(context);
        config = crud_txt.read_home();

        JSONObject jsonObject_txt = null;
        try {
            jsonObject_txt = new JSONObject(config);
            out_remark_on_off = ""+jsonObject_txt.get("out_remark_on_off");
        } catch (Exception e) {
            Log.d("out_remark_on_off", "e " + e);
        }
        return out_remark_on_off;
    }
    /**
     * Reads sos_on_off from home.txt with default "0", so it counts as off until home.txt says
     * otherwise.
     */
    public String read_sos_on_off() {
        String sos_on_off = "0";
        String config = "";
        CRUD_txt crud_txt = new CRUD_txt(context);
        config = crud_txt.read_home();

        JSONObject jsonObject_txt = null;
        try {
            jsonObject_txt = new JSONObject(config);
            sos_on_off = ""+jsonObject_txt.get("sos_on_off");
        } catch (Exception e) {
            Log.d("sos_on_off", "e " + e);
        }
        return sos_on_off;
    }
    /**
     * The default is a fixed Thai label, returned when home.txt or the key is missing.
     */
    public String read_sign_host_item() {
        String sign_host_item = "ผู้รับการติดต่อ";
        String config = "";
        CRUD_txt crud_txt = new CRUD_txt(context);
        config = crud_txt.read_home();

        JSONObject jsonObject_txt = null;
        try {
            jsonObject_txt = new JSONObject(config);
            sign_host_item = ""+jsonObject_txt.get("sign_host_item");
        } catch (Exception e) {
            Log.d("sign_host_item", "e " + e);
        }
        return sign_host_item;
    }
    /**
     * The default is a fixed Thai label, returned when home.txt or the key is missing.
     */
    public String read_guard_sign_item() {
        String guard_sign_item = "ลงชื่อ เจ้าหน้าที่ รปภ.";
        String config = "";
        CRUD_txt crud_txt = new CRUD_txt(context);
        config = crud_txt.read_home();

        JSONObject jsonObject_txt = null;
        try {
            jsonObject_txt = new JSONObject(config);
            guard_sign_item = ""+jsonObject_txt.get("guard_sign_item");
        } catch (Exception e) {
            Log.d("guard_sign_item", "e " + e);
        }
        return guard_sign_item;
    }
    /**
     * The default is a fixed Thai label, returned when home.txt or the key is missing.
     */
    public String read_visitor_sign_item() {
        String visitor_sign_item = "ลงชื่อ ผู้มาติดต่อ";
        String config = "";
        CRUD_txt crud_txt = new CRUD_txt(context);
        config = crud_txt.read_home();

        JSONObject jsonObject_txt = null;
        try {
            jsonObject_txt = new JSONObject(config);
            visitor_sign_item = ""+jsonObject_txt.get("visitor_sign_item");
        } catch (Exception e) {
            Log.d("visitor_sign_item", "e " + e);
        }
        return visitor_sign_item;
    }
    /**
     * Reads cam_out_port from home.txt; returns "" on a missing file or key.
     */
    public String read_cam_out_port() {
        String cam_out_port = "";
        String config = "";
        CRUD_txt crud_txt = new CRUD_txt(context);
        config = crud_txt.read_home();

        JSONObject jsonObject_txt = null;
        try {
            jsonObject_txt = new JSONObject(config);
            cam_out_port = ""+jsonObject_txt.get("cam_out_port");
        } catch (Exception e) {
            Log.d("cam_out_port", "e " + e);
        }
        return cam_out_port;
    }
    /**
     * Reads id_card_camera_product_name, which re_create_id_card_camera_product_name writes;
     * failures are logged under a shorter tag.
     */
    public String read_id_card_camera_product_name() {
        String id_card_camera_product_name = "";
        String config = "";
        CRUD_txt crud_txt = new CRUD_txt(context);
        config = crud_txt.read_home();

        JSONObject jsonObject_txt = null;
        try {
            jsonObject_txt = new JSONObject(config);
            id_card_camera_product_name = ""+jsonObject_txt.get("id_card_camera_product_name");
        } catch (Exception e) {
            Log.d("camera_product_name", "e " + e);
        }
        return id_card_camera_product_name;
    }
    /**
     * Reads id_card_reader_on_off, which re_create_card_reader_on_off writes; returns "" on a
     * missing file or key.
     */
    public String read_id_card_reader_on_off() {
        String id_card_reader_on_off = "";
        String config = "";
        CRUD_txt crud_txt = new CRUD_txt(context);
        config = crud_txt.read_home();

        JSONObject jsonObject_txt = null;
        try {
            jsonObject_txt = new JSONObject(config);
            id_card_reader_on_off = ""+jsonObject_txt.get("id_card_reader_on_off");
        } catch (Exception e) {
            Log.d("id_card_reader_on_off", "e " + e);
        }
        return id_card_reader_on_off;
    }
    /**
     * Reads id_card_reader_name, which re_create_id_card_reader_name writes; returns "" on a
     * missing file or key.
     */
    public String read_id_card_reader_name() {
        String id_card_reader_name = "";
        String config = "";
        CRUD_txt crud_txt = new CRUD_txt(context);
        config = crud_txt.read_home();

        JSONObject jsonObject_txt = null;
        try {
            jsonObject_txt = new JSONObject(config);
            id_card_reader_name = ""+jsonObject_txt.get("id_card_reader_name");
        } catch (Exception e) {
            Log.d("id_card_reader_name", "e " + e);
        }
        return id_card_reader_name;
    }
    /**
     * Reads id_card_camera_port from home.txt; returns "" on a missing file or key.
     */
    public String read_id_card_camera_port() {
        String id_card_camera_port = "";
        String config = "";
        CRUD_txt crud_txt = new CRUD_txt(context);
        config = crud_txt.read_home();

        JSONObject jsonObject_txt = null;
        try {
            jsonObject_txt = new JSONObject(config);
            id_card_camera_port = ""+jsonObject_txt.get("id_card_camera_port");
        } catch (Exception e) {
            Log.d("id_card_camera_port", "e " + e);
        }
        return id_card_camera_port;
    }
    /**
     * Reads id_card_camera with default "1"; re_create_camera_card writes this key.
     */
    public String read_id_card_camera() {
        String id_card_camera = "1";
        String config = "";
        CRUD_txt crud_txt = new CRUD_txt(context);
        config = crud_txt.read_home();

        JSONObject jsonObject_txt = null;
        try {
            jsonObject_txt = new JSONObject(config);
            id_card_camera = ""+jsonObject_txt.get("id_card_camera");
        } catch (Exception e) {
            Log.d("id_card_camera", "e " + e);
        }
        return id_card_camera;
    }
    /**
     * Completes a keep record that has no online id. It loads the temp-in record of the current
     * offline id, sets its status and card type, saves it back, deletes the keep folder of its
     * slot and goes home. Any failure, including a missing file, also goes home.
     */
    private void re_create_form_data_keep(String status) {
        Log.d("re_create_data_keep","re_create_data_keep");
        String card_type = prefs.getString("card_type","");
        String ROOT = getRoot_sd();
        String offline_iod_id = prefs.getString("offline_iod_id","");
        // The path uses the offline id read from preferences just now, while re_create_form_data
        // writes with the snapshot field; both point to the same folder only when the preference
        // has not changed since construction.
        File Quadetix_temp_offline_iod_id = new File(ROOT + "/Quadetix_temp_in/"+offline_iod_id+"/form_data.txt");
        String file_txt = read_txt(Quadetix_temp_offline_iod_id);

        try {
            JSONObject obj = new JSONObject(file_txt);

            // The slot comes from the stored record, not from preferences, so the keep folder
            // removed below is the one for this record.
            String slot_number = obj.get("slot_number")+"";
            obj.put("status",status);
            obj.put("card_type",card_type);

            re_create_form_data(obj+"");
            // After a successful rewrite the file exists, so the keep data of that slot is removed
            // and the user returns home.
            if (Quadetix_temp_offline_iod_id.exists()) {
                File dir_keep = new File(ROOT + "/Quadetix_keep_data/"+slot_number);
                FileUtils.deleteDirectory(dir_keep);
                BACK_TO_HOME();
            }
        } catch (Exception e) {
            BACK_TO_HOME();
        }
    }
    /**
     * Writes form_data.txt in one of two places and confirms it by reading it back. With only an
     * online id it goes to the in folder under that id; with only an offline id it goes to the
     * temp-in folder under the offline id. Returns true only when the read-back JSON holds
     * non-empty ids and place_id. Every exception ends in false.
     */
    private boolean create(String form_data, String status) {
        String TAG_F = "create";
        File gpxfile = null;

        try {
            String offline_iod_id = prefs.getString("offline_iod_id","");
            String iod_id = prefs.getString("iod_id","");
            String ROOT = getRoot_sd();
            Log.d(TAG_F,"iod_id "+iod_id);
            Log.d(TAG_F,"offline_iod_id "+offline_iod_id);
            // No id of either kind: nothing is written.
            if(offline_iod_id.equals("") && iod_id.equals("")){
                return false;
            }else if(offline_iod_id.equals("")){
                File Quadetix_in_dir = new File(ROOT + "/Quadetix_in");
                if (!Quadetix_in_dir.exists()) {
                    Quadetix_in_dir.mkdirs();
                }
                File Quadetix_in_iod_id_dir = new File(ROOT + "/Quadetix_in/"+iod_id);
                if (!Quadetix_in_iod_id_dir.exists()) {
                    Quadetix_in_iod_id_dir.mkdirs();
                }
                gpxfile = new File(Quadetix_in_iod_id_dir, "form_data.txt");
                FileWriter writer = new FileWriter(gpxfile);
                writer.append(form_data);
                writer.flush();
                writer.close();
                if (gpxfile.exists()) {
                    // A file the writer just created is read again, so a write that produced
                    // nothing usable is reported as a failure instead of being trusted.
                    String file_txt = read_txt(gpxfile);
                    if(file_txt.equals("error") || file_txt.equals("not_found")){
                        return false;
                    }
                    try {
                        JSONObject obj = new JSONObject(file_txt);

                        String check_iod_id = obj.get("iod_id")+"";
                        String check_place_id = obj.get("place_id")+"";
                        // Example: prefs hold iod_id "10" and place_id "", so the file holds
                        // "place_id":"" and this returns false, which makes the caller show the
                        // error dialog.
                        if(check_iod_id.equals("") || check_place_id.equals("")){
                            return false;
                        }else {
                            return true;
                        }
                    } catch (Exception e) {
                        return false;
                    }
                }else {
                    return false;
                }

            }else if(iod_id.equals("")){
                File Quadetix_temp = new File(ROOT + "/Quadetix_temp_in");
                if (!Quadetix_temp.exists()) {
                    Quadetix_temp.mkdirs();
                }
                File Quadetix_temp_offline_iod_id = new File(ROOT + "/Quadetix_temp_in/"+offline_iod_id);
                if (!Quadetix_temp_offline_iod_id.exists()) {
                    Quadetix_temp_offline_iod_id.mkdirs();
                }

                gpxfile = new File(Quadetix_temp_offline_iod_id, "form_data.txt");
                FileWriter writer = new FileWriter(gpxfile);
                writer.append(form_data);
                writer.flush();
                writer.close();
                if (gpxfile.exists()) {
                    String file_txt = read_txt(gpxfile);
                    if(file_txt.equals("error") || file_txt.equals("not_found")){
                        return false;
                    }
                    try {
                        JSONObject obj = new JSONObject(file_txt);

                        String check_offline_iod_id = obj.get("offline_iod_id")+"";
                        String check_place_id = obj.get("place_id")+"";
                        if(check_offline_iod_id.equals("") || check_place_id.equals("")){
                            return false;
                        }else {

                            // Status "77" also writes the keep data for the slot; it happens only
                            // after the temp-in file has been confirmed.
                            if(status.equals("77")){
                                create_keep_data(status);
                            }
                            return true;
                        }
                    } catch (Exception e) {
                        return false;
                    }
                }else {
                    return false;
                }
            }
            // Reached when both ids are set: for example iod_id "10" with offline id "A7" writes
            // nothing and returns false.
            return false;
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * Writes keep_data.txt for the current slot with both ids, the slot, in_datetime, place_id and
     * status, all taken from preferences. Errors are only logged, and create returns true whether
     * or not this write succeeded.
     */
    private void create_keep_data(String status) {
        String TAG_F = "create_keep_data";
        String slot_number = prefs.getString("slot_number","0");
        String iod_id = prefs.getString("iod_id","");
        String offline_iod_id = prefs.getString("offline_iod_id","");
        String in_datetime = prefs.getString("in_datetime","");
        String place_id = prefs.getString("place_id","");
        String ROOT = getRoot_sd();
        File Keep_data_dir = new File(ROOT + "/Quadetix_keep_data");
        if (!Keep_data_dir.exists()) {
            Keep_data_dir.mkdirs();
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("iod_id", iod_id);
            jsonObject.put("offline_iod_id", offline_iod_id);
            jsonObject.put("slot_number", slot_number);
            jsonObject.put("in_datetime", in_datetime);
            jsonObject.put("place_id", place_id);
            jsonObject.put("status", status);

            // One folder per slot number; a later keep on the same slot overwrites its file, and
            // re_create_form_data_keep or delete_slot_from_dir remove the folder.
            File dir = new File(ROOT + "/Quadetix_keep_data/"+slot_number);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File gpxfile = new File(dir, "keep_data.txt");
            FileWriter writer = new FileWriter(gpxfile);
            writer.append(jsonObject+"");
            writer.flush();
            writer.close();
            Log.d(TAG_F, "" + jsonObject);
        } catch (Exception e) {
            Log.d(TAG_F, "" + e);
        }

    }
    /**
     * Moves home.txt to home2.txt, so home.txt no longer exists afterwards and every read_ getter
     * falls back to its default until home.txt is written again.
     */
    public void rename_file() {
        String ROOT = getRoot_sd()+"/Quadetix_config";
        File from = new File(ROOT + "/home.txt");
        File to = new File(ROOT + "/home2.txt");
        if (from.exists()) {
            from.renameTo(to);
        }
    }
    /**
     * Returns true only when config.txt lists at least one form_event_place entry of type "8" and
     * department.txt is missing. A missing or unreadable config.txt leaves the count at 0, so the
     * result is false.
     */
    public boolean check_not_found_file_department() {
        int found_type_8 = 0;
        try {

            String config = read_config();
            JSONObject jsonObject_txt = new JSONObject(config);

            JSONArray result = jsonObject_txt.getJSONArray("form_event_place");

            for (int i = 0; i < result.length(); i++) {
                // An entry without a type key throws and stops the count at the number found so
                // far.
                if(result.getJSONObject(i).getString("type").equals("8")){
                    found_type_8 = found_type_8 + 1;
                }}

        } catch (Exception e) {
            Log.d("Fdepartment", "" + e);
        }
        // The file check runs even when the parse failed; the count decides the result.
        boolean check_file = check_file_department();
        if(found_type_8 > 0 && !check_file){
            return true;
        }else {
            return false;
        }
    }
    /**
     * True when config.txt does not exist; an empty or invalid config.txt still counts as present.
     */
    public boolean check_not_found_file_config() {
        boolean check_file = check_file_config();
        if(!check_file){
            return true;
        }else {
            return false;
        }
    }
    /**
     * True only when home.txt exists and its whole text parses as a JSON object.
     */
    public boolean check_format_file_config() {
        String ROOT_txt = getRoot_sd()+"/Quadetix_config";
        File fileConfig = new File(ROOT_txt + "/home.txt");
        if (fileConfig.exists()) {
            StringBuilder text = new StringBuilder();
            try {
                BufferedReader br = new BufferedReader(new FileReader(fileConfig));
                String line;
                while ((line = br.readLine()) != null) {
                    // Lines are joined with no separator, which cannot change valid JSON because
                    // raw line breaks are only allowed between tokens.
                    text.append(line);
                }
                br.close();
            } catch (IOException e) {

            }
            try {
                JSONObject jsonObject = new JSONObject(text.toString());
                return true;
            } catch (Exception e) {
                return false;
            }
        }else {
            return false;
        }
    }
    /**
     * Copies home.txt to home2.txt and leaves home.txt in place, unlike rename_file, which moves
     * it.
     */
    public void rename_file_config_home2() {
        Log.d("file_config","rename_file_config_home2");
        String ROOT = getRoot_sd()+"/Quadetix_config";
        File from = new File(ROOT + "/home.txt");
        File to = new File(ROOT + "/home2.txt");
        copy(from,to);

    }
    /**
     * Copies src to dst in 1024-byte chunks, replacing dst. Every error is swallowed, so a missing
     * src leaves dst untouched and the caller is not told.
     */
    public void copy(File src, File dst) {
        try {
            InputStream in = new FileInputStream(src);
            try {
                OutputStream out = new FileOutputStream(dst);
                try {
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    // The nested finally blocks close the output and then the input, even when the
                    // copy loop throws.
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {

        }
    }
    /**
     * Moves home2.txt back to home.txt; it does nothing when there is no home2.txt.
     */
    public void rename_file_config_home() {
        Log.d("file_config","rename_file_config_home");
        String ROOT = getRoot_sd()+"/Quadetix_config";
        File from = new File(ROOT + "/home2.txt");
        File to = new File(ROOT + "/home.txt");
        if (from.exists()) {
            from.renameTo(to);
        }
    }
    /**
     * Removes the home2.txt copy when present; a failed delete is not logged.
     */
    public void delete_file_config_home2() {
        String TAG_F = "file_config";
        String ROOT = getRoot_sd()+"/Quadetix_config";
        // Delete file
        File fdelete = new File(ROOT + "/home2.txt");
        if (fdelete.exists()) {
            if (fdelete.delete()) {
                Log.d(TAG_F, "delete_file_config_home2 fdelete.delete() home2.txt");
            }
        }
    }
    /**
     * Replaces home.txt with formResponse. Each re_create_ setter and re_create_home_slot end
     * here, and so do delete_slot_from_txt and re_create_screen. The text is written as given
     * without a JSON check, so a bad value makes every later read_ fall back to its default.
     */
    public void create_file_home(String formResponse) {
        String TAG_F = "file_config";
        Log.d(TAG_F,"create_file_config");
        try {
            String ROOT = getRoot_sd();
            // Delete file
            File fdelete = new File(ROOT + "/Quadetix_config/home.txt");
            // The old file is deleted before writing, so if the write then fails there is no
            // home.txt at all.
            if (fdelete.exists()) {
                if (fdelete.delete()) {
                    Log.d(TAG_F, "fdelete.delete()");
                }
            }

            final File file = new File(ROOT, "Quadetix_config");
            Log.d(TAG_F,""+file.getPath());
            if (!file.exists()) {
                // mkdir creates only this level; the root above it comes from getExternalFilesDir,
                // which creates that folder when it returns one.
                file.mkdir();
            }
            try {
                File gpxfile = new File(file, "home.txt");
                FileWriter writer = new FileWriter(gpxfile);
                writer.append(formResponse);
                writer.flush();
                writer.close();
                if (gpxfile.exists()) {
                    Log.d(TAG_F,"file.exists");
                }
            } catch(Exception e) {
                Log.d(TAG_F,""+e);
            }

        } catch(Exception e) {
            Log.d(TAG_F,""+e);
        }

    }
    /**
     * Returns a fixed Thai message for the case where the department file is missing;
     * text_btn_update_database returns the button label that goes with it.
     */
    public String text_not_found_department_file() {
        String text = "ไม่พบไฟล์ข้อมูลแผนก\n"
                +"โปรดกดปุ่ม\n"
                +"อัพเดทฐานข้อมูล\n"
                +"แล้วเริ่มทำงานใหม่";
        return text;
    }
    public String text_btn_update_database() {
        String text = "อัพเดทฐานข้อมูล";
        return text;
    }
    /**
     * True when department.txt exists in the config folder; its content is not checked.
     */
    public boolean check_file_department() {
        boolean check = false;
        String ROOT = getRoot_sd()+"/Quadetix_config";
        final File file = new File(ROOT + "/department.txt");
        if (file.exists()) {
            check = true;
        }
        return check;
    }
    /**
     * True when config.txt exists in the config folder; its content is not checked.
     */
    public boolean check_file_config() {
        boolean check = false;
        String ROOT = getRoot_sd()+"/Quadetix_config";
        final File file = new File(ROOT + "/config.txt");
        if (file.exists()) {
            check = true;
        }
        return check;
    }
    /**
     * Replaces department.txt with formResponse, deleting the old file first just as
     * create_file_home does for home.txt.
     */
    public void create_file_department(String formResponse) {
        String TAG_F = "file_department";
        Log.d(TAG_F,"create_department");
        try {
            String ROOT = getRoot_sd();
            // Delete file
            File fdelete = new File(ROOT + "/Quadetix_config/department.txt");
            if (fdelete.exists()) {
                if (fdelete.delete()) {
                    Log.d(TAG_F, "fdelete.delete()");
                }
            }

            final File file = new File(ROOT, "Quadetix_config");
            Log.d(TAG_F,""+file.getPath());
            if (!file.exists()) {
                file.mkdir();
            }
            try {
                File gpxfile = new File(file, "department.txt");
                FileWriter writer = new FileWriter(gpxfile);
                writer.append(formResponse);
                writer.flush();
                writer.close();
                if (gpxfile.exists()) {
                    Log.d(TAG_F,"file.exists");
                }
            } catch(Exception e) {
                Log.d(TAG_F,""+e);
            }

        } catch(Exception e) {
            Log.d(TAG_F,""+e);
        }

    }
    /**
     * Replaces config.txt with formResponse, deleting the old file first; re_create_camera_form
     * writes through this method.
     */
    public void create_config(String formResponse) {
        String TAG_F = "file_config";
        Log.d(TAG_F,"create_config");
        try {
            String ROOT = getRoot_sd();
            // Delete file
            File fdelete = new File(ROOT + "/Quadetix_config/config.txt");
            if (fdelete.exists()) {
                if (fdelete.delete()) {
                    Log.d(TAG_F, "fdelete.delete()");
                }
            }

            final File file = new File(ROOT, "Quadetix_config");
            Log.d(TAG_F,""+file.getPath());
            if (!file.exists()) {
                file.mkdir();
            }
            try {
                File gpxfile = new File(file, "config.txt");
                FileWriter writer = new FileWriter(gpxfile);
                writer.append(formResponse);
                writer.flush();
                writer.close();
                if (gpxfile.exists()) {
                    Log.d(TAG_F,"file.exists");
                }
            } catch(Exception e) {
                Log.d(TAG_F,""+e);
            }

        } catch(Exception e) {
            Log.d(TAG_F,""+e);
        }

    }
    /**
     * Overwrites the in-folder form_data.txt of the given id with data. It does not create
     * folders, so it fails with a logged error when create has not made that folder yet.
     */
    public void re_create_quadetix_in_form_data(String iod_id, String data) {
        try {
            File Quadetix_in_iod_id = new File(getRoot_sd() + "/Quadetix_in/"+iod_id+"/form_data.txt");
            FileWriter writer = new FileWriter(Quadetix_in_iod_id);
            writer.append(data);
            writer.flush();
            writer.close();
            Log.d("re_create_quadetix_in", data);
        } catch (Exception e) {
            Log.d("re_create_quadetix_in", ""+e);
        }
    }
    /**
     * Overwrites the temp-in form_data.txt of the offline id snapshot with json_data. It does
     * nothing when that snapshot is empty; mkdir makes only the id folder, so the temp-in folder
     * must already exist.
     */
    public void re_create_form_data(String json_data) {

        if (!offline_iod_id.equals("")) {

            File file_Offline_iod_id = new File(getRoot_sd()+"/Quadetix_temp_in", offline_iod_id);
            if (!file_Offline_iod_id.exists()) {
                file_Offline_iod_id.mkdir();
            }
            try {
                File gpxfile = new File(file_Offline_iod_id, "form_data.txt");
                FileWriter writer = new FileWriter(gpxfile);
                writer.append(json_data);
                writer.flush();
                writer.close();
                Log.d("re_create_form_data", json_data);
            } catch (Exception e) {
                Log.d("re_create_form_data", ""+e);
            }
        }
    }
    /**
     * Sets rotate_view in home.txt and rewrites the file. A missing or unreadable home.txt is left
     * as it is, and an unparseable one is left unchanged because the exception is swallowed.
     */
    public void re_create_screen(String rotate_view) {
        String config = "";
        config = read_home();
        if (config.equals("error") || config.equals("not_found")) {

        } else {
            JSONObject jsonObject_txt = null;
            try {
                jsonObject_txt = new JSONObject(config);
                jsonObject_txt.put("rotate_view", rotate_view);
                create_file_home(jsonObject_txt+"");

            } catch (Exception e) {
            }
        }
    }
    /**
     * Sets qrcode_scan in home.txt; get_qrcode_scan parses it as an int, so a value such as "yes"
     * reads back as 0.
     */
    public void re_create_qrcode_scan(String qrcode_scan) {
        String config = "";
        config = read_home();
        if (config.equals("error") || config.equals("not_found")) {

        } else {
            JSONObject jsonObject_txt = null;
            try {
                jsonObject_txt = new JSONObject(config);
                jsonObject_txt.put("qrcode_scan", qrcode_scan);
                create_file_home(jsonObject_txt+"");

            } catch (Exception e) {
            }
        }
    }
    /**
     * Sets crop_auto in home.txt; get_crop_auto parses it as an int, and create_txt_data stamps
     * that number into each new record.
     */
    public void re_create_crop_auto(String crop_auto) {
        String config = "";
        config = read_home();
        if (config.equals("error") || config.equals("not_found")) {

        } else {
            JSONObject jsonObject_txt = null;
            try {
                jsonObject_txt = new JSONObject(config);
                jsonObject_txt.put("crop_auto", crop_auto);
                create_file_home(jsonObject_txt+"");

            } catch (Exception e) {
            }
        }
    }
    /**
     * Sets id_card_reader_name in home.txt; read_id_card_reader_name returns it.
     */
    public void re_create_id_card_reader_name(String id_card_reader_name) {
        String config = "";
        config = read_home();
        if (config.equals("error") || config.equals("not_found")) {

        } else {
            JSONObject jsonObject_txt = null;
            try {
                jsonObject_txt = new JSONObject(config);
                jsonObject_txt.put("id_card_reader_name", id_card_reader_name);
                create_file_home(jsonObject_txt+"");

            } catch (Exception e) {
            }
        }
    }
    /**
     * Sets flash_on_off in home.txt; read_flash_on_off returns it, with "1" when the key is
     * missing.
     */
    public void re_create_flash_on_off(String flash_on_off) {
        String config = "";
        config = read_home();
        if (config.equals("error") || config.equals("not_found")) {

        } else {
            JSONObject jsonObject_txt = null;
            try {
                jsonObject_txt = new JSONObject(config);
                jsonObject_txt.put("flash_on_off", flash_on_off);
                create_file_home(jsonObject_txt+"");

            } catch (Exception e) {
            }
        }
    }
    /**
     * Sets one_page in home.txt; read_one_page returns it, with "0" when the key is missing.
     */
    public void re_create_one_page(String one_page) {
        String config = "";
        config = read_home();
        if (config.equals("error") || config.equals("not_found")) {

        } else {
            JSONObject jsonObject_txt = null;
            try {
                jsonObject_txt = new JSONObject(config);
                jsonObject_txt.put("one_page", one_page);
                create_file_home(jsonObject_txt+"");

            } catch (Exception e) {
            }
        }
    }
    /**
     * Sets id_card_camera in home.txt; read_id_card_camera returns it, with "1" when the key is
     * missing.
     */
    public void re_create_camera_card(String id_card_camera) {
        String config = "";
        config = read_home();
        if (config.equals("error") || config.equals("not_found")) {

        } else {
            JSONObject jsonObject_txt = null;
            try {
                jsonObject_txt = new JSONObject(config);
                jsonObject_txt.put("id_card_camera", id_card_camera);
                create_file_home(jsonObject_txt+"");

            } catch (Exception e) {
            }
        }
    }
    /**
     * Sets id_card_camera_product_name in home.txt; read_id_card_camera_product_name returns it.
     */
    public void re_create_id_card_camera_product_name(String id_card_camera_product_name) {
        String config = "";
        config = read_home();
        if (config.equals("error") || config.equals("not_found")) {

        } else {
            JSONObject jsonObject_txt = null;
            try {
                jsonObject_txt = new JSONObject(config);
                jsonObject_txt.put("id_card_camera_product_name", id_card_camera_product_name);
                create_file_home(jsonObject_txt+"");

            } catch (Exception e) {
            }
        }
    }
    /**
     * Sets id_card_reader_on_off in home.txt; read_id_card_reader_on_off returns it.
     */
    public void re_create_card_reader_on_off(String id_card_reader_on_off) {
        String config = "";
        config = read_home();
        if (config.equals("error") || config.equals("not_found")) {

        } else {
            JSONObject jsonObject_txt = null;
            try {
                jsonObject_txt = new JSONObject(config);
                jsonObject_txt.put("id_card_reader_on_off", id_card_reader_on_off);
                create_file_home(jsonObject_txt+"");

            } catch (Exception e) {
            }
        }
    }
    /**
     * this setter edits home.txt through create_file_home, where read_cam_form reads it
     */
    public void re_create_cam_form(String cam_form) {
        String config = "";
        config = read_home();
        if (config.equals("error") || config.equals("not_found")) {

        } else {
            JSONObject jsonObject_txt = null;
            try {
                jsonObject_txt = new JSONObject(config);
                jsonObject_txt.put("cam_form", cam_form);
                create_file_home(jsonObject_txt+"");

            } catch (Exception e) {
            }
        }
    }
    /**
     * Sets cam_out in home.txt and rewrites the file, with the same rules for a missing,
     * unreadable or invalid file as the other setters.
     */
    public void re_create_cam_out(String cam_out) {
        String config = "";
        config = read_home();
        if (config.equals("error") || config.equals("not_found")) {

        } else {
            JSONObject jsonObject_txt = null;
            try {
                jsonObject_txt = new JSONObject(config);

                jsonObject_txt.put("cam_out", cam_out);
                create_file_home(jsonObject_txt+"");

            } catch (Exception e) {
            }
        }
    }
    /**
     * Sets cam_out_product_name in home.txt; read_cam_out_product_name returns it.
     */
    public void re_create_cam_out_product_name(String cam_out_product_name) {
        String config = "";
        config = read_home();
        if (config.equals("error") || config.equals("not_found")) {

        } else {
            JSONObject jsonObject_txt = null;
            try {
                jsonObject_txt = new JSONObject(config);
                jsonObject_txt.put("cam_out_product_name", cam_out_product_name);
                create_file_home(jsonObject_txt+"");

            } catch (Exception e) {
            }
        }
    }
    /**
     * Sets read_card in home.txt and logs the full updated settings before writing.
     */
    public void re_create_read_card(String read_card) {
        String config = "";
        config = read_home();
        if (config.equals("error") || config.equals("not_found")) {

        } else {
            JSONObject jsonObject_txt = null;
            try {
                jsonObject_txt = new JSONObject(config);
                jsonObject_txt.put("read_card", read_card);
                Log.d("home_setting", ""+jsonObject_txt);
                create_file_home(jsonObject_txt+"");

            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads process from home.txt; returns "" on a missing file or key. delete_slot_from_dir
     * checks a preference of the same name, not this file value.
     */
    public String read_process() {
        String process = "";
        String config = "";
        CRUD_txt crud_txt = new CRUD_txt(context);
        config = crud_txt.read_home();

        JSONObject jsonObject_txt = null;
        try {
            jsonObject_txt = new JSONObject(config);
            process = ""+jsonObject_txt.get("process");
        } catch (Exception e) {
            Log.d("process", "e " + e);
        }
        return process;
    }
    /**
     * Reads print from home.txt; returns "" on a missing file or key.
     */
    public String read_print() {
        String print = "";
        String config = "";
        CRUD_txt crud_txt = new CRUD_txt(context);
        config = crud_txt.read_home();

        JSONObject jsonObject_txt = null;
        try {
            jsonObject_txt = new JSONObject(config);
            print = ""+jsonObject_txt.get("print");
        } catch (Exception e) {
            Log.d("print", "e " + e);
        }
        return print;
    }
    /**
     * Reads printer_mac from home.txt; returns "" on a missing file or key.
     */
    public String read_printer_mac() {
        String printer_mac = "";
        String config = "";
        CRUD_txt crud_txt = new CRUD_txt(context);
        config = crud_txt.read_home();

        JSONObject jsonObject_txt = null;
        try {
            jsonObject_txt = new JSONObject(config);
            printer_mac = ""+jsonObject_txt.get("printer_mac");
        } catch (Exception e) {
            Log.d("printer_mac", "e " + e);
        }
        return printer_mac;
    }
    /**
     * Reads cam_form from home.txt; returns "" on a missing file or key.
     */
    public String read_cam_form() {
        String cam_form = "";
        String config = "";
        CRUD_txt crud_txt = new CRUD_txt(context);
        config = crud_txt.read_home();

        JSONObject jsonObject_txt = null;
        try {
            jsonObject_txt = new JSONObject(config);
            cam_form = ""+jsonObject_txt.get("cam_form");
        } catch (Exception e) {
            Log.d("cam_form", "e " + e);
        }
        return cam_form;
    }
    /**
     * Reads one_page with default "0".
     */
    public String read_one_page() {
        String one_page = "0";
        String config = "";
        CRUD_txt crud_txt = new CRUD_txt(context);
        config = crud_txt.read_home();

        JSONObject jsonObject_txt = null;
        try {
            jsonObject_txt = new JSONObject(config);
            one_page = ""+jsonObject_txt.get("one_page");
        } catch (Exception e) {
            Log.d("one_page", "e " + e);
        }
        return one_page;
    }
    /**
     * The default is the four-letter text "null", the same text a JSON null value gives through
     * the concatenation below, so callers see one value for both a missing key and a null key.
     */
    public String read_slip_header() {
        String slip_header = "null";
        String config = "";
        CRUD_txt crud_txt = new CRUD_txt(context);
        config = crud_txt.read_home();

        JSONObject jsonObject_txt = null;
        try {
            jsonObject_txt = new JSONObject(config);
            slip_header = ""+jsonObject_txt.get("slip_header");
        } catch (Exception e) {
            Log.d("slip_header", "e " + e);
        }
        return slip_header;
    }
    /**
     * Reads flash_on_off with default "1"; the local is named cam_form but holds the flash value.
     */
    public String read_flash_on_off() {
        String cam_form = "1";
        String config = "";
        CRUD_txt crud_txt = new CRUD_txt(context);
        config = crud_txt.read_home();

        JSONObject jsonObject_txt = null;
        try {
            jsonObject_txt = new JSONObject(config);
            cam_form = ""+jsonObject_txt.get("flash_on_off");
        } catch (Exception e) {
            Log.d("flash_on_off", "e " + e);
        }
        return cam_form;
    }
    /**
     * Reads camera_preview_yv12_on_off with default "1".
     */
    public String read_camera_preview_yv12_on_off() {
        String camera_preview_yv12_on_off = "1";
        String config = "";
        CRUD_txt crud_txt = new CRUD_txt(context);
        config = crud_txt.read_home();

        JSONObject jsonObject_txt = null;
        try {
            jsonObject_txt = new JSONObject(config);
            camera_preview_yv12_on_off = ""+jsonObject_txt.get("camera_preview_yv12_on_off");
        } catch (Exception e) {
            Log.d("yv12_on_off", "e " + e);
        }
        return camera_preview_yv12_on_off;
    }
    /**
     * Reads qr_print_on_off with default "1".
     */
    public String read_qr_print_on_off() {
        String qr_print_on_off = "1";
        String config = "";
        CRUD_txt crud_txt = new CRUD_txt(context);
        config = crud_txt.read_home();

        JSONObject jsonObject_txt = null;
        try {
            jsonObject_txt = new JSONObject(config);
            qr_print_on_off = ""+jsonObject_txt.get("qr_print_on_off");
        } catch (Exception e) {
            Log.d("qr_print_on_off", "e " + e);
        }
        return qr_print_on_off;
    }
    /**
     * The four tail_order_ getters default to "1", "2", "3" and "4" for the stamp, remark, visitor
     * and guard items, so without home.txt they give that order.
     */
    public String tail_order_sign_stamp() {
        String tail_order_sign_stamp = "1";
        String config = "";
        CRUD_txt crud_txt = new CRUD_txt(context);
        config = crud_txt.read_home();

        JSONObject jsonObject_txt = null;
        try {
            jsonObject_txt = new JSONObject(config);
            tail_order_sign_stamp = ""+jsonObject_txt.get("tail_order_sign_stamp");
        } catch (Exception e) {
            Log.d("tail_order_sign_stamp", "e " + e);
        }
        return tail_order_sign_stamp;
    }
    /**
     * Default position "2" when home.txt or the key is missing.
     */
    public String tail_order_print_remark() {
        String tail_order_print_remark = "2";
        String config = "";
        CRUD_txt crud_txt = new CRUD_txt(context);
        config = crud_txt.read_home();

        JSONObject jsonObject_txt = null;
        try {
            jsonObject_txt = new JSONObject(config);
            tail_order_print_remark = ""+jsonObject_txt.get("tail_order_print_remark");
        } catch (Exception e) {
            Log.d("tail_order_print_remark", "e " + e);
        }
        return tail_order_print_remark;
    }
    /**
     * Default position "3" when home.txt or the key is missing.
     */
    public String tail_order_visitor_sign() {
        String tail_order_visitor_sign = "3";
        String config = "";
        CRUD_txt crud_txt = new CRUD_txt(context);
        config = crud_txt.read_home();

        JSONObject jsonObject_txt = null;
        try {
            jsonObject_txt = new JSONObject(config);
            tail_order_visitor_sign = ""+jsonObject_txt.get("tail_order_visitor_sign");
        } catch (Exception e) {
            Log.d("tail_order_visitor_sign", "e " + e);
        }
        return tail_order_visitor_sign;
    }
    /**
     * Default position "4" when home.txt or the key is missing.
     */
    public String tail_order_guard_sign() {
        String tail_order_guard_sign = "4";
        String config = "";
        CRUD_txt crud_txt = new CRUD_txt(context);
        config = crud_txt.read_home();

        JSONObject jsonObject_txt = null;
        try {
            jsonObject_txt = new JSONObject(config);
            tail_order_guard_sign = ""+jsonObject_txt.get("tail_order_guard_sign");
        } catch (Exception e) {
            Log.d("tail_order_guard_sign", "e " + e);
        }
        return tail_order_guard_sign;
    }
    /**
     * Updates config.txt, not home.txt: each form_event_place entry whose fepro_id equals the
     * argument is replaced by a FormModel built from nine of its fields plus the new camera name.
     * The replacement is a new object, not a merge. If any matched entry lacks one of those
     * fields, the whole update stops and config.txt is left as it was.
     */
    public void re_create_camera_form(String fepro_id, String cam_product_name) {
        String TAG = "re_create_camera_form";
        String config = "";
        config = read_config();

        if (config.equals("error") || config.equals("not_found")) {
        }else {
            try {
                JSONObject jsonObject_txt = new JSONObject(config);
                JSONArray result = jsonObject_txt.getJSONArray("form_event_place");

                final Gson gson = new Gson();

                // Every matching entry is replaced, not only the first.
                for (int i = 0; i < result.length(); i++) {

                    if(result.getJSONObject(i).getString("fepro_id").equals(fepro_id)){
                        final FormModel formModel = new FormModel(
                                ""+result.getJSONObject(i).getString("fepro_id"),
                                ""+result.getJSONObject(i).getString("place_id"),
                                ""+result.getJSONObject(i).getString("order"),
                                ""+result.getJSONObject(i).getString("form_type"),
                                result.getJSONObject(i).getString("header")+"",
                                ""+result.getJSONObject(i).getString("type"),
                                ""+result.getJSONObject(i).getString("lock"),
                                ""+result.getJSONObject(i).getString("enable_disable"),
                                ""+result.getJSONObject(i).getString("keyboard_type"),
                                cam_product_name,
                                "",
                                ""
                        );
                        // Gson turns the model into JSON text, which is parsed back so it can be
                        // stored in the org.json array at the same index.
                        String data2 = gson.toJson(formModel);
                        JSONObject obj2 = new JSONObject(data2);
                        result.put(i, obj2);

                    }
                }
                Log.d(TAG, ""+result);

                jsonObject_txt.put("form_event_place", result);

                // The whole config is written back, including the entries that did not match.
                create_config(jsonObject_txt+"");

            } catch (Exception e) {
                Log.d(TAG, ""+e);
            }
        }
    }

    /**
     * Rebuilds home.txt with load_keep, load_slot_number_home and load_slot_number normalised
     * through Keep and SlotModel; each entry keeps only selected fields and the rest are set to
     * "0" or "". All four scalar keys must exist, or the method stops without writing.
     */
    public void re_create_home_slot(JSONObject jsonObject) {
        String TAG = "re_create_home_slot";
        String config = "";
        config = read_home();

        if (config.equals("error") || config.equals("not_found")) {
        }else {
            try {
                JSONObject jsonObject_txt = new JSONObject(config);
                JSONArray load_keep = jsonObject_txt.getJSONArray("load_keep");
                JSONArray load_slot_number_home = jsonObject_txt.getJSONArray("load_slot_number_home");
                JSONArray load_slot_number = jsonObject_txt.getJSONArray("load_slot_number");
                // These values are read as text and put back as text, so a count_keep stored as
                // the number 3 becomes "3".
                String success_playstore_update = ""+jsonObject_txt.get("success_playstore_update");
                String playstore_update = ""+jsonObject_txt.get("playstore_update")+"";
                String count_keep = ""+jsonObject_txt.get("count_keep")+"";
                String versionapp = ""+jsonObject_txt.get("versionapp");

                final Gson gson_load_keep = new Gson();

                for (int i = 0; i < load_keep.length(); i++) {

                    // Each keep entry keeps its id, slot, in_datetime, place and status; the
                    // second argument becomes "" and the last one "0" in every rebuilt entry.
                    final Keep keep = new Keep(
                            ""+load_keep.getJSONObject(i).getString("iod_id"),
                            "",
                            ""+load_keep.getJSONObject(i).getString("slot_number"),
                            ""+load_keep.getJSONObject(i).getString("in_datetime"),
                            ""+load_keep.getJSONObject(i).getString("place_id"),
                            ""+load_keep.getJSONObject(i).getString("status"),
                            "0"
                    );
                    String data = gson_load_keep.toJson(keep);
                    JSONObject obj = new JSONObject(data);
                    // Replacing the entry at the same index keeps the list's order and length.
                    load_keep.put(i, obj);
                }

                final Gson gson_load_slot_number_home = new Gson();

                for (int i = 0; i < load_slot_number_home.length(); i++) {

                    // Slot entries keep slot_number, iod_id and in_datetime; the remaining
                    // constructor values are reset the same way for every entry.
                    final SlotModel slotModel = new SlotModel(
                            ""+load_slot_number_home.getJSONObject(i).getString("slot_number"),
                            ""+load_slot_number_home.getJSONObject(i).getString("iod_id"),
                            ""+load_slot_number_home.getJSONObject(i).getString("in_datetime"),
                            "0",
                            "",
                            "",
                            ""
                    );
                    String data = gson_load_slot_number_home.toJson(slotModel);
                    JSONObject obj = new JSONObject(data);
                    load_slot_number_home.put(i, obj);

                }

                final Gson gson_load_slot_number = new Gson();

                for (int i = 0; i < load_slot_number.length(); i++) {

                    final SlotModel slotModel = new SlotModel(
                            ""+load_slot_number.getJSONObject(i).getString("slot_number"),
                            ""+load_slot_number.getJSONObject(i).getString("iod_id"),
                            ""+load_slot_number.getJSONObject(i).getString("in_datetime"),
                            "0",
                            "",
                            "",
                            ""
                    );
                    String data = gson_load_slot_number.toJson(slotModel);
                    JSONObject obj = new JSONObject(data);
                    load_slot_number.put(i, obj);

                }

                jsonObject_txt.put("load_keep", load_keep);
                jsonObject_txt.put("load_slot_number_home", load_slot_number_home);
                jsonObject_txt.put("load_slot_number", load_slot_number);
                jsonObject_txt.put("success_playstore_update", success_playstore_update);
                jsonObject_txt.put("playstore_update", playstore_update);
                jsonObject_txt.put("count_keep", count_keep);
                jsonObject_txt.put("versionapp", versionapp);

                // Written only after all three lists and the scalars have been rebuilt, so a
                // failure part-way leaves home.txt untouched.
                create_file_home(jsonObject_txt+"");

            } catch (Exception e) {
                Log.d(TAG, ""+e);
            }
        }
    }
    /**
     * Returns the temp-in form_data.txt of the offline id snapshot, with '\n' after each line. It
     * returns the marker "not_found" when the file is absent and "error" when reading fails.
     */
    public String read_form_data() {
        String ROOT = getRoot_sd() + "/Quadetix_temp_in/"+offline_iod_id;
        File file = new File(ROOT, "form_data.txt");
        if (file.exists()) {
            StringBuilder text = new StringBuilder();
            // try-with-resources closes the reader even when readLine throws.
            try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                String line;
                while ((line = br.readLine()) != null) {
                    text.append(line);
                    text.append('\n');
                }
                return text.toString();
            } catch (IOException e) {
                Log.d("read_form_data", "e " + e.toString());
                return "error";
            }
        } else {
            return "not_found";
        }
    }
    /**
     * Returns the raw text of home.txt with the same markers and line endings as read_home.
     */
    public String read_load_home() {
        String ROOT = getRoot_sd() + "/Quadetix_config/home.txt";
        File file = new File(ROOT);
        if (file.exists()) {
            StringBuilder text = new StringBuilder();
            try {
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line;
                while ((line = br.readLine()) != null) {
                    text.append(line);
                    text.append('\n');
                }
                br.close();
                return text.toString();
            } catch (IOException e) {
                Log.d("read_form_data", "e " + e.toString());
                return "error";
            }
        } else {
            return "not_found";
        }
    }
    /**
     * Reads carpark_onoff and returns "1" when it cannot. The markers from read_home are not JSON,
     * so they fail with JSONException and reach the catch.
     */
    public String read_carpark_on_off() {
        String carpark_onoff = "1";
        JSONObject jsonObject_txt = null;
        try {
            jsonObject_txt = new JSONObject(read_home());

            carpark_onoff = ""+jsonObject_txt.get("carpark_onoff");

        } catch (JSONException e) {
            carpark_onoff = "1";
        }
        return carpark_onoff;
    }
    /**
     * Returns config.txt text with '\n' after each line, or the marker "not_found" or "error".
     */
    public String read_config() {
        String ROOT = getRoot_sd() + "/Quadetix_config/config.txt";
        File file = new File(ROOT);
        if (file.exists()) {
            StringBuilder text = new StringBuilder();
            try {
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line;
                while ((line = br.readLine()) != null) {
                    text.append(line);
                    text.append('\n');
                }
                br.close();
                return text.toString();
            } catch (IOException e) {
                Log.d("read_form_data", "e " + e.toString());
                return "error";
            }
        } else {
            return "not_found";
        }
    }
    /**
     * Every read_ getter and re_create_ setter goes through this. Because '\n' is added after
     * every line, file content can never be exactly "error" or "not_found", so those markers stay
     * distinct from real text; an empty file returns "".
     */
    public String read_home() {
        String ROOT = getRoot_sd() + "/Quadetix_config/home.txt";
        File file = new File(ROOT);
        if (file.exists()) {
            StringBuilder text = new StringBuilder();
            try {
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line;
                while ((line = br.readLine()) != null) {
                    text.append(line);
                    text.append('\n');
                }
                br.close();
                return text.toString();
            } catch (IOException e) {
                Log.d("read_form_data", "e " + e.toString());
                return "error";
            }
        } else {
            return "not_found";
        }
    }
    /**
     * Removes home.txt when present; every read_ getter then returns its default.
     */
    public void delete_home() {
        String ROOT = getRoot_sd() + "/Quadetix_config/home.txt";
        File file = new File(ROOT);
        if (file.exists()) {
            file.delete();
        }
    }
    /**
     * Removes config.txt when present; check_not_found_file_config then returns true.
     */
    public void delete_config() {
        String ROOT = getRoot_sd() + "/Quadetix_config/config.txt";
        File file = new File(ROOT);
        if (file.exists()) {
            file.delete();
        }
    }
    /**
     * Returns department.txt text with '\n' after each line, or the marker "not_found" or "error".
     */
    public String read_department() {
        String ROOT = getRoot_sd() + "/Quadetix_config/department.txt";
        File file = new File(ROOT);
        if (file.exists()) {
            StringBuilder text = new StringBuilder();
            try {
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line;
                while ((line = br.readLine()) != null) {
                    text.append(line);
                    text.append('\n');
                }
                br.close();
                return text.toString();
            } catch (IOException e) {
                Log.d("read_department", "e " + e.toString());
                return "error";
            }
        } else {
            return "not_found";
        }
    }
    /**
     * Removes department.txt when present; check_file_department then returns false.
     */
    public void delete_department() {
        String ROOT = getRoot_sd() + "/Quadetix_config/department.txt";
        File file = new File(ROOT);
        if (file.exists()) {
            file.delete();
        }
    }
    /**
     * Builds a smaller JSON object from five keys of home.txt and returns it as text. Every
     * failure, including a missing file or any of the five keys being absent, returns "".
     */
    public String read_json_form() {
        Log.d("read_json_form","read_json_form");
        String ROOT = getRoot_sd() + "/Quadetix_config/home.txt";
        File file = new File(ROOT);
        if (file.exists()) {
            StringBuilder text = new StringBuilder();
            try {
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line;
                while ((line = br.readLine()) != null) {
                    text.append(line);
                    text.append('\n');
                }
                br.close();
                Log.d("read_json_form",text.toString());
                try {
                    JSONObject jsonObject = new JSONObject(text.toString());

                    // Example: with form_event_place [] and the other four keys holding [1], this
                    // gives {"form_event_place": [],"form_event_place_list_type4": [1],...}; the
                    // values are inserted as their JSON text.
                    String json_form = "{\"form_event_place\": "+jsonObject.get("form_event_place")
                            +",\"form_event_place_list_type4\": "+jsonObject.get("form_event_place_list_type4")
                            +",\"form_event_place_list_type2\": "+jsonObject.get("form_event_place_list_type2")
                            +",\"z_car_brand\": "+jsonObject.get("z_car_brand")
                            +",\"form_event_place_list_type5\": "+jsonObject.get("form_event_place_list_type5")
                            +"}";
                    return json_form;
                } catch (JSONException e) {
                }
                return "";
            } catch (IOException e) {
                Log.d("read_form_data", "e " + e.toString());
                return "";
            }
        } else {
            return "";
        }
    }
    /**
     * Reads any file as lines joined by '\n', returning "not_found" for a missing file and "error"
     * on a read failure; create checks those markers before parsing.
     */
    public String read_txt(File file) {
        if (file.exists()) {
            StringBuilder text = new StringBuilder();
            try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                String line;
                while ((line = br.readLine()) != null) {
                    text.append(line);
                    text.append('\n');
                }
                return text.toString();
            } catch (IOException e) {
                Log.d("read_form_data", "e " + e.toString());
                return "error";
            }
        } else {
            return "not_found";
        }
    }
    /**
     * Stores the card_type preference into the temp-in record of the offline id snapshot; nothing
     * happens when that record is missing or unreadable.
     */
    public void insert_type_card_txt() {
        String card_type = prefs.getString("card_type","");
        String data = read_form_data();
        if (data.equals("error") || data.equals("not_found")) {
        }else {
            try {
                JSONObject jsonObject_txt = new JSONObject(data);
                jsonObject_txt.put("card_type", card_type);
                re_create_form_data(jsonObject_txt+"");
            } catch (Exception e) {
                Log.d("insert_type_card_txt", ""+e);
            }
        }
    }
    /**
     * Adds card_type and the current offline id to the form_data preference. It acts only when
     * both card_type and form_data are non-empty, so an empty form is never turned into a JSON
     * object here.
     */
    public void insert_type_card_form_data_session() {
        String card_type = prefs.getString("card_type","");
        String offline_iod_id = prefs.getString("offline_iod_id","");
        String form_data = prefs.getString("form_data","");
        Log.d("insert_type_cardsession", "card_type "+card_type);
        Log.d("insert_type_cardsession", "form_data "+form_data);
        if(!card_type.equals("") && !form_data.equals("")){
            try {
                JSONObject jsonObject = new JSONObject(form_data);
                jsonObject.put("card_type",card_type);
                jsonObject.put("offline_iod_id",offline_iod_id);
                // The old value is removed and committed first, then the merged form is put and
                // committed in a second step.
                editor.remove("form_data").commit();
                editor.putString("form_data",jsonObject+"");
                editor.commit();

            } catch (Exception e) {
                Log.d("insert_type_card", ""+e);
            }
        }
    }
    /**
     * Writes json_data to path/name, creating the last folder of path if needed. The parent of
     * path must exist, because mkdir makes one level only.
     */
    public void create_txt_file( String json_data, String path, String name) {

        File file_Offline_iod_id = new File(path);
        if (!file_Offline_iod_id.exists()) {
            file_Offline_iod_id.mkdir();
        }
        try {
            File gpxfile = new File(file_Offline_iod_id, name);
            FileWriter writer = new FileWriter(gpxfile);
            writer.append(json_data);
            writer.flush();
            writer.close();
            Log.d("create_txt_file", json_data);
        } catch (Exception e) {
            Log.d("create_txt_file", ""+e);
        }
    }
    /**
     * Writes json_data to the exact file path and creates no folders, so a missing parent fails
     * with a logged error.
     */
    public void create_txt_file( String json_data, String path) {
        try {
            File gpxfile = new File(path);
            FileWriter writer = new FileWriter(gpxfile);
            writer.append(json_data);
            writer.flush();
            writer.close();
            Log.d("create_txt_file", json_data);
        } catch (Exception e) {
            Log.d("create_txt_file", ""+e);
        }
    }
    /**
     * Copies a file through FileChannel, creating the parent folders and the target first. IO
     * errors are thrown to the caller, unlike copy above, which swallows them.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        if(!destFile.getParentFile().exists())
            destFile.getParentFile().mkdirs();

        if(!destFile.exists()) {
            destFile.createNewFile();
        }

        FileChannel source = null;
        FileChannel destination = null;

        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            // transferFrom copies source.size() bytes starting at position 0 of the target; the
            // output stream has already truncated the target, so no old bytes remain after the
            // copy.
            destination.transferFrom(source, 0, source.size());
        } finally {
            if(source != null) {
                source.close();
            }
            if(destination != null) {
                destination.close();
            }
        }
    }
    /**
     * Writes the check-out record to temp-out/<id>/form_data.txt, naming the folder after the
     * offline id when there is one and after the online id otherwise. mOutTime_api becomes
     * out_datetime, and in_datetime is always written empty.
     */
    public void create_out_txt(String mOutTime_api) {

        try {
            String offline_iod_id = prefs.getString("offline_iod_id", "");
            String iod_id = prefs.getString("iod_id", "");
            String place_id = prefs.getString("place_id", "");

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date_out = new Date();
            sdf.format(date_out);

            JSONObject jsonObject = new JSONObject();
            try {

                String h_m_show = prefs.getString("carpark_h_m_show", "");
                String free = prefs.getString("carpark_free", "");
                String hour = prefs.getString("carpark_hour", "");
                String hour_text = prefs.getString("carpark_hour_text", "");
                String cal_money = prefs.getString("carpark_cal_money", "");
                String pay = prefs.getString("carpark_pay", "");
                String discount = prefs.getString("carpark_discount", "");
                String carpark_type = prefs.getString("carpark_carpark_type", "");
                String carpark_profile_name = prefs.getString("carpark_carpark_profile_name", "");
                String carpark_standard_cal_type = prefs.getString("carpark_standard_cal_type", "");
                String carpark_standard_free = prefs.getString("carpark_standard_free", "");
                String carpark_standard_card_lost = prefs.getString("carpark_monney_card_lost", "");
                String carpark_standrad_coupon = prefs.getString("carpark_coupon_name", "");
                String out_remark = prefs.getString("text_remark_out", "");

                jsonObject.put("place_id", place_id);
                jsonObject.put("iod_id", iod_id);
                jsonObject.put("in_datetime", "");
                String slot_number = prefs.getString("slot_number", "");
                jsonObject.put("out_datetime", mOutTime_api);
                jsonObject.put("out_remark", out_remark);

                // The carpark fee fields are included only when a calculated amount exists;
                // otherwise the record holds only the ids, the times, the remark, the slot and the
                // mode.
                if (!cal_money.equals("")) {
                    jsonObject.put("h_m_show", h_m_show);
                    jsonObject.put("free", free);
                    jsonObject.put("hour", hour);
                    jsonObject.put("hour_text", hour_text);
                    jsonObject.put("cal_money", cal_money);
                    jsonObject.put("pay", pay);
                    jsonObject.put("discount", discount);
                    jsonObject.put("carpark_type", carpark_type);
                    jsonObject.put("carpark_profile_name", carpark_profile_name);
                    jsonObject.put("carpark_standard_cal_type", carpark_standard_cal_type);
                    jsonObject.put("carpark_standard_free", carpark_standard_free);
                    jsonObject.put("carpark_standard_card_lost", carpark_standard_card_lost);
                    jsonObject.put("carpark_standrad_coupon", carpark_standrad_coupon);
                }
                // An empty slot preference is written as "0", the same no-slot value
                // create_txt_data uses.
                if (!slot_number.equals("")) {
                    jsonObject.put("slot_number", slot_number+"");
                }else {
                    jsonObject.put("slot_number", "0");
                }
                jsonObject.put("offline_iod_id", offline_iod_id);
                // Example: offline id "A7" gives offline_mode "1" and the folder name A7; no
                // offline id gives "0" and the folder is named after iod_id.
                if (offline_iod_id.equals("")) {
                    jsonObject.put("offline_mode", "0");
                } else {
                    jsonObject.put("offline_mode", "1");
                }
            } catch (JSONException e) {
                Log.d("create_out_txt", "" + e);
            }
            // The file is written even when a put above threw, so it then holds only the keys set
            // before the failure.
            String ROOT = getRoot_sd();
            File file = new File(ROOT, "Quadetix_temp_out");
            if (!file.exists()) {
                // mkdir creates only the temp-out folder; the root above it already exists.
                file.mkdir();
            }
            File file_Offline_iod_id = null;
            if (offline_iod_id.equals("")) {
                file_Offline_iod_id = new File(ROOT + "/Quadetix_temp_out", iod_id);
            } else {
                file_Offline_iod_id = new File(ROOT + "/Quadetix_temp_out", offline_iod_id);
            }

            if (!file_Offline_iod_id.exists()) {
                file_Offline_iod_id.mkdir();
            }
            try {
                File gpxfile = new File(file_Offline_iod_id, "form_data.txt");
                FileWriter writer = new FileWriter(gpxfile);
                writer.append("" + jsonObject);
                writer.flush();
                writer.close();
            } catch (Exception e) {
                Log.d("create_out_txt", "" + e);
            }
        } catch (Exception e) {
            Log.d("create_out_txt", ""+e);
        }
    }
    /**
     * Removes one entry whose slot_number equals the argument from load_slot_number in home.txt
     * and rewrites the file, even when nothing matched. An empty argument does nothing.
     */
    public void delete_slot_from_txt(String data_slot_number) {
        Log.d("CRUD_delete_slot", "delete_slot_from_txt "+data_slot_number);
        if (!data_slot_number.equals("")) {
            String json_str = read_home();
            try {
                if (json_str.equals("error") || json_str.equals("not_found")) {
                } else {
                    JSONObject jsonObject = new JSONObject(json_str);
                    JSONArray result = jsonObject.getJSONArray("load_slot_number");
                    int index_del = 0;
                    int found = 0;
                    Log.d("delete_slot_from_txt", ""+result);
                    // Each match overwrites index_del, so only the last match goes: for slots
                    // ["3","5","3"] and argument "3", index 2 is removed and the first "3" stays.
                    for (int i = 0; i < result.length(); i++) {
                        String x = ""+result.getJSONObject(i).getString("slot_number");
                        Log.d("CRUD_delete_slot","x "+x);
                        if (x.equals(data_slot_number)) {
                            Log.d("CRUD_delete_slot","index_del "+index_del);
                            index_del = i;
                            found = found + 1;
                        }
                    }
                    if(found > 0){
                        result.remove(index_del);
                    }

                    // The list is put back and home.txt rewritten even when no entry matched,
                    // which leaves the content unchanged.
                    jsonObject.put("load_slot_number", result);

                    Log.d("CRUD_delete_slot", "jsonObject " +jsonObject);
                    Log.d("delete_slot_from_txt", ""+jsonObject);
                    create_file_home(jsonObject+"");

                }
            } catch (Exception e) {

            }
        }

    }
    /**
     * Returns "1" when the temp-in folder has at least one subfolder, meaning a pending offline
     * record, and "0" otherwise; loose files there are not counted.
     */
    public String get_temp_in() {
        int count_file = 0;
        File directory = new File(getRoot_sd()+"/Quadetix_temp_in");
        if (directory.isDirectory()) {
            File[] fList = directory.listFiles();
            if(fList != null) {
                for (File file : fList) {
                    if (!file.isFile()) {
                        if (file.isDirectory()) {
                            count_file = count_file + 1;
                        }
                    }
                }
            }
        }
        String temp_in = "";
        if(count_file > 0){
            temp_in = "1";
        }else {
            temp_in = "0";
        }
        return temp_in;
    }
    /**
     * Deletes the slot-data and keep-data folders of a slot. It then reloads the offline id
     * snapshot and, for process "2", "3" or "4", deletes every slot-data folder whose record
     * carries that offline id.
     */
    public void delete_slot_from_dir(String data_slot_number) {
        Log.d("CRUD_delete_slot", "delete_slot_from_dir "+data_slot_number);
        if(!data_slot_number.equals("")) {
            String ROOT = getRoot_sd();
            File dir_delete = new File(ROOT+"/Quadetix_slot_data/"+data_slot_number);
            File dir_delete_2 = new File(ROOT+"/Quadetix_keep_data/"+data_slot_number);
            try {
                if (dir_delete.isDirectory()) {
                    FileUtils.deleteDirectory(dir_delete);
                }
                if (dir_delete_2.isDirectory()) {
                    FileUtils.deleteDirectory(dir_delete_2);
                }
            } catch (Exception e) {
                Log.d("delete_slot_from_dir", "" + e);
            }
        }
        // This is the only place the snapshot field is refreshed after construction; later
        // read_form_data and re_create_form_data calls use the new value.
        offline_iod_id = prefs.getString("offline_iod_id","");
        String process = prefs.getString("process","");
        Log.d("CRUD_delete_slot", "process "+process);
        Log.d("CRUD_delete_slot", "offline_iod_id "+offline_iod_id);
        if (process.equals("2") || process.equals("3") || process.equals("4")) {
            if (!offline_iod_id.equals("")) {
                delete_slot_dir_from_qr(offline_iod_id);
            }
        }
    }
    /**
     * Prunes a temp folder: loose files are deleted at once, subfolders without form_data.txt are
     * deleted, and subfolders with one are deleted only when more than 72 hours old. Age is the
     * subfolder's own modification time, not that of form_data.txt.
     */
    public void delete_temp_in(String path) {
        Log.d("delete_temp",path);
        File directory = new File(path);
        if (directory.isDirectory()) {
            File[] fList = directory.listFiles();
            if(fList != null) {
                for (File file : fList) {
                    if (file.isFile()) {
                        Log.d("TEST_TIME","เจอไฟล์ ลบไฟล์ "+file.getName());
                        file.delete();
                    } else if (file.isDirectory()) {
                        int check_form_data = 0;
                        File[] list = file.listFiles();
                        // A subfolder that cannot be listed makes listFiles return null, and this
                        // loop then throws.
                        for (int j = 0; j < list.length; j++) {
                            if (list[j].getName().equals("form_data.txt")) {
                                check_form_data = check_form_data + 1;
                            }
                        }
                        if (check_form_data == 0) {
                            try {
                                FileUtils.deleteDirectory(file);
                                Log.d("TEST_TIME", "ลบโฟลเดอร์ " + file.getName());
                            } catch (IOException e) {
                                Log.d("TEST_TIME", "ลบโฟลเดอร์ " + e);
                            }
                        } else {
                            Date date = new Date();
                            Timestamp timestamp = new Timestamp(date.getTime());

                            // Both times are in whole seconds, so the comparison works at
                            // one-second resolution.
                            long currentSecond = date.getTime() / 1000;
                            long createSecond = (file.lastModified()) / 1000;

                            long dif_sec = currentSecond - createSecond;

                            // folders older than 72 hours are removed
                            long createSecond_hr = 72 * 60 * 60;
                            Log.d("TEST_TIME", "เจอโฟลเดอร \u0e4c " + file.getName()+" สร้างเมื่อ :"+file.lastModified());
                            // The limit is 259200 seconds: a folder modified 259201 seconds ago is
                            // deleted, and one exactly 259200 seconds old is kept.
                            if(dif_sec > createSecond_hr){
                                try {
                                    FileUtils.deleteDirectory(file);
                                    Log.d("TEST_TIME", "ลบโฟลเดอร์ " + file.getName());
                                } catch (IOException e) {
                                    Log.d("TEST_TIME", "ลบโฟลเดอร์ " + e);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Applies the same pruning rules as delete_temp_in to the given path, logging under a
     * different tag.
     */
    public void delete_temp_out(String path) {
        Log.d("delete_temp",path);
        File directory = new File(path);
        if (directory.isDirectory()) {
            File[] fList = directory.listFiles();
            if(fList != null) {
                for (File file : fList) {
                    if (file.isFile()) {
                        Log.d("delete_temp","เจอไฟล์ ลบไฟล์ "+file.getName());
                        file.delete();
                    } else if (file.isDirectory()) {
                        int check_form_data = 0;
                        File[] list = file.listFiles();
                        for (int j = 0; j < list.length; j++) {
                            if (list[j].getName().equals("form_data.txt")) {
                                check_form_data = check_form_data + 1;
                            }
                        }
                        if (check_form_data == 0) {
                            try {
                                FileUtils.deleteDirectory(file);
                                Log.d("delete_temp", "ลบโฟลเดอร์ " + file.getName());
                            } catch (IOException e) {
                                Log.d("delete_temp", "ลบโฟลเดอร์ " + e);
                            }
                        } else {
                            Date date = new Date();
                            Timestamp timestamp = new Timestamp(date.getTime());

                            long currentSecond = date.getTime() / 1000;
                            long createSecond = (file.lastModified()) / 1000;

                            long dif_sec = currentSecond - createSecond;

                            // folders older than 72 hours are removed
                            long createSecond_hr = 72 * 60 * 60;
                            Log.d("delete_temp", "เจอโฟลเดอร \u0e4c " + file.getName()+" สร้างเมื่อ :"+file.lastModified());
                            if(dif_sec > createSecond_hr){
                                try {
                                    FileUtils.deleteDirectory(file);
                                    Log.d("delete_temp", "ลบโฟลเดอร์ " + file.getName());
                                } catch (IOException e) {
                                    Log.d("delete_temp", "ลบโฟลเดอร์ " + e);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Applies the same pruning rules as delete_temp_in to the given path; deleting a slot folder
     * here also ends that slot's copy of the record.
     */
    public void delete_temp_slot_data(String path) {
        Log.d("delete_temp",path);
        File directory = new File(path);
        if (directory.isDirectory()) {
            File[] fList = directory.listFiles();
            if(fList != null) {
                for (File file : fList) {
                    if (file.isFile()) {
                        Log.d("delete_temp","เจอไฟล์ ลบไฟล์ "+file.getName());
                        file.delete();
                    } else if (file.isDirectory()) {
                        int check_form_data = 0;
                        File[] list = file.listFiles();
                        for (int j = 0; j < list.length; j++) {
                            if (list[j].getName().equals("form_data.txt")) {
                                check_form_data = check_form_data + 1;
                            }
                        }
                        if (check_form_data == 0) {
                            try {
                                FileUtils.deleteDirectory(file);
                                Log.d("delete_temp", "ลบโฟลเดอร์ " + file.getName());
                            } catch (IOException e) {
                                Log.d("delete_temp", "ลบโฟลเดอร์ " + e);
                            }
                        } else {
                            Date date = new Date();
                            Timestamp timestamp = new Timestamp(date.getTime());

                            long currentSecond = date.getTime() / 1000;
                            long createSecond = (file.lastModified()) / 1000;

                            long dif_sec = currentSecond - createSecond;

                            // folders older than 72 hours are removed
                            long createSecond_hr = 72 * 60 * 60;
                            Log.d("delete_temp", "เจอโฟลเดอร \u0e4c " + file.getName()+" สร้างเมื่อ :"+file.lastModified());
                            if(dif_sec > createSecond_hr){
                                try {
                                    FileUtils.deleteDirectory(file);
                                    Log.d("delete_temp", "ลบโฟลเดอร์ " + file.getName());
                                } catch (IOException e) {
                                    Log.d("delete_temp", "ลบโฟลเดอร์ " + e);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Walks every slot-data folder: a folder without form_data.txt is deleted, and a folder whose
     * record has the given offline_iod_id is deleted too. Records that fail to parse or lack that
     * key are kept. The parameter hides the field of the same name.
     */
    public void delete_slot_dir_from_qr(String offline_iod_id) {
        String directoryName = getRoot_sd() + "/Quadetix_slot_data";
        File directory = new File(directoryName);
        if (directory.isDirectory()) {
            File[] fList = directory.listFiles();
            if(fList != null) {
                for (File file : fList) {
                    if (file.isDirectory()) {

                        int check_form_data = 0;
                        File[] list = file.listFiles();
                        for (int j = 0; j < list.length; j++) {
                            if (list[j].getName().equals("form_data.txt")) {
                                check_form_data = check_form_data + 1;
                            }
                        }

                        if(check_form_data == 0){
                            try {
                                FileUtils.deleteDirectory(file);
                                Log.d("CRUD_delete_slot", "ลบโฟลเดอร์ "+file.getName());
                            } catch (IOException e) {
                                Log.d("CRUD_delete_slot", "ลบโฟลเดอร์ "+e);
                            }
                        }else {
                            // The listing is scanned again to find form_data.txt by name; at most
                            // one file in a folder can have that name.
                            for (int j = 0; j < list.length; j++) {
                                if (list[j].getName().equals("form_data.txt")) {
                                    String file_txt = read_txt(list[j]);

                                    JSONObject jsonObject = null;
                                    try {
                                        jsonObject = new JSONObject(file_txt);
                                        Log.d("CRUD_delete_slot", "offline_iod_id "+jsonObject.get("offline_iod_id")+"");
                                        // The stored value is compared as text, so an id saved as
                                        // a JSON number still matches its string form.
                                        if (offline_iod_id.equals(""+jsonObject.get("offline_iod_id"))) {
                                            try {
                                                FileUtils.deleteDirectory(file);
                                                Log.d("CRUD_delete_slot", "ลบโฟลเดอร์ "+file.getName());
                                            } catch (IOException e) {
                                                Log.d("CRUD_delete_slot", "ลบโฟลเดอร์ "+e);
                                            }
                                        }
                                    } catch (JSONException e) {
                                    }
                                }
                            }
                        }

                    }
                }
            }
        }
    }
    /**
     * Replaces the whole task with HomeActivity and closes the current Activity; the context must
     * be an Activity or the cast throws. Many failure paths in this class end here.
     */
    public void BACK_TO_HOME() {
        Activity activity = (Activity) context;
        Intent mainIntent = new Intent(context, HomeActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(mainIntent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        activity.finish();
    }
    /**
     * Starts an asynchronous download of the place logo for the current place_id and saves it
     * through DownloadImage when the response arrives. The caller is not told the result, which is
     * only logged.
     */
    public void download_logo() {

        String place_id = prefs.getString("place_id", "");

        final RetrofitManager r = new RetrofitManager(context);
        final Retrofit retrofit = r.getRetrofit();
        ApiInterface service = retrofit.create(ApiInterface.class);
        Call<ResponseBody> call = service.download_logo(place_id);

        // enqueue returns at once; Retrofit on Android delivers the callbacks below on the main
        // thread, so the byte copy in DownloadImage runs there.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try{
                    Log.d("XOXO", "Response came from server");

                    // For an unsuccessful HTTP response body() is null; DownloadImage then fails
                    // on it, and the catch here logs the error.
                    boolean FileDownloaded = DownloadImage(response.body());

                    Log.d("XOXO", "Image is downloaded and saved ? " + FileDownloaded);
                } catch (Exception e){
                    Log.d("XOXO", "There is an error");
                    Log.d("XOXO", "There is an error "+place_id);
                    Log.d("XOXO", "e "+e);
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("XOXO", "onFailure "+t);
            }
        });
    }
    /**
     * Replaces the logo folder with a fresh logo.jpg copied from the response stream. A download
     * under 1 KiB is treated as empty and the folder is removed again. Returns false on IO errors,
     * otherwise true.
     */
    private boolean DownloadImage(ResponseBody body) {

        InputStream in = null;
        FileOutputStream out = null;

        try {

            Log.d("XOXO", "Reading and writing file");
            int c;
            String ROOT = getRoot_sd();
            File folder_Quadetix_logo = new File(ROOT+"/Quadetix_logo");
            // The whole folder is cleared first, so an old logo is gone even if the new download
            // then fails.
            if (folder_Quadetix_logo.isDirectory()) {
                try {
                    FileUtils.deleteDirectory(folder_Quadetix_logo);
                    Log.d("XOXO", "ลบโฟลเดอร์ "+folder_Quadetix_logo.getName());
                } catch (IOException e) {
                    Log.d("XOXO", "ลบโฟลเดอร์ "+e);
                }
            }
            folder_Quadetix_logo.mkdirs();
            try {
                in = body.byteStream();
                out = new FileOutputStream(folder_Quadetix_logo+"/logo.jpg");
                // Copies one byte per read call until the stream reports -1.
                while ((c = in.read()) != -1) {
                    out.write(c);
                }

                File file = new File(folder_Quadetix_logo+"/logo.jpg");
                // Integer division by 1024 gives whole KiB: a 900-byte file gives 0 and is
                // removed, while a 1500-byte file gives 1 and is kept.
                int file_size = Integer.parseInt(String.valueOf(file.length()/1024));

                Log.d("XOXO",  "path "+folder_Quadetix_logo+"/logo.jpg");

                // an empty download leaves no logo behind
                if (file_size == 0) {
                    if (folder_Quadetix_logo.isDirectory()) {
                        try {
                            FileUtils.deleteDirectory(folder_Quadetix_logo);
                            Log.d("XOXO", "ลบโฟลเดอร์ "+folder_Quadetix_logo.getName());
                        } catch (IOException e) {
                            Log.d("XOXO", "ลบโฟลเดอร์ "+e);
                        }
                    }
                }

            } catch (IOException e) {

                Log.d("XOXO", e.toString());
                return false;
            } finally {
                if (in != null) {
                    in.close();
                }

                if (out != null) {
                    out.close();
                }
            }
            // Also true when the small file was just removed, so true means no IO error occurred,
            // not that a logo now exists.
            return true;
        }
        catch (IOException e) {
            Log.d("DownloadImage", e.toString());
            return false;
        }
    }
    /**
     * Downloads the place QR image only when <place_id>.png is not already in the QR folder, so a
     * cached image is never fetched again.
     */
    public void download_qr() {

        String place_id = prefs.getString("place_id", "");

        File folder_Quadetix_qr = new File(getRoot_sd()+"/Quadetix_qr_place/"+place_id+".png");
        // Checked for the current place id only; images of other places do not count.
        if(!folder_Quadetix_qr.exists())
        {
            final RetrofitManager r = new RetrofitManager(context);
            final Retrofit retrofit = r.getRetrofit();
            ApiInterface service = retrofit.create(ApiInterface.class);
            Call<ResponseBody> call = service.download_qr(place_id);

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try{
                        Log.d("XOXO", "Response came from server");

                        boolean FileDownloaded = DownloadImage_qr(response.body());

                        Log.d("XOXO", "Image is downloaded and saved ? " + FileDownloaded);
                    } catch (Exception e){
                        Log.d("XOXO", "There is an error "+place_id);
                        Log.d("XOXO", "e "+e);
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.d("XOXO", "onFailure "+t);
                }
            });
        }


    }
    /**
     * Clears the QR folder and writes the response bytes as <place_id>.png, so only the image of
     * the current place remains. Returns false on IO errors, otherwise true.
     */
    private boolean DownloadImage_qr(ResponseBody body) {

        // The place id is read again at write time, so a change of place between request and
        // response saves the image under the new id.
        String place_id = prefs.getString("place_id", "");

        try {

            Log.d("XOXO", "Reading and writing file");
            InputStream in = null;
            FileOutputStream out = null;
            String ROOT = getRoot_sd();
            File folder_Quadetix_logo = new File(ROOT+"/Quadetix_qr_place");
            // Every saved QR image is deleted before the new one is written.
            if (folder_Quadetix_logo.isDirectory()) {
                try {
                    FileUtils.deleteDirectory(folder_Quadetix_logo);
                    Log.d("XOXO", "ลบโฟลเดอร์ "+folder_Quadetix_logo.getName());
                } catch (IOException e) {
                    Log.d("XOXO", "ลบโฟลเดอร์ "+e);
                }
            }
            folder_Quadetix_logo.mkdirs();
            try {
                in = body.byteStream();
                out = new FileOutputStream(folder_Quadetix_logo+"/"+place_id+".png");
                int c;
                while ((c = in.read()) != -1) {
                    out.write(c);
                }

                Log.d("XOXO",  "path "+folder_Quadetix_logo+"/"+place_id+".png");

            } catch (IOException e) {

                Log.d("XOXO", e.toString());
                return false;
            } finally {
                if (in != null) {
                    in.close();
                }

                if (out != null) {
                    out.close();
                }
            }
            return true;
        }
        catch (IOException e) {
            Log.d("DownloadImage", e.toString());
            return false;
        }
    }
    /**
     * Example: ("ff", 16, 10) returns "255". Input that is not a valid number in sBase, or that
     * overflows a long, throws NumberFormatException.
     */
    public static String baseConversion(String number, int sBase, int dBase) {
        return Long.toString(Long.parseLong(number, sBase), dBase);
    }
    /**
     * Returns qrcode_scan from home.txt as an int: "1" gives 1, while a missing file, a missing
     * key or text such as "yes" gives 0.
     */
    public int get_qrcode_scan() {
        String config = read_home();
        if(config.equals("error")){
            return 0;
        }else if(config.equals("not_found")){
            return 0;
        }else {
            JSONObject jsonObject_txt = null;
            try {
                jsonObject_txt = new JSONObject(config);
                Log.d("get_qrcode_scan", jsonObject_txt+"");
                int qrcode_scan = Integer.parseInt(jsonObject_txt.get("qrcode_scan") + "");
                Log.d("get_qrcode_scan", jsonObject_txt.get("qrcode_scan") + "");
                return qrcode_scan;
            } catch (Exception e) {
                return 0;
            }
        }
    }
    /**
     * Returns crop_auto from home.txt as an int, with 0 for a missing file, a missing key or
     * non-numeric text; create_txt_data stores it in every record.
     */
    public int get_crop_auto() {
        String config = read_home();
        if(config.equals("error")){
            return 0;
        }else if(config.equals("not_found")){
            return 0;
        }else {
            JSONObject jsonObject_txt = null;
            try {
                jsonObject_txt = new JSONObject(config);
                Log.d("get_crop_auto", jsonObject_txt+"");
                int crop_auto = Integer.parseInt(jsonObject_txt.get("crop_auto") + "");
                Log.d("get_crop_auto", jsonObject_txt.get("crop_auto") + "");
                return crop_auto;
            } catch (Exception e) {
                return 0;
            }
        }
    }
    /**
     * Base folder for every path in this class: the app-specific external files folder, which the
     * app can use without a storage permission.
     */
    public String getRoot_sd() {
        String ROOT = context.getExternalFilesDir(null).getAbsolutePath();
        return ROOT;
    }
    /**
     * Folder path under the root; nothing here creates it.
     */
    public String getPath_Quadetix_carpark() {
        String Quadetix_carpark_path = getRoot_sd()+"/Quadetix_DCIM";
        return Quadetix_carpark_path;
    }
    /**
     * Folder path under the root; nothing here creates it.
     */
    public String getPath_Quadetix_preview_bill() {
        String Path_Quadetix_preview_bill = getRoot_sd()+"/Quadetix_preview_bill";
        return Path_Quadetix_preview_bill;
    }
    /**
     * Folder path under the root; nothing here creates it.
     */
    public String getPath_Quadetix_shift_cut() {
        String Path_Quadetix_shift_cut = getRoot_sd()+"/Quadetix_shift_cut";
        return Path_Quadetix_shift_cut;
    }

    /**
     * Deletes a file or a folder tree depth-first and returns true only when everything was
     * removed. It stops at the first child that cannot be deleted and returns false, leaving the
     * rest in place; null or a missing path also gives false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }
}
