package com.quadetix.genone.pame;
import android.util.Log;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import com.quadetix.genone.pame.model.FormModel;
import java.util.ArrayList;
import java.util.List;

/**
 * Fills the form widgets from formList. Each setDataToOrderN method handles only the entries whose
 * order equals N. The widget lists are indexed by order minus one, so a field's widgets are found
 * by its order, not by its position in formList.
 */
public class OnePageActivity extends AppCompatActivity {
    /**
     * Every entry holds its values as strings. The setDataToOrder methods run Integer.parseInt on
     * type, order, enable_disable, lock and fepro_id, so each of these must be a decimal integer
     * in every entry, not only in the entries being filled.
     */
    ArrayList<FormModel> formList = new ArrayList<>();
    /**
     * Each widget list is read at index order - 1 for its type. For order 12 the list needs at
     * least 12 elements, and a get past the end throws IndexOutOfBoundsException.
     */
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
    /**
     * edit_car_no, edit_province, edit_car_color and btn_no_car_no are read together at one index
     * for type 7, so all four must reach at least that order.
     */
    List<EditText> edit_car_no = new ArrayList<>();
    List<AutoCompleteTextView> edit_province = new ArrayList<>();
    List<EditText> edit_car_color = new ArrayList<>();
    List<Button> btn_no_car_no = new ArrayList<>();
    List<Spinner> spinner_type8 = new ArrayList<>();
    /**
     * Declared as AutoCompleteTextView but read into EditText variables for type 8. This compiles
     * because AutoCompleteTextView extends EditText.
     */
    List<AutoCompleteTextView> edittext_type8 = new ArrayList<>();
    List<AutoCompleteTextView> edittext_type9 = new ArrayList<>();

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


}
