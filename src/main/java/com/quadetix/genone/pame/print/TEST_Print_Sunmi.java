package com.quadetix.genone.pame.print;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.ApiInterface;
import com.quadetix.genone.pame.CRUD_txt;
import com.quadetix.genone.pame.HomeActivity;
import com.quadetix.genone.pame.PrinterBTActivity;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.RetrofitManager;
import com.quadetix.genone.pame.lib.sunmiprinter.utils.SunmiPrintHelper;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Test page for the Sunmi built-in printer: prints the sample bill in image_bill on every resume,
 * then offers to print again or to register the printer with the server (add_device_print).
 */
public class TEST_Print_Sunmi extends AppCompatActivity {

    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    String TAG = "TEST_Print_Sunmi";
    ImageView imageBill;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_print_sunmi);

        imageBill= findViewById(R.id.image_bill);

        // The printer service itself is bound once by BackgroundApp.
        SunmiPrintHelper.getInstance().initPrinter();
    }

    @Override
    protected void onResume() {

        // prefs and editor must exist before show_print_again, because the dialog listeners and
        // the save callback read them. Since this runs on every resume, each return to the
        // foreground prints the bill again and shows the dialog again.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        show_print_again();
        super.onResume();
    }

    private void show_print_again(){
        //--------- Print ------------
        try {
            // A drawable that is not a BitmapDrawable throws here. The catch only logs it, and no
            // print is sent.
            Bitmap bitmap = ((BitmapDrawable) imageBill.getDrawable()).getBitmap();
            SunmiPrintHelper.getInstance().printBitmap(bitmap, 0);
        } catch (Exception e) {
            Log.d("show_print_again",""+e);
        }
        //------ End Print ---------

        Button button = new Button(this);
        button.setText("ยืนยัน");
        button.setTextSize(22);
        button.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        button.setBackgroundColor(ContextCompat.getColor(this, R.color.colorOrange));
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("เลือกเครื่องพิมพ์?")
                .setCancelText("ปิด")
                .setConfirmText("พิมพ์")
                .setCustomView(button)
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        String AddDevice_4_device_name = prefs.getString("AddDevice_4_device_name",  "");
                        // In the "AddDevice_4_device_name" and "user" flows the dialog cannot be
                        // closed without saving, so the user has to press the confirm button.
                        if(AddDevice_4_device_name.equals("AddDevice_4_device_name")||
                                AddDevice_4_device_name.equals("user") )  {
                            Toast.makeText(TEST_Print_Sunmi.this,"กรุณากดยืนยัน",Toast.LENGTH_SHORT).show();
                        }else{
                            sDialog.dismiss();
                            finish();
                        }

                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        // Reprinting rebuilds the whole dialog, because show_print_again sends a
                        // new print and shows a fresh dialog.
                        show_print_again();

                    }
                });
        sweetAlertDialog.setCanceledOnTouchOutside(false);
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.show();

        // The custom button, not the dialog's confirm button, saves the printer to the server.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                add_device_print();
            }
        });
    }

    private void add_device_print(){
        final String brand_name = getIntent().getStringExtra("brand_name");
        final String model = getIntent().getStringExtra("model");
        final String device_mac = getIntent().getStringExtra("device_mac");
        final String printer_mac = getIntent().getStringExtra("printer_mac");
        final String brand_name_show = getIntent().getStringExtra("brand_name_show");
        final String model_show = getIntent().getStringExtra("model_show");

        //------------dialog  Upload Print ------------------
        final SweetAlertDialog pDialog =new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังบันทึก...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();
        RetrofitManager service = new RetrofitManager(this);
        Retrofit retrofit = service.getRetrofit();
        final ApiInterface api = retrofit.create(ApiInterface.class);
        final Call<String> call;
        call = api.add_device_print(brand_name,model,device_mac,printer_mac,brand_name_show,model_show);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The progress dialog is dismissed before the status check, so it closes for every
                // response.
                pDialog.dismiss();
                if (response.isSuccessful()){
                    if (response.body() != null) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response.body());
                            Log.d(TAG,""+jsonObject);

                            // Only the JSON string "1" passes this check. A numeric 1 parses as an
                            // Integer, fails equals, and lands in the error branch.
                            if(jsonObject.get("success").equals("1")){//-----สำเร็จ
                                editor.putString("printer_mac",printer_mac);
                                editor.putString("printer_brand",brand_name);
                                editor.putString("model",model);
                                // commit writes synchronously, so the new printer values are
                                // stored before this activity finishes or hands over.
                                editor.commit();   //บันทึก
                                //---------- ปิดActivity -----------
                                String AddDevice_4_device_name = prefs.getString("AddDevice_4_device_name",  "");

                                // The saved flag picks where to go after a successful save.
                                // "AddDevice_4_device_name" returns home, "user" only closes this
                                // screen, and any other value rewrites the local config and
                                // reopens PrinterBTActivity.
                                if(AddDevice_4_device_name.equals("AddDevice_4_device_name"))  {
                                    BACK_TO_HOME();
                                } else if(!AddDevice_4_device_name.equals("user")) { // อัพเดทข้อมูล- แก้ไข Printer Setting
                                    CRUD_txt c = new CRUD_txt(TEST_Print_Sunmi.this);
                                    String config = c.read_config();
                                    // The config file is rewritten and PrinterBTActivity reopened
                                    // only when read_config returned real content, not its "error"
                                    // or "not_found" markers.
                                    if(!config.equals("error") && !config.equals("not_found")){
                                        try {
                                            JSONObject jsonObject_txt = new JSONObject(config);

                                            jsonObject_txt.put("printer_brand",brand_name);
                                            jsonObject_txt.put("printer_mac",printer_mac);
                                            jsonObject_txt.put("model",model);
                                            jsonObject_txt.put("brand_name_show",brand_name_show);
                                            jsonObject_txt.put("model_show",model_show);
                                            String result = ""+jsonObject_txt;
                                            create_txt(result);
                                        } catch (Exception e) {
                                            Log.d(TAG,""+e);
                                        }

                                        Intent freshIntent = new Intent(TEST_Print_Sunmi.this, PrinterBTActivity.class);
                                        freshIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        // These flags clear the task, so PrinterBTActivity starts
                                        // as the only activity in it.
                                        freshIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(freshIntent);
                                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                    }
                                }
                                // This runs on every success path, including the home and
                                // printer-settings redirects.
                                finish();
                            }else {  //---------- โค้ดส่งข้อความจาก Server

                                final SweetAlertDialog pDialog10 =new SweetAlertDialog(TEST_Print_Sunmi.this, SweetAlertDialog.ERROR_TYPE);
                                // get("text") throws JSONException when the key is absent, so the
                                // catch below shows the exception text instead.
                                pDialog10.setTitleText("ข้อผิดพลาด").setContentText(""+jsonObject.get("text")).show();
                                pDialog10.setCanceledOnTouchOutside(false);pDialog10.setCancelable(false);
                                pDialog10.show();
                            }
                        } catch (JSONException e) {

                            final SweetAlertDialog pDialog1 =new SweetAlertDialog(TEST_Print_Sunmi.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog1.setTitleText("ข้อผิดพลาด").setContentText(""+e).show();
                            pDialog1.setCanceledOnTouchOutside(false);pDialog1.setCancelable(false);
                            pDialog1.show();
                        }

                    } else {
                        final SweetAlertDialog pDialog1 =new SweetAlertDialog(TEST_Print_Sunmi.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog1.setTitleText("ข้อผิดพลาด").setContentText("response is empty").show();
                        pDialog1.setCanceledOnTouchOutside(false);pDialog1.setCancelable(false);
                        pDialog1.show();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                pDialog.dismiss();
                final SweetAlertDialog pDialog1 =new SweetAlertDialog(TEST_Print_Sunmi.this, SweetAlertDialog.ERROR_TYPE);
                pDialog1.setTitleText("ข้อผิดพลาด").setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection").show();
                pDialog1.setCanceledOnTouchOutside(false);pDialog1.setCancelable(false);
                pDialog1.show();

            }
        });

    }
    private void BACK_TO_HOME(){
        Intent freshIntent = new Intent(TEST_Print_Sunmi.this, HomeActivity.class);
        freshIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        freshIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(freshIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /*----------------------------- CREATE TXT -----------------------------*/
    private void create_txt(String  txt){

        CRUD_txt c = new CRUD_txt(TEST_Print_Sunmi.this);
        c.create_file_home(txt);
    }
}
