/*
 * Shows the card photo and the card and entry details that earlier screens left in default
 * SharedPreferences, then routes the confirm tap by the stored process and print codes to a form,
 * slot, success or printer screen, or builds a bill image first. onCreate copies the preferences
 * into fields and wires every button. create_bill_android reads those same fields, renders the QR,
 * remark, sign and device-name parts as JPEGs under PATH_QUADETIX_CARPARK/bill, reads them back to
 * size and draw one bill bitmap, and saves it as the bill file that set_btn_print_header checks
 * for. The location and polling helpers share flags that busy-wait loops test.
 */
package com.quadetix.genone.pame;

import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.zxing.BarcodeFormat;
import com.quadetix.genone.pame.camera_usb.CameraCropUSB;
import com.quadetix.genone.pame.print.Print_GooJprt_IposPrinter;
import com.quadetix.genone.pame.print.Print_GooJprt_MTP2;
import com.quadetix.genone.pame.print.Print_Imin;
import com.quadetix.genone.pame.print.Print_Sunmi;
import com.quadetix.genone.pame.print.Print_Sunmi_Cloud;
import com.quadetix.genone.pame.print.Print_Xprinter_USB_Printer001;
import com.quadetix.genone.pame.process_in.Form;
import com.quadetix.genone.pame.process_in.SuccessPage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are filled once in onCreate from preferences and read later by the click listeners
 * and the bill-drawing methods, so those methods depend on onCreate having run to the end without
 * an exception.
 */
public class ShowCard extends AppCompatActivity {
    Toolbar toolbar;
    RelativeLayout btn_confirm;
    RelativeLayout btn_cancel;
    String slot_number;
    ImageView image_card;
    TextView text_in_date;
    TextView text_in_time;
    TextView text_place_name;
    TextView tv_Result;
    protected BackgroundApp mMyApp;

    /**
     * Static and initialised to null. No method in this class assigns or reads it.
     */
    private static Handler mHandler = null;
    String PATH_QUADETIX_CARPARK;
    String ROOT_SD;
    String in_date;
    String in_time;
    String in_datetime;
    SweetAlertDialog pDialog_card;
    int count_place;
    String offline_iod_id;
    String iod_id;
    String data;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    private String RootFolder;

    TextView text_id_number;
    TextView text_name_surname;
    TextView text_address;
    TextView text_birth_show;
    TextView text_issue_start_show;
    TextView text_issue_end_show;
    TextView text_next;

    ArrayList<FormDataModel> formDataModelList;
    String place_name;
    String place_id;
    String process;
    String print;
    String printer_mac;
    String card_type;
    String TAG="ShowCard";

    /**
     * The response slots byteRes, iRes, sRes and aRes are reset together by clearReturnResponse,
     * and bReturnResponseFinish is the flag waitResponse polls. Here it starts false and nothing
     * in this class sets it.
     */
    private byte[] byteRes = null;
    private boolean bReturnResponseFinish = false;
    private boolean bReturnActivityResultFinish = false;
    /**
     * Result pair for displayLocationSettingsRequest. Index 0 is the value it returns, and index 1
     * together with a false index 0 makes it run the request again.
     */
    private boolean[] resultActivity = new boolean[]{false, false};
    private String NAVersion;
    private String mNIDReader = "/NASample";
    private Handler handler = new Handler();
    private int iRes = -999;
    private ArrayList<String> aRes = null;
    private String sRes = "";
    private boolean flagSetting = false;
    /**
     * Poll interval in milliseconds for waitResponse and waitActivityResult.
     */
    private int sleepTime = 10;

    /**
     * Request code passed to startResolutionForResult when the location settings need user action.
     */
    public static final int REQUEST_CHECK_SETTINGS = 2;
    /**
     * Holds the value 1. This class does not use it itself.
     */
    public static final int MY_PERMISSIONS = 1;
    private HandlerThread myThread;

    private String LICFileName = "/rdnidlib.dls";
    /**
     * Each constant is a different single bit (0x80, 0x40, 0x10, 0x02, 0x01), so any of them can
     * be combined with | and tested with & without overlapping.
     */
    private int NA_POPUP = 0x00000080, NA_FIRST = 0x00000040, NA_SCAN = 0x00000010, NA_BT = 0x00000002, NA_USB = 0x00000001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup runs in a fixed order: paths, layout by screen class, preferences, the two action
        // buttons, the card fields, the stored entry fields and form data, the photo, the confirm
        // listener, then the entry date and time. The editor field is only created near the end,
        // and every listener that uses it depends on that having happened before the first tap.
        super.onCreate(savedInstanceState);

        CRUD_txt crudTxt = new CRUD_txt(ShowCard.this);
        // Both base paths come from CRUD_txt. ROOT_SD locates the card photos and the temp folder,
        // and PATH_QUADETIX_CARPARK holds the bill folder.
        ROOT_SD = crudTxt.getRoot_sd();
        PATH_QUADETIX_CARPARK = crudTxt.getPath_Quadetix_carpark();

        Resolution r = new Resolution();
        // Only a layout value of 1 (landscape) or 0 (portrait) loads a layout and fixes the
        // orientation. Any other value sets neither.
        int layout = r.get_layout(ShowCard.this);
        r.getWidth();
        r.getHeight();

