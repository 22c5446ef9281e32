/*
 * Shows a review screen for form answers kept as flattened JSON in shared preferences, then, when
 * the next button is pressed, makes sure an iod_id or offline_iod_id and an in_datetime are
 * present before moving on. initialData parses the answers into FormDataModel rows, binds them to
 * a list and a photo grid, and installs the next-button handler. That handler either fetches a new
 * id or date-time over Retrofit, asks for a local time when offline, or calls next_page directly.
 * next_page routes on the process and print preference codes to other screens or to
 * create_bill_android, which draws a receipt bitmap, saves it as JPEG under the bill folder and
 * opens a printer activity. The fields loaded from preferences are shared state for all methods,
 * and the network callbacks update both those fields and the preferences before continuing.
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
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.zxing.BarcodeFormat;
import com.quadetix.genone.pame.adapter.FormEditAdapter;
import com.quadetix.genone.pame.adapter.PhotoFormEditAdapter;
import com.quadetix.genone.pame.model.CarBrandModel;
import com.quadetix.genone.pame.myprinter.WorkService;
import com.quadetix.genone.pame.print.Print_GooJprt_IposPrinter;
import com.quadetix.genone.pame.print.Print_GooJprt_MTP2;
import com.quadetix.genone.pame.print.Print_Imin;
import com.quadetix.genone.pame.print.Print_Sunmi;
import com.quadetix.genone.pame.print.Print_Sunmi_Cloud;
import com.quadetix.genone.pame.print.Print_Xprinter_USB_Printer001;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Activity with no persisted instance state of its own: every field below is refilled from
 * SharedPreferences by initialData, so values another screen commits are picked up the next time
 * this one resumes.
 */
public class FormData_edit  extends AppCompatActivity {
    String TAG = "FormData_edit";
    /**
     * in_date and in_time are slices of in_datetime: when the time is stamped locally in
     * "dd-MM-yyyy HH:mm:ss", in_date is its first 10 characters and in_time starts at index 11,
     * after the space. iod_id and offline_iod_id are treated as exclusive; the next button rejects
     * the case where both are set.
     */
    String in_date,in_time,in_datetime,iod_id,offline_iod_id;
    /**
     * process and print hold string codes such as "0" to "9" that next_page and
     * create_bill_android compare against; printer_mac empty means no printer is set up, which
     * sends create_bill_android to PrinterBTActivity instead of a print screen; data is the raw
     * form JSON.
     */
    String place_id,place_name,process,slot_number,print,data,printer_mac;
    ListView listView;
    GridView gridView;
    FormEditAdapter adapter;
    PhotoFormEditAdapter photoFormEditAdapter;
    /**
     * formDataModelList keeps every form row in index order; formPhotoDataModelList holds the same
     * row objects whose type is "3", so both adapters see one shared set of instances.
     */
    ArrayList<FormDataModel> formDataModelList;
    ArrayList<FormDataModel> formPhotoDataModelList;
    RelativeLayout btn_next;
    private static Handler mHandler = null;
    String PATH_QUADETIX_CARPARK;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    String ROOT_SD;
    ArrayList<CarBrandModel> dataModels_z_car_brand;
    /**
     * Generic error text passed to popup_cancel for every network, parse or id-consistency failure
     * below; confirming that dialog runs cancel.
     */
    String popup_error = "เกิดข้อผิดพลาด\nกรุณาเริ่มใหม่";
    /**
     * Reads the storage roots before inflating the layout, then picks the layout and orientation
     * from Resolution.get_layout: 1 gives the landscape layout and 0 the portrait one, and only
     * those two values are handled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CRUD_txt crud_txt = new CRUD_txt(FormData_edit.this);
        ROOT_SD = crud_txt.getRoot_sd();
        PATH_QUADETIX_CARPARK = crud_txt.getPath_Quadetix_carpark();
        Resolution r = new Resolution();
        r.getWidth();
        r.getHeight();
        int device = r.get_layout(FormData_edit.this);
        if(device == 1){
            setContentView(R.layout.activity_form_data_edit_l);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else if(device == 0){
            setContentView(R.layout.activity_form_data_edit);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        listView = (ListView)findViewById(R.id.listView);
        ImageView img_navigate_before = (ImageView)findViewById(R.id.img_navigate_before);
        TextView text_navigate_before = (TextView)findViewById(R.id.text_navigate_before);
        // The arrow icon and its label both route to cancel, which is the normal way out of this
        // screen because onBackPressed is empty.
        img_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        text_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        btn_next = (RelativeLayout)findViewById(R.id.btn_next);
        listView = (ListView) findViewById(R.id.listView);
        gridView = (GridView) findViewById(R.id.gridView);
        // initialData needs listView, gridView and btn_next already looked up, since it sets
        // adapters and the click listener on them.
        initialData();
    }  //end oncreate


    /**
     * initialData also runs here, so on first start it runs twice (once from onCreate, once from
     * onResume); each run rebuilds both lists, both adapters and the button listener from the
     * current preferences.
     */
    @Override
    protected void onResume() {
        initialData();
        super.onResume();
    }

