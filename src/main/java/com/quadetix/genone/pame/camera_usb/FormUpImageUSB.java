/*
 * Runs one photo step of a multi-step form with an attached USB (UVC) camera, or lets the user
 * skip that step. onCreate checks that a camera whose product name matches the saved
 * "cam_product_name" is plugged in. It also reads the per-step lists from the launching Intent and
 * session values from default SharedPreferences, and wires UVCCameraHelper to the preview view and
 * the device listener. A successful capture, or a skip, appends one entry to each of the six
 * lists. On the last step the lists are flattened into JSON under "form_data" before moving on;
 * otherwise the "form" counter is advanced and Form is started with the lists. Cancelling either
 * writes a "98" record or deletes the offline temp folder.
 */
package com.quadetix.genone.pame.camera_usb;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.CRUD_txt;
import com.quadetix.genone.pame.Config;
import com.quadetix.genone.pame.FormData_edit;
import com.quadetix.genone.pame.Form_messgae;
import com.quadetix.genone.pame.HomeActivity;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.lib.usbcamera.utils.AbstractUVCCameraHandler;
import com.quadetix.genone.pame.lib.usbcamera.utils.UVCCameraHelper;
import com.quadetix.genone.pame.process_in.Form;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.Size;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.UVCCamera;
import com.serenegiant.usb.widget.CameraViewInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the CameraDialog parent through getUSBMonitor and onDialogResult, and the camera
 * view callback through the surface methods, which start and stop the preview.
 */
public class FormUpImageUSB extends AppCompatActivity implements CameraDialog.CameraDialogParent, CameraViewInterface.Callback {
    private static final String TAG = "FormUpImageUSB";
    /**
     * form_name, order, type and fepro_id come from Intent extras and describe this step; next and
     * next_by_skip append them to the lists. iod_id, print, process, place_name and in_datetime
     * are session values read from preferences.
     */
    String form_name, order, type, fepro_id,place_name,iod_id,print,process,in_datetime;
    /**
     * form is the current step number read from preferences, and form_count is the number of steps
     * passed by the caller; when they are equal, this is the last step.
     */
    int form_count,form;
    /**
     * Set on the first attach event so that a camera permission request is made at most once until
     * a detach clears it.
     */
    private boolean isRequest;
    /**
     * Tracks whether a preview is believed to be running; onConnectDev and the surface callbacks
     * read and update it so a preview is not started or stopped twice.
     */
    private boolean isPreview;
    private UVCCameraHelper mCameraHelper;
    private CameraViewInterface mUVCCameraView;
    private AlertDialog mDialog;
    Button btn_skip;
    private Button btn_take_photo,btn_open_camera;
    @BindView(R.id.toolbar)
    public Toolbar mToolbar;
    @BindView(R.id.camera_view)
    public View mTextureView;


    //มาจากหน้าฟอร์ม
    //รายการที่จะบันทึกเมื่อกดภาพสุดท้าย
    List<String> orderList_2 = new ArrayList<>();
    /**
     * The six lists are parallel: each finished step appends exactly one value to every list, so
     * index i in all of them describes the same step.
     */
    List<String> itemList_2 = new ArrayList<>();
    List<String> fepl_idList_2 = new ArrayList<>();
    List<String> dd_id_type_2 = new ArrayList<>();
    List<String> headerList_2 = new ArrayList<>();
    List<String> typeList_2 = new ArrayList<>();

    /**
     * prefs and editor are created in onCreate and created again in onAttachDev, and both are
     * shared by every method that reads or writes session state.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    /**
     * lock "1" marks this step as required (asterisk shown, skip button hidden). offline_iod_id
     * non-empty selects the offline folder layout for captures.
     */
    String lock, place_id,offline_iod_id;
    TextView header_type3,lock_type3;
    @BindView(R.id.seekbar_brightness)
    public SeekBar mSeekBrightness;
    @BindView(R.id.seekbar_contrast)
    public SeekBar mSeekContrast;
    @BindView(R.id.switch_rec_voice)
    public Switch mSwitchVoice;

