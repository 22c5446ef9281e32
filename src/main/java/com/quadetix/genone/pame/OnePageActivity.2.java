package com.quadetix.genone.pame;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.quadetix.genone.pame.model.FormModel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a one-page form from the form_event_place entries in the config file. On Next it checks
 * the locked fields, saves all values to preferences as form_data, then picks the next step from
 * iod_id, offline_iod_id and in_datetime.
 */
public class OnePageActivity extends AppCompatActivity {
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    String ROOT_SD, PATH_QUADETIX_CARPARK;

    RelativeLayout btn_next;
    View view_space;
    ViewGroup container, container_l, container_l1, container_l2, container_l3;
    ImageView imgNavigateBefore;
    TextView textNavigateBefore;

    /**
     * Each row of formList is matched by position with itemList, edit_car_no and edit_province in
     * the Next handler, so those lists must follow the same order.
     */
    ArrayList<FormModel> formList = new ArrayList<>();
    List<String> itemList = new ArrayList<>();
    List<String> fepl_idList = new ArrayList<>();// fepl_id
    List<String> dd_id_type = new ArrayList<>();
    List<String> orderList = new ArrayList<>();
    List<String> headerList = new ArrayList<>();
    List<String> typeList = new ArrayList<>();
    List<EditText> edit_car_no = new ArrayList<>();
    List<AutoCompleteTextView> edit_province = new ArrayList<>();

    int layout_l = 1;
    String iod_id, process, place_id, print, in_datetime, place_name, offline_iod_id,
            slot_number, data, printer_mac, in_date, in_time;

