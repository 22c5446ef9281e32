package com.quadetix.genone.pame;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.quadetix.genone.pame.adapter.AutoCompleteAdapter;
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

public class OnePageActivity extends AppCompatActivity {

    ArrayList<FormModel> formList = new ArrayList<>();


    SharedPreferences.Editor editor;

    String in_date, in_time;

    String in_datetime;
    String iod_id;
    String place_id;


    List<String> itemList = new ArrayList<>();
    List<String> fepl_idList = new ArrayList<>();
    List<String> orderList = new ArrayList<>();
    List<String> headerList = new ArrayList<>();
    List<String> typeList = new ArrayList<>();

    List<EditText> edittext_type1 = new ArrayList<>();

    // type8 for dropdown department
    List<Spinner> spinner_type8 = new ArrayList<>();
    List<AutoCompleteTextView> edittext_type8 = new ArrayList<>();

    /**
     * All fifteen branches do the same work. The text of the type1 field at index order - 1 is
     * copied into slot position of the five parallel lists. Orders outside 1..15, or enable other
     * than 1, change nothing.
     */
    private void on_click_btn_type3_4_6_type1(int position, int order, int enable, String fepro_id, String header, String type) {
        if (order == 1 && enable == 1) {
            // The guard only skips the empty case. A position at or past the list size still
            // throws from set().
            if (itemList.size() > 0) {
                String item = edittext_type1.get(order - 1).getText().toString();
                itemList.set(position, item);
                fepl_idList.set(position, "" + fepro_id);
                orderList.set(position, "" + order);
                headerList.set(position, "" + header);
                typeList.set(position, "" + type);
            }
        } else if (order == 2 && enable == 1) {
            if (itemList.size() > 0) {
                String item = edittext_type1.get(order - 1).getText().toString();
                itemList.set(position, item);
                fepl_idList.set(position, "" + fepro_id);
                orderList.set(position, "" + order);
                headerList.set(position, "" + header);
                typeList.set(position, "" + type);
            }
        } else if (order == 3 && enable == 1) {
            if (itemList.size() > 0) {
                String item = edittext_type1.get(order - 1).getText().toString();
                itemList.set(position, item);
                fepl_idList.set(position, "" + fepro_id);
                orderList.set(position, "" + order);
                headerList.set(position, "" + header);
                typeList.set(position, "" + type);
            }
        } else if (order == 4 && enable == 1) {
            if (itemList.size() > 0) {
                String item = edittext_type1.get(order - 1).getText().toString();
                itemList.set(position, item);
                fepl_idList.set(position, "" + fepro_id);
                orderList.set(position, "" + order);
                headerList.set(position, "" + header);
                typeList.set(position, "" + type);
            }
        } else if (order == 5 && enable == 1) {
            if (itemList.size() > 0) {
                String item = edittext_type1.get(order - 1).getText().toString();
                itemList.set(position, item);
                fepl_idList.set(position, "" + fepro_id);
                orderList.set(position, "" + order);
                headerList.set(position, "" + header);
                typeList.set(position, "" + type);
            }
        } else if (order == 6 && enable == 1) {
            if (itemList.size() > 0) {
                String item = edittext_type1.get(order - 1).getText().toString();
                itemList.set(position, item);
                fepl_idList.set(position, "" + fepro_id);
                orderList.set(position, "" + order);
                headerList.set(position, "" + header);
                typeList.set(position, "" + type);
            }
        } else if (order == 7 && enable == 1) {
            if (itemList.size() > 0) {
                String item = edittext_type1.get(order - 1).getText().toString();
                itemList.set(position, item);
                fepl_idList.set(position, "" + fepro_id);
                orderList.set(position, "" + order);
                headerList.set(position, "" + header);
                typeList.set(position, "" + type);
            }
        } else if (order == 8 && enable == 1) {
            if (itemList.size() > 0) {
                String item = edittext_type1.get(order - 1).getText().toString();
                itemList.set(position, item);
                fepl_idList.set(position, "" + fepro_id);
                orderList.set(position, "" + order);
                headerList.set(position, "" + header);
                typeList.set(position, "" + type);
            }
        } else if (order == 9 && enable == 1) {
            if (itemList.size() > 0) {
                String item = edittext_type1.get(order - 1).getText().toString();
                itemList.set(position, item);
                fepl_idList.set(position, "" + fepro_id);
                orderList.set(position, "" + order);
                headerList.set(position, "" + header);
                typeList.set(position, "" + type);
            }
        } else if (order == 10 && enable == 1) {
            if (itemList.size() > 0) {
                String item = edittext_type1.get(order - 1).getText().toString();
                itemList.set(position, item);
                fepl_idList.set(position, "" + fepro_id);
                orderList.set(position, "" + order);
                headerList.set(position, "" + header);
                typeList.set(position, "" + type);
            }
        } else if (order == 11 && enable == 1) {
            if (itemList.size() > 0) {
                String item = edittext_type1.get(order - 1).getText().toString();
                itemList.set(position, item);
                fepl_idList.set(position, "" + fepro_id);
                orderList.set(position, "" + order);
                headerList.set(position, "" + header);
                typeList.set(position, "" + type);
            }
        } else if (order == 12 && enable == 1) {
            if (itemList.size() > 0) {
                String item = edittext_type1.get(order - 1).getText().toString();
                itemList.set(position, item);
                fepl_idList.set(position, "" + fepro_id);
                orderList.set(position, "" + order);
                headerList.set(position, "" + header);
                typeList.set(position, "" + type);
            }
        } else if (order == 13 && enable == 1) {
            if (itemList.size() > 0) {
                String item = edittext_type1.get(order - 1).getText().toString();
                itemList.set(position, item);
                fepl_idList.set(position, "" + fepro_id);
                orderList.set(position, "" + order);
                headerList.set(position, "" + header);
                typeList.set(position, "" + type);
            }
        } else if (order == 14 && enable == 1) {
            if (itemList.size() > 0) {
                String item = edittext_type1.get(order - 1).getText().toString();
                itemList.set(position, item);
                fepl_idList.set(position, "" + fepro_id);
                orderList.set(position, "" + order);
                headerList.set(position, "" + header);
                typeList.set(position, "" + type);
            }
        } else if (order == 15 && enable == 1) {
            if (itemList.size() > 0) {
                String item = edittext_type1.get(order - 1).getText().toString();
                itemList.set(position, item);
                fepl_idList.set(position, "" + fepro_id);
                orderList.set(position, "" + order);
                headerList.set(position, "" + header);
                typeList.set(position, "" + type);
            }
        }
    }

