package com.quadetix.genone.pame;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.quadetix.genone.pame.adapter.AutoCompleteAdapter;
import com.quadetix.genone.pame.model.FormModel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that shows a configurable form. Each field's views live in per-type lists, and every
 * list is indexed by the field's order minus one.
 */
public class OnePageActivity extends AppCompatActivity {

    /**
     * A value of 1 selects the two-column placement between container_l2 and container_l3; any
     * other value uses container.
     */
    int layout_l = 1;
    /**
     * Saved value for each field at index order - 1. setDataType7 and setDataType8 treat an empty
     * string as no value.
     */
    List<String> itemList = new ArrayList<>();
    ViewGroup container_l2;
    ViewGroup container_l3;
    ViewGroup container;
    List<TextView> lock_type1 = new ArrayList<>();
    List<EditText> edittext_type1 = new ArrayList<>();
    List<Spinner> spinner_type2 = new ArrayList<>();
    List<Button> btn_type3 = new ArrayList<>();
    List<ImageView> img_type3 = new ArrayList<>();
    List<Button> btn_type4 = new ArrayList<>();
    List<EditText> edittext_type4 = new ArrayList<>();
    List<EditText> edittext_type5 = new ArrayList<>();
    List<Spinner> spinner_type5 = new ArrayList<>();
    List<Button> btn_type6 = new ArrayList<>();
    List<EditText> edittext_type6 = new ArrayList<>();
    List<EditText> edit_car_no = new ArrayList<>();
    List<AutoCompleteTextView> edit_province = new ArrayList<>();
    List<EditText> edit_car_color = new ArrayList<>();
    List<Button> btn_no_car_no = new ArrayList<>();
    List<View> form_type8 = new ArrayList<>();
    List<TextView> header_type8 = new ArrayList<>();
    List<TextView> lock_type8 = new ArrayList<>();
    List<Spinner> spinner_type8 = new ArrayList<>();
    List<AutoCompleteTextView> edittext_type8 = new ArrayList<>();
    List<View> form_type9 = new ArrayList<>();
    List<TextView> header_type9 = new ArrayList<>();
    List<TextView> lock_type9 = new ArrayList<>();
    List<AutoCompleteTextView> edittext_type9 = new ArrayList<>();
    ArrayList<FormModel> formList = new ArrayList<>();
    private void setDataToOrder13() {

        // Every entry is parsed, not only the order-13 one. A non-numeric type, order, enable,
        // lock or fepro_id in any entry throws NumberFormatException and ends the loop.
        for (int i = 0; i < formList.size(); i++) {
            String form_header = formList.get(i).getHeader();
            int form_type = Integer.parseInt(formList.get(i).getType());
            int form_order = Integer.parseInt(formList.get(i).getOrder());
            // The result is unused, but the parse still throws on a non-numeric value.
            Integer.parseInt(formList.get(i).getEnable_disable());
            int form_lock = Integer.parseInt(formList.get(i).getLock());
            int form_fepro_id = Integer.parseInt(formList.get(i).getFepro_id());
            // Only the order-13 entry is applied. The view lists and itemList are indexed by order
            // - 1, so each list needs at least 13 entries, and index 12 is used here.
            if(form_order == 13){
                int position = form_order - 1;
                    if (form_type == 1) {
                        EditText editText = edittext_type1.get(form_order-1);
                        setDataType1(position,editText);
                    }else if (form_type == 2) {
                        Spinner spinner = spinner_type2.get(form_order-1);
                        setDataType2(form_type,form_order,position,spinner);
                    }else if (form_type == 3) {
                        ImageView imageView = img_type3.get(form_order-1);
                        Button btn = btn_type3.get(form_order-1);
                        // setDataType3 receives i, the index in formList, rather than position.
                        setDataType3(i,imageView,btn,form_order,form_type,form_header,form_lock,form_fepro_id);
                    }else if (form_type == 4) {
                        EditText editText = edittext_type4.get(form_order-1);
                        Button btn = btn_type4.get(form_order-1);
                        setDataType4(position,editText,btn);
                    }else if (form_type == 5) {
                        Spinner spinner = spinner_type5.get(form_order-1);
                        EditText editText = edittext_type5.get(form_order-1);
                        setDataType5(form_order,position,spinner,editText);
                    }else if (form_type == 6) {
                        EditText editText = edittext_type6.get(form_order-1);
                        Button btn = btn_type6.get(form_order-1);
                        setDataType6(position,editText,btn);
                    }else if (form_type == 7) {
                        EditText edit_car_no, edit_car_no3;
                        AutoCompleteTextView edit_province;
                        edit_car_no = this.edit_car_no.get(form_order-1);
                        edit_province = this.edit_province.get(form_order-1);
                        edit_car_no3 = this.edit_car_color.get(form_order-1);
                        Button btn = btn_no_car_no.get(form_order-1);
                        setDataType7(position,edit_car_no,edit_province,edit_car_no3,btn);
                    }else if (form_type == 8) {
                        Spinner spinner_department = spinner_type8.get(form_order-1);
                        EditText edit_department = edittext_type8.get(form_order-1);
                        setDataType8(form_order,position,spinner_department,edit_department);
                    }else if (form_type == 9) {
                        AutoCompleteTextView edit_company = edittext_type9.get(form_order-1);
                        setDataType9(position,edit_company);
                    }

            }
        }
    }
    /**
     * Same as setDataToOrder13, but for order 14 (index 13).
     */
    private void setDataToOrder14() {

        for (int i = 0; i < formList.size(); i++) {
            String form_header = formList.get(i).getHeader();
            int form_type = Integer.parseInt(formList.get(i).getType());
            int form_order = Integer.parseInt(formList.get(i).getOrder());
            Integer.parseInt(formList.get(i).getEnable_disable());
            int form_lock = Integer.parseInt(formList.get(i).getLock());
            int form_fepro_id = Integer.parseInt(formList.get(i).getFepro_id());
            if(form_order == 14){
                int position = form_order - 1;
                if (form_type == 1) {
                    EditText editText = edittext_type1.get(form_order-1);
                    setDataType1(position,editText);
                }else if (form_type == 2) {
                    Spinner spinner = spinner_type2.get(form_order-1);
                    setDataType2(form_type,form_order,position,spinner);
                }else if (form_type == 3) {
                    ImageView imageView = img_type3.get(form_order-1);
                    Button btn = btn_type3.get(form_order-1);
                    setDataType3(i,imageView,btn,form_order,form_type,form_header,form_lock,form_fepro_id);
                }else if (form_type == 4) {
                    EditText editText = edittext_type4.get(form_order-1);
                    Button btn = btn_type4.get(form_order-1);
                    setDataType4(position,editText,btn);
                }else if (form_type == 5) {
                    Spinner spinner = spinner_type5.get(form_order-1);
                    EditText editText = edittext_type5.get(form_order-1);
                    setDataType5(form_order,position,spinner,editText);
                }else if (form_type == 6) {
                    EditText editText = edittext_type6.get(form_order-1);
                    Button btn = btn_type6.get(form_order-1);
                    setDataType6(position,editText,btn);
                }else if (form_type == 7) {
                    EditText edit_car_no, edit_car_no3;
                    AutoCompleteTextView edit_province;
                    edit_car_no = this.edit_car_no.get(form_order-1);
                    edit_province = this.edit_province.get(form_order-1);
                    edit_car_no3 = this.edit_car_color.get(form_order-1);
                    Button btn = btn_no_car_no.get(form_order-1);
                    setDataType7(position,edit_car_no,edit_province,edit_car_no3,btn);
                }else if (form_type == 8) {
                    Spinner spinner_department = spinner_type8.get(form_order-1);
                    EditText edit_department = edittext_type8.get(form_order-1);
                    setDataType8(form_order,position,spinner_department,edit_department);
                }else if (form_type == 9) {
                    AutoCompleteTextView edit_company = edittext_type9.get(form_order-1);
                    setDataType9(position,edit_company);
                }
            }
        }
    }
    /**
     * Same as setDataToOrder13, but for order 15 (index 14).
     */
    private void setDataToOrder15() {

        for (int i = 0; i < formList.size(); i++) {
            String form_header = formList.get(i).getHeader();
            int form_type = Integer.parseInt(formList.get(i).getType());
            int form_order = Integer.parseInt(formList.get(i).getOrder());
            Integer.parseInt(formList.get(i).getEnable_disable());
            int form_lock = Integer.parseInt(formList.get(i).getLock());
            int form_fepro_id = Integer.parseInt(formList.get(i).getFepro_id());
            if(form_order == 15){
                int position = form_order - 1;
                if (form_type == 1) {
                    EditText editText = edittext_type1.get(form_order-1);
                    setDataType1(position,editText);
                }else if (form_type == 2) {
                    Spinner spinner = spinner_type2.get(form_order-1);
                    setDataType2(form_type,form_order,position,spinner);
                }else if (form_type == 3) {
                    ImageView imageView = img_type3.get(form_order-1);
                    Button btn = btn_type3.get(form_order-1);
                    setDataType3(i,imageView,btn,form_order,form_type,form_header,form_lock,form_fepro_id);
                }else if (form_type == 4) {
                    EditText editText = edittext_type4.get(form_order-1);
                    Button btn = btn_type4.get(form_order-1);
                    setDataType4(position,editText,btn);
                }else if (form_type == 5) {
                    Spinner spinner = spinner_type5.get(form_order-1);
                    EditText editText = edittext_type5.get(form_order-1);
                    setDataType5(form_order,position,spinner,editText);
                }else if (form_type == 6) {
                    EditText editText = edittext_type6.get(form_order-1);
                    Button btn = btn_type6.get(form_order-1);
                    setDataType6(position,editText,btn);
                }else if (form_type == 7) {
                    EditText edit_car_no, edit_car_no3;
                    AutoCompleteTextView edit_province;
                    edit_car_no = this.edit_car_no.get(form_order-1);
                    edit_province = this.edit_province.get(form_order-1);
                    edit_car_no3 = this.edit_car_color.get(form_order-1);
                    Button btn = btn_no_car_no.get(form_order-1);
                    setDataType7(position,edit_car_no,edit_province,edit_car_no3,btn);
                }else if (form_type == 8) {
                    Spinner spinner_department = spinner_type8.get(form_order-1);
                    EditText edit_department = edittext_type8.get(form_order-1);
                    setDataType8(form_order,position,spinner_department,edit_department);
                }else if (form_type == 9) {
                    AutoCompleteTextView edit_company = edittext_type9.get(form_order-1);
                    setDataType9(position,edit_company);
                }
            }
        }
    }

