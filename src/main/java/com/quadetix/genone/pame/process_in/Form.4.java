package com.quadetix.genone.pame.process_in;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.quadetix.genone.pame.CRUD_txt;
import com.quadetix.genone.pame.FormUpImage;
import com.quadetix.genone.pame.PlaceCancel;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.adapter.AutoCompleteAdapter;
import com.quadetix.genone.pame.adapter.CarBrandAdapter;
import com.quadetix.genone.pame.camera_usb.FormUpImageUSB;
import com.quadetix.genone.pame.model.CarBrandModel;
import com.quadetix.genone.pame.model.FeplModel;
import com.quadetix.genone.pame.model.FormModel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One step of a multi-step visitor form. The step definitions come from json_form, the static form
 * index picks which step is shown, and each step type has its own layout, of which one is made
 * visible.
 */
public class Form extends AppCompatActivity  {
    String TAG = "Place1";
    TextView header_type1, header_type2, header_type4, header_type5, header_type6, header_type7, header_type8, header_type9;
    TextView lock_type1, lock_type2, lock_type4, lock_type5, lock_type6, lock_type7, lock_type9;
    LinearLayout form_type1, form_type2, form_type4, form_type5, form_type7, form_type8, form_type9;
    ScrollView form_type6;
    RelativeLayout btn_next;
    Button btn_skip_type4, btn_skip_type6;
    EditText edittext_address, edittext_number, edit_car_no, edit_car_color;
    AutoCompleteTextView edit_company, edit_department, edit_province;
    LinearLayout layout_dropwdown_department;
    GridView listView;
    CarBrandAdapter carBrandAdapter;
    ArrayList<CarBrandModel> dataModels_z_car_brand;
    /**
     * item holds the answer of the step being collected. Each step type sets it in its own way: a
     * spinner choice, typed text, a car brand name or the joined car fields.
     */
    String json_form, item = "", item8_1 = "", text_item;
    /**
     * dd_id_type carries the fepl_id of the chosen type-2 option. It is set to 0 when the answer
     * is a car brand.
     */
    int dd_id_type = 0;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    private KeyListener originalKeyListener, originalKeyListener2;
    int lock = 0, form_event_place_list_count = 0, form_count;
    /**
     * This is static, so the 1-based step index is shared by every instance of this activity and
     * outlives a finished instance in the same process. load_form sets it back to 1 only when the
     * intent has no "formuploadimage" extra.
     */
    static int form;
    List<String> itemList = new ArrayList<String>();
    List<String> orderList = new ArrayList<String>();
    List<String> fepl_idList = new ArrayList<String>();

    List<String> itemList_type5 = new ArrayList<String>();
    List<String> fepl_idList_type5 = new ArrayList<String>();

