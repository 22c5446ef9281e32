/*
 * Runs one photo step of a multi-step form: PhotoUploadFragment hands a captured Bitmap to
 * onFragmentInteraction, which writes it as a JPEG and then calls next(), while the skip button
 * calls next_by_skip() with no image. Answers from earlier steps arrive as six parallel string
 * lists in the launching Intent, and the step number, ids and place come from default
 * SharedPreferences. Each step appends one entry to every list; on the last step the lists are
 * flattened into a JSON string under "form_data", otherwise the next Form step is started with the
 * grown lists. Online capture with no iod_id yet first asks the server for one through
 * load_iod_id. Cancelling either goes through CRUD_txt or deletes the offline temp folder and
 * returns home.
 */
package com.quadetix.genone.pame;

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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.process_in.Form;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Receives the captured Bitmap from PhotoUploadFragment through onFragmentInteraction.
 */
public class FormUpImage extends AppCompatActivity implements PhotoUploadFragment.OnFragmentInteractionListener {

    /**
     * Request code passed to requestPermissions for the storage and camera request.
     */
    int PERMISSION_ALL = 1;
    boolean flagPermissions = false;
    String TAG = "FormUpImage";
    /**
     * Base folder paths read from CRUD_txt in onCreate; ROOT_SD is the parent of the Quadetix_in
     * and Quadetix_temp_in image folders.
     */
    String PATH_QUADETIX_CARPARK, ROOT_SD;
    String[] PERMISSIONS = {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.CAMERA
    };
    File filename;
    Button btn_skip;
    /**
     * The six lists are parallel: index i in each describes the same answered step, and every
     * append site adds exactly one entry to each of them so their sizes stay equal. onCreate
     * replaces these empty defaults with the lists from the Intent.
     */
    List<String> orderList_2 = new ArrayList<String>();
    List<String> itemList_2 = new ArrayList<String>();
    List<String> fepl_idList_2 = new ArrayList<String>();
    List<String> dd_id_type_2 = new ArrayList<String>();
    List<String> headerList_2 = new ArrayList<String>();
    List<String> typeList_2 = new ArrayList<String>();
    /**
     * Message shown by the load_iod_id server-failure dialogs, whose confirm button then runs
     * cancel().
     */
    String popup_error = "เกิดข้อผิดพลาด\nกรุณาเริ่มใหม่";
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    String iod_id, place_id, place_name, order;
    /**
     * Number of the current step, read from prefs key "form" with default 0; when it equals
     * form_count this is the last step.
     */
    int form;
    String process;
    /**
     * lock comes from the Intent and must be present, because onCreate calls equals on it; "1"
     * marks the step as required.
     */
    String print, in_datetime, type, offline_iod_id, fepro_id, form_name, lock;
    /**
     * Total number of steps from the Intent; compared with form to choose between finishing and
     * moving on.
     */
    int form_count;
    TextView header_type3, lock_type3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CRUD_txt crudTxt = new CRUD_txt(this);
        ROOT_SD = crudTxt.getRoot_sd();
        PATH_QUADETIX_CARPARK = crudTxt.getPath_Quadetix_carpark();

        // Only get_layout's result is used below; the width and height calls discard their values.
        Resolution resolution = new Resolution();
        resolution.getWidth();
        resolution.getHeight();

        int i = resolution.get_layout(this);