    /**
     * Copies the saved text straight into the field; an empty value clears it.
     */
    private void setDataType9(int position, AutoCompleteTextView editText) {

        String item_list = itemList.get(position);
        editText.setText(item_list);
    }
    /**
     * Restores a saved department/contact pair. The spinner options are rebuilt from the
     * department file with the same prompt and filter as setFormType8, so positions line up with
     * what that method set.
     */
    private void setDataType8(int form_order,int position, Spinner spinner_department, EditText edit_department) {

        String item_list = itemList.get(position);
        if (!item_list.equals("")) {
            // stored as "department#contact name"
            List<String> elephantList = Arrays.asList(item_list.split("#"));
            // Both halves are read outside the try, so a non-empty value must hold a '#' with text
            // after it. For example, "a#" splits into one element only.
            String item_list1 = elephantList.get(0);
            String item_list2 = elephantList.get(1);
            Log.d("PAME55999_show", "item_list1 = " + item_list1);
            Log.d("PAME55999_show", "item_list2 = " + item_list2);
            try {
                CRUD_txt crud_txt_department = new CRUD_txt(this);
                String Config_department = crud_txt_department.read_department();
                JSONObject result8 = new JSONObject(Config_department);
                JSONArray result8_1 = result8.getJSONArray("list_department");
                List<String> itemArr8_1 = new ArrayList<>();
                itemArr8_1.add("เลือกแผนก");
                for (int k = 0; k < result8_1.length(); k++) {
                    String fepro_id = result8_1.getJSONObject(k).getString("fepro_id");
                    // Same ordering rule as in setFormType8: the formList entry at form_order - 1
                    // must be this field.
                    if (fepro_id.equals(formList.get(form_order - 1).fepro_id)) {
                        itemArr8_1.add(result8_1.getJSONObject(k).getString("department_name"));
                    }
                }
                // The last matching index wins. With no match pos stays 0, the prompt entry, which
                // is the same result as the marker check below.
                int pos = 0;
                for (int k = 0; k < itemArr8_1.size(); k++) {
                    if (itemArr8_1.get(k).equals(item_list1)) {
                        pos = k;
                    }
                }
                if (item_list1.equals("ไม่มีแผนก")) {
                    spinner_department.setSelection(0);
                } else {
                    spinner_department.setSelection(pos);
                }
                // This fixed marker is shown as an empty field rather than as text.
                if (item_list2.equals("ไม่มีชื่อผู้ต้องการติดต่อ")) {
                    edit_department.setText("");
                } else {
                    edit_department.setText(item_list2);
                }

            } catch (Exception e) {
                Log.d("PAME55999_show", "" + e);
            }
        }
    }

