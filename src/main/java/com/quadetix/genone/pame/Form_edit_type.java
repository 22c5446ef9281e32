/*
 * Edits one answer of a multi-step form. The launching intent supplies "type", "order", "index",
 * "header" and sometimes "data", and onCreate builds only the input that matches the type: tap
 * buttons, a spinner, free text, a number with a unit, a car brand grid, a licence plate, a
 * department with a contact, or a company name. The choices come from a JSON config read through
 * CRUD_txt. The chosen value is written through next(), or the same steps in a button handler,
 * into the JSON string stored under "form_data" in the default SharedPreferences, and then the
 * activity finishes. The department type also needs a separate department file. When that file is
 * missing, the user goes through load_config_department() and then update_database(), and after a
 * successful update the code calls cancel(). Views and shared fields are bound in onCreate before
 * any branch or listener uses them.
 */
package com.quadetix.genone.pame;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.adapter.AutoCompleteAdapter;
import com.quadetix.genone.pame.adapter.CarBrandAdapter;
import com.quadetix.genone.pame.model.CarBrandModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * All fields are package-private state. onCreate assigns them, and anonymous listeners read them
 * later, after onCreate has returned, when the user taps or types.
 */
public class Form_edit_type extends AppCompatActivity     {

    /**
     * Tap-button rows for type "4". onCreate fills this list, and setDynamicBtn and its click
     * handlers read entries by position.
     */
    List<Form_edit_type4_Model> data;
    String TAG = "Form_edit_type4";
    /**
     * Passed as the request code with the speech intent so that its result can be told apart from
     * other activity results.
     */
    int REQ_CODE_SPEECH_INPUT = 11;
    ImageView preview_type1 , btn_voice_type1 , btn_stop_type1 , btn_voice_type5 , btn_stop_type5 , preview_type5;
    TextView text_prepare_type1 , text_prepare_type5 ;
    /**
     * item8_1 holds the department picked in the type 8 spinner, or a fallback label. item8_2
     * holds the contact text. The save joins them with "#", for example "Sales#Ann".
     */
    String item8_1 = "" , item8_2 = "";
    /**
     * Id of the form-place entry whose "order" equals the intent's order. It filters the type 8
     * departments and contacts and the type 9 companies. It stays "" when nothing matches, so
     * those lists then keep only entries whose id is also "".
     */
    String fepro_id;
    LinearLayout form_type1 , form_type2 , form_type3 , form_type4 , form_type5 , form_type7 , form_type8 , form_type9;
    ScrollView form_type6 ;
    LinearLayout layout_dropwdown_department , layout_voice_type1 , layout_voice_type5;
    TextView header_type1 , header_type2 , header_type4 , header_type5 , header_type6, header_type7, header_type8, header_type9;
    TextView lock_type1 , lock_type2 , lock_type3 , lock_type4 , lock_type5  , lock_type6 , lock_type7 , lock_type8 , lock_type9 ;
    Button btn_no_car_no ;
    /**
     * These three lists are filled in the same loop, so index j in each describes the same type 8
     * config row.
     */
    List<String> itemList8_2 = new ArrayList<String>();
    List<String> orderList8_2 = new ArrayList<String>();
    List<String> fepl_idList8_2 = new ArrayList<String>() ;
    /**
     * In type 8, next() is passed this field, which stays "". Type 2 declares a local one-element
     * array with the same name that hides this field inside its branch.
     */
    String dd_id_type = "";
    String text_not_found_department_file = "ไม่พบไฟล์ข้อมูลแผนก\nโปรดยกเลิก\nกรุณากดปุ่ม\nอัพเดตฐานข้อมูลที่หน้าหลัก";
    AutoCompleteTextView edit_province , edit_department
            ,edit_company ;
    EditText edit_car_no ,  edit_car_color , edittext_number , edittext_address ;
    ScrollView scroll;
    private SpeechRecognizer speechRecognizer ;
    GridView listView ;
    /**
     * Default preferences shared by every save path. "form_data", "place_id", "user_id" and
     * "offline_iod_id" are all read from here.
     */
    SharedPreferences prefs ;
    /**
     * A single editor is created in onCreate and reused by next() and the type 4 button handlers.
     */
    SharedPreferences.Editor editor ;
    ArrayList<CarBrandModel> dataModels_z_car_brand;
    CarBrandAdapter carBrandAdapter ;
    /**
     * Spinner adapters: adapter for type 2, adapter5 for type 5, adapter8_1 for the type 8
     * departments. adapter8_2 is declared alongside them.
     */
    ArrayAdapter<String> adapter , adapter5 , adapter8_1 , adapter8_2 ;
    RelativeLayout btn_next;
    private KeyListener originalKeyListener, originalKeyListener2;
    /**
     * Container that setDynamicBtn empties and refills. That method casts it to LinearLayout, so
     * the view with id info must be one.
     */
    View linearLayout;


