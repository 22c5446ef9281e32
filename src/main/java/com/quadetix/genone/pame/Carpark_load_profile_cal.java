/*
 * Shows the stored car-park profiles and lets the user pick one to carry forward. Each time the
 * screen resumes, it picks a landscape or portrait layout and clears any previously selected
 * profile keys from the default shared preferences. It then reads a pattern flag through CRUD_txt
 * and, when the flag is "0", parses the config JSON into list rows. Tapping a row writes that
 * profile's fields back into the same preference keys and opens Carpark, so shared preferences
 * carry the selection between screens. Back navigation reads "page_out" to choose which screen to
 * return to.
 */
package com.quadetix.genone.pame;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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

import com.quadetix.genone.pame.adapter.CarparkProfileCalAdapter;
import com.quadetix.genone.pame.adapter.CarparkStandardCalAdapter;
import com.quadetix.genone.pame.model.CarparkProfileModel;
import com.quadetix.genone.pame.model.CarparkStandardCalModel;
import com.quadetix.genone.pame.model.Carpark_dynamic_model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Carpark_load_profile_cal extends AppCompatActivity {

    String TAG = "Carpark_load_profile_cal";
    RelativeLayout btn_add_profile;
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    ListView form_listView;
    /**
     * Rows behind form_listView; the item click looks rows up by list position, so this list and
     * the adapter built from it must stay in the same order.
     */
    private ArrayList<CarparkProfileModel> dataModels;
    /**
     * Only ever reset to a new empty list, in load_carpark_cal_standard.
     */
    private ArrayList<CarparkStandardCalModel> dataModels2;
    CarparkProfileCalAdapter adapter;
    CarparkStandardCalAdapter adapter2;
    /**
     * Read from preferences in onResume, defaulting to an empty string when never stored.
     */
    String place_id;
    ArrayList<Carpark_dynamic_model> carpark_dynamic;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {

        // The layout choice comes from Resolution.get_layout: 1 selects the landscape layout and
        // orientation, 0 the portrait ones.
        Resolution r = new Resolution();
        r.getWidth();
        r.getHeight();
        // get screen
        int screen = r.get_layout(Carpark_load_profile_cal.this);

        // set_layout
        if (screen == 1) {
            setContentView(R.layout.activity_carpark_load_profile_cal_l);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (screen == 0) {
            setContentView(R.layout.activity_carpark_load_profile_cal);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The back icon and its text label both route to onBackPressed, so they share its page_out
        // logic.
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

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        // These keys are cleared on every resume so each visit starts with no profile selected;
        // the item click below refills all of them except csc_id. Each removal commits on its own.
        editor.remove("cpfd_id").commit();
        editor.remove("carpark_type").commit();
        editor.remove("carpark_profile_name").commit();
        editor.remove("time_in_on_off").commit();
        editor.remove("time_in_start").commit();
        editor.remove("carpark_type_cal").commit();
        editor.remove("carpark_time_unit").commit();
        editor.remove("csc_id").commit();

        btn_add_profile = (RelativeLayout) findViewById(R.id.btn_add_profile);
        form_listView = (ListView) findViewById(R.id.form_listView);

        place_id = prefs.getString("place_id", "");

        // The pattern flag picks the loader: "1" runs the standard calculation loader, "0" runs
        // the profile list loader, and any other value loads neither.
        String carpark_pattern = "";
        CRUD_txt c = new CRUD_txt(Carpark_load_profile_cal.this);
        carpark_pattern = c.read_carpark_pattern();
        if (carpark_pattern.equals("1")) {
            load_carpark_cal_standard();
        } else if (carpark_pattern.equals("0")) {

            load_list_carpark_profile_data(place_id);
        }

        super.onResume();
    }

    /**
     * Starts dataModels2 empty on each call and reads the config text, which read_config reports
     * as the strings "error" or "not_found" when it is unavailable.
     */
    private void load_carpark_cal_standard() {
        dataModels2 = new ArrayList<>();
        String json = "";
        CRUD_txt c = new CRUD_txt(Carpark_load_profile_cal.this);
        json = c.read_config();
        if (!json.equals("error")) {
            if (!json.equals("not_found")) {
            }
        }
    }

    /**
     * Builds one CarparkProfileModel for each element of the config's "list_carpark_profile_data"
     * array, then binds the rows to form_listView. Parsing is skipped when read_config returns
     * "error" or "not_found".
     */
    private void load_list_carpark_profile_data(String place_id) {
        dataModels = new ArrayList<>();
        String json = "";
        CRUD_txt c = new CRUD_txt(Carpark_load_profile_cal.this);
        json = c.read_config();

        if (!json.equals("error")) {
            if (!json.equals("not_found")) {
                try {
                    JSONObject jsonObject_txt = new JSONObject(json);
                    Log.d(TAG, "" + jsonObject_txt);
                    JSONArray datas = jsonObject_txt.getJSONArray("list_carpark_profile_data");
                    Log.d(TAG, "" + datas);
                    // These empty locals are prefixed to each value and leave it unchanged, so
                    // each model field is exactly the JSON string. getString throws on a missing
                    // key, which jumps to the catch before the adapter is set, so one bad element
                    // leaves the list unbound even for rows already parsed.
                    String cpfd_id_ = "";
                    String carpark_type_ = "";
                    String carpark_profile_name_ = "";
                    String time_in_on_off_ = "";
                    String time_in_start_ = "";
                    String carpark_type_cal_ = "";
                    String carpark_time_unit_ = "";
                    String created_at_ = "";

                    for (int i = 0; i < datas.length(); i++) {
                        dataModels.add(new CarparkProfileModel(
                                cpfd_id_ + "" + datas.getJSONObject(i).getString("cpfd_id"),
                                carpark_type_ + "" + datas.getJSONObject(i).getString("carpark_type"),
                                carpark_profile_name_ + "" + datas.getJSONObject(i).getString("carpark_profile_name"),
                                time_in_on_off_ + "" + datas.getJSONObject(i).getString("time_in_on_off"),
                                time_in_start_ + "" + datas.getJSONObject(i).getString("time_in_start"),
                                carpark_type_cal_ + "" + datas.getJSONObject(i).getString("carpark_type_cal"),
                                carpark_time_unit_ + "" + datas.getJSONObject(i).getString("carpark_time_unit"),
                                created_at_ + "" + datas.getJSONObject(i).getString("created_at")
                        ));
                    }
                    // An empty array skips binding, leaving the freshly inflated list without an
                    // adapter.
                    if (dataModels.size() > 0) {
                        Log.d(TAG, "dataModels size " + dataModels.size());

                        adapter = new CarparkProfileCalAdapter(dataModels, Carpark_load_profile_cal.this);
                        adapter.notifyDataSetChanged();
                        ViewGroup.LayoutParams params = form_listView.getLayoutParams();
                        form_listView.setFocusable(false);
                        // Sets the list height to 310 pixels per row so it grows with the row
                        // count; for example, 4 profiles give 1240 pixels.
                        params.height = dataModels.size() * 310;
                        form_listView.setLayoutParams(params);
                        form_listView.requestLayout();
                        form_listView.setAdapter(adapter);
                        form_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                                // The tapped row's fields go into the same keys onResume clears,
                                // and page is set to "page_carpark"; all of these writes are
                                // committed together once at the end.
                                editor.putString("cpfd_id", dataModels.get(position).getCpfd_id());
                                editor.putString("carpark_type", dataModels.get(position).getCarpark_type());
                                editor.putString("carpark_profile_name", dataModels.get(position).getCarpark_profile_name());
                                editor.putString("time_in_on_off", dataModels.get(position).getTime_in_on_off());
                                editor.putString("time_in_start", dataModels.get(position).getTime_in_start());
                                editor.putString("carpark_type_cal", dataModels.get(position).getCarpark_type_cal());
                                editor.putString("carpark_time_unit", dataModels.get(position).getCarpark_time_unit());
                                editor.putString("page", "page_carpark");
                                editor.commit();

                                // Carpark starts without this activity finishing, so returning
                                // here runs onResume again, which clears the stored selection and
                                // reloads the list.
                                Intent i = new Intent(Carpark_load_profile_cal.this, Carpark.class);
                                startActivity(i);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            }
                        });
                    }
                } catch (Exception ex) {
                    // malformed config: leave the list empty
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        String page_out = "";
        page_out = prefs.getString("page_out", "");
        Log.d(TAG, "page_out " + page_out);

        if (page_out.equals("ShowINOUT_OFFLINEActivity")) {

            Intent i = new Intent(Carpark_load_profile_cal.this, ShowINOUT_OFFLINEActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();

        } else if (page_out.equals("ShowINOUTdataActivity")) {
            Intent i = new Intent(Carpark_load_profile_cal.this, ShowINOUTdataActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            finish();
        }
        super.onBackPressed();
    }
}