    /**
     * The dialog can't be dismissed by touching outside it; its only way out is the confirm
     * button, which cancels back to the USB setting and finishes this activity.
     */
    private void show_popup_no_camera_usb() {
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("แจ้งเตือน")
                .setContentText("ไม่พบกล้องถ่ายรูป\nกรุณาตั้งค่ากล้องถ่ายรูป\n")
                .setConfirmText("OK")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        cancel_from_usb();
                        finish();
                    }
                });
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
    }

    /**
     * Online sessions, where offline_iod_id is empty, record code "98" and return to the USB
     * setting screen for this fepro_id. Offline sessions instead delete their temp folder through
     * cancel_offline.
     */
    private void cancel_from_usb() {
        CRUD_txt crud_txt_ad = new CRUD_txt(this);
        String offline_iod_id = prefs.getString("offline_iod_id", "");
        if (offline_iod_id.equals("") == true) {
            CRUD_txt crud_txt = new CRUD_txt(this);
            crud_txt.create_txt_data_back_to_setting_usb("98");
            crud_txt.BACK_TO_SET_USB("form", fepro_id);
        } else {
            cancel_offline(offline_iod_id);
        }
    }

    /**
     * The offline temp folder Quadetix_temp_in/<offline_iod_id> is removed before returning to the
     * USB setting. If deletion throws, the error is shown and no navigation happens.
     */
    private void cancel_offline(String offline_iod_id) {
        CRUD_txt crud_txt = new CRUD_txt(this);
        String ROOT_SD = crud_txt.getRoot_sd();
        File dir_delete = new File(ROOT_SD + "/Quadetix_temp_in/" + offline_iod_id);
        try {
            // A missing folder is not treated as an error, so navigation still happens when
            // nothing was ever captured offline.
            if (dir_delete.isDirectory()) {
                FileUtils.deleteDirectory(dir_delete);
            }
            crud_txt.BACK_TO_SET_USB("form", fepro_id);
        } catch (Exception e) {
            Log.d(TAG, "" + e);
            Toast.makeText(this, "" + e, Toast.LENGTH_SHORT).show();

        }
    }
    /**
     * Device events from UVCCameraHelper. Attach picks the saved camera and requests permission
     * for it, connect records the preview state, and detach closes the camera.
     */
    private UVCCameraHelper.OnMyDevConnectListener listener = new UVCCameraHelper.OnMyDevConnectListener() {

        @Override
        public void onAttachDev(UsbDevice device) {
            // Only the first attach while isRequest is false is handled. If no matching camera is
            // found, isRequest stays true, so later attaches are ignored until a detach resets it.
            if (!isRequest) {
                isRequest = true;
                if (mCameraHelper != null) {
                    prefs = PreferenceManager.getDefaultSharedPreferences(FormUpImageUSB.this);
                    editor = prefs.edit();
                    // The old index is removed first so that a stale value from an earlier session
                    // is never used for the permission request.
                    editor.remove("index").commit();
                    UsbManager usbManager = (UsbManager) getApplicationContext().getSystemService(Context.USB_SERVICE);
                    HashMap<String, UsbDevice> usbDevices = usbManager.getDeviceList();
                    Collection<UsbDevice> devices = usbDevices.values();
                    UsbDevice usbs[] = devices.toArray(new UsbDevice[0]);

                    //เช็กก่อนว่าต่อกล้องซ้ำ
                    String cam_product_name = prefs.getString("cam_product_name", "");
                    // A device matches when its lower-cased product name contains "camera",
                    // "video" or "webcam" and its original name equals the saved one exactly. With
                    // devices [hub, "USB Camera", "USB Camera"] and "USB Camera" saved, found is 2
                    // and foundIndex is 2, the last match.
                    int found = 0;
                    int foundIndex = 0;
                    for (int i = 0; i < usbs.length; i++) {
                        if (usbs[i].getProductName() != null) {
                            String product_name = usbs[i].getProductName().toLowerCase();

                            if (product_name.contains("camera") || product_name.contains("video") || product_name.contains("webcam")) {

                                if (usbs[i].getProductName().equals(cam_product_name)) {
                                    found++;
                                    foundIndex = i;
                                }
                            }
                        }
                    }

                    // foundIndex is the position in the array built from UsbManager's device map.
                    // It is committed to preferences, read back, and passed to requestPermission,
                    // so the value read always equals foundIndex.
                    if (found > 0) {
                        editor.putInt("index", foundIndex);
                        editor.commit();
                        int index = prefs.getInt("index", 0);
                        mCameraHelper.requestPermission(index);
                    }

                }
            }
        }

        @Override
        public void onDettachDev(UsbDevice device) {
            // Acts only when a request was made on attach. It resets the flag so the next attach
            // can request again, and closes the camera.
            if (isRequest) {
                isRequest = false;
                mCameraHelper.closeCamera();
                showShortMsg(device.getDeviceName() + " is out");
            }
        }

        @Override
        public void onConnectDev(UsbDevice device, boolean isConnected) {
            String TAG_F = "onConnectDev";
            Log.d(TAG_F, device.getDeviceName());
            // A failed connection leaves isPreview false, so onSurfaceCreated may still try to
            // start a preview later.
            if (!isConnected) {
                showShortMsg("fail to connect,please check resolution params");
                isPreview = false;
            } else {
                isPreview = true;
                showShortMsg("connecting");
                // initialize seekbar
                // need to wait uvc camera initialized
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Looper.prepare();
                        if(mCameraHelper != null && mCameraHelper.isCameraOpened()) {
                            Log.d(TAG_progress, "mCameraHelper.getModelValue MODE_BRIGHTNESS " + mCameraHelper.getModelValue(UVCCamera.PU_BRIGHTNESS));

                            mSeekBrightness.setProgress(50);
                            mSeekContrast.setProgress(50);
                        }

                        Looper.myLooper().quitSafely();
                        Looper.loop();
                    }
                }).start();
            }
        }

        @Override
        public void onDisConnectDev(UsbDevice device) {
            showShortMsg("disconnecting");
        }
    };

    /**
     * Both paths are filled in onCreate from CRUD_txt. ROOT_SD is the base for the online and
     * offline image folders used in the capture handler.
     */
    String ROOT_SD;
    String PATH_QUADETIX_CARPARK;
    private static final String TAG_progress = "TAG_progress";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call and before ButterKnife binds the
        // annotated fields.
        setContentView(R.layout.activity_form_up_image_usb);

        CRUD_txt crud_txt = new CRUD_txt(this);
        ROOT_SD = crud_txt.getRoot_sd();
        PATH_QUADETIX_CARPARK = crud_txt.getPath_Quadetix_carpark();


        // The back arrow and the back text both run cancel, the same path as the system back
        // button.
        ImageView img_navigate_before = (ImageView) findViewById(R.id.img_navigate_before);
        img_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                cancel();
            }
        });
        TextView text_navigate_before = (TextView) findViewById(R.id.text_navigate_before);
        text_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                cancel();
            }
        });
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();


        //เช็กก่อนว่าต่อกล้องหรือยัง
        UsbManager usbManager = (UsbManager) getApplicationContext().getSystemService(Context.USB_SERVICE);
        HashMap <String, UsbDevice> usbDevices = usbManager.getDeviceList();
        Collection<UsbDevice> devices = usbDevices.values();
        UsbDevice usbs[] = devices.toArray(new UsbDevice[0]);

        //เช็กก่อนว่าต่อกล้องซ้ำ
        String cam_product_name = prefs.getString("cam_product_name", "");




        // The same product-name match as in onAttachDev, but only counted. Showing the dialog does
        // not stop onCreate, so the rest of setup still runs behind it.
        int found = 0;
        for (int i = 0; i < usbs.length; i++) {
            if (usbs[i].getProductName()!=null) {
                String product_name = usbs[i].getProductName().toLowerCase();

                if (product_name.contains("camera") || product_name.contains("video") || product_name.contains("webcam")) {


                    if (usbs[i].getProductName().equals(cam_product_name)) {
                        found++;
                    }
                }
            }
        }

        if (found == 0) {
            show_popup_no_camera_usb();
        }



        btn_skip = (Button) findViewById(R.id.btn_skip);
        iod_id = prefs.getString("iod_id", "");

        // These lists replace the empty initial ones with the values gathered by earlier steps,
        // which this step then extends by one entry.
        itemList_2 = getIntent().getStringArrayListExtra("itemList_2");//ItemsList บันทึกค่าออกฟอร์ม ที่วนลูปมา
        fepl_idList_2 = getIntent().getStringArrayListExtra("fepl_idList_2");//ItemsList fepl id ทั้้งหมด
        dd_id_type_2 = getIntent().getStringArrayListExtra("dd_id_type_2");//ItemsList รายการทั้งหมด
        orderList_2 = getIntent().getStringArrayListExtra("orderList_2");//ItemsList ลำดับฟอร์มทั้งหมด
        headerList_2 = getIntent().getStringArrayListExtra("headerList_2");//ItemsList ชื่อฟอร์มทั้งหมด
        typeList_2 = getIntent().getStringArrayListExtra("typeList_2");//ItemsList รายการทั้งหมด

        lock = getIntent().getStringExtra("lock");//เพื่อรู้ว่าฟอร์มนี้ ดีดได้ ดีดไม่ได้ 0=ดีดได้ 1=ดีดไม่ได้



        // Example header: form 3 and form_name "Plate" produce "3.Plate".
        form = prefs.getInt("form",0);

        iod_id = prefs.getString("iod_id", "");
        process = prefs.getString("process", "");
        place_id = prefs.getString("place_id", "");
        place_name = prefs.getString("place_name", "");
        print = prefs.getString("print", "");
        in_datetime = prefs.getString("in_datetime", "");
        offline_iod_id = prefs.getString("offline_iod_id", "");

        form_name = getIntent().getStringExtra("form_name");
        form_count = getIntent().getIntExtra("form_count", 0);

        order = getIntent().getStringExtra("order");
        type = getIntent().getStringExtra("type");
        fepro_id = getIntent().getStringExtra("fepro_id");
        for (int i = 0; i < itemList_2.size(); i++) {
        }

        header_type3 = (TextView) findViewById(R.id.header_type3);
        header_type3.setText(form + "." + form_name);

        lock_type3 = (TextView) findViewById(R.id.lock_type3);
        // lock must be present in the Intent, since equals is called on it directly.
        if (lock.equals("1")) {
            lock_type3.setText(" *");
            btn_skip.setVisibility(View.GONE);
        } else {
            lock_type3.setText("");
            btn_skip.setVisibility(View.VISIBLE);
        }

        // Skipping only works once the helper exists. Releasing it first frees the camera before
        // the next screen starts.
        btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCameraHelper != null) {

                    mCameraHelper.release();
                    next_by_skip();
                }

            }
        });
        btn_take_photo = (Button)findViewById(R.id.btn_take_photo);
        btn_open_camera = (Button)findViewById(R.id.btn_open_camera);
        // Re-applies the 640x480 resolution that the helper was created with.
        btn_open_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    mCameraHelper.updateResolution(640, 480);


            }
        });

        // Binding must come before initView and before mTextureView is cast below, because both
        // use the ButterKnife fields.
        ButterKnife.bind(this);
        initView();

        // step.1 initialize UVCCameraHelper
        mUVCCameraView = (CameraViewInterface) mTextureView;
        mUVCCameraView.setCallback(this);
        int width = 640;
        int height = 480;
        // The helper is set up for 640x480 with MJPEG frames. initUSBMonitor joins it to the view
        // and the device listener before onStart calls registerUSB.
        mCameraHelper = UVCCameraHelper.getInstance(this,width,height);
        mCameraHelper.setDefaultFrameFormat(UVCCameraHelper.FRAME_FORMAT_MJPEG);
        Log.d(TAG,"getUSBMonitor "+getUSBMonitor());
        mCameraHelper.initUSBMonitor(this,mUVCCameraView,listener);

        // Preview frames are only logged by their byte length; they are not stored.
        mCameraHelper.setOnPreviewFrameListener(new AbstractUVCCameraHandler.OnPreViewResultListener() {
            @Override
            public void onPreviewResult(byte[] nv21Yuv) {
                Log.d(TAG, "onPreviewResult: " + nv21Yuv.length);
            }
        });



        // Captures a photo into the session's folder, then moves on through next once the file
        // exists.
        btn_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored until the camera is open.
                if(mCameraHelper != null && mCameraHelper.isCameraOpened()) {
                    CRUD_txt crud = new CRUD_txt(FormUpImageUSB.this);
                    String root_sd = ROOT_SD;
                    String picPath = PATH_QUADETIX_CARPARK+"/images/" + System.currentTimeMillis()+ ".jpg";
                    Log.d(TAG, "picPath " + picPath);

                    String imgname = null;
                    File photoFile = null;
                    // Online images go to <root>/Quadetix_in/<iod_id>/. Offline images go to
                    // <root>/Quadetix_temp_in/<offline_iod_id>/. Either way the file name is
                    // <id>_<millis>.jpg, for example A12_1234567890123.jpg.
                    if (offline_iod_id.equals("")) {
                        File Quadetix_in = new File(root_sd + "/Quadetix_in");
                        if (!Quadetix_in.exists()) {
                            Quadetix_in.mkdirs();
                        }
                        File Quadetix_in_iod_id = new File(root_sd + "/Quadetix_in/" + iod_id);
                        if (!Quadetix_in_iod_id.exists()) {
                            Quadetix_in_iod_id.mkdirs();
                        }




                        // Without an iod_id there is no valid online file name. An error dialog
                        // leads back home and the early return skips the capture.
                        if (iod_id.equals("")) {
                            final SweetAlertDialog pDialog = new SweetAlertDialog(FormUpImageUSB.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText("เกิดข้อผิดพลาดของระบบ\nโปรดทำรายการใหม่")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            pDialog.dismiss();
                                            CRUD_txt crud_txt = new CRUD_txt(FormUpImageUSB.this);
                                            crud_txt.BACK_TO_HOME();
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();
                            // no file to capture into without an iod_id
                            return;

                        } else {



                            //สร้างรูปภาพ
                            imgname = iod_id + "_" + String.valueOf(Calendar.getInstance().getTimeInMillis()) + ".jpg";
                            photoFile = new File(Quadetix_in_iod_id, imgname);




                        }
                    } else {
                        // mkdirs does nothing when the folder already exists, so no exists check
                        // is needed on this path.
                        File Quadetix_temp_in = new File(root_sd + "/Quadetix_temp_in");
                        Quadetix_temp_in.mkdirs();
                        File Quadetix_temp_in_offline_iod_id = new File(root_sd + "/Quadetix_temp_in/" + offline_iod_id);
                        Quadetix_temp_in_offline_iod_id.mkdirs();



                        //สร้างรูปภาพ
                        imgname = offline_iod_id + "_" + String.valueOf(Calendar.getInstance().getTimeInMillis()) + ".jpg";
                        photoFile = new File(Quadetix_temp_in_offline_iod_id, imgname);

                    }
                    // Final copies are needed because the capture callback is an anonymous class
                    // that runs after the click handler returns.
                    final  File finalF = photoFile;
                    final  String finalImgname = imgname;
                    Log.d("FormUpImageUSB",finalF.getPath());
                    // Only the bare file name is handed on, because next builds the stored path
                    // itself from iod_id or offline_iod_id.
                    mCameraHelper.capturePicture(finalF.getPath(), new AbstractUVCCameraHandler.OnCaptureListener() {
                        @Override
                        public void onCaptureResult(String picPath) {
                            // If the file was not written, nothing happens and the user stays on
                            // this screen to try again.
                            if (finalF.exists()) {
                                mCameraHelper.release();
                                next(finalImgname);
                            }
                        }
                    });
                }
            }
        });

    }//end oncreate


    /**
     * Handles a skipped step. It appends an empty item with type "0" and otherwise follows the
     * same save-or-continue logic as next.
     */
    private void next_by_skip() {
        itemList_2.add("");
        fepl_idList_2.add(fepro_id);
        dd_id_type_2.add("0");
        orderList_2.add(order);
        headerList_2.add(form_name);
        typeList_2.add(type);
        // Example: with form_count 4, form 4 saves and leaves, while form 2 stores 3 and opens
        // Form for the next step.
        if (form_count == form) {
            //บันทึกข้อมูลลง JSON
            JSONObject jsonObject = new JSONObject();
            // The lists are flattened into indexed keys. With two steps the JSON holds listsize 2,
            // itemList_2[0], itemList_2[1], and the same for the other lists, plus the session
            // fields. One entry was just appended, so the loop always runs at least once and the
            // scalar fields are always written.
            for (int i = 0; i < itemList_2.size(); i++) {
                try {
                    jsonObject.put("listsize", itemList_2.size());
                    jsonObject.put("itemList_2[" + i + "]", itemList_2.get(i));
                    jsonObject.put("fepl_idList_2[" + i + "]", fepl_idList_2.get(i));
                    jsonObject.put("dd_id_type_2[" + i + "]", dd_id_type_2.get(i));
                    jsonObject.put("orderList_2[" + i + "]", orderList_2.get(i));
                    jsonObject.put("headerList_2[" + i + "]", headerList_2.get(i));
                    jsonObject.put("typeList_2[" + i + "]", typeList_2.get(i));
                    jsonObject.put("iod_id", iod_id);

                    jsonObject.put("place_id", place_id);
                    jsonObject.put("in_datetime", in_datetime);

                    jsonObject.put("print", print);
                    jsonObject.put("process", process);
                    // The printer brand from Config is stored with the form data and is rewritten
                    // with the same value on every iteration.
                    Config config = new Config(this);
                    String PrinterBrand = config.getPrinterBrand(this);
                    jsonObject.put("printer_brand", PrinterBrand);



                } catch (JSONException e) {

                }
            }
            Log.d(TAG, "next");
            Log.d(TAG, "" + jsonObject);
            Log.d("LOL", "" + jsonObject);
            String offline_iod_id = prefs.getString("offline_iod_id", "");
            Log.d(TAG, offline_iod_id + " offline_iod_id");


            // The JSON is stored as its string form and replaces any earlier form_data.
            editor.remove("form_data").commit();
            editor.putString("form_data", "" + jsonObject);
            editor.commit();

            //เช็กว่ามีข้อมูล fepl_type_card ไหม
            CRUD_txt c = new CRUD_txt(this);
            c.insert_type_card_txt();
            c.insert_type_card_form_data_session();
            Intent intent = null;

            CRUD_txt c_message = new CRUD_txt(this);
            // read_home yields "error", "not_found" or JSON text. Only parsed JSON with message
            // "1" and no enabled entry of type "5" in form_event_place leads to Form_messgae.
            // Every other case, including a parse failure, leads to FormData_edit.
            String config_message = c_message.read_home();

            if (config_message.equals("error")) {
                intent = new Intent(this, FormData_edit.class);
            } else if (config_message.equals("not_found")) {
                intent = new Intent(this, FormData_edit.class);
            } else {

                try {
                    JSONObject jsonObject_message = new JSONObject(config_message);
                    // Concatenating with "" lets a numeric 1 and a string "1" both match the check
                    // below.
                    String message = "" + jsonObject_message.get("message");

                    //ถ้าไม่มีการขึ้นข้อความเรียก FormData_edit
                    JSONArray form_event_place = jsonObject_message.getJSONArray("form_event_place");
                    int found = 0;
                    for (int i = 0; i < form_event_place.length(); i++) {
                        String type = form_event_place.getJSONObject(i).getString("type");
                        String enable_disable = form_event_place.getJSONObject(i).getString("enable_disable");// 0=disable 1=enable
                        Log.d("form_event_place", "type=" + type + ", enable_disable=" + enable_disable);
                        // Example: entries [{type "5", enable_disable "0"}] leave found at 0, so a
                        // message of "1" still opens Form_messgae.
                        if (type.equals("5") && enable_disable.equals("1")) {
                            found++;
                        }

                    }
                    if (message.equals("1") && found == 0) {
                        intent = new Intent(this, Form_messgae.class);
                    } else {
                        intent = new Intent(this, FormData_edit.class);
                    }

                } catch (Exception e) {
                    Toast.makeText(this, "e " + e, Toast.LENGTH_SHORT).show();
                    intent = new Intent(this, FormData_edit.class);
                }
            }


            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            // The advanced counter is committed to preferences because onCreate reads "form" from
            // there when this activity opens for the next step.
            form++;
            editor = prefs.edit();
            editor.remove("form").commit();
            editor.putInt("form",form).commit();


            Intent intent = new Intent(this, Form.class);

            // The casts hold because the lists are either the ArrayLists from the Intent or the
            // ArrayList initial values.
            intent.putStringArrayListExtra("itemList_2", (ArrayList<String>) itemList_2);
            intent.putStringArrayListExtra("fepl_idList_2", (ArrayList<String>) fepl_idList_2);
            intent.putStringArrayListExtra("dd_id_type_2", (ArrayList<String>) dd_id_type_2);
            intent.putStringArrayListExtra("orderList_2", (ArrayList<String>) orderList_2);
            intent.putStringArrayListExtra("typeList_2", (ArrayList<String>) typeList_2);
            intent.putStringArrayListExtra("headerList_2", (ArrayList<String>) headerList_2);
            // Marks for the Form screen that it was opened from this photo step.
            intent.putExtra("formuploadimage","formuploadimage");
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * Records a captured photo as this step's item. Online sessions store the path
     * "img/<iod_id>/fed/<name>", for example "img/A12/fed/A12_1234567890123.jpg"; offline sessions
     * store only the file name.
     */
    private void next(String imgname) {
        String TAG_F = "next";
        String name_img="";

        String offline_iod_id = prefs.getString("offline_iod_id", "");
        Log.d(TAG, offline_iod_id + " offline_iod_id");
        if (offline_iod_id.equals("")) {
            name_img = "img/"+iod_id+"/fed/"+imgname;
        }else{
            name_img = imgname;
        }
        itemList_2.add(name_img);
        fepl_idList_2.add(fepro_id);
        dd_id_type_2.add("0");
        orderList_2.add(order);
        headerList_2.add(form_name);
        typeList_2.add(type);
        // The last-step handling is the same as in next_by_skip, except that this activity is
        // finished after the next screen starts.
        if (form_count == form) {
            //บันทึกข้อมูลลง JSON
            JSONObject jsonObject = new JSONObject();
            for (int i = 0; i < itemList_2.size(); i++) {
                try {
                    jsonObject.put("listsize", itemList_2.size());
                    jsonObject.put("itemList_2[" + i + "]", itemList_2.get(i));
                    jsonObject.put("fepl_idList_2[" + i + "]", fepl_idList_2.get(i));
                    jsonObject.put("dd_id_type_2[" + i + "]", dd_id_type_2.get(i));
                    jsonObject.put("orderList_2[" + i + "]", orderList_2.get(i));
                    jsonObject.put("headerList_2[" + i + "]", headerList_2.get(i));
                    jsonObject.put("typeList_2[" + i + "]", typeList_2.get(i));
                    jsonObject.put("iod_id", iod_id);

                    jsonObject.put("place_id", place_id);
                    jsonObject.put("in_datetime", in_datetime);

                    jsonObject.put("print", print);
                    jsonObject.put("process", process);
                    Config config = new Config(this);
                    String PrinterBrand = config.getPrinterBrand(this);
                    jsonObject.put("printer_brand", PrinterBrand);


                } catch (JSONException e) {

                }
            }
            Log.d(TAG, "next");
            Log.d(TAG, "" + jsonObject);
            offline_iod_id = prefs.getString("offline_iod_id", "");
            Log.d(TAG, offline_iod_id + " offline_iod_id");


            editor.remove("form_data").commit();
            editor.putString("form_data", "" + jsonObject);
            editor.commit();

            //เช็กว่ามีข้อมูล fepl_type_card ไหม
            CRUD_txt c = new CRUD_txt(this);
            c.insert_type_card_txt();
            c.insert_type_card_form_data_session();

            // Chooses the next screen by the same read_home rules as next_by_skip.
            Intent intent = null;
                Log.d(TAG_F, "intent FormData_edit");
                CRUD_txt c_message = new CRUD_txt(this);
                String config_message = c_message.read_home();

                if (config_message.equals("error")) {
                    intent = new Intent(this, FormData_edit.class);
                } else if (config_message.equals("not_found")) {
                    intent = new Intent(this, FormData_edit.class);
                } else {

                    try {
                        JSONObject jsonObject_message = new JSONObject(config_message);
                        String message = "" + jsonObject_message.get("message");

                        //ถ้าไม่มีการขึ้นข้อความเรียก FormData_edit
                        JSONArray form_event_place = jsonObject_message.getJSONArray("form_event_place");
                        int found = 0;
                        for (int i = 0; i < form_event_place.length(); i++) {
                            String type = form_event_place.getJSONObject(i).getString("type");
                            String enable_disable = form_event_place.getJSONObject(i).getString("enable_disable");// 0=disable 1=enable
                            Log.d("form_event_place", "type=" + type + ", enable_disable=" + enable_disable);
                            if (type.equals("5") && enable_disable.equals("1")) {
                                found++;
                            }

                        }
                        if (message.equals("1") && found == 0) {
                            intent = new Intent(this, Form_messgae.class);
                        } else {
                            intent = new Intent(this, FormData_edit.class);
                        }

                    } catch (Exception e) {
                        Toast.makeText(this, "e " + e, Toast.LENGTH_SHORT).show();
                        intent = new Intent(this, FormData_edit.class);
                    }
                }


            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();

        } else {
            // Not the last step: the counter is persisted and the lists, now one entry longer, go
            // back to Form.
            form++;
            editor = prefs.edit();
            editor.remove("form").commit();
            editor.putInt("form",form).commit();
            Log.d(TAG_F, "intent Form");
            Intent intent = new Intent(this, Form.class);

            intent.putStringArrayListExtra("itemList_2", (ArrayList<String>) itemList_2);
            intent.putStringArrayListExtra("fepl_idList_2", (ArrayList<String>) fepl_idList_2);
            intent.putStringArrayListExtra("dd_id_type_2", (ArrayList<String>) dd_id_type_2);
            intent.putStringArrayListExtra("orderList_2", (ArrayList<String>) orderList_2);
            intent.putStringArrayListExtra("headerList_2", (ArrayList<String>) headerList_2);
            intent.putStringArrayListExtra("typeList_2", (ArrayList<String>) typeList_2);
            intent.putExtra("formuploadimage","formuploadimage");
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * Online sessions only write the "98" record and don't navigate here. Offline sessions delete
     * the temp folder and go home.
     */
    private void cancel() {
        CRUD_txt crud_txt_ad = new CRUD_txt(this);
        String offline_iod_id = prefs.getString("offline_iod_id", "");
        if (offline_iod_id.equals("") == true) {
            crud_txt_ad.create_txt_data("98");
        } else {
            cancel_offline(crud_txt_ad, offline_iod_id);
        }
    }

    /**
     * Unlike the one-argument overload, this one goes home whether or not the deletion throws. The
     * error is only logged.
     */
    private void cancel_offline(CRUD_txt crud, String offline_iod_id) {
        String ROOT_SD = crud.getRoot_sd();
        File dir_delete = new File(ROOT_SD + "/Quadetix_temp_in/" + offline_iod_id);

        try {
            if (dir_delete.isDirectory()) {
                FileUtils.deleteDirectory(dir_delete);

            }
            BACK_TO_HOME();
        } catch (Exception e) {
            Log.d(TAG, "" + e);

            BACK_TO_HOME();
        }


    }

    /**
     * setFlags replaces the CLEAR_TOP flag added by addFlags, so the launch uses NEW_TASK and
     * CLEAR_TASK, which leaves HomeActivity as the only screen in the task.
     */
    private void BACK_TO_HOME() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left);
        finish();

    }

    /**
     * Shows an error that the user can only confirm; confirming just closes the dialog.
     */
    private void popup_error(String msg) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText("ข้อผิดพลาด")
                .setContentText(msg)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        pDialog.dismiss();
                    }
                })
                .setCancelable(false);
        pDialog.show();
    }

    /**
     * Confirming this error runs cancel, the same path as pressing back.
     */
    private void popup_not_found_camera(String msg) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText("ข้อผิดพลาด")
                .setContentText(msg)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        cancel();
                    }
                })
                .setCancelable(false);
        pDialog.show();
    }

    /**
     * Confirming this notice closes the dialog and finishes the activity.
     */
    private void popup_success(String msg) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE);
        pDialog.setTitleText("แจ้งให้ทราบ")
                .setContentText(msg)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        pDialog.dismiss();
                        finish();
                    }
                })
                .setCancelable(false);
        pDialog.show();
    }

    /**
     * Picks the preview size with the largest area; on a tie the earlier size is kept. For
     * [640x480, 1280x720], the areas 307200 and 921600 select 1280x720. It does nothing when the
     * camera is closed or reports no sizes.
     */
    private void getMAX_resolution() {
        if (mCameraHelper == null || !mCameraHelper.isCameraOpened()) {
        } else {
            List<Size> list = mCameraHelper.getSupportedPreviewSizes();
            if (list != null && list.size() > 0) {
                Size bestSize = list.get(0);
                for (int i = 1; i < list.size(); i++) {
                    if ((list.get(i).width * list.get(i).height) > (bestSize.width * bestSize.height)) {
                        bestSize = list.get(i);
                    }
                }
                Log.d(TAG, "onSurfaceCreated bestSize " + bestSize.width + ", " + bestSize.height);

                mCameraHelper.updateResolution(bestSize.width, bestSize.height);
            }
        }
    }



    @Override
    public void onBackPressed() {
        // cancel runs first, and the default back handling then finishes the activity.
        cancel();
        super.onBackPressed();
    }

    /**
     * Both seek bars range from 0 to 100 and are forwarded to the camera only while it is open.
     */
    private void initView() {
        setSupportActionBar(mToolbar);

        mSeekBrightness.setMax(100);
        mSeekBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if(mCameraHelper != null && mCameraHelper.isCameraOpened()) {
                    Log.d(TAG_progress, "progress " + progress);
                    mCameraHelper.setModelValue(UVCCamera.PU_BRIGHTNESS, progress);
                    // Any real change of brightness progress while the camera is open also shows
                    // the capture and resolution buttons. The reset to 50 after connecting does
                    // this only if the value actually changes.
                    btn_take_photo.setVisibility(View.VISIBLE);
                    btn_open_camera.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mSeekContrast.setMax(100);
        mSeekContrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(mCameraHelper != null && mCameraHelper.isCameraOpened()) {
                    mCameraHelper.setModelValue(UVCCamera.PU_CONTRAST, progress);

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });




    }

    @Override
    protected void onStart() {
        // step.2 register USB event broadcast
        Log.d(TAG,"onStart");
        super.onStart();
        // registerUSB is called on every start; the helper was set up in onCreate, which always
        // runs first.
        if (mCameraHelper != null) {
            Log.d(TAG,"onStart "+mCameraHelper);
            mCameraHelper.registerUSB();
        }
    }

    @Override
    protected void onStop() {
        Log.d(TAG,"onStop");
        super.onStop();
    }

    /**
     * Builds "WxH" strings such as "640x480" and skips null sizes. It returns null, not an empty
     * list, when the camera reports no sizes.
     */
    private List<String> getResolutionList() {
        List<Size> list = mCameraHelper.getSupportedPreviewSizes();
        List<String> resolutions = null;
        if (list != null && list.size() != 0) {
            resolutions = new ArrayList<>();
            for (Size size : list) {
                if (size != null) {
                    resolutions.add(size.width + "x" + size.height);
                }
            }
        }
        return resolutions;
    }

    @Override
    protected void onDestroy() {
        // step.4 release uvc camera resources
        com.jiangdg.usbcamera.utils.FileUtils.releaseFile();
        // The helper may already have been released by skip or capture before the activity is
        // destroyed.
        if (mCameraHelper != null) {
            mCameraHelper.release();
        }
        super.onDestroy();
    }

    private void showShortMsg(String msg) {
    }

    @Override
    public USBMonitor getUSBMonitor() {
        // CameraDialog uses this to reach the helper's USBMonitor, so mCameraHelper must already
        // exist when it is called.
        return mCameraHelper.getUSBMonitor();
    }

    @Override
    public void onDialogResult(boolean canceled) {
        if (canceled) {
            showShortMsg("取消操作");
        }
    }

    public boolean isCameraOpened() {
        return mCameraHelper.isCameraOpened();
    }

    @Override
    public void onSurfaceCreated(CameraViewInterface view, Surface surface) {
        // The preview starts only if it isn't already running and the camera is open; the flag
        // stops a second start when the surface is recreated.
        if (!isPreview && mCameraHelper.isCameraOpened()) {
            mCameraHelper.startPreview(mUVCCameraView);
            isPreview = true;
        }
    }



    @Override
    public void onSurfaceChanged(CameraViewInterface view, Surface surface, int width, int height) {

    }

    @Override
    public void onSurfaceDestroy(CameraViewInterface view, Surface surface) {
        // Mirrors onSurfaceCreated: the preview is stopped only when it is running and the camera
        // is still open.
        if (isPreview && mCameraHelper.isCameraOpened()) {
            mCameraHelper.stopPreview();
            isPreview = false;
        }
    }

}