    /**
     * Builds the "department#contact" value for a type8 field from its spinner and text box, using
     * fallback text for either part when it is left unset.
     */
    private void on_click_btn_type3_4_6_and_set_type8(String form_header, int position, int order, String fepro_id, String header, String type) {


        String item_1 = "";
        try {

            CRUD_txt crud_txt_department = new CRUD_txt(this);
            String config_department = crud_txt_department.read_department();
            JSONObject jsonObject_department = new JSONObject(config_department);
            JSONArray result1 = jsonObject_department.getJSONArray("list_department");
            List<String> itemArr8_1 = new ArrayList<>();
            // The placeholder sits at index 0 so spinner positions line up with this list.
            // Position 0 means nothing was chosen, and any real choice p maps directly to
            // itemArr8_1.get(p).
            itemArr8_1.add("เลือกแผนก");

            for (int k = 0; k < result1.length(); k++) {
                String _fepro_id = result1.getJSONObject(k).getString("fepro_id");
                // Only departments whose fepro_id matches the form row at order - 1 are listed, so
                // order must be 1-based and within formList.
                if (_fepro_id.equals(formList.get(order - 1).fepro_id)) {
                    itemArr8_1.add(result1.getJSONObject(k).getString("department_name"));
                }
            }

            int p = spinner_type8.get(order - 1).getSelectedItemPosition();

            if (p == 0) {
                item_1 = "ไม่มีแผนก";
            } else {
                item_1 = itemArr8_1.get(p);
            }
        } catch (Exception d) {
            // On any parse or lookup failure item_1 stays empty, so the stored value starts with
            // "#".
            Log.d("PAME55999_show", "" + d);
        }

        String item_2 = edittext_type8.get(order - 1).getText().toString();
        if (item_2.equals("")) {
            item_2 = "ไม่มีชื่อผู้ติดต่อ";
            try {
                // The fallback contact text comes from the second "-" segment of form_header. For
                // example, "X-Phone" gives the no-prefix text followed by "Phone", and "X-#" gives
                // the generic no-data text. With fewer than two segments get(1) throws, the
                // exception is swallowed, and the first default stays.
                List<String> textArr = Arrays.asList(form_header.split("-"));
                if (textArr.get(1).equals("#")) {
                    item_2 = "ไม่มีข้อมูล";
                } else {
                    item_2 = "ไม่มี" + textArr.get(1);
                }
            } catch (Exception e) {

            }
        }
        // Department and contact are joined with "#" as one stored value, for example
        // "Sales#Somchai".
        String item = item_1 + "#" + item_2;

        // The five lists are parallel and are indexed by the same position. They must always be
        // written together so they stay the same length and aligned.
        if (itemList.size() > 0) {
            itemList.set(position, item);
            fepl_idList.set(position, "" + fepro_id);
            orderList.set(position, "" + order);
            headerList.set(position, "" + header);
            typeList.set(position, "" + type);
        }
    }

