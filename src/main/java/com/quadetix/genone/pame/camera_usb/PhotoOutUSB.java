/*
 * Takes one photo with an attached USB video camera and passes it to the next screen. onCreate
 * looks for a device whose product name equals the stored "cam_out_product_name", opens a dialog
 * if there is none, and sets up UVCCameraHelper with a 640x480 MJPEG frame format and the device
 * listener. onStart registers USB events. Each attach then repeats the name search and requests
 * permission for the matching index, and a successful connect sets both seekbars to 50 after a
 * delay. The take-photo button saves out.jpg in a folder named by the offline or online id, then
 * opens PhotoOutShow or PhotoOutShowOffline. The isRequest and isPreview flags are shared by the
 * listener and surface callbacks, which keeps permission requests and preview start/stop from
 * repeating.
 */
package com.quadetix.genone.pame.camera_usb;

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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.CRUD_txt;
import com.quadetix.genone.pame.HomeActivity;
import com.quadetix.genone.pame.PhotoOutShow;
import com.quadetix.genone.pame.PhotoOutShowOffline;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.lib.usbcamera.utils.AbstractUVCCameraHandler;
import com.quadetix.genone.pame.lib.usbcamera.utils.UVCCameraHelper;
import com.jiangdg.usbcamera.utils.FileUtils;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.Size;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.UVCCamera;
import com.serenegiant.usb.widget.CameraViewInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class PhotoOutUSB extends AppCompatActivity implements CameraDialog.CameraDialogParent, CameraViewInterface.Callback {

    private static final String TAG = "PhotoOutUSB";
    private static final String TAG_progress = "TAG_progress";
    /**
     * The same object as mTextureView, cast in onCreate after binding; it is passed to the helper
     * and receives this activity's surface callbacks.
     */
    private CameraViewInterface mUVCCameraView;
    private AlertDialog mDialog;


    /**
     * Set on the first attach and cleared on detach, so only one device search and permission
     * request happens per attach cycle.
     */
    private boolean isRequest;
    /**
     * Becomes true on a successful connect or when onSurfaceCreated starts a preview, and false on
     * a failed connect or after onSurfaceDestroy stops it.
     */
    private boolean isPreview;
    private UVCCameraHelper mCameraHelper;
    private Button btn_open_camera, btn_take_photo;
    /**
     * Both are filled from CRUD_txt in onCreate; the carpark path is the parent of each per-id
     * photo folder.
     */
    String ROOT_SD, PATH_QUADETIX_CARPARK;
    List<String> orderList_2 = new ArrayList<String>();
    List<String> itemList_2 = new ArrayList<String>();
    List<String> fepl_idList_2 = new ArrayList<String>();
    List<String> dd_id_type_2 = new ArrayList<String>();
    List<String> headerList_2 = new ArrayList<String>();
    List<String> typeList_2 = new ArrayList<String>();
    SharedPreferences prefs;
    /**
     * Session values from default SharedPreferences, with "" when a key is missing; card_park_bill
     * comes from the launching intent and is passed on unchanged.
     */
    String carpark_onoff, place_id, iod_id, in_date, in_time, place_name, slot_number, card_park_bill, offline_iod_id;
    SharedPreferences.Editor editor;
    int form, form_count;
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
    String print;

    /**
     * Modal notice for a missing camera; its OK button dismisses the dialog, calls
     * CRUD_txt.BACK_TO_SET_USB with "cam_out" and an empty string, then finishes this activity.
     */
    private void show_popup_no_camera_usb() {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("\u0e41\u0e08\u0e49\u0e07\u0e40\u0e15\u0e37\u0e2d\u0e19")
                .setContentText("\u0e44\u0e21\u0e48\u0e1e\u0e1a\u0e01\u0e25\u0e49\u0e2d\u0e07\u0e16\u0e48\u0e32\u0e22\u0e23\u0e39\u0e1b\n\u0e01\u0e23\u0e38\u0e13\u0e32\u0e15\u0e31\u0e49\u0e07\u0e04\u0e48\u0e32\u0e01\u0e25\u0e49\u0e2d\u0e07\u0e16\u0e48\u0e32\u0e22\u0e23\u0e39\u0e1b\n")
                .setConfirmText("OK")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        new CRUD_txt(PhotoOutUSB.this).BACK_TO_SET_USB("cam_out", "");
                        finish();

                    }
                });
        // A tap outside the dialog does not close it, so the confirm handler that leaves this
        // screen is not skipped by a stray touch.
        sweetAlertDialog.setCanceledOnTouchOutside(false);
        sweetAlertDialog.show();

    }

    /**
     * Device events from the helper's USB monitor; initUSBMonitor in onCreate attaches this
     * listener, and registerUSB in onStart makes it receive events.
     */
    private UVCCameraHelper.OnMyDevConnectListener listener = new UVCCameraHelper.OnMyDevConnectListener() {

        @Override
        public void onAttachDev(UsbDevice device) {
            // request open permission
            if (!isRequest) {
                // The flag is set before the search, so later attach events are ignored until a
                // detach. If no matching device is found, nothing is requested and the flag stays
                // set.
                isRequest = true;
                if (mCameraHelper != null) {

                    prefs = PreferenceManager.getDefaultSharedPreferences(PhotoOutUSB.this);
                    editor = prefs.edit();
                    // Clears any index left from an earlier search, so "index" exists only when
                    // this search finds a match.
                    editor.remove("index").commit();

                    String cam_out_product_name = prefs.getString("cam_out_product_name", "");
                    // Scans every attached USB device rather than only the one passed in; the
                    // position in this array is the index later given to requestPermission.
                    UsbManager m = (UsbManager) getApplicationContext().getSystemService(USB_SERVICE);
                    HashMap<String, UsbDevice> usbDevices = m.getDeviceList();
                    Collection<UsbDevice> ite = usbDevices.values();
                    UsbDevice[] usbs = ite.toArray(new UsbDevice[0]);

                    // _index keeps the last match and found counts matches. Example: with devices
                    // [USB Keyboard, HD Webcam, HD Webcam] and the stored name "HD Webcam", found
                    // becomes 2 and _index becomes 2.
                    int _index = 0, found = 0;
                    for (int i = 0; i < usbs.length; ++i) {
                        String product_name = "";
                        if (usbs[i].getProductName() != null) {
                            product_name = usbs[i].getProductName().toLowerCase();
                            // The keyword filter runs on the lowercased name, but the comparison
                            // below uses the original name and needs an exact, case-sensitive
                            // match with the stored one.
                            if (product_name.contains("camera") ||
                                    product_name.contains("video") ||
                                    product_name.contains("webcam")) {

                                if (usbs[i].getProductName().equals(cam_out_product_name)) {
                                    _index = i;
                                    found++;
                                }
                            }
                        }
                    }

                    // The index is committed to prefs and then read back with a default of 0;
                    // after the commit this read returns _index.
                    if (found > 0) {
                        editor.putInt("index", _index);
                        editor.commit();

                        int index = prefs.getInt("index", 0);
                        mCameraHelper.requestPermission(index);
                    }
                }


            }
        }

        @Override
        public void onDettachDev(UsbDevice device) {
            // Acts only if a request was made. Clearing the flag lets the next attach run a new
            // search and permission request.
            if (isRequest) {
                isRequest = false;
                mCameraHelper.closeCamera();
                showShortMsg(device.getDeviceName() + " " + "is out");
            }
        }

        @Override
        public void onConnectDev(UsbDevice device, boolean isConnected) {
            // This local tag hides the class TAG, so these logs appear under "onConnectDev".
            String TAG = "onConnectDev";
            Log.d(TAG, device.getDeviceName());
            if (!isConnected) {
                showShortMsg("fail to connect,please check resolution params");
                isPreview = false;
            } else {
                isPreview = true;
                showShortMsg("connecting");

                // initialize seekbar
                // need to wait UVCCamera initialize over

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Waits 2500 ms on a worker thread before touching the seekbars. An
                            // interrupt is only printed, and the work goes on.
                            Thread.sleep(2500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Looper.prepare();
                        if (mCameraHelper != null && mCameraHelper.isCameraOpened()) {
                            Log.d(TAG_progress, "mCameraHelper.getModelValue MODE_BRIGHTNESS " +
                                    mCameraHelper.getModelValue(UVCCamera.PU_BRIGHTNESS));

                            // setProgress calls the listeners from initView only when the value
                            // changes. Moving to 50 pushes 50 to PU_BRIGHTNESS and PU_CONTRAST and
                            // shows both buttons; if a bar is already at 50, nothing is sent.
                            mSeekBrightness.setProgress(50);
                            mSeekContrast.setProgress(50);
                        }

                        // Because quitSafely runs before loop(), loop() returns without waiting
                        // for messages and the thread ends after this run.
                        Looper.myLooper().quitSafely();
                        Looper.loop();
                    }
                }).start();


            }
        }

        @Override
        public void onDisConnectDev(UsbDevice device) {
            // Only a message; isPreview and isRequest are left as they are.
            showShortMsg("disconnecting");
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_type_card_usb);

        // The photo root path is taken once here and reused by every capture in this activity.
        CRUD_txt ctrud_txt = new CRUD_txt(this);
        ROOT_SD = ctrud_txt.getRoot_sd();
        PATH_QUADETIX_CARPARK = ctrud_txt.getPath_Quadetix_carpark();


        ImageView img_navigate_before = (ImageView) findViewById(R.id.img_navigate_before);
        // The back arrow image and the text next to it both go through onBackPressed.
        img_navigate_before.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView textView_navigate_before = (TextView) findViewById(R.id.text_navigate_before);
        textView_navigate_before.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                onBackPressed();
            }
        });


        prefs = PreferenceManager.getDefaultSharedPreferences(PhotoOutUSB.this);
        editor = prefs.edit();

        // Same product-name scan as in onAttachDev, but here it only counts matches to decide
        // whether to show the missing-camera dialog.
        UsbManager m = (UsbManager) getApplicationContext().getSystemService(USB_SERVICE);
        HashMap<String, UsbDevice> usbDevices = m.getDeviceList();
        Collection<UsbDevice> ite = usbDevices.values();

        UsbDevice[] usbs = ite.toArray(new UsbDevice[0]);

        String cam_out_product_name = prefs.getString("cam_out_product_name", "");
        int found = 0;
        for (int i = 0; i < usbs.length; ++i) {
            String product_name = "";
            if (usbs[i].getProductName() != null) {
                product_name = usbs[i].getProductName().toLowerCase();
                if (product_name.contains("camera") ||
                        product_name.contains("video") ||
                        product_name.contains("webcam")) {

                    if (usbs[i].getProductName().equals(cam_out_product_name)) {
                        found++;
                    }
                }
            }
        }

        // When there is no match, the dialog is shown but onCreate keeps going and still sets up
        // the camera helper below.
        if (found == 0)
            show_popup_no_camera_usb();

        carpark_onoff = prefs.getString("carpark_onoff", "");
        place_id = prefs.getString("place_id", "");

        offline_iod_id = prefs.getString("offline_iod_id", "");
        iod_id = prefs.getString("iod_id", "");
        in_date = prefs.getString("in_date", "");
        in_time = prefs.getString("in_time", "");
        place_name = prefs.getString("place_name", "");
        slot_number = prefs.getString("slot_number", "");
        // This is null when the launching intent has no such extra; it is logged and forwarded as
        // is.
        card_park_bill = getIntent().getStringExtra("card_park_bill");


        Log.d(TAG, "carpark_onoff " + carpark_onoff);
        Log.d(TAG, "place_id " + place_id);

        Log.d(TAG, "iod_id " + iod_id);
        Log.d(TAG, "in_date " + in_date);
        Log.d(TAG, "in_time " + in_time);
        Log.d(TAG, "place_name " + place_name);
        Log.d(TAG, "slot_number " + slot_number);


        // Binding must come before initView and the cast of mTextureView, because those @BindView
        // fields are null until bound.
        ButterKnife.bind(this);
        initView();

        // initialize UVCCameraHelper
        mUVCCameraView = (CameraViewInterface) mTextureView;
        // Sends surface creation and destruction from the camera view to onSurfaceCreated and
        // onSurfaceDestroy below.
        mUVCCameraView.setCallback(this);
        int width = 640, height = 480;
        // Starts with a fixed 640x480 preview size.
        mCameraHelper = UVCCameraHelper.getInstance(this, width, height);
        mCameraHelper.setDefaultFrameFormat(UVCCameraHelper.FRAME_FORMAT_MJPEG);
        Log.d(TAG, "getUSBMonitor " + getUSBMonitor());
        // The listener is connected here; USB events arrive only once registerUSB runs in onStart.
        mCameraHelper.initUSBMonitor(this, mUVCCameraView, listener);

        // Each preview frame only logs its byte length; the frames are not kept.
        mCameraHelper.setOnPreviewFrameListener(new AbstractUVCCameraHandler.OnPreViewResultListener() {
            @Override
            public void onPreviewResult(byte[] nv21Yuv) {

                Log.d(TAG, "onPreviewResult: " + nv21Yuv.length);
            }
        });


        // Only looked up; its visibility is changed by the brightness seekbar listener.
        btn_open_camera = (Button) findViewById(R.id.btn_open_camera);

        btn_take_photo = (Button) findViewById(R.id.btn_take_photo);
        btn_take_photo.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if (mCameraHelper != null && mCameraHelper.isCameraOpened()) {

                }

                String name;

                // Each capture uses the same file name inside its id folder.
                name = "out.jpg";

                // Prefs and the intent extra are read again on each tap, so the folder and next
                // screen use current values rather than those from onCreate.
                offline_iod_id = prefs.getString("offline_iod_id", "");
                carpark_onoff = prefs.getString("carpark_onoff", "");
                place_id = prefs.getString("place_id", "");
                iod_id = prefs.getString("iod_id", "");
                in_date = prefs.getString("in_date", "");
                in_time = prefs.getString("in_time", "");
                place_name = prefs.getString("place_name", "");
                slot_number = prefs.getString("slot_number", "");
                card_park_bill = getIntent().getStringExtra("card_park_bill");


                Log.d(TAG, "offline_iod_id " + offline_iod_id);
                Log.d(TAG, "iod_id " + iod_id);
                Log.d(TAG, "in_date " + in_date);
                Log.d(TAG, "in_time " + in_time);
                Log.d(TAG, "place_name " + place_name);
                Log.d(TAG, "slot_number " + slot_number);
                Log.d(TAG, "card_park_bill " + card_park_bill);


                File wallpaperDirectory;


                // An empty offline id chooses the online id. Example: offline_iod_id "" and iod_id
                // "123" give PATH_QUADETIX_CARPARK/123/out.jpg; offline_iod_id "9" gives
                // .../9/out.jpg.
                if (offline_iod_id.equals("")) {
                    wallpaperDirectory = new File(PATH_QUADETIX_CARPARK + "/" + iod_id);

                } else
                    wallpaperDirectory = new File(PATH_QUADETIX_CARPARK + "/" + offline_iod_id);


                // Creates any missing parent folders; an existing folder is left in place.
                wallpaperDirectory.mkdirs();

                File f = new File(wallpaperDirectory, name);

                Log.d(TAG, f.getPath());
                // An effectively final copy, so the anonymous capture listener can read the file.
                File finalF = f;
                mCameraHelper.capturePicture(f.getPath(), new AbstractUVCCameraHandler.OnCaptureListener() {
                    @Override
                    public void onCaptureResult(String picPath) {

                        // Success depends on whether the file exists at the expected path, not on
                        // the picPath value reported back.
                        if (finalF.exists()) {

                            // Releases the camera helper before starting the next activity and
                            // finishing this one.
                            mCameraHelper.release();
                            Intent intent = null;

                            // The next screen is chosen by the same empty-offline-id rule as the
                            // folder, so it matches where the photo was saved.
                            if (offline_iod_id.equals("")) {
                                Log.d(TAG, "PhotoOutShow.class");
                                intent = new Intent(PhotoOutUSB.this, PhotoOutShow.class);
                            } else {
                                Log.d(TAG, "PhotoOutShowOffline.class");
                                intent = new Intent(PhotoOutUSB.this, PhotoOutShowOffline.class);

                            }

                            Log.d("LOG_IOD", "iod_id " + iod_id);
                            intent.putExtra("card_park_bill", card_park_bill);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            finish();

                        } else {
                            // On failure the error dialog cannot be cancelled, and its button only
                            // dismisses it, so the user stays here and can capture again.
                            SweetAlertDialog pDialog = new SweetAlertDialog(PhotoOutUSB.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("\u0e02\u0e49\u0e2d\u0e1c\u0e34\u0e14\u0e1e\u0e25\u0e32\u0e14")
                                    .setContentText("\u0e16\u0e48\u0e32\u0e22\u0e23\u0e39\u0e1b\u0e44\u0e21\u0e48\u0e2a\u0e33\u0e40\u0e23\u0e47\u0e08\n\u0e42\u0e1b\u0e23\u0e14\u0e16\u0e48\u0e32\u0e22\u0e43\u0e2b\u0e21\u0e48")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            pDialog.dismiss();
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();
                        }

                    }

                });
            }
        });

    }

    /**
     * setFlags replaces the CLEAR_TOP flag added just before it, so the intent carries only
     * CLEAR_TASK and NEW_TASK and starts HomeActivity as a new task.
     */
    private void BACK_TO_HOME() {

        Intent intent = new Intent(PhotoOutUSB.this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();

    }

    /**
     * Error dialog that cannot be cancelled; confirming only dismisses it and keeps this activity
     * open.
     */
    private void popup_error(String msg) {
        SweetAlertDialog pDialog = new SweetAlertDialog(PhotoOutUSB.this, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText("\u0e02\u0e49\u0e2d\u0e1c\u0e34\u0e14\u0e1e\u0e25\u0e32\u0e14")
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
     * Success dialog that cannot be cancelled; confirming dismisses it and finishes the activity.
     */
    private void popup_success(String msg) {

        SweetAlertDialog pDialog = new SweetAlertDialog(PhotoOutUSB.this, SweetAlertDialog.SUCCESS_TYPE);
        pDialog.setTitleText("\u0e41\u0e08\u0e49\u0e07\u0e43\u0e2b\u0e49\u0e17\u0e23\u0e32\u0e1a")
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
     * Selects the supported preview size with the largest area. Example: [640x480, 1280x720,
     * 1920x1080] gives 1920x1080 (2,073,600 pixels). Because the test is strictly greater, equal
     * areas keep the earlier size.
     */
    private void getMAX_resolution() {


        if (mCameraHelper != null && mCameraHelper.isCameraOpened()) {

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

    /**
     * Both seekbars range from 0 to 100, and each progress value goes straight to the camera as
     * the brightness or contrast value.
     */
    private void initView() {
        setSupportActionBar(mToolbar);
        mSeekBrightness.setMax(100);
        mSeekBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes are ignored while no camera is open, so moving a bar before connecting
                // does nothing on the device.
                if (mCameraHelper == null || !mCameraHelper.isCameraOpened()) {
                    return;
                }
                Log.d(TAG_progress, "progress " + progress);
                mCameraHelper.setModelValue(UVCCamera.PU_BRIGHTNESS, progress);
                // save button show
                btn_take_photo.setVisibility(View.VISIBLE);
                btn_open_camera.setVisibility(View.VISIBLE);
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
                // Same guard as brightness; contrast changes do not change button visibility.
                if (mCameraHelper == null || !mCameraHelper.isCameraOpened()) {
                    return;
                }
                mCameraHelper.setModelValue(UVCCamera.PU_CONTRAST, progress);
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
     * Registers USB events each time the activity starts, and only after onCreate has created the
     * helper.
     */
    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();

        if (mCameraHelper != null) {
            Log.d(TAG, "onStart " + mCameraHelper);
            mCameraHelper.registerUSB();
        }
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
    }

    /**
     * Returns entries such as "640x480", skips null sizes, and returns null rather than an empty
     * list when no sizes are reported.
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

    /**
     * Releases FileUtils' file and the camera helper before the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        FileUtils.releaseFile();
        if (mCameraHelper != null) {
            mCameraHelper.release();
        }

        super.onDestroy();
    }


    /**
     * Required by CameraDialogParent; hands back the helper's USB monitor.
     */
    @Override
    public USBMonitor getUSBMonitor() {
        return mCameraHelper.getUSBMonitor();
    }

    /**
     * A message is shown only when the camera dialog is cancelled.
     */
    @Override
    public void onDialogResult(boolean canceled) {
        if (canceled) {
            showShortMsg("\u53d6\u6d88\u64cd\u4f5c");
        }
    }

    public boolean isCameraOpened() {
        return mCameraHelper.isCameraOpened();
    }

    /**
     * A preview starts only when none is running and the camera is already open, so a surface
     * created before the camera opens starts nothing here.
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
     * Mirrors onSurfaceCreated: the preview stops only if it was marked running and the camera is
     * still open.
     */
    @Override
    public void onSurfaceDestroy(CameraViewInterface view, Surface surface) {
        if (isPreview && mCameraHelper.isCameraOpened()) {
            mCameraHelper.stopPreview();
            isPreview = false;
        }
    }

    private void showShortMsg(String msg) {
    }

}