        // A result of 1 selects the landscape layout and orientation, 0 the portrait ones; every
        // findViewById below depends on one of these layouts having been set.
        if (i == 1) {
            setContentView(R.layout.activity_form_up_image_l);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (i == 0) {
            setContentView(R.layout.activity_form_up_image);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        ImageView img_navigate_before = (ImageView) findViewById(R.id.img_navigate_before);
        // Both back controls run cancel(), which either ends the form on the CRUD_txt side or
        // discards the offline temp images and goes home.
        img_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
        TextView text_navigate_before = (TextView) findViewById(R.id.text_navigate_before);
        text_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
        btn_skip = (Button) findViewById(R.id.btn_skip);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        iod_id = prefs.getString("iod_id", "");

        // The launching Intent must carry all six lists; getStringArrayListExtra returns an
        // ArrayList, which is what the casts in next() and next_by_skip() rely on when passing
        // them on.
        itemList_2 = getIntent().getStringArrayListExtra("itemList_2");
        fepl_idList_2 = getIntent().getStringArrayListExtra("fepl_idList_2");
        dd_id_type_2 = getIntent().getStringArrayListExtra("dd_id_type_2");
        orderList_2 = getIntent().getStringArrayListExtra("orderList_2");
        headerList_2 = getIntent().getStringArrayListExtra("headerList_2");
        typeList_2 = getIntent().getStringArrayListExtra("typeList_2");
        lock = getIntent().getStringExtra("lock");

        // Step context is read from prefs, while step-specific values (form_name, form_count,
        // order, type, fepro_id) come from the Intent, so the caller must set both.
        form = prefs.getInt("form", 0);
        iod_id = prefs.getString("iod_id", "");
        process = prefs.getString("process", "");
        place_id = prefs.getString("place_id", "");
        place_name = prefs.getString("place_name", "");
        print = prefs.getString("print", "");
        in_datetime = prefs.getString("in_datetime", "");
        offline_iod_id = prefs.getString("offline_iod_id", "");
        form_name = getIntent().getStringExtra("form_name");
        form_count = getIntent().getIntExtra("form_count", 0);
        order = getIntent().getStringExtra("order");
        type = getIntent().getStringExtra("type");
        fepro_id = getIntent().getStringExtra("fepro_id");

        for (int i_err = 0; i_err < itemList_2.size(); i_err++) {
        }

        header_type3 = (TextView) findViewById(R.id.header_type3);
        // Header is the step number and name joined by a dot, e.g. form 3 and form_name "Photo"
        // give "3.Photo".
        String header = form + "." + form_name;
        header_type3.setText(header);
        lock_type3 = (TextView) findViewById(R.id.lock_type3);
        // A required step shows an asterisk and hides skip, so the only way on is taking a photo;
        // otherwise skip is shown.
        if (lock.equals("1")) {
            lock_type3.setText(" *");
            btn_skip.setVisibility(View.GONE);
        } else {
            lock_type3.setText("");
            btn_skip.setVisibility(View.VISIBLE);
        }
        btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                next_by_skip();
            }
        });

        ButterKnife.bind(this);
        try {
            // Hosts the camera fragment in res_photo_layout; its callback arrives in
            // onFragmentInteraction. Any exception while committing is swallowed, leaving the
            // container empty.
            Fragment selectedFragement = new PhotoUploadFragment();

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.res_photo_layout, selectedFragement);
            fragmentTransaction.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Depth-first delete: children are removed before their directory, since File.delete fails on
     * a non-empty directory. requireNonNull throws if listFiles returns null, which happens on an
     * I/O error.
     */
    private static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : Objects.requireNonNull(fileOrDirectory.listFiles()))
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    /**
     * Records the step with an empty image name, then follows the same finish-or-advance logic as
     * next().
     */
    private void next_by_skip() {
        String img_name = "";
        // One entry per list keeps the six lists the same length; dd_id_type "0" is the same value
        // next() uses for a real photo.
        itemList_2.add(img_name);
        fepl_idList_2.add(fepro_id);
        dd_id_type_2.add("0");
        orderList_2.add(order);
        headerList_2.add(form_name);
        typeList_2.add(type);

        // Last step: serialize everything and leave the form. Otherwise the counter is incremented
        // and the next Form step is opened.
        if (form_count == form) {

            JSONObject jsonObject = new JSONObject();
            // The loop always runs at least once because an entry was just appended, so the scalar
            // keys are always written. Keys get the index in brackets: with two entries the object
            // holds listsize 2, itemList_2[0], itemList_2[1] and so on for each list, plus iod_id,
            // place_id, in_datetime, print, process and printer_brand, rewritten with the same
            // values each pass.
            for (int i_err = 0; i_err < itemList_2.size(); i_err++) {
                try {
                    jsonObject.put("listsize", itemList_2.size());
                    jsonObject.put("itemList_2[" + i_err + "]", itemList_2.get(i_err));
                    jsonObject.put("fepl_idList_2[" + i_err + "]", fepl_idList_2.get(i_err));
                    jsonObject.put("dd_id_type_2[" + i_err + "]", dd_id_type_2.get(i_err));
                    jsonObject.put("orderList_2[" + i_err + "]", orderList_2.get(i_err));
                    jsonObject.put("headerList_2[" + i_err + "]", headerList_2.get(i_err));
                    jsonObject.put("typeList_2[" + i_err + "]", typeList_2.get(i_err));
                    jsonObject.put("iod_id", iod_id);
                    jsonObject.put("place_id", place_id);
                    jsonObject.put("in_datetime", in_datetime);
                    jsonObject.put("print", print);
                    jsonObject.put("process", process);
                    Config config = new Config(this);
                    String PrinterBrand = config.getPrinterBrand(this);
                    jsonObject.put("printer_brand", PrinterBrand);

                } catch (JSONException e) {
                }
            }
            Log.d(TAG, "next");
            Log.d(TAG, jsonObject + "");
            Log.d("LOL", jsonObject + "");
            String offline_iod_id = prefs.getString("offline_iod_id", "");
            Log.d(TAG, offline_iod_id + " offline_iod_id");

            // form_data is committed synchronously before the CRUD_txt calls below and before the
            // next activity starts.
            editor.remove("form_data").commit();
            editor.putString("form_data", jsonObject + "");
            editor.commit();

            CRUD_txt c = new CRUD_txt(this);
            c.insert_type_card_txt();
            c.insert_type_card_form_data_session();

            CRUD_txt c_message = new CRUD_txt(this);
            // read_config yields "error", "not_found" or JSON text; the first two fall straight
            // back to FormData_edit.
            String config_message = c_message.read_config();
            Intent intent;
            if (config_message.equals("error")) {
                intent = new Intent(FormUpImage.this, FormData_edit.class);
            } else if (config_message.equals("not_found")) {
                intent = new Intent(FormUpImage.this, FormData_edit.class);
            } else {
                try {
                    JSONObject jsonObject_message = new JSONObject(config_message);
                    String message = c_message.read_message() + "";
                    JSONArray form_event_place = jsonObject_message.getJSONArray("form_event_place");
                    int found = 0;
                    // Counts entries with type "5" and enable_disable "1". Example: [{type 5,
                    // enable 0}, {type 3, enable 1}] gives found 0, so with read_message "1" the
                    // user goes to Form_messgae; one enabled type-5 entry sends them to
                    // FormData_edit instead.
                    for (int i = 0; i < form_event_place.length(); i++) {
                        String type = form_event_place.getJSONObject(i).getString("type");
                        String enable_disable = form_event_place.getJSONObject(i).getString("enable_disable");
                        Log.d("form_event_place", "type=" + type + ", enable_disable=" + enable_disable);
                        if (type.equals("5") && enable_disable.equals("1")) {
                            found++;
                        }
                    }
                    if (message.equals("1") && found == 0) {
                        intent = new Intent(FormUpImage.this, Form_messgae.class);
                    } else {
                        intent = new Intent(FormUpImage.this, FormData_edit.class);
                    }
                } catch (Exception e) {
                    Toast.makeText(this, "e " + e, Toast.LENGTH_SHORT).show();
                    intent = new Intent(FormUpImage.this, FormData_edit.class);
                }
            }

            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            // The incremented step number is written to prefs so the next Form step reads it; e.g.
            // form 2 of 4 becomes 3.
            form++;
            this.form = form;
            editor = prefs.edit();
            editor.remove("form").commit();
            editor.putInt("form", this.form);
            editor.commit();

            Intent intent = new Intent(FormUpImage.this, Form.class);
            intent.putStringArrayListExtra("itemList_2", (ArrayList<String>) itemList_2);
            intent.putStringArrayListExtra("fepl_idList_2", (ArrayList<String>) fepl_idList_2);
            intent.putStringArrayListExtra("dd_id_type_2", (ArrayList<String>) dd_id_type_2);
            intent.putStringArrayListExtra("orderList_2", (ArrayList<String>) orderList_2);
            intent.putStringArrayListExtra("typeList_2", (ArrayList<String>) typeList_2);
            intent.putStringArrayListExtra("headerList_2", (ArrayList<String>) headerList_2);
            // Marker extra telling Form that it was opened from this photo step.
            intent.putExtra("formuploadimage", "formuploadimage");
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * Requests storage and camera access when either is missing; the runtime request exists only
     * on API 23 (M) and above, so older versions skip it.
     */
    void checkPermissions() {
        if (!hasPermissions(this, PERMISSIONS)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(PERMISSIONS, PERMISSION_ALL);
            }
            flagPermissions = false;
        }
        flagPermissions = true;
    }

    /**
     * Returns false at the first permission that is not granted, and true when every one is
     * granted, when the list is empty or when context or permissions is null.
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

    @Override
    public void onFragmentInteraction(Bitmap bitmap) {
        Log.d("onFragmentInteraction", "onFragmentInteraction");
        if (bitmap != null) {
            new CRUD_txt(this);
            String imgname = null;
            File dir = null, filename = null;
            // The offline branch reads the offline_iod_id field loaded in onCreate, while next()
            // and cancel() read prefs again.
            String root_sd = ROOT_SD;
            // An empty offline_iod_id selects the online layout ROOT_SD/Quadetix_in/<iod_id>/.
            // Otherwise images go under ROOT_SD/Quadetix_temp_in/<offline_iod_id>/, which
            // cancel_offline deletes as a whole.
            if (offline_iod_id.equals("")) {
                dir = new File(root_sd + "/Quadetix_in");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                dir = new File(root_sd + "/Quadetix_in/" + iod_id);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                if (iod_id.equals("")) {
                    // the image is saved once the server has assigned an iod_id
                    load_iod_id(bitmap, filename);
                    return;
                } else {
                    // File names are the id, an underscore and the current time in milliseconds,
                    // e.g. iod_id "123" at time T gives "123_T.jpg", so repeated photos for one id
                    // do not overwrite each other.
                    imgname = iod_id + "_" + String.valueOf(Calendar.getInstance().getTimeInMillis()) + ".jpg";
                    filename = new File(dir, imgname);
                }
            } else {
                dir = new File(root_sd + "/Quadetix_temp_in");
                dir.mkdirs();
                dir = new File(root_sd + "/Quadetix_temp_in/" + offline_iod_id);
                dir.mkdirs();
                imgname = offline_iod_id + "_" + String.valueOf(Calendar.getInstance().getTimeInMillis()) + ".jpg";
                filename = new File(dir, imgname);
            }

            try {
                filename.createNewFile();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The bitmap is encoded to JPEG at quality 95 in memory, then written in one call;
                // the stream is closed in finally even if the write fails.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, bos);
                byte[] bitmapdata = bos.toByteArray();
                FileOutputStream fos = new FileOutputStream(filename);
                try {
                    fos.write(bitmapdata);
                    fos.flush();
                } finally {
                    fos.close();
                }
                // next() receives only the bare file name; it builds the stored path itself. If
                // the file is missing the user gets an error dialog and can retake the photo.
                if (filename.exists() && filename.isFile()) {
                    next(imgname);
                } else {
                    final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("ถ่ายรูปไม่สำเร็จ\nโปรดถ่ายใหม่")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    pDialog.dismiss();
                                }
                            })
                            .setCancelable(false);
                    pDialog.show();
                }
            } catch (IOException e) {
                final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText("" + e)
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
    }

    /**
     * Asks the server for a new iod_id for place_id, then writes the bitmap into that id's folder
     * and continues with next(). The filename argument is not read.
     */
    private void load_iod_id(Bitmap bitmap, File filename) {
        // load "load_iod_id" from API
        final String place_id = prefs.getString("place_id", "");
        // A non-cancelable progress dialog blocks the screen until the response is handled.
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังประมวลผล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();
        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.load_iod_id(place_id);
        // Retrofit on Android delivers these callbacks on the main thread, so the dialogs and
        // startActivity calls below run on the UI thread.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {

                        Log.d("PAME2233", response.body() + "");
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // success is compared in string form, so both a JSON number 1 and the
                            // string "1" count as success; the iod_id is also turned into a
                            // string.
                            if ((jsonObject.get("success") + "").equals("1")) {
                                String iod_id_ = jsonObject.get("iod_id") + "";
                                String in_datetime_ = jsonObject.get("in_datetime") + "";

                                // The new iod_id and in_datetime are stored in prefs with a
                                // synchronous commit and copied into the fields that next() reads.
                                editor.putString("iod_id", iod_id_ + "");
                                editor.putString("in_datetime", in_datetime_ + "");
                                editor.commit();
                                // With the iod_id field now set, a retake after a failed write
                                // goes straight to the direct-save branch of onFragmentInteraction
                                // without another server call.
                                iod_id = iod_id_;
                                in_datetime = in_datetime_;

                                // Same naming as onFragmentInteraction, under
                                // ROOT_SD/Quadetix_in/<new id>/.
                                String imgname = iod_id_ + "_" + String.valueOf(Calendar.getInstance().getTimeInMillis()) + ".jpg";
                                File dir = new File(ROOT_SD + "/Quadetix_in/" + iod_id_);
                                if (!dir.exists()) {
                                    dir.mkdirs();
                                }
                                File imgFile = new File(dir, imgname);
                                try {
                                    imgFile.createNewFile();
                                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 95, bos);
                                    byte[] bitmapdata = bos.toByteArray();
                                    FileOutputStream fos = new FileOutputStream(imgFile);
                                    try {
                                        fos.write(bitmapdata);
                                        fos.flush();
                                    } finally {
                                        fos.close();
                                    }
                                    // Write failures here only close the dialog, unlike the server
                                    // failures below, which also run cancel().
                                    if (imgFile.exists()) {
                                        next(imgname);
                                    } else {
                                        final SweetAlertDialog pDialog = new SweetAlertDialog(FormUpImage.this, SweetAlertDialog.ERROR_TYPE);
                                        pDialog.setTitleText("ข้อผิดพลาด")
                                                .setContentText("ถ่ายรูปไม่สำเร็จ\nโปรดถ่ายใหม่")
                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sDialog) {
                                                        pDialog.dismiss();
                                                    }
                                                })
                                                .setCancelable(false);
                                        pDialog.show();
                                    }
                                } catch (IOException e) {
                                    final SweetAlertDialog pDialog = new SweetAlertDialog(FormUpImage.this, SweetAlertDialog.ERROR_TYPE);
                                    pDialog.setTitleText("ข้อผิดพลาด")
                                            .setContentText("" + e)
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
                                final SweetAlertDialog pDialog = new SweetAlertDialog(FormUpImage.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(popup_error)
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
                        } catch (JSONException e) {
                            final SweetAlertDialog pDialog = new SweetAlertDialog(FormUpImage.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(popup_error)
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
                    } else {
                        final SweetAlertDialog pDialog = new SweetAlertDialog(FormUpImage.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText(popup_error)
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
                } else {
                    final SweetAlertDialog pDialog = new SweetAlertDialog(FormUpImage.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText(popup_error)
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

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                final SweetAlertDialog pDialog = new SweetAlertDialog(FormUpImage.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText(popup_error)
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
        });
    }

    /**
     * Records the saved image for this step, then either finishes the form or opens the next step,
     * exactly as next_by_skip() does.
     */
    private void next(String imgname) {
        String offline_iod_id = prefs.getString("offline_iod_id", "");
        Log.d(TAG, offline_iod_id + " offline_iod_id");
        String img_name;
        // Online images are stored as a server-style path, e.g. iod_id "123" and "123_T.jpg" give
        // "img/123/fed/123_T.jpg"; offline entries keep only the bare file name.
        if (offline_iod_id.equals("")) {
            img_name = "img/" + iod_id + "/fed/" + imgname;
        } else {
            img_name = imgname;
        }
        // Appending to all six lists together keeps index i aligned across them for the JSON built
        // below.
        itemList_2.add(img_name);
        fepl_idList_2.add(fepro_id);
        dd_id_type_2.add("0");
        orderList_2.add(order);
        headerList_2.add(form_name);
        typeList_2.add(type);

        // Last step: build form_data. With three entries the keys run from itemList_2[0] to
        // itemList_2[2] and listsize is 3.
        if (form_count == form) {
            JSONObject jsonObject = new JSONObject();
            for (int i_err = 0; i_err < itemList_2.size(); i_err++) {
                try {
                    jsonObject.put("listsize", itemList_2.size());
                    jsonObject.put("itemList_2[" + i_err + "]", itemList_2.get(i_err));
                    jsonObject.put("fepl_idList_2[" + i_err + "]", fepl_idList_2.get(i_err));
                    jsonObject.put("dd_id_type_2[" + i_err + "]", dd_id_type_2.get(i_err));
                    jsonObject.put("orderList_2[" + i_err + "]", orderList_2.get(i_err));
                    jsonObject.put("headerList_2[" + i_err + "]", headerList_2.get(i_err));
                    jsonObject.put("typeList_2[" + i_err + "]", typeList_2.get(i_err));
                    jsonObject.put("iod_id", iod_id);
                    jsonObject.put("place_id", place_id);
                    jsonObject.put("in_datetime", in_datetime);
                    jsonObject.put("print", print);
                    jsonObject.put("process", process);
                    Config config = new Config(this);
                    String PrinterBrand = config.getPrinterBrand(this);
                    jsonObject.put("printer_brand", PrinterBrand);
                } catch (JSONException e) {
                }
            }
            Log.d(TAG, "next");
            Log.d(TAG, jsonObject + "");
            offline_iod_id = prefs.getString("offline_iod_id", "");
            Log.d(TAG, offline_iod_id + " offline_iod_id");

            // Committed before the CRUD_txt calls and before leaving, so form_data is in prefs
            // when the next screen starts.
            editor.remove("form_data").commit();
            editor.putString("form_data", jsonObject + "");
            editor.commit();

            CRUD_txt c = new CRUD_txt(this);
            c.insert_type_card_txt();
            c.insert_type_card_form_data_session();

            CRUD_txt c_message = new CRUD_txt(this);
            // Same routing as next_by_skip: Form_messgae only when read_message is "1" and no
            // enabled type-5 entry exists, FormData_edit in every other case.
            String config_message = c_message.read_config();
            Intent intent;
            if (config_message.equals("error")) {
                intent = new Intent(FormUpImage.this, FormData_edit.class);
            } else if (config_message.equals("not_found")) {
                intent = new Intent(FormUpImage.this, FormData_edit.class);
            } else {
                try {
                    JSONObject jsonObject_message = new JSONObject(config_message);
                    String message = c_message.read_message() + "";
                    JSONArray form_event_place = jsonObject_message.getJSONArray("form_event_place");
                    int found = 0;
                    for (int i = 0; i < form_event_place.length(); i++) {
                        String type = form_event_place.getJSONObject(i).getString("type");
                        String enable_disable = form_event_place.getJSONObject(i).getString("enable_disable");
                        Log.d("form_event_place", "type=" + type + ", enable_disable=" + enable_disable);
                        if (type.equals("5") && enable_disable.equals("1")) {
                            found++;
                        }
                    }
                    if (message.equals("1") && found == 0) {
                        intent = new Intent(FormUpImage.this, Form_messgae.class);
                    } else {
                        intent = new Intent(FormUpImage.this, FormData_edit.class);
                    }
                } catch (Exception e) {
                    Toast.makeText(this, "e " + e, Toast.LENGTH_SHORT).show();
                    intent = new Intent(FormUpImage.this, FormData_edit.class);
                }
            }

            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            // Advance the step counter in prefs and pass the grown lists to the next Form step.
            form++;
            this.form = form;
            editor = prefs.edit();
            editor.remove("form").commit();
            editor.putInt("form", this.form);
            editor.commit();

            Intent intent = new Intent(FormUpImage.this, Form.class);
            intent.putStringArrayListExtra("itemList_2", (ArrayList<String>) itemList_2);
            intent.putStringArrayListExtra("fepl_idList_2", (ArrayList<String>) fepl_idList_2);
            intent.putStringArrayListExtra("dd_id_type_2", (ArrayList<String>) dd_id_type_2);
            intent.putStringArrayListExtra("orderList_2", (ArrayList<String>) orderList_2);
            intent.putStringArrayListExtra("headerList_2", (ArrayList<String>) headerList_2);
            intent.putStringArrayListExtra("typeList_2", (ArrayList<String>) typeList_2);
            intent.putExtra("formuploadimage", "formuploadimage");
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * Chooses the cancel path from the offline id currently in prefs: online writes the code "98"
     * through CRUD_txt, offline deletes the temp images and goes home.
     */
    private void cancel() {
        new CRUD_txt(FormUpImage.this);
        String offline_iod_id = prefs.getString("offline_iod_id", "");
        if (offline_iod_id.equals("")) {
            new CRUD_txt(FormUpImage.this).create_txt_data("98");
        } else {
            cancel_offline(offline_iod_id);
        }
    }

    /**
     * Deletes ROOT_SD/Quadetix_temp_in/<offline_iod_id> with everything in it; home is opened
     * whether the delete succeeds, is skipped for a missing folder, or throws.
     */
    private void cancel_offline(String offline_iod_id) {
        File dir_delete = new File(ROOT_SD + "/Quadetix_temp_in/" + offline_iod_id);
        try {
            if (dir_delete.isDirectory()) {
                FileUtils.deleteDirectory(dir_delete);
            }
            BACK_TO_HOME();
        } catch (Exception e) {
            Log.d(TAG, e + "");
            BACK_TO_HOME();
        }
    }

    /**
     * setFlags replaces the flag set added just before, so the task is cleared and HomeActivity
     * starts as its only activity; finish() then ends this one.
     */
    private void BACK_TO_HOME() {
        Intent intent = new Intent(FormUpImage.this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    /**
     * Reports the cancellation of iod_id to the server behind a non-cancelable progress dialog.
     */
    private void cancel_server() {
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังยกเลิก...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();
        RetrofitManager retrofitManager = new RetrofitManager(this);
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
                            // equals(1) matches only a JSON number: 1 opens PhotoCancel, 0 goes
                            // home, and a string "1" or any other value leaves the user here.
                            if (jsonObject.get("success").equals(1)) {
                                Intent intent = new Intent(FormUpImage.this, PhotoCancel.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            } else if (jsonObject.get("success").equals(0)) {
                                BACK_TO_HOME();
                            }
                        } catch (JSONException err) {
                            final SweetAlertDialog pDialog = new SweetAlertDialog(FormUpImage.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(err + "")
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
                        final SweetAlertDialog pDialog = new SweetAlertDialog(FormUpImage.this, SweetAlertDialog.ERROR_TYPE);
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
     * Copies sourceFile over destFile, creating missing parent folders first. transferFrom copies
     * source.size() bytes starting at position 0, and opening the output stream truncates any
     * existing content. Both channels are closed in finally even if the copy throws.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        if (!destFile.getParentFile().exists()) {
            destFile.getParentFile().mkdirs();
        }
        if (!destFile.exists()) {
            destFile.createNewFile();
        }
        FileChannel source = null, destination = null;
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        editor = prefs.edit();
        editor.remove("form").commit();
    }

    @Override
    public void onBackPressed() {
    }
}
