package com.quadetix.genone.pame;

import android.content.SharedPreferences;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.quadetix.genone.pame.model.FormModel;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that shows a one-page form. Each field has a prebuilt view per type, picked by its
 * 1-based order, and the entered values are written to SharedPreferences under "form_data" as flat
 * JSON.
 */
public class OnePageActivity extends AppCompatActivity {

    ArrayList<FormModel> formList = new ArrayList<>();
    ViewGroup container_l2;
    ViewGroup container_l3;
    ViewGroup container;
    SharedPreferences.Editor editor;
    /**
     * The six lists below run in parallel and are indexed by order - 1. They must be pre-filled to
     * the same length before any handler runs: the serializing loops call get(i) on every list for
     * each i < itemList.size(), and a shorter list throws IndexOutOfBoundsException, which the
     * JSONException catch does not stop.
     */
    List<String> itemList = new ArrayList<>();
    List<String> fepl_idList = new ArrayList<>();
    List<String> dd_id_type = new ArrayList<>();
    List<String> orderList = new ArrayList<>();
    List<String> headerList = new ArrayList<>();
    List<String> typeList = new ArrayList<>();
    String iod_id;
    String place_id;
    String in_datetime;
    String print;
    String process;
    /**
     * 1 splits fields between container_l2 and container_l3; any other value puts every field in
     * container.
     */
    int layout_l=1;
    /**
     * Parallel per-order views for type 1 fields, indexed by order - 1.
     */
    List<View> form_type1 = new ArrayList<>();
    List<TextView> header_type1 = new ArrayList<>();
    List<TextView> lock_type1 = new ArrayList<>();
    List<EditText> edittext_type1 = new ArrayList<>();
    /**
     * Parallel per-order views for type 2 fields, indexed by order - 1.
     */
    List<View> form_type2 = new ArrayList<>();
    List<TextView> header_type2 = new ArrayList<>();
    List<TextView> lock_type2 = new ArrayList<>();
    List<Spinner> spinner_type2 = new ArrayList<>();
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
}