    List<String> itemList_2 = new ArrayList<String>();
    List<String> orderList_2 = new ArrayList<String>();
    List<String> fepl_idList_2 = new ArrayList<String>();
    List<String> dd_id_type_2 = new ArrayList<String>();
    List<String> headerList_2 = new ArrayList<String>();
    List<String> typeList_2 = new ArrayList<String>();
    /**
     * Counts the type "8" steps. Any non-zero value makes load_form read the department file.
     */
    int found_type_8 = 0;
    List<String> itemList8_2 = new ArrayList<String>();
    List<String> orderList8_2 = new ArrayList<String>();
    List<String> fepl_idList8_2 = new ArrayList<String>();
    ArrayAdapter<String> adapter;
    ArrayAdapter<String> adapter5;
    ArrayAdapter<String> adapter8_1;
    ArrayList<FeplModel> feplList;
    ArrayList<FormModel> formList;
    /**
     * Parses json_form and sets up the screen for the current step. The step itself is
     * formList.get(form - 1), so the entries in "form_event_place" must come in step order, with
     * step 1 first. Every "form_event_place_list_type*" list is filtered to the entries whose
     * order equals form. Type "3" and an empty step list move on to another screen.
     */
    private void load_form() {
        feplList = new ArrayList<FeplModel>();
        formList = new ArrayList<FormModel>();
        dataModels_z_car_brand = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json_form);
            JSONArray result = jsonObject.getJSONArray("form_event_place");
            if (result.length() > 0) { // form_event_place
                // Coming back from the image upload screen keeps the current step. Any other start
                // begins at step 1.
                if (getIntent().getStringExtra("formuploadimage") == null) {
                    form = 1;// เริ่มที่ form แรก
                }
                Log.d("PAME555", "formuploadimage" + getIntent().getStringExtra("formuploadimage"));
                form_count = result.length();

                // commit() writes synchronously, so the stored step matches form before any branch
                // below starts another activity.
                editor.putInt("form", form).commit();
                Log.d("PAME555", "load_form form prefs form = " + form);
                for (int i = 0; i < result.length(); i++) {
                    if (result.getJSONObject(i).getString("type").equals("8")) {
                        found_type_8++;
                    }
                    // The last two FormModel fields are left empty here.
                    formList.add(new FormModel("" + result.getJSONObject(i).getString("fepro_id") + "",
                            "" + result.getJSONObject(i).getString("place_id") + "",
                            "" + result.getJSONObject(i).getString("order") + "",
                            "" + result.getJSONObject(i).getString("form_type") + "",
                            "" + result.getJSONObject(i).getString("header") + "",
                            "" + result.getJSONObject(i).getString("type") + "",
                            "" + result.getJSONObject(i).getString("lock") + "",
                            "" + result.getJSONObject(i).getString("enable_disable") + "",
                            "" + result.getJSONObject(i).getString("keyboard_type") + "",
                            "" + result.getJSONObject(i).getString("cam_product_name") + "", "", ""));
                }
                JSONArray result2 = jsonObject.getJSONArray("form_event_place_list_type4");
                form_event_place_list_count = result2.length();
                for (int i = 0; i < result2.length(); i++) {
                    // A non-numeric order throws NumberFormatException, which the JSONException
                    // handler at the end does not catch.
                    int order = Integer.parseInt("" + result2.getJSONObject(i).getString("order") + "");// เอา value ที่ส่งมาว่า form ?
                    if (order == form) {// ถ้า form = ?
                        feplList.add(new FeplModel("" + result2.getJSONObject(i).getString("fepl_id") + "",
                                "" + result2.getJSONObject(i).getString("fepro_id") + "",
                                "" + result2.getJSONObject(i).getString("item") + "",
                                "" + result2.getJSONObject(i).getString("order") + ""));
                    }
                }
                // Receives the number of type-4 options that belong to this step.
                setDesignButton(feplList.size());
                JSONArray result3 = jsonObject.getJSONArray("form_event_place_list_type2");
                // itemArr and fepl_idList grow in the same iteration. Spinner position i therefore
                // lines up with fepl_idList.get(i) as long as fepl_idList was empty before this
                // loop.
                List<String> itemArr = new ArrayList<String>();
                for (int i = 0; i < result3.length(); i++) {
                    int order = Integer.parseInt("" + result3.getJSONObject(i).getString("order") + "");// เอา value ที่ส่งมาว่า form ?
                    if (order == form) {// ถ้า form = ?
                        itemList.add("" + result3.getJSONObject(i).getString("item") + "");
                        orderList.add("" + result3.getJSONObject(i).getString("order") + "");
                        fepl_idList.add("" + result3.getJSONObject(i).getString("fepl_id") + "");
                        itemArr.add("" + result3.getJSONObject(i).getString("item") + "");// เอา item ที่ส่งมา
                    }
                }
                Spinner dropdown = (Spinner) findViewById(R.id.spinner1);
                dropdown.setAdapter(adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, itemArr)); // ส่ง item ไปที่ spinner
                // Android also reports the initial selection. Once the list is non-empty, item and
                // dd_id_type hold the first option even if the spinner is never touched.
                dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        item = itemArr.get(i);
                        dd_id_type = Integer.parseInt(fepl_idList.get(i));// ดึง id
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                JSONArray result5 = jsonObject.getJSONArray("form_event_place_list_type5");
                List<String> itemArr5 = new ArrayList<String>();
                for (int i = 0; i < result5.length(); i++) {
                    int order = Integer.parseInt("" + result5.getJSONObject(i).getString("order") + "");// เอา value ที่ส่งมาว่า form ?
                    if (order == form) {// ถ้า form = ?
                        itemList_type5.add("" + result5.getJSONObject(i).getString("item") + "");
                        fepl_idList_type5.add("" + result5.getJSONObject(i).getString("fepl_id") + "");
                        itemArr5.add("" + result5.getJSONObject(i).getString("item") + "");// เอา item ที่ส่งมา
                    }
                }

                Spinner dropdown5 = (Spinner) findViewById(R.id.spinner5);

