package com.quadetix.genone.pame.process_in;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.quadetix.genone.pame.CRUD_txt;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.model.FeplModel;
import com.quadetix.genone.pame.model.FormModel;
import java.util.ArrayList;
import java.util.Map;

public class Form extends AppCompatActivity {
    View linearLayout;
    SharedPreferences prefs;

    ImageView preview_type1,btn_voice_type1,btn_stop_type1,preview_type5,btn_voice_type5,btn_stop_type5;
    String text_item;

    ArrayList<FormModel> formList;
    ArrayList<FeplModel> feplList;
    static int form,x;
    String item = "";String item8_2 = "";int dd_id_type=0;
    private String offline_iod_id;

    TextView text_prepare_type1,text_prepare_type5;
    EditText edittext_address,edittext_number,edit_car_no,edit_car_color;

    AutoCompleteTextView edit_company,edit_department,edit_province;
    LinearLayout layout_voice_type1,layout_voice_type5;

    /**
     * Rebuilds the button list from feplList; clearing first keeps repeated calls from stacking
     * duplicate buttons.
     */
    private void setDynamicBtn(){
        ((LinearLayout) linearLayout).removeAllViews();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        for (int i = 0; i < feplList.size(); i++) {
            Button btn = new Button(this);
            // Copies the loop index so each click listener reads its own feplList entry.
            final int finalI = i;
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btn.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.colorYellowDark));
                    item = feplList.get(finalI).item;
                    // fepl_id must be a decimal integer string, or parseInt throws
                    // NumberFormatException here.
                    dd_id_type = Integer.parseInt(feplList.get(finalI).fepl_id);
                    // A click stores the choice in item and dd_id_type before moving on, which is
                    // what lets a locked type 2 or 4 step pass checkForm.
                    next("");
                }
            });
            btn.setTextSize(18);
            btn.setText(feplList.get(i).item);
            btn.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_80));
            btn.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
            Typeface typeface = ResourcesCompat.getFont(this, R.font.kanit);
            btn.setTypeface(typeface);
            LinearLayout.LayoutParams buttonparam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            btn.setLayoutParams(buttonparam);
            Drawable img = this.getResources().getDrawable(R.drawable.ic_bookmark_orange_24dp);
            // setCompoundDrawables draws using these bounds, so the icon is always 60x60 px
            // whatever its own size.
            img.setBounds(0, 0, 60, 60);
            btn.setCompoundDrawables(img, null, null, null);
            btn.setHeight(80);
            // 95% of screen width, e.g. 1080 px gives 1026.
            int w = (int) (width * 0.95);
            btn.setWidth(w);
            btn.setPadding(20, 10, 20, 0);
            btn.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 20, 0, 0);
            params.weight = 1;
            params.gravity = Gravity.TOP;
            btn.setLayoutParams(params);
            ((LinearLayout) linearLayout).addView(btn);
        }
    }

    /**
     * Only types 1 and 5 have voice controls; any other type leaves the views untouched.
     */
    private void call_voice_no_lock(){
        if(formList.get(form - 1).type.equals("1")){
            layout_voice_type1.setVisibility(View.VISIBLE);
            btn_voice_type1.setVisibility(View.VISIBLE);
            btn_stop_type1.setVisibility(View.GONE);
            text_prepare_type1.setVisibility(View.GONE);
            preview_type1.setVisibility(View.GONE);
        }else if(formList.get(form - 1).type.equals("5")){
            layout_voice_type5.setVisibility(View.VISIBLE);
            btn_voice_type5.setVisibility(View.VISIBLE);
            btn_stop_type5.setVisibility(View.GONE);
            text_prepare_type5.setVisibility(View.GONE);
            preview_type5.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the stop control instead of the start control, then opens speech input.
     */
    private void call_voice_lock(){
        if(formList.get(form - 1).type.equals("1")){
            layout_voice_type1.setVisibility(View.VISIBLE);
            btn_voice_type1.setVisibility(View.GONE);
            btn_stop_type1.setVisibility(View.VISIBLE);
        }else if(formList.get(form - 1).type.equals("5")){
            layout_voice_type5.setVisibility(View.VISIBLE);
            btn_voice_type5.setVisibility(View.GONE);
            btn_stop_type5.setVisibility(View.VISIBLE);
        }
        promptSpeechInput();
    }

    // Returns true when the current step is required (lock = "1") but its input is still missing.
    private Boolean checkForm(String toastStr) {
        // Reloads the session before reading prefs, so the step comes from storage rather than the
        // field.
        getSession();
        Map<String, ?> allEntries = prefs.getAll();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            Log.d("PAME555", (String)entry.getKey() + ": " + entry.getValue().toString());
        }
        Log.d("PAME555", "1120 x = " + x);
        Log.d("PAME555", "1120 form = " + form);
        // The step number is 1-based and defaults to 1, so every lookup below uses form - 1.
        form = prefs.getInt("form",1);
        Log.d("PAME555", "1121 form = " + form);
        Boolean result = false;
        for (int i = 0; i < formList.size(); i++){
            Log.d("checkForm", formList.get(i).header);
        }

        // An empty list is reloaded once before validation.
        if(formList.size() ==0){
            getSession();
            load_form();
        }

        // Any exception in this block, including a form index outside formList, ends in
        // popup_cancel with the exception text.
        try {
            Log.d("PAME555", "checkForm formList.size() = " + formList.size() + ", form " + form);
            Log.d("PAME555", "formList.get(form - 1).type = " + formList.get(form - 1).type + ", formList.get(form - 1).lock " + formList.get(form - 1).lock);
            if (formList.size() > 0) {
                // result starts false and is only ever set to true, so each else branch just
                // leaves it false.
                if (formList.get(form - 1).type.equals("4")) {
                    if (formList.get(form - 1).lock.equals("1")) {
                        // Types 2 and 4 depend only on item having been set earlier, e.g. by a
                        // button click.
                        if (item.equals("")) {
                            result = true;
                        }
                    } else {
                        result = false;
                    }
                } else if (formList.get(form - 1).type.equals("3")) {
                    // Type 3 never blocks, whatever its lock value.
                    result = false;
                } else if (formList.get(form - 1).type.equals("2")) {
                    if (formList.get(form - 1).lock.equals("1")) {
                        if (item.equals("")) {
                            result = true;
                        }
                    } else {
                        result = false;
                    }
                } else if (formList.get(form - 1).type.equals("8")) {
                    if (formList.get(form - 1).lock.equals("1")) {
                        // Type 8 fills item8_2, not item.
                        item8_2 = edit_department.getText().toString();
                        if (item8_2.equals("")) {
                            result = true;
                        }
                    } else {
                        result = false;
                    }
                } else if (formList.get(form - 1).type.equals("9")) {
                    if (formList.get(form - 1).lock.equals("1")) {
                        item = edit_company.getText().toString();
                        if (item.equals("")) {
                            result = true;
                        }
                    } else {
                        result = false;
                    }
                } else if (formList.get(form - 1).type.equals("1")) {
                    if (formList.get(form - 1).lock.equals("1")) {
                        if(edittext_address.getText().toString().equals("")){
                            result = true;
                        }else{
                            item = edittext_address.getText().toString();
                        }
                    } else {
                        result = false;
                    }
                } else if (formList.get(form - 1).type.equals("5")) {
                    if (formList.get(form - 1).lock.equals("1")) {
                        if (edittext_number.getText().toString().equals("")) {
                            result = true;
                        }else{
                            if(edittext_number.getText().toString().equals("")){
                                item = "";
                            }else{
                                // Joins text_item and the number with '/', e.g. "A" and "12" give
                                // "A/12".
                                item = text_item+"/"+edittext_number.getText().toString();
                            }
                        }
                    } else {
                        result = false;
                    }

                } else if (formList.get(form - 1).type.equals("7")) {
                    if (formList.get(form - 1).lock.equals("1")) {
                        // When toastStr equals this literal, the car fields are skipped and item
                        // takes the same literal.
                        if(toastStr.equals("ไม่มีทะเบียน")){
                            item = "ไม่มีทะเบียน";
                        }else{
                            // Car number and province are required; colour may be empty.
                            if(edit_car_no.getText().toString().equals("") || edit_province.getText().toString().equals("")){
                                result = true;
                            }else{
                                // Joined with '#', e.g. "AB12", "P", "red" give "AB12#P#red"; an
                                // empty colour leaves a trailing '#'.
                                item = edit_car_no.getText().toString()+"#"+edit_province.getText().toString()+"#"+edit_car_color.getText().toString();
                            }
                        }
                    } else {
                        result = false;
                    }
                } else {
                    result = false;
                }
            } else {
                popup_cancel("");
            }
        }catch (Exception e){
            popup_cancel(""+e);
        }
        return result;
    }

    private void popup_cancel(String e) {
        String type = "";
        String text_popup = "ระบบพบปัญหา\n(";
        // An empty offline_iod_id is reported as online, anything else as offline.
        if(offline_iod_id.equals("")){
            type = "online";
            text_popup += type;
        }else{
            type = "offline";
            text_popup += type;
        }
        text_popup +=")\nกรุณาเริ่มทำงานใหม่";
        CRUD_txt crud_txt = new CRUD_txt(this);
        crud_txt.create_log("formList.size() = 0, "+type+", "+e);
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText("ข้อผิดพลาด")
                .setContentText(text_popup)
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