    /**
     * Restores a saved vehicle value into up to three fields. Any exception is logged and the
     * remaining fields keep their current text.
     */
    private void setDataType7(int position, EditText edit_car_no,AutoCompleteTextView edit_province,EditText edit_car_no3,Button btn) {

        String item_list = itemList.get(position);

        try {
            if (!item_list.equals("")) {
                // This fixed marker only highlights the button; the three text fields are left as
                // they are.
                if (item_list.equals("ไม่มีทะเบียน")) {
                    btn.setBackgroundColor(ContextCompat.getColor(this, R.color.colorYellowDark));
                } else {
                    // Parts map by position: 0 to edit_car_no, 1 to edit_province, 2 to the third
                    // field. Extra parts are ignored, and missing parts leave their field
                    // untouched. For example, "AB123#X" fills two fields. Each setSelection puts
                    // the cursor at the end of the text.
                    List<String> elephantList = Arrays.asList(item_list.split("#"));
                    Log.d("PAME55999_show", "" + elephantList.size());
                    for (int k = 0; k < elephantList.size(); k++) {
                        if (k == 0) {
                            edit_car_no.setText(elephantList.get(k));
                            edit_car_no.setSelection(edit_car_no.getText().length());
                        } else if (k == 1) {
                            edit_province.setText(elephantList.get(k));
                            edit_province.setSelection(edit_province.getText().length());
                        }  else if (k == 2) {
                            edit_car_no3.setText(elephantList.get(k));
                            edit_car_no3.setSelection(edit_car_no3.getText().length());
                        }
                    }
                }
            }
        }catch (Exception e){
            Log.d("PAME55999_show", "" + e);
        }


    }

