/*
 * Edits one form entry's setting and its list of choices, with every read and write going to a
 * remote API through Retrofit. Each resume runs load_form_setting_detail, which fills the header,
 * the type spinner and the lock and keyboard radios, then builds one of three lists (general
 * items, departments or companies), chosen by the type code, into a table made in code. The first
 * tab saves the setting through save and update_form. The second tab, opened by call_tab2, adds,
 * edits, deletes and reorders list entries. A write that gets a usable reply calls onRestart,
 * which starts a fresh copy of this activity and finishes the current one, so the screen is always
 * rebuilt from a new load. Default shared preferences carry state across those restarts: fepro_id,
 * place_id, the type code, the open tab and a type_company flag that sends the reloaded screen
 * straight to the list tab.
 */
package com.quadetix.genone.pame.menu6_form;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.ApiInterface;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;
import com.quadetix.genone.pame.RetrofitManager;
import com.quadetix.genone.pame.model.CompanyModel;
import com.quadetix.genone.pame.model.DepartmentModel;
import com.quadetix.genone.pame.model.FeplModel;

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

/**
 * Views, list data and codes live in fields because the anonymous click listeners and the Retrofit
 * callbacks read and rewrite them long after onCreate returns. None of this survives onRestart,
 * which replaces the instance, so anything that must outlast a reload, such as the open tab or the
 * type_company flag, is written to shared preferences instead.
 */
public class Form_detailActivity extends AppCompatActivity {
    /**
     * Key read once from preferences in onCreate. It is passed to load_form_setting_detail on
     * every resume and to update_form and the three add calls, so every request from one instance
     * uses the same key. A missing preference reads as an empty string, never null.
     */
    String fepro_id;
    /**
     * Copy of the "tab" preference. It is reread from prefs just before use, because tab1,
     * call_tab2 and onBackPressed change the stored value. It holds "tab1", "tab2" or an empty
     * string, and both setTab and the action button treat empty the same as "tab1".
     */
    String tab;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * The two halves of a type 8 header, cut at its first dash by the load. header_global1 becomes
     * the name column title of the department table and is appended to the empty-list message.
     * header_global2 is handed to Form_list_fillter_department through prefs when a department
     * row's add button is pressed.
     */
    String header_global1,header_global2;
    /**
     * Read from preferences. The value "1" disables the type spinner and both lock radios in
     * onCreate, so only the header and the keyboard type stay editable on the settings tab.
     */
    private String form_type;
    /**
     * Type code as text. onCreate reads it from prefs, but call_tab2 reads it again, because the
     * load later overwrites the preference with the type the server returned.
     */
    private String type;
    TextView text_header, text_no_data,text_header_type8,text_header2;
    EditText input_header,input_header_type8,input_header_type8_2,input_header2;
    /**
     * The three lists are null until the first load response parses, and each load builds them
     * anew. call_tab2 reads all three sizes whatever the type, so it relies on a completed load.
     */
    ArrayList<FeplModel> feplModelList;
    ArrayList<DepartmentModel> deptModelList;
    ArrayList<CompanyModel> companyModelArrayList;
    Button tab1,tab2;
    ScrollView tab1_detail,tab2_detail;
    RelativeLayout main,btn_next;
    /**
     * Codes that update_form sends: keyboard_type is "0", "1" or "2" and lock is "1" or "0". The
     * load sets both from the server and the radio clicks overwrite them, so a radio the user
     * never touches keeps the loaded code.
     */
    String keyboard_type;
    String lock;
    RadioButton r1,r2,r1_1,r2_2,r3_3;
    RadioGroup rdGroup,rdGroup2;
    /**
     * Label of the current spinner entry. The selection listener compares it against two literal
     * labels to decide whether the keyboard panel is shown.
     */
    String text_item;
    /**
     * Read from preferences and added to every write request, the sort calls included. The load
     * request does not send it.
     */
    String place_id;
    LinearLayout content_set_keyboard,show_input_header_type8;
    ImageView image_next;
    TextView text_next;

    /**
     * Spinner labels in type-code order: the entry at position p stands for type p + 1. This order
     * must therefore match the server's codes 1 to 9, the setSelection(type - 1) in the load and
     * the literal labels compared in the selection listener.
     */
    List<String> itemArr = new ArrayList<>();
    Spinner dropdown;
    ArrayAdapter<String> adapter;
    /**
     * Spinner position plus one. The selection listener sets it, and setSelection in the load
     * leads that listener to set it again, so after a load it matches the server's type until the
     * user picks another entry.
     */
    int type_selected;
    /**
     * Debug log tag; the sort methods log their four arguments under it.
     */
    String TAG = Form_detailActivity.class.getSimpleName();
    CardView card_no_data,card_unedit;

    /**
     * Shared by setTable, setTableDepartment and setTableCompany. Each clears it with
     * removeAllViews before adding rows, so only the table built last is on screen.
     */
    private TableLayout mTableLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The activity's own content view must be set before any findViewById call below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_detail);

        Resolution r = new Resolution();
        r.getWidth();
        r.getHeight();
        // get_layout picks the orientation: 1 locks landscape, 0 locks portrait, and any other
        // result leaves the requested orientation unchanged.
        int layout = r.get_layout(this);
        if (layout == 1) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (layout == 0) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        //  header
        ImageView imgNavigateBefore = findViewById(R.id.img_navigate_before);
        // Both the arrow and its label go through onBackPressed, so the stored tab is cleared the
        // same way as with the system back key.
        imgNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        TextView textNavigateBefore = findViewById(R.id.text_navigate_before);
        textNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        content_set_keyboard = findViewById(R.id.content_set_keyboard);


        // Default shared preferences link this screen to the screens that open it and to later
        // instances of itself. editor is kept as a field because many handlers below remove, put
        // and commit through it.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        // Each read falls back to an empty string, so missing keys never give null here. An empty
        // fepro_id is still sent to the load as an empty key.
        fepro_id = prefs.getString("fepro_id", "");
        type = prefs.getString("type", "");
        form_type = prefs.getString("form_type", "");
        tab = prefs.getString("tab", "");
        place_id = prefs.getString("place_id", "");

        // Drops any department_name left by an earlier visit. It is written again only when a
        // department row's add button opens Form_list_fillter_department.
        editor.remove("department_name").commit();


        card_no_data = findViewById(R.id.card_no_data);
        text_no_data = findViewById(R.id.text_no_data);
        text_header = findViewById(R.id.text_header);
        input_header = findViewById(R.id.input_header);
        input_header_type8 = findViewById(R.id.input_header_type8);
        text_header_type8 = findViewById(R.id.text_header_type8);
        input_header_type8_2 = findViewById(R.id.input_header_type8_2);
        show_input_header_type8 = findViewById(R.id.show_input_header_type8);
        mTableLayout = (TableLayout)findViewById(R.id.tableInvoices);
        tab1_detail = findViewById(R.id.tab1_detail);
        tab2_detail = findViewById(R.id.tab2_detail);

        image_next = findViewById(R.id.image_next);
        text_next = findViewById(R.id.text_next);

        btn_next = findViewById(R.id.btn_next);

        main = findViewById(R.id.main);
        // Hidden until load_form_setting_detail finishes parsing a reply, so the fields are never
        // shown before the loaded values fill them. A failed or unparsable load leaves it hidden.
        main.setVisibility(View.GONE);
        card_unedit = findViewById(R.id.card_unedit);

        r1 = findViewById(R.id.r1);
        r2 = findViewById(R.id.r2);

        r1_1 = findViewById(R.id.r1_1);
        r2_2 = findViewById(R.id.r2_2);
        r3_3 = findViewById(R.id.r3_3);

