/*
 * Shows and loads the form layout settings for one place, as a list of rows. onCreate sets the
 * screen orientation, wires the two back controls and reads place_id from default shared
 * preferences. It then calls load_form_setting, which requests the settings through Retrofit while
 * a progress dialog blocks the screen. On success the JSON reply becomes FormModel rows in a fixed
 * order: five fixed rows, the server's form_event_place entries, up to four ordered tail rows,
 * then two footer rows. An error dialog is shown on any failure. The shared prefs editor is also
 * used by onDestroy, and onRestart replaces the activity with a new instance.
 */
package com.quadetix.genone.pame.menu6_form;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.ApiInterface;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;
import com.quadetix.genone.pame.RetrofitManager;
import com.quadetix.genone.pame.adapter.FormAdapter;
import com.quadetix.genone.pame.model.FormModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class Form_editActivity extends AppCompatActivity {

    String TAG = Form_editActivity.class.getSimpleName();
    /**
     * Set in onCreate and used later by the network callback and by onDestroy, so onCreate must
     * run before either of them.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    ListView form_listView;
    /**
     * Read from shared preferences as "" when the key is absent; the same value goes to the
     * request and to the adapter.
     */
    String place_id ;
    /**
     * Replaced by a new list on each load_form_setting call, so a reload never adds rows to an
     * older list.
     */
    private ArrayList<FormModel> dataModels;
    /**
     * Built only after a successful reply with success "1"; it stays null until then and after any
     * error.
     */
    FormAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_edit);

        // get_layout picks the orientation: 1 locks landscape, 0 locks portrait, and any other
        // value leaves the orientation unchanged.
        Resolution resolution = new Resolution();
        resolution.getWidth();
        resolution.getHeight();
        int layout = resolution.get_layout(this);
        if(layout == 1){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        } else if(layout == 0){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The back icon and the back label both run onBackPressed, so tapping either one leaves
        // the screen the same way.
        ImageView img_navigate_before = (ImageView)findViewById(R.id.img_navigate_before);
        img_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView text_navigate_before = (TextView)findViewById(R.id.text_navigate_before);
        text_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        form_listView = (ListView)findViewById(R.id.form_listView);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        // An empty default means a missing key still sends a request, with place_id set to "".
        place_id = prefs.getString("place_id", "");
        load_form_setting(place_id);
    }

    @Override
    protected void onDestroy() {
        // Runs on every destroy, including the finish() call in onRestart, so carpark_vehicle_type
        // is gone before the new instance starts.
        editor.remove("carpark_vehicle_type").commit();
        super.onDestroy();
    }

    private void load_form_setting(String place_id){

        dataModels = new ArrayList<>();

        // The progress dialog cannot be cancelled, so it stays up until onResponse or onFailure
        // dismisses it.
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("โหลดข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        // The second argument to load_form_setting is always an empty string here.
        Call<String> call = retrofit.create(ApiInterface.class)
                .load_form_setting(place_id, "");

        // The request runs asynchronously, so onCreate returns before any rows exist and the list
        // stays empty until the reply arrives.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // The progress dialog is closed before any branch runs. A non-2xx response shows
                // the server error and no rows.
                if(pDialog != null && pDialog.isShowing()){
                    pDialog.dismiss();
                }

                if (response.isSuccessful()) {
                    if(response.body() != null){
                        try {
                            JSONObject jsonObject = null;
                            jsonObject = new JSONObject(response.body());

                            // Concatenating with "" turns any JSON value into text, so a numeric 1
                            // and a string "1" both become "1" and pass the check below.
                            String success = "" + jsonObject.get("success");
                            if (success.equals("1")) {
                                // JSONObject.get throws JSONException when a key is missing, so
                                // the reply must contain every key read below or the catch block
                                // shows the exception instead.
                                String  print_remark_onoff = "" + jsonObject.get("print_remark_onoff");
                                String  print_remark = "" + jsonObject.get("print_remark");
                                String  qr_print_on_off = "" + jsonObject.get("qr_print_on_off");
                                String  tail_order_sign_stamp  = "" + jsonObject.get("tail_order_sign_stamp");
                                String  tail_order_print_remark  = "" + jsonObject.get("tail_order_print_remark");
                                String  tail_order_visitor_sign  = "" + jsonObject.get("tail_order_visitor_sign");
                                String  tail_order_guard_sign  = "" + jsonObject.get("tail_order_guard_sign");
                                // form_event_place must be a JSON array; any other value also
                                // throws JSONException.
                                JSONArray result = jsonObject.getJSONArray("form_event_place");
                                String  visitor_sign_on_off = "" + jsonObject.get("visitor_sign_on_off");
                                String  guard_sign_on_off = "" + jsonObject.get("guard_sign_on_off");
                                String  sign_host_item  = "" + jsonObject.get("sign_host_item");
                                String  guard_sign_item  = "" + jsonObject.get("guard_sign_item");
                                String  visitor_sign_item  = "" + jsonObject.get("visitor_sign_item");
                                String  carpark_vehicle_type  = "" + jsonObject.get("carpark_vehicle_type");
                                String  carpark_money_on_off  = "" + jsonObject.get("carpark_money_on_off");
                                String  device_name_print_on_off  = "" + jsonObject.get("device_name_print_on_off");
                                String  process  = "" + jsonObject.get("process");
                                String  print  = "" + jsonObject.get("print");

                                // Replaces the stored print_remark with the server value and
                                // commits synchronously, so other code reading preferences sees it
                                // right away.
                                editor.remove("print_remark").commit();
                                editor.putString("print_remark", print_remark);
                                editor.commit();

                                // Five fixed rows come first, with only the header and the enable
                                // flag filled in; the first four always have flag "1", and the QR
                                // Code row uses qr_print_on_off.
                                dataModels.add(new FormModel("", "", "", "", "ตัวอย่างใบผ่านเข้าออก", "", "", "1", "", "", "", ""));
                                dataModels.add(new FormModel("", "", "", "", "โลโก้ใบผ่านเข้าออก", "", "", "1", "", "", "", ""));
                                dataModels.add(new FormModel("", "", "", "", "หัวใบผ่านเข้าออก", "", "", "1", "", "", "", ""));
                                dataModels.add(new FormModel("", "", "", "", "รูปแบบฟอร์ม", "", "", "1", "", "", "", ""));
                                dataModels.add(new FormModel("", "", "", "", "QR Code", "", "", qr_print_on_off, "", "", "", ""));

                                // Each server entry becomes one row in array order and must carry
                                // all ten keys read here; the last two constructor fields stay
                                // empty for these rows.
                                if (result.length() > 0) {
                                    for (int i = 0; i < result.length(); i++) {
                                        dataModels.add(new FormModel("" + result.getJSONObject(i).getString("fepro_id"),
                                                "" + result.getJSONObject(i).getString("place_id"),
                                                "" + result.getJSONObject(i).getString("order"),
                                                "" + result.getJSONObject(i).getString("form_type"),
                                                "" + result.getJSONObject(i).getString("header"),
                                                "" + result.getJSONObject(i).getString("type"),
                                                "" + result.getJSONObject(i).getString("lock"),
                                                "" + result.getJSONObject(i).getString("enable_disable"),
                                                "" + result.getJSONObject(i).getString("keyboard_type"),
                                                "" + result.getJSONObject(i).getString("cam_product_name"),
                                                "", ""));

                                    }

                                    // Writes the lock value of every row built so far, the fixed
                                    // rows included, to the debug log.
                                    for(int i=0;i<dataModels.size();i++){
                                        Log.d("JJJJJJ", "lock "+dataModels.get(i).lock);
                                    }

                                }

                                // Positions 1 to 4 are filled in that order; for each position the
                                // first of sign stamp, print remark, visitor sign and guard sign
                                // whose order equals it adds one row. For example, sign stamp "2"
                                // and guard sign "1" give the guard row and then the stamp row. If
                                // two flags share a position, only the earlier one in that list
                                // appears, and a flag outside 1 to 4 adds no row.
                                if(tail_order_sign_stamp.equals("1")){
                                    // The sign stamp row uses sign_host_item as its header and a
                                    // fixed enable flag of "1"; its last two fields carry the
                                    // order value and the key name.
                                    dataModels.add(new FormModel("", "", "", "", sign_host_item, "ลายเซ็นต์/ตราประทับ", "", "1", "", "", tail_order_sign_stamp, "tail_order_sign_stamp"));

                                }else if(tail_order_print_remark.equals("1")){
                                    dataModels.add(new FormModel("", "", "", "", "หมายเหตุ", "", "", print_remark_onoff, "", "", tail_order_print_remark, "tail_order_print_remark"));

                                }else if(tail_order_visitor_sign.equals("1")){
                                    dataModels.add(new FormModel("", "", "", "", visitor_sign_item, "", "", visitor_sign_on_off, "", "", tail_order_visitor_sign, "tail_order_visitor_sign"));

                                }else if(tail_order_guard_sign.equals("1")){
                                    dataModels.add(new FormModel("", "", "", "", guard_sign_item, "", "", guard_sign_on_off, "", "", tail_order_guard_sign, "tail_order_guard_sign"));
                                }

                                // Position 2 uses the same check order as position 1.
                                if(tail_order_sign_stamp.equals("2")){
                                    dataModels.add(new FormModel("", "", "", "", sign_host_item, "ลายเซ็นต์/ตราประทับ", "", "1", "", "", tail_order_sign_stamp, "tail_order_sign_stamp"));

                                }else if(tail_order_print_remark.equals("2")){
                                    dataModels.add(new FormModel("", "", "", "", "หมายเหตุ", "", "", print_remark_onoff, "", "", tail_order_print_remark, "tail_order_print_remark"));

                                }else if(tail_order_visitor_sign.equals("2")){
                                    dataModels.add(new FormModel("", "", "", "", visitor_sign_item, "", "", visitor_sign_on_off, "", "", tail_order_visitor_sign, "tail_order_visitor_sign"));

                                }else if(tail_order_guard_sign.equals("2")){
                                    dataModels.add(new FormModel("", "", "", "", guard_sign_item, "", "", guard_sign_on_off, "", "", tail_order_guard_sign, "tail_order_guard_sign"));
                                }

                                // Position 3 uses the same check order as position 1.
                                if(tail_order_sign_stamp.equals("3")){
                                    dataModels.add(new FormModel("", "", "", "", sign_host_item, "ลายเซ็นต์/ตราประทับ", "", "1", "", "", tail_order_sign_stamp, "tail_order_sign_stamp"));

                                }else if(tail_order_print_remark.equals("3")){
                                    dataModels.add(new FormModel("", "", "", "", "หมายเหตุ", "", "", print_remark_onoff, "", "", tail_order_print_remark, "tail_order_print_remark"));

                                }else if(tail_order_visitor_sign.equals("3")){
                                    dataModels.add(new FormModel("", "", "", "", visitor_sign_item, "", "", visitor_sign_on_off, "", "", tail_order_visitor_sign, "tail_order_visitor_sign"));

                                }else if(tail_order_guard_sign.equals("3")){
                                    dataModels.add(new FormModel("", "", "", "", guard_sign_item, "", "", guard_sign_on_off, "", "", tail_order_guard_sign, "tail_order_guard_sign"));
                                }

                                // Position 4 is the last tail slot, so a tail flag set to 5 or
                                // higher never shows a row.
                                if(tail_order_sign_stamp.equals("4")){
                                    dataModels.add(new FormModel("", "", "", "", sign_host_item, "ลายเซ็นต์/ตราประทับ", "", "1", "", "", tail_order_sign_stamp, "tail_order_sign_stamp"));

                                }else if(tail_order_print_remark.equals("4")){
                                    dataModels.add(new FormModel("", "", "", "", "หมายเหตุ", "", "", print_remark_onoff, "", "", tail_order_print_remark, "tail_order_print_remark"));

                                }else if(tail_order_visitor_sign.equals("4")){
                                    dataModels.add(new FormModel("", "", "", "", visitor_sign_item, "", "", visitor_sign_on_off, "", "", tail_order_visitor_sign, "tail_order_visitor_sign"));

                                }else if(tail_order_guard_sign.equals("4")){
                                    dataModels.add(new FormModel("", "", "", "", guard_sign_item, "", "", guard_sign_on_off, "", "", tail_order_guard_sign, "tail_order_guard_sign"));
                                }

                                // Two footer rows always close the list: the device name row,
                                // enabled by device_name_print_on_off, and the parking fee edit
                                // row, enabled by carpark_money_on_off.
                                dataModels.add(new FormModel("", "", "", "", "ชื่ออุปกรณ์", "", "", device_name_print_on_off, "", "", "", ""));
                                dataModels.add(new FormModel("", "", "", "", "แก้ไขยอดเงินค่าจอดรถ", "", "", carpark_money_on_off, "", "", "", ""));

                                if (dataModels.size() > 0 ) {
                                    // Besides the rows, the adapter receives place_id and the
                                    // carpark_vehicle_type, process and print values from this
                                    // reply.
                                    adapter = new FormAdapter(dataModels, Form_editActivity.this, place_id, carpark_vehicle_type, process, print);

                                    adapter.notifyDataSetChanged();

                                    //set listview ok no scroll
                                    ViewGroup.LayoutParams params = form_listView.getLayoutParams();

                                    // The height is the row count times 270 pixels. For example, 5
                                    // fixed rows, 3 server rows, 1 tail row and 2 footer rows make
                                    // 11 rows, so the height is 2970.
                                    params.height = dataModels.size() * 270;
                                    form_listView.setLayoutParams(params);
                                    form_listView.requestLayout();

                                    form_listView.setAdapter(adapter);

                                    form_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        }
                                    });
                                }

                            } else {
                                // When success is not "1" the server's "text" value is shown. If
                                // "text" is missing, get throws and the catch block below shows
                                // the exception instead.
                                SweetAlertDialog pDialog = new SweetAlertDialog(Form_editActivity.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog
                                        .setTitleText("ข้อผิดพลาด")
                                        .setContentText(jsonObject.get("text") + "")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                // This pDialog is the local error dialog declared
                                                // just above, not the progress dialog, which was
                                                // already dismissed.
                                                pDialog.dismiss();
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }
                        } catch (JSONException e) {
                            // A malformed reply, a missing key or a wrong type from any of the
                            // reads above ends here, so the rows added before the failure are
                            // never shown.
                            Log.d("pametest", "" + e);

                            SweetAlertDialog pDialog = new SweetAlertDialog(Form_editActivity.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog
                                    .setTitleText("ข้อผิดพลาด")
                                    .setContentText(e+"")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            pDialog.dismiss();
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();
                        }
                    }else{
                        // A successful status with a null body is reported as an empty response,
                        // and no rows are built.
                        SweetAlertDialog pDialog = new SweetAlertDialog(Form_editActivity.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog
                                .setTitleText("ข้อผิดพลาด")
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
                } else {
                    // This dialog has no confirm listener and stays cancelable, unlike the other
                    // error dialogs in this callback.
                    new SweetAlertDialog(Form_editActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network or conversion failures land here; the error dialog is shown first, then
                // the progress dialog is closed.
                new SweetAlertDialog(Form_editActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();

                pDialog.dismiss();
            }
        });
    }

    @Override
    public void onRestart(){
        super.onRestart();
        // Coming back to this screen starts a new instance and finishes this one, so onCreate runs
        // again and the settings are fetched fresh. The finish also runs onDestroy, which removes
        // carpark_vehicle_type.
        Intent i = new Intent(Form_editActivity.this, Form_editActivity.class);
        startActivity(i);
        finish();
    }
}
