package com.quadetix.genone.pame;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity {

    String ROOT_SD ;
    private File file;
    String place_id;
    String print;
    String process;
    String TAG = "HomeActivity";


    /**
     * Reads the saved home settings and looks for pending temp-out entries under ROOT_SD. If any
     * exist, it asks the user to upload them or skip. Otherwise it opens the next screen chosen by
     * process and print. When read_home returns "error" or "not_found", the method does nothing at
     * all and no screen is opened.
     */
    private void upload_temp_out_offline() {
        CRUD_txt crud_txt = new CRUD_txt(this);
        String read_json = crud_txt.read_home();
        if (!read_json.equals("error") && !read_json.equals("not_found")) {
            String process = null;
            String print = null;
            try {
                JSONObject jsonObject_txt = new JSONObject(read_json);
                // Appending "" turns any JSON value into its text, so a number 2 and a string "2"
                // both become "2". A JSON null becomes "null", which matches none of the routing
                // checks below.
                process = jsonObject_txt.get("process") + "";
                print = jsonObject_txt.get("print") + "";
                Log.d("GGGGG", process + " process");
                Log.d("GGGGG", print + " print");
            } catch (JSONException e) {
                Log.d("GGGGG", e + "");
            }

            // Final copies are needed because the listeners below capture them, and process and
            // print are assigned more than once, so they cannot be captured directly.
            final String finalProcess = process;
            final String finalPrint = print;

            final String directoryName = ROOT_SD + "/Quadetix_temp_out";
            Log.d(TAG, directoryName);
            final File directory = new File(directoryName);
            // If the folder is missing or is not a directory, the else branch at the bottom routes
            // straight away using process and print.
            if (directory.isDirectory()) {

                final List<File> files = new ArrayList<>();
                final File[] fList = directory.listFiles();
                for (int i = 0; i < fList.length; i++) {
                    Log.d("KISS",fList[i].getPath());
                }
                final List<File> folderList = new ArrayList<>();
                final List<String> dir = new ArrayList<>();
                if (fList != null) {
                    Log.d(TAG, "fList " + fList.length);


                    // The upload prompt appears only when the folder holds at least one entry. An
                    // empty folder routes at once instead.
                    if (fList.length > 0) {
                        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText("แจ้งให้ทราบ")
                                .setContentText("ระบบต้องการอัพโหลดข้อมูล\nกรุณากด 'อัพโหลด'\nหรือ 'ข้าม' หากท่านไม่พร้อม")
                                .setCancelText("ข้าม")
                                .setConfirmText("อัพโหลด")
                                .showCancelButton(true)
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismiss();
                                        // Skipping routes the same way as when there is nothing to
                                        // upload. process is checked first: 2, 3 or 4 open
                                        // SlotOutActivity and 5 opens QRscanActivity. Only when
                                        // process matches none of these does print decide: 1 opens
                                        // QRscanActivity, 2 opens ShowOutType2, and any other
                                        // value opens SlotOutActivity.
                                        if (finalProcess.equals("2") || finalProcess.equals("3") || finalProcess.equals("4")) {

                                            Intent intent = new Intent(HomeActivity.this, SlotOutActivity.class);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        } else if (finalProcess.equals("5")) {

                                            Intent intent = new Intent(HomeActivity.this, QRscanActivity.class);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        } else if (finalPrint.equals("1")) {

                                            Intent intent = new Intent(HomeActivity.this, QRscanActivity.class);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        } else if (finalPrint.equals("2")) {

                                            Intent intent = new Intent(HomeActivity.this, ShowOutType2.class);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        } else if (finalPrint.equals("0")) {

                                            Intent intent = new Intent(HomeActivity.this, SlotOutActivity.class);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        } else if (finalPrint.equals("3") || finalPrint.equals("4") || finalPrint.equals("5") || finalPrint.equals("6")) {
                                            Intent intent = new Intent(HomeActivity.this, SlotOutActivity.class);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        } else {
                                            Intent intent = new Intent(HomeActivity.this, SlotOutActivity.class);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        }
                                    }
                                })
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismiss();


                                        // Entries are split into plain files and folders. For a
                                        // folder, dir records the path with the parent directory
                                        // prefix cut out. For example, "<dir>/abc" becomes "abc",
                                        // because the prefix is found at index 0.
                                        for (File file : fList) {
                                            if (file.isFile()) {


                                                files.add(file);
                                            } else if (file.isDirectory()) {

                                                String str = file.getAbsolutePath();
                                                int ind = str.indexOf(directory.getAbsolutePath() + "/");
                                                String strNew = (str.substring(0, ind) + str.substring(ind + (directory.getAbsolutePath() + "/").length(), str.length()));
                                                dir.add(strNew);
                                                folderList.add(file);
                                                Log.d(TAG, file.getAbsolutePath() + "");
                                                File[] files1 = file.listFiles();
                                                int length = files1.length;
                                            }
                                        }

                                        // at most three folders are uploaded per run
                                        int loop;
                                        // Entries are taken in listFiles order, which File does
                                        // not promise to be sorted. With five entries, only
                                        // fList[0] to fList[2] are handled, and the rest wait for
                                        // a later run.
                                        if (fList.length <= 3) {
                                            loop = fList.length;
                                        } else {
                                            loop = 3;
                                        }
                                        Log.d("KISS", "loop " + loop);
                                        for (int i=0;i <loop;i++) {
                                            // Each entry folder is expected to hold form_data.txt
                                            // and, optionally, out.jpg.
                                            File file = new File(fList[i].getPath() + "/" + "form_data.txt");
                                            File file_image = new File(fList[i].getPath() + "/" + "out.jpg");
                                            StringBuilder text = new StringBuilder();
                                            try {
                                                BufferedReader br = new BufferedReader(new FileReader(file));
                                                String line;

                                                // readLine drops line breaks, so the lines are
                                                // joined with no separator. If the read fails, text
                                                // stays empty or partial, the JSON parse below
                                                // throws, and the entry goes to the failure path.
                                                while ((line = br.readLine()) != null) {
                                                    text.append(line);
                                                }
                                                br.close();
                                            }
                                            catch (IOException e) {
                                            }

                                            String image_encoded = "";
                                            String image_name = "";
                                            if (file_image.exists()) {
                                                try {
                                                    // decodeFile returns null for a file it cannot
                                                    // decode. In that case the image fields stay empty
                                                    // and the entry is still sent without a picture.
                                                    Bitmap bitmap = BitmapFactory.decodeFile(file_image.getPath());
                                                    if (bitmap != null) {
                                                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                                                        // The picture is decoded and re-encoded as JPEG at
                                                        // quality 100, so the bytes sent differ from the
                                                        // bytes stored in out.jpg.
                                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

                                                        byte[] imageBytes = out.toByteArray();
                                                        // NO_WRAP keeps line breaks out of the Base64 text
                                                        // placed in the JSON value.
                                                        image_encoded = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
                                                        image_name =("out.jpg");
                                                    }
                                                } catch (Exception e) {
                                                    image_encoded = "";
                                                    image_name = "";
                                                }
                                            } else {
                                                image_encoded = "";
                                                image_name = "";
                                            }

                                            Log.d("KISS","form_data.txt " + text.toString());

                                            JSONObject jsonObjectSent = new JSONObject();
                                            try {
                                                JSONObject jsonObject = new JSONObject(text.toString());
                                                String iod_id = jsonObject.get("iod_id") + "";
                                                String out_datetime = jsonObject.get("out_datetime") + "";

                                                String offline_mode = jsonObject.get("offline_mode") + "";

                                                String slot_number = jsonObject.get("slot_number") + "";
                                                Log.d("KISS","slot_number " + slot_number + "");
                                                String offline_iod_id = "";
                                                // offline_iod_id is read only when offline_mode is
                                                // "1". Otherwise it is sent as an empty string.
                                                if (offline_mode.equals("1")) {
                                                    offline_iod_id = "" + jsonObject.get("offline_iod_id");
                                                }

                                                String h_m_show = "";
                                                String free = "";
                                                String hour = "";
                                                String hour_text = "";
                                                String cal_money = "";
                                                String pay = "";
                                                String discount = "";
                                                String carpark_type = "";
                                                String carpark_profile_name = "";
                                                String carpark_standard_cal_type = "";
                                                String carpark_standard_free = "";
                                                String carpark_standard_card_lost = "";
                                                String carpark_standrad_coupon = "";
                                                String out_remark = "";

                                                String search = "cal_money";
                                                // The fee fields are read only if the raw text
                                                // contains "cal_money" in any letter case, anywhere,
                                                // including inside a value. If that text is found
                                                // but one of the following keys is absent, get
                                                // throws and the whole entry goes to the failure
                                                // path.
                                                if (text.toString().toLowerCase().indexOf(search.toLowerCase()) != -1) {
                                                    h_m_show = "" + jsonObject.get("h_m_show");
                                                    free = "" + jsonObject.get("free");
                                                    hour = "" + jsonObject.get("hour");
                                                    hour_text = "" + jsonObject.get("hour_text");
                                                    cal_money = "" + jsonObject.get("cal_money");
                                                    pay = "" + jsonObject.get("pay");
                                                    discount = "" + jsonObject.get("discount");
                                                    carpark_type = "" + jsonObject.get("carpark_type");
                                                    carpark_profile_name = "" + jsonObject.get("carpark_profile_name");

                                                    // These four fields are optional. Reading stops at
                                                    // the first missing key, so fields read before it
                                                    // keep their values and the later ones stay empty.
                                                    try {
                                                        carpark_standard_cal_type = "" + jsonObject.get("carpark_standard_cal_type");
                                                        carpark_standard_free = "" + jsonObject.get("carpark_standard_free");
                                                        carpark_standard_card_lost = "" + jsonObject.get("carpark_standard_card_lost");
                                                        carpark_standrad_coupon = "" + jsonObject.get("carpark_standrad_coupon");
                                                    } catch (Exception e) {

                                                    }
                                                }

                                                // out_remark is optional and stays empty when
                                                // absent.
                                                try {
                                                    out_remark = jsonObject.get("out_remark") + "";
                                                } catch (Exception e) {

                                                }


                                                // org.json's put removes the key when the value is
                                                // null, so a null place_id leaves the field out of
                                                // the payload.
                                                jsonObjectSent.put("place_id", place_id);
                                                jsonObjectSent.put("iod_id", iod_id);

                                                jsonObjectSent.put("out_datetime", out_datetime);

                                                // Fee fields that were not read are sent as empty
                                                // strings rather than left out, so the payload
                                                // always carries the same keys, apart from place_id.
                                                jsonObjectSent.put("h_m_show", h_m_show);
                                                jsonObjectSent.put("free", free);
                                                jsonObjectSent.put("hour", hour);
                                                jsonObjectSent.put("hour_text", hour_text);
                                                jsonObjectSent.put("cal_money", cal_money);
                                                jsonObjectSent.put("pay", pay);
                                                jsonObjectSent.put("discount", discount);
                                                jsonObjectSent.put("offline_mode", offline_mode);
                                                jsonObjectSent.put("offline_iod_id", offline_iod_id);

                                                jsonObjectSent.put("carpark_type", carpark_type);

                                                jsonObjectSent.put("carpark_profile_name", carpark_profile_name);
                                                jsonObjectSent.put("carpark_standard_cal_type", carpark_standard_cal_type);
                                                jsonObjectSent.put("carpark_standard_free", carpark_standard_free);
                                                jsonObjectSent.put("carpark_standard_card_lost", carpark_standard_card_lost);
                                                jsonObjectSent.put("carpark_standrad_coupon", carpark_standrad_coupon);

                                                jsonObjectSent.put("image_encoded", image_encoded);
                                                jsonObjectSent.put("image_name", image_name);

                                                jsonObjectSent.put("slot_number", slot_number);
                                                jsonObjectSent.put("out_remark", out_remark);

                                                Log.d("KISS","KKKKKKK " + fList[i].getName() + "");
                                                Log.d("KISS","KKKKKKK " + jsonObjectSent + "");
                                                // The folder name is passed along with the payload
                                                // to insert_temp_out.
                                                insert_temp_out(jsonObjectSent,fList[i].getName());
                                            } catch (Exception e) {
                                                // Any failure while building the payload shows its
                                                // own error dialog, so up to three can appear in one
                                                // run.
                                                new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE)
                                                        .setTitleText("ข้อผิดพลาด upload_temp_out_offline")
                                                        .setContentText(e + "")
                                                        .show();
                                                Log.d(TAG, e + "");


                                                // The path is rebuilt from ROOT_SD and the entry
                                                // name, which points to the same folder as fList[i].
                                                // A failed entry is deleted along with its data, so
                                                // it is not offered again, and load_home then runs.
                                                File file_dir_delete = new File(ROOT_SD + "/" + "Quadetix_temp_out" + "/" + fList[i].getName());
                                                try {
                                                    FileUtils.deleteDirectory(file_dir_delete);
                                                    load_home( );
                                                } catch (Exception e2) {
                                                    Log.d(TAG,e2 + "");
                                                }
                                            }
                                        }

                                    }
                                });
                        // Tapping outside cannot close the prompt. The user must choose upload or
                        // skip, and the skip route is the only way on without uploading.
                        sweetAlertDialog.setCanceledOnTouchOutside(false);
                        sweetAlertDialog.show();
                    } else {
                        // Unlike the other two routing blocks, a print value other than 0, 1 or 2
                        // starts no activity here when process matched nothing.
                        if (finalProcess.equals("2") || finalProcess.equals("3") || finalProcess.equals("4")) {

                            Intent intent = new Intent(HomeActivity.this, SlotOutActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        } else if (finalProcess.equals("5")) {

                            Intent intent = new Intent(HomeActivity.this, QRscanActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        } else if (finalPrint.equals("1")) {

                            Intent intent = new Intent(HomeActivity.this, QRscanActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        } else if (finalPrint.equals("2")) {

                            Intent intent = new Intent(HomeActivity.this, ShowOutType2.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        } else if (finalPrint.equals("0")) {

                            Intent intent = new Intent(HomeActivity.this, SlotOutActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    }
                }
            } else {
                // This branch uses the locals directly, so the same routing applies when the
                // temp-out folder is missing.
                if (process.equals("2") || process.equals("3") || process.equals("4")) {

                    Intent intent = new Intent(HomeActivity.this, SlotOutActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else if (process.equals("5")) {

                    Intent intent = new Intent(HomeActivity.this, QRscanActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else if (print.equals("1")) {

                    Intent intent = new Intent(HomeActivity.this, QRscanActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else if (print.equals("2")) {

                    Intent intent = new Intent(HomeActivity.this, ShowOutType2.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else if (print.equals("0")) {

                    Intent intent = new Intent(HomeActivity.this, SlotOutActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else if (print.equals("3") || print.equals("4") || print.equals("5") || print.equals("6")) {
                    Intent intent = new Intent(HomeActivity.this, SlotOutActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    Intent intent = new Intent(HomeActivity.this, SlotOutActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        }
    }
}
