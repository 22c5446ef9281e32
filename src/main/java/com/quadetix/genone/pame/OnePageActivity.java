package com.quadetix.genone.pame;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.quadetix.genone.pame.model.FormModel;
import java.util.ArrayList;
import java.util.List;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.WindowManager;
import androidx.core.content.ContextCompat;
import cn.pedant.SweetAlert.SweetAlertDialog;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.Intent;
import java.io.File;
import org.apache.commons.io.FileUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.util.Arrays;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import com.quadetix.genone.pame.adapter.AutoCompleteAdapter;
import android.text.InputType;
import java.util.Collections;
import android.app.Activity;
import android.graphics.Color;
import android.view.inputmethod.InputMethodManager;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.widget.Toast;
import com.quadetix.genone.pame.print.Print_GooJprt_IposPrinter;
import com.quadetix.genone.pame.print.Print_GooJprt_MTP2;
import com.quadetix.genone.pame.print.Print_Imin;
import com.quadetix.genone.pame.print.Print_Sunmi;
import com.quadetix.genone.pame.print.Print_Sunmi_Cloud;
import com.quadetix.genone.pame.print.Print_Xprinter_USB_Printer001;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import com.google.zxing.BarcodeFormat;


public class OnePageActivity extends AppCompatActivity {
//region field
    ViewGroup container, container_l, container_l1, container_l2, container_l3;
    RelativeLayout btn_next;
    TextView textNavigateBefore;
    ImageView imgNavigateBefore;
    String PATH_QUADETIX_CARPARK, ROOT_SD;

    /**
     * The list fields are created with each activity instance, so a recreated activity starts with
     * empty lists rather than the previous instance's contents.
     */
    ArrayList<FormModel> formList = new ArrayList<FormModel>();//ข้อมุลฟอร์ม
    List<String> itemList = new ArrayList<String>();//รายการใน spinner
    List<String> fepl_idList = new ArrayList<String>(), dd_id_type = new ArrayList<String>(), orderList = new ArrayList<String>();
    List<String> headerList = new ArrayList<String>(), typeList = new ArrayList<String>();
    List<View> form_type1 = new ArrayList<View>(), form_type2 = new ArrayList<View>(), form_type3 = new ArrayList<View>(),
            form_type4 = new ArrayList<View>(), form_type5 = new ArrayList<View>(), form_type6 = new ArrayList<View>(),
            form_type7 = new ArrayList<View>(), form_type8 = new ArrayList<View>(), form_type9 = new ArrayList<View>();
    List<TextView> header_type1 = new ArrayList<TextView>(), lock_type1 = new ArrayList<TextView>(), header_type2 = new ArrayList<TextView>(),
            lock_type2 = new ArrayList<TextView>(), header_type3 = new ArrayList<TextView>(), lock_type3 = new ArrayList<TextView>(), header_type4 = new ArrayList<TextView>(),
            lock_type4 = new ArrayList<TextView>(), header_type5 = new ArrayList<TextView>(), lock_type5 = new ArrayList<TextView>(), header_type6 = new ArrayList<TextView>(),
            lock_type6 = new ArrayList<TextView>(), header_type7 = new ArrayList<TextView>(), lock_type7 = new ArrayList<TextView>(),
            header_type8 = new ArrayList<TextView>(), lock_type8 = new ArrayList<TextView>(), header_type9 = new ArrayList<TextView>(),
            lock_type9 = new ArrayList<TextView>();
    List<EditText> edittext_type1 = new ArrayList<EditText>(), edittext_type4 = new ArrayList<EditText>(), edittext_type5 = new ArrayList<EditText>(),
            edittext_type6 = new ArrayList<EditText>(), edit_car_no = new ArrayList<EditText>(), edit_car_color = new ArrayList<EditText>();
    List<Spinner> spinner_type2 = new ArrayList<Spinner>(), spinner_type5 = new ArrayList<Spinner>(), spinner_type8 = new ArrayList<Spinner>();
    List<Button> btn_type3 = new ArrayList<Button>(), btn_type4 = new ArrayList<Button>(),
            btn_type6 = new ArrayList<Button>(), btn_no_car_no = new ArrayList<Button>();
    List<ImageView> img_type3 = new ArrayList<ImageView>();
    List<AutoCompleteTextView> edittext_type8 = new ArrayList<AutoCompleteTextView>(), edit_province = new ArrayList<AutoCompleteTextView>(),
            edittext_type9 = new ArrayList<AutoCompleteTextView>();

    View view_space;
    String data, popup_error = "เกิดข้อผิดพลาด\nกรุณาเริ่มใหม่";

    int layout_l = 1;
    /**
     * Null until assigned, like the other uninitialized String fields.
     */
    String printer_mac;

    /**
     * Unlike the other lists, this one has no initializer, so it stays null until assigned and
     * calling a method on it before then throws NullPointerException.
     */
    ArrayList<FormDataModel> formDataModelList;

    SharedPreferences prefs;//shared
    /**
     * Edits made through this editor are not stored in prefs until apply() or commit() is called
     * on it.
     */
    SharedPreferences.Editor editor;
    /**
     * These strings, like those on the next line, start as null until assigned.
     */
    String offline_iod_id, in_datetime;
    String place_id, place_name, in_date, in_time, print, slot_number, process, iod_id;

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

    private void setForm(String form_header, int form_type, int form_order, int form_enable, int form_lock, int form_fepro_id
            ,String cam_product_name,int form_keyboard_type ){

        // Dispatches on form_type. Values outside 1 to 9 build nothing. The setFormType methods
        // take type, enable, order, header, lock and id in that order, not the order of setForm's
        // parameters. Only types 1 and 5 receive the keyboard type, and only type 3 receives
        // cam_product_name.
        if (form_type == 1){
            setFormType1( form_type,  form_enable,  form_order,  form_header,  form_lock,  form_fepro_id , form_keyboard_type );

        }else if(form_type == 2){
            setFormType2( form_type,  form_enable,  form_order,  form_header,  form_lock,  form_fepro_id  );

        }else if(form_type == 3){
            setFormType3( form_type,  form_enable,  form_order,  form_header,  form_lock,  form_fepro_id , cam_product_name );

        }else if(form_type == 4){
            setFormType4( form_type,  form_enable,  form_order,  form_header,  form_lock,  form_fepro_id  );

        }else if(form_type == 5){
            setFormType5( form_type,  form_enable,  form_order,  form_header,  form_lock,  form_fepro_id , form_keyboard_type);

        }else if(form_type == 6){
            setFormType6( form_type,  form_enable,  form_order,  form_header,  form_lock,  form_fepro_id  );

        }else if(form_type == 7){
            setFormType7( form_type,  form_enable,  form_order,  form_header,  form_lock,  form_fepro_id  );

        }else if(form_type == 8){
            setFormType8( form_type,  form_enable,  form_order,  form_header,  form_lock,  form_fepro_id  );

        }else if(form_type == 9){
            setFormType9( form_type,  form_enable,  form_order,  form_header,  form_lock,  form_fepro_id  );

        }
    }

    /**
     * Blocking error dialog with two exits. The cancel button takes a fresh timestamp and
     * continues to create_bill_android. The confirm button writes the "form" log and abandons the
     * work through cancel().
     */
    public void popup_indatetime_offline(){
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(OnePageActivity.this,SweetAlertDialog.ERROR_TYPE)
                .setTitleText("แจ้งเตือน")
                .setContentText("ระบบพบปัญหา\n(offline)\nกรุณาเริ่มทำงานใหม่")
                .setCancelText("แก้ไขข้อมูล")
                .setConfirmText("เริ่มทำงานใหม่")
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();


                        Calendar c = Calendar.getInstance();
                        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                        in_datetime = df.format(c.getTime());

                        if(in_datetime.equals("")){

                            SweetAlertDialog sweetAlertDialog2 = new SweetAlertDialog(OnePageActivity.this,SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("ข้อมูลเวลาไม่ถูกต้อง\nกรุณาเริ่มทำงานใหม่")
                                    .setContentText("วันที่เวลา : "+in_datetime)
                                    .setConfirmText("เริ่มทำงานใหม่")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {

                                            new CRUD_txt(OnePageActivity.this)
                                                    .create_indatetime_log("form");

                                            // The log is written first because cancel() can end
                                            // this activity through BACK_TO_HOME.
                                            OnePageActivity.this.cancel();

                                        }
                                    });
                            // The user must pick the confirm button; tapping outside does nothing.
                            sweetAlertDialog2.setCanceledOnTouchOutside(false);
                            sweetAlertDialog2.show();
                        }else{

                            in_date = in_datetime.substring(0,10);
                            in_time = in_datetime.substring(11, in_datetime.length());

                            // commit() writes synchronously, so the new timestamp and its date and
                            // time parts are stored before create_bill_android runs.
                            editor.putString("in_datetime", in_datetime);
                            editor.putString("in_date_lost", in_date);
                            editor.putString("in_time_lost", in_time);
                            editor.commit();

                            create_bill_android();
                        }
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();

                        new CRUD_txt(OnePageActivity.this)
                                .create_indatetime_log("form");

