package com.quadetix.genone.pame.process_in;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.DisplayMetrics;
import android.util.Log;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.quadetix.genone.pame.CRUD_txt;
import com.quadetix.genone.pame.Config;
import com.quadetix.genone.pame.FormData_edit;
import com.quadetix.genone.pame.FormUpImage;
import com.quadetix.genone.pame.Form_messgae;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.adapter.AutoCompleteAdapter;
import com.quadetix.genone.pame.adapter.CarBrandAdapter;
import com.quadetix.genone.pame.camera_usb.FormUpImageUSB;
import com.quadetix.genone.pame.model.CarBrandModel;
import com.quadetix.genone.pame.model.FormModel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Form extends AppCompatActivity {
    String TAG = "Place1";

    /**
     * 1-based position of the current step in formList, so every lookup uses form - 1. Because the
     * field is static, one value is shared by all Form instances in the process.
     */
    static int form;
    private KeyListener originalKeyListener;
    private KeyListener originalKeyListener2;
    ArrayAdapter<String> adapter;
    private SpeechRecognizer speechRecognizer;

    TextView header_type1, header_type2, header_type4, header_type5, header_type6, header_type7, header_type8, header_type9;
    TextView lock_type1, lock_type2, lock_type4, lock_type5, lock_type6, lock_type7, lock_type8, lock_type9;
    LinearLayout form_type1, form_type2, form_type4, form_type5, form_type7, form_type8, form_type9, layout_dropwdown_department;
    ScrollView form_type6;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    EditText edittext_address, edittext_number, edit_car_no, edit_car_color;
    AutoCompleteTextView edit_company;//type9
    AutoCompleteTextView edit_province ,edit_department;
    ArrayList<FormModel> formList;
    CarBrandAdapter carBrandAdapter;
    GridView listView;
    ArrayList<CarBrandModel> dataModels_z_car_brand;
    Button btn_skip_type4 , btn_skip_type6;
    RelativeLayout btn_next;
    String item = "", json_form, place_id;
    String item8_1 = "", item8_2 = "", iod_id,in_datetime,print,process;
    String text_item;
    /**
     * form_count is the number of steps. When form equals it, next() treats the current step as
     * the last one and builds the final record. dd_id_type is appended as text alongside each
     * answer.
     */
    int form_count, dd_id_type = 0;
    private String offline_iod_id;
    int lock = 0;
    /**
     * These six lists are parallel: entry i of each belongs to the same answered step, so they
     * must always be appended together and in the same order.
     */
    List<String> itemList_2 = new ArrayList<>();
    List<String> orderList_2 = new ArrayList<>();
    List<String> fepl_idList_2 = new ArrayList<>();
    List<String> dd_id_type_2 = new ArrayList<>();
    List<String> headerList_2 = new ArrayList<>();
    List<String> typeList_2 = new ArrayList<>();


    /**
     * Validates and records the current step. It then shows the next step, hands off to the image
     * screen, or, after the last step, stores the whole record and opens the follow-up screen.
     * type5_text_item is passed to checkForm and, for a type 7 step, replaces the assembled car
     * text. A form value of 0 or past the end of formList throws at get() and ends in the outer
     * catch.
     */
    private void next(String type5_text_item) {
        try {
            // checkForm returning true means the input is not accepted. The dialog only informs,
            // and form, item and the lists stay unchanged so the same step can be retried.
            if (checkForm(type5_text_item)) {
                SweetAlertDialog pDialog = new SweetAlertDialog(Form.this, SweetAlertDialog.ERROR_TYPE);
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

            } else {
                // Only below API 28: a new recognizer is created and then at once cancelled and
                // destroyed.
                if (Build.VERSION.SDK_INT < 28) {
                    speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
                    // ยกเลิกการ ฟังเสียง
                    speechRecognizer.cancel();
                    speechRecognizer.destroy();
                }
                // A type 3 step is answered on another screen, so nothing is appended to the lists
                // here. The answers so far and this step's fields travel in the intent, and this
                // activity finishes.
                if (formList.get(form - 1).type.equals("3")) {

                    CRUD_txt crud_txt = new CRUD_txt(Form.this);
                    String cam_form = crud_txt.read_cam_form();

                    // The old camera product name is removed first, so the non-USB path never sees
                    // a value left over from an earlier step.
                    editor.remove("cam_product_name").commit();
                    Intent intent;
                    // "1" from read_cam_form selects the USB camera screen, which also gets the
                    // product name through preferences.
                    if (cam_form.equals("1")) {
                        editor.putString("cam_product_name", formList.get(form - 1).getCam_product_name());
                        editor.commit();
                        intent = new Intent(Form.this, FormUpImageUSB.class);
                    } else {
                        intent = new Intent(Form.this, FormUpImage.class);
                    }
                    // The casts hold because each list is created as an ArrayList.
                    intent.putStringArrayListExtra("itemList_2", (ArrayList<String>) itemList_2);
                    intent.putStringArrayListExtra("fepl_idList_2", (ArrayList<String>) fepl_idList_2);
                    intent.putStringArrayListExtra("dd_id_type_2", (ArrayList<String>) dd_id_type_2);
                    intent.putStringArrayListExtra("orderList_2", (ArrayList<String>) orderList_2);
                    intent.putStringArrayListExtra("headerList_2", (ArrayList<String>) headerList_2);
                    intent.putStringArrayListExtra("typeList_2", (ArrayList<String>) typeList_2);
                    intent.putExtra("fepro_id", formList.get(form - 1).fepro_id);
                    intent.putExtra("order", formList.get(form - 1).order);
                    intent.putExtra("header", formList.get(form - 1).header);
                    intent.putExtra("type", formList.get(form - 1).type);
                    intent.putExtra("form_name", formList.get(form - 1).header);
                    intent.putExtra("lock", formList.get(form - 1).lock);
                    intent.putExtra("form_count", form_count);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();
                } else {
                    // Hides the soft keyboard before the answer is read and the view changes.
                    InputMethodManager imm3 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    View view = getWindow().getDecorView();
                    if (view != null) {
                        imm3.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                    }
                    // Builds item for the current step. Types without a branch here (such as 2, 4
                    // and 6) keep whatever item and dd_id_type were set before next() was called,
                    // e.g. by the car brand grid.
                    if (formList.get(form - 1).type.equals("1")) {
                        item = edittext_address.getText().toString();
                        dd_id_type = 0;
                    } else if (formList.get(form - 1).type.equals("5")) {
                        // Example: text_item "A" and number "12" give "A/12". An empty number
                        // gives "" rather than "A/".
                        if (edittext_number.getText().toString().equals("")) {
                            item = "";
                        } else {
                            item = text_item + "/" + edittext_number.getText().toString();
                        }
                        dd_id_type = 0;
                    }else if (formList.get(form - 1).type.equals("7")) {
                        // Three fields are joined with "#": "1234", "X" and "red" give
                        // "1234#X#red". Empty fields still keep their separators, as in "1234##".
                        if(type5_text_item.equals("")){
                            item = edit_car_no.getText().toString() + "#" + edit_province.getText().toString() + "#" + edit_car_color.getText().toString();
                        }else {
                            item = type5_text_item;
                        }
                        dd_id_type = 0;
                    }else if (formList.get(form - 1).type.equals("8")) {
                        item8_2 = edit_department.getText().toString();
                        // With no contact entered, a fallback is built from the part of the header
                        // after the first "-": header "A-B" gives "ไม่มี" followed by "B". A
                        // second part of "#" gives a fixed text. A header without "-" throws at
                        // get(1) and takes the catch branch's fixed text.
                        if (item8_2.equals("")) {
                            try{
                                List<String> items = Arrays.asList(formList.get(form-1).header.split("-"));
                                if(items.get(1).equals("#")){
                                    item8_2 = "ไม่มีข้อมูล";
                                }else {
                                    item8_2 = "ไม่มี"+items.get(1);
                                }
                            }catch (Exception e){
                                item8_2 = "ไม่มีชื่อผู้ติดต่อ";
                            }
                        }
                        // Example: item8_1 "X" and department "Y" give "X#Y".
                        item = item8_1 + "#" + item8_2;
                    }else if (formList.get(form - 1).type.equals("9")) {
                        if (edit_company.getText().toString().equals("")) {
                            item = "";
                        } else {
                            item = edit_company.getText().toString();
                        }
                        dd_id_type = 0;
                    }
                    // All six appends happen together so the lists keep the same length.
                    itemList_2.add(item);
                    fepl_idList_2.add(formList.get(form - 1).fepro_id);
                    dd_id_type_2.add(dd_id_type + "");
                    orderList_2.add(formList.get(form - 1).order);
                    headerList_2.add(formList.get(form - 1).header);
                    typeList_2.add(formList.get(form - 1).type);

                    // Last step: the lists are flattened into one JSON object with indexed keys.
                    // Two answers give "itemList_2[0]", "itemList_2[1]" and "listsize" 2. The loop
                    // always runs at least once because an answer was appended just above.
                    if (form_count == form) {
                        JSONObject jsonObject = new JSONObject();
                        for (int i = 0; i < itemList_2.size(); i++) {
                            try {
                                // The shared fields are rewritten on every pass with the same
                                // values.
                                jsonObject.put("listsize",itemList_2.size());
                                jsonObject.put("itemList_2[" + i + "]", itemList_2.get(i));
                                jsonObject.put("fepl_idList_2[" + i + "]", fepl_idList_2.get(i));
                                jsonObject.put("dd_id_type_2[" + i + "]", dd_id_type_2.get(i));
                                jsonObject.put("orderList_2[" + i + "]", orderList_2.get(i));
                                jsonObject.put("headerList_2[" + i + "]", headerList_2.get(i));
                                jsonObject.put("typeList_2[" + i + "]", typeList_2.get(i));
                                jsonObject.put("iod_id", iod_id);
                                jsonObject.put("place_id", place_id);
                                jsonObject.put("in_datetime", in_datetime);
                                Config config = new Config(Form.this);
                                String PrinterBrand = config.getPrinterBrand(Form.this);
                                jsonObject.put("printer_brand", PrinterBrand);
                                jsonObject.put("print", print);
                                jsonObject.put("process", process);
                            } catch (JSONException exception) {

                            }
                        }
                        String offline_iod_id = prefs.getString("offline_iod_id", "");
                        Log.d(TAG, offline_iod_id + " offline_iod_id");
                        Log.d("LOL", jsonObject + "");
                        // commit() writes synchronously, so form_data is stored before the
                        // CRUD_txt inserts run and the next activity starts.
                        editor.remove("form_data").commit();
                        editor.putString("form_data", jsonObject + "");
                        editor.commit();
                        CRUD_txt c = new CRUD_txt(Form.this);
                        c.insert_type_card_txt();
                        c.insert_type_card_form_data_session();
                        CRUD_txt c_message = new CRUD_txt(Form.this);
                        // read_home returns "error", "not_found" or a JSON text. The first two and
                        // any parse failure all lead to FormData_edit.
                        String config_message = c_message.read_home();
                        Intent intent ;


                        int check_type = 0;
                        if (config_message.equals("error")) {
                            intent = new Intent(Form.this, FormData_edit.class);
                        } else if(config_message.equals("not_found")) {

                            intent = new Intent(Form.this, FormData_edit.class);
                        } else {
                            try {
                                JSONObject jsonObject_message = new JSONObject(config_message);
                                String type_goto = "" + jsonObject_message.get("message");
                                JSONArray result = jsonObject_message.getJSONArray("form_event_place");
                                for (int i = 0; i < result.length(); i++) {
                                    String type = result.getJSONObject(i).getString("type");
                                    String enable_disable = result.getJSONObject(i).getString("enable_disable");
                                    Log.d("form_event_place", "type=" + type + ", enable_disable=" + enable_disable);
                                    // Counts entries of type "5" whose enable_disable is "1".
                                    if (type.equals("5")) {
                                        if (enable_disable.equals("1")) {
                                            check_type++;
                                        }
                                    }
                                }
                                // Form_messgae opens only when message is "1" and no type 5 entry
                                // is enabled. Every other case goes to FormData_edit.
                                if (type_goto.equals("1")) {
                                    if (check_type == 0) {
                                        intent = new Intent(Form.this, Form_messgae.class);
                                    } else {
                                        intent = new Intent(Form.this, FormData_edit.class);
                                    }
                                } else {
                                    intent = new Intent(Form.this, FormData_edit.class);
                                }
                            } catch (Exception e) {
                                intent = new Intent(Form.this, FormData_edit.class);
                            }
                        }

                        // Unlike the type 3 hand-off, this path does not call finish().
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    } else {
                        // Moves to the next step and stores it under "form", and commit() writes
                        // at once. From here on, formList.get(form - 1) refers to the new step.
                        form++;
                        Log.d("PAME555", "727 form = " + form);
                        editor.putInt("form", form).commit();
                        Log.d("PAME555", "733 form = " + form);
                        // Each branch below shows exactly one form_typeN layout and hides the
                        // others. The header reads as position and title: step 3 titled "Car"
                        // shows "3.Car".
                        if (formList.get(form - 1).type.equals("4")) {
                            // The parsed value is not used, but a non-numeric fepro_id still
                            // throws here and lands in the outer catch.
                            int fepro_id = Integer.parseInt(formList.get(form - 1).fepro_id);

                            form_type4.setVisibility(View.VISIBLE);
                            form_type2.setVisibility(View.GONE);
                            form_type1.setVisibility(View.GONE);
                            form_type5.setVisibility(View.GONE);
                            form_type6.setVisibility(View.GONE);
                            form_type7.setVisibility(View.GONE);
                            form_type8.setVisibility(View.GONE);
                            form_type9.setVisibility(View.GONE);
                            header_type4.setText(form + "." + formList.get(form - 1).header);
                            // lock "1" marks the step as required with " *" and hides the skip
                            // button, so only a choice can advance it.
                            if (formList.get(form - 1).lock.equals("1")) {
                                lock_type4.setText(" *");
                                btn_skip_type4.setVisibility(View.GONE);
                            } else {
                                lock_type4.setText("");
                                btn_skip_type4.setVisibility(View.VISIBLE);
                            }
                            // There is no Next button for type 4; answers come through the buttons
                            // built by setDynamicBtn.
                            btn_next.setVisibility(View.GONE);
                            setForm_event_place_list();
                            setDynamicBtn();

                        } else if (formList.get(form - 1).type.equals("3")) {
                            btn_next.setVisibility(View.VISIBLE);
                            CRUD_txt crud_txt = new CRUD_txt(Form.this);
                            String cam_form = crud_txt.read_cam_form();

                            editor.remove("cam_product_name").commit();
                            Intent intent;
                            if (cam_form.equals("1")) {
                                editor.putString("cam_product_name", formList.get(form - 1).getCam_product_name());
                                editor.commit();
                                intent = new Intent(Form.this, FormUpImageUSB.class);
                            } else {
                                intent = new Intent(Form.this, FormUpImage.class);
                            }
                            intent.putStringArrayListExtra("itemList_2", (ArrayList<String>) itemList_2);
                            intent.putStringArrayListExtra("fepl_idList_2", (ArrayList<String>) fepl_idList_2);
                            intent.putStringArrayListExtra("dd_id_type_2", (ArrayList<String>) dd_id_type_2);
                            intent.putStringArrayListExtra("orderList_2", (ArrayList<String>) orderList_2);
                            intent.putStringArrayListExtra("headerList_2", (ArrayList<String>) headerList_2);
                            intent.putStringArrayListExtra("typeList_2", (ArrayList<String>) typeList_2);
                            intent.putExtra("fepro_id", formList.get(form - 1).fepro_id);
                            intent.putExtra("order", formList.get(form - 1).order);
                            intent.putExtra("header", formList.get(form - 1).header);
                            intent.putExtra("type", formList.get(form - 1).type);
                            intent.putExtra("form_name", formList.get(form - 1).header);
                            intent.putExtra("lock", formList.get(form - 1).lock);
                            intent.putExtra("form_count", form_count);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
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
                            setForm_event_place_list();
                        }else if (formList.get(form - 1).type.equals("8")) {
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
                            DisplayMetrics displaymetrics = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                            int height = displaymetrics.heightPixels;
                            int width = displaymetrics.widthPixels;
                            // Screens narrower than 960 pixels stack the department controls
                            // vertically.
                            if(width < 960){
                                layout_dropwdown_department.setOrientation(LinearLayout.VERTICAL);
                            }else {
                                layout_dropwdown_department.setOrientation(LinearLayout.HORIZONTAL);
                            }
                            header_type8.setText(form + "." + formList.get(form - 1).header);
                            if (formList.get(form - 1).lock.equals("1")) {
                                lock_type8.setText(" *");
                            } else {
                                lock_type8.setText("");
                            }
                            // Re-applies the field's own key listener and keeps it in
                            // originalKeyListener.
                            originalKeyListener = edit_department.getKeyListener();
                            edit_department.setKeyListener(originalKeyListener);
                            edit_department.requestFocus();
                            // Show the keyboard
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(edit_department, InputMethodManager.SHOW_IMPLICIT);
                            // Each time a step of this type is shown, another empty watcher is
                            // added to the same field.
                            edit_department.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                }
                            });
                            setForm_event_place_list();
                        }else if (formList.get(form - 1).type.equals("9")) {
                            // Cleared so the answer from an earlier type 9 step does not show up
                            // as the default.
                            edit_company.setText("");

                            form_type4.setVisibility(View.GONE);
                            form_type2.setVisibility(View.GONE);
                            form_type1.setVisibility(View.GONE);
                            form_type5.setVisibility(View.GONE);
                            form_type6.setVisibility(View.GONE);
                            form_type7.setVisibility(View.GONE);
                            form_type8.setVisibility(View.GONE);
                            form_type9.setVisibility(View.VISIBLE);
                            CRUD_txt crud_txt = new CRUD_txt(Form.this);
                            // A missing or unparsable "form_event_place_list_type9" throws and
                            // ends in the outer catch.
                            json_form = crud_txt.read_config();
                            JSONObject _jsonObject = new JSONObject(json_form);
                            Log.d("PAME3333", _jsonObject + "");
                            JSONArray result9 = _jsonObject.getJSONArray("form_event_place_list_type9");
                            Log.d("PAME3333", result9 + "");
                            List<String> wordList = new ArrayList<String>();
                            Log.d("PAME3333", result9.length() + "");
                            for (int i9 = 0; i9 < result9.length(); i9++) {
                                String _fepro_id = formList.get(form - 1).fepro_id;
                                String header = formList.get(form - 1).header;
                                String fepro_id = result9.getJSONObject(i9).getString("fepro_id") + "";
                                Log.d("PAME3333", "header = " + header);
                                Log.d("PAME3333", "_fepro_id = " + _fepro_id);
                                Log.d("PAME3333", "fepro_id = " + fepro_id);
                                // Only suggestions whose fepro_id equals the current step's are
                                // offered, compared as text.
                                if (fepro_id.equals(_fepro_id)) {
                                    wordList.add(result9.getJSONObject(i9).getString("data_in") + "");
                                }
                            }
                            AutoCompleteAdapter adapter = new AutoCompleteAdapter(Form.this, R.layout.item_province, android.R.id.text1, wordList);
                            originalKeyListener = edit_company.getKeyListener();
                            edit_company.setKeyListener(originalKeyListener);
                            edit_company.requestFocus();
                            // Show the keyboard
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(edit_company, InputMethodManager.SHOW_IMPLICIT);

                            edit_company.setThreshold(1); //will start working from first character
                            edit_company.setAdapter(adapter);//setting the adapter data into the AutoCompleteTextView
                            edit_company.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    // Returns false so the field still receives the touch for
                                    // focus and cursor placement after the list opens.
                                    edit_company.showDropDown();
                                    return false;
                                }
                            });
                            edit_company.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    hideKeyboard(Form.this);
                                }
                            });

                            edit_company.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                }
                            });
                            btn_next.setVisibility(View.VISIBLE);
                            header_type9.setText(form + "." + formList.get(form - 1).header);
                            if (formList.get(form - 1).lock.equals("1")) {
                                lock_type9.setText(" *");
                            } else {
                                lock_type9.setText("");
                            }

                        }else if (formList.get(form - 1).type.equals("1")) {
                            btn_next.setVisibility(View.VISIBLE);
                            // Captures the address field before clearing it for the new step. The
                            // answer is read from the field again when this step is submitted.
                            item = edittext_address.getText().toString();
                            edittext_address.setText("");
                            form_type4.setVisibility(View.GONE);
                            form_type2.setVisibility(View.GONE);
                            form_type5.setVisibility(View.GONE);
                            form_type1.setVisibility(View.VISIBLE);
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

                            // keyboard_type "2" uses voice input, "1" a decimal number pad, and
                            // "0" or any other value multi-line text.
                            if (formList.get(form - 1).keyboard_type.equals("2")) {
                                call_voice_lock();
                            }else if (formList.get(form - 1).keyboard_type.equals("1")) {
                                edittext_address.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                                edittext_address.setSelection(edittext_address.getText().length());
                                originalKeyListener = edittext_address.getKeyListener();
                                edittext_address.setKeyListener(originalKeyListener);
                                edittext_address.requestFocus();
                                // Show the keyboard
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(edittext_address, InputMethodManager.SHOW_IMPLICIT);
                            } else if(formList.get(form-1).keyboard_type.equals("0")) {
                                edittext_address.setInputType(InputType.TYPE_CLASS_TEXT);
                                edittext_address.setSingleLine(false);
                                edittext_address.setImeOptions(0x40000000); // Apply the flag to show Enter button
                                edittext_address.setSelection(edittext_address.getText().length());
                                originalKeyListener = edittext_address.getKeyListener();
                                edittext_address.setKeyListener(originalKeyListener);
                                edittext_address.requestFocus();
                                // Show the keyboard
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(edittext_address, InputMethodManager.SHOW_IMPLICIT);
                            }else {
                                edittext_address.setInputType(InputType.TYPE_CLASS_TEXT);
                                edittext_address.setSingleLine(false);
                                edittext_address.setImeOptions(0x40000000); // Apply the flag to show Enter button
                                edittext_address.setSelection(edittext_address.getText().length());
                                originalKeyListener = edittext_address.getKeyListener();
                                edittext_address.setKeyListener(originalKeyListener);
                                edittext_address.requestFocus();
                                // Show the keyboard
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(edittext_address, InputMethodManager.SHOW_IMPLICIT);
                            }
                            edittext_address.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                }
                            });
                            setForm_event_place_list();
                        } else if (formList.get(form - 1).type.equals("5")) {
                            btn_next.setVisibility(View.VISIBLE);
                            if (edittext_number.getText().toString().equals("")) {
                                item = "";
                            } else if (edittext_number.getText().toString().equals("")) {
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

                            if (formList.get(form - 1).keyboard_type.equals("2")) {
                                call_voice_lock();
                            }
                           else if (formList.get(form - 1).keyboard_type.equals("1")) {//numeric
                                edittext_number.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
                                edittext_number.setSelection(edittext_number.getText().length());
                                lock_type5.setText(" *");
                                originalKeyListener2 = edittext_number.getKeyListener();
                                edittext_number.setKeyListener(originalKeyListener2);
                                edittext_number.requestFocus();
                                // Show the keyboard
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(edittext_number, InputMethodManager.SHOW_IMPLICIT);
                            }else if (formList.get(form - 1).keyboard_type.equals("0")) {//alpha

                                edittext_number.setInputType(InputType.TYPE_CLASS_TEXT);
                                edittext_number.setSelection(edittext_number.getText().length());
                                lock_type5.setText(" *");
                                originalKeyListener2 = edittext_number.getKeyListener();
                                edittext_number.setKeyListener(originalKeyListener2);
                                edittext_number.requestFocus();
                                // Show the keyboard
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(edittext_number, InputMethodManager.SHOW_IMPLICIT);
                            }else {
                                edittext_number.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                                edittext_number.setSelection(edittext_number.getText().length());
                                lock_type5.setText(" *");
                                originalKeyListener2 = edittext_number.getKeyListener();
                                edittext_number.setKeyListener(originalKeyListener2);
                                edittext_number.requestFocus();
                                // Show the keyboard
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(edittext_number, InputMethodManager.SHOW_IMPLICIT);
                            }

                            edittext_number.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                }
                            });
                            setForm_event_place_list();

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
                            ViewGroup.LayoutParams params = listView.getLayoutParams();
                            // Height grows by 380 pixels per brand: 12 brands give 4560 pixels.
                            params.height = dataModels_z_car_brand.size() * 380;

                            DisplayMetrics displaymetrics = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                            int height = displaymetrics.heightPixels;
                            int width = displaymetrics.widthPixels;
                            // Below 960 pixels wide the grid uses 3 columns; otherwise the column
                            // count from the layout stays.
                            if(width < 960){
                                listView.setNumColumns(3);
                            }
                            listView.setFocusable(false);
                            listView.setLayoutParams(params);
                            listView.requestLayout();
                            listView.setAdapter(carBrandAdapter);

                            // A brand tap records the brand name as item and calls next("")
                            // directly, which validates and advances as if Next were pressed.
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                                    item = dataModels_z_car_brand.get(position).getName();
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
                            // The car number starts from the stored "car_no_slot_number"; province
                            // and colour start empty.
                            String car_no_slot_number = prefs.getString("car_no_slot_number", "");
                            edit_province.setText("");
                            edit_car_no.setText(car_no_slot_number);
                            edit_car_color.setText("");
                            // item is assembled from the freshly set fields, so a stored number
                            // "1234" gives "1234##".
                            item = edit_car_no.getText().toString() + "#" + edit_province.getText().toString() + "#" + edit_car_color.getText().toString();
                            originalKeyListener = edit_car_no.getKeyListener();
                            edit_car_no.setKeyListener(originalKeyListener);
                            edit_car_no.requestFocus();
                            edit_car_no.setCursorVisible(true);
                            edit_car_no.setFocusable(true);
                            edit_car_no.setInputType(InputType.TYPE_CLASS_TEXT);
                            // Show the keyboard
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(edit_car_no, InputMethodManager.SHOW_IMPLICIT);
                            // Puts the cursor at the start of the prefilled number.
                            edit_car_no.setSelection(0);
                            edit_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    hideKeyboard(Form.this);
                                }
                            });

                            form_type4.setVisibility(View.GONE);
                            form_type2.setVisibility(View.GONE);
                            form_type1.setVisibility(View.GONE);
                            form_type5.setVisibility(View.GONE);
                            form_type6.setVisibility(View.GONE);
                            form_type7.setVisibility(View.VISIBLE);
                            form_type8.setVisibility(View.GONE);
                            form_type9.setVisibility(View.GONE);
                            // Fixed suggestion list of Thai place names for edit_province.
                            String[] languages = {
                                    "กระบี่","กรุงเทพมหานคร","กาญจนบุรี","กาฬสินธุ์","กำแพงเพชร","ขอนแก่น","จันทบุรี","ฉะเชิงเทรา","ชลบุรี",
                                    "ชัยนาท","ชัยภูมิ","ชุมพร", "เชียงราย", "เชียงใหม่", "ตรัง", "ตราด", "ตาก", "นครนายก", "นครปฐม",
                                    "นครพนม", "นครราชสีมา", "นครศรีธรรมราช", "นครสวรรค์", "นนทบุรี", "นราธิวาส", "น่าน", "บุรีรัมย์",
                                    "ปทุมธานี", "ประจวบคีรีขันธ์", "ปราจีนบุรี", "ปัตตานี", "พะเยา", "พังงา", "พัทลุง", "พิจิตร",
                                    "พิษณุโลก", "เพชรบุรี", "เพชรบูรณ์", "แพร่", "ภูเก็ต", "มหาสารคาม", "มุกดาหาร", "แม่ฮ่องสอน",
                                    "ยโสธร", "ยะลา", "ร้อยเอ็ด", "ระนอง", "ระยอง", "ราชบุรี", "ลพบุรี", "ลำปาง", "ลำพูน", "เลย",
                                    "ศรีสะเกษ", "สกลนคร", "สงขลา", "สตูล", "สมุทรปราการ", "สมุทรสงคราม", "สมุทรสาคร", "สระแก้ว",
                                    "สระบุรี", "สิงห์บุรี", "สุโขทัย", "สุพรรณบุรี", "สุราษฎร์ธานี", "สุรินทร์", "หนองคาย", "หนองบัวลำภู",
                                    "อยุธยา", "อ่างทอง", "อำนาจเจริญ", "อุดรธานี", "อุตรดิตถ์", "อุทัยธานี", "อุบลราชธานี", "เบตง"
                            };
                            List<String> wordList = new ArrayList<String>();
                            Collections.addAll(wordList, languages);
                            AutoCompleteAdapter adapter = new AutoCompleteAdapter(Form.this, R.layout.item_province, android.R.id.text1, wordList);

                            edit_province.setAdapter(adapter);
                            edit_province.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    edit_province.showDropDown();
                                    return false;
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
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                }
                            });
                            edit_car_color.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                }
                            });
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception above, including index, JSON and number parsing errors, is reported
            // through popup_cancel. A step already advanced by form++ and committed stays
            // advanced.
            Log.d("PAME555", e.toString());
            popup_cancel(e + ", next() line 978");
        }
    }
}
