/*
 * Captures one photo for one slot of a multi-photo form, saves it as a JPEG on external storage,
 * and records its file name in form state kept in SharedPreferences. onCreate reads the visit ids
 * and the current slot's settings (order_x, header_x, lock_x, type_x, fepro_id_x) from
 * preferences, rebuilds six parallel slot lists from the JSON string under "form_data", and shows
 * PhotoUploadFragment. When a bitmap arrives through onFragmentInteraction, the photo is written
 * to a folder chosen by online or offline mode and the slot's previous photo file is deleted. The
 * lists are then updated at index order_x - 1, written back to "form_data", and the screen closes
 * through onBackPressed. An online visit with no iod_id yet first gets one from the server in
 * load_iod_id, and every failed request offers cancel, which abandons the visit.
 */
package com.quadetix.genone.pame;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Hosts the photo fragment and implements its listener interface, so bitmaps come back through
 * onFragmentInteraction. All working state sits in instance fields filled in onCreate, so both
 * save paths depend on onCreate having run first.
 */
public class OnePagePhoto extends AppCompatActivity implements PhotoUploadFragment.OnFragmentInteractionListener {

    /**
     * Request code sent with the permission request; it identifies this request when the
     * permission result comes back.
     */
    int PERMISSION_ALL = 1;
    boolean flagPermissions = false;
    String PATH_QUADETIX_CARPARK;
    String TAG = "FormUpImage";
    File filename;

    /**
     * Storage root taken from CRUD_txt in onCreate; both the Quadetix_in and Quadetix_temp_in
     * photo folders are built beneath it.
     */
    String ROOT_SD;

    /**
     * Server visit id, used as folder name and file-name prefix in online mode; an empty value
     * sends an online save through load_iod_id first.
     */
    String iod_id;
    String process;
    String place_id, place_name;
    String print;
    String in_datetime;
    /**
     * Non-empty only for an offline visit; it then takes the place of iod_id in folder and file
     * names, and makes cancel delete the temp folder instead of calling create_txt_data.
     */
    String offline_iod_id;

    /**
     * fepro_id_x is copied into fepl_idList at the captured slot's index.
     */
    String fepro_id, fepro_id_x;

    /**
     * order_x holds the 1-based slot number as text and is parsed with Integer.parseInt on every
     * save, so a non-numeric value throws NumberFormatException at that point.
     */
    String order, order_x;
    /**
     * header_x is shown as the screen heading and copied into headerList for the captured slot.
     */
    String header_x;
    /**
     * lock_x equal to "1" shows an asterisk after the heading; any other value, including the
     * default "0", shows none.
     */
    String lock, lock_x;
    /**
     * type_x is copied unchanged into typeList for the captured slot.
     */
    String type, type_x;

    int form, form_count;
    String form_name, form_data;

    TextView header_type3, lock_type3;

    Button btn_skip;

    /**
     * One Editor is shared by both save paths and cancel; each write is stored with commit, which
     * is synchronous, so the value is on disk before the next step runs.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    /**
     * Storage write and camera permissions, checked together by hasPermissions.
     */
    String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /**
     * Failure text shown when the id request or its response fails; the confirm button of that
     * dialog runs cancel.
     */
    String popup_error = "เกิดข้อผิดพลาด\nกรุณาเริ่มใหม่";


    /**
     * Six parallel lists describing the form's photo slots: the same index in each list belongs to
     * the same slot, and all six must stay the same length because the save paths set and
     * serialize them by one shared index. itemList holds the slot's photo file name; an empty
     * entry means no old file is deleted on retake.
     */
    List<String> itemList = new ArrayList<>();
    List<String> fepl_idList = new ArrayList<>();
    List<String> dd_id_type = new ArrayList<>();
    List<String> orderList = new ArrayList<>();
    List<String> headerList = new ArrayList<>();
    List<String> typeList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The storage root is read before any view is set up, because every photo path later is
        // built from ROOT_SD.
        CRUD_txt crud_txt = new CRUD_txt(OnePagePhoto.this);
        ROOT_SD = crud_txt.getRoot_sd();
        PATH_QUADETIX_CARPARK = crud_txt.getPath_Quadetix_carpark();

        Resolution resolution = new Resolution();
        resolution.getWidth();
        resolution.getHeight();

