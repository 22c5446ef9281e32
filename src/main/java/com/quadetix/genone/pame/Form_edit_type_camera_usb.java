/*
 * Captures one photo from a configured USB (UVC) camera for a form item and writes the photo's
 * name back into form JSON kept in shared preferences. onCreate checks the attached USB devices
 * for the camera whose product name is stored under "cam_product_name", binds the views and sets
 * up the camera helper with a device listener. Attaching the device requests permission, and a
 * successful connect later resets brightness and contrast. A capture picks an online or offline
 * visit directory from the "iod_id" and "offline_iod_id" preferences, deletes the image being
 * replaced, and next() stores the new name and finishes. When the camera is absent, the user is
 * sent back to the USB setting flow.
 */
package com.quadetix.genone.pame;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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

import com.quadetix.genone.pame.lib.usbcamera.utils.AbstractUVCCameraHandler;
import com.quadetix.genone.pame.lib.usbcamera.utils.UVCCameraHelper;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.Size;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.widget.CameraViewInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Form_edit_type_camera_usb extends AppCompatActivity implements CameraDialog.CameraDialogParent, CameraViewInterface.Callback {
    @BindView(R.id.toolbar)
    public Toolbar mToolbar;
    /**
     * Cast to CameraViewInterface in onCreate, so the layout's camera_view must implement that
     * interface.
     */
    @BindView(R.id.camera_view)
    public View mTextureView;
    @BindView(R.id.seekbar_brightness)
    public SeekBar mSeekBrightness;
    @BindView(R.id.seekbar_contrast)
    public SeekBar mSeekContrast;
    @BindView(R.id.switch_rec_voice)
    public Switch mSwitchVoice;
    String ROOT_SD, PATH_QUADETIX_CARPARK;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    String TAG = "Form_edit_type_camera_usb";
    /**
     * Set by the first onAttachDev and cleared by onDettachDev, so permission is requested once
     * per attach and detach cycle.
     */
    private boolean isRequest;
    /**
     * Shared by the surface callbacks and onConnectDev; it keeps startPreview and stopPreview from
     * being called twice in a row.
     */
    private boolean isPreview;
    private UVCCameraHelper mCameraHelper;
    private CameraViewInterface mUVCCameraView;
    private AlertDialog mDialog;

    TextView header_type3, lock_type3;
    String fepro_id;
    private Button btn_take_photo, btn_open_camera;
    private static final String TAG_progress = "TAG_progress";

    /**
     * The dialog cannot be dismissed by touching outside it, so the only way out is the confirm
     * button, which runs cancel_from_usb before closing the activity.
     */
    private void show_popup_no_camera_usb() {
        final SweetAlertDialog pDialog = new SweetAlertDialog(Form_edit_type_camera_usb.this, SweetAlertDialog.NORMAL_TYPE);
        pDialog.setTitleText("แจ้งเตือน")
                .setContentText("ไม่พบกล้องถ่ายรูป\nกรุณาตั้งค่ากล้องถ่ายรูป\n")
                .setConfirmText("OK")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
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
     * Online visits (no "offline_iod_id") write "98" through CRUD_txt and return to the USB
     * setting screen. Offline visits go through cancel_offline instead.
     */
    private void cancel_from_usb() {
        CRUD_txt crud_txt_temp = new CRUD_txt(Form_edit_type_camera_usb.this);
        String offline_iod_id = prefs.getString("offline_iod_id", "");
        if (offline_iod_id.equals("")) {
            CRUD_txt crud_txt = new CRUD_txt(Form_edit_type_camera_usb.this);
            crud_txt.create_txt_data_back_to_setting_usb("98");
            crud_txt.BACK_TO_SET_USB("form", fepro_id);
        } else {
            cancel_offline(offline_iod_id);
        }
    }

    /**
     * Deletes the whole temp directory of the offline visit, including photos already taken for
     * it, and then returns to the USB setting screen. If the delete throws, the error is logged
     * and toasted and the navigation is skipped.
     */
    private void cancel_offline(final String offline_iod_id) {
        CRUD_txt crud_txt = new CRUD_txt(Form_edit_type_camera_usb.this);
        String ROOT_SD = crud_txt.getRoot_sd();
        File dir_delete = new File(ROOT_SD + "/Quadetix_temp_in/" + offline_iod_id);
        try {
            if (dir_delete.isDirectory()) {
                FileUtils.deleteDirectory(dir_delete);
            }
            crud_txt.BACK_TO_SET_USB("form", fepro_id);
        } catch (Exception e) {
            Log.d(TAG, "" + e);
            Toast.makeText(this, "" + e, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_edit_type_camera_usb);


        // get_layout returning 1 forces landscape and 0 forces portrait; any other value leaves
        // the orientation unchanged.
        Resolution layout_select = new Resolution();
        int _layout = layout_select.get_layout(Form_edit_type_camera_usb.this);
        if (_layout == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//ตั้งแนวนอน
        } else if (_layout == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//ตั้งแนวตั้ง
        }

        CRUD_txt crud_txt = new CRUD_txt(this);
        ROOT_SD = crud_txt.getRoot_sd();
        PATH_QUADETIX_CARPARK = crud_txt.getPath_Quadetix_carpark();

        ImageView img_navigate_before = (ImageView) findViewById(R.id.img_navigate_before);
        // Both back controls release the library's file state and the camera helper before going
        // back; onDestroy repeats the same release. The null check covers a press before the
        // helper is created further down.
        img_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.jiangdg.usbcamera.utils.FileUtils.releaseFile();
                if (mCameraHelper != null) {
                    mCameraHelper.release();
                }
                onBackPressed();
            }
        });
        TextView text_navigate_before = (TextView) findViewById(R.id.text_navigate_before);
        text_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.jiangdg.usbcamera.utils.FileUtils.releaseFile();
                if (mCameraHelper != null) {
                    mCameraHelper.release();
                }
                onBackPressed();
            }
        });

        // Must be set before the device check below, because show_popup_no_camera_usb leads to
        // cancel_from_usb, which reads prefs.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();


        UsbManager m = (UsbManager) getApplicationContext().getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> usbDevices = m.getDeviceList();
        Collection<UsbDevice> ite = usbDevices.values();
        UsbDevice[] usbs;
        usbs = ite.toArray(new UsbDevice[0]);

        String cam_product_name = prefs.getString("cam_product_name", "");
        int found = 0;
        // A device counts only when its lowercased product name contains "camera", "video" or
        // "webcam" and its original name equals the stored one exactly, case included. For
        // example, with "USB Camera" stored, a device named "USB Camera" counts, but one named
        // "usb camera" does not. An empty stored name never matches, because a name containing
        // "camera" cannot be empty.
        for (int i = 0; i < usbs.length; i++) {
            if (usbs[i].getProductName() != null) {
                String product_name = usbs[i].getProductName().toLowerCase(); //all lowercase
                if (product_name.contains("camera") ||
                        product_name.contains("video") ||
                        product_name.contains("webcam")) {
                    if (usbs[i].getProductName().equals(cam_product_name)) {
                        found++;
                    }
                }
            }
        }
        if (found == 0) {
            show_popup_no_camera_usb();
        }


        Intent intent = getIntent();
        String header = intent.getStringExtra("header");
        String type = intent.getStringExtra("type");
        String order = intent.getStringExtra("order");
        // Always empty here, so both BACK_TO_SET_USB calls receive "" as the form id.
        fepro_id = "";


        header_type3 = (TextView) findViewById(R.id.header_type3);
        header_type3.setText(header);
        lock_type3 = (TextView) findViewById(R.id.lock_type3);
        lock_type3.setText("");


        btn_take_photo = (Button) findViewById(R.id.btn_take_photo);
        btn_open_camera = (Button) findViewById(R.id.btn_open_camera);
        // The listener reads mCameraHelper only when clicked, after it has been assigned below;
        // 640x480 matches the size the helper is created with.
        btn_open_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mCameraHelper.updateResolution(640, 480);
            }
        });


        // step.1 initialize UVCCameraHelper
        ButterKnife.bind(this);
        // ButterKnife.bind must run first, since initView and the cast below use the bound
        // toolbar, seek bars and camera view.
        initView();
        mUVCCameraView = (CameraViewInterface) mTextureView;
        mUVCCameraView.setCallback(this);


        final int width = 640;
        final int height = 480;



        // The frame format is set before initUSBMonitor so it applies to the camera opened through
        // the monitor and listener.
        mCameraHelper = UVCCameraHelper.getInstance(Form_edit_type_camera_usb.this,width,height);
        mCameraHelper.setDefaultFrameFormat(UVCCameraHelper.FRAME_FORMAT_MJPEG);
        Log.d(TAG, "getUSBMonitor " + getUSBMonitor());
        mCameraHelper.initUSBMonitor(this, mUVCCameraView, listener);

        // Preview frames are only logged by length.
        mCameraHelper.setOnPreviewFrameListener(new AbstractUVCCameraHandler.OnPreViewResultListener() {
            @Override
            public void onPreviewResult(byte[] nv21Yuv) {
                Log.d(TAG, "onPreviewResult: " + nv21Yuv.length);
            }
        });
        btn_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Captures only while a camera is open; otherwise the tap does nothing.
                if (mCameraHelper == null || !mCameraHelper.isCameraOpened()) {
                    return;
                }

                final String offline_iod_id  = prefs.getString("offline_iod_id", "");
                final String iod_id               = prefs.getString("iod_id", "");
                final CRUD_txt crud_txt         = new CRUD_txt(Form_edit_type_camera_usb.this);
                String root_sd                  = ROOT_SD;

                String picPath = PATH_QUADETIX_CARPARK + "/images/" + System.currentTimeMillis() + ".jpg";
                Log.d(TAG, "picPath " + picPath);

                File f = null;

                // Online photos go to Quadetix_in/<iod_id>/ and offline photos to
                // Quadetix_temp_in/<offline_iod_id>/. In both cases the file is named
                // "<id>_<millis>.jpg", for example "12_1234567890123.jpg".
                if (offline_iod_id.equals("")) {
                    File Quadetix_in_dir = new File(root_sd + "/Quadetix_in");
                    if (!Quadetix_in_dir.exists()) {
                        Quadetix_in_dir.mkdirs();
                    }
                    File Quadetix_in_iod_id_dir = new File(root_sd + "/Quadetix_in/" + iod_id);
                    if (!Quadetix_in_iod_id_dir.exists()) {
                        Quadetix_in_iod_id_dir.mkdirs();
                    }
                    // With an empty iod_id the visit directory created above is just the online
                    // input directory itself, so no photo is taken; the error dialog sends the
                    // user home and f stays null.
                    if (iod_id.equals("")) {
                        final SweetAlertDialog pDialog = new SweetAlertDialog(Form_edit_type_camera_usb.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("เกิดข้อผิดพลาดของระบบ\nโปรดทำรายการใหม่")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    public void onClick(SweetAlertDialog sDialog) {
                                        pDialog.dismiss();
                                        CRUD_txt crud_txt = new CRUD_txt(Form_edit_type_camera_usb.this);
                                        crud_txt.BACK_TO_HOME();
                                    }
                                })
                                .setCancelable(false);
                        pDialog.show();
                    } else {
                        String imgname = iod_id + "_" + String.valueOf(Calendar.getInstance().getTimeInMillis()) + ".jpg";
                        f = new File(Quadetix_in_iod_id_dir, imgname);
                    }
                } else {
                    // mkdirs returns false when the directory already exists, so calling it on
                    // every capture does no harm.
                    File Quadetix_temp = new File(root_sd + "/Quadetix_temp_in");
                    Quadetix_temp.mkdirs();
                    File Quadetix_temp_offline_iod_id = new File(root_sd + "/Quadetix_temp_in/" + offline_iod_id);
                    Quadetix_temp_offline_iod_id.mkdirs();
                    String imgname = offline_iod_id + "_" + String.valueOf(Calendar.getInstance().getTimeInMillis()) + ".jpg";
                    f = new File(Quadetix_temp_offline_iod_id, imgname);
                }

                // no target file when the error dialog above was shown
                if (f == null) {
                    return;
                }

                final File finalF = f;
                Log.d(TAG, finalF.getPath());
                // Success is judged by whether the target file exists, not by the path passed to
                // the callback.
                mCameraHelper.capturePicture(finalF.getPath(), new AbstractUVCCameraHandler.OnCaptureListener() {
                    @Override
                    public void onCaptureResult(String picPath) {
                        if (finalF.exists()) {
                            // The helper is released after a successful capture, since the
                            // activity is about to finish through next().
                            mCameraHelper.release();
                            // The "data" extra holds the image this photo replaces. When it is not
                            // empty, the "img/<iod_id>/fed/" prefix is stripped and that file is
                            // deleted from the same visit directory. For example,
                            // "img/12/fed/12_111.jpg" becomes "12_111.jpg" under Quadetix_in/12/.
                            // Offline names are stored bare by next(), so the replace leaves them
                            // as they are.
                            String item = getIntent().getStringExtra("data");

                            // An existing image name is the bare file name in the visit directory.
                            // For example, with iod_id "12", "img/12/fed/12_111.jpg" becomes
                            // Quadetix-free path "<root>/…/12/12_111.jpg" under the online
                            // directory, while a bare offline name such as "7_222.jpg" is left
                            // unchanged. The old file is deleted only if it exists.
                            if (!item.equals("")) {
                                String file_path;
                                if (offline_iod_id.equals("")) {
                                    String path_del = "img/" + iod_id + "/fed/";
                                    item = item.replace(path_del, "");
                                    file_path = crud_txt.getRoot_sd()+"/Quadetix_in/"+iod_id+"/"+item;
                                } else {
                                    String path_del = "img/" + iod_id + "/fed/";
                                    item = item.replace(path_del, "");
                                    file_path = crud_txt.getRoot_sd()+"/Quadetix_temp_in/"+offline_iod_id+"/"+item;
                                }

                                File f_old = new File(file_path);
                                if(f_old.exists()) {
                                    f_old.delete();
                                }
                            }

                            // Only the file name is passed; next() rebuilds the stored form of it
                            // from preferences.
                            next(finalF.getName());
                        } else {
                            final SweetAlertDialog pDialog = new SweetAlertDialog(Form_edit_type_camera_usb.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText("ถ่ายรูปไม่สำเร็จ\nโปรดถ่ายใหม่")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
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
     * Online names are stored as "img/<iod_id>/fed/<name>" and offline names bare. The key uses
     * the "index" intent extra, defaulting to 0. For example, index 3 and iod_id "12" give
     * "itemList_2[3]" = "img/12/fed/12_111.jpg" and "dd_id_type_2[3]" = "0".
     */
    private void next(String imgname) {
        String iod_id              = prefs.getString("iod_id", "");
        String offline_iod_id      = prefs.getString("offline_iod_id", "");
        Log.d(TAG, offline_iod_id + " offline_iod_id");
        String name_img;
        if (offline_iod_id.equals("")) {
            name_img = "img/" + iod_id + "/fed/" + imgname;
        } else {
            name_img = imgname;
        }

        String form_data = prefs.getString("form_data", "");
        int index = getIntent().getIntExtra("index", 0);
        try {
            // An empty or malformed "form_data" throws JSONException here; it is only logged,
            // nothing is saved and the activity stays open.
            JSONObject jsonObject = new JSONObject(form_data);
            jsonObject.put("itemList_2[" + index + "]", name_img);
            jsonObject.put("dd_id_type_2[" + index + "]", "0");
            // commit writes synchronously, so the read below already sees the new JSON.
            editor.remove("form_data").commit();
            editor.putString("form_data", "" + jsonObject);
            editor.commit();
            String new_form_data = prefs.getString("form_data", "");
            Log.d(TAG, "new_form_data " + new_form_data);
            finish();
        } catch (JSONException e) {
            Log.d(TAG, "" + e);
        }
    }

    private void showShortMsg(String msg) {
    }

    private void initView() {
        setSupportActionBar(mToolbar);
        mSeekBrightness.setMax(100);

        // Both seek bars run from 0 to 100 and pass their value straight to the camera, only while
        // it is open. The brightness listener is also where the photo and resolution buttons are
        // made visible.
        mSeekBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mCameraHelper == null || !mCameraHelper.isCameraOpened())
                    return;

                Log.d(TAG_progress, "progress " + progress);

                mCameraHelper.setModelValue(UVCCameraHelper.MODE_BRIGHTNESS, progress);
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
                if (mCameraHelper == null || !mCameraHelper.isCameraOpened())
                    return;

                mCameraHelper.setModelValue(UVCCameraHelper.MODE_CONTRAST, progress);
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
        Log.d(TAG, "onStart");
        super.onStart();
        // onCreate always assigns mCameraHelper before onStart, so USB events are registered each
        // time the activity becomes visible.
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
     * Turns the helper's preview sizes into "WIDTHxHEIGHT" strings, such as "640x480", skipping
     * null entries. Returns null, not an empty list, when the camera reports no sizes.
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

    @Override
    protected void onDestroy() {
        // Mirrors the back-button cleanup, so the camera is released however the activity ends.
        com.jiangdg.usbcamera.utils.FileUtils.releaseFile();
        if (mCameraHelper != null) {
            mCameraHelper.release();
        }
        super.onDestroy();
    }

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

    @Override
    public void onSurfaceCreated(CameraViewInterface view, Surface surface) {
        // Starts preview only when a camera is open and preview is not marked running. Because
        // onConnectDev marks isPreview true on a successful connect, a surface created after that
        // does not start preview here.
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
        // Clearing the flag lets the next onSurfaceCreated start preview again.
        if (isPreview && mCameraHelper.isCameraOpened()) {
            mCameraHelper.stopPreview();
            isPreview = false;
        }
    }

    /**
     * Callbacks for USB device events from the helper. Attach selects and requests the configured
     * camera, connect tracks preview state and resets the image controls, and detach closes the
     * camera.
     */
    private UVCCameraHelper.OnMyDevConnectListener listener = new UVCCameraHelper.OnMyDevConnectListener() {

        @Override
        public void onAttachDev(UsbDevice device) {
            if (!isRequest) {
                isRequest = true;
                if (mCameraHelper != null) {
                    prefs = PreferenceManager.getDefaultSharedPreferences(Form_edit_type_camera_usb.this);
                    editor = prefs.edit();

                    // The stored "index" is removed first, so it stays absent when no matching
                    // camera is attached.
                    editor.remove("index").commit();

                    UsbManager m = (UsbManager) getApplicationContext().getSystemService(Context.USB_SERVICE);
                    HashMap<String, UsbDevice> usbDevices = m.getDeviceList();
                    Collection<UsbDevice> ite = usbDevices.values();
                    UsbDevice[] usbs;
                    usbs = ite.toArray(new UsbDevice[0]);

                    String cam_product_name = prefs.getString("cam_product_name", "");

                    // find the index of the configured camera among attached devices
                    int found = 0;
                    int _index  = 0;
                    // Same match rule as in onCreate, but it keeps the position of the last match
                    // in the device list's iteration order. For example, with a keyboard first and
                    // "USB Camera" second, _index becomes 1.
                    for (int i = 0; i < usbs.length; i++) {
                        if (usbs[i].getProductName() != null) {

                            String product_name = usbs[i].getProductName().toLowerCase(); //all lowercase
                            if (product_name.contains("camera") ||
                                    product_name.contains("video") ||
                                    product_name.contains("webcam")) {
                                if (usbs[i].getProductName().equals(cam_product_name)) {
                                    ++found;
                                    _index = i;
                                }
                            }
                        }
                    }

                    // Permission is requested only when a match exists; otherwise isRequest stays
                    // true and later attach events are ignored until a detach.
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
            // close camera
            if (isRequest) {
                // Resetting isRequest lets the next attach request permission again.
                isRequest = false;
                mCameraHelper.closeCamera();
                showShortMsg(device.getDeviceName() + " is out");
            }
        }

        @Override
        public void onConnectDev(UsbDevice device, boolean isConnected) {
            String TAG_F = "onConnectDev";
            Log.d(TAG_F, device.getDeviceName());
            if (!isConnected) {
                showShortMsg("fail to connect,please check resolution params");
                isPreview = false;
            } else {
                // Marks preview as running, which keeps onSurfaceCreated from starting it again.
                isPreview = true;
                showShortMsg("connecting");

                // initialize seekbar
                // need to wait UVCCamera initialize over
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try { Thread.sleep(2500); } catch (InterruptedException e) { e.printStackTrace(); }
                        Looper.prepare();
                        if(mCameraHelper != null && mCameraHelper.isCameraOpened()) {
                            Log.d(TAG_progress, "mCameraHelper.getModelValue MODE_BRIGHTNESS " + mCameraHelper.getModelValue(UVCCameraHelper.MODE_BRIGHTNESS));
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
}
