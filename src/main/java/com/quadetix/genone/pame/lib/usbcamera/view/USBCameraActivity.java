/*
 * Drives a USB video-class camera chosen by the product name saved in default preferences. When
 * the camera is captured, the activity records the camera's largest supported preview size and its
 * name on a server and in local text files. On attach, the device listener searches the system USB
 * device list for a camera-like product whose name matches "product_name" and requests permission
 * for it by position; if nothing matches, a dialog finishes the activity. Once connected, a
 * background thread waits and then resets the brightness and contrast sliders, and a brightness
 * change while the camera is open shows the capture buttons. Capturing writes a probe JPEG and
 * deletes it, then the "page" preference picks one of three server updates, and each success
 * writes files and ends the activity. The isRequest and isPreview flags are shared between the
 * device listener and the surface callbacks so that open and preview calls stay paired.
 */
package com.quadetix.genone.pame.lib.usbcamera.view;

import android.content.Intent;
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
import com.quadetix.genone.pame.home_settings.home_setting_set_camera_form;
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
 * Serves as the parent of the library's camera dialog, which gets its USB monitor through
 * getUSBMonitor. It is also the callback of the camera view, so preview starts and stops with that
 * view's surface.
 */
public class USBCameraActivity extends AppCompatActivity implements CameraDialog.CameraDialogParent, CameraViewInterface.Callback{
    private static final String TAG = "Debug";

    @BindView(R.id.camera_view)
    public View mTextureView;
    @BindView(R.id.seekbar_brightness)
    public SeekBar mSeekBrightness;
    @BindView(R.id.seekbar_contrast)
    public SeekBar mSeekContrast;
    @BindView(R.id.switch_rec_voice)
    public Switch mSwitchVoice;
    @BindView(R.id.toolbar)
    public Toolbar mToolbar;

    private AlertDialog mDialog;
    private UVCCameraHelper mCameraHelper;
    private CameraViewInterface mUVCCameraView;