    /**
     * Chooses the layout, binds every view and reads the config. It then branches on the intent's
     * "type" to set up one form. All config lookups sit in one try block, so a missing key or a
     * bad index stops setup at that point with only a log line, and the screen keeps whatever had
     * already been configured.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        // Resolution measures the display. get_layout gives 1 for the landscape layout and 0 for
        // the portrait one.
        Resolution resolution = new Resolution();
        final int layout = resolution.get_layout(this);
        // This width from Resolution is what type 8 later compares with 960 to choose its
        // orientation.
        int width = resolution.getWidth();
        int height = resolution.getHeight();
        // The orientation is locked to match the chosen layout, so a rotation cannot switch to a
        // layout the code did not choose.
        if (layout == 1){
            setContentView(R.layout.activity_from_edit_type4_l);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else if (layout == 0){
            setContentView(R.layout.activity_from_edit_type4);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        // The arrow and its label both go back without saving, so "form_data" is left untouched.
        ImageView btn_before_back = (ImageView) findViewById(R.id.img_navigate_before);
        TextView text_navigate_before = (TextView) findViewById(R.id.text_navigate_before);
        btn_before_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        text_navigate_before.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // btn_next is shown or hidden per type. Each branch that shows it also replaces its click
        // listener with the save logic for that type.
        btn_next = (RelativeLayout)findViewById(R.id.btn_next);

        form_type1 = (LinearLayout) findViewById(R.id.form_type1);
        form_type2 = (LinearLayout) findViewById(R.id.form_type2);
        form_type4 = (LinearLayout) findViewById(R.id.form_type4);
        form_type5 = (LinearLayout) findViewById(R.id.form_type5);
        form_type6 = (ScrollView) findViewById(R.id.form_type6);
        form_type7 = (LinearLayout) findViewById(R.id.form_type7);
        form_type8 = (LinearLayout) findViewById(R.id.form_type8);
        form_type9 = (LinearLayout) findViewById(R.id.form_type9);

        layout_dropwdown_department = (LinearLayout) findViewById(R.id.layout_dropwdown_department);

        lock_type1 = (TextView) findViewById(R.id.lock_type1);
        lock_type2 = (TextView) findViewById(R.id.lock_type2);
        lock_type4 = (TextView) findViewById(R.id.lock_type4);
        lock_type5 = (TextView) findViewById(R.id.lock_type5);
        lock_type6 = (TextView) findViewById(R.id.lock_type6);
        lock_type7 = (TextView) findViewById(R.id.lock_type7);
        lock_type8 = (TextView) findViewById(R.id.lock_type8);
        lock_type9 = (TextView) findViewById(R.id.lock_type9);

        header_type1 = (TextView) findViewById(R.id.header_type1);
        header_type2 = (TextView) findViewById(R.id.header_type2);
        header_type4 = (TextView) findViewById(R.id.header_type4);
        header_type5 = (TextView) findViewById(R.id.header_type5);
        header_type6 = (TextView) findViewById(R.id.header_type6);
        header_type7 = (TextView) findViewById(R.id.header_type7);
        header_type8 = (TextView) findViewById(R.id.header_type8);
        header_type9 = (TextView) findViewById(R.id.header_type9);

        linearLayout = findViewById(R.id.info);

        edittext_number = (EditText)findViewById(R.id.edittext_number);
        edittext_address = (EditText)findViewById(R.id.edittext_address);
        edit_department = (AutoCompleteTextView) findViewById(R.id.edit_department);
        edit_company = (AutoCompleteTextView) findViewById(R.id.edit_company);
        preview_type1 = (ImageView)findViewById(R.id.preview_type1);
        btn_voice_type1 = (ImageView)findViewById(R.id.btn_voice_type1);
        btn_stop_type1 = (ImageView)findViewById(R.id.btn_stop_type1);
        text_prepare_type1 = (TextView) findViewById(R.id.text_prepare_type1);

        preview_type5 = (ImageView)findViewById(R.id.preview_type5);
        btn_voice_type5 = (ImageView)findViewById(R.id.btn_voice_type5);
        btn_stop_type5 = (ImageView)findViewById(R.id.btn_stop_type5);
        text_prepare_type5 = (TextView) findViewById(R.id.text_prepare_type5);

        layout_voice_type1 = (LinearLayout)findViewById(R.id.layout_voice_type1);
        layout_voice_type5 = (LinearLayout)findViewById(R.id.layout_voice_type5);
        listView = (GridView) findViewById(R.id.listView);
        scroll = (ScrollView) findViewById(R.id.scroll);
        edit_province = (AutoCompleteTextView) findViewById(R.id.edit_province);
        edit_car_no = (EditText)findViewById(R.id.edit_car_no);
        edit_car_color = (EditText)findViewById(R.id.edit_car_color);

        btn_no_car_no = (Button) findViewById(R.id.btn_no_car_no);

        // The editor is created once here and shared by every later save.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        // Position of this answer inside "form_data". It defaults to 0 when the extra is absent,
        // and next() reads the same extra again.
        final int index = getIntent().getIntExtra("index",0 );
        CRUD_txt ctd = new CRUD_txt(this);
        // read_config returns the text "not_found" or "error" instead of JSON. In either case none
        // of the type branches runs, and the screen shows the bare layout with back navigation
        // only.
        String json = ctd.read_config();
        if (!json.equals("not_found") && !json.equals("error") ){
            Log.d(TAG, json);
            data = new ArrayList<>();

            try {
                JSONObject jsonObject = new JSONObject(json);

                // getJSONArray throws when a key is absent. These four arrays are read before
                // branching, so the config must contain all of them even for types that do not use
                // them.
                JSONArray  result_type4 = jsonObject.getJSONArray("form_event_place_list_type4");

                JSONArray  result_form_event_place = jsonObject.getJSONArray("form_event_place");
                JSONArray  result_form_event_place_list_type2 = jsonObject.getJSONArray("form_event_place_list_type2");
                JSONArray result_form_event_place_list_type5 = jsonObject.getJSONArray("form_event_place_list_type5");
                // "1" marks the answer as required. The branches then show an asterisk, and the
                // next button shows POPUP_AERT instead of saving.
                String lock = "0";

                String header = getIntent().getStringExtra("header");
                // type selects the branch below. order links the config rows to this question.
                final String type = getIntent().getStringExtra("type");
                final String order = getIntent().getStringExtra("order");
                fepro_id = "";

                // The last matching row wins. For example, if two rows have order "3", fepro_id
                // ends up with the id of the second one.
                for(int i = 0; i < result_form_event_place.length(); i++){
                    String order_ = ""+result_form_event_place.getJSONObject(i).getString("order");
                    String fepro_id_ = ""+result_form_event_place.getJSONObject(i).getString("fepro_id");
                    if (order_.equals(order)){
                        fepro_id = fepro_id_;
                        Log.d("result8_1", "fepro_id_form " + fepro_id);
                    }
                }

                // This lookup uses the intent's index, not order. If index is at or beyond the
                // array length, getJSONObject throws JSONException and setup ends in the catch
                // below.
                String keyboard_type = ""+result_form_event_place.getJSONObject(index).getString("keyboard_type");



                // Type 4 shows one button per option. A tap saves the value at once, so no
                // separate next step is needed.
                if (type.equals("4")){

                    header_type4.setText(header);
                    if (lock.equals("1")){
                        lock_type4.setText("*");
                    }else {
                        lock_type4.setText("");
                    }

                    // Hidden because each generated button saves on its own.
                    btn_next.setVisibility(View.GONE);

                    // Keeps only the rows whose order matches, in config order. For example, order
                    // "2" keeps just the rows with "order":"2".
                    for(int i = 0; i < result_type4.length(); i++){
                        String order_ = ""+result_type4.getJSONObject(i).getString("order");

                        if (order_.equals(order)){
                            data.add(new Form_edit_type4_Model(""+result_type4.getJSONObject(i).getString("fepl_id"),
                                    ""+result_type4.getJSONObject(i).getString("fepro_id"),
                                    ""+result_type4.getJSONObject(i).getString("item")));
                        }
                    }
                    // Called after data is filled, because setDynamicBtn builds one button per
                    // entry in data.
                    setDynamicBtn();



                }

                else if (type.equals("2")){

                    // Type 2 is a single spinner. The value is saved only when next is pressed.
                    btn_next.setVisibility(View.VISIBLE);

                    form_type4.setVisibility(View.GONE);
                    form_type2.setVisibility(View.VISIBLE);
                    form_type1.setVisibility(View.GONE);
                    form_type5.setVisibility(View.GONE);
                    form_type6.setVisibility(View.GONE);

                    header_type2.setText(header);
                    if (lock.equals("1")){
                        lock_type2.setText(" *");
                    }else {
                        lock_type2.setText("");
                    }

                    // itemArr and fepl_idList are filled together, so the same index gives an
                    // option's text and its id.
                    List<String> itemArr = new ArrayList<String>();
                    List<String> fepl_idList = new ArrayList<String>();

                    // One-element arrays let the anonymous listeners update values that were
                    // captured from this scope. The array references are final while their
                    // contents change.
                    final String[] item = new String[1];
                    final String[] dd_id_type = new String[1];



                    // Keeps the type 2 rows whose order matches this question.
                    for(int i = 0; i < result_form_event_place_list_type2.length(); i++){
                        String order_ = ""+result_form_event_place_list_type2.getJSONObject(i).getString("order");

                        if (order_.equals(order)){
                            itemArr.add(""+result_form_event_place_list_type2.getJSONObject(i).getString("item"));
                            fepl_idList.add(""+result_form_event_place_list_type2.getJSONObject(i).getString("fepl_id"));
                        }
                    }


                    final Spinner dropdown = (Spinner)findViewById(R.id.spinner1);
                    // simple_spinner_dropdown_item is used both for the closed spinner and for its
                    // open list.
                    adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, itemArr);
                    dropdown.setAdapter(adapter);
                    // After layout, a Spinner with entries reports its first item as selected. So
                    // item[0] and dd_id_type[0] are set even if the user never touches it.
                    dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {
                            item[0] = itemArr.get(i);
                            dd_id_type[0] = ""+fepl_idList.get(i);
                        }
                        public void onNothingSelected(AdapterView<?> arg0) {

                        }
                    });

                    // The ""+ prefix builds a String from item[0]. If the list was empty and
                    // item[0] was never set, that gives the text "null".
                    btn_next.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (lock.equals("1")){
                                POPUP_AERT();
                            }else {
                                next(""+item[0] , dd_id_type[0]);
                            }

                        }
                    });

                }

                else if (type.equals("8")){


                    // Type 8 pairs a department spinner with a contact autocompletion that is
                    // filtered by the chosen department.
                    btn_next.setVisibility(View.VISIBLE);

                    form_type4.setVisibility(View.GONE);
                    form_type2.setVisibility(View.GONE);
                    form_type1.setVisibility(View.GONE);
                    form_type5.setVisibility(View.GONE);
                    form_type6.setVisibility(View.GONE);
                    form_type7.setVisibility(View.GONE);
                    form_type8.setVisibility(View.VISIBLE);

                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    int height_ = metrics.heightPixels;
                    final int width_ = metrics.widthPixels;

                    // Uses the Resolution width from the start of onCreate. For example, 800
                    // stacks the two inputs vertically, and 1280 puts them side by side.
                    if (width < 960){
                        layout_dropwdown_department.setOrientation(LinearLayout.VERTICAL);
                    }else {
                        layout_dropwdown_department.setOrientation(LinearLayout.HORIZONTAL);
                    }
                    header_type8.setText(header);
                    if (!lock.equals("1")){
                        lock_type8.setText("");
                    }else {
                        lock_type8.setText(" *");
                    }


                    // The watcher has empty bodies, so typing changes nothing here. Filtering is
                    // driven by the spinner and by load_dropdown_type8.
                    edit_department.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }


                        @Override
                        public void onTextChanged(final CharSequence cs, int arg1, int arg2, int arg3) {
                        }


                        @Override
                        public void afterTextChanged(Editable arg0) {
                        }
                    });

                    // The department data lives in its own file. When that file is absent, the
                    // else branch shows an error dialog instead of building the lists.
                    final CRUD_txt ctd_type8 = new CRUD_txt(this);
                    boolean check_file = ctd_type8.check_file_department();
                    if (check_file){
                        String text_json = ctd_type8.read_department();

                        // If the file text is not valid JSON, this throws and the rest of type 8
                        // setup is skipped through the outer catch.
                        final JSONObject json_type8 = new JSONObject(text_json);

                        // fillter is index-aligned with itemArr8_2: entry j names the department
                        // of contact j. The two _fillter lists hold the same pairing, narrowed to
                        // one department.
                        List<String> fillter = new ArrayList<String>();
                        final List<String> fillter_fillter = new ArrayList<String>();

                        final List<String> itemArr8_2 = new ArrayList<String>();
                        final List<String> itemArr8_2_fillter = new ArrayList<String>();

                        JSONArray  result8_1 = json_type8.getJSONArray("list_department");

                        final List<String> itemArr8_1 = new ArrayList<String>();

                        // A placeholder sits at index 0, so real departments start at 1. Choosing
                        // it means no department, and the listener below handles it as a special
                        // case.
                        itemArr8_1.add("เลือกแผนก");

                        Log.d("result8_1", "result8_1.length() = "+result8_1.length() );

                        // These two loops only log. The filtering happens in the next loop.
                        for(int i = 0; i< result8_1.length(); i++){
                            Log.d("result8_1", "department_name " + result8_1.getJSONObject(i).getString("department_name"));
                            Log.d("result8_1", "fepro_id " + result8_1.getJSONObject(i).getString("fepro_id"));
                        }


                        Log.d("result8_1" , "555 fepro_id_form = "+fepro_id);

                        // Keeps the departments that belong to this form's fepro_id. The others
                        // are never offered in the spinner.
                        for(int i=0; i< result8_1.length(); i++){


                            String _fepro_id = result8_1.getJSONObject(i).getString("fepro_id");

                            Log.d("load_form_type8","555 fepro_id = "+fepro_id+", _fepro_id="+_fepro_id);

                            if (fepro_id.equals(_fepro_id)){
                                itemArr8_1.add(result8_1.getJSONObject(i).getString("department_name"));
                            }

                        }

                        Log.d("load_form_type8","555 itemArr8_1 = "+itemArr8_1.size());

                        // A final copy of header, so the anonymous listener can read it.
                        final String header_ = header ;

                        // The spinner's selection both sets item8_1 and narrows the contact
                        // suggestions to that department.
                        final Spinner dropdown8_1 = findViewById(R.id.spinner8_1);
                        adapter8_1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, itemArr8_1);
                        dropdown8_1.setAdapter(adapter8_1);
                        dropdown8_1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {
                                // With the placeholder chosen, item8_1 becomes a fixed prefix plus
                                // the text before the first "-" in header. For example,
                                // "Dept-Contact" gives the prefix plus "Dept". If header is null,
                                // split throws and the catch uses a fixed fallback label.
                                if (i == 0){
                                    try{
                                        List<String> items = Arrays.asList(header_.split("-"));
                                        item8_1 = "ไม่มี"+items.get(0);
                                    }catch (Exception e){
                                        item8_1 = "ไม่มีแผนก";
                                    }

                                }else {
                                    item8_1 = itemArr8_1.get(i);
                                }
                                Log.d(TAG, "item8_1 = "+item8_1);

                                // Both filtered lists are cleared first. Without that, each
                                // selection would append to the previous department's results.
                                itemArr8_2_fillter.clear();
                                fillter_fillter.clear();

                                // Rebuilds the subset for item8_1. For example, contacts [A,B,C]
                                // with fillter [X,Y,X] and department X give [A,C] with [X,X]. The
                                // loop relies on fillter having the same length as itemArr8_2.
                                for (int j = 0 ;  j < itemArr8_2.size() ; j++){
                                    Log.d(TAG, "item8_1 = "+ item8_1 + ", fillter = "+fillter.get(j));
                                    if (item8_1.equals(fillter.get(j))){
                                        itemArr8_2_fillter.add(itemArr8_2.get(j));
                                        fillter_fillter.add(fillter.get(j));
                                    }
                                }

                                // The placeholder offers the full contact list, so contacts from
                                // every department can be searched. A real department offers only
                                // its own contacts.
                                if (i == 0){
                                    load_dropdown_type8(itemArr8_2 , fillter , itemArr8_1 , dropdown8_1);
                                }else {
                                    load_dropdown_type8(itemArr8_2_fillter , fillter_fillter , itemArr8_1 , dropdown8_1);
                                }

                            }
                            public void onNothingSelected(AdapterView<?> arg0) {
                            }
                        });

                        // These lists are filled after the spinner listener is attached. That
                        // still works because the Spinner delivers its first selection after
                        // layout, by which time the loop below has run.
                        JSONArray result8_2 = json_type8.getJSONArray("form_event_place_list_type8");



                        // Only rows whose fepro_id matches are kept. All five lists get exactly
                        // one entry per kept row, which keeps them index-aligned.
                        for(int j = 0; j < result8_2.length(); j++){
                            String fepro_id_ = ""+result8_2.getJSONObject(j).getString("fepro_id");
                            if (fepro_id_.equals(fepro_id)){
                                itemList8_2.add(""+result8_2.getJSONObject(j).getString("item"));
                                orderList8_2.add(""+result8_2.getJSONObject(j).getString("order"));
                                fepl_idList8_2.add(""+result8_2.getJSONObject(j).getString("fepl_id"));
                                itemArr8_2.add(""+result8_2.getJSONObject(j).getString("item"));

                                Log.d("55555", "fillter "+result8_2.getJSONObject(j).getString("fillter"));
                                fillter.add(""+result8_2.getJSONObject(j).getString("fillter"));
                            }



                        }

                    }else{
                        // The dialog cannot be cancelled, so its only exit is the confirm button,
                        // which starts the department download.
                        final CRUD_txt ctd_alert = new CRUD_txt(this);
                        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText(ctd_alert.text_not_found_department_file())
                                .setConfirmText(ctd_alert.text_btn_update_database())
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        load_config_department();
                                        pDialog.dismiss();

                                    }
                                })
                                .setCancelable(false);
                        pDialog.show();
                    }

                    // An empty contact is replaced using the text after the first "-" in header.
                    // "Dept-Contact" gives a fixed prefix plus "Contact", and "Dept-#" gives a
                    // fixed no-data text. A header without "-" makes items.get(1) throw, and the
                    // catch supplies a fixed fallback.
                    btn_next.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            item8_2 = edit_department.getText().toString();
                            if (item8_2.equals("")){
                                try{
                                    List<String> items = Arrays.asList(header.split("-"));
                                    if (items.get(1).equals("#")){
                                        item8_2 = "ไม่มีข้อมูล";
                                    }else {
                                        item8_2 = "ไม่มี"+items.get(1);
                                    }

                                }catch (Exception e){
                                    item8_2 = "ไม่มีชื่อผู้ต้องการติดต่อ";
                                }

                            }
                            // Saves the department and the contact joined by "#". The second
                            // argument is the class field dd_id_type, because the type 2 local of
                            // that name is not in scope here.
                            next(item8_1+"#"+item8_2 , dd_id_type);

                        }
                    });

                }

                else if (type.equals("9")){

                    // Type 9 offers company names from the config as suggestions, but it still
                    // accepts any text typed.
                    btn_next.setVisibility(View.VISIBLE);

                    form_type4.setVisibility(View.GONE);
                    form_type2.setVisibility(View.GONE);
                    form_type1.setVisibility(View.GONE);
                    form_type5.setVisibility(View.GONE);
                    form_type6.setVisibility(View.GONE);
                    form_type7.setVisibility(View.GONE);
                    form_type8.setVisibility(View.GONE);
                    form_type9.setVisibility(View.VISIBLE);


                    header_type9.setText(header);

                    // The config is read again here instead of reusing jsonObject. If the read
                    // returns a sentinel text, parsing throws and setup ends in the catch.
                    CRUD_txt crud_txt = new CRUD_txt(this);
                    String json_form = crud_txt.read_config();


                    JSONObject jsonObject_form = new JSONObject(json_form);

                    Log.d("PAME3333", jsonObject_form+"");

                    JSONArray result9 = jsonObject_form.getJSONArray("form_event_place_list_type9");



                    Log.d("PAME3333", result9+"");

                    final List<String> wordList = new ArrayList<String>();
                    Log.d("PAME3333", result9.length()+"");

                    // Collects the "data_in" value of every type 9 row that belongs to this form's
                    // fepro_id.
                    for(int i=0; i< result9.length(); i++){
                        String fepro = result9.getJSONObject(i).getString("fepro_id");
                        if (fepro_id.equals(fepro)){
                            wordList.add(result9.getJSONObject(i).getString("data_in"));
                        }

                    }

                    AutoCompleteAdapter autoAdapter9 = new AutoCompleteAdapter(this ,R.layout.item_province,android.R.id.text1,wordList);
                    // A threshold of 1 starts suggestions after a single character.
                    edit_company.setThreshold(1);//will start working from first character
                    edit_company.setAdapter(autoAdapter9);//setting the adapter data into the AutoCompleteTextView
                    edit_company.setAdapter(autoAdapter9);
                    // Showing the dropdown on every touch lists all companies before anything is
                    // typed. Returning false lets the normal touch handling, such as cursor
                    // placement and the keyboard, still happen.
                    edit_company.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            // will display drop down menu when user gets touch on view
                            edit_company.showDropDown();
                            return false;
                        }
                    });
                    // Picking a suggestion closes the soft keyboard, so the next button is
                    // visible.
                    edit_company.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            hideKeyboard(Form_edit_type.this);
                        }
                    });

                    edit_company.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(final CharSequence cs, int arg1, int arg2, int arg3) {
                        }

                        @Override
                        public void afterTextChanged(Editable arg0) {
                        }
                    });

                    // Saves the raw text with an empty id. An empty field saves "".
                    btn_next.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            next(""+edit_company.getText().toString() , "");
                        }
                    });


                }


                else if (type.equals("1")){

                    // Type 1 is free text, prefilled with the previous answer.
                    btn_next.setVisibility(View.VISIBLE);

                    // The previous value comes from the "data" extra. The ""+ prefix turns a
                    // missing extra into the text "null".
                    final String data = getIntent().getStringExtra("data");
                    edittext_address.setText(""+data);

                    form_type4.setVisibility(View.GONE);
                    form_type2.setVisibility(View.GONE);
                    form_type5.setVisibility(View.GONE);
                    form_type1.setVisibility(View.VISIBLE);
                    form_type6.setVisibility(View.GONE);

                    header_type1.setText(header);
                    if (lock.equals("1")){
                        lock_type1.setText(" *");
                    }else {
                        lock_type1.setText("");
                    }


                    edittext_address.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(final CharSequence cs, int arg1, int arg2, int arg3) {
                        }

                        @Override
                        public void afterTextChanged(Editable arg0) {
                        }
                    });

                    // Both inner branches save the text that is in the field, "" when it is empty,
                    // with the id "0".
                    btn_next.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (lock.equals("1")){
                                POPUP_AERT();
                            }else {
                                if (edittext_address.getText().toString().equals("")){
                                    next(""  , "0");
                                }else {
                                    next(edittext_address.getText().toString()  , "0");
                                }


                            }

                        }
                    });


                }

                else if (type.equals("5")){

                    // The earlier answer has the form unit/number. For example, "Box/12" gives
                    // ["Box","12"], and a value without "/" gives a one-element list.
                    List<String> elephantList = Arrays.asList(getIntent().getStringExtra("data").split("/"));
                    // Overwritten with "1", so the decimal number input below applies to type 5
                    // whatever the config said.
                    keyboard_type = "1";

                    final List<String> itemArr5 = new ArrayList<String>();
                    JSONArray  result5 = jsonObject.getJSONArray("form_event_place_list_type5");
                    int select_position = 0;
                    // Collects the unit options for this question's order.
                    for(int j = 0; j < result5.length(); j++){
                        String order_ = ""+result5.getJSONObject(j).getString("order");
                        if (order_.equals(order)){
                            itemArr5.add(""+result5.getJSONObject(j).getString("item"));
                        }
                    }


                    // Finds the last option equal to the saved unit. It stays 0, the first option,
                    // when none matches.
                    for(int k = 0; k < itemArr5.size(); k++){
                        if (itemArr5.get(k).equals(elephantList.get(0))){
                            select_position = k ;
                        }
                    }


                    // text_item[0] is filled by the listener. The selection event set by
                    // setSelection arrives after layout, so it ends up holding the option at
                    // select_position.
                    final String[] text_item = new String[1];
                    Spinner dropdown5 = (Spinner)findViewById(R.id.spinner5);
                    adapter5 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, itemArr5);
                    dropdown5.setAdapter(adapter5);
                    dropdown5.setSelection(select_position);
                    dropdown5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {
                            text_item[0] = itemArr5.get(i);
                        }
                        public void onNothingSelected(AdapterView<?> arg0) {

                        }
                    });




                    btn_next.setVisibility(View.VISIBLE);

                    Log.d(TAG, "edittext_number.getText().toString() "+edittext_number.getText().toString());
                    // Prefills the number only when the field is empty and the saved value had a
                    // second part. For example, "Box/12" puts "12" into the field.
                    if (edittext_number.getText().toString().equals("") && elephantList.size() > 1){
                        edittext_number.setText(""+elephantList.get(1));
                    }





                    form_type4.setVisibility(View.GONE);
                    form_type2.setVisibility(View.GONE);
                    form_type1.setVisibility(View.GONE);
                    form_type5.setVisibility(View.VISIBLE);
                    form_type6.setVisibility(View.GONE);

                    header_type5.setText(header);
                    // For a required answer, keyboard_type picks voice input ("2"), decimal number
                    // ("1") or text ("0"). For the last two, the field is focused and the soft
                    // keyboard is requested.
                    if (lock.equals("1")){
                        lock_type5.setVisibility(View.VISIBLE);
                        lock_type5.setText(" *");

                        if (keyboard_type.equals("2")){
                            call_voice_lock(type);
                        }else if (keyboard_type.equals("1")) {
                            edittext_number.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                            // Moves the cursor to the end of any prefilled number, so typing
                            // continues it.
                            edittext_number.setSelection(edittext_number.getText().length());
                            lock_type5.setText(" *");
                            originalKeyListener2 = edittext_number.getKeyListener();
                            edittext_number.setKeyListener(originalKeyListener2);
                            edittext_number.requestFocus();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(edittext_number, InputMethodManager.SHOW_IMPLICIT);
                        }else if (keyboard_type.equals("0")){
                            edittext_number.setInputType(InputType.TYPE_CLASS_TEXT);
                            edittext_number.setSelection(edittext_number.getText().length());
                            lock_type5.setText(" *");
                            originalKeyListener2 = edittext_number.getKeyListener();
                            edittext_number.setKeyListener(originalKeyListener2);
                            edittext_number.requestFocus();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(edittext_number, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }else {
                        lock_type5.setText("");

                        // Without the required flag, the same keyboard choice applies. The
                        // difference is that the voice panel only shows a start button instead of
                        // starting recognition at once.
                        if (keyboard_type.equals("2")){
                            call_voice_no_lock(type);
                        }
                        else if (keyboard_type.equals("1")){
                            edittext_number.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                            edittext_number.setSelection(edittext_number.getText().length());
                        }
                        else if (keyboard_type.equals("0")){
                            edittext_number.setInputType(InputType.TYPE_CLASS_TEXT);
                            edittext_number.setSelection(edittext_number.getText().length());
                        }
                    }

                    edittext_number.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(final CharSequence cs, int arg1, int arg2, int arg3) {
                        }

                        @Override
                        public void afterTextChanged(Editable arg0) {
                        }
                    });


                    // Saves unit/number, for example "Box" with 12 gives "Box/12". An empty number
                    // saves "" and drops the unit.
                    btn_next.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (lock.equals("1")){
                                POPUP_AERT();
                            }else {
                                String data_insert;
                                if (edittext_number.getText().toString().equals("")){
                                    data_insert = "";
                                }else {
                                    data_insert = ""+text_item[0] + "/"+edittext_number.getText().toString();
                                }
                                next(data_insert , "0");
                            }

                        }
                    });



                }


                else if (type.equals("6")){

                    // Type 6 builds a grid of car brands from "z_car_brand". Each CarBrandModel
                    // takes id, name, order and image, all converted to strings.
                    dataModels_z_car_brand= new ArrayList<>();

                    JSONArray result_z_car_brand = jsonObject.getJSONArray("z_car_brand");


                    for(int j=0; j< result_z_car_brand.length(); j++){
                        dataModels_z_car_brand.add( new CarBrandModel(""+result_z_car_brand.getJSONObject(j).getString("id") ,
                                ""+result_z_car_brand.getJSONObject(j).getString("name"),
                                ""+result_z_car_brand.getJSONObject(j).getString("order"),
                                ""+result_z_car_brand.getJSONObject(j).getString("image") ) ) ;
                    }

                    form_type4.setVisibility(View.GONE);
                    form_type2.setVisibility(View.GONE);
                    form_type1.setVisibility(View.GONE);
                    form_type5.setVisibility(View.GONE);
                    form_type6.setVisibility(View.VISIBLE);

                    // Hidden because tapping a brand saves at once.
                    btn_next.setVisibility(View.GONE);

                    carBrandAdapter = new CarBrandAdapter(dataModels_z_car_brand,Form_edit_type.this);

                    // The height is fixed at 380 px per brand so the whole grid lays out inside
                    // the enclosing ScrollView. For example, 10 brands give 3800 px.
                    ViewGroup.LayoutParams params = listView.getLayoutParams();
                    params.height = dataModels_z_car_brand.size()*380;

                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    int height_ = metrics.heightPixels;
                    int width_ = metrics.widthPixels;

                    // Narrow screens get 3 columns. Wider ones keep the column count from the
                    // layout.
                    if (width_ < 960){
                        listView.setNumColumns(3);
                    }
                    // Keeps the grid from taking focus, so the surrounding scroll view is not
                    // jumped to the grid.
                    listView.setFocusable(false);
                    listView.setLayoutParams(params);
                    listView.requestLayout();
                    listView.setAdapter(carBrandAdapter);

                    // Saves only the brand name with the id "0". The brand's own id is not stored.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            next(dataModels_z_car_brand.get(position).getName() , "0");
                        }
                    });

                    header_type6.setText(header);
                    if (lock.equals("1")){
                        lock_type6.setText(" *");
                    }else {
                        lock_type6.setText("");
                    }





                }

                else if (type.equals("7")){


                    // Type 7 collects a licence plate, a province and a car colour.
                    form_type4.setVisibility(View.GONE);
                    form_type2.setVisibility(View.GONE);
                    form_type1.setVisibility(View.GONE);
                    form_type5.setVisibility(View.GONE);
                    form_type6.setVisibility(View.GONE);
                    form_type7.setVisibility(View.VISIBLE);

                    // A fixed province list that feeds the province autocompletion. The names are
                    // not read from the config.
                    String[] languages = {"กระบี่", "กรุงเทพมหานคร", "กาญจนบุรี", "กาฬสินธุ์", "กำแพงเพชร",
                            "ขอนแก่น", "จันทบุรี", "ฉะเชิงเทรา", "ชลบุรี", "ชัยนาท", "ชัยภูมิ", "ชุมพร",
                            "เชียงราย", "เชียงใหม่", "ตรัง", "ตราด", "ตาก", "นครนายก", "นครปฐม", "นครพนม",
                            "นครราชสีมา", "นครศรีธรรมราช", "นครสวรรค์", "นนทบุรี", "นราธิวาส", "น่าน",
                            "บุรีรัมย์", "ปทุมธานี", "ประจวบคีรีขันธ์", "ปราจีนบุรี", "ปัตตานี", "พะเยา",
                            "พังงา", "พัทลุง", "พิจิตร", "พิษณุโลก", "เพชรบุรี", "เพชรบูรณ์", "แพร่", "ภูเก็ต",
                            "มหาสารคาม", "มุกดาหาร", "แม่ฮ่องสอน", "ยโสธร", "ยะลา", "ร้อยเอ็ด", "ระนอง",
                            "ระยอง", "ราชบุรี", "ลพบุรี", "ลำปาง", "ลำพูน", "เลย", "ศรีสะเกษ", "สกลนคร",
                            "สงขลา", "สตูล", "สมุทรปราการ", "สมุทรสงคราม", "สมุทรสาคร", "สระแก้ว", "สระบุรี",
                            "สิงห์บุรี", "สุโขทัย", "สุพรรณบุรี", "สุราษฎร์ธานี", "สุรินทร์", "หนองคาย",
                            "หนองบัวลำภู", "อยุธยา", "อ่างทอง", "อำนาจเจริญ", "อุดรธานี", "อุตรดิตถ์",
                            "อุทัยธานี", "อุบลราชธานี", "เบตง"};
                    List<String> wordList = new ArrayList<String>();
                    Collections.addAll(wordList, languages);

                    // Suggestions start after one character. Picking one closes the keyboard.
                    AutoCompleteAdapter autoAdapter = new AutoCompleteAdapter(this ,R.layout.item_province,android.R.id.text1,wordList);
                    edit_province.setThreshold(1);//will start working from first character
                    edit_province.setAdapter(autoAdapter);//setting the adapter data into the AutoCompleteTextView
                    edit_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            hideKeyboard(Form_edit_type.this);
                        }
                    });

                    btn_next.setVisibility(View.VISIBLE);

                    header_type7.setText(header);
                    if (lock.equals("1")){
                        lock_type7.setText(" *");
                    }else {
                        lock_type7.setText("");
                    }

                    // Saves a fixed no-plate text without reading any of the three fields.
                    btn_no_car_no.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            next("ไม่มีทะเบียน", "0");
                        }
                    });


                    edit_car_no.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }


                        @Override
                        public void onTextChanged(final CharSequence cs, int arg1, int arg2, int arg3) {
                        }


                        @Override
                        public void afterTextChanged(Editable arg0) {
                        }
                    });

                    edit_province.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }


                        @Override
                        public void onTextChanged(final CharSequence cs, int arg1, int arg2, int arg3) {
                        }


                        @Override
                        public void afterTextChanged(Editable arg0) {
                        }
                    });

                    edit_car_color.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }


                        @Override
                        public void onTextChanged(final CharSequence cs, int arg1, int arg2, int arg3) {
                        }


                        @Override
                        public void afterTextChanged(Editable arg0) {
                        }
                    });

                    // Required mode shows POPUP_AERT if the plate or the province is empty.
                    // Otherwise it saves plate#province#colour, for example "1234#P#Red", or
                    // "1234#P#" with no colour.
                    btn_next.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (lock.equals("1")){
                               if (edit_car_no.getText().toString().equals("") ||  edit_province.getText().toString().equals("") || edit_car_no.getText().toString().equals("")){
                                   POPUP_AERT();
                               }
                               else {
                                    String txt = ""+ ""+edit_car_no.getText().toString() + "#" +edit_province.getText().toString() + "#"+edit_car_color.getText().toString();
                                    next(txt , "0");
                               }

                            }else {
                                String txt ;
                                // Optional mode saves "" only when both the plate and the province
                                // are empty, even if a colour was typed. Otherwise it uses the
                                // same "#" format.
                                if (edit_car_no.getText().toString().equals("") &&  edit_province.getText().toString().equals("")){
                                    txt = "";
                                    next(txt , "0");
                                }else {
                                    txt = ""+ ""+edit_car_no.getText().toString() + "#" +edit_province.getText().toString() + "#"+edit_car_color.getText().toString();
                                    next(txt , "0");
                                }
                            }

                        }
                    });

                }


            }catch (JSONException e){
                // Any config error lands here, after part of the screen may already be set up. It
                // is only logged, and the activity stays open.
                Log.d(TAG, e+"");
            }

        }



    }

    /**
     * Downloads the department data for the saved "place_id" and writes it to the department file.
     * On success it chains to update_database(). A non-cancellable progress dialog covers the
     * screen until one of the Retrofit callbacks runs. Every failure path ends in an error dialog
     * and leaves the file as it was.
     */
    private void load_config_department() {

        // An absent "place_id" is sent as "".
        final String place_id = prefs.getString("place_id","");
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังดาวน์โหลดข้อมูลแผนก");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        CRUD_txt ctd = new CRUD_txt(getApplicationContext());


        RetrofitManager retrofitManager = new RetrofitManager(getApplicationContext());
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);