        // get_layout picks the layout variant: 1 loads the landscape layout and locks landscape
        // orientation, 0 loads the portrait layout and locks portrait.
        int layout = resolution.get_layout(OnePagePhoto.this);
        if (layout == 1) {
            setContentView(R.layout.activity_form_up_image_l);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (layout == 0) {
            setContentView(R.layout.activity_form_up_image);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The back arrow image and the back text label both call onBackPressed, so leaving through
        // either behaves like the system back button and saves nothing.
        ImageView navigate_before = (ImageView) findViewById(R.id.img_navigate_before);
        navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        TextView navigate_before2 = (TextView) findViewById(R.id.text_navigate_before);
        navigate_before2.setText(" ย้อนกลับ");
        navigate_before2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The skip button is hidden here and gets no click handler in this activity.
        btn_skip = (Button) findViewById(R.id.btn_skip);
        btn_skip.setVisibility(View.GONE);

        // The editor is created once here and reused by the save paths; onDestroy creates a fresh
        // one for its own removal.
        prefs = PreferenceManager.getDefaultSharedPreferences(OnePagePhoto.this);
        editor = prefs.edit();

        // Everything a save needs comes from preferences written before this screen opened. Ids
        // default to "", while lock_x, order_x, fepro_id_x and type_x default to "0", so an unset
        // order_x parses to slot 0.
        iod_id = prefs.getString("iod_id", "");
        process = prefs.getString("process", "");
        place_id = prefs.getString("place_id", "");
        place_name = prefs.getString("place_name", "");
        print = prefs.getString("print", "");
        in_datetime = prefs.getString("in_datetime", "");
        offline_iod_id = prefs.getString("offline_iod_id","");
        header_x = prefs.getString("header_x","");
        lock_x = prefs.getString("lock_x","0");
        order_x = prefs.getString("order_x","0");
        fepro_id_x = prefs.getString("fepro_id_x","0");
        type_x = prefs.getString("type_x","0");

        // form_data is a flat JSON object: "listsize" plus one key per list and index. For
        // example, listsize 2 gives itemList_2[0] and itemList_2[1], and the same two indexes for
        // fepl_idList_2, dd_id_type_2, orderList_2, headerList_2 and typeList_2.
        form_data = prefs.getString("form_data","");
        try {
            int counter;
            JSONObject jsonObject =  new JSONObject(form_data);
            // If form_data is empty or lacks "listsize" or any indexed key, the JSONException is
            // only logged. The lists then stay empty or partly filled; with partly filled lists a
            // later capture can fail on itemList.get.
            counter = Integer.parseInt(""+jsonObject.getString("listsize"));
            for(int i=0;i<counter;i++){
                // get returns any JSON type, and the "" + prefix turns a number or a string alike
                // into a String. add(i, ...) on a list that already holds i elements appends, so
                // list order matches index order.
                itemList.add(i, ""+jsonObject.get("itemList_2["+i+"]"));
                fepl_idList.add(i, ""+jsonObject.get("fepl_idList_2["+i+"]"));
                dd_id_type.add(i, ""+jsonObject.get("dd_id_type_2["+i+"]"));
                orderList.add(i, ""+jsonObject.get("orderList_2["+i+"]"));
                headerList.add(i, ""+jsonObject.get("headerList_2["+i+"]"));
                typeList.add(i, ""+jsonObject.get("typeList_2["+i+"]"));
            }
        } catch (JSONException e1) {
            CRUD_txt crud_txt1 = new CRUD_txt(OnePagePhoto.this);
            crud_txt1.create_log(""+e1);
        }

        Log.d("PAME55999","form_data = "+form_data);
        for(int i=0;i<itemList.size();i++) {
            Log.d("PAME55999", "itemList[" + i + "] = " + itemList.get(i));
        }

        header_type3 = (TextView) findViewById(R.id.header_type3);
        // The heading text comes straight from header_x; with no stored value it is empty.
        header_type3.setText(header_x);
        lock_type3 = (TextView) findViewById(R.id.lock_type3);
        if(lock_x.equals("1")){
            lock_type3.setText(" *");
        }else{
            lock_type3.setText("");
        }
        // ButterKnife binds only after setContentView has chosen a layout, since binding looks
        // views up in the current content.
        ButterKnife.bind(this);

        try {
            // The photo fragment fills res_photo_layout; replace first removes any fragment
            // already in that container, so a re-created activity shows a single fragment.
            Fragment selectedFragement = new PhotoUploadFragment();
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.res_photo_layout, selectedFragement);
            transaction.commit();
        } catch (Exception err) {}

    }

