package com.quadetix.genone.pame.process_in;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.AndroidInfo;
import com.quadetix.genone.pame.ApiInterface;
import com.quadetix.genone.pame.CRUD_txt;
import com.quadetix.genone.pame.HomeActivity;
import com.quadetix.genone.pame.PhotoCancel;
import com.quadetix.genone.pame.PlaceCancel;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.RetrofitManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Objects;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Screen for one visit at a place. It checks the place count and lock state, and cancels the visit
 * either by deleting its offline folder or through the server. place_id, iod_id and ROOT_SD must
 * be set before the methods that read them run.
 */
public class Form extends AppCompatActivity {

    EditText edittext_address, edittext_number;

    /**
     * Lock state from the server: 0 paints btn_next green, 1 paints it grey. It starts at 0 until
     * count_form_event_place answers.
     */
    int lock = 0;
    RelativeLayout btn_next;
    SharedPreferences prefs;
    String place_id, iod_id,
            ROOT_SD;

    String TAG = "Place1";

    /**
     * The offline visit lives in ROOT_SD/Quadetix_temp_in/<offline_iod_id>. Home is opened whether
     * or not deletion succeeds; a failure is only logged.
     */
    private void cancel_offline(String offline_iod_id) {
        File dir_delete = new File(ROOT_SD + "/Quadetix_temp_in/"+offline_iod_id);
        try {
            // A missing path or a plain file is left alone and the flow still returns home.
            if (dir_delete.isDirectory()) {
                FileUtils.deleteDirectory(dir_delete);
            }

            //Back to Home
            BACK_TO_HOME();

        } catch (Exception e) {
            Log.d(TAG,""+e);
            //Back to Home
            BACK_TO_HOME();
        }
    }

