package com.quadetix.genone.pame.process_in;

import android.app.Activity;
import android.graphics.Color;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextPaint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.quadetix.genone.pame.ApiInterface;
import com.quadetix.genone.pame.CRUD_txt;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.adapter.AutoCompleteAdapter;
import com.quadetix.genone.pame.model.FeplModel;
import com.quadetix.genone.pame.model.FormModel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class Form extends AppCompatActivity {


    /**
     * Static, so every instance of this screen shares one value. Entries are kept only when their
     * "order" equals it, and it is used one-based as an index into formList (form - 1).
     */
    static int form;

    String TAG = "Place1";
    List<String> itemList = new ArrayList<>();
    List<String> orderList = new ArrayList<>();
    List<String> fepl_idList = new ArrayList<>();


    String json_form;
    ArrayList<FeplModel> feplList;
    ArrayList<FormModel> formList;


    String item = "",text_item;
    int dd_id_type = 0;
    int form_event_place_list_count = 0;

    ArrayAdapter<String> adapter,adapter5;


    // form type 5
    List<String> itemList_type5 = new ArrayList<>();
    List<String> fepl_idList_type5 = new ArrayList<>();


    // form type 8

    List<String> itemList8_2 = new ArrayList<>();
    List<String> orderList8_2 = new ArrayList<>();
    List<String> fepl_idList8_2 = new ArrayList<>();
    int found_type_8 = 0;
    AutoCompleteTextView edit_department;
    /**
     * Moves the caret to the character on its current line that lies closest to the horizontal
     * centre of the field. It needs a laid-out view, because getLayout() has nothing to return
     * before layout.
     */
    public void moveToVisualLineCenter2(EditText edt) {
        final Spannable text = edt.getText();
        final Layout layout = edt.getLayout();
        final int pos = Selection.getSelectionEnd(text);
        final int line = layout.getLineForOffset(pos);
        final int lineStart = layout.getLineStart(line);
        final int lineEnd = layout.getLineEnd(line);
        final CharSequence lineText = text.subSequence(lineStart, lineEnd);
        // The centre is measured in text coordinates, so the left padding is subtracted from half
        // the view width.
        final int center = edt.getMeasuredWidth() / 2 - edt.getPaddingLeft();
        final TextPaint paint = edt.getPaint();
        float lastWidth = 0;
        // Measures ever longer prefixes until one reaches the centre. For example, with centre
        // 100, lastWidth 95 and width 110, the gap 5 is smaller than 10, so the caret goes before
        // character i.
        for ( int i = 1; i < lineText.length(); ++i ) {
            final float width = paint.measureText(lineText, 0, i);
            if ( width >= center ) {
                if (center - lastWidth < width - center) {
                    edt.setSelection( lineStart + i - 1 );
                }else{
                     edt.setSelection( lineStart + i );
                }
                return;
            }
            lastWidth = width;
        }
        // No prefix reached the centre, so the caret goes to the line end. An empty line leaves
        // the selection where it is.
        if (lineText.length() != 0) {
            edt.setSelection(lineEnd);
            return;
        }
    }
    ArrayAdapter<String> adapter8_1;
    String item8_1 = "";

    /**
     * Builds every dropdown for the current form from json_form. Any parse failure, including a
     * non-numeric "order", jumps to the empty catch and skips the dropdowns after it.
     */
    private void setForm_event_place_list() {
        feplList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json_form);
            JSONArray result2 = jsonObject.getJSONArray("form_event_place_list_type4");
            // This counts all type4 entries, not only the ones matching form.
            form_event_place_list_count = result2.length();
            for (int i = 0; i < result2.length(); i++) {
                int order_ = Integer.parseInt(result2.getJSONObject(i).getString("order") + "" );
                if (order_ == form ) {
                    feplList.add(new FeplModel(result2.getJSONObject(i).getString("fepl_id") + "",
                            result2.getJSONObject(i).getString("fepro_id") + "",
                            result2.getJSONObject(i).getString("item") + "",
                            result2.getJSONObject(i).getString("order") + ""));
                }
            }


            setDesignButton( feplList.size());

            JSONArray result = jsonObject.getJSONArray("form_event_place_list_type2");

            List<String> itemArr = new ArrayList<>();
            for (int i = 0; i < result.length(); i++) {
                // The lists below are appended to and never cleared here. A spinner position maps
                // to fepl_idList only while that list holds exactly this loop's entries, in the
                // same order as itemArr.
                int order_ = Integer.parseInt(result.getJSONObject(i).getString("order") + "" );
                if (order_ == form ) {
                    itemList.add(result.getJSONObject(i).getString("item") + "");
                    orderList.add(result.getJSONObject(i).getString("order") + "");
                    fepl_idList.add(result.getJSONObject(i).getString("fepl_id") + "");
                    itemArr.add(result.getJSONObject(i).getString("item") + "");
                }
            }
            Spinner dropdown = findViewById(R.id.spinner1);
            dropdown.setAdapter(adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, itemArr));
            dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    item = itemArr.get(position);
                    dd_id_type = Integer.parseInt(fepl_idList.get(position));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // type 5
            JSONArray result5 = jsonObject.getJSONArray("form_event_place_list_type5");
            List<String> itemArr5 = new ArrayList<>();
            for (int i = 0; i < result5.length(); i++) {
                int order_ = Integer.parseInt(result5.getJSONObject(i).getString("order") + "" );
                if (order_ == form ) {
                    itemList_type5.add(result5.getJSONObject(i).getString("item") + "");
                    fepl_idList_type5.add(result5.getJSONObject(i).getString("fepl_id") + "");
                    itemArr5.add(result5.getJSONObject(i).getString("item") + "");
                }
            }
            Spinner dropdown5 = findViewById(R.id.spinner5);
            dropdown5.setAdapter(adapter5 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, itemArr5));
            dropdown5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                     text_item = itemArr5.get(position);

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
             List<String> itemArr8_1;
            List<String> fillter_fillter;
            List<String> itemArr8_2_fillter;
            // The department dropdowns are built only when found_type_8 is non-zero, and only from
            // the locally stored department file.
            if(found_type_8 != 0) {
                CRUD_txt crud_txt_department = new CRUD_txt(this);
                boolean check_file = crud_txt_department.check_file_department();
                if (check_file) {
                    String config_department = crud_txt_department.read_department();
                    JSONObject jsonObject_department = new JSONObject(config_department);

                    List<String> fillter = new ArrayList<>();
                    itemArr8_2_fillter = new ArrayList<>();
                    fillter_fillter = new ArrayList<>();
                    List<String> itemArr8_2 = new ArrayList<>();

                    JSONArray result8_1 = jsonObject_department.getJSONArray("list_department");
                    itemArr8_1 = new ArrayList<>();
                    // Index 0 is a placeholder, so department positions start at 1.
                    itemArr8_1.add("เลือกแผนก");
                    for (int i = 0; i < result8_1.length(); i++) {
                        String fepro_id = result8_1.getJSONObject(i).getString("fepro_id") + "";
                        // Keeps only departments whose fepro_id matches the current form's entry
                        // in formList.
                        if (fepro_id.equals(formList.get(form - 1).fepro_id)) {
                            itemArr8_1.add(result8_1.getJSONObject(i).getString("department_name") + "");

                        }
                    }
                    Spinner dropdown8_1 = findViewById(R.id.spinner8_1);
                    dropdown8_1.setAdapter(adapter8_1 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, itemArr8_1));
                    dropdown8_1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            if (position == 0) {
                                try {
                                    // For the placeholder, the label is built from the header text
                                    // before its first "-". If that fails, a fixed fallback label
                                    // is used.
                                    List<String> textArr = Arrays.asList(formList.get(form - 1).header.split("-"));
                                    item8_1 = "ไม่มี" + textArr.get(0);
                                } catch (Exception e) {
                                    item8_1 = "ไม่มีแผนก";
                                }
                            } else {
                                item8_1 = itemArr8_1.get(position);
                            }

                            Log.d(TAG, "item8_1 = " + item8_1);
                            itemArr8_2_fillter.clear();
                            fillter_fillter.clear();
                            for (int i = 0; i < itemArr8_2.size(); i++) {
                                Log.d(TAG, "item8_1 = " + item8_1 + ", fillter = " + fillter.get(i));
                                if(item8_1.equals(fillter.get(i))) {
                                    itemArr8_2_fillter.add(itemArr8_2.get(i));
                                    fillter_fillter.add(fillter.get(i));
                                }
                            }
                            // The placeholder shows every entry. A real department shows only the
                            // entries whose filter equals its name.
                            if (position == 0) {

                                load_dropdown_type8(itemArr8_2, fillter, itemArr8_1, dropdown8_1);
                            } else {
                                load_dropdown_type8(itemArr8_2_fillter, fillter_fillter, itemArr8_1, dropdown8_1);
                            }

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });

                    JSONArray result8 = jsonObject_department.getJSONArray("form_event_place_list_type8");
                    for (int i = 0; i < result8.length(); i++) {
                        String fepro_id = formList.get(form - 1).fepro_id;
                        String _fepro_id = result8.getJSONObject(i).getString("fepro_id") + "";
                        Log.d(TAG, "_fepro_id, fepro_id = " + _fepro_id+", "+fepro_id);
                        if (_fepro_id.equals(fepro_id)) {
                            itemList8_2.add(result8.getJSONObject(i).getString("item") + "");
                            orderList8_2.add(result8.getJSONObject(i).getString("order") + "");
                            fepl_idList8_2.add(result8.getJSONObject(i).getString("fepl_id") + "");

                            itemArr8_2.add(result8.getJSONObject(i).getString("item") + "");
                            fillter.add(result8.getJSONObject(i).getString("fillter") + "");
                        }
                    }

                } else {
                    CRUD_txt ctd = new CRUD_txt(this);
                    final SweetAlertDialog pDialog;
                    pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText(ctd.text_not_found_department_file())
                            .setConfirmText(ctd.text_btn_update_database())
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    cancel();
                                    pDialog.dismiss();
                                }
                            })

                            .setCancelable(false);
                    pDialog.show();
                }
            }

        }catch (Exception e){
        }
    }

    /**
     * Rebuilds the autocomplete from parallel lists of items and their departments, then links a
     * picked item back to the department spinner.
     */
    private void load_dropdown_type8(List<String> itemArr8_2,List<String> fillter,List<String> itemArr8_1,Spinner dropdown8_1){
        AutoCompleteAdapter adapter =  new  AutoCompleteAdapter(Form.this, R.layout.item_province, android.R.id.text1, itemArr8_2);
        // Suggestions start after one typed character.
        edit_department.setThreshold(1);
        edit_department.setAdapter(adapter);
        edit_department.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                edit_department.showDropDown();
                // Returning false lets the normal touch handling (focus, caret) run after the full
                // list is shown.
                return false;
            }
        });
        edit_department.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String s = itemArr8_2.get(position);
                String fillter_ = fillter.get(position);
                // select the department that the chosen entry belongs to
                int index = 0;
                // Selects the last department whose name equals the entry's filter. If none match,
                // it falls back to index 0, the placeholder.
                for (int i = 0; i < itemArr8_1.size(); i++) {

                    if (itemArr8_1.get(i).equals(fillter_)) {
                        index = i;

                    }
                }
                // When the index changes, the department listener runs again and rebuilds this
                // autocomplete with the filtered lists.
                dropdown8_1.setSelection(index);
                hideKeyboard(Form.this);
            }
        });
    }
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * Fetches the place list for one fepro_id and fills spinner1 from it. These entries are
     * appended to the same itemList, orderList and fepl_idList used by the type2 list.
     */
    private void loaddropdown(int fepro_id) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("โหลดข้อมูล...");
        // Not cancelable, so the user waits until the request ends. Both the response and failure
        // paths dismiss it.
        pDialog.setCancelable(false);
        pDialog.show();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiInterface.JSONURL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.get_form_event_place_list(fepro_id);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                // A non-2xx response or an empty body only closes the dialog, leaving the spinner
                // unchanged.
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        JSONArray result = jsonObject.getJSONArray("form_event_place_list");
                        String[] itemArr = new String[result.length()];
                        for (int i = 0; i < result.length(); i++) {
                            itemList.add(result.getJSONObject(i).getString("item") + "");
                            orderList.add(result.getJSONObject(i).getString("order") + "");
                            fepl_idList.add(result.getJSONObject(i).getString("fepl_id") + "");
                            itemArr[i] = result.getJSONObject(i).getString("item") + "";
                        }
                        Spinner dropdown = findViewById(R.id.spinner1);
                        adapter = new ArrayAdapter<>(Form.this, android.R.layout.simple_spinner_dropdown_item, itemArr);
                        dropdown.setAdapter(adapter);
                        dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                item = itemArr[position];
                                // Position is used as a direct index into fepl_idList, so that
                                // list must start with this response's entries in order.
                                dd_id_type = Integer.parseInt(fepl_idList.get(position));
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });


                    } catch (JSONException e) {
                    }
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                new SweetAlertDialog(Form.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();

              pDialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    // Back navigation is disabled on this screen.
    @Override
    public void onBackPressed() {
    }



}
