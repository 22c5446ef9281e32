/*
 * Runs a settings screen that tests an ACS smart-card reader over USB and, when a card read
 * returns data, records "ACS" as this device's card reader on the server. onCreate lets the screen
 * run only once per page selection, using the "page" and "page_round" preferences, then picks a
 * layout and wires the buttons. btn_read scans a USB device snapshot for an ACS device, opens a
 * Reader on it and shows a prompt whose confirm runs read_card. read_card powers the card, sets
 * the protocol, sends a select and four read command pairs, and shows decoded reply text through
 * byteArrayToHexString and showByteString. The reader, device and slot number are fields shared by
 * the scan, the step buttons and read_card, so read_card needs a scan that has already opened a
 * reader.
 */
package com.quadetix.genone.pame.home_settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.obvario.smartcard.Reader;
import com.obvario.smartcard.ReaderException;
import com.quadetix.genone.pame.AndroidInfo;
import com.quadetix.genone.pame.ApiInterface;
import com.quadetix.genone.pame.CRUD_txt;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;
import com.quadetix.genone.pame.RetrofitManager;
import com.quadetix.genone.pame.USBClass;
import com.quadetix.genone.pame.model.USB_CameraModel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Activity whose screen state lives in the fields below; no view is wired until onCreate passes
 * its preference guard.
 */
public class home_setting_set_acs_readcard extends AppCompatActivity {
    /**
     * Gets one USB_CameraModel for each device with a product name seen during a btn_read scan,
     * except the ACS device that ends the scan.
     */
    private ArrayList<USB_CameraModel> dataModels;
    Button btn_read;
    /**
     * The ACS device chosen by the last scan; the open button reopens this same device.
     */
    UsbDevice usbDevice = null;
    /**
     * A new Reader is created on each scan that finds an ACS device, and the field stays null
     * until then; the step buttons test for that null before using it.
     */
    Reader reader;
    /**
     * Slot passed to every power, protocol and transmit call; starts at 0 and is replaced by
     * whatever slot the reader's state listener last reported.
     */
    int slotNum = 0;