    /**
     * Stores "item/text" for a type5 field, where item is the spinner choice filtered by order.
     */
    private void updateDataToType5(int position, int order, Spinner spinner, EditText edittext, String fepro_id, String header, String type) {

        CRUD_txt crud_txt = new CRUD_txt(this);
        String json_form = crud_txt.read_config();
        try {
            JSONObject jsonObject = new JSONObject(json_form);
            JSONArray result5 = jsonObject.getJSONArray("form_event_place_list_type5");
            List<String> itemArr5 = new ArrayList<>();
            for (int j = 0; j < result5.length(); j++) {
                // "order" arrives as a string; a non-numeric value throws, is caught below, and
                // nothing is written.
                int _order = Integer.parseInt("" + result5.getJSONObject(j).getString("order"));
                if (_order == order) {
                    itemArr5.add("" + result5.getJSONObject(j).getString("item"));
                }
            }
            Log.d("PAME55999_show", "itemArr5.size() = " + itemArr5.size());
            if (itemArr5.size() > 0) {
                // The spinner position indexes the filtered list directly, so the spinner must
                // have been filled with the same items for this order, in the same order.
                String item1 = itemArr5.get(spinner.getSelectedItemPosition());
                String item2 = (edittext.getText().toString()) + "";

                String item = item1 + "/" + item2;
                // An empty text field blanks the whole value, even though a spinner item is
                // selected.
                if (item2.equals("")) {
                    item = "";
                }
                if (itemList.size() > 0) {
                    itemList.set(position, item);
                    fepl_idList.set(position, "" + fepro_id);
                    orderList.set(position, "" + order);
                    headerList.set(position, "" + header);
                    typeList.set(position, "" + type);
                }

            }
        } catch (Exception e) {
            Log.d("PAME55999_show", "e = " + e);
        }
    }

