/*
 * Shows the extension settings for one place. onCreate wires the two back controls, reads place_id
 * from the default shared preferences and starts one load. load_extension asks the server for that
 * place's flags through the Retrofit-built ApiInterface and turns the reply into ExtensionModel
 * rows in dataModels. Those rows go to a new ExtensionAdapter, and the ListView is resized to fit
 * them. Each restart replaces the activity with a new instance, so the flags are fetched again
 * rather than reused.
 */
package com.quadetix.genone.pame.menu9_extension;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.ApiInterface;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;
import com.quadetix.genone.pame.RetrofitManager;
import com.quadetix.genone.pame.adapter.ExtensionAdapter;
import com.quadetix.genone.pame.model.ExtensionModel;
import com.quadetix.genone.pame.update.File_update;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ListExtensionActivity extends AppCompatActivity {

    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    ListView list_extension;
    String place_id;
    /**
     * Rows shown in the list. They are cleared at the start of each load and handed to a new
     * adapter, so they only ever hold the latest server reply.
     */
    private ArrayList<ExtensionModel> dataModels;
    ExtensionAdapter adapter;
    String TAG = "ListExtension";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extension);
        Resolution r = new Resolution();
        r.getWidth();
        r.getHeight();
        // get_layout picks the orientation: 1 forces landscape, 0 forces portrait, and any other
        // value leaves the system setting in place.
        int layout = r.get_layout(ListExtensionActivity.this);
        if (layout == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (layout == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        ImageView imgNavigateBefore = (ImageView) findViewById(R.id.img_navigate_before);

        //การกด action bar กลับหน้าหลัก
        imgNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        TextView textNavigateBefore = (TextView) findViewById(R.id.text_navigate_before);

        //การกด action bar กลับหน้าหลัก
        textNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        list_extension = (ListView) findViewById(R.id.list_extension);

        prefs = PreferenceManager.getDefaultSharedPreferences(ListExtensionActivity.this);
        editor = prefs.edit();

        // When no place has been stored, the default empty string is still sent to the server as
        // the place id.
        place_id = prefs.getString("place_id", "");

        //get data
        dataModels = new ArrayList<ExtensionModel>();
        load_extension(place_id);

    }

    @Override
    public void onRestart() {
        super.onRestart();
        //reload the screen when the activity is restarted
        Intent i = new Intent(ListExtensionActivity.this, ListExtensionActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Shows a blocking progress dialog, then requests the place's flags asynchronously. On success
     * it builds three or four rows, sizes the ListView and attaches the adapter. Every other
     * outcome closes the progress dialog and shows an error dialog instead.
     */
    private void load_extension(String place_id) {
        dataModels.clear();

        SweetAlertDialog pDialog = new SweetAlertDialog(ListExtensionActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("โหลดข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        // Because the dialog cannot be cancelled, the user waits until onResponse or onFailure
        // dismisses it.
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(ListExtensionActivity.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);

        Call<String> call = api.load_extension(place_id);

        // Retrofit delivers these callbacks on the Android main thread, so they can touch views
        // directly.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();

                if (response.isSuccessful()) {
                    if (response.body() != null) {

                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // Joining with a string turns the value into text, so a numeric 1 and
                            // the string "1" both pass this check.
                            if (("" + jsonObject.get("success")).equals("1")) {
                                // get throws JSONException for a missing key, which sends control
                                // to the catch block and its error dialog.
                                String message = "" + jsonObject.get("message");
                                String camera_out = "" + jsonObject.get("camera_out");
                                String out_remark_on_off = "" + jsonObject.get("out_remark_on_off");
                                String sos_on_off = "" + jsonObject.get("sos_on_off");

                                //ส่งข้อความ
                                dataModels.add(new ExtensionModel(place_id, "ส่งข้อความ", message));

                                //ถ่ายรูปขาออก
                                dataModels.add(new ExtensionModel(place_id, "ถ่ายรูปขาออก", camera_out));

                                //หมายเหตุขาออก
                                dataModels.add(new ExtensionModel(place_id, "หมายเหตุขาออก", out_remark_on_off));

                                // The SOS row is added only when File_update.UPDATE is "0", so the
                                // list ends up with either three or four rows.
                                if (File_update.UPDATE.equals("0")) {
                                    //ขอความช่วยเหลือ (SOS)
                                    dataModels.add(new ExtensionModel(place_id, "ขอความช่วยเหลือ (SOS)", sos_on_off));
                                }

                                adapter = new ExtensionAdapter(dataModels, ListExtensionActivity.this, place_id);

                                adapter.notifyDataSetChanged();
                                ViewGroup.LayoutParams params = list_extension.getLayoutParams();
                                // Changes the height to the specified *pixels*
                                params.height = dataModels.size() * 270;
                                list_extension.setLayoutParams(params);
                                list_extension.requestLayout();

                                list_extension.setAdapter(adapter);

                            } else {
                                // This name hides the progress dialog, so the confirm listener
                                // below dismisses this error dialog, not the one that was already
                                // closed.
                                SweetAlertDialog pDialog = new SweetAlertDialog(ListExtensionActivity.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText("" + jsonObject.get("text"))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                            }
                                        }).setCancelable(false);
                                pDialog.show();
                            }

                        } catch (JSONException e) {
                            // Shows the exception text itself, for a body that is not valid JSON
                            // or that lacks one of the keys read above.
                            SweetAlertDialog pDialog = new SweetAlertDialog(ListExtensionActivity.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText("" + e)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            pDialog.dismiss();
                                        }
                                    }).setCancelable(false);
                            pDialog.show();
                        }
                    } else {
                        // Reached when the request succeeded but the body is null.
                        SweetAlertDialog pDialog = new SweetAlertDialog(ListExtensionActivity.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        pDialog.dismiss();
                                    }
                                }).setCancelable(false);
                        pDialog.show();

                    }
                } else {
                    // Reached on a non-success HTTP status; the status code is appended to the
                    // message.
                    new SweetAlertDialog(ListExtensionActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Reached when no response arrived at all; the error dialog is shown first, then
                // the progress dialog is closed.
                new SweetAlertDialog(ListExtensionActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog.dismiss();
            }
        });

    }
}
