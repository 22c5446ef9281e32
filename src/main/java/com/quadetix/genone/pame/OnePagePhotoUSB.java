/*
 * Captures one photo from an attached USB (UVC) camera to fill one slot of a multi-item form whose
 * state lives in default shared preferences. onCreate reads the form JSON under "form_data" and
 * the current item's header, lock, order, id and type. It then checks that a USB device matching
 * the saved "cam_product_name" is attached and wires a UVCCameraHelper to the camera view. The
 * helper's device listener requests permission for the matching device, and the surface callbacks
 * start and stop preview. The take-photo button writes a JPEG into an online per-iod_id directory
 * or an offline temporary directory; on success next() replaces the slot's previous image, saves
 * the lists back to "form_data" and finishes.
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

public class OnePagePhotoUSB extends AppCompatActivity implements CameraDialog.CameraDialogParent, CameraViewInterface.Callback {
    private static final String TAG = "OnePagePhotoUSB";
    private static final String TAG_progress = "TAG_progress";
    /**
     * Filled from CRUD_txt in onCreate; ROOT_SD is the base for every image and cancel directory
     * this class builds.
     */
    String ROOT_SD, PATH_QUADETIX_CARPARK;
    /**
     * onCreate casts this bound view to CameraViewInterface, so the layout's camera_view must
     * implement that interface.
     */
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
     * Set on the first attach event so permission is requested once, and cleared on detach so a
     * replugged camera is requested again.
     */
    private boolean isRequest;
    /**
     * Tracks whether preview runs, so onSurfaceCreated and onSurfaceDestroy neither start nor stop
     * it twice.
     */
    private boolean isPreview;


    /**
     * All read from preferences in onCreate; the *_x values describe the form item this photo
     * belongs to, and order_x is its 1-based position in the lists below.
     */
    String form_data, iod_id, process, in_datetime, place_id, place_name, print, header_x, lock_x, order_x, fepro_id_x, type_x, offline_iod_id;
    Button btn_skip;
    private Button btn_open_camera, btn_take_photo;
    TextView header_type3, lock_type3;
    String lock, fepro_id, order, type, form_name;
    int form, form_count;
    SharedPreferences prefs;

    SharedPreferences.Editor editor;

    /**
     * Six parallel lists with one entry per form item, loaded from keys such as "itemList_2[i]"
     * and written back by next(); next() updates all six at the same position, so they must have
     * the same length.
     */
    List<String> itemList = new ArrayList<>();
    List<String> fepl_idList = new ArrayList<>();
    List<String> dd_id_type = new ArrayList<>();
    List<String> orderList = new ArrayList<>();
    List<String> headerList = new ArrayList<>();
    List<String> typeList = new ArrayList<>();

    /**
     * The dialog cannot be dismissed by touching outside it; its OK button runs cancel_from_usb
     * and then closes this screen.
     */
    private void show_popup_no_camera_usb() {
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
        pDialog.setTitleText("แจ้งเตือน")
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
     * offline_iod_id is read fresh from preferences; when empty, "98" is written through CRUD_txt
     * before returning to USB setting, otherwise the offline capture directory is deleted.
     */
    private void cancel_from_usb() {
        CRUD_txt crud = new CRUD_txt(this);
        String offline_iod_id = prefs.getString("offline_iod_id", "");
        if (offline_iod_id.equals("")) {
            CRUD_txt crud_txt = new CRUD_txt(this);
            crud_txt.create_txt_data_back_to_setting_usb("98");
            crud_txt.BACK_TO_SET_USB("form", fepro_id);
        } else {
            cancel_offline(offline_iod_id);
        }
    }

    /**
     * Deletes the offline capture directory recursively if it exists and then returns to USB
     * setting; if the delete throws, the error is logged and toasted and BACK_TO_SET_USB is not
     * reached because it sits in the same try.
     */
    private void cancel_offline(String offline_iod_id) {
        //---------- delete dir and back to USB setting ----------
        CRUD_txt crud = new CRUD_txt(this);
        String ROOT_SD = crud.getRoot_sd();

        File dir_delete = new File(ROOT_SD + "/Quadetix_temp_in/" + offline_iod_id);
        try {
            if (dir_delete.isDirectory())
                FileUtils.deleteDirectory(dir_delete);
            crud.BACK_TO_SET_USB("form", fepro_id);
        } catch (Exception ex) {
            Log.d(TAG, "" + ex);
            Toast.makeText(this, "" + ex, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_page_photo_usb);
        // Layout code 1 forces landscape, 0 forces portrait, and any other value leaves the
        // orientation unchanged.
        Resolution resolution = new Resolution();
        int _layout = resolution.get_layout(this);
        if (_layout == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (_layout == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        CRUD_txt crud_txt = new CRUD_txt(this);
        ROOT_SD = crud_txt.getRoot_sd();
        PATH_QUADETIX_CARPARK = crud_txt.getPath_Quadetix_carpark();

        ImageView img_home = findViewById(R.id.img_navigate_before);
        // Both back controls release the capture file and the camera helper before leaving;
        // onDestroy repeats the same release.
        img_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.jiangdg.usbcamera.utils.FileUtils.releaseFile();

                if (mCameraHelper != null) {
                    mCameraHelper.release();
                }

                onBackPressed();
            }
        });
        TextView text_home = findViewById(R.id.text_navigate_before);
        text_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.jiangdg.usbcamera.utils.FileUtils.releaseFile();

                if (mCameraHelper != null) {
                    mCameraHelper.release();
                }
                onBackPressed();
            }
        });


        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
