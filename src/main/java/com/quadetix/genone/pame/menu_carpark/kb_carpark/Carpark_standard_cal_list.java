/*
 * Loads and lists the items for the place id saved in default shared preferences, and refetches
 * them from the server every time the screen resumes. onCreate fixes the orientation, wires the
 * back controls and reads place_id once. onResume clears the previous selection keys and runs the
 * loader, which parses the JSON reply into FeplModel rows and binds them to the list. Tapping a
 * row stores its item, fepl_id and fepro_id in the same preferences and opens
 * Carpark_caltype_list. Each failure path shows an error dialog instead of filling the list.
 */
package com.quadetix.genone.pame.menu_carpark.kb_carpark;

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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.ApiInterface;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;
import com.quadetix.genone.pame.RetrofitManager;
import com.quadetix.genone.pame.adapter.FeplAdapter;
import com.quadetix.genone.pame.model.FeplModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class Carpark_standard_cal_list extends AppCompatActivity {
    String TAG = "Carpark_standard_cal_list";
    ListView fepl_listView;
    FeplAdapter adapter;
    String place_id;
    /**
     * prefs and editor are shared by onCreate, onResume and the row click listener, so selection
     * keys written here are cleared again on the next resume.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    private ArrayList<FeplModel> dataModels;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpark_standard_cal_list);
        Resolution r = new Resolution();
        r.getWidth();
        r.getHeight();
        // get_layout decides the orientation: 1 forces landscape, 0 forces portrait, and any other
        // value leaves it as the system chooses.
        int layout = r.get_layout(this);
        if (layout == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (layout == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The image and the text beside it both call onBackPressed, so either one leaves the
        // screen.
        ImageView img_navigate_before = (ImageView) findViewById(R.id.img_navigate_before);
        img_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView text_navigate_before = (TextView) findViewById(R.id.text_navigate_before);
        text_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        fepl_listView = (ListView) findViewById(R.id.fepl_listView);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        // place_id is read only here, so a change to the stored value is not seen until the
        // activity is created again. A missing key yields an empty string, which is sent
        // unchanged.
        place_id = prefs.getString("place_id", "");

    }


    @Override
    protected void onResume() {
        // Removing the old selection before reloading means a choice made earlier does not stay
        // saved after returning from the next screen. commit writes synchronously.
        editor.remove("fepl_item").commit();
        editor.remove("fepl_id").commit();
        // onResume runs on first display and on each return from Carpark_caltype_list, so the list
        // is fetched again each time.
        load_form_event_place_by_carpark_vehicle_type(place_id);
        super.onResume();
    }

    private void load_form_event_place_by_carpark_vehicle_type(String place_id) {

        // A new list is built on every load. The item click listener reads the list that its
        // adapter was built from, so it matches the rows shown.
        dataModels = new ArrayList<>();
        // The progress dialog cannot be cancelled by the user. onResponse and onFailure each
        // dismiss it.
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("โหลดข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();
        // A new Retrofit instance and API proxy are built for every load.
        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call;
        // The call returns the raw body as a String, and the JSON in it is parsed by hand below.
        call = api.load_form_event_place_by_carpark_vehicle_type(place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                pDialog.dismiss();
                // A response outside 2xx closes the progress dialog and shows the server error.
                if (response.isSuccessful()) {

                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // Concatenating with "" turns the flag into text, so a numeric 1 and a
                            // string "1" both reach the success branch.
                            String success = jsonObject.get("success") + "";
                            if (success.equals("1")) {
                                JSONArray result = jsonObject.getJSONArray("form_event_place_list");
                                // If the array is empty, no adapter or click listener is set.
                                if (result.length() > 0) {

                                    for (int i = 0; i < result.length(); i++) {
                                        FeplModel feplModel;
                                        // Each getString throws JSONException if the key is
                                        // absent. That exception skips the rest of the rows and is
                                        // handled by the catch below.
                                        dataModels.add(feplModel = new FeplModel("" + result.getJSONObject(i).getString("fepl_id"),
                                                ""+result.getJSONObject(i).getString("fepro_id"),
                                                ""+result.getJSONObject(i).getString("item"),
                                                result.getJSONObject(i).getString("order"),
                                                result.getJSONObject(i).getString("count")));


                                    }
                                    if (dataModels.size() > 0) {

                                        // The adapter also receives place_id along with the rows
                                        // and this activity.
                                        adapter = new FeplAdapter(dataModels, Carpark_standard_cal_list.this,place_id);
                                        adapter.notifyDataSetChanged();
                                        ViewGroup.LayoutParams params = fepl_listView.getLayoutParams();
                                        // The height is fixed at 270 pixels per row, so 4 rows
                                        // give 1080 and the list grows with its contents.
                                        params.height = dataModels.size() * 270;
                                        fepl_listView.setLayoutParams(params);
                                        fepl_listView.requestLayout();

                                        fepl_listView.setAdapter(adapter);
                                        // The final local lets the anonymous listener capture this
                                        // load's list.
                                        final ArrayList<FeplModel> rows = dataModels;


                                        fepl_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                // position indexes the same list the adapter shows,
                                                // so the row tapped is the row whose values are
                                                // stored.
                                                editor.putString("fepl_item", rows.get(position).getItem()).commit();
                                                editor.putString("fepl_id", rows.get(position).getFepl_id()).commit();
                                                editor.putString("fepro_id", rows.get(position).getFepro_id()).commit();
                                                Intent intent = new Intent(Carpark_standard_cal_list.this, Carpark_caltype_list.class);
                                                // Carpark_caltype_list gets the selection through
                                                // the preferences committed above, not through
                                                // intent extras.
                                                startActivity(intent);
                                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                                            }
                                        });
                                    }
                                }
                            } else if (success.equals("0")) {
                                String text = jsonObject.get("text") + "";
                                // When the server returns flag 0, its text is shown in the dialog.
                                // Confirming closes the dialog and finishes this activity.
                                SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_cal_list.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(text)
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                                finish();

                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }
                        } catch (JSONException e) {
                            // A parse error shows the exception text. Unlike the flag-0 case,
                            // confirming only closes the dialog and the screen stays open.
                            SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_cal_list.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText("" + e)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        public void onClick(SweetAlertDialog sDialog) {
                                            pDialog.dismiss();
                                        }
                                    })
                                    .setCancelable(false);

                            pDialog.show();
                        }

                    } else {
                        // This branch covers a 2xx response whose body is null.
                        SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_cal_list.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    public void onClick(SweetAlertDialog sDialog) {
                                        pDialog.dismiss();
                                    }
                                })
                                .setCancelable(false);
                        pDialog.show();
                    }

                } else {
                    // The status code is appended to the message, so a 500 reply shows "Server
                    // error 500".
                    new SweetAlertDialog(Carpark_standard_cal_list.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                // onFailure covers cases where no HTTP response arrived, such as a lost
                // connection.
                new SweetAlertDialog(Carpark_standard_cal_list.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog.dismiss();
            }
        });
    }

}