                        OnePageActivity.this.cancel();
                    }
                });

        // Touching outside does not close the dialog, so one of the two buttons must be chosen.
        sweetAlertDialog.setCanceledOnTouchOutside(false);
        sweetAlertDialog.show();
    }

    /**
     * An empty "offline_iod_id" means no offline folder is recorded, so the "98" record is written
     * instead of deleting a folder.
     */
    private void cancel(){
        new CRUD_txt(this);
        String offline_iod_id = prefs.getString("offline_iod_id", "");
        if(offline_iod_id.equals("")){
            new CRUD_txt(this).create_txt_data("98");
        }else {
            cancel_offline(offline_iod_id);
        }
    }

    /**
     * Removes ROOT_SD/Quadetix_temp_in/<offline_iod_id> and its contents, then returns home. If
     * the folder is missing or is not a directory, nothing is deleted. If deletion throws, the
     * error is only logged, so the user always leaves this screen.
     */
    private void cancel_offline(String offline_iod_id){
        File dir_delete = new File(ROOT_SD +"/Quadetix_temp_in/"+offline_iod_id);
        try {
            if(dir_delete.isDirectory())
            {
                FileUtils.deleteDirectory(dir_delete);
            }
            BACK_TO_HOME();
        }
        catch (Exception e){
            Log.d("PAME55999_show",""+e);
            BACK_TO_HOME();
        }
    }

    private void BACK_TO_HOME(){
        Intent i = new Intent(this, HomeActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // setFlags replaces every flag on the intent, including the CLEAR_TOP added just above.
        // The intent carries only CLEAR_TASK and NEW_TASK, which start HomeActivity in a fresh
        // task with the old back stack removed.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        // The transition is set after startActivity and before finish so it applies to this
        // switch.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    /**
     * Types 4 to 7 fill their per-row view lists the same way as types 1 to 3, 8 and 9: index i
     * holds the view with suffix i+1, replacing any earlier contents.
     */
    private void init_ui_type4() {
        fill(edittext_type4,
                R.id.edittext_type4_1, R.id.edittext_type4_2, R.id.edittext_type4_3, R.id.edittext_type4_4, R.id.edittext_type4_5,
                R.id.edittext_type4_6, R.id.edittext_type4_7, R.id.edittext_type4_8, R.id.edittext_type4_9, R.id.edittext_type4_10,
                R.id.edittext_type4_11, R.id.edittext_type4_12, R.id.edittext_type4_13, R.id.edittext_type4_14, R.id.edittext_type4_15);
        fill(btn_type4,
                R.id.btn_type4_1, R.id.btn_type4_2, R.id.btn_type4_3, R.id.btn_type4_4, R.id.btn_type4_5,
                R.id.btn_type4_6, R.id.btn_type4_7, R.id.btn_type4_8, R.id.btn_type4_9, R.id.btn_type4_10,
                R.id.btn_type4_11, R.id.btn_type4_12, R.id.btn_type4_13, R.id.btn_type4_14, R.id.btn_type4_15);
    }

    private void init_ui_type5() {
        fill(spinner_type5,
                R.id.spinner_type5_1, R.id.spinner_type5_2, R.id.spinner_type5_3, R.id.spinner_type5_4, R.id.spinner_type5_5,
                R.id.spinner_type5_6, R.id.spinner_type5_7, R.id.spinner_type5_8, R.id.spinner_type5_9, R.id.spinner_type5_10,
                R.id.spinner_type5_11, R.id.spinner_type5_12, R.id.spinner_type5_13, R.id.spinner_type5_14, R.id.spinner_type5_15);
        fill(edittext_type5,
                R.id.edittext_type5_1, R.id.edittext_type5_2, R.id.edittext_type5_3, R.id.edittext_type5_4, R.id.edittext_type5_5,
                R.id.edittext_type5_6, R.id.edittext_type5_7, R.id.edittext_type5_8, R.id.edittext_type5_9, R.id.edittext_type5_10,
                R.id.edittext_type5_11, R.id.edittext_type5_12, R.id.edittext_type5_13, R.id.edittext_type5_14, R.id.edittext_type5_15);
    }

    private void init_ui_type6() {
        fill(edittext_type6,
                R.id.edittext_type6_1, R.id.edittext_type6_2, R.id.edittext_type6_3, R.id.edittext_type6_4, R.id.edittext_type6_5,
                R.id.edittext_type6_6, R.id.edittext_type6_7, R.id.edittext_type6_8, R.id.edittext_type6_9, R.id.edittext_type6_10,
                R.id.edittext_type6_11, R.id.edittext_type6_12, R.id.edittext_type6_13, R.id.edittext_type6_14, R.id.edittext_type6_15);
        fill(btn_type6,
                R.id.btn_type6_1, R.id.btn_type6_2, R.id.btn_type6_3, R.id.btn_type6_4, R.id.btn_type6_5,
                R.id.btn_type6_6, R.id.btn_type6_7, R.id.btn_type6_8, R.id.btn_type6_9, R.id.btn_type6_10,
                R.id.btn_type6_11, R.id.btn_type6_12, R.id.btn_type6_13, R.id.btn_type6_14, R.id.btn_type6_15);
    }

    private void init_ui_type7() {
        fill(edit_car_no,
                R.id.edit_car_no_1, R.id.edit_car_no_2, R.id.edit_car_no_3, R.id.edit_car_no_4, R.id.edit_car_no_5,
                R.id.edit_car_no_6, R.id.edit_car_no_7, R.id.edit_car_no_8, R.id.edit_car_no_9, R.id.edit_car_no_10,
                R.id.edit_car_no_11, R.id.edit_car_no_12, R.id.edit_car_no_13, R.id.edit_car_no_14, R.id.edit_car_no_15);
        fill(edit_province,
                R.id.edit_province_1, R.id.edit_province_2, R.id.edit_province_3, R.id.edit_province_4, R.id.edit_province_5,
                R.id.edit_province_6, R.id.edit_province_7, R.id.edit_province_8, R.id.edit_province_9, R.id.edit_province_10,
                R.id.edit_province_11, R.id.edit_province_12, R.id.edit_province_13, R.id.edit_province_14, R.id.edit_province_15);
        fill(edit_car_color,
                R.id.edit_car_color_1, R.id.edit_car_color_2, R.id.edit_car_color_3, R.id.edit_car_color_4, R.id.edit_car_color_5,
                R.id.edit_car_color_6, R.id.edit_car_color_7, R.id.edit_car_color_8, R.id.edit_car_color_9, R.id.edit_car_color_10,
                R.id.edit_car_color_11, R.id.edit_car_color_12, R.id.edit_car_color_13, R.id.edit_car_color_14, R.id.edit_car_color_15);
        fill(btn_no_car_no,
                R.id.btn_no_car_no_1, R.id.btn_no_car_no_2, R.id.btn_no_car_no_3, R.id.btn_no_car_no_4, R.id.btn_no_car_no_5,
                R.id.btn_no_car_no_6, R.id.btn_no_car_no_7, R.id.btn_no_car_no_8, R.id.btn_no_car_no_9, R.id.btn_no_car_no_10,
                R.id.btn_no_car_no_11, R.id.btn_no_car_no_12, R.id.btn_no_car_no_13, R.id.btn_no_car_no_14, R.id.btn_no_car_no_15);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> void fill(List<T> list, int... ids) {
        list.clear();
        for (int id : ids) {
            list.add((T) findViewById(id));
        }
    }

    /**
     * Fills edittext_type9 with the 15 company fields in order: index i holds edit_company_(i+1).
     * An id absent from the current layout adds null at its index.
     */
    private void init_ui_type9(){

        AutoCompleteTextView edit_company_1=(AutoCompleteTextView) findViewById(R.id.edit_company_1);
        AutoCompleteTextView edit_company_2=(AutoCompleteTextView) findViewById(R.id.edit_company_2);
        AutoCompleteTextView edit_company_3=(AutoCompleteTextView) findViewById(R.id.edit_company_3);
        AutoCompleteTextView edit_company_4=(AutoCompleteTextView) findViewById(R.id.edit_company_4);
        AutoCompleteTextView edit_company_5=(AutoCompleteTextView) findViewById(R.id.edit_company_5);
        AutoCompleteTextView edit_company_6=(AutoCompleteTextView) findViewById(R.id.edit_company_6);
        AutoCompleteTextView edit_company_7=(AutoCompleteTextView) findViewById(R.id.edit_company_7);
        AutoCompleteTextView edit_company_8=(AutoCompleteTextView) findViewById(R.id.edit_company_8);
        AutoCompleteTextView edit_company_9=(AutoCompleteTextView) findViewById(R.id.edit_company_9);
        AutoCompleteTextView edit_company_10=(AutoCompleteTextView) findViewById(R.id.edit_company_10);
        AutoCompleteTextView edit_company_11=(AutoCompleteTextView) findViewById(R.id.edit_company_11);
        AutoCompleteTextView edit_company_12=(AutoCompleteTextView) findViewById(R.id.edit_company_12);
        AutoCompleteTextView edit_company_13=(AutoCompleteTextView) findViewById(R.id.edit_company_13);
        AutoCompleteTextView edit_company_14=(AutoCompleteTextView) findViewById(R.id.edit_company_14);
        AutoCompleteTextView edit_company_15=(AutoCompleteTextView) findViewById(R.id.edit_company_15);

        // Clearing first keeps the list at exactly 15 entries when this runs again, instead of
        // appending a second set.
        edittext_type9.clear();

        edittext_type9.add(edit_company_1);
        edittext_type9.add(edit_company_2);
        edittext_type9.add(edit_company_3);
        edittext_type9.add(edit_company_4);
        edittext_type9.add(edit_company_5);
        edittext_type9.add(edit_company_6);
        edittext_type9.add(edit_company_7);
        edittext_type9.add(edit_company_8);
        edittext_type9.add(edit_company_9);
        edittext_type9.add(edit_company_10);
        edittext_type9.add(edit_company_11);
        edittext_type9.add(edit_company_12);
        edittext_type9.add(edit_company_13);
        edittext_type9.add(edit_company_14);
        edittext_type9.add(edit_company_15);
    }

    /**
     * Fills spinner_type8 and edittext_type8 in parallel, 15 each. Index i of both lists belongs
     * to row i+1, so the two lists must be kept in the same order.
     */
    private void init_ui_type8(){
        Spinner spinner_type8_1 = (Spinner) findViewById(R.id.spinner_type8_1);
        Spinner spinner_type8_2 = (Spinner) findViewById(R.id.spinner_type8_2);
        Spinner spinner_type8_3 = (Spinner) findViewById(R.id.spinner_type8_3);
        Spinner spinner_type8_4 = (Spinner) findViewById(R.id.spinner_type8_4);
        Spinner spinner_type8_5 = (Spinner) findViewById(R.id.spinner_type8_5);
        Spinner spinner_type8_6 = (Spinner) findViewById(R.id.spinner_type8_6);
        Spinner spinner_type8_7 = (Spinner) findViewById(R.id.spinner_type8_7);
        Spinner spinner_type8_8 = (Spinner) findViewById(R.id.spinner_type8_8);
        Spinner spinner_type8_9 = (Spinner) findViewById(R.id.spinner_type8_9);
        Spinner spinner_type8_10 = (Spinner) findViewById(R.id.spinner_type8_10);
        Spinner spinner_type8_11 = (Spinner) findViewById(R.id.spinner_type8_11);
        Spinner spinner_type8_12 = (Spinner) findViewById(R.id.spinner_type8_12);
        Spinner spinner_type8_13 = (Spinner) findViewById(R.id.spinner_type8_13);
        Spinner spinner_type8_14 = (Spinner) findViewById(R.id.spinner_type8_14);
        Spinner spinner_type8_15 = (Spinner) findViewById(R.id.spinner_type8_15);

        // Cleared before adding so repeated calls do not grow the list past 15.
        spinner_type8.clear();

        spinner_type8.add(spinner_type8_1);
        spinner_type8.add(spinner_type8_2);
        spinner_type8.add(spinner_type8_3);
        spinner_type8.add(spinner_type8_4);
        spinner_type8.add(spinner_type8_5);
        spinner_type8.add(spinner_type8_6);
        spinner_type8.add(spinner_type8_7);
        spinner_type8.add(spinner_type8_8);
        spinner_type8.add(spinner_type8_9);
        spinner_type8.add(spinner_type8_10);
        spinner_type8.add(spinner_type8_11);
        spinner_type8.add(spinner_type8_12);
        spinner_type8.add(spinner_type8_13);
        spinner_type8.add(spinner_type8_14);
        spinner_type8.add(spinner_type8_15);





        AutoCompleteTextView edit_department_1 =(AutoCompleteTextView) findViewById(R.id.edit_department_1);
        AutoCompleteTextView edit_department_2 =(AutoCompleteTextView) findViewById(R.id.edit_department_2);
        AutoCompleteTextView edit_department_3 =(AutoCompleteTextView) findViewById(R.id.edit_department_3);
        AutoCompleteTextView edit_department_4 =(AutoCompleteTextView) findViewById(R.id.edit_department_4);
        AutoCompleteTextView edit_department_5 =(AutoCompleteTextView) findViewById(R.id.edit_department_5);
        AutoCompleteTextView edit_department_6 =(AutoCompleteTextView) findViewById(R.id.edit_department_6);
        AutoCompleteTextView edit_department_7 =(AutoCompleteTextView) findViewById(R.id.edit_department_7);
        AutoCompleteTextView edit_department_8 =(AutoCompleteTextView) findViewById(R.id.edit_department_8);
        AutoCompleteTextView edit_department_9 =(AutoCompleteTextView) findViewById(R.id.edit_department_9);
        AutoCompleteTextView edit_department_10 =(AutoCompleteTextView) findViewById(R.id.edit_department_10);
        AutoCompleteTextView edit_department_11 =(AutoCompleteTextView) findViewById(R.id.edit_department_11);
        AutoCompleteTextView edit_department_12 =(AutoCompleteTextView) findViewById(R.id.edit_department_12);
        AutoCompleteTextView edit_department_13 =(AutoCompleteTextView) findViewById(R.id.edit_department_13);
        AutoCompleteTextView edit_department_14 =(AutoCompleteTextView) findViewById(R.id.edit_department_14);
        AutoCompleteTextView edit_department_15 =(AutoCompleteTextView) findViewById(R.id.edit_department_15);

        // Cleared for the same reason, keeping it the same length as spinner_type8.
        edittext_type8.clear();

        edittext_type8.add(edit_department_1);
        edittext_type8.add(edit_department_2);
        edittext_type8.add(edit_department_3);
        edittext_type8.add(edit_department_4);
        edittext_type8.add(edit_department_5);
        edittext_type8.add(edit_department_6);
        edittext_type8.add(edit_department_7);
        edittext_type8.add(edit_department_8);
        edittext_type8.add(edit_department_9);
        edittext_type8.add(edit_department_10);
        edittext_type8.add(edit_department_11);
        edittext_type8.add(edit_department_12);
        edittext_type8.add(edit_department_13);
        edittext_type8.add(edit_department_14);
        edittext_type8.add(edit_department_15);



    }

    /**
     * Looks up the 15 type3 buttons and 15 type3 images and stores them in btn_type3 and
     * img_type3, replacing any earlier contents.
     */
    private void init_ui_type3() {
        // findViewById returns null when the id is not in the current content view, and the null
        // is still added to the list, so this must run after the layout holding these ids is set.
        Button btn_type3_1 = (Button) findViewById(R.id.btn_type3_1);
        Button btn_type3_2 = (Button) findViewById(R.id.btn_type3_2);
        Button btn_type3_3 = (Button) findViewById(R.id.btn_type3_3);
        Button btn_type3_4 = (Button) findViewById(R.id.btn_type3_4);
        Button btn_type3_5 = (Button) findViewById(R.id.btn_type3_5);
        Button btn_type3_6 = (Button) findViewById(R.id.btn_type3_6);
        Button btn_type3_7 = (Button) findViewById(R.id.btn_type3_7);
        Button btn_type3_8 = (Button) findViewById(R.id.btn_type3_8);
        Button btn_type3_9 = (Button) findViewById(R.id.btn_type3_9);
        Button btn_type3_10 = (Button) findViewById(R.id.btn_type3_10);
        Button btn_type3_11 = (Button) findViewById(R.id.btn_type3_11);
        Button btn_type3_12 = (Button) findViewById(R.id.btn_type3_12);
        Button btn_type3_13 = (Button) findViewById(R.id.btn_type3_13);
        Button btn_type3_14 = (Button) findViewById(R.id.btn_type3_14);
        Button btn_type3_15 = (Button) findViewById(R.id.btn_type3_15);

        // Clearing first makes a repeat call rebuild the list instead of appending a second set of
        // 15 entries, which would shift no indices but double the size.
        btn_type3.clear();
        // Index i holds the button with suffix i + 1, for example index 0 is btn_type3_1 and index
        // 14 is btn_type3_15; code that indexes this list depends on that order.
        btn_type3.add(btn_type3_1);
        btn_type3.add(btn_type3_2);
        btn_type3.add(btn_type3_3);
        btn_type3.add(btn_type3_4);
        btn_type3.add(btn_type3_5);
        btn_type3.add(btn_type3_6);
        btn_type3.add(btn_type3_7);
        btn_type3.add(btn_type3_8);
        btn_type3.add(btn_type3_9);
        btn_type3.add(btn_type3_10);
        btn_type3.add(btn_type3_11);
        btn_type3.add(btn_type3_12);
        btn_type3.add(btn_type3_13);
        btn_type3.add(btn_type3_14);
        btn_type3.add(btn_type3_15);


        ImageView img_type3_1 = (ImageView) findViewById(R.id.img_type3_1);
        ImageView img_type3_2 = (ImageView) findViewById(R.id.img_type3_2);
        ImageView img_type3_3 = (ImageView) findViewById(R.id.img_type3_3);
        ImageView img_type3_4 = (ImageView) findViewById(R.id.img_type3_4);
        ImageView img_type3_5 = (ImageView) findViewById(R.id.img_type3_5);
        ImageView img_type3_6 = (ImageView) findViewById(R.id.img_type3_6);
        ImageView img_type3_7 = (ImageView) findViewById(R.id.img_type3_7);
        ImageView img_type3_8 = (ImageView) findViewById(R.id.img_type3_8);
        ImageView img_type3_9 = (ImageView) findViewById(R.id.img_type3_9);
        ImageView img_type3_10 = (ImageView) findViewById(R.id.img_type3_10);
        ImageView img_type3_11 = (ImageView) findViewById(R.id.img_type3_11);
        ImageView img_type3_12 = (ImageView) findViewById(R.id.img_type3_12);
        ImageView img_type3_13 = (ImageView) findViewById(R.id.img_type3_13);
        ImageView img_type3_14 = (ImageView) findViewById(R.id.img_type3_14);
        ImageView img_type3_15 = (ImageView) findViewById(R.id.img_type3_15);

        // Cleared and filled in the same order as btn_type3, so index i in both lists refers to
        // the same numbered pair; reordering either list alone breaks that pairing.
        img_type3.clear();
        img_type3.add(img_type3_1);
        img_type3.add(img_type3_2);
        img_type3.add(img_type3_3);
        img_type3.add(img_type3_4);
        img_type3.add(img_type3_5);
        img_type3.add(img_type3_6);
        img_type3.add(img_type3_7);
        img_type3.add(img_type3_8);
        img_type3.add(img_type3_9);
        img_type3.add(img_type3_10);
        img_type3.add(img_type3_11);
        img_type3.add(img_type3_12);
        img_type3.add(img_type3_13);
        img_type3.add(img_type3_14);
        img_type3.add(img_type3_15);


    }

    /**
     * Looks up the 15 type2 spinners and stores them in spinner_type2, replacing any earlier
     * contents.
     */
    private void init_ui_type2() {

        Spinner spinner_type2_1 = (Spinner) findViewById(R.id.spinner_type2_1);
        Spinner spinner_type2_2 = (Spinner) findViewById(R.id.spinner_type2_2);
        Spinner spinner_type2_3 = (Spinner) findViewById(R.id.spinner_type2_3);
        Spinner spinner_type2_4 = (Spinner) findViewById(R.id.spinner_type2_4);
        Spinner spinner_type2_5 = (Spinner) findViewById(R.id.spinner_type2_5);
        Spinner spinner_type2_6 = (Spinner) findViewById(R.id.spinner_type2_6);
        Spinner spinner_type2_7 = (Spinner) findViewById(R.id.spinner_type2_7);
        Spinner spinner_type2_8 = (Spinner) findViewById(R.id.spinner_type2_8);
        Spinner spinner_type2_9 = (Spinner) findViewById(R.id.spinner_type2_9);
        Spinner spinner_type2_10 = (Spinner) findViewById(R.id.spinner_type2_10);
        Spinner spinner_type2_11 = (Spinner) findViewById(R.id.spinner_type2_11);
        Spinner spinner_type2_12 = (Spinner) findViewById(R.id.spinner_type2_12);
        Spinner spinner_type2_13 = (Spinner) findViewById(R.id.spinner_type2_13);
        Spinner spinner_type2_14 = (Spinner) findViewById(R.id.spinner_type2_14);
        Spinner spinner_type2_15 = (Spinner) findViewById(R.id.spinner_type2_15);

        // Clearing keeps the list at exactly 15 entries across repeat calls; index i is
        // spinner_type2_(i + 1).
        spinner_type2.clear();
        spinner_type2.add(spinner_type2_1);
        spinner_type2.add(spinner_type2_2);
        spinner_type2.add(spinner_type2_3);
        spinner_type2.add(spinner_type2_4);
        spinner_type2.add(spinner_type2_5);
        spinner_type2.add(spinner_type2_6);
        spinner_type2.add(spinner_type2_7);
        spinner_type2.add(spinner_type2_8);
        spinner_type2.add(spinner_type2_9);
        spinner_type2.add(spinner_type2_10);
        spinner_type2.add(spinner_type2_11);
        spinner_type2.add(spinner_type2_12);
        spinner_type2.add(spinner_type2_13);
        spinner_type2.add(spinner_type2_14);
        spinner_type2.add(spinner_type2_15);



    }


    /**
     * Looks up the 15 type1 text fields and stores them in edittext_type1, replacing any earlier
     * contents.
     */
    private void init_ui_type1() {
        EditText edittext_type1_1 = (EditText) findViewById(R.id.edittext_type1_1);
        EditText edittext_type1_2 = (EditText) findViewById(R.id.edittext_type1_2);
        EditText edittext_type1_3 = (EditText) findViewById(R.id.edittext_type1_3);
        EditText edittext_type1_4 = (EditText) findViewById(R.id.edittext_type1_4);
        EditText edittext_type1_5 = (EditText) findViewById(R.id.edittext_type1_5);
        EditText edittext_type1_6 = (EditText) findViewById(R.id.edittext_type1_6);
        EditText edittext_type1_7 = (EditText) findViewById(R.id.edittext_type1_7);
        EditText edittext_type1_8 = (EditText) findViewById(R.id.edittext_type1_8);
        EditText edittext_type1_9 = (EditText) findViewById(R.id.edittext_type1_9);
        EditText edittext_type1_10 = (EditText) findViewById(R.id.edittext_type1_10);
        EditText edittext_type1_11 = (EditText) findViewById(R.id.edittext_type1_11);
        EditText edittext_type1_12 = (EditText) findViewById(R.id.edittext_type1_12);
        EditText edittext_type1_13 = (EditText) findViewById(R.id.edittext_type1_13);
        EditText edittext_type1_14 = (EditText) findViewById(R.id.edittext_type1_14);
        EditText edittext_type1_15 = (EditText) findViewById(R.id.edittext_type1_15);

        // Clearing keeps the list at exactly 15 entries across repeat calls; index i is
        // edittext_type1_(i + 1).
        edittext_type1.clear();
        edittext_type1.add(edittext_type1_1);
        edittext_type1.add(edittext_type1_2);
        edittext_type1.add(edittext_type1_3);
        edittext_type1.add(edittext_type1_4);
        edittext_type1.add(edittext_type1_5);
        edittext_type1.add(edittext_type1_6);
        edittext_type1.add(edittext_type1_7);
        edittext_type1.add(edittext_type1_8);
        edittext_type1.add(edittext_type1_9);
        edittext_type1.add(edittext_type1_10);
        edittext_type1.add(edittext_type1_11);
        edittext_type1.add(edittext_type1_12);
        edittext_type1.add(edittext_type1_13);
        edittext_type1.add(edittext_type1_14);
        edittext_type1.add(edittext_type1_15);
    }

    /**
     * Fills all 27 lists from the current content view with 15 lookups each, 405 in total. Call it
     * only after the layout holding these ids has been set. findViewById returns null for an id
     * that is not in the view hierarchy, and ArrayList accepts null, so a call made too early
     * fills every slot with null and throws nothing until a caller uses one of those entries.
     */
    private void init_ui_layout_form() {

        // init type1
        View form_type1_1 = findViewById(R.id.form_type1_1);
        View form_type1_2 = findViewById(R.id.form_type1_2);
        View form_type1_3 = findViewById(R.id.form_type1_3);
        View form_type1_4 = findViewById(R.id.form_type1_4);
        View form_type1_5 = findViewById(R.id.form_type1_5);
        View form_type1_6 = findViewById(R.id.form_type1_6);
        View form_type1_7 = findViewById(R.id.form_type1_7);
        View form_type1_8 = findViewById(R.id.form_type1_8);
        View form_type1_9 = findViewById(R.id.form_type1_9);
        View form_type1_10 = findViewById(R.id.form_type1_10);
        View form_type1_11 = findViewById(R.id.form_type1_11);
        View form_type1_12 = findViewById(R.id.form_type1_12);
        View form_type1_13 = findViewById(R.id.form_type1_13);
        View form_type1_14 = findViewById(R.id.form_type1_14);
        // Suffix 15 is the last row. A 16th row needs a new id, a new local and a new add here,
        // plus matching header and lock entries for type1, so that the three type1 lists stay the
        // same length and a shared index keeps pointing at the same suffix.
        View form_type1_15 = findViewById(R.id.form_type1_15);

        // Clearing first keeps the list at exactly 15 entries if this method runs more than once.
        // Without it, a second run would leave the old views at indices 0 to 14 and put the new
        // ones at 15 to 29, so index-based lookups would keep returning views from the earlier
        // layout.
        form_type1.clear();
        form_type1.add(form_type1_1);
        form_type1.add(form_type1_2);
        form_type1.add(form_type1_3);
        form_type1.add(form_type1_4);
        form_type1.add(form_type1_5);
        form_type1.add(form_type1_6);
        form_type1.add(form_type1_7);
        form_type1.add(form_type1_8);
        form_type1.add(form_type1_9);
        form_type1.add(form_type1_10);
        form_type1.add(form_type1_11);
        form_type1.add(form_type1_12);
        form_type1.add(form_type1_13);
        form_type1.add(form_type1_14);
        // The order of these adds sets the indices: form_type1_1 lands at 0 and form_type1_15 at
        // 14. Reordering them changes which view a caller gets for a given index, without any
        // error.
        form_type1.add(form_type1_15);


        // init type2
        View form_type2_1 = findViewById(R.id.form_type2_1);
        View form_type2_2 = findViewById(R.id.form_type2_2);
        View form_type2_3 = findViewById(R.id.form_type2_3);
        View form_type2_4 = findViewById(R.id.form_type2_4);
        View form_type2_5 = findViewById(R.id.form_type2_5);
        View form_type2_6 = findViewById(R.id.form_type2_6);
        View form_type2_7 = findViewById(R.id.form_type2_7);
        View form_type2_8 = findViewById(R.id.form_type2_8);
        View form_type2_9 = findViewById(R.id.form_type2_9);
        View form_type2_10 = findViewById(R.id.form_type2_10);
        View form_type2_11 = findViewById(R.id.form_type2_11);
        View form_type2_12 = findViewById(R.id.form_type2_12);
        View form_type2_13 = findViewById(R.id.form_type2_13);
        View form_type2_14 = findViewById(R.id.form_type2_14);
        View form_type2_15 = findViewById(R.id.form_type2_15);

        // The same clear-then-fill is applied to type2. Afterwards form_type2.size() is 15 and
        // form_type2.get(9) is the view with id form_type2_10.
        form_type2.clear();
        form_type2.add(form_type2_1);
        form_type2.add(form_type2_2);
        form_type2.add(form_type2_3);
        form_type2.add(form_type2_4);
        form_type2.add(form_type2_5);
        form_type2.add(form_type2_6);
        form_type2.add(form_type2_7);
        form_type2.add(form_type2_8);
        form_type2.add(form_type2_9);
        form_type2.add(form_type2_10);
        form_type2.add(form_type2_11);
        form_type2.add(form_type2_12);
        form_type2.add(form_type2_13);
        form_type2.add(form_type2_14);
        // The last add puts form_type2_15 at index 14. An index of 15 or higher on this list
        // throws IndexOutOfBoundsException.
        form_type2.add(form_type2_15);


        // init type3
        View form_type3_1 = findViewById(R.id.form_type3_1);
        View form_type3_2 = findViewById(R.id.form_type3_2);
        View form_type3_3 = findViewById(R.id.form_type3_3);
        View form_type3_4 = findViewById(R.id.form_type3_4);
        View form_type3_5 = findViewById(R.id.form_type3_5);
        View form_type3_6 = findViewById(R.id.form_type3_6);
        View form_type3_7 = findViewById(R.id.form_type3_7);
        View form_type3_8 = findViewById(R.id.form_type3_8);
        View form_type3_9 = findViewById(R.id.form_type3_9);
        View form_type3_10 = findViewById(R.id.form_type3_10);
        View form_type3_11 = findViewById(R.id.form_type3_11);
        View form_type3_12 = findViewById(R.id.form_type3_12);
        View form_type3_13 = findViewById(R.id.form_type3_13);
        View form_type3_14 = findViewById(R.id.form_type3_14);
        View form_type3_15 = findViewById(R.id.form_type3_15);

        // Type3 is refilled from scratch in the same way. form_type3.get(0) is form_type3_1, and
        // the list ends at form_type3_15.
        form_type3.clear();
        form_type3.add(form_type3_1);
        form_type3.add(form_type3_2);
        form_type3.add(form_type3_3);
        form_type3.add(form_type3_4);
        form_type3.add(form_type3_5);
        form_type3.add(form_type3_6);
        form_type3.add(form_type3_7);
        form_type3.add(form_type3_8);
        form_type3.add(form_type3_9);
        form_type3.add(form_type3_10);
        form_type3.add(form_type3_11);
        form_type3.add(form_type3_12);
        form_type3.add(form_type3_13);
        form_type3.add(form_type3_14);
        form_type3.add(form_type3_15);


        // init type4
        View form_type4_1 = findViewById(R.id.form_type4_1);
        View form_type4_2 = findViewById(R.id.form_type4_2);
        View form_type4_3 = findViewById(R.id.form_type4_3);
        View form_type4_4 = findViewById(R.id.form_type4_4);
        View form_type4_5 = findViewById(R.id.form_type4_5);
        View form_type4_6 = findViewById(R.id.form_type4_6);
        View form_type4_7 = findViewById(R.id.form_type4_7);
        View form_type4_8 = findViewById(R.id.form_type4_8);
        View form_type4_9 = findViewById(R.id.form_type4_9);
        View form_type4_10 = findViewById(R.id.form_type4_10);
        View form_type4_11 = findViewById(R.id.form_type4_11);
        View form_type4_12 = findViewById(R.id.form_type4_12);
        View form_type4_13 = findViewById(R.id.form_type4_13);
        View form_type4_14 = findViewById(R.id.form_type4_14);
        View form_type4_15 = findViewById(R.id.form_type4_15);

        // For type4, clearing and then adding 15 views gives size 15 regardless of how many times
        // the method has run before.
        form_type4.clear();
        form_type4.add(form_type4_1);
        form_type4.add(form_type4_2);
        form_type4.add(form_type4_3);
        form_type4.add(form_type4_4);
        form_type4.add(form_type4_5);
        form_type4.add(form_type4_6);
        form_type4.add(form_type4_7);
        form_type4.add(form_type4_8);
        form_type4.add(form_type4_9);
        form_type4.add(form_type4_10);
        form_type4.add(form_type4_11);
        form_type4.add(form_type4_12);
        form_type4.add(form_type4_13);
        form_type4.add(form_type4_14);
        form_type4.add(form_type4_15);


        // init type5
        View form_type5_1 = findViewById(R.id.form_type5_1);
        View form_type5_2 = findViewById(R.id.form_type5_2);
        View form_type5_3 = findViewById(R.id.form_type5_3);
        View form_type5_4 = findViewById(R.id.form_type5_4);
        View form_type5_5 = findViewById(R.id.form_type5_5);
        View form_type5_6 = findViewById(R.id.form_type5_6);
        View form_type5_7 = findViewById(R.id.form_type5_7);
        View form_type5_8 = findViewById(R.id.form_type5_8);
        View form_type5_9 = findViewById(R.id.form_type5_9);
        View form_type5_10 = findViewById(R.id.form_type5_10);
        View form_type5_11 = findViewById(R.id.form_type5_11);
        View form_type5_12 = findViewById(R.id.form_type5_12);
        View form_type5_13 = findViewById(R.id.form_type5_13);
        View form_type5_14 = findViewById(R.id.form_type5_14);
        View form_type5_15 = findViewById(R.id.form_type5_15);

        // Type5 follows the same suffix-to-index rule, so form_type5.get(4) is the view with id
        // form_type5_5.
        form_type5.clear();
        form_type5.add(form_type5_1);
        form_type5.add(form_type5_2);
        form_type5.add(form_type5_3);
        form_type5.add(form_type5_4);
        form_type5.add(form_type5_5);
        form_type5.add(form_type5_6);
        form_type5.add(form_type5_7);
        form_type5.add(form_type5_8);
        form_type5.add(form_type5_9);
        form_type5.add(form_type5_10);
        form_type5.add(form_type5_11);
        form_type5.add(form_type5_12);
        form_type5.add(form_type5_13);
        form_type5.add(form_type5_14);
        form_type5.add(form_type5_15);


        // init type6
        View form_type6_1 = findViewById(R.id.form_type6_1);
        View form_type6_2 = findViewById(R.id.form_type6_2);
        View form_type6_3 = findViewById(R.id.form_type6_3);
        View form_type6_4 = findViewById(R.id.form_type6_4);
        View form_type6_5 = findViewById(R.id.form_type6_5);
        View form_type6_6 = findViewById(R.id.form_type6_6);
        View form_type6_7 = findViewById(R.id.form_type6_7);
        View form_type6_8 = findViewById(R.id.form_type6_8);
        View form_type6_9 = findViewById(R.id.form_type6_9);
        View form_type6_10 = findViewById(R.id.form_type6_10);
        View form_type6_11 = findViewById(R.id.form_type6_11);
        View form_type6_12 = findViewById(R.id.form_type6_12);
        View form_type6_13 = findViewById(R.id.form_type6_13);
        View form_type6_14 = findViewById(R.id.form_type6_14);
        View form_type6_15 = findViewById(R.id.form_type6_15);

        // For type6, get(7) is form_type6_8; the index is always the suffix minus one.
        form_type6.clear();
        form_type6.add(form_type6_1);
        form_type6.add(form_type6_2);
        form_type6.add(form_type6_3);
        form_type6.add(form_type6_4);
        form_type6.add(form_type6_5);
        form_type6.add(form_type6_6);
        form_type6.add(form_type6_7);
        form_type6.add(form_type6_8);
        form_type6.add(form_type6_9);
        form_type6.add(form_type6_10);
        form_type6.add(form_type6_11);
        form_type6.add(form_type6_12);
        form_type6.add(form_type6_13);
        form_type6.add(form_type6_14);
        form_type6.add(form_type6_15);


        // init type7
        View form_type7_1 = findViewById(R.id.form_type7_1);
        View form_type7_2 = findViewById(R.id.form_type7_2);
        View form_type7_3 = findViewById(R.id.form_type7_3);
        View form_type7_4 = findViewById(R.id.form_type7_4);
        View form_type7_5 = findViewById(R.id.form_type7_5);
        View form_type7_6 = findViewById(R.id.form_type7_6);
        View form_type7_7 = findViewById(R.id.form_type7_7);
        View form_type7_8 = findViewById(R.id.form_type7_8);
        View form_type7_9 = findViewById(R.id.form_type7_9);
        View form_type7_10 = findViewById(R.id.form_type7_10);
        View form_type7_11 = findViewById(R.id.form_type7_11);
        View form_type7_12 = findViewById(R.id.form_type7_12);
        View form_type7_13 = findViewById(R.id.form_type7_13);
        View form_type7_14 = findViewById(R.id.form_type7_14);
        View form_type7_15 = findViewById(R.id.form_type7_15);

        // Type7 is cleared before it is refilled, so views from an earlier layout cannot stay at
        // the front of the list.
        form_type7.clear();
        form_type7.add(form_type7_1);
        form_type7.add(form_type7_2);
        form_type7.add(form_type7_3);
        form_type7.add(form_type7_4);
        form_type7.add(form_type7_5);
        form_type7.add(form_type7_6);
        form_type7.add(form_type7_7);
        form_type7.add(form_type7_8);
        form_type7.add(form_type7_9);
        form_type7.add(form_type7_10);
        form_type7.add(form_type7_11);
        form_type7.add(form_type7_12);
        form_type7.add(form_type7_13);
        form_type7.add(form_type7_14);
        form_type7.add(form_type7_15);


        // init type8
        View form_type8_1 = findViewById(R.id.form_type8_1);
        View form_type8_2 = findViewById(R.id.form_type8_2);
        View form_type8_3 = findViewById(R.id.form_type8_3);
        View form_type8_4 = findViewById(R.id.form_type8_4);
        View form_type8_5 = findViewById(R.id.form_type8_5);
        View form_type8_6 = findViewById(R.id.form_type8_6);
        View form_type8_7 = findViewById(R.id.form_type8_7);
        View form_type8_8 = findViewById(R.id.form_type8_8);
        View form_type8_9 = findViewById(R.id.form_type8_9);
        View form_type8_10 = findViewById(R.id.form_type8_10);
        View form_type8_11 = findViewById(R.id.form_type8_11);
        View form_type8_12 = findViewById(R.id.form_type8_12);
        View form_type8_13 = findViewById(R.id.form_type8_13);
        View form_type8_14 = findViewById(R.id.form_type8_14);
        View form_type8_15 = findViewById(R.id.form_type8_15);

        // For type8, the first entry is form_type8_1 and the 15th, at index 14, is form_type8_15.
        form_type8.clear();
        form_type8.add(form_type8_1);
        form_type8.add(form_type8_2);
        form_type8.add(form_type8_3);
        form_type8.add(form_type8_4);
        form_type8.add(form_type8_5);
        form_type8.add(form_type8_6);
        form_type8.add(form_type8_7);
        form_type8.add(form_type8_8);
        form_type8.add(form_type8_9);
        form_type8.add(form_type8_10);
        form_type8.add(form_type8_11);
        form_type8.add(form_type8_12);
        form_type8.add(form_type8_13);
        form_type8.add(form_type8_14);
        form_type8.add(form_type8_15);


        // init type9
        View form_type9_1 = findViewById(R.id.form_type9_1);
        View form_type9_2 = findViewById(R.id.form_type9_2);
        View form_type9_3 = findViewById(R.id.form_type9_3);
        View form_type9_4 = findViewById(R.id.form_type9_4);
        View form_type9_5 = findViewById(R.id.form_type9_5);
        View form_type9_6 = findViewById(R.id.form_type9_6);
        View form_type9_7 = findViewById(R.id.form_type9_7);
        View form_type9_8 = findViewById(R.id.form_type9_8);
        View form_type9_9 = findViewById(R.id.form_type9_9);
        View form_type9_10 = findViewById(R.id.form_type9_10);
        View form_type9_11 = findViewById(R.id.form_type9_11);
        View form_type9_12 = findViewById(R.id.form_type9_12);
        View form_type9_13 = findViewById(R.id.form_type9_13);
        View form_type9_14 = findViewById(R.id.form_type9_14);
        View form_type9_15 = findViewById(R.id.form_type9_15);

        // Type9 is the last form list. After this block all nine form lists hold 15 entries each,
        // 135 views in total.
        form_type9.clear();
        form_type9.add(form_type9_1);
        form_type9.add(form_type9_2);
        form_type9.add(form_type9_3);
        form_type9.add(form_type9_4);
        form_type9.add(form_type9_5);
        form_type9.add(form_type9_6);
        form_type9.add(form_type9_7);
        form_type9.add(form_type9_8);
        form_type9.add(form_type9_9);
        form_type9.add(form_type9_10);
        form_type9.add(form_type9_11);
        form_type9.add(form_type9_12);
        form_type9.add(form_type9_13);
        form_type9.add(form_type9_14);
        form_type9.add(form_type9_15);


        // init header type1
        TextView header_type1_1 = (TextView) findViewById(R.id.header_type1_1);
        // Each cast here throws ClassCastException at once if the id maps to a view that is not a
        // TextView. A missing id gives null, which passes the cast and is added as it is.
        TextView header_type1_2 = (TextView) findViewById(R.id.header_type1_2);
        TextView header_type1_3 = (TextView) findViewById(R.id.header_type1_3);
        TextView header_type1_4 = (TextView) findViewById(R.id.header_type1_4);
        TextView header_type1_5 = (TextView) findViewById(R.id.header_type1_5);
        TextView header_type1_6 = (TextView) findViewById(R.id.header_type1_6);
        TextView header_type1_7 = (TextView) findViewById(R.id.header_type1_7);
        TextView header_type1_8 = (TextView) findViewById(R.id.header_type1_8);
        TextView header_type1_9 = (TextView) findViewById(R.id.header_type1_9);
        TextView header_type1_10 = (TextView) findViewById(R.id.header_type1_10);
        TextView header_type1_11 = (TextView) findViewById(R.id.header_type1_11);
        TextView header_type1_12 = (TextView) findViewById(R.id.header_type1_12);
        TextView header_type1_13 = (TextView) findViewById(R.id.header_type1_13);
        TextView header_type1_14 = (TextView) findViewById(R.id.header_type1_14);
        TextView header_type1_15 = (TextView) findViewById(R.id.header_type1_15);

        // Header lists use the same index rule as the form lists, so header_type1.get(i) and
        // form_type1.get(i) come from ids with the same suffix i+1.
        header_type1.clear();
        header_type1.add(header_type1_1);
        header_type1.add(header_type1_2);
        header_type1.add(header_type1_3);
        header_type1.add(header_type1_4);
        header_type1.add(header_type1_5);
        header_type1.add(header_type1_6);
        header_type1.add(header_type1_7);
        header_type1.add(header_type1_8);
        header_type1.add(header_type1_9);
        header_type1.add(header_type1_10);
        header_type1.add(header_type1_11);
        header_type1.add(header_type1_12);
        header_type1.add(header_type1_13);
        header_type1.add(header_type1_14);
        // After this add header_type1 has 15 entries. Its length has to stay equal to form_type1
        // and lock_type1, or a shared index runs past the end of the shorter list.
        header_type1.add(header_type1_15);


        // init header type2
        TextView header_type2_1 = (TextView) findViewById(R.id.header_type2_1);
        TextView header_type2_2 = (TextView) findViewById(R.id.header_type2_2);
        TextView header_type2_3 = (TextView) findViewById(R.id.header_type2_3);
        TextView header_type2_4 = (TextView) findViewById(R.id.header_type2_4);
        TextView header_type2_5 = (TextView) findViewById(R.id.header_type2_5);
        TextView header_type2_6 = (TextView) findViewById(R.id.header_type2_6);
        TextView header_type2_7 = (TextView) findViewById(R.id.header_type2_7);
        TextView header_type2_8 = (TextView) findViewById(R.id.header_type2_8);
        TextView header_type2_9 = (TextView) findViewById(R.id.header_type2_9);
        TextView header_type2_10 = (TextView) findViewById(R.id.header_type2_10);
        TextView header_type2_11 = (TextView) findViewById(R.id.header_type2_11);
        TextView header_type2_12 = (TextView) findViewById(R.id.header_type2_12);
        TextView header_type2_13 = (TextView) findViewById(R.id.header_type2_13);
        TextView header_type2_14 = (TextView) findViewById(R.id.header_type2_14);
        TextView header_type2_15 = (TextView) findViewById(R.id.header_type2_15);

        // Type2 headers are cleared and refilled. header_type2.get(14) is header_type2_15.
        header_type2.clear();
        header_type2.add(header_type2_1);
        header_type2.add(header_type2_2);
        header_type2.add(header_type2_3);
        header_type2.add(header_type2_4);
        header_type2.add(header_type2_5);
        header_type2.add(header_type2_6);
        header_type2.add(header_type2_7);
        header_type2.add(header_type2_8);
        header_type2.add(header_type2_9);
        header_type2.add(header_type2_10);
        header_type2.add(header_type2_11);
        header_type2.add(header_type2_12);
        header_type2.add(header_type2_13);
        header_type2.add(header_type2_14);
        header_type2.add(header_type2_15);


        // init header type3
        TextView header_type3_1 = (TextView) findViewById(R.id.header_type3_1);
        TextView header_type3_2 = (TextView) findViewById(R.id.header_type3_2);
        TextView header_type3_3 = (TextView) findViewById(R.id.header_type3_3);
        TextView header_type3_4 = (TextView) findViewById(R.id.header_type3_4);
        TextView header_type3_5 = (TextView) findViewById(R.id.header_type3_5);
        TextView header_type3_6 = (TextView) findViewById(R.id.header_type3_6);
        TextView header_type3_7 = (TextView) findViewById(R.id.header_type3_7);
        TextView header_type3_8 = (TextView) findViewById(R.id.header_type3_8);
        TextView header_type3_9 = (TextView) findViewById(R.id.header_type3_9);
        TextView header_type3_10 = (TextView) findViewById(R.id.header_type3_10);
        TextView header_type3_11 = (TextView) findViewById(R.id.header_type3_11);
        TextView header_type3_12 = (TextView) findViewById(R.id.header_type3_12);
        TextView header_type3_13 = (TextView) findViewById(R.id.header_type3_13);
        TextView header_type3_14 = (TextView) findViewById(R.id.header_type3_14);
        TextView header_type3_15 = (TextView) findViewById(R.id.header_type3_15);

        // For type3 headers, get(5) is header_type3_6.
        header_type3.clear();
        header_type3.add(header_type3_1);
        header_type3.add(header_type3_2);
        header_type3.add(header_type3_3);
        header_type3.add(header_type3_4);
        header_type3.add(header_type3_5);
        header_type3.add(header_type3_6);
        header_type3.add(header_type3_7);
        header_type3.add(header_type3_8);
        header_type3.add(header_type3_9);
        header_type3.add(header_type3_10);
        header_type3.add(header_type3_11);
        header_type3.add(header_type3_12);
        header_type3.add(header_type3_13);
        header_type3.add(header_type3_14);
        header_type3.add(header_type3_15);


        // init header type4
        TextView header_type4_1 = (TextView) findViewById(R.id.header_type4_1);
        TextView header_type4_2 = (TextView) findViewById(R.id.header_type4_2);
        TextView header_type4_3 = (TextView) findViewById(R.id.header_type4_3);
        TextView header_type4_4 = (TextView) findViewById(R.id.header_type4_4);
        TextView header_type4_5 = (TextView) findViewById(R.id.header_type4_5);
        TextView header_type4_6 = (TextView) findViewById(R.id.header_type4_6);
        TextView header_type4_7 = (TextView) findViewById(R.id.header_type4_7);
        TextView header_type4_8 = (TextView) findViewById(R.id.header_type4_8);
        TextView header_type4_9 = (TextView) findViewById(R.id.header_type4_9);
        TextView header_type4_10 = (TextView) findViewById(R.id.header_type4_10);
        TextView header_type4_11 = (TextView) findViewById(R.id.header_type4_11);
        TextView header_type4_12 = (TextView) findViewById(R.id.header_type4_12);
        TextView header_type4_13 = (TextView) findViewById(R.id.header_type4_13);
        TextView header_type4_14 = (TextView) findViewById(R.id.header_type4_14);
        TextView header_type4_15 = (TextView) findViewById(R.id.header_type4_15);

        // Type4 headers are replaced rather than appended to, so there are 15 entries after any
        // number of calls.
        header_type4.clear();
        header_type4.add(header_type4_1);
        header_type4.add(header_type4_2);
        header_type4.add(header_type4_3);
        header_type4.add(header_type4_4);
        header_type4.add(header_type4_5);
        header_type4.add(header_type4_6);
        header_type4.add(header_type4_7);
        header_type4.add(header_type4_8);
        header_type4.add(header_type4_9);
        header_type4.add(header_type4_10);
        header_type4.add(header_type4_11);
        header_type4.add(header_type4_12);
        header_type4.add(header_type4_13);
        header_type4.add(header_type4_14);
        header_type4.add(header_type4_15);


        // init header type5
        TextView header_type5_1 = (TextView) findViewById(R.id.header_type5_1);
        TextView header_type5_2 = (TextView) findViewById(R.id.header_type5_2);
        TextView header_type5_3 = (TextView) findViewById(R.id.header_type5_3);
        TextView header_type5_4 = (TextView) findViewById(R.id.header_type5_4);
        TextView header_type5_5 = (TextView) findViewById(R.id.header_type5_5);
        TextView header_type5_6 = (TextView) findViewById(R.id.header_type5_6);
        TextView header_type5_7 = (TextView) findViewById(R.id.header_type5_7);
        TextView header_type5_8 = (TextView) findViewById(R.id.header_type5_8);
        TextView header_type5_9 = (TextView) findViewById(R.id.header_type5_9);
        TextView header_type5_10 = (TextView) findViewById(R.id.header_type5_10);
        TextView header_type5_11 = (TextView) findViewById(R.id.header_type5_11);
        TextView header_type5_12 = (TextView) findViewById(R.id.header_type5_12);
        TextView header_type5_13 = (TextView) findViewById(R.id.header_type5_13);
        TextView header_type5_14 = (TextView) findViewById(R.id.header_type5_14);
        TextView header_type5_15 = (TextView) findViewById(R.id.header_type5_15);

        // Type5 headers are filled in suffix order, from header_type5_1 at 0 to header_type5_15 at
        // 14.
        header_type5.clear();
        header_type5.add(header_type5_1);
        header_type5.add(header_type5_2);
        header_type5.add(header_type5_3);
        header_type5.add(header_type5_4);
        header_type5.add(header_type5_5);
        header_type5.add(header_type5_6);
        header_type5.add(header_type5_7);
        header_type5.add(header_type5_8);
        header_type5.add(header_type5_9);
        header_type5.add(header_type5_10);
        header_type5.add(header_type5_11);
        header_type5.add(header_type5_12);
        header_type5.add(header_type5_13);
        header_type5.add(header_type5_14);
        header_type5.add(header_type5_15);


        // init header type6
        TextView header_type6_1 = (TextView) findViewById(R.id.header_type6_1);
        TextView header_type6_2 = (TextView) findViewById(R.id.header_type6_2);
        TextView header_type6_3 = (TextView) findViewById(R.id.header_type6_3);
        TextView header_type6_4 = (TextView) findViewById(R.id.header_type6_4);
        TextView header_type6_5 = (TextView) findViewById(R.id.header_type6_5);
        TextView header_type6_6 = (TextView) findViewById(R.id.header_type6_6);
        TextView header_type6_7 = (TextView) findViewById(R.id.header_type6_7);
        TextView header_type6_8 = (TextView) findViewById(R.id.header_type6_8);
        TextView header_type6_9 = (TextView) findViewById(R.id.header_type6_9);
        TextView header_type6_10 = (TextView) findViewById(R.id.header_type6_10);
        TextView header_type6_11 = (TextView) findViewById(R.id.header_type6_11);
        TextView header_type6_12 = (TextView) findViewById(R.id.header_type6_12);
        TextView header_type6_13 = (TextView) findViewById(R.id.header_type6_13);
        TextView header_type6_14 = (TextView) findViewById(R.id.header_type6_14);
        TextView header_type6_15 = (TextView) findViewById(R.id.header_type6_15);

        // For type6 headers, get(11) is header_type6_12.
        header_type6.clear();
        header_type6.add(header_type6_1);
        header_type6.add(header_type6_2);
        header_type6.add(header_type6_3);
        header_type6.add(header_type6_4);
        header_type6.add(header_type6_5);
        header_type6.add(header_type6_6);
        header_type6.add(header_type6_7);
        header_type6.add(header_type6_8);
        header_type6.add(header_type6_9);
        header_type6.add(header_type6_10);
        header_type6.add(header_type6_11);
        header_type6.add(header_type6_12);
        header_type6.add(header_type6_13);
        header_type6.add(header_type6_14);
        header_type6.add(header_type6_15);


        // init header type7
        TextView header_type7_1 = (TextView) findViewById(R.id.header_type7_1);
        TextView header_type7_2 = (TextView) findViewById(R.id.header_type7_2);
        TextView header_type7_3 = (TextView) findViewById(R.id.header_type7_3);
        TextView header_type7_4 = (TextView) findViewById(R.id.header_type7_4);
        TextView header_type7_5 = (TextView) findViewById(R.id.header_type7_5);
        TextView header_type7_6 = (TextView) findViewById(R.id.header_type7_6);
        TextView header_type7_7 = (TextView) findViewById(R.id.header_type7_7);
        TextView header_type7_8 = (TextView) findViewById(R.id.header_type7_8);
        TextView header_type7_9 = (TextView) findViewById(R.id.header_type7_9);
        TextView header_type7_10 = (TextView) findViewById(R.id.header_type7_10);
        TextView header_type7_11 = (TextView) findViewById(R.id.header_type7_11);
        TextView header_type7_12 = (TextView) findViewById(R.id.header_type7_12);
        TextView header_type7_13 = (TextView) findViewById(R.id.header_type7_13);
        TextView header_type7_14 = (TextView) findViewById(R.id.header_type7_14);
        TextView header_type7_15 = (TextView) findViewById(R.id.header_type7_15);

        // Type7 headers are cleared first, so headers from a previous layout cannot stay in the
        // list.
        header_type7.clear();
        header_type7.add(header_type7_1);
        header_type7.add(header_type7_2);
        header_type7.add(header_type7_3);
        header_type7.add(header_type7_4);
        header_type7.add(header_type7_5);
        header_type7.add(header_type7_6);
        header_type7.add(header_type7_7);
        header_type7.add(header_type7_8);
        header_type7.add(header_type7_9);
        header_type7.add(header_type7_10);
        header_type7.add(header_type7_11);
        header_type7.add(header_type7_12);
        header_type7.add(header_type7_13);
        header_type7.add(header_type7_14);
        header_type7.add(header_type7_15);


        // init header type8
        TextView header_type8_1 = (TextView) findViewById(R.id.header_type8_1);
        TextView header_type8_2 = (TextView) findViewById(R.id.header_type8_2);
        TextView header_type8_3 = (TextView) findViewById(R.id.header_type8_3);
        TextView header_type8_4 = (TextView) findViewById(R.id.header_type8_4);
        TextView header_type8_5 = (TextView) findViewById(R.id.header_type8_5);
        TextView header_type8_6 = (TextView) findViewById(R.id.header_type8_6);
        TextView header_type8_7 = (TextView) findViewById(R.id.header_type8_7);
        TextView header_type8_8 = (TextView) findViewById(R.id.header_type8_8);
        TextView header_type8_9 = (TextView) findViewById(R.id.header_type8_9);
        TextView header_type8_10 = (TextView) findViewById(R.id.header_type8_10);
        TextView header_type8_11 = (TextView) findViewById(R.id.header_type8_11);
        TextView header_type8_12 = (TextView) findViewById(R.id.header_type8_12);
        TextView header_type8_13 = (TextView) findViewById(R.id.header_type8_13);
        TextView header_type8_14 = (TextView) findViewById(R.id.header_type8_14);
        TextView header_type8_15 = (TextView) findViewById(R.id.header_type8_15);

        // For type8 headers, get(3) is header_type8_4.
        header_type8.clear();
        header_type8.add(header_type8_1);
        header_type8.add(header_type8_2);
        header_type8.add(header_type8_3);
        header_type8.add(header_type8_4);
        header_type8.add(header_type8_5);
        header_type8.add(header_type8_6);
        header_type8.add(header_type8_7);
        header_type8.add(header_type8_8);
        header_type8.add(header_type8_9);
        header_type8.add(header_type8_10);
        header_type8.add(header_type8_11);
        header_type8.add(header_type8_12);
        header_type8.add(header_type8_13);
        header_type8.add(header_type8_14);
        header_type8.add(header_type8_15);


        // init header type9
        TextView header_type9_1 = (TextView) findViewById(R.id.header_type9_1);
        TextView header_type9_2 = (TextView) findViewById(R.id.header_type9_2);
        TextView header_type9_3 = (TextView) findViewById(R.id.header_type9_3);
        TextView header_type9_4 = (TextView) findViewById(R.id.header_type9_4);
        TextView header_type9_5 = (TextView) findViewById(R.id.header_type9_5);
        TextView header_type9_6 = (TextView) findViewById(R.id.header_type9_6);
        TextView header_type9_7 = (TextView) findViewById(R.id.header_type9_7);
        TextView header_type9_8 = (TextView) findViewById(R.id.header_type9_8);
        TextView header_type9_9 = (TextView) findViewById(R.id.header_type9_9);
        TextView header_type9_10 = (TextView) findViewById(R.id.header_type9_10);
        TextView header_type9_11 = (TextView) findViewById(R.id.header_type9_11);
        TextView header_type9_12 = (TextView) findViewById(R.id.header_type9_12);
        TextView header_type9_13 = (TextView) findViewById(R.id.header_type9_13);
        TextView header_type9_14 = (TextView) findViewById(R.id.header_type9_14);
        TextView header_type9_15 = (TextView) findViewById(R.id.header_type9_15);

        // Type9 headers are the last header list. After this block the nine header lists hold 135
        // TextViews together.
        header_type9.clear();
        header_type9.add(header_type9_1);
        header_type9.add(header_type9_2);
        header_type9.add(header_type9_3);
        header_type9.add(header_type9_4);
        header_type9.add(header_type9_5);
        header_type9.add(header_type9_6);
        header_type9.add(header_type9_7);
        header_type9.add(header_type9_8);
        header_type9.add(header_type9_9);
        header_type9.add(header_type9_10);
        header_type9.add(header_type9_11);
        header_type9.add(header_type9_12);
        header_type9.add(header_type9_13);
        header_type9.add(header_type9_14);
        header_type9.add(header_type9_15);


        // init lock_type1
        TextView lock_type1_1 = (TextView) findViewById(R.id.lock_type1_1);
        // Lock lookups use the same cast as the headers, so a lock id that names a non-TextView
        // throws here before any lock list is touched.
        TextView lock_type1_2 = (TextView) findViewById(R.id.lock_type1_2);
        TextView lock_type1_3 = (TextView) findViewById(R.id.lock_type1_3);
        TextView lock_type1_4 = (TextView) findViewById(R.id.lock_type1_4);
        TextView lock_type1_5 = (TextView) findViewById(R.id.lock_type1_5);
        TextView lock_type1_6 = (TextView) findViewById(R.id.lock_type1_6);
        TextView lock_type1_7 = (TextView) findViewById(R.id.lock_type1_7);
        TextView lock_type1_8 = (TextView) findViewById(R.id.lock_type1_8);
        TextView lock_type1_9 = (TextView) findViewById(R.id.lock_type1_9);
        TextView lock_type1_10 = (TextView) findViewById(R.id.lock_type1_10);
        TextView lock_type1_11 = (TextView) findViewById(R.id.lock_type1_11);
        TextView lock_type1_12 = (TextView) findViewById(R.id.lock_type1_12);
        TextView lock_type1_13 = (TextView) findViewById(R.id.lock_type1_13);
        TextView lock_type1_14 = (TextView) findViewById(R.id.lock_type1_14);
        TextView lock_type1_15 = (TextView) findViewById(R.id.lock_type1_15);

        // No block in this method reads another block's list, so the form, header and lock blocks
        // can be reordered freely. What matters is the order of the adds inside each block.
        lock_type1.clear();
        lock_type1.add(lock_type1_1);
        lock_type1.add(lock_type1_2);
        lock_type1.add(lock_type1_3);
        lock_type1.add(lock_type1_4);
        lock_type1.add(lock_type1_5);
        lock_type1.add(lock_type1_6);
        lock_type1.add(lock_type1_7);
        lock_type1.add(lock_type1_8);
        lock_type1.add(lock_type1_9);
        lock_type1.add(lock_type1_10);
        lock_type1.add(lock_type1_11);
        lock_type1.add(lock_type1_12);
        lock_type1.add(lock_type1_13);
        lock_type1.add(lock_type1_14);
        // lock_type1 now matches form_type1 and header_type1 index for index; for example,
        // lock_type1.get(0) is lock_type1_1.
        lock_type1.add(lock_type1_15);


        // init lock_type2
        TextView lock_type2_1 = (TextView) findViewById(R.id.lock_type2_1);
        TextView lock_type2_2 = (TextView) findViewById(R.id.lock_type2_2);
        TextView lock_type2_3 = (TextView) findViewById(R.id.lock_type2_3);
        TextView lock_type2_4 = (TextView) findViewById(R.id.lock_type2_4);
        TextView lock_type2_5 = (TextView) findViewById(R.id.lock_type2_5);
        TextView lock_type2_6 = (TextView) findViewById(R.id.lock_type2_6);
        TextView lock_type2_7 = (TextView) findViewById(R.id.lock_type2_7);
        TextView lock_type2_8 = (TextView) findViewById(R.id.lock_type2_8);
        TextView lock_type2_9 = (TextView) findViewById(R.id.lock_type2_9);
        TextView lock_type2_10 = (TextView) findViewById(R.id.lock_type2_10);
        TextView lock_type2_11 = (TextView) findViewById(R.id.lock_type2_11);
        TextView lock_type2_12 = (TextView) findViewById(R.id.lock_type2_12);
        TextView lock_type2_13 = (TextView) findViewById(R.id.lock_type2_13);
        TextView lock_type2_14 = (TextView) findViewById(R.id.lock_type2_14);
        TextView lock_type2_15 = (TextView) findViewById(R.id.lock_type2_15);

        // Type2 locks are cleared and refilled. lock_type2.get(12) is lock_type2_13.
        lock_type2.clear();
        lock_type2.add(lock_type2_1);
        lock_type2.add(lock_type2_2);
        lock_type2.add(lock_type2_3);
        lock_type2.add(lock_type2_4);
        lock_type2.add(lock_type2_5);
        lock_type2.add(lock_type2_6);
        lock_type2.add(lock_type2_7);
        lock_type2.add(lock_type2_8);
        lock_type2.add(lock_type2_9);
        lock_type2.add(lock_type2_10);
        lock_type2.add(lock_type2_11);
        lock_type2.add(lock_type2_12);
        lock_type2.add(lock_type2_13);
        lock_type2.add(lock_type2_14);
        lock_type2.add(lock_type2_15);


        // init lock_type3
        TextView lock_type3_1 = (TextView) findViewById(R.id.lock_type3_1);
        TextView lock_type3_2 = (TextView) findViewById(R.id.lock_type3_2);
        TextView lock_type3_3 = (TextView) findViewById(R.id.lock_type3_3);
        TextView lock_type3_4 = (TextView) findViewById(R.id.lock_type3_4);
        TextView lock_type3_5 = (TextView) findViewById(R.id.lock_type3_5);
        TextView lock_type3_6 = (TextView) findViewById(R.id.lock_type3_6);
        TextView lock_type3_7 = (TextView) findViewById(R.id.lock_type3_7);
        TextView lock_type3_8 = (TextView) findViewById(R.id.lock_type3_8);
        TextView lock_type3_9 = (TextView) findViewById(R.id.lock_type3_9);
        TextView lock_type3_10 = (TextView) findViewById(R.id.lock_type3_10);
        TextView lock_type3_11 = (TextView) findViewById(R.id.lock_type3_11);
        TextView lock_type3_12 = (TextView) findViewById(R.id.lock_type3_12);
        TextView lock_type3_13 = (TextView) findViewById(R.id.lock_type3_13);
        TextView lock_type3_14 = (TextView) findViewById(R.id.lock_type3_14);
        TextView lock_type3_15 = (TextView) findViewById(R.id.lock_type3_15);

        // For type3 locks, get(14) is lock_type3_15, the last valid index.
        lock_type3.clear();
        lock_type3.add(lock_type3_1);
        lock_type3.add(lock_type3_2);
        lock_type3.add(lock_type3_3);
        lock_type3.add(lock_type3_4);
        lock_type3.add(lock_type3_5);
        lock_type3.add(lock_type3_6);
        lock_type3.add(lock_type3_7);
        lock_type3.add(lock_type3_8);
        lock_type3.add(lock_type3_9);
        lock_type3.add(lock_type3_10);
        lock_type3.add(lock_type3_11);
        lock_type3.add(lock_type3_12);
        lock_type3.add(lock_type3_13);
        lock_type3.add(lock_type3_14);
        lock_type3.add(lock_type3_15);


        // init lock_type4
        TextView lock_type4_1 = (TextView) findViewById(R.id.lock_type4_1);
        TextView lock_type4_2 = (TextView) findViewById(R.id.lock_type4_2);
        TextView lock_type4_3 = (TextView) findViewById(R.id.lock_type4_3);
        TextView lock_type4_4 = (TextView) findViewById(R.id.lock_type4_4);
        TextView lock_type4_5 = (TextView) findViewById(R.id.lock_type4_5);
        TextView lock_type4_6 = (TextView) findViewById(R.id.lock_type4_6);
        TextView lock_type4_7 = (TextView) findViewById(R.id.lock_type4_7);
        TextView lock_type4_8 = (TextView) findViewById(R.id.lock_type4_8);
        TextView lock_type4_9 = (TextView) findViewById(R.id.lock_type4_9);
        TextView lock_type4_10 = (TextView) findViewById(R.id.lock_type4_10);
        TextView lock_type4_11 = (TextView) findViewById(R.id.lock_type4_11);
        TextView lock_type4_12 = (TextView) findViewById(R.id.lock_type4_12);
        TextView lock_type4_13 = (TextView) findViewById(R.id.lock_type4_13);
        TextView lock_type4_14 = (TextView) findViewById(R.id.lock_type4_14);
        TextView lock_type4_15 = (TextView) findViewById(R.id.lock_type4_15);

        // Type4 locks are replaced in place, so any reference to lock_type4 held elsewhere sees
        // the new views.
        lock_type4.clear();
        lock_type4.add(lock_type4_1);
        lock_type4.add(lock_type4_2);
        lock_type4.add(lock_type4_3);
        lock_type4.add(lock_type4_4);
        lock_type4.add(lock_type4_5);
        lock_type4.add(lock_type4_6);
        lock_type4.add(lock_type4_7);
        lock_type4.add(lock_type4_8);
        lock_type4.add(lock_type4_9);
        lock_type4.add(lock_type4_10);
        lock_type4.add(lock_type4_11);
        lock_type4.add(lock_type4_12);
        lock_type4.add(lock_type4_13);
        lock_type4.add(lock_type4_14);
        lock_type4.add(lock_type4_15);


        // init lock_type5
        TextView lock_type5_1 = (TextView) findViewById(R.id.lock_type5_1);
        TextView lock_type5_2 = (TextView) findViewById(R.id.lock_type5_2);
        TextView lock_type5_3 = (TextView) findViewById(R.id.lock_type5_3);
        TextView lock_type5_4 = (TextView) findViewById(R.id.lock_type5_4);
        TextView lock_type5_5 = (TextView) findViewById(R.id.lock_type5_5);
        TextView lock_type5_6 = (TextView) findViewById(R.id.lock_type5_6);
        TextView lock_type5_7 = (TextView) findViewById(R.id.lock_type5_7);
        TextView lock_type5_8 = (TextView) findViewById(R.id.lock_type5_8);
        TextView lock_type5_9 = (TextView) findViewById(R.id.lock_type5_9);
        TextView lock_type5_10 = (TextView) findViewById(R.id.lock_type5_10);
        TextView lock_type5_11 = (TextView) findViewById(R.id.lock_type5_11);
        TextView lock_type5_12 = (TextView) findViewById(R.id.lock_type5_12);
        TextView lock_type5_13 = (TextView) findViewById(R.id.lock_type5_13);
        TextView lock_type5_14 = (TextView) findViewById(R.id.lock_type5_14);
        TextView lock_type5_15 = (TextView) findViewById(R.id.lock_type5_15);

        // For type5 locks, get(8) is lock_type5_9.
        lock_type5.clear();
        lock_type5.add(lock_type5_1);
        lock_type5.add(lock_type5_2);
        lock_type5.add(lock_type5_3);
        lock_type5.add(lock_type5_4);
        lock_type5.add(lock_type5_5);
        lock_type5.add(lock_type5_6);
        lock_type5.add(lock_type5_7);
        lock_type5.add(lock_type5_8);
        lock_type5.add(lock_type5_9);
        lock_type5.add(lock_type5_10);
        lock_type5.add(lock_type5_11);
        lock_type5.add(lock_type5_12);
        lock_type5.add(lock_type5_13);
        lock_type5.add(lock_type5_14);
        lock_type5.add(lock_type5_15);


        // init lock_type6
        TextView lock_type6_1 = (TextView) findViewById(R.id.lock_type6_1);
        TextView lock_type6_2 = (TextView) findViewById(R.id.lock_type6_2);
        TextView lock_type6_3 = (TextView) findViewById(R.id.lock_type6_3);
        TextView lock_type6_4 = (TextView) findViewById(R.id.lock_type6_4);
        TextView lock_type6_5 = (TextView) findViewById(R.id.lock_type6_5);
        TextView lock_type6_6 = (TextView) findViewById(R.id.lock_type6_6);
        TextView lock_type6_7 = (TextView) findViewById(R.id.lock_type6_7);
        TextView lock_type6_8 = (TextView) findViewById(R.id.lock_type6_8);
        TextView lock_type6_9 = (TextView) findViewById(R.id.lock_type6_9);
        TextView lock_type6_10 = (TextView) findViewById(R.id.lock_type6_10);
        TextView lock_type6_11 = (TextView) findViewById(R.id.lock_type6_11);
        TextView lock_type6_12 = (TextView) findViewById(R.id.lock_type6_12);
        TextView lock_type6_13 = (TextView) findViewById(R.id.lock_type6_13);
        TextView lock_type6_14 = (TextView) findViewById(R.id.lock_type6_14);
        TextView lock_type6_15 = (TextView) findViewById(R.id.lock_type6_15);

        // Type6 locks are cleared first, keeping the size at 15 across repeated calls.
        lock_type6.clear();
        lock_type6.add(lock_type6_1);
        lock_type6.add(lock_type6_2);
        lock_type6.add(lock_type6_3);
        lock_type6.add(lock_type6_4);
        lock_type6.add(lock_type6_5);
        lock_type6.add(lock_type6_6);
        lock_type6.add(lock_type6_7);
        lock_type6.add(lock_type6_8);
        lock_type6.add(lock_type6_9);
        lock_type6.add(lock_type6_10);
        lock_type6.add(lock_type6_11);
        lock_type6.add(lock_type6_12);
        lock_type6.add(lock_type6_13);
        lock_type6.add(lock_type6_14);
        lock_type6.add(lock_type6_15);


        // init lock_type7
        TextView lock_type7_1 = (TextView) findViewById(R.id.lock_type7_1);
        TextView lock_type7_2 = (TextView) findViewById(R.id.lock_type7_2);
        TextView lock_type7_3 = (TextView) findViewById(R.id.lock_type7_3);
        TextView lock_type7_4 = (TextView) findViewById(R.id.lock_type7_4);
        TextView lock_type7_5 = (TextView) findViewById(R.id.lock_type7_5);
        TextView lock_type7_6 = (TextView) findViewById(R.id.lock_type7_6);
        TextView lock_type7_7 = (TextView) findViewById(R.id.lock_type7_7);
        TextView lock_type7_8 = (TextView) findViewById(R.id.lock_type7_8);
        TextView lock_type7_9 = (TextView) findViewById(R.id.lock_type7_9);
        TextView lock_type7_10 = (TextView) findViewById(R.id.lock_type7_10);
        TextView lock_type7_11 = (TextView) findViewById(R.id.lock_type7_11);
        TextView lock_type7_12 = (TextView) findViewById(R.id.lock_type7_12);
        TextView lock_type7_13 = (TextView) findViewById(R.id.lock_type7_13);
        TextView lock_type7_14 = (TextView) findViewById(R.id.lock_type7_14);
        TextView lock_type7_15 = (TextView) findViewById(R.id.lock_type7_15);

        // For type7 locks, get(1) is lock_type7_2.
        lock_type7.clear();
        lock_type7.add(lock_type7_1);
        lock_type7.add(lock_type7_2);
        lock_type7.add(lock_type7_3);
        lock_type7.add(lock_type7_4);
        lock_type7.add(lock_type7_5);
        lock_type7.add(lock_type7_6);
        lock_type7.add(lock_type7_7);
        lock_type7.add(lock_type7_8);
        lock_type7.add(lock_type7_9);
        lock_type7.add(lock_type7_10);
        lock_type7.add(lock_type7_11);
        lock_type7.add(lock_type7_12);
        lock_type7.add(lock_type7_13);
        lock_type7.add(lock_type7_14);
        lock_type7.add(lock_type7_15);


        // init lock_type8
        TextView lock_type8_1 = (TextView) findViewById(R.id.lock_type8_1);
        TextView lock_type8_2 = (TextView) findViewById(R.id.lock_type8_2);
        TextView lock_type8_3 = (TextView) findViewById(R.id.lock_type8_3);
        TextView lock_type8_4 = (TextView) findViewById(R.id.lock_type8_4);
        TextView lock_type8_5 = (TextView) findViewById(R.id.lock_type8_5);
        TextView lock_type8_6 = (TextView) findViewById(R.id.lock_type8_6);
        TextView lock_type8_7 = (TextView) findViewById(R.id.lock_type8_7);
        TextView lock_type8_8 = (TextView) findViewById(R.id.lock_type8_8);
        TextView lock_type8_9 = (TextView) findViewById(R.id.lock_type8_9);
        TextView lock_type8_10 = (TextView) findViewById(R.id.lock_type8_10);
        TextView lock_type8_11 = (TextView) findViewById(R.id.lock_type8_11);
        TextView lock_type8_12 = (TextView) findViewById(R.id.lock_type8_12);
        TextView lock_type8_13 = (TextView) findViewById(R.id.lock_type8_13);
        TextView lock_type8_14 = (TextView) findViewById(R.id.lock_type8_14);
        TextView lock_type8_15 = (TextView) findViewById(R.id.lock_type8_15);

        // Type8 locks follow the same suffix-minus-one rule, so lock_type8_10 lands at index 9.
        lock_type8.clear();
        lock_type8.add(lock_type8_1);
        lock_type8.add(lock_type8_2);
        lock_type8.add(lock_type8_3);
        lock_type8.add(lock_type8_4);
        lock_type8.add(lock_type8_5);
        lock_type8.add(lock_type8_6);
        lock_type8.add(lock_type8_7);
        lock_type8.add(lock_type8_8);
        lock_type8.add(lock_type8_9);
        lock_type8.add(lock_type8_10);
        lock_type8.add(lock_type8_11);
        lock_type8.add(lock_type8_12);
        lock_type8.add(lock_type8_13);
        lock_type8.add(lock_type8_14);
        lock_type8.add(lock_type8_15);


        // init lock_type9
        TextView lock_type9_1 = (TextView) findViewById(R.id.lock_type9_1);
        TextView lock_type9_2 = (TextView) findViewById(R.id.lock_type9_2);
        TextView lock_type9_3 = (TextView) findViewById(R.id.lock_type9_3);
        TextView lock_type9_4 = (TextView) findViewById(R.id.lock_type9_4);
        TextView lock_type9_5 = (TextView) findViewById(R.id.lock_type9_5);
        TextView lock_type9_6 = (TextView) findViewById(R.id.lock_type9_6);
        TextView lock_type9_7 = (TextView) findViewById(R.id.lock_type9_7);
        TextView lock_type9_8 = (TextView) findViewById(R.id.lock_type9_8);
        TextView lock_type9_9 = (TextView) findViewById(R.id.lock_type9_9);
        TextView lock_type9_10 = (TextView) findViewById(R.id.lock_type9_10);
        TextView lock_type9_11 = (TextView) findViewById(R.id.lock_type9_11);
        TextView lock_type9_12 = (TextView) findViewById(R.id.lock_type9_12);
        TextView lock_type9_13 = (TextView) findViewById(R.id.lock_type9_13);
        TextView lock_type9_14 = (TextView) findViewById(R.id.lock_type9_14);
        TextView lock_type9_15 = (TextView) findViewById(R.id.lock_type9_15);

        // Type9 locks are the last block the method fills.
        lock_type9.clear();
        lock_type9.add(lock_type9_1);
        lock_type9.add(lock_type9_2);
        lock_type9.add(lock_type9_3);
        lock_type9.add(lock_type9_4);
        lock_type9.add(lock_type9_5);
        lock_type9.add(lock_type9_6);
        lock_type9.add(lock_type9_7);
        lock_type9.add(lock_type9_8);
        lock_type9.add(lock_type9_9);
        lock_type9.add(lock_type9_10);
        lock_type9.add(lock_type9_11);
        lock_type9.add(lock_type9_12);
        lock_type9.add(lock_type9_13);
        lock_type9.add(lock_type9_14);
        // After this add every one of the 27 lists holds 15 entries: 9 types × 3 kinds × 15 = 405
        // views, with the same index in the three lists of a type pointing at the same suffix.
        lock_type9.add(lock_type9_15);

    }

    /**
     * Restores saved answers into the widgets. Any JSON problem is logged and written to the log
     * file, and the fields keep what they already show.
     */
    @Override
    protected void onResume() {

        // Config file
        CRUD_txt c = new CRUD_txt(OnePageActivity.this);
        c.getRoot_sd();

        Log.d("PAME55999", "onResume");

        // Seeds every parallel list with one blank entry per form row, with "0" for dd_id_type, so
        // each row has a value even when nothing was saved. Only rows not yet present are added,
        // so entries left from an earlier resume are kept and the lists do not grow.
        for (int i=itemList.size();i < formList.size(); i++) {
            itemList.add(i, "");
            fepl_idList.add(i, "");
            dd_id_type.add(i,"0");

            orderList.add(i, "");
            headerList.add(i, "");
            typeList.add(i, "");
        }

        String form_data = prefs.getString("form_data","");
        Log.d("DATA_FORM", "form_data = " + form_data);
        try {

            // An empty or absent "form_data" fails to parse here. The restore is then skipped and
            // only the log is written.
            JSONObject jsonObject = new JSONObject(form_data);
            // getString accepts listsize stored either as a string or as a number. A non-numeric
            // value throws NumberFormatException, which the JSONException handler below does not
            // catch.
            int size = Integer.parseInt(jsonObject.getString("listsize")+"");
            // The seeded blanks are cleared only when the saved data has at least one entry. With
            // a listsize of 0 they stay.
            if (size > 0) {
                itemList.clear();
                fepl_idList.clear();
                dd_id_type.clear();

                orderList.clear();
                headerList.clear();
                typeList.clear();

            }
            for (int i = 0; i < size; i++) {

                // Keys are built per index, so i = 3 reads "itemList_2[3]". Appending "" turns any
                // JSON value, numbers included, into text. A missing key throws JSONException and
                // ends the whole restore.
                itemList.add(i,jsonObject.get("itemList_2["+i+"]")+"");
                fepl_idList.add(i,jsonObject.get("fepl_idList_2["+i+"]")+"");
                dd_id_type.add(i,jsonObject.get("dd_id_type_2["+i+"]")+"");

                orderList.add(i,jsonObject.get("orderList_2["+i+"]")+"");
                headerList.add(i,jsonObject.get("headerList_2["+i+"]")+"");
                typeList.add(i,jsonObject.get("typeList_2["+i+"]")+"");

            }
            Log.d("DATA_FORM_HOME", "itemList.size() = " + itemList.size());

            Log.d("PAME55999_show", "size = " + size);

            // แสดงข้อมูลตามรายการของแบบฟอร์ม
            for (int i = 0; i < itemList.size(); i++) {

                Log.d("DATA_FORM", "headerList = " + headerList.get(i) + ", " + i + ", " + typeList.get(i) + ", " + itemList.get(i) + ", "+ fepl_idList.get(i) + ", "+ dd_id_type.get(i) + ", "+ orderList.get(i));

                // Saved entry i is shown by the method for order i + 1. Only the first 15 entries
                // have such a method, and later ones are skipped.
                switch (i) {
                    case 0 :
                        // ปรากฏข้อมูลใน order 1
                        setDataToOrder1();
                        break;
                    case 1 :
                        // ปรากฏข้อมูลใน order 2
                        setDataToOrder2();
                        break;
                    case 2 :
                        // ปรากฏข้อมูลใน order 3
                        setDataToOrder3();
                        break;
                    case 3 :
                        // ปรากฏข้อมูลใน order 4
                        setDataToOrder4();
                        break;
                    case 4 :
                        // ปรากฏข้อมูลใน order 5
                        setDataToOrder5();
                        break;
                    case 5 :
                        // ปรากฏข้อมูลใน order 6
                        setDataToOrder6();
                        break;
                    case 6 :
                        // ปรากฏข้อมูลใน order 7
                        setDataToOrder7();
                        break;
                    case 7 :
                        // ปรากฏข้อมูลใน order 8
                        setDataToOrder8();
                        break;
                    case 8 :
                        // ปรากฏข้อมูลใน order 9
                        setDataToOrder9();
                        break;
                    case 9 :
                        // ปรากฏข้อมูลใน order 10
                        setDataToOrder10();
                        break;
                    case 10 :
                        // ปรากฏข้อมูลใน order 11
                        setDataToOrder11();
                        break;
                    case 11 :
                        // ปรากฏข้อมูลใน order 12
                        setDataToOrder12();
                        break;
                    case 12 :
                        // ปรากฏข้อมูลใน order 13
                        setDataToOrder13();
                        break;
                    case 13 :
                        // ปรากฏข้อมูลใน order 14
                        setDataToOrder14();
                        break;
                    case 14 :
                        // ปรากฏข้อมูลใน order 15
                        setDataToOrder15();
                        break;
                    default:
                        break;
                }


            }

        } catch (JSONException e) {
            Log.d("DATA_FORM", "e = " + e);
            CRUD_txt crud_txt = new CRUD_txt(OnePageActivity.this);
            crud_txt.create_log(e+"");
        }

        // Runs after the restore on both the success path and the JSONException path.
        super.onResume();

    }

    /**
     * Restores a type 5 field, which is a spinner choice plus free text taken from one stored
     * value.
     */
    private void setDataType5(int form_order, int position, Spinner spinner, EditText edittext) {
        // แยก itemList

        String item_list = itemList.get(position);
        List<String> elephantList;
        String item_list1 ="";
        String item_list2 ="";

        // A non-empty value must have the form "choice/text", where "#" as the text means empty.
        // "Red/abc" selects "Red" and fills "abc", and "Red/#" selects "Red" and clears the text.
        // String.split drops trailing empty parts, so "Red/" or "Red" gives one element and get(1)
        // throws. That happens before the try, so the exception leaves the method.
        if (!item_list.equals("")) {
            elephantList = Arrays.asList(item_list.split("/"));

            item_list1 = elephantList.get(0);
            if (elephantList.get(1).equals("#")) {
                item_list2 = "";
            } else {
                item_list2 = elephantList.get(1);
            }
        }

        // Config file
        CRUD_txt crud_txt = new CRUD_txt(OnePageActivity.this);
        String json_form = crud_txt.read_config();

        try {
            JSONObject jsonObject = new JSONObject(json_form);
            // แถบ 5
            JSONArray result5 = jsonObject.getJSONArray("form_event_place_list_type5");
            List<String> itemArr5 = new ArrayList<String>();

            for (int j = 0; j < result5.length(); j++) {

                // An option belongs to this field when its "order" equals the field's order. The
                // options' sequence in the config is taken as the spinner's option sequence.
                int _order = Integer.parseInt(result5.getJSONObject(j).getString("order") + "");

                if (_order == form_order) {
                    itemArr5.add(result5.getJSONObject(j).getString("item") + "");
                }
            }
            Log.d("PAME55999_show", "itemArr5.size() = " + itemArr5.size());
            // When this order has no options, neither the spinner nor the text is touched.
            if (itemArr5.size() > 0) {

                // When no option equals the saved choice, the first option is selected. If several
                // match, the last one wins.
                int select_position = 0;
                for (int j = 0; j < itemArr5.size(); j++) {
                    if (itemArr5.get(j).equals(item_list1)) {
                        select_position = j;
                    }
                }
                spinner.setSelection(select_position);
                edittext.setText(item_list2);
            }

        } catch (Exception e) {
            Log.d("PAME55999_show", "e = " + e);
        }

    }

    /**
     * Restores a type 2 spinner by matching the saved value against the config options for this
     * order.
     */
    private void setDataType2(int form_type, int form_order, int position, Spinner spinner) {
        Log.d("setDataType2", "form_type = " + form_type);
        // ดึงมาเป็น object แล้วนำไปใส่ spinner
        try {
            List<String> itemArr = new ArrayList<String>();

            // Config file
            CRUD_txt crud_txt = new CRUD_txt(OnePageActivity.this);
            // The config file is read and parsed again on every call.
            String json_form = crud_txt.read_config();

            JSONObject jsonObject = new JSONObject(json_form);
            // แถบ 2
            JSONArray result3 = jsonObject.getJSONArray("form_event_place_list_type2");
            for (int j = 0; j < result3.length(); j++) {

                int order = Integer.parseInt(result3.getJSONObject(j).getString("order") + "");
                Log.d("setDataType2", "order = " + order);
                Log.d("setDataType2", "form_order = " + form_order);
                if (form_order == order) {
                    Log.d("setDataType2", "form_order == order");
                    itemArr.add(result3.getJSONObject(j).getString("item") + "");
                }
            }

            Log.d("setDataType2", "itemArr.size = " + itemArr.size());
            // กำหนดให้ spinner select ตาม position
            String selection = null;
            for (int j = 0; j < itemArr.size(); j++) {
                if (itemArr.get(j).equals(itemList.get(position))) {
                    selection = j+"";
                }
            }
            Log.d("setDataType2", "selection = " + selection);
            if (selection != null) spinner.setSelection(Integer.parseInt(selection));

        } catch (Exception e) {
            Log.d("setDataType2", "e = " + e);
        }

    }

    /**
     * Shows the saved text. The button label changes only for a non-empty value and is never set
     * back here.
     */
    private void setDataType4(int position, EditText editText, Button btn) {
        editText.setText(itemList.get(position));

        if (!itemList.get(position).equals("")) {
            btn.setText("แก้ไข");
        }
    }

    /**
     * Same rule as type 4: the text is always set, and the label changes only for a non-empty
     * value.
     */
    private void setDataType6(int position, EditText editText, Button btn) {
        editText.setText(itemList.get(position));
        if (!itemList.get(position).equals("")) {
            btn.setText("แก้ไข");
        }
    }

    private void setDataType1(int position, EditText editText) {
        Log.d("setDataType1", "editText = " + editText.getId());
        Log.d("setDataType1", "itemList.get(position) = " + itemList.get(position));
        editText.setText(itemList.get(position));
    }

    /**
     * Restores a type 3 photo from an image file whose name is the saved value. The image is
     * hidden when there is no such file.
     */
    private void setDataType3(int i, ImageView imageView, Button btn, int form_order, int form_type, String form_header, int form_lock, int form_fepro_id) {
        // Config file
        CRUD_txt c = new CRUD_txt(OnePageActivity.this);
        String root_sd = c.getRoot_sd();

        // offline_iod_id decides the folder. Empty means the file is under Quadetix_in/<iod_id>,
        // and anything else means Quadetix_temp_in/<offline_iod_id>. It must be non-null before
        // this runs, since equals is called on it.
        if(offline_iod_id.equals("")){
            String path_image = root_sd+"/Quadetix_in/"+iod_id+"/"+ itemList.get(i);
            File file_image = new File(path_image);
            // หามาโชว์ในกล่อง img_type3 ส่วนที่เป็น id ของรูปภาพ ให้เป็น option
            if(file_image.exists() && !itemList.get(i).equals("")) {
                Bitmap bitmap1 = BitmapFactory.decodeFile(path_image);
                imageView.setImageBitmap(bitmap1);
                imageView.setVisibility(View.VISIBLE);
                btn.setText("ถ่ายใหม่");

                // The listener captures path_image. The path is saved under "onepage_path_image"
                // with commit, which writes synchronously, so the value is stored before
                // OnePagePhotoShow starts.
                imageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        editor.remove("onepage_path_image").commit();
                        editor.putString("onepage_path_image", path_image).commit();
                        Intent intent = new Intent(OnePageActivity.this, OnePagePhotoShow.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        on_click_btn_type3_4_6(form_order, form_type, form_header, form_lock, form_fepro_id);
                    }
                });

            } else {
                // A missing file only hides the image. A listener set on an earlier pass is left
                // in place.
                imageView.setVisibility(View.GONE);
            }
        } else {
            String path_image = root_sd+"/Quadetix_temp_in/"+offline_iod_id+"/"+ itemList.get(i);
            Log.d("DATA_FORM", "path_image = " + path_image);
            File file_image = new File(path_image);
            // หามาโชว์ในกล่อง img_type3 ส่วนที่เป็น id ของรูปภาพ ให้เป็น option
            if(file_image.exists() && !itemList.get(i).equals("")) {
                Bitmap bitmap1 = BitmapFactory.decodeFile(path_image);
                imageView.setImageBitmap(bitmap1);
                imageView.setVisibility(View.VISIBLE);
                btn.setText("ถ่ายใหม่");

                imageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        editor.remove("onepage_path_image").commit();
                        editor.putString("onepage_path_image", path_image).commit();
                        Intent intent = new Intent(OnePageActivity.this, OnePagePhotoShow.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        on_click_btn_type3_4_6(form_order, form_type, form_header, form_lock, form_fepro_id);
                    }
                });

            } else {
                imageView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Restores every form row whose order is 1, choosing the widget list by the row's type.
     * setDataToOrder2 to setDataToOrder4 below follow the same pattern for their own order.
     */
    private void setDataToOrder1() {
        // ปรากฏข้อมูลใน order 1
        for (int i = 0; i < formList.size(); i++) {

            String form_header = formList.get(i).getHeader();
            // Every numeric field of each FormModel is parsed on every pass, even for rows of
            // other orders. A non-numeric value throws NumberFormatException out of onResume.
            int form_type = Integer.parseInt(formList.get(i).getType());
            int form_order = Integer.parseInt(formList.get(i).getOrder());
            int form_enable_disable = Integer.parseInt(formList.get(i).getEnable_disable());
            int form_lock = Integer.parseInt(formList.get(i).getLock());
            int form_fepro_id = Integer.parseInt(formList.get(i).getFepro_id());

            if (form_order == 1) {

                // Order 1 maps to itemList index 0, so the saved lists are expected in order
                // sequence.
                int position = form_order-1;

                if (form_type == 1) {
                    // แถบ 1
                    EditText editText = edittext_type1.get(form_order - 1);
                    setDataType1(position, editText);
                } else if (form_type == 2) {
                    // แถบ 2
                    Spinner spinner = spinner_type2.get(form_order - 1);
                    setDataType2(form_type, form_order , position, spinner);

                } else if (form_type == 3) {
                    // แถบ 3
                    ImageView imageView = img_type3.get(form_order - 1);
                    Button btn = btn_type3.get(form_order - 1);
                    // The photo field is given the formList index i together with the order, type,
                    // header, lock and fepro id that its click handler passes on.
                    setDataType3(i, imageView, btn, form_order, form_type, form_header, form_lock, form_fepro_id);


                } else if (form_type == 4) {

                    // แถบ 4
                    EditText editText = edittext_type4.get(form_order - 1);
                    Button btn = btn_type4.get(form_order - 1);

                    setDataType4(position, editText, btn);
                } else if (form_type == 5) {
                    // แถบ 5
                    Spinner spinner = spinner_type5.get(form_order - 1);
                    EditText editText = edittext_type5.get(form_order - 1);
                    // The form order is passed so that only this field's options are looked up in
                    // the config.
                    setDataType5(form_order, position, spinner, editText);


                } else if (form_type == 6) {
                    // แถบ 6
                    EditText editText = edittext_type6.get(form_order - 1);
                    Button btn = btn_type6.get(form_order - 1);
                    setDataType6(position, editText, btn);

                } else if (form_type == 7) {

                    // แถบ 7
                    EditText editText1 = edit_car_no.get(form_order-1);
                    AutoCompleteTextView editText2 = edit_province.get(form_order-1);
                    EditText editText3 = edit_car_color.get(form_order-1);
                    Button btn = btn_no_car_no.get(form_order-1);

                    setDataType7(position, editText1, editText2, editText3, btn);
                } else if (form_type == 8) {

                    // แถบ 8
                    Spinner spinner = spinner_type8.get(form_order - 1);
                    EditText editText = edittext_type8.get(form_order - 1);
                    setDataType8(form_order, position, spinner, editText);


                } else if (form_type == 9) {

                    // แถบ 9
                    AutoCompleteTextView editText = edittext_type9.get(form_order - 1);
                    setDataType9(position, editText);


                }
            }
        }
    }

    private void setDataToOrder2() {
        for (int i = 0; i < formList.size(); i++) {

            String form_header = formList.get(i).getHeader();
            int form_type = Integer.parseInt(formList.get(i).getType());
            int form_order = Integer.parseInt(formList.get(i).getOrder());
            int form_enable_disable = Integer.parseInt(formList.get(i).getEnable_disable());
            int form_lock = Integer.parseInt(formList.get(i).getLock());
            int form_fepro_id = Integer.parseInt(formList.get(i).getFepro_id());

            if (form_order == 2) {

                int position = form_order-1;

                if (form_type == 1) {
                    // แถบ 1
                    EditText editText = edittext_type1.get(form_order - 1);
                    setDataType1(position, editText);
                } else if (form_type == 2) {
                    // แถบ 2
                    Spinner spinner = spinner_type2.get(form_order - 1);
                    setDataType2(form_type, form_order , position, spinner);

                } else if (form_type == 3) {
                    // แถบ 3
                    ImageView imageView = img_type3.get(form_order - 1);
                    Button btn = btn_type3.get(form_order - 1);
                    setDataType3(i, imageView, btn, form_order, form_type, form_header, form_lock, form_fepro_id);


                } else if (form_type == 4) {

                    // แถบ 4
                    EditText editText = edittext_type4.get(form_order - 1);
                    Button btn = btn_type4.get(form_order - 1);

                    setDataType4(position, editText, btn);
                } else if (form_type == 5) {
                    // แถบ 5
                    Spinner spinner = spinner_type5.get(form_order - 1);
                    EditText editText = edittext_type5.get(form_order - 1);
                    setDataType5(form_order, position, spinner, editText);


                } else if (form_type == 6) {
                    // แถบ 6
                    EditText editText = edittext_type6.get(form_order - 1);
                    Button btn = btn_type6.get(form_order - 1);
                    setDataType6(position, editText, btn);

                } else if (form_type == 7) {

                    // แถบ 7
                    EditText editText1 = edit_car_no.get(form_order-1);
                    AutoCompleteTextView editText2 = edit_province.get(form_order-1);
                    EditText editText3 = edit_car_color.get(form_order-1);
                    Button btn = btn_no_car_no.get(form_order-1);

                    setDataType7(position, editText1, editText2, editText3, btn);
                } else if (form_type == 8) {

                    // แถบ 8
                    Spinner spinner = spinner_type8.get(form_order - 1);
                    EditText editText = edittext_type8.get(form_order - 1);
                    setDataType8(form_order, position, spinner, editText);


                } else if (form_type == 9) {

                    // แถบ 9
                    AutoCompleteTextView editText = edittext_type9.get(form_order - 1);
                    setDataType9(position, editText);


                }
            }
        }
    }

    private void setDataToOrder3() {
        for (int i = 0; i < formList.size(); i++) {

            String form_header = formList.get(i).getHeader();
            int form_type = Integer.parseInt(formList.get(i).getType());
            int form_order = Integer.parseInt(formList.get(i).getOrder());
            int form_enable_disable = Integer.parseInt(formList.get(i).getEnable_disable());
            int form_lock = Integer.parseInt(formList.get(i).getLock());
            int form_fepro_id = Integer.parseInt(formList.get(i).getFepro_id());

            if (form_order == 3) {

                int position = form_order-1;

                if (form_type == 1) {
                    // แถบ 1
                    EditText editText = edittext_type1.get(form_order - 1);
                    setDataType1(position, editText);
                } else if (form_type == 2) {
                    // แถบ 2
                    Spinner spinner = spinner_type2.get(form_order - 1);
                    setDataType2(form_type, form_order , position, spinner);

                } else if (form_type == 3) {
                    // แถบ 3
                    ImageView imageView = img_type3.get(form_order - 1);
                    Button btn = btn_type3.get(form_order - 1);
                    setDataType3(i, imageView, btn, form_order, form_type, form_header, form_lock, form_fepro_id);


                } else if (form_type == 4) {

                    // แถบ 4
                    EditText editText = edittext_type4.get(form_order - 1);
                    Button btn = btn_type4.get(form_order - 1);

                    setDataType4(position, editText, btn);
                } else if (form_type == 5) {
                    // แถบ 5
                    Spinner spinner = spinner_type5.get(form_order - 1);
                    EditText editText = edittext_type5.get(form_order - 1);
                    setDataType5(form_order, position, spinner, editText);


                } else if (form_type == 6) {
                    // แถบ 6
                    EditText editText = edittext_type6.get(form_order - 1);
                    Button btn = btn_type6.get(form_order - 1);
                    setDataType6(position, editText, btn);

                } else if (form_type == 7) {

                    // แถบ 7
                    EditText editText1 = edit_car_no.get(form_order-1);
                    AutoCompleteTextView editText2 = edit_province.get(form_order-1);
                    EditText editText3 = edit_car_color.get(form_order-1);
                    Button btn = btn_no_car_no.get(form_order-1);

                    setDataType7(position, editText1, editText2, editText3, btn);
                } else if (form_type == 8) {

                    // แถบ 8
                    Spinner spinner = spinner_type8.get(form_order - 1);
                    EditText editText = edittext_type8.get(form_order - 1);
                    setDataType8(form_order, position, spinner, editText);


                } else if (form_type == 9) {

                    // แถบ 9
                    AutoCompleteTextView editText = edittext_type9.get(form_order - 1);
                    setDataType9(position, editText);


                }
            }
        }
    }

    private void setDataToOrder4() {
        for (int i = 0; i < formList.size(); i++) {

            String form_header = formList.get(i).getHeader();
            int form_type = Integer.parseInt(formList.get(i).getType());
            int form_order = Integer.parseInt(formList.get(i).getOrder());
            int form_enable_disable = Integer.parseInt(formList.get(i).getEnable_disable());
            int form_lock = Integer.parseInt(formList.get(i).getLock());
            int form_fepro_id = Integer.parseInt(formList.get(i).getFepro_id());

            if (form_order == 4) {

                int position = form_order-1;

                if (form_type == 1) {
                    // แถบ 1
                    EditText editText = edittext_type1.get(form_order - 1);
                    setDataType1(position, editText);
                } else if (form_type == 2) {
                    // แถบ 2
                    Spinner spinner = spinner_type2.get(form_order - 1);
                    setDataType2(form_type, form_order , position, spinner);

                } else if (form_type == 3) {
                    // แถบ 3
                    ImageView imageView = img_type3.get(form_order - 1);
                    Button btn = btn_type3.get(form_order - 1);
                    setDataType3(i, imageView, btn, form_order, form_type, form_header, form_lock, form_fepro_id);


                } else if (form_type == 4) {

                    // แถบ 4
                    EditText editText = edittext_type4.get(form_order - 1);
                    Button btn = btn_type4.get(form_order - 1);

                    setDataType4(position, editText, btn);
                } else if (form_type == 5) {
                    // แถบ 5
                    Spinner spinner = spinner_type5.get(form_order - 1);
                    EditText editText = edittext_type5.get(form_order - 1);
                    setDataType5(form_order, position, spinner, editText);


                } else if (form_type == 6) {
                    // แถบ 6
                    EditText editText = edittext_type6.get(form_order - 1);
                    Button btn = btn_type6.get(form_order - 1);
                    setDataType6(position, editText, btn);

                } else if (form_type == 7) {

                    // แถบ 7
                    EditText editText1 = edit_car_no.get(form_order-1);
                    AutoCompleteTextView editText2 = edit_province.get(form_order-1);
                    EditText editText3 = edit_car_color.get(form_order-1);
                    Button btn = btn_no_car_no.get(form_order-1);

                    setDataType7(position, editText1, editText2, editText3, btn);
                } else if (form_type == 8) {

                    // แถบ 8
                    Spinner spinner = spinner_type8.get(form_order - 1);
                    EditText editText = edittext_type8.get(form_order - 1);
                    setDataType8(form_order, position, spinner, editText);


                } else if (form_type == 9) {

                    // แถบ 9
                    AutoCompleteTextView editText = edittext_type9.get(form_order - 1);
                    setDataType9(position, editText);


                }
            }
        }
    }

    // ---------------- order5 -------------------
    private void setDataToOrder5() {
        String form_header;
        int form_type, form_order, form_lock, form_fepro_id;
        // The whole formList is scanned on every call, so filling orders 5 to 12 takes eight full
        // passes. Entries with other orders are still parsed, then skipped.
        for (int i=0; i<formList.size(); i++) {
            form_header = formList.get(i).getHeader();
            // Parsing comes before the order check. A non-numeric or null field in any entry
            // throws NumberFormatException and ends this method, even when that entry's order is
            // not 5. Here the exception is not caught and reaches the caller.
            form_type = Integer.parseInt(formList.get(i).getType());
            form_order = Integer.parseInt(formList.get(i).getOrder());
            // parsed only to validate the value
            Integer.parseInt(formList.get(i).getEnable_disable());
            form_lock = Integer.parseInt(formList.get(i).getLock());
            form_fepro_id = Integer.parseInt(formList.get(i).getFepro_id());
            // pOrder is the only value that differs between the setDataToOrder methods, apart from
            // the try in order 9. A change to the dispatch below has to be repeated in all eight
            // methods.
            int pOrder = 5;
            // Two entries with order 5 are both dispatched. The index depends only on order, so
            // both reach the same widgets, and the later entry in formList is handled second.
            if (form_order == pOrder) {
                // Order 5 gives position 4, so every list used below needs at least 5 elements.
                int position = form_order - 1;
                // A type outside 1 to 9 matches no branch, and the entry is skipped without any
                // error.
                if (form_type == 1) {
                    EditText editText = edittext_type1.get(form_order-1);
                    setDataType1(position,editText);
                } else if (form_type == 2) {
                    Spinner spinner = spinner_type2.get(form_order-1);
                    // form_type is always 2 in this branch.
                    setDataType2(form_type,form_order,position,spinner);
                } else if (form_type == 3) {
                    ImageView imageView = img_type3.get(form_order-1);
                    Button btn = btn_type3.get(form_order-1);
                    // Type 3 is the only branch that uses header, lock and fepro_id, and the only
                    // one given i, the entry's index in formList. When formList is not sorted by
                    // order, i can differ from position.
                    setDataType3(i,imageView,btn,form_order,form_type,form_header,form_lock,form_fepro_id);
                } else if (form_type == 4) {
                    EditText editText = edittext_type4.get(form_order-1);
                    Button btn = btn_type4.get(form_order-1);
                    setDataType4(position,editText,btn);
                } else if (form_type == 5) {
                    Spinner spinner = spinner_type5.get(form_order-1);
                    EditText editText = edittext_type5.get(form_order-1);
                    setDataType5(form_order,position,spinner,editText);
                } else if (form_type == 6) {
                    EditText editText = edittext_type6.get(form_order-1);
                    Button btn = btn_type6.get(form_order-1);
                    setDataType6(position,editText,btn);
                } else if (form_type == 7) {
                    // All four lookups run before setDataType7, so a short list throws before any
                    // widget is passed on.
                    EditText editText1 = edit_car_no.get(form_order-1);
                    AutoCompleteTextView editText2 = edit_province.get(form_order-1);
                    EditText editText3 = edit_car_color.get(form_order-1);
                    Button btn = btn_no_car_no.get(form_order-1);
                    setDataType7(position,editText1,editText2,editText3,btn);
                } else if (form_type == 8) {
                    Spinner spinner = spinner_type8.get(form_order-1);
                    EditText editText = edittext_type8.get(form_order-1);
                    setDataType8(form_order,position,spinner,editText);
                } else if (form_type == 9) {
                    AutoCompleteTextView editText = edittext_type9.get(form_order-1);
                    setDataType9(position,editText);
                }

            }
        }
    }


    // ------------------ order6 ----------------------
    private void setDataToOrder6() {
        String form_header;
        int form_type, form_order, form_lock, form_fepro_id;
        for (int i=0; i<formList.size(); i++) {
            form_header = formList.get(i).getHeader();
            form_type = Integer.parseInt(formList.get(i).getType());
            form_order = Integer.parseInt(formList.get(i).getOrder());
            // Parsed only to validate the value, as in setDataToOrder5.
            Integer.parseInt(formList.get(i).getEnable_disable());
            form_lock = Integer.parseInt(formList.get(i).getLock());
            form_fepro_id = Integer.parseInt(formList.get(i).getFepro_id());
            // Order 6 gives position 5, so each list used needs at least 6 elements.
            int pOrder = 6;
            if (form_order == pOrder) {
                int position = form_order-1;
                if (form_type == 1) {
                    EditText editText = edittext_type1.get(form_order-1);
                    setDataType1(position,editText);
                } else if (form_type == 2) {
                    Spinner spinner = spinner_type2.get(form_order-1);
                    setDataType2(form_type,form_order,position,spinner);
                } else if (form_type == 3) {
                    ImageView imageView = img_type3.get(form_order-1);
                    Button btn = btn_type3.get(form_order-1);
                    setDataType3(i,imageView,btn,form_order,form_type,form_header,form_lock,form_fepro_id);
                } else if (form_type == 4) {
                    EditText editText = edittext_type4.get(form_order-1);
                    Button btn = btn_type4.get(form_order-1);
                    setDataType4(position,editText,btn);
                } else if (form_type == 5) {
                    Spinner spinner = spinner_type5.get(form_order-1);
                    EditText editText = edittext_type5.get(form_order-1);
                    setDataType5(form_order,position,spinner,editText);
                } else if (form_type == 6) {
                    EditText editText = edittext_type6.get(form_order-1);
                    Button btn = btn_type6.get(form_order-1);
                    setDataType6(position,editText,btn);
                } else if (form_type == 7) {
                    EditText editText1 = edit_car_no.get(form_order-1);
                    AutoCompleteTextView editText2 = edit_province.get(form_order-1);
                    EditText editText3 = edit_car_color.get(form_order-1);
                    Button btn = btn_no_car_no.get(form_order-1);
                    setDataType7(position,editText1,editText2,editText3,btn);
                } else if (form_type == 8) {
                    Spinner spinner = spinner_type8.get(form_order-1);
                    EditText editText = edittext_type8.get(form_order-1);
                    setDataType8(form_order,position,spinner,editText);
                } else if (form_type == 9) {
                    AutoCompleteTextView editText = edittext_type9.get(form_order-1);
                    setDataType9(position,editText);
                }

            }
        }
    }


    // ------------------ order7 ----------------------
    private void setDataToOrder7() {
        String form_header;
        int form_type, form_order, form_lock, form_fepro_id;
        for (int i=0; i<formList.size(); i++) {
            form_header = formList.get(i).getHeader();
            form_type = Integer.parseInt(formList.get(i).getType());
            form_order = Integer.parseInt(formList.get(i).getOrder());
            Integer.parseInt(formList.get(i).getEnable_disable());
            form_lock = Integer.parseInt(formList.get(i).getLock());
            form_fepro_id = Integer.parseInt(formList.get(i).getFepro_id());
            // Order 7 gives position 6, so each list used needs at least 7 elements.
            int pOrder = 7;
            if (form_order == pOrder) {
                int position = form_order-1;
                if (form_type == 1) {
                    EditText editText = edittext_type1.get(form_order-1);
                    setDataType1(position,editText);
                } else if (form_type == 2) {
                    Spinner spinner = spinner_type2.get(form_order-1);
                    setDataType2(form_type,form_order,position,spinner);
                } else if (form_type == 3) {
                    ImageView imageView = img_type3.get(form_order-1);
                    Button btn = btn_type3.get(form_order-1);
                    setDataType3(i,imageView,btn,form_order,form_type,form_header,form_lock,form_fepro_id);
                } else if (form_type == 4) {
                    EditText editText = edittext_type4.get(form_order-1);
                    Button btn = btn_type4.get(form_order-1);
                    setDataType4(position,editText,btn);
                } else if (form_type == 5) {
                    Spinner spinner = spinner_type5.get(form_order-1);
                    EditText editText = edittext_type5.get(form_order-1);
                    setDataType5(form_order,position,spinner,editText);
                } else if (form_type == 6) {
                    EditText editText = edittext_type6.get(form_order-1);
                    Button btn = btn_type6.get(form_order-1);
                    setDataType6(position,editText,btn);
                } else if (form_type == 7) {
                    EditText editText1 = edit_car_no.get(form_order-1);
                    AutoCompleteTextView editText2 = edit_province.get(form_order-1);
                    EditText editText3 = edit_car_color.get(form_order-1);
                    Button btn = btn_no_car_no.get(form_order-1);
                    setDataType7(position,editText1,editText2,editText3,btn);
                } else if (form_type == 8) {
                    Spinner spinner = spinner_type8.get(form_order-1);
                    EditText editText = edittext_type8.get(form_order-1);
                    setDataType8(form_order,position,spinner,editText);
                } else if (form_type == 9) {
                    AutoCompleteTextView editText = edittext_type9.get(form_order-1);
                    setDataType9(position,editText);
                }

            }
        }
    }


    // ------------------ order8 ----------------------
    private void setDataToOrder8() {
        String form_header;
        int form_type, form_order, form_lock, form_fepro_id;
        for (int i=0; i<formList.size(); i++) {
            form_header = formList.get(i).getHeader();
            form_type = Integer.parseInt(formList.get(i).getType());
            form_order = Integer.parseInt(formList.get(i).getOrder());
            Integer.parseInt(formList.get(i).getEnable_disable());
            form_lock = Integer.parseInt(formList.get(i).getLock());
            form_fepro_id = Integer.parseInt(formList.get(i).getFepro_id());
            // Order 8 gives position 7, so each list used needs at least 8 elements.
            int pOrder = 8;
            if (form_order == pOrder) {
                int position = form_order-1;
                if (form_type == 1) {
                    EditText editText = edittext_type1.get(form_order-1);
                    setDataType1(position,editText);
                } else if (form_type == 2) {
                    Spinner spinner = spinner_type2.get(form_order-1);
                    setDataType2(form_type,form_order,position,spinner);
                } else if (form_type == 3) {
                    ImageView imageView = img_type3.get(form_order-1);
                    Button btn = btn_type3.get(form_order-1);
                    setDataType3(i,imageView,btn,form_order,form_type,form_header,form_lock,form_fepro_id);
                } else if (form_type == 4) {
                    EditText editText = edittext_type4.get(form_order-1);
                    Button btn = btn_type4.get(form_order-1);
                    setDataType4(position,editText,btn);
                } else if (form_type == 5) {
                    Spinner spinner = spinner_type5.get(form_order-1);
                    EditText editText = edittext_type5.get(form_order-1);
                    setDataType5(form_order,position,spinner,editText);
                } else if (form_type == 6) {
                    EditText editText = edittext_type6.get(form_order-1);
                    Button btn = btn_type6.get(form_order-1);
                    setDataType6(position,editText,btn);
                } else if (form_type == 7) {
                    EditText editText1 = edit_car_no.get(form_order-1);
                    AutoCompleteTextView editText2 = edit_province.get(form_order-1);
                    EditText editText3 = edit_car_color.get(form_order-1);
                    Button btn = btn_no_car_no.get(form_order-1);
                    setDataType7(position,editText1,editText2,editText3,btn);
                } else if (form_type == 8) {
                    Spinner spinner = spinner_type8.get(form_order-1);
                    EditText editText = edittext_type8.get(form_order-1);
                    setDataType8(form_order,position,spinner,editText);
                } else if (form_type == 9) {
                    AutoCompleteTextView editText = edittext_type9.get(form_order-1);
                    setDataType9(position,editText);
                }

            }
        }
    }


    // ------------------ order9 ----------------------
    private void setDataToOrder9() {
        String form_header;
        int form_type, form_order, form_lock, form_fepro_id;
        // The try covers the whole loop. The first exception stops all remaining entries, whether
        // it comes from a bad number, a short list or a setDataType call. It is then logged and
        // the method returns normally, so unlike the other orders the caller never sees it.
        // Entries earlier in formList have already been applied.
        try {
            for (int i = 0; i < formList.size(); i++) {
                form_header = formList.get(i).getHeader();
                form_type = Integer.parseInt(formList.get(i).getType());
                form_order = Integer.parseInt(formList.get(i).getOrder());
                Integer.parseInt(formList.get(i).getEnable_disable());
                form_lock = Integer.parseInt(formList.get(i).getLock());
                form_fepro_id = Integer.parseInt(formList.get(i).getFepro_id());
                // Order 9 gives position 8, so each list used needs at least 9 elements.
                int pOrder = 9;
                if (form_order == pOrder) {
                    int position = form_order - 1;
                    if (form_type == 1) {
                        EditText editText = edittext_type1.get(form_order - 1);
                        setDataType1(position, editText);
                    } else if (form_type == 2) {
                        Spinner spinner = spinner_type2.get(form_order - 1);
                        setDataType2(form_type, form_order, position, spinner);
                    } else if (form_type == 3) {
                        ImageView imageView = img_type3.get(form_order - 1);
                        Button btn = btn_type3.get(form_order - 1);
                        setDataType3(i, imageView, btn, form_order, form_type, form_header, form_lock, form_fepro_id);
                    } else if (form_type == 4) {
                        EditText editText = edittext_type4.get(form_order - 1);
                        Button btn = btn_type4.get(form_order - 1);
                        setDataType4(position, editText, btn);
                    } else if (form_type == 5) {
                        Spinner spinner = spinner_type5.get(form_order - 1);
                        EditText editText = edittext_type5.get(form_order - 1);
                        setDataType5(form_order, position, spinner, editText);
                    } else if (form_type == 6) {
                        EditText editText = edittext_type6.get(form_order - 1);
                        Button btn = btn_type6.get(form_order - 1);
                        setDataType6(position, editText, btn);
                    } else if (form_type == 7) {
                        EditText editText1 = edit_car_no.get(form_order - 1);
                        AutoCompleteTextView editText2 = edit_province.get(form_order - 1);
                        EditText editText3 = edit_car_color.get(form_order - 1);
                        Button btn = btn_no_car_no.get(form_order - 1);
                        setDataType7(position, editText1, editText2, editText3, btn);
                    } else if (form_type == 8) {
                        Spinner spinner = spinner_type8.get(form_order - 1);
                        EditText editText = edittext_type8.get(form_order - 1);
                        setDataType8(form_order, position, spinner, editText);
                    } else if (form_type == 9) {
                        AutoCompleteTextView editText = edittext_type9.get(form_order - 1);
                        setDataType9(position, editText);
                    }

                }
            }
        }catch (Exception e){
            // Logs only the exception's string form at debug level under the DATA_FORM tag, with
            // no stack trace.
            Log.d("DATA_FORM","e = "+e);
        }
    }


    // ------------------ order10 ----------------------
    private void setDataToOrder10() {
        String form_header;
        int form_type, form_order, form_lock, form_fepro_id;
        for (int i=0; i<formList.size(); i++) {
            form_header = formList.get(i).getHeader();
            form_type = Integer.parseInt(formList.get(i).getType());
            form_order = Integer.parseInt(formList.get(i).getOrder());
            Integer.parseInt(formList.get(i).getEnable_disable());
            form_lock = Integer.parseInt(formList.get(i).getLock());
            form_fepro_id = Integer.parseInt(formList.get(i).getFepro_id());
            // Order 10 gives position 9, so each list used needs at least 10 elements.
            int pOrder = 10;
            if (form_order == pOrder) {
                int position = form_order-1;
                if (form_type == 1) {
                    EditText editText = edittext_type1.get(form_order-1);
                    setDataType1(position,editText);
                } else if (form_type == 2) {
                    Spinner spinner = spinner_type2.get(form_order-1);
                    setDataType2(form_type,form_order,position,spinner);
                } else if (form_type == 3) {
                    ImageView imageView = img_type3.get(form_order-1);
                    Button btn = btn_type3.get(form_order-1);
                    setDataType3(i,imageView,btn,form_order,form_type,form_header,form_lock,form_fepro_id);
                } else if (form_type == 4) {
                    EditText editText = edittext_type4.get(form_order-1);
                    Button btn = btn_type4.get(form_order-1);
                    setDataType4(position,editText,btn);
                } else if (form_type == 5) {
                    Spinner spinner = spinner_type5.get(form_order-1);
                    EditText editText = edittext_type5.get(form_order-1);
                    setDataType5(form_order,position,spinner,editText);
                } else if (form_type == 6) {
                    EditText editText = edittext_type6.get(form_order-1);
                    Button btn = btn_type6.get(form_order-1);
                    setDataType6(position,editText,btn);
                } else if (form_type == 7) {
                    EditText editText1 = edit_car_no.get(form_order-1);
                    AutoCompleteTextView editText2 = edit_province.get(form_order-1);
                    EditText editText3 = edit_car_color.get(form_order-1);
                    Button btn = btn_no_car_no.get(form_order-1);
                    setDataType7(position,editText1,editText2,editText3,btn);
                } else if (form_type == 8) {
                    Spinner spinner = spinner_type8.get(form_order-1);
                    EditText editText = edittext_type8.get(form_order-1);
                    setDataType8(form_order,position,spinner,editText);
                } else if (form_type == 9) {
                    AutoCompleteTextView editText = edittext_type9.get(form_order-1);
                    setDataType9(position,editText);
                }

            }
        }
    }




    // ------------------ order11 ----------------------
    private void setDataToOrder11() {
        String form_header;
        int form_type, form_order, form_lock, form_fepro_id;
        for (int i=0; i<formList.size(); i++) {
            form_header = formList.get(i).getHeader();
            form_type = Integer.parseInt(formList.get(i).getType());
            form_order = Integer.parseInt(formList.get(i).getOrder());
            Integer.parseInt(formList.get(i).getEnable_disable());
            form_lock = Integer.parseInt(formList.get(i).getLock());
            form_fepro_id = Integer.parseInt(formList.get(i).getFepro_id());
            // Order 11 gives position 10, so each list used needs at least 11 elements.
            int pOrder = 11;
            if (form_order == pOrder) {
                int position = form_order-1;
                if (form_type == 1) {
                    EditText editText = edittext_type1.get(form_order-1);
                    setDataType1(position,editText);
                } else if (form_type == 2) {
                    Spinner spinner = spinner_type2.get(form_order-1);
                    setDataType2(form_type,form_order,position,spinner);
                } else if (form_type == 3) {
                    ImageView imageView = img_type3.get(form_order-1);
                    Button btn = btn_type3.get(form_order-1);
                    setDataType3(i,imageView,btn,form_order,form_type,form_header,form_lock,form_fepro_id);
                } else if (form_type == 4) {
                    EditText editText = edittext_type4.get(form_order-1);
                    Button btn = btn_type4.get(form_order-1);
                    setDataType4(position,editText,btn);
                } else if (form_type == 5) {
                    Spinner spinner = spinner_type5.get(form_order-1);
                    EditText editText = edittext_type5.get(form_order-1);
                    setDataType5(form_order,position,spinner,editText);
                } else if (form_type == 6) {
                    EditText editText = edittext_type6.get(form_order-1);
                    Button btn = btn_type6.get(form_order-1);
                    setDataType6(position,editText,btn);
                } else if (form_type == 7) {
                    EditText editText1 = edit_car_no.get(form_order-1);
                    AutoCompleteTextView editText2 = edit_province.get(form_order-1);
                    EditText editText3 = edit_car_color.get(form_order-1);
                    Button btn = btn_no_car_no.get(form_order-1);
                    setDataType7(position,editText1,editText2,editText3,btn);
                } else if (form_type == 8) {
                    Spinner spinner = spinner_type8.get(form_order-1);
                    EditText editText = edittext_type8.get(form_order-1);
                    setDataType8(form_order,position,spinner,editText);
                } else if (form_type == 9) {
                    AutoCompleteTextView editText = edittext_type9.get(form_order-1);
                    setDataType9(position,editText);
                }

            }
        }
    }




    // ------------------ order12 ----------------------
    private void setDataToOrder12() {
        String form_header;
        int form_type, form_order, form_lock, form_fepro_id;
        for (int i=0; i<formList.size(); i++) {
            form_header = formList.get(i).getHeader();
            form_type = Integer.parseInt(formList.get(i).getType());
            form_order = Integer.parseInt(formList.get(i).getOrder());
            Integer.parseInt(formList.get(i).getEnable_disable());
            form_lock = Integer.parseInt(formList.get(i).getLock());
            form_fepro_id = Integer.parseInt(formList.get(i).getFepro_id());
            // Order 12 gives position 11, so each list used needs at least 12 elements. Here an
            // order beyond the list sizes fails, and because nothing catches the exception it
            // propagates to the caller.
            int pOrder = 12;
            if (form_order == pOrder) {
                int position = form_order-1;
                if (form_type == 1) {
                    EditText editText = edittext_type1.get(form_order-1);
                    setDataType1(position,editText);
                } else if (form_type == 2) {
                    Spinner spinner = spinner_type2.get(form_order-1);
                    setDataType2(form_type,form_order,position,spinner);
                } else if (form_type == 3) {
                    ImageView imageView = img_type3.get(form_order-1);
                    Button btn = btn_type3.get(form_order-1);
                    setDataType3(i,imageView,btn,form_order,form_type,form_header,form_lock,form_fepro_id);
                } else if (form_type == 4) {
                    EditText editText = edittext_type4.get(form_order-1);
                    Button btn = btn_type4.get(form_order-1);
                    setDataType4(position,editText,btn);
                } else if (form_type == 5) {
                    Spinner spinner = spinner_type5.get(form_order-1);
                    EditText editText = edittext_type5.get(form_order-1);
                    setDataType5(form_order,position,spinner,editText);
                } else if (form_type == 6) {
                    EditText editText = edittext_type6.get(form_order-1);
                    Button btn = btn_type6.get(form_order-1);
                    setDataType6(position,editText,btn);
                } else if (form_type == 7) {
                    EditText editText1 = edit_car_no.get(form_order-1);
                    AutoCompleteTextView editText2 = edit_province.get(form_order-1);
                    EditText editText3 = edit_car_color.get(form_order-1);
                    Button btn = btn_no_car_no.get(form_order-1);
                    setDataType7(position,editText1,editText2,editText3,btn);
                } else if (form_type == 8) {
                    Spinner spinner = spinner_type8.get(form_order-1);
                    EditText editText = edittext_type8.get(form_order-1);
                    setDataType8(form_order,position,spinner,editText);
                } else if (form_type == 9) {
                    AutoCompleteTextView editText = edittext_type9.get(form_order-1);
                    setDataType9(position,editText);
                }

            }
        }
    }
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
                        // event fires, so the rows added by the form_event_place_list_type8 loop below
                        // are already present once the user picks anything.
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
                                finalSpinner_department1.setSelection(item8[0]);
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
                        Log.d("PAME55999_show", "" + e);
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
    } //layout_l = 1: forms go to container_l1..l3, otherwise to container

    private void setFormType7(int form_type, final int form_enable, final int form_order, final String form_header, int form_lock, final int form_fepro_id) {
        // Does nothing unless this entry is an enabled type 7, so a caller may pass every entry to
        // each setFormTypeN.
        if ((form_type == 7) && form_enable == 1) {
            String car_no_slot_number = prefs.getString("car_no_slot_number", "");

            // form_order is 1-based. Every per-type view list needs at least form_order entries.
            View form_type7_show = form_type7.get(form_order - 1);
            TextView header_type = header_type7.get(form_order - 1);
            TextView lock_type = lock_type7.get(form_order - 1);
            EditText editText1 = edit_car_no.get(form_order - 1);
            AutoCompleteTextView editText2 = edit_province.get(form_order - 1);
            EditText editText3 = edit_car_color.get(form_order - 1);
            Button button = btn_no_car_no.get(form_order - 1);

            // The plate field is prefilled from the stored slot number, or left empty when none is
            // stored. The cursor is placed at the start.
            editText1.setText(car_no_slot_number);
            editText1.setSelection(0);


            editText2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The keyboard is closed once a suggestion is picked.
                    hideKeyboard(OnePageActivity.this);
                }
            });

            String[] languages = {"กระบี่", "กรุงเทพมหานคร", "กาญจนบุรี", "กาฬสินธุ์", "กำแพงเพชร", "ขอนแก่น", "จันทบุรี", "ฉะเชิงเทรา",
                    "ชลบุรี", "ชัยนาท", "ชัยภูมิ", "ชุมพร", "เชียงราย", "เชียงใหม่", "ตรัง", "ตราด", "ตาก",
                    "นครนายก", "นครปฐม", "นครพนม", "นครราชสีมา",  "นครศรีธรรมราช", "นครสวรรค์",
                    "นนทบุรี", "นราธิวาส", "น่าน", "บุรีรัมย์", "ปทุมธานี", "ประจวบคีรีขันธ์", "ปราจีนบุรี", "ปัตตานี", "พะเยา", "พังงา", "พัทลุง",
                    "พิจิตร", "พิษณุโลก","เพชรบุรี", "เพชรบูรณ์", "แพร่", "ภูเก็ต", "มหาสารคาม","มุกดาหาร", "แม่ฮ่องสอน", "ยโสธร", "ยะลา", "ร้อยเอ็ด", "ระนอง", "ระยอง",
                    "ราชบุรี", "ลพบุรี", "ลำปาง", "ลำพูน", "เลย", "ศรีสะเกษ", "สกลนคร", "สงขลา", "สตูล", "สมุทรปราการ", "สมุทรสงคราม",
                    "สมุทรสาคร", "สระแก้ว", "สระบุรี", "สิงห์บุรี", "สุโขทัย", "สุพรรณบุรี", "สุราษฎร์ธานี", "สุรินทร์", "หนองคาย", "หนองบัวลำภู",
                    "อยุธยา", "อ่างทอง", "อำนาจเจริญ", "อุดรธานี", "อุตรดิตถ์", "อุทัยธานี", "อุบลราชธานี", "เบตง"};

            // The adapter gets a mutable copy of the array. Suggestions are offered in this order.
            List<String> wordList = new ArrayList<>();
            Collections.addAll(wordList, languages);

            AutoCompleteAdapter adapter = new AutoCompleteAdapter(this, R.layout.item_province, android.R.id.text1, wordList);
            editText2.setAdapter(adapter);


            final AutoCompleteTextView finalEditText = editText2;
            editText2.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The dropdown opens on every touch event, not just a tap. Returning false
                    // lets the field still take focus and place the cursor.
                    finalEditText.showDropDown();
                    return false;
                }
            });

            final Button finalButton = button;
            final EditText finalEditText1 = editText1;
            final AutoCompleteTextView finalEditText2 = editText2;
            final EditText finalEditText3 = editText3;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The list of values is 0-based and form_order is 1-based, so slot form_order
                    // - 1 belongs to this form. The size check only covers an empty list. A
                    // non-empty list shorter than form_order still throws
                    // IndexOutOfBoundsException.
                    if(itemList.size() > 0) {
                        // The button toggles the marker string in this slot. If the marker is
                        // already set, the slot is emptied and the button turns gray. Otherwise
                        // the three fields are cleared, the marker is stored and the button turns
                        // yellow.
                        if (itemList.get(form_order - 1).equals("ไม่มีทะเบียน")) {
                            if (itemList.size() > 0) {
                                // itemList, fepl_idList, dd_id_type, orderList, headerList and
                                // typeList are parallel lists. All six are written at the same
                                // index, so they must stay the same length.
                                itemList.set(form_order - 1, "");
                                fepl_idList.set(form_order - 1, "" + form_fepro_id);
                                dd_id_type.set(form_order - 1, "0");
                                orderList.set(form_order - 1, "" + form_order);
                                headerList.set(form_order - 1, "" + form_header);
                                typeList.set(form_order - 1, "" + form_type);
                                finalButton.setBackgroundColor(ContextCompat.getColor(OnePageActivity.this, R.color.colorGrayBtn));
                            }


                        } else {
                            // The typed plate, province and color are cleared so that only the
                            // marker stands for this form's value.
                            finalEditText1.setText("");
                            finalEditText2.setText("");
                            finalEditText3.setText("");
                            String item = "ไม่มีทะเบียน";
                            finalButton.setBackgroundColor(ContextCompat.getColor(OnePageActivity.this, R.color.colorYellowDark));
                            if (itemList.size() > 0) {
                                itemList.set(form_order - 1, item);
                                fepl_idList.set(form_order - 1, "" + form_fepro_id);
                                dd_id_type.set(form_order - 1, "0");
                                orderList.set(form_order - 1, "" + form_order);
                                headerList.set(form_order - 1, "" + form_header);
                                typeList.set(form_order - 1, "" + form_type);
                            }
                        }


                        // Dumps every slot after each toggle.
                        for (int i = 0; i < itemList.size(); i++) {
                            Log.d("PAME55999_show", "itemList.get(" + i + ") = " + itemList.get(i));
                        }

                    }
                }
            });


            form_type7_show.setVisibility(View.VISIBLE);
            header_type.setText(form_header);
            if (form_lock == 1) {
                lock_type.setVisibility(View.VISIBLE);
            } else {
                lock_type.setVisibility(View.GONE);
            }


            // Types 5 and 7 are spread over container_l2 and container_l3. A tie goes to l2. For
            // example, l2 = 2 and l3 = 2 adds to l2, and l2 = 3 and l3 = 2 adds to l3.
            if (layout_l == 1) {
                // A view can have only one parent. Calling this twice for the same form_order
                // throws IllegalStateException from addView.
                if (container_l2.getChildCount() <= container_l3.getChildCount()) {
                    container_l2.addView(form_type7_show);
                } else {
                    container_l3.addView(form_type7_show);
                }
            } else {
                container.addView(form_type7_show);
            }

        }
    }


    private void setFormType6(final int form_type, int form_enable, final int form_order, final String form_header, int form_lock, final int form_fepro_id) {
        // Does nothing unless this entry is an enabled type 6.
        if ((form_type == 6) && (form_enable == 1)) {
            View form_type6_show = form_type6.get(form_order - 1);
            Button btn_t = btn_type6.get(form_order - 1);
            TextView header_type = header_type6.get(form_order - 1);
            TextView lock_type = lock_type6.get(form_order - 1);


            header_type.setText(form_header);

            if (form_lock == 1) {
                lock_type.setVisibility(View.VISIBLE);
            } else {
                lock_type.setVisibility(View.GONE);
            }

            form_type6_show.setVisibility(View.VISIBLE);

            // Types 3, 4 and 6 always go to container_l1 when layout_l is 1.
            if (layout_l == 1) {
                container_l1.addView(form_type6_show);
            } else {
                container.addView(form_type6_show);
            }

            btn_t.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Log.d("PAME55999", "form_type = " + form_type);
                    Log.d("PAME55999", "form_order = " + form_order);
                    Intent intent = new Intent(OnePageActivity.this, OnePage_edit_type.class);
                    startActivity(intent);
                    // overridePendingTransition must come right after startActivity to apply to
                    // that transition.
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    // This runs while the edit screen is still only being started.
                    on_click_btn_type3_4_6(form_order, form_type, form_header, form_lock, form_fepro_id);
                }
            });
        }
    }


    /**
     * form_keyboard_type is compared as its decimal string, so only 0, 1 and 2 have their own
     * branch.
     */
    private void setFormType5(int form_type, int form_enable, final int form_order, final String form_header, int form_lock, final int form_fepro_id, int form_keyboard_type) {
        // Does nothing unless this entry is an enabled type 5.
        if ((form_type == 5) && (form_enable == 1)) {
            View form_type5_show = form_type5.get(form_order - 1);
            final TextView tv_header = header_type5.get(form_order - 1);
            TextView tv_lock = lock_type5.get(form_order - 1);
            Spinner spinner = spinner_type5.get(form_order - 1);
            EditText edittext = edittext_type5.get(form_order - 1);

            form_type5_show.setVisibility(View.VISIBLE);
            tv_header.setText(form_header);
            if (form_lock == 1) {
                tv_lock.setVisibility(View.VISIBLE);
            } else {
                tv_lock.setVisibility(View.GONE);
            }

            CRUD_txt crud_txt = new CRUD_txt(OnePageActivity.this);
            // Spinner choices come from the stored config. Only items whose "order" equals
            // form_order are listed, e.g. entries with order 2 feed the type-5 form at order 2.
            String json_form = crud_txt.read_config();
            try {
                JSONObject jsonObject = new JSONObject(json_form);
                JSONArray result5 = jsonObject.getJSONArray("form_event_place_list_type5");

                List<String> itemArr5 = new ArrayList<>();
                for (int i = 0; i < result5.length(); i++) {
                    // A non-numeric "order", a missing key or bad JSON lands in the catch below.
                    // The spinner then gets no new adapter, and the method still sets the keyboard
                    // and adds the view.
                    int order = Integer.parseInt(result5.getJSONObject(i).getString("order") + "");
                    if (order == form_order) {
                        itemArr5.add("" + result5.getJSONObject(i).getString("item"));
                    }
                }

                ArrayAdapter<String> adapter5 = new ArrayAdapter<>(OnePageActivity.this, android.R.layout.simple_spinner_dropdown_item, itemArr5);
                spinner.setAdapter(adapter5);


                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

            } catch (Exception e) {

            }


            String keyboard_type = form_keyboard_type + "";
            // "2" leaves the field's input type unchanged. "0" gives plain text, and "1" or any
            // other value gives decimal number input.
            if (keyboard_type.equals("2")) {

            } else if (keyboard_type.equals("1")) {
                edittext.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL); //     Number + การทศนิยม (โชว์จุดบนปุ่ม)
            } else if (keyboard_type.equals("0")) {
                edittext.setInputType(InputType.TYPE_CLASS_TEXT); // ปกติ
            } else {
                edittext.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }


            if (layout_l == 1) {
                if (container_l2.getChildCount() <= container_l3.getChildCount()) {
                    container_l2.addView(form_type5_show);
                } else {
                    container_l3.addView(form_type5_show);
                }
            } else {
                container.addView(form_type5_show);
            }


        }

    }


    private void setFormType4(final int form_type, int form_enable, final int form_order, final String form_header, int form_lock, final int form_fepro_id) {
        // Does nothing unless this entry is an enabled type 4.
        if ((form_type == 4) && (form_enable == 1)) {


            View form_type4_show = form_type4.get(form_order - 1);
            Button btn_t = btn_type4.get(form_order - 1);
            TextView header_type = header_type4.get(form_order - 1);
            TextView lock_type = lock_type4.get(form_order - 1);


            header_type.setText(form_header);

            if (form_lock == 1) {
                lock_type.setVisibility(View.VISIBLE);
            } else {
                lock_type.setVisibility(View.GONE);
            }

            form_type4_show.setVisibility(View.VISIBLE);

            if (layout_l == 1) {
                container_l1.addView(form_type4_show);
            } else {
                container.addView(form_type4_show);
            }

            btn_t.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Log.d("PAME55999", "form_type = " + form_type);
                    Log.d("PAME55999", "form_order = " + form_order);
                    Intent intent = new Intent(OnePageActivity.this, OnePage_edit_type.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    on_click_btn_type3_4_6(form_order, form_type, form_header, form_lock, form_fepro_id);

                }
            });

        }
    }


    private void setFormType3(final int form_type, int form_enable, final int form_order, final String form_header, int form_lock, final int form_fepro_id, final String cam_product_name) {
        // Does nothing unless this entry is an enabled type 3.
        if ((form_type == 3) && (form_enable == 1)) {


            View form_type3_show = form_type3.get(form_order - 1);
            Button btn_photo = btn_type3.get(form_order - 1);
            TextView header_type = header_type3.get(form_order - 1);
            TextView lock_type = lock_type3.get(form_order - 1);


            header_type.setText(form_header);


            if (form_lock == 1) {
                lock_type.setVisibility(View.VISIBLE);
            } else {
                lock_type.setVisibility(View.GONE);
            }


            form_type3_show.setVisibility(View.VISIBLE);

            if (layout_l == 1) {
                container_l1.addView(form_type3_show);
            } else {
                container.addView(form_type3_show);
            }

            btn_photo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // The slot is recorded before the camera screen is chosen or started.
                    on_click_btn_type3_4_6(form_order, form_type, form_header, form_lock, form_fepro_id);

                    CRUD_txt crud_txt = new CRUD_txt(OnePageActivity.this);
                    String cam_form = crud_txt.read_cam_form();

                    // The old name is removed first, so only the branch where the cam form is "1"
                    // ends up with a stored cam_product_name.
                    editor.remove("cam_product_name").commit();
                    Intent intent;
                    if(cam_form.equals("1")){
                        //USB Camera
                        editor.putString("cam_product_name", cam_product_name);
                        editor.commit();
                        intent = new Intent(OnePageActivity.this, OnePagePhotoUSB.class);
                    }else{
                        intent = new Intent(OnePageActivity.this, OnePagePhoto.class);
                    }

                    startActivity(intent);

                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });

        }
    }
    /**
     * Shows the dropdown field for form_order, fills it from the config rows with the same
     * "order", and records each selection into the parallel lists and "form_data". It does nothing
     * unless form_type is 2 and form_enable is 1.
     */
    private void setFormType2(int form_type,int form_enable,int form_order,String form_header,int form_lock,int form_fepro_id) {
        CRUD_txt crud_txt = new CRUD_txt(this);
        String json_form = crud_txt.read_config();
        try {
            JSONObject jsonObject = new JSONObject(json_form);
            JSONArray result3 = jsonObject.getJSONArray("form_event_place_list_type2");
            List<String> itemArr = new ArrayList<>();
            List<String> fepl_idList_ = new ArrayList<>();
            if (form_type == 2 && form_enable == 1) {
                // form_order is 1-based. A value below 1 or past the list size throws here, and
                // the outer catch only logs it.
                TextView header_type = header_type2.get(form_order - 1);
                TextView lock_type = lock_type2.get(form_order - 1);
                View form_type2_show = form_type2.get(form_order - 1);
                Spinner spinner = spinner_type2.get(form_order - 1);

                header_type.setText(form_header);
                if (form_lock == 1) {
                    lock_type.setVisibility(View.VISIBLE);
                } else {
                    lock_type.setVisibility(View.GONE);
                }
                // Only rows whose "order" equals form_order feed this spinner. itemArr and
                // fepl_idList_ grow together, so one index refers to the same config row in both.
                for (int i = 0; i < result3.length(); i++) {
                    // A missing or non-numeric "order" throws before the view is attached. The
                    // header and lock text are already set at that point, but the field stays
                    // hidden.
                    int order = Integer.parseInt("" + result3.getJSONObject(i).getString("order"));
                    Log.d("PAME55999", "order = " + order);
                    if (form_order == order) {
                        fepl_idList_.add("" + result3.getJSONObject(i).getString("fepl_id"));
                        itemArr.add("" + result3.getJSONObject(i).getString("item"));
                    }
                }

                form_type2_show.setVisibility(View.VISIBLE);

                // Two-column balancing: the view goes to the column with fewer children, and ties
                // go to container_l2. With l2=3 and l3=3 it lands in l2; with l2=4 and l3=3 it
                // lands in l3.
                if (layout_l == 1) {
                    // Each view can be attached only once, because addView throws for a view that
                    // already has a parent. Call this at most once per order.
                    if (container_l2.getChildCount() <= container_l3.getChildCount()) {
                        container_l2.addView(form_type2_show);
                    } else {
                        container_l3.addView(form_type2_show);
                    }
                } else {
                    container.addView(form_type2_show);
                }

                // The adapter holds the same itemArr the listener reads, so the spinner positions
                // match the list indexes.
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, itemArr);
                spinner.setAdapter(adapter);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int _position, long id) {

                        // An empty itemArr gives an empty spinner, and no selection is reported
                        // for it.
                        String item = itemArr.get(_position);
                        // dd_id_type receives this row's fepl_id, while fepl_idList receives the
                        // caller's form_fepro_id.
                        String dd_id_type_ = fepl_idList_.get(_position);

                        // The branches for orders 1 to 15 are identical. Any other order records
                        // nothing, but "form_data" is still rewritten from the current lists.
                        if (form_order == 1) {
                            int position = form_order - 1;
                            // The guard checks only that itemList is non-empty. The lists must
                            // already hold at least form_order entries. With size 3 and form_order
                            // 5, set(4) throws inside the listener, outside any try.
                            if (itemList.size() > 0) {
                                itemList.set(position, "" + item);
                                fepl_idList.set(position, "" + form_fepro_id);
                                dd_id_type.set(position, "" + dd_id_type_);
                                orderList.set(position, "" + form_order);
                                headerList.set(position, "" + form_header);
                                typeList.set(position, "" + form_type);
                            }

                        } else if (form_order == 2) {
                            int position = form_order - 1;
                            if (itemList.size() > 0) {
                                itemList.set(position, "" + item);
                                fepl_idList.set(position, "" + form_fepro_id);
                                dd_id_type.set(position, "" + dd_id_type_);
                                orderList.set(position, "" + form_order);
                                headerList.set(position, "" + form_header);
                                typeList.set(position, "" + form_type);
                            }

                        } else if (form_order == 3) {
                            int position = form_order - 1;
                            if (itemList.size() > 0) {
                                itemList.set(position, "" + item);
                                fepl_idList.set(position, "" + form_fepro_id);
                                dd_id_type.set(position, "" + dd_id_type_);
                                orderList.set(position, "" + form_order);
                                headerList.set(position, "" + form_header);
                                typeList.set(position, "" + form_type);
                            }

                        } else if (form_order == 4) {
                            int position = form_order - 1;
                            if (itemList.size() > 0) {
                                itemList.set(position, "" + item);
                                fepl_idList.set(position, "" + form_fepro_id);
                                dd_id_type.set(position, "" + dd_id_type_);
                                orderList.set(position, "" + form_order);
                                headerList.set(position, "" + form_header);
                                typeList.set(position, "" + form_type);
                            }

                        } else if (form_order == 5) {
                            int position = form_order - 1;
                            if (itemList.size() > 0) {
                                itemList.set(position, "" + item);
                                fepl_idList.set(position, "" + form_fepro_id);
                                dd_id_type.set(position, "" + dd_id_type_);
                                orderList.set(position, "" + form_order);
                                headerList.set(position, "" + form_header);
                                typeList.set(position, "" + form_type);
                            }

                        } else if (form_order == 6) {
                            int position = form_order - 1;
                            if (itemList.size() > 0) {
                                itemList.set(position, "" + item);
                                fepl_idList.set(position, "" + form_fepro_id);
                                dd_id_type.set(position, "" + dd_id_type_);
                                orderList.set(position, "" + form_order);
                                headerList.set(position, "" + form_header);
                                typeList.set(position, "" + form_type);
                            }

                        } else if (form_order == 7) {
                            int position = form_order - 1;
                            if (itemList.size() > 0) {
                                itemList.set(position, "" + item);
                                fepl_idList.set(position, "" + form_fepro_id);
                                dd_id_type.set(position, "" + dd_id_type_);
                                orderList.set(position, "" + form_order);
                                headerList.set(position, "" + form_header);
                                typeList.set(position, "" + form_type);
                            }

                        } else if (form_order == 8) {
                            int position = form_order - 1;
                            if (itemList.size() > 0) {
                                itemList.set(position, "" + item);
                                fepl_idList.set(position, "" + form_fepro_id);
                                dd_id_type.set(position, "" + dd_id_type_);
                                orderList.set(position, "" + form_order);
                                headerList.set(position, "" + form_header);
                                typeList.set(position, "" + form_type);
                            }

                        } else if (form_order == 9) {
                            int position = form_order - 1;
                            if (itemList.size() > 0) {
                                itemList.set(position, "" + item);
                                fepl_idList.set(position, "" + form_fepro_id);
                                dd_id_type.set(position, "" + dd_id_type_);
                                orderList.set(position, "" + form_order);
                                headerList.set(position, "" + form_header);
                                typeList.set(position, "" + form_type);
                            }

                        } else if (form_order == 10) {
                            int position = form_order - 1;
                            if (itemList.size() > 0) {
                                itemList.set(position, "" + item);
                                fepl_idList.set(position, "" + form_fepro_id);
                                dd_id_type.set(position, "" + dd_id_type_);
                                orderList.set(position, "" + form_order);
                                headerList.set(position, "" + form_header);
                                typeList.set(position, "" + form_type);
                            }

                        } else if (form_order == 11) {
                            int position = form_order - 1;
                            if (itemList.size() > 0) {
                                itemList.set(position, "" + item);
                                fepl_idList.set(position, "" + form_fepro_id);
                                dd_id_type.set(position, "" + dd_id_type_);
                                orderList.set(position, "" + form_order);
                                headerList.set(position, "" + form_header);
                                typeList.set(position, "" + form_type);
                            }

                        } else if (form_order == 12) {
                            int position = form_order - 1;
                            if (itemList.size() > 0) {
                                itemList.set(position, "" + item);
                                fepl_idList.set(position, "" + form_fepro_id);
                                dd_id_type.set(position, "" + dd_id_type_);
                                orderList.set(position, "" + form_order);
                                headerList.set(position, "" + form_header);
                                typeList.set(position, "" + form_type);
                            }

                        } else if (form_order == 13) {
                            int position = form_order - 1;
                            if (itemList.size() > 0) {
                                itemList.set(position, "" + item);
                                fepl_idList.set(position, "" + form_fepro_id);
                                dd_id_type.set(position, "" + dd_id_type_);
                                orderList.set(position, "" + form_order);
                                headerList.set(position, "" + form_header);
                                typeList.set(position, "" + form_type);
                            }

                        } else if (form_order == 14) {
                            int position = form_order - 1;
                            if (itemList.size() > 0) {
                                itemList.set(position, "" + item);
                                fepl_idList.set(position, "" + form_fepro_id);
                                dd_id_type.set(position, "" + dd_id_type_);
                                orderList.set(position, "" + form_order);
                                headerList.set(position, "" + form_header);
                                typeList.set(position, "" + form_type);
                            }

                        } else if (form_order == 15) {
                            int position = form_order - 1;
                            if (itemList.size() > 0) {
                                itemList.set(position, "" + item);
                                fepl_idList.set(position, "" + form_fepro_id);
                                dd_id_type.set(position, "" + dd_id_type_);
                                orderList.set(position, "" + form_order);
                                headerList.set(position, "" + form_header);
                                typeList.set(position, "" + form_type);
                            }

                        }

                        // Flat key layout. With two entries the keys are itemList_2[0],
                        // itemList_2[1] and so on, plus "listsize" = 2. listsize, iod_id,
                        // place_id, in_datetime, printer_brand, print and process are rewritten
                        // with the same values on every pass. An empty itemList leaves the object
                        // empty, and "{}" is stored.
                        JSONObject jsonObject = new JSONObject();
                        for (int i = 0; i < itemList.size(); i++) {
                            try {
                                jsonObject.put("listsize", itemList.size());
                                jsonObject.put("itemList_2[" + i + "]", itemList.get(i));
                                jsonObject.put("fepl_idList_2[" + i + "]", fepl_idList.get(i));
                                jsonObject.put("dd_id_type_2[" + i + "]", dd_id_type.get(i));
                                jsonObject.put("orderList_2[" + i + "]", orderList.get(i));
                                jsonObject.put("headerList_2[" + i + "]", headerList.get(i));
                                jsonObject.put("typeList_2[" + i + "]", typeList.get(i));
                                // org.json drops a key when the value put is null, so an unset
                                // iod_id, place_id, in_datetime, print or process is simply
                                // absent.
                                jsonObject.put("iod_id", iod_id);
                                jsonObject.put("place_id", place_id);
                                jsonObject.put("in_datetime", in_datetime);
                                // A new Config is built and the printer brand is read on every
                                // loop pass.
                                Config config = new Config(OnePageActivity.this);
                                String PrinterBrand = config.getPrinterBrand(OnePageActivity.this);
                                jsonObject.put("printer_brand", PrinterBrand);
                                jsonObject.put("print", print);
                                jsonObject.put("process", process);
                            } catch (JSONException e) {
                            }
                        }
                        // commit() writes synchronously. The removal is saved by its own commit
                        // before the new value is put and committed.
                        editor.remove("form_data").commit();
                        editor.putString("form_data", "" + jsonObject);
                        editor.commit();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        }catch (Exception e){
            // Config, JSON and index errors from building the field end here and are only logged.
            Log.d("PAME55999","e = "+e);
        }
    }

    /**
     * Shows the text field for form_order and sets its keyboard. It does nothing unless form_type
     * is 1 and form_enable is 1. This method has no try, so an out-of-range form_order throws to
     * the caller.
     */
    private void setFormType1(int form_type,int form_enable,int form_order,String form_header,int form_lock,int form_fepro_id,int form_keyboard_type) {
        if (form_type == 1 && form_enable == 1) {
            View form_type1_show = form_type1.get(form_order - 1);
            TextView header_type = header_type1.get(form_order - 1);
            TextView lock_type = lock_type1.get(form_order - 1);
            EditText edittext = edittext_type1.get(form_order - 1);

            form_type1_show.setVisibility(View.VISIBLE);
            header_type.setText(form_header);
            if (form_lock == 1) {
                lock_type.setVisibility(View.VISIBLE);
            } else {
                lock_type.setVisibility(View.GONE);
            }

            // Same column balancing as the dropdown fields: fewer children wins, and ties go to
            // container_l2. The view must not already have a parent.
            if (layout_l == 1) {
                if (container_l2.getChildCount() <= container_l3.getChildCount()) {
                    container_l2.addView(form_type1_show);

                } else {
                    container_l3.addView(form_type1_show);
                }
            } else {
                container.addView(form_type1_show);
            }

            // Keyboard mapping: 1 gives decimal numbers, 0 gives plain text, and any other value
            // except 2 also gives decimal numbers, e.g. 5 or -1.
            String keyboard_type = "" + form_keyboard_type;
            if (keyboard_type.equals("2")) {
                // keyboard type 2 keeps the EditText's current input type
            } else if (keyboard_type.equals("1")) {
                edittext.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            } else if (keyboard_type.equals("0")) {
                edittext.setInputType(InputType.TYPE_CLASS_TEXT);
            } else {
                edittext.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }
        }
    }

    /**
     * Walks every entry in formList and refreshes its slot in the parallel lists by type. It then
     * rewrites "form_data" and stores the clicked field's order, type, header, lock and fepro_id
     * as strings under the *_x keys, all in one commit.
     */
    private void on_click_btn_type3_4_6(int form_order,int form_type,String form_header,int form_lock,int form_fepro_id){
        Log.d("PAME55999_show", "form_order = " + form_order);

        for (int i = 0; i < formList.size(); i++) {
            // order and enable must be numeric strings. A NumberFormatException here is not
            // caught.
            int order = Integer.parseInt("" + formList.get(i).getOrder());
            int enable = Integer.parseInt("" + formList.get(i).getEnable_disable());
            String fepro_id = "" + formList.get(i).getFepro_id();
            String header = "" + formList.get(i).getHeader();
            String type = "" + formList.get(i).getType();
            
            // Slot index for this entry. Order 1 maps to 0, and order 0 would give -1.
            int position = order - 1;
            // Types 2, 3, 4 and 6 share one handler. Types outside 1 to 9 are skipped, and they
            // still appear in the JSON below if their slot was filled earlier.
            if (formList.get(i).getType().equals("1")) {

                on_click_btn_type3_4_6_type1(position,order,enable,fepro_id,header,type);

            } else if (formList.get(i).getType().equals("2")) {

                on_click_btn_type3_4_6_type2_3_4_6(position,order,enable,fepro_id,header,type);

            } else if (formList.get(i).getType().equals("3")) {

                on_click_btn_type3_4_6_type2_3_4_6(position,order,enable,fepro_id,header,type);

            } else if (formList.get(i).getType().equals("4")) {

                on_click_btn_type3_4_6_type2_3_4_6(position,order,enable,fepro_id,header,type);

            } else if (formList.get(i).getType().equals("5")) {

                on_click_btn_type3_4_6_type5(position,order,enable,fepro_id,header,type);

            } else if (formList.get(i).getType().equals("6")) {

                on_click_btn_type3_4_6_type2_3_4_6(position,order,enable,fepro_id,header,type);

            } else if (formList.get(i).getType().equals("7")) {

                on_click_btn_type3_4_6_type7(position,order,enable,fepro_id,header,type);

            } else if (formList.get(i).getType().equals("8")) {
                // Type 8 also receives the clicked field's form_header, not only this entry's
                // header.
                on_click_btn_type3_4_6_type8(form_header,position,order,enable,fepro_id,header,type);

            } else if (formList.get(i).getType().equals("9")) {

                // Type 9 passes a fixed 1 as its second argument.
                on_click_btn_type3_4_6_type9(position,1,order,enable,fepro_id,header,type);

            }
        }
        // Serializes the lists with the same keys and the same error handling as the spinner
        // listener in setFormType2.
        Log.d("DATA_FORM_3_4_6", "itemList.size() = " + itemList.size());
        JSONObject jsonObject = new JSONObject();
        for (int i = 0; i < itemList.size(); i++) {
            try {
                jsonObject.put("listsize", itemList.size());
                jsonObject.put("itemList_2[" + i + "]", itemList.get(i));
                jsonObject.put("fepl_idList_2[" + i + "]", fepl_idList.get(i));
                jsonObject.put("dd_id_type_2[" + i + "]", dd_id_type.get(i));
                jsonObject.put("orderList_2[" + i + "]", orderList.get(i));
                jsonObject.put("headerList_2[" + i + "]", headerList.get(i));
                jsonObject.put("typeList_2[" + i + "]", typeList.get(i));
                jsonObject.put("iod_id", iod_id);
                jsonObject.put("place_id", place_id);
                jsonObject.put("in_datetime", in_datetime);
                Config config = new Config(this);
                String PrinterBrand = config.getPrinterBrand(this);
                jsonObject.put("printer_brand", PrinterBrand);
                jsonObject.put("print", print);
                jsonObject.put("process", process);
            } catch (JSONException e) {
            }
        }
        editor.remove("form_data").commit();
        editor.putString("form_data", "" + jsonObject);
        // These keys are put after the removal has been committed and are saved by the final
        // commit together with "form_data".
        editor.putString("order_x", "" + form_order);
        editor.putString("type_x", "" + form_type);
        editor.putString("header_x", "" + form_header);
        editor.putString("lock_x", "" + form_lock);
        editor.putString("fepro_id_x", "" + form_fepro_id);
        editor.commit();
    }

    /**
     * Refreshes only the metadata of slot position (fepl_idList, orderList, headerList, typeList).
     * itemList and dd_id_type, which hold the selected values, are left unchanged. position is
     * expected to be order - 1.
     */
    private void on_click_btn_type3_4_6_type2_3_4_6(int position,int order,int enable,String fepro_id,String header,String type){
        // Only orders 1 to 15 are handled, and all branches are identical. Other orders and
        // disabled entries change nothing.
        if (order == 1) {
            if (enable == 1) {
                // Non-empty is the only check. The lists must reach index position, or set throws
                // IndexOutOfBoundsException.
                if (itemList.size() > 0) {
                    fepl_idList.set(position, "" + fepro_id);
                    orderList.set(position, "" + order);
                    headerList.set(position, "" + header);
                    typeList.set(position, "" + type);
                }

            }

        } else if (order == 2) {
            if (enable == 1) {
                if (itemList.size() > 0) {
                    fepl_idList.set(position, "" + fepro_id);
                    orderList.set(position, "" + order);
                    headerList.set(position, "" + header);
                    typeList.set(position, "" + type);
                }

            }

        } else if (order == 3) {
            if (enable == 1) {
                if (itemList.size() > 0) {
                    fepl_idList.set(position, "" + fepro_id);
                    orderList.set(position, "" + order);
                    headerList.set(position, "" + header);
                    typeList.set(position, "" + type);
                }

            }

        } else if (order == 4) {
            if (enable == 1) {
                if (itemList.size() > 0) {
                    fepl_idList.set(position, "" + fepro_id);
                    orderList.set(position, "" + order);
                    headerList.set(position, "" + header);
                    typeList.set(position, "" + type);
                }

            }

        } else if (order == 5) {
            if (enable == 1) {
                if (itemList.size() > 0) {
                    fepl_idList.set(position, "" + fepro_id);
                    orderList.set(position, "" + order);
                    headerList.set(position, "" + header);
                    typeList.set(position, "" + type);
                }

            }

        } else if (order == 6) {
            if (enable == 1) {
                if (itemList.size() > 0) {
                    fepl_idList.set(position, "" + fepro_id);
                    orderList.set(position, "" + order);
                    headerList.set(position, "" + header);
                    typeList.set(position, "" + type);
                }

            }

        } else if (order == 7) {
            if (enable == 1) {
                if (itemList.size() > 0) {
                    fepl_idList.set(position, "" + fepro_id);
                    orderList.set(position, "" + order);
                    headerList.set(position, "" + header);
                    typeList.set(position, "" + type);
                }

            }

        } else if (order == 8) {
            if (enable == 1) {
                if (itemList.size() > 0) {
                    fepl_idList.set(position, "" + fepro_id);
                    orderList.set(position, "" + order);
                    headerList.set(position, "" + header);
                    typeList.set(position, "" + type);
                }

            }

        } else if (order == 9) {
            if (enable == 1) {
                if (itemList.size() > 0) {
                    fepl_idList.set(position, "" + fepro_id);
                    orderList.set(position, "" + order);
                    headerList.set(position, "" + header);
                    typeList.set(position, "" + type);
                }

            }

        } else if (order == 10) {
            if (enable == 1) {
                if (itemList.size() > 0) {
                    fepl_idList.set(position, "" + fepro_id);
                    orderList.set(position, "" + order);
                    headerList.set(position, "" + header);
                    typeList.set(position, "" + type);
                }

            }

        } else if (order == 11) {
            if (enable == 1) {
                if (itemList.size() > 0) {
                    fepl_idList.set(position, "" + fepro_id);
                    orderList.set(position, "" + order);
                    headerList.set(position, "" + header);
                    typeList.set(position, "" + type);
                }

            }

        } else if (order == 12) {
            if (enable == 1) {
                if (itemList.size() > 0) {
                    fepl_idList.set(position, "" + fepro_id);
                    orderList.set(position, "" + order);
                    headerList.set(position, "" + header);
                    typeList.set(position, "" + type);
                }

            }

        } else if (order == 13) {
            if (enable == 1) {
                if (itemList.size() > 0) {
                    fepl_idList.set(position, "" + fepro_id);
                    orderList.set(position, "" + order);
                    headerList.set(position, "" + header);
                    typeList.set(position, "" + type);
                }

            }

        } else if (order == 14) {
            if (enable == 1) {
                if (itemList.size() > 0) {
                    fepl_idList.set(position, "" + fepro_id);
                    orderList.set(position, "" + order);
                    headerList.set(position, "" + header);
                    typeList.set(position, "" + type);
                }

            }

        } else if (order == 15) {
            if (enable == 1) {
                if (itemList.size() > 0) {
                    fepl_idList.set(position, "" + fepro_id);
                    orderList.set(position, "" + order);
                    headerList.set(position, "" + header);
                    typeList.set(position, "" + type);
                }

            }

        }
    }
    /**
     * Copies the current text of one type 9 field into the answer lists at position. The widget
     * index is order - cMaxRow. For example, cMaxRow 3 and order 5 read edittext_type9 index 2.
     * The caller must pass cMaxRow no greater than order, and small enough that the result is
     * inside the list, or get throws. List.set never appends, so position must already exist in
     * all five lists.
     */
    private void on_click_btn_type3_4_6_type9(int position, int cMaxRow, int order, int active, String fepl_id,
                                              String header, String type){
        /**
         * function when click button update at type3, type4 , type6
         */
        if(order == 1 && active == 1) {
                // This only rules out an empty itemList. A position at or past the size of any of
                // the five lists still throws from set.
                if (itemList.size() > 0) {
                    // The widget text is read at click time, so whatever is typed when the button
                    // is pressed is what gets stored, with no trimming.
                    itemList.set(position, edittext_type9.get(order-cMaxRow).getText().toString());
                    // Concatenating with "" turns a null fepl_id into the four-letter string
                    // "null" rather than storing null. The same applies to header and type below.
                    fepl_idList.set(position, fepl_id + "");
                    // The int order is stored as its decimal text, for example 7 becomes "7".
                    orderList.set(position, order + "");
                    headerList.set(position, header + "");
                    typeList.set(position, type + "");
                }
        } else if(order == 2 && active == 1) {
                // Same steps as the order 1 branch. Branches 2 to 15 differ only in the order
                // value they match, which then flows into the widget index and the stored order
                // text.
                if (itemList.size() > 0) {
                    itemList.set(position, edittext_type9.get(order-cMaxRow).getText().toString());
                    fepl_idList.set(position, fepl_id + "");
                    orderList.set(position, order + "");
                    headerList.set(position, header + "");
                    typeList.set(position, type + "");
                }
        } else if(order == 3 && active == 1) {
                if (itemList.size() > 0) {
                    itemList.set(position, edittext_type9.get(order-cMaxRow).getText().toString());
                    fepl_idList.set(position, fepl_id + "");
                    orderList.set(position, order + "");
                    headerList.set(position, header + "");
                    typeList.set(position, type + "");
                }
        } else if(order == 4 && active == 1) {
                if (itemList.size() > 0) {
                    itemList.set(position, edittext_type9.get(order-cMaxRow).getText().toString());
                    fepl_idList.set(position, fepl_id + "");
                    orderList.set(position, order + "");
                    headerList.set(position, header + "");
                    typeList.set(position, type + "");
                }
        } else if(order == 5 && active == 1) {
                if (itemList.size() > 0) {
                    itemList.set(position, edittext_type9.get(order-cMaxRow).getText().toString());
                    fepl_idList.set(position, fepl_id + "");
                    orderList.set(position, order + "");
                    headerList.set(position, header + "");
                    typeList.set(position, type + "");
                }
        } else if(order == 6 && active == 1) {
                if (itemList.size() > 0) {
                    itemList.set(position, edittext_type9.get(order-cMaxRow).getText().toString());
                    fepl_idList.set(position, fepl_id + "");
                    orderList.set(position, order + "");
                    headerList.set(position, header + "");
                    typeList.set(position, type + "");
                }
        } else if(order == 7 && active == 1) {
                if (itemList.size() > 0) {
                    itemList.set(position, edittext_type9.get(order-cMaxRow).getText().toString());
                    fepl_idList.set(position, fepl_id + "");
                    orderList.set(position, order + "");
                    headerList.set(position, header + "");
                    typeList.set(position, type + "");
                }
        } else if(order == 8 && active == 1) {
                if (itemList.size() > 0) {
                    itemList.set(position, edittext_type9.get(order-cMaxRow).getText().toString());
                    fepl_idList.set(position, fepl_id + "");
                    orderList.set(position, order + "");
                    headerList.set(position, header + "");
                    typeList.set(position, type + "");
                }
        } else if(order == 9 && active == 1) {
                if (itemList.size() > 0) {
                 itemList.set(position, edittext_type9.get(order-cMaxRow).getText().toString());
                fepl_idList.set(position, fepl_id + "");
                orderList.set(position, order + "");
                headerList.set(position, header + "");
                typeList.set(position, type + "");
                }
        } else if(order == 10 && active == 1) {
                if (itemList.size() > 0) {
                    itemList.set(position, edittext_type9.get(order-cMaxRow).getText().toString());
                    fepl_idList.set(position, fepl_id + "");
                    orderList.set(position, order + "");
                    headerList.set(position, header + "");
                    typeList.set(position, type + "");
                }
        } else if(order == 11 && active == 1) {
                if (itemList.size() > 0) {
                    itemList.set(position, edittext_type9.get(order-cMaxRow).getText().toString());
                    fepl_idList.set(position, fepl_id + "");
                    orderList.set(position, order + "");
                    headerList.set(position, header + "");
                    typeList.set(position, type + "");
                }
        } else if(order == 12 && active == 1) {
                if (itemList.size() > 0) {
                    itemList.set(position, edittext_type9.get(order-cMaxRow).getText().toString());
                    fepl_idList.set(position, fepl_id + "");
                    orderList.set(position, order + "");
                    headerList.set(position, header + "");
                    typeList.set(position, type + "");
                }
        } else if(order == 13 && active == 1) {
                if (itemList.size() > 0) {
                    itemList.set(position, edittext_type9.get(order-cMaxRow).getText().toString());
                    fepl_idList.set(position, fepl_id + "");
                    orderList.set(position, order + "");
                    headerList.set(position, header + "");
                    typeList.set(position, type + "");
                }
        } else if(order == 14 && active == 1) {
                if (itemList.size() > 0) {
                    itemList.set(position, edittext_type9.get(order-cMaxRow).getText().toString());
                    fepl_idList.set(position, fepl_id + "");
                    orderList.set(position, order + "");
                    headerList.set(position, header + "");
                    typeList.set(position, type + "");
                }
        } else if(order == 15 && active == 1) {
                if (itemList.size() > 0) {
                    itemList.set(position, edittext_type9.get(order-cMaxRow).getText().toString());
                    fepl_idList.set(position, fepl_id + "");
                    orderList.set(position, order + "");
                    headerList.set(position, header + "");
                    typeList.set(position, type + "");
                }
        }
    }
    /**
     * Forwards a type 8 update, including form_id, to on_click_btn_type3_4_6_and_set_type8. Only
     * calls with active 1 and order 1 to 15 are passed on. Every branch passes identical
     * arguments, so the order checks act only as that range filter.
     */
    private void on_click_btn_type3_4_6_type8(String form_id, int position, int order, int active, String fepl_id,
                                              String header, String type) {
        // An order of 0, 16 or higher, or any active value other than 1, falls through every
        // branch and nothing is forwarded.
        if(order == 1 && active == 1) {
                on_click_btn_type3_4_6_and_set_type8(form_id, position, order, fepl_id, header, type);
        } else if(order == 2 && active == 1) {
                on_click_btn_type3_4_6_and_set_type8(form_id, position, order, fepl_id, header, type);
        } else if(order == 3 && active == 1) {
                on_click_btn_type3_4_6_and_set_type8(form_id, position, order, fepl_id, header, type);
        } else if(order == 4 && active == 1) {
                on_click_btn_type3_4_6_and_set_type8(form_id, position, order, fepl_id, header, type);
        } else if(order == 5 && active == 1) {
                on_click_btn_type3_4_6_and_set_type8(form_id, position, order, fepl_id, header, type);
        } else if(order == 6 && active == 1) {
                on_click_btn_type3_4_6_and_set_type8(form_id, position, order, fepl_id, header, type);
        } else if(order == 7 && active == 1) {
                on_click_btn_type3_4_6_and_set_type8(form_id, position, order, fepl_id, header, type);
        } else if(order == 8 && active == 1) {
                on_click_btn_type3_4_6_and_set_type8(form_id, position, order, fepl_id, header, type);
        } else if(order == 9 && active == 1) {
                on_click_btn_type3_4_6_and_set_type8(form_id, position, order, fepl_id, header, type);
        } else if(order == 10 && active == 1) {
                on_click_btn_type3_4_6_and_set_type8(form_id, position, order, fepl_id, header, type);
        } else if(order == 11 && active == 1) {
                on_click_btn_type3_4_6_and_set_type8(form_id, position, order, fepl_id, header, type);
        } else if(order == 12 && active == 1) {
                on_click_btn_type3_4_6_and_set_type8(form_id, position, order, fepl_id, header, type);
        } else if(order == 13 && active == 1) {
                on_click_btn_type3_4_6_and_set_type8(form_id, position, order, fepl_id, header, type);
        } else if(order == 14 && active == 1) {
                on_click_btn_type3_4_6_and_set_type8(form_id, position, order, fepl_id, header, type);
        } else if(order == 15 && active == 1) {
                on_click_btn_type3_4_6_and_set_type8(form_id, position, order, fepl_id, header, type);
        }
    }
    /**
     * Builds a vehicle answer from the plate, province and colour widgets of row order - 1 and
     * stores it at position in all five lists. Rows whose current item is the exact string
     * "ไม่มีทะเบียน" are left unchanged, so a stored value equal to that text blocks any later
     * edit through this handler.
     */
    private void on_click_btn_type3_4_6_type7(int position, int order, int active, String fepl_id,
                                              String header, String type){
        /**
         * function when click button update at type7 (ยานพาหนะ)
         */
        if(order == 1 && active == 1) {
            // itemList.get(position) runs before the size check below, so position must already be
            // a valid index here. On an empty list this line throws first, and the later size
            // check does not come into play. equals is an exact match: extra spaces or any other
            // variation of the text do not skip the update.
            if(!itemList.get(position).equals("ไม่มีทะเบียน")) {
                // The three reads use the same index, order - 1, so order 1 uses entry 0 of
                // edit_car_no, edit_province and edit_car_color.
                String car_no = edit_car_no.get(order-1).getText().toString();
                String province = edit_province.get(order-1).getText().toString();
                String car_color = edit_car_color.get(order-1).getText().toString();
                // The item is the three fields joined by '#', for example plate "AB 12", province
                // "X" and colour "red" give "AB 12#X#red". Empty fields still keep their
                // separators, so three blanks give "##". A '#' typed inside any field makes the
                // string split into more than three parts.
                String item =car_no+"#"+province+"#"+car_color;
                // This only skips the write when itemList is empty. By this point get on the same
                // list has already required position to be in range.
                if (itemList.size() > 0) {
                    //update
                    itemList.set(position, item);
                    fepl_idList.set(position, fepl_id + "");
                    orderList.set(position, order + "");
                    headerList.set(position, header + "");
                    typeList.set(position, type + "");
                }
            }
        } else if(order == 2 && active == 1) {
            // Same steps as the order 1 branch, with this branch's order selecting widget row
            // order - 1. The same holds for branches 3 to 15.
            if(!itemList.get(position).equals("ไม่มีทะเบียน")) {
                String car_no = edit_car_no.get(order-1).getText().toString();
                String province = edit_province.get(order-1).getText().toString();
                String car_color = edit_car_color.get(order-1).getText().toString();
                String item =car_no+"#"+province+"#"+car_color;
                if (itemList.size() > 0) {
                    itemList.set(position, item);
                    fepl_idList.set(position, fepl_id + "");
                    orderList.set(position, order + "");
                    headerList.set(position, header + "");
                    typeList.set(position, type + "");
                }
            }
        } else if(order == 3 && active == 1) {
            if(!itemList.get(position).equals("ไม่มีทะเบียน")) {
                String car_no = edit_car_no.get(order-1).getText().toString();
                String province = edit_province.get(order-1).getText().toString();
                String car_color = edit_car_color.get(order-1).getText().toString();
                String item =car_no+"#"+province+"#"+car_color;
                if (itemList.size() > 0) {
                    itemList.set(position, item);
                    fepl_idList.set(position, fepl_id + "");
                    orderList.set(position, order + "");
                    headerList.set(position, header + "");
                    typeList.set(position, type + "");
                }
            }
        } else if(order == 4 && active == 1) {
            if(!itemList.get(position).equals("ไม่มีทะเบียน")) {
                String car_no = edit_car_no.get(order-1).getText().toString();
                String province = edit_province.get(order-1).getText().toString();
                String car_color = edit_car_color.get(order-1).getText().toString();
                String item =car_no+"#"+province+"#"+car_color;
                if (itemList.size() > 0) {
                    itemList.set(position, item);
                    fepl_idList.set(position, fepl_id + "");
                    orderList.set(position, order + "");
                    headerList.set(position, header + "");
                    typeList.set(position, type + "");
                }
            }
        } else if(order == 5 && active == 1) {
            if(!itemList.get(position).equals("ไม่มีทะเบียน")) {
                String car_no = edit_car_no.get(order-1).getText().toString();
                String province = edit_province.get(order-1).getText().toString();
                String car_color = edit_car_color.get(order-1).getText().toString();
                String item =car_no+"#"+province+"#"+car_color;
                if (itemList.size() > 0) {
                    itemList.set(position, item);
                    fepl_idList.set(position, fepl_id + "");
                    orderList.set(position, order + "");
                    headerList.set(position, header + "");
                    typeList.set(position, type + "");
                }
            }
        } else if(order == 6 && active == 1) {
            if(!itemList.get(position).equals("ไม่มีทะเบียน")) {
                String car_no = edit_car_no.get(order-1).getText().toString();
                String province = edit_province.get(order-1).getText().toString();
                String car_color = edit_car_color.get(order-1).getText().toString();
                String item =car_no+"#"+province+"#"+car_color;
                if (itemList.size() > 0) {
                    itemList.set(position, item);
                    fepl_idList.set(position, fepl_id + "");
                    orderList.set(position, order + "");
                    headerList.set(position, header + "");
                    typeList.set(position, type + "");
                }
            }
        } else if(order == 7 && active == 1) {
            if(!itemList.get(position).equals("ไม่มีทะเบียน")) {
                String car_no = edit_car_no.get(order-1).getText().toString();
                String province = edit_province.get(order-1).getText().toString();
                String car_color = edit_car_color.get(order-1).getText().toString();
                String item =car_no+"#"+province+"#"+car_color;
                if (itemList.size() > 0) {
                    itemList.set(position, item);
                    fepl_idList.set(position, fepl_id + "");
                    orderList.set(position, order + "");
                    headerList.set(position, header + "");
                    typeList.set(position, type + "");
                }
            }
        } else if(order == 8 && active == 1) {
            if(!itemList.get(position).equals("ไม่มีทะเบียน")) {
                String car_no = edit_car_no.get(order-1).getText().toString();
                String province = edit_province.get(order-1).getText().toString();
                String car_color = edit_car_color.get(order-1).getText().toString();
                String item =car_no+"#"+province+"#"+car_color;
                if (itemList.size() > 0) {
                    itemList.set(position, item);
                    fepl_idList.set(position, fepl_id + "");
                    orderList.set(position, order + "");
                    headerList.set(position, header + "");
                    typeList.set(position, type + "");
                }
            }
        } else if(order == 9 && active == 1) {
            if(!itemList.get(position).equals("ไม่มีทะเบียน")) {
                String car_no = edit_car_no.get(order-1).getText().toString();
                String province = edit_province.get(order-1).getText().toString();
                String car_color = edit_car_color.get(order-1).getText().toString();
                String item =car_no+"#"+province+"#"+car_color;
                if (itemList.size() > 0) {
                    itemList.set(position, item);
                    fepl_idList.set(position, fepl_id + "");
                    orderList.set(position, order + "");
                    headerList.set(position, header + "");
                    typeList.set(position, type + "");
                }
            }
        } else if(order == 10 && active == 1) {
            if(!itemList.get(position).equals("ไม่มีทะเบียน")) {
                String car_no = edit_car_no.get(order-1).getText().toString();
                String province = edit_province.get(order-1).getText().toString();
                String car_color = edit_car_color.get(order-1).getText().toString();
                String item =car_no+"#"+province+"#"+car_color;
                if (itemList.size() > 0) {
                    itemList.set(position, item);
                    fepl_idList.set(position, fepl_id + "");
                    orderList.set(position, order + "");
                    headerList.set(position, header + "");
                    typeList.set(position, type + "");
                }
            }
        } else if(order == 11 && active == 1) {
            if(!itemList.get(position).equals("ไม่มีทะเบียน")) {
                String car_no = edit_car_no.get(order-1).getText().toString();
                String province = edit_province.get(order-1).getText().toString();
                String car_color = edit_car_color.get(order-1).getText().toString();
                String item =car_no+"#"+province+"#"+car_color;
                if (itemList.size() > 0) {
                    itemList.set(position, item);
                    fepl_idList.set(position, fepl_id + "");
                    orderList.set(position, order + "");
                    headerList.set(position, header + "");
                    typeList.set(position, type + "");
                }
            }
        } else if(order == 12 && active == 1) {
            if(!itemList.get(position).equals("ไม่มีทะเบียน")) {
                String car_no = edit_car_no.get(order-1).getText().toString();
                String province = edit_province.get(order-1).getText().toString();
                String car_color = edit_car_color.get(order-1).getText().toString();
                String item =car_no+"#"+province+"#"+car_color;
                if (itemList.size() > 0) {
                    itemList.set(position, item);
                    fepl_idList.set(position, fepl_id + "");
                    orderList.set(position, order + "");
                    headerList.set(position, header + "");
                    typeList.set(position, type + "");
                }
            }
        } else if(order == 13 && active == 1) {
            if(!itemList.get(position).equals("ไม่มีทะเบียน")) {
                String car_no = edit_car_no.get(order-1).getText().toString();
                String province = edit_province.get(order-1).getText().toString();
                String car_color = edit_car_color.get(order-1).getText().toString();
                String item =car_no+"#"+province+"#"+car_color;
                if (itemList.size() > 0) {
                    itemList.set(position, item);
                    fepl_idList.set(position, fepl_id + "");
                    orderList.set(position, order + "");
                    headerList.set(position, header + "");
                    typeList.set(position, type + "");
                }
            }
        } else if(order == 14 && active == 1) {
            if(!itemList.get(position).equals("ไม่มีทะเบียน")) {
                String car_no = edit_car_no.get(order-1).getText().toString();
                String province = edit_province.get(order-1).getText().toString();
                String car_color = edit_car_color.get(order-1).getText().toString();
                String item =car_no+"#"+province+"#"+car_color;
                if (itemList.size() > 0) {
                    itemList.set(position, item);
                    fepl_idList.set(position, fepl_id + "");
                    orderList.set(position, order + "");
                    headerList.set(position, header + "");
                    typeList.set(position, type + "");
                }
            }
        } else if(order == 15 && active == 1) {
            if(!itemList.get(position).equals("ไม่มีทะเบียน")) {
                String car_no = edit_car_no.get(order-1).getText().toString();
                String province = edit_province.get(order-1).getText().toString();
                String car_color = edit_car_color.get(order-1).getText().toString();
                String item =car_no+"#"+province+"#"+car_color;
                if (itemList.size() > 0) {
                    itemList.set(position, item);
                    fepl_idList.set(position, fepl_id + "");
                    orderList.set(position, order + "");
                    headerList.set(position, header + "");
                    typeList.set(position, type + "");
                }
            }
        }
    }
    /**
     * Picks the spinner and edit text for row order - 1 and hands them, with the row metadata, to
     * updateDataToType5. Nothing is read or written unless active is 1 and order is 1 to 15.
     */
    private void on_click_btn_type3_4_6_type5(int position, int order, int active, String fepl_id,
                                              String header, String type) {
        // Outside that range no widget is fetched, so spinner_type5 and edittext_type5 only need
        // entries for the orders actually used.
        if(order == 1 && active == 1) {
            // The spinner and edit text are taken from the same index, so the two type 5 lists
            // must be kept the same length and in the same row order.
            Spinner spinner = spinner_type5.get(order-1);
            EditText edittext = edittext_type5.get(order-1);
            // The stored value and how the two widgets combine are left to updateDataToType5. This
            // method only chooses which row's widgets to pass in.
            updateDataToType5(position, order, spinner, edittext, fepl_id, header, type);
        } else if(order == 2 && active == 1) {
                Spinner spinner = spinner_type5.get(order-1);
                EditText edittext = edittext_type5.get(order-1);
                updateDataToType5(position, order, spinner, edittext, fepl_id, header, type);
        } else if(order == 3 && active == 1) {
                Spinner spinner = spinner_type5.get(order-1);
                EditText edittext = edittext_type5.get(order-1);
                updateDataToType5(position, order, spinner, edittext, fepl_id, header, type);
        } else if(order == 4 && active == 1) {
                Spinner spinner = spinner_type5.get(order-1);
                EditText edittext = edittext_type5.get(order-1);
                updateDataToType5(position, order, spinner, edittext, fepl_id, header, type);
        } else if(order == 5 && active == 1) {
                Spinner spinner = spinner_type5.get(order-1);
                EditText edittext = edittext_type5.get(order-1);
                updateDataToType5(position, order, spinner, edittext, fepl_id, header, type);
        } else if(order == 6 && active == 1) {
                Spinner spinner = spinner_type5.get(order-1);
                EditText edittext = edittext_type5.get(order-1);
                updateDataToType5(position, order, spinner, edittext, fepl_id, header, type);
        } else if(order == 7 && active == 1) {
                Spinner spinner = spinner_type5.get(order-1);
                EditText edittext = edittext_type5.get(order-1);
                updateDataToType5(position, order, spinner, edittext, fepl_id, header, type);
        } else if(order == 8 && active == 1) {
                Spinner spinner = spinner_type5.get(order-1);
                EditText edittext = edittext_type5.get(order-1);
                updateDataToType5(position, order, spinner, edittext, fepl_id, header, type);
        } else if(order == 9 && active == 1) {
                Spinner spinner = spinner_type5.get(order-1);
                EditText edittext = edittext_type5.get(order-1);
                updateDataToType5(position, order, spinner, edittext, fepl_id, header, type);
        } else if(order == 10 && active == 1) {
                Spinner spinner = spinner_type5.get(order-1);
                EditText edittext = edittext_type5.get(order-1);
                updateDataToType5(position, order, spinner, edittext, fepl_id, header, type);
        } else if(order == 11 && active == 1) {
                Spinner spinner = spinner_type5.get(order-1);
                EditText edittext = edittext_type5.get(order-1);
                updateDataToType5(position, order, spinner, edittext, fepl_id, header, type);
        } else if(order == 12 && active == 1) {
                Spinner spinner = spinner_type5.get(order-1);
                EditText edittext = edittext_type5.get(order-1);
                updateDataToType5(position, order, spinner, edittext, fepl_id, header, type);
        } else if(order == 13 && active == 1) {
                Spinner spinner = spinner_type5.get(order-1);
                EditText edittext = edittext_type5.get(order-1);
                updateDataToType5(position, order, spinner, edittext, fepl_id, header, type);
        } else if(order == 14 && active == 1) {
                Spinner spinner = spinner_type5.get(order-1);
                EditText edittext = edittext_type5.get(order-1);
                updateDataToType5(position, order, spinner, edittext, fepl_id, header, type);
        } else if(order == 15 && active == 1) {
                Spinner spinner = spinner_type5.get(order-1);
                EditText edittext = edittext_type5.get(order-1);
                updateDataToType5(position, order, spinner, edittext, fepl_id, header, type);
        }
    }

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
                // A non-successful HTTP status shows its code in the cancel popup.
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
                } else {
                    popup_cancel("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code());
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
                } else {
                    popup_cancel("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code());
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
     * Draws the bill onto one bitmap whose height is the sum of every part, saves it under the
     * bill id, then routes to printer setup or a brand-specific print activity. Tail images are
     * produced by the create_* helpers and read back from disk, so those helpers must run before
     * the heights are measured.
     */
    private void create_bill_android() {

        String print_remark_onoff = null;
        String print_remark = null;
        String guard_sign_on_off = null;
        String visitor_sign_on_off = null;
        String sign_stamp = null;
        String device_name_print_on_off = null;
        String carpark_vehicle_type = "";
        String carpark_fepl_id = "";

        CRUD_txt config_home = new CRUD_txt(OnePageActivity.this);
        String config_home_str = config_home.read_home();
        // On "error" or "not_found" every flag stays null; the later checks use "1".equals(...),
        // so a null flag counts as off.
        if (!config_home_str.equals("error") && !config_home_str.equals("not_found")) {

            try {

                JSONObject obj = new JSONObject(config_home_str);
                // get() throws on a missing key, so one absent key skips every key read after it;
                // toString() turns a JSON null into the text "null".
                print_remark_onoff = obj.get("print_remark_onoff").toString() + "";
                guard_sign_on_off = obj.get("guard_sign_on_off").toString() + "";
                visitor_sign_on_off = obj.get("visitor_sign_on_off").toString() + "";
                print_remark = obj.get("print_remark").toString() + "";
                sign_stamp = obj.get("sign_stamp").toString() + "";
                carpark_vehicle_type = obj.get("carpark_vehicle_type").toString() + "";
                device_name_print_on_off = obj.get("device_name_print_on_off").toString() + "";

                // Maps a JSON null to "", so it matches no fepro_id value.
                if (carpark_vehicle_type.equals("null")) {
                    carpark_vehicle_type = "";
                }


            } catch (JSONException e) {

                Log.d("btn_next", e + "");
            }


        }

        try {
            CRUD_txt crud_txt = new CRUD_txt(OnePageActivity.this);
            String json_form = crud_txt.read_config();

            JSONObject obj = new JSONObject(json_form);

            obj.getJSONArray("form_event_place");
            JSONArray form_event_place_list_type4 = obj.getJSONArray("form_event_place_list_type4");
            JSONArray form_event_place_list_type2 = obj.getJSONArray("form_event_place_list_type2");
            JSONArray form_event_place_list_type5 = obj.getJSONArray("form_event_place_list_type5");
            JSONArray form_event_place_list_type9 = obj.getJSONArray("form_event_place_list_type9");

            // The four lists are scanned in this order and every match overwrites carpark_fepl_id,
            // so a match in type9 beats type5, type5 beats type2, and type2 beats type4. It stays
            // "" when nothing matches.
            for (int i = 0; i < form_event_place_list_type4.length(); i++) {

                String fepro_id = form_event_place_list_type4.getJSONObject(i).getString("fepro_id");

                if (carpark_vehicle_type.equals(fepro_id)) {

                    String fepl_id = form_event_place_list_type4.getJSONObject(i).getString("fepl_id");

                    for (int k = 0; k < formDataModelList.size(); k++) {

                        String _fepl_id = formDataModelList.get(k).getDd_id_type_2();

                        if (fepl_id.equals(_fepl_id)) {

                            carpark_fepl_id = _fepl_id;

                        }

                    }

                }

            }

            for (int i = 0; i < form_event_place_list_type2.length(); i++) {

                String fepro_id = form_event_place_list_type2.getJSONObject(i).getString("fepro_id");

                if (carpark_vehicle_type.equals(fepro_id)) {

                    String fepl_id = form_event_place_list_type2.getJSONObject(i).getString("fepl_id");

                    for (int k = 0; k < formDataModelList.size(); k++) {

                        String _fepl_id = formDataModelList.get(k).getDd_id_type_2();

                        if (fepl_id.equals(_fepl_id)) {

                            carpark_fepl_id = _fepl_id;

                        }

                    }

                }

            }

            for (int i = 0; i < form_event_place_list_type5.length(); i++) {

                String fepro_id = form_event_place_list_type5.getJSONObject(i).getString("fepro_id");

                if (carpark_vehicle_type.equals(fepro_id)) {

                    String fepl_id = form_event_place_list_type5.getJSONObject(i).getString("fepl_id");

                    for (int k = 0; k < formDataModelList.size(); k++) {

                        String _fepl_id = formDataModelList.get(k).getDd_id_type_2();

                        if (fepl_id.equals(_fepl_id)) {

                            carpark_fepl_id = _fepl_id;

                        }

                    }

                }

            }

            for (int i = 0; i < form_event_place_list_type9.length(); i++) {

                String fepro_id = form_event_place_list_type9.getJSONObject(i).getString("fepro_id");

                if (carpark_vehicle_type.equals(fepro_id)) {

                    String fepl_id = form_event_place_list_type9.getJSONObject(i).getString("fepl_id");

                    for (int k = 0; k < formDataModelList.size(); k++) {

                        String _fepl_id = formDataModelList.get(k).getDd_id_type_2();

                        if (fepl_id.equals(_fepl_id)) {

                            carpark_fepl_id = _fepl_id;

                        }

                    }

                }

            }

        } catch (JSONException e) {

            Log.d("btn_next", e + "");
        }


        String in_datetime_show = "";
        // An empty offline_iod_id means an online bill; the date is then printed as stored.
        if (offline_iod_id.equals("")){

            in_datetime_show = in_date + " " + in_time;

        }else{

            List<String> in_date_spilt = Arrays.asList(in_date.split("-"));
            // Expects at least three "-" separated parts with a numeric year third; otherwise this
            // throws before anything is drawn.
            int new_year_in = Integer.parseInt(in_date_spilt.get(2));

            // offline dates below 2563 are shifted to the Buddhist Era year
            if (Integer.parseInt(in_date_spilt.get(2)) <2563){
                // For example, "05-03-2020" is printed as "05-03-2563", while 2563 and above are
                // left unchanged.
                new_year_in = Integer.parseInt(in_date_spilt.get(2)) + 543;
            }
            String in_date_show = ""+in_date_spilt.get(0)+"-"+in_date_spilt.get(1)+"-"+new_year_in;
            in_datetime_show = in_date_show + " " + in_time;

        }

        String text_placename = "";

        if (offline_iod_id.equals("")){

            text_placename += "รหัสระบบ : " + iod_id + "\n";

        }else{

            text_placename = "               ออฟไลน์โหมด\n\n";
            text_placename += "รหัสระบบ : " + offline_iod_id + "\n";

        }

        // A slot of "" or "0" means no slot number, so only the entry time line is printed.
        if (slot_number.equals("") || slot_number.equals("0")) {

            text_placename += "เข้า : " + in_datetime_show + "\n";

        }else{

            text_placename += "หมายเลข : " + slot_number + "\n";
            text_placename += "เข้า : " + in_datetime_show + "\n";

        }

        for (int i = 0; i < formDataModelList.size(); i++) {

            String type_from_list = formDataModelList.get(i).getTypeList_2();

            // Type 3 never prints the item value; it prints a fixed marker when the item is
            // non-empty and an empty value otherwise.
            if (type_from_list.equals("3")) {

                if (formDataModelList.get(i).getItemList_2().equals("")) {

                    text_placename += formDataModelList.get(i).getHeaderList_2() + " : " + "\n";

                } else {

                    text_placename += formDataModelList.get(i).getHeaderList_2() + " : " + "มีรูป" + "\n";

                }

            } else if (type_from_list.equals("7")) {

                String get_fee = formDataModelList.get(i).getItemList_2();
                // '#' separates values in type 7 items, so it is printed as a space.
                get_fee = get_fee.replace('#', ' ');

                text_placename += formDataModelList.get(i).getHeaderList_2() + " : " + get_fee + "\n";

            } else if (type_from_list.equals("8")) {

                String get_2_size = formDataModelList.get(i).getItemList_2();
                String get_2_size_title = formDataModelList.get(i).getHeaderList_2();

                // Type 8 needs a header with two "-" separated titles and, when not empty, an item
                // with two "#" separated values; split keeps a trailing empty part, so "a#" yields two.
                List<String> all_title = Arrays.asList(get_2_size_title.split("-"));

                if (get_2_size.equals("")) {

                    text_placename += all_title.get(0) + " : " + "" + "\n";
                    text_placename += all_title.get(1) + " : " + "" + "\n";

                } else {

                    String[] all_item = get_2_size.split("#", -1);

                    text_placename += all_title.get(0) + " : " + all_item[0] + "\n";
                    text_placename += all_title.get(1) + " : " + all_item[1] + "\n";

                }


            } else {

                    text_placename += formDataModelList.get(i).getHeaderList_2() + " : " + formDataModelList.get(i).getItemList_2() + "\n";

            }//end if else


        }//end for


        CRUD_txt txt = new CRUD_txt(this);

        String root_sd = txt.getRoot_sd();

        String read_qr_print_on_off = txt.read_qr_print_on_off();
        // Only regenerates the QR file. The existence check below ignores this flag, so a
        // qrcode.jpg left from an earlier bill is removed first.
        new File(PATH_QUADETIX_CARPARK + "/bill/qrcode.jpg").delete();
        if(read_qr_print_on_off.equals("1")){

            create_qrcode(carpark_vehicle_type,carpark_fepl_id);

        }

        int height_qrcode = 0;
        Bitmap bmp_qrcode = null;
        String all_path_qrcode = PATH_QUADETIX_CARPARK + "/bill/qrcode.jpg";
        File get_img_qrcode = new File(all_path_qrcode);

        if (get_img_qrcode.exists()) {

            bmp_qrcode = BitmapFactory.decodeFile(all_path_qrcode);

            height_qrcode = bmp_qrcode.getHeight();
        }

        //check if there image or not
        int height_logo = 0;
        String path_logo = root_sd  + "/Quadetix_logo/logo.jpg";

        Bitmap bitmap_logo;

        File imgFile_logo = new File(path_logo);
        if (imgFile_logo.exists()) {

            bitmap_logo = BitmapFactory.decodeFile(path_logo);

            // decodeFile returns null for an unreadable file; the default logo is used instead,
            // and the message asks for a new upload.
            if (bitmap_logo != null) {

                height_logo = bitmap_logo.getHeight();

            } else {

                Toast.makeText(this, "เกิดปัญหากับโลโก้รูป กรุณาอัพโหลดโลโก้ใหม่", Toast.LENGTH_LONG).show();
                bitmap_logo = BitmapFactory.decodeResource(getResources(), R.drawable.logo_default);
                height_logo = bitmap_logo.getHeight();

            }

        } else {

            bitmap_logo = BitmapFactory.decodeResource(getResources(), R.drawable.logo_default);
            height_logo = bitmap_logo.getHeight();

        }

        // The sign stamp image is created on every call, while the other tail images depend on
        // their flags. Tail files left from an earlier bill are removed first.
        create_sign_stamp_img(sign_stamp == null ? "" : sign_stamp);
        new File(PATH_QUADETIX_CARPARK + "/bill/remark.jpg").delete();
        new File(PATH_QUADETIX_CARPARK + "/bill/guard_sign.jpg").delete();
        new File(PATH_QUADETIX_CARPARK + "/bill/visitor_sign.jpg").delete();
        new File(PATH_QUADETIX_CARPARK + "/bill/device_name_print.jpg").delete();

        if ("1".equals(print_remark_onoff)) {

            create_remark_img("หมายเหตุ" + "\n" + print_remark);
        }

        if ("1".equals(guard_sign_on_off)) {

            create_guard_sign_img();
        }

        if ("1".equals(visitor_sign_on_off)) {

            create_visitor_sign_img();
        }

        if ("1".equals(device_name_print_on_off)) {

            create_device_name_print_img();
        }

        int height_remark = 0;
        Bitmap bmp_remark = null;
        String all_path_remark = PATH_QUADETIX_CARPARK + "/bill/remark.jpg";
        File get_img_remark = new File(all_path_remark);

        if (get_img_remark.exists()) {

            bmp_remark = BitmapFactory.decodeFile(all_path_remark);

            height_remark = bmp_remark.getHeight();
        }

        int height_sign = 0;
        Bitmap bmp_sign= null;
        String all_path_sign = PATH_QUADETIX_CARPARK + "/bill/sign_stamp.jpg";
        File get_img_sign = new File(all_path_sign);

        if (get_img_sign.exists()) {

            bmp_sign = BitmapFactory.decodeFile(all_path_sign);

            height_sign = bmp_sign.getHeight();
        }

        int height_guard_sign = 0;
        Bitmap bmp_guard_sign= null;
        String all_path_guard_sign = PATH_QUADETIX_CARPARK + "/bill/guard_sign.jpg";
        File get_img_guard_sign = new File(all_path_guard_sign);

        if (get_img_guard_sign.exists()) {

            bmp_guard_sign = BitmapFactory.decodeFile(all_path_guard_sign);

            height_guard_sign = bmp_guard_sign.getHeight();
        }

        int height_visitor_sign = 0;
        Bitmap bmp_visitor_sign= null;
        String all_path_visitor_sign = PATH_QUADETIX_CARPARK + "/bill/visitor_sign.jpg";
        File get_img_visitor_sign = new File(all_path_visitor_sign);

        if (get_img_visitor_sign.exists()) {

            bmp_visitor_sign = BitmapFactory.decodeFile(all_path_visitor_sign);

            height_visitor_sign = bmp_visitor_sign.getHeight();

        }

        int height_device_name_print = 0;
        Bitmap bmp_device_name_print = null;
        String all_path_device_name_print = PATH_QUADETIX_CARPARK + "/bill/device_name_print.jpg";
        File get_img_device_name_print= new File(all_path_device_name_print);

        if (get_img_device_name_print.exists()){

            bmp_device_name_print = BitmapFactory.decodeFile(all_path_device_name_print);

            height_device_name_print = bmp_device_name_print.getHeight();

        }

        Log.d("btn_next", "SIZE height_logo "+height_logo);
        Log.d("btn_next", "SIZE height_qrcode "+height_qrcode);

        TextPaint aTextPaint = new TextPaint();
        aTextPaint.setAntiAlias(true);
        Config config_connect = new Config(OnePageActivity.this);
        int font_config = config_connect.get_font_bill_24();
        aTextPaint.setTextSize(font_config);
        aTextPaint.setColor(Color.BLACK);

        TextPaint aTextPaint_header = new TextPaint();
        aTextPaint_header.setAntiAlias(true);
        int font_header = config_connect.get_font_bill();
        aTextPaint_header.setTextSize(font_header);
        aTextPaint_header.setColor(Color.BLACK);
        aTextPaint_header.setTextAlign(Paint.Align.CENTER);
        int textLength = 410;
        Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
        float mul = 1.0F;
        float add = 0.0F;
        boolean padding = false;

        // Without a QR code, a leading blank line pushes the text down.
        if (!get_img_qrcode.exists()) {

            text_placename = " \n" + text_placename;
        }

        int paddingLR = 20;
        // Wrap width is 410 - 2*20 = 370 px, which leaves room for the 20 px left offset applied
        // by translate below.
        StaticLayout billPrint = new StaticLayout(text_placename, aTextPaint, textLength - (2 * paddingLR), alignment, mul, add, padding);

        float verticalPlaceName = billPrint.getHeight();

        Log.d("btn_next", "SIZE height_placename "+verticalPlaceName);

        // newImage takes its pixel config from this drawable, which is drawn first at 0,0 under
        // everything else.
        Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.i6);
        Bitmap.Config conf = bm.getConfig();

        int h = 0;

        Config config_printer = new Config(this);
        String PrinterBrand = config_printer.getPrinterBrand(this);

        if (PrinterBrand.equals("Sunmi_InnerPrinter")) {

            // The fixed extra height depends on the printer brand: Sunmi 230, MTP-2 130,
            // IposPrinter 80, any other 150. For example, logo 100 + QR 200 + text 300 on Sunmi
            // gives h = 830. The h on the right is still 0 here.
            h = (int)(height_logo +  height_qrcode + verticalPlaceName+ h ) +30 +10 +20+20 + 150;

        } else {

            // bottom spacing depends on the printer type

            if (PrinterBrand.equals("Goojprt_MTP-2")){

                h = (int) (height_logo + height_qrcode + verticalPlaceName+ h ) + 30 + 10 + 20+70;

            }else if (PrinterBrand.equals("Goojprt_IposPrinter")){

                h = (int) (height_logo + height_qrcode + verticalPlaceName+ h ) + 30 + 10 + 20+20;

            }else{

                h = (int) (height_logo + height_qrcode + verticalPlaceName+ h ) + 30 + 10 + 20+90;

            }

        }

        Log.d("btn_next", "SIZE h "+h);

        // Tail image heights are added on top of h; they are 0 for files that do not exist.
        Bitmap newImage = Bitmap.createBitmap(textLength, h + height_remark + height_sign + height_guard_sign + height_visitor_sign + height_device_name_print, conf);

        Canvas canvasPrint = new Canvas(newImage);

        canvasPrint.drawBitmap(bm, 0, 0, null);

        int logo_centreX = (canvasPrint.getWidth() - bitmap_logo.getWidth()) / 2;
        // The logo top sits at y = 20 and is centred, shifted 5 px left.
        canvasPrint.drawBitmap(bitmap_logo,logo_centreX - 5, 20, null);

        int header_centreX = canvasPrint.getWidth() / 2;

        CRUD_txt crud_txt_read_slip_header = new CRUD_txt(OnePageActivity.this);
        String read_slip_header = crud_txt_read_slip_header.read_slip_header();
        // The literal "null" means no slip header is stored, so the place name is shown instead.
        // The text is centred at x = width/2 - 10, with its baseline at logo height + 50.
        if (read_slip_header.equals("null")){

            canvasPrint.drawText(place_name, header_centreX - 10, 20 + height_logo + 20 + 10, aTextPaint_header);

        }else{

            canvasPrint.drawText(read_slip_header, header_centreX - 10, 20 + height_logo + 20 + 10, aTextPaint_header);

        }

        if (get_img_qrcode.exists()) {
            int qr_centreX = (canvasPrint.getWidth() - bmp_qrcode.getWidth()) / 2;
            // The QR top sits at logo height + 60, centred and shifted 10 px left.
            canvasPrint.drawBitmap(bmp_qrcode, qr_centreX - 10, 20 + height_logo + 20 + 20, null);

        }

        //collect start_tail_position from logo qrcode and placename
        float start_tail_position = height_logo + height_qrcode + verticalPlaceName + 20;

        // Each value picks a tail slot from "1" to "4". Within a slot the else-if order decides:
        // sign stamp, then remark, then visitor sign, then guard sign. If two items share a
        // number, only the first is drawn. An item with any other value is never drawn.
        String tail_order_sign_stamp = txt.tail_order_sign_stamp();
        String tail_order_print_remark = txt.tail_order_print_remark();
        String tail_order_visitor_sign = txt.tail_order_visitor_sign();
        String tail_order_guard_sign = txt.tail_order_guard_sign();

//            case 1

        if (tail_order_sign_stamp.equals("1")) {

            // When the chosen item's file is missing, the slot stays empty and the position does
            // not move.
            if (get_img_sign.exists()) {

                int sign_stamp_centreX = (canvasPrint.getWidth() - bmp_sign.getWidth()) / 2;

                // Tail images are centred plus 8 px; each drawn image moves the next one down by
                // its height + 10.
                canvasPrint.drawBitmap(bmp_sign, 8 + sign_stamp_centreX, start_tail_position, null);

                start_tail_position += height_sign + 10;
            }

        } else if (tail_order_print_remark.equals("1")) {

            if (get_img_remark.exists()) {

                int remark_centreX = (canvasPrint.getWidth() - bmp_remark.getWidth()) / 2;
                canvasPrint.drawBitmap(bmp_remark, 8 + remark_centreX, start_tail_position, null);

                start_tail_position += height_remark + 10;


            }

        } else if (tail_order_visitor_sign.equals("1")) {

            if (get_img_visitor_sign.exists()) {

                int visitor_sign_centreX = (canvasPrint.getWidth() - bmp_visitor_sign.getWidth()) / 2;
                canvasPrint.drawBitmap(bmp_visitor_sign, 8 + visitor_sign_centreX, start_tail_position, null);

                start_tail_position += height_visitor_sign + 10;


            }

        } else if (tail_order_guard_sign.equals("1")) {

            if (get_img_guard_sign.exists()) {

                int guard_sign_centreX = (canvasPrint.getWidth() - bmp_guard_sign.getWidth()) / 2;
                canvasPrint.drawBitmap(bmp_guard_sign, 8 + guard_sign_centreX, start_tail_position, null);

                start_tail_position += height_guard_sign + 10;


            }

        }

//            case 2

        if (tail_order_sign_stamp.equals("2")) {

            if (get_img_sign.exists()) {

                int sign_stamp_centreX = (canvasPrint.getWidth() - bmp_sign.getWidth()) / 2;
                canvasPrint.drawBitmap(bmp_sign, 8 + sign_stamp_centreX, start_tail_position, null);

                start_tail_position = start_tail_position + height_sign + 10;

            }

        } else if (tail_order_print_remark.equals("2")) {

            if (get_img_remark.exists()) {

                int remark_centreX = (canvasPrint.getWidth() - bmp_remark.getWidth()) / 2;
                canvasPrint.drawBitmap(bmp_remark, 8 + remark_centreX, start_tail_position, null);

                start_tail_position = start_tail_position + height_remark + 10;

            }

        } else if (tail_order_visitor_sign.equals("2")) {

            if (get_img_visitor_sign.exists()) {

                int visitor_sign_centreX = (canvasPrint.getWidth() - bmp_visitor_sign.getWidth()) / 2;
                canvasPrint.drawBitmap(bmp_visitor_sign, 8 + visitor_sign_centreX, start_tail_position, null);

                start_tail_position = start_tail_position + height_visitor_sign + 10;

            }

        } else if (tail_order_guard_sign.equals("2")) {

            if (get_img_guard_sign.exists()) {

                int guard_sign_centreX = (canvasPrint.getWidth() - bmp_guard_sign.getWidth()) / 2;
                canvasPrint.drawBitmap(bmp_guard_sign, 8 + guard_sign_centreX, start_tail_position, null);

                start_tail_position = start_tail_position + height_guard_sign + 10;

            }

        }

//            case 3

        if (tail_order_sign_stamp.equals("3")) {

            if (get_img_sign.exists()) {

                int sign_stamp_centreX = (canvasPrint.getWidth() - bmp_sign.getWidth()) / 2;
                canvasPrint.drawBitmap(bmp_sign, 8 + sign_stamp_centreX, start_tail_position, null);

                start_tail_position = start_tail_position + height_sign + 10;


            }

        } else if (tail_order_print_remark.equals("3")) {

            if (get_img_remark.exists()) {

                int remark_centreX = (canvasPrint.getWidth() - bmp_remark.getWidth()) / 2;
                canvasPrint.drawBitmap(bmp_remark, 8 + remark_centreX, start_tail_position, null);

                start_tail_position = start_tail_position + height_remark + 10;


            }

        } else if (tail_order_visitor_sign.equals("3")) {

            if (get_img_visitor_sign.exists()) {

                int visitor_sign_centreX = (canvasPrint.getWidth() - bmp_visitor_sign.getWidth()) / 2;
                canvasPrint.drawBitmap(bmp_visitor_sign, 8 + visitor_sign_centreX, start_tail_position, null);

                start_tail_position = start_tail_position + height_visitor_sign + 10;


            }

        } else if (tail_order_guard_sign.equals("3")) {

            if (get_img_guard_sign.exists()) {

                int guard_sign_centreX = (canvasPrint.getWidth() - bmp_guard_sign.getWidth()) / 2;
                canvasPrint.drawBitmap(bmp_guard_sign, 8 + guard_sign_centreX, start_tail_position, null);

                start_tail_position = start_tail_position + height_guard_sign + 10;


            }

        }

//            case 4

        if (tail_order_sign_stamp.equals("4")) {

            if (get_img_sign.exists()) {

                int sign_stamp_centreX = (canvasPrint.getWidth() - bmp_sign.getWidth()) / 2;
                canvasPrint.drawBitmap(bmp_sign, 8 + sign_stamp_centreX, start_tail_position, null);

                start_tail_position = start_tail_position + height_sign + 10;


            }

        } else if (tail_order_print_remark.equals("4")) {

            if (get_img_remark.exists()) {

                int remark_centreX = (canvasPrint.getWidth() - bmp_remark.getWidth()) / 2;
                canvasPrint.drawBitmap(bmp_remark, 8 + remark_centreX, start_tail_position, null);

                start_tail_position = start_tail_position + height_remark + 10;


            }

        } else if (tail_order_visitor_sign.equals("4")) {

            if (get_img_visitor_sign.exists()) {

                int visitor_sign_centreX = (canvasPrint.getWidth() - bmp_visitor_sign.getWidth()) / 2;
                canvasPrint.drawBitmap(bmp_visitor_sign, 8 + visitor_sign_centreX, start_tail_position, null);

                start_tail_position = start_tail_position + height_visitor_sign + 10;


            }

        } else if (tail_order_guard_sign.equals("4")) {

            if (get_img_guard_sign.exists()) {

                int guard_sign_centreX = (canvasPrint.getWidth() - bmp_guard_sign.getWidth()) / 2;
                canvasPrint.drawBitmap(bmp_guard_sign, 8 + guard_sign_centreX, start_tail_position, null);

                start_tail_position = start_tail_position + height_guard_sign + 10;


            }

        }

        // The device name image is always drawn after the four slots, whatever their order values
        // are.
        if (get_img_device_name_print.exists()){

            int device_name_print_centreX = (canvasPrint.getWidth() - bmp_device_name_print.getWidth()) / 2;
            canvasPrint.drawBitmap(bmp_device_name_print, 8 + device_name_print_centreX, start_tail_position, null);

            start_tail_position = start_tail_position + height_guard_sign + 10;
        }

        // Every absolute draw must come before this, because the translate shifts all later
        // drawing. The text block lands at x = 20, matching paddingLR, and y = logo + QR + 40.
        canvasPrint.translate(20, height_logo + height_qrcode + 20 + 20);

        int y = height_logo + height_qrcode + 20 + 20;
        Log.d("btn_next", "SIZE postition "+y);

        billPrint.draw(canvasPrint);

        File bill_pic;

        // The file is named after the online id, or after the offline id when one is set; an
        // earlier bill with the same id is overwritten.
        if (offline_iod_id.equals("")){

            bill_pic = new File(PATH_QUADETIX_CARPARK + "/bill/" + iod_id + ".jpg");

        }else{

            bill_pic = new File(PATH_QUADETIX_CARPARK + "/bill/" + offline_iod_id + ".jpg");

        }

        try {

            // Returns false when the file already exists; FileOutputStream truncates it anyway, so
            // the return value is not needed.
            bill_pic.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Quality 100 is the highest JPEG quality setting.
            newImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();

            FileOutputStream fos = new FileOutputStream(bill_pic);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();

            if (bill_pic.exists() && bill_pic.isFile()) {

                // print "1" with process "0" saves the bill without starting any print activity.
                if (print.equals("1") && process.equals("0")) {

                } else {

                    // With no printer MAC, printer setup opens instead. The go_to_showbill flag is
                    // committed before the activity starts, so it is stored by the time the
                    // activity opens.
                    if (printer_mac.equals("")) {

                        Toast.makeText(this, "ยังไม่ได้ติดตั้งบลูทูธพิมพ์", Toast.LENGTH_SHORT).show();
                        Intent myIntent = new Intent(OnePageActivity.this, PrinterBTActivity.class);
                        editor.putString("go_to_showbill", "go_to_showbill");
                        editor.commit();
                        startActivity(myIntent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                    } else {

                        Intent myIntent;

                         // Xprinter_Printer001 reuses the MTP-2 activity, and any brand not listed
                         // falls back to the Sunmi activity.
                         if (PrinterBrand.equals("Goojprt_IposPrinter")){

                            myIntent = new Intent(OnePageActivity.this, Print_GooJprt_IposPrinter.class);

                        } else if (PrinterBrand.equals("Goojprt_MTP-2")) {

                            myIntent = new Intent(OnePageActivity.this, Print_GooJprt_MTP2.class);

                        } else if (PrinterBrand.equals("Sunmi_InnerPrinter")) {

                            myIntent = new Intent(OnePageActivity.this, Print_Sunmi.class);

                        } else if (PrinterBrand.equals("Imin_InnerPrinter")) {

                            myIntent = new Intent(OnePageActivity.this, Print_Imin.class);

                        }else if (PrinterBrand.equals("Xprinter_Printer001")) {

                            myIntent = new Intent(OnePageActivity.this, Print_GooJprt_MTP2.class);

                        }else if (PrinterBrand.equals("Xprinter_USB-Printer001")) {

                            myIntent = new Intent(OnePageActivity.this, Print_Xprinter_USB_Printer001.class);

                        }else if (PrinterBrand.equals("Sunmi_CloudPrint_0051")) {

                            myIntent = new Intent(OnePageActivity.this, Print_Sunmi_Cloud.class);

                        } else {

                            myIntent = new Intent(OnePageActivity.this, Print_Sunmi.class);

                        }

                        startActivity(myIntent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                    }

                }

            } else {

                // Reached when the file is missing after the write; the bill cannot be printed.
                popup_cancel("ไม่พบบิล\n" + "โปรดยกเลิก");

            }

        } catch (IOException e) {

            // Any failure while creating or writing the file shows the exception text in the
            // cancel popup.
            String massage = e + "\n" + "โปรดยกเลิก" + "\n\n";
            popup_cancel(massage);

        }

    }

    //region create_sign_stamp_img
    private void create_sign_stamp_img(String sign_stamp) {
        // mkdirs creates the folder and any missing parents and leaves an existing folder alone,
        // so it can run on every call.
        File folder_Quadetix = new File(PATH_QUADETIX_CARPARK);
        folder_Quadetix.mkdirs();
        File folder_Quadetix_bill = new File(PATH_QUADETIX_CARPARK + "/bill");
        folder_Quadetix_bill.mkdirs();

        Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
        float spacingMultiplier = 1;
        float spacingAddition = 0;
        boolean includePadding = false;
        int width = 410;
        TextPaint myTextPaint = new TextPaint();
        myTextPaint.setAntiAlias(true);
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.i6);

        // The new image reuses the drawable's pixel config so both are drawn in the same format.
        Bitmap.Config config = bm.getConfig();
        Config config_bill = new Config(this);
        String text_sign = "";
        CRUD_txt c1 = new CRUD_txt(this);
        String sign_host_item = c1.read_sign_host_item();

        // Only "0", "1" and "2" choose a label. Any other value leaves text_sign empty, so the
        // image carries no text.
        if (sign_stamp.equals("0")) {
            // The two leading newlines leave blank room above the line drawn for signing.
            text_sign = "\n\n" + "_________________________________" + "\n" + "ลายเซ็น/ตราประทับ" + "\n" + sign_host_item;
        } else if (sign_stamp.equals("1")) {
            text_sign = "\n\n" + "_________________________________" + "\n" + "ลายเซ็น" + "\n" + sign_host_item;
        } else if (sign_stamp.equals("2")) {
            text_sign = "\n\n" + "_________________________________" + "\n" + "ตราประทับ" + "\n" + sign_host_item;
        }

        myTextPaint.setTextSize(config_bill.get_font_bill_24());
        myTextPaint.setColor(Color.BLACK);

        // Text wraps at 370 pixels (410 minus 40). The shift of 5 below keeps it inside the
        // 410-pixel bitmap, leaving 35 pixels free on the right.
        StaticLayout myStaticLayout = new StaticLayout(text_sign, myTextPaint, width - 40, alignment, spacingMultiplier, spacingAddition, includePadding);

        // The height follows the wrapped text plus a 10-pixel bottom margin, so longer text gives
        // a taller image.
        Bitmap newImage = Bitmap.createBitmap(width, myStaticLayout.getHeight() + 10, config);
        Canvas c = new Canvas(newImage);
        // The i6 drawable is drawn first as the background. Drawing the text before it would let
        // the drawable cover the text.
        c.drawBitmap(bm, 0, 0, null);

        c.translate(5, 0);
        myStaticLayout.draw(c);

        File f = new File(PATH_QUADETIX_CARPARK + "/bill", "sign_stamp.jpg");
        try {
            // The file name is fixed, so each call replaces the image written by the previous
            // call.
            f.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            newImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();

            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();

        } catch (Exception e) {
            Log.d("sign_img", "" + e);
        }
    }
//endregion

    //region create_guard_sign_img
    private void create_guard_sign_img() {
        File folder_Quadetix = new File(PATH_QUADETIX_CARPARK);
        folder_Quadetix.mkdirs();
        File folder_Quadetix_bill = new File(PATH_QUADETIX_CARPARK + "/bill");
        folder_Quadetix_bill.mkdirs();

        Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
        float spacingMultiplier = 1;
        float spacingAddition = 0;
        boolean includePadding = false;
        int width = 410;
        TextPaint myTextPaint = new TextPaint();
        myTextPaint.setAntiAlias(true);
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.i6);

        Bitmap.Config config = bm.getConfig();
        Config config_bill = new Config(this);
        String text_sign = "";
        CRUD_txt c1 = new CRUD_txt(this);
        String guard_sign_item = c1.read_guard_sign_item();

        // The guard's text sits under a signing line with two blank lines above it.
        text_sign = "\n\n" + "_________________________________" + "\n" + guard_sign_item;

        myTextPaint.setTextSize(config_bill.get_font_bill_24());
        myTextPaint.setColor(Color.BLACK);

        StaticLayout myStaticLayout = new StaticLayout(text_sign, myTextPaint, width - 40, alignment, spacingMultiplier, spacingAddition, includePadding);

        Bitmap newImage = Bitmap.createBitmap(width, myStaticLayout.getHeight() + 10, config);
        Canvas c = new Canvas(newImage);
        c.drawBitmap(bm, 0, 0, null);

        c.translate(5, 0);
        myStaticLayout.draw(c);

        File f = new File(PATH_QUADETIX_CARPARK + "/bill", "guard_sign.jpg");
        try {
            f.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            newImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();

            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();

        } catch (Exception e) {
            Log.d("guard_sign", "" + e);
        }
    }
//endregion

    //region create_visitor_sign_img
    private void create_visitor_sign_img() {
        File folder_Quadetix = new File(PATH_QUADETIX_CARPARK);
        folder_Quadetix.mkdirs();
        File folder_Quadetix_bill = new File(PATH_QUADETIX_CARPARK + "/bill");
        folder_Quadetix_bill.mkdirs();

        Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
        float spacingMultiplier = 1;
        float spacingAddition = 0;
        boolean includePadding = false;
        int width = 410;
        TextPaint myTextPaint = new TextPaint();
        myTextPaint.setAntiAlias(true);
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.i6);

        Bitmap.Config config = bm.getConfig();
        Config config_bill = new Config(this);
        String text_sign = "";
        CRUD_txt c1 = new CRUD_txt(this);
        String visitor_sign_item = c1.read_visitor_sign_item();

        // The visitor's text sits under a signing line with two blank lines above it.
        text_sign = "\n\n" + "_________________________________" + "\n" + visitor_sign_item;

        myTextPaint.setTextSize(config_bill.get_font_bill_24());
        myTextPaint.setColor(Color.BLACK);

        StaticLayout myStaticLayout = new StaticLayout(text_sign, myTextPaint, width - 40, alignment, spacingMultiplier, spacingAddition, includePadding);

        Bitmap newImage = Bitmap.createBitmap(width, myStaticLayout.getHeight() + 10, config);
        Canvas c = new Canvas(newImage);
        c.drawBitmap(bm, 0, 0, null);

        c.translate(5, 0);
        myStaticLayout.draw(c);

        File f = new File(PATH_QUADETIX_CARPARK + "/bill", "visitor_sign.jpg");
        try {
            f.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            newImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();

            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();

        } catch (Exception e) {
            Log.d("sign_img", "" + e);
        }
    }
//endregion

    //region create_device_name_print_img
    private void create_device_name_print_img() {
        File folder_Quadetix = new File(PATH_QUADETIX_CARPARK);
        folder_Quadetix.mkdirs();
        File folder_Quadetix_bill = new File(PATH_QUADETIX_CARPARK + "/bill");
        folder_Quadetix_bill.mkdirs();

        Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
        float spacingMultiplier = 1;
        float spacingAddition = 0;
        boolean includePadding = false;
        int width = 410;
        TextPaint myTextPaint = new TextPaint();
        myTextPaint.setAntiAlias(true);
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.i6);

        Bitmap.Config config = bm.getConfig();
        Config config_bill = new Config(this);
        CRUD_txt c1 = new CRUD_txt(this);
        c1.read_visitor_sign_item();

        myTextPaint.setTextSize(config_bill.get_font_bill_24());
        myTextPaint.setColor(Color.BLACK);
        CRUD_txt crud_txt = new CRUD_txt(this);
        // The label and the device name each go on their own line after one blank line.
        StaticLayout myStaticLayout = new StaticLayout("\n" + "ชื่ออุปกรณ์" + "\n" + crud_txt.device_name(), myTextPaint, width - 40, alignment, spacingMultiplier, spacingAddition, includePadding);

        Bitmap newImage = Bitmap.createBitmap(width, myStaticLayout.getHeight() + 10, config);
        Canvas c = new Canvas(newImage);
        c.drawBitmap(bm, 0, 0, null);

        c.translate(5, 0);
        myStaticLayout.draw(c);

        File f = new File(PATH_QUADETIX_CARPARK + "/bill", "device_name_print.jpg");
        try {
            f.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            newImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();

            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();

        } catch (Exception e) {
            Log.d("device_name_print", "" + e);
        }
    }
