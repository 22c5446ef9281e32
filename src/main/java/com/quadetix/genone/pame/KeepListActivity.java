/*
 * Shows a list of kept entries and hands the tapped one to TypeCardActivity through the default
 * shared preferences. onCreate picks a layout and orientation, wires the back controls, clears the
 * selection keys left from an earlier tap, and then calls load_keep. load_keep fills dataModels
 * and binds it to the ListView through KeepAdapter. The item click listener reads back from that
 * same list by position, so the list order is also the on-screen order. The selection keys are
 * removed before the list is built, so a new selection exists only once an item is tapped.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quadetix.genone.pame.adapter.KeepAdapter;
import com.quadetix.genone.pame.model.Keep;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists kept entries from two sources: a keep_data.txt in each folder under Quadetix_keep_data,
 * then the "load_keep" array of the home record. Tapping an entry stores its fields in prefs and
 * opens TypeCardActivity.
 */
public class KeepListActivity extends AppCompatActivity {

    /**
     * Built by load_keep and read again by the click listener, and a row position i indexes
     * straight into it.
     */
    ArrayList<Keep> dataModels;
    ListView listView;
    KeepAdapter adapter;
    String TAG = "KeepListActivity";

    /**
     * Obtained once in onCreate and reused by the click listener, so the removals and the later
     * puts go through the same editor.
     */
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    /**
     * Both are read from prefs with "" as the default when the key is absent.
     */
    String  process,place_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        //======================== show_resolution
        Resolution resolution = new Resolution();
        int layout = resolution.get_layout(this);
        int width = resolution.getWidth();
        int height = resolution.getHeight();
        // Only the values 1 (landscape layout) and 0 (portrait layout) are handled here.
        if (layout == 1) {
            setContentView(R.layout.activity_keep_list_l);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (layout == 0) {
            setContentView(R.layout.activity_keep_list);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        //======================== show_resolution


        //=========================navigation
        ImageView img_navigate_before = findViewById(R.id.img_navigate_before);
        // The arrow image and the text beside it both do the same back navigation.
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
        //=========================end_navigation

        //============================ save preferences
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        //============================ end_save preferences

        //============================ get value in prefs
        listView = (ListView) findViewById(R.id.listView);

        process = prefs.getString("process", "");
        place_id = prefs.getString("place_id", "");
        Log.d("pame123", "process " +process);
        Log.d("pame123", "place_id " +place_id);

        // Each commit writes at once, so these keys are gone before load_keep runs or any row is
        // tapped.
        editor.remove("status").commit();
        editor.remove("offline_iod_id").commit();
        editor.remove("in_datetime").commit();
        editor.remove("slot_number").commit();
        editor.remove("keep").commit();

        // Runs after the clearing above, so the list is built while no selection is stored.
        load_keep(place_id);
        //============================ end_get value in prefs

    }

    /**
     * Folder entries are added before home-record entries. Nothing is shown when the home read
     * gives "error" or "not_found". A malformed folder keep file is logged and skipped; any other
     * exception ends the load and is logged.
     */
    private void load_keep(final String place_id){

        dataModels = new ArrayList<>();
        String home = "";
        CRUD_txt crud = new CRUD_txt(this);
        // The result is either one of the strings "error" or "not_found", or the home record's
        // JSON text.
        home = crud.read_home();

        if(!home.equals("error")) {
            if(!home.equals("not_found")) {
                try {
                    JSONObject jsonObject_txt = new JSONObject(home);
                    // Read before the folder scan. If "load_keep" is absent an empty array is
                    // used, so the folder entries are still listed.
                    JSONArray load_keep = jsonObject_txt.optJSONArray("load_keep") != null ? jsonObject_txt.optJSONArray("load_keep") : new JSONArray();

                    //=================================================
                    CRUD_txt crud_1 = new CRUD_txt(this);
                    // Each subfolder of this directory on the storage root may hold one kept
                    // entry.
                    String root_s = crud_1.getRoot_sd() + "/Quadetix_keep_data";
                    File root = new File(root_s);
                    // listFiles gives null when the path is not a readable directory, which the
                    // check below treats as having no folder entries.
                    File[] root_list = root.listFiles();
                    if (root_list != null) {
                        for (File f : root_list) {
                            // Plain files sitting directly in the root are ignored, and only
                            // subfolders are searched.
                            if (!f.isFile() && f.isDirectory()) {
                                Log.d(TAG, f.getPath() + "/keep_data.txt");

                                //======================================= read keep_data.txt
                                File file = new File(f.getPath() + "/keep_data.txt");
                                if (file.exists()) {
                                    CRUD_txt crud_2 = new CRUD_txt(this);
                                    String keep_data = crud_2.read_txt(file);
                                    // Empty content is skipped without parsing, but it is still
                                    // logged below.
                                    if (!keep_data.equals("")) {
                                        try {
                                            JSONObject jsonObject_keep = new JSONObject(keep_data);
                                            // Appending "" turns any JSON value into a string. A
                                            // missing key throws and skips this folder.
                                            String iod_id = jsonObject_keep.get("iod_id") + "";
                                            String offline_iod_id = jsonObject_keep.get("offline_iod_id") + "";
                                            String slot_number = jsonObject_keep.get("slot_number") + "";
                                            String in_datetime = jsonObject_keep.get("in_datetime") + "";
                                            String place_id_ = jsonObject_keep.get("place_id") + "";
                                            String status = jsonObject_keep.get("status") + "";
                                            // Folder entries carry "1" in this last field and
                                            // home-record entries carry "0", which marks where
                                            // each row came from.
                                            int in_day_c1 = 1;
                                            dataModels.add(new Keep(iod_id, offline_iod_id, slot_number, in_datetime, place_id_, status, in_day_c1 + ""));
                                        } catch (Exception e) {
                                            Log.e(TAG, "keep_data " + file.getPath(), e);
                                        }
                                    }
                                    Log.d(TAG, keep_data);
                                }
                                //======================================= end_read keep_data.txt
                            }
                        }
                    }
                    //=================================================

                    if(load_keep.length()>0){
                        //list_keep_set
                        for(int i=0;i<load_keep.length();i++){
                            int in_day_c0 = 0;
                            // Home-record entries have an empty offline_iod_id. A missing key
                            // makes getString throw to the outer catch, which ends the load before
                            // the adapter is set, so the folder entries found earlier are not
                            // shown either.
                            dataModels.add(new Keep(""+load_keep.getJSONObject(i).getString("iod_id"),"",""+load_keep.getJSONObject(i).getString("slot_number"),""+load_keep.getJSONObject(i).getString("in_datetime"),load_keep.getJSONObject(i).getString("place_id"),load_keep.getJSONObject(i).getString("status"),in_day_c0+""));
                        }
                    }

                    if(dataModels.size()>0) {
                        adapter=new KeepAdapter(dataModels,this);
                        ViewGroup.LayoutParams layoutParams  = listView.getLayoutParams();
                        // The list height is fixed at 250 px per row, for example 3 entries give
                        // 750 px, so the ListView is sized to show every row at full height.
                        layoutParams.height = dataModels.size() * 250;
                        listView.setLayoutParams(layoutParams);
                        listView.requestLayout();
                        listView.setAdapter(adapter);

                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {

                                Intent intent = new Intent(KeepListActivity.this, TypeCardActivity.class);
                                // Only these five fields are stored, and the entry's place_id and
                                // its source marker are not written.
                                editor.putString("status", dataModels.get(i).status);
                                editor.putString("offline_iod_id", dataModels.get(i).offline_iod_id);
                                editor.putString("iod_id", dataModels.get(i).iod_id);
                                editor.putString("in_datetime", dataModels.get(i).in_datetime);
                                editor.putString("slot_number", dataModels.get(i).slot_number);

                                // This single commit writes the five puts above together with the
                                // "keep" flag.
                                editor.putString("keep", "keep").commit();

                                startActivity(intent);

                                // Applied right after startActivity so the new screen slides in
                                // from the right.
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                            }
                        });

                    }

                } catch (Exception e) {
                    Log.e(TAG, "load_keep", e);
                }
            }

        }

    }
}
