/*
 * Edits one field of a multi-field form whose answers are kept in the default SharedPreferences as
 * flattened JSON under "form_data". onCreate reads the field's type, order, header and lock flag
 * from preferences, loads the saved answers into six parallel lists and reads a config file
 * through CRUD_txt. It then builds either a column of generated buttons (type "4") or a car-brand
 * grid (type "6"). A pick rewrites the lists at position order minus one, serialises them back and
 * leaves. The other builders submit through next(), and their hardware key presses are edited by
 * hand in keyboard_external or keyboard_external_only_number.
 */
package com.quadetix.genone.pame;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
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
import android.view.KeyEvent;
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
 * The saved form is one flat JSON object rather than nested arrays: "listsize" holds the field
 * count and each field i has six keys, "itemList_2[i]", "fepl_idList_2[i]", "dd_id_type_2[i]",
 * "orderList_2[i]", "headerList_2[i]" and "typeList_2[i]". onCreate, setDynamicBtn, set_ui_type6
 * and next all read or write this exact key format, so any change to it must be made in all four
 * places at once.
 */
public class OnePage_edit_type extends AppCompatActivity {
    String TAG = "Form_edit_type4";
    ScrollView scroll;
    /**
     * Each set_ui_type method makes its own container VISIBLE and sets some of the others to GONE,
     * so only the editor for the current field type is meant to be on screen.
     */
    LinearLayout form_type1, form_type2, form_type3, form_type4, form_type5,form_type7, form_type8,form_type9;
    ScrollView form_type6;
    RelativeLayout btn_next;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    View linearLayout;
    EditText edittext_number, edittext_address, edit_car_no, edit_car_color;
    ImageView btn_voice_type1, btn_stop_type1, btn_voice_type5, btn_stop_type5, preview_type1, preview_type5;
    TextView text_prepare_type1, text_prepare_type5, lock_type1, lock_type2, lock_type3, lock_type4, lock_type5, lock_type6, lock_type7, lock_type8, lock_type9;
    TextView header_type1, header_type2, header_type4, header_type5, header_type6, header_type7,header_type8,header_type9;
    LinearLayout layout_voice_type1, layout_voice_type5,layout_dropwdown_department;
    private SpeechRecognizer speechRecognizer;
    /**
     * Request code handed to startActivityForResult when speech recognition is launched from
     * promptSpeechInput.
     */
    int REQ_CODE_SPEECH_INPUT = 11;
    /**
     * Created only in onCreate, and only when the config file was read; set_ui_type4 appends the
     * type-4 choices for the current order and setDynamicBtn turns each entry into one button.
     */
    List<Form_edit_type4_Model> data;
    AutoCompleteTextView edit_province, edit_department,edit_company; //autocomplete = 7,8,9
    /**
     * form_data is the snapshot read in onCreate. fepro_id is looked up from the config by
     * matching order and is used to filter department, unit and company lists. fepro_id_x comes
     * from preferences with a default of "0" and is what gets stored into fepl_idList when a
     * choice is saved.
     */
    String form_data, fepro_id, fepro_id_x;
    ArrayAdapter<String> adapter, adapter5, adapter8_1, adapter8_2;
    private KeyListener originalKeyListener, originalKeyListener2;
    GridView listView;
    CarBrandAdapter carBrandAdapter;
    ArrayList<CarBrandModel> dataModels_z_car_brand;
    Button btn_no_car_no;
    /**
     * Copied from preferences in onCreate. order_x is later parsed with Integer.parseInt in the
     * click handlers, so a non-numeric value throws NumberFormatException at click time rather
     * than at load time.
     */
    String type_x,order_x,header_x,lock_x;
    /**
     * item8_1 holds the department chosen in the type-8 spinner; position 0 of that spinner
     * produces a derived placeholder instead of a department name.
     */
    String item8_1 = "", item8_2 = "";
    /**
     * These three lists are filled in parallel by set_ui_type8 from "form_event_place_list_type8"
     * entries whose fepro_id matches, so index j in each refers to the same entry.
     */
    List<String> itemList8_2 = new ArrayList<>();
    List<String> orderList8_2 = new ArrayList<>();
    List<String> fepl_idList8_2 = new ArrayList<>();
    String _dd_id_type = "";
    String text_not_found_department_file = "ไม่พบไฟล์ข้อมูลแผนก" + "\n" + "โปรดยกเลิก" + "\n" + "กรุณากดปุ่ม" + "\n" + "อัพเดตฐานข้อมูลที่หน้าหลัก";
    //load data
    List<String> itemList = new ArrayList<>();
    /**
     * Parallel per-field lists: index i in all six describes the same form field, with i equal to
     * that field's order minus one. They are filled from form_data in onCreate and updated in
     * place with List.set, never resized, so all six keep the same length for the serialisation
     * loops.
     */
    List<String> fepl_idList = new ArrayList<>();
    List<String> dd_id_type = new ArrayList<>();
    List<String> orderList = new ArrayList<>();
    List<String> headerList = new ArrayList<>();
    List<String> typeList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resolution resolution = new Resolution();
        int screen_layout = resolution.get_layout(this);
        int screenWidth = resolution.getWidth();
        int screenHeihgt = resolution.getHeight();
        setContentView(R.layout.activity_one_page_edit);
        // The layout code is fetched again here: 1 forces landscape, 0 forces portrait, and any
        // other value leaves the orientation the system chooses.
        Resolution resolution1 = new Resolution();
        int layout = resolution1.get_layout(this);
        if (layout == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (layout == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Both the back arrow and its label go through onBackPressed, which leaves without writing
        // anything to form_data.
        ImageView img_navigate_before = (ImageView) findViewById(R.id.img_navigate_before);
        TextView text_navigate_before = (TextView) findViewById(R.id.text_navigate_before);
        img_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        text_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btn_next = findViewById(R.id.btn_next);
        form_type1 = (LinearLayout) findViewById(R.id.form_type1);
        form_type2 = (LinearLayout) findViewById(R.id.form_type2);
        form_type4 = (LinearLayout) findViewById(R.id.form_type4);
        form_type5 = (LinearLayout) findViewById(R.id.form_type5);
        form_type6 = (ScrollView) findViewById(R.id.form_type6);
        form_type7 = (LinearLayout) findViewById(R.id.form_type7);
        form_type8 = (LinearLayout) findViewById(R.id.form_type8);
        form_type9 = (LinearLayout) findViewById(R.id.form_type9);
        layout_dropwdown_department = (LinearLayout)findViewById(R.id.layout_dropwdown_department);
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
        edittext_number = (EditText) findViewById(R.id.edittext_number);
        edittext_address = (EditText) findViewById(R.id.edittext_address);
        edit_department = (AutoCompleteTextView) findViewById(R.id.edit_department);
        edit_company = (AutoCompleteTextView) findViewById(R.id.edit_company);
        preview_type1 = (ImageView) findViewById(R.id.preview_type1);
        btn_voice_type1 = (ImageView) findViewById(R.id.btn_voice_type1);
        btn_stop_type1 = (ImageView) findViewById(R.id.btn_stop_type1);
        text_prepare_type1 = (TextView) findViewById(R.id.text_prepare_type1);
        preview_type5 = (ImageView) findViewById(R.id.preview_type5);
        btn_voice_type5 = (ImageView) findViewById(R.id.btn_voice_type5);
        btn_stop_type5 = (ImageView) findViewById(R.id.btn_stop_type5);
        text_prepare_type5 = (TextView) findViewById(R.id.text_prepare_type5);
        layout_voice_type1 = (LinearLayout) findViewById(R.id.layout_voice_type1);
        layout_voice_type5 = (LinearLayout) findViewById(R.id.layout_voice_type5);
        listView = (GridView) findViewById(R.id.listView);
        scroll = (ScrollView) findViewById(R.id.scroll);
        edit_province = (AutoCompleteTextView) findViewById(R.id.edit_province);
        edit_car_no = (EditText) findViewById(R.id.edit_car_no);
        edit_car_color = (EditText) findViewById(R.id.edit_car_color);
        btn_no_car_no = (Button) findViewById(R.id.btn_no_car_no);

        // One editor is shared by every save path in this activity; each path commits explicitly
        // before leaving.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        Intent intent = getIntent();
        // The field position passed by the caller, default 0. It selects the keyboard_type entry
        // below and is the key suffix next() writes to, independent of order_x.
        final int index = intent.getIntExtra("index", 0);
        type_x = prefs.getString("type_x", "");
        order_x = prefs.getString("order_x", "");
        header_x = prefs.getString("header_x", "");
        lock_x = prefs.getString("lock_x", "");
        form_data = prefs.getString("form_data", "");
        // Defaults to "0" when the caller stored nothing; this value is what gets written into
        // fepl_idList for the edited field.
        fepro_id_x = prefs.getString("fepro_id_x", "0");

        // Rebuilds the parallel lists from form_data. Example: listsize "3" reads the keys with
        // suffixes [0], [1] and [2] for each of the six lists. If form_data is missing or not
        // valid JSON, or any key is absent, a JSONException is written to the log file through
        // create_log and loading stops, leaving whatever entries were already added.
        try{
            JSONObject jsonObject = new JSONObject(form_data);
            // listsize is fetched as a string and parsed, so it works whether it was stored as a
            // number or as text; a non-numeric value throws NumberFormatException, which this
            // catch does not handle.
            int listsize = Integer.parseInt(""+jsonObject.getString("listsize"));
            for (int i = 0; i < listsize; i++) {
                itemList.add(jsonObject.get("itemList_2[" + i + "]")+"");
                fepl_idList.add(i, ""+jsonObject.get("fepl_idList_2[" + i + "]"));
                dd_id_type.add(i, ""+jsonObject.get("dd_id_type_2[" + i + "]"));
                orderList.add(i,""+jsonObject.get("orderList_2[" + i + "]"));
                headerList.add(i,""+jsonObject.get("headerList_2[" + i + "]") );
                typeList.add(i,""+jsonObject.get("typeList_2[" + i + "]"));
            }
        }catch (JSONException err){
            CRUD_txt crud_txt = new CRUD_txt(OnePage_edit_type.this);
            crud_txt.create_log(""+err);
        }

        // read_config returns the config text or one of the sentinel strings "not_found" or
        // "error"; on either sentinel no editor is built and data stays null.
        CRUD_txt crud_txt = new CRUD_txt(this);
        final String text = crud_txt.read_config();
        Log.d("PAME55999", "text = " + text);
        if (text.equals("not_found") || text.equals("error")) {
        } else {
            data = new ArrayList<>();

            final JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(text);

                // All four arrays must exist in the config: getJSONArray throws on a missing key,
                // and the catch below only logs it, so the screen stays without an editor.
                final JSONArray result = jsonObject.getJSONArray("form_event_place_list_type4"); //ใช้กับ type 4 อย่างเดียว
                final JSONArray form_event_place = jsonObject.getJSONArray("form_event_place");
                final JSONArray result3 = jsonObject.getJSONArray("form_event_place_list_type2");
                final JSONArray result5 = jsonObject.getJSONArray("form_event_place_list_type5");

                // Final copies so the anonymous listeners created by the builders can capture
                // them.
                final String lock = lock_x;
                final String header = header_x;
                final String type = type_x;
                final String order = order_x;

                // Scans every form_event_place entry and keeps the fepro_id of the last one whose
                // order equals order_x. Example: entries with orders "1", "2", "3" and order_x "2"
                // give the second entry's fepro_id; with no match fepro_id stays empty, and every
                // later fepro_id filter then matches nothing unless an entry also has an empty id.
                fepro_id = "";
                for (int i = 0; i < form_event_place.length(); i++) {
                    String order_ = ""+form_event_place.getJSONObject(i).getString("order");
                    String fepro_id_ = ""+form_event_place.getJSONObject(i).getString("fepro_id");
                    if(order_.equals(order)){
                        fepro_id = fepro_id_;
                        Log.d("PAME55999", "fepro_id_form "+fepro_id);
                    }
                }
                // getJSONObject(index) throws when the intent index is past the end of
                // form_event_place, which aborts here before any editor is built.
                final String keyboard_type = "" + form_event_place.getJSONObject(index).getString("keyboard_type");
                // Only type "4" and type "6" are dispatched from onCreate; any other type leaves
                // the screen without an editor.
                if (type.equals("4")) {
                    set_ui_type4(result, lock, header, order);
                } else if (type.equals("6")) {
                    set_ui_type6(jsonObject,lock,header);
                }

            } catch (JSONException e) {
                Log.d(TAG, "" + e);
            }
        }
    }