        // The endpoint returns its body as a raw String, which is parsed below.
        Call<String> loadDepartment = apiInterface.load_department(place_id);

        // enqueue runs the request off the main thread. Retrofit on Android delivers these
        // callbacks on the main thread, so the dialogs can be shown directly.
        loadDepartment.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The progress dialog is dismissed first in every outcome, before any result
                // dialog appears.
                pDialog.dismiss();
                if (response.isSuccessful()){
                    if ( response.body() != null){
                        try {
                            // Parsing first rejects a body that is not a JSON object before
                            // anything is written. The file receives JSONObject's re-serialised
                            // text, not the raw body.
                            JSONObject jsonObject = new JSONObject(response.body());
                            CRUD_txt ctd = new CRUD_txt(Form_edit_type.this);
                            ctd.create_file_department(""+jsonObject);

                            // The file is checked again after writing, and update_database runs
                            // only when the file now exists.
                            boolean check_file = ctd.check_file_department();
                            if (check_file){
                                update_database();
                            }else {
                                new SweetAlertDialog(Form_edit_type.this , SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("ข้อผิดพลาด")
                                        .setContentText("สร้างไฟล์ข้อมูลแผนกไม่สำเร็จ")
                                        .show();
                            }

                        }catch (JSONException e){
                            // A body that fails to parse shows the exception text to the user.
                            new SweetAlertDialog(Form_edit_type.this , SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("ข้อผิดพลาด")
                                    .setContentText("err " + e)
                                    .show();
                        }
                    }else {
                        new SweetAlertDialog(Form_edit_type.this , SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("ข้อผิดพลาด")
                                .setContentText("response.body() is null")
                                .show();
                    }
                }else {
                    new SweetAlertDialog(Form_edit_type.this , SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("response not successful")
                            .show();
                }
            }

            // Network or conversion failures end here, with the progress dialog closed and a
            // connection error shown.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pDialog.dismiss();
                new SweetAlertDialog(Form_edit_type.this , SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
            }
        });

    }

