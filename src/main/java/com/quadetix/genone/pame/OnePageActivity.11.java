package com.quadetix.genone.pame;

import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity that keeps one form's answers in five parallel lists, plus per-row input widgets for
 * several field types. The update handlers below only act when active is 1 and order is 1 to 15.
 * Any other combination returns without touching state.
 */
public class OnePageActivity extends AppCompatActivity {
    /**
     * itemList, fepl_idList, orderList, headerList and typeList are parallel: index N in each
     * describes the same answer. Every update below writes all five at the same position so they
     * stay aligned. Adding or removing in one list without the others breaks that pairing.
     */
    List<String> itemList = new ArrayList<>();
    List<String> fepl_idList = new ArrayList<>();
    List<String> orderList = new ArrayList<>();
    List<String> headerList = new ArrayList<>();
    List<String> typeList = new ArrayList<>();
    /**
     * Type 5 rows are indexed by order - 1, so the EditText for order 1 sits at index 0. This list
     * and spinner_type5 must each hold at least as many entries as the highest order used.
     */
    List<EditText> edittext_type5 = new ArrayList<>();
    List<Spinner> spinner_type5 = new ArrayList<>();
    /**
     * The three type 7 widget lists (plate number, province, colour) are read with the same index
     * order - 1. They must be filled in step, so entry k of each belongs to the same vehicle row.
     */
    List<EditText> edit_car_no = new ArrayList<>();
    List<AutoCompleteTextView> edit_province = new ArrayList<>();
    List<EditText> edit_car_color = new ArrayList<>();
    /**
     * Type 9 widgets are looked up by order - cMaxRow, not order - 1, so their index is offset
     * from the other widget lists.
     */
    List<AutoCompleteTextView> edittext_type9 = new ArrayList<>();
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

}