//endregion

    //region popup_cancel
    private void popup_cancel(String text) {
        // The dialog cannot be dismissed by back or an outside touch. Its button calls cancel()
        // before closing the dialog.
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText("ข้อผิดพลาด")
                .setContentText(text)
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
//endregion

    //region create_remark_img
    private void create_remark_img(String text_remark) {
        File folder_Quadetix = new File(PATH_QUADETIX_CARPARK);
        folder_Quadetix.mkdirs();
        File folder_Quadetix_bill = new File(PATH_QUADETIX_CARPARK + "/bill");
        folder_Quadetix_bill.mkdirs();

        // Remarks are left-aligned, unlike the centred signature and device images.
        Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
        float spacingMultiplier = 1;
        float spacingAddition = 0;
        boolean includePadding = false;
        int width = 410;
        TextPaint myTextPaint = new TextPaint();
        myTextPaint.setAntiAlias(true);
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.i6);

        Bitmap.Config config = bm.getConfig();
        Config config_bill = new Config(this);
        // Remarks over 200 characters use the smaller remark font. For example, 201 characters
        // switch to it, while exactly 200 keep the standard size.
        if (text_remark.length() > 200) {
            myTextPaint.setTextSize(config_bill.get_font_remark_more_than_200());
        } else {
            myTextPaint.setTextSize(config_bill.get_font_bill_24());
        }
        myTextPaint.setColor(Color.BLACK);

        // The remark text is laid out as given, so an empty remark still produces a strip the
        // height of one empty line plus the margin.
        StaticLayout myStaticLayout = new StaticLayout(text_remark, myTextPaint, width - 40, alignment, spacingMultiplier, spacingAddition, includePadding);

        Bitmap newImage = Bitmap.createBitmap(width, myStaticLayout.getHeight() + 10, config);
        Canvas c = new Canvas(newImage);
        c.drawBitmap(bm, 0, 0, null);

        c.translate(5, 0);
        myStaticLayout.draw(c);

        File f = new File(PATH_QUADETIX_CARPARK + "/bill", "remark.jpg");
        try {
            f.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            newImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();

            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();

        } catch (Exception e) {
            Log.d("remark_img", "" + e);
        }
    }
