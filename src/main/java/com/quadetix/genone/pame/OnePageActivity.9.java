package com.quadetix.genone.pame;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.quadetix.genone.pame.adapter.AutoCompleteAdapter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class OnePageActivity extends AppCompatActivity {

    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    ViewGroup container_l1, container_l2, container_l3;

    List<String> itemList = new ArrayList<>();
    List<String> fepl_idList = new ArrayList<>();
    List<String> dd_id_type = new ArrayList<>();
    List<String> orderList = new ArrayList<>();
    List<String> headerList = new ArrayList<>();
    List<String> typeList = new ArrayList<>();

    List<View> form_type3 = new ArrayList<>();
    List<TextView> header_type3 = new ArrayList<>();
    List<TextView> lock_type3 = new ArrayList<>();
    List<Button> btn_type3 = new ArrayList<>();

    List<View> form_type4 = new ArrayList<>();
    List<TextView> header_type4 = new ArrayList<>();
    List<TextView> lock_type4 = new ArrayList<>();
    List<Button> btn_type4 = new ArrayList<>();

    List<View> form_type5 = new ArrayList<>();
    List<TextView> header_type5 = new ArrayList<>();
    List<TextView> lock_type5 = new ArrayList<>();
    List<EditText> edittext_type5 = new ArrayList<>();
    List<Spinner> spinner_type5 = new ArrayList<>();


    List<View> form_type6 = new ArrayList<>();
    List<TextView> header_type6 = new ArrayList<>();
    List<TextView> lock_type6 = new ArrayList<>();
    List<Button> btn_type6 = new ArrayList<>();


    List<View> form_type7 = new ArrayList<>();
    List<TextView> header_type7 = new ArrayList<>();
    List<TextView> lock_type7 = new ArrayList<>();
    List<EditText> edit_car_no = new ArrayList<>();
    List<AutoCompleteTextView> edit_province = new ArrayList<>();
    List<EditText> edit_car_color = new ArrayList<>();
    List<Button> btn_no_car_no = new ArrayList<>();

    ViewGroup container;

    /**
     * layout_l = 1 sends each form to container_l1..l3; any other value sends it to container.
     */
    int layout_l = 1; //layout_l = 1: forms go to container_l1..l3, otherwise to container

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

}
