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
    //endregion
}
