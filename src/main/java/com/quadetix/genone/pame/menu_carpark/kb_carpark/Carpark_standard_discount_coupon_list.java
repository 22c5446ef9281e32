/*
 * Shows the standard discount coupons of one car park as a list, choosing between hour-based and
 * money-based coupons from values in the default shared preferences. Each time the screen resumes
 * it reads place_id and coupon_type, clears the stored "type" key, and starts one asynchronous
 * Retrofit request for the matching coupon kind. The callback parses the JSON body into
 * CarparkStandardDiscountCouponModel rows, binds a new adapter and sizes the ListView to fit, or
 * shows the no-data text or an error dialog. The add button stores "type" as "insert" and opens
 * the coupon detail screen, and coming back from it runs onResume again and so reloads the list.
 */
package com.quadetix.genone.pame.menu_carpark.kb_carpark;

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
import com.quadetix.genone.pame.adapter.CarparkCouponDiscoundAdapter;
import com.quadetix.genone.pame.model.CarparkStandardDiscountCouponModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * State is kept in fields because onResume looks up views and reads preferences on every resume,
 * while the Retrofit callbacks fill the list later.
 */
public class Carpark_standard_discount_coupon_list extends AppCompatActivity {

    /**
     * Rows of the hour-based list; the hour load creates a new list on each call, so rows never
     * pile up across resumes.
     */
    private ArrayList<CarparkStandardDiscountCouponModel> couponModelHourArrayList;
    /**
     * Rebuilt on each successful load around whichever list that load just filled; it is never
     * updated in place.
     */
    CarparkCouponDiscoundAdapter adapter;
    RelativeLayout btn_add_coupon;
    ListView coupon_listView;
    TextView text_no_data;
    /**
     * Shared by onResume and the add button's click handler; the editor is kept as a field so the
     * handler can write "type" later.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    String TAG = "coupon_list";
    /**
     * Read from preferences on each resume; an absent value becomes an empty string and is still
     * sent to the server.
     */
    String place_id;
    TextView header;
    /**
     * Rows of the money-based list, replaced with a new list on every money load.
     */
    private ArrayList<CarparkStandardDiscountCouponModel> couponModelMoneyArrayList;
    /**
     * Selects the load: "0" for hour coupons, "1" for money coupons; any other value, including
     * the empty default, loads nothing and leaves the header as laid out.
     */
    String coupon_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpark_standard_discount_coupon_list);

        Resolution r = new Resolution();
        r.getWidth();
        r.getHeight();
        // Resolution picks the layout class: 1 forces landscape, 0 forces portrait, and any other
        // result leaves the orientation to the system.
        int Scareen_type = r.get_layout(this);
        if (Scareen_type == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (Scareen_type == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onResume() {

        // Views and listeners are looked up again on every resume; each setOnClickListener call
        // replaces the previous listener, so repeats add no duplicate handlers.
        ImageView img_back = (ImageView) findViewById(R.id.img_navigate_before);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        TextView text_back = (TextView) findViewById(R.id.text_navigate_before);
        text_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        // Clearing "type" on each resume means the key holds "insert" only from a press of the add
        // button until the next return to this screen.
        editor.remove("type");
        // commit writes synchronously and returns whether it succeeded; the result is not checked.
        editor.commit();
        place_id = prefs.getString("place_id", "");

        header = findViewById(R.id.header);

        btn_add_coupon = findViewById(R.id.btn_add_coupon);
        coupon_listView = (ListView) findViewById(R.id.coupon_listView);
        text_no_data = (TextView) findViewById(R.id.text_no_data);

        // Read on every resume, so a coupon kind changed elsewhere in preferences is picked up
        // when this screen comes back to the front.
        coupon_type = prefs.getString("coupon_type", "");
        // The match is an exact string comparison. Because it runs on each resume, returning from
        // the detail screen fetches the list from the server again.
        if (coupon_type.equals("0")) {
            header.setText("คูปอง/ส่วนลดแบบชั่วโมง");
            load_carpark_standard_discount_coupon_hour(place_id);
        } else if (coupon_type.equals("1")) {
            header.setText("คูปอง/ส่วนลดแบบจำนวนเงิน");
            load_carpark_standard_discount_coupon_money(place_id);
        }
        btn_add_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored and committed before startActivity, so the value is already in
                // preferences when the next screen is created.
                editor.putString("type", "insert");
                editor.commit();
                Intent intent = new Intent(Carpark_standard_discount_coupon_list.this, Carpark_standard_discount_coupon_detail.class);
                startActivity(intent);
                // Called right after startActivity so the slide animation applies to this
                // transition.
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        super.onResume();
    }

    /**
     * Fetches the hour coupons for place_id and renders them. A progress dialog blocks the screen
     * until a callback runs; on Android, Retrofit delivers onResponse and onFailure on the main
     * thread, so the callbacks update views directly.
     */
    private void load_carpark_standard_discount_coupon_hour(String place_id) {
        // A new list per request means a reload replaces the old rows instead of appending to
        // them.
        couponModelHourArrayList = new ArrayList<>();
        SweetAlertDialog pDialog;
        pDialog = new SweetAlertDialog(Carpark_standard_discount_coupon_list.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("โหลดข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        // Not cancelable, so back cannot close it; only the callbacks below dismiss it.
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(Carpark_standard_discount_coupon_list.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        // enqueue returns at once, so the method ends before any response arrives.
        Call<String> call = api.load_carpark_standard_discount_coupon_hour(place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The dialog is dismissed before any check. A non-2xx response closes it and shows
                // the server error; the list keeps whatever it showed before.
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            final JSONObject jsonObject = new JSONObject(response.body());
                            Log.d(TAG, "" + jsonObject);
                            // get throws JSONException when "success" is absent, which lands in
                            // the catch. The status is matched against the strings "1" and "0", so
                            // any other value, such as a numeric 1, takes neither branch and
                            // leaves the screen unchanged.
                            Object status = jsonObject.get("success");
                            if (status.equals("1")) {
                                JSONArray result = jsonObject.getJSONArray("carpark_standard_discount_coupon_hour");
                                if (result.length() > 0) {
                                    for (int i = 0; i < result.length(); i++) {
                                        // Each element must carry csdch_id, name, time and
                                        // order_show; getString throws on a missing key, leaving
                                        // the loop before anything is shown. Money is fixed at "0"
                                        // for hour coupons, so {csdch_id:"7", name:"A", time:"2",
                                        // order_show:"1"} becomes the model ("7", "A", "2", "0",
                                        // "1").
                                        couponModelHourArrayList.add(new CarparkStandardDiscountCouponModel(
                                                result.getJSONObject(i).getString("csdch_id") + "",
                                                result.getJSONObject(i).getString("name") + "",
                                                result.getJSONObject(i).getString("time") + "",
                                                "0",
                                                result.getJSONObject(i).getString("order_show") + ""));
                                    }
                                    if (couponModelHourArrayList.size() > 0) {
                                        coupon_listView.setVisibility(View.VISIBLE);
                                        text_no_data.setVisibility(View.GONE);
                                        // A new adapter over the list filled in this call replaces
                                        // any adapter bound earlier.
                                        adapter = new CarparkCouponDiscoundAdapter(couponModelHourArrayList, Carpark_standard_discount_coupon_list.this);
                                        adapter.notifyDataSetChanged();
                                        ViewGroup.LayoutParams params = coupon_listView.getLayoutParams();
                                        // Keeps the list from taking focus when it is shown.
                                        coupon_listView.setFocusable(false);
                                        int row = 310;
                                        // The height is fixed in raw pixels at 310 per row so all
                                        // rows are laid out at once; four coupons make the list 4
                                        // × 310 = 1240 px tall on any screen density.
                                        params.height = couponModelHourArrayList.size() * row;
                                        coupon_listView.setLayoutParams(params);
                                        coupon_listView.requestLayout();
                                        coupon_listView.setAdapter(adapter);
                                        coupon_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                            }
                                        });

                                    } else {
                                        coupon_listView.setVisibility(View.GONE);
                                        text_no_data.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // An empty array shows the no-data text in place of the list.
                                    coupon_listView.setVisibility(View.GONE);
                                    text_no_data.setVisibility(View.VISIBLE);
                                }
                            } else if (status.equals("0")) {
                                // This local pDialog is the error dialog and hides the progress
                                // dialog, which is already dismissed; its confirm button closes
                                // only this error dialog.
                                final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_discount_coupon_list.this, SweetAlertDialog.ERROR_TYPE);
                                // The message comes from the reply's "text" field; if that key is
                                // missing, get throws inside the try and the catch below shows the
                                // exception instead.
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText("" + jsonObject.get("text"))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }

                        } catch (JSONException e) {
                            // Malformed JSON or any missing key ends here. The dialog shows the
                            // exception's text, and the list keeps what it showed before.
                            final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_discount_coupon_list.this, SweetAlertDialog.ERROR_TYPE);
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
                        // A successful HTTP status with a null body takes this path.
                        final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_discount_coupon_list.this, SweetAlertDialog.ERROR_TYPE);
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
                    // Shows the HTTP status, for example "Server error 500". Unlike the other
                    // error dialogs, it stays cancelable and sets no confirm listener.
                    new SweetAlertDialog(Carpark_standard_discount_coupon_list.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Reached when no usable response arrives, such as on a network error. The message
                // is fixed and t is not shown; the list keeps its previous state.
                new SweetAlertDialog(Carpark_standard_discount_coupon_list.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                // The progress dialog closes after the error dialog is shown, which is the reverse
                // of the order in onResponse.
                pDialog.dismiss();
            }
        });
    }

    /**
     * Same flow as the hour load, but it calls the money endpoint and fills
     * couponModelMoneyArrayList instead.
     */
    private void load_carpark_standard_discount_coupon_money(String place_id) {
        // A fresh list per request, as in the hour load, so a reload after resume does not add to
        // the previous rows.
        couponModelMoneyArrayList = new ArrayList<>();
        SweetAlertDialog pDialog;
        pDialog = new SweetAlertDialog(Carpark_standard_discount_coupon_list.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("โหลดข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(Carpark_standard_discount_coupon_list.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        // The request is sent with the same place_id read in onResume; enqueue returns before the
        // reply arrives.
        Call<String> call = api.load_carpark_standard_discount_coupon_money(place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Dismissed before any check, so every outcome below starts with the progress
                // dialog closed.
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            final JSONObject jsonObject = new JSONObject(response.body());
                            Log.d(TAG, "" + jsonObject);
                            // Same status rule as the hour load: only the strings "1" and "0" are
                            // handled, and a missing key throws into the catch.
                            Object status = jsonObject.get("success");
                            if (status.equals("1")) {
                                // The money reply is read from the same
                                // "carpark_standard_discount_coupon_hour" array key as the hour
                                // reply.
                                JSONArray result = jsonObject.getJSONArray("carpark_standard_discount_coupon_hour");
                                if (result.length() > 0) {
                                    for (int i = 0; i < result.length(); i++) {
                                        // Each element needs csdcm_id, name, money and order_show;
                                        // time is fixed at "0", the reverse of the hour load. For
                                        // example, {csdcm_id:"3", name:"B", money:"50",
                                        // order_show:"2"} becomes ("3", "B", "0", "50", "2").
                                        couponModelMoneyArrayList.add(new CarparkStandardDiscountCouponModel(
                                                result.getJSONObject(i).getString("csdcm_id") + "",
                                                result.getJSONObject(i).getString("name") + "",
                                                "0",
                                                result.getJSONObject(i).getString("money") + "",
                                                result.getJSONObject(i).getString("order_show") + ""));
                                    }
                                    if (couponModelMoneyArrayList.size() > 0) {
                                        coupon_listView.setVisibility(View.VISIBLE);
                                        text_no_data.setVisibility(View.GONE);
                                        Log.d(TAG, "couponModelHourArrayList size " + couponModelMoneyArrayList.size());
                                        // Replaces any adapter bound by an earlier load, including
                                        // one built over the hour list.
                                        adapter = new CarparkCouponDiscoundAdapter(couponModelMoneyArrayList, Carpark_standard_discount_coupon_list.this);
                                        adapter.notifyDataSetChanged();
                                        ViewGroup.LayoutParams params = coupon_listView.getLayoutParams();
                                        coupon_listView.setFocusable(false);
                                        int row = 310;
                                        // Same 310 px per row as the hour list; two coupons give a
                                        // height of 620 px.
                                        params.height = couponModelMoneyArrayList.size() * row;
                                        coupon_listView.setLayoutParams(params);
                                        coupon_listView.requestLayout();
                                        coupon_listView.setAdapter(adapter);
                                        coupon_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                            }
                                        });

                                    } else {
                                        coupon_listView.setVisibility(View.GONE);
                                        text_no_data.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // No elements in the array means the list is hidden and the
                                    // no-data text is shown.
                                    coupon_listView.setVisibility(View.GONE);
                                    text_no_data.setVisibility(View.VISIBLE);
                                }
                            } else if (status.equals("0")) {
                                // Local error dialog that hides the already dismissed progress
                                // dialog; its confirm button closes only itself.
                                final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_discount_coupon_list.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText("" + jsonObject.get("text"))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }

                        } catch (JSONException e) {
                            // Parse failures and missing keys are reported with the exception
                            // text, and the list keeps its earlier contents.
                            final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_discount_coupon_list.this, SweetAlertDialog.ERROR_TYPE);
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
                        // A successful status with a null body is reported as an empty response.
                        final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_discount_coupon_list.this, SweetAlertDialog.ERROR_TYPE);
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
                    // Non-2xx replies show the status code in a cancelable dialog with no confirm
                    // listener.
                    new SweetAlertDialog(Carpark_standard_discount_coupon_list.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network-level failure: the fixed message is shown first and then the progress
                // dialog closes, leaving the list unchanged.
                new SweetAlertDialog(Carpark_standard_discount_coupon_list.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog.dismiss();
            }
        });
    }
}
