/*
 * Finds a USB camera whose product name matches the saved "product_name" preference, opens it at
 * 640x480 with MJPEG frames, confirms it with a test capture, and registers it with the server and
 * in local config files. USB events handled by the listener field drive the flow: onAttachDev
 * searches for the device and asks for permission, onConnectDev resets the sliders from a worker
 * thread, and a brightness change reveals the photo and open buttons. Pressing the photo button
 * captures a picture, deletes it, picks the largest preview size and calls one of three Retrofit
 * endpoints, chosen by the "page_set_usb" preference. A "1" reply writes <product_name>.txt and
 * refreshes CRUD_txt records before a success dialog. The prefs field and the isRequest and
 * isPreview flags carry state between these callbacks.
 */
package com.quadetix.genone.pame.lib.usbcamera.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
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

import com.google.gson.Gson;
import com.quadetix.genone.pame.AndroidInfo;
import com.quadetix.genone.pame.ApiInterface;
import com.quadetix.genone.pame.CRUD_txt;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.RetrofitManager;
import com.quadetix.genone.pame.lib.usbcamera.utils.AbstractUVCCameraHandler;
import com.quadetix.genone.pame.lib.usbcamera.utils.UVCCameraHelper;
import com.quadetix.genone.pame.model.CameraUSB;
import com.jiangdg.usbcamera.utils.FileUtils;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.Size;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.widget.CameraViewInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Serves as the camera dialog's parent by handing out the helper's USBMonitor, and as the view
 * callback so preview starts and stops with the preview surface.
 */
public class set_camera_usb_not_connect extends AppCompatActivity implements CameraDialog.CameraDialogParent, CameraViewInterface.Callback {
    private static final String TAG = "Debug";
    private static final String TAG_progress = "TAG_progress" ;

    /**
     * Bound by ButterKnife in onCreate and cast to CameraViewInterface there, so the view behind
     * R.id.camera_view must implement that interface.
     */
    @BindView(R.id.camera_view)
    public View mTextureView;

    @BindView(R.id.toolbar)
    public Toolbar mToolbar;

    @BindView(R.id.seekbar_brightness)
    public SeekBar mSeekBrightness;

    @BindView(R.id.seekbar_contrast)
    public SeekBar mSeekContrast;

    @BindView(R.id.switch_rec_voice)
    public Switch mSwitchVoice;

    private CameraViewInterface mUVCCameraView;
    private AlertDialog mDialog;
    /**
     * Set by the first handled attach and cleared on detach, so only one attach at a time runs the
     * device search and permission request; later attaches are ignored until a detach arrives.
     */
    private boolean isRequest;
    /**
     * Written by onConnectDev and by the surface callbacks alike, so a surface created after a
     * successful connect finds it true and does not start preview itself.
     */
    private boolean isPreview;
    private Button btn_take_photo;
    private Button btn_open_camera;
    private UVCCameraHelper mCameraHelper;