                dropdown5.setAdapter(adapter5 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, itemArr5)); // ส่ง item ไปที่ spinner
                // text_item is the type-5 prefix. The type-5 branch joins it with the typed
                // number.
                dropdown5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        text_item = itemArr5.get(i);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                // Department options come from a local file read through CRUD_txt, not from
                // json_form.
                if (found_type_8 != 0) {
                    CRUD_txt crud_txt_department = new CRUD_txt(Form.this);
                    boolean check_file = crud_txt_department.check_file_department();
                    if (check_file == true) {
                        String config_department = crud_txt_department.read_department();
                        JSONObject jsonObject_department = new JSONObject(config_department);
                        List<String> fillter = new ArrayList<String>();
                        List<String> fillter_fillter = new ArrayList<String>();
                        List<String> itemArr8_2 = new ArrayList<String>();
                        List<String> itemArr8_2_fillter = new ArrayList<String>();
                        JSONArray result8_1 = jsonObject_department.getJSONArray("list_department");
                        List<String> itemArr8_1 = new ArrayList<String>();
                        // The placeholder at position 0 shifts every department by one. Position i
                        // is the (i - 1)th department that matches this step.
                        itemArr8_1.add("เลือกแผนก");
                        for (int i = 0; i < result8_1.length(); i++) {
                            String fepro_id = "" + result8_1.getJSONObject(i).getString("fepro_id") + "";
                            // Only departments whose fepro_id matches the current step are listed.
                            if (fepro_id.equals(formList.get(form - 1).fepro_id)) {
                                itemArr8_1.add("" + result8_1.getJSONObject(i).getString("department_name"));// เอา item ที่ส่งมา
                            }
                        }

                        Spinner dropdown8_1 = (Spinner) findViewById(R.id.spinner8_1);
                        dropdown8_1.setAdapter(adapter8_1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, itemArr8_1)); // ส่ง item ไปที่ spinner
                        // This listener reads itemArr8_2 and fillter, which are filled only by the
                        // loop further down. It relies on the selection callback arriving from a
                        // later layout pass, after that loop has run.
                        dropdown8_1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                // Position 0 means no department was picked. The value becomes
                                // "ไม่มี" plus the part of the step header before the first "-",
                                // so header "X-Y" gives "ไม่มีX". If that fails, the fixed text
                                // "ไม่มีแผนก" is used.
                                if (i == 0) {
                                    try {
                                        List<String> myString_textArray = Arrays.asList(formList.get(form - 1).header.split("-"));
                                        item8_1 = "ไม่มี" + (String) myString_textArray.get(0);
                                    } catch (Exception err) {
                                        item8_1 = "ไม่มีแผนก";
                                    }

                                } else {
                                    item8_1 = itemArr8_1.get(i);
                                }
                                Log.d(TAG, "item8_1 = " + item8_1);
                                // Both lists are cleared on every selection, so matches from an
                                // earlier choice do not pile up.
                                itemArr8_2_fillter.clear();
                                fillter_fillter.clear();

                                // fillter and itemArr8_2 are parallel lists. An entry is kept when
                                // its fillter value equals the chosen department text exactly.
                                for (int l8 = 0; l8 < itemArr8_2.size(); l8++) {
                                    Log.d(TAG, "item8_1 = " + item8_1 + ", fillter = " + fillter.get(l8));
                                    if (item8_1.equals(fillter.get(l8))) {
                                        itemArr8_2_fillter.add(itemArr8_2.get(l8));
                                        fillter_fillter.add(fillter.get(l8));
                                    }
                                }
                                // With no department chosen, the second dropdown gets the
                                // unfiltered list.
                                if (i == 0) {
                                    load_dropdown_type8(itemArr8_2, fillter, itemArr8_1, dropdown8_1);
                                } else {
                                    load_dropdown_type8(itemArr8_2_fillter, fillter_fillter, itemArr8_1, dropdown8_1);
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });

                        // These are the second-level entries for this step. Each one names the
                        // department it belongs to in "fillter".
                        JSONArray result8_2 = jsonObject_department.getJSONArray("form_event_place_list_type8");
                        for (int ii = 0; ii < result8_2.length(); ii++) {
                            String fepro_id = formList.get(form - 1).fepro_id;// ว่าฟอร์มหมายเลขอะไร
                            String _fepro_id = "" + result8_2.getJSONObject(ii).getString("fepro_id") + "";
                            Log.d(TAG, "_fepro_id, fepro_id = " + _fepro_id + ", " + fepro_id);
                            if (_fepro_id.equals(fepro_id)) {// ดูว่าตรงกับฟอร์มจริงใหม
                                itemList8_2.add("" + result8_2.getJSONObject(ii).getString("item") + "");
                                orderList8_2.add("" + result8_2.getJSONObject(ii).getString("order") + "");
                                fepl_idList8_2.add("" + result8_2.getJSONObject(ii).getString("fepl_id") + "");
                                itemArr8_2.add("" + result8_2.getJSONObject(ii).getString("item") + "");// เอา item ที่ส่งมา
                                fillter.add("" + result8_2.getJSONObject(ii).getString("fillter") + "");
                            }
                        }
                    } else {
                        // Without the department file there are no choices to offer. The dialog
                        // cannot be cancelled and only closes through confirm, which reloads the
                        // department config.
                        CRUD_txt ctd = new CRUD_txt(Form.this);
                        SweetAlertDialog pDialog = new SweetAlertDialog(Form.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด").setContentText(ctd.text_not_found_department_file()).setConfirmText(ctd.text_btn_update_database()).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                load_config_department();
                                pDialog.dismiss();
                            }
                        }).setCancelable(false);
                        pDialog.show();
                    }
                }
                // Car brands are always read, although only the type-6 step shows them.
                JSONArray z_car_brand = jsonObject.getJSONArray("z_car_brand");
                for (int i = 0; i < z_car_brand.length(); i++) {
                    dataModels_z_car_brand.add(new CarBrandModel("" + z_car_brand.getJSONObject(i).getString("id") + "",// สร้าง  ArrayList จาก class CarBrandModel
                            "" + z_car_brand.getJSONObject(i).getString("name") + "",
                            "" + z_car_brand.getJSONObject(i).getString("order") + "",
                            "" + z_car_brand.getJSONObject(i).getString("image") + ""));
                }
                // Dispatch on the current step's type. Each branch shows its own layout and hides
                // the others. A type not listed here leaves the views as they were.
                if (formList.get(form - 1).type.equals("4")) {
                    int fepro_id = Integer.parseInt("" + formList.get(form - 1).fepro_id + "");
                    form_type4.setVisibility(View.VISIBLE);
                    form_type2.setVisibility(View.GONE);
                    form_type1.setVisibility(View.GONE);
                    form_type5.setVisibility(View.GONE);
                    form_type6.setVisibility(View.GONE);
                    form_type7.setVisibility(View.GONE);
                    form_type8.setVisibility(View.GONE);
                    form_type9.setVisibility(View.GONE);
                    header_type4.setText(form + "." + formList.get(form - 1).header);
                    // lock "1" marks the step as required: an asterisk is shown and the skip
                    // button is hidden.
                    if (formList.get(form - 1).lock.equals("1")) {
                        lock_type4.setText(" *");
                        btn_skip_type4.setVisibility(View.GONE);
                    } else {
                        lock_type4.setText("");
                        btn_skip_type4.setVisibility(View.VISIBLE);
                    }
                    // Type-4 answers come through the buttons built by setDynamicBtn, so the
                    // shared next button is hidden.
                    btn_next.setVisibility(View.GONE);
                    setDynamicBtn();

                } else if (formList.get(form - 1).type.equals("3")) {
                    btn_next.setVisibility(View.VISIBLE);
                    CRUD_txt ctd = new CRUD_txt(Form.this);
                    String cam_form = ctd.read_cam_form();// data สำหรับบอกว่าจะไปกล้องแบบไหน
                    // The name is removed first, so a product name stored for an earlier step is
                    // not left behind when the normal camera is used.
                    editor.remove("cam_product_name").commit();
                    Intent intent;
                    // A cam_form of "1" opens the USB camera screen. Any other value, including an
                    // empty one, opens FormUpImage.
                    if (cam_form.equals("1")) {// ถ้า 1 ให้ใช้กล้อง usb
                        editor.putString("cam_product_name", formList.get(form - 1).getCam_product_name());
                        editor.commit();
                        intent = new Intent(Form.this, FormUpImageUSB.class);
                    } else {  // ถ้าไม่ใช่ 1 ให้ใช้กล้องปกติ
                        intent = new Intent(Form.this, FormUpImage.class);
                    }
                    // The collected lists and the current step's fields travel with the intent,
                    // because this activity finishes right after starting it.
                    intent.putStringArrayListExtra("itemList_2", (ArrayList<String>) itemList_2);
                    intent.putStringArrayListExtra("fepl_idList_2", (ArrayList<String>) fepl_idList_2);
                    intent.putStringArrayListExtra("dd_id_type_2", (ArrayList<String>) dd_id_type_2);
                    intent.putStringArrayListExtra("orderList_2", (ArrayList<String>) orderList_2);
                    intent.putStringArrayListExtra("headerList_2", (ArrayList<String>) headerList_2);
                    intent.putStringArrayListExtra("typeList_2", (ArrayList<String>) typeList_2);
                    intent.putExtra("fepro_id", formList.get(form - 1).fepro_id);// ref สำหรับ get ข้อมูลของ form 3
                    intent.putExtra("order", formList.get(form - 1).order);// ref สำหรับ get ข้อมูลของ form 3
                    intent.putExtra("header", formList.get(form - 1).header);// ref สำหรับ get ข้อมูลของ form 3
                    intent.putExtra("type", formList.get(form - 1).type);// ref สำหรับ get ข้อมูลของ form 3
                    intent.putExtra("form_name", formList.get(form - 1).header);// ref สำหรับ get ข้อมูลของ form 3
                    intent.putExtra("lock", formList.get(form - 1).lock);// ref สำหรับ get ข้อมูลของ form 3
                    intent.putExtra("form_count", form_count);// ref สำหรับ get ข้อมูลของ form 3
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    // The activity is finished so that going back does not return to this step.
                    finish();

                } else if (formList.get(form - 1).type.equals("2")) {
                    btn_next.setVisibility(View.VISIBLE);
                    int fepro_id = Integer.parseInt(formList.get(form - 1).fepro_id);
                    form_type4.setVisibility(View.GONE);
                    form_type2.setVisibility(View.VISIBLE);
                    form_type1.setVisibility(View.GONE);
                    form_type5.setVisibility(View.GONE);
                    form_type6.setVisibility(View.GONE);
                    form_type7.setVisibility(View.GONE);
                    form_type8.setVisibility(View.GONE);
                    form_type9.setVisibility(View.GONE);
                    header_type2.setText(form + "." + formList.get(form - 1).header);
                    if (formList.get(form - 1).lock.equals("1")) {
                        lock_type2.setText(" *");
                    } else {
                        lock_type2.setText("");
                    }
                } else if (formList.get(form - 1).type.equals("8")) {
                    btn_next.setVisibility(View.VISIBLE);
                    int fepro_id = Integer.parseInt(formList.get(form - 1).fepro_id);
                    form_type4.setVisibility(View.GONE);
                    form_type2.setVisibility(View.GONE);
                    form_type1.setVisibility(View.GONE);
                    form_type5.setVisibility(View.GONE);
                    form_type6.setVisibility(View.GONE);
                    form_type7.setVisibility(View.GONE);
                    form_type8.setVisibility(View.VISIBLE);
                    form_type9.setVisibility(View.GONE);
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int height = displayMetrics.heightPixels;
                    int width = displayMetrics.widthPixels;
                    // Screens narrower than 960 pixels stack the department dropdowns vertically
                    // instead of side by side.
                    if (width < 960) {
                        layout_dropwdown_department.setOrientation(LinearLayout.VERTICAL);
                    } else {
                        layout_dropwdown_department.setOrientation(LinearLayout.HORIZONTAL);
                    }
                    header_type8.setText(form + "." + formList.get(form - 1).header);
                    if (formList.get(form - 1).lock.equals("1")) {
                        lock_type2.setText(" *");
                    } else {
                        lock_type2.setText("");
                    }
                    originalKeyListener = edit_department.getKeyListener();
                    edit_department.setKeyListener(originalKeyListener);
                    edit_department.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(edit_department, InputMethodManager.SHOW_IMPLICIT);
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
                    setForm_event_place_list();
                } else if (formList.get(form - 1).type.equals("9")) {
                    edit_company.setText("");
                    form_type4.setVisibility(View.GONE);
                    form_type2.setVisibility(View.GONE);
                    form_type1.setVisibility(View.GONE);
                    form_type5.setVisibility(View.GONE);
                    form_type6.setVisibility(View.GONE);
                    form_type7.setVisibility(View.GONE);
                    form_type8.setVisibility(View.GONE);
                    form_type9.setVisibility(View.VISIBLE);
                    CRUD_txt ctd = new CRUD_txt(Form.this);
                    // json_form is replaced here by the config file contents, so any later read of
                    // it sees that data.
                    json_form = ctd.read_config();
                    JSONObject jsonObject_real = new JSONObject(json_form);
                    Log.d("PAME3333", "" + jsonObject_real);
                    JSONArray result9 = jsonObject_real.getJSONArray("form_event_place_list_type9");// ตั้งทั้งหมดใน form_event_place_list
                    Log.d("PAME3333", "" + result9);

                    List<String> name_province_arr = new ArrayList<>();
                    Log.d("PAME3333", "" + result9.length());
                    // Only entries for this step's fepro_id become suggestions.
                    for (int i = 0; i < result9.length(); i++) {
                        String _fepro_id = formList.get(form - 1).fepro_id;// ว่าฟอร์มหมายเลขอะไร
                        String header = formList.get(form - 1).header;
                        String fepro_id = "" + result9.getJSONObject(i).getString("fepro_id") + "";
                        Log.d("PAME3333", "header = " + header);
                        Log.d("PAME3333", "_fepro_id = " + _fepro_id);
                        Log.d("PAME3333", "fepro_id = " + fepro_id);
                        if (fepro_id.equals(_fepro_id)) {// ดูว่าตรงกับฟอร์มจริงใหม
                            name_province_arr.add("" + result9.getJSONObject(i).getString("data_in") + "");
                        }
                    }
                    // Suggestions start after one typed character.
                    final int thresholdCount = 1;
                    AutoCompleteAdapter adapter = new
                            AutoCompleteAdapter(
                            this, R.layout.item_province, android.R.id.text1, name_province_arr);
                    originalKeyListener = edit_company.getKeyListener();
                    edit_company.setKeyListener(originalKeyListener);
                    edit_company.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(edit_company, InputMethodManager.SHOW_IMPLICIT);
                    edit_company.setThreshold(thresholdCount);
                    edit_company.setAdapter(adapter);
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
                            hideKeyboard(Form.this);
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
                    btn_next.setVisibility(View.VISIBLE);
                    header_type9.setText(form + "." + formList.get(form - 1).header);
                    if (formList.get(form - 1).lock.equals("1")) {
                        lock_type9.setText(" *");
                    } else {
                        lock_type9.setText("");
                    }
                } else if (formList.get(form - 1).type.equals("1")) {
                    btn_next.setVisibility(View.VISIBLE);
                    // item takes whatever text is still in the field before the field is cleared
                    // for this step.
                    item = edittext_address.getText().toString();
                    edittext_address.setText("");
                    form_type4.setVisibility(View.GONE);
                    form_type2.setVisibility(View.GONE);
                    form_type1.setVisibility(View.VISIBLE);
                    form_type5.setVisibility(View.GONE);
                    form_type6.setVisibility(View.GONE);
                    form_type7.setVisibility(View.GONE);
                    form_type8.setVisibility(View.GONE);
                    form_type9.setVisibility(View.GONE);
                    header_type1.setText(form + "." + formList.get(form - 1).header);
                    if (formList.get(form - 1).lock.equals("1")) {
                        lock_type1.setText(" *");
                    } else {
                        lock_type1.setText("");
                    }
                    // keyboard_type "2" switches to voice input and "1" to a numeric keypad that
                    // accepts decimals. "0" and any other value give a multi-line text field with
                    // no enter action.
                    if (formList.get(form - 1).keyboard_type.equals("2")){
                        call_voice_lock();
                    }else if (formList.get(form - 1).keyboard_type.equals("1")){
                        edittext_address.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        edittext_address.setSelection(edittext_address.getText().length());
                        originalKeyListener = edittext_address.getKeyListener();
                        edittext_address.setKeyListener(originalKeyListener);
                        edittext_address.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(edittext_address, InputMethodManager.SHOW_IMPLICIT);
                    }else if (formList.get(form - 1).keyboard_type.equals("0")){ // ภาษา

                        edittext_address.setInputType(InputType.TYPE_CLASS_TEXT);


                        edittext_address.setSingleLine(false);
                        edittext_address.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);

                        edittext_address.setSelection(edittext_address.getText().length());
                        originalKeyListener = edittext_address.getKeyListener();
                        edittext_address.setKeyListener(originalKeyListener);
                        edittext_address.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(edittext_address, InputMethodManager.SHOW_IMPLICIT);

                    }else{
                        edittext_address.setInputType(InputType.TYPE_CLASS_TEXT);
                        edittext_address.setSingleLine(false);
                        edittext_address.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                        edittext_address.setSelection(edittext_address.getText().length());
                        originalKeyListener = edittext_address.getKeyListener();
                        edittext_address.setKeyListener(originalKeyListener);
                        edittext_address.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(edittext_address, InputMethodManager.SHOW_IMPLICIT);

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
                } else if (formList.get(form - 1).type.equals("5")) {
                    btn_next.setVisibility(View.VISIBLE);
                    // An empty number gives an empty answer. Otherwise the answer is the type-5
                    // choice and the number joined by "/", so "A" and "12" give "A/12".
                    if (edittext_number.getText().toString().equals("")) {
                        item = "";
                    } else {
                        item = text_item + "/" + edittext_number.getText().toString();
                    }
                    edittext_number.setText("");
                    form_type4.setVisibility(View.GONE);
                    form_type2.setVisibility(View.GONE);
                    form_type1.setVisibility(View.GONE);
                    form_type5.setVisibility(View.VISIBLE);
                    form_type6.setVisibility(View.GONE);
                    form_type7.setVisibility(View.GONE);
                    form_type8.setVisibility(View.GONE);
                    form_type9.setVisibility(View.GONE);
                    header_type5.setText(form + "." + formList.get(form - 1).header);
                    if (formList.get(form - 1).lock.equals("5")) {
                        lock_type5.setText(" *");
                    } else {
                        lock_type5.setText("");
                    }
                    if (formList.get(form - 1).keyboard_type.equals("2")){
                        call_voice_lock();
                    }else if (formList.get(form - 1).keyboard_type.equals("1")){
                        edittext_number.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        edittext_number.setSelection(edittext_number.getText().length());
                        lock_type5.setText(" *");
                        originalKeyListener2 = edittext_number.getKeyListener();
                        edittext_number.setKeyListener(originalKeyListener2);
                        edittext_number.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(edittext_number, InputMethodManager.SHOW_IMPLICIT);

                    }else if (formList.get(form - 1).keyboard_type.equals("0")){
                        edittext_number.setInputType(InputType.TYPE_CLASS_TEXT);
                        edittext_number.setSelection(edittext_number.getText().length());
                        lock_type5.setText(" *");
                        originalKeyListener2 = edittext_number.getKeyListener();
                        edittext_number.setKeyListener(originalKeyListener2);
                        edittext_number.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(edittext_number, InputMethodManager.SHOW_IMPLICIT);
                    }else{
                        edittext_number.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        edittext_number.setSelection(edittext_number.getText().length());
                        lock_type5.setText(" *");
                        originalKeyListener2 = edittext_number.getKeyListener();
                        edittext_number.setKeyListener(originalKeyListener2);
                        edittext_number.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(edittext_number, InputMethodManager.SHOW_IMPLICIT);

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

                } else if (formList.get(form - 1).type.equals("6")) {
                    form_type4.setVisibility(View.GONE);
                    form_type2.setVisibility(View.GONE);
                    form_type1.setVisibility(View.GONE);
                    form_type5.setVisibility(View.GONE);
                    form_type6.setVisibility(View.VISIBLE);
                    form_type7.setVisibility(View.GONE);
                    form_type8.setVisibility(View.GONE);
                    form_type9.setVisibility(View.GONE);
                    btn_next.setVisibility(View.GONE);
                    carBrandAdapter = new CarBrandAdapter(dataModels_z_car_brand, Form.this);
                    // The height is 380 pixels per brand, so 10 brands give 3800. The grid is then
                    // tall enough to show every row inside the enclosing ScrollView instead of
                    // scrolling on its own.
                    ViewGroup.LayoutParams params = listView.getLayoutParams();
                    params.height = (dataModels_z_car_brand.size() * 380);

                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int height = displayMetrics.heightPixels;
                    int width = displayMetrics.widthPixels;
                    // Narrow screens get three columns. Otherwise the column count set by the
                    // layout stays.
                    if (width < 960) {
                        listView.setNumColumns(3);
                    }

                    listView.setFocusable(false);
                    listView.setLayoutParams(params);
                    listView.requestLayout();
                    listView.setAdapter(carBrandAdapter);

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // Picking a brand answers the step at once and moves on. dd_id_type 0
                            // marks the answer as a brand rather than a list option.
                            item = dataModels_z_car_brand.get(i).getName();
                            dd_id_type = 0;
                            next("");
                        }
                    });
                    header_type6.setText(form + "." + formList.get(form - 1).header);
                    if (formList.get(form - 1).lock.equals("1")) {
                        lock_type6.setText(" *");
                        btn_skip_type6.setVisibility(View.GONE);

                    } else {
                        lock_type6.setText("");
                        btn_skip_type6.setVisibility(View.VISIBLE);
                    }
                } else if (formList.get(form - 1).type.equals("7")) {

                    // The plate number is prefilled from the stored "car_no_slot_number", which is
                    // empty when nothing was stored.
                    String car_no_slot_number = prefs.getString("car_no_slot_number", "");
                    edit_province.setText("");
                    edit_car_no.setText(car_no_slot_number);
                    edit_car_color.setText("");
                    // The answer joins plate, province and colour with "#". Province and colour
                    // were just cleared, so plate "AB123" gives "AB123##".
                    item = edit_car_no.getText().toString() + "#" + edit_province.getText().toString() + "#" + edit_car_color.getText().toString();

                    originalKeyListener = edit_car_no.getKeyListener();
                    edit_car_no.setKeyListener(originalKeyListener);
                    edit_car_no.requestFocus();

                    edit_car_no.setCursorVisible(true);
                    edit_car_no.setFocusable(true);
                    edit_car_no.setInputType(InputType.TYPE_CLASS_TEXT);

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(edit_car_no, InputMethodManager.SHOW_IMPLICIT);
                    // Places the cursor at the start of the prefilled plate.
                    edit_car_no.setSelection(0);

                    form_type4.setVisibility(View.GONE);
                    form_type2.setVisibility(View.GONE);
                    form_type1.setVisibility(View.GONE);
                    form_type5.setVisibility(View.GONE);
                    form_type6.setVisibility(View.GONE);
                    form_type7.setVisibility(View.VISIBLE);
                    form_type8.setVisibility(View.GONE);
                    form_type9.setVisibility(View.GONE);


                    // The province suggestions come from this fixed list, not from any config
                    // data.
                    String[] province = {"กระบี่", "กรุงเทพมหานคร", "กาญจนบุรี", "กาฬสินธุ์", "กำแพงเพชร", "ขอนแก่น", "จันทบุรี", "ฉะเชิงเทรา",
                            "ชลบุรี", "ชัยนาท", "ชัยภูมิ", "ชุมพร", "เชียงราย", "เชียงใหม่", "ตรัง", "ตราด", "ตาก", "นครนายก", "นครปฐม",
                            "นครพนม", "นครราชสีมา", "นครศรีธรรมราช", "นครสวรรค์", "นนทบุรี", "นราธิวาส", "น่าน", "บุรีรัมย์",
                            "ปทุมธานี", "ประจวบคีรีขันธ์", "ปราจีนบุรี", "ปัตตานี", "พะเยา", "พังงา", "พัทลุง", "พิจิตร",
                            "พิษณุโลก", "เพชรบุรี", "เพชรบูรณ์", "แพร่", "ภูเก็ต", "มหาสารคาม", "มุกดาหาร", "แม่ฮ่องสอน", "ยโสธร", "ยะลา",
                            "ร้อยเอ็ด", "ระนอง", "ระยอง", "ราชบุรี", "ลพบุรี", "ลำปาง", "ลำพูน", "เลย", "ศรีสะเกษ", "สกลนคร", "สงขลา",
                            "สตูล", "สมุทรปราการ", "สมุทรสงคราม", "สมุทรสาคร", "สระแก้ว", "สระบุรี", "สิงห์บุรี", "สุโขทัย",
                            "สุพรรณบุรี", "สุราษฎร์ธานี", "สุรินทร์", "หนองคาย", "หนองบัวลำภู", "อยุธยา", "อ่างทอง", "อำนาจเจริญ", "อุดรธานี",
                            "อุตรดิตถ์", "อุทัยธานี", "อุบลราชธานี", "เบตง"};
                    List<String> list = new ArrayList<>();
                    Collections.addAll(list, province);
                    AutoCompleteAdapter adapter = new
                            AutoCompleteAdapter(
                            this, R.layout.item_province, android.R.id.text1, list);
                    edit_province.setAdapter(adapter);

                    edit_province.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            edit_province.showDropDown();
                            return false;
                        }
                    });

                    edit_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            hideKeyboard(Form.this);
                        }
                    });

                    btn_next.setVisibility(View.VISIBLE);
                    header_type7.setText(form + "." + formList.get(form - 1).header);
                    if (formList.get(form - 1).lock.equals("1")) {
                        lock_type7.setText(" *");
                    } else {
                        lock_type7.setText("");
                    }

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
                }
            } else {// ไม่มี form ให้กรอก
                // With no steps defined, the form is skipped and PlaceCancel opens.
                Intent intent = new Intent(Form.this, PlaceCancel.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            }


        } catch (JSONException err) {
            // Malformed or incomplete JSON is only logged. The screen keeps whatever was set up
            // before the failure.
            Log.d("PAME555", "load_form() catch formList.size() = " + formList.size());
            Log.d("PAME555", err.toString());// แสดง err

        }
    }






}
