/*
 * Lists the dynamic carpark price rows for the place and form stored in shared preferences, and
 * lets the user add a new level-1 row. All views and listeners are wired in onResume, so each
 * return to this screen runs load_list_carpark_dynamic again. That method fetches the rows and a
 * separate level-1 list from the server, then hands both lists and max_level1 to
 * CarparkDynamicAdapter. The add button opens CarparkDynamic_manage in insert mode and passes it
 * max_level1 from the latest load. When the server reports no rows, a no-data label replaces the
 * list.
 */
package com.quadetix.genone.pame.menu_carpark;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.ApiInterface;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;
import com.quadetix.genone.pame.RetrofitManager;
import com.quadetix.genone.pame.adapter.CarparkDynamicAdapter;
import com.quadetix.genone.pame.model.Carpark_dynamic_model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CarparkDynamic extends AppCompatActivity {

    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    ListView form_listView;
    CarparkDynamicAdapter adapter;
    /**
     * All rows from the latest reply, replaced with a new list on every load.
     */
    private ArrayList<Carpark_dynamic_model> dataModels;

    /**
     * Both ids are read from preferences on each resume and sent together as the request's
     * parameters.
     */
    String cpfd_id, place_id;
    TextView text_no_data, text_title;

    RelativeLayout btn_add_carpark_dynamic;

    String TAG = "CarparkDynamic";

    /**
     * The level-1 rows, which the server sends as a separate array. The adapter receives them
     * alongside the full list.
     */
    private ArrayList<Carpark_dynamic_model> list_level1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpark_dynamic);
        Resolution r = new Resolution();
        r.getWidth();
        r.getHeight();
        // A value of 1 forces landscape and 0 forces portrait; any other value leaves the
        // orientation unchanged.
        int layout = r.get_layout(CarparkDynamic.this);
        if (layout == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (layout == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * The views are looked up and the data reloaded here, not in onCreate, so any row added in the
     * manage screen appears on return. super.onResume runs after the load has been queued.
     */
    @Override
    protected void onResume() {

        btn_add_carpark_dynamic = (RelativeLayout) findViewById(R.id.btn_add_carpark_dynamic);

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

        form_listView = (ListView) findViewById(R.id.form_listView);
        text_no_data = (TextView) findViewById(R.id.text_no_data);
        text_title = (TextView) findViewById(R.id.text_title);

        prefs = PreferenceManager.getDefaultSharedPreferences(CarparkDynamic.this);
        editor = prefs.edit();

        // Missing keys fall back to empty strings, and those are still sent to the server and
        // shown as the title.
        place_id = prefs.getString("place_id", "");
        cpfd_id = prefs.getString("cpfd_id", "");
        String title = prefs.getString("title", "");

        text_title.setText(title);

        Log.d("carpark_dynamic", "cpfd_id " + cpfd_id);

        // Each resume starts a fresh request with the ids just read.
        load_list_carpark_dynamic(place_id, cpfd_id);

        super.onResume();
    }

    /**
     * Resets both lists, shows a blocking progress dialog and requests the rows asynchronously.
     * Depending on the reply, it fills the list and adapter, shows the no-data state, or shows an
     * error dialog. The add button gets its listener only in the non-empty and no-data branches.
     */
    private void load_list_carpark_dynamic(String place_id, String cpfd_id) {

        // New list objects are used each time, so an adapter from an earlier load keeps its own
        // lists untouched.
        dataModels = new ArrayList<Carpark_dynamic_model>();
        list_level1 = new ArrayList<Carpark_dynamic_model>();

        SweetAlertDialog pDialog = new SweetAlertDialog(CarparkDynamic.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("โหลดข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();


        RetrofitManager retrofitManager = new RetrofitManager(CarparkDynamic.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);

        Call<String> call = api.load_list_carpark_dynamic(place_id, cpfd_id);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());

                            // The raw value is compared with the string "1", so this branch runs
                            // only when success arrives as a JSON string. If success is neither
                            // "1" nor "0", the progress dialog closes and nothing else is shown.
                            if (jsonObject.get("success").equals("1")) {

                                //จำนวนของข้อมูล
                                String count = "" + jsonObject.get("count");

                                // count decides the branch: with count 0, the no-data label is
                                // shown; with count 3, the list is shown and filled from the
                                // array.
                                if (Integer.parseInt(count) > 0) {

                                    text_no_data.setVisibility(View.GONE);
                                    form_listView.setVisibility(View.VISIBLE);

                                    // getJSONArray throws JSONException when the key is missing,
                                    // which leads to the error dialog in the catch block.
                                    JSONArray result = jsonObject.getJSONArray("load_list_carpark_dynamic");
                                    if (result.length() > 0) {

                                        //ดึงข้อมูลรายการ
                                        for (int i = 0; i < result.length(); i++) {
                                            // Each array element becomes one model built from six
                                            // fields. Any missing field aborts the whole load
                                            // through the catch block.
                                            dataModels.add(new Carpark_dynamic_model(
                                                    "" + result.getJSONObject(i).getString("cd_id"),
                                                    "" + result.getJSONObject(i).getString("time_cycle"),
                                                    "" + result.getJSONObject(i).getString("money_rate"),
                                                    "" + result.getJSONObject(i).getString("level"),
                                                    "" + result.getJSONObject(i).getString("text_time_cycle"),
                                                    "" + result.getJSONObject(i).getString("text_money_rate")
                                            ));
                                        }

                                        //ดึงข้อมูลรายการ level 1
                                        JSONArray result_level1 = jsonObject.getJSONArray("level1");
                                        // The level-1 entries are read into their own list with
                                        // the same six fields.
                                        for (int i = 0; i < result_level1.length(); i++) {
                                            list_level1.add(new Carpark_dynamic_model(
                                                    "" + result_level1.getJSONObject(i).getString("cd_id"),
                                                    "" + result_level1.getJSONObject(i).getString("time_cycle"),
                                                    "" + result_level1.getJSONObject(i).getString("money_rate"),
                                                    "" + result_level1.getJSONObject(i).getString("level"),
                                                    "" + result_level1.getJSONObject(i).getString("text_time_cycle"),
                                                    "" + result_level1.getJSONObject(i).getString("text_money_rate")
                                            ));
                                        }



                                        // get requires the key, so a reply without max_level1
                                        // fails here. The no-data branch uses optString instead,
                                        // which gives an empty string.
                                        String max_level1 = "" + jsonObject.get("max_level1");
                                        //show data

                                        adapter = new CarparkDynamicAdapter(dataModels, CarparkDynamic.this, list_level1, ""+max_level1);

                                        adapter.notifyDataSetChanged();
                                        ViewGroup.LayoutParams params = form_listView.getLayoutParams();
                                        // Keeps the list from taking focus, so the views around it
                                        // still receive input.
                                        form_listView.setFocusable(false);
                                        // Changes the height to the specified *pixels*
                                        params.height = dataModels.size() * 400;
                                        form_listView.setLayoutParams(params);
                                        form_listView.requestLayout();

                                        form_listView.setAdapter(adapter);

                                        form_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            }
                                        });




                                        //btn_add_action
                                        btn_add_carpark_dynamic.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Opens the manage screen in insert mode for level
                                                // 1, carrying max_level1 from this load. When the
                                                // user returns, onResume reloads the list.
                                                Intent intent1 = new Intent(CarparkDynamic.this, CarparkDynamic_manage.class);
                                                intent1.putExtra("type", "insert");
                                                intent1.putExtra("level", "1");
                                                intent1.putExtra("max_level1", ""+max_level1);
                                                startActivity(intent1);
                                                // Slides the new screen in from the right while this
                                                // one slides out to the left.
                                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                            }
                                        });

                                    }


                                }
                                // ไม่มีข้อมูล
                                else {
                                    // No rows: the label is shown in place of the list, and the
                                    // add button still works.
                                    text_no_data.setVisibility(View.VISIBLE);
                                    form_listView.setVisibility(View.GONE);


                                    //btn_add_carpark
                                    String max_level1 = jsonObject.optString("max_level1");
                                    btn_add_carpark_dynamic.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent intent1 = new Intent(CarparkDynamic.this, CarparkDynamic_manage.class);
                                            intent1.putExtra("type", "insert");
                                            intent1.putExtra("level", "1");
                                            intent1.putExtra("max_level1", ""+max_level1);
                                            startActivity(intent1);
                                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        }
                                    });
                                }

                            }

                            //ไม่สำเร็จ
                            else if (jsonObject.get("success").equals("0")) {
                                // This name hides the progress dialog, so its confirm listener
                                // closes this error dialog; the server's text field becomes the
                                // message.
                                SweetAlertDialog pDialog = new SweetAlertDialog(CarparkDynamic.this, SweetAlertDialog.ERROR_TYPE);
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

                            // Shows the exception text for malformed JSON or a missing key read
                            // with get or getJSONArray.
                            SweetAlertDialog pDialog = new SweetAlertDialog(CarparkDynamic.this, SweetAlertDialog.ERROR_TYPE);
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
                        // The request succeeded but the body is null.
                        SweetAlertDialog pDialog = new SweetAlertDialog(CarparkDynamic.this, SweetAlertDialog.ERROR_TYPE);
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
                    // Reached on a non-success HTTP status, which is shown with its numeric code.
                    new SweetAlertDialog(CarparkDynamic.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Reached when the request never got a response; the progress dialog is closed
                // after the error dialog is shown.
                new SweetAlertDialog(CarparkDynamic.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog.dismiss();
            }
        });


    }
}