    /**
     * Loads all session values from default SharedPreferences, parses form_data into rows, sizes
     * the list and grid to show every row, and sets the next-button logic. A missing key yields ""
     * through the getString defaults, and the empty checks below depend on that.
     */
    private void initialData()  {
        prefs = PreferenceManager.getDefaultSharedPreferences(FormData_edit.this);
        editor = prefs.edit();
        offline_iod_id = prefs.getString("offline_iod_id", "");
        place_id = prefs.getString("place_id", "");
        iod_id = prefs.getString("iod_id", "");
        place_name = prefs.getString("place_name", "");
        process = prefs.getString("process", "");
        print = prefs.getString("print", "");
        slot_number = prefs.getString("slot_number", "");
        printer_mac = prefs.getString("printer_mac", "");
        data = prefs.getString("form_data", "");
        in_datetime = prefs.getString("in_datetime", "");
        in_date = prefs.getString("in_date_lost", "");
        in_time = prefs.getString("in_time_lost", "");
        // With no form JSON there are no adapters or listeners to set, so only the error dialog is
        // shown and its confirm button leads to cancel.
        if (data.equals("")) {
            CRUD_txt crud_txt = new CRUD_txt(FormData_edit.this);
            crud_txt.create_log("ไม่มีข้อมูลฟอร์ม ที่ลูกค้าเก็บข้อมูล");
            popup_cancel("ไม่มีข้อมูลฟอร์ม\nกรุณายกเลิก\n");
        } else {
            try {
                formDataModelList = new ArrayList<>();
                formPhotoDataModelList = new ArrayList<>();
                JSONObject jsonObject = new JSONObject(data);
                // The JSON is flat with indexed keys: listsize "2" means rows 0 and 1, read from
                // keys like "itemList_2[0]" and "headerList_2[1]". Any missing indexed key throws
                // JSONException, caught at the end of this method and shown as the popup text.
                int size = Integer.parseInt("" + jsonObject.getString("listsize"));
                for (int i = 0; i < size; i++) {

                    Log.d("TTTTT", "header : " + jsonObject.get("headerList_2[" + i + "]"));
                    // Concatenating with "" turns each value into a string, so a JSON null becomes
                    // the text "null" and a number such as 3 becomes "3", which is what the type
                    // checks compare against.
                    formDataModelList.add(new FormDataModel(
                            "" + jsonObject.get("itemList_2[" + i + "]"),
                            "" + jsonObject.get("fepl_idList_2[" + i + "]"),
                            "" + jsonObject.get("dd_id_type_2[" + i + "]"),
                            "" + jsonObject.get("orderList_2[" + i + "]"),
                            "" + jsonObject.get("headerList_2[" + i + "]"),
                            "" + jsonObject.get("typeList_2[" + i + "]")
                    ));
                }
                // Type "3" rows are photo fields; they stay in the main list as well and are also
                // collected for the grid adapter.
                for (int i = 0; i < formDataModelList.size(); i++) {
                    if (formDataModelList.get(i).getTypeList_2().equals("3")) {
                        formPhotoDataModelList.add(formDataModelList.get(i));
                    }
                }
                adapter = new FormEditAdapter(formDataModelList, FormData_edit.this);
                listView.setAdapter(adapter);
                // The list is given a fixed height equal to the sum of its rows so it shows every
                // row at once instead of scrolling on its own.
                int numberOfItems = adapter.getCount();

                // Get total height of all items.
                int totalItemsHeight = 0;
                for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                    View item = adapter.getView(itemPos, null, listView);
                    // Each row is measured at most 500 dp wide, converted to pixels by screen
                    // density; at density 2.0 that is 1000 px, with unbounded height so the row
                    // reports its full content height.
                    float px = 500 * (listView.getResources().getDisplayMetrics().density);
                    item.measure(View.MeasureSpec.makeMeasureSpec((int) px, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    totalItemsHeight += item.getMeasuredHeight();
                }

                // Get total height of all item dividers.
                int totalABC = listView.getDividerHeight() * (numberOfItems - 1);
                // Get padding
                int DEF = listView.getPaddingTop() + listView.getPaddingBottom();
                int XYZ = totalItemsHeight + totalABC + DEF;

                ViewGroup.LayoutParams params = listView.getLayoutParams();
                // Worked example: three rows of 120 px, a 2 px divider and 10 px total padding
                // give 360 + 4 + 10 = 374, and the extra 85 px makes the list 459 px tall.
                params.height = XYZ + 85;

                listView.setLayoutParams(params);
                listView.requestLayout();

                // Clicks on list rows do nothing here; any editing happens inside
                // FormEditAdapter's own views.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    }
                });

                // The grid is shown only when at least one photo row exists, and its height is 300
                // px per photo row regardless of column count, so 2 photos give 600 px.
                if (formPhotoDataModelList.size() > 0) {
                    gridView.setVisibility(View.VISIBLE);
                    photoFormEditAdapter = new PhotoFormEditAdapter(formPhotoDataModelList, formDataModelList, FormData_edit.this);
                    ViewGroup.LayoutParams layoutParams = gridView.getLayoutParams();
                    layoutParams.height = formPhotoDataModelList.size() * 300;
                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    int h = metrics.heightPixels;
                    int w = metrics.widthPixels;
                    // Screens narrower than 960 px force three columns; wider screens keep the
                    // column count set in the layout.
                    if (w < 960) {
                        gridView.setNumColumns(3);
                    }
                    gridView.setFocusable(false);
                    gridView.setLayoutParams(layoutParams);
                    gridView.requestLayout();
                    gridView.setAdapter(photoFormEditAdapter);
                } else {
                    gridView.setVisibility(View.GONE);
                }

                // The parsed form object is captured for the button listener; next_page only logs
                // it, so the routing does not depend on its contents.
                JSONObject finalJsonObject = jsonObject;
                btn_next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The grey background gives tap feedback and is not reset in this method;
                        // a later initialData run replaces the listener but not the colour.
                        btn_next.setBackgroundColor(ContextCompat.getColor(FormData_edit.this, R.color.grey_10));
                        Log.d(TAG, "in_date = " + in_date);
                        Log.d(TAG, "in_time = " + in_time);
                        CRUD_txt crud_txt = new CRUD_txt(FormData_edit.this);
                        // The type-card records are written through CRUD_txt on every tap, before
                        // any of the id checks below can stop the flow.
                        crud_txt.insert_type_card_txt();
                        crud_txt.insert_type_card_form_data_session();
                        // Having both an online and an offline id is treated as a broken session:
                        // logged, then the error dialog whose confirm cancels.
                        if (!iod_id.equals("") && !offline_iod_id.equals("")) {
                            crud_txt.create_log("iod_id และ offline_iod_id มีค่าทั้งคู่");
                            popup_cancel(popup_error);
                            return;
                        }
                        // Decision table: with no in_datetime, an online id fetches its time, an
                        // offline id asks the operator, and no id requests a fresh iod_id; with
                        // in_datetime already set, no id still requests one, otherwise the flow
                        // goes straight to next_page.
                        if (in_datetime.equals("")) {
                            if (!iod_id.equals("") && offline_iod_id.equals("")) {
                                load_datetime_by_iod_id(finalJsonObject);
                            } else if (iod_id.equals("") && !offline_iod_id.equals("")) {
                                Calendar c = Calendar.getInstance();
                                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                                if (in_datetime.equals("")) {
                                    popup_indatetime_offline();
                                } else {
                                    in_datetime = df.format(c.getTime());
                                    in_date = in_datetime.substring(0, 10);
                                    in_time = in_datetime.substring(11, in_datetime.length());
                                    editor.putString("in_datetime", in_datetime);
                                    editor.putString("in_date_lost", in_date);
                                    editor.putString("in_time_lost", in_time);
                                    editor.commit();
                                    next_page(finalJsonObject);
                                }
                            } else if (iod_id.equals("") && offline_iod_id.equals("")) {
                                load_iod_id(finalJsonObject);
                            }
                        } else {
                            if (iod_id.equals("") && offline_iod_id.equals("")) {
                                load_iod_id(finalJsonObject);
                            } else {
                                //ถ้ามีค่าอย่างใดอย่างหนึ่ง ไปหน้าถัดไป
                                next_page(finalJsonObject);
                            }
                        }
                    }
                });
            } catch (JSONException e) {
                CRUD_txt crud_txt = new CRUD_txt(FormData_edit.this);
                crud_txt.create_log("" + e);
                popup_cancel("" + e);
            }
        }
    }

    /**
     * An empty offline_iod_id marks an online session, handled by writing code "98" through
     * CRUD_txt; an offline session instead deletes its temporary folder and returns to the home
     * screen.
     */
    private void cancel() {
        CRUD_txt crud_txt = new CRUD_txt(FormData_edit.this);
        //check has offline_iod_id ?
        if(offline_iod_id.equals("")){
            //iod_id online
            new CRUD_txt(FormData_edit.this).create_txt_data("98");

        }else{
            //process offline
            cancel_offline(offline_iod_id);
        }
    }

    /**
     * Removes ROOT_SD/Quadetix_temp_in/<offline id> recursively when it is a directory; any
     * failure is only logged, and the user is returned home in both the success and the failure
     * path.
     */
    private void cancel_offline(String offline_iod_id_) {
        File dir_delete = new File(ROOT_SD + "/Quadetix_temp_in/" + offline_iod_id_);
        try {
            if (dir_delete.isDirectory()) {
                org.apache.commons.io.FileUtils.deleteDirectory(dir_delete);
            }
            BACK_TO_HOME();
        } catch (Exception e) {
            Log.d(TAG, "" + e);
            BACK_TO_HOME();
        }
    }

    /**
     * setFlags overwrites the CLEAR_TOP flag added just before, so the intent carries only
     * NEW_TASK and CLEAR_TASK, which empties the task and starts HomeActivity as its new root;
     * finish closes this screen as well.
     */
    private void BACK_TO_HOME() {
        Intent intent = new Intent(FormData_edit.this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
        finish();
    }

    /**
     * An empty body makes the hardware back key do nothing, so the user must leave through cancel
     * or one of the dialogs.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Copies a file in one channel transfer, first creating the destination's parent folders and
     * an empty destination file if needed. Opening the destination stream truncates any old
     * content, and both channels are closed in finally even if the transfer throws.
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
     * Asks the server for a new iod_id for place_id behind a non-cancelable progress dialog. On
     * success "1" it stores iod_id and the three time values in both the fields and preferences
     * and continues with next_page; every other outcome, including HTTP errors, a null body, bad
     * JSON or network failure, ends in popup_cancel.
     */
    private void load_iod_id(final JSONObject jsonObject) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(FormData_edit.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังประมวลผล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(FormData_edit.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.load_iod_id(place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> response, Response<String> response2) {
                pDialog.dismiss();
                if (response2.isSuccessful()) {
                    String data = response2.body();
                    if (data != null) {
                        Log.d("PAME2233", "" + data);
                        try {
                            JSONObject jsonObject_insert = new JSONObject(data);
                            // The value is turned into text before comparing, so both a numeric 1
                            // and a string "1" count as success.
                            if (("" + jsonObject_insert.get("success")).equals("1")) {
                                iod_id = "" + jsonObject_insert.get("iod_id");
                                in_datetime = "" + jsonObject_insert.get("in_datetime");
                                in_date = "" + jsonObject_insert.get("in_date");
                                in_time = "" + jsonObject_insert.get("in_time");
                                editor.putString("iod_id", "" + iod_id);
                                editor.putString("in_datetime", "" + in_datetime);
                                editor.putString("in_date_lost", "" + in_date);
                                editor.putString("in_time_lost", "" + in_time);
                                editor.commit();
                                CRUD_txt crud_txt = new CRUD_txt(FormData_edit.this);
                                crud_txt.create_log("ขอ iod_id อีกครั้งสำเร็จ");
                                // The server response, not the form object, is handed on here;
                                // next_page only logs it.
                                next_page(jsonObject_insert);
                            } else {
                                popup_cancel(popup_error);
                            }
                        } catch (JSONException e) {
                            popup_cancel(popup_error);
                        }
                    } else {
                        popup_cancel(popup_error);
                    }
                } else {
                    popup_cancel(popup_error);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pDialog.dismiss();
                popup_cancel(popup_error);
            }
        });
    }

    /**
     * Shown when the server returns an empty in_datetime for an online id; its only button logs
     * the event with tag "form" and cancels, and touches outside the dialog do not close it.
     */
    public void popup_indatetime_online() {
        SweetAlertDialog pDialog1 = new SweetAlertDialog(FormData_edit.this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("แจ้งเตือน")
                .setContentText("ระบบพบปัญหา\n" + "(online)\n" + "กรุณาเริ่มทำงานใหม่")
                .setConfirmText("เริ่มทำงานใหม่")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        CRUD_txt crud_txt = new CRUD_txt(FormData_edit.this);
                        crud_txt.create_indatetime_log("form");
                        cancel();
                    }
                });
        pDialog1.setCanceledOnTouchOutside(false);
        pDialog1.show();
    }

    /**
     * Two choices for an offline session with no time: the cancel-side button stamps the current
     * device time and builds the bill, while the confirm button logs and cancels like the online
     * variant.
     */
    public void popup_indatetime_offline() {
        SweetAlertDialog pDialog2 = new SweetAlertDialog(FormData_edit.this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("แจ้งเตือน")
                .setContentText("ระบบพบปัญหา\n" + "(offline)\n" + "กรุณาเริ่มทำงานใหม่")
                .setCancelText("แก้ไขข้อมูล")
                .setConfirmText("เริ่มทำงานใหม่")
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        Calendar c = Calendar.getInstance();
                        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                        // The pattern yields a fixed layout, day-month-year then time, so
                        // substring(0, 10) is the date, index 10 is the space and substring(11) is
                        // the time.
                        in_datetime = df.format(c.getTime());
                        if (in_datetime.equals("")) {
                            SweetAlertDialog pDialog = new SweetAlertDialog(FormData_edit.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("ข้อมูลเวลาไม่ถูกต้อง\nกรุณาเริ่มทำงานใหม่")
                                    .setContentText("วันที่เวลา : " + in_datetime)
                                    .setConfirmText("เริ่มทำงานใหม่")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            CRUD_txt crud_txt = new CRUD_txt(FormData_edit.this);
                                            crud_txt.create_indatetime_log("form");
                                            cancel();
                                        }
                                    });
                            pDialog.setCanceledOnTouchOutside(false);
                            pDialog.show();
                        } else {
                            in_date = in_datetime.substring(0, 10);
                            in_time = in_datetime.substring(11, in_datetime.length());
                            editor.putString("in_datetime", in_datetime);
                            editor.putString("in_date_lost", in_date);
                            editor.putString("in_time_lost", in_time);
                            editor.commit();
                            // This path calls create_bill_android directly, skipping next_page, so
                            // the process and print routing codes are not consulted here.
                            create_bill_android();
                        }
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        CRUD_txt crud_txt = new CRUD_txt(FormData_edit.this);
                        crud_txt.create_indatetime_log("form");
                        cancel();
                    }
                });
        pDialog2.setCanceledOnTouchOutside(false);
        pDialog2.show();
    }

    /**
     * Fetches the stored in_datetime, in_date and in_time for the current iod_id and saves them to
     * fields and preferences before checking them. An empty in_datetime leads to the restart
     * dialog; a missing key throws JSONException and shows popup_error; any other value, including
     * the text "null" from a JSON null, continues to next_page.
     */
    private void load_datetime_by_iod_id(final JSONObject jsonObject) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(FormData_edit.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังประมวลผล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(FormData_edit.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.load_datetime_by_iod_id(iod_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> response, Response<String> response2) {
                pDialog.dismiss();
                if (response2.isSuccessful()) {
                    String data = response2.body();
                    if (data != null) {
                        Log.d("PAME2233", "" + data);
                        try {
                            JSONObject jsonObject_insert = new JSONObject(data);
                            in_datetime = "" + jsonObject_insert.get("in_datetime");
                            in_date = "" + jsonObject_insert.get("in_date");
                            in_time = "" + jsonObject_insert.get("in_time");
                            editor.putString("in_datetime", "" + in_datetime);
                            editor.putString("in_date_lost", "" + in_date);
                            editor.putString("in_time_lost", "" + in_time);
                            editor.commit();
                            Log.d("PAME2233", "" + in_datetime);
                            if (in_datetime.equals("")) {
                                popup_indatetime_online();
                            } else {
                                CRUD_txt crud_txt = new CRUD_txt(FormData_edit.this);
                                crud_txt.create_log("ขอ in_datetime อีกครั้งสำเร็จ");
                                next_page(jsonObject_insert);
                            }
                        } catch (JSONException e) {
                            popup_cancel(popup_error);
                        }
                    } else {
                        popup_cancel(popup_error);
                    }
                } else {
                    popup_cancel(popup_error);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pDialog.dismiss();
                popup_cancel(popup_error);
            }
        });
    }

    /**
     * Builds the receipt image and hands off to printing. It reads the toggles in the home JSON,
     * finds the form row matching the vehicle type, formats the text body, regenerates the QR and
     * tail panel images as separate JPEGs, stacks logo, header, QR, tail panels and text on one
     * 410 px wide canvas, writes bill/<id>.jpg and opens the printer activity for the configured
     * brand.
     */
    private void create_bill_android() {
        String carpark_vehicle_type = "";
        String carpark_fepl_id = "";
        String print_remark_onoff = null;
        String guard_sign_on_off = null;
        String visitor_sign_on_off = null;
        String device_name_print_on_off = null;
        String sign_stamp = null;
        String print_remark = null;

        CRUD_txt crud_txt_home = new CRUD_txt(FormData_edit.this);
        String json_home = crud_txt_home.read_home();
        // If the home file cannot be read, the toggles stay null and "1".equals(null) is false, so
        // no optional panel is made; sign_stamp then turns into the text "null", which matches
        // none of the stamp codes in create_sign_stamp_img.
        if (json_home.equals("error") || json_home.equals("not_found")) {
        } else {
            try {
                JSONObject jsonObject_card = new JSONObject(json_home);
                print_remark_onoff = "" + jsonObject_card.get("print_remark_onoff");
                guard_sign_on_off = "" + jsonObject_card.get("guard_sign_on_off");
                visitor_sign_on_off = "" + jsonObject_card.get("visitor_sign_on_off");
                device_name_print_on_off = "" + jsonObject_card.get("device_name_print_on_off");
                print_remark = "" + jsonObject_card.get("print_remark");
                int print_remark_num = print_remark.length();
                sign_stamp = "" + jsonObject_card.get("sign_stamp");
                carpark_vehicle_type = "" + jsonObject_card.get("carpark_vehicle_type");
                // A JSON null read through string concatenation is the text "null", so it is
                // mapped back to empty for the matching below.
                if (carpark_vehicle_type.equals("null")) {
                    carpark_vehicle_type = "";
                }
            } catch (JSONException e) {
                Log.d(TAG, "" + e);
            }
        }

        //get data type card
        try {
            CRUD_txt crud_txt = new CRUD_txt(FormData_edit.this);
            String json_form = crud_txt.read_config();
            JSONObject jsonObject_form = new JSONObject(json_form);
            JSONArray form_event_place = jsonObject_form.getJSONArray("form_event_place");
            JSONArray form_event_place_list_type4 = jsonObject_form.getJSONArray("form_event_place_list_type4");
            JSONArray form_event_place_list_type2 = jsonObject_form.getJSONArray("form_event_place_list_type2");
            JSONArray form_event_place_list_type5 = jsonObject_form.getJSONArray("form_event_place_list_type5");
            JSONArray form_event_place_list_type9 = jsonObject_form.getJSONArray("form_event_place_list_type9");

            // All four rule lists are scanned the same way: an entry whose fepro_id equals
            // carpark_vehicle_type supplies a fepl_id, and if some form row's dd_id_type_2 equals
            // it, that value becomes carpark_fepl_id. Later matches overwrite earlier ones, so the
            // type9 list has the last word.
            for (int i = 0; i < form_event_place_list_type4.length(); i++) {
                String fepro_id2 = form_event_place_list_type4.getJSONObject(i).getString("fepro_id");
                if (carpark_vehicle_type.equals(fepro_id2)) {
                    String fepl_id2 = form_event_place_list_type4.getJSONObject(i).getString("fepl_id");
                    for (int j = 0; j < formDataModelList.size(); j++) {
                        String _fepl_id = formDataModelList.get(j).getDd_id_type_2();
                        if (fepl_id2.equals(_fepl_id)) {
                            carpark_fepl_id = _fepl_id;
                        }
                    }
                }
            }
            for (int i = 0; i < form_event_place_list_type2.length(); i++) {
                String fepro_id2 = form_event_place_list_type2.getJSONObject(i).getString("fepro_id");
                if (carpark_vehicle_type.equals(fepro_id2)) {
                    String fepl_id2 = form_event_place_list_type2.getJSONObject(i).getString("fepl_id");
                    for (int j = 0; j < formDataModelList.size(); j++) {
                        String _fepl_id = formDataModelList.get(j).getDd_id_type_2();
                        if (fepl_id2.equals(_fepl_id)) {
                            carpark_fepl_id = _fepl_id;
                        }
                    }
                }
            }
            for (int i = 0; i < form_event_place_list_type5.length(); i++) {
                String fepro_id2 = form_event_place_list_type5.getJSONObject(i).getString("fepro_id");
                if (carpark_vehicle_type.equals(fepro_id2)) {
                    String fepl_id2 = form_event_place_list_type5.getJSONObject(i).getString("fepl_id");
                    for (int j = 0; j < formDataModelList.size(); j++) {
                        String _fepl_id = formDataModelList.get(j).getDd_id_type_2();
                        if (fepl_id2.equals(_fepl_id)) {
                            carpark_fepl_id = _fepl_id;
                        }
                    }
                }
            }
            for (int i = 0; i < form_event_place_list_type9.length(); i++) {
                String fepro_id2 = form_event_place_list_type9.getJSONObject(i).getString("fepro_id");
                if (carpark_vehicle_type.equals(fepro_id2)) {
                    String fepl_id2 = form_event_place_list_type9.getJSONObject(i).getString("fepl_id");
                    for (int j = 0; j < formDataModelList.size(); j++) {
                        String _fepl_id = formDataModelList.get(j).getDd_id_type_2();
                        if (fepl_id2.equals(_fepl_id)) {
                            carpark_fepl_id = _fepl_id;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Log.d(TAG, "" + e);
        }

        String in_datetime_show = "";
        // Online ids print the stored date and time as they are. Offline dates are split on "-"
        // and a year below 2563 gets 543 added, so a year of 2020 prints as 2563 while 2563 or
        // more is kept; in_date must have three dash-separated parts or get(2) throws.
        if (offline_iod_id.equals("")) {
            in_datetime_show = in_date + " " + in_time;
        } else {
            List<String> text_date = Arrays.asList(in_date.split("-"));
            int year = Integer.parseInt(text_date.get(2));
            if (Integer.parseInt(text_date.get(2)) < 2563) {
                year = Integer.parseInt(text_date.get(2)) + 543;
            }
            String in_date_show = text_date.get(0) + "-" + text_date.get(1) + "-" + year;
            in_datetime_show = in_date_show + " " + in_time;
        }
        //สร้าง text แสดงในบิล
        String in_datetime_show_new = "";
        String text = "";
        // Offline bills start with an indented mode banner and a blank line before the system id
        // line; online bills start directly with the iod_id line.
        if (offline_iod_id.equals("")) {
            text += "รหัสระบบ : " + iod_id + "\n";
        } else {
            text = "               ออฟไลน์โหมด\n\n";
            text += "รหัสระบบ : " + offline_iod_id + "\n";
        }
        in_datetime_show_new = in_datetime_show;
        // The slot line is printed only when slot_number is neither empty nor "0"; otherwise only
        // the entry time line follows the id.
        if (!slot_number.equals("") && !slot_number.equals("0")) {
            text += "หมายเลข : " + slot_number + "\n" + "เข้า : " + in_datetime_show_new + "\n";
        } else {
            text += "เข้า : " + in_datetime_show_new + "\n";
        }
        // Type "3" rows print a fixed marker text instead of the photo; type "7" values have each
        // '#' replaced by a space, so "A#B" prints as "A B"; all other types print header and
        // value as stored.
        for (int i = 0; i < formDataModelList.size(); i++) {
            if (formDataModelList.get(i).getTypeList_2().equals("3")) {
                text += formDataModelList.get(i).getHeaderList_2() + " : " + "มีรูป" + "\n";
            } else {
                if (formDataModelList.get(i).getTypeList_2().equals("7")) {
                    String x = formDataModelList.get(i).getItemList_2();
                    String res = x.replace('#', ' ');
                    text += formDataModelList.get(i).getHeaderList_2() + " : " + res + "\n";
                } else if (formDataModelList.get(i).getTypeList_2().equals("8")) {
                    String x = formDataModelList.get(i).getItemList_2();
                    String t = formDataModelList.get(i).getHeaderList_2();
                    List<String> password = Arrays.asList(t.split("-"));
                    if (x.equals("")) {
                        text += password.get(0) + " : " + "\n";
                        text += password.get(1) + " : " + "\n";
                    } else {
                        String[] parts = x.split("#");
                        text += password.get(0) + " : " + parts[0] + "\n";
                        text += password.get(1) + " : " + (parts.length > 1 ? parts[1] : "") + "\n";
                    }
                } else {
                    text += formDataModelList.get(i).getHeaderList_2() + " : " + formDataModelList.get(i).getItemList_2() + "\n";
                }
            }
        }
        //end สร้าง text แสดงในบิล

        CRUD_txt crud_txt = new CRUD_txt(FormData_edit.this);
        String root_sd = crud_txt.getRoot_sd();
        String read_qr_print_on_off = crud_txt.read_qr_print_on_off();
        //สร้าง QR CODE
        if (read_qr_print_on_off.equals("1")) {
            create_qrcode(carpark_vehicle_type, carpark_fepl_id);
        } else {
            new File(PATH_QUADETIX_CARPARK + "/bill/qrcode.jpg").delete();
        }
        //ดึง qrcode ออกมาแสดงผล
        Bitmap bitmapQR = null;
        int h1 = 0;
        String filePath = PATH_QUADETIX_CARPARK + "/bill/qrcode.jpg";
        File filepath = new File(filePath);
        if (filepath.exists()) {
            bitmapQR = BitmapFactory.decodeFile(filePath);
            h1 = bitmapQR.getHeight();
        }
        //สร้างรูปภาพโลโก้ จาก root_sd
        String logoPath = root_sd + "/Quadetix_logo/logo.jpg";
        File file = new File(logoPath);
        int h3 = 0;
        Bitmap logo = null;
        if (file.exists()) {
            logo = BitmapFactory.decodeFile(logoPath);
            if (logo != null) {
                h3 = logo.getHeight();
            } else {
                Toast.makeText(FormData_edit.this, "เกิดปัญหากับโลโก้รูป กรุณาอัพโหลดโลโก้ใหม่", Toast.LENGTH_LONG).show();
                logo = BitmapFactory.decodeResource(this.getResources(), R.drawable.logo_default);
                h3 = logo.getHeight();
            }
        } else {
            logo = BitmapFactory.decodeResource(this.getResources(), R.drawable.logo_default);
            h3 = logo.getHeight();
        }
        // The sign-stamp panel is regenerated for every bill, while the other four panels are
        // deleted first and recreated only when their toggle is "1", so an image left from a
        // previous bill cannot reappear.
        create_sign_stamp_img("" + sign_stamp);
        new File(PATH_QUADETIX_CARPARK + "/bill/remark.jpg").delete();
        new File(PATH_QUADETIX_CARPARK + "/bill/guard_sign.jpg").delete();
        new File(PATH_QUADETIX_CARPARK + "/bill/visitor_sign.jpg").delete();
        new File(PATH_QUADETIX_CARPARK + "/bill/device_name_print.jpg").delete();
        if ("1".equals(print_remark_onoff)) {
            String text_remark = "หมายเหตุ" + "\n" + print_remark;
            create_remark_img(text_remark);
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

        //ดึงรูปป้ายหมายเหตุ ออกมาแสดง
        Bitmap bitmapremark = null;
        int h_remark = 0;
        String remarkPath = PATH_QUADETIX_CARPARK + "/bill/remark.jpg";
        File remarkpath = new File(remarkPath);
        if (remarkpath.exists()) {
            bitmapremark = BitmapFactory.decodeFile(remarkPath);
            h_remark = bitmapremark.getHeight();
        }

        //ดึงรูปป้ายเซ็น ออกมาแสดง
        Bitmap bitmapsign = null;
        int h_sign = 0;
        String signPath = PATH_QUADETIX_CARPARK + "/bill/sign_stamp.jpg";
        File signpath = new File(signPath);
        if (signpath.exists()) {
            bitmapsign = BitmapFactory.decodeFile(signPath);
            h_sign = bitmapsign.getHeight();
        }

        //ดึงรูปป้าย ยามเซ็น ออกมาแสดง
        Bitmap bitmap_guard_sign = null;
        int h_guard_sign = 0;
        String h_guard_signPath = PATH_QUADETIX_CARPARK + "/bill/guard_sign.jpg";
        File h_guard_signpath = new File(h_guard_signPath);
        if (h_guard_signpath.exists()) {
            bitmap_guard_sign = BitmapFactory.decodeFile(h_guard_signPath);
            h_guard_sign = bitmap_guard_sign.getHeight();
        }

        //ดึงรูปป้าย ผู้มาติดต่อ ออกมาแสดง
        Bitmap bitmap_visitor_sign = null;
        int h_visitor_sign = 0;
        String h_visitor_signPath = PATH_QUADETIX_CARPARK + "/bill/visitor_sign.jpg";
        File h_visitor_signpath = new File(h_visitor_signPath);
        if (h_visitor_signpath.exists()) {
            bitmap_visitor_sign = BitmapFactory.decodeFile(h_visitor_signPath);
            h_visitor_sign = bitmap_visitor_sign.getHeight();
        }

        //ดึงรูปป้าย ชื่ออุปกรณ์ ออกมาแสดง
        Bitmap bitmap_device_name_print = null;
        int h_device_name_print = 0;
        String h_device_name_printPath = PATH_QUADETIX_CARPARK + "/bill/device_name_print.jpg";
        File h_device_name_printpath = new File(h_device_name_printPath);
        if (h_device_name_printpath.exists()) {
            bitmap_device_name_print = BitmapFactory.decodeFile(h_device_name_printPath);
            h_device_name_print = bitmap_device_name_print.getHeight();
        }


        Log.d(TAG, "SIZE height_logo " + h3);
        Log.d(TAG, "SIZE height_qrcode " + h1);
        // The body text uses the bill font from Config, left aligned; tpSlot draws the centred
        // header line in the regular bill font.
        TextPaint paint = new TextPaint();
        paint.setAntiAlias(true);
        Config config_bill = new Config(FormData_edit.this);
        paint.setTextSize(config_bill.get_font_bill_24());
        paint.setColor(Color.BLACK);
        TextPaint tpSlot = new TextPaint();
        tpSlot.setAntiAlias(true);
        tpSlot.setTextSize(config_bill.get_font_bill());
        tpSlot.setColor(Color.BLACK);
        tpSlot.setTextAlign(Paint.Align.CENTER);
        Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
        float spacingMultiplier = 1.0f;
        float spacingAddition = 0.0f;
        boolean includePadding = false;
        // The canvas is 410 px wide and text wraps at 370 px; with the canvas later shifted 20 px
        // right, this leaves a 20 px margin on each side.
        int width = 410;
        // Without a QR image, a leading blank line is added to the text, giving the body a little
        // space below the header.
        if (!filepath.exists()) {
            text = " \n" + text;
        }
        StaticLayout myStaticLayout = new StaticLayout(text, paint, width - 40,
                alignment,
                spacingMultiplier,
                spacingAddition, includePadding);
        float height_placename = myStaticLayout.getHeight();
        Log.d(TAG, "SIZE height_placename " + height_placename);
        int height_slip_pr = 0;

        // The drawable i6 is drawn at the top-left as a background, and its Bitmap.Config is
        // reused so the new bill bitmap matches its pixel format.
        Bitmap bitmaptmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.i6);
        Bitmap.Config conf = bitmaptmp.getConfig();
        int h = 0;

        Config config_printer = new Config(FormData_edit.this);
        String PrinterBrand = config_printer.getPrinterBrand(FormData_edit.this);
        // Height is logo plus QR plus text height plus a fixed 60 px, plus a brand-specific extra:
        // 170 for the Sunmi inner printer, 70 for MTP-2, 20 for IposPrinter and 90 otherwise.
        // Example: logo 100, QR 350 and text 400 give 910 px, which becomes 1080 px on Sunmi
        // before the tail panel heights are added.
        if (PrinterBrand.equals("Sunmi_InnerPrinter")) {
            h = (int) (h3 + h1 + height_placename + height_slip_pr) + 30 + 10 + 20 + 20
                    + 150;//height_signstamp
        } else if (PrinterBrand.equals("Goojprt_MTP-2")) {
            h = (int) (h3 + h1 + height_placename + height_slip_pr) + 30 + 10 + 20
                    + 70;//height_signstamp
        } else if (PrinterBrand.equals("Goojprt_IposPrinter")) {
            h = (int) (h3 + h1 + height_placename + height_slip_pr) + 30 + 10 + 20
                    + 20;//height_signstamp
        } else {
            h = (int) (h3 + h1 + height_placename + height_slip_pr) + 30 + 10 + 20
                    + 90;//height_signstamp
        }
        Log.d(TAG, "SIZE h " + h);
        // Every panel file that exists adds its full height here, even one that the slot ordering
        // below does not draw.
        Bitmap bmp = Bitmap.createBitmap(width, h + h_remark + h_sign + h_guard_sign + h_visitor_sign + h_device_name_print, conf);
        Canvas c = new Canvas(bmp);
        c.drawBitmap(bitmaptmp, 0, 0, null);
        // The logo is centred horizontally, nudged 5 px left, with its top 20 px from the top
        // edge.
        int centreX = (c.getWidth() - logo.getWidth()) / 2;
        c.drawBitmap(logo, centreX - 5, 20, null);
        //draw place name
        int xPos = (c.getWidth() / 2);
        CRUD_txt crud_txt13 = new CRUD_txt(FormData_edit.this);
        String slip_header = crud_txt13.read_slip_header();
        // The header line shows the slip header from CRUD_txt unless it reads "null", in which
        // case the place name is used; its baseline sits 50 px below the logo height, since
        // height_slip_pr is 0.
        if (slip_header.equals("null")) {
            c.drawText(place_name, xPos - 10, h3 + 20 + height_slip_pr + 20 + 10, tpSlot);
        } else {
            c.drawText(slip_header, xPos - 10, h3 + 20 + height_slip_pr + 20 + 10, tpSlot);
        }
        // QR drawing depends only on qrcode.jpg existing; it was removed above when the QR setting
        // is off.
        if (filepath.exists()) {
            // The QR is centred, nudged 10 px left, with its top 60 px below the logo height, just
            // under the header baseline.
            int centreX1 = (c.getWidth() - bitmapQR.getWidth()) / 2;
            c.drawBitmap(bitmapQR, centreX1 - 10, h3 + 20 + height_slip_pr + 20 + 20, null);
        }

        float tmp = 0;
        float height_signstamp;
        CRUD_txt crud_txt12 = new CRUD_txt(FormData_edit.this);

        // Tail panels start 20 px below the combined logo, QR and text heights, and
        // start_tail_position moves down by each drawn panel's height plus 10 px.
        tmp = h3 + h1 + height_placename + height_slip_pr + 20;
        float start_tail_position = tmp;
        String tail_order_sign_stamp = crud_txt12.tail_order_sign_stamp();
        String tail_order_print_remark = crud_txt12.tail_order_print_remark();
        String tail_order_visitor_sign = crud_txt12.tail_order_visitor_sign();
        String tail_order_guard_sign = crud_txt12.tail_order_guard_sign();

        // Slots 1 to 4 are filled in turn. For each slot number, the first of sign stamp, remark,
        // visitor sign and guard sign whose tail order equals it is drawn, if its file exists.
        // Example: remark "1" and sign stamp "2" put the remark first. Two panels sharing a number
        // draw only the higher-priority one, and an order outside 1 to 4 is never drawn.
        if (tail_order_sign_stamp.equals("1")) {
            if (signpath.exists()) {
                int centreX22 = (c.getWidth() - bitmapsign.getWidth()) / 2;
                c.drawBitmap(bitmapsign, centreX22 + 8, start_tail_position, null);
                height_signstamp = h_sign;
                start_tail_position = start_tail_position + height_signstamp + 10;
            }
        } else {
            if (tail_order_print_remark.equals("1")) {
                if (remarkpath.exists()) {
                    int centreX22 = (c.getWidth() - bitmapremark.getWidth()) / 2;
                    c.drawBitmap(bitmapremark, centreX22 + 8, start_tail_position, null);
                    height_signstamp = h_remark;
                    start_tail_position = start_tail_position + height_signstamp + 10;
                }
            } else {
                if (tail_order_visitor_sign.equals("1")) {
                    //ข้อมูลผู้มาติดต่อ
                    if (h_visitor_signpath.exists()) {
                        int centreX22 = (c.getWidth() - bitmap_visitor_sign.getWidth()) / 2;
                        c.drawBitmap(bitmap_visitor_sign, centreX22 + 8, start_tail_position, null);
                        height_signstamp = h_visitor_sign;
                        start_tail_position = start_tail_position + height_signstamp + 10;
                    }
                } else {
                    if (tail_order_guard_sign.equals("1")) {
                        //ข้อมูลยามเซ็น
                        if (h_guard_signpath.exists()) {
                            int centreX22 = (c.getWidth() - bitmap_guard_sign.getWidth()) / 2;
                            c.drawBitmap(bitmap_guard_sign, centreX22 + 8, start_tail_position, null);
                            height_signstamp = h_guard_sign;
                            start_tail_position = start_tail_position + height_signstamp + 10;
                        }
                    }
                }
            }
        }


        if (tail_order_sign_stamp.equals("2")) {
            if (signpath.exists()) {
                int centreX22 = (c.getWidth() - bitmapsign.getWidth()) / 2;
                c.drawBitmap(bitmapsign, centreX22 + 8, start_tail_position, null);
                height_signstamp = h_sign;
                start_tail_position = start_tail_position + height_signstamp + 10;
            }
        } else {
            if (tail_order_print_remark.equals("2")) {
                if (remarkpath.exists()) {
                    int centreX22 = (c.getWidth() - bitmapremark.getWidth()) / 2;
                    c.drawBitmap(bitmapremark, centreX22 + 8, start_tail_position, null);
                    height_signstamp = h_remark;
                    start_tail_position = start_tail_position + height_signstamp + 10;
                }
            } else {
                if (tail_order_visitor_sign.equals("2")) {
                    if (h_visitor_signpath.exists()) {
                        int centreX22 = (c.getWidth() - bitmap_visitor_sign.getWidth()) / 2;
                        c.drawBitmap(bitmap_visitor_sign, centreX22 + 8, start_tail_position, null);
                        height_signstamp = h_visitor_sign;
                        start_tail_position = start_tail_position + height_signstamp + 10;
                    }
                } else {
                    if (tail_order_guard_sign.equals("2")) {
                        if (h_guard_signpath.exists()) {
                            int centreX22 = (c.getWidth() - bitmap_guard_sign.getWidth()) / 2;
                            c.drawBitmap(bitmap_guard_sign, centreX22 + 8, start_tail_position, null);
                            height_signstamp = h_guard_sign;
                            start_tail_position = start_tail_position + height_signstamp + 10;
                        }
                    }
                }
            }
        }


        if (tail_order_sign_stamp.equals("3")) {
            if (signpath.exists()) {
                int centreX22 = (c.getWidth() - bitmapsign.getWidth()) / 2;
                c.drawBitmap(bitmapsign, centreX22 + 8, start_tail_position, null);
                height_signstamp = h_sign;
                start_tail_position = start_tail_position + height_signstamp + 10;
            }
        } else {
            if (tail_order_print_remark.equals("3")) {
                if (remarkpath.exists()) {
                    int centreX22 = (c.getWidth() - bitmapremark.getWidth()) / 2;
                    c.drawBitmap(bitmapremark, centreX22 + 8, start_tail_position, null);
                    height_signstamp = h_remark;
                    start_tail_position = start_tail_position + height_signstamp + 10;
                }
            } else {
                if (tail_order_visitor_sign.equals("3")) {
                    if (h_visitor_signpath.exists()) {
                        int centreX22 = (c.getWidth() - bitmap_visitor_sign.getWidth()) / 2;
                        c.drawBitmap(bitmap_visitor_sign, centreX22 + 8, start_tail_position, null);
                        height_signstamp = h_visitor_sign;
                        start_tail_position = start_tail_position + height_signstamp + 10;
                    }
                } else {
                    if (tail_order_guard_sign.equals("3")) {
                        if (h_guard_signpath.exists()) {
                            int centreX22 = (c.getWidth() - bitmap_guard_sign.getWidth()) / 2;
                            c.drawBitmap(bitmap_guard_sign, centreX22 + 8, start_tail_position, null);
                            height_signstamp = h_guard_sign;
                            start_tail_position = start_tail_position + height_signstamp + 10;
                        }
                    }
                }
            }
        }


        if (tail_order_sign_stamp.equals("4")) {
            if (signpath.exists()) {
                int centreX22 = (c.getWidth() - bitmapsign.getWidth()) / 2;
                c.drawBitmap(bitmapsign, centreX22 + 8, start_tail_position, null);
                height_signstamp = h_sign;
                start_tail_position = start_tail_position + height_signstamp + 10;
            }
        } else {
            if (tail_order_print_remark.equals("4")) {
                if (remarkpath.exists()) {
                    int centreX22 = (c.getWidth() - bitmapremark.getWidth()) / 2;
                    c.drawBitmap(bitmapremark, centreX22 + 8, start_tail_position, null);
                    height_signstamp = h_remark;
                    start_tail_position = start_tail_position + height_signstamp + 10;
                }
            } else {
                if (tail_order_visitor_sign.equals("4")) {
                    if (h_visitor_signpath.exists()) {
                        int centreX22 = (c.getWidth() - bitmap_visitor_sign.getWidth()) / 2;
                        c.drawBitmap(bitmap_visitor_sign, centreX22 + 8, start_tail_position, null);
                        height_signstamp = h_visitor_sign;
                        start_tail_position = start_tail_position + height_signstamp + 10;
                    }
                } else {
                    if (tail_order_guard_sign.equals("4")) {
                        if (h_guard_signpath.exists()) {
                            int centreX22 = (c.getWidth() - bitmap_guard_sign.getWidth()) / 2;
                            c.drawBitmap(bitmap_guard_sign, centreX22 + 8, start_tail_position, null);
                            height_signstamp = h_guard_sign;
                            start_tail_position = start_tail_position + height_signstamp + 10;
                        }
                    }
                }
            }
        }

        //print_device_name
        if (h_device_name_printpath.exists()) {
            int centreX22 = (c.getWidth() - bitmap_device_name_print.getWidth()) / 2;
            c.drawBitmap(bitmap_device_name_print, centreX22 + 8, start_tail_position, null);
            height_signstamp = h_guard_sign;
            start_tail_position = start_tail_position + height_signstamp + 10;
        }


        // The text body is drawn last, after shifting the origin 20 px right and to logo height
        // plus QR height plus 40 px, so it lands below the QR code.
        c.translate(20, h3 + 20 + height_slip_pr - 20 + h1 + 20 + 20);
        int postition = h3 + 20 + height_slip_pr - 20 + h1 + 20 + 20;
        Log.d(TAG, "SIZE postition " + postition);
        myStaticLayout.draw(c);
        String FILE_NAME = "";
        // The file is named after the id in use, online or offline, so a bill made again for the
        // same id overwrites bill/<id>.jpg, since the output stream truncates the existing file.
        if (offline_iod_id.equals("")) {
            FILE_NAME = iod_id;
        } else {
            FILE_NAME = offline_iod_id;
        }
        File f;
        if (offline_iod_id.equals("")) {
            f = new File(PATH_QUADETIX_CARPARK + "/bill/" + FILE_NAME + ".jpg");
        } else {
            f = new File(PATH_QUADETIX_CARPARK + "/bill/" + FILE_NAME + ".jpg");
        }
        try {
            f.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
            if (!f.exists() || !f.isFile()) {
                popup_cancel("ไม่พบบิล\n" +
                        "โปรดยกเลิก");
                return;
            }
            // With print "1" and process "0", the bill is only saved; next_page then opens
            // TypeCardActivity itself right after this returns.
            if (print.equals("1")) {
                if (process.equals("0")) {
                    return;
                }
            }
            // A stored printer address selects a print activity by brand: Xprinter_Printer001
            // reuses the MTP-2 screen, and an unknown brand falls back to the Sunmi screen.
            if (!printer_mac.equals("")) {
                Intent it;
                if (PrinterBrand.equals("Goojprt_IposPrinter")) {
                    it = new Intent(FormData_edit.this, Print_GooJprt_IposPrinter.class);
                } else if (PrinterBrand.equals("Goojprt_MTP-2")) {
                    it = new Intent(FormData_edit.this, Print_GooJprt_MTP2.class);
                } else if (PrinterBrand.equals("Sunmi_InnerPrinter")) {
                    it = new Intent(FormData_edit.this, Print_Sunmi.class);
                } else if (PrinterBrand.equals("Imin_InnerPrinter")) {
                    it = new Intent(FormData_edit.this, Print_Imin.class);
                } else if (PrinterBrand.equals("Xprinter_Printer001")) {
                    it = new Intent(FormData_edit.this, Print_GooJprt_MTP2.class);
                } else if (PrinterBrand.equals("Xprinter_USB-Printer001")) {
                    it = new Intent(FormData_edit.this, Print_Xprinter_USB_Printer001.class);
                } else if (PrinterBrand.equals("Sunmi_CloudPrint_0051")) {
                    it = new Intent(FormData_edit.this, Print_Sunmi_Cloud.class);
                } else {
                    it = new Intent(FormData_edit.this, Print_Sunmi.class);
                }
                startActivity(it);
                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
            } else {
                Toast.makeText(FormData_edit.this, "ยังไม่ได้ติดตั้งบลูทูธพิมพ์", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(FormData_edit.this, PrinterBTActivity.class);
                // The go_to_showbill flag is committed before opening Bluetooth setup, so the
                // printer screen has it available when it starts.
                editor.putString("go_to_showbill", "go_to_showbill");
                editor.commit();
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
            }


        } catch (IOException e) {
            // A write failure shows the exception text in the error dialog, whose confirm cancels
            // the session.
            popup_cancel(e + "\n" +
                    "โปรดยกเลิก\n\n");
        }
    }

    /**
     * Renders the centred signature block that goes under the bill and saves it as
     * bill/sign_stamp.jpg. Code "0" labels it signature/stamp, "1" signature only and "2" stamp
     * only, each after a blank gap and a rule line and followed by the host item text; any other
     * code leaves the text empty, yet a 10 px image is still written.
     */
    private void create_sign_stamp_img(String sign_statmp) {
        //สร้างโฟร์เดอร์ ถ้าโฟร์เดอร์มีอยู่แล้ว จะไม่ทำอะไร
        File folder_Quadetix = new File(PATH_QUADETIX_CARPARK);
        folder_Quadetix.mkdirs();
        File folder_Quadetix_bill = new File(PATH_QUADETIX_CARPARK + "/bill");
        folder_Quadetix_bill.mkdirs();
        Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
        float spacingMultiplier = 1.0f;
        float spacingAddition = 0.0f;
        boolean includePadding = false;
        int width = 410;
        //สร้าง text ลายเซ็น/ตราประทับ
        TextPaint paint = new TextPaint();
        paint.setAntiAlias(true);
        // text to Bitmap
        Bitmap bitmaptmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.i6);
        // ini Bitamp background สีขาว
        Bitmap.Config conf = bitmaptmp.getConfig();
        //สร้าง text แสดงในบิล
        StaticLayout myStaticLayout = null;
        String text_sign = "";
        Config config_bill = new Config(FormData_edit.this);
        CRUD_txt crud_txt3 = new CRUD_txt(FormData_edit.this);
        String sigh_host_item = crud_txt3.read_sign_host_item();
        if (sign_statmp.equals("0")) {
            text_sign += "\n\n_________________________________\nลายเซ็น/ตราประทับ\n" + sigh_host_item;
        } else {
            if (sign_statmp.equals("1")) {
                text_sign += "\n\n_________________________________\nลายเซ็น\n" + sigh_host_item;
            } else {
                if (sign_statmp.equals("2")) {
                    text_sign += "\n\n_________________________________\nตราประทับ\n" + sigh_host_item;
                }
            }
        }
        paint.setTextSize(config_bill.get_font_bill_24());
        paint.setColor(Color.BLACK);
        myStaticLayout = new StaticLayout(text_sign, paint, width - 40,
                alignment,
                spacingMultiplier,
                spacingAddition, includePadding);
        // The image height is the wrapped text height plus 10 px; the text is shifted 5 px right,
        // and the other panel builders use the same layout.
        float height_placename = myStaticLayout.getHeight();
        //สร้างขนาดของรูป
        int h = (int) (height_placename) + 10;//สูง
        Bitmap bmp = Bitmap.createBitmap(width, h, conf);
        Canvas c = new Canvas(bmp);
        c.drawBitmap(bitmaptmp, 0, 0, null);
        c.translate(5, 0);
        myStaticLayout.draw(c);
        String FILE_NAME = "sign_stamp";
        File f = new File(PATH_QUADETIX_CARPARK + "/bill", FILE_NAME + ".jpg");
        try {
            f.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            Log.d("sign_img", "" + e);
        }
    }

    /**
     * Builds the guard signature panel as bill/guard_sign.jpg: two blank lines, a rule line, then
     * the guard item text from CRUD_txt, centred at a 370 px wrap width.
     */
    private void create_guard_sign_img() {
        //สร้างโฟร์เดอร์ ถ้าโฟร์เดอร์มีอยู่แล้ว จะไม่ทำอะไร
        File folder_Quadetix = new File(PATH_QUADETIX_CARPARK);
        folder_Quadetix.mkdirs();
        File folder_Quadetix_bill = new File(PATH_QUADETIX_CARPARK + "/bill");
        folder_Quadetix_bill.mkdirs();
        Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
        float spacingMultiplier = 1.0f;
        float spacingAddition = 0.0f;
        boolean includePadding = false;
        int width = 410;
        //สร้าง text ยามเซ็น
        TextPaint paint = new TextPaint();
        paint.setAntiAlias(true);
        // text to Bitmap
        Bitmap bitmaptmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.i6);
        // ini Bitamp background สีขาว
        Bitmap.Config conf = bitmaptmp.getConfig();
        //สร้าง text แสดงในบิล
        StaticLayout myStaticLayout = null;

        Config config_bill = new Config(FormData_edit.this);
        CRUD_txt crud_txt3 = new CRUD_txt(FormData_edit.this);
        String guard_sign_item = crud_txt3.read_guard_sign_item();
        String text_sign = "\n\n_________________________________\n" + guard_sign_item;
        paint.setTextSize(config_bill.get_font_bill_24());
        paint.setColor(Color.BLACK);
        myStaticLayout = new StaticLayout(text_sign, paint, width - 40,
                alignment,
                spacingMultiplier,
                spacingAddition, includePadding);
        float height_placename = myStaticLayout.getHeight();
        //สร้างขนาดของรูป
        int h = (int) (height_placename) + 10;//สูง
        Bitmap bmp = Bitmap.createBitmap(width, h, conf);
        Canvas c = new Canvas(bmp);
        c.drawBitmap(bitmaptmp, 0, 0, null);
        c.translate(5, 0);
        myStaticLayout.draw(c);
        String FILE_NAME = "guard_sign";
        File f = new File(PATH_QUADETIX_CARPARK + "/bill", FILE_NAME + ".jpg");
        try {
            f.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            Log.d("guard_sign", "" + e);
        }
    }

    /**
     * Builds the visitor signature panel as bill/visitor_sign.jpg in the same form as the guard
     * panel, using the visitor item text from CRUD_txt.
     */
    private void create_visitor_sign_img() {
        //สร้างโฟร์เดอร์ ถ้าโฟร์เดอร์มีอยู่แล้ว จะไม่ทำอะไร
        File folder_Quadetix = new File(PATH_QUADETIX_CARPARK);
        folder_Quadetix.mkdirs();
        File folder_Quadetix_bill = new File(PATH_QUADETIX_CARPARK + "/bill");
        folder_Quadetix_bill.mkdirs();
        Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
        float spacingMultiplier = 1.0f;
        float spacingAddition = 0.0f;
        boolean includePadding = false;
        int width = 410;
        //สร้าง text ผู้มาติดต่อ
        TextPaint paint = new TextPaint();
        paint.setAntiAlias(true);
        // text to Bitmap
        Bitmap bitmaptmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.i6);
        // ini Bitamp background สีขาว
        Bitmap.Config conf = bitmaptmp.getConfig();
        //สร้าง text แสดงในบิล
        StaticLayout myStaticLayout = null;

        Config config_bill = new Config(FormData_edit.this);
        CRUD_txt crud_txt3 = new CRUD_txt(FormData_edit.this);
        String visitor_sign_item = crud_txt3.read_visitor_sign_item();
        String text_sign = "\n\n_________________________________\n" + visitor_sign_item;
        paint.setTextSize(config_bill.get_font_bill_24());
        paint.setColor(Color.BLACK);
        myStaticLayout = new StaticLayout(text_sign, paint, width - 40,
                alignment,
                spacingMultiplier,
                spacingAddition, includePadding);
        float height_placename = myStaticLayout.getHeight();
        //สร้างขนาดของรูป
        int h = (int) (height_placename) + 10;//สูง
        Bitmap bmp = Bitmap.createBitmap(width, h, conf);
        Canvas c = new Canvas(bmp);
        c.drawBitmap(bitmaptmp, 0, 0, null);
        c.translate(5, 0);
        myStaticLayout.draw(c);
        String FILE_NAME = "visitor_sign";
        File f = new File(PATH_QUADETIX_CARPARK + "/bill", FILE_NAME + ".jpg");
        try {
            f.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            Log.d("sign_img", "" + e);
        }
    }

    /**
     * Builds a centred panel with a label line and the device name from CRUD_txt, saved as
     * bill/device_name_print.jpg, which create_bill_android places after the tail slots.
     */
    private void create_device_name_print_img() {
        //สร้างโฟร์เดอร์ ถ้าโฟร์เดอร์มีอยู่แล้ว จะไม่ทำอะไร
        File folder_Quadetix = new File(PATH_QUADETIX_CARPARK);
        folder_Quadetix.mkdirs();
        File folder_Quadetix_bill = new File(PATH_QUADETIX_CARPARK + "/bill");
        folder_Quadetix_bill.mkdirs();
        Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
        float spacingMultiplier = 1.0f;
        float spacingAddition = 0.0f;
        boolean includePadding = false;
        int width = 410;
        //สร้าง text ชื่ออุปกรณ์
        TextPaint paint = new TextPaint();
        paint.setAntiAlias(true);
        // text to Bitmap
        Bitmap bitmaptmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.i6);
        // ini Bitamp background สีขาว
        Bitmap.Config conf = bitmaptmp.getConfig();
        //สร้าง text แสดงในบิล
        StaticLayout myStaticLayout = null;

        Config config_bill = new Config(FormData_edit.this);
        CRUD_txt crud_txt3 = new CRUD_txt(FormData_edit.this);
        String visitor_sign_item = crud_txt3.read_visitor_sign_item();
        paint.setTextSize(config_bill.get_font_bill_24());
        paint.setColor(Color.BLACK);
        CRUD_txt crud_txt1 = new CRUD_txt(FormData_edit.this);
        String device_name = crud_txt1.device_name();
        myStaticLayout = new StaticLayout("\nชื่ออุปกรณ์\n" + device_name, paint, width - 40,
                alignment,
                spacingMultiplier,
                spacingAddition, includePadding);
        float height_placename = myStaticLayout.getHeight();
        //สร้างขนาดของรูป
        int h = (int) (height_placename) + 10;//สูง
        Bitmap bmp = Bitmap.createBitmap(width, h, conf);
        Canvas c = new Canvas(bmp);
        c.drawBitmap(bitmaptmp, 0, 0, null);
        c.translate(5, 0);
        myStaticLayout.draw(c);
        String FILE_NAME = "device_name_print";
        File f = new File(PATH_QUADETIX_CARPARK + "/bill", FILE_NAME + ".jpg");
        try {
            f.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            Log.d("device_name_print", "" + e);
        }
    }

    /**
     * Error dialog that cannot be dismissed by back or an outside touch; its single confirm button
     * runs cancel first and then closes the dialog.
     */
    private void popup_cancel(String tms) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(FormData_edit.this, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText("ข้อผิดพลาด")
                .setContentText(tms)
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

    /**
     * Builds the remark panel as bill/remark.jpg, left aligned unlike the signature panels. The
     * 200-character test counts the heading and newline that create_bill_android prepends, so a
     * remark of about 192 characters already switches to the smaller Config font.
     */
    private void create_remark_img(String text_remark) {
        //สร้างโฟร์เดอร์ ถ้าโฟร์เดอร์มีอยู่แล้ว จะไม่ทำอะไร
        File folder_Quadetix = new File(PATH_QUADETIX_CARPARK);
        folder_Quadetix.mkdirs();
        File folder_Quadetix_bill = new File(PATH_QUADETIX_CARPARK + "/bill");
        folder_Quadetix_bill.mkdirs();
        Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
        float spacingMultiplier = 1.0f;
        float spacingAddition = 0.0f;
        boolean includePadding = false;
        int width = 410;
        //สร้าง text หมายเหตุ
        TextPaint paint = new TextPaint();
        paint.setAntiAlias(true);
        // text to Bitmap
        Bitmap bitmaptmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.i6);
        // ini Bitamp background สีขาว
        Bitmap.Config conf = bitmaptmp.getConfig();
        //สร้าง text แสดงในบิล
        StaticLayout myStaticLayout = null;

        Config config_bill = new Config(FormData_edit.this);

        if (text_remark.length() > 200) {
            paint.setTextSize(config_bill.get_font_remark_more_than_200());
        } else {
            paint.setTextSize(config_bill.get_font_bill_24());
        }
        paint.setColor(Color.BLACK);
        myStaticLayout = new StaticLayout(text_remark, paint, width - 40,
                alignment,
                spacingMultiplier,
                spacingAddition, includePadding);
        float height_placename = myStaticLayout.getHeight();
        //สร้างขนาดของรูป
        int h = (int) (height_placename) + 10;//สูง
        Bitmap bmp = Bitmap.createBitmap(width, h, conf);
        Canvas c = new Canvas(bmp);
        c.drawBitmap(bitmaptmp, 0, 0, null);
        c.translate(5, 0);
        myStaticLayout.draw(c);
        String FILE_NAME = "remark";
        File f = new File(PATH_QUADETIX_CARPARK + "/bill", FILE_NAME + ".jpg");
        try {
            f.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            Log.d("remark_img", "" + e);
        }
    }

    /**
     * Encodes the session as JSON into a 350 px QR code saved as bill/qrcode.jpg. The payload
     * always has both id fields and the entry time joined with '*', and adds fepro_id and fepl_id
     * only when both are non-empty. Offline dates get the same year shift as the bill text, so a
     * year of 2020 is encoded as 2563.
     */
    private void create_qrcode(String fepro_id, String fepl_id) {
        String in_datetime_show = "";
        if (offline_iod_id.equals("")) {
            in_datetime_show = in_date + "*" + in_time;
        } else {
            List<String> text_date = Arrays.asList(in_date.split("-"));
            int year = Integer.parseInt(text_date.get(2));
            if (Integer.parseInt(text_date.get(2)) < 2563) {
                year = Integer.parseInt(text_date.get(2)) + 543;
            }
            String in_date_show = text_date.get(0) + "-" + text_date.get(1) + "-" + year;
            in_datetime_show = in_date_show + "*" + in_time;

        }
        try {
            JSONObject jsonObject = null;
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
            String qrData = jsonObject.toString();
            String qrCodeDimention = "350";
            QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(qrData, null,
                    "TEXT_TYPE",
                    BarcodeFormat.QR_CODE.toString(),
                    Integer.parseInt(qrCodeDimention));
            File folder_Quadetix = new File(PATH_QUADETIX_CARPARK);
            folder_Quadetix.mkdirs();
            File folder_Quadetix_bill = new File(PATH_QUADETIX_CARPARK + "/bill");
            folder_Quadetix_bill.mkdirs();
            Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
            File f1 = new File(PATH_QUADETIX_CARPARK + "/bill", "qrcode" + ".jpg");
            f1.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            FileOutputStream fos = new FileOutputStream(f1);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            // On any failure the dialog offers only a cancel path, but create_bill_android
            // continues after this returns and draws a QR only if qrcode.jpg exists.
            final SweetAlertDialog pDialog = new SweetAlertDialog(FormData_edit.this, SweetAlertDialog.ERROR_TYPE);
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

    /**
     * Routes on process and then print. Process "1" with print "1" builds the bill, "2" opens
     * SaveTypeOut_print, and "0" or "3" to "6" open FormSlotNumberActivity. Process "0" builds the
     * bill when print is "1" and then opens TypeCardActivity. Processes "2", "4", "5" and "7"
     * build the bill, "3" and "8" open the slot screen, "6" and "9" open TypeCardActivity, and any
     * other code does nothing.
     */
    private void next_page(JSONObject jsonObject) {
        Log.d("next_and_insert", "process " + process + ", print " + print);
        Log.d("next_and_insert", "jsonObject " + jsonObject);
        if (process.equals("1")) {
            print = "" + print;
            if (print.equals("1")) {
                Log.d("next_and_insert", "echo");
                Log.d("next_and_insert", "" + jsonObject);
                create_bill_android();
            } else if (print.equals("2")) {
                Intent it = new Intent(FormData_edit.this, SaveTypeOut_print.class);
                startActivity(it);
                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
            } else if (print.equals("0")) {
                Intent it = new Intent(FormData_edit.this, FormSlotNumberActivity.class);
                startActivity(it);
                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
            } else if (print.equals("3") || print.equals("4") || print.equals("5") || print.equals("6")) {
                Intent it = new Intent(FormData_edit.this, FormSlotNumberActivity.class);
                startActivity(it);
                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
            }
        } else if (process.equals("0")) {
            //print
            if (print.equals("1")) {
                Log.d("next_and_insert", "loadbill " + jsonObject);
                create_bill_android();
            }
            Intent it = new Intent(FormData_edit.this, TypeCardActivity.class);
            startActivity(it);
            overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
        } else if (process.equals("2")) {
            create_bill_android();
        } else if (process.equals("3")) {
            //slot number
            Intent it = new Intent(FormData_edit.this, FormSlotNumberActivity.class);
            startActivity(it);
            overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
        } else if (process.equals("4")) {
            create_bill_android();
        } else if (process.equals("5")) {
            create_bill_android();
        } else if (process.equals("6")) {
            Intent it = new Intent(FormData_edit.this, TypeCardActivity.class);
            startActivity(it);
            overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
        } else if (process.equals("7")) {
            create_bill_android();
        } else if (process.equals("8")) {
            //slot number
            Intent it = new Intent(FormData_edit.this, FormSlotNumberActivity.class);
            startActivity(it);
            overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
        } else if (process.equals("9")) {
            Intent it = new Intent(FormData_edit.this, TypeCardActivity.class);
            startActivity(it);
            overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static handler is unregistered from WorkService and cleared when the activity is
        // destroyed, so the service stops holding it.
        if (mHandler != null) {
            WorkService.delHandler(mHandler);
            mHandler = null;
        }
    }

}
