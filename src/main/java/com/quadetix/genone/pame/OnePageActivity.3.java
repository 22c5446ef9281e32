package com.quadetix.genone.pame;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class OnePageActivity extends AppCompatActivity {

    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    /**
     * Holds 15 entries after init_ui_type8, in the same row order as edittext_type8.
     */
    List<Spinner> spinner_type8 = new ArrayList<>();

    List<AutoCompleteTextView> edittext_type8 = new ArrayList<>();
    List<AutoCompleteTextView> edittext_type9 = new ArrayList<>();

    /**
     * Set to "dd-MM-yyyy HH:mm:ss"; in_date and in_time are slices of it.
     */
    String in_datetime;
    String in_date, in_time;

    String ROOT_SD;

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
}
