/*
 * Lists the devices registered to the place whose id is stored in the default shared preferences,
 * and lets the user open the add screen or an edit screen for one device. onCreate sets the
 * orientation, wires the back and add buttons and reads place_id once. onResume then calls
 * load_list_device on every visit, including the first one after onCreate. That method shows a
 * blocking progress dialog and fetches the list asynchronously through Retrofit. It then parses
 * the "device" JSON array into dataModels, which both the adapter and the item click handler read
 * by position.
 */
package com.quadetix.genone.pame.menu4_device;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.ApiInterface;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;
import com.quadetix.genone.pame.RetrofitManager;
import com.quadetix.genone.pame.adapter.DeviceAdapter;
import com.quadetix.genone.pame.model.DeviceModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class PageDeviceActivity extends AppCompatActivity {
    ListView device_listView;
    /**
     * Replaced with a fresh list on every load, so the click handler set in the same load indexes
     * the same rows the adapter shows.
     */
    private ArrayList<DeviceModel> dataModels;
    DeviceAdapter adapter;
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    /**
     * Empty string when the preference was never saved; it is passed to the server unchanged.
     */
    private String place_id;
    TextView text_no_data;
    RelativeLayout btn_add_device;
    String TAG = "PageDeviceActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_device);
        //Get Resolution
        Resolution r = new Resolution();
        r.getWidth();
        r.getHeight();
        // A result of 1 forces landscape and 0 forces portrait; any other value leaves the
        // orientation unchanged.
        int layout = r.get_layout(PageDeviceActivity.this);
        if(layout == 1){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else if (layout == 0){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        //Back to Prev Page
        ImageView img_navigate_before = (ImageView) findViewById(R.id.img_navigate_before);
        img_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //Back to Prev Page TextView
        TextView text_navigate_before = (TextView) findViewById(R.id.text_navigate_before);
        text_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        device_listView = findViewById(R.id.device_listView);
        text_no_data = findViewById(R.id.text_no_data);
        //Get Data From setting
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        // Read only here, so each onResume reload reuses the value captured when the activity was
        // created.
        place_id = prefs.getString("place_id","");

        btn_add_device = (RelativeLayout) findViewById(R.id.btn_add_device);
        btn_add_device.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(PageDeviceActivity.this, PageDeviceAddActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });


    }
    /**
     * Replaces dataModels, then posts the request; every outcome is handled in the callbacks,
     * either by filling the list, by toggling the no-data text, or by showing an error dialog.
     */
    private void load_list_device(String place_id){
        dataModels = new ArrayList<DeviceModel>();
        /*
        Loading...
         */
        final SweetAlertDialog pDialog = new SweetAlertDialog(PageDeviceActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("โหลดข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        // The progress dialog cannot be dismissed by the user; both onResponse and onFailure
        // dismiss it.
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.load_list_device(place_id);
        // enqueue returns at once, and Retrofit on Android delivers these callbacks on the main
        // thread, so the views can be touched directly.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // enter if connect to web service success
                pDialog.dismiss();
                // A non-success HTTP status shows its code; the previous list, if any, stays on
                // screen.
                if (response.isSuccessful()) {
                    if(response.body() != null){
                        // get response and set load layout on/off
                        try {
                            JSONObject jsonObj = new JSONObject(response.body());
                            // Throws JSONException if the body is not an object or lacks a
                            // "device" array; getString below also throws if a row lacks any of
                            // the four fields, and the catch block reports either case.
                            JSONArray result = jsonObj.getJSONArray("device");
                            // An empty array hides the list and shows the no-data text instead.
                            if(result.length()>0){
                                text_no_data.setVisibility(View.GONE);
                                device_listView.setVisibility(View.VISIBLE);
                                //response
                                for(int i=0;i<result.length();i++){

                                    // Each row becomes a DeviceModel built from its device_id,
                                    // device_name, mac and place_id, in that order.
                                    dataModels.add(new DeviceModel(""+result.getJSONObject(i).getString("device_id"), ""+result.getJSONObject(i).getString("device_name"),""+result.getJSONObject(i).getString("mac"),""+result.getJSONObject(i).getString("place_id")));

                                }
                                adapter= new DeviceAdapter(dataModels,PageDeviceActivity.this);
                                //Set Height for listview
                                ViewGroup.LayoutParams params = device_listView.getLayoutParams();
                                // Height is in pixels and grows with the row count, so three
                                // devices give 250 × 3 = 750.
                                params.height = 250*(dataModels.size()); // 250 per list item
                                device_listView.setLayoutParams(params);
                                device_listView.requestLayout();
                                //Set ListView to device_listView
                                device_listView.setAdapter(adapter);
                                // The listener is set again on each load and reads the current
                                // dataModels, whose positions match the adapter built just above.
                                device_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        Intent intent = new Intent(PageDeviceActivity.this, PageDeviceEditActivity.class);
                                        // Only the id and name are handed to the edit screen,
                                        // under the keys device_id and device_name.
                                        intent.putExtra("device_id",dataModels.get(position).getDevice_id());
                                        intent.putExtra("device_name",dataModels.get(position).getDevice_name());
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                    }
                                });
                            }else{
                                text_no_data.setVisibility(View.VISIBLE);
                                device_listView.setVisibility(View.GONE);
                            }
                        } catch (JSONException err) {
                            // This local dialog shadows the progress dialog, which is already
                            // dismissed; the exception text becomes the message.
                            final SweetAlertDialog pDialog = new SweetAlertDialog(PageDeviceActivity.this, SweetAlertDialog.ERROR_TYPE);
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
                    }else{
                        //Alert Dialog if Body returned empty() response
                        final SweetAlertDialog pDialog = new SweetAlertDialog(PageDeviceActivity.this, SweetAlertDialog.ERROR_TYPE);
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

                } else {
                    // For example, a 500 response shows "Server error 500" under the Thai title.
                    new SweetAlertDialog(PageDeviceActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Reached when no HTTP response arrives at all; the error dialog is shown before
                // the progress dialog is closed.
                SweetAlertDialog errorDialog = new SweetAlertDialog(PageDeviceActivity.this, SweetAlertDialog.ERROR_TYPE);
                errorDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog.dismiss();

            }

        });

    }
    @Override
    protected void onResume() {
        // Reloading here refreshes the list after returning from the add or edit screen.
        super.onResume();
        //Load device data
        load_list_device(place_id);
    }
}
