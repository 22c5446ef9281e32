/*
 * Test screen that loads department configuration text through CRUD_txt and parses it as JSON. It
 * fills a spinner with the department names whose fepro_id matches a fixed value. It also builds
 * parallel lists from the type8 entries with that fepro_id. Choosing a department filters those
 * entries to the ones whose fillter equals the department name and hands them to an autocomplete
 * field. load_department fetches department data from the server and passes it to CRUD_txt for
 * storage.
 */
package com.quadetix.genone.pame;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.quadetix.genone.pame.adapter.AutoCompleteAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class TestAutoCompleteActivity extends AppCompatActivity {
    ArrayAdapter<String> adapter;
    ArrayAdapter<String> adapter5;
    ArrayAdapter<String> adapter8_1;
    ArrayAdapter<String> adapter8_2;
    AutoCompleteTextView atv_names;
    /**
     * These lists grow together, one element per matching type8 entry, so the same index in
     * itemArr8_2 and fillter refers to the same entry.
     */
    List<String> itemList8_2 = new ArrayList<>();
    List<String> orderList8_2 = new ArrayList<>();
    List<String> fepl_idList8_2 = new ArrayList<>();
    List<String> itemArr8_2 = new ArrayList<>();
    List<String> fillter = new ArrayList<>();
    /**
     * Cleared and rebuilt on every spinner selection, then handed to load_dropdown_type8 as the
     * adapter's list.
     */
    List<String> itemArr8_2_fillter = new ArrayList<>();
    String TAG = "Hello";
    String item = "";
    String item8_1 = "";
    String item8_2 = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_auto_complete);

        // Fixed id that decides which departments and items load; both loops compare it as a
        // string.
        String fepro_id = "32";

        CRUD_txt crud_txt = new CRUD_txt(TestAutoCompleteActivity.this);
        String config_department = crud_txt.read_department();

        try {
            JSONObject jsonObject_txt = new JSONObject(config_department);
            //load_type8
            JSONArray result8_1 = jsonObject_txt.getJSONArray("list_department");
            Log.d(TAG, "" + result8_1);

            final List<String> itemArr8_1 = new ArrayList<>();
            // The placeholder sits at position 0, so spinner positions map directly to itemArr8_1
            // indexes.
            itemArr8_1.add("เลือกแผนก");

            for (int i = 0; i < result8_1.length(); i++){
                String _fepro_id = result8_1.getJSONObject(i).getString("fepro_id");

                if (_fepro_id.equals(fepro_id)){
                    itemArr8_1.add(result8_1.getJSONObject(i).getString("department_name"));
                }
            }

            Spinner dropdown8_1 = findViewById(R.id.spinner8_1);
            adapter8_1 = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_dropdown_item, itemArr8_1);
            dropdown8_1.setAdapter(adapter8_1);
            // The spinner delivers its selection after layout, by which time the loop below has
            // filled itemArr8_2 and fillter in this same onCreate.
            dropdown8_1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapter, View view, int i, long l) {
                    // Position 0 maps to an empty item8_1. Since a missing fillter is stored as
                    // "", choosing the placeholder shows the entries that have no fillter.
                    if (i == 0){
                        item8_1 = "";
                    }else{
                        item8_1 = itemArr8_1.get(i);
                    }
                    Log.d(TAG, "item8_1 = " + item8_1);

                    // keep only the items whose filter matches the selected department
                    itemArr8_2_fillter.clear();

                    for (int i2 = 0; i2 < itemArr8_2.size(); i2++){
                        Log.d(TAG, "item8_1 = " + item8_1 + ", fillter = " + fillter.get(i2));

                        // Example: with "A" selected and fillter values "A", "B", "A", entries 0
                        // and 2 are kept.
                        if (item8_1.equals(fillter.get(i2))){
                            itemArr8_2_fillter.add(itemArr8_2.get(i2));
                        }
                    }

                    Log.d(TAG, "" + itemArr8_2_fillter.size());
                    for (int i3 = 0; i3 < itemArr8_2_fillter.size(); i3++){
                        Log.d(TAG, itemArr8_2_fillter.get(i3));
                    }

                    load_dropdown_type8(itemArr8_2_fillter);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            JSONArray result8_2 = jsonObject_txt.getJSONArray("form_event_place_list_type8");
            for (int i2 = 0; i2 < result8_2.length(); i2++){
                String _fepro_id = "" + result8_2.getJSONObject(i2).getString("fepro_id");

                Log.d(TAG, "_fepro_id, fepro_id = " + _fepro_id + ", " + fepro_id);
                if (_fepro_id.equals(fepro_id)){
                    itemList8_2.add("" + result8_2.getJSONObject(i2).getString("item"));
                    orderList8_2.add(result8_2.getJSONObject(i2).getString("order") + "");
                    fepl_idList8_2.add("" + result8_2.getJSONObject(i2).getString("fepl_id"));

                    itemArr8_2.add("" + result8_2.getJSONObject(i2).getString("item"));
                    // optString returns "" for a missing fillter key instead of throwing, so such
                    // entries still load.
                    fillter.add("" + result8_2.getJSONObject(i2).optString("fillter"));
                }
            }

            for (int i2 = 0; i2 < itemArr8_2.size(); i2++){
                Log.d(TAG, "itemArr8_2 = " + itemArr8_2.get(i2));
            }


        }catch (Exception e){
            // Any missing key or bad JSON stops setup where it happens; without list_department,
            // neither the spinner nor the item lists get filled.
            Log.d(TAG, "e " + e );
        }

    }


    /**
     * Each call builds a new adapter over the list it is given, replacing the previous
     * suggestions.
     */
    private void load_dropdown_type8(List<String> itemArr8_2) {
        atv_names = findViewById(R.id.atv_names);
        AutoCompleteAdapter adapter = new AutoCompleteAdapter(this,
                R.layout.item_province, android.R.id.text1, itemArr8_2);

        atv_names.setThreshold(1);  //1 เท่ากับ กดรายการแรกขึ้น limit
        atv_names.setAdapter(adapter);
        atv_names.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                atv_names.showDropDown(); //ทำให้ กดเลือกได้เลย
                // Returning false lets the touch continue to the field for normal focus and cursor
                // handling.
                return false;
            }
        });
    }

    /**
     * Requests department data with the fixed argument "4". On a successful reply with a body, the
     * parsed JSON is written back out as text through create_file_department; other outcomes are
     * only logged, and a failed call is ignored.
     */
    public void load_department() {
        new CRUD_txt(getApplicationContext());
        RetrofitManager retrofitManager = new RetrofitManager(getApplicationContext());
        Retrofit retrofit = retrofitManager.getRetrofit();

        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.load_department("4");

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            // Parsing before storing means only a body that is a JSON object gets
                            // written.
                            JSONObject jsonObject = new JSONObject(response.body());
                            CRUD_txt crud_txt = new CRUD_txt(getApplicationContext());
                            crud_txt.create_file_department("" + jsonObject);
                        } catch (JSONException err) {
                            Log.d(TAG, "" + err);
                        }
                    } else {
                        Log.d(TAG, "response.body() is null");
                    }
                } else {
                    Log.d(TAG, "else response.isSuccessful()");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

}