        if(layout == 1){
            setContentView(R.layout.activity_show_card_l);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        }else if(layout == 0){
            setContentView(R.layout.activity_show_card);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        tv_Result = (TextView)findViewById(R.id.tv_Result);
        // Everything below runs inside one try. Any exception is only logged at the end, and all
        // setup after the failing step is skipped, including later listeners.
        try {
            prefs= PreferenceManager.getDefaultSharedPreferences(ShowCard.this);
            iod_id = prefs.getString("iod_id","");
            process = prefs.getString("process","");
            print = prefs.getString("print","");
            card_type = prefs.getString("card_type","");

            text_next = (TextView) findViewById(R.id.text_next);
            btn_cancel = (RelativeLayout) findViewById(R.id.btn_cancel);

            // Must follow the prefs assignment above, because set_btn_print_header reads
            // offline_iod_id, iod_id and show_btn_print_header from it.
            set_btn_print_header();

            // For card_type "4" the cancel button is relabelled and re-reads the card with the
            // reader named in the CRUD_txt config. For every other type it goes back to photo
            // capture.
            if(card_type.equals("4")){
                text_next.setText("อ่านใหม่");

                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CRUD_txt crud_txt = new CRUD_txt(ShowCard.this);
                        String id_card_reader_name = crud_txt.read_id_card_reader_name();
                        // "RD" and "ACS" are the only reader names handled. Any other name,
                        // including an empty one, shows a toast and stays on this screen. This
                        // branch does not call finish(), so ShowCard stays on the back stack.
                        if(id_card_reader_name.equals("RD")){
                            Intent intent = new Intent(ShowCard.this, ReadCardRDActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }else if(id_card_reader_name.equals("ACS")){
                            Intent intent = new Intent(ShowCard.this, ReadCardACSActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        } else {
                            Toast.makeText(ShowCard.this, "คุณยังไม่ได้ตั้งค่าเลือกเครื่องอ่านบัตร", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }else{
                // Picks the capture screen from the home config JSON. id_card_camera 0 opens
                // CameraCrop. Values 1 and 2 open CameraCropUSB, but only when a product name is
                // set. Any other value, or a JSON or parse error swallowed by the catch, leaves
                // the intent null.
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = null;
                        CRUD_txt crud_txt = new CRUD_txt(ShowCard.this);
                        String config_home = crud_txt.read_home();
                        try {
                            JSONObject jsonObject_txt = new JSONObject(config_home);
                            // The value is read as an Object and parsed from its string form, so
                            // both 1 and "1" in the JSON give 1.
                            int id_card_camera = Integer.parseInt("" + jsonObject_txt.get("id_card_camera"));
                            String id_card_camera_product_name = "" + jsonObject_txt.get("id_card_camera_product_name");
                            Log.d("PAME99999","id_card_camera "+id_card_camera);
                            Log.d("PAME99999","id_card_camera_product_name "+id_card_camera_product_name);
                            if (id_card_camera == 0) {
                                intent = new Intent(ShowCard.this, CameraCrop.class);
                            } else if (id_card_camera == 1 || id_card_camera == 2) {
                                if (id_card_camera_product_name.equals("")) {
                                    Toast.makeText(ShowCard.this, "ไม่มีรายการกล้อง", Toast.LENGTH_SHORT).show();
                                }else{
                                    // Saves the product name to preferences for CameraCropUSB.
                                    // editor is only non-null once onCreate has reached its
                                    // prefs.edit() call.
                                    editor.putString("id_card_camera_product_name", id_card_camera_product_name);
                                    editor.commit();
                                    intent = new Intent(ShowCard.this, CameraCropUSB.class);
                                }
                            }
                        } catch (Exception e) {

                        }
                        // A null intent means no camera screen was chosen, and the tap does
                        // nothing. Only a started capture screen finishes this activity.
                        if (intent != null) {
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            finish();
                        }
                    }
                });
            }


            image_card = (ImageView) findViewById(R.id.image_card);
            text_id_number = (TextView) findViewById(R.id.text_id_number);
            text_name_surname = (TextView) findViewById(R.id.text_name_surname);
            text_address = (TextView) findViewById(R.id.text_address);
            text_birth_show = (TextView) findViewById(R.id.text_birth_show);
            text_issue_start_show = (TextView) findViewById(R.id.text_issue_start_show);
            text_issue_end_show = (TextView) findViewById(R.id.text_issue_end_show);

            String id_number = prefs.getString("id_number","");

            // An empty id_number hides all six detail rows. Otherwise each row shows a label plus
            // the stored value, with an empty string for any missing key.
            if (id_number.equals("")) {
                text_id_number.setVisibility(View.GONE);
                text_name_surname.setVisibility(View.GONE);
                text_address.setVisibility(View.GONE);
                text_birth_show.setVisibility(View.GONE);
                text_issue_start_show.setVisibility(View.GONE);
                text_issue_end_show.setVisibility(View.GONE);
            } else {
                String name_surname = prefs.getString("name_surname_card", "");
                String birth_show = prefs.getString("birth_show","");
                String issue_start_show = prefs.getString("issue_start_show","");
                String issue_end_show = prefs.getString("issue_end_show","");
                String address = prefs.getString("address","");
                text_id_number.setText("เลขบัตรประชาชน : " + id_number);
                text_name_surname.setText("ชื่อ นามสกุล : " + name_surname);
                text_address.setText("ที่อยู่ : " + address);
                text_birth_show.setText("วันเดือนปีเกิด : " + birth_show);
                text_issue_start_show.setText("วันออกบัตร : " + issue_start_show);
                text_issue_end_show.setText("วันบัตรหมดอายุ : " + issue_end_show);
            }

            btn_confirm = (RelativeLayout) findViewById(R.id.btn_confirm);
            // Snapshot of the entry state. create_bill_android and create_qrcode read these fields
            // rather than preferences, so later preference changes do not reach a bill built from
            // this screen.
            offline_iod_id = prefs.getString("offline_iod_id","");
            slot_number = prefs.getString("slot_number","");
            data = prefs.getString("form_data","");
            in_datetime = prefs.getString("in_datetime","");
            // The fields in_date and in_time are filled from the *_lost keys. The later block that
            // parses in_datetime writes to locals of the same names, so these fields keep the
            // *_lost values.
            in_date = prefs.getString("in_date_lost","");
            in_time = prefs.getString("in_time_lost","");
            place_name = prefs.getString("place_name","");
            place_id = prefs.getString("place_id","");
            printer_mac = prefs.getString("printer_mac","");


            // No form data is allowed for process "1" or "7", or when keep is "keep". In every
            // other case the missing data is logged and the user can only cancel.
            // formDataModelList then stays null.
            if (data.equals("")) {
                String keep = prefs.getString("keep","");
                if(process.equals("1")||process.equals("7")||keep.equals("keep")){

                }else {
                    CRUD_txt crud_txt = new CRUD_txt(ShowCard.this);
                    crud_txt.create_log("ไม่มีข้อมูลฟอร์ม ที่ลูกค้าเก็บข้อมูล");
                    popup_cancel("ไม่มีข้อมูลฟอร์ม\nกรุณายกเลิก\n");
                }
            } else {
                try {
                    formDataModelList = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(data);
                    // The form data is a flat JSON object with indexed keys. For listsize "2" the
                    // loop reads itemList_2[0] … typeList_2[0] and then the same keys with [1]. A
                    // missing key throws JSONException and stops the list at that point.
                    int listsize = Integer.parseInt("" + jsonObject.getString("listsize"));
                    for (int i=0; i < listsize; i++) {
                        Log.d("TTTTT", "header : " + jsonObject.get("headerList_2[" + i + "]"));
                        // Every value is turned into a string with ""+, so a JSON null becomes the
                        // text "null" in the model.
                        formDataModelList.add(new FormDataModel(""+jsonObject.get("itemList_2["+i+"]"),
                                ""+jsonObject.get("fepl_idList_2["+i+"]"),
                                ""+jsonObject.get("dd_id_type_2["+i+"]"),
                                ""+jsonObject.get("orderList_2["+i+"]"),
                                ""+jsonObject.get("headerList_2["+i+"]"),
                                ""+jsonObject.get("typeList_2["+i+"]")));
                    }
                } catch (JSONException e) {
                    // A malformed form is logged, and a non-cancelable error dialog is shown with
                    // the exception text. Its confirm button runs cancel().
                    CRUD_txt crud_txt = new CRUD_txt(this);
                    crud_txt.create_log(e + "");
                    popup_cancel(e + "");
                }
            }
            Log.d(TAG,offline_iod_id+" offline_iod_id");

            String path_image = "";
            final String root_sd = ROOT_SD;
            // The photo lives in Quadetix_in/<iod_id> for online entries and
            // Quadetix_temp_in/<offline_iod_id> for offline ones. A missing file shows the
            // placeholder.
            if (offline_iod_id.equals("")) {
                path_image = root_sd + "/Quadetix_in/" + iod_id + "/" + iod_id + ".jpg";
                File f = new File(path_image);
                if (f.exists()) {
                    Bitmap bitmap1 = BitmapFactory.decodeFile(path_image);
                    image_card.setImageBitmap(bitmap1);
                } else {
                    image_card.setImageDrawable(getResources().getDrawable(R.drawable.image_placeholder));
                }
            } else {
                path_image = root_sd + "/Quadetix_temp_in/" + offline_iod_id + "/" + offline_iod_id + ".jpg";
                File f = new File(path_image);
                if (f.exists()) {
                    Bitmap bitmap1 = BitmapFactory.decodeFile(path_image);
                    image_card.setImageBitmap(bitmap1);
                } else {
                    image_card.setImageDrawable(getResources().getDrawable(R.drawable.image_placeholder));
                }
            }

            // The listener needs an effectively final copy. The path is passed to PhotoZoom even
            // when the file is missing and the placeholder is shown.
            final String finalPath_image = path_image;
            image_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ShowCard.this, PhotoZoom.class);
                    intent.putExtra("card", "");
                    intent.putExtra("path", finalPath_image);

                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });

            // Dispatch on the process code read at create time. "1" and "7" go to a form page, "0"
            // goes by print code, "2"–"5" go to SuccessPage, "6" and "8" build and print a bill,
            // and "9" goes to slot entry. Any other code makes the tap do nothing.
            btn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String TAG_F = "btn_confirm_show_card";
                    Log.d(TAG_F, "process " + process);
                    Log.d(TAG_F, "print " + print);
                    if (process.equals("1")) {
                        Intent intent = null;
                        CRUD_txt crud_t = new CRUD_txt(ShowCard.this);
                        String one_page = crud_t.read_one_page();
                        // read_one_page() equal to "1" chooses the single-page form. Any other
                        // value, including an error string, falls back to Form.
                        if (one_page.equals("1")) {
                            intent = new Intent(ShowCard.this, OnePageActivity.class);
                        } else {
                            intent = new Intent(ShowCard.this, Form.class);
                        }
                        startActivity(intent);

                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    } else if (process.equals("0")) {
                        print = print + "";

                        // Print code "1" goes straight to a printer screen with the stored
                        // printer_mac. Code "2" goes to SaveTypeOut_print. Codes "0" and "3"–"6"
                        // go to FormSlotNumberActivity. Any other print code does nothing.
                        if (print.equals("1")) {
                            String printer_mac = prefs.getString("printer_mac","");

                            Log.d(TAG_F,"printer_mac "+printer_mac);
                            // With no printer address the user is sent to PrinterBTActivity, and
                            // the go_to_showbill flag is saved for that screen to read.
                            if (printer_mac.equals("")) {
                                Toast.makeText(ShowCard.this, "ยังไม่ได้ติดตั้งบลูทูธพิมพ์", Toast.LENGTH_SHORT).show();

                                Intent intent = new Intent(ShowCard.this, PrinterBTActivity.class);
                                editor.putString("go_to_showbill", "go_to_showbill");
                                editor.commit();
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            } else {
                                Intent intent;
                                // Maps the configured printer brand to its print activity.
                                // Xprinter_Printer001 shares the MTP-2 activity, and any unknown
                                // brand falls back to Print_Sunmi. set_btn_print_header and
                                // create_bill_android repeat the same table, so changes must be
                                // made in all three.
                                Config config_printer = new Config(ShowCard.this);
                                String PrinterBrand = config_printer.getPrinterBrand(ShowCard.this);
                                if (PrinterBrand.equals("Goojprt_IposPrinter")) {
                                    intent = new Intent(ShowCard.this, Print_GooJprt_IposPrinter.class);
                                } else if (PrinterBrand.equals("Goojprt_MTP-2")) {
                                    intent = new Intent(ShowCard.this, Print_GooJprt_MTP2.class);
                                } else if (PrinterBrand.equals("Sunmi_InnerPrinter")) {
                                    intent = new Intent(ShowCard.this, Print_Sunmi.class);
                                } else if (PrinterBrand.equals("Imin_InnerPrinter")) {
                                    intent = new Intent(ShowCard.this, Print_Imin.class);
                                } else if (PrinterBrand.equals("Xprinter_Printer001")) {
                                    intent = new Intent(ShowCard.this, Print_GooJprt_MTP2.class);
                                } else if (PrinterBrand.equals("Xprinter_USB-Printer001")) {
                                    intent = new Intent(ShowCard.this, Print_Xprinter_USB_Printer001.class);
                                } else if (PrinterBrand.equals("Sunmi_CloudPrint_0051")) {
                                    intent = new Intent(ShowCard.this, Print_Sunmi_Cloud.class);
                                } else {
                                    intent = new Intent(ShowCard.this, Print_Sunmi.class);
                                }

                                // For this path no local bill is drawn. The printer screen is
                                // handed a link built from ApiInterface.JSONURL as
                                // "img/<iod_id>/bill/<iod_id>.jpg", and the online iod_id is used
                                // even for offline entries.
                                editor.putString("link", ApiInterface.JSONURL + "img/" + iod_id + "/bill/"+ iod_id + ".jpg");
                                editor.putString("printer_mac", printer_mac);
                                editor.commit();
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            }

                        } else if (print.equals("2")) {
                            Intent intent = new Intent(ShowCard.this, SaveTypeOut_print.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        } else if (print.equals("0")) {
                            Intent intent = new Intent(ShowCard.this, FormSlotNumberActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        } else if (print.equals("3") || print.equals("4") || print.equals("5")|| print.equals("6")) {
                            Intent intent = new Intent(ShowCard.this, FormSlotNumberActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    } else if (process.equals("2")) {
                        Intent intent = new Intent(ShowCard.this, SuccessPage.class);
                        startActivity(intent);

                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    } else if (process.equals("3")) {
                        Intent intent = new Intent(ShowCard.this, SuccessPage.class);
                        startActivity(intent);

                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    } else if (process.equals("4")) {
                        Intent intent = new Intent(ShowCard.this, SuccessPage.class);
                        startActivity(intent);

                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    } else if (process.equals("5")) {
                        Intent intent = new Intent(ShowCard.this, SuccessPage.class);
                        startActivity(intent);

                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    } else if (process.equals("6")) {
                        // Process "6" and "8" render the bill locally before opening a printer
                        // screen. See create_bill_android.
                        create_bill_android();
                    } else if (process.equals("7")) {
                        Intent intent = null;
                        CRUD_txt crud_t = new CRUD_txt(ShowCard.this);
                        String one_page = crud_t.read_one_page();
                        if (one_page.equals("1")) {
                            intent = new Intent(ShowCard.this, OnePageActivity.class);
                        } else {
                            intent = new Intent(ShowCard.this, Form.class);
                        }
                        startActivity(intent);

                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    } else if (process.equals("8")) {
                        create_bill_android();
                    } else if (process.equals("9")) {
                        Intent intent = new Intent(ShowCard.this, FormSlotNumberActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }
            });

            text_in_date = (TextView) findViewById(R.id.text_in_date);
            text_in_time = (TextView) findViewById(R.id.text_in_time);
            text_place_name = (TextView) findViewById(R.id.text_place_name);
            // in_datetime is read again even though it was loaded above. The substrings assume at
            // least 19 characters, for example "12-05-2020 08:30:15" gives date "12-05-2020" and
            // time "08:30:15". A shorter value throws, and the outer catch skips all of the setup
            // below.
            place_name = prefs.getString("place_name","");
            in_datetime = prefs.getString("in_datetime","");
            String in_date = in_datetime.substring(0, 10);
            String in_time = in_datetime.substring(11, 19);

            String in_date_show="";
            if(!offline_iod_id.equals("")) {
                // offline dates are shown with a Buddhist-era year
                List<String> dateList = Arrays.asList(in_date.split("-"));
                // The third dash-separated field is treated as the year and raised by 543 when it
                // is under 2563. For "12-05-2020", 2020 + 543 = 2563, giving "12-05-2563".
                // "12-05-2565" stays as it is.
                int i = Integer.parseInt(dateList.get(2));
                if (Integer.parseInt(dateList.get(2)) < 2563) {
                    i = Integer.parseInt(dateList.get(2)) + 543;
                }
                in_date_show = dateList.get(0) + "-" + dateList.get(1) + "-" + i;
            }
            else
            {
                in_date_show = in_date;
            }

            // This is the only place editor is assigned. Every listener above that writes
            // preferences relies on this line having run before the user taps.
            prefs= PreferenceManager.getDefaultSharedPreferences(ShowCard.this);
            editor = prefs.edit();
            // The formatted date and the time are stored under in_date_show and in_time for later
            // screens. commit() writes them synchronously before the views are filled.
            editor.putString("in_date_show",""+in_date_show);
            editor.putString("in_time",""+in_time);
            editor.commit();

            text_in_date.setText("วันที่เข้า : " + in_date_show);
            text_in_time.setText("เวลาเข้า : " + in_time);
            text_place_name.setText("สถานที่ : " + place_name);

            ImageView img_navigate_before = (ImageView) findViewById(R.id.img_navigate_before);
            // The back icon and the back label both run cancel(), which discards the entry. The
            // system back key only finishes the screen (see onBackPressed).
            img_navigate_before.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel();
                }
            });