//----------------- check camera is install ? -----------------
        UsbManager m = (UsbManager) this.getApplicationContext().getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = m.getDeviceList();
        Collection<UsbDevice> deviceValueList = deviceList.values();

        UsbDevice[] usbDeviceArray = deviceValueList.toArray(new UsbDevice[0]);

        int count_cam = 0;

        String cam_product_name = prefs.getString("cam_product_name", "");

        for (int i = 0; i < usbDeviceArray.length; i++) {
            if (usbDeviceArray[i].getProductName() != null) {
                String product_name = usbDeviceArray[i].getProductName().toLowerCase();
                if (product_name.contains("camera") || product_name.contains("video") || product_name.contains("webcam")) {
                    if (usbDeviceArray[i].getProductName().equals(cam_product_name)) {
                        count_cam++;
                    }
                }
            }
        }
        // With no match the dialog is shown, but onCreate still goes on to set up the camera
        // helper below.
        if (count_cam == 0) {
            show_popup_no_camera_usb();
        }

        btn_skip = (Button) findViewById(R.id.btn_skip);
        iod_id = prefs.getString("iod_id", "");
        process = prefs.getString("process", "");
        place_id = prefs.getString("place_id", "");
        place_name = prefs.getString("place_name", "");
        print = prefs.getString("print", "");
        in_datetime = prefs.getString("in_datetime", "");
        offline_iod_id = prefs.getString("offline_iod_id", "");

        header_x = prefs.getString("header_x", "");
        // Numeric values default to "0"; next() uses order_x as a 1-based index, so it must be
        // between 1 and the list size whenever the lists are not empty.
        lock_x = prefs.getString("lock_x", "0");
        order_x = prefs.getString("order_x", "0");
        fepro_id_x = prefs.getString("fepro_id_x", "0");
        type_x = prefs.getString("type_x", "0");

        form_data = prefs.getString("form_data", "");
        // "listsize" is read as a string and parsed, then six keys are read per index. Empty or
        // malformed form_data, or a missing key, throws JSONException, which is only logged, and
        // the lists keep whatever was added before the failure.
        try {
            JSONObject jsonObject = new JSONObject(form_data);
            int size = Integer.parseInt("" + jsonObject.getString("listsize"));
            for (int i = 0; i < size; i++) {
                itemList.add(jsonObject.get("itemList_2[" + i + "]") + "");
                fepl_idList.add(i, "" + jsonObject.get("fepl_idList_2[" + i + "]") + "");
                dd_id_type.add(i, "" + jsonObject.get("dd_id_type_2[" + i + "]") + "");
                orderList.add(i, "" + jsonObject.get("orderList_2[" + i + "]") + "");
                headerList.add(i, "" + jsonObject.get("headerList_2[" + i + "]") + "");
                typeList.add(i, "" + jsonObject.get("typeList_2[" + i + "]") + "");
            }
        } catch (JSONException ex) {
            CRUD_txt crud = new CRUD_txt(this);
            crud.create_log(ex + "");
        }
        Log.d("PAME55999", "form_data = " + form_data);
        for (int i = 0; i < itemList.size(); i++)
            Log.d("PAME55999", "itemList[" + i + "] = " + itemList.get(i));

        header_type3 = findViewById(R.id.header_type3);
        header_type3.setText(header_x);
        lock_type3 = findViewById(R.id.lock_type3);
        // A lock value of "1" marks the item as required with an asterisk.
        if (lock_x.equals("1"))
            lock_type3.setText(" *");
        else
            lock_type3.setText("");


        btn_skip.setVisibility(View.GONE);
        btn_take_photo = (Button) findViewById(R.id.btn_take_photo);


        btn_open_camera = (Button) findViewById(R.id.btn_open_camera);
        // Re-applies 640x480; mCameraHelper is assigned later in onCreate, but only clicks use it,
        // and they come after onCreate ends.
        btn_open_camera.setOnClickListener(view -> {
            mCameraHelper.updateResolution(640, 480);
        });

        // Binding must come before initView and the cast below, since both use the bound fields.
        ButterKnife.bind(this);
        initView();
        mUVCCameraView = (CameraViewInterface) mTextureView;
        mUVCCameraView.setCallback(this);
        // The helper is created at 640x480 with MJPEG frames before initUSBMonitor hands it the
        // view and the device listener.
        mCameraHelper = UVCCameraHelper.getInstance(this, 640, 480);
        mCameraHelper.setDefaultFrameFormat(UVCCameraHelper.FRAME_FORMAT_MJPEG);
        // getUSBMonitor dereferences mCameraHelper, so this call only works after getInstance
        // above.
        Log.d(TAG, "getUSBMonitor " + getUSBMonitor());
        mCameraHelper.initUSBMonitor(this, mUVCCameraView, listener);
        mCameraHelper.setOnPreviewFrameListener(new AbstractUVCCameraHandler.OnPreViewResultListener() {
            @Override
            public void onPreviewResult(byte[] nv21Yuv) {
                Log.d(TAG, "onPreviewResult: " + nv21Yuv.length);
            }
        });
        btn_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are ignored until the camera is opened.
                if (mCameraHelper != null && mCameraHelper.isCameraOpened()) {
                    CRUD_txt crud = new CRUD_txt(OnePagePhotoUSB.this);
                    String root_sd = ROOT_SD;


                    //------------------create picture path--------------------
                    final String picPath = PATH_QUADETIX_CARPARK + "/images/" + System.currentTimeMillis() + ".jpg";
                    Log.d(TAG, "picPath " + picPath);
                    File f = null;

                    // An empty offline_iod_id selects the online layout,
                    // ROOT_SD/Quadetix_in/<iod_id>; otherwise images go under
                    // ROOT_SD/Quadetix_temp_in/<offline_iod_id>. The file name is "<id>_<current
                    // millis>.jpg".
                    if (offline_iod_id.equals("")) {
                        File Quadetix_in_dir = new File(root_sd + "/" + "Quadetix_in");
                        if (!Quadetix_in_dir.exists())
                            Quadetix_in_dir.mkdirs();

                        // These directories are created before iod_id is checked; with an empty
                        // iod_id the path resolves to Quadetix_in itself and no image file is
                        // chosen.
                        File Quadetix_in_iod_id_dir = new File(root_sd + "/" + "Quadetix_in" + "/" + iod_id);
                        if (!Quadetix_in_iod_id_dir.exists())
                            Quadetix_in_iod_id_dir.mkdirs();

                        if (iod_id.equals("")) {
                            SweetAlertDialog pDialog = new SweetAlertDialog(OnePagePhotoUSB.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText("เกิดข้อผิดพลาดของระบบ\nโปรดทำรายการใหม่")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            pDialog.dismiss();
                                            CRUD_txt crud = new CRUD_txt(OnePagePhotoUSB.this);
                                            crud.BACK_TO_HOME();
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();
                        } else {
                            // Example: iod_id "A12" and a millisecond value of 123456 give
                            // "A12_123456.jpg" inside the iod_id directory.
                            String imgname = iod_id + "_" + String.valueOf(Calendar.getInstance().getTimeInMillis() + ".jpg");
                            f = new File(Quadetix_in_iod_id_dir, imgname);
                        }

                    } else {
                        File Quadetix_temp = new File(root_sd + "/" + "Quadetix_temp_in");
                        // mkdirs is called without an exists check; on an existing directory it
                        // just returns false.
                        Quadetix_temp.mkdirs();

                        File Quadetix_temp_offline_iod_id = new File(root_sd + "/" + "Quadetix_temp_in" + "/" + offline_iod_id);
                        Quadetix_temp_offline_iod_id.mkdirs();
                        String imgname = offline_iod_id + "_" + String.valueOf(Calendar.getInstance().getTimeInMillis() + ".jpg");
                        f = new File(Quadetix_temp_offline_iod_id, imgname);
                    }

                    // no target file when the error dialog above is shown
                    if (f == null)
                        return;

                    final File finalF = f;
                    Log.d(TAG, finalF.getPath());

                    // The callback checks the target file itself rather than the returned path; on
                    // success the helper is released before next() finishes the screen, otherwise
                    // an error dialog lets the user shoot again.
                    mCameraHelper.capturePicture(finalF.getPath(), new AbstractUVCCameraHandler.OnCaptureListener() {
                        @Override
                        public void onCaptureResult(String picPath) {
                            if (finalF.exists()) {
                                mCameraHelper.release();
                                next(finalF);
                            } else {
                                SweetAlertDialog pDialog = new SweetAlertDialog(OnePagePhotoUSB.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText("ถ่ายรูปไม่สำเร็จ\nโปรดถ่ายใหม่")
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

            }
        });
    }

    /**
     * Example: order_x "3" gives position 2; a non-empty old name at itemList[2] is deleted from
     * the same online or offline directory used for capture, then slot 2 gets the new file name,
     * fepro_id_x, dd_id_type "0", order, header and type.
     */
    private void next(File f) {
        CRUD_txt crud_ = new CRUD_txt(this);

        int order = Integer.parseInt(order_x);
        int order_p = Integer.parseInt(order_x) - 1;
        // get throws if order_x is outside 1..size, so order_x must fit the list loaded in
        // onCreate.
        String old_file = itemList.size() > 0 ? itemList.get(order_p) : "";
        Log.d("PAME55999", "order = " + order);
        Log.d("PAME55999", "old_file = " + old_file);
        if (!old_file.equals("")) {
            String dir = "";
            if (offline_iod_id.equals(""))
                dir = crud_.getRoot_sd() + "/Quadetix_in" + "/" + iod_id;
            else
                dir = crud_.getRoot_sd() + "/Quadetix_temp_in" + "/" + offline_iod_id;

            File f_old = new File(dir, old_file);
            Log.d("PAME55999", "f_old = " + f_old);
            // The delete result is not checked; a missing old file is simply skipped.
            if (f_old.exists()) {
                f_old.delete();
            }
        }


        String imgname = f.getName();
        String name_img = imgname;

        int Position = order - 1;


        // With an empty itemList nothing is replaced, and the JSON built below stays an empty
        // object with no "listsize" key.
        if (itemList.size() > 0) {
            itemList.set(Position, name_img);
            fepl_idList.set(Position, "" + fepro_id_x);
            dd_id_type.set(Position, "" + 0);
            orderList.set(Position, "" + order_x);
            headerList.set(Position, "" + header_x);
            typeList.set(Position, "" + type_x);
        }

        JSONObject jsonObject = new JSONObject();
        for (int i = 0; i < itemList.size(); i++) {
            try {
                // "listsize" is put on every pass with the same value; with no items it is never
                // written, and a later parse of the saved "{}" fails on that key and leaves the
                // lists empty.
                jsonObject.put("listsize", itemList.size());
                jsonObject.put("itemList_2[" + i + "]", "" + itemList.get(i));
                jsonObject.put("fepl_idList_2[" + i + "]", "" + fepl_idList.get(i));
                jsonObject.put("dd_id_type_2[" + i + "]", "" + dd_id_type.get(i));
                jsonObject.put("orderList_2[" + i + "]", "" + orderList.get(i));
                jsonObject.put("headerList_2[" + i + "]", "" + headerList.get(i));
                jsonObject.put("typeList_2[" + i + "]", "" + typeList.get(i));
            } catch (JSONException ignored) {

            }
        }

        // commit is synchronous, so the new form_data is stored before finish() returns control to
        // the previous screen.
        editor.remove("form_data").commit();
        editor.putString("form_data", jsonObject + "");
        editor.commit();

        Log.d("DATA_FORM_EDIT", "itemList.size() = " + itemList.size());

        finish();
    }


    /**
     * Reached from popup_not_found_camera; the online path writes "98" with create_txt_data and
     * stays on this screen, while the offline path deletes the directory and goes home.
     */
    private void cancel() {
        CRUD_txt crud = new CRUD_txt(this);
        String offline_iod_id = prefs.getString("offline_iod_id", "");
        if (offline_iod_id.equals("")) {
            crud.create_txt_data("98");
        } else {
            cancel_offline(crud, offline_iod_id);
        }

    }

    /**
     * Unlike the single-argument overload, this one goes home whether or not the delete succeeds.
     */
    private void cancel_offline(CRUD_txt crud, String offline_iod_id) {
        //---------- delete dir and back to HomeActivity ----------
        File dir_delete = new File(crud.getRoot_sd() + "/" + "Quadetix_temp_in" + "/" + offline_iod_id);
        try {
            if (dir_delete.isDirectory())
                FileUtils.deleteDirectory(dir_delete);
            BACK_TO_HOME();
        } catch (Exception ex) {
            Log.d(TAG, "" + ex);
            BACK_TO_HOME();
        }
    }


    private void BACK_TO_HOME() {
        Intent i_main = new Intent(this, HomeActivity.class);
        i_main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // setFlags replaces the CLEAR_TOP added just before, so the intent carries only NEW_TASK
        // and CLEAR_TASK, which clears the task and leaves HomeActivity as its only activity.
        i_main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i_main);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    /**
     * Only dismisses; the screen stays open.
     */
    private void popup_error(String msg) {
        SweetAlertDialog pDialog = new SweetAlertDialog(OnePagePhotoUSB.this, SweetAlertDialog.ERROR_TYPE);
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
     * Its confirm button runs cancel() without dismissing the dialog first.
     */
    private void popup_not_found_camera(String msg) {
        SweetAlertDialog pDialog = new SweetAlertDialog(OnePagePhotoUSB.this, SweetAlertDialog.ERROR_TYPE);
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
     * Dismisses and then closes this screen.
     */
    private void popup_success(String msg) {
        SweetAlertDialog pDialog = new SweetAlertDialog(OnePagePhotoUSB.this, SweetAlertDialog.SUCCESS_TYPE);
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


    private UVCCameraHelper.OnMyDevConnectListener listener = new UVCCameraHelper.OnMyDevConnectListener() {

        @Override
        public void onAttachDev(UsbDevice device) {
            // isRequest stays true even when no camera matches, so later attach events request
            // nothing until a detach clears it.
            if (!isRequest) {
                isRequest = true;
                if (mCameraHelper != null) {
                    // Any stale "index" is removed and the device list is rescanned with the same
                    // product-name rule as onCreate.
                    prefs = PreferenceManager.getDefaultSharedPreferences(OnePagePhotoUSB.this);
                    editor = prefs.edit();
                    editor.remove("index").commit();
                    UsbManager m = (UsbManager) getApplicationContext().getSystemService(Context.USB_SERVICE);
                    HashMap<String, UsbDevice> deviceList = m.getDeviceList();
                    Collection<UsbDevice> deviceValueList = deviceList.values();
                    UsbDevice[] usbDeviceArray = deviceValueList.toArray(new UsbDevice[0]);

                    int found = 0;
                    int _index = 0;
                    String cam_product_name = prefs.getString("cam_product_name", "");
                    for (int i = 0; i < usbDeviceArray.length; i++) {
                        if (usbDeviceArray[i].getProductName() != null) {
                            String product_name = usbDeviceArray[i].getProductName().toLowerCase();
                            if (product_name.contains("camera") || product_name.contains("video") || product_name.contains("webcam")) {
                                if (usbDeviceArray[i].getProductName().equals(cam_product_name)) {
                                    found++;
                                    // On several matches the last one in device-list order wins.
                                    // Example: [keyboard, "USB Camera"] with saved "USB Camera"
                                    // stores index 1.
                                    _index = i;
                                }
                            }
                        }
                    }

                    if (found > 0) {//--------- camera is found ---------
                        editor.putInt("index", _index);
                        editor.commit();
                        // The index is read back after commit and passed to requestPermission, and
                        // it is requested only when a match was found.
                        int index = prefs.getInt("index", 0);
                        mCameraHelper.requestPermission(index);
                    }
                }
            }
        }

        @Override
        public void onDettachDev(UsbDevice device) {
            // Closes the camera and resets the flag so the next attach can request permission
            // again.
            if (isRequest) {
                isRequest = false;
                mCameraHelper.closeCamera();
                showShortMsg(device.getDeviceName() + " is out");
            }
        }

        @Override
        public void onConnectDev(UsbDevice device, boolean isConnected) {
            final String TAG_F = "onConnectDev";
            Log.d(TAG_F, device.getDeviceName());
            // A failed connection clears isPreview; a successful one marks preview as running.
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
                            Thread.sleep(2500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Looper.prepare();
                        if (mCameraHelper != null && mCameraHelper.isCameraOpened()) {
                            Log.d(TAG_progress, "mCameraHelper.getModelValue MODE_BRIGHTNESS " + mCameraHelper.getModelValue(UVCCameraHelper.MODE_BRIGHTNESS));
                            mSeekBrightness.setProgress(50);
                            mSeekContrast.setProgress(50);
                        }
                        // quitSafely runs before loop(), so loop() returns at once and the thread
                        // ends.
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

    private void initView() {
        setSupportActionBar(mToolbar);
        // Both seek bars range from 0 to 100; changes are ignored until the camera is opened.
        mSeekBrightness.setMax(100);
        mSeekBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mCameraHelper != null && mCameraHelper.isCameraOpened()) {
                    Log.d(TAG_progress, "progress " + progress);
                    mCameraHelper.setModelValue(UVCCameraHelper.MODE_BRIGHTNESS, progress);
                    // This is where the take-photo and open-camera buttons become visible, first
                    // triggered by the delayed setProgress after connect.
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
                if (mCameraHelper != null && mCameraHelper.isCameraOpened()) {
                    // Contrast changes only push the value and do not affect the buttons.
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

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        // mCameraHelper is assigned in onCreate, so the first onStart already registers USB; the
        // null check covers starts with no helper.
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
     * Picks the largest supported preview area; ties keep the earlier size. Example: 640x480
     * (307200) against 1280x720 (921600) selects 1280x720.
     */
    private void getMAX_resolution() {
        if (mCameraHelper != null && mCameraHelper.isCameraOpened()) {
            List<Size> list = mCameraHelper.getSupportedPreviewSizes();
            if (list != null && list.size() > 0) {
                Size bestSize = list.get(0);
                for(int i = 1; i < list.size(); i++) {
                    if (list.get(i).width * list.get(i).height > bestSize.width * bestSize.height) {
                        bestSize = list.get(i);
                    }
                }

                Log.d(TAG, "onSurfaceCreated bestSize " + bestSize.width + ", " + bestSize.height);

                mCameraHelper.updateResolution(bestSize.width, bestSize.height);
            }
        }
    }

    /**
     * get all support resolutions
     */
    private List<String> getResolutionList() {
        // Returns null, not an empty list, when no sizes are reported; null entries are skipped
        // and each size is formatted like "1280x720".
        List<Size> list = mCameraHelper.getSupportedPreviewSizes();
        List<String> resolutions = null;
        if (list != null && list.size() != 0) {
            resolutions = new ArrayList<>();
            for (final Size size : list) {
                if (size != null) {
                    resolutions.add(size.width + "x" + size.height);
                }
            }
        }
        return resolutions;
    }


    @Override
    protected void onDestroy() {
        // The capture file and helper are released before the superclass teardown.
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
        return mCameraHelper.getUSBMonitor();
    }

    @Override
    public void onDialogResult(boolean canceled) {
        // Only a canceled dialog produces a message.
        if (canceled) {
            showShortMsg("取消操作");
        }
    }

    public boolean isCameraOpened() {
        return mCameraHelper.isCameraOpened();
    }

    @Override
    public void onSurfaceCreated(CameraViewInterface view, Surface surface) {
        // Preview starts only if it is not already running and the camera is open, and the flag is
        // then set to block a second start.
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
        // Stopping clears the flag so the next surface creation can restart preview.
        if (isPreview && mCameraHelper.isCameraOpened()) {
            mCameraHelper.stopPreview();
            isPreview = false;
        }
    }

}