//endregion

    //region create_qrcode
    private void create_qrcode(String fepro_id, String fepl_id) {
        try {
            String in_datetime_show = "";
            // When offline_iod_id is empty, in_date is used as it is. Only offline records get
            // their year converted.
            if (offline_iod_id.equals("")) {
                in_datetime_show = in_date + "*" + in_time;
            } else {
                //convert date format
                //split date, years before 2563 are moved to the Buddhist era
                List<String> dateList = Arrays.asList(in_date.split("-"));
                // in_date is split on "-" and its third part is read as the year, so it must look
                // like "dd-MM-yyyy". A missing part or a non-number throws and ends in the error
                // dialog below.
                int year = Integer.parseInt(dateList.get(2));
                // Years below 2563 are taken as Common Era and moved into the Buddhist era by
                // adding 543. For example, 2020 becomes 2563, while 2563 and later stay unchanged.
                if (Integer.parseInt(dateList.get(2)) < 2563) {
                    year = Integer.parseInt(dateList.get(2)) + 543;
                }
                String in_date_show = dateList.get(0) + "-" + dateList.get(1) + "-" + year;
                in_datetime_show = in_date_show + "*" + in_time;
            }

            JSONObject jsonObject;
            // The two ids go in only as a pair. If either one is empty, neither is added to the
            // payload.
            if (fepro_id.equals("") || fepl_id.equals("")) {
                jsonObject = new JSONObject()
                        .put("iod_id", iod_id)
                        .put("offline_iod_id", offline_iod_id)
                        .put("in_datetime", in_datetime_show);

            } else {
                jsonObject = new JSONObject()
                        .put("iod_id", iod_id)
                        .put("offline_iod_id", offline_iod_id)
                        .put("in_datetime", in_datetime_show)
                        .put("fepro_id", fepro_id)
                        .put("fepl_id", fepl_id);
            }

            // This JSON text is the whole QR content, so its keys must match whatever reads the
            // code.
            String qrInputText = jsonObject.toString();

            //Encode with a QR Code image
            int smallerDimension = 350;
            // 350 is the requested edge length of the QR image in pixels.
            QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(qrInputText,
                    null,
                    "TEXT_TYPE",
                    BarcodeFormat.QR_CODE.toString(),
                    smallerDimension);

            // Create a File object for the parent directory
            File folder_Quadetix = new File(PATH_QUADETIX_CARPARK);
            folder_Quadetix.mkdirs();
            File folder_Quadetix_bill = new File(PATH_QUADETIX_CARPARK + "/bill");
            folder_Quadetix_bill.mkdirs();

            Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
            File f = new File(PATH_QUADETIX_CARPARK + "/bill", "qrcode.jpg");
            // qrcode.jpg has a fixed name and is overwritten on every call.
            f.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();

            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();

        } catch (Exception e) {
            final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("ข้อผิดพลาด")
                    .setContentText("สร้าง QR CODE\nไม่สำเร็จ\nโปรดยกเลิก\n")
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
//endregion

    //region next_page
    private void next_page(JSONObject jsonObject){
        Log.d("next_and_insert","process "+process+", print "+print);
        Log.d("next_and_insert","jsonObject "+jsonObject);
        // process must be set before this runs. A value not matched below leaves the current
        // screen in place.
        if (process.equals("1")) {
            // Concatenating with "" turns a null print into the text "null", so the comparisons
            // below cannot throw. A print value other than "0" to "6" does nothing.
            print = "" + print;
            if (print.equals("1")) {
                Log.d("next_and_insert", "echo");
                Log.d("next_and_insert", "" + jsonObject);
                create_bill_android();
            } else if (print.equals("2")) {
                Intent intent = new Intent(OnePageActivity.this, SaveTypeOut_print.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else if (print.equals("0")) {
                Intent intent = new Intent(OnePageActivity.this, FormSlotNumberActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            else if (print.equals("3") || print.equals("4") || print.equals("5") || print.equals("6")) {
                Intent intent = new Intent(OnePageActivity.this, FormSlotNumberActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }
        else if (process.equals("0")) {
            // With process "0" the bill is built only when print is "1", but the move to
            // TypeCardActivity happens either way.
            if (print.equals("1")) {
                Log.d("next_and_insert", "loadbill " + jsonObject);
                create_bill_android();
            }
            Intent intent = new Intent(OnePageActivity.this, TypeCardActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        else if (process.equals("2")) {
            create_bill_android();
        }
        else if (process.equals("3")) {
            Intent intent = new Intent(OnePageActivity.this, FormSlotNumberActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        else if (process.equals("4")) {
            create_bill_android();
        }
        else if (process.equals("5")) {
            create_bill_android();
        }
        else if (process.equals("6")) {
            Intent intent = new Intent(OnePageActivity.this, TypeCardActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        else if (process.equals("7")) {
            create_bill_android();
        }
        else if (process.equals("8")) {
            Intent intent = new Intent(OnePageActivity.this, FormSlotNumberActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        else if (process.equals("9")) {
            Intent intent = new Intent(OnePageActivity.this, TypeCardActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }
    //endregion
}