        // Each radio click stores its code straight into lock or keyboard_type, and the action
        // button copies those fields into the save. The checked radio and the code sent agree only
        // through these listeners and the load, which checks the radio that matches each loaded
        // code.
        r1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lock = "1";
            }
        });

        r2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lock = "0";
            }
        });

        r1_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyboard_type = "0";
            }
        });

        r2_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyboard_type = "1";
            }
        });

        r3_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyboard_type = "2";
            }
        });

        // The groups themselves get no listener; the codes come only from the per-button listeners
        // above.
        rdGroup = findViewById(R.id.rdGroup);
        rdGroup2 = findViewById(R.id.rdGroup2);
        tab1 = findViewById(R.id.tab1);
        tab2 = findViewById(R.id.tab2);

        // The order here fixes the codes: the first label is type 1 and the ninth is type 9. The
        // eighth, at index 7, is type 8, which uses the two-part header.
        itemArr.add("ช่องข้อความ(text)");
        itemArr.add("dropdown");
        itemArr.add("กล่องถ่ายรูป");
        itemArr.add("Menu list");
        itemArr.add("บ้านเลขที่");
        itemArr.add("ยี่ห้อรถ");
        itemArr.add("ทะเบียนรถ");
        itemArr.add("แผนก-ชื่อผู้ต้องการติดต่อ");
        itemArr.add("บริษัท");

        dropdown = findViewById(R.id.spinner1);

        // form_type "1" freezes the type and lock choices. The keyboard radios and the header
        // fields stay enabled.
        if (form_type.equals("1")) {
            dropdown.setEnabled(false);
            r1.setEnabled(false);
            r2.setEnabled(false);
        }
        // When the stored carpark_vehicle_type equals this entry's fepro_id, the lock radios are
        // disabled too. An empty preference skips the comparison, so an empty fepro_id can never
        // match it.
        String carpark_vehicle_type = prefs.getString("carpark_vehicle_type","");
        if (!carpark_vehicle_type.equals("")) {
            if (carpark_vehicle_type.equals(fepro_id)) {
                r1.setEnabled(false);
                r2.setEnabled(false);
            }
        }
        // Backed by itemArr directly, so a position from the listener indexes the same list.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, itemArr);
        dropdown.setAdapter(adapter);
        dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {
                // pos is zero-based, so type_selected is pos + 1. Choosing the eighth label (pos
                // 7) gives 8, which hides the single header field and shows the two type 8 fields;
                // any other choice does the reverse.
                text_item = itemArr.get(pos);
                type_selected = pos + 1;
                if (type_selected == 8) {
                    show_input_header_type8.setVisibility(View.VISIBLE);
                    input_header.setVisibility(View.GONE);
                }else {
                    show_input_header_type8.setVisibility(View.GONE);
                    input_header.setVisibility(View.VISIBLE);
                }
                // Only the first and fifth labels show the keyboard panel. The test compares label
                // text, so renaming either entry in itemArr without changing it here would hide
                // the panel for that type.
                if (text_item.equals("ช่องข้อความ(text)") || text_item.equals("บ้านเลขที่")) {
                    content_set_keyboard.setVisibility(View.VISIBLE);
                } else {
                    content_set_keyboard.setVisibility(View.GONE);
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Switches to the settings tab and stores "tab1". A later restart runs setTab, which
        // therefore reopens this tab, and the action button, which rereads the stored tab, will
        // save.
        tab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tab1.setBackgroundColor(ContextCompat.getColor(Form_detailActivity.this, R.color.colorBlack));
                tab2.setBackgroundColor(ContextCompat.getColor(Form_detailActivity.this, R.color.colorOrange));

                tab1_detail.setVisibility(View.VISIBLE);
                tab2_detail.setVisibility(View.GONE);
                image_next.setImageDrawable(ContextCompat.getDrawable(Form_detailActivity.this, R.drawable.ic_save_white_24dp));
                text_next.setText(" บันทึก");

                // The remove and put are separate edits. The last commit writes "tab1" at once,
                // before any restart can read it.
                editor.remove("tab").commit();
                editor.putString("tab","tab1");
                editor.commit();

                // call_tab2 hides the action button for types 1, 3, 6 and 7, so it is shown again
                // on the way back here.
                btn_next.setVisibility(View.VISIBLE);
                text_next.setText(" บันทึก");
            }
        });


        // Tapping the list tab and the type_company jump after a company write both go through
        // call_tab2, so they always give the same result.
        tab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                call_tab2();
            }
        });


        // Action button for both tabs. It rereads the stored tab instead of trusting the field,
        // then saves the setting on "tab1" or on an empty value and opens an add dialog on "tab2".
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refreshed here because call_tab2 and the tab1 listener change only the
                // preference, never this field.
                tab = prefs.getString("tab", "");

                // The values are captured at the moment of the tap. lock and keyboard_type hold
                // whatever the load or the latest radio click left in them.
                final String fepro_id_in = fepro_id;
                final String header = input_header.getText().toString();
                // type_selected comes from the spinner, so save sends a type that may be changed
                // but not yet saved, while the list tab keeps following the stored server type.
                final String type_in = type_selected + "";
                final String lock_in = lock;
                final String keyboard_type_in = keyboard_type;



                // Any value other than "tab1" or "tab2", the empty string included, also ends in
                // save.
                if (tab.equals("tab1")) {
                    save(fepro_id_in, header, type_in, lock_in, keyboard_type_in);
                } else if (tab.equals("tab2")) {
                    // The add dialog uses the current header text as its title and a new EditText
                    // as its body. An empty entry shows an error dialog and does not dismiss the
                    // add dialog.
                    final EditText editText = new EditText(Form_detailActivity.this);
                    SweetAlertDialog s = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.NORMAL_TYPE);
                    s.setTitleText(header)
                            .setConfirmText("ตกลง")
                            .setCancelText("ยกเลิก")
                            .setCustomView(editText)
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {

                                    if (editText.getText().toString().equals("")) {
                                        new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE)
                                                .setTitleText("ข้อผิดพลาด")
                                                .setContentText("โปรดระบุข้อมูล")
                                                .show();
                                    } else {
                                        String item = editText.getText().toString();
                                        // The list kind comes from the stored type, which the last
                                        // load wrote, not from the spinner: "8" adds a department,
                                        // "9" a company and anything else a general item.
                                        String _type = prefs.getString("type", "");
                                        if (_type.equals("8")) {
                                            add_form_event_place_list_department(item,fepro_id);
                                        } else if (_type.equals("9")) {
                                            add_form_event_place_list_company(item,fepro_id);
                                        } else {
                                            add_form_event_place_list(item,fepro_id);
                                        }

                                        // The add dialog closes as soon as the request is queued;
                                        // the add method shows its own progress and result
                                        // dialogs.
                                        s.dismiss();
                                    }
                                }
                            }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // Cancel only closes the dialog and sends nothing.
                            s.dismiss();
                        }
                    })
                            .show();
                } else {
                    save(fepro_id_in, header, type_in, lock_in, keyboard_type_in);
                }


            }
        });
    }

    /**
     * Opens the list tab and picks its contents from the stored type. Types 1, 3, 6 and 7 get the
     * card_unedit notice and no action button. Every other type gets the table, the add button
     * and, when its list is empty, the no-data card. The stored tab is set to "tab2" last, so a
     * restart lands here again through setTab.
     */
    private void call_tab2() {
        tab1.setBackgroundColor(ContextCompat.getColor(Form_detailActivity.this, R.color.colorOrange));
        tab2.setBackgroundColor(ContextCompat.getColor(Form_detailActivity.this, R.color.colorBlack));

        image_next.setImageDrawable(ContextCompat.getDrawable(Form_detailActivity.this, R.drawable.ic_baseline_add_24));
        text_next.setText(" เพิ่มข้อมูล");

        tab1_detail.setVisibility(View.GONE);
        tab2_detail.setVisibility(View.VISIBLE);

        // Reread because the load replaced the stored type with the server's value after onCreate
        // read it.
        type = prefs.getString("type", "");
        if (type.equals("1") || type.equals("3") || type.equals("6") || type.equals("7")) {
            mTableLayout.setVisibility(View.GONE);
            card_unedit.setVisibility(View.VISIBLE);

            btn_next.setVisibility(View.GONE);
        } else {
            mTableLayout.setVisibility(View.VISIBLE);
            card_unedit.setVisibility(View.GONE);

            // Stretching is applied when the table is shown; the table builders only add rows.
            mTableLayout.setStretchAllColumns(true);

            btn_next.setVisibility(View.VISIBLE);
            text_next.setText(" เพิ่มข้อมูล");
        }

        // Same choice as in the load: the table is rebuilt from the lists that load kept. An empty
        // list skips the builder and leaves the table as it was.
        if (type.equals("8")) {
            if (deptModelList.size() > 0) {
                setTableDepartment(deptModelList);
            }
        } else if (type.equals("9")) {
            if (companyModelArrayList.size() > 0) {
                setTableCompany(companyModelArrayList);
            }
        } else {
            if (feplModelList.size() > 0) {
                setTable(feplModelList);
            }
        }

        // Empty-list notice: type 8 appends header_global1 to the message, types 2, 4 and 5 check
        // the general list, and type 9 checks the company list. Any other type shows no card. The
        // card is only ever made visible in this class, never hidden again.
        if (!type.equals("1") && !type.equals("3") && !type.equals("6") && !type.equals("7")) {
            if (deptModelList.size() == 0 && type.equals("8")) {
                text_no_data.setText("ไม่มีข้อมูล" + header_global1);
                card_no_data.setVisibility(View.VISIBLE);
            } else if (feplModelList.size() == 0 && (type.equals("2") || type.equals("4") || type.equals("5"))) {
                text_no_data.setText("ไม่มีข้อมูล");
                card_no_data.setVisibility(View.VISIBLE);
            } else if (companyModelArrayList.size() == 0 && type.equals("9")) {
                text_no_data.setText("ไม่มีข้อมูล");
                card_no_data.setVisibility(View.VISIBLE);
            }
        }

        // Written last, after the panels are switched, so the action button's next tap opens the
        // add dialog.
        editor.remove("tab").commit();
        editor.putString("tab", "tab2");
        editor.commit();
    }

    /**
     * Adds one company entry with fepro_id and place_id. Unlike the general and department adds,
     * success also sets the type_company flag. The next load turns that flag into a call to
     * call_tab2, so the company list opens again.
     */
    private void add_form_event_place_list_company(String item, String fepro_id) {
        // A progress dialog that back and outside taps cannot close. Every response branch and
        // onFailure dismiss it before or right after showing the result.
        final SweetAlertDialog pDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังบันทึก...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        // A new RetrofitManager and service proxy are built for each request; no client is kept in
        // a field.
        RetrofitManager retrofitManager = new RetrofitManager(Form_detailActivity.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.add_form_event_place_list_company(item,fepro_id,place_id);
        // enqueue runs the request off the main thread, and Retrofit on Android delivers these
        // callbacks on the main thread, so they can touch views directly.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                // A response outside the 2xx range shows its code as the error.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response.body());
                            // The body must be a JSON object whose success value equals the string
                            // "1". get returns the raw value, so a numeric 1 is not equal to "1"
                            // and takes the error branch, which shows the text value.
                            if (jsonObject.get("success").equals("1")) {

                                editor.putString("type_company","type_company").commit();
                                // onRestart is called directly to rebuild the screen. It starts a
                                // new instance of this activity and finishes this one, and the new
                                // instance's onResume reloads everything.
                                onRestart();

                            } else {
                                // This error dialog shadows the progress dialog. Its confirm
                                // listener dismisses the error dialog itself, and
                                // setCancelable(false) stops back or outside taps from closing it.
                                SweetAlertDialog pDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(jsonObject.get("text") + "")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                if (pDialog != null && pDialog.isShowing()) {
                                                    pDialog.dismiss();
                                                }
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }
                        } catch (JSONException e) {

                            // A body that is not a JSON object, or that lacks success or text,
                            // ends here, and the exception's text is shown as the message.
                            SweetAlertDialog pDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(e + "")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            if (pDialog != null && pDialog.isShowing()) {
                                                pDialog.dismiss();
                                            }
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();

                        }
                    } else {
                        // A 2xx reply with no body is reported apart from a parse error, with a
                        // fixed message.
                        SweetAlertDialog pDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        if (pDialog != null && pDialog.isShowing()) {
                                            pDialog.dismiss();
                                        }
                                    }
                                })
                                .setCancelable(false);
                        pDialog.show();

                    }

                } else {
                    new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Reached when no HTTP reply is received or the reply cannot be turned into a
                // String. The error dialog is shown first and the progress dialog is closed after
                // it.
                new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
        });
    }

    /**
     * Adds one general list item for fepro_id and place_id. The third argument is always an empty
     * string, and success restarts the screen without setting type_company.
     */
    private void add_form_event_place_list(String item, String fepro_id) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังบันทึก...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(Form_detailActivity.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        // Argument order matters: item, fepro_id, the empty string, then place_id.
        Call<String> call = api.add_form_event_place_list(item,fepro_id,"",place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                // A non-2xx status skips parsing and shows the status code in the error.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response.body());
                            // A success value other than "1" shows the server's text field in a
                            // dialog that only its confirm button can close.
                            if (jsonObject.get("success").equals("1")) {

                                // With no type_company flag set, the restarted screen finds its
                                // tab through the stored "tab2" and setTab.
                                onRestart();

                            } else {
                                SweetAlertDialog pDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(jsonObject.get("text") + "")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                if (pDialog != null && pDialog.isShowing()) {
                                                    pDialog.dismiss();
                                                }
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }
                        } catch (JSONException e) {

                            // Covers malformed JSON and a missing success or text key alike.
                            SweetAlertDialog pDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(e + "")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            if (pDialog != null && pDialog.isShowing()) {
                                                pDialog.dismiss();
                                            }
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();

                        }
                    } else {
                        SweetAlertDialog pDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        if (pDialog != null && pDialog.isShowing()) {
                                            pDialog.dismiss();
                                        }
                                    }
                                })
                                .setCancelable(false);
                        pDialog.show();

                    }

                } else {
                    new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Nothing is retried; the user has to tap the action button again.
                new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
        });
    }

    /**
     * Adds a department named by the add dialog's entry. The server receives the name, fepro_id
     * and place_id.
     */
    private void add_form_event_place_list_department(String department_name, String fepro_id) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังบันทึก...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(Form_detailActivity.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        // The parameter here is the department name typed in the dialog, not a general item.
        Call<String> call = api.add_form_event_place_list_department(department_name,fepro_id,place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response.body());
                            if (jsonObject.get("success").equals("1")) {

                                // After the restart, the new department appears through the
                                // department list rebuilt by the load.
                                onRestart();

                            } else {
                                SweetAlertDialog pDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(jsonObject.get("text") + "")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                if (pDialog != null && pDialog.isShowing()) {
                                                    pDialog.dismiss();
                                                }
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }
                        } catch (JSONException e) {

                            // The exception's text becomes the dialog message, so the user sees
                            // the raw parse error.
                            SweetAlertDialog pDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(e + "")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            if (pDialog != null && pDialog.isShowing()) {
                                                pDialog.dismiss();
                                            }
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();

                        }
                    } else {
                        SweetAlertDialog pDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        if (pDialog != null && pDialog.isShowing()) {
                                            pDialog.dismiss();
                                        }
                                    }
                                })
                                .setCancelable(false);
                        pDialog.show();

                    }

                } else {
                    // The HTTP status code is appended to the message to tell server errors apart.
                    new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
        });
    }

    /**
     * Checks the header before sending. Type "8" needs both parts and joins them with a dash, so
     * "A" and "B" become "A-B". Every other type needs the single header field. An empty required
     * field shows an error and sends nothing.
     */
    private void save(String fepro_id, String header, String type, String lock, String keyboard_type) {
        // type is type_selected as text, so this branch follows the spinner, not the stored type.
        if (type.equals("8")) {

            if (input_header_type8.getText().toString().equals("") || input_header_type8_2.getText().toString().equals("")) {
                final SweetAlertDialog pDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText("กรุณากรอกชื่อหัวข้อ")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                            }
                        })
                        .setCancelable(false);
                pDialog.show();
            }else {
                // The load cuts this value at its first dash, so a dash typed into the first part
                // moves text into the second: "A-1" and "B" save as "A-1-B" and reload as "A" and
                // "1-B".
                update_form(fepro_id, input_header_type8.getText().toString()+"-"+input_header_type8_2.getText().toString(), type, lock, keyboard_type);
            }
        } else {

            if (input_header.getText().toString().equals("")) {

                final SweetAlertDialog pDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText("กรุณากรอกชื่อหัวข้อ")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                            }
                        })
                        .setCancelable(false);
                pDialog.show();
            } else {

                // The header is read again from the field here; the header argument is not used in
                // either branch.
                update_form(fepro_id, input_header.getText().toString(), type, lock, keyboard_type);
            }
        }
    }

    /**
     * Sends the whole setting (header, type code, lock code and keyboard code) with fepro_id and
     * place_id. A success reply restarts the screen, so the saved values come back through the
     * load.
     */
    private void update_form(String fepro_id, String header, final String type, final String lock, final String keyboard_type) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังบันทึก...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(Form_detailActivity.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        // The argument order must match the ApiInterface declaration: fepro_id, header, type,
        // lock, keyboard_type, place_id.
        Call<String> call = api.update_form(fepro_id, header, type, lock, keyboard_type,place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response.body());
                            if (jsonObject.get("success").equals("1")) {

                                // On success nothing is updated in place; the restart and its load
                                // show the stored result.
                                onRestart();

                            } else {
                                SweetAlertDialog pDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(jsonObject.get("text") + "")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                if (pDialog != null && pDialog.isShowing()) {
                                                    pDialog.dismiss();
                                                }
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }
                        } catch (JSONException e) {

                            SweetAlertDialog pDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(e + "")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            if (pDialog != null && pDialog.isShowing()) {
                                                pDialog.dismiss();
                                            }
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();

                        }
                    } else {
                        SweetAlertDialog pDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        if (pDialog != null && pDialog.isShowing()) {
                                            pDialog.dismiss();
                                        }
                                    }
                                })
                                .setCancelable(false);
                        pDialog.show();

                    }

                } else {
                    new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // The fields keep the unsaved input, so the user can tap save again after the
                // connection returns.
                new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
        });

    }

    /**
     * Restores the tab look from the stored value after a load: "tab2" shows the list panel with
     * the add icon and label, while "tab1" and anything else, empty included, show the settings
     * panel with the save icon. It changes only colours, panels and the button's icon and text,
     * not the table or card visibility that call_tab2 sets.
     */
    private void setTab() {
        // The field is refreshed from prefs, so a tab stored by the previous instance before its
        // restart is picked up.
        tab = prefs.getString("tab", "");
        if (tab.equals("tab1")) {
            tab1.setBackgroundColor(ContextCompat.getColor(Form_detailActivity.this, R.color.colorBlack));
            tab2.setBackgroundColor(ContextCompat.getColor(Form_detailActivity.this, R.color.colorOrange));

            tab1_detail.setVisibility(View.VISIBLE);
            tab2_detail.setVisibility(View.GONE);
            image_next.setImageDrawable(ContextCompat.getDrawable(Form_detailActivity.this, R.drawable.ic_save_white_24dp));
            text_next.setText(" บันทึก");
        } else if (tab.equals("tab2")) {
            tab1.setBackgroundColor(ContextCompat.getColor(Form_detailActivity.this, R.color.colorOrange));
            tab2.setBackgroundColor(ContextCompat.getColor(Form_detailActivity.this, R.color.colorBlack));


            image_next.setImageDrawable(ContextCompat.getDrawable(Form_detailActivity.this, R.drawable.ic_baseline_add_24));
            text_next.setText(" เพิ่มข้อมูล");

            tab1_detail.setVisibility(View.GONE);
            tab2_detail.setVisibility(View.VISIBLE);
        } else {
            tab1.setBackgroundColor(ContextCompat.getColor(Form_detailActivity.this, R.color.colorBlack));
            tab2.setBackgroundColor(ContextCompat.getColor(Form_detailActivity.this, R.color.colorOrange));

            tab1_detail.setVisibility(View.VISIBLE);
            tab2_detail.setVisibility(View.GONE);
            image_next.setImageDrawable(ContextCompat.getDrawable(Form_detailActivity.this, R.drawable.ic_save_white_24dp));
            text_next.setText(" บันทึก");
        }
    }

    /**
     * Reloads on every resume, not only after creation. Each new instance made by onRestart
     * therefore fetches fresh data, and its one-shot checks run again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        load_form_setting_detail(fepro_id);
    }

    /**
     * Clearing the stored tab means the next time this screen opens, setTab falls back to the
     * settings tab.
     */
    @Override
    public void onBackPressed() {
        editor.remove("tab").commit();
        super.onBackPressed();
    }

    /**
     * Fetches the setting by fepro_id and applies it in a fixed order: radios, header, spinner,
     * the three lists, the table for the current type, the empty notice, the stored type, the tab,
     * the type_company jump and finally showing main. A JSONException stops the sequence at that
     * step and shows the error instead, so the later steps do not run.
     */
    private void load_form_setting_detail(final String fepro_id) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("โหลดข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(Form_detailActivity.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.load_form_setting_detail(fepro_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // The progress dialog closes before any branch runs, so no error dialog is left
                // behind it.
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        Log.d("PAME99999", response.body() + "");
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response.body());
                            // Appending "" turns the value into text whatever its JSON type, so
                            // both 1 and "1" compare equal to "1" below. A missing key throws and
                            // ends the load.
                            lock = jsonObject.get("lock") + "";
                            keyboard_type = jsonObject.get("keyboard_type") + "";

                            // An unknown code checks no radio, but lock and keyboard_type still
                            // hold it, and update_form would send it back unchanged.
                            if (lock.equals("1")) {
                                r1.setChecked(true);
                            } else if (lock.equals("0")) {
                                r2.setChecked(true);
                            }

                            if (keyboard_type.equals("0")) {
                                r1_1.setChecked(true);
                            } else if (keyboard_type.equals("1")) {
                                r2_2.setChecked(true);
                            } else if (keyboard_type.equals("2")) {
                                r3_3.setChecked(true);
                            }

                            // The "" append and parseInt accept the type whether it arrives as a
                            // JSON number or a string.
                            int TYPE = Integer.parseInt(jsonObject.get("type") + "");

                            if(TYPE == 8){
                                String ex = jsonObject.get("header") + "";
                                // split with limit 2 cuts only at the first dash, so "X-Y" gives
                                // "X" and "Y" and "A-B-C" gives "A" and "B-C". The second part is
                                // read without a length check, so the stored header is expected to
                                // contain a dash, which save always writes.
                                String[] items = ex.split("-", 2);
                                List<String> textArr = Arrays.asList(items);
                                input_header_type8.setText(textArr.get(0));
                                input_header_type8_2.setText(textArr.get(1));

                                // Kept in fields because the department table title and the
                                // no-data text use header_global1, and the department add button
                                // passes header_global2 on.
                                header_global1 = textArr.get(0);
                                header_global2 = textArr.get(1);
                            }else {
                                // For every type but 8 the whole header goes into the single
                                // field, which setTable and setTableCompany later use as their
                                // column title.
                                input_header.setText(jsonObject.get("header") + "");
                            }


                            int type = Integer.parseInt(jsonObject.get("type") + "");
                            // The position is type minus one, matching itemArr, so type 8 selects
                            // index 7. The spinner's selection listener then updates
                            // type_selected, the type 8 fields and the keyboard panel.
                            dropdown.setSelection(type - 1);

                            //event_place_list

                            JSONArray result = jsonObject.getJSONArray("form_event_place_list");
                            // Each list is built from scratch, so entries removed on the server
                            // disappear. Every field is read with getString, which throws on a
                            // missing key and aborts the whole load.
                            feplModelList = new ArrayList<>();
                            for (int i = 0; i < result.length(); i++) {

                                feplModelList.add(new FeplModel(
                                        "" + result.getJSONObject(i).getString("fepl_id"),
                                        "" + result.getJSONObject(i).getString("fepro_id"),
                                        "" + result.getJSONObject(i).getString("item"),
                                        "" + result.getJSONObject(i).getString("order")

                                ));
                            }

                            //event_place_list - department
                            JSONArray result_department = jsonObject.getJSONArray("form_event_place_list_department");
                            // The department list is parsed for every type, so the reply must
                            // always contain this array, even when it is empty.
                            deptModelList = new ArrayList<>();
                            for (int i = 0; i < result_department.length(); i++) {

                                deptModelList.add(new DepartmentModel(
                                        "" + result_department.getJSONObject(i).getString("dept_id"),
                                        "" + result_department.getJSONObject(i).getString("department_name"),
                                        "" + result_department.getJSONObject(i).getString("fepro_id"),
                                        "" + result_department.getJSONObject(i).getString("order")

                                ));
                            }

                            //event_place_list - company
                            JSONArray result_company = jsonObject.getJSONArray("form_event_place_list_company");
                            // The company text is read from data_in; setTableCompany shows it and
                            // the edit dialog is prefilled with it.
                            companyModelArrayList = new ArrayList<>();
                            for (int i = 0; i < result_company.length(); i++) {

                                companyModelArrayList.add(new CompanyModel(
                                        "" + result_company.getJSONObject(i).getString("company_id"),
                                        "" + result_company.getJSONObject(i).getString("place_id"),
                                        "" + result_company.getJSONObject(i).getString("data_in"),
                                        "" + result_company.getJSONObject(i).getString("fepro_id")

                                        ));
                            }


                            // Here type is compared as the raw JSON value, so only a string "8" or
                            // "9" selects the department or company table. Any other value, a
                            // numeric one included, builds the general list.
                            if (jsonObject.get("type").equals("8")) {
                                if (deptModelList.size() > 0) {
                                    setTableDepartment(deptModelList);
                                }
                            }  else if (jsonObject.get("type").equals("9")) {
                                if (companyModelArrayList.size() > 0) {

                                    setTableCompany(companyModelArrayList);
                                }
                            }
                            else {
                                if (feplModelList.size() > 0) {
                                    setTable(feplModelList);
                                }

                            }

                            // The same type rules as in call_tab2 decide the no-data card, but
                            // comparing the raw JSON value. The department message appends
                            // header_global1, which was set from the header just above.
                            if (!jsonObject.get("type").equals("1") && !jsonObject.get("type").equals("3") && !jsonObject.get("type").equals("6") && !jsonObject.get("type").equals("7")) {
                                if (deptModelList.size() == 0 && jsonObject.get("type").equals("8")) {
                                    text_no_data.setText("ไม่มีข้อมูล"+header_global1);
                                    card_no_data.setVisibility(View.VISIBLE);
                                } else if (feplModelList.size() == 0 && (jsonObject.get("type").equals("2") || jsonObject.get("type").equals("4") || jsonObject.get("type").equals("5"))) {
                                    text_no_data.setText("ไม่มีข้อมูล");
                                    card_no_data.setVisibility(View.VISIBLE);
                                }  else if (companyModelArrayList.size() == 0 && jsonObject.get("type").equals("9")) {
                                    text_no_data.setText("ไม่มีข้อมูล");
                                    card_no_data.setVisibility(View.VISIBLE);
                                }
                            }

                            // Stores the server's type, so the action button and call_tab2 pick
                            // the same list kind as this load even if the spinner is changed
                            // before saving.
                            editor.remove("type").commit();
                            editor.putString("type",jsonObject.get("type")+"");
                            editor.commit();

                            // Runs after the tables are built and before main is shown, so the
                            // first visible frame already has the stored tab's panels.
                            setTab();

                            // type_company is set only by the company add, edit and delete just
                            // before their restart. It is cleared here before use, so it opens the
                            // list tab once and later loads follow the stored tab.
                            String type_company = prefs.getString("type_company","");
                            if (type_company.equals("type_company")) {
                                editor.remove("type_company").commit();
                                call_tab2();
                            }

                            // Reached only when every step above succeeded.
                            main.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {

                            // A parse failure leaves main hidden, so none of the loaded fields are
                            // shown.
                            SweetAlertDialog pDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(e + "")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            if (pDialog != null && pDialog.isShowing()) {
                                                pDialog.dismiss();
                                            }
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();

                        }
                    } else {
                        // A 2xx reply with no body also leaves main hidden.
                        SweetAlertDialog pDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        if (pDialog != null && pDialog.isShowing()) {
                                            pDialog.dismiss();
                                        }
                                    }
                                })
                                .setCancelable(false);
                        pDialog.show();

                    }

                } else {
                    // For a non-2xx status only the code is shown and main stays hidden.
                    new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // When the request fails, the screen keeps its hidden content until the next
                // resume loads again.
                new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
        });

    }

    /**
     * Builds the department table: a header row, then for each department a reorder cell, the
     * name, and edit, delete and add buttons, each row followed by a one-pixel separator row. The
     * buttons keep the row index and read deptModelList when tapped, so they act on the list this
     * table was built from.
     */
    private void setTableDepartment(final ArrayList<DepartmentModel> deptModelList) {
        int leftRowMargin = 0;
        int topRowMargin = 0;
        int rightRowMargin = 0;
        int bottomRowMargin = 0;
        int textSize = 0, smallTextSize = 0, mediumTextSize = 0;

        // getDimension already returns pixels, cut to int here. setTextSize below uses
        // COMPLEX_UNIT_PX, so the sizes are not scaled a second time.
        textSize = (int) getResources().getDimension(R.dimen.font_size_verysmall);
        smallTextSize = (int) getResources().getDimension(R.dimen.font_size_small);
        mediumTextSize = (int) getResources().getDimension(R.dimen.font_size_medium);
        int rows = deptModelList.size();
        // Clears earlier rows, so a repeated call on the same instance replaces the table instead
        // of adding to it.
        mTableLayout.removeAllViews();

        TextView textSpacer = null;

        if (rows < 1) {
            textSpacer = new TextView(this);
            textSpacer.setText("");
        }
        // index -1 is the header row
        for (int index = -1; index < rows; index++) {
            // Each row is built in its own try block. An exception while building one row drops
            // that row, since it is added only at the end, and the loop moves on to the next.
            try {
                final TableRow tr = new TableRow(this);
                // Ids run from 0 for the header row to rows for the last department.
                tr.setId(index + 1);
                final TableLayout.LayoutParams trParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                trParams.setMargins(leftRowMargin, topRowMargin, rightRowMargin, bottomRowMargin);
                tr.setLayoutParams(trParams);


                // Screen metrics are read again for each row, and every width is a fraction of the
                // pixel width. On a 1080-pixel-wide screen c1 is 108, c2 is 432 and c3 to c5 are
                // 135 each, 87.5% of the width in all.
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int height = displayMetrics.heightPixels;
                int width = displayMetrics.widthPixels;

                int c1 = (int) (width * 0.1);
                int c2 = (int) (width * 0.400);
                int c3 = (int) (width * 0.125);
                int c4 = (int) (width * 0.125);
                int c5 = (int) (width * 0.125);


                TextView tv = new TextView(this);
                tv.setLayoutParams(new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.WRAP_CONTENT));


                // The font is looked up for each row and shared by every cell in it.
                Typeface typeface = ResourcesCompat.getFont(this, R.font.kanit);
                tv.setTypeface(typeface);
                tv.setGravity(Gravity.CENTER);
                tv.setWidth(c1);

                // The first column depends on the row: the header shows "#", the first department
                // shows "-" because no row sits above it to swap with, and each later row gets a
                // sort button.
                if (index == -1) {
                    tv.setText("#");
                    tv.setBackgroundColor(Color.parseColor("#f0f0f0"));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumTextSize);


                    tr.addView(tv);
                } else if (index == 0) {
                    tv.setText("-");


                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumTextSize);

                    tr.addView(tv);


                } else {

                    final ImageButton btn = new ImageButton(Form_detailActivity.this);
                    // A final copy of the loop index, because the click listener can only use an
                    // effectively final value.
                    final int finalI = index;
                    // swaps this row with the one above
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Sends the tapped row's id and order together with those of the row
                            // just above it. For row 3 that is list entries 3 and 2.
                            String dept_id = deptModelList.get(finalI).getDept_id();
                            String dept_id_b = deptModelList.get(finalI-1).getDept_id();


                            String order = deptModelList.get(finalI).getOrder();
                            String order_b = deptModelList.get(finalI-1).getOrder();

                            sort_form_event_place_list_department(dept_id,dept_id_b,order,order_b);


                        }
                    });
                    btn.setBackgroundColor(ContextCompat.getColor(this, R.color.colorWhite));


                    Drawable img = getResources().getDrawable(R.drawable.ic_sort);
                    img.setBounds(0, 0, 60, 60);
                    btn.setImageDrawable(img);

                    tr.setGravity(Gravity.CENTER);
                    tr.addView(btn);
                }


                TextView tv2 = new TextView(this);

                tv2.setTypeface(typeface);


                // The name column title is header_global1, the first part of the type 8 header, so
                // the load must cut the header before this table is built, which it does.
                if (index == -1) {

                    tv2.setLayoutParams(new TableRow.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            TableRow.LayoutParams.WRAP_CONTENT));
                    tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumTextSize);
                    tv2.setText(header_global1);
                    tv2.setBackgroundColor(Color.parseColor("#f7f7f7"));
                } else {

                    tv2.setLayoutParams(new TableRow.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            TableRow.LayoutParams.WRAP_CONTENT));
                    // Data rows end up with mediumTextSize and centred text, because the later
                    // setTextSize call and the CENTER gravity after the branch replace the earlier
                    // settings.
                    tv2.setGravity(Gravity.LEFT);
                    tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    tv2.setBackgroundColor(Color.parseColor("#ffffff"));
                    tv2.setTextColor(Color.parseColor("#000000"));
                    tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumTextSize);
                    tv2.setText((deptModelList.get(index).department_name));

                }

                tv2.setGravity(Gravity.CENTER);

                // setWidth fixes the name column at c2 pixels, and the other cells take their own
                // widths.
                tv2.setWidth(c2);

                tr.addView(tv2);



                TextView tv3 = new TextView(this);
                tv3.setTypeface(typeface);
                tv3.setGravity(Gravity.CENTER);
                tv3.setLayoutParams(new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.WRAP_CONTENT));

                tv3.setWidth(c3);

                if (index == -1) {
                    tv3.setText("#");
                    tv3.setBackgroundColor(Color.parseColor("#f7f7f7"));
                    tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumTextSize);

                    tr.addView(tv3);
                } else {

                    final ImageButton btn = new ImageButton(Form_detailActivity.this);


                    final int finalI = index;
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The edit dialog is prefilled with the current name and the cursor
                            // set after its last character. An empty entry shows an error and
                            // leaves the edit dialog open.
                            final EditText editText = new EditText(Form_detailActivity.this);
                            editText.setText(deptModelList.get(finalI).department_name);
                            editText.setSelection(deptModelList.get(finalI).department_name.length());

                            SweetAlertDialog s = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.NORMAL_TYPE);
                            s.setTitleText("แก้ไขรายการ")
                                    .setConfirmText("ตกลง")
                                    .setCancelText("ยกเลิก")
                                    .setCustomView(editText)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {

                                            if (editText.getText().toString().equals("")) {
                                                new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE)
                                                        .setTitleText("ข้อผิดพลาด")
                                                        .setContentText("โปรดระบุข้อมูล")
                                                        .show();

                                            } else {
                                                String department_name = editText.getText().toString();
                                                String dept_id = deptModelList.get(finalI).getDept_id();
                                                String fepro_id = deptModelList.get(finalI).getFepro_id();
                                                // The old name is sent along with the new one, with
                                                // the row's own fepro_id rather than the activity's
                                                // field.
                                                String old_department_name = deptModelList.get(finalI).getDepartment_name();


                                                update_form_event_place_list_department(dept_id, department_name,old_department_name,fepro_id);

                                                // The edit dialog closes once the update is queued;
                                                // the update shows its own progress and result.
                                                s.dismiss();
                                            }
                                        }
                                    }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    s.dismiss();
                                }
                            })
                                    .show();


                        }
                    });
                    btn.setBackgroundColor(ContextCompat.getColor(this, R.color.colorCornflowerBlue));

                    Drawable img = getResources().getDrawable(R.drawable.ic_baseline_edit_24);
                    img.setBounds(0, 0, 50, 50);
                    btn.setImageResource(R.drawable.ic_baseline_edit_24);

                    tr.setGravity(Gravity.CENTER);
                    tr.addView(btn);
                }

                TextView tv4 = new TextView(this);
                tv4.setTypeface(typeface);
                tv4.setGravity(Gravity.CENTER);
                tv4.setLayoutParams(new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.WRAP_CONTENT));
                tv4.setWidth(c4);

                if (index == -1) {
                    tv4.setText("#");
                    tv4.setBackgroundColor(Color.parseColor("#f7f7f7"));
                    tv4.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumTextSize);

                    tr.addView(tv4);
                } else {

                    final ImageButton btn = new ImageButton(Form_detailActivity.this);

                    final int finalI = index;
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A delete needs explicit confirmation.
                            // setCanceledOnTouchOutside(false) ignores outside taps, so only the
                            // two buttons close this dialog.
                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.NORMAL_TYPE)
                                    .setTitleText("แจ้งเตือน")
                                    .setContentText("คุณต้องการลบข้อมูล ?")
                                    .setCancelText("ยกเลิก")
                                    .setConfirmText("ดำเนินต่อ")
                                    .showCancelButton(true)
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismiss();
                                        }
                                    })
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            String dept_id = deptModelList.get(finalI).getDept_id();
                                            String fepro_id = deptModelList.get(finalI).getFepro_id();
                                            // The department name goes along as fillter, together
                                            // with the id and the row's fepro_id.
                                            String fillter = deptModelList.get(finalI).getDepartment_name();

                                            delete_form_event_place_list_department(dept_id, fepro_id,fillter);
                                            sDialog.dismiss();
                                        }
                                    });
                            sweetAlertDialog.setCanceledOnTouchOutside(false);
                            sweetAlertDialog.show();
                        }
                    });
                    btn.setBackgroundColor(ContextCompat.getColor(this, R.color.colorRed));

                    Drawable img = getResources().getDrawable(R.drawable.ic_baseline_delete_24_white);
                    img.setBounds(0, 0, 50, 50);
                    btn.setImageResource(R.drawable.ic_baseline_delete_24_white);
                    tr.setGravity(Gravity.CENTER);
                    tr.addView(btn);
                }

                TextView tv5 = new TextView(this);
                tv5.setTypeface(typeface);
                tv5.setGravity(Gravity.CENTER);
                tv5.setLayoutParams(new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.WRAP_CONTENT));

                tv5.setWidth(c5);

                if (index == -1) {
                    tv5.setText("#");
                    tv5.setBackgroundColor(Color.parseColor("#f7f7f7"));
                    tv5.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumTextSize);

                    tr.addView(tv5);
                } else {

                    final ImageButton btn = new ImageButton(Form_detailActivity.this);
                    final int finalI = index;
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Hands this department's name and header_global2 to
                            // Form_list_fillter_department through prefs. Each key is removed and
                            // then put, and one final commit writes both. Coming back from that
                            // screen runs onRestart, which replaces this instance with a freshly
                            // loaded one.
                            String department_name = deptModelList.get(finalI).department_name;
                            editor.remove("department_name").commit();
                            editor.remove("header_global2").commit();
                            editor.putString("department_name",deptModelList.get(finalI).department_name);
                            editor.putString("header_global2",header_global2);
                            editor.commit();

                            Intent i = new Intent(Form_detailActivity.this, Form_list_fillter_department.class);
                            startActivity(i);
                            // The slide animation replaces the default transition for the forward
                            // move.
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                        }
                    });
                    btn.setBackgroundColor(ContextCompat.getColor(this, R.color.GREEN));

                    Drawable img = getResources().getDrawable(R.drawable.ic_baseline_add_24);
                    img.setBounds(0, 0, 50, 50);
                    btn.setImageResource(R.drawable.ic_baseline_add_24);

                    tr.setGravity(Gravity.CENTER);
                    tr.addView(btn);
                }


                if (index > -1) {

                    tr.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TableRow tr = (TableRow) v;
                        }

                    });
                }


                // The row is added with the same layout params it was given, after all its cells,
                // so a row that failed part way is never added.
                mTableLayout.addView(tr, trParams);

                if (index > -1) {
                    // After every data row a grey row one pixel high, whose single cell spans
                    // three columns, draws the divider. The header row gets none.
                    TableRow trSep = new TableRow(Form_detailActivity.this);
                    TableLayout.LayoutParams trParamsSep = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                    trParamsSep.setMargins(leftRowMargin, topRowMargin, rightRowMargin, bottomRowMargin);
                    trSep.setLayoutParams(trParamsSep);
                    TextView tvSep = new TextView(Form_detailActivity.this);
                    TableRow.LayoutParams tvSepLay = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                    tvSepLay.span = 3;
                    tvSep.setLayoutParams(tvSepLay);
                    tvSep.setBackgroundColor(Color.parseColor("#d9d9d9"));
                    tvSep.setHeight(1);
                    trSep.addView(tvSep);
                    mTableLayout.addView(trSep, trParamsSep);
                }

            } catch (Exception e) {

            }
        }
    }

    /**
     * Swaps one department with the one above it. If both orders are empty nothing is sent. Any
     * reply body that parses as JSON rebuilds the screen without reading a success field; a body
     * that is not JSON shows an error. A non-2xx reply or a failure only closes the progress
     * dialog.
     */
    private void sort_form_event_place_list_department(String dept_id, String dept_id_b, String order, String order_b) {
        if (order.equals("") && order_b.equals("")) {

        } else {
            // The four values go to the debug log under the class tag before the request is sent.
            Log.d(TAG,dept_id +" "+dept_id_b+" "+order+" "+order_b+" ");
            final SweetAlertDialog pDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.setTitleText("กำลังเรียงลำดับ...");
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.setCancelable(false);
            pDialog.show();

            RetrofitManager retrofitManager = new RetrofitManager(Form_detailActivity.this);
            Retrofit retrofit = retrofitManager.getRetrofit();
            ApiInterface api = retrofit.create(ApiInterface.class);
            // dept_id and order belong to the tapped row, and dept_id_b and order_b to the row
            // above it, as setTableDepartment passes them. place_id is added from the field.
            Call<String> call = api.sort_form_event_place_list_department(dept_id, dept_id_b, order, order_b, place_id);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Logged before the status check, and Retrofit gives a null body for a non-2xx
                    // reply, so such a reply logs null.
                    Log.d("PLD","res "+response.body());
                    if (response.isSuccessful()) {
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }

                        if (response.body() != null) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(response.body());

                                onRestart();

                            } catch (JSONException e) {

                                SweetAlertDialog pDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(e + "")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }
                        }

                    } else {
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                    }

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                }
            });
        }


    }

    /**
     * Deletes one department by dept_id, fepro_id and its name passed as fillter, with place_id.
     * The reply is handled like the add calls, and success restarts the screen.
     */
    private void delete_form_event_place_list_department(String dept_id,String fepro_id,String fillter) {

        final SweetAlertDialog pDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังลบ...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(Form_detailActivity.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.delete_form_event_place_list_department(dept_id,fepro_id,fillter,place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                // Logged ahead of the status check, so a failed status logs a null body here.
                Log.d("delete_list_department", response.body() + "");
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response.body());
                            // Only a success value equal to the string "1" reloads; any other
                            // value shows the server's text field.
                            if (jsonObject.get("success").equals("1")) {

                                onRestart();

                            } else {
                                SweetAlertDialog pDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(jsonObject.get("text") + "")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                if (pDialog != null && pDialog.isShowing()) {
                                                    pDialog.dismiss();
                                                }
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }
                        } catch (JSONException e) {

                            SweetAlertDialog pDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(e + "")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            if (pDialog != null && pDialog.isShowing()) {
                                                pDialog.dismiss();
                                            }
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();

                        }
                    } else {
                        SweetAlertDialog pDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        if (pDialog != null && pDialog.isShowing()) {
                                            pDialog.dismiss();
                                        }
                                    }
                                })
                                .setCancelable(false);
                        pDialog.show();

                    }

                } else {
                    new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
        });
    }


    /**
     * Builds the company table: a header row, then for each company its data_in text with an edit
     * and a delete button, and no reorder column. The text column is c2 wide, half the screen
     * width, so 540 pixels on a 1080-pixel screen.
     */
    private void setTableCompany(final ArrayList<CompanyModel> companyModelArrayList) {

        int leftRowMargin = 0;
        int topRowMargin = 0;
        int rightRowMargin = 0;
        int bottomRowMargin = 0;
        int textSize = 0, smallTextSize = 0, mediumTextSize = 0;

        textSize = (int) getResources().getDimension(R.dimen.font_size_verysmall);
        smallTextSize = (int) getResources().getDimension(R.dimen.font_size_small);
        mediumTextSize = (int) getResources().getDimension(R.dimen.font_size_medium);
        int rows = companyModelArrayList.size();
        mTableLayout.removeAllViews();

        TextView textSpacer = null;

        if (rows < 1) {
            textSpacer = new TextView(this);
            textSpacer.setText("");
        }
        // index -1 is the header row
        for (int index = -1; index < rows; index++) {
            try {
                final TableRow tr = new TableRow(this);
                // The header gets id 0 and the company rows 1 to rows, as in the other builders.
                tr.setId(index + 1);
                final TableLayout.LayoutParams trParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                trParams.setMargins(leftRowMargin, topRowMargin, rightRowMargin, bottomRowMargin);
                tr.setLayoutParams(trParams);


                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int height = displayMetrics.heightPixels;
                int width = displayMetrics.widthPixels;

                int c2 = (int) (width * 0.5000);
                int c3 = (int) (width * 0.2000);

                Typeface typeface = ResourcesCompat.getFont(this, R.font.kanit);


                TextView tv2 = new TextView(this);
                tv2.setTypeface(typeface);


                if (index == -1) {

                    tv2.setLayoutParams(new TableRow.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            TableRow.LayoutParams.WRAP_CONTENT));
                    tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumTextSize);
                    // The text column title is the current text of input_header, which the load
                    // filled with the header before building this table.
                    tv2.setText(input_header.getText().toString());
                    tv2.setBackgroundColor(Color.parseColor("#f7f7f7"));
                } else {

                    tv2.setLayoutParams(new TableRow.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            TableRow.LayoutParams.WRAP_CONTENT));
                    tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                    tv2.setBackgroundColor(Color.parseColor("#ffffff"));
                    tv2.setTextColor(Color.parseColor("#000000"));
                    tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumTextSize);
                    // A company row shows data_in, the same value the edit dialog is prefilled
                    // with.
                    tv2.setText((companyModelArrayList.get(index).getData_in()));

                }

                tv2.setGravity(Gravity.CENTER);

                tv2.setWidth(c2);

                tr.addView(tv2);

                TextView tv3 = new TextView(this);
                tv3.setTypeface(typeface);
                tv3.setGravity(Gravity.CENTER);
                tv3.setLayoutParams(new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.WRAP_CONTENT));

                // The header row labels the two button columns in text, while data rows hold the
                // buttons.
                if (index == -1) {
                    tv3.setText("จัดการ");
                    tv3.setBackgroundColor(Color.parseColor("#f7f7f7"));
                    tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumTextSize);

                    tr.addView(tv3);
                } else {

                    final ImageButton btn = new ImageButton(Form_detailActivity.this);


                    final int finalI = index;
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final EditText editText = new EditText(Form_detailActivity.this);
                            // The edit dialog is prefilled with data_in and the cursor set after
                            // its last character. An empty entry shows an error and leaves the
                            // edit dialog open.
                            editText.setText(companyModelArrayList.get(finalI).getData_in());
                            editText.setSelection(companyModelArrayList.get(finalI).getData_in().length());

                            SweetAlertDialog s = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.NORMAL_TYPE);
                            s.setTitleText("แก้ไขรายการ")
                                    .setConfirmText("ตกลง")
                                    .setCancelText("ยกเลิก")
                                    .setCustomView(editText)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {

                                            if (editText.getText().toString().equals("")) {
                                                new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE)
                                                        .setTitleText("ข้อผิดพลาด")
                                                        .setContentText("โปรดระบุข้อมูล")
                                                        .show();

                                            } else {
                                                String item = editText.getText().toString();
                                                // Only the company id and the new text are passed
                                                // here; update_form_event_place_list_company adds
                                                // place_id and the activity's fepro_id.
                                                String company_id = companyModelArrayList.get(finalI).getCompany_id();

                                                update_form_event_place_list_company(company_id,item);

                                                s.dismiss();
                                            }
                                        }
                                    }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    s.dismiss();
                                }
                            })
                                    .show();


                        }
                    });
                    btn.setBackgroundColor(ContextCompat.getColor(this, R.color.colorCornflowerBlue));

                    Drawable img = getResources().getDrawable(R.drawable.ic_baseline_edit_24);
                    img.setBounds(0, 0, 60, 60);
                    btn.setImageResource(R.drawable.ic_baseline_edit_24);

                    tr.setGravity(Gravity.CENTER);
                    tr.addView(btn);
                }

                TextView tv4 = new TextView(this);
                tv4.setTypeface(typeface);
                tv4.setGravity(Gravity.CENTER);
                tv4.setLayoutParams(new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.WRAP_CONTENT));
                if (index == -1) {
                    tv4.setText("  ลบ  ");
                    tv4.setBackgroundColor(Color.parseColor("#f7f7f7"));
                    tv4.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumTextSize);

                    tr.addView(tv4);
                } else {

                    final ImageButton btn = new ImageButton(Form_detailActivity.this);

                    final int finalI = index;
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The same confirmation as the department delete: outside taps are
                            // ignored and only the buttons close it.
                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.NORMAL_TYPE)
                                    .setTitleText("แจ้งเตือน")
                                    .setContentText("คุณต้องการลบข้อมูล ?")
                                    .setCancelText("ยกเลิก")
                                    .setConfirmText("ดำเนินต่อ")
                                    .showCancelButton(true)
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismiss();
                                        }
                                    })
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            // Only the company id is read;
                                            // delete_form_event_place_list_company adds place_id.
                                            String company_id = companyModelArrayList.get(finalI).getCompany_id();

                                            delete_form_event_place_list_company(company_id);
                                            sDialog.dismiss();
                                        }
                                    });
                            sweetAlertDialog.setCanceledOnTouchOutside(false);
                            sweetAlertDialog.show();
                        }
                    });
                    btn.setBackgroundColor(ContextCompat.getColor(this, R.color.colorRed));

                    Drawable img = getResources().getDrawable(R.drawable.ic_baseline_delete_24_white);
                    img.setBounds(0, 0, 60, 60);
                    btn.setImageResource(R.drawable.ic_baseline_delete_24_white);

                    tr.setGravity(Gravity.CENTER);
                    tr.addView(btn);
                }


                if (index > -1) {

                    tr.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TableRow tr = (TableRow) v;
                        }

                    });
                }


                mTableLayout.addView(tr, trParams);

                if (index > -1) {
                    // Divider row after each company row, one pixel high with a cell spanning
                    // three columns, matching the three cells of a company row.
                    TableRow trSep = new TableRow(Form_detailActivity.this);
                    TableLayout.LayoutParams trParamsSep = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                    trParamsSep.setMargins(leftRowMargin, topRowMargin, rightRowMargin, bottomRowMargin);
                    trSep.setLayoutParams(trParamsSep);
                    TextView tvSep = new TextView(Form_detailActivity.this);
                    TableRow.LayoutParams tvSepLay = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                    tvSepLay.span = 3;
                    tvSep.setLayoutParams(tvSepLay);
                    tvSep.setBackgroundColor(Color.parseColor("#d9d9d9"));
                    tvSep.setHeight(1);
                    trSep.addView(tvSep);
                    mTableLayout.addView(trSep, trParamsSep);
                }

            } catch (Exception e) {

            }
        }


    }

    /**
     * Builds the general item table: a header row, then for each item a reorder cell, the item
     * text, and edit and delete buttons. The first item shows "-" instead of a reorder button
     * because it has nothing above it to swap with.
     */
    private void setTable(final ArrayList<FeplModel> feplModelList) {

        int leftRowMargin = 0;
        int topRowMargin = 0;
        int rightRowMargin = 0;
        int bottomRowMargin = 0;
        int textSize = 0, smallTextSize = 0, mediumTextSize = 0;

        textSize = (int) getResources().getDimension(R.dimen.font_size_verysmall);
        smallTextSize = (int) getResources().getDimension(R.dimen.font_size_small);
        mediumTextSize = (int) getResources().getDimension(R.dimen.font_size_medium);
        int rows = feplModelList.size();
        // Clears the table first, so switching between the load and call_tab2 never stacks two
        // copies.
        mTableLayout.removeAllViews();

        TextView textSpacer = null;

        if (rows < 1) {
            textSpacer = new TextView(this);
            textSpacer.setText("");
        }
        // index -1 is the header row
        for (int index = -1; index < rows; index++) {
            try {
                final TableRow tr = new TableRow(this);
                tr.setId(index + 1);
                final TableLayout.LayoutParams trParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                trParams.setMargins(leftRowMargin, topRowMargin, rightRowMargin, bottomRowMargin);
                tr.setLayoutParams(trParams);


                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int height = displayMetrics.heightPixels;
                int width = displayMetrics.widthPixels;

                // c1 is a tenth and c2 two fifths of the screen width; on a 1080-pixel screen they
                // are 108 and 432.
                int c1 = (int) (width * 0.1);
                int c2 = (int) (width * 0.400);
                int c3 = (int) (width * 0.2000);


                TextView tv = new TextView(this);
                tv.setLayoutParams(new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.WRAP_CONTENT));


                Typeface typeface = ResourcesCompat.getFont(this, R.font.kanit);
                tv.setTypeface(typeface);
                tv.setGravity(Gravity.CENTER);
                tv.setWidth(c1);

                if (index == -1) {
                    tv.setText("#");
                    tv.setBackgroundColor(Color.parseColor("#f0f0f0"));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumTextSize);


                    tr.addView(tv);
                } else if (index == 0) {
                    // The top item cannot move up, so its reorder cell holds only a dash.
                    tv.setText("-");


                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumTextSize);

                    tr.addView(tv);


                } else {

                    final ImageButton btn = new ImageButton(Form_detailActivity.this);
                    final int finalI = index;
                    // swaps this row with the one above
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Pairs the tapped item with the one directly above it, so tapping row
                            // 2 sends list entries 2 and 1 with their order values. The four
                            // values are logged first.
                            String fepl_id = feplModelList.get(finalI).getFepl_id();
                            String fepl_id_b = feplModelList.get(finalI-1).getFepl_id();


                            String order = feplModelList.get(finalI).getOrder();
                            String order_b = feplModelList.get(finalI-1).getOrder();

                            Log.d("sort_form_event","Fepl_id "+fepl_id);
                            Log.d("sort_form_event","Fepl_id_b "+fepl_id_b);
                            Log.d("sort_form_event","order "+order);
                            Log.d("sort_form_event","order_b "+order_b);
                            sort_form_event_place_list(fepl_id,fepl_id_b,order,order_b);


                        }
                    });
                    btn.setBackgroundColor(ContextCompat.getColor(this, R.color.colorWhite));


                    Drawable img = getResources().getDrawable(R.drawable.ic_sort);
                    img.setBounds(0, 0, 60, 60);
                    btn.setImageDrawable(img);

                    tr.setGravity(Gravity.CENTER);
                    tr.addView(btn);
                }


                TextView tv2 = new TextView(this);

                tv2.setTypeface(typeface);


                if (index == -1) {

                    tv2.setLayoutParams(new TableRow.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            TableRow.LayoutParams.WRAP_CONTENT));
                    tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumTextSize);
                    // The text column title is the input_header text set by the load just before
                    // this table is built.
                    tv2.setText(input_header.getText().toString());
                    tv2.setBackgroundColor(Color.parseColor("#f7f7f7"));
                } else {

                    tv2.setLayoutParams(new TableRow.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            TableRow.LayoutParams.WRAP_CONTENT));
                    tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);


                    tv2.setBackgroundColor(Color.parseColor("#ffffff"));
                    tv2.setTextColor(Color.parseColor("#000000"));
                    tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumTextSize);
                    // Shows the item field of each entry, the same value the edit dialog is
                    // prefilled with.
                    tv2.setText((feplModelList.get(index).item));

                }

                tv2.setGravity(Gravity.CENTER);

                tv2.setWidth(c2);

                tr.addView(tv2);

                TextView tv3 = new TextView(this);
                tv3.setTypeface(typeface);
                tv3.setGravity(Gravity.CENTER);
                tv3.setLayoutParams(new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.WRAP_CONTENT));

                if (index == -1) {
                    tv3.setText("จัดการ");
                    tv3.setBackgroundColor(Color.parseColor("#f7f7f7"));
                    tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumTextSize);

                    tr.addView(tv3);
                } else {

                    final ImageButton btn = new ImageButton(Form_detailActivity.this);


                    final int finalI = index;
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final EditText editText = new EditText(Form_detailActivity.this);
                            // The edit dialog is prefilled with the item text and the cursor
                            // placed after it, so typing appends.
                            editText.setText(feplModelList.get(finalI).item);
                            editText.setSelection(feplModelList.get(finalI).item.length());

                            SweetAlertDialog s = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.NORMAL_TYPE);
                            s.setTitleText("แก้ไขรายการ")
                                    .setConfirmText("ตกลง")
                                    .setCancelText("ยกเลิก")
                                    .setCustomView(editText)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {

                                            if (editText.getText().toString().equals("")) {
                                                new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE)
                                                        .setTitleText("ข้อผิดพลาด")
                                                        .setContentText("โปรดระบุข้อมูล")
                                                        .show();

                                            } else {
                                                String item = editText.getText().toString();
                                                // Only the item id and the new text go to
                                                // update_form_event_place_list, which adds place_id.
                                                String fepl_id = feplModelList.get(finalI).getFepl_id();

                                                update_form_event_place_list(fepl_id,item);

                                                s.dismiss();
                                            }
                                        }
                                    }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    s.dismiss();
                                }
                            })
                                    .show();


                        }
                    });
                    btn.setBackgroundColor(ContextCompat.getColor(this, R.color.colorCornflowerBlue));

                    Drawable img = getResources().getDrawable(R.drawable.ic_baseline_edit_24);
                    img.setBounds(0, 0, 60, 60);
                    btn.setImageResource(R.drawable.ic_baseline_edit_24);

                    tr.setGravity(Gravity.CENTER);
                    tr.addView(btn);
                }

                TextView tv4 = new TextView(this);
                tv4.setTypeface(typeface);
                tv4.setGravity(Gravity.CENTER);
                tv4.setLayoutParams(new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.WRAP_CONTENT));
                if (index == -1) {
                    tv4.setText("  ลบ  ");
                    tv4.setBackgroundColor(Color.parseColor("#f7f7f7"));
                    tv4.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumTextSize);

                    tr.addView(tv4);
                } else {

                    final ImageButton btn = new ImageButton(Form_detailActivity.this);

                    final int finalI = index;
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.NORMAL_TYPE)
                                    .setTitleText("แจ้งเตือน")
                                    .setContentText("คุณต้องการลบข้อมูล ?")
                                    .setCancelText("ยกเลิก")
                                    .setConfirmText("ดำเนินต่อ")
                                    .showCancelButton(true)
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismiss();
                                        }
                                    })
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            // Reads fepl_id directly from the model; the delete
                                            // call sends it with place_id.
                                            String fepl_id = feplModelList.get(finalI).fepl_id;

                                            delete_form_event_place_list(fepl_id);
                                            sDialog.dismiss();
                                        }
                                    });
                            sweetAlertDialog.setCanceledOnTouchOutside(false);
                            sweetAlertDialog.show();
                        }
                    });
                    btn.setBackgroundColor(ContextCompat.getColor(this, R.color.colorRed));

                    Drawable img = getResources().getDrawable(R.drawable.ic_baseline_delete_24_white);
                    img.setBounds(0, 0, 60, 60);
                    btn.setImageResource(R.drawable.ic_baseline_delete_24_white);

                    tr.setGravity(Gravity.CENTER);
                    tr.addView(btn);
                }


                if (index > -1) {

                    tr.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TableRow tr = (TableRow) v;
                        }

                    });
                }


                mTableLayout.addView(tr, trParams);

                if (index > -1) {
                    // A grey divider one pixel high follows each item row; the header row has
                    // none.
                    TableRow trSep = new TableRow(Form_detailActivity.this);
                    TableLayout.LayoutParams trParamsSep = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                    trParamsSep.setMargins(leftRowMargin, topRowMargin, rightRowMargin, bottomRowMargin);
                    trSep.setLayoutParams(trParamsSep);
                    TextView tvSep = new TextView(Form_detailActivity.this);
                    TableRow.LayoutParams tvSepLay = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                    tvSepLay.span = 3;
                    tvSep.setLayoutParams(tvSepLay);
                    tvSep.setBackgroundColor(Color.parseColor("#d9d9d9"));
                    tvSep.setHeight(1);
                    trSep.addView(tvSep);
                    mTableLayout.addView(trSep, trParamsSep);
                }

            } catch (Exception e) {

            }
        }


    }

    /**
     * Asks the server to swap the order of two items. When both orders are empty no request is
     * sent, but one empty order still sends. On a 2xx reply any JSON body restarts the screen
     * without checking a success value. A body that does not parse shows an error, while a null
     * body, a non-2xx reply or a failure only closes the progress dialog.
     */
    private void sort_form_event_place_list(String fepl_id, String fepl_id_b, String order, String order_b) {
        if (order.equals("") && order_b.equals("")) {

        }else {
            Log.d(TAG,fepl_id +" "+fepl_id_b+" "+order+" "+order_b+" ");
            final SweetAlertDialog pDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.setTitleText("กำลังเรียงลำดับ...");
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.setCancelable(false);
            pDialog.show();

            RetrofitManager retrofitManager = new RetrofitManager(Form_detailActivity.this);
            Retrofit retrofit = retrofitManager.getRetrofit();
            ApiInterface api = retrofit.create(ApiInterface.class);
            // fepl_id and order belong to the tapped row, and fepl_id_b and order_b to the row
            // above it.
            Call<String> call = api.sort_form_event_place_list(fepl_id, fepl_id_b, order, order_b, place_id);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }

                        if (response.body() != null) {
                            JSONObject jsonObject = null;
                            try {
                                // The parsed object is not read; parsing only confirms that the
                                // body is a JSON object before the restart.
                                jsonObject = new JSONObject(response.body());

                                onRestart();

                            } catch (JSONException e) {

                                SweetAlertDialog pDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(e + "")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }
                        }

                    } else {
                        // A non-2xx reply closes the progress dialog with no message, and the
                        // table keeps its old order.
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                    }

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // A failure also ends silently apart from closing the progress dialog.
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                }
            });
        }


    }

    /**
     * Deletes one general item by fepl_id and place_id. Success restarts the screen, and failures
     * show the server's text, the parse error or the status code.
     */
    private void delete_form_event_place_list(String fepl_id) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังลบ...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(Form_detailActivity.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.delete_form_event_place_list(fepl_id, place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response.body());
                            // Only the string "1" reloads; any other value shows the server's text
                            // field.
                            if (jsonObject.get("success").equals("1")) {

                                onRestart();

                            } else {
                                SweetAlertDialog pDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(jsonObject.get("text") + "")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                if (pDialog != null && pDialog.isShowing()) {
                                                    pDialog.dismiss();
                                                }
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }
                        } catch (JSONException e) {

                            SweetAlertDialog pDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(e + "")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            if (pDialog != null && pDialog.isShowing()) {
                                                pDialog.dismiss();
                                            }
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();

                        }
                    } else {
                        SweetAlertDialog pDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        if (pDialog != null && pDialog.isShowing()) {
                                            pDialog.dismiss();
                                        }
                                    }
                                })
                                .setCancelable(false);
                        pDialog.show();

                    }

                } else {
                    new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
        });

    }

    /**
     * Deletes one company by company_id and place_id. It works like the general delete, but
     * success first sets type_company, so the reloaded screen opens the company list tab.
     */
    private void delete_form_event_place_list_company(String company_id) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังลบ...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(Form_detailActivity.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.delete_form_event_place_list_company(company_id, place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response.body());
                            if (jsonObject.get("success").equals("1")) {

                                // The flag is committed before onRestart, so the new instance's
                                // load finds it.
                                editor.putString("type_company","type_company").commit();
                                onRestart();

                            } else {
                                SweetAlertDialog pDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(jsonObject.get("text") + "")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                if (pDialog != null && pDialog.isShowing()) {
                                                    pDialog.dismiss();
                                                }
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }
                        } catch (JSONException e) {

                            SweetAlertDialog pDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(e + "")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            if (pDialog != null && pDialog.isShowing()) {
                                                pDialog.dismiss();
                                            }
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();

                        }
                    } else {
                        SweetAlertDialog pDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        if (pDialog != null && pDialog.isShowing()) {
                                            pDialog.dismiss();
                                        }
                                    }
                                })
                                .setCancelable(false);
                        pDialog.show();

                    }

                } else {
                    new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
        });

    }

    /**
     * Sends the company id, place_id, the new text and the activity's fepro_id. Like the other
     * company writes, success sets type_company before the restart.
     */
    private void update_form_event_place_list_company(String company_id, String item) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังแก้ไข...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(Form_detailActivity.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.update_form_event_place_list_company(company_id, place_id, item, fepro_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response.body());
                            if (jsonObject.get("success").equals("1")) {

                                // Committed first, so the restarted instance reopens on the
                                // company list.
                                editor.putString("type_company","type_company").commit();

                                onRestart();

                            } else {
                                SweetAlertDialog pDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(jsonObject.get("text") + "")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                if (pDialog != null && pDialog.isShowing()) {
                                                    pDialog.dismiss();
                                                }
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }
                        } catch (JSONException e) {

                            SweetAlertDialog pDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(e + "")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            if (pDialog != null && pDialog.isShowing()) {
                                                pDialog.dismiss();
                                            }
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();

                        }
                    } else {
                        SweetAlertDialog pDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        if (pDialog != null && pDialog.isShowing()) {
                                            pDialog.dismiss();
                                        }
                                    }
                                })
                                .setCancelable(false);
                        pDialog.show();

                    }

                } else {
                    new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
        });

    }

    /**
     * Renames one general item by fepl_id with place_id. Success restarts the screen, and the
     * stored tab brings the list back.
     */
    private void update_form_event_place_list(String fepl_id, final String item) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังแก้ไข...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(Form_detailActivity.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.update_form_event_place_list(fepl_id, item, place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response.body());
                            // Anything but a string "1" in success shows the server's text field
                            // instead of reloading.
                            if (jsonObject.get("success").equals("1")) {

                                onRestart();

                            } else {
                                SweetAlertDialog pDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(jsonObject.get("text") + "")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                if (pDialog != null && pDialog.isShowing()) {
                                                    pDialog.dismiss();
                                                }
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }
                        } catch (JSONException e) {

                            SweetAlertDialog pDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(e + "")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            if (pDialog != null && pDialog.isShowing()) {
                                                pDialog.dismiss();
                                            }
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();

                        }
                    } else {
                        SweetAlertDialog pDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        if (pDialog != null && pDialog.isShowing()) {
                                            pDialog.dismiss();
                                        }
                                    }
                                })
                                .setCancelable(false);
                        pDialog.show();

                    }

                } else {
                    new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
        });

    }

    /**
     * Renames one department. The server gets the id, the new name, the old name, the row's
     * fepro_id and place_id, and success restarts the screen.
     */
    private void update_form_event_place_list_department(String dept_id, String department_name,
            String old_department_name, String fepro_id) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังแก้ไข...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(Form_detailActivity.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.update_form_event_place_list_department(dept_id, department_name, old_department_name,
                fepro_id, place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                // Logged before the status check, so a failed status logs null as the body.
                Log.d("update_list_department", response.body() + "");
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response.body());
                            if (jsonObject.get("success").equals("1")) {

                                onRestart();

                            } else {
                                SweetAlertDialog pDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(jsonObject.get("text") + "")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                if (pDialog != null && pDialog.isShowing()) {
                                                    pDialog.dismiss();
                                                }
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }
                        } catch (JSONException e) {

                            SweetAlertDialog pDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(e + "")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            if (pDialog != null && pDialog.isShowing()) {
                                                pDialog.dismiss();
                                            }
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();

                        }
                    } else {
                        SweetAlertDialog pDialog = new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        if (pDialog != null && pDialog.isShowing()) {
                                            pDialog.dismiss();
                                        }
                                    }
                                })
                                .setCancelable(false);
                        pDialog.show();

                    }

                } else {
                    new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                new SweetAlertDialog(Form_detailActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
        });

    }

    /**
     * Called both by the system, when the user comes back to this stopped activity, and directly
     * by the write callbacks. Either way it starts a new instance and finishes this one, so the
     * new instance runs onCreate and onResume and reloads everything. Because the stored tab and
     * the type_company flag live in preferences, the new instance opens on the expected tab.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        Intent i = new Intent(Form_detailActivity.this, Form_detailActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Converts dp to pixels as dp × densityDpi / 160, the value of DENSITY_DEFAULT. The float cast
     * keeps the fraction: at 240 dpi the ratio is 1.5, so 10 dp gives 15.0, where integer division
     * would give a ratio of 1 and 10 pixels. It is static and needs only a Context.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }
}
