/*
 * Shows a live preview from a USB video camera whose product name matches the saved
 * "id_card_camera_product_name" preference, lets the user adjust brightness and contrast, and
 * captures one JPEG into a folder named after the current record id. onCreate reads the record
 * fields from the default SharedPreferences, scans the attached USB devices, binds the views and
 * sets up UVCCameraHelper with the listener field. onStart then registers for USB events, after
 * which the listener asks for permission when the device attaches and seeds the seekbars once it
 * connects. The capture button picks a target file from iod_id and offline_iod_id, captures into
 * it, and on success releases the camera and opens ShowCard. The flags isRequest and isPreview are
 * shared by the callbacks so that permission requests and preview start or stop are not repeated.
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
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.ShowCard;
import com.quadetix.genone.pame.lib.usbcamera.utils.AbstractUVCCameraHandler;
import com.quadetix.genone.pame.lib.usbcamera.utils.UVCCameraHelper;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.Size;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.widget.CameraViewInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Implementing CameraDialogParent obliges the activity to supply getUSBMonitor and onDialogResult.
 * Implementing CameraViewInterface.Callback lets the preview view report when its surface is
 * created, changed or destroyed.
 */
public class CameraCropUSB extends AppCompatActivity implements CameraDialog.CameraDialogParent, CameraViewInterface.Callback {

    private static final String TAG = "FormUpImageUSB";
    int form;
    private AlertDialog mDialog;

    private String in_datetime;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;


    String iod_id;
    String offline_iod_id;
    private String place_name;
    String type;
    String order;
    String fepro_id;
    String lock;
    String place_id;
    int form_count;
    String process;

    List<String> orderList_2 = new ArrayList<>();
    List<String> itemList_2= new ArrayList<>();
    List<String> fepl_idList_2= new ArrayList<>();
    List<String> dd_id_type_2= new ArrayList<>();
    List<String> headerList_2= new ArrayList<>();
    List<String> typeList_2= new ArrayList<>();


    private static final String TAG_progress = "TAG_progress";

    String print;


    private Button btn_take_photo;
    String form_name;

    private Button btn_open_camera;

    String card_type;
    /**
     * True while the helper is previewing. It is set by onConnectDev and by onSurfaceCreated, and
     * cleared by onSurfaceDestroy or a failed connect.
     */
    private boolean isPreview;
    /**
     * Set on the first attach event and cleared on detach, so permission is requested once per
     * attach.
     */
    private boolean isRequest;


    @BindView(R.id.camera_view)
    public View mTextureView;

    @BindView(R.id.toolbar)
    public Toolbar mToolbar;

    @BindView(R.id.switch_rec_voice)
    public Switch mSwitchVoice;

    @BindView(R.id.seekbar_brightness)
    public SeekBar mSeekBrightness;

    @BindView(R.id.seekbar_contrast)
    public SeekBar mSeekContrast;

    /**
     * Created in onCreate and used by every callback below. Most callers check it for null, but
     * getUSBMonitor, isCameraOpened and the surface callbacks call it directly, so they assume
     * onCreate has run.
     */
    private UVCCameraHelper mCameraHelper;
    private CameraViewInterface mUVCCameraView;


    /**
     * The dialog cannot be dismissed by touching outside it. Its only exit is OK, which runs
     * cancel_from_usb to route back to the USB setup screen and then finishes this activity.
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

                        cancel_from_usb();

                        finish();
                    }
                });
        sweetAlertDialog.setCanceledOnTouchOutside(false);
        sweetAlertDialog.show();
    }


    /**
     * Chooses the cancel path from the stored offline_iod_id. If it is empty, a "98" record is
     * written and the app goes back to USB setup. Otherwise the offline temp folder is removed
     * first, in cancel_offline.
     */
    private void cancel_from_usb() {
        CRUD_txt crud_txt = new CRUD_txt(this);


        String offline_iod_id = prefs.getString("offline_iod_id", "");
        if (offline_iod_id.equals("")) {

            CRUD_txt crudTxt = new CRUD_txt(CameraCropUSB.this);

            crudTxt.create_txt_data_back_to_setting_usb("98");

            crudTxt.BACK_TO_SET_USB("id_card_camera", "");
        } else {
            cancel_offline(offline_iod_id);
        }
    }