    private void BACK_TO_HOME() {
        Intent intent = new Intent(Form.this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back from HomeActivity cannot return
        // to this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    int count_place;
    /**
     * The progress dialog cannot be cancelled, which keeps the screen blocked until the server
     * answers or the call fails.
     */
    private void count_form_event_place() {
        SweetAlertDialog pDialog = new SweetAlertDialog(Form.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("โหลดข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();
        RetrofitManager retrofitManager = new RetrofitManager(Form.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.count_form_event_place(place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // Both fields must arrive as JSON integers, because get() returns the
                            // parsed object and the cast needs an Integer. A missing key throws
                            // JSONException and shows the error dialog below.
                            count_place = (int) jsonObject.get("count_place");
                            lock = (int) jsonObject.get("lock");

                            // Any lock value other than 0 or 1 leaves the button colour unchanged.
                            if (lock == 0) {
                                btn_next.setBackgroundColor(ContextCompat.getColor(Form.this,R.color.colorGreen));
                            } else if (lock == 1) {
                                btn_next.setBackgroundColor(ContextCompat.getColor(Form.this,R.color.grey_10));
                            }

                            // A count of 0 sends the user to PlaceCancel and closes this screen,
                            // so the lock colour set above is not seen.
                            if(count_place==0){
                                Intent intent = new Intent(Form.this, PlaceCancel.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                finish();
                                return;
                            }
                        } catch (JSONException err) {
                            // This error dialog hides the progress dialog of the same name. The
                            // confirm listener closes this dialog only.
                            final SweetAlertDialog pDialog = new SweetAlertDialog(Form.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(""+err)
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
                        final SweetAlertDialog pDialog = new SweetAlertDialog(Form.this, SweetAlertDialog.ERROR_TYPE);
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

            public void onFailure(Call<String> call, Throwable t) {
                new SweetAlertDialog(Form.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog.dismiss();
            }
        });
    }


    /**
     * Parent folders and an empty destFile are created first. destFile must have a parent path. If
     * sourceFile is missing, the exception comes after destFile already exists empty.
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
            // FileOutputStream truncates an existing destFile, so older content is replaced, not
            // appended to.
            destination = new FileOutputStream(destFile).getChannel();

            destination.transferFrom(source, 0, source.size());
        }
        finally {
            // Both channels are closed even when the transfer throws.
            if(source != null) {
                source.close();
            }
            if(destination != null) {
                destination.close();
            }
        }
    }

    /**
     * Copies one file into the folder desFileOrDirectory under its own name, then deletes the
     * source. FileInputStream cannot open a folder, so the source must be a regular file and the
     * target folder must exist.
     */
    public static void moveFile(File srcFileOrDirectory, File desFileOrDirectory) throws IOException{
        File newFile = new File(desFileOrDirectory,srcFileOrDirectory.getName());
        try (FileChannel outputChannel = new FileOutputStream(newFile).getChannel();
             FileChannel inputChannel = new FileInputStream(srcFileOrDirectory).getChannel()) {
            inputChannel.transferTo(0, inputChannel.size(), outputChannel);
            // The input is closed before the delete so the source is not held open. The later
            // close by try-with-resources does nothing on a closed channel.
            inputChannel.close();
            deleteRecursive(srcFileOrDirectory);
        }
    }

    /**
     * Deletes depth first, because File.delete removes a folder only when it is empty. The delete
     * results are ignored. A null from listFiles, on an unreadable folder, throws
     * NullPointerException.
     */
    private static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : Objects.requireNonNull(fileOrDirectory.listFiles()))
                deleteRecursive(child);
        fileOrDirectory.delete();
    }


    private void cancel() {
        new CRUD_txt(Form.this);
        // A missing key reads the same as an empty stored value and takes the online branch.
        String offline_iod_id = prefs.getString("offline_iod_id", "");

        if (offline_iod_id.equals("")) {
            new CRUD_txt(Form.this).create_txt_data("98"); //สร้าง CANCEL = 98
        } else {
            cancel_offline(offline_iod_id);
        }
    }

    /**
     * Asks the server to cancel iod_id. A network failure returns home without an error dialog.
     */
    private void cancel_server() {
        SweetAlertDialog pDialog = new SweetAlertDialog(Form.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังยกเลิก...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(Form.this);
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
                            // success must be the JSON number 1 or 0 here. A string such as "1"
                            // matches neither branch, and the screen stays as it is.
                            if ( jsonObject.get("success").equals(1) ) {
                                Intent intent = new Intent(Form.this, PhotoCancel.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // This screen is not finished, so it stays below PhotoCancel.
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            } else if(jsonObject.get("success").equals(0)){
                                BACK_TO_HOME();
                            }

                        } catch (JSONException err) {
                            final SweetAlertDialog pDialog = new SweetAlertDialog(Form.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(""+err)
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
                        final SweetAlertDialog pDialog = new SweetAlertDialog(Form.this, SweetAlertDialog.ERROR_TYPE);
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

            public void onFailure(Call<String> call, Throwable t) {
                pDialog.dismiss();
                BACK_TO_HOME();
            }
        });
    }

    /**
     * Appends resetText to the address field and puts the cursor at the end. For example, "12"
     * plus "3" gives "123" with the cursor at 3. The length is read after setText so it counts the
     * appended text.
     */
    private void resetText_type1(String resetText) {
        EditText editTxt1 = findViewById(R.id.edittext_address);

        String oldText = editTxt1.getText().toString();
        edittext_address.setText(oldText + resetText);
        edittext_address.setSelection(editTxt1.getText().toString().length());
    }

    /**
     * Same as resetText_type1, for the number field.
     */
    private void resetText_type5(String resetText) {
        EditText editTxt5 = findViewById(R.id.edittext_number);

        String oldText = editTxt5.getText().toString();
        edittext_number.setText(oldText + resetText);
        edittext_number.setSelection(editTxt5.getText().toString().length());
    }

    /**
     * This local place_id comes from prefs, not from the field of the same name. Steps run in
     * order: download departments, write the file, check it, and only then update_database.
     */
    private void load_config_department() {
        String place_id = prefs.getString("place_id", "");
        SweetAlertDialog pDialog = new SweetAlertDialog(Form.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังดาวน์โหลดข้อมูลแผนก");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        new CRUD_txt(getApplicationContext());
        RetrofitManager retrofitManager = new RetrofitManager(getApplicationContext());
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.load_department(place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                                CRUD_txt crud_txt = new CRUD_txt(Form.this);
                                // The parsed object is written back as text. The file therefore
                                // only ever gets text that parsed as a JSON object.
                                crud_txt.create_file_department("" + jsonObject);
                                boolean check_file = crud_txt.check_file_department();

                                // update_database is skipped when the department file cannot be
                                // confirmed. The user sees an error dialog instead.
                                if (check_file) {
                                    update_database();
                                } else {
                                    new SweetAlertDialog(Form.this, SweetAlertDialog.ERROR_TYPE)
                                            .setTitleText("ข้อผิดพลาด")
                                            .setContentText("สร้างไฟล์ข้อมูลแผนกไม่สำเร็จ")
                                            .show();
                                }

                        } catch (JSONException err) {
                            new SweetAlertDialog(Form.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("ข้อผิดพลาด")
                                    .setContentText("err " + err)
                                    .show();
                        }
                    } else {
                        new SweetAlertDialog(Form.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("ข้อผิดพลาด")
                                .setContentText("response.body() is null")
                                .show();
                    }
                } else {
                    new SweetAlertDialog(Form.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("response not successful")
                            .show();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pDialog.dismiss();
                new SweetAlertDialog(Form.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
            }
        });
    }

    /**
     * Sends the stored user_id and the device's Android id. A missing user_id is sent as an empty
     * string.
     */
    private void update_database() {
        String user_id = prefs.getString("user_id", "");
        AndroidInfo a = new AndroidInfo(this);
        String android_id = a.getAndroidId();

        SweetAlertDialog pDialog = new SweetAlertDialog(Form.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังอัพเดตฐานข้อมูล");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        new CRUD_txt(getApplicationContext());
        RetrofitManager retrofitManager = new RetrofitManager(getApplicationContext());
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.update_fill_update_form(user_id, android_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // Here success is compared to the string "1". A numeric 1 from the
                            // server falls to the error branch.
                            if (jsonObject.get("success").equals("1")) {
                                // get throws JSONException when "text" is absent, which shows the
                                // error dialog instead of the success dialog.
                                String text = "" + jsonObject.get("text");

                                final SweetAlertDialog successDialog = new SweetAlertDialog(Form.this, SweetAlertDialog.SUCCESS_TYPE);
                                successDialog.setTitleText("แจ้งให้ทราบ")
                                        .setContentText(text)
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                //Cancel
                                                cancel();

                                                successDialog.dismiss();
                                            }
                                        })
                                        .setCancelable(false);
                                successDialog.show();
                            } else {
                                // opt gives null for a missing "text", so the dialog then shows
                                // the word "null".
                                String text = "" + jsonObject.opt("text");
                                new SweetAlertDialog(Form.this, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("ข้อผิดพลาด")
                                        .setContentText(text)
                                        .show();
                            }
                        } catch (JSONException err) {
                            new SweetAlertDialog(Form.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("ข้อผิดพลาด")
                                    .setContentText("err " + err)
                                    .show();
                        }
                    } else {
                        new SweetAlertDialog(Form.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("ข้อผิดพลาด")
                                .setContentText("response.body() is null")
                                .show();
                    }
                } else {
                    new SweetAlertDialog(Form.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("response not successful")
                            .show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pDialog.dismiss();
                new SweetAlertDialog(Form.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
            }
        });
    }

}