    ArrayList<FormDataModel> formDataModelList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_page);

        Resolution resolution = new Resolution();
        int _layout = resolution.get_layout(OnePageActivity.this);

        // A layout value of 1 locks landscape and 0 locks portrait. Any other value leaves the
        // orientation as it is.
        if (_layout == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (_layout == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Pan keeps the focused field visible above the soft keyboard without resizing the form.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        container = (ViewGroup) findViewById(R.id.form_layout);
        container_l = (ViewGroup) findViewById(R.id.form_layout_l);
        container_l1 = (ViewGroup) findViewById(R.id.form_layout_l1);
        container_l2 = (ViewGroup) findViewById(R.id.form_layout_l2);
        container_l3 = (ViewGroup) findViewById(R.id.form_layout_l3);
        view_space = findViewById(R.id.view_space);
        imgNavigateBefore = (ImageView) findViewById(R.id.img_navigate_before);
        textNavigateBefore = (TextView) findViewById(R.id.text_navigate_before);

        // The back image and the back text both call cancel().
        imgNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        textNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        CRUD_txt crudTxt = new CRUD_txt(OnePageActivity.this);
        ROOT_SD = crudTxt.getRoot_sd();
        PATH_QUADETIX_CARPARK = crudTxt.getPath_Quadetix_carpark();

        prefs = PreferenceManager.getDefaultSharedPreferences(OnePageActivity.this);
        editor = prefs.edit();
        // These keys are cleared so that values from an earlier form cannot carry over into this
        // one.
        editor.remove("type_x").commit();
        editor.remove("order_x").commit();
        editor.remove("header_x").commit();
        editor.remove("lock_x").commit();
        editor.remove("fepro_id_x").commit();
        editor.remove("form_data").commit();

        itemList.clear();

        // A missing key reads as "", and the code below treats "" as "not set".
        iod_id = prefs.getString("iod_id", "");
        process = prefs.getString("process", "");
        place_id = prefs.getString("place_id", "");
        print = prefs.getString("print", "");
        in_datetime = prefs.getString("in_datetime", "");
        place_name = prefs.getString("place_name", "");
        offline_iod_id = prefs.getString("offline_iod_id", "");
        process = prefs.getString("process", "");
        slot_number = prefs.getString("slot_number", "");
        printer_mac = prefs.getString("printer_mac", "");
        data = prefs.getString("form_data", "");
        in_date = prefs.getString("in_date_lost", "");
        in_time = prefs.getString("in_time_lost", "");

        CRUD_txt crudConfig = new CRUD_txt(OnePageActivity.this);
        String text = crudConfig.read_config();
        Log.d("PAME55999", "text = " + text);

        // read_config returns "not_found" or "error" instead of JSON on failure. In that case
        // formList stays empty and no fields are built.
        if (!text.equals("not_found") && !text.equals("error")) {
            try {
                JSONObject jsonObject = new JSONObject(text);
                JSONArray form_event_place = jsonObject.getJSONArray("form_event_place");
                for (int i = 0; i < form_event_place.length(); i++) {
                    // getString throws if a key is missing. The catch then ends the loop, so only
                    // the entries before the bad one are added to formList.
                    String order_ = "" + form_event_place.getJSONObject(i).getString("order");
                    String fepro_id_ = "" + form_event_place.getJSONObject(i).getString("fepro_id");
                    String type = "" + form_event_place.getJSONObject(i).getString("type");
                    String lock_ = "" + form_event_place.getJSONObject(i).getString("lock");
                    String enable_disable_ = "" + form_event_place.getJSONObject(i).getString("enable_disable");
                    String header_ = "" + form_event_place.getJSONObject(i).getString("header");
                    String form_type_ = "" + form_event_place.getJSONObject(i).getString("form_type");
                    String keyboard_type_ = "" + form_event_place.getJSONObject(i).getString("keyboard_type");
                    String cam_product_name_ = "" + form_event_place.getJSONObject(i).getString("cam_product_name");
                    String place_id_ = "" + form_event_place.getJSONObject(i).getString("place_id");

                    formList.add(new FormModel(fepro_id_, place_id_, order_, form_type_, header_, type, lock_, enable_disable_, keyboard_type_, cam_product_name_, "", ""));
                }
            } catch (Exception e) {
                Log.d("PAME55999", "" + e);
            }
        }

        init_ui_layout_form();
        init_ui_type1();
        init_ui_type2();
        init_ui_type3();
        init_ui_type4();
        init_ui_type5();
        init_ui_type6();
        init_ui_type7();
        init_ui_type8();
        init_ui_type9();

        // In landscape (layout 1) the three column containers go under container_l. Each one is
        // cleared first, so they start empty before setForm fills them.
        container.removeAllViews();
        int layout = new Resolution().get_layout(OnePageActivity.this);
        layout_l = layout;
        if (layout == 1) {
            container.addView(container_l);
            container_l.setVisibility(View.VISIBLE);
            container_l.removeAllViews();
            container_l.addView(container_l1);
            container_l.addView(container_l2);
            container_l.addView(container_l3);
            container_l1.removeAllViews();
            container_l2.removeAllViews();
            container_l3.removeAllViews();
        }

        for (int i = 0; i<formList.size(); i++) {
            String form_header = formList.get(i).getHeader();
            // These fields must be numeric strings. parseInt throws for anything else, and nothing
            // in onCreate catches it.
            int form_type = Integer.parseInt(formList.get(i).getType());
            int form_order = Integer.parseInt(formList.get(i).getOrder());
            int form_enable = Integer.parseInt(formList.get(i).getEnable_disable());
            int form_lock = Integer.parseInt(formList.get(i).getLock());
            int form_fepro_id = Integer.parseInt(formList.get(i).getFepro_id());
            int form_keyboard_type = Integer.parseInt(formList.get(i).getKeyboard_type());
            String cam_product_name = formList.get(i).getCam_product_name();

            // Only orders 1 to 15 get a field, and every branch makes the same call. A row with
            // any other order is left without a view.
            if (form_order == 1) {
                setForm(form_header, form_type, form_order, form_enable, form_lock, form_fepro_id, cam_product_name, form_keyboard_type);
            } else if(form_order == 2) {
                setForm(form_header, form_type, form_order, form_enable, form_lock, form_fepro_id, cam_product_name, form_keyboard_type);
            } else if(form_order == 3) {
                setForm(form_header, form_type, form_order, form_enable, form_lock, form_fepro_id, cam_product_name, form_keyboard_type);
            } else if(form_order == 4) {
                setForm(form_header, form_type, form_order, form_enable, form_lock, form_fepro_id, cam_product_name, form_keyboard_type);
            } else if(form_order == 5) {
                setForm(form_header, form_type, form_order, form_enable, form_lock, form_fepro_id, cam_product_name, form_keyboard_type);
            } else if(form_order == 6) {
                setForm(form_header, form_type, form_order, form_enable, form_lock, form_fepro_id, cam_product_name, form_keyboard_type);
            } else if(form_order == 7) {
                setForm(form_header, form_type, form_order, form_enable, form_lock, form_fepro_id, cam_product_name, form_keyboard_type);
            } else if(form_order == 8) {
                setForm(form_header, form_type, form_order, form_enable, form_lock, form_fepro_id, cam_product_name, form_keyboard_type);
            } else if(form_order == 9) {
                setForm(form_header, form_type, form_order, form_enable, form_lock, form_fepro_id, cam_product_name, form_keyboard_type);
            } else if(form_order == 10) {
                setForm(form_header, form_type, form_order, form_enable, form_lock, form_fepro_id, cam_product_name, form_keyboard_type);
            } else if(form_order == 11) {
                setForm(form_header, form_type, form_order, form_enable, form_lock, form_fepro_id, cam_product_name, form_keyboard_type);
            } else if(form_order == 12) {
                setForm(form_header, form_type, form_order, form_enable, form_lock, form_fepro_id, cam_product_name, form_keyboard_type);
            } else if(form_order == 13) {
                setForm(form_header, form_type, form_order, form_enable, form_lock, form_fepro_id, cam_product_name, form_keyboard_type);
            } else if(form_order == 14) {
                setForm(form_header, form_type, form_order, form_enable, form_lock, form_fepro_id, cam_product_name, form_keyboard_type);
            } else if(form_order == 15) {
                setForm(form_header, form_type, form_order, form_enable, form_lock, form_fepro_id, cam_product_name, form_keyboard_type);
            }

        }

        // The spacer is added after all fields so that it stays last in the container.
        container.addView(view_space);

        btn_next = (RelativeLayout) findViewById(R.id.btn_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is greyed and disabled while the field values are being read.
                btn_next.setEnabled(false);
                btn_next.setBackgroundColor(ContextCompat.getColor(OnePageActivity.this, R.color.grey_10));

                for (int i = 0; i<formList.size(); i++) {
                    int order = Integer.parseInt(""+formList.get(i).getOrder());
                    int enable = Integer.parseInt(""+formList.get(i).getEnable_disable());
                    String fepro_id = ""+formList.get(i).getFepro_id();
                    String header = ""+formList.get(i).getHeader();
                    String type = ""+formList.get(i).getType();

                    // Orders start at 1, so order 1 maps to position 0.
                    int position = order-1;

                    if (formList.get(i).getType().equals("1")) {
                        on_click_btn_type3_4_6_type1(position, order, enable, fepro_id, header, type);
                    } else if (formList.get(i).getType().equals("2")) {
                        on_click_btn_type3_4_6_type2_3_4_6(position, order, enable, fepro_id, header, type);
                    } else if (formList.get(i).getType().equals("3")) {
                        on_click_btn_type3_4_6_type2_3_4_6(position, order, enable, fepro_id, header, type);
                    } else if (formList.get(i).getType().equals("4")) {
                        on_click_btn_type3_4_6_type2_3_4_6(position, order, enable, fepro_id, header, type);
                    } else if (formList.get(i).getType().equals("5")) {
                        on_click_btn_type3_4_6_type5(position, order, enable, fepro_id, header, type);
                    } else if (formList.get(i).getType().equals("6")) {
                        on_click_btn_type3_4_6_type2_3_4_6(position, order, enable, fepro_id, header, type);
                    } else if (formList.get(i).getType().equals("7")) {
                        on_click_btn_type3_4_6_type7(position, order, enable, fepro_id, header, type);
                    } else if (formList.get(i).getType().equals("8")) {
                        // For type 8 the header is passed twice, first and sixth.
                        on_click_btn_type3_4_6_type8(
                                header,
                                position,
                                order,
                                enable,
                                fepro_id,
                                header,
                                type
                        );
                    } else if (formList.get(i).getType().equals("9")) {
                        // Type 9 gets a fixed 1 as its second argument.
                        on_click_btn_type3_4_6_type9(position, 1, order, enable, fepro_id, header, type);
                    }

                }

                // The button is re-enabled before validation, so it ends up green whatever the
                // result.
                btn_next.setBackgroundColor(ContextCompat.getColor(OnePageActivity.this, R.color.colorGreen));
                btn_next.setEnabled(true);

                int count_lock = 0;
                // Validation stops at the first failing field and shows one dialog, so count_lock
                // is never more than 1. Rows are read by formList index from itemList, edit_car_no
                // and edit_province.
                label: for (int i = 0; i < formList.size(); i++) {
                    if (formList.get(i).getLock().equals("1") && formList.get(i).getType().equals("7")) {
                        String car_no = edit_car_no.get(i).getText().toString();
                        String province = edit_province.get(i).getText().toString();

                        // When the item holds this fixed value, the locked type 7 field passes
                        // without a car number or province.
                        if (itemList.get(i).equals("ไม่มีทะเบียน")) {

                        } else {
                            // Otherwise both the car number and the province must be filled.
                            if (car_no.equals("") || province.equals("")) {
                                count_lock++;
                                final SweetAlertDialog pDialog = new SweetAlertDialog(OnePageActivity.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText("กรุณากรอกข้อมูล \n" +
                                                formList.get(i).getHeader()+ "\n")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                            }
                                        }).setCancelable(false);
                                pDialog.show();
                                break label;
                            }
                        }
                    }

                    // For a locked type 8 field, this combined value counts as unfilled. Because
                    // of the else-if, such a field does not also reach the empty check below.
                    if (formList.get(i).getLock().equals("1") && formList.get(i).getType().equals("8") && itemList.get(i).equals("ไม่มีแผนก#ไม่มีชื่อผู้ต้องการติดต่อ")) {
                        count_lock++;
                        final SweetAlertDialog pDialog = new SweetAlertDialog(OnePageActivity.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("กรุณากรอกข้อมูล \n" +
                                        formList.get(i).getHeader()+ "\n")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        pDialog.dismiss();
                                    }
                                }).setCancelable(false);
                        pDialog.show();
                        break label;

                    } else if (formList.get(i).getLock().equals("1") && itemList.get(i).equals("")) {
                        count_lock++;
                        final SweetAlertDialog pDialog = new SweetAlertDialog(OnePageActivity.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("กรุณากรอกข้อมูล \n" +
                                        formList.get(i).getHeader()+ "\n")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        pDialog.dismiss();
                                    }
                                }).setCancelable(false);
                        pDialog.show();
                        break label;
                    }
                }

                // A failure shows a dialog and saves nothing.
                if (count_lock>0) {
                    btn_next.setEnabled(true);
                    btn_next.setBackgroundColor(ContextCompat.getColor(OnePageActivity.this, R.color.colorGreen));
                } else {

                    // Type 3 items are stored names. Online (no offline_iod_id) they become server
                    // paths, e.g. iod_id "42" and item "a.jpg" give "img/42/fed/a.jpg". Offline
                    // the bare name is kept.
                    for (int i = 0; i<itemList.size(); i++) {
                        if (typeList.get(i).equals("3")) {
                            if (!itemList.get(i).equals("")) {
                                String name_img = "";
                                if (offline_iod_id.equals("")) {
                                    name_img = "img/" + iod_id + "/fed/" + itemList.get(i);
                                } else {
                                    name_img = itemList.get(i);
                                }
                                itemList.set(i, name_img);
                            }
                        }
                    }

                    // The lists are flattened into one object with keys like "itemList_2[0]".
                    // Every loop pass also rewrites listsize and the shared scalar keys. With an
                    // empty itemList, listsize is never written, so reading it back below throws
                    // and the catch shows the error dialog.
                    JSONObject jsonObject_data = new JSONObject();
                    for (int i = 0; i < itemList.size(); i++) {
                        try {
                            jsonObject_data.put("listsize", itemList.size());
                            jsonObject_data.put("itemList_2[" + i + "]", itemList.get(i));
                            jsonObject_data.put("fepl_idList_2[" + i + "]", fepl_idList.get(i));
                            jsonObject_data.put("dd_id_type_2[" + i + "]", dd_id_type.get(i));
                            jsonObject_data.put("orderList_2[" + i + "]", orderList.get(i));
                            jsonObject_data.put("headerList_2[" + i + "]", headerList.get(i));
                            jsonObject_data.put("typeList_2[" + i + "]", typeList.get(i));
                            jsonObject_data.put("iod_id", iod_id);
                            jsonObject_data.put("place_id", place_id);
                            jsonObject_data.put("in_datetime", in_datetime);
                            Config config = new Config(OnePageActivity.this);
                            String PrinterBrand = config.getPrinterBrand(OnePageActivity.this);
                            jsonObject_data.put("printer_brand", PrinterBrand);
                            jsonObject_data.put("print", print);
                            jsonObject_data.put("process", process);
                        } catch (JSONException e) {

                        }
                    }

                    // The object is stored as a string and then read back and parsed. Everything
                    // after this point works from the saved copy.
                    editor.remove("form_data").commit();
                    editor.putString("form_data", jsonObject_data+"");
                    editor.commit();

                    btn_next.setEnabled(true);
                    btn_next.setBackgroundColor(ContextCompat.getColor(OnePageActivity.this, R.color.colorGreen));
                    // This local data hides the data field.
                    String data = prefs.getString("form_data", "");
                    try {
                        formDataModelList = new ArrayList<>();
                        JSONObject jsonObject = new JSONObject(data);
                        // listsize was stored as a number, and getString returns its text form,
                        // which parseInt then reads.
                        int listSize = Integer.parseInt(""+jsonObject.getString("listsize"));
                        for (int i = 0; i < listSize; i++) {
                            formDataModelList.add(new FormDataModel(
                                    jsonObject.get("itemList_2["+i+"]")+"",
                                    jsonObject.get("fepl_idList_2["+i+"]")+"",
                                    jsonObject.get("dd_id_type_2["+i+"]")+"",
                                    jsonObject.get("orderList_2["+i+"]")+"",
                                    jsonObject.get("headerList_2["+i+"]")+"",
                                    jsonObject.get("typeList_2["+i+"]")+""
                            ));
                        }

                        for (int i = 0; i < formDataModelList.size(); i++) {
                            Log.d("btn_next", "loop "+i);
                            Log.d("btn_next","headerList = "+formDataModelList.get(i).headerList_2);
                            Log.d("btn_next","fepro_id = "+formDataModelList.get(i).fepl_idList_2);
                            Log.d("btn_next","fepl_id = "+formDataModelList.get(i).dd_id_type_2);
                            Log.d("btn_next","item = "+formDataModelList.get(i).itemList_2);
                            Log.d("btn_next","order = "+formDataModelList.get(i).orderList_2);
                            Log.d("btn_next","type = "+formDataModelList.get(i).typeList_2);
                        }
                        // The type-card files are written only when at least one field was read
                        // back.
                        if (formDataModelList.size() > 0) {
                            Log.d("btn_next", "in_date = "+in_date);
                            Log.d("btn_next", "in_time = "+in_time);
                            CRUD_txt crudTxt = new CRUD_txt(OnePageActivity.this);
                            crudTxt.insert_type_card_txt();
                            crudTxt.insert_type_card_form_data_session();

                            // Having both ids set logs the case and shows the cancel popup. The
                            // branches below still run afterwards.
                            if (!iod_id.equals("") && !offline_iod_id.equals("")) {
                                crudTxt.create_log("iod_id และ offline_iod_id มีค่าทั้งคู่");
                                popup_cancel(popup_error);
                            }

                            // With no in_datetime: online only fetches the time by iod_id, offline
                            // only asks for the time in a popup, and with neither id an iod_id is
                            // loaded first. When both ids are set, none of these branches runs.
                            if (in_datetime.equals("")) {
                                if (!iod_id.equals("") && offline_iod_id.equals("")) {
                                    load_datetime_by_iod_id(jsonObject);
                                } else if (iod_id.equals("") && !offline_iod_id.equals("")) {
                                    Calendar c = Calendar.getInstance();
                                    SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                                    if (in_datetime.equals("")) {
                                        popup_indatetime_offline();
                                    } else {
                                        String formattedDate = df.format(c.getTime());
                                        in_datetime = formattedDate;
                                        in_date = in_datetime.substring(0, 10);
                                        in_time = in_datetime.substring(11, in_datetime.length());
                                        editor.putString("in_datetime", in_datetime);
                                        editor.putString("in_date_lost", in_date);
                                        editor.putString("in_time_lost", in_time);
                                        editor.commit();
                                        next_page(jsonObject);
                                    }
                                } else if (iod_id.equals("") && offline_iod_id.equals("")) {
                                    load_iod_id(jsonObject);
                                }
                            } else {
                                // With in_datetime already set, the flow moves to the next page
                                // unless no id exists yet.
                                if (iod_id.equals("") && offline_iod_id.equals("")) {
                                    load_iod_id(jsonObject);
                                } else {
                                    next_page(jsonObject);
                                }
                            }
                        }

                    } catch (Exception e) {
                        final SweetAlertDialog pDialog = new SweetAlertDialog(OnePageActivity.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("e = "+ e +"\n")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        pDialog.dismiss();
                                    }
                                }).setCancelable(false);
                        pDialog.show();
                    }
                }

            }
        });
    }

}
