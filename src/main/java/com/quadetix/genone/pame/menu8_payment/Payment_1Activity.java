/*
 * Shows server-supplied packages in three tabbed lists and opens Payment_2Activity for the package
 * the user taps. onCreate sets the screen orientation by device type, wires the back controls and
 * tab buttons, reads the keep_period extra and calls load_package. load_package sends an
 * asynchronous request behind a modal progress dialog and turns each of three JSON arrays in the
 * reply into a model list, an adapter and a sized list view. Taps do nothing while the default
 * shared preference "package" holds "package", and onDestroy removes that key.
 */
package com.quadetix.genone.pame.menu8_payment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.ApiInterface;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;
import com.quadetix.genone.pame.RetrofitManager;
import com.quadetix.genone.pame.adapter.PackageAdapter;
import com.quadetix.genone.pame.model.PackageModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class Payment_1Activity extends AppCompatActivity {

    String TAG ="Payment_1Activity";
    /**
     * One list view per tab; each gets its adapter and height only after load_package's callback
     * has parsed its array.
     */
    ListView package_m_listView,package_t_listView,package_y_listView;
    /**
     * Parallel to the list views: dataModels feeds package_m_listView, dataModels2 feeds
     * package_t_listView and dataModels3 feeds package_y_listView, and click handlers index these
     * lists by row position.
     */
    private ArrayList<PackageModel> dataModels,dataModels2,dataModels3;
    PackageAdapter adapter,adapter2,adapter3;
    /**
     * Read from the launching intent and sent as the request argument; null if the extra was not
     * supplied.
     */
    private String keep_period;
    Button tab1, tab2,tab3;
    RelativeLayout tab1_detail, tab2_detail,tab3_detail;
    /**
     * prefs is read by the item click handlers, and editor is kept so onDestroy can remove the
     * "package" key.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_1);
        //get width height
        Resolution r = new Resolution();
        // The returned width and height are not stored; only get_layout below affects this screen.
        r.getWidth();
        r.getHeight();
        //check tablet or phone
        final int layout = r.get_layout(Payment_1Activity.this);
        if (layout ==1){
            //tablet
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else if(layout ==0){
            //phone
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The icon and the text both act as the back control, so either one finishes this screen
        // through the normal back handling.
        ImageView img_navigate_before = (ImageView)findViewById(R.id.img_navigate_before);
        img_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        TextView text_navigate_before = (TextView)findViewById(R.id.text_navigate_before);
        text_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The editor is created once here and reused in onDestroy.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        //get แพ็กเก็จนี้ใช้ได้กี่วัน
        keep_period =getIntent().getStringExtra("keep_period");

        package_m_listView = (ListView)findViewById(R.id.package_m_listView);
        package_t_listView = (ListView)findViewById(R.id.package_t_listView);
        package_y_listView = (ListView)findViewById(R.id.package_y_listView);
        // Runs before the tab views below are looked up, which works because the request is
        // asynchronous and the callback uses only the list views and prefs.
        load_package();
        //-----tab-----//
        tab1 = (Button) findViewById(R.id.tab1);
        tab2 = (Button) findViewById(R.id.tab2);
        tab3 =(Button)findViewById(R.id.tab3);
        tab1_detail = (RelativeLayout) findViewById(R.id.tab1_detail);
        tab2_detail = (RelativeLayout) findViewById(R.id.tab2_detail);
        tab3_detail = (RelativeLayout)findViewById(R.id.tab3_detail);
        // The three tab handlers form a single-selection switch: the tapped button turns grey_60
        // and shows its detail panel, while the other two turn black and their panels become GONE
        // so they take no space.
        tab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tab1.setBackgroundColor(ContextCompat.getColor(Payment_1Activity.this,R.color.grey_60));
                tab2.setBackgroundColor(ContextCompat.getColor(Payment_1Activity.this,R.color.colorBlack));
                tab3.setBackgroundColor(ContextCompat.getColor(Payment_1Activity.this,R.color.colorBlack));
                tab1_detail.setVisibility(View.VISIBLE);
                tab2_detail.setVisibility(View.GONE);
                tab3_detail.setVisibility(View.GONE);
            }
        });
        // Same pattern as tab1 with the second button and panel selected.
        tab2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                tab1.setBackgroundColor(ContextCompat.getColor(Payment_1Activity.this,R.color.colorBlack));
                tab2.setBackgroundColor(ContextCompat.getColor(Payment_1Activity.this,R.color.grey_60));
                tab3.setBackgroundColor(ContextCompat.getColor(Payment_1Activity.this,R.color.colorBlack));
                tab1_detail.setVisibility(View.GONE);
                tab2_detail.setVisibility(View.VISIBLE);
                tab3_detail.setVisibility(View.GONE);
            }
        });
        // Same pattern with the third button and panel selected.
        tab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tab1.setBackgroundColor(ContextCompat.getColor(Payment_1Activity.this,R.color.colorBlack));
                tab2.setBackgroundColor(ContextCompat.getColor(Payment_1Activity.this,R.color.colorBlack));
                tab3.setBackgroundColor(ContextCompat.getColor(Payment_1Activity.this,R.color.grey_60));
                tab1_detail.setVisibility(View.GONE);
                tab2_detail.setVisibility(View.GONE);
                tab3_detail.setVisibility(View.VISIBLE);
            }
        });
    }
    /**
     * Recreates all three model lists, so each call starts from empty lists and never appends to a
     * previous result.
     */
    private void load_package(){
        dataModels = new ArrayList<>();
        dataModels2 = new ArrayList<>();
        dataModels3 = new ArrayList<>();
        //---pdDialog----///
        final SweetAlertDialog pDialog = new SweetAlertDialog(Payment_1Activity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("โหลดข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();
        RetrofitManager retrofitManager = new RetrofitManager(Payment_1Activity.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        // enqueue runs the request off the main thread and delivers onResponse or onFailure on it,
        // so the callbacks below may touch views directly.
        Call<String> call = api.load_package(keep_period);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Dismissed first, so the progress dialog closes on every path through onResponse,
                // including the error dialogs further down.
                pDialog.dismiss();
                // An unsuccessful HTTP status closes the progress dialog and shows the server
                // error.
                if( response.isSuccessful()){
                    // A successful status can still carry a null body; that case goes to the
                    // "Returned empty response" dialog in the else branch.
                    if(response.body()!=null){

                        JSONObject jsonObject = null;

                        try {
                            // Parsing the body or reading a missing key throws JSONException,
                            // which jumps to the catch block. The arrays are handled in order
                            // (m_package, y_package, t_package), so a failure in a later array
                            // leaves earlier lists already shown.
                            jsonObject = new JSONObject(response.body());
                            // getJSONArray throws when the key is absent, so all three keys must
                            // be present for every tab to fill; an empty array is accepted and
                            // simply skips its block.
                            JSONArray result = jsonObject.getJSONArray("m_package");
                            if (result.length() > 0) {
                                for (int i = 0; i < result.length(); i++) {
                                    // Each element must contain all nine fields, or getString
                                    // throws and aborts the remaining parsing. The values are
                                    // passed to PackageModel in the order id, order, name, type,
                                    // point, money amount, average, per day, keep period.
                                    dataModels.add(new PackageModel("" + result.getJSONObject(i).getString("package_id"), "" + result.getJSONObject(i).getString("order"), "" + result.getJSONObject(i).getString("package_name"),
                                            "" + result.getJSONObject(i).getString("package_type"), "" + result.getJSONObject(i).getString("point"), "" + result.getJSONObject(i).getString("money_amount"),
                                            "" + result.getJSONObject(i).getString("average"),  "" + result.getJSONObject(i).getString("per_day"),  "" + result.getJSONObject(i).getString("keep_period")));
                                }
                                adapter = new PackageAdapter(dataModels, Payment_1Activity.this);
                                ViewGroup.LayoutParams params = package_m_listView.getLayoutParams();
                                // The height is a fixed 1200 pixels per item, e.g. 3 packages give
                                // a 3600-pixel list; rows that render taller or shorter are not
                                // accounted for.
                                int j = dataModels.size() * 1200;
                                params.height =j;
                                package_m_listView.setLayoutParams(params);
                                package_m_listView.requestLayout();
                                package_m_listView.setAdapter(adapter);
                                // The handler reads dataModels at tap time, and position matches
                                // the index because the adapter was built from the same list.
                                package_m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // Read on every tap, so a change to the stored value takes
                                        // effect without reloading; a missing key yields "" and
                                        // the tap goes ahead.
                                        String package_str = prefs.getString("package", "");
                                        if(!package_str.equals("package")) {
                                            // Payment_2Activity receives the package name, points,
                                            // money amount under the key "amount", and the
                                            // package's own keep_period rather than the one this
                                            // screen was opened with.
                                            Intent intent = new Intent(Payment_1Activity.this, Payment_2Activity.class);
                                            intent.putExtra("package_name", dataModels.get(position).getPackage_name());
                                            intent.putExtra("point", dataModels.get(position).getPoint());
                                            intent.putExtra("amount", dataModels.get(position).getMoney_amount());
                                            intent.putExtra("keep_period",dataModels.get(position).getKeep_period());
                                            startActivity(intent);
                                            // Must follow startActivity so the slide animations
                                            // apply to that transition.
                                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        }
                                    }
                                });
                            }
                            // y_package fills dataModels2 and package_t_listView, using the same
                            // parse, sizing and click steps as the first array.
                            JSONArray result2 = jsonObject.getJSONArray("y_package");
                            if (result2.length() > 0) {
                                for (int i = 0; i < result2.length(); i++) {
                                    dataModels2.add(new PackageModel("" + result2.getJSONObject(i).getString("package_id"), "" + result2.getJSONObject(i).getString("order"), "" + result2.getJSONObject(i).getString("package_name"),
                                            "" + result2.getJSONObject(i).getString("package_type"), "" + result2.getJSONObject(i).getString("point"), "" + result2.getJSONObject(i).getString("money_amount"),
                                            "" + result2.getJSONObject(i).getString("average"), "" + result2.getJSONObject(i).getString("per_day"), "" + result2.getJSONObject(i).getString("keep_period")));
                                }
                                adapter2 = new PackageAdapter(dataModels2, Payment_1Activity.this);
                                ViewGroup.LayoutParams params = package_t_listView.getLayoutParams();
                                int j = dataModels2.size() * 1200;
                                params.height = j;
                                package_t_listView.setLayoutParams(params);
                                package_t_listView.requestLayout();
                                package_t_listView.setAdapter(adapter2);
                                // Same gate and extras as the first list, taken from dataModels2.
                                package_t_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        String package_str = prefs.getString("package", "");
                                        if (!package_str.equals("package")) {
                                            Intent intent = new Intent(Payment_1Activity.this, Payment_2Activity.class);
                                            intent.putExtra("package_name", dataModels2.get(position).getPackage_name());
                                            intent.putExtra("point", dataModels2.get(position).getPoint());
                                            intent.putExtra("amount", dataModels2.get(position).getMoney_amount());
                                            intent.putExtra("keep_period", dataModels2.get(position).getKeep_period());
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        }
                                    }
                                });
                            }
                            // t_package fills dataModels3 and package_y_listView, again with the
                            // same steps.
                            JSONArray result3 = jsonObject.getJSONArray("t_package");
                            if (result3.length() > 0) {
                                for (int i = 0; i < result3.length(); i++) {
                                    dataModels3.add(new PackageModel("" + result3.getJSONObject(i).getString("package_id"), "" + result3.getJSONObject(i).getString("order"), "" + result3.getJSONObject(i).getString("package_name"),
                                            "" + result3.getJSONObject(i).getString("package_type"), "" + result3.getJSONObject(i).getString("point"), "" + result3.getJSONObject(i).getString("money_amount"),
                                            "" + result3.getJSONObject(i).getString("average"), "" + result3.getJSONObject(i).getString("per_day"), "" +  result3.getJSONObject(i).getString("keep_period")));
                                }
                                adapter3 = new PackageAdapter(dataModels3, Payment_1Activity.this);
                                ViewGroup.LayoutParams params = package_y_listView.getLayoutParams();
                                // Same 1200-pixels-per-item sizing, e.g. 2 packages give 2400
                                // pixels.
                                int j = dataModels3.size() * 1200;
                                params.height = j;
                                package_y_listView.setLayoutParams(params);
                                package_y_listView.requestLayout();
                                package_y_listView.setAdapter(adapter3);
                                // Same gate and extras as the first list, taken from dataModels3.
                                package_y_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        String package_str = prefs.getString("package", "");
                                        if (!package_str.equals("package")) {
                                            Intent intent = new Intent(Payment_1Activity.this, Payment_2Activity.class);
                                            intent.putExtra("package_name", dataModels3.get(position).getPackage_name());
                                            intent.putExtra("point", dataModels3.get(position).getPoint());
                                            intent.putExtra("amount", dataModels3.get(position).getMoney_amount());
                                            intent.putExtra("keep_period",dataModels3.get(position).getKeep_period());
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        }
                                    }
                                });
                            }
                        } catch (JSONException err) {
                            // This local shadows the progress dialog inside the catch block, so
                            // the confirm listener below closes the error dialog, not the already
                            // dismissed progress dialog. The message is the exception's toString.
                            final SweetAlertDialog pDialog = new SweetAlertDialog(Payment_1Activity.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText("" + err)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            pDialog.dismiss();
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();
                        }
                    }else {
                        // Shown for a successful status with a null body; the confirm button is
                        // the only way to close it because cancel is disabled.
                        final SweetAlertDialog pDialog = new SweetAlertDialog(Payment_1Activity.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("" + "Returned empty response")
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
                    // This dialog sets no confirm listener or cancel flag and keeps the library's
                    // defaults; the message appends the numeric HTTP status, e.g. 500.
                    new SweetAlertDialog(Payment_1Activity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Reached when no HTTP response arrives at all, so there is no status code to
                // display.
                new SweetAlertDialog(Payment_1Activity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                // Dismissed only after the error dialog is shown, so the progress dialog stays up
                // until that point on this path.
                pDialog.dismiss();
            }
        });
    }
    /**
     * Clears the "package" key whenever this activity is destroyed, so a later instance starts
     * with taps enabled unless something sets the key again. commit writes the change
     * synchronously before the superclass teardown runs.
     */
    @Override
    protected void onDestroy() {
        //remove sharedPF
        editor.remove("package").commit();
        super.onDestroy();
    }
}