    /**
     * Default shared preferences, which also supply user_id for the server calls; editor writes
     * back to the same store.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    String TAG = "set_acs_readcard";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The editor comes from the same preferences, so the page_round write below is seen by
        // later reads of prefs.
        editor = (prefs = PreferenceManager.getDefaultSharedPreferences(this)).edit();
        // Runs the screen only when page holds this class name and page_round is still 0; the
        // first pass raises page_round to 1, so a later creation with the same preferences
        // finishes at once. Example: page matches and page_round is 0, so 1 is stored and the
        // screen builds; page_round is 1, so it finishes.
        if (prefs.getString("page", "").equals("home_setting_set_acs_readcard")) {
            int page_round = prefs.getInt("page_round", 0);
            if (page_round == 0) {
                page_round += 1;
                editor.putInt("page_round", page_round);
                // commit writes synchronously, so the raised counter is stored before the layout
                // is built.
                editor.commit();
            } else {
                // The return after each finish stops the rest of onCreate from running, because
                // finish alone does not end the method.
                finish();
                return;
            }
        } else {
            finish();
            return;
        }

        Resolution resolution = new Resolution();
        int layout = resolution.get_layout(this);
        resolution.getWidth();
        resolution.getHeight();


        // get_layout picks the variant: 1 loads the landscape layout and locks landscape, 0 loads
        // the portrait layout and locks portrait.
        if (layout == 1) {
            setContentView(R.layout.activity_home_setting_set_acs_readcard_l);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (layout == 0) {
            setContentView(R.layout.activity_home_setting_set_acs_readcard);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The back arrow and its label both go through onBackPressed.
        ImageView img_navigate_before = findViewById(R.id.img_navigate_before);
        img_navigate_before.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView text_navigate_before = findViewById(R.id.text_navigate_before);
        text_navigate_before.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        dataModels = new ArrayList<>();
        dataModels.clear();

        // A one-element array lets the click listener below raise the count of ACS devices found,
        // because a captured local must be effectively final; it is never reset, so the count
        // carries over between clicks.
        final int[] tool = {0};
        USBClass usb = new USBClass();
        usb.GetUSBDevices(getBaseContext(), "ACS");

        UsbManager usbManager = (UsbManager) getApplicationContext().getSystemService(Context.USB_SERVICE);
        // The device list is copied into an array once here, so every btn_read click scans this
        // same snapshot; a reader attached after the screen opened is not seen until onCreate runs
        // again.
        HashMap<String, UsbDevice> usbDevices = usbManager.getDeviceList();
        Collection<UsbDevice> coll = usbDevices.values();
        UsbDevice[] usbs = coll.toArray(new UsbDevice[0]);

        btn_read = findViewById(R.id.btn_read);
        btn_read.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Walks the snapshot in order and stops at the first device whose manufacturer
                // name is exactly ACS; devices with no product name are skipped entirely.
                for (int i = 0; i < usbs.length; i++) {
                    if (usbs[i].getProductName() != null) {
                        USB_CameraModel usb_cameraModel = new USB_CameraModel();
                        usb_cameraModel.setDeviceName(usbs[i].getDeviceName());
                        usb_cameraModel.setManufacturerNam(usbs[i].getManufacturerName());
                        usb_cameraModel.setProductName(usbs[i].getProductName());
                        usb_cameraModel.setVendorId(usbs[i].getVendorId());
                        usb_cameraModel.setSerialNumber("");

                        // Comparing from the literal side keeps a null manufacturer name from
                        // throwing; such a device just counts as non-ACS.
                        if ("ACS".equals(usbs[i].getManufacturerName())) {
                            // The count rises before open, so a failed open still counts as found
                            // and the not-found dialog below stays hidden.
                            tool[0] += 1;

                            usbDevice = usbs[i];
                            reader = new Reader(usbManager);

                            try {
                                reader.open(usbDevice);

                                // The listener stores the slot of each state change in slotNum, so
                                // read_card uses the slot that last changed; it only logs and
                                // never starts a read itself.
                                reader.setOnStateChangeListener(new Reader.OnStateChangeListener() {
                                    @Override
                                    public void onStateChange(int _slotNum, int _prevState, int _currState) {
                                        Log.d("TAG", "State -> change listener");
                                        Log.d("TAG", "slotNum -> " + _slotNum);
                                        Log.d("TAG", "prevState -> " + _prevState);
                                        Log.d("TAG", "currState -> " + _currState);
                                        if (_prevState == 1 && _currState == 2) {
                                            Log.d("TAG", "state - card inserted");
                                        }
                                        if (_prevState == 2 && _currState == 1) {
                                            Log.d("TAG", "state - card removed");
                                        }

                                        slotNum = _slotNum;
                                    }
                                });

                                // The open succeeded, so the prompt offers a test read, and the
                                // break ends the scan.
                                popup_read_card();

                                break;
                            } catch (IllegalArgumentException e) {
                                Log.d(TAG, e + "");

                                SweetAlertDialog pDialog = new SweetAlertDialog(home_setting_set_acs_readcard.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText("เกิดข้อผิดพลาดระหว่าง\nเชื่อมต่อเครื่องอ่านบัตร\nกรุณาตรวจสอบ\n")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                                finish();
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();

                                break;
                            }

                        }

                        // Only non-ACS devices reach this add, because both ACS branches break
                        // first.
                        dataModels.add(usb_cameraModel);
                    }
                }
                // No ACS manufacturer has been seen in the snapshot on any click so far: a
                // blocking error is shown, and its confirm finishes the activity.
                if (tool[0] == 0) {
                    SweetAlertDialog pDialog = new SweetAlertDialog(home_setting_set_acs_readcard.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("ไม่พบเครื่องอ่านบัตร\nกรุณาตรวจสอบ\n")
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
            }
        });

        //acs step 1
        final Button openButton = (Button) findViewById(R.id.buttonOpen);
        openButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // reader and usbDevice are only set by the btn_read scan, so these step buttons
                // do nothing until that scan has found an ACS device.
                if (reader == null) {
                    return;
                }
                try {
                    // Reopens the device picked by the scan; both setText calls append, so the
                    // message area keeps its earlier lines.
                    reader.open(usbDevice);
                    Log.d(TAG, "Connect - " + usbDevice.getDeviceName());
                    setText("Connect - " + usbDevice.getDeviceName());
                    setText("Connect - please insert card");

                } catch (IllegalArgumentException e) {
                    Toast.makeText(home_setting_set_acs_readcard.this, "e = " + e, Toast.LENGTH_SHORT).show();
                    Log.e(TAG, e.getMessage());
                }
            }
        });

        //acs step 2
        final Button powerButton = (Button) findViewById(R.id.buttonPower);
        powerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The power step runs the whole read_card sequence, not just the power-on.
                if (reader != null) {
                    read_card();
                }
            }
        });

        //acs step 3
        final Button readButton = (Button) findViewById(R.id.buttonRead);
        readButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {


            }
        });

        //acs step 4
        final Button closeButton = (Button) findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Clears the message log before closing; the reader field stays set, so the other
                // step buttons still pass their null check afterwards.
                TextView textMessage = ((TextView) findViewById(R.id.textMessage));
                textMessage.setText("");

                if (reader != null) {
                    reader.close();
                }
            }
        });

    }

    /**
     * Runs the card sequence on reader and slotNum: power on, set protocol, select, then the read
     * pairs. Each stage has its own try, so a ReaderException is only logged and the next stage
     * still runs. Whether the screen records ACS depends only on c_id, the decoded data of the
     * first read pair.
     */
    private void read_card() {
        //acs step 2

        try {
            // power returns the card's answer-to-reset bytes, which are added to the message area
            // as decoded text.
            byte[] atr = reader.power(slotNum, 2);
            Log.d(TAG, "Power on");
            setText("Power on");
            showByteString(atr);

        } catch (ReaderException e) {
            Log.d(TAG, "Power error");
        }

        //acs step 3
        try {
            // The protocol the reader actually chose is returned and shown; a failure here is only
            // logged.
            int activeProtocol = reader.setProtocol(slotNum, 1);
            Log.d(TAG, "Set protocol - " + activeProtocol);
            setText("Set protocol - " + activeProtocol);
        } catch (ReaderException e) {
            Log.d(TAG, "Set protocol - Error");
        }

        try {
            byte[] SelectBytes = {
                    (byte) 0x00, // CLA Class
                    (byte) 0xA4, // INS Instruction
                    (byte) 0x04, // P1 Parameter 1
                    (byte) 0x00, // P2 Parameter 2
                    (byte) 0x08, //SELECT DATA bytes long
                    (byte) 0xA0, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x54, (byte) 0x48, (byte) 0x00, (byte) 0x01 //SELECT DATA
            };

            // The select reply goes into its own 300-byte buffer; only its length is logged, and
            // its contents are never checked.
            byte[] receiveBuffer = new byte[300];

            int responsLength = reader.transmit(slotNum,
                    SelectBytes, SelectBytes.length,
                    receiveBuffer, receiveBuffer.length);

            Log.d(TAG, "Response byte - " + responsLength);
            setText("Select Card");


        } catch (ReaderException e) {
            Log.d(TAG, "Error");
        }

        //acs step 4
        byte[] cid = new byte[]{(byte) 0x80, (byte) 0xb0, (byte) 0x00, (byte) 0x04, (byte) 0x02, (byte) 0x00, (byte) 0x0d};
        byte[] cid_getdata = new byte[]{(byte) 0x00, (byte) 0xc0, (byte) 0x00, (byte) 0x00, (byte) 0x0d};

        byte[] person = new byte[]{(byte) 0x80, (byte) 0xb0, (byte) 0x00, (byte) 0x11, (byte) 0x02, (byte) 0x00, (byte) 0xd1};
        byte[] person_getdata = new byte[]{(byte) 0x00, (byte) 0xc0, (byte) 0x00, (byte) 0x00, (byte) 0xd1};

        byte[] address = new byte[]{(byte) 0x80, (byte) 0xb0, (byte) 0x15, (byte) 0x79, (byte) 0x02, (byte) 0x00, (byte) 0x64};
        byte[] address_getdata = new byte[]{(byte) 0x00, (byte) 0xc0, (byte) 0x00, (byte) 0x00, (byte) 0x64};

        byte[] issue = new byte[]{(byte) 0x80, (byte) 0xb0, (byte) 0x01, (byte) 0x67, (byte) 0x02, (byte) 0x00, (byte) 0x12};
        byte[] issue_getdata = new byte[]{(byte) 0x00, (byte) 0xc0, (byte) 0x00, (byte) 0x00, (byte) 0x12};

        byte[][] photo = new byte[][]{
                {(byte) 0x80, (byte) 0xb0, (byte) 0x01, (byte) 0x7b, (byte) 0x02, (byte) 0x00, (byte) 0xff},//1
                {(byte) 0x80, (byte) 0xb0, (byte) 0x02, (byte) 0x7a, (byte) 0x02, (byte) 0x00, (byte) 0xff},//2
                {(byte) 0x80, (byte) 0xb0, (byte) 0x03, (byte) 0x79, (byte) 0x02, (byte) 0x00, (byte) 0xff},//3
                {(byte) 0x80, (byte) 0xb0, (byte) 0x04, (byte) 0x78, (byte) 0x02, (byte) 0x00, (byte) 0xff},//4
                {(byte) 0x80, (byte) 0xb0, (byte) 0x05, (byte) 0x77, (byte) 0x02, (byte) 0x00, (byte) 0xff},//5
                {(byte) 0x80, (byte) 0xb0, (byte) 0x06, (byte) 0x76, (byte) 0x02, (byte) 0x00, (byte) 0xff},//6
                {(byte) 0x80, (byte) 0xb0, (byte) 0x07, (byte) 0x75, (byte) 0x02, (byte) 0x00, (byte) 0xff},//7
                {(byte) 0x80, (byte) 0xb0, (byte) 0x08, (byte) 0x74, (byte) 0x02, (byte) 0x00, (byte) 0xff},//8
                {(byte) 0x80, (byte) 0xb0, (byte) 0x09, (byte) 0x73, (byte) 0x02, (byte) 0x00, (byte) 0xff},//9
                {(byte) 0x80, (byte) 0xb0, (byte) 0x0a, (byte) 0x72, (byte) 0x02, (byte) 0x00, (byte) 0xff},//10
                {(byte) 0x80, (byte) 0xb0, (byte) 0x0b, (byte) 0x71, (byte) 0x02, (byte) 0x00, (byte) 0xff},//11
                {(byte) 0x80, (byte) 0xb0, (byte) 0x0c, (byte) 0x70, (byte) 0x02, (byte) 0x00, (byte) 0xff},//12
                {(byte) 0x80, (byte) 0xb0, (byte) 0x0d, (byte) 0x6f, (byte) 0x02, (byte) 0x00, (byte) 0xff},//13
                {(byte) 0x80, (byte) 0xb0, (byte) 0x0e, (byte) 0x6e, (byte) 0x02, (byte) 0x00, (byte) 0xff},//14
                {(byte) 0x80, (byte) 0xb0, (byte) 0x0f, (byte) 0x6d, (byte) 0x02, (byte) 0x00, (byte) 0xff},//15
                {(byte) 0x80, (byte) 0xb0, (byte) 0x10, (byte) 0x6c, (byte) 0x02, (byte) 0x00, (byte) 0xff},//16
                {(byte) 0x80, (byte) 0xb0, (byte) 0x11, (byte) 0x6b, (byte) 0x02, (byte) 0x00, (byte) 0xff},//17
                {(byte) 0x80, (byte) 0xb0, (byte) 0x12, (byte) 0x6a, (byte) 0x02, (byte) 0x00, (byte) 0xff},//18
                {(byte) 0x80, (byte) 0xb0, (byte) 0x13, (byte) 0x69, (byte) 0x02, (byte) 0x00, (byte) 0xff},//19
                {(byte) 0x80, (byte) 0xb0, (byte) 0x14, (byte) 0x68, (byte) 0x02, (byte) 0x00, (byte) 0xff},//20
        };

        byte[] get_photo = new byte[]{(byte) 0x00, (byte) 0xc0, (byte) 0x00, (byte) 0x00, (byte) 0xff};
        // One 500-byte buffer is reused by every transmit below, so each reply overwrites the one
        // before it; only the first pair's text is kept, in c_id, and the rest are just logged and
        // shown.
        byte[] responseBuffer = new byte[500];
        // Stays empty when the first pair throws or returns only two bytes, and an empty value
        // leads to the no-card dialog.
        String c_id = "";

        try {
            // In each pair the reply to the first command is ignored, and only the reply to the
            // second command is decoded.
            int responsLength = reader.transmit(slotNum, cid, cid.length, responseBuffer, responseBuffer.length); //S_SELECT
            responsLength = reader.transmit(slotNum, cid_getdata, cid_getdata.length, responseBuffer, responseBuffer.length); //SendONLY Read
            Log.d(TAG, "Response byte - " + responsLength);
            // The same reply is decoded twice, here and for c_id, and each call appends the text
            // to the message area, so the first pair's text appears twice on screen.
            Log.d(TAG + "PAME", byteArrayToHexString(responseBuffer, 0, responsLength));
            c_id = byteArrayToHexString(responseBuffer, 0, responsLength);

            // A ReaderException in any later pair skips the remaining pairs, but c_id keeps a
            // value that was already set.
            responsLength = reader.transmit(slotNum, person, person.length, responseBuffer, responseBuffer.length); //S_SELECT
            responsLength = reader.transmit(slotNum, person_getdata, person_getdata.length, responseBuffer, responseBuffer.length); //SendONLY Read
            Log.d(TAG, "Response byte - " + responsLength);
            Log.d(TAG + "PAME", byteArrayToHexString(responseBuffer, 0, responsLength));

            responsLength = reader.transmit(slotNum, address, address.length, responseBuffer, responseBuffer.length); //S_SELECT
            responsLength = reader.transmit(slotNum, address_getdata, address_getdata.length, responseBuffer, responseBuffer.length); //SendONLY Read
            Log.d(TAG, "Response byte - " + responsLength);
            Log.d(TAG + "PAME", byteArrayToHexString(responseBuffer, 0, responsLength));

            responsLength = reader.transmit(slotNum, issue, issue.length, responseBuffer, responseBuffer.length); //S_SELECT
            responsLength = reader.transmit(slotNum, issue_getdata, issue_getdata.length, responseBuffer, responseBuffer.length); //SendONLY Read
            Log.d(TAG, "Response byte - " + responsLength);
            Log.d(TAG + "PAME", byteArrayToHexString(responseBuffer, 0, responsLength));
        } catch (ReaderException e1) {
            Log.d(TAG, "Error");
        }

        // Closes the reader before the server call, so another read needs a fresh scan or the open
        // button. Example: a 15-byte reply gives c_id from 13 bytes and goes on to the update; a
        // 2-byte reply gives an empty c_id and the error dialog.
        if (!c_id.equals("")) {
            reader.close();
            update_id_card_reader_name("ACS");
        } else {
            // On the error path the confirm finishes the activity, unlike popup_error.
            SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("ข้อผิดพลาด")
                    .setContentText("ไม่พบข้อมูลบัตร\nกรุณาตรวจสอบ\n")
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
    }

    /**
     * Sends the reader name with the user_id preference and the value from
     * AndroidInfo.getAndroidId, behind a progress dialog that cannot be cancelled and that both
     * callbacks dismiss first. The reply body must be JSON with success and text keys.
     */
    private void update_id_card_reader_name(String id_card_reader_name) {
        AndroidInfo aI = new AndroidInfo(this);
        String mac = aI.getAndroidId();
        String user_id = prefs.getString("user_id", "");

        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("อัพเดทรายการ...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit adapter = retrofitManager.getRetrofit();
        ApiInterface api = adapter.create(ApiInterface.class);
        Call<String> call = api.update_id_card_reader_name(id_card_reader_name, user_id, mac);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();

                if (response.isSuccessful()) {

                    if (response.body() != null) {
                        Log.d(TAG, "" + response.body());

                        try {
                            JSONObject jresponse = new JSONObject(response.body());

                            // Adding an empty string turns any JSON value into text, so a numeric
                            // 1 and the string "1" both pass; a missing key makes get throw, and
                            // the catch below handles it.
                            String success = "" + jresponse.get("success");
                            String text = "" + jresponse.get("text");
                            if (success.equals("1")) {
                                // The name goes to CRUD_txt only after the server confirms, and
                                // the success dialog's confirm then closes the screen.
                                CRUD_txt crud_txt = new CRUD_txt(home_setting_set_acs_readcard.this);
                                crud_txt.re_create_id_card_reader_name(id_card_reader_name);

                                // This pDialog is a new local that shadows the progress dialog
                                // captured above, which was already dismissed.
                                SweetAlertDialog pDialog = new SweetAlertDialog(home_setting_set_acs_readcard.this, SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText("บันทึกสำเร็จ")
                                        .setConfirmText("ตกลง")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                sweetAlertDialog.dismiss();
                                                finish();
                                            }
                                        });
                                pDialog.setCanceledOnTouchOutside(false);
                                pDialog.setCancelable(false);
                                pDialog.show();
                            } else {
                                // Server refusals and parse errors go to popup_error, which leaves
                                // the screen open for another try.
                                popup_error(text + "\n");
                            }

                        } catch (Exception err) {
                            popup_error(err + "\n");
                        }

                    } else {
                        popup_error("Returned empty response");
                    }
                } else {
                    popup_error("! response.isSuccessful()\n");
                }


            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pDialog.dismiss();

                // A network failure also ends in popup_error, with a fixed message that has a
                // local-language part and an English part.
                popup_error("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection");
            }
        });
    }

    /**
     * Logs the bytes as two lowercase hex digits each; for example, (byte) 0xA0 becomes a0 because
     * the formatter treats a negative byte as unsigned. It then decodes the same bytes with the
     * TIS620 charset, appends that text on a new line of textMessage and returns it. If the
     * charset is unavailable, the result is null and the text null is appended.
     */
    String showByteString(byte[] input) {
        if (input == null) {
            Log.d("TAG", "Empty");
        }

        StringBuilder strBuilderInput = new StringBuilder();
        for (byte b : input) {
            strBuilderInput.append(String.format("%02x", b));
        }

        Log.d("TAG", "Byte String - " + strBuilderInput.toString());

        String strInput = null;
        try {
            strInput = new String(input, "TIS620");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.d("TAG", "Cannot parse!");
        }

        TextView textMessage = findViewById(R.id.textMessage);
        String text = textMessage.getText() + "\n" + strInput;
        textMessage.setText(text);

        return strInput;
    }

    /**
     * Appends rather than replaces: each message goes on a new line after the current text, so the
     * log grows until the close button clears it.
     */
    void setText(String msg) {
        TextView textMessage = findViewById(R.id.textMessage);
        String strInput = textMessage.getText() + "\n" + msg;
        textMessage.setText(strInput);
    }

    /**
     * Limits length to what fits in input after start, drops the last two bytes, and returns the
     * TIS620 text from showByteString, which also logs the hex form. Example: start 0 and length
     * 15 copy bytes 0 to 12; start 0 and length 600 on a 500-byte buffer are cut to 500 and copy
     * 498.
     */
    String byteArrayToHexString(byte[] input, int start, int length) {
        if (start + length > input.length) {
            length = input.length - start;
        }
        byte[] selec = new byte[length - 2];
        // leaves out the two trailing status bytes of the response
        System.arraycopy(input, start, selec, 0, length - 2);

        String str_out = showByteString(selec);
        return str_out;
    }

    /**
     * Touching outside does not dismiss this prompt. Confirm runs read_card before dismissing, so
     * the read happens while the prompt is still showing; cancel only dismisses and leaves the
     * reader open.
     */
    private void popup_read_card() {

        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("ทดสอบอ่านบัตร")
                .setContentText("เสียบบัตรประชาชน\nแล้วกดปุ่มอ่านบัตร\n")
                .setConfirmText("อ่านบัตร")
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
                        read_card();

                        sDialog.dismiss();
                    }
                });
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
    }

    /**
     * Sends and checks the camera setting the same way update_id_card_reader_name does. After
     * re_create_camera_card, the value picks the next step: 1 saves page and id_card_camera and
     * opens home_setting_set_camera_list, 3 shows a success dialog that closes the screen, and 0,
     * 2 or any other value does nothing more.
     */
    private void update_id_card_camera(String id_card_camera) {
        AndroidInfo aI = new AndroidInfo(this);
        String mac = aI.getAndroidId();
        String user_id = prefs.getString("user_id", "");

        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("อัพเดทรายการ...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit adapter = retrofitManager.getRetrofit();
        ApiInterface api = adapter.create(ApiInterface.class);
        Call<String> call = api.update_id_card_camera(id_card_camera, user_id, mac);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();

                if (response.isSuccessful()) {

                    if (response.body() != null) {
                        Log.d(TAG, "" + response.body());

                        try {
                            JSONObject jresponse = new JSONObject(response.body());

                            String success = "" + jresponse.get("success");
                            String text = "" + jresponse.get("text");
                            if (success.equals("1")) {
                                CRUD_txt crud_txt = new CRUD_txt(home_setting_set_acs_readcard.this);
                                crud_txt.re_create_camera_card(id_card_camera);
                                Log.d(TAG, "" + crud_txt.get_qrcode_scan());

                                if (id_card_camera.equals("0")) {

                                } else {
                                    if (id_card_camera.equals("1")) {
                                        // Committed synchronously before startActivity, so both
                                        // values are already stored when the next activity is
                                        // created.
                                        editor.putString("page", "home_setting_set_camera_card");
                                        editor.putString("id_card_camera", id_card_camera);
                                        editor.commit();
                                        Intent intent = new Intent(home_setting_set_acs_readcard.this, home_setting_set_camera_list.class);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                    } else if (id_card_camera.equals("2")) {

                                    } else if (id_card_camera.equals("3")) {
                                        SweetAlertDialog pDialog = new SweetAlertDialog(home_setting_set_acs_readcard.this, SweetAlertDialog.SUCCESS_TYPE)
                                                .setTitleText("บันทึกสำเร็จ")
                                                .setConfirmText("ตกลง")
                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                        sweetAlertDialog.dismiss();
                                                        finish();
                                                    }
                                                });
                                        pDialog.setCanceledOnTouchOutside(false);
                                        pDialog.setCancelable(false);
                                        pDialog.show();
                                    }
                                }
                            } else {
                                popup_error(text + "\n");
                            }

                        } catch (Exception err) {
                            popup_error(err + "\n");
                        }

                    } else {
                        popup_error("Returned empty response");
                    }
                } else {
                    popup_error("! response.isSuccessful()\n");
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
     * Blocking error dialog that only dismisses itself; unlike the other error dialogs in this
     * screen, it does not finish the activity.
     */
    private void popup_error(String msg) {
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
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
}
