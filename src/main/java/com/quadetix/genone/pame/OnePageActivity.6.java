package com.quadetix.genone.pame;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import com.quadetix.genone.pame.model.FormModel;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows every form field on one page and refills the fields from the "form_data" entry in shared
 * preferences each time the activity resumes.
 */
public class OnePageActivity extends AppCompatActivity {

    ArrayList<FormModel>    formList =  new ArrayList<>();

    // PHOTo temp
    String offline_iod_id ;

    // SharePreference
    SharedPreferences prefs;
    /**
     * prefs and editor are used in onResume and in the photo click handlers, so both must be
     * assigned before the first resume.
     */
    SharedPreferences.Editor editor;

    /**
     * itemList, fepl_idList, dd_id_type, orderList, headerList and typeList are parallel lists.
     * Index i in each belongs to the same saved entry, so they are always filled and cleared
     * together.
     */
    List<String> itemList = new ArrayList<String>();
    List<String> fepl_idList = new ArrayList<String>();
    List<String> dd_id_type = new ArrayList<String>();

    List<String> orderList = new ArrayList<String>();
    List<String> headerList = new ArrayList<String>();
    List<String> typeList = new ArrayList<String>();

    String iod_id;

    //Type1
    List<EditText> edittext_type1 = new ArrayList<EditText>();
    //Type2
    List<Spinner> spinner_type2 = new ArrayList<Spinner>();
    //Type3
    List<Button> btn_type3 = new ArrayList<Button>();
    /**
     * Each widget list is indexed by form order minus one, not by a count within its type. A list
     * must therefore have an element at every order used by a field of that type.
     */
    List<ImageView>  img_type3 = new ArrayList<ImageView>();
    //Type4
    List<Button> btn_type4 = new ArrayList<Button>();
    List<EditText> edittext_type4 = new ArrayList<EditText>();
    //Type5
    List<EditText> edittext_type5 = new ArrayList<EditText>();
    List<Spinner> spinner_type5 = new ArrayList<Spinner>();
    //Type6
    List<Button> btn_type6 = new ArrayList<Button>();
    List<EditText> edittext_type6 = new ArrayList<EditText>();
    //Type7
    List<EditText> edit_car_no = new ArrayList<EditText>();
    List<AutoCompleteTextView> edit_province = new ArrayList<AutoCompleteTextView>();
    List<EditText> edit_car_color = new ArrayList<EditText>();
    List<Button> btn_no_car_no = new ArrayList<Button>();
    // Type 8
    List<Spinner> spinner_type8 = new ArrayList<Spinner>();
    List<AutoCompleteTextView> edittext_type8 = new ArrayList<AutoCompleteTextView>();
    // Type9
    List<AutoCompleteTextView> edittext_type9 = new ArrayList<AutoCompleteTextView>();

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
        // each row has a value even when nothing was saved. add(i, ...) inserts, so entries left
        // from an earlier resume are shifted back, not replaced.
        for (int i=0;i < formList.size(); i++) {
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

}