            TextView text_navigate_before = (TextView) findViewById(R.id.text_navigate_before);
            text_navigate_before.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel();
                }
            });
        } catch (Exception e) {
            // Any failure in the setup above ends here with only a log entry. The screen may show
            // partially, with some buttons not wired.
            Log.d(TAG, e + "");
        }
    }

    /**
     * Shows the reprint button only when a bill image for this entry already exists and the
     * show_btn_print_header preference is "1". Both conditions must hold, and every other case
     * hides it. It uses the same path that create_bill_android writes to.
     */
    private void set_btn_print_header(){
        Log.d("set_btn_print_header","set_btn_print_header");
        Button btn_print = (Button) findViewById(R.id.btn_print);
        String offline_iod_id = prefs.getString("offline_iod_id","");
        String iod_id = prefs.getString("iod_id","");
        CRUD_txt crudTxt = new CRUD_txt(ShowCard.this);
        crudTxt.getRoot_sd();
        String one_page = crudTxt.read_one_page();
        String PATH_QUADETIX_CARPARK = crudTxt.getPath_Quadetix_carpark();

        File f;
        // Offline entries use offline_iod_id for the file name and online ones use iod_id, giving
        // for example <carpark>/bill/<id>.jpg.
        if(offline_iod_id.equals("")){
            f = new File(PATH_QUADETIX_CARPARK+"/bill/"+iod_id+".jpg");
        }else{
            f = new File(PATH_QUADETIX_CARPARK+"/bill/"+offline_iod_id+".jpg");
        }
        Log.d("set_btn_print_header","f.getPath() = "+f.getPath());
        Log.d("set_btn_print_header","onepage = "+one_page);

        if(f.exists()){
            String show_btn_print_header = prefs.getString("show_btn_print_header","");
            Log.d("set_btn_print_header","f.exists()");
            Log.d("set_btn_print_header","show_btn_print_header = "+show_btn_print_header);

            if(show_btn_print_header.equals("1")){
                btn_print.setVisibility(View.VISIBLE);
            }else{
                btn_print.setVisibility(View.GONE);
            }
        }else{
            Log.d("set_btn_print_header","else f.exists()");
            btn_print.setVisibility(View.GONE);
        }


        final ShowCard card = ShowCard.this;
        btn_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                // Process, print and printer_mac are read again on each tap rather than taken from
                // the activity fields, so the button follows the current preferences.
                final String process = prefs.getString("process", "");
                String print = prefs.getString("print", "");
                String printer_mac = prefs.getString("printer_mac", "");

                Config config_printer = new Config(card);
                String PrinterBrand = config_printer.getPrinterBrand(card);

                // For print "1" with process "0" the button does nothing, because the confirm
                // button already prints that case through a link.
                if(print.equals("1")&&process.equals("0")){

                }else{
                    // Marks the print request as coming from this page so the printer screens can
                    // tell where it came from. This uses the editor created later in onCreate.
                    editor.putString("set_btn_print_header", "set_btn_print_header");
                    editor.putString("page_set_btn_print_header", "ShowCard");
                    editor.commit();
                    if (printer_mac.equals("")) {
                        Toast.makeText(card, "ยังไม่ได้ติดตั้งบลูทูธพิมพ์", Toast.LENGTH_SHORT).show();
                        intent = new Intent(card, PrinterBTActivity.class);
                        editor.putString("go_to_showbill", "go_to_showbill");
                        editor.commit();
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    } else {


                        // Same brand-to-activity table as in the confirm listener and in
                        // create_bill_android, with Print_Sunmi as the fallback.
                        if (PrinterBrand.equals("Goojprt_IposPrinter")) {
                            intent = new Intent(card, Print_GooJprt_IposPrinter.class);
                        } else if (PrinterBrand.equals("Goojprt_MTP-2")) {
                            intent = new Intent(card, Print_GooJprt_MTP2.class);
                        } else if (PrinterBrand.equals("Sunmi_InnerPrinter")) {
                            intent = new Intent(card, Print_Sunmi.class);
                        } else if (PrinterBrand.equals("Imin_InnerPrinter")) {
                            intent = new Intent(card, Print_Imin.class);
                        } else if (PrinterBrand.equals("Xprinter_Printer001")) {
                            intent = new Intent(card, Print_GooJprt_MTP2.class);
                        } else if (PrinterBrand.equals("Xprinter_USB-Printer001")) {
                            intent = new Intent(card, Print_Xprinter_USB_Printer001.class);
                        } else if (PrinterBrand.equals("Sunmi_CloudPrint_0051")) {
                            intent = new Intent(card, Print_Sunmi_Cloud.class);
                        }else {
                            intent = new Intent(card, Print_Sunmi.class);
                        }
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }
            }
        });
    }

    /**
     * Copies an asset file to Path in 1 KB chunks, creating parent folders as needed. An existing
     * file at Path is never overwritten, and the method returns before copying. IOExceptions are
     * only printed.
     */
    public void writeFile(String Path, String Filename) {
        AssetManager assetManager = getAssets();
        try {
            InputStream is = assetManager.open(Filename);

            File out = new File(Path);
            // The asset is opened before this check, so the stream is closed before the early
            // return.
            if (out.exists()) {
                is.close();
                return;
            }

            File dir = out.getAbsoluteFile().getParentFile();
            dir.mkdirs();

            byte buf[] = new byte[1024];
            int len;
            FileOutputStream out1 = new FileOutputStream(out);
            // read() returns -1 at end of stream, which ends the loop.
            while ((len = is.read(buf, 0, 1024)) >= 0)
                out1.write(buf, 0, len);
            out1.flush();
            out1.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Decodes Base64 (DEFAULT flags) into bytes, then into a Bitmap. Invalid Base64 throws and is
     * caught, returning null. Bytes that do not form a supported image also give null from
     * decodeByteArray.
     */
    public Bitmap StringToBitMap(String encodedString) {
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            return bitmap;
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    /**
     * Opens HomeActivity in a fresh task and finishes this screen. setFlags replaces the flags set
     * by addFlags, so the intent carries only NEW_TASK and CLEAR_TASK.
     */
    private void BACK_TO_HOME() {
        Intent intent = new Intent(ShowCard.this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    /**
     * Deletes the temp folder of an offline entry, which holds its photo, and returns home. The
     * return home happens whether the delete succeeds or throws.
     */
    private void cancel_offline(String offline_iod_id) {
        File dir_delete = new File(ROOT_SD + "/Quadetix_temp_in/" + offline_iod_id);

        try {

            // isDirectory() is false for a missing folder, so nothing is deleted in that case.
            if (dir_delete.isDirectory()) FileUtils.deleteDirectory(dir_delete);

            BACK_TO_HOME();
        } catch (Exception e) {
            Log.d(TAG, e + "");
            BACK_TO_HOME();
        }

    }

    /**
     * The offline id is read from preferences again, not from the field. For online entries the
     * only step taken here is create_txt_data("98"). Offline entries are removed from disk by
     * cancel_offline.
     */
    private void cancel() {
        String offline_iod_id = prefs.getString("offline_iod_id","");

        if (offline_iod_id.equals("")) {
            CRUD_txt crud_txt = new CRUD_txt(ShowCard.this);
            crud_txt.create_txt_data("98");
        } else {
            cancel_offline(offline_iod_id);
        }
    }


    /**
     * Shows a non-cancelable progress dialog for part of a five-second countdown. The counter
     * lives in a one-element array so the anonymous timer can change it.
     */
    private void setLoading() {
        final int[] i = {1};
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The dialog appears on tick 1 and is dismissed on tick 4, so it stays up for
                // about three of the one-second ticks. onFinish does nothing.
                if (i[0] == 1) {
                    pDialog.setTitleText("กำลังโหลดข้อมูล...");

                    pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                    pDialog.setCancelable(false);
                    pDialog.show();
                }
                if (i[0] == 4) {
                    pDialog.dismiss();
                }

                i[0]++;
            }

            @Override
            public void onFinish() {

            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        // Drops the ImageView's reference to the decoded card bitmap before the activity is
        // destroyed.
        image_card.setImageDrawable(null);
        super.onDestroy();

    }



    /**
     * Resets the response slots to their empty values: -999 for iRes, an empty string, and nulls.
     */
    public void clearReturnResponse() {
        iRes = -999;
        sRes = "";
        aRes = null;
        byteRes = null;
    }

    /**
     * Blocks the calling thread, checking bReturnResponseFinish every sleepTime ms until some
     * other code sets it true. An interrupt is only printed and the loop continues.
     */
    public void waitResponse() {
        while (!bReturnResponseFinish) {
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * On Android 10 (Q) and above, asks Play services whether the device's location settings allow
     * a high-accuracy request, then waits on the flags for the outcome. Below Q it returns true at
     * once.
     */
    private boolean displayLocationSettingsRequest() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The flags are cleared first so waitActivityResult blocks until the completion
            // listener (or a settings result) sets bReturnActivityResultFinish again.
            bReturnActivityResultFinish = false;
            resultActivity[0] = false;
            resultActivity[1] = false;

            GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API).build();
            googleApiClient.connect();

            // High accuracy with a 10 s interval and a 5 s fastest interval. setAlwaysShow(true)
            // asks for the settings dialog to be shown when a change is needed.
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(10000);
            locationRequest.setFastestInterval(5000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest);

            builder.setAlwaysShow(true);

            Task<LocationSettingsResponse> result = LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());
            result.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
                @Override
                public void onComplete(Task<LocationSettingsResponse> task) {
                    try {
                        LocationSettingsResponse response = task.getResult(ApiException.class);
                        // Settings already satisfied: mark the wait finished with index 0 true, so
                        // the method returns true.
                        bReturnActivityResultFinish = true;
                        resultActivity[0] = true;
                        resultActivity[1] = false;
                    } catch (ApiException exception) {
                        switch (exception.getStatusCode()) {
                            // When the user can fix the settings, the system dialog is started
                            // with REQUEST_CHECK_SETTINGS. This path does not set the finish flag
                            // itself.
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                try {
                                    // Cast to a resolvable exception.
                                    ResolvableApiException resolvable = (ResolvableApiException) exception;
                                    // Show the dialog by calling startResolutionForResult().
                                    resolvable.startResolutionForResult(ShowCard.this, REQUEST_CHECK_SETTINGS);
                                } catch (IntentSender.SendIntentException e) {
                                    // If the dialog cannot be started, or the exception is not
                                    // resolvable, the wait is ended with a false result.
                                    bReturnActivityResultFinish = true;
                                    resultActivity[0] = false;
                                    resultActivity[1] = false;
                                } catch (ClassCastException e) {
                                    bReturnActivityResultFinish = true;
                                    resultActivity[0] = false;
                                    resultActivity[1] = false;
                                }
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                break;
                        }
                    }
                }
            });
            waitActivityResult();
            // A false index 0 with a true index 1 runs the whole request again, and its result is
            // discarded. The method still returns its own index 0.
            if (!resultActivity[0] && resultActivity[1])
                displayLocationSettingsRequest();
            return resultActivity[0];
        } else
            return true;
    }

    /**
     * Posts the update to handler, which was created with the activity and so runs on that
     * thread's looper. This lets the busy-waiting code paths ask for view changes.
     */
    public void setText(final TextView tv, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                tv.setText(message);
            }
        });
    }

    /**
     * Same polling loop as waitResponse, but on bReturnActivityResultFinish.
     */
    public void waitActivityResult() {
        while (!bReturnActivityResultFinish) {
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the entry bill as one bitmap and saves it as <carpark>/bill/<id>.jpg, then opens the
     * printer screen or the Bluetooth setup screen. It uses the fields loaded in onCreate (ids,
     * dates, slot, place, form list, print codes) and the home config for the optional parts.
     */
    private void create_bill_android() {
        String carpark_fepl_id = "";
        String carpark_vehicle_type = "";
        String print_remark = null;
        String guard_sign_on_off = "";
        String visitor_sign_on_off = "";
        String sign_stamp = "";
        String tail_order_sign_stamp = null;
        String tail_order_print_remark = null;
        String tail_order_visitor_sign = null;
        String tail_order_guard_sign = null;
        String print_remark_onoff = "";
        String device_name_print_on_off = "";

        CRUD_txt config_home = new CRUD_txt(ShowCard.this);
        String config_home_str = config_home.read_home();

        // When the home config cannot be read, every switch stays "" (off) and print_remark stays
        // null. The bill is then built without a remark, signs or device name, and with an empty
        // sign stamp text.
        if (config_home_str.equals("error") || config_home_str.equals("not_found")) {

        } else {
            try {
                JSONObject jsonObject = new JSONObject(config_home_str);
                // Values are turned into strings with + "", so a JSON null appears as "null". Only
                // carpark_vehicle_type is mapped back to "".
                print_remark_onoff = jsonObject.get("print_remark_onoff") + "";
                guard_sign_on_off = jsonObject.get("guard_sign_on_off") + "";
                visitor_sign_on_off = jsonObject.get("visitor_sign_on_off") + "";
                print_remark = jsonObject.get("print_remark") + "";
                print_remark.length();
                sign_stamp = jsonObject.get("sign_stamp") + "";
                carpark_vehicle_type = jsonObject.get("carpark_vehicle_type") + "";
                device_name_print_on_off = jsonObject.get("device_name_print_on_off") + "";
                if (carpark_vehicle_type.equals("null")) {
                    carpark_vehicle_type = "";
                }

            } catch (JSONException e) {
                Log.d(TAG, e + "");
            }
        }

        // Finds which form field holds the vehicle type. All five arrays must exist in json_form.
        // A missing one throws, skipping the searches that come after it while keeping any match
        // already found.
        try {
            String json_form = prefs.getString("json_form","");
            final JSONObject jsonFormObject = new JSONObject(json_form);
            jsonFormObject.getJSONArray("form_event_place");
            JSONArray list_type4Array = jsonFormObject.getJSONArray("form_event_place_list_type4");
            JSONArray list_type2Array = jsonFormObject.getJSONArray("form_event_place_list_type2");
            JSONArray list_type5Array = jsonFormObject.getJSONArray("form_event_place_list_type5");
            JSONArray list_type9Array = jsonFormObject.getJSONArray("form_event_place_list_type9");

            // In each of the four lists, an entry whose fepro_id equals the configured vehicle
            // type gives a fepl_id. If a form entry's getDd_id_type_2() equals it, that value
            // becomes carpark_fepl_id. Later matches overwrite earlier ones, so list type9 wins
            // over type4.
            for( int i = 0; i < list_type4Array.length(); i++){
                String fepro_id = list_type4Array.getJSONObject(i).getString("fepro_id");
                if (carpark_vehicle_type.equals(fepro_id)) {
                    String fepl_id = list_type4Array.getJSONObject(i).getString("fepl_id");
                    for (int j2 = 0; j2 < formDataModelList.size(); j2++) {
                        String _fepl_id = formDataModelList.get(j2).getDd_id_type_2();
                        if (fepl_id.equals(_fepl_id)) {
                            carpark_fepl_id = _fepl_id;
                        }
                    }
                }
            }
            for( int i = 0; i < list_type2Array.length(); i++){
                String fepro_id = list_type2Array.getJSONObject(i).getString("fepro_id");
                if (carpark_vehicle_type.equals(fepro_id)) {
                    String fepl_id = list_type2Array.getJSONObject(i).getString("fepl_id");
                    for (int j2 = 0; j2 < formDataModelList.size(); j2++) {
                        String _fepl_id = formDataModelList.get(j2).getDd_id_type_2();
                        if (fepl_id.equals(_fepl_id)) {
                            carpark_fepl_id = _fepl_id;
                        }
                    }
                }
            }
            for( int i = 0; i < list_type5Array.length(); i++){
                String fepro_id = list_type5Array.getJSONObject(i).getString("fepro_id");
                if (carpark_vehicle_type.equals(fepro_id)) {
                    String fepl_id = list_type5Array.getJSONObject(i).getString("fepl_id");
                    for (int j2 = 0; j2 < formDataModelList.size(); j2++) {
                        String _fepl_id = formDataModelList.get(j2).getDd_id_type_2();
                        if (fepl_id.equals(_fepl_id)) {
                            carpark_fepl_id = _fepl_id;
                        }
                    }
                }
            }
            for( int i = 0; i < list_type9Array.length(); i++){
                String fepro_id = list_type9Array.getJSONObject(i).getString("fepro_id");
                if (carpark_vehicle_type.equals(fepro_id)) {
                    String fepl_id = list_type9Array.getJSONObject(i).getString("fepl_id");
                    for (int j2 = 0; j2 < formDataModelList.size(); j2++) {
                        String _fepl_id = formDataModelList.get(j2).getDd_id_type_2();
                        if (fepl_id.equals(_fepl_id)) {
                            carpark_fepl_id = _fepl_id;
                        }
                    }
                }
            }

        } catch (JSONException e) {
            Log.d(TAG, e + "");
        }

        // Online entries print date and time as stored. Offline ones get the same +543 year
        // adjustment as onCreate, so "12-05-2020" becomes "12-05-2563".
        String in_datetime_show = "";
        if (offline_iod_id.equals("")) {
            in_datetime_show = in_date + " " + in_time;
        } else {
            List<String> dateList = Arrays.asList(in_date.split("-"));
            int i = Integer.parseInt(dateList.get(2));
            if (Integer.parseInt(dateList.get(2)) < 2563) {
                i = Integer.parseInt(dateList.get(2)) + 543;
            }
            String in_date_show = dateList.get(0) + "-" + dateList.get(1) + "-" + i;
            in_datetime_show = in_date_show + " " + in_time;
        }

        // The text block starts with the system id. Offline bills add an indented offline label
        // and a blank line, then the offline id.
        String text = "";
        if (offline_iod_id.equals("")) {
            text = text + "รหัสระบบ : " + iod_id + "\n";
        } else {
            text = text + "               ออฟไลน์โหมด\n\n";
            text = text + "รหัสระบบ : " + offline_iod_id + "\n";
        }

        // A slot of "" or "0" prints only the entry line. Any other slot number adds its own line
        // before it.
        if (slot_number.equals("") || slot_number.equals("0")) {
            text = text + "เข้า : " + in_datetime_show + "\n";
        } else {
            text = text + "หมายเลข : " + slot_number + "\n";
            text = text + "เข้า : " + in_datetime_show + "\n";
        }

        // One or two lines are printed for each form entry, chosen by its type code. The header is
        // used as the label and the item as the value.
        for (int i = 0; i < formDataModelList.size(); i++) {
            // Type "3" never prints the item itself: an empty item gives an empty value, and any
            // other item gives a fixed marker.
            if (formDataModelList.get(i).getTypeList_2().equals("3")) {
                if (formDataModelList.get(i).getItemList_2().equals("")) {
                    text = text + formDataModelList.get(i).getHeaderList_2() + " : " + "\n";
                } else {
                    text = text + formDataModelList.get(i).getHeaderList_2() + " : " + "มีรูป" + "\n";
                }
            } else if (formDataModelList.get(i).getTypeList_2().equals("7")) {
                 // Type "7" values use '#' as a separator, which is printed as a space, for
                 // example "a#b" gives "a b".
                 String x = formDataModelList.get(i).getItemList_2();
                 text = text + formDataModelList.get(i).getHeaderList_2() + " : " + x.replace('#', ' ') + "\n";
            } else if (formDataModelList.get(i).getTypeList_2().equals("8")) {
                // Type "8" splits the header on '-' into two labels and the item on '#' into two
                // values. Header "A-B" with item "x#y" gives "A : x" and "B : y". The header must
                // contain '-', and a non-empty item must contain '#', or get(1) or array[1]
                // throws.
                String x = formDataModelList.get(i).getItemList_2();
                String header = formDataModelList.get(i).getHeaderList_2();
                List<String> textArr = Arrays.asList(header.split("-"));
                if (x.equals("")) {
                        text = text + textArr.get(0) + " : " + "\n";
                        text = text + textArr.get(1) + " : " + "\n";
                } else {
                    // The -1 limit keeps trailing empty parts, so "x#" gives ["x", ""] and the
                    // second line prints an empty value instead of throwing.
                    String[] array = x.split("#", -1);
                        text = text + textArr.get(0) + " : " + array[0] + "\n";
                        text = text + textArr.get(1) + " : " + array[1] + "\n";
                }

            } else {
                text = text + formDataModelList.get(i).getHeaderList_2() + " : " + formDataModelList.get(i).getItemList_2() + "\n";
            }
        }

        // Heights of the optional parts stay 0 when their file is missing, which leaves no space
        // for them in the bitmap. height_fed is never changed in this method.
        int height_qrcode = 0;
        int height_logo = 0;
        int height_remark = 0;
        int height_sign = 0;
        int height_guard_sign = 0;
        int height_visitor_sign = 0;
        String path_qrcode;
        String path_logo;
        String path_remark;
        int height_device_name_print = 0;
        int height_fed = 0;

        // Get directory from sdcard
        CRUD_txt crud_sd = new CRUD_txt(ShowCard.this);
        // This local ROOT_SD shadows the field. Both come from CRUD_txt.getRoot_sd().
        String ROOT_SD = crud_sd.getRoot_sd();

        CRUD_txt crud_txt2 = new CRUD_txt(ShowCard.this);
        String qr_print_on_off = crud_txt2.read_qr_print_on_off();
        new File(PATH_QUADETIX_CARPARK + "/bill/qrcode.jpg").delete();
        if (qr_print_on_off.equals("1")) {
            create_qrcode(carpark_vehicle_type, carpark_fepl_id);
        }

        Bitmap bitmap_qrcode = null;
        path_qrcode = PATH_QUADETIX_CARPARK + "/bill/qrcode.jpg";
        File f_qrcode = new File(path_qrcode);
        // The QR code is used whenever qrcode.jpg exists in /bill; it was removed above, so only a
        // QR made for this bill is drawn. For the remark, sign and device-name files below the
        // file on disk, not the flag, decides what is sized and drawn.
        if (f_qrcode.exists()) {
            bitmap_qrcode = BitmapFactory.decodeFile(path_qrcode);
            height_qrcode = bitmap_qrcode.getHeight();
        } else {

        }

        // The custom logo is used when it decodes. An undecodable file shows a toast and falls
        // back to the bundled default logo, so bitmap_logo is never null below.
        Bitmap bitmap_logo = null;
        path_logo = ROOT_SD + "/Quadetix_logo/logo.jpg";

        File f_logo_cus = new File(path_logo);
        if (f_logo_cus.exists()) {
            bitmap_logo = BitmapFactory.decodeFile(path_logo);
            if (bitmap_logo != null) {
                height_logo = bitmap_logo.getHeight();
            } else {
                Toast.makeText(this, "เกิดปัญหากับโลโก้รูป กรุณาอัพโหลดโลโก้ใหม่", Toast.LENGTH_LONG).show();
                bitmap_logo = BitmapFactory.decodeResource(getResources(),
                        R.drawable.logo_default);
                height_logo = bitmap_logo.getHeight();
            }
        } else {
            bitmap_logo = BitmapFactory.decodeResource(getResources(),
                    R.drawable.logo_default);
            height_logo = bitmap_logo.getHeight();
        }
        // The sign stamp image is rewritten on every bill and is never deleted first. Its file
        // therefore exists after any successful write, even when the sign_stamp code matched none
        // of the known values.
        create_sign_stamp_img(sign_stamp);
        // These four parts are deleted before their switches are checked, so a part turned off
        // since the last bill cannot reappear from an old file.
        new File(PATH_QUADETIX_CARPARK + "/bill/remark.jpg").delete();
        new File(PATH_QUADETIX_CARPARK + "/bill/guard_sign.jpg").delete();
        new File(PATH_QUADETIX_CARPARK + "/bill/visitor_sign.jpg").delete();
        new File(PATH_QUADETIX_CARPARK + "/bill/device_name_print.jpg").delete();
        if (print_remark_onoff.equals("1")) {
            create_remark_img("หมายเหตุ\n"+print_remark);
        }
        if (guard_sign_on_off.equals("1")) {
            create_guard_sign_img();
        }
        if (visitor_sign_on_off.equals("1")) {
            create_visitor_sign_img();
        }

        if (device_name_print_on_off.equals("1")) {
            create_device_name_print_img();//ชื่ออุปกรณ์
        }

        // Each part is loaded only if its file exists. Its height is added to the bill height
        // later, even if no tail slot ends up drawing it.
        Bitmap bitmap_remark = null;
        path_remark = PATH_QUADETIX_CARPARK + "/bill/remark.jpg";
        File f_remark = new File(path_remark);
        if (f_remark.exists()) {
            bitmap_remark = BitmapFactory.decodeFile(path_remark);
            height_remark = bitmap_remark.getHeight();
        } else {
        }

        Bitmap bitmap_sign = null;
        String path_sign = PATH_QUADETIX_CARPARK + "/bill/sign_stamp.jpg";
        File f_sign = new File(path_sign);
        if (f_sign.exists()) {
            bitmap_sign = BitmapFactory.decodeFile(path_sign);
            height_sign = bitmap_sign.getHeight();
        } else {
        }

        Bitmap bitmap_guard_sign = null;
        String path_guard_sign = PATH_QUADETIX_CARPARK + "/bill/guard_sign.jpg";
        File f_guard_sign = new File(path_guard_sign);
        if (f_guard_sign.exists()) {
            bitmap_guard_sign = BitmapFactory.decodeFile(path_guard_sign);
            height_guard_sign = bitmap_guard_sign.getHeight();
        } else {
        }

        Bitmap bitmap_visitor_sign = null;
        String path_visitor_sign = PATH_QUADETIX_CARPARK + "/bill/visitor_sign.jpg";
        File f_visitor_sign = new File(path_visitor_sign);
        if (f_visitor_sign.exists()) {
            bitmap_visitor_sign = BitmapFactory.decodeFile(path_visitor_sign);
            height_visitor_sign = bitmap_visitor_sign.getHeight();
        } else {
        }

        Bitmap bitmap_device_name_print = null;
        String path_device_name_print = PATH_QUADETIX_CARPARK + "/bill/device_name_print.jpg";
        File f_device_name_print = new File(path_device_name_print);
        if (f_device_name_print.exists()) {
            bitmap_device_name_print = BitmapFactory.decodeFile(path_device_name_print);
            height_device_name_print = bitmap_device_name_print.getHeight();
        } else {
        }

        Log.d(TAG, "SIZE height_logo " + height_logo);
        Log.d(TAG, "SIZE height_qrcode " + height_qrcode);

        // This resource bitmap is drawn first at the top-left as the background, and its
        // Bitmap.Config is reused for the new bill bitmap.
        Bitmap c_bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.i6);

        TextPaint myTextPaintBracket = new TextPaint();
        myTextPaintBracket.setAntiAlias(true);
        Config config_bill = new Config(ShowCard.this);
        // The wrapped body text uses the configured bill-24 size with default left alignment. The
        // centred paint below is used only for the single header line.
        myTextPaintBracket.setTextSize(config_bill.get_font_bill_24());
        myTextPaintBracket.setColor(0xFF000000);

        TextPaint myTextPaint = new TextPaint();
        myTextPaint.setAntiAlias(true);
        myTextPaint.setTextSize(config_bill.get_font_bill());
        myTextPaint.setColor(0xFF000000);
        myTextPaint.setTextAlign(Paint.Align.CENTER);

        Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
        float spacingMultiplier = 1;
        float spacingAddition = 0;
        boolean includePadding = false;
        // The bill is 410 px wide. Text wraps at 370 px and is drawn 20 px in, leaving about 20 px
        // on the right.
        int mTextWidth = 410;
        // Without a QR code a blank first line is added. It also counts in the measured text
        // height.
        if (!f_qrcode.exists()) {
            text = " \n" + text;
        }
        StaticLayout myStaticLayout = new StaticLayout(text, myTextPaintBracket, mTextWidth - 40, alignment, spacingMultiplier, spacingAddition, includePadding);
        // Measured after the text is complete, so the bill height includes every form line.
        float height_placename = myStaticLayout.getHeight();

        Log.d(TAG, "SIZE height_placename " + height_placename);

        Bitmap.Config conf = c_bitmap.getConfig();

        int h = 0;

        Config config_printer = new Config(ShowCard.this);
        String PrinterBrand = config_printer.getPrinterBrand(ShowCard.this);
        // The base height is logo + QR + text height + height_fed, cast to int, plus a margin
        // chosen by printer brand. For a Sunmi inner printer with logo 120, QR 350 and text 300.5,
        // (int) 770.5 = 770, plus 30+10+20+20+150 = 230, gives 1000. MTP-2 adds 130, IposPrinter
        // 80, and other brands 150.
        if (PrinterBrand.equals("Sunmi_InnerPrinter")) {
            h = (int) (height_logo + height_qrcode + height_placename + height_fed) + 30 + 10 + 20 + 20 + 150;
        } else if (PrinterBrand.equals("Goojprt_MTP-2")) {
            h = (int) (height_logo + height_qrcode + height_placename + height_fed) + 30 + 10 + 20 + 70;
        } else if (PrinterBrand.equals("Goojprt_IposPrinter")) {
            h = (int) (height_logo + height_qrcode + height_placename + height_fed) + 30 + 10 + 20 + 20;
        } else {
            h = (int) (height_logo + height_qrcode + height_placename + height_fed) + 30 + 10 + 20 + 90;
        }

        int mHeight = h;
        Log.d(TAG, "SIZE h " + h);

        // The heights of the remark, sign and device-name parts are added on top of the base
        // height, whether or not a tail slot draws them.
        Bitmap bmp = Bitmap.createBitmap(mTextWidth, mHeight + height_remark + height_sign + height_guard_sign + height_visitor_sign + height_device_name_print, conf);
        Canvas c = new Canvas(bmp);
        c.drawBitmap(c_bitmap, 0, 0, null);

        // The logo is centred horizontally, shifted 5 px left, with its top 20 px down.
        int centreX = (c.getWidth() - bitmap_logo.getWidth()) / 2;
        c.drawBitmap(bitmap_logo, centreX - 5, 20, null);
        int xPos = (c.getWidth() / 2);
        CRUD_txt crud_txt = new CRUD_txt(ShowCard.this);
        String slip_header = crud_txt.read_slip_header();
        // The header line uses the slip header, unless read_slip_header returns the literal
        // "null", in which case the place name is used. Its baseline sits 50 px below the logo
        // height, centred on x = 190.
        if (slip_header.equals("null")) {
            c.drawText(place_name, xPos - 10, height_logo + 20 + height_fed + 20 + 10, myTextPaint);
        } else {
            c.drawText(slip_header, xPos - 10, height_logo + 20 + height_fed + 20 + 10, myTextPaint);
        }

        if (f_qrcode.exists()) {
            // The QR code is centred and shifted 10 px left, with its top 60 px below the logo
            // height.
            int centre = (c.getWidth() - bitmap_qrcode.getWidth()) / 2;
            c.drawBitmap(bitmap_qrcode, centre - 10, height_logo + 20 + height_fed + 20 + 20, null);
        }

        // Tail parts start 20 px below the logo, QR and text heights combined. Each part drawn
        // moves the position down by its own height plus 10.
        float start_tail_position = height_logo + height_qrcode + height_placename + height_fed + 20;

        tail_order_sign_stamp = crud_txt.tail_order_sign_stamp();
        tail_order_print_remark = crud_txt.tail_order_print_remark();
        tail_order_visitor_sign = crud_txt.tail_order_visitor_sign();
        tail_order_guard_sign = crud_txt.tail_order_guard_sign();

        // Four passes place the tail parts in slots 1 to 4 by their tail_order values. In each
        // pass only the first part in the order sign stamp, remark, visitor sign, guard sign whose
        // value equals the slot is considered. If its file is missing, the slot stays empty. Two
        // parts with the same value leave the later one undrawn.
        if (tail_order_sign_stamp.equals("1")) {
            if (f_sign.exists()) {
                int centre = (c.getWidth() - bitmap_sign.getWidth()) / 2;
                c.drawBitmap(bitmap_sign, centre + 8, start_tail_position, null);
                start_tail_position = height_sign + start_tail_position + 10;
            }
        } else if (tail_order_print_remark.equals("1")) {
            if (f_remark.exists()) {
                int centre = (c.getWidth() - bitmap_remark.getWidth()) / 2;
                c.drawBitmap(bitmap_remark, centre + 8, start_tail_position, null);
                start_tail_position = height_remark + start_tail_position + 10;
            }
        } else if (tail_order_visitor_sign.equals("1")) {
            if (f_visitor_sign.exists()) {
                int centre = (c.getWidth() - bitmap_visitor_sign.getWidth()) / 2;
                c.drawBitmap(bitmap_visitor_sign, centre + 8, start_tail_position, null);
                start_tail_position = height_visitor_sign + start_tail_position + 10;
            }
        } else if (tail_order_guard_sign.equals("1")) {
            if (f_guard_sign.exists()) {
                int centre = (c.getWidth() - bitmap_guard_sign.getWidth()) / 2;
                c.drawBitmap(bitmap_guard_sign, centre + 8, start_tail_position, null);
                start_tail_position = height_guard_sign + start_tail_position + 10;
            }
        }

        if (tail_order_sign_stamp.equals("2")) {
            if (f_sign.exists()) {
                int centre = (c.getWidth() - bitmap_sign.getWidth()) / 2;
                c.drawBitmap(bitmap_sign, centre + 8, start_tail_position, null);
                start_tail_position = height_sign + start_tail_position + 10;

            }
        } else if (tail_order_print_remark.equals("2")) {
            if (f_remark.exists()) {
                int centre = (c.getWidth() - bitmap_remark.getWidth()) / 2;
                c.drawBitmap(bitmap_remark, centre + 8, start_tail_position, null);
                start_tail_position = height_remark + start_tail_position + 10;
            }
        } else if (tail_order_visitor_sign.equals("2")) {
            if (f_visitor_sign.exists()) {
                int centre = (c.getWidth() - bitmap_visitor_sign.getWidth()) / 2;
                c.drawBitmap(bitmap_visitor_sign, centre + 8, start_tail_position, null);
                start_tail_position = height_visitor_sign + start_tail_position + 10;
            }
        } else if (tail_order_guard_sign.equals("2")) {
            if (f_guard_sign.exists()) {
                int centre = (c.getWidth() - bitmap_guard_sign.getWidth()) / 2;
                c.drawBitmap(bitmap_guard_sign, centre + 8, start_tail_position, null);
                start_tail_position = height_guard_sign + start_tail_position + 10;
            }
        }

        if (tail_order_sign_stamp.equals("3")) {
            if (f_sign.exists()) {
                int centre = (c.getWidth() - bitmap_sign.getWidth()) / 2;
                c.drawBitmap(bitmap_sign, centre + 8, start_tail_position, null);
                start_tail_position = height_sign + start_tail_position + 10;
            }
        } else if (tail_order_print_remark.equals("3")) {
            if (f_remark.exists()) {
                int centre = (c.getWidth() - bitmap_remark.getWidth()) / 2;
                c.drawBitmap(bitmap_remark, centre + 8, start_tail_position, null);
                start_tail_position = height_remark + start_tail_position + 10;
            }
        } else if (tail_order_visitor_sign.equals("3")) {
            if (f_visitor_sign.exists()) {
                int centre = (c.getWidth() - bitmap_visitor_sign.getWidth()) / 2;
                c.drawBitmap(bitmap_visitor_sign, centre + 8, start_tail_position, null);
                start_tail_position = height_visitor_sign + start_tail_position + 10;
            }
        } else if (tail_order_guard_sign.equals("3")) {
            if (f_guard_sign.exists()) {
                int centre = (c.getWidth() - bitmap_guard_sign.getWidth()) / 2;
                c.drawBitmap(bitmap_guard_sign, centre + 8, start_tail_position, null);
                start_tail_position = height_guard_sign + start_tail_position + 10;
            }
        }

        if (tail_order_sign_stamp.equals("4")) {
            if (f_sign.exists()) {
                int centre = (c.getWidth() - bitmap_sign.getWidth()) / 2;
                c.drawBitmap(bitmap_sign, centre + 8, start_tail_position, null);
                start_tail_position = height_sign + start_tail_position + 10;
            }
        } else if (tail_order_print_remark.equals("4")) {
            if (f_remark.exists()) {
                int centre = (c.getWidth() - bitmap_remark.getWidth()) / 2;
                c.drawBitmap(bitmap_remark, centre + 8, start_tail_position, null);
                start_tail_position = height_remark + start_tail_position + 10;
            }
        } else if (tail_order_visitor_sign.equals("4")) {
            if (f_visitor_sign.exists()) {
                int centre = (c.getWidth() - bitmap_visitor_sign.getWidth()) / 2;
                c.drawBitmap(bitmap_visitor_sign, centre + 8, start_tail_position, null);
                start_tail_position = height_visitor_sign + start_tail_position + 10;
            }
        } else if (tail_order_guard_sign.equals("4")) {
            if (f_guard_sign.exists()) {
                int centre = (c.getWidth() - bitmap_guard_sign.getWidth()) / 2;
                c.drawBitmap(bitmap_guard_sign, centre + 8,start_tail_position, null);
                start_tail_position = height_guard_sign + start_tail_position + 10;
            }
        }

        // The device-name part, when its file exists, is always drawn after the four ordered slots
        // and is not affected by the tail_order settings.
        if (f_device_name_print.exists()) {
            int centre = (c.getWidth() - bitmap_device_name_print.getWidth()) / 2;
            c.drawBitmap(bitmap_device_name_print, centre + 8,start_tail_position, null);
            start_tail_position = height_guard_sign + start_tail_position + 10;
        }

        // Moves the origin so the text layout draws at x = 20 and y = logo + QR + 40. The
        // height_fed and ±20 terms cancel out.
        c.translate(10 + 10, height_logo + 20 + height_fed - 20 + height_qrcode + 20 + 20);

        int postition = height_logo + 20 + height_fed - 20 + height_qrcode + 20 + 20;
        Log.d(TAG, "SIZE postition " + postition);
        myStaticLayout.draw(c);

        // The file name follows the same online/offline rule as set_btn_print_header, so a bill
        // saved here makes the reprint button possible the next time this screen is opened.
        File f = null;
        if (offline_iod_id.equals("")) {
            f = new File(PATH_QUADETIX_CARPARK + "/bill/" + iod_id + ".jpg");
        } else {
            f = new File(PATH_QUADETIX_CARPARK + "/bill/" + offline_iod_id + ".jpg");
        }

        try {
            f.createNewFile();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Compressed to JPEG at quality 100 in memory, then written in one go. An IOException
            // on the way shows the cancel dialog.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();

            if (f.exists() && f.isFile()) {
                // Only the process "6" and "8" branches call this method, so process is never "0"
                // here and the printer step always runs.
                if (!print.equals("1") || !process.equals("0")) {
                    // Uses the printer_mac field read at create time. An empty address opens
                    // Bluetooth printer setup. Otherwise the same brand table as elsewhere is
                    // used, with Print_Sunmi as the fallback.
                    if (printer_mac.equals("")) {
                        Toast.makeText(this, "ยังไม่ได้ติดตั้งบลูทูธพิมพ์", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(this, PrinterBTActivity.class);
                        editor.putString("go_to_showbill", "go_to_showbill");
                        editor.commit();
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    } else {
                        Intent intent;
                        if (PrinterBrand.equals("Goojprt_IposPrinter")) {
                            intent = new Intent(this, Print_GooJprt_IposPrinter.class);
                        } else if (PrinterBrand.equals("Goojprt_MTP-2")) {
                            intent = new Intent(this, Print_GooJprt_MTP2.class);
                        } else if (PrinterBrand.equals("Sunmi_InnerPrinter")) {
                            intent = new Intent(this, Print_Sunmi.class);
                        } else if (PrinterBrand.equals("Imin_InnerPrinter")) {
                            intent = new Intent(this, Print_Imin.class);
                        } else if (PrinterBrand.equals("Xprinter_Printer001")) {
                            intent = new Intent(this, Print_GooJprt_MTP2.class);
                        } else if (PrinterBrand.equals("Xprinter_USB-Printer001")) {
                            intent = new Intent(this, Print_Xprinter_USB_Printer001.class);
                        }else if (PrinterBrand.equals("Sunmi_CloudPrint_0051")) {
                            intent = new Intent(this, Print_Sunmi_Cloud.class);
                        } else {
                            intent = new Intent(this, Print_Sunmi.class);
                        }
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }
            } else {
                // Reached only when the bill file is missing or is not a regular file after the
                // write.
                popup_cancel("ไม่พบบิล\nโปรดยกเลิก");
            }

        } catch (IOException e) {
            popup_cancel(e + "\nโปรดยกเลิก\n\n");
        }
    }

    /**
     * Draws the remark text left-aligned on a 410 px strip with the same background resource, then
     * writes it to <carpark>/bill/remark.jpg. Write failures are only logged, which leaves the
     * file absent so the bill skips it.
     */
    private void create_remark_img(String text_remark) {
        File folder_Quadetix = new File(PATH_QUADETIX_CARPARK);
        folder_Quadetix.mkdirs();
        File folder_Quadetix_bill = new File(PATH_QUADETIX_CARPARK + "/bill");
        folder_Quadetix_bill.mkdirs();

        Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
        float spacingMultiplier = 1;
        float spacingAddition = 0;
        boolean includePadding = false;
        int mTextWidth = 410;

        TextPaint myTextPaint = new TextPaint();
        myTextPaint.setAntiAlias(true);

        Bitmap c_bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.i6);
        Bitmap.Config conf = c_bitmap.getConfig();

        Config config_bill = new Config(ShowCard.this);

        // Remarks longer than 200 characters, counting the heading added by the caller, use the
        // separate get_font_remark_more_than_200 size. Shorter ones use the bill-24 size.
        if (text_remark.length() > 200) {
            myTextPaint.setTextSize(config_bill.get_font_remark_more_than_200());
        } else {
            myTextPaint.setTextSize(config_bill.get_font_bill_24());
        }


        myTextPaint.setColor(0xFF000000);

        StaticLayout myStaticLayout = new StaticLayout(text_remark, myTextPaint, mTextWidth - 40, alignment, spacingMultiplier, spacingAddition, includePadding);

        // The strip is the wrapped text height plus 10 px, and the text is drawn 5 px in from the
        // left.
        Bitmap bmp = Bitmap.createBitmap(mTextWidth, (int) (myStaticLayout.getHeight()) + 10, conf);
        Canvas c = new Canvas(bmp);
        c.drawBitmap(c_bitmap, 0, 0, null);
        c.translate(5, 0);
        myStaticLayout.draw(c);

        File f = new File(PATH_QUADETIX_CARPARK + "/bill", "remark.jpg");

        try {
            f.createNewFile();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            Log.d("remark_img", e + "");
        }
    }

    /**
     * Encodes the entry ids and entry time as JSON in a QR image and writes it to
     * <carpark>/bill/qrcode.jpg, which create_bill_android then sizes and draws. fepro_id and
     * fepl_id are the vehicle-type id and the matched form field found there.
     */
    private void create_qrcode(String fepro_id, String fepl_id) {
        String in_datetime_show = "";
        // Date and time are joined with '*', for example "12-05-2020*08:30:15". Offline entries
        // get the +543 year first, giving "12-05-2563*08:30:15".
        if (offline_iod_id.equals("")) {
            in_datetime_show = in_date + "*" + in_time;
        } else {
            List<String> dateList = Arrays.asList(in_date.split("-"));
            int i = Integer.parseInt(dateList.get(2));
            if (Integer.parseInt(dateList.get(2)) < 2563) {
                i = Integer.parseInt(dateList.get(2)) + 543;
            }
            String in_date_show = dateList.get(0) + "-" + dateList.get(1) + "-" + i;
            in_datetime_show = in_date_show + "*" + in_time;
        }
        try {
            String json_text = "";

            // Both ids must be non-empty for fepro_id and fepl_id to be added. Otherwise the JSON
            // holds only iod_id, offline_iod_id and in_datetime.
            if (fepro_id.equals("") || fepl_id.equals("")) {
                json_text = new JSONObject()
                        .put("iod_id", iod_id)
                        .put("offline_iod_id", offline_iod_id)
                        .put("in_datetime", in_datetime_show)
                        .toString();
            } else {
                json_text = new JSONObject()
                        .put("iod_id", iod_id)
                        .put("offline_iod_id", offline_iod_id)
                        .put("in_datetime", in_datetime_show)
                        .put("fepro_id", fepro_id)
                        .put("fepl_id", fepl_id)
                        .toString();
            }

            // Built from the JSON text as a QR_CODE with 350 as the last argument. The bill reads
            // the size back from the saved bitmap, so only the saved image decides the space it
            // takes.
            QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(json_text,
                    null,
                    "TEXT_TYPE",
                    BarcodeFormat.QR_CODE.toString(),
                    350);

            // The folders are created here because the caller deleted qrcode.jpg without making
            // sure they exist.
            File folder_Quadetix = new File(PATH_QUADETIX_CARPARK);
            folder_Quadetix.mkdirs();
            File folder_Quadetix_bill = new File(PATH_QUADETIX_CARPARK + "/bill");
            folder_Quadetix_bill.mkdirs();

            Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
            File f = new File(PATH_QUADETIX_CARPARK + "/bill", "qrcode.jpg");
            f.createNewFile();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();

        } catch (Exception e) {
            // On any failure a non-cancelable error dialog is shown, and its confirm runs
            // cancel(). create_bill_android continues after this returns, so the bill is still
            // built and sent without a QR code.
            SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("ข้อผิดพลาด")
                    .setContentText("สร้าง QR CODE\nไม่สำเร็จ\nโปรดยกเลิก\n")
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


    /**
     * Writes <carpark>/bill/sign_stamp.jpg with centred text: two blank lines, a signature rule, a
     * label chosen by the code, then the host sign item from CRUD_txt.
     */
    private void create_sign_stamp_img(String sign_stamp) {
        File folder_Quadetix = new File(PATH_QUADETIX_CARPARK);
        folder_Quadetix.mkdirs();
        File folder_Quadetix_bill = new File(PATH_QUADETIX_CARPARK + "/bill");
        folder_Quadetix_bill.mkdirs();

        Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
        float spacingMultiplier = 1;
        float spacingAddition = 0;
        boolean includePadding = false;
        int mTextWidth = 410;

        TextPaint myTextPaint = new TextPaint();
        myTextPaint.setAntiAlias(true);

        Bitmap c_bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.i6);
        Bitmap.Config conf = c_bitmap.getConfig();


        Config config_bill = new Config(ShowCard.this);
        String text_sign = "";
        CRUD_txt c1 = new CRUD_txt(ShowCard.this);
        String sign_host_item = c1.read_sign_host_item();

        // Codes "0", "1" and "2" each choose a different label. Any other code leaves the text
        // empty, and the strip is still written.
        if (sign_stamp.equals("0")) {
            text_sign = "\n\n_________________________________\n" +
                    "ลายเซ็น/ตราประทับ\n" + sign_host_item;
        } else if (sign_stamp.equals("1")) {
            text_sign = "\n\n_________________________________\n" +
                    "ลายเซ็น\n" + sign_host_item;
        } else if (sign_stamp.equals("2")) {
            text_sign = "\n\n_________________________________\n" +
                    "ตราประทับ\n" + sign_host_item;
        }


        myTextPaint.setTextSize(config_bill.get_font_bill_24());
        myTextPaint.setColor(0xFF000000);

        StaticLayout myStaticLayout = new StaticLayout(text_sign, myTextPaint, mTextWidth - 40, alignment, spacingMultiplier, spacingAddition, includePadding);

        Bitmap bmp = Bitmap.createBitmap(mTextWidth, (int) (myStaticLayout.getHeight()) + 10, conf);
        Canvas c = new Canvas(bmp);
        c.drawBitmap(c_bitmap, 0, 0, null);
        c.translate(5, 0);
        myStaticLayout.draw(c);

        File f = new File(PATH_QUADETIX_CARPARK + "/bill", "sign_stamp.jpg");

        try {
            f.createNewFile();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            Log.d("sign_img", e + "");
        }
    }

    /**
     * Same strip layout as the sign stamp, with centred text of two blank lines, a signature rule
     * and the guard sign item from CRUD_txt, saved as guard_sign.jpg.
     */
    private void create_guard_sign_img() {
        File folder_Quadetix = new File(PATH_QUADETIX_CARPARK);
        folder_Quadetix.mkdirs();
        File folder_Quadetix_bill = new File(PATH_QUADETIX_CARPARK + "/bill");
        folder_Quadetix_bill.mkdirs();

        Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
        float spacingMultiplier = 1;
        float spacingAddition = 0;
        boolean includePadding = false;
        int mTextWidth = 410;

        TextPaint myTextPaint = new TextPaint();
        myTextPaint.setAntiAlias(true);

        Bitmap c_bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.i6);
        Bitmap.Config conf = c_bitmap.getConfig();


        Config config_bill = new Config(ShowCard.this);
        CRUD_txt c1 = new CRUD_txt(ShowCard.this);
        String guard_sign_item = c1.read_guard_sign_item();
        String text_sign = "\n\n_________________________________\n" +
                guard_sign_item;

        myTextPaint.setTextSize(config_bill.get_font_bill_24());
        myTextPaint.setColor(0xFF000000);

        StaticLayout myStaticLayout = new StaticLayout(text_sign, myTextPaint, mTextWidth - 40, alignment, spacingMultiplier, spacingAddition, includePadding);

        Bitmap bmp = Bitmap.createBitmap(mTextWidth, (int) (myStaticLayout.getHeight()) + 10, conf);
        Canvas c = new Canvas(bmp);
        c.drawBitmap(c_bitmap, 0, 0, null);
        c.translate(5, 0);
        myStaticLayout.draw(c);

        File f = new File(PATH_QUADETIX_CARPARK + "/bill", "guard_sign.jpg");

        try {
            f.createNewFile();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            Log.d("guard_sign", e + "");
        }
    }

    /**
     * Same as the guard strip but with the visitor sign item, saved as visitor_sign.jpg.
     */
    private void create_visitor_sign_img() {
        File folder_Quadetix = new File(PATH_QUADETIX_CARPARK);
        folder_Quadetix.mkdirs();
        File folder_Quadetix_bill = new File(PATH_QUADETIX_CARPARK + "/bill");
        folder_Quadetix_bill.mkdirs();

        Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
        float spacingMultiplier = 1;
        float spacingAddition = 0;
        boolean includePadding = false;
        int mTextWidth = 410;

        TextPaint myTextPaint = new TextPaint();
        myTextPaint.setAntiAlias(true);

        Bitmap c_bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.i6);
        Bitmap.Config conf = c_bitmap.getConfig();


        Config config_bill = new Config(ShowCard.this);
        CRUD_txt c1 = new CRUD_txt(ShowCard.this);
        String visitor_sign_item = c1.read_visitor_sign_item();
        String text_sign = "\n\n_________________________________\n" +
                visitor_sign_item;

        myTextPaint.setTextSize(config_bill.get_font_bill_24());
        myTextPaint.setColor(0xFF000000);

        StaticLayout myStaticLayout = new StaticLayout(text_sign, myTextPaint, mTextWidth - 40, alignment, spacingMultiplier, spacingAddition, includePadding);

        Bitmap bmp = Bitmap.createBitmap(mTextWidth, (int) (myStaticLayout.getHeight()) + 10, conf);
        Canvas c = new Canvas(bmp);
        c.drawBitmap(c_bitmap, 0, 0, null);
        c.translate(5, 0);
        myStaticLayout.draw(c);

        File f = new File(PATH_QUADETIX_CARPARK + "/bill", "visitor_sign.jpg");

        try {
            f.createNewFile();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            Log.d("sign_img", e + "");
        }
    }

    /**
     * Renders a blank line, a label and the CRUD_txt device name centred in a strip, saved as
     * device_name_print.jpg. create_bill_android draws it after all tail slots.
     */
    private void create_device_name_print_img() {
        File folder_Quadetix = new File(PATH_QUADETIX_CARPARK);
        folder_Quadetix.mkdirs();
        File folder_Quadetix_bill = new File(PATH_QUADETIX_CARPARK + "/bill");
        folder_Quadetix_bill.mkdirs();

        Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
        float spacingMultiplier = 1;
        float spacingAddition = 0;
        boolean includePadding = false;
        int mTextWidth = 410;

        TextPaint myTextPaint = new TextPaint();
        myTextPaint.setAntiAlias(true);

        Bitmap c_bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.i6);
        Bitmap.Config conf = c_bitmap.getConfig();


        Config config_bill = new Config(ShowCard.this);
        CRUD_txt c1 = new CRUD_txt(ShowCard.this);
        c1.read_visitor_sign_item();

        myTextPaint.setTextSize(config_bill.get_font_bill_24());
        myTextPaint.setColor(0xFF000000);
        CRUD_txt crud_txt = new CRUD_txt(ShowCard.this);
        String text_sign = "\nชื่ออุปกรณ์\n" + crud_txt.device_name();

        StaticLayout myStaticLayout = new StaticLayout(text_sign, myTextPaint, mTextWidth - 40, alignment, spacingMultiplier, spacingAddition, includePadding);

        Bitmap bmp = Bitmap.createBitmap(mTextWidth, (int) (myStaticLayout.getHeight()) + 10, conf);
        Canvas c = new Canvas(bmp);
        c.drawBitmap(c_bitmap, 0, 0, null);
        c.translate(5, 0);
        myStaticLayout.draw(c);

        File f = new File(PATH_QUADETIX_CARPARK + "/bill", "device_name_print.jpg");

        try {
            f.createNewFile();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            Log.d("device_name_print", e + "");
        }
    }
    /**
     * Non-cancelable error dialog with the given text. Its only way out is the confirm button,
     * which runs cancel() and then closes the dialog, so every error shown this way discards the
     * current entry.
     */
    private void popup_cancel(String text) {
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText("ข้อผิดพลาด")
                    .setContentText(text)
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
