/*
 * Prints the bill image held in the layout on an iMin printer, then keeps a blocking dialog open
 * until the user either cancels or saves the device and printer pair to the server. The printer
 * service is bound in onCreate, and the first onResume starts one print run through PictureHandler
 * and shows the dialog. The dialog's confirm button reprints by calling show_print_again again,
 * while its embedded custom button calls add_device_print. On a successful save the printer fields
 * go into SharedPreferences, the config file may be rewritten, and the activity may navigate
 * elsewhere before it finishes.
 */
package com.quadetix.genone.pame.print;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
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
import com.imin.printer.INeoPrinterCallback;
import com.imin.printer.PrinterHelper;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class TEST_Print_Imin extends AppCompatActivity {

    /*------------------ IMIN --------------*/
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    String TAG = "TestPrintIminActivity333";
    /**
     * Copies still to print in the current run. The handler decrements it once per copy and resets
     * it to count when it reaches zero.
     */
    private int printCount = 1;
    PictureHandler pictureHandler;
    protected Bitmap bitmap;
    private static final int PRINTER_BITMAP = 100;
    /**
     * Value printCount is restored to after a run, so each later run prints this many copies.
     */
    private int count = 1;
    /**
     * Alignment argument passed unchanged to printBitmapWithAlign.
     */
    private int mAlignment = 0;
    /**
     * Delay between copies, in seconds; the handler multiplies it by 1000 to get milliseconds, so
     * 0 posts the next message with no delay.
     */
    private int intervalTime = 0;
    ImageView imageBill;
    private SweetAlertDialog printerDialog;
    /**
     * Makes onResume start printing and show the dialog only once per activity instance.
     */
    private boolean printPromptShown = false;
    /*------------------ IMIN --------------*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_print_imin);

        imageBill= findViewById(R.id.image_bill);

        try {
            // Any failure to bind the printer service is only logged, so later print calls still
            // run whether or not binding worked.
            PrinterHelper.getInstance().initPrinterService(getApplicationContext());
        } catch (Exception e) {
            Log.d(TAG, "" + e);
        }
    }

    @Override
    protected void onResume() {

        // prefs and editor must exist before show_print_again, because the dialog listeners and
        // the save callback read them. Only the first resume prints the bill and shows the dialog.
        // A later return to the foreground leaves the open dialog as it is.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        if (!printPromptShown) {
            printPromptShown = true;
            show_print_again();
        }
        super.onResume();
    }

    private void show_print_again(){
        // The image view must hold a BitmapDrawable, because this cast sits outside the try block
        // below and would throw otherwise.
        Drawable drawable = imageBill.getDrawable();
        ((BitmapDrawable) drawable).getBitmap();

        //--------- Print ------------
        try {
            Log.d("show_print_again","printBitmap");
            // A new handler is made on each call, bound to the calling thread's looper; both
            // callers, onResume and the dialog click, run on the main thread.
            pictureHandler = new PictureHandler(Looper.myLooper());

            bitmap = ((BitmapDrawable) imageBill.getDrawable()).getBitmap();

            pictureHandler.removeMessages(PRINTER_BITMAP);
            // Starts a print run. With printCount 1, the first message prints and leaves 0, then
            // posts another that sees 0, resets printCount to count (1) and stops.
            pictureHandler.sendEmptyMessage(PRINTER_BITMAP);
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
                        // Cancel is refused while the stored name equals either of the two checked
                        // values. Any other value, including the empty default when nothing is
                        // stored, dismisses the dialog and finishes the activity.
                        String AddDevice_4_device_name = prefs.getString("AddDevice_4_device_name",  "");
                        if(AddDevice_4_device_name.equals("AddDevice_4_device_name")||
                                AddDevice_4_device_name.equals("user") )  {
                            Toast.makeText(TEST_Print_Imin.this,"กรุณากดยืนยัน",Toast.LENGTH_SHORT).show();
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
                        // Re-entering prints the bill again and builds a fresh dialog, and
                        // printerDialog then points to that newest one.
                        show_print_again();

                    }
                });
        sweetAlertDialog.setCanceledOnTouchOutside(false);
        // With both disabled, back presses and outside taps cannot close the dialog, so only its
        // buttons leave it.
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.show();
        // Kept so the save callback can dismiss whichever dialog is currently open.
        printerDialog = sweetAlertDialog;

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                add_device_print();
            }
        });
    }

    private void add_device_print(){
        // All six values come from the launching intent; a missing extra is null and is passed to
        // the API call as null.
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
        // The call runs asynchronously, and Retrofit on Android delivers these callbacks on the
        // main thread, so UI work here is allowed.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (response.isSuccessful()){
                    if (response.body() != null) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response.body());
                            Log.d(TAG,""+jsonObject);

                            // The value is compared with the string "1", so a numeric 1 in the
                            // JSON is an Integer and goes to the error branch. A missing key
                            // throws JSONException and shows the parse error dialog instead.
                            if(jsonObject.get("success").equals("1")){//-----สำเร็จ
                                editor.putString("printer_mac",printer_mac);
                                editor.putString("printer_brand",brand_name);
                                editor.putString("model",model);
                                // commit writes synchronously, so the stored values are saved
                                // before the activity navigates away or finishes.
                                editor.commit();   //บันทึก
                                //---------- ปิดActivity -----------
                                String AddDevice_4_device_name = prefs.getString("AddDevice_4_device_name",  "");

                                // The exact stored value "AddDevice_4_device_name" goes home,
                                // "user" only finishes, and any other value rewrites the config
                                // and opens PrinterBTActivity. All three cases then reach the
                                // dismiss and finish below.
                                if(AddDevice_4_device_name.equals("AddDevice_4_device_name"))  {
                                    BACK_TO_HOME();
                                } else if(!AddDevice_4_device_name.equals("user")) { // อัพเดทข้อมูล- แก้ไข Printer Setting
                                    CRUD_txt c = new CRUD_txt(TEST_Print_Imin.this);
                                    String config = c.read_config();
                                    // The config is patched and PrinterBTActivity opened only when
                                    // read_config returns neither of these two marker strings;
                                    // otherwise the activity just finishes.
                                    if(!config.equals("error") && !config.equals("not_found")){
                                        try {
                                            JSONObject jsonObject_txt = new JSONObject(config);

                                            jsonObject_txt.put("printer_brand",brand_name);
                                            jsonObject_txt.put("printer_mac",printer_mac);
                                            jsonObject_txt.put("model",model);
                                            jsonObject_txt.put("brand_name_show",brand_name_show);
                                            jsonObject_txt.put("model_show",model_show);
                                            // Concatenation calls JSONObject.toString, giving the
                                            // compact JSON text that is written back.
                                            String result = ""+jsonObject_txt;
                                            create_txt(result);
                                        } catch (Exception e) {
                                            Log.d(TAG,""+e);
                                        }

                                        Intent freshIntent = new Intent(TEST_Print_Imin.this, PrinterBTActivity.class);
                                        freshIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        // setFlags replaces the flag added on the line above, so
                                        // the intent carries only NEW_TASK and CLEAR_TASK.
                                        // Together these start the target in a new task and remove
                                        // the activities already there.
                                        freshIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(freshIntent);
                                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                    }
                                }
                                // The null check covers the case where no dialog was stored, and
                                // the isShowing check skips a dialog that was already dismissed.
                                if (printerDialog != null && printerDialog.isShowing()) {
                                    printerDialog.dismiss();
                                }
                                finish();
                            }else {  //---------- โค้ดส่งข้อความจาก Server

                                final SweetAlertDialog pDialog10 =new SweetAlertDialog(TEST_Print_Imin.this, SweetAlertDialog.ERROR_TYPE);
                                // The server's "text" field is shown as the message; a missing
                                // field throws JSONException and is reported by the catch below.
                                pDialog10.setTitleText("ข้อผิดพลาด").setContentText(""+jsonObject.get("text")).show();
                                pDialog10.setCanceledOnTouchOutside(false);pDialog10.setCancelable(false);
                                pDialog10.show();
                            }
                        } catch (JSONException e) {

                            // Any JSON parse failure, including a body that is not JSON, is shown
                            // to the user as the exception text.
                            final SweetAlertDialog pDialog1 =new SweetAlertDialog(TEST_Print_Imin.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog1.setTitleText("ข้อผิดพลาด").setContentText(""+e).show();
                            pDialog1.setCanceledOnTouchOutside(false);pDialog1.setCancelable(false);
                            pDialog1.show();
                        }

                    } else {
                        final SweetAlertDialog pDialog1 =new SweetAlertDialog(TEST_Print_Imin.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog1.setTitleText("ข้อผิดพลาด").setContentText("response is empty").show();
                        pDialog1.setCanceledOnTouchOutside(false);pDialog1.setCancelable(false);
                        pDialog1.show();
                    }
                } else {
                    final SweetAlertDialog pDialog1 =new SweetAlertDialog(TEST_Print_Imin.this, SweetAlertDialog.ERROR_TYPE);
                    // Non-2xx HTTP responses show the status code; this dialog is shown only by
                    // the chained call.
                    pDialog1.setTitleText("ข้อผิดพลาด").setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code()).show();
                    pDialog1.setCanceledOnTouchOutside(false);pDialog1.setCancelable(false);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                // Reached when the request could not complete, for example when there is no
                // connection. The progress dialog is closed before the error is shown.
                pDialog.dismiss();
                final SweetAlertDialog pDialog1 =new SweetAlertDialog(TEST_Print_Imin.this, SweetAlertDialog.ERROR_TYPE);
                pDialog1.setTitleText("ข้อผิดพลาด").setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection").show();
                pDialog1.setCanceledOnTouchOutside(false);pDialog1.setCancelable(false);
                pDialog1.show();

            }
        });

    }
    /**
     * Does not finish this activity itself; the save callback calls finish afterwards.
     */
    private void BACK_TO_HOME(){
        Intent freshIntent = new Intent(TEST_Print_Imin.this, HomeActivity.class);
        freshIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        freshIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(freshIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /*----------------------------- CREATE TXT -----------------------------*/
    private void create_txt(String  txt){

        // Hands the JSON text to CRUD_txt.create_file_home.
        CRUD_txt c = new CRUD_txt(TEST_Print_Imin.this);
        c.create_file_home(txt);
    }

    /*-- Print IMIN-----------------*/
    protected void printBitmap() {
        // The callback only logs results, so a print failure never changes the activity's flow.
        PrinterHelper.getInstance().printBitmapWithAlign(bitmap, mAlignment, new INeoPrinterCallback() {
            @Override
            public void onRunResult(boolean isSuccess) throws RemoteException {
                Log.d(TAG," printBitmapWithAlign "+"   onRunResult ====>    " + isSuccess);
            }

            @Override
            public void onReturnString(String value) throws RemoteException {
                Log.d(TAG,"  onReturnString ====>    " + value);
            }

            @Override
            public void onRaiseException(int code, String msg) throws RemoteException {
                Log.d(TAG," onRaiseException  ====>    " + msg);
            }

            @Override
            public void onPrintResult(int code, String msg) throws RemoteException {
                Log.d(TAG," onPrintResult  ====>    " + msg);
            }
        });
        // The feed and the partial cut are issued right after the print call, without waiting for
        // any callback result.
        PrinterHelper.getInstance().printAndFeedPaper(100);
        PrinterHelper.getInstance().partialCut();
    }

    /**
     * Drives a print run on the looper given to it. Each PRINTER_BITMAP message prints one copy
     * and schedules the next, until printCount is used up.
     */
    class PictureHandler extends Handler {

        public PictureHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage: " + msg.what + ", printCount= " + printCount);
            switch (msg.what) {
                case PRINTER_BITMAP:
                    // A message arriving when printCount is already zero ends the run, and
                    // resetting the counter prepares the next run.
                    if (printCount > 0) {
                        printBitmap();
                        printCount--;
                        // After the last copy one more message is still posted; that message takes
                        // the reset branch. The 1000L makes the multiplication use long
                        // arithmetic.
                        pictureHandler.sendEmptyMessageDelayed(PRINTER_BITMAP, intervalTime * 1000L);
                    } else {
                        printCount = count;
                    }
                    break;
            }

        }
    }
}