    /**
     * Does nothing unless the type is 9 and enable is 1. It attaches suggestions filtered by
     * fepro_id, then shows and places the form view.
     */
    private void setFormType9(int form_type,int form_enable,int form_order,String form_header,int form_lock,int form_fepro_id) {

        if(form_type == 9) {
            if (form_enable == 1) {
                View form_type9_show = form_type9.get(form_order - 1);
                TextView header_type = header_type9.get(form_order - 1);
                TextView lock_type = lock_type9.get(form_order - 1);
                AutoCompleteTextView edit_company = edittext_type9.get(form_order - 1);

                CRUD_txt c = new CRUD_txt(this);
                String text = c.read_config();
                Log.d("PAME55999_show", "text = " + text);
                // read_config returns one of these two markers on failure. In that case no
                // suggestions are attached, but the field is still shown and placed.
                if(!text.equals("not_found") && !text.equals("error")) {
                    try {
                        JSONObject result9_config = new JSONObject(text);
                        JSONArray result9 = result9_config.getJSONArray("form_event_place_list_type9");
                        Log.d("PAME55999_show", "" + result9);
                        List<String> wordList = new ArrayList<>();
                        Log.d("PAME55999_show", "" + result9.length());
                        for (int i = 0; i < result9.length(); i++) {
                            // Compared as strings: the int becomes its decimal text (12 becomes
                            // "12"), so a JSON value of "012" would not match.
                            String _form_fepro_id = "" + form_fepro_id;
                            String _fepro_id = result9.getJSONObject(i).getString("fepro_id");
                            if (_form_fepro_id.equals(_fepro_id)) {
                                wordList.add(result9.getJSONObject(i).getString("data_in"));
                            }
                        }
                        Log.d("PAME55999_show","wordList.size() = "+wordList.size());
                        AutoCompleteAdapter adapter = new AutoCompleteAdapter(this, R.layout.item_province, android.R.id.text1, wordList);
                        AutoCompleteTextView finalEdit_company = edit_company;
                        // With a threshold of 1, suggestions start after one typed character. The
                        // touch listener also opens the list on any touch, and returning false
                        // lets the view still handle the touch for focus and cursor.
                        finalEdit_company.setThreshold(1);
                        finalEdit_company.setAdapter(adapter);
                        finalEdit_company.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                finalEdit_company.showDropDown();
                                return false;
                            }
                        });
                        finalEdit_company.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                hideKeyboard(OnePageActivity.this);
                            }
                        });
                    } catch (Exception e) {
                        Log.d("PAME55999_show", "" + e);
                    }
                }
                form_type9_show.setVisibility(View.VISIBLE);
                header_type.setText(form_header);
                // The lock label is shown only when lock is exactly 1.
                if (form_lock == 1) {
                    lock_type.setVisibility(View.VISIBLE);
                } else {
                    lock_type.setVisibility(View.GONE);
                }
                // layout_l 1 means two columns. The form goes to the column with fewer children,
                // and ties go to container_l2. For example, 3 and 3 gives l2, and 4 and 3 gives
                // l3. Any other value stacks every form in container.
                if (layout_l == 1) {
                    if (container_l2.getChildCount() <= container_l3.getChildCount()) {
                        container_l2.addView(form_type9_show);
                    } else {
                        container_l3.addView(form_type9_show);
                    }
                } else {
                    container.addView(form_type9_show);
                }
            }
        }
    }

    /**
     * Does nothing unless the type is 8 and enable is 1. It links a department spinner to a
     * contact field whose suggestions narrow to the chosen department, then shows and places the
     * form view.
     */
    private void setFormType8(int form_type,int form_enable,int form_order,String form_header,int form_lock,int form_fepro_id) {

        if(form_type == 8) {
            if (form_enable == 1) {
                View form_type8_show = form_type8.get(form_order - 1);
                TextView header_type = header_type8.get(form_order - 1);
                TextView lock_type = lock_type8.get(form_order - 1);
                Spinner spinner_department = spinner_type8.get(form_order - 1);
                AutoCompleteTextView edit_department = edittext_type8.get(form_order - 1);
                // One-element array so the anonymous listener can overwrite the value; a captured
                // local String could not be reassigned inside it.
                final String[] item8_1 = {""};
                List<String> fillter = new ArrayList<>();
                List<String> fillter_fillter = new ArrayList<>();
                List<String> itemArr8_2 = new ArrayList<>();
                List<String> itemArr8_2_fillter = new ArrayList<>();
                CRUD_txt crud_txt_department = new CRUD_txt(this);
                boolean check_file = crud_txt_department.check_file_department();
                // Without the department file, the spinner and suggestions are left unset, but the
                // form is still shown and placed.
                if (check_file) {
                    try {
                        String Config_department = crud_txt_department.read_department();
                        JSONObject result8 = new JSONObject(Config_department);
                        JSONArray result8_1 = result8.getJSONArray("list_department");
                        List<String> itemArr8_1 = new ArrayList<>();
                        itemArr8_1.add("เลือกแผนก");
                        for (int i = 0; i < result8_1.length(); i++) {
                            String fepro_id = result8_1.getJSONObject(i).getString("fepro_id");
                            // Relies on the formList entry at form_order - 1 being this field's
                            // definition, which needs formList ordered by order with no gaps.
                            if (fepro_id.equals(formList.get(form_order - 1).fepro_id)) {
                                itemArr8_1.add(result8_1.getJSONObject(i).getString("department_name"));
                            }
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, itemArr8_1);
                        spinner_department.setAdapter(adapter);
                        // itemArr8_22, itemArr8_23, fillter11 and fillter12 are further references
                        // to itemArr8_2 and fillter, not copies. The listeners read them when an
                        // event fires, so the rows added by the loop at 466 are already present
                        // once the user picks anything.
                        List<String> itemArr8_22 = itemArr8_2;
                        Spinner finalSpinner_department = spinner_department;
                        AutoCompleteTextView finalEdit_department = edit_department;
                        List<String> fillter11 = fillter;
                        spinner_department.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Index 0 is the prompt entry. Its filter key becomes the fixed
                                // prefix plus the header text before the first '-'. For example,
                                // header "Dept-Name" gives prefix + "Dept". If the header is null,
                                // or splitting yields nothing (header "-"), the fixed fallback key
                                // is used instead.
                                if(position == 0){
                                    try {
                                        List<String> textArr = Arrays.asList(formList.get(form_order - 1).header.split("-"));
                                        item8_1[0] = "ไม่มี"+textArr.get(0);
                                    }catch (Exception e){
                                        item8_1[0] = "ไม่มีแผนก";
                                    }
                                }else {
                                    item8_1[0] = itemArr8_1.get(position);
                                }
                                // The filtered lists are shared across selections, so they are
                                // cleared before being refilled.
                                itemArr8_2_fillter.clear();
                                fillter_fillter.clear();
                                for (int i = 0; i < itemArr8_22.size(); i++) {
                                    if (item8_1[0].equals(fillter11.get(i))) {
                                        itemArr8_2_fillter.add(itemArr8_22.get(i));
                                        fillter_fillter.add(fillter11.get(i));
                                    }
                                }
                                // With the prompt selected, the full unfiltered lists go to the
                                // dropdown. Otherwise only the items whose filter equals the
                                // chosen department name are passed.
                                if(position == 0){
                                    load_dropdown_type8(itemArr8_22,fillter11,itemArr8_1,finalSpinner_department,finalEdit_department);
                                }else {
                                    load_dropdown_type8(itemArr8_2_fillter,fillter_fillter,itemArr8_1,finalSpinner_department,finalEdit_department);
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                        List<String> itemArr8_23 = itemArr8_22;
                        AutoCompleteAdapter adapter2 = new AutoCompleteAdapter(this, R.layout.item_province, android.R.id.text1, itemArr8_23);
                        AutoCompleteTextView finalEdit_department1 = edit_department;
                        edit_department.setThreshold(1);
                        edit_department.setAdapter(adapter2);
                        edit_department.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                finalEdit_department1.showDropDown();
                                return false;
                            }
                        });
                        Spinner finalSpinner_department1 = spinner_department;
                        List<String> fillter12 = fillter11;
                        edit_department.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Maps the picked suggestion back to its department by selecting
                                // the spinner entry equal to the suggestion's filter. With no
                                // match the spinner goes to 0, the prompt. With duplicate
                                // department names the last match wins.
                                String s = itemArr8_23.get(position);
                                String fillter_ = fillter12.get(position);
                                final int[] item8 = {0};
                                for (int i = 0; i < itemArr8_1.size(); i++) {
                                    if (itemArr8_1.get(i).equals(fillter_)) {
                                        item8[0] = i;
                                    }
                                }
                                finalSpinner_department1.setSelection((int) item8[0]);
                                hideKeyboard(OnePageActivity.this);
                            }


                        });
                        // Fills the two parallel lists in the same step, so index i of the item
                        // list and index i of the filter list always describe the same suggestion.
                        // Only rows whose fepro_id equals this field's fepro_id are kept.
                        JSONArray result8_2 = result8.getJSONArray("form_event_place_list_type8");
                        for (int i = 0; i < result8_2.length(); i++) {
                            String fepro_id = formList.get(form_order - 1).fepro_id;
                            String _fepro_id = result8_2.getJSONObject(i).getString("fepro_id") + "";
                            Log.d("PAME55999_show", "_fepro_id, fepro_id = " + _fepro_id + ", " + fepro_id);
                            if (_fepro_id.equals(fepro_id)) {
                                itemArr8_23.add(result8_2.getJSONObject(i).getString("item") + "");
                                String s = result8_2.getJSONObject(i).getString("fillter") + "";
                                fillter11.add(s);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                form_type8_show.setVisibility(View.VISIBLE);
                header_type.setText(form_header);
                if (form_lock == 1) {
                    lock_type.setVisibility(View.VISIBLE);
                } else {
                    lock_type.setVisibility(View.GONE);
                }
                // Same column balancing as in setFormType9.
                if (layout_l == 1) {
                    if (container_l2.getChildCount() <= container_l3.getChildCount()) {
                        container_l2.addView(form_type8_show);
                    } else {
                        container_l3.addView(form_type8_show);
                    }
                } else {
                    container.addView(form_type8_show);
                }
            }
        }
    }

}