    private static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : Objects.requireNonNull(fileOrDirectory.listFiles()))
                deleteRecursive(child);
        fileOrDirectory.delete();
    }

    void checkPermissions() {
        if (!hasPermissions(OnePagePhoto.this, PERMISSIONS)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(PERMISSIONS, PERMISSION_ALL);
            }
            flagPermissions = false;
        }
        flagPermissions = true;
    }

    /**
     * Returns false at the first permission that is not granted. It returns true when all are
     * granted, when the array is empty, or when context or permissions is null. Example: CAMERA
     * granted but WRITE_EXTERNAL_STORAGE denied gives false.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Saves a received bitmap into the current slot. In online mode with no iod_id it hands off to
     * load_iod_id and returns at once; otherwise the file is written synchronously here. On
     * success the updated lists replace "form_data" and the screen closes. A file that did not
     * appear, or an IOException, shows an error dialog and keeps the screen open for another try.
     */
    @Override
    public void onFragmentInteraction(final Bitmap bitmap) {
        Log.d("onFragmentInteraction", "onFragmentInteraction");
        // A null bitmap is ignored: nothing is saved, no dialog appears, and the screen stays
        // open.
        if(bitmap != null){

            File imagedir;
            File image;
            CRUD_txt crud_txt = new CRUD_txt(OnePagePhoto.this);

            String root_sd = ROOT_SD;

            // An empty offline_iod_id means an online visit, and the photo goes under
            // Quadetix_in/<iod_id>. Otherwise it goes under Quadetix_temp_in/<offline_iod_id>. The
            // same choice decides which folder the replaced photo is deleted from below.
            if(offline_iod_id.equals("")){
                // mkdirs also creates missing parent folders, so the two steps end in the same
                // folder tree. With an empty iod_id the second path is the Quadetix_in folder
                // itself.
                imagedir = new File(root_sd + "/Quadetix_in");
                if (!imagedir.exists()){
                    imagedir.mkdirs();
                }

                imagedir = new File(root_sd + "/Quadetix_in/" + iod_id);
                if (!imagedir.exists()){
                    imagedir.mkdirs();
                }

                // image stays null on this path; given a null target, load_iod_id builds the file
                // itself from the id the server returns.
                image = null;
                if(iod_id.equals("")){
                    // The image is saved once the server has issued an iod_id
                    load_iod_id(bitmap, image);
                    return;
                }else{
                    // The file name is the visit id, an underscore and the current time in
                    // milliseconds. For example, iod_id 120 at 1234567 ms gives 120_1234567.jpg. A
                    // retake at a later millisecond therefore gets a new name, and the old file is
                    // deleted separately below.
                    String imgname = iod_id + "_" + Calendar.getInstance().getTimeInMillis() + ".jpg";
                    image = new File(imagedir, imgname);
                }
            }else{
                imagedir = new File(root_sd + "/Quadetix_temp_in");
                // mkdirs returns false when the folder already exists; the result is not checked,
                // so an existing folder is simply reused.
                imagedir.mkdirs();

                imagedir = new File(root_sd + "/Quadetix_temp_in/" + offline_iod_id);
                imagedir.mkdirs();

                String imgname = offline_iod_id + "_" + Calendar.getInstance().getTimeInMillis() + ".jpg";
                image = new File(imagedir, imgname);
            }

            try {
                // Create New File
                image.createNewFile();
                // Convert bitmap To ByteArray
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The bitmap is encoded as JPEG at quality 95 of 100 and held in memory as one
                // byte array before any byte reaches the file.
                bitmap.compress(Bitmap.CompressFormat.JPEG,95, bos);
                byte[] bitmapdata = bos.toByteArray();
                //write the bytes in file
                FileOutputStream fos = new FileOutputStream(image);
                try {
                    fos.write(bitmapdata);
                    fos.flush();
                } finally {
                    // close runs in finally, so the stream is released even when write or flush
                    // throws; that IOException still reaches the outer catch.
                    fos.close();
                }

                // Only a file that exists as a regular file after writing counts as saved.
                // Otherwise the dialog below asks for a new photo, and the lists and form_data are
                // left as they were.
                if(image.exists() && image.isFile()){

                    CRUD_txt crud = new CRUD_txt(OnePagePhoto.this);

                    // order_x is 1-based and maps to list index order_x - 1, so "3" updates slot
                    // 2. It must be between 1 and listsize. With a non-empty list, the default "0"
                    // or a value past the end makes itemList.get throw IndexOutOfBoundsException
                    // before the size check below is reached.
                    int order = Integer.parseInt(order_x);
                    int order_p = Integer.parseInt(order_x)-1;
                    // With empty lists old_file is "", so no old photo is looked up or deleted.
                    String old_file = itemList.size() > 0 ? itemList.get(order_p) : "";

                    Log.d("PAME55999","order = "+order);
                    Log.d("PAME55999","old_file = "+old_file);

                    // The replaced photo is removed from the folder of the same mode as the new
                    // one. It is deleted only if it still exists there, and a failed delete is not
                    // reported.
                    if(!old_file.equals("")){
                        String dir;
                        if(offline_iod_id.equals("")){
                            dir = crud.getRoot_sd() + "/Quadetix_in/" + iod_id;
                        }else{
                            dir = crud.getRoot_sd() + "/Quadetix_temp_in/" + offline_iod_id;
                        }
                        File f_old = new File(dir,old_file);
                        Log.d("PAME55999","f_old = "+f_old);
                        if(f_old.exists()){
                            f_old.delete();
                        }
                    }

                    String name_img = image.getName();

                    int position = order-1;
                    // When the lists are empty nothing is set, and the JSON built below is an
                    // empty object without "listsize".
                    if(itemList.size()>0) {
                        itemList.set(position, name_img);
                        fepl_idList.set(position, fepro_id_x);
                        dd_id_type.set(position, "0");
                        orderList.set(position, "" + order_x);
                        headerList.set(position, "" + header_x);
                        typeList.set(position, "" + type_x);
                    }

                    // Rebuilds form_data in the format onCreate reads. listsize is written inside
                    // the loop, so an empty itemList yields "{}", and the next onCreate then logs
                    // a JSONException and starts with empty lists. Example: three slots with
                    // order_x "2" retaken gives listsize 3 and the new file name under
                    // itemList_2[1].
                    JSONObject jsonObject1 = new JSONObject();
                    for(int i = 0; i < itemList.size(); i++) {
                        try {
                            jsonObject1.put("listsize",itemList.size());
                            jsonObject1.put("itemList_2["+i+"]", itemList.get(i));
                            jsonObject1.put("fepl_idList_2["+i+"]", fepl_idList.get(i));
                            jsonObject1.put("dd_id_type_2["+i+"]", dd_id_type.get(i));
                            jsonObject1.put("orderList_2["+i+"]", orderList.get(i));
                            jsonObject1.put("headerList_2["+i+"]", headerList.get(i));
                            jsonObject1.put("typeList_2["+i+"]", typeList.get(i));
                        } catch (JSONException ignored) {
                        }
                    }

                    // The old value is removed and committed, then the new JSON is put and
                    // committed. Both commits are synchronous, so the new value is stored before
                    // onBackPressed leaves this screen.
                    editor.remove("form_data").commit();
                    editor.putString("form_data", ""+jsonObject1);
                    editor.commit();

                    Log.d("DATA_FORM_EDIT","itemList.size() = "+itemList.size());

                    // Closes this screen once the slot and form_data are saved.
                    onBackPressed();

                }else{
                    final SweetAlertDialog pDialog = new SweetAlertDialog(OnePagePhoto.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("ถ่ายรูปไม่สำเร็จ\nโปรดถ่ายใหม่")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) { pDialog.dismiss(); }
                            })
                            .setCancelable(false);
                    pDialog.show();
                }


            } catch (IOException e) {
                // Failures from createNewFile, from opening the stream or from writing land here.
                // The dialog shows the exception text, and the screen stays open with the lists
                // unchanged.
                final SweetAlertDialog pDialog = new SweetAlertDialog(OnePagePhoto.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText(""+e)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) { pDialog.dismiss(); }
                        })
                        .setCancelable(false);
                pDialog.show();
            }
        }
    }

    /**
     * Requests a new iod_id for place_id from the server, then saves the bitmap as
     * onFragmentInteraction does, but under Quadetix_in/<new id>. A non-cancelable progress dialog
     * blocks input until the call returns. target is used as the output file when not null. Every
     * failure path shows popup_error with a confirm button that runs cancel, which abandons the
     * visit.
     */
    private void load_iod_id(final Bitmap bitmap, final File target) {

        // place_id is read from preferences again here; this local hides the field of the same
        // name within this method.
        String place_id = prefs.getString("place_id","");

        final SweetAlertDialog pDialog = new SweetAlertDialog(OnePagePhoto.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังประมวลผล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(OnePagePhoto.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);

        // enqueue runs the request off the main thread. On Android, Retrofit delivers onResponse
        // and onFailure on the main thread, so dialogs and activity methods can be called from
        // them.
        Call<String> call = api.load_iod_id(place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                // A response that is not successful dismisses the progress dialog and shows the
                // error message.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        Log.d("PAME2233",""+response.body());
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // success is compared as text, so a JSON number 1 and a string "1"
                            // both pass. Any other value goes to the cancel dialog below, and a
                            // missing key throws JSONException, which does the same.
                            if((""+jsonObject.get("success")).equals("1")){
                                String iod_id_ = ""+jsonObject.get("iod_id");
                                String in_datetime_ = "" + jsonObject.get("in_datetime");
                                // The new id and in_datetime are committed to preferences before
                                // the image is written, so they stay stored even if the save below
                                // fails.
                                editor.putString("iod_id", "" + iod_id_);
                                editor.putString("in_datetime",""+in_datetime_);
                                editor.commit();
                                String imgName = iod_id_ + "_" + Calendar.getInstance().getTimeInMillis() + ".jpg";
                                // The folder name uses the id from the response. mkdirs also
                                // creates Quadetix_in when it is missing.
                                File imagedir = new File(ROOT_SD+"/Quadetix_in/"+iod_id_);
                                if (!imagedir.exists()){ imagedir.mkdirs(); }
                                // The only caller shown passes null, so the file is named like the
                                // online case: the new id, an underscore, the time in milliseconds
                                // and ".jpg".
                                File image = target != null ? target : new File(imagedir, imgName);

                                try {
                                    // Create New File
                                    image.createNewFile();
                                    // Convert bitmap To ByteArray
                                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                    bitmap.compress(Bitmap.CompressFormat.JPEG,95, bos);
                                    byte[] bitmapdata = bos.toByteArray();
                                    //write the bytes in file
                                    FileOutputStream fos = new FileOutputStream(image);
                                    try {
                                        fos.write(bitmapdata);
                                        fos.flush();
                                    } finally {
                                        fos.close();
                                    }

                                    // The same existence check as the direct save decides between
                                    // updating the slot and asking for a retake.
                                    if(image.exists() && image.isFile()){

                                        CRUD_txt crud = new CRUD_txt(OnePagePhoto.this);

                                        // The slot rule is the same as in onFragmentInteraction:
                                        // order_x must lie between 1 and the list size for the
                                        // lookup and set calls below to succeed.
                                        int order = Integer.parseInt(order_x);
                                        int order_p = Integer.parseInt(order_x)-1;
                                        String old_file = itemList.size() > 0 ? itemList.get(order_p) : "";

                                        Log.d("PAME55999","old_file = "+old_file);
                                        Log.d("PAME55999","order = "+order);

                                        if(!old_file.equals("")){
                                            String dir;
                                            if(offline_iod_id.equals("")){
                                                dir = crud.getRoot_sd() + "/Quadetix_in/" + iod_id;
                                            }else{
                                                dir = crud.getRoot_sd() + "/Quadetix_temp_in/" + offline_iod_id;
                                            }
                                            File f_old = new File(dir,old_file);
                                            Log.d("PAME55999","f_old = "+f_old);
                                            if(f_old.exists()){
                                                f_old.delete();
                                            }
                                        }

                                        // Cases 1 to 15 and any other order all write slot
                                        // order - 1 in the same way.
                                        switch (order){
                                            case 1:
                                                // position is declared in case 1 and reused by the
                                                // later cases, because all cases share the scope of
                                                // the switch body; each case assigns it before use.
                                                int position = order - 1;
                                                if(itemList.size()>0) {
                                                    itemList.set(position, image.getName());
                                                    fepl_idList.set(position, fepro_id_x);
                                                    dd_id_type.set(position, "0");
                                                    orderList.set(position, "" + order_x);
                                                    headerList.set(position, "" + header_x);
                                                    typeList.set(position, "" + type_x);
                                                }
                                                break;
                                            case 2:
                                                position = order - 1;
                                                if(itemList.size()>0) {
                                                    itemList.set(position, image.getName());
                                                    fepl_idList.set(position, fepro_id_x);
                                                    dd_id_type.set(position, "0");
                                                    orderList.set(position, "" + order_x);
                                                    headerList.set(position, "" + header_x);
                                                    typeList.set(position, "" + type_x);
                                                }
                                                break;
                                            case 3:
                                                position = order - 1;
                                                if(itemList.size()>0) {
                                                    itemList.set(position, image.getName());
                                                    fepl_idList.set(position, fepro_id_x);
                                                    dd_id_type.set(position, "0");
                                                    orderList.set(position, "" + order_x);
                                                    headerList.set(position, "" + header_x);
                                                    typeList.set(position, "" + type_x);
                                                }
                                                break;
                                            case 4:
                                                position = order - 1;
                                                if(itemList.size()>0) {
                                                    itemList.set(position, image.getName());
                                                    fepl_idList.set(position, fepro_id_x);
                                                    dd_id_type.set(position, "0");
                                                    orderList.set(position, "" + order_x);
                                                    headerList.set(position, "" + header_x);
                                                    typeList.set(position, "" + type_x);
                                                }
                                                break;
                                            case 5:
                                                position = order - 1;
                                                if(itemList.size()>0) {
                                                    itemList.set(position, image.getName());
                                                    fepl_idList.set(position, fepro_id_x);
                                                    dd_id_type.set(position, "0");
                                                    orderList.set(position, "" + order_x);
                                                    headerList.set(position, "" + header_x);
                                                    typeList.set(position, "" + type_x);
                                                }
                                                break;
                                            case 6:
                                                position = order - 1;
                                                if(itemList.size()>0) {
                                                    itemList.set(position, image.getName());
                                                    fepl_idList.set(position, fepro_id_x);
                                                    dd_id_type.set(position, "0");
                                                    orderList.set(position, "" + order_x);
                                                    headerList.set(position, "" + header_x);
                                                    typeList.set(position, "" + type_x);
                                                }
                                                break;
                                            case 7:
                                                position = order - 1;
                                                if(itemList.size()>0) {
                                                    itemList.set(position, image.getName());
                                                    fepl_idList.set(position, fepro_id_x);
                                                    dd_id_type.set(position, "0");
                                                    orderList.set(position, "" + order_x);
                                                    headerList.set(position, "" + header_x);
                                                    typeList.set(position, "" + type_x);
                                                }
                                                break;
                                            case 8:
                                                position = order - 1;
                                                if(itemList.size()>0) {
                                                    itemList.set(position, image.getName());
                                                    fepl_idList.set(position, fepro_id_x);
                                                    dd_id_type.set(position, "0");
                                                    orderList.set(position, "" + order_x);
                                                    headerList.set(position, "" + header_x);
                                                    typeList.set(position, "" + type_x);
                                                }
                                                break;
                                            case 9:
                                                position = order - 1;
                                                if(itemList.size()>0) {
                                                    itemList.set(position, image.getName());
                                                    fepl_idList.set(position, fepro_id_x);
                                                    dd_id_type.set(position, "0");
                                                    orderList.set(position, "" + order_x);
                                                    headerList.set(position, "" + header_x);
                                                    typeList.set(position, "" + type_x);
                                                }
                                                break;
                                            case 10:
                                                position = order - 1;
                                                if(itemList.size()>0) {
                                                    itemList.set(position, image.getName());
                                                    fepl_idList.set(position, fepro_id_x);
                                                    dd_id_type.set(position, "0");
                                                    orderList.set(position, "" + order_x);
                                                    headerList.set(position, "" + header_x);
                                                    typeList.set(position, "" + type_x);
                                                }
                                                break;
                                            case 11:
                                                position = order - 1;
                                                if(itemList.size()>0) {
                                                    itemList.set(position, image.getName());
                                                    fepl_idList.set(position, fepro_id_x);
                                                    dd_id_type.set(position, "0");
                                                    orderList.set(position, "" + order_x);
                                                    headerList.set(position, "" + header_x);
                                                    typeList.set(position, "" + type_x);
                                                }
                                                break;
                                            case 12:
                                                position = order - 1;
                                                if(itemList.size()>0) {
                                                    itemList.set(position, image.getName());
                                                    fepl_idList.set(position, fepro_id_x);
                                                    dd_id_type.set(position, "0");
                                                    orderList.set(position, "" + order_x);
                                                    headerList.set(position, "" + header_x);
                                                    typeList.set(position, "" + type_x);
                                                }
                                                break;
                                            case 13:
                                                position = order - 1;
                                                if(itemList.size()>0) {
                                                    itemList.set(position, image.getName());
                                                    fepl_idList.set(position, fepro_id_x);
                                                    dd_id_type.set(position, "0");
                                                    orderList.set(position, "" + order_x);
                                                    headerList.set(position, "" + header_x);
                                                    typeList.set(position, "" + type_x);
                                                }
                                                break;
                                            case 14:
                                                position = order - 1;
                                                if(itemList.size()>0) {
                                                    itemList.set(position, image.getName());
                                                    fepl_idList.set(position, fepro_id_x);
                                                    dd_id_type.set(position, "0");
                                                    orderList.set(position, "" + order_x);
                                                    headerList.set(position, "" + header_x);
                                                    typeList.set(position, "" + type_x);
                                                }
                                                break;
                                            default:
                                            case 15:
                                                position = order - 1;
                                                if(itemList.size()>0) {
                                                    itemList.set(position, image.getName());
                                                    fepl_idList.set(position, fepro_id_x);
                                                    dd_id_type.set(position, "0");
                                                    orderList.set(position, "" + order_x);
                                                    headerList.set(position, "" + header_x);
                                                    typeList.set(position, "" + type_x);
                                                }
                                                break;
                                        }

                                        // Same serialization as the direct save: listsize and six
                                        // keys per index. An empty list again yields "{}".
                                        JSONObject jsonObject1 = new JSONObject();
                                        for(int i = 0; i < itemList.size(); i++) {
                                            try {
                                                jsonObject1.put("listsize",itemList.size());
                                                jsonObject1.put("itemList_2["+i+"]", itemList.get(i));
                                                jsonObject1.put("fepl_idList_2["+i+"]", fepl_idList.get(i));
                                                jsonObject1.put("dd_id_type_2["+i+"]", dd_id_type.get(i));
                                                jsonObject1.put("orderList_2["+i+"]", orderList.get(i));
                                                jsonObject1.put("headerList_2["+i+"]", headerList.get(i));
                                                jsonObject1.put("typeList_2["+i+"]", typeList.get(i));
                                            } catch (JSONException ignored) {
                                            }
                                        }

                                        editor.remove("form_data").commit();
                                        editor.putString("form_data", ""+jsonObject1);
                                        editor.commit();

                                        Log.d("DATA_FORM_EDIT","itemList.size() = "+itemList.size());

                                        // Leaves the screen after the slot and the new id have
                                        // both been stored.
                                        onBackPressed();

                                    }else{
                                        final SweetAlertDialog pDialog1 = new SweetAlertDialog(OnePagePhoto.this, SweetAlertDialog.ERROR_TYPE);
                                        pDialog1.setTitleText("ข้อผิดพลาด")
                                                .setContentText("ถ่ายรูปไม่สำเร็จ\nโปรดถ่ายใหม่")
                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sDialog) { pDialog1.dismiss(); }
                                                })
                                                .setCancelable(false);
                                        pDialog1.show();
                                    }

                                } catch (IOException e) {
                                    // An IOException while writing shows its text and keeps the
                                    // screen open; the new iod_id committed above stays in
                                    // preferences.
                                    final SweetAlertDialog pDialog1 = new SweetAlertDialog(OnePagePhoto.this, SweetAlertDialog.ERROR_TYPE);
                                    pDialog1.setTitleText("ข้อผิดพลาด")
                                            .setContentText(""+e)
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) { pDialog1.dismiss(); }
                                            })
                                            .setCancelable(false);
                                    pDialog1.show();
                                }

                            }else{
                                // The server answered but success was not 1; confirming runs
                                // cancel and then dismisses the dialog.
                                final SweetAlertDialog pDialog1 = new SweetAlertDialog(OnePagePhoto.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog1.setTitleText("ข้อผิดพลาด")
                                        .setContentText(popup_error)
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                cancel();
                                                pDialog1.dismiss();
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog1.show();
                            }

                        } catch (JSONException e) {
                            // Reached when the body is not valid JSON or lacks success, iod_id or
                            // in_datetime. It offers the same cancel dialog.
                            final SweetAlertDialog pDialog1 = new SweetAlertDialog(OnePagePhoto.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog1.setTitleText("ข้อผิดพลาด")
                                    .setContentText(popup_error)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            cancel();
                                            pDialog1.dismiss();
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog1.show();
                        }
                    } else {
                        // A successful response with a null body is treated like a failure and
                        // offers cancel.
                        final SweetAlertDialog pDialog1 = new SweetAlertDialog(OnePagePhoto.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog1.setTitleText("ข้อผิดพลาด")
                                .setContentText(popup_error)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        cancel();
                                        pDialog1.dismiss();
                                    }
                                })
                                .setCancelable(false);
                        pDialog1.show();
                    }
                } else {
                    final SweetAlertDialog pDialog1 = new SweetAlertDialog(OnePagePhoto.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog1.setTitleText("ข้อผิดพลาด")
                            .setContentText(popup_error)
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    cancel();
                                    pDialog1.dismiss();
                                }
                            })
                            .setCancelable(false);
                    pDialog1.show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure or an unconvertible response dismisses the progress dialog and
                // offers the same cancel dialog as the other failures.
                pDialog.dismiss();
                final SweetAlertDialog pDialog1 = new SweetAlertDialog(OnePagePhoto.this, SweetAlertDialog.ERROR_TYPE);
                pDialog1.setTitleText("ข้อผิดพลาด")
                        .setContentText(popup_error)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                cancel();
                                pDialog1.dismiss();
                            }
                        })
                        .setCancelable(false);
                pDialog1.show();
            }
        });

    }

    /**
     * Abandons the visit according to the offline id read fresh from preferences, not from the
     * field. With no offline id it only calls create_txt_data("98") on a new CRUD_txt. Otherwise
     * it deletes this visit's temp folder and returns to HomeActivity.
     */
    private void cancel() {
        CRUD_txt crud_txt = new CRUD_txt(OnePagePhoto.this);
        String offline_iod_id_check = prefs.getString("offline_iod_id","");
        if(offline_iod_id_check.equals("")){
            new CRUD_txt(OnePagePhoto.this).create_txt_data("98");
        }else{
            cancel_offline(offline_iod_id_check);
        }
    }

    /**
     * Only the temp folder of this offline visit is touched. Photos under Quadetix_in are kept.
     */
    private void cancel_offline(String offline_iod_id_check){
        // This is the same Quadetix_temp_in/<offline id> folder that onFragmentInteraction writes
        // offline photos to.
        File dir_delete = new File(ROOT_SD + "/Quadetix_temp_in/" + offline_iod_id_check);
        try {
            if (dir_delete.isDirectory()) {
                // The folder under Quadetix_temp_in for this offline id is removed with all photos
                // in it. A failure is only logged, and the app goes home either way.
                FileUtils.deleteDirectory(dir_delete);
            }
            BACK_TO_HOME();
        } catch (Exception ee) {
            Log.d(TAG, "" + ee);
            BACK_TO_HOME();
        }
    }

    /**
     * Starts HomeActivity in a new task and clears the existing task, so this activity and those
     * below it leave the back stack. The slide transition is applied, and finish ends this
     * activity.
     */
    private void BACK_TO_HOME() {
        Intent intent = new Intent(OnePagePhoto.this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    private void cancel_server() {
        final SweetAlertDialog pDialog = new SweetAlertDialog(OnePagePhoto.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังยกเลิก...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(OnePagePhoto.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.update_cancel(iod_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            if (jsonObject.get("success").equals(1)) {
                                Intent intent = new Intent(OnePagePhoto.this, PhotoCancel.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            } else if (jsonObject.get("success").equals(0)) {
                                BACK_TO_HOME();
                            }
                        } catch (JSONException err) {
                            final SweetAlertDialog pDialog1 = new SweetAlertDialog(OnePagePhoto.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog1.setTitleText("ข้อผิดพลาด")
                                    .setContentText("" + err)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) { pDialog1.dismiss(); }
                                    })
                                    .setCancelable(false);
                            pDialog1.show();
                        }
                    } else {
                        final SweetAlertDialog pDialog1 = new SweetAlertDialog(OnePagePhoto.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog1.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) { pDialog1.dismiss(); }
                                })
                                .setCancelable(false);
                        pDialog1.show();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pDialog.dismiss();
                BACK_TO_HOME();
            }
        });
    }

    /**
     * Copies the whole content of sourceFile to destFile, creating destFile's parent folders and
     * the file itself when they are missing. Opening the FileOutputStream truncates an existing
     * destFile, and transferFrom copies source.size() bytes starting at position 0. Both channels
     * are closed in finally. A missing sourceFile throws FileNotFoundException after destFile has
     * already been created.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {

        if (!destFile.getParentFile().exists()){
            destFile.getParentFile().mkdirs();
        }

        if (!destFile.exists()) {
            destFile.createNewFile();
        }

        FileChannel source = null;
        FileChannel destination = null;

        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            destination.transferFrom(source, 0, source.size());
        }
        finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

    /**
     * On destroy, only the "form" preference is removed, with a fresh editor and a synchronous
     * commit. "form_data" is not touched here, so saved slot data remains in preferences.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        editor = prefs.edit();
        editor.remove("form").commit();
    }

}