    /**
     * Set when a permission request is made on attach and cleared on detach. While it is set,
     * further attach events are ignored, so only one device at a time goes through the permission
     * path.
     */
    private boolean isRequest;
    /**
     * True while a preview is taken to be running. onConnectDev and onSurfaceCreated set it; a
     * failed connect and onSurfaceDestroy clear it. This keeps startPreview and stopPreview from
     * being issued twice in a row.
     */
    private boolean isPreview;
    /**
     * Both onCreate and onAttachDev reassign these fields. Every read and write goes to the
     * application's default SharedPreferences.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    private Button btn_open_camera;
    private Button btn_take_photo;
    private static final String TAG_progress = "TAG_progress";

    /**
     * Handed to initUSBMonitor in onCreate; the helper invokes these methods as devices attach,
     * detach, connect and disconnect.
     */
    private UVCCameraHelper.OnMyDevConnectListener listener = new UVCCameraHelper.OnMyDevConnectListener() {

        @Override
        public void onAttachDev(UsbDevice device) {
            // request open permission
            if (!isRequest) {
                isRequest = true;
                if (mCameraHelper != null) {
                    prefs = PreferenceManager.getDefaultSharedPreferences(USBCameraActivity.this);
                    editor = prefs.edit();

                    prefs = PreferenceManager.getDefaultSharedPreferences(USBCameraActivity.this);
                    editor = prefs.edit();

                    // Removing "index" first means that an index left from an earlier run never
                    // survives an attach that finds no matching camera.
                    editor.remove("index").commit();

                    UsbManager usbManager = (UsbManager) getApplicationContext().getSystemService(USB_SERVICE);
                    HashMap<String, UsbDevice> usbDevices = usbManager.getDeviceList();
                    Collection<UsbDevice> values = usbDevices.values();
                    // The index saved below is a position in this array, whose order comes from
                    // the device map's values.
                    UsbDevice[] devices = values.toArray(new UsbDevice[0]);

                    int count = 0;
                    int index = 0;
                    String product_name = prefs.getString("product_name","");

                    // A device counts only if its product name contains camera, video or webcam
                    // when lowercased, and also equals the saved name exactly, with case
                    // mattering. With several matches the last one wins. Example: devices
                    // [keyboard, "USB Camera", "USB Camera"] with a saved name of "USB Camera"
                    // give count 2 and index 2.
                    for(int i=0; i<devices.length; i++) {
                        if(devices[i].getProductName()!=null) {
                            String product_name_temp = devices[i].getProductName().toLowerCase();
                            if ((product_name_temp.contains("camera") || product_name_temp.contains("video") || product_name_temp.contains("webcam"))) {
                                if(devices[i].getProductName().equals(product_name)){
                                    count += 1;
                                    index = i;
                                }
                            }
                        }
                    }

                    // An empty saved name never equals a name that passed the keyword test, so it
                    // always leads to the no-camera dialog. commit writes synchronously, so the
                    // value read back is the index just stored.
                    if(count>0) {
                        editor.putInt("index",index);
                        editor.commit();
                        int select_camera_id = prefs.getInt("index",0);
                        mCameraHelper.requestPermission(select_camera_id);
                    } else {
                        show_popup_no_camera_usb();
                    }
                }
            }
        }

        @Override
        public void onDettachDev(UsbDevice device) {
            // close camera
            if (isRequest) {
                isRequest = false;
                // Closing here, with isRequest cleared, lets the next attach request permission
                // again.
                mCameraHelper.closeCamera();
                showShortMsg(device.getDeviceName() + " is out");
            }
        }

        @Override
        public void onConnectDev(UsbDevice device, boolean isConnected) {
            String TAG_F = "onConnectDev";
            Log.d(TAG_F, device.getDeviceName());

            // A failed connection leaves isPreview false, so a later surface creation can still
            // start the preview if the camera reports itself open.
            if (!isConnected) {
                showShortMsg("fail to connect,please check resolution params");
                isPreview = false;
            } else {
                isPreview = true;

                // The worker sleeps 2.5 s to give the camera time before its controls are read. It
                // then sets both sliders to 50; when that changes a slider's value, its listener
                // sends 50 to the camera, and for brightness it also reveals the buttons and shows
                // the hint dialog.
                new Thread (new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // Toast needs a Looper on the calling thread, and getMAX_resolution may
                        // toast from this worker thread.
                        Looper.prepare();
                        if (mCameraHelper != null && mCameraHelper.isCameraOpened()) {
                            Log.d(TAG_progress, "mCameraHelper.getModelValue MODE_BRIGHTNESS " + mCameraHelper.getModelValue(UVCCameraHelper.MODE_BRIGHTNESS));
                            mSeekBrightness.setProgress(50);
                            mSeekContrast.setProgress(50);
                            getMAX_resolution();
                        }

                        // The looper ends once getMAX_resolution's toast has had its time.
                        new Handler(Looper.myLooper()).postDelayed(() -> Looper.myLooper().quitSafely(), 5000);
                        // loop blocks until the quitSafely posted 5 s later runs, and then the
                        // worker thread ends.
                        Looper.loop();
                    }
                }).start();
            }
        }

        // Nothing is done here; closing the camera is handled in onDettachDev.
        @Override
        public void onDisConnectDev(UsbDevice device) {
        }
    };

    /**
     * Touching outside does not close this dialog, and OK finishes the activity. It is the outcome
     * when an attach finds no camera matching the saved product name.
     */
    private void show_popup_no_camera_usb() {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(USBCameraActivity.this,SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("แจ้งเตือน")
                .setContentText("ไม่พบกล้องถ่ายรูป")
                .setConfirmText("OK")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        USBCameraActivity.this.finish();
                    }
                });
        sweetAlertDialog.setCanceledOnTouchOutside(false);
        sweetAlertDialog.show();
    }

    /**
     * Order matters here. ButterKnife.bind must come before initView and before mTextureView is
     * cast, because the bound views are null until then. The helper is created at 640x480 with
     * MJPEG frames before initUSBMonitor receives the listener, and registerUSB waits until
     * onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usbcamera);

        ImageView img_navigate_before = (ImageView) findViewById(R.id.img_navigate_before);
        img_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        TextView text_navigate_before = (TextView) findViewById(R.id.text_navigate_before);
        text_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        // These three values are read once, here, and are captured by the photo button. Later
        // changes to the preferences do not reach that button.
        final String product_name = prefs.getString("product_name","");
        final String fepro_id = prefs.getString("fepro_id","");
        final String page = prefs.getString("page","");
        btn_take_photo = (Button) findViewById(R.id.btn_take_photo);
        btn_open_camera = (Button) findViewById(R.id.btn_open_camera);

        // step.1 initialize UVCCameraHelper
        ButterKnife.bind(this);
        initView();
        mUVCCameraView=(CameraViewInterface) mTextureView;
        mUVCCameraView.setCallback(this);
        mCameraHelper = UVCCameraHelper.getInstance(this,640,480);
        mCameraHelper.setDefaultFrameFormat(UVCCameraHelper.FRAME_FORMAT_MJPEG);
        // getUSBMonitor delegates to the helper, so it can only be called after the helper has
        // been assigned on the line above.
        Log.d(TAG,"getUSBMonitor "+getUSBMonitor());

        mCameraHelper.initUSBMonitor(this, mUVCCameraView, listener);

        // Each preview frame arrives here as a byte array and only its length is logged.
        mCameraHelper.setOnPreviewFrameListener(new AbstractUVCCameraHandler.OnPreViewResultListener() {
            @Override
            public void onPreviewResult(byte[] nv21Yuv) {
                Log.d(TAG,"onPreviewResult: "+nv21Yuv.length);
            }
        });


        // Asks the helper to apply 640x480 again, matching the size given to getInstance.
        btn_open_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCameraHelper.updateResolution(640,480);
            }
        });

        btn_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto(product_name,fepro_id,page);
            }
        });

    }

    /**
     * Shows a hint dialog whose cancel and confirm buttons both only dismiss it. It is raised by
     * every brightness change made while the camera is open.
     */
    private void show_popup(String product_name, String fepro_id, String page) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(USBCameraActivity.this,SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("คำแนะนำ")
                .setContentText("กดเปิดกล้อง กรณีภาพไม่มา\nและกรุณากดถ่ายรูปเพื่อยืนยัน\n")
                .setConfirmText("OK")
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                    }
                });
        sweetAlertDialog.setCanceledOnTouchOutside(false);
        sweetAlertDialog.show();
    }

    /**
     * The captured JPEG, named by the current time in milliseconds under the carpark images
     * folder, serves only as a check that capture worked. If the file exists when the result
     * arrives, it is deleted and the save path follows; otherwise nothing else happens.
     */
    private void takePhoto(String product_name, String fepro_id, String page) {
        if (mCameraHelper == null || !mCameraHelper.isCameraOpened()) {
            Toast.makeText(this, "sorry,camera open failed", Toast.LENGTH_SHORT).show();
        }
        CRUD_txt crud_txt = new CRUD_txt(this);
        crud_txt.getRoot_sd();
        String path_quadetix_carpark = crud_txt.getPath_Quadetix_carpark();
        final String picPath = path_quadetix_carpark + "/images/" + System.currentTimeMillis() + ".jpg";

        Log.d(TAG,"picPath "+picPath);
        mCameraHelper.capturePicture(picPath, new AbstractUVCCameraHandler.OnCaptureListener() {
            @Override
            public void onCaptureResult(String picPath) {
                File f = new File(picPath);
                if (f.exists() && f.isFile()) {
                    f.delete();
                    // Keeps the size with the largest area, and the first one on a tie because the
                    // test is a strict greater-than. Example: 640x480 (307200), 1280x720 (921600)
                    // and 960x960 (921600) give 1280x720.
                    List<Size> list = mCameraHelper.getSupportedPreviewSizes();
                    Size bestSize = null;
                    if (list != null) {
                        if (list.size() > 0) {
                            bestSize = list.get(0);
                            for (int i = 1; i < list.size(); i++) {
                                if ((list.get(i).width * list.get(i).height) > (bestSize.width * bestSize.height)) {
                                    bestSize = list.get(i);
                                }
                            }
                        }

                        Log.d("onClick_USB", "product_name " + product_name);
                        Log.d("onClick_USB", "bestSize " + bestSize.width + ", " + bestSize.height);
                    }

                    AndroidInfo androidInfo = new AndroidInfo(USBCameraActivity.this);
                    String android_id = androidInfo.getAndroidId();

                    String type_security = prefs.getString("type_security", "");
                    String user_id = prefs.getString("user_id", "");
                    String device_name = prefs.getString("device_name", "");

                    Log.d("onClick_USB", "fepro_id " + fepro_id);

                    String id_card_camera_product_name = product_name;

                    String cam_out_product_name = product_name;

                    Log.d("onClick_USB", "product_name " + product_name);

                    Log.d("onClick_USB", "android_id " + android_id);
                    Log.d("onClick_USB", "page " + page);
                    Log.d("onClick_USB", "type_security " + type_security);

                    Log.d("onClick_USB", "user_id " + user_id);

                    // The page value must match exactly; any other value ends the capture without
                    // a server call.
                    if (page.equals("home_setting_set_camera_card")) {
                        update_id_card_camera_product_name(id_card_camera_product_name, bestSize);
                    } else if (page.equals("home_setting_set_camera_form")) {
                        home_setting_add_cam_form(fepro_id, id_card_camera_product_name, bestSize, device_name);
                    } else if (page.equals("home_setting_set_camera_car_out")) {
                        update_cam_out_product_name(cam_out_product_name, bestSize, device_name);
                    }
                }
            }
        });
    }

    /**
     * Shows a progress dialog that cannot be cancelled, then sends the product name, user id,
     * Android id and the stored "cam_out" value. A success value of "1" writes the camera file and
     * rebuilds the cam_out files before the success dialog, and "0" shows the server text as an
     * error. Any other success value only closes the progress dialog.
     */
    private void update_cam_out_product_name(final String cam_out_product_name, final Size bestSize, String device_name) {

        final String cam_out = prefs.getString("cam_out","");
        String user_id = prefs.getString("user_id","");

        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("บันทึกรายการกล้องถ่ายรูป");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();


        AndroidInfo androidInfo = new AndroidInfo(this);
        // The Android id is what gets sent in the mac argument of the call.
        String mac = androidInfo.getAndroidId();

        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.update_cam_out_product_name(cam_out_product_name,user_id,mac,cam_out);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if(response.isSuccessful()) {
                    if(response.body()!=null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            Log.d("insert_temp_out","" + jsonObject);
                            // Prefixing with "" turns any JSON type into text, so a numeric 1 and
                            // a string "1" both match. get throws JSONException when a key is
                            // missing, and the catch below shows that as an error.
                            String success = "" + jsonObject.get("success");
                            String text = "" + jsonObject.get("text");
                            if(success.equals("1")) {
                                // create_txt_camera_usb can throw JSONException. It is inside the
                                // try, so such a failure skips the cam_out files and the success
                                // dialog and shows the exception instead.
                                create_txt_camera_usb(cam_out_product_name,bestSize);

                                CRUD_txt crud_txt = new CRUD_txt(USBCameraActivity.this);
                                crud_txt.re_create_cam_out(cam_out);
                                crud_txt.re_create_cam_out_product_name(cam_out_product_name);

                                popup_success(text);

                            } else if(success.equals("0")) {
                                popup_error(text);
                            }

                        } catch(Exception e) {
                            popup_error(e+"\n");
                        }
                    } else {
                        popup_error("Returned empty response");
                    }
                } else {
                    popup_error("response not successful");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network failures or unreadable responses.
                pDialog.dismiss();
                popup_error("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection");
            }
        });
    }

    /**
     * Writes the camera as a single JSON object to <sd
     * root>/Quadetix_config/camera_usb/<product_name>.txt. A later save with the same name writes
     * to that same path.
     */
    private void create_txt_camera_usb(String product_name, Size bestSize) throws JSONException {
        // getRoot_sd supplies the base path; the folder and file name are appended to it.
        CRUD_txt crudTxt = new CRUD_txt(this);
        String file_name = product_name+".txt";
        String path = crudTxt.getRoot_sd();
        String path_folder = path+"/Quadetix_config/camera_usb/";
        path = path_folder+file_name;

        File f_folder = new File(path_folder);

        // mkdir creates only the last folder, so Quadetix_config must already exist for the write
        // to land.
        if(!f_folder.exists()) {
            f_folder.mkdir();
        }

        CRUD_txt crud_txt = new CRUD_txt(USBCameraActivity.this);

        // Width and height are stored as strings. Example: a best size of 1280x720 gives "1280"
        // and "720".
        CameraUSB cameraUSB = new CameraUSB(product_name,bestSize.width+"",bestSize.height+"");

        Gson gson = new Gson();

        JSONArray Jarray = new JSONArray();
        // Gson turns the CameraUSB into JSON text, which is parsed into a JSONObject. Writing
        // ""+Jresult then stores that object's compact JSON text.
        JSONObject Jresult = new JSONObject(gson.toJson(cameraUSB));
        Jarray.put(Jresult);
        crud_txt.create_txt_file(""+Jresult,path);
    }

    /**
     * Follows the same request and response handling as update_cam_out_product_name. It sends the
     * stored "id_card_camera" value, and on success writes the camera file first and then rebuilds
     * the card-camera files.
     */
    private void update_id_card_camera_product_name(final String id_card_camera_product_name, final Size bestSize) {
        final String id_card_camera = prefs.getString("id_card_camera","");
        String user_id = prefs.getString("user_id","");

        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("บันทึกรายการกล้องถ่ายรูป");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();


        AndroidInfo androidInfo = new AndroidInfo(this);
        String mac = androidInfo.getAndroidId();

        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.update_id_card_camera_product_name(id_card_camera_product_name,user_id,mac,id_card_camera);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if(response.isSuccessful()) {
                    if(response.body()!=null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            Log.d("insert_temp_out","" + jsonObject);
                            String success = "" + jsonObject.get("success");
                            String text = "" + jsonObject.get("text");
                            if(success.equals("1")) {

                                create_txt_camera_usb(id_card_camera_product_name, bestSize);

                                CRUD_txt crud_txt = new CRUD_txt(USBCameraActivity.this);
                                crud_txt.re_create_camera_card(id_card_camera);
                                crud_txt.re_create_id_card_camera_product_name(id_card_camera_product_name);

                                popup_success(text);
                            } else if(success.equals("0")) {
                                popup_error(text);
                            }

                        } catch(Exception e) {
                            popup_error(e+"\n");
                        }
                    } else {
                        popup_error("Returned empty response");
                    }
                } else {
                    popup_error("response not successful");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pDialog.dismiss();
                popup_error("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection");
            }
        });

    }

    /**
     * Sends fepro_id, the product name, the stored "cam_form", user id, Android id and "place_id".
     * Unlike the other two save paths, on success it rewrites the form files before the camera
     * file. A JSON failure at that later step is therefore reported after the form files have
     * already been rewritten.
     */
    private void home_setting_add_cam_form(final String fepro_id, final String product_name, final Size bestSize, String device_name) {
        final String cam_form = prefs.getString("cam_form","");

        AndroidInfo androidInfo = new AndroidInfo(USBCameraActivity.this);
        final String mac = androidInfo.getAndroidId();
        String user_id = prefs.getString("user_id","");

        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("บันทึกรายการกล้องถ่ายรูป");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();


        AndroidInfo androidInfo2 = new AndroidInfo(this);
        androidInfo2.getAndroidId();

        ApiInterface api = retrofit.create(ApiInterface.class);
        final String place_id = prefs.getString("place_id","");
        Call<String> call = api.home_setting_add_cam_form(fepro_id,product_name,cam_form,user_id,mac,place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if(response.isSuccessful()) {
                    if(response.body()!=null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            Log.d("insert_temp_out","" + jsonObject);
                            String success = "" + jsonObject.get("success");
                            String text = "" + jsonObject.get("text");
                            if(success.equals("1")) {

                                CRUD_txt crud_txt = new CRUD_txt(USBCameraActivity.this);
                                crud_txt.re_create_camera_form(fepro_id,product_name);
                                crud_txt.re_create_cam_form(cam_form);
                                // Logs the stored QR scan value after the form files are
                                // rewritten.
                                Log.d(TAG,""+crud_txt.get_qrcode_scan());

                                create_txt_camera_usb(product_name, bestSize);

                                popup_success(text);
                            } else if(success.equals("0")) {
                                popup_error(text);
                            }

                        } catch(Exception e) {
                            popup_error(e+"\n");
                        }
                    } else {
                        popup_error("Returned empty response");
                    }
                } else {
                    popup_error("response not successful");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pDialog.dismiss();
                popup_error("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection");
            }
        });
    }

    /**
     * This dialog cannot be cancelled, and confirming only dismisses it, so the user stays on this
     * screen and can capture again.
     */
    private void popup_error(String msg) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(USBCameraActivity.this, SweetAlertDialog.ERROR_TYPE);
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
     * Confirming reads "page" again at click time. On the form page it opens the camera-form
     * settings screen with a slide animation. In every case the activity then finishes.
     */
    private void popup_success(String msg) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(USBCameraActivity.this, SweetAlertDialog.SUCCESS_TYPE);
        pDialog.setTitleText("แจ้งให้ทราบ")
                .setContentText(msg)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        pDialog.dismiss();

                        String page = prefs.getString("page","");
                        if(page.equals("home_setting_set_camera_form")) {
                            Intent intent = new Intent(USBCameraActivity.this, home_setting_set_camera_form.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                        USBCameraActivity.this.finish();
                    }
                })
                .setCancelable(false);
        pDialog.show();
    }

    /**
     * Computes the largest-area preview size the same way takePhoto does, but only logs it. A
     * closed camera, a null list or an empty list each produce a toast instead. It is called from
     * the worker thread started in onConnectDev.
     */
    private void getMAX_resolution() {
        String TAG_F = "getMAX_resolution";

        if (mCameraHelper == null || !mCameraHelper.isCameraOpened()) {
            Toast.makeText(this, "getMAX_resolution ไมไ", Toast.LENGTH_SHORT).show();
            return;
        }

        List<Size> list = mCameraHelper.getSupportedPreviewSizes();
        Size bestSize = null;
        if (list == null) {
            Toast.makeText(this, "List<Size> list is null", Toast.LENGTH_SHORT).show();
            return;
        }
        if(list.size()>0) {
            bestSize = list.get(0);
            for (int i = 1; i < list.size(); i++) {
                Log.d(TAG_F,"onSurfaceCreated bestSize "+list.get(i).width+"x"+list.get(i).height);
                if ((list.get(i).width * list.get(i).height) > (bestSize.width * bestSize.height)) {
                    bestSize = list.get(i);
                }
            }
            Log.d(TAG_F,"onSurfaceCreated bestSize "+bestSize.width+", "+bestSize.height);
        } else {
            Toast.makeText(this, "ไม่มี getMAX_resolution", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both sliders run from 0 to 100, and each value goes to the helper unchanged. Changes made
     * while the camera is closed are dropped rather than queued.
     */
    private void initView() {
        setSupportActionBar(mToolbar);
        // Brightness
        mSeekBrightness.setMax(100);
        mSeekBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mCameraHelper != null && mCameraHelper.isCameraOpened()) {
                    Log.d(TAG_progress,"progress "+progress);
                    mCameraHelper.setModelValue(UVCCameraHelper.MODE_BRIGHTNESS,progress);
                    // The capture and open buttons are made visible here, once the camera is open
                    // and brightness has been set.
                    btn_take_photo.setVisibility(View.VISIBLE);
                    btn_open_camera.setVisibility(View.VISIBLE);

                    // The values are read from preferences on each change, so the hint dialog gets
                    // the current ones.
                    final String product_name = prefs.getString("product_name","");
                    final String fepro_id = prefs.getString("fepro_id","");
                    final String page = prefs.getString("page","");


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
        // Contrast
        mSeekContrast.setMax(100);
        mSeekContrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mCameraHelper != null && mCameraHelper.isCameraOpened()) {
                    mCameraHelper.setModelValue(UVCCameraHelper.MODE_CONTRAST,progress);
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
     * registerUSB here and unregisterUSB in onStop form a pair, so device callbacks only arrive
     * while the activity is started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mCameraHelper != null) {
            Log.d(TAG,""+mCameraHelper);
            mCameraHelper.registerUSB();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mCameraHelper != null) {
            mCameraHelper.unregisterUSB();
        }

    }

    /**
     * Returns null, not an empty list, when the helper reports no sizes, and skips null entries.
     * Each entry has the form width x height, for example "640x480".
     */
    private List<String> getResolutionList() {
        List<Size> list = mCameraHelper.getSupportedPreviewSizes();
        List<String> resolutions = null;
        if (list != null && list.size() != 0) {
            resolutions = new ArrayList<>();
            for (Size size : list) {
                if (size != null)
                    resolutions.add(size.width + "x" + size.height);
            }
        }
        return resolutions;
    }

    /**
     * Releases the FileUtils state and then the helper, after the camera view and USB monitor are
     * no longer needed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        FileUtils.releaseFile();
        if (mCameraHelper != null) {
            mCameraHelper.release();
        }

    }

    private void showShortMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Needed by the camera dialog. It relies on mCameraHelper, which onCreate sets.
     */
    @Override
    public USBMonitor getUSBMonitor() {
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

    /**
     * Starts the preview only if none is running and the camera is open. Example: after the
     * surface is destroyed and created again, isPreview is false, so the preview restarts.
     */
    @Override
    public void onSurfaceCreated(CameraViewInterface view, Surface surface) {
        if (!isPreview && mCameraHelper.isCameraOpened()) {
            mCameraHelper.startPreview(mUVCCameraView);
            isPreview = true;
        }
    }

    @Override
    public void onSurfaceChanged(CameraViewInterface view, Surface surface, int width, int height) {

    }

    /**
     * Stops the preview with the surface, and clears isPreview so the next onSurfaceCreated can
     * start it again.
     */
    @Override
    public void onSurfaceDestroy(CameraViewInterface view, Surface surface) {
        if (isPreview && mCameraHelper.isCameraOpened()) {
            mCameraHelper.stopPreview();
            isPreview = false;
        }
    }
}