    /**
     * Default shared preferences, reassigned in onAttachDev; the preference reads below all go
     * through this field.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usbcamera);

        ImageView img_navigate_before = findViewById(R.id.img_navigate_before);
        img_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        TextView text_navigate_before = findViewById(R.id.text_navigate_before);
        text_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // product_name is read once here and captured by the take-photo listener, so a later
        // change to the preference does not reach takePhoto for this activity instance.
        prefs = PreferenceManager.getDefaultSharedPreferences(set_camera_usb_not_connect.this);
        editor = prefs.edit();
        String product_name = prefs.getString("product_name", "");

        btn_take_photo = findViewById(R.id.btn_take_photo);
        btn_open_camera = findViewById(R.id.btn_open_camera);
        // Binding has to run before initView and before the cast of mTextureView, because both use
        // the @BindView fields.
        ButterKnife.bind(this);
        initView();

        mUVCCameraView = (CameraViewInterface) mTextureView;
        mUVCCameraView.setCallback(this);
        // Starts at 640x480; the open-camera button asks updateResolution for the same size again.
        mCameraHelper = UVCCameraHelper.getInstance(set_camera_usb_not_connect.this, 640, 480);
        // frame format 1
        mCameraHelper.setDefaultFrameFormat(UVCCameraHelper.FRAME_FORMAT_MJPEG);
        // getUSBMonitor goes through mCameraHelper, which is assigned just above, so this log does
        // not touch a null helper.
        Log.d(TAG,"getUSBMonitor "+getUSBMonitor());
        // The listener passed here is the field defined below, which handles attach, detach and
        // connect events for this screen.
        mCameraHelper.initUSBMonitor(this, mUVCCameraView, listener);
        // The frame callback only logs the buffer length; no frame is kept.
        mCameraHelper.setOnPreviewFrameListener(new AbstractUVCCameraHandler.OnPreViewResultListener() {
            @Override
            public void onPreviewResult(byte[] nv21Yuv) {
                Log.d(TAG, "onPreviewResult: " + nv21Yuv.length);
            }
        });

        btn_open_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //设置分辨率
                mCameraHelper.updateResolution(640,480);
            }
        });

        btn_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePhoto(product_name);
            }
        });
    }


    /**
     * Shown when no attached device matches the saved name; outside touches do not dismiss it, and
     * OK closes it and finishes the activity.
     */
    private void show_popup_no_camera_usb() {
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("แจ้งเตือน")
                .setContentText("ไม่พบกล้องถ่ายรูป")
                .setConfirmText("OK")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        finish();
                    }
                });
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
    }

    private UVCCameraHelper.OnMyDevConnectListener listener = new UVCCameraHelper.OnMyDevConnectListener() {

        @Override
        public void onAttachDev(UsbDevice device) {
            if (!isRequest) {
                isRequest = true;
                if (mCameraHelper != null) {

                    prefs = PreferenceManager.getDefaultSharedPreferences(set_camera_usb_not_connect.this);
                    editor = prefs.edit();
                    prefs = PreferenceManager.getDefaultSharedPreferences(set_camera_usb_not_connect.this);
                    editor = prefs.edit();
                    // The old index is removed before the search, so no value from an earlier run
                    // is left if nothing matches.
                    editor.remove("index").commit();
                    UsbManager manager = (UsbManager) getApplicationContext().getSystemService(Context.USB_SERVICE);
                    HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
                    Collection<UsbDevice> usbDevices = deviceList.values();
                    UsbDevice[] usbArray = usbDevices.toArray(new UsbDevice[0]);

                    // size counts matching devices and index keeps the array position of the last
                    // match; with devices ["USB Camera", "Keyboard", "USB Camera"] and a saved
                    // name "USB Camera", size ends at 2 and index at 2.
                    int index = 0;
                    int size = 0;
                    String product_name =prefs.getString("product_name","");
                    // look for the saved camera among the attached USB video devices
                    for (int i=0;i<usbArray.length;i++){
                        if(usbArray[i].getProductName()!=null){
                            String productName = usbArray[i].getProductName().toLowerCase();
                            // The keyword test runs on the lowercased name, but the equals below
                            // is case-sensitive on the raw name, so a device matches only when its
                            // name equals the saved name exactly and also contains camera, video
                            // or webcam in some casing.
                            if(productName.contains("camera") || productName.contains("video") || productName.contains("webcam")) {
                                if (usbArray[i].getProductName().equals(product_name)){
                                    size+=1;
                                    index=i;
                                }

                            }
                        }
                    }


                    // commit writes synchronously, so the getInt right after returns the index
                    // just stored rather than the default 0; that array position is what
                    // requestPermission receives.
                    if (size >0 ){
                        editor.putInt("index", index);
                        editor.commit();

                        int current_index = prefs.getInt("index", 0);
                        mCameraHelper.requestPermission(current_index);

                    }else{
                        // isRequest stays true on this path, so further attaches are ignored until
                        // a detach arrives.
                        show_popup_no_camera_usb();
                    }
                }
            }
        }

        @Override
        public void onDettachDev(UsbDevice device) {
            // Acts only when an attach was handled; clearing isRequest lets the next attach run
            // the search again.
            if (isRequest) {
                isRequest = false;
                mCameraHelper.closeCamera();
                showShortMsg(device.getDeviceName() + " is out");
            }
        }

        @Override
        public void onConnectDev(UsbDevice device, boolean isConnected) {
            final String TAG_F = "onConnectDev";
            Log.d(TAG_F,device.getDeviceName());
            // A failed connect clears isPreview so that a later onSurfaceCreated may start preview
            // once the camera is open.
            if (!isConnected) {
                showShortMsg("fail to connect,please check resolution params");
                isPreview = false;
            } else {
                isPreview = true;
                // The work runs on a new thread, which waits 2.5 seconds before reading camera
                // values and moving the sliders.
                new Thread(new Runnable() {
                    @Override
                    public void run(){
                        try{
                            Thread.sleep(2500);
                        }catch (InterruptedException e){
                            e.printStackTrace();
                        }
                        // Toast.makeText needs a Looper on the calling thread, and
                        // getMAX_resolution can show toasts from this worker thread.
                        Looper.prepare();
                        if(mCameraHelper!=null&&mCameraHelper.isCameraOpened()){
                            Log.d(TAG_progress,"mCameraHelper.getModelValue MODE_BRIGHTNESS "+ mCameraHelper.getModelValue(UVCCameraHelper.MODE_BRIGHTNESS) );
                            // Moving both bars to 50 fires their change listeners whenever the
                            // value actually changes, which applies 50 to brightness and contrast
                            // and, through the brightness listener, shows the buttons and the
                            // guide popup.
                            mSeekBrightness.setProgress(50);
                            mSeekContrast.setProgress(50);

                            getMAX_resolution();
                        }
                        // The looper ends once getMAX_resolution's toast has had its time.
                        new Handler(Looper.myLooper()).postDelayed(() -> Looper.myLooper().quitSafely(), 5000);
                        // Blocks here while the queued messages are handled; the thread ends when
                        // loop returns.
                        Looper.loop();
                    }
                }).start();
            }
        }

        @Override
        public void onDisConnectDev(UsbDevice device) {

        }
    };

    /**
     * Requires an open camera, saves a capture under the carpark images folder named by the
     * current time in milliseconds, and does the remaining work in the capture callback.
     */
    private void takePhoto(String product_name) {
        if (mCameraHelper == null || !mCameraHelper.isCameraOpened()) {
            Toast.makeText(set_camera_usb_not_connect.this, "sorry,camera open failed", Toast.LENGTH_SHORT).show();
            return;
        }
        CRUD_txt crud_txt = new CRUD_txt(this);
        crud_txt.getRoot_sd();
        String path_quadetix_carpark =crud_txt.getPath_Quadetix_carpark();
        // For a time of 1700000000000 the file is <carpark path>/images/1700000000000.jpg.
        String picPath = path_quadetix_carpark+"/images/" + System.currentTimeMillis() + ".jpg";
        Log.d(TAG,"picPath "+picPath);
        mCameraHelper.capturePicture(picPath, new AbstractUVCCameraHandler.OnCaptureListener() {
            @Override
            public void onCaptureResult(String picPath) {
                File f = new File(picPath);
                // The capture only checks that the camera delivers a picture: the file is deleted
                // right away, and nothing below runs unless it was written.
                if (f.exists()&&f.isFile()) {
                    f.delete();
                    List<Size> list = mCameraHelper.getSupportedPreviewSizes();

                    Size bestSize = null;

                    // The largest area wins and ties keep the earlier entry; for 640x480 (307200),
                    // 1280x720 (921600) and 1920x1080 (2073600) the pick is 1920x1080. bestSize
                    // stays null when the list is null or empty.
                    if (list != null) {
                        if (list.size() > 0) {
                            bestSize = list.get(0);
                            for (int i = 1; i < list.size(); i++) {
                                if ((list.get(i).width * list.get(i).height) > (bestSize.width * bestSize.height)) {
                                    bestSize = list.get(i);
                                }
                            }
                        }
                        Log.d("onClick_USB","product_name "+product_name);
                        Log.d("onClick_USB","bestSize "+bestSize.width+", "+bestSize.height);

                    }

                    AndroidInfo androidInfo = new AndroidInfo(set_camera_usb_not_connect.this);
                    String android_id =androidInfo.getAndroidId();
                    String type_security = prefs.getString("type_security","");
                    String user_id = prefs.getString("user_id","");
                    prefs.getString("device_name","");

                    String page_set_usb = prefs.getString("page_set_usb","");
                    String fepro_id_set_usb = prefs.getString("fepro_id_set_usb","");

                    // Both names hold the saved product_name; they differ only in which endpoint
                    // they are passed to.
                    String id_card_camera_product_name = product_name;
                    String cam_out_product_name = product_name;


                    Log.d("onClick_USB","product_name "+product_name);
                    Log.d("onClick_USB","android_id "+android_id);
                    Log.d("onClick_USB","type_security "+type_security);
                    Log.d("onClick_USB","user_id "+user_id);

                    // page_set_usb picks the endpoint; for any other value no request is sent, and
                    // deleting the test file is all that happened.
                    if(page_set_usb.equals("id_card_camera")){
                        update_id_card_camera_product_name(id_card_camera_product_name,bestSize);
                    }else if(page_set_usb.equals("form")){
                        home_setting_add_cam_form(fepro_id_set_usb,id_card_camera_product_name,bestSize);
                    }else if(page_set_usb.equals("cam_out")){
                        update_cam_out_product_name(cam_out_product_name,bestSize);
                    }


                }

            }
        });
    }

    /**
     * Sends the product name, user id, Android ID and the fixed cam_out value "1", with a
     * non-cancelable progress dialog shown while the call is in flight.
     */
    private void update_cam_out_product_name(String product_name,Size bestSize) {
        String cam_out = "1" ;
        String user_id = prefs.getString("user_id", "");
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        String message_ = "บันทึกรายการกล้องถ่ายรูป";
        pDialog.setTitleText(message_);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();

        AndroidInfo androidInfo = new AndroidInfo(this);
        String mac = androidInfo.getAndroidId();

        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.update_cam_out_product_name(product_name,user_id,mac,cam_out);

        // enqueue runs the call asynchronously; Retrofit on Android delivers these callbacks on
        // the main thread, so dialogs are shown from them directly.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();


                if (response.isSuccessful()) {

                    if (response.body() != null) {

                        try {
                            // A body without success or text makes get throw a JSONException,
                            // which the catch below turns into an error popup that shows the
                            // exception.
                            JSONObject jsonObject = new JSONObject(response.body());
                            Log.d("insert_temp_out",""+jsonObject);

                            String success = "" + jsonObject.get("success");
                            String text = "" + jsonObject.get("text");

                            // On "1" the config file is written before re_create_cam_out, so a
                            // JSONException from the write skips both the record and the success
                            // popup. A value other than "1" or "0" closes the progress dialog and
                            // shows nothing.
                            if (success.equals("1")) {
                                create_txt_camera_usb(product_name,bestSize);

                                CRUD_txt crud_txt = new CRUD_txt(set_camera_usb_not_connect.this);
                                crud_txt.re_create_cam_out(cam_out);


                                popup_success(text);
                            } else if (success.equals("0")){

                                popup_error(text);
                            }

                        } catch (Exception e) {
                            popup_error(""+e+"\n");
                        }
                    } else {

                        popup_error("Returned empty response");
                    }
                } else {

                    popup_error( "response not successful");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                // Transport failures, and failures to convert the body to a String, arrive here
                // instead of in onResponse.
                popup_error("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection");
            }
        });
    }
    /**
     * Writes a single JSON object holding the name and size to
     * <root>/Quadetix_config/camera_usb/<product_name>.txt. Each product name gets its own file.
     */
    private void create_txt_camera_usb(String product_name,Size bestSize) throws JSONException {
        CRUD_txt crudTxt = new CRUD_txt(this);

        String file_name = product_name+".txt";

        String root_sd = crudTxt.getRoot_sd();
        String path_folder = root_sd+"/Quadetix_config/camera_usb/";
        String path = path_folder+file_name;

        File f_folder = new File(path_folder);
        if(!f_folder.exists()){
            // mkdir creates only the last folder, so the Quadetix_config folder must already
            // exist.
            f_folder.mkdir();
        }

        CRUD_txt crud_txt = new CRUD_txt(this);
        // Width and height are stored as strings, for example "1920" and "1080", so bestSize must
        // not be null here.
        CameraUSB cameraUSB = new CameraUSB(product_name,""+bestSize.width,""+bestSize.height);
        Gson gson = new Gson();

        JSONArray records = new JSONArray();
        // Gson's JSON for the CameraUSB is parsed again into a JSONObject, and that object's text
        // is what the file receives.
        JSONObject objects = new JSONObject(gson.toJson(cameraUSB));
        records.put(objects);

        // create_txt_file gets the JSON text and the full path ending in <product_name>.txt.
        crud_txt.create_txt_file(""+objects,path);
    }

    /**
     * Follows the same request and reply pattern as update_cam_out_product_name, but calls
     * update_id_card_camera_product_name with the fixed value "2" and, on success, refreshes the
     * card-camera record through re_create_camera_card.
     */
    private void update_id_card_camera_product_name(String product_name,Size bestSize) {
        String id_card_camera = "2" ;
        String user_id = prefs.getString("user_id", "");
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        String message_ = "บันทึกรายการกล้องถ่ายรูป";
        pDialog.setTitleText(message_);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();

        AndroidInfo androidInfo = new AndroidInfo(this);
        String mac = androidInfo.getAndroidId();

        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.update_id_card_camera_product_name(product_name,user_id,mac,id_card_camera);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();


                if (response.isSuccessful()) {

                    if (response.body() != null) {

                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            Log.d("insert_temp_out",""+jsonObject);

                            String success = "" + jsonObject.get("success");
                            String text = "" + jsonObject.get("text");

                            if (success.equals("1")) {
                                // Here too the config file is written first, so a failed write
                                // leaves the card-camera record unchanged and shows the exception
                                // popup.
                                create_txt_camera_usb(product_name,bestSize);

                                CRUD_txt crud_txt = new CRUD_txt(set_camera_usb_not_connect.this);
                                crud_txt.re_create_camera_card(id_card_camera);


                                popup_success(text);
                            } else if (success.equals("0")){

                                popup_error(text);
                            }

                        } catch (Exception e) {
                            popup_error(""+e+"\n");
                        }
                    } else {

                        popup_error("Returned empty response");
                    }
                } else {

                    popup_error( "response not successful");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                popup_error("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection");
            }
        });
    }
    /**
     * Registers the camera for a form by sending fepro_id, the product name, the fixed value "1",
     * user id, Android ID and the place_id preference to home_setting_add_cam_form.
     */
    private void home_setting_add_cam_form(String fepro_id,String product_name,Size bestSize) {
        String cam_form = "1" ;

        AndroidInfo androidInfo = new AndroidInfo(this);
        String mac = androidInfo.getAndroidId();

        String user_id = prefs.getString("user_id", "");

        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        String message_ = "บันทึกรายการกล้องถ่ายรูป";
        pDialog.setTitleText(message_);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();
        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();

        AndroidInfo androidInfo2 = new AndroidInfo(this);
        androidInfo2.getAndroidId();

        ApiInterface api = retrofit.create(ApiInterface.class);
        String place_id = prefs.getString("place_id", "");
        Call<String> call = api.home_setting_add_cam_form(fepro_id,product_name,cam_form,user_id,mac,place_id);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();


                if (response.isSuccessful()) {

                    if (response.body() != null) {

                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            Log.d("insert_temp_out",""+jsonObject);

                            String success = "" + jsonObject.get("success");
                            String text = "" + jsonObject.get("text");

                            // Unlike the other two senders, this one rewrites the form and
                            // cam-form records before the config file, so a JSONException from
                            // create_txt_camera_usb leaves those records updated but shows the
                            // exception popup instead of success.
                            if (success.equals("1")) {

                                CRUD_txt crud_txt = new CRUD_txt(set_camera_usb_not_connect.this);
                                crud_txt.re_create_camera_form(fepro_id,product_name);
                                crud_txt.re_create_cam_form(cam_form);
                                Log.d(TAG,""+crud_txt.get_qrcode_scan());
                                create_txt_camera_usb(product_name,bestSize);

                                popup_success(text);
                            } else if (success.equals("0")){


                                popup_error(text);
                            }

                        } catch (Exception e) {
                            popup_error(""+e+"\n");
                        }
                    } else {

                        popup_error("Returned empty response");
                    }
                } else {

                    popup_error( "response not successful");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                popup_error("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection");

            }
        });
    }


    /**
     * The confirm listener reads pDialog, the local assigned just below; it only closes the popup
     * and leaves the user on this screen.
     */
    private void popup_error(String text) {
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText("ข้อผิดพลาด")
                .setContentText(text)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {

                        pDialog.dismiss();
                    }
                })
                .setCancelable(false);
        pDialog.show();
    }

    /**
     * Confirming closes the popup and then calls CRUD_txt.BACK_TO_HOME; because the dialog is not
     * cancelable, neither the back key nor an outside touch dismisses it.
     */
    private void popup_success(String text) {
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE);
        pDialog.setTitleText("แจ้งให้ทราบ")
                .setContentText(text)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {

                        pDialog.dismiss();
                        CRUD_txt crud_txt = new CRUD_txt(set_camera_usb_not_connect.this);

                        crud_txt.BACK_TO_HOME();

                    }
                })
                .setCancelable(false);
        pDialog.show();
    }

    /**
     * Finds the largest preview size by area the same way takePhoto does, but only logs it; each
     * failure case shows a toast instead, which is why onConnectDev's worker thread prepares a
     * Looper.
     */
    private void getMAX_resolution() {
        final String TAG_F = "getMAX_resolution";

        if (mCameraHelper != null && mCameraHelper.isCameraOpened()) {
            List<Size> list = mCameraHelper.getSupportedPreviewSizes();

            Size bestSize = null;

            if (list != null) {
                if (list.size() > 0) {

                    bestSize = list.get(0);
                    for (int i = 1; i < list.size(); i++) {
                        // This log covers entries 1 onward; entry 0 shows up only in the final
                        // log, and only if it stays the largest.
                        Log.d(TAG_F, "onSurfaceCreated bestSize "+list.get(i).width+"x"+list.get(i).height);
                        if ((list.get(i).width * list.get(i).height) > (bestSize.width * bestSize.height)) {
                            bestSize = list.get(i);
                        }
                    }
                    Log.d(TAG_F, "onSurfaceCreated bestSize "+bestSize.width +", "+bestSize.height);
                }else {
                    Toast.makeText(set_camera_usb_not_connect.this, "ไม่มี getMAX_resolution", Toast.LENGTH_SHORT).show();
                }

            }else {
                Toast.makeText(set_camera_usb_not_connect.this, "List<Size> list is null", Toast.LENGTH_SHORT).show();

            }
        }else {
            Toast.makeText(set_camera_usb_not_connect.this, "getMAX_resolution ไมไ", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Needs the ButterKnife fields bound. Both bars run from 0 to 100 and are set to 50 after each
     * successful connect.
     */
    private void initView() {


        setSupportActionBar(mToolbar);

        mSeekBrightness.setMax(100);
        mSeekBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes made before the camera opens are dropped. fromUser is not checked, so
                // programmatic changes such as setProgress(50) take this path too, and each one
                // opens another guide popup.
                if (mCameraHelper != null && mCameraHelper.isCameraOpened()) {

                    Log.d("TAG_progress","progress "+progress);
                    mCameraHelper.setModelValue(UVCCameraHelper.MODE_BRIGHTNESS, progress);

                    // Made visible only here, that is, after a brightness change while the camera
                    // is open.
                    btn_take_photo.setVisibility(View.VISIBLE);
                    btn_open_camera.setVisibility(View.VISIBLE);

                    String product_name = prefs.getString("product_name","");
                    String fepro_id = prefs.getString("fepro_id","");
                    String page = prefs.getString("page","");

                    show_popup(product_name,fepro_id,page);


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
                if (mCameraHelper != null && mCameraHelper.isCameraOpened()) {
                    mCameraHelper.setModelValue(UVCCameraHelper.MODE_CONTRAST, progress);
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

    /**
     * Both buttons only close the popup, and outside touches do not dismiss it.
     */
    private void show_popup(String product_name, String fepro_id, String page) {
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("คำแนะนำ")
                .setContentText("กดเปิดกล้อง กรณีภาพไม่มา"+"\n"+"และกรุณากดถ่ายรูปเพื่อยืนยัน"+"\n")
                .setConfirmText("OK")
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    public void onClick(SweetAlertDialog sDialog) {

                        sDialog.dismiss();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    public void onClick(SweetAlertDialog sDialog) {

                        sDialog.dismiss();
                    }
                });
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // step.2 注册USB事件广播监听器
        if (mCameraHelper != null) {
            Log.d(TAG,""+mCameraHelper);
            mCameraHelper.registerUSB();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // step.3 取消USB事件广播监听器
        if (mCameraHelper != null) {
            mCameraHelper.unregisterUSB();
        }
    }

    /**
     * Returns null, not an empty list, when the camera reports no sizes; null entries are skipped
     * and the rest come out as strings such as "640x480".
     */
    private List<String> getResolutionList() {
        // step.4 获取摄像头分辨率列表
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
        super.onDestroy();
        // FileUtils.releaseFile runs before the helper releases the camera.
        FileUtils.releaseFile();
        // step.5 释放所有camera资源
        if (mCameraHelper != null) {
            mCameraHelper.release();
        }
    }

    private void showShortMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public USBMonitor getUSBMonitor() {
        // mCameraHelper is used without a check, so this relies on onCreate having assigned it.
        return mCameraHelper.getUSBMonitor();
    }

    @Override
    public void onDialogResult(boolean canceled) {
        // Only a cancel shows a message; a confirmed dialog result needs no action here.
        if (canceled) {
            showShortMsg("取消操作");
        }
    }

    public boolean isCameraOpened() {
        return mCameraHelper.isCameraOpened();
    }

    @Override
    public void onSurfaceCreated(CameraViewInterface view, Surface surface) {
        // Starts preview only when none is flagged and the camera is already open; if the camera
        // opens after the surface exists, this callback does not run again to start it.
        if (!isPreview && mCameraHelper.isCameraOpened()) {
            mCameraHelper.startPreview(mUVCCameraView);
            isPreview = true;
        }
    }

    @Override
    public void onSurfaceChanged(CameraViewInterface view, Surface surface, int width, int height) {
        // must have
    }

    @Override
    public void onSurfaceDestroy(CameraViewInterface view, Surface surface) {
        // Stopping preview and clearing the flag lets the next onSurfaceCreated start preview
        // again.
        if (isPreview && mCameraHelper.isCameraOpened()) {
            mCameraHelper.stopPreview();
            isPreview = false;
        }
    }
}