    /**
     * Builds the car plate editor: plate number, province and colour fields, with a fixed province
     * list for autocomplete. A threshold of 1 makes suggestions appear after the first typed
     * character, and picking a suggestion hides the soft keyboard.
     */
    private void set_ui_type7(final String lock, final String header, final String type) {
        form_type4.setVisibility(View.GONE);
        form_type2.setVisibility(View.GONE);
        form_type1.setVisibility(View.GONE);
        form_type5.setVisibility(View.GONE);
        form_type6.setVisibility(View.GONE);
        form_type7.setVisibility(View.VISIBLE);
        String[] languages = {"กระบี่", "กรุงเทพมหานคร", "กาญจนบุรี", "กาฬสินธุ์", "กำแพงเพชร", "ขอนแก่น", "จันทบุรี", "ฉะเชิงเทรา", "ชลบุรี", "ชัยนาท", "ชัยภูมิ", "ชุมพร", "เชียงราย", "เชียงใหม่", "ตรัง", "ตราด", "ตาก", "นครนายก", "นครปฐม", "นครพนม", "นครราชสีมา", "นครศรีธรรมราช", "นครสวรรค์", "นนทบุรี", "นราธิวาส", "น่าน", "บุรีรัมย์", "ปทุมธานี", "ประจวบคีรีขันธ์", "ปราจีนบุรี", "ปัตตานี", "พะเยา", "พังงา", "พัทลุง", "พิจิตร", "พิษณุโลก", "เพชรบุรี", "เพชรบูรณ์", "แพร่", "ภูเก็ต", "มหาสารคาม", "มุกดาหาร", "แม่ฮ่องสอน", "ยโสธร", "ยะลา", "ร้อยเอ็ด", "ระนอง", "ระยอง", "ราชบุรี", "ลพบุรี", "ลำปาง", "ลำพูน", "เลย", "ศรีสะเกษ", "สกลนคร", "สงขลา", "สตูล", "สมุทรปราการ", "สมุทรสงคราม", "สมุทรสาคร", "สระแก้ว", "สระบุรี", "สิงห์บุรี", "สุโขทัย", "สุพรรณบุรี", "สุราษฎร์ธานี", "สุรินทร์", "หนองคาย", "หนองบัวลำภู", "อยุธยา", "อ่างทอง", "อำนาจเจริญ", "อุดรธานี", "อุตรดิตถ์", "อุทัยธานี", "อุบลราชธานี", "เบตง"};
        List<String> wordList = new ArrayList<String>();
        Collections.addAll(wordList, languages);
        AutoCompleteAdapter adapter = new AutoCompleteAdapter(this, R.layout.item_province, android.R.id.text1, wordList);
        edit_province.setThreshold(1);
        edit_province.setAdapter(adapter);
        edit_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                hideKeyboard(OnePage_edit_type.this);
            }
        });
        btn_next.setVisibility(View.VISIBLE);
        header_type7.setText(header);
        if (lock.equals("1")) {
            lock_type7.setText(" *");
        } else {
            lock_type7.setText("");
        }
        // Submits a fixed text in place of a plate, with dd_id_type "0", and skips the
        // required-field check entirely.
        btn_no_car_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                next("ไม่มีทะเบียน","0");
            }
        });

        edit_car_no.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // The listener returns true for every event, so the field's own key handling never runs
        // for hardware keys: only ACTION_DOWN is acted on, through keyboard_external, and key-up
        // events are swallowed. The same pattern is used for the province and colour fields below
        // and in the other builders.
        edit_car_no.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                keyboard_external(edit_car_no, keyCode, type);
                return true;
            }
        });
        edit_province.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        edit_province.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                keyboard_external(edit_province, keyCode, type);
                return true;
            }
        });
        edit_car_color.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        edit_car_color.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                keyboard_external(edit_car_color, keyCode, type);
                return true;
            }
        });
        // When lock is "1" the plate and province must be filled or the error popup is shown.
        // Otherwise, if both plate and province are empty an empty string is submitted. In every
        // other case the value is "plate#province#colour", for example "1234#P#red", sent with
        // dd_id_type "0".
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String _car_no_ = "";
                if (lock.equals("1")) {
                    if (edit_car_no.getText().toString().equals("") ||
                            edit_province.getText().toString().equals("") ||
                            edit_car_no.getText().toString().equals("")) {
                        POPUP_AERT();
                    } else {
                        _car_no_ = edit_car_no.getText().toString() + "#" + edit_province.getText().toString() + "#" + edit_car_color.getText().toString();
                        next(_car_no_,"0");
                    }
                } else {
                    if (edit_car_no.getText().toString().equals("") && edit_province.getText().toString().equals("")) {
                        next(_car_no_,"0");
                    } else {
                        _car_no_ = edit_car_no.getText().toString() + "#" + edit_province.getText().toString() + "#" + edit_car_color.getText().toString();
                        next(_car_no_,"0");
                    }
                }
            }
        });
    }

    /**
     * Builds the car-brand picker from the config's "z_car_brand" array. Each entry needs id,
     * name, order and image, or getString throws and the JSONException propagates to onCreate,
     * which only logs it.
     */
    private void set_ui_type6(JSONObject jsonObject, final String lock, final String header) throws JSONException {
        // Construct the data source
        dataModels_z_car_brand = new ArrayList<>();
        JSONArray z_car_brand = jsonObject.getJSONArray("z_car_brand");
        for (int i = 0; i < z_car_brand.length(); i++) {
            dataModels_z_car_brand.add(new CarBrandModel("" + z_car_brand.getJSONObject(i).getString("id"),
                    "" + z_car_brand.getJSONObject(i).getString("name"),
                    "" + z_car_brand.getJSONObject(i).getString("order"),
                    "" + z_car_brand.getJSONObject(i).getString("image")));
        }

        //hide all
        form_type4.setVisibility(View.GONE);
        form_type2.setVisibility(View.GONE);
        form_type1.setVisibility(View.GONE);
        form_type5.setVisibility(View.GONE);
        // The next button is hidden because choosing a tile saves and leaves immediately.
        form_type6.setVisibility(View.VISIBLE);
        btn_next.setVisibility(View.GONE); //ซ่อนปุ่ม ไป
        carBrandAdapter = new CarBrandAdapter(dataModels_z_car_brand, OnePage_edit_type.this);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The grid sits inside a ScrollView, so it is given an explicit height of 380 px per brand
        // instead of scrolling itself. Example: 12 brands give 4560 px. The height scales with the
        // item count, not with rows, so it is larger than the rows need whenever there is more
        // than one column.
        params.height = dataModels_z_car_brand.size() * 380;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        // Screens narrower than 960 px get 3 columns; wider screens keep the column count set in
        // the layout.
        if (width < 960) {
            listView.setNumColumns(3);
        }
        // The grid is made non-focusable before its layout params and adapter are applied.
        listView.setFocusable(false);
        listView.setLayoutParams(params);
        listView.requestLayout();
        listView.setAdapter(carBrandAdapter);
        // Stores the tapped brand's name as the edited field's answer. Each branch for orders 1 to
        // 15 does the same work at index order minus one, and any other order changes nothing but
        // still re-saves and leaves. The size check only guards against an empty list, so order_x
        // must not exceed the number of loaded fields for set to succeed.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                final String item = dataModels_z_car_brand.get(position).getName();
                int order_ = Integer.parseInt(order_x);
                if (order_ == 1) {
                    int index = order_ - 1;
                    if (itemList.size() > 0) {
                        itemList.set(index, item);
                        fepl_idList.set(index, fepro_id_x);
                        // Brand choices carry no drop-down id, so dd_id_type is stored as "0".
                        dd_id_type.set(index,"0");
                        orderList.set(index,""+ order_x);
                        headerList.set(index,""+ header_x);
                        typeList.set(index,""+ type_x);
                    }
                } else if (order_ == 2) {
                    int index = order_ - 1;
                    if (itemList.size() > 0) {
                        itemList.set(index, item);
                        fepl_idList.set(index, fepro_id_x);
                        dd_id_type.set(index,"0");
                        orderList.set(index,""+ order_x);
                        headerList.set(index,""+ header_x);
                        typeList.set(index,""+ type_x);
                    }
                } else if (order_ == 3) {
                    int index = order_ - 1;
                    if (itemList.size() > 0) {
                        itemList.set(index, item);
                        fepl_idList.set(index, fepro_id_x);
                        dd_id_type.set(index,"0");
                        orderList.set(index,""+ order_x);
                        headerList.set(index,""+ header_x);
                        typeList.set(index,""+ type_x);
                    }
                } else if (order_ == 4) {
                    int index = order_ - 1;
                    if (itemList.size() > 0) {
                        itemList.set(index, item);
                        fepl_idList.set(index, fepro_id_x);
                        dd_id_type.set(index,"0");
                        orderList.set(index,""+ order_x);
                        headerList.set(index,""+ header_x);
                        typeList.set(index,""+ type_x);
                    }
                } else if (order_ == 5) {
                    int index = order_ - 1;
                    if (itemList.size() > 0) {
                        itemList.set(index, item);
                        fepl_idList.set(index, fepro_id_x);
                        dd_id_type.set(index,"0");
                        orderList.set(index,""+order_x);
                        headerList.set(index,""+ header_x);
                        typeList.set(index,""+type_x);
                    }
                } else if (order_ == 6) {
                    int index = order_ - 1;
                    if (itemList.size() > 0) {
                        itemList.set(index, item);
                        fepl_idList.set(index, fepro_id_x);
                        dd_id_type.set(index,"0");
                        orderList.set(index,""+ order_x);
                        headerList.set(index,""+ header_x);
                        typeList.set(index,""+ type_x);
                    }
                } else if (order_ == 7) {
                    int index = order_ - 1;
                    if (itemList.size() > 0) {
                        itemList.set(index, item);
                        fepl_idList.set(index, fepro_id_x);
                        dd_id_type.set(index,"0");
                        orderList.set(index,""+ order_x);
                        headerList.set(index,""+ header_x);
                        typeList.set(index,""+ type_x);
                    }
                } else if (order_ == 8) {
                    int index = order_ - 1;
                    if (itemList.size() > 0) {
                        itemList.set(index, item);
                        fepl_idList.set(index, fepro_id_x);
                        dd_id_type.set(index,"0");
                        orderList.set(index,""+ order_x);
                        headerList.set(index,""+ header_x);
                        typeList.set(index,""+ type_x);
                    }
                } else if (order_ ==9) {
                    int index = order_ - 1;
                    if (itemList.size() > 0) {
                        itemList.set(index, item);
                        fepl_idList.set(index, fepro_id_x);
                        dd_id_type.set(index,"0");
                        orderList.set(index,""+ order_x);
                        headerList.set(index,""+ header_x);
                        typeList.set(index,""+ type_x);
                    }
                } else if (order_ == 10) {
                    int index = order_ - 1;
                    if (itemList.size() > 0) {
                        itemList.set(index, item);
                        fepl_idList.set(index, fepro_id_x);
                        dd_id_type.set(index,"0");
                        orderList.set(index,""+ order_x);
                        headerList.set(index,""+ header_x);
                        typeList.set(index,""+ type_x);
                    }
                } else if (order_ == 11) {
                    int index = order_ - 1;
                    if (itemList.size() > 0) {
                        itemList.set(index, item);
                        fepl_idList.set(index, fepro_id_x);
                        dd_id_type.set(index,"0");
                        orderList.set(index,""+ order_x);
                        headerList.set(index,""+ header_x);
                        typeList.set(index,""+ type_x);
                    }
                } else if (order_ == 12) {
                    int index = order_ - 1;
                    if (itemList.size() > 0) {
                        itemList.set(index, item);
                        fepl_idList.set(index, fepro_id_x);
                        dd_id_type.set(index,"0");
                        orderList.set(index,""+ order_x);
                        headerList.set(index,""+ header_x);
                        typeList.set(index,""+ type_x);
                    }
                } else if (order_ == 13) {
                    int index = order_ - 1;
                    if (itemList.size() > 0) {
                        itemList.set(index, item);
                        fepl_idList.set(index, fepro_id_x);
                        dd_id_type.set(index,"0");
                        orderList.set(index,""+ order_x);
                        headerList.set(index,""+ header_x);
                        typeList.set(index,""+ type_x);
                    }
                } else if (order_ == 14) {
                    int index = order_ - 1;
                    if (itemList.size() > 0) {
                        itemList.set(index, item);
                        fepl_idList.set(index, fepro_id_x);
                        dd_id_type.set(index,"0");
                        orderList.set(index,""+ order_x);
                        headerList.set(index,""+ header_x);
                        typeList.set(index,""+ type_x);
                    }
                } else if (order_ == 15) {
                    int index = order_ - 1;
                    if (itemList.size() > 0) {
                        itemList.set(index, item);
                        fepl_idList.set(index, fepro_id_x);
                        dd_id_type.set(index,"0");
                        orderList.set(index,""+order_x);
                        headerList.set(index,""+header_x);
                        typeList.set(index,""+type_x);
                    }
                }
                // Serialises all six lists back into the same flat key format onCreate reads, so
                // the next screen sees the updated field. "listsize" is rewritten on every pass
                // with the same value; an empty itemList produces an empty JSON object.
                JSONObject jsonObject = new JSONObject();
                for (int i = 0; i < itemList.size(); i++) {
                    try {
                        jsonObject.put("listsize",itemList.size());
                        jsonObject.put("itemList_2[" + i + "]", itemList.get(i));
                        jsonObject.put("fepl_idList_2[" + i + "]", fepl_idList.get(i));
                        jsonObject.put("dd_id_type_2[" + i + "]", dd_id_type.get(i));
                        jsonObject.put("orderList_2[" + i + "]", orderList.get(i));
                        jsonObject.put("headerList_2[" + i + "]", headerList.get(i));
                        jsonObject.put("typeList_2[" + i + "]", typeList.get(i));
                    } catch (JSONException e) {

                    }
                }
                // The old value is removed and committed first, then the new one is put and
                // committed; both commits are synchronous, so the new form_data is on disk before
                // onBackPressed leaves.
                editor.remove("form_data").commit();
                editor.putString("form_data", "" + jsonObject);
                editor.commit();
                Log.d("DATA_FORM_EDIT","itemList.size() = "+itemList.size());
                onBackPressed();
            }
        });
        // The header text and the required-field star are set after the grid is wired up; a lock
        // of "1" shows the star.
        header_type6.setText(header);
        if (lock.equals("1")) {
            lock_type6.setText(" *");
        } else {
            lock_type6.setText("");
        }
    }

    /**
     * Builds the free-text editor, prefilled from the intent's "data" extra. String concatenation
     * turns a missing extra into the text "null".
     */
    private void set_ui_type1(final String lock, final String header, final String type) {
        btn_next.setVisibility(View.VISIBLE);
        String data_input_number = getIntent().getStringExtra("data");
        edittext_address.setText("" + data_input_number);
        form_type4.setVisibility(View.GONE);
        form_type2.setVisibility(View.GONE);
        form_type5.setVisibility(View.GONE);
        form_type1.setVisibility(View.VISIBLE);
        form_type6.setVisibility(View.GONE);

        header_type1.setText(header);
        if (lock.equals("1")) {
            lock_type1.setText(" *");
        } else {
            lock_type1.setText("");
        }
        edittext_address.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Hardware keys are handled by keyboard_external, where Enter submits the current text
        // straight through next().
        edittext_address.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                keyboard_external(edittext_address, keyCode, type);
                return true;
            }
        });
        // A required field (lock "1") must not be empty; otherwise the text, possibly empty, is
        // submitted with dd_id_type "0".
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lock.equals("1") && edittext_address.getText().toString().equals("")) {
                    POPUP_AERT();
                } else {
                    final String item;
                    if (edittext_address.getText().toString().equals("")) {
                        item = "";
                    } else {
                        item = edittext_address.getText().toString();
                    }
                    next(item,"0");
                }
            }
        });
    }

    /**
     * Builds the unit-plus-number editor. The "data" extra is split on "/", so "Kg/12" yields the
     * unit "Kg" and the number "12", and the extra must be non-null or split throws. The spinner
     * lists the "form_event_place_list_type5" items whose order matches, pre-selecting the last
     * one equal to the stored unit, or position 0 when none match.
     */
    private void set_ui_type5(JSONArray result5, final String lock, final String header,final String type, String order) throws JSONException {
        final String data_input_number = getIntent().getStringExtra("data");
        final List<String> elephantList = Arrays.asList(data_input_number.split("/"));
        // Fixed to "1", so the numeric-input branches below are the ones that run.
        final String keyboard_type = "1";
        final List<String> itemArr5 = new ArrayList<String>();
        for (int i = 0; i < result5.length(); i++) {
            final String order_ = "" + result5.getJSONObject(i).getString("order");
            if (order_.equals(order)) {
                itemArr5.add("" + result5.getJSONObject(i).getString("item"));
            }
        }

        int select_position = 0;
        for (int i = 0; i < itemArr5.size(); i++) {
            if (itemArr5.get(i).equals(elephantList.get(0))) {
                select_position = i;
            }
        }

        // One-element array so the anonymous spinner listener can update the chosen unit. Spinner
        // reports its initial selection through onItemSelected, which fills it; if the item list
        // is empty it stays null and a submit would start with "null/".
        final String[] text_item = new String[1];
        Spinner dropdown5 = findViewById(R.id.spinner5);
        adapter5 = new ArrayAdapter<String>(OnePage_edit_type.this, android.R.layout.simple_spinner_dropdown_item, itemArr5);
        dropdown5.setAdapter(adapter5);
        dropdown5.setSelection(select_position);
        dropdown5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                text_item[0] = "" + itemArr5.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //set view
        btn_next.setVisibility(View.VISIBLE);
        Log.d(TAG, "edittext_number.getText().toString() " + edittext_number.getText().toString());
        // The number is prefilled only when the field is still empty and the stored value had a
        // part after "/"; a field that already has text is not overwritten.
        if (!edittext_number.getText().toString().equals("") || elephantList.size() < 2) {

        } else {
            edittext_number.setText("" + elephantList.get(1));
        }
        form_type4.setVisibility(View.GONE);
        form_type2.setVisibility(View.GONE);
        form_type1.setVisibility(View.GONE);
        form_type5.setVisibility(View.VISIBLE);
        form_type6.setVisibility(View.GONE);

        header_type5.setText(header);
        if (lock.equals("1")) {
            lock_type5.setVisibility(View.VISIBLE);
            lock_type5.setText(" *");
            if (keyboard_type.equals("2")) {
                call_voice_lock(type);
            } else if (keyboard_type.equals("1")) {
                edittext_number.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                edittext_number.setSelection(edittext_number.getText().length());
                lock_type5.setText(" *");

                originalKeyListener2 = edittext_number.getKeyListener();
                edittext_number.setKeyListener(originalKeyListener2);

                // Focus is requested before showSoftInput, because the input method only opens for
                // a view that currently has focus.
                edittext_number.requestFocus();
                final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edittext_number, InputMethodManager.SHOW_IMPLICIT);
            } else if (keyboard_type.equals("0")) {
                edittext_number.setInputType(InputType.TYPE_CLASS_TEXT);  //ใช้ อัลฟาเบต เท่านั้น
                edittext_number.setSelection(edittext_number.getText().length());
                lock_type5.setText(" *");

                originalKeyListener2 = edittext_number.getKeyListener();
                edittext_number.setKeyListener(originalKeyListener2);

                edittext_number.requestFocus();
                final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edittext_number, InputMethodManager.SHOW_IMPLICIT);
            }
        } else {
            lock_type5.setText("");

            if (keyboard_type.equals("2")) {
                call_voice_no_lock(type);
            } else if (keyboard_type.equals("1")) {
                edittext_number.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                edittext_number.setSelection(edittext_number.getText().length());
            } else if (keyboard_type.equals("0")) {
                edittext_number.setInputType(InputType.TYPE_CLASS_TEXT);  //ใช้ อัลฟาเบต เท่านั้น
                edittext_number.setSelection(edittext_number.getText().length());
            }
        }

        edittext_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Hardware keys go to keyboard_external_only_number, which accepts only digits, delete,
        // the arrow keys and Enter, so letters typed on an external keyboard are dropped.
        edittext_number.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                keyboard_external_only_number(edittext_number, keyCode, type, text_item[0]);
                return true;
            }
        });
        // Submits "unit/number", for example "Kg/12", which is the same format the "data" extra is
        // split on when the editor is opened again. An empty number submits an empty string,
        // unless lock is "1", in which case the popup is shown instead.
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lock.equals("1") && edittext_number.getText().toString().equals("")) {
                    POPUP_AERT();
                } else {
                    final String item;
                    if (edittext_number.getText().toString().equals("")) {
                        item = "";
                    } else {
                        item = text_item[0] + "/" + edittext_number.getText().toString();
                    }
                    next(item,"0");
                }
            }
        });
    }

    /**
     * Builds the department and unit editor. The width argument, not the measured screen width,
     * decides the layout: below 960 the spinner and the autocomplete field stack vertically,
     * otherwise they sit side by side.
     */
    private void set_ui_type8(final int width, final String lock, final String header,final String type) throws JSONException {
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
        int height = metrics.heightPixels;
        int width_screen = metrics.widthPixels;
        if (width < 960) {
            layout_dropwdown_department.setOrientation(LinearLayout.VERTICAL);
        } else {
            layout_dropwdown_department.setOrientation(LinearLayout.HORIZONTAL);
        }

        header_type8.setText(header);
        if (lock.equals("1")) {
            lock_type8.setText(" *");
        } else {
            lock_type8.setText("");
        }

        edit_department.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        try {
            edit_department.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    keyboard_external(edit_department, keyCode, type);
                    return true;
                }
            });
        } catch (Exception e) {

        }

        // The department data lives in its own file. When it is missing, the user is offered a
        // download instead of the editor being filled.
        CRUD_txt crud_txt_department = new CRUD_txt(this);
        Boolean check_file = crud_txt_department.check_file_department();
        if (check_file) {
            String config_department = crud_txt_department.read_department();
            JSONObject jsonObject_department = new JSONObject(config_department);

            final List<String> fillter = new ArrayList<String>();
            final List<String> fillter_fillter = new ArrayList<String>();
            final List<String> itemArr8_2 = new ArrayList<String>();
            final List<String> itemArr8_2_fillter = new ArrayList<String>();

            //เลือกแผนก
            JSONArray result8_1 = jsonObject_department.getJSONArray("list_department");
            final List<String> itemArr8_1 = new ArrayList<String>();
            itemArr8_1.add("เลือกแผนก");

            Log.d("result8_1", "result8_1.length() = " + result8_1.length());
            for (int i = 0; i < result8_1.length(); i++) {
                Log.d("result8_1", "department_name " + result8_1.getJSONObject(i).getString("department_name"));
                Log.d("result8_1", "fepro_id " + result8_1.getJSONObject(i).getString("fepro_id"));
            }
            Log.d("result8_1", "555 fepro_id_form = " + fepro_id);
            for (int i = 0; i < result8_1.length(); i++) {
                final String _fepro_id = result8_1.getJSONObject(i).getString("fepro_id");
                Log.d("load_form_type8", "555 fepro_id = " + fepro_id + ", _fepro_id=" + _fepro_id);
                if (fepro_id.equals(_fepro_id)) {
                    itemArr8_1.add(result8_1.getJSONObject(i).getString("department_name"));
                }
            }
            Log.d("load_form_type8", "555 itemArr8_1 = " + itemArr8_1.size());

            final Spinner dropdown8_1 = findViewById(R.id.spinner8_1);
            adapter8_1 = new ArrayAdapter<String>(OnePage_edit_type.this, android.R.layout.simple_spinner_dropdown_item, itemArr8_1);
            dropdown8_1.setAdapter(adapter8_1);
            // Choosing position 0 builds item8_1 from a fixed prefix plus the header's text before
            // the first "-". For example, the header "Dept-Unit" contributes "Dept". A header of
            // only dashes splits into an empty array, so get(0) throws and the fixed fallback is
            // used. The unit suggestions are then rebuilt: all of them for position 0, or only
            // those whose fillter equals item8_1.
            dropdown8_1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    if (i == 0) {
                        try {
                            List<String> textArr = Arrays.asList(header.split("-"));
                            item8_1 = "ไม่มี" + textArr.get(0) + "";
                        } catch (Exception e) {
                            item8_1 = "ไม่มีแผนก";
                        }

                    } else {
                        item8_1 = "" + itemArr8_1.get(i);
                    }
                    Log.d(TAG, "item8_1 = " + item8_1);
                    // The filtered lists are cleared before each pass, so a new selection never
                    // keeps entries from the previous one.
                    itemArr8_2_fillter.clear();
                    fillter_fillter.clear();
                    // itemArr8_2 and fillter are filled further down in this method; this loop
                    // runs later, when the spinner reports a selection, by which time both lists
                    // hold the same number of entries.
                    for (int j = 0; j < itemArr8_2.size(); j++) {
                        Log.d(TAG, "item8_1 = " + item8_1 + ", fillter = " + fillter.get(j));
                        if (item8_1.equals(fillter.get(j))) {
                            itemArr8_2_fillter.add(itemArr8_2.get(j));
                            fillter_fillter.add(fillter.get(j));
                        }
                    }
                    if (i == 0) {
                        load_dropdown_type8(itemArr8_2, fillter,itemArr8_1, dropdown8_1);
                    } else {
                        load_dropdown_type8(itemArr8_2_fillter, fillter_fillter,itemArr8_1, dropdown8_1);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            //เลือกหน่วยงาน
            JSONArray result8_2 = jsonObject_department.getJSONArray("form_event_place_list_type8");
            for (int i = 0; i < result8_2.length(); i++) {
                final String fepro_id_ = "" + result8_2.getJSONObject(i).getString("fepro_id");
                if (fepro_id_.equals(fepro_id)) {
                    itemList8_2.add("" + result8_2.getJSONObject(i).getString("item"));
                    orderList8_2.add("" + result8_2.getJSONObject(i).getString("order"));
                    fepl_idList8_2.add("" + result8_2.getJSONObject(i).getString("fepl_id"));
                    itemArr8_2.add("" + result8_2.getJSONObject(i).getString("item"));
                    Log.d("55555", "fillter " + result8_2.getJSONObject(i).getString("fillter"));
                    fillter.add("" + result8_2.getJSONObject(i).getString("fillter"));
                }
            }

        } else {
            // The dialog cannot be cancelled. Its confirm button starts load_config_department,
            // which downloads the department file and then runs update_database.
            final CRUD_txt ctd = new CRUD_txt(this);
            final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            pDialog
                    .setTitleText("ข้อผิดพลาด")
                    .setContentText(ctd.text_not_found_department_file())
                    .setConfirmText(ctd.text_btn_update_database())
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
    }

    /**
     * Builds the company editor with suggestions from the "json_form" preference, not from the
     * config file read in onCreate. Only "data_in" values of entries whose fepro_id matches are
     * offered, and the field's text is submitted as it stands, with an empty dd_id_type and no
     * required-field check.
     */
    private void set_ui_type9(final String header,final String type) throws JSONException {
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

        final String json_form = prefs.getString("json_form","");
        // An empty or invalid "json_form" makes this constructor throw JSONException, which
        // propagates to the caller.
        final JSONObject _jsonObject = new JSONObject(json_form);
        Log.d("PAME3333",""+_jsonObject);
        final JSONArray result9 = _jsonObject.getJSONArray("form_event_place_list_type9");
        Log.d("PAME3333",""+result9);
        List<String> wordList = new ArrayList<String>(); // word database here
        Log.d("PAME3333",""+result9.length());
        for (int i=0;i<result9.length();i++){
            final String _fepro_id = result9.getJSONObject(i).getString("fepro_id");
            if(fepro_id.equals(_fepro_id)){
                wordList.add(result9.getJSONObject(i).getString("data_in"));
            }
        }

        AutoCompleteAdapter adapter = new AutoCompleteAdapter(this, R.layout.item_province, android.R.id.text1, wordList);
        edit_company.setThreshold(1);
        edit_company.setAdapter(adapter);
        edit_company.setAdapter(adapter);
        // Touching the field opens the full suggestion list; returning false lets the normal touch
        // handling place the cursor and bring up the keyboard.
        edit_company.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                edit_company.showDropDown();
                return false;
            }
        });
        edit_company.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                hideKeyboard(OnePage_edit_type.this);
            }
        });

        edit_company.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        try {
            edit_company.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    keyboard_external(edit_company, keyCode, type);
                    return true;
                }
            });
        } catch (Exception e) {

        }

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next(edit_company.getText().toString(),"");
            }
        });
    }

    /**
     * Builds a single-choice spinner from the "form_event_place_list_type2" entries whose order
     * matches, keeping each item's fepl_id at the same position. The local fepl_idList and
     * dd_id_type declared below shadow the fields of the same names, so this method never touches
     * the per-field lists.
     */
    private void set_ui_type2(JSONArray result3, final String lock, final String header,String order) throws JSONException {
        btn_next.setVisibility(View.VISIBLE);
        form_type4.setVisibility(View.GONE);
        form_type2.setVisibility(View.VISIBLE);
        form_type1.setVisibility(View.GONE);
        form_type5.setVisibility(View.GONE);
        form_type6.setVisibility(View.GONE);
        header_type2.setText(header);
        if (lock.equals("1")) {
            lock_type2.setText(" *");
        } else {
            lock_type2.setText("");
        }
        final List<String> itemArr = new ArrayList<String>();
        final List<String> fepl_idList = new ArrayList<String>();
        final String[] item = new String[1];
        final String[] dd_id_type = new String[1];
        for (int i = 0; i < result3.length(); i++) {
            final String order_ = "" + result3.getJSONObject(i).getString("order");
            if (order_.equals(order)) {
                itemArr.add("" + result3.getJSONObject(i).getString("item"));
                fepl_idList.add("" + result3.getJSONObject(i).getString("fepl_id"));
            }
        }
        Spinner dropdown = findViewById(R.id.spinner1);
        adapter = new ArrayAdapter<String>(OnePage_edit_type.this, android.R.layout.simple_spinner_dropdown_item, itemArr);
        dropdown.setAdapter(adapter);
        // The spinner reports its initial position through this callback, so item and dd_id_type
        // normally hold the first entry before the user touches anything.
        dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                item[0] = "" + itemArr.get(i);
                dd_id_type[0] = "" + fepl_idList.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // With lock "1", a null or empty choice shows the popup. Otherwise the item text is
        // submitted with its fepl_id as dd_id_type; concatenation turns a null item into "null".
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lock.equals("1") && (item[0] == null || item[0].equals(""))) {
                    POPUP_AERT();
                } else {
                    next(""+item[0], dd_id_type[0]);
                }
            }
        });
    }

    /**
     * Collects the "form_event_place_list_type4" entries whose order matches into data, as
     * (fepl_id, fepro_id, item) models, then draws one button per entry. The next button is hidden
     * because a button tap saves and leaves. data must already be non-null, which onCreate ensures
     * before calling this.
     */
    private void set_ui_type4(JSONArray result, final String lock, final String header,final String order) throws JSONException {
        header_type4.setText(header);
        if (lock.equals("1")) {
            lock_type4.setText(" *");
        } else {
            lock_type4.setText("");
        }
        btn_next.setVisibility(View.GONE);
        for (int i = 0; i < result.length(); i++) {
            final String order_ = "" + result.getJSONObject(i).getString("order");
            if(order_.equals(order)){
                data.add(new Form_edit_type4_Model("" + result.getJSONObject(i).getString("fepl_id"), "" + result.getJSONObject(i).getString("fepro_id"), "" + result.getJSONObject(i).getString("item")));
            }
        }
        setDynamicBtn();
    }

    /**
     * Downloads the department data for the stored place_id. The progress dialog cannot be
     * cancelled and is dismissed first in both callbacks; Retrofit delivers these callbacks on the
     * main thread, so the dialogs can be shown directly.
     */
    private void load_config_department() {
        final String place_id = prefs.getString("place_id", "");
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังดาวน์โหลดข้อมูลแผนก");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        CRUD_txt crud_txt = new CRUD_txt(getApplicationContext());
        final RetrofitManager retrofitManager = new RetrofitManager(getApplicationContext());
        final Retrofit retrofit = retrofitManager.getRetrofit();
        final ApiInterface api = retrofit.create(ApiInterface.class);
        final Call<String> call = api.load_department(place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        JSONObject jsonObject = null;
                        try {
                            // The body is parsed before it is written, so a response that is not a
                            // JSON object goes to the catch below and nothing is saved. The file
                            // is checked again after writing, and update_database runs only if the
                            // file now exists.
                            jsonObject = new JSONObject(response.body());
                            CRUD_txt crud_txt = new CRUD_txt(OnePage_edit_type.this);
                            crud_txt.create_file_department("" + jsonObject);
                            final Boolean check_file = crud_txt.check_file_department();
                            if (check_file) {
                                update_database();
                            } else {
                                new SweetAlertDialog(OnePage_edit_type.this, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("ข้อผิดพลาด")
                                        .setContentText("สร้างไฟล์ข้อมูลแผนกไม่สำเร็จ")
                                        .show();
                            }
                        } catch (JSONException err) {
                            new SweetAlertDialog(OnePage_edit_type.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("ข้อผิดพลาด")
                                    .setContentText("err " + err)
                                    .show();
                        }
                    } else {
                        new SweetAlertDialog(OnePage_edit_type.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("ข้อผิดพลาด")
                                .setContentText("response.body() is null")
                                .show();
                    }
                } else {
                    new SweetAlertDialog(OnePage_edit_type.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("response not successful")
                            .show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pDialog.dismiss();
                new SweetAlertDialog(OnePage_edit_type.this, 1)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();

            }
        });
    }

    /**
     * Asks the server to refresh this user's form data, identified by the stored user_id and the
     * device's Android id. On success the confirm button runs cancel(), which leaves the form.
     */
    private void update_database() {
        final String user_id = prefs.getString("user_id", "");
        AndroidInfo androidInfo = new AndroidInfo(OnePage_edit_type.this);
        String android_id = androidInfo.getAndroidId();

        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังอัพเดตฐานข้อมูล");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        CRUD_txt crud_txt = new CRUD_txt(getApplicationContext());
        final RetrofitManager retrofitManager = new RetrofitManager(getApplicationContext());
        final Retrofit retrofit = retrofitManager.getRetrofit();
        final ApiInterface api = retrofit.create(ApiInterface.class);
        final Call<String> call = api.update_fill_update_form(user_id, android_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response.body());
                            // get throws JSONException when "success" is absent, which lands in
                            // the error dialog. The comparison is with the string "1", so a
                            // numeric 1 in the response does not count as success.
                            if (jsonObject.get("success").equals("1")) {
                                String text = "" + jsonObject.get("text");
                                final SweetAlertDialog successDialog = new SweetAlertDialog(OnePage_edit_type.this, SweetAlertDialog.SUCCESS_TYPE);
                                successDialog.setTitleText("แจ้งให้ทราบ")
                                        .setContentText(text)
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                successDialog.dismiss();
                                                cancel();
                                            }
                                        })
                                        .setCancelable(false);
                                successDialog.show();
                            } else {
                                // opt returns null for a missing "text" key, and concatenation
                                // shows it as "null".
                                String text = "" + jsonObject.opt("text");
                                new SweetAlertDialog(OnePage_edit_type.this, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("ข้อผิดพลาด")
                                        .setContentText(text)
                                        .show();
                            }
                        } catch (JSONException err) {
                            new SweetAlertDialog(OnePage_edit_type.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("ข้อผิดพลาด")
                                    .setContentText("err " + err)
                                    .show();
                        }
                    } else {
                        new SweetAlertDialog(OnePage_edit_type.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("ข้อผิดพลาด")
                                .setContentText("response.body() is null")
                                .show();
                    }
                } else {
                    new SweetAlertDialog(OnePage_edit_type.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("response not successful")
                            .show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pDialog.dismiss();
                new SweetAlertDialog(OnePage_edit_type.this, 1)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
            }
        });
    }

    /**
     * Replaces the unit autocomplete's adapter with the given suggestions and wires its listeners.
     * Picking a suggestion looks up its fillter at the same position and selects the last spinner
     * entry equal to it, or position 0 if none match. When that changes the spinner's position,
     * the spinner listener rebuilds the suggestion list and calls this method again.
     */
    private void load_dropdown_type8(final List<String> itemArr8_2, final List<String> fillter, final List<String> itemArr8_1, final Spinner dropdown8_1) {
        AutoCompleteAdapter adapter = new AutoCompleteAdapter(this, R.layout.item_province, android.R.id.text1, itemArr8_2);
        edit_department.setThreshold(1);
        edit_department.setAdapter(adapter);
        edit_department.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                edit_department.showDropDown();
                return false;
            }
        });
        edit_department.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String item = itemArr8_2.get(i);
                String fillter_ = fillter.get(i);
                int select_position = 0;
                for (int j = 0; j < itemArr8_1.size(); j++) {
                    if(itemArr8_1.get(j).equals(fillter_)){
                        select_position = j;
                    }
                }
                dropdown8_1.setSelection(select_position);
                hideKeyboard(OnePage_edit_type.this);
            }
        });
    }

    /**
     * Shared error dialog for required fields left empty. It cannot be cancelled by back or
     * outside touch, so only its confirm button closes it, and the editor stays open.
     */
    private void POPUP_AERT() {
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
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
     * Saves one answer by patching the current form_data in preferences, re-read here rather than
     * taken from the onCreate snapshot. Only itemList_2[index] and dd_id_type_2[index] change,
     * with index taken from the intent; the other keys stay as they are. Example: index 2 and str
     * "A" set itemList_2[2] to "A". If form_data is not valid JSON, the error is only logged and
     * the activity stays open.
     */
    private void next(String str,String dd_id_type_2) {
        JSONObject jsonObject_form = null;
        final String form_data = prefs.getString("form_data", "");
        final Intent intent = getIntent();
        final int index = intent.getIntExtra("index", 0);
        try {
            jsonObject_form = new JSONObject(form_data);
            jsonObject_form.put("itemList_2[" + index + "]", str);
            jsonObject_form.put("dd_id_type_2[" + index + "]", dd_id_type_2);
            // Remove-then-put with two synchronous commits leaves the new value on disk before
            // finish() returns to the caller.
            editor.remove("form_data").commit();
            editor.putString("form_data", "" + jsonObject_form);
            editor.commit();
            String new_form_data = prefs.getString("form_data", "");
            Log.d(TAG, "new_form_data " + new_form_data);
            finish();
        } catch (JSONException err) {
            Log.d(TAG, "" + err);
        }
    }


    /**
     * Shows the voice panel for type "1" or "5" with the stop button visible, then starts
     * recognition; promptSpeechInput runs for any type, even one with no panel.
     */
    private void call_voice_lock(String type) {
        if(type.equals("1")){
            layout_voice_type1.setVisibility(View.VISIBLE);
            btn_voice_type1.setVisibility(View.GONE);
            btn_stop_type1.setVisibility(View.VISIBLE);
        }else if(type.equals("5")){
            layout_voice_type5.setVisibility(View.VISIBLE);
            btn_voice_type5.setVisibility(View.GONE);
            btn_stop_type5.setVisibility(View.VISIBLE);
        }
        promptSpeechInput();
    }

    /**
     * Shows the voice panel with the start button visible and hides the stop button, the preparing
     * text and the preview. Recognition is not started here.
     */
    private void call_voice_no_lock(final String type) {
        if(type.equals("1")){
            layout_voice_type1.setVisibility(View.VISIBLE);
            btn_voice_type1.setVisibility(View.VISIBLE);
            btn_stop_type1.setVisibility(View.GONE);
            text_prepare_type1.setVisibility(View.GONE);
            preview_type1.setVisibility(View.GONE);
        }else if(type.equals("5")){
            layout_voice_type5.setVisibility(View.VISIBLE);
            btn_voice_type5.setVisibility(View.VISIBLE);
            btn_stop_type5.setVisibility(View.GONE);
            text_prepare_type5.setVisibility(View.GONE);
            preview_type5.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the button column from data, removing previous buttons first so repeated calls do
     * not duplicate them. The info view must be a LinearLayout for the casts to succeed.
     */
    private void setDynamicBtn() {
        ((LinearLayout)linearLayout).removeAllViews();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        for(int i=0; i<data.size(); i++) {
            Button btn = new Button(this);
            final int finalI = i;
            // Stores the tapped entry's item as the answer and its fepl_id as dd_id_type, at index
            // order_x minus one. Each branch for orders 1 to 15 is identical, and any other order
            // saves the lists unchanged. Like the type-6 grid, it then rewrites form_data in full
            // and leaves with onBackPressed.
            btn.setOnClickListener(new View.OnClickListener(){
                public void onClick(View pos) {
                    final String item = data.get(finalI).getItem();
                    final String dd_id_type_2 = data.get(finalI).getFepl_id();
                    int order_ = Integer.parseInt(order_x);
                    if (order_ == 1) {
                        int index = order_ - 1;
                        if (itemList.size() > 0) {
                            itemList.set(index, item);
                            fepl_idList.set(index, fepro_id_x);
                            dd_id_type.set(index,dd_id_type_2);
                            orderList.set(index,""+ order_x);
                            headerList.set(index,""+ header_x);
                            typeList.set(index,""+ type_x);
                        }
                    } else if (order_ == 2) {
                        int index = order_ - 1;
                        if (itemList.size() > 0) {
                            itemList.set(index, item);
                            fepl_idList.set(index, fepro_id_x);
                            dd_id_type.set(index,dd_id_type_2);
                            orderList.set(index,""+ order_x);
                            headerList.set(index,""+ header_x);
                            typeList.set(index,""+ type_x);
                        }
                    } else if (order_ == 3) {
                        int index = order_ - 1;
                        if (itemList.size() > 0) {
                            itemList.set(index, item);
                            fepl_idList.set(index, fepro_id_x);
                            dd_id_type.set(index,dd_id_type_2);
                            orderList.set(index,""+ order_x);
                            headerList.set(index,""+ header_x);
                            typeList.set(index,""+ type_x);
                        }
                    } else if (order_ == 4) {
                        int index = order_ - 1;
                        if (itemList.size() > 0) {
                            itemList.set(index, item);
                            fepl_idList.set(index, fepro_id_x);
                            dd_id_type.set(index,dd_id_type_2);
                            orderList.set(index,""+ order_x);
                            headerList.set(index,""+ header_x);
                            typeList.set(index,""+ type_x);
                        }
                    } else if (order_ == 5) {
                        int index = order_ - 1;
                        if (itemList.size() > 0) {
                            itemList.set(index, item);
                            fepl_idList.set(index, fepro_id_x);
                            dd_id_type.set(index,dd_id_type_2);
                            orderList.set(index,""+order_x);
                            headerList.set(index,""+ header_x);
                            typeList.set(index,""+type_x);
                        }
                    } else if (order_ == 6) {
                        int index = order_ - 1;
                        if (itemList.size() > 0) {
                            itemList.set(index, item);
                            fepl_idList.set(index, fepro_id_x);
                            dd_id_type.set(index,dd_id_type_2);
                            orderList.set(index,""+ order_x);
                            headerList.set(index,""+ header_x);
                            typeList.set(index,""+ type_x);
                        }
                    } else if (order_ == 7) {
                        int index = order_ - 1;
                        if (itemList.size() > 0) {
                            itemList.set(index, item);
                            fepl_idList.set(index, fepro_id_x);
                            dd_id_type.set(index,dd_id_type_2);
                            orderList.set(index,""+ order_x);
                            headerList.set(index,""+ header_x);
                            typeList.set(index,""+ type_x);
                        }
                    } else if (order_ == 8) {
                        int index = order_ - 1;
                        if (itemList.size() > 0) {
                            itemList.set(index, item);
                            fepl_idList.set(index, fepro_id_x);
                            dd_id_type.set(index,dd_id_type_2);
                            orderList.set(index,""+ order_x);
                            headerList.set(index,""+ header_x);
                            typeList.set(index,""+ type_x);
                        }
                    } else if (order_ ==9) {
                        int index = order_ - 1;
                        if (itemList.size() > 0) {
                            itemList.set(index, item);
                            fepl_idList.set(index, fepro_id_x);
                            dd_id_type.set(index,dd_id_type_2);
                            orderList.set(index,""+ order_x);
                            headerList.set(index,""+ header_x);
                            typeList.set(index,""+ type_x);
                        }
                    } else if (order_ == 10) {
                        int index = order_ - 1;
                        if (itemList.size() > 0) {
                            itemList.set(index, item);
                            fepl_idList.set(index, fepro_id_x);
                            dd_id_type.set(index,dd_id_type_2);
                            orderList.set(index,""+ order_x);
                            headerList.set(index,""+ header_x);
                            typeList.set(index,""+ type_x);
                        }
                    } else if (order_ == 11) {
                        int index = order_ - 1;
                        if (itemList.size() > 0) {
                            itemList.set(index, item);
                            fepl_idList.set(index, fepro_id_x);
                            dd_id_type.set(index,dd_id_type_2);
                            orderList.set(index,""+ order_x);
                            headerList.set(index,""+ header_x);
                            typeList.set(index,""+ type_x);
                        }
                    } else if (order_ == 12) {
                        int index = order_ - 1;
                        if (itemList.size() > 0) {
                            itemList.set(index, item);
                            fepl_idList.set(index, fepro_id_x);
                            dd_id_type.set(index,dd_id_type_2);
                            orderList.set(index,""+ order_x);
                            headerList.set(index,""+ header_x);
                            typeList.set(index,""+ type_x);
                        }
                    } else if (order_ == 13) {
                        int index = order_ - 1;
                        if (itemList.size() > 0) {
                            itemList.set(index, item);
                            fepl_idList.set(index, fepro_id_x);
                            dd_id_type.set(index,dd_id_type_2);
                            orderList.set(index,""+ order_x);
                            headerList.set(index,""+ header_x);
                            typeList.set(index,""+ type_x);
                        }
                    } else if (order_ == 14) {
                        int index = order_ - 1;
                        if (itemList.size() > 0) {
                            itemList.set(index, item);
                            fepl_idList.set(index, fepro_id_x);
                            dd_id_type.set(index,dd_id_type_2);
                            orderList.set(index,""+ order_x);
                            headerList.set(index,""+ header_x);
                            typeList.set(index,""+ type_x);

                        }
                    } else if (order_ == 15) {
                        int index = order_ - 1;
                        if (itemList.size() > 0) {
                            itemList.set(index, item);
                            fepl_idList.set(index, fepro_id_x);
                            dd_id_type.set(index,dd_id_type_2);
                            orderList.set(index,""+order_x);
                            headerList.set(index,""+header_x);
                            typeList.set(index,""+type_x);
                        }
                    }
                    // Serialises all six lists back into the flat key format, so fields other than
                    // the edited one are saved with the values loaded in onCreate.
                    JSONObject jsonObject = new JSONObject();
                    for (int i = 0; i < itemList.size(); i++) {
                        try {
                            jsonObject.put("listsize",itemList.size());
                            jsonObject.put("itemList_2[" + i + "]", itemList.get(i));
                            jsonObject.put("fepl_idList_2[" + i + "]", fepl_idList.get(i));
                            jsonObject.put("dd_id_type_2[" + i + "]", dd_id_type.get(i));
                            jsonObject.put("orderList_2[" + i + "]", orderList.get(i));
                            jsonObject.put("headerList_2[" + i + "]", headerList.get(i));
                            jsonObject.put("typeList_2[" + i + "]", typeList.get(i));
                        } catch (JSONException e) {

                        }
                    }
                    editor.remove("form_data").commit();
                    editor.putString("form_data", "" + jsonObject);
                    editor.commit();
                    Log.d("DATA_FORM_EDIT","itemList.size() = "+itemList.size());
                    onBackPressed();
                }
            });
            btn.setTextSize(18);
            btn.setText(data.get(i).item);
            btn.setBackgroundColor(ContextCompat.getColor(OnePage_edit_type.this,R.color.grey_80));
            btn.setTextColor(ContextCompat.getColor(OnePage_edit_type.this,R.color.colorWhite));
            // Every button uses the bundled Kanit font, looked up once per button.
            final Typeface customFontTypeface = ResourcesCompat.getFont(this, R.font.kanit);
            btn.setTypeface(customFontTypeface);
            // These params are replaced by the ones set at the end of the loop, so the later
            // margins and gravity are what take effect.
            final LinearLayout.LayoutParams buttonparam= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            btn.setLayoutParams(buttonparam);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so a 60 px square
            // is set before it is attached.
            final Drawable img = this.getResources().getDrawable( R.drawable.ic_bookmark_orange_24dp);
            img.setBounds(0, 0, 60, 60);
            btn.setCompoundDrawables(img, null, null, null);
            btn.setHeight(80);
            // The width is 95% of the screen width in pixels, for example 1026 px on a 1080 px
            // screen; the layout params applied later also take part in sizing.
            final int w = (int) (width*0.95);
            btn.setWidth(w);
            btn.setPadding(20,10,20,0);
            btn.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0,20,0,0);
            params.weight = 1.0f;
            params.gravity = Gravity.TOP;
            btn.setLayoutParams(params);
            ((LinearLayout)linearLayout).addView(btn);
        }
    }

    /**
     * Launches the platform speech recognizer in free-form mode for Thai ("th-TH"). If no activity
     * can handle the intent, ActivityNotFoundException is caught and a non-cancellable dialog
     * explains it. Its confirm button opens a store listing for a recognizer app with ACTION_VIEW.
     */
    private void promptSpeechInput() {
        Intent speechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "th-TH"); //Language set
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.speech_prompt));

        try {
            startActivityForResult(speechRecognizerIntent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException e) {
            final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            pDialog
                    .setTitleText("ข้อผิดพลาด")
                    .setContentText("ไม่พบ Google Search" + "\n" + "กรุณาติดตั้ง")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            pDialog.dismiss();
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox")));
                        }
                    })
                    .setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
        }
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        // Flag 0 hides the soft keyboard whether it was opened implicitly or explicitly.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * With no stored offline_iod_id, a fixed code is written through create_txt_data. Otherwise
     * the offline copy for that id is removed and the user is sent home.
     */
    private void cancel(){
        CRUD_txt crud_txt = new CRUD_txt(this);
        final String offline_iod_id = prefs.getString("offline_iod_id","");
        if(offline_iod_id.equals("")){
            CRUD_txt txt = new CRUD_txt(OnePage_edit_type.this);
            txt.create_txt_data("98");
        }else {
            cancel_offline(offline_iod_id);
        }
    }

    /**
     * Deletes the temporary folder named after the offline id, if it exists, under the storage
     * root. BACK_TO_HOME runs whether or not the delete succeeds, and a failure is only logged.
     */
    private void cancel_offline(String offline_iod_id) {
        CRUD_txt crud_txt = new CRUD_txt(this);
        final File dir_delete = new File(crud_txt.getRoot_sd() + "/Quadetix_temp_in/" + offline_iod_id);
        try {
            if (dir_delete.isDirectory()) {
                FileUtils.deleteDirectory(dir_delete);
            }
            crud_txt.BACK_TO_HOME();
        } catch (Exception e) {
            Log.d(TAG,"" + e);
            crud_txt.BACK_TO_HOME();
        }
    }

    /**
     * Edits the number field by hand for hardware keys, because the key listener consumes every
     * event. Supported keys are Enter, delete, left, right and the digit keys of both the top row
     * and the numpad. Any other key has no effect.
     */
    private void keyboard_external_only_number(EditText editText, int keyCode,String type,String text_item) {
        int position;
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            String item = "";
            // Only type "5" builds "unit/number"; for any other type Enter submits an empty string
            // through next().
            if(type.equals("5")){
                if (edittext_number.getText().toString().equals("")) {
                    item = "";
                } else {
                    item = text_item + "/" + edittext_number.getText().toString();
                }
            }
            next(item,"0");
        }else if (keyCode == KeyEvent.KEYCODE_DEL) {
            // Deletes the character before the cursor. Example: "123" with the cursor at 2 becomes
            // "13", with the cursor at 1. At position 0, or with an empty field, nothing changes.
            String text = editText.getText().toString();
            if (!text.equals("")) {
                position = editText.getSelectionEnd();
                if (position > 0) {
                    text = text.substring(0, position - 1) + text.substring(position);
                    editText.setText(text);
                    editText.setSelection(position - 1);
                }
            }
        }else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // The left and right arrows move the cursor one place and stop at the start and at the
            // end of the text.
            position = editText.getSelectionEnd();
            if (position > 0) {
                editText.setSelection(position - 1);
            }
        }else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            int stringLength = editText.getText().toString().length();
            position = editText.getSelectionEnd();
            if (position < stringLength) {
                editText.setSelection(position + 1);
            }
        }else if (keyCode == KeyEvent.KEYCODE_NUMPAD_0 || keyCode == KeyEvent.KEYCODE_0) {
            String add = "0";
            String text = editText.getText().toString();
            position = editText.getSelectionEnd();
            text = text.substring(0, position) + add + text.substring(position, text.length());
            editText.setText(text);
            editText.setSelection(position + 1);
        }else if (keyCode == KeyEvent.KEYCODE_NUMPAD_1 || keyCode == KeyEvent.KEYCODE_1) {
            String add = "1";
            String text = editText.getText().toString();
            position = editText.getSelectionEnd();
            text = text.substring(0, position) + add + text.substring(position, text.length());
            editText.setText(text);
            editText.setSelection(position + 1);
        }else if (keyCode == KeyEvent.KEYCODE_NUMPAD_2 || keyCode == KeyEvent.KEYCODE_2) {
            String add = "2";
            String text = editText.getText().toString();
            position = editText.getSelectionEnd();
            text = text.substring(0, position) + add + text.substring(position, text.length());
            editText.setText(text);
            editText.setSelection(position + 1);
        }else if (keyCode == KeyEvent.KEYCODE_NUMPAD_3 || keyCode == KeyEvent.KEYCODE_3) {
            String add = "3";
            String text = editText.getText().toString();
            position = editText.getSelectionEnd();
            text = text.substring(0, position) + add + text.substring(position, text.length());
            editText.setText(text);
            editText.setSelection(position + 1);
        }else if (keyCode == KeyEvent.KEYCODE_NUMPAD_4 || keyCode == KeyEvent.KEYCODE_4) {
            String add = "4";
            String text = editText.getText().toString();
            position = editText.getSelectionEnd();
            text = text.substring(0, position) + add + text.substring(position, text.length());
            editText.setText(text);
            editText.setSelection(position + 1);
        }else if (keyCode == KeyEvent.KEYCODE_NUMPAD_5 || keyCode == KeyEvent.KEYCODE_5) {
            String add = "5";
            String text = editText.getText().toString();
            position = editText.getSelectionEnd();
            text = text.substring(0, position) + add + text.substring(position, text.length());
            editText.setText(text);
            editText.setSelection(position + 1);
        }else if (keyCode == KeyEvent.KEYCODE_NUMPAD_6 || keyCode == KeyEvent.KEYCODE_6) {
            String add = "6";
            String text = editText.getText().toString();
            position = editText.getSelectionEnd();
            text = text.substring(0, position) + add + text.substring(position, text.length());
            editText.setText(text);
            editText.setSelection(position + 1);
        }else if (keyCode == KeyEvent.KEYCODE_NUMPAD_7 || keyCode == KeyEvent.KEYCODE_7) {
            String add = "7";
            String text = editText.getText().toString();
            position = editText.getSelectionEnd();
            text = text.substring(0, position) + add + text.substring(position, text.length());
            editText.setText(text);
            editText.setSelection(position + 1);
        }else if (keyCode == KeyEvent.KEYCODE_NUMPAD_8 || keyCode == KeyEvent.KEYCODE_8) {
            String add = "8";
            String text = editText.getText().toString();
            position = editText.getSelectionEnd();
            text = text.substring(0, position) + add + text.substring(position, text.length());
            editText.setText(text);
            editText.setSelection(position + 1);
        }else if (keyCode == KeyEvent.KEYCODE_NUMPAD_9 || keyCode == KeyEvent.KEYCODE_9) {
            String add = "9";
            String text = editText.getText().toString();
            position = editText.getSelectionEnd();
            text = text.substring(0, position) + add + text.substring(position, text.length());
            editText.setText(text);
            editText.setSelection(position + 1);
        }

    }

    /**
     * Edits any text field by hand for hardware keys, because the key listeners consume every
     * event. Letter keys are not handled, so letters typed on a hardware keyboard are dropped;
     * digits, space, numpad operators, delete, the arrows and Enter work.
     */
    private void keyboard_external(EditText editText, int keyCode,String type) {
        int position;
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            final String item;
            // For the car plate editor, Enter moves focus from plate to province to colour, and
            // Enter in the colour field submits. It submits "plate#province#colour" only when
            // plate and province are both filled, otherwise an empty string, and never shows the
            // required-field popup.
            if (type.equals("7")) {
                if (editText.equals(edit_car_no)) {
                    edit_province.requestFocus();
                    edit_province.setCursorVisible(true);
                } else if (editText.equals(edit_province)) {
                    edit_car_color.requestFocus();
                    edit_car_color.setCursorVisible(true);
                } else if (editText.equals(edit_car_color)) {
                    String _car_no_ = "";
                    if (edit_car_no.getText().toString().equals("") || edit_province.getText().toString().equals("")) {
                        _car_no_ = "";
                    } else {
                        _car_no_ = edit_car_no.getText().toString() + "#" + edit_province.getText().toString() + "#" + edit_car_color.getText().toString();
                    }
                    item = _car_no_;
                    next(item,"0");
                }
            }else {
                // For every other type, Enter submits the field's raw text with dd_id_type "0".
                item = editText.getText().toString();
                next(item,"0");
            }
        }else if (keyCode == KeyEvent.KEYCODE_DEL) {
            // Deletes the character before the cursor. Example: "abc" with the cursor at 3 becomes
            // "ab", with the cursor at 2. Nothing changes at position 0.
            String text = editText.getText().toString();
            if (!text.equals("")) {
                position = editText.getSelectionEnd();
                if (position > 0) {
                    text = text.substring(0, position - 1) + text.substring(position);
                    editText.setText(text);
                    editText.setSelection(position - 1);
                }
            }
        }else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {

        }else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {

        }else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            position = editText.getSelectionEnd();
            if (position > 0) {
                editText.setSelection(position - 1);
            }
        }else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            int stringLength = editText.getText().toString().length();
            position = editText.getSelectionEnd();
            if (position < stringLength) {
                editText.setSelection(position + 1);
            }
        }else if (keyCode == KeyEvent.KEYCODE_SPACE) {
            String add = " ";
            String text = editText.getText().toString();
            position = editText.getSelectionEnd();
            text = text.substring(0, position) + add + text.substring(position, text.length());
            editText.setText(text);
            editText.setSelection(position + 1);
        }else if (keyCode == KeyEvent.KEYCODE_TAB || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            String add = "\n";
            String text = editText.getText().toString();
            position = editText.getSelectionEnd();
            text = text.substring(0, position) + add + text.substring(position, text.length());
            editText.setText(text);
            editText.setSelection(position + 1);
        }else if (keyCode == KeyEvent.KEYCODE_NUMPAD_DOT) {
            String add = ".";
            String text = editText.getText().toString();
            position = editText.getSelectionEnd();
            text = text.substring(0, position) + add + text.substring(position, text.length());
            editText.setText(text);
            editText.setSelection(position + 1);
        }else if (keyCode == KeyEvent.KEYCODE_NUMPAD_COMMA) {
            String add = ",";
            String text = editText.getText().toString();
            position = editText.getSelectionEnd();
            text = text.substring(0, position) + add + text.substring(position, text.length());
            editText.setText(text);
            editText.setSelection(position + 1);
        }else if (keyCode == KeyEvent.KEYCODE_NUMPAD_0 || keyCode == KeyEvent.KEYCODE_0) {
            String add = "0";
            String text = editText.getText().toString();
            position = editText.getSelectionEnd();
            text = text.substring(0, position) + add + text.substring(position, text.length());
            editText.setText(text);
            editText.setSelection(position + 1);
        }else if (keyCode == KeyEvent.KEYCODE_NUMPAD_1 || keyCode == KeyEvent.KEYCODE_1) {
            String add = "1";
            String text = editText.getText().toString();
            position = editText.getSelectionEnd();
            text = text.substring(0, position) + add + text.substring(position, text.length());
            editText.setText(text);
            editText.setSelection(position + 1);
        }else if (keyCode == KeyEvent.KEYCODE_NUMPAD_2 || keyCode == KeyEvent.KEYCODE_2) {
            String add = "2";
            String text = editText.getText().toString();
            position = editText.getSelectionEnd();
            text = text.substring(0, position) + add + text.substring(position, text.length());
            editText.setText(text);
            editText.setSelection(position + 1);
        }else if (keyCode == KeyEvent.KEYCODE_NUMPAD_3 || keyCode == KeyEvent.KEYCODE_3) {
            String add = "3";
            String text = editText.getText().toString();
            position = editText.getSelectionEnd();
            text = text.substring(0, position) + add + text.substring(position, text.length());
            editText.setText(text);
            editText.setSelection(position + 1);
        }else if (keyCode == KeyEvent.KEYCODE_NUMPAD_4 || keyCode == KeyEvent.KEYCODE_4) {
            String add = "4";
            String text = editText.getText().toString();
            position = editText.getSelectionEnd();
            text = text.substring(0, position) + add + text.substring(position, text.length());
            editText.setText(text);
            editText.setSelection(position + 1);
        }else if (keyCode == KeyEvent.KEYCODE_NUMPAD_5 || keyCode == KeyEvent.KEYCODE_5) {
            String add = "5";
            String text = editText.getText().toString();
            position = editText.getSelectionEnd();
            text = text.substring(0, position) + add + text.substring(position, text.length());
            editText.setText(text);
            editText.setSelection(position + 1);
        }else if (keyCode == KeyEvent.KEYCODE_NUMPAD_6 || keyCode == KeyEvent.KEYCODE_6) {
            String add = "6";
            String text = editText.getText().toString();
            position = editText.getSelectionEnd();
            text = text.substring(0, position) + add + text.substring(position, text.length());
            editText.setText(text);
            editText.setSelection(position + 1);
        }else if (keyCode == KeyEvent.KEYCODE_NUMPAD_7 || keyCode == KeyEvent.KEYCODE_7) {
            String add = "7";
            String text = editText.getText().toString();
            position = editText.getSelectionEnd();
            text = text.substring(0, position) + add + text.substring(position, text.length());
            editText.setText(text);
            editText.setSelection(position + 1);
        }else if (keyCode == KeyEvent.KEYCODE_NUMPAD_8 || keyCode == KeyEvent.KEYCODE_8) {
            String add = "8";
            String text = editText.getText().toString();
            position = editText.getSelectionEnd();
            text = text.substring(0, position) + add + text.substring(position, text.length());
            editText.setText(text);
            editText.setSelection(position + 1);
        }else if (keyCode == KeyEvent.KEYCODE_NUMPAD_9 || keyCode == KeyEvent.KEYCODE_9) {
            String add = "9";
            String text = editText.getText().toString();
            position = editText.getSelectionEnd();
            text = text.substring(0, position) + add + text.substring(position, text.length());
            editText.setText(text);
            editText.setSelection(position + 1);
        }else if (keyCode == KeyEvent.KEYCODE_NUMPAD_DIVIDE) {
            String add = "/";
            String text = editText.getText().toString();
            position = editText.getSelectionEnd();
            text = text.substring(0, position) + add + text.substring(position, text.length());
            editText.setText(text);
            editText.setSelection(position + 1);
        }else if (keyCode == KeyEvent.KEYCODE_NUMPAD_MULTIPLY) {
            String add = "*";
            String text = editText.getText().toString();
            position = editText.getSelectionEnd();
            text = text.substring(0, position) + add + text.substring(position, text.length());
            editText.setText(text);
            editText.setSelection(position + 1);
        }else if (keyCode == KeyEvent.KEYCODE_NUMPAD_SUBTRACT) {
            String add = "-";
            String text = editText.getText().toString();
            position = editText.getSelectionEnd();
            text = text.substring(0, position) + add + text.substring(position, text.length());
            editText.setText(text);
            editText.setSelection(position + 1);
        }else if (keyCode == KeyEvent.KEYCODE_NUMPAD_ADD) {
            String add = "+";
            String text = editText.getText().toString();
            position = editText.getSelectionEnd();
            text = text.substring(0, position) + add + text.substring(position, text.length());
            editText.setText(text);
            editText.setSelection(position + 1);
        }
    }
}