    /**
     * Deletes ROOT_SD/Quadetix_temp_in/<offline_iod_id> with everything in it, then returns to the
     * USB setup screen for "id_card_camera".
     */
    private void cancel_offline(String offline_iod_id) {

        CRUD_txt crudTxt = new CRUD_txt(this);

        String ROOT_SD = crudTxt.getRoot_sd();


        File dir_delete = new File(ROOT_SD + "/Quadetix_temp_in/" + offline_iod_id);

        try {

            // A missing path or a plain file is skipped without error, so cancelling still
            // proceeds when nothing was captured yet.
            if (dir_delete.isDirectory()) {
                FileUtils.deleteDirectory(dir_delete);
            }


            // Only reached when the delete did not throw. On an exception the user sees the
            // message as a toast and stays on this screen.
            crudTxt.BACK_TO_SET_USB("id_card_camera", "");

        } catch (Exception e) {

            Log.d(TAG, e + "");
            Toast.makeText(CameraCropUSB.this, e + "", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type_card_usb);


        final ImageView img_navigate_before = (ImageView) findViewById(R.id.img_navigate_before);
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


        // The editor is kept in a field, but onAttachDev replaces both prefs and editor with fresh
        // instances before writing "index".
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        editor = prefs.edit();


        // These values are read only once, when the activity is created. offline_iod_id is read
        // again at each click, so a change to it made while this screen is open is still seen,
        // whereas a change to iod_id is not.
        iod_id = prefs.getString("iod_id", "");

        place_name = prefs.getString("place_name", "");

        in_datetime = prefs.getString("in_datetime", "");

        process = prefs.getString("process", "");

        card_type = prefs.getString("card_type", "");


        btn_take_photo = (Button) findViewById(R.id.btn_take_photo);



        // Counts the attached devices that qualify as the configured camera, only to decide
        // whether to warn. The index used for the permission request is worked out again in
        // onAttachDev.
        UsbManager m = (UsbManager) getApplicationContext()
                .getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> usbDevices = m.getDeviceList();

        Collection<UsbDevice> ite = usbDevices.values();
        UsbDevice[] usbs = ite.toArray(new UsbDevice[0]);


        String id_card_camera_product_name = prefs.getString("id_card_camera_product_name", "");

        int found = 0;
        for (int i = 0; i < usbs.length; i++) {

            String product_name = usbs[i].getProductName();

            if (product_name != null) {

                String product_name_lowercase = product_name.toLowerCase();

                // Both tests must hold. The lowercased name must contain "camera", "video" or
                // "webcam", and the original name must exactly equal the saved one. For example, a
                // saved name of "HD Webcam" matches a device named "HD Webcam" but not "hd
                // webcam". A saved empty name never matches, since it cannot contain those words.
                if ((product_name_lowercase.contains("camera") || product_name_lowercase.contains("video") || product_name_lowercase.contains("webcam")) && (usbs[i].getProductName().equals(id_card_camera_product_name))) {
                    found++;

                }
            }

        }

        // Only the warning popup is shown here. The rest of onCreate still binds the views and
        // sets up the camera helper behind the dialog.
        if (found == 0) {

            show_popup_no_camera_usb();

        }


        // Binding must come before initView and the cast below, because both read the @BindView
        // fields, which are null until bound.
        ButterKnife.bind(this);
        initView();


        // The camera_view layout element must implement CameraViewInterface, otherwise this cast
        // throws ClassCastException.
        mUVCCameraView = (CameraViewInterface) mTextureView;
        mUVCCameraView.setCallback(this);


        // Preview size requested from the helper. The open-camera button re-applies the same
        // 640x480.
        int width = 640;
        int height = 480;


        mCameraHelper = UVCCameraHelper.getInstance(this, width, height);
        // frame format 1 (MJPEG)
        mCameraHelper.setDefaultFrameFormat(UVCCameraHelper.FRAME_FORMAT_MJPEG);
        Log.d(TAG, "getUSBMonitor " + getUSBMonitor());
        // The listener field is initialised at its declaration, so it is already non-null here.
        // Attach and connect events only begin to arrive after registerUSB in onStart.
        mCameraHelper.initUSBMonitor(this, mUVCCameraView, listener);


        // This preview callback only logs the byte length of each NV21 frame; the frames are not
        // used anywhere else.
        mCameraHelper.setOnPreviewFrameListener(new AbstractUVCCameraHandler.OnPreViewResultListener() {
            @Override
            public void onPreviewResult(byte[] nv21Yuv) {
                Log.d(TAG, "onPreviewResult: " + nv21Yuv.length);
            }
        });


        btn_open_camera = (Button) findViewById(R.id.btn_open_camera);

        // Re-requesting the same 640x480 makes the helper reapply the resolution, which can
        // restart a preview that failed to connect.
        btn_open_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                mCameraHelper.updateResolution(640, 480);

            }
        });


        btn_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Capturing needs an opened camera. Without one the click only shows a toast, and
                // no folders are created.
                if (mCameraHelper == null || !mCameraHelper.isCameraOpened()) {
                    Toast.makeText(CameraCropUSB.this, "mCameraHelper == null || !mCameraHelper.isCameraOpened()", Toast.LENGTH_SHORT).show();
                    return;
                }


                CRUD_txt crud_txt = new CRUD_txt(CameraCropUSB.this);


                String root_sd = crud_txt.getRoot_sd();

                File f = null;


                // Read at click time instead of in onCreate, so the most recent stored value
                // decides which folder is used.
                String offline_iod_id = prefs.getString("offline_iod_id", "");


                // Target file by id: iod_id alone gives Quadetix_in/<iod_id>/<iod_id>.jpg.
                // offline_iod_id alone gives
                // Quadetix_temp_in/<offline_iod_id>/<offline_iod_id>.jpg. Both empty shows an
                // error and goes home. Both set leaves f null, so nothing is captured.
                if (offline_iod_id.equals("") && iod_id.equals("")) {


                    final SweetAlertDialog pDialog = new SweetAlertDialog(CameraCropUSB.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("\u0e02\u0e49\u0e2d\u0e1c\u0e34\u0e14\u0e1e\u0e25\u0e32\u0e14")
                            .setContentText("\u0e40\u0e01\u0e34\u0e14\u0e02\u0e49\u0e2d\u0e1c\u0e34\u0e14\u0e1e\u0e25\u0e32\u0e14\u0e02\u0e2d\u0e07\u0e23\u0e30\u0e1a\u0e1a\n\u0e42\u0e1b\u0e23\u0e14\u0e17\u0e33\u0e23\u0e32\u0e22\u0e01\u0e32\u0e23\u0e43\u0e2b\u0e21\u0e48")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {

                                    pDialog.dismiss();


                                    CRUD_txt crudTxt = new CRUD_txt(CameraCropUSB.this);

                                    crudTxt.BACK_TO_HOME();

                                }
                            });
                    pDialog.setCancelable(false);
                    pDialog.show();


                } else {

                    // Online path: with no offline id, the else above guarantees iod_id is
                    // non-empty, so the file becomes ROOT_SD/Quadetix_in/<iod_id>/<iod_id>.jpg.
                    if (offline_iod_id.equals("")) {

                        File Quadetix_in_dir = new File(root_sd + "/Quadetix_in");

                        if (!Quadetix_in_dir.exists()) {
                            Quadetix_in_dir.mkdirs();
                        }

                        Log.d("cameracrop", "iod_id " + iod_id);

                        File Quadetix_in_iod_id_dir = new File(root_sd + "/Quadetix_in/" + iod_id);

                        if (!Quadetix_in_iod_id_dir.exists()) {
                            Quadetix_in_iod_id_dir.mkdirs();
                        }

                        if (iod_id.equals("")) {

                            final SweetAlertDialog pDialog = new SweetAlertDialog(CameraCropUSB.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("\u0e02\u0e49\u0e2d\u0e1c\u0e34\u0e14\u0e1e\u0e25\u0e32\u0e14")
                                    .setContentText("\u0e40\u0e01\u0e34\u0e14\u0e02\u0e49\u0e2d\u0e1c\u0e34\u0e14\u0e1e\u0e25\u0e32\u0e14\u0e02\u0e2d\u0e07\u0e23\u0e30\u0e1a\u0e1a\n\u0e42\u0e1b\u0e23\u0e14\u0e17\u0e33\u0e23\u0e32\u0e22\u0e01\u0e32\u0e23\u0e43\u0e2b\u0e21\u0e48")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {

                                            pDialog.dismiss();


                                            CRUD_txt crudTxt = new CRUD_txt(CameraCropUSB.this);

                                            crudTxt.BACK_TO_HOME();

                                        }
                                    });
                            pDialog.setCancelable(false);
                            pDialog.show();

                        } else {

                            String imgname = iod_id + ".jpg";
                            f = new File(Quadetix_in_iod_id_dir, imgname);
                        }


                    } else {

                        // Offline path, used only when iod_id is empty:
                        // ROOT_SD/Quadetix_temp_in/<offline_iod_id>/<offline_iod_id>.jpg. This is
                        // the same folder that cancel_offline deletes.
                        if (iod_id.equals("")) {

                            File Quadetix_temp = new File(root_sd + "/Quadetix_temp_in");
                            // mkdirs returns false, without throwing, when the folder already
                            // exists, so repeating the capture is harmless.
                            Quadetix_temp.mkdirs();


                            File Quadetix_temp_offline_iod_id = new File(root_sd + "/Quadetix_temp_in/" + offline_iod_id);
                            Quadetix_temp_offline_iod_id.mkdirs();


                            String imgname = offline_iod_id + ".jpg";
                            f = new File(Quadetix_temp_offline_iod_id, imgname);
                        }
                    }
                }

                // no target file: an error dialog is shown or nothing to capture
                if (f == null) {
                    return;
                }

                final File finalF = f;

                Log.d(TAG, finalF.getPath());

                // The capture runs asynchronously through the helper, and the result arrives in
                // onCaptureResult.
                mCameraHelper.capturePicture(finalF.getPath(), new AbstractUVCCameraHandler.OnCaptureListener() {

                    @Override
                    public void onCaptureResult(String picPath) {


                        // Success is judged by whether the target file now exists on disk, not by
                        // the picPath the helper passes back.
                        if (finalF.exists()) {

                            // The camera is released before starting ShowCard, so the device is
                            // freed before the next screen opens.
                            mCameraHelper.release();

                            Intent intent = new Intent(CameraCropUSB.this, ShowCard.class);

                            Log.d(TAG, "in_datetime " + in_datetime);
                            // The stored in_datetime must be at least 19 characters long,
                            // otherwise substring throws. The date is taken from its first ten
                            // characters and the time from characters 11 to 18; the character at
                            // index 10, which sits between them, is skipped.
                            intent.putExtra("in_date", "" + in_datetime.substring(0, 10));
                            intent.putExtra("in_time", "" + in_datetime.substring(11, 19));
                            intent.putExtra("place_name", "" + place_name);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            finish();


                        } else {

                            // On failure the user stays on this screen with the camera still open
                            // and can press the button again.
                            final SweetAlertDialog pDialog = new SweetAlertDialog(CameraCropUSB.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("\u0e02\u0e49\u0e2d\u0e1c\u0e34\u0e14\u0e1e\u0e25\u0e32\u0e14")
                                    .setContentText("\u0e16\u0e48\u0e32\u0e22\u0e23\u0e39\u0e1b\u0e44\u0e21\u0e48\u0e2a\u0e33\u0e40\u0e23\u0e47\u0e08\n\u0e42\u0e1b\u0e23\u0e14\u0e16\u0e48\u0e32\u0e22\u0e43\u0e2b\u0e21\u0e48")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {

                                            pDialog.dismiss();

                                        }
                                    });
                            pDialog.setCancelable(false);
                            pDialog.show();

                        }


                    }
                });

            }
        });


    }

    /**
     * Called from onCreate after ButterKnife.bind. The seekbar listeners push their values to the
     * camera only while it is open, so moves made before a camera opens are ignored.
     */
    private void initView() {

        setSupportActionBar(mToolbar);


        // Brightness runs from 0 to 50. onConnectDev later sets it to 50, the top of this range.
        mSeekBrightness.setMax(50);

        mSeekBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mCameraHelper == null || !mCameraHelper.isCameraOpened()) {
                    return;
                }

                Log.d(TAG_progress, "progress " + progress);

                mCameraHelper.setModelValue(UVCCameraHelper.MODE_BRIGHTNESS, progress);


                // The capture and open-camera buttons become visible only when a brightness change
                // reaches an opened camera. In practice this happens when onConnectDev sets the
                // initial brightness, if that value differs from the current progress.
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

        // Contrast runs from 0 to 100, and onConnectDev seeds it with 70.
        mSeekContrast.setMax(100);
        mSeekContrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mCameraHelper == null || !mCameraHelper.isCameraOpened()) {
                    return;
                }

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
        // onStart always follows onCreate, so the helper exists here. Registering is what makes
        // the helper start delivering the attach and connect events to the listener.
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
     * Builds strings such as "640x480" from the sizes the helper reports. It returns null, not an
     * empty list, when no sizes are reported, and it skips null entries.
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
        // The library's file helper is released before the camera. The helper is released again
        // here even if the capture path already released it.
        com.jiangdg.usbcamera.utils.FileUtils.releaseFile();
        if (mCameraHelper != null) {
            mCameraHelper.release();
        }
        super.onDestroy();
    }

    private void showShortMsg(String msg) {
    }

    @Override
    public USBMonitor getUSBMonitor() {

        // Supplies the helper's monitor to CameraDialog. onCreate calls this only after
        // mCameraHelper has been assigned.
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
        // Starts the preview only if none is running and the camera is open. This stops a surface
        // that is re-created from starting a second preview.
        if (!isPreview && mCameraHelper.isCameraOpened()) {
            mCameraHelper.startPreview(mUVCCameraView);
            isPreview = true;
        }
    }

    @Override
    public void onSurfaceChanged(CameraViewInterface view,
                                 Surface surface,
                                 int width, int height) {
    }

    @Override
    public void onSurfaceDestroy(CameraViewInterface view, Surface surface) {
        // Mirrors onSurfaceCreated: the preview is stopped only if it was marked as running and
        // the camera is still open.
        if (isPreview && mCameraHelper.isCameraOpened()) {
            mCameraHelper.stopPreview();
            isPreview = false;
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();


    }


    /**
     * Receives USB events from the helper once registerUSB has been called. attach leads to a
     * permission request, and connect leads to seeding the seekbars.
     */
    private UVCCameraHelper.OnMyDevConnectListener listener = new UVCCameraHelper.OnMyDevConnectListener() {

        @Override
        public void onAttachDev(UsbDevice device) {
            // request open permission
            if (!isRequest) {
                // The flag is set before any checks, so a later attach is ignored until detach
                // clears it, even when no matching device was found this time.
                isRequest = true;
                if (mCameraHelper != null) {

                    prefs = PreferenceManager.getDefaultSharedPreferences(CameraCropUSB.this);

                    editor = prefs.edit();

                    // The previous "index" is cleared first, so a stale value from an earlier
                    // session is gone even when no camera matches now.
                    editor.remove("index").commit();


                    String id_card_camera_product_name = prefs.getString("id_card_camera_product_name", "");

                    UsbManager m = (UsbManager) getApplicationContext()
                            .getSystemService(Context.USB_SERVICE);
                    HashMap<String, UsbDevice> usbDevices = m.getDeviceList();

                    Collection<UsbDevice> ite = usbDevices.values();
                    UsbDevice[] usbs = ite.toArray(new UsbDevice[0]);


                    int found = 0;
                    int _index = 0;
                    for (int i = 0; i < usbs.length; i++) {

                        String product_name = usbs[i].getProductName();

                        if (product_name != null) {

                            String product_name_lowercase = product_name.toLowerCase();

                            if ((product_name_lowercase.contains("camera") || product_name_lowercase.contains("video") || product_name_lowercase.contains("webcam")) && (usbs[i].getProductName().equals(id_card_camera_product_name))) {
                                found++;

                                // If several devices match, the index of the last match in the
                                // array wins. For example, matches at positions 0 and 2 give an
                                // index of 2.
                                _index = i;
                            }
                        }

                    }

                    // The index is written to prefs, read back, and then passed to
                    // requestPermission. With no match, permission is not requested and the camera
                    // stays closed.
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
                // Clearing the flag lets the next attach request permission again. The camera is
                // closed so the helper no longer refers to the removed device.
                isRequest = false;
                mCameraHelper.closeCamera();
                showShortMsg(device.getDeviceName() + " is out");
            }
        }

        @Override
        public void onConnectDev(UsbDevice device, boolean isConnected) {

            String TAG_F = "onConnectDev";


            Log.d(TAG_F, device.getDeviceName());

            // A failed connect marks the preview as not running. A successful one marks it as
            // running and seeds the seekbars on a background thread.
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
                            // Waits 2500 ms so the camera can finish initialising before its
                            // brightness and contrast are set.
                            Thread.sleep(2500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Looper.prepare();
                        if (mCameraHelper != null && mCameraHelper.isCameraOpened()) {

                            Log.d(TAG_progress, "mCameraHelper.getModelValue MODE_BRIGHTNESS " + mCameraHelper.getModelValue(UVCCameraHelper.MODE_BRIGHTNESS));

                            // setProgress fires onProgressChanged when the value changes, and that
                            // pushes it to the camera through setModelValue. Here brightness goes
                            // to 50, the top of its 0 to 50 range, and contrast to 70 out of 100.
                            mSeekBrightness.setProgress(50);

                            mSeekContrast.setProgress(70);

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
