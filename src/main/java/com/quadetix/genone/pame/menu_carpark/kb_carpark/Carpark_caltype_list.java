/*
 * Shows the calculation types for one fee item, fetched from the server, and lets the user pick
 * one. Each time the activity resumes, it reads fepl_id and fepl_item from the default shared
 * preferences, puts fepl_item in the header and requests the list for fepl_id behind a blocking
 * progress dialog. A successful reply fills a ListView whose height is fixed by the row count.
 * Tapping a row writes that row's cal_type and name into the same preferences and opens
 * Carpark_standard_cal_list_set. A server-reported error, bad JSON, an empty body, an HTTP error
 * or a network failure each ends in an error dialog.
 */
package com.quadetix.genone.pame.menu_carpark.kb_carpark;

import android.content.Intent;
import android.content.SharedPreferences;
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
import com.quadetix.genone.pame.RetrofitManager;
import com.quadetix.genone.pame.adapter.CarparkCalTypeListAdapter;
import com.quadetix.genone.pame.model.CalTypeListModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Views and preference values live in fields set in onResume, not onCreate, so they are read again
 * every time the screen comes back into view.
 */
public class Carpark_caltype_list extends AppCompatActivity{
    String TAG = "caltype_list";
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    ListView caltype_listView;
    CarparkCalTypeListAdapter carparkCalTypeListAdapter;
    TextView header;
    String place_id,fepl_item,fepl_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here. View wiring, preference reads and the network load all sit
        // in onResume, so they rerun whenever the activity returns to the foreground, for example
        // after coming back from Carpark_standard_cal_list_set.
        setContentView(R.layout.activity_carpark_caltype_list);

    }

    @Override
    protected void onResume() {
        // The back arrow image and its text label both call onBackPressed, so either one leaves
        // the screen the same way.
        ImageView img_navigate_before = (ImageView) findViewById(R.id.img_navigate_before);
        img_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        TextView text_navigate_before = (TextView) findViewById(R.id.text_navigate_before);
        text_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        caltype_listView = (ListView) findViewById(R.id.caltype_listView);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        // A missing key reads as an empty string rather than null, so the header text and the
        // request below never receive null.
        place_id = prefs.getString("place_id","");
        fepl_item = prefs.getString("fepl_item","");
        fepl_id= prefs.getString ("fepl_id","");
        header = (TextView)findViewById(R.id.header);
        header.setText("ตั้งค่า : "+fepl_item);
        // Because this runs on every resume, each return to this screen sends a fresh request and
        // builds a new adapter from the reply.
        load_carpark_standard_cal_list_header(fepl_id);

        super.onResume();
    }

    /**
     * Requests the calculation types for the given fee item id and builds the list from the reply.
     * The call is queued with Retrofit, so this method returns before any result arrives.
     */
    private void load_carpark_standard_cal_list_header(String fepl_id) {
        // The list is local to this load and captured by the row click listener below, so a
        // clicked position always indexes the rows of the load that built the adapter.
        final ArrayList<CalTypeListModel> calTypeList = new ArrayList<>();

        final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_caltype_list.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("โหลดข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        // The dialog cannot be cancelled, so it stays up until onResponse or onFailure dismisses
        // it.
        pDialog.setCancelable(false);
        pDialog.show();

        //add retrofit
        RetrofitManager manager = new RetrofitManager(this);
        Retrofit mRetrofit = manager.getRetrofit();

        ApiInterface mApi = mRetrofit.create(ApiInterface.class);
        Call<String> call = mApi.load_carpark_standard_cal_list_header(fepl_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The progress dialog is dismissed before any branch runs, so it never stays on
                // screen, whatever the reply.
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // Appending "" turns both a numeric 1 and a string "1" into "1". A
                            // missing success key throws JSONException and lands in the catch
                            // below. A value other than "1" or "0" shows nothing at all.
                            String success = jsonObject.get("success") + "";
                            if (success.equals("1")) {
                                JSONArray result = jsonObject.getJSONArray("carpark_standard_cal");

                                // An empty array leaves the list view as it was and shows no
                                // message.
                                if (result.length() > 0) {
                                    for (int i = 0; i < result.length(); i++) {
                                        // getString throws JSONException if an item lacks any of
                                        // the four keys. That abandons the loop and shows the
                                        // parse-error dialog, so rows already collected are never
                                        // displayed.
                                        calTypeList.add(new CalTypeListModel(
                                                result.getJSONObject(i).getString("csc_id") + "",
                                                result.getJSONObject(i).getString("name") + "",
                                                result.getJSONObject(i).getString("found") + "",
                                                result.getJSONObject(i).getString("cal_type") + ""));
                                    }

                                    if (calTypeList.size() > 0) {
                                        caltype_listView.setVisibility(View.VISIBLE);
                                        carparkCalTypeListAdapter = new CarparkCalTypeListAdapter(calTypeList, Carpark_caltype_list.this);
                                        carparkCalTypeListAdapter.notifyDataSetChanged();

                                        ViewGroup.LayoutParams params = caltype_listView.getLayoutParams();
                                        caltype_listView.setFocusable(false);
                                        int h = 310;
                                        // The ListView is sized to fit every row at a fixed 310 px
                                        // each instead of scrolling on its own. For example, 4
                                        // rows give a height of 1240 px.
                                        params.height = calTypeList.size() * h;
                                        caltype_listView.setLayoutParams(params);
                                        caltype_listView.requestLayout();
                                        caltype_listView.setAdapter(carparkCalTypeListAdapter);

                                        caltype_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                String cal_type = calTypeList.get(position).getCal_type();
                                                String name = calTypeList.get(position).getName();
                                                // commit writes synchronously, so cal_type and name
                                                // are stored before the next activity is started.
                                                editor.putString("cal_type" , cal_type);
                                                editor.putString("name" , name);
                                                editor.commit();
                                                Intent intent;
                                                intent = new Intent(Carpark_caltype_list.this, Carpark_standard_cal_list_set.class);
                                                startActivity(intent);
                                                // The new screen slides in from the right while this
                                                // one slides out to the left.
                                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                            }
                                        });
                                    }
                                }
                            } else if (success.equals("0")) {
                                String text = jsonObject.get("text") + "";
                                // This local dialog shadows the progress dialog of the same name,
                                // which is already dismissed. Its confirm button also closes this
                                // activity.
                                final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_caltype_list.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(text)
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                                finish();
                                            }
                                        }).setCancelable(false);
                                pDialog.show();
                            }
                        } catch (JSONException e) {
                            // A parse error shows the exception text but keeps the activity open,
                            // unlike the success "0" case.
                            final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_caltype_list.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(e+"\n")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            pDialog.dismiss();
                                        }
                                    }).setCancelable(false);
                            pDialog.show();
                        }
                    }else{
                        final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_caltype_list.this, SweetAlertDialog.ERROR_TYPE);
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
                }else{
                    // A non-2xx reply shows the HTTP status code. This dialog has no confirm
                    // listener, so it uses the library's default button behavior and the activity
                    // stays open.
                    new SweetAlertDialog(Carpark_caltype_list.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                new SweetAlertDialog(Carpark_caltype_list.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้"+" \n "+"Server no connection")
                        .show();
                // The progress dialog is dismissed only after the error dialog has been shown.
                pDialog.dismiss();
            }
        });
    }
}
