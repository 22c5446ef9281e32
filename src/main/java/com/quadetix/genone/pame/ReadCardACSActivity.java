/*
 * Reads a card through a USB smart-card reader whose manufacturer name is ACS and passes the
 * decoded fields to the next screen. onCreate builds the screen only when the page_in_form
 * preference names this activity. The read button opens the first matching reader and registers a
 * state listener that records the slot number. It then prompts the user, and the prompt's confirm
 * runs read_card. read_card sends fixed command sequences through the shared reader and slotNum
 * fields, decodes each reply as TIS620 text, stores the fields in the default SharedPreferences
 * and starts ShowCard. The back controls either write a record through CRUD_txt or delete the
 * offline temp folder and return home.
 */
package com.quadetix.genone.pame;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.obvario.smartcard.Reader;
import com.obvario.smartcard.ReaderException;
import com.quadetix.genone.pame.model.USB_CameraModel;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class ReadCardACSActivity extends AppCompatActivity {

    Button btn_read;
    private ArrayList<USB_CameraModel> dataModels;
    /* Start Code Preferences */
    SharedPreferences prefs;
    /**
     * One editor is created in onCreate and reused; read_card writes every card field through it
     * and commits them together.
     */
    SharedPreferences.Editor editor;
    /* End Code Preferences */
    Reader reader;
    /**
     * Holds the ACS device picked by the most recent press of the read button.
     */
    UsbDevice usbDevice = null;
    /**
     * Slot used by every reader call in read_card; it starts at 0 and is overwritten by the state
     * listener whenever the reader reports a change.
     */
    int slotNum = 0;
    String TAG = "ReadCardACSActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Start Code Preferences */
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        /* End Code Preferences */
        if (prefs.getString("page_in_form", "").equals("ReadCardACSActivity")) {
            Resolution resolution = new Resolution();
            // get_layout returns 1 for landscape and 0 for portrait; each branch pairs its layout
            // with the matching locked orientation.
            int layout = resolution.get_layout(this);

            resolution.getWidth();
            resolution.getHeight();
            if (layout == 1) {        //if its landscape
                setContentView(R.layout.activity_read_card_acsactivity_l);
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (layout == 0) {
                setContentView(R.layout.activity_read_card_acsactivity);
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            ImageView imgNavigateBefore = (ImageView) findViewById(R.id.img_navigate_before);
            // The image and the text both run the same cancel path.
            imgNavigateBefore.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    cancel();
                }
            });
            TextView textNavigateBefore = (TextView) findViewById(R.id.text_navigate_before);
            textNavigateBefore.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    cancel();
                }
            });

            dataModels = new ArrayList<>();
            dataModels.clear();
            USBClass usb = new USBClass();
            usb.GetUSBDevices(getBaseContext(), "ACS");

            // The device list is snapshotted once here and the read button iterates this array, so
            // a reader plugged in after the screen opens is not in it.
            UsbManager usbManager = (UsbManager) getApplicationContext().getSystemService(Context.USB_SERVICE);
            HashMap<String, UsbDevice> usbDevices = usbManager.getDeviceList();
            Collection<UsbDevice> deviceCollection = usbDevices.values();
            UsbDevice[] usbs = deviceCollection.toArray(new UsbDevice[deviceCollection.size()]);

            btn_read = (Button) findViewById(R.id.btn_read);
            // A one-element array lets the click listener increment it; it is never reset, so it
            // counts ACS matches across all presses of the read button.
            final int[] found = {0};
            btn_read.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    for (int deviceIndex = 0; deviceIndex < usbs.length; deviceIndex++) {
                        // Devices with no product name are skipped entirely: they are neither
                        // modelled nor considered as readers.
                        if (usbs[deviceIndex].getProductName() != null) {
                            USB_CameraModel modelUSB = new USB_CameraModel();
                            modelUSB.setDeviceName(usbs[deviceIndex].getDeviceName());
                            modelUSB.setManufacturerNam(usbs[deviceIndex].getManufacturerName());
                            modelUSB.setProductName(usbs[deviceIndex].getProductName());
                            modelUSB.setVendorId(usbs[deviceIndex].getVendorId());
                            modelUSB.setSerialNumber("");

                            // The match is on the exact manufacturer string, and the first
                            // matching device wins because both the success and failure branches
                            // break out of the loop.
                            if ("ACS".equals(usbs[deviceIndex].getManufacturerName())) {
                                found[0]++;

                                usbDevice = usbs[deviceIndex];

                                // A fresh Reader is built from the manager on each matching press
                                // and stored in the field that the power, close and read paths
                                // use.
                                reader = new Reader(usbManager);
                                try {

                                    reader.open(usbDevice);

                                    reader.setOnStateChangeListener(new Reader.OnStateChangeListener() {
                                        @Override
                                        public void onStateChange(int _slotNum, int _prevState, int _currState) {
                                            Log.d("TAG", "State -> change listener");
                                            Log.d("TAG", "slotNum -> " + _slotNum);
                                            Log.d("TAG", "prevState -> " + _prevState);
                                            Log.d("TAG", "currState -> " + _currState);

                                            if (_prevState == Reader.CARD_ABSENT && _currState == Reader.CARD_PRESENT) {
                                                Log.d("TAG", "state - card inserted");
                                            }

                                            if (_prevState == Reader.CARD_PRESENT && _currState == Reader.CARD_ABSENT) {
                                                Log.d("TAG", "state - card removed");
                                            }

                                            // The last reported slot is kept so read_card
                                            // addresses the slot where the state change happened.
                                            slotNum = _slotNum;
                                        }
                                    });

                                    // The prompt's confirm button calls read_card, so reading
                                    // starts only after the user confirms the card is inserted.
                                    popup_read_card();

                                    Log.d(TAG, "Connect - " + usbDevice.getDeviceName());
                                    // Breaking here also skips dataModels.add for the matched
                                    // device.
                                    break;
                                } catch (IllegalArgumentException er) {
                                    SweetAlertDialog pDialog = new SweetAlertDialog(ReadCardACSActivity.this, SweetAlertDialog.ERROR_TYPE);
                                    pDialog.setTitleText("ข้อผิดพลาด")
                                            .setContentText("เกิดข้อผิดพลาดระหว่าง\nเชื่อมต่อเครื่องอ่านบัตร\nกรุณาตรวจสอบ" +
                                                    "\n")
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    pDialog.dismiss();
                                                    ReadCardACSActivity.this.finish();
                                                }
                                            })
                                            .setCancelable(false);
                                    pDialog.show();

                                    break;
                                }
                            }
                            dataModels.add(modelUSB);
                        }
                    }

                    // Shown only when no ACS device has been matched on any press so far.
                    if (found[0] == 0) {
                        SweetAlertDialog pDialog = new SweetAlertDialog(ReadCardACSActivity.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("ไม่พบเครื่องอ่านบัตร\nกรุณาตรวจสอบ" +
                                        "\n")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        pDialog.dismiss();
                                        ReadCardACSActivity.this.finish();
                                    }
                                })
                                .setCancelable(false);
                        pDialog.show();
                    }
                }
            });



            Button powerButton = (Button) findViewById(R.id.buttonPower);
            powerButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Reads again from the current slot without reopening the reader. Before the
                    // read button has created a reader there is nothing to read from.
                    if (reader != null) {
                        read_card();
                    }
                }
            });

            Button closeButton = (Button) findViewById(R.id.buttonClose);
            closeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // reader exists only after a press of the read button; before that there is
                    // nothing to close.
                    TextView _tv_state = (TextView) findViewById(R.id.textMessage);
                    _tv_state.setText("");
                    if (reader != null) {
                        reader.close();
                    }
                }
            });
        } else {
            finish();
        }
    }

    private void read_card() {
        // The progress dialog is non-cancelable and stays up until every field read below has
        // finished or failed.
        final SweetAlertDialog pDialog = new SweetAlertDialog(ReadCardACSActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("โหลดข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        try {
            // Power, protocol and select failures are only logged; the field reads below still
            // run, and success is decided by whether the ID came back.
            reader.power(slotNum, Reader.CARD_WARM_RESET);
            Log.d(TAG, "Power on");
        } catch (ReaderException e) {
            Log.d(TAG, "Power error");
        }

        try {
            int activeProtocol = reader.setProtocol(slotNum, Reader.PROTOCOL_T0);
            Log.d(TAG, "Set protocol - " + activeProtocol);
        } catch (ReaderException e) {
            Log.d(TAG, "Set protocol - Error");
        }

        try {
            byte[] SelectID = {(byte) 0x00, (byte) 0xA4, (byte) 0x04, (byte) 0x00, (byte) 0x08, (byte) 0xA0, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x54, (byte) 0x48, (byte) 0x00, (byte) 0x01};
            byte[] abByteResponse = new byte[300];
            // Only the length of the selection reply is logged; its content is not checked before
            // the field reads.
            int gettr = reader.transmit(slotNum, SelectID, SelectID.length, abByteResponse, abByteResponse.length);

            Log.d(TAG, "Response byte - " + gettr);
        } catch (ReaderException e) {
            Log.d(TAG, "Error");
        }

        // Each field is read with a READ BINARY command followed by a GET RESPONSE
        byte[] cid = {(byte) 0x80, (byte) 0xB0, (byte) 0x00, (byte) 0x04, (byte) 0x02, (byte) 0x00, (byte) 0x0D};
        byte[] cid_getdata = {(byte) 0x00, (byte) 0xC0, (byte) 0x00, (byte) 0x00, (byte) 0x0D};

        byte[] person = {(byte) 0x80, (byte) 0xB0, (byte) 0x00, (byte) 0x11, (byte) 0x02, (byte) 0x00, (byte) 0xD1};
        byte[] person_getdata = {(byte) 0x00, (byte) 0xC0, (byte) 0x00, (byte) 0x00, (byte) 0xD1};

        byte[] address = {(byte) 0x80, (byte) 0xB0, (byte) 0x15, (byte) 0x79, (byte) 0x02, (byte) 0x00, (byte) 0x64};
        byte[] address_getdata = {(byte) 0x00, (byte) 0xC0, (byte) 0x00, (byte) 0x00, (byte) 0x64};

        byte[] issue = {(byte) 0x80, (byte) 0xB0, (byte) 0x01, (byte) 0x67, (byte) 0x02, (byte) 0x00, (byte) 0x12};
        byte[] issue_getdata = {(byte) 0x00, (byte) 0xC0, (byte) 0x00, (byte) 0x00, (byte) 0x12};

        // Shared by every field read; each GET RESPONSE overwrites it, and the length it returns
        // bounds how much byteArrayToHexString decodes.
        byte[] abByteResponse = new byte[500];

        String id_number = "", name_surname = "", name_surname_en = "", birth_show = "", birth = "", adddress_show = "", issue_start_show = "", issue_end_show = "", issue_start = "", issue_end = "";

        try {
            // Only the second transmit's length is kept; it counts the data plus the two trailing
            // bytes that byteArrayToHexString drops.
            int gettr = reader.transmit(slotNum, cid, cid.length, abByteResponse, abByteResponse.length);
            gettr = reader.transmit(slotNum, cid_getdata, cid_getdata.length, abByteResponse, abByteResponse.length);

            Log.d(TAG, "Response byte - " + gettr);
            // A ReaderException before this point leaves id_number empty, which leads to the
            // not-found dialog below. A later exception keeps the ID and proceeds with whatever
            // fields were filled.
            id_number = byteArrayToHexString(abByteResponse, 0, gettr);

            gettr = reader.transmit(slotNum, person, person.length, abByteResponse, abByteResponse.length);
            gettr = reader.transmit(slotNum, person_getdata, person_getdata.length, abByteResponse, abByteResponse.length);

            Log.d(TAG, "Response byte - " + gettr);
            String person_data_str = byteArrayToHexString(abByteResponse, 0, gettr);

            // Whitespace runs separate fields in the decoded text and become commas first. The
            // first replace then turns every '#' into a space, and leftover whitespace is
            // collapsed. For example, "A#B C#D" becomes "A#B,C#D", then "A B,C D", and splits into
            // "A B" and "C D".
            person_data_str = person_data_str.trim().replaceAll(" +", ",");
            person_data_str = person_data_str.trim().replaceAll("\\s+", ",");

            person_data_str = person_data_str.replace("#", " ");
            person_data_str = person_data_str.replace("##", " ");
            person_data_str = person_data_str.replace("###", " ");
            person_data_str = person_data_str.replace("####", " ");
            person_data_str = person_data_str.replace("#####", " ");
            person_data_str = person_data_str.replace("######", " ");

            person_data_str = person_data_str.trim().replaceAll("\\s+", " ");

            // Only the first three fields are used; fewer leave the remaining variables empty, and
            // extra fields are ignored.
            List<String> dataArr = Arrays.asList(person_data_str.split(","));
            for (int i = 0; i < dataArr.size(); i++) {
                if (i == 0) {
                    name_surname = dataArr.get(i);
                } else if (i == 1) {
                    name_surname_en = dataArr.get(i);
                } else if (i == 2) {
                    birth_show = dataArr.get(i);
                }
            }

            // birth_show is expected to start with yyyymmdd; the card's gender digit follows it
            // unused. A short or non-numeric value throws, which clears birth_show and leaves
            // birth empty, because birth is assigned last.
            try {
                String birth_show_y = birth_show.substring(0, 4);
                String birth_show_m = birth_show.substring(4, 6);
                String birth_show_d = birth_show.substring(6, 8);
                birth_show = birth_show_y + "-" + birth_show_m + "-" + birth_show_d;

                // Convert Buddhist era year to Gregorian
                int birth_y = Integer.parseInt(birth_show_y);
                // For example, a year of 2530 becomes 1987, while a year of 2400 or less is taken
                // as already Gregorian and kept.
                if (birth_y > 2400) {
                    birth_y -= 543;
                }

                birth = birth_y + "-" + birth_show_m + "-" + birth_show_d;
            } catch (Exception e) {
                birth_show = "";
            }

            Log.d(TAG + "PAME", name_surname);
            Log.d(TAG + "PAME", name_surname_en);
            Log.d(TAG + "PAME", birth_show);

            gettr = reader.transmit(slotNum, address, address.length, abByteResponse, abByteResponse.length);
            gettr = reader.transmit(slotNum, address_getdata, address_getdata.length, abByteResponse, abByteResponse.length);

            Log.d(TAG, "Response byte - " + gettr);
            // The address goes through the same '#'-to-space and whitespace-collapsing steps as
            // the person fields, but it is not split.
            adddress_show = byteArrayToHexString(abByteResponse, 0, gettr);

            adddress_show = adddress_show.replace("#", " ");
            adddress_show = adddress_show.replace("##", " ");
            adddress_show = adddress_show.replace("###", " ");
            adddress_show = adddress_show.replace("####", " ");
            adddress_show = adddress_show.replace("#####", " ");
            adddress_show = adddress_show.replace("######", " ");

            adddress_show = adddress_show.trim().replaceAll("\\s+", " ");

            Log.d(TAG + "PAME", adddress_show);

            issue_start_show = "";
            issue_end_show = "";
            gettr = reader.transmit(slotNum, issue, issue.length, abByteResponse, abByteResponse.length);
            gettr = reader.transmit(slotNum, issue_getdata, issue_getdata.length, abByteResponse, abByteResponse.length);

            Log.d(TAG, "Response byte - " + gettr);
            String issue_str = byteArrayToHexString(abByteResponse, 0, gettr);

            try {
                // The first 16 characters hold two 8-character dates, start then end, each laid
                // out as year, month and day like the birth date.
                issue_start_show = issue_str.substring(0, 8);
                issue_end_show = issue_str.substring(8, 16);

                String issue_start_y = issue_start_show.substring(0, 4);
                String issue_start_m = issue_start_show.substring(4, 6);
                String issue_start_d = issue_start_show.substring(6, 8);
                issue_start_show = issue_start_y + "-" + issue_start_m + "-" + issue_start_d;

                String issue_end_y = issue_end_show.substring(0, 4);
                String issue_end_m = issue_end_show.substring(4, 6);
                String issue_end_d = issue_end_show.substring(6, 8);
                issue_end_show = issue_end_y + "-" + issue_end_m + "-" + issue_end_d;

                int is_start_y = Integer.parseInt(issue_start_y);
                // Same conversion as for birth: a start year of 2560 becomes 2017.
                if (is_start_y > 2400) {
                    is_start_y -= 543;
                }

                issue_start = is_start_y + "-" + issue_start_m + "-" + issue_start_d;

                // If this parse fails, issue_start has already been set and keeps its value, while
                // both show strings are cleared by the catch.
                int is_end_y = Integer.parseInt(issue_end_y);
                if (is_end_y > 2400) {
                    is_end_y -= 543;
                }

                issue_end = is_end_y + "-" + issue_end_m + "-" + issue_end_d;
            } catch (Exception e) {
                issue_start_show = "";
                issue_end_show = "";
            }

            Log.d(TAG + "PAME", issue_start_show);
            Log.d(TAG + "PAME", issue_end_show);
        } catch (ReaderException e) {
            Log.d(TAG, "Error");
        }

        // Dismissed before either outcome so that the result screen or the error dialog is not
        // covered.
        pDialog.dismiss();

        if (!id_number.equals("")) {
            // The reader is closed only on this success path; the failure dialog leaves it open.
            reader.close();

            editor.putString("id_number", id_number);
            editor.putString("name_surname_card", name_surname);
            editor.putString("birth_show", birth_show);
            editor.putString("issue_start_show", issue_start_show);
            editor.putString("issue_end_show", issue_end_show);
            editor.putString("address", adddress_show);

            editor.putString("birth", birth);
            editor.putString("issue_start", issue_start);
            editor.putString("issue_end", issue_end);
            // commit writes synchronously, so ShowCard can read these keys as soon as it starts.
            editor.commit();

            String place_name = prefs.getString("place_name", "");
            String in_datetime = prefs.getString("in_datetime", "");

            Intent showIntent = new Intent(ReadCardACSActivity.this, ShowCard.class);
            // in_datetime must have at least 19 characters: characters 0 to 9 go to in_date and 11
            // to 18 go to in_time, and index 10 is skipped.
            showIntent.putExtra("in_date", "" + in_datetime.substring(0, 10));
            showIntent.putExtra("in_time", "" + in_datetime.substring(11, 19));
            showIntent.putExtra("place_name", "" + place_name);

            startActivity(showIntent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        } else {
            // An empty ID, from a failed first read or an empty reply, ends here; confirming
            // closes the activity.
            SweetAlertDialog pDialog2 = new SweetAlertDialog(ReadCardACSActivity.this, SweetAlertDialog.ERROR_TYPE);
            pDialog2.setTitleText("ข้อผิดพลาด")
                    .setContentText("ไม่พบข้อมูลบัตร\nกรุณาตรวจสอบ" +
                            "\n")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            pDialog2.dismiss();
                            ReadCardACSActivity.this.finish();
                        }
                    })
                    .setCancelable(false);
            pDialog2.show();
        }
    }

    /**
     * Logs the bytes as two-digit hex, decodes them as TIS620 text, appends that text on a new
     * line to both show_result and textMessage, and returns it. If the charset is unsupported, the
     * method returns null and the appended text reads null.
     */
    String showByteString(byte[] byteResponse) {
        if (byteResponse == null) {
            Log.d("TAG", "Empty");
        }

        StringBuilder sb = new StringBuilder();
        for (byte b : byteResponse) {
            sb.append(String.format("%02x", b));
        }

        Log.d("TAG", "Byte String - " + sb.toString());
        String readText = null;

        try {
            readText = new String(byteResponse, "TIS620");
            Log.d(TAG, readText);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.d("TAG", "Cannot parse!");
        }

        EditText show_result = (EditText) findViewById(R.id.show_result);
        show_result.setText(show_result.getText().toString() + "\n" + readText);

        TextView _tv_state = (TextView) findViewById(R.id.textMessage);

        _tv_state.setText((String) _tv_state.getText() + "\n" + readText);

        return readText;
    }

    /**
     * Appends the given text on a new line under whatever textMessage already shows.
     */
    void setText(String text) {
        TextView _tv_state = (TextView) findViewById(R.id.textMessage);

        _tv_state.setText((String) _tv_state.getText() + "\n" + text);
    }

    /**
     * Returns decoded text rather than hex. data_length is first clamped so offset plus length
     * stays inside bytes, then the last two bytes are dropped and the rest go to showByteString.
     * For example, a length of 10 at offset 0 decodes 8 bytes, and a length of 600 on a 500-byte
     * buffer is clamped to 500 and decodes 498. data_length must be at least 2, or the array size
     * is negative.
     */
    String byteArrayToHexString(byte[] bytes, int offset, int data_length) {
        if ((data_length + offset) > (bytes.length)) {
            data_length = bytes.length - offset;
        }

        byte[] temp_byte = new byte[data_length - 2];

        String returnText;

        // Drop the two trailing status bytes
        System.arraycopy(bytes, offset, temp_byte, 0, (data_length - 2));
        returnText = showByteString(temp_byte);

        return returnText;
    }

    /**
     * Asks the user to insert the card. Cancel only closes the prompt and leaves the opened reader
     * in place for the power button.
     */
    private void popup_read_card() {
        SweetAlertDialog p = new SweetAlertDialog(ReadCardACSActivity.this, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("คำแนะนำ")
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
                        // read_card runs first and may already have finished the activity or shown
                        // its own dialog before this prompt is dismissed.
                        read_card();
                        sDialog.dismiss();
                    }
                });
        // Touching outside cannot close the prompt, so the user must pick one of its two buttons.
        p.setCanceledOnTouchOutside(false);
        p.show();
    }

    private void cancel() {
        new CRUD_txt(ReadCardACSActivity.this);
        String offline_iod_id = prefs.getString("offline_iod_id", "");

        // With no offline id stored, a CRUD_txt record is written with the code 98; otherwise the
        // offline temp data is removed and the app returns home.
        if (offline_iod_id.equals("")) {
            new CRUD_txt(ReadCardACSActivity.this).create_txt_data("98");
        } else {
            cancel_offline(offline_iod_id);
        }
    }

    private void cancel_offline(String offline_iod_id) {
        CRUD_txt c = new CRUD_txt(ReadCardACSActivity.this);
        // The temp folder is named by the offline id under Quadetix_temp_in in CRUD_txt's root
        // path.
        File path_temp_data_all = new File(c.getRoot_sd() + "/Quadetix_temp_in/" + offline_iod_id);
        try {
            //delete dir
            if (path_temp_data_all.isDirectory()) {
                // Deletion happens only for an existing directory; a missing path or a plain file
                // is left alone, and home is still opened.
                FileUtils.deleteDirectory(path_temp_data_all);
            }
            BACK_TO_HOME();
        } catch (Exception e) {
            Log.d(TAG, "" + e);
            BACK_TO_HOME();
        }
    }

    private void BACK_TO_HOME() {
        Intent showIntent = new Intent(ReadCardACSActivity.this, HomeActivity.class);
        showIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // setFlags replaces the flags set on the line above, so the intent carries only NEW_TASK
        // and CLEAR_TASK, which clears the whole task before HomeActivity starts.
        showIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(showIntent);

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // finish runs after startActivity so this screen does not stay behind the home screen.
        finish();
    }
}