    /**
     * Sends the stored "user_id" and this device's Android id to the update endpoint. If the reply
     * is a success, it shows the reply's text, and confirming it runs cancel(). The same progress
     * and error dialog pattern as load_config_department is used.
     */
    private void update_database() {
        final String user_id = prefs.getString("user_id","");
        AndroidInfo androidInfo = new AndroidInfo(this);
        final String android_id = androidInfo.getAndroidId();
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังอัพเดตฐานข้อมูล");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        CRUD_txt ctd = new CRUD_txt(getApplicationContext());


        RetrofitManager retrofitManager = new RetrofitManager(getApplicationContext());
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);

        Call<String> loadDepartment = apiInterface.update_fill_update_form(user_id , android_id);
        loadDepartment.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (response.isSuccessful()){
                    if ( response.body() != null){

                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // get throws when "success" is absent, and the catch handles it.
                            // equals("1") matches only the string "1": a numeric 1 in the JSON is
                            // an Integer and goes to the error branch.
                            if (jsonObject.get("success").equals("1")){
                               String text = ""+jsonObject.get("text");
                                // This pDialog hides the progress dialog of the same name, so the
                                // listener dismisses the success dialog.
                                final SweetAlertDialog pDialog = new SweetAlertDialog(Form_edit_type.this , SweetAlertDialog.SUCCESS_TYPE);
                                pDialog.setTitleText("แจ้งให้ทราบ")
                                        .setContentText(text)
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                                // Runs only after the user confirms a successful
                                                // update.
                                                cancel();
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();

                            }else {
                                // opt returns null for a missing "text", which shows as "null" in
                                // the dialog.
                                String text = ""+jsonObject.opt("text");
                                new SweetAlertDialog(Form_edit_type.this , SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("ข้อผิดพลาด")
                                        .setContentText(text)
                                        .show();
                            }
                        }catch (JSONException e){
                            new SweetAlertDialog(Form_edit_type.this , SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("ข้อผิดพลาด")
                                    .setContentText("err " + e)
                                    .show();
                        }
                    }else {
                        new SweetAlertDialog(Form_edit_type.this , SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("ข้อผิดพลาด")
                                .setContentText("response.body() is null")
                                .show();
                    }
                }else {
                    new SweetAlertDialog(Form_edit_type.this , SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("response not successful")
                            .show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pDialog.dismiss();
                new SweetAlertDialog(Form_edit_type.this , SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
            }
        });
    }

    /**
     * Binds the contact suggestions to edit_department. itemArr8_2 and fillter must be
     * index-aligned, and itemArr8_1 is the spinner's department list. A chosen contact moves the
     * spinner to that contact's department.
     */
    private void load_dropdown_type8(final List<String> itemArr8_2, final List<String> fillter, List<String> itemArr8_1 , final Spinner dropdown8_1) {

        AutoCompleteAdapter autoAdapter8_2 = new AutoCompleteAdapter(this ,R.layout.item_province,android.R.id.text1,itemArr8_2);
        edit_department.setThreshold(1);//will start working from first character
        edit_department.setAdapter(autoAdapter8_2);//setting the adapter data into the AutoCompleteTextView
        // Showing the dropdown on touch lists the contacts before typing. Returning false keeps
        // the normal touch handling.
        edit_department.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // will display drop down menu when user gets touch on view
                edit_department.showDropDown();
                return false;
            }
        });
        // A final alias, so the click listener can read the department list.
        final List<String> finalItemArr8_1 = itemArr8_1;
        edit_department.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // position is used as an index into the two lists passed to this call, giving the
                // contact and its department name.
                String selected_item8_2 = itemArr8_2.get(position);
                String selected_fillter = fillter.get(position);

                int position_dropdown = 0;

                // Takes the last department equal to the contact's filter. It stays 0, the
                // placeholder, when the department is not in the spinner.
                for (int k = 0; k < finalItemArr8_1.size(); k++){
                    if (finalItemArr8_1.get(k).equals(selected_fillter)){
                        position_dropdown = k;
                    }
                }

                // If this changes the spinner's position, the spinner listener then fires. It
                // rebuilds the filtered lists and calls this method again with the narrowed
                // contacts.
                dropdown8_1.setSelection(position_dropdown);

                // Closes the keyboard after a contact is picked, so the next button is reachable.
                hideKeyboard(Form_edit_type.this);

            }
        });

    }


    /**
     * Asks the user to select or enter data. The dialog cannot be cancelled, and its confirm only
     * dismisses it, so the user stays on this screen.
     */
    private void POPUP_AERT() {

        // Builds the dialog on this activity, so it closes with the activity.
        final SweetAlertDialog pDialog = new SweetAlertDialog(Form_edit_type.this , SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText("ข้อผิดพลาด")
                .setContentText("กรุณาเลือกหรือกรอกข้อมูล")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        pDialog.dismiss();
                    }
                })
                .setCancelable(false);
        pDialog.show();
    }


    /**
     * Saves an answer into the "form_data" JSON under "itemList_2[index]" and
     * "dd_id_type_2[index]", then finishes. For example, index 2 with "Box/12" and "0" puts
     * "itemList_2[2]":"Box/12" and "dd_id_type_2[2]":"0". put replaces an earlier answer for the
     * same index. An absent "form_data" is "", which fails to parse, so the error is logged and
     * the activity stays open.
     */
    private void next(String item , String dd_id_type) {
        String json = prefs.getString("form_data","");
        // Reads the same "index" extra as onCreate, so the value lands in the slot this screen was
        // opened for.
        int index = getIntent().getIntExtra("index",0 );
        try {
            JSONObject jsonObject = new JSONObject(json);

            jsonObject.put("itemList_2["+index+"]", item);
            jsonObject.put("dd_id_type_2["+index+"]", dd_id_type);

            // The old string is removed and committed, then the new one is put and committed.
            // commit writes synchronously, so the new text is stored before finish().
            editor.remove("form_data").commit();
            editor.putString("form_data",""+jsonObject);
            editor.commit();
            // Read back only for the log line.
            String new_json = prefs.getString("form_data","");
            Log.d(TAG,"new_form_data "+new_json);
            // Finishing after the write means the screen underneath can read the new answer from
            // the preferences.
            finish();

        }catch (JSONException e){
            Log.d(TAG,""+e);
        }
    }


    /**
     * For type "1" or "5", shows that type's voice panel with the stop button in place of the
     * start button. It then starts speech recognition at once. For any other type, no panel
     * changes, but recognition still starts.
     */
    private void call_voice_lock(String type_) {

        if (type_.equals("1")){
            layout_voice_type1.setVisibility(View.VISIBLE);
            btn_voice_type1.setVisibility(View.GONE);
            btn_stop_type1.setVisibility(View.VISIBLE);
        }else if (type_.equals("5")){
            layout_voice_type5.setVisibility(View.VISIBLE);
            btn_voice_type5.setVisibility(View.GONE);
            btn_stop_type5.setVisibility(View.VISIBLE);
        }

        // Opens the speech dialog. The result comes back as an activity result with
        // REQ_CODE_SPEECH_INPUT.
        promptSpeechInput();

    }


    /**
     * For type "1" or "5", shows the voice panel with only the start button and hides the preview
     * image and the preparing text. Unlike call_voice_lock, it does not start recognition.
     */
    private void call_voice_no_lock(String type_) {

        if (type_.equals("1")){
            layout_voice_type1.setVisibility(View.VISIBLE);
            btn_voice_type1.setVisibility(View.VISIBLE);
            btn_stop_type1.setVisibility(View.GONE);

            text_prepare_type1.setVisibility(View.GONE);
            preview_type1.setVisibility(View.GONE);
        }else if (type_.equals("5")){
            layout_voice_type5.setVisibility(View.VISIBLE);
            btn_voice_type5.setVisibility(View.VISIBLE);
            btn_stop_type5.setVisibility(View.GONE);

            text_prepare_type5.setVisibility(View.GONE);
            preview_type5.setVisibility(View.GONE);
        }



    }




    /**
     * Rebuilds the type 4 option buttons from data. Any existing children are removed first, so
     * repeated calls do not duplicate buttons. Each button stores its option's item and fepl_id
     * the same way next() does and then finishes.
     */
    private void setDynamicBtn() {
        ((LinearLayout) linearLayout).removeAllViews();

        // Only the width is used, to size the buttons.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        // One button per entry in data, in list order, which follows the config.
        for(int r=0; r < data.size();r++) {

            final Button btn = new Button(this);
            // A final copy of r for each iteration, so each handler reads its own row.
            final int position = r;

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Same write sequence as next(): parse "form_data", put the indexed keys,
                    // commit and finish. If the stored text does not parse, the error is logged
                    // and the screen stays.
                    String json = prefs.getString("form_data","");
                    int index = getIntent().getIntExtra("index",0 );
                    try {

                        // The saved value is the option text, and the id is its fepl_id. For
                        // example, option "Yes" with fepl_id "7" stores "Yes" and "7".
                        String item = data.get(position).getItem();
                        String dd_id_type = data.get(position).getFepl_id();

                        JSONObject jsonObject = new JSONObject(json);

                        jsonObject.put("itemList_2["+index+"]", item);
                        jsonObject.put("dd_id_type_2["+index+"]", dd_id_type);

                        // Remove then put, each committed synchronously, so the new text is stored
                        // before finish().
                        editor.remove("form_data").commit();
                        editor.putString("form_data",""+jsonObject);
                        editor.commit();

                        String new_json = prefs.getString("form_data","");
                        Log.d(TAG,"new_form_data "+new_json);

                        finish();

                    }catch (JSONException e){
                        Log.d(TAG,""+e);
                    }

                }
            });

            btn.setTextSize(18.0f);
            // data is filled only from config rows, so each button shows an option text.
            btn.setText(data.get(r).item);
            btn.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_80));
            btn.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
            // Sets the app's bundled Kanit font on every button.
            Typeface typeface = ResourcesCompat.getFont(this, R.font.kanit);
            btn.setTypeface(typeface);

            // These params are replaced by the ones set below. The final layout comes from the
            // later params.
            LinearLayout.LayoutParams buttonparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1);
            btn.setLayoutParams(buttonparam);
            // setCompoundDrawables uses the drawable's own bounds, so they must be set to 60 by 60
            // px or the icon has no size.
            Drawable img = getResources().getDrawable( R.drawable.ic_bookmark_orange_24dp);
            img.setBounds( 0, 0, 60, 60 );
            btn.setCompoundDrawables( img, null, null, null );
            btn.setHeight(80);
            // 95% of the screen width in pixels. For example, 1080 gives 1026.
            int w = (int)(width * 0.95);

            btn.setWidth(w);

            btn.setPadding(20, 10, 20, 0);
            btn.setGravity(Gravity.CENTER);
            // Final layout: a 20 px top margin between buttons, weight 1, and top gravity inside
            // the container.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 20, 0, 0);
            params.weight = 1;
            params.gravity = Gravity.TOP;
            btn.setLayoutParams(params);
            ((LinearLayout) linearLayout).addView(btn);

        }
    }

    /**
     * Showing google speech input dialog
     * */
    private void promptSpeechInput() {
        // Free-form recognition for the Thai locale "th-TH", with the prompt text taken from the
        // speech_prompt string resource.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "th-TH");
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.speech_prompt));
        try {
            // The result is returned as an activity result tagged with REQ_CODE_SPEECH_INPUT.
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("ข้อผิดพลาด")
                    .setContentText("ไม่พบ Google Search\nกรุณาติดตั้ง")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            pDialog.dismiss();
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox")));
                        }
                    })
                    .setCancelable(false);
            // Touching outside is disabled as well, so only the confirm button closes the dialog.
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
        }
    }

    /**
     * Static, so listeners can pass Form_edit_type.this, and any activity can use it to close its
     * soft keyboard.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        // Flags 0 hide the keyboard with no special conditions.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Runs after a successful database update. With no stored "offline_iod_id", it calls
     * create_txt_data with "98". Otherwise it hands that id to cancel_offline.
     */
    private void cancel() {
        CRUD_txt ctd = new CRUD_txt(this);

        String offline_iod_id = prefs.getString("offline_iod_id","");

        if (offline_iod_id.equals("")){
            CRUD_txt crud_txt = new CRUD_txt(this);
            crud_txt.create_txt_data("98");
        }else {
            cancel_offline(""+offline_iod_id);
        }
    }


    /**
     * Deletes the temporary folder for this record, recursively through FileUtils, under
     * getRoot_sd() plus "/Quadetix_temp_in/" and the given code. It then calls BACK_TO_HOME.
     */
    private void cancel_offline(String individual_code) {
        CRUD_txt ctd = new CRUD_txt(this);
        File dir_delete = new File(ctd.getRoot_sd() + "/Quadetix_temp_in/" + individual_code);
        try {
            // isDirectory is false when the path is missing or is a file, so nothing is deleted in
            // those cases.
            if (dir_delete.isDirectory()) {
                FileUtils.deleteDirectory(dir_delete);
            }
            // Returns home after deleting, whether or not a folder existed.
            ctd.BACK_TO_HOME();
        }catch (Exception e){
            Log.d(TAG, ""+e);
            // BACK_TO_HOME is also called after a failed delete, so the user still leaves this
            // screen.
            ctd.BACK_TO_HOME();
        }
    }


}