    /**
     * Left empty so the back key cannot leave the form.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Hides the soft keyboard for whichever view has focus in the given activity.
     */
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
     * Links the autocomplete box to the department spinner, so that picking a suggestion selects
     * the matching spinner entry.
     */
    private void load_dropdown_type8(List<String> itemArr8_2,
                                     List<String> fillter, List<String> itemArr8_1,
                                     Spinner dropdown,
                                     AutoCompleteTextView edit_department) {
        Log.d("PAME55999_show", "itemArr8_1 size = " + itemArr8_1);
        Log.d("PAME55999_show", "itemArr8_2 size = " + itemArr8_2);
        AutoCompleteAdapter adapter = new AutoCompleteAdapter(OnePageActivity.this, R.layout.item_province, android.R.id.text1, itemArr8_2);

        // A threshold of 1 starts suggesting after the first typed character.
        edit_department.setThreshold(1);
        edit_department.setAdapter(adapter);
        edit_department.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                edit_department.showDropDown();
                // Returning false lets the touch continue, so focus and the cursor still work
                // after the dropdown opens.
                return false;
            }
        });

        edit_department.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // itemArr8_2 and fillter are parallel: the picked position gives the display text
                // and the key used to find the spinner entry.
                String s = itemArr8_2.get(position);
                String fillter_ = fillter.get(position);
                int index = 0;
                // The last matching entry wins. With no match, index stays 0, which resets the
                // spinner to its placeholder.
                for (int i = 0; i < itemArr8_1.size(); i++) {
                    if (itemArr8_1.get(i).equals(fillter_)) {
                        index = i;
                    }
                }
                dropdown.setSelection(index);
                hideKeyboard(OnePageActivity.this);
            }
        });
    }

    /**
     * Shows a blocking error dialog whose only action logs the event and cancels the form.
     */
    public void popup_indatetime_online() {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("แจ้งเตือน")
                .setContentText("ระบบพบปัญหา\n(online)\nกรุณาเริ่มทำงานใหม่")
                .setConfirmText("เริ่มทำงานใหม่")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        CRUD_txt crud_txt = new CRUD_txt(OnePageActivity.this);
                        // The log entry is written before cancel() so it is recorded before the
                        // form is left.
                        crud_txt.create_indatetime_log("form");
                        cancel();
                    }
                });
        // Touching outside the dialog cannot close it, so the restart button is the only way out.
        sweetAlertDialog.setCanceledOnTouchOutside(false);
        sweetAlertDialog.show();
    }

    /**
     * Fetches in_datetime for the current iod_id, saves it, and continues to the next page. A
     * blank value, a parse error or a network failure shows an error popup instead.
     */
    private void load_datetime_by_iod_id(JSONObject jsonObject) {
        SweetAlertDialog pDialog = new SweetAlertDialog(
                OnePageActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังประมวลผล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        // The user cannot dismiss the progress dialog, and both callbacks dismiss it before doing
        // anything else.
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(OnePageActivity.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.load_datetime_by_iod_id(iod_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                // For a non-successful HTTP status the dialog closes and no popup is shown.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        Log.d("PAME2233", "" + response.body());
                        try {
                            // This local object shadows the parameter, so next_page receives the
                            // parsed server response.
                            JSONObject jsonObject = new JSONObject(response.body());
                            // get() throws JSONException if a key is missing, which routes to the
                            // error popup. String concatenation turns a JSON null into the text
                            // "null", not "".
                            in_datetime = "" + jsonObject.get("in_datetime");
                            in_date = "" + jsonObject.get("in_date");
                            in_time = "" + jsonObject.get("in_time");
                            editor.putString("in_datetime", "" + in_datetime);
                            editor.putString("in_date_lost", "" + in_date);
                            editor.putString("in_time_lost", "" + in_time);
                            // commit() writes synchronously, so the values are stored before
                            // moving to the next page.
                            editor.commit();
                            Log.d("PAME2233", "" + in_datetime);

                            // An empty in_datetime from the server asks the user to restart
                            // instead of continuing.
                            if (in_datetime.equals("")) {
                                popup_indatetime_online();
                            } else {
                                CRUD_txt crud_txt = new CRUD_txt(OnePageActivity.this);
                                crud_txt.create_log("ขอ in_datetime อีกครั้งสำเร็จ");
                                next_page(jsonObject);
                            }
                        } catch (JSONException e) {
                            popup_cancel(popup_error);
                        }

                    } else {
                        popup_cancel(popup_error);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pDialog.dismiss();
                popup_cancel(popup_error);
            }
        });
    }

    /**
     * Requests a new iod_id for place_id and saves it with its datetime fields. The next page
     * opens only when success is "1".
     */
    private void load_iod_id(JSONObject jsonObject) {
        SweetAlertDialog pDialog = new SweetAlertDialog(
                OnePageActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังประมวลผล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(OnePageActivity.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.load_iod_id(place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        Log.d("PAME2233", "" + response.body());
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            String success = "" + jsonObject.get("success");
                            // The value is compared as text, so a numeric 1 and the string "1"
                            // both count as success.
                            if (success.equals("1")) {
                                iod_id = "" + jsonObject.get("iod_id");
                                in_datetime = "" + jsonObject.get("in_datetime");
                                in_date = "" + jsonObject.get("in_date");
                                in_time = "" + jsonObject.get("in_time");
                                // iod_id is stored together with the datetime fields, so saved
                                // preferences always pair an iod_id with its in_datetime.
                                editor.putString("iod_id", "" + iod_id);
                                editor.putString("in_datetime", "" + in_datetime);
                                editor.putString("in_date_lost", "" + in_date);
                                editor.putString("in_time_lost", "" + in_time);
                                editor.commit();

                                CRUD_txt crud_txt = new CRUD_txt(OnePageActivity.this);
                                crud_txt.create_log("ขอ iod_id อีกครั้งสำเร็จ");
                                next_page(jsonObject);
                            } else {
                                popup_cancel(popup_error);
                            }
                        } catch (JSONException e) {
                            popup_cancel(popup_error);
                        }

                    } else {
                        popup_cancel(popup_error);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pDialog.dismiss();
                popup_cancel(popup_error);
            }
        });
    }
}
