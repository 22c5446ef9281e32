/*
 * Lets the user pick a printer from a list read from the stored home configuration, then opens the
 * matching test-print screen for it. onCreate picks a landscape or portrait layout and reads the
 * load_list_printer_brand array into PrinterBrandModel rows of type "0". It appends one fixed USB
 * row of type "1" and binds them all through PrinterBrandAdapter. Tapping a type "0" row checks
 * the Bluetooth adapter and keeps the paired devices named like the row's model. It stores the
 * first one's address and starts a test activity chosen from brand_name + "_" + model. Tapping the
 * type "1" row scans attached USB devices by product name and starts the USB test activity.
 */
package com.quadetix.genone.pame;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.model.BluetoothDeviceModel;
import com.quadetix.genone.pame.print.TEST_Print_GooJprt_IposPrinter;
import com.quadetix.genone.pame.print.TEST_Print_GooJprt_MTP2;
import com.quadetix.genone.pame.print.TEST_Print_Imin;
import com.quadetix.genone.pame.print.TEST_Print_Sunmi;
import com.quadetix.genone.pame.print.TEST_Print_Sunmi_Cloud;
import com.quadetix.genone.pame.print.TEST_Print_USB_Xprinter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fields below are set in onCreate and read later by the list click listener, so none of them
 * hold usable values before onCreate has run.
 */
public class PrinterBrand extends AppCompatActivity {
    private String TAG = "PrinterBrand";
    private static Handler mHandler = null;

    ListView printer_listView;
    /**
     * Rows shown in the list, filled once in onCreate and indexed by the tapped position, so the
     * adapter and the click listener must see the same list in the same order.
     */
    ArrayList<PrinterBrandModel> dataModels;
    PrinterBrandAdapter adapter;
    /**
     * Paired devices whose name equals the tapped row's model. The list is rebuilt on every
     * Bluetooth row tap, and only its first entry is used.
     */
    ArrayList<BluetoothDeviceModel> bluetoothDeviceModelList;

    RelativeLayout btn_next;

    SharedPreferences prefs;
    /**
     * Editor over the default shared preferences; the chosen Bluetooth printer address is written
     * through it under printer_mac_print_test just before the test screen starts.
     */
    SharedPreferences.Editor editor;

    /**
     * Settings.Secure.ANDROID_ID of this device, sent to the test screens as the device_mac extra.
     */
    private String device_mac;

    Button usb_printer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get_layout returns 1 for the landscape layout and 0 for portrait; for any other value
        // neither branch runs, so no content view or orientation is set.
        Resolution r = new Resolution();
        int layout = r.get_layout(this);
        r.getWidth();
        r.getHeight();
        if(layout==1){
            setContentView(R.layout.activity_printer_brand_l);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else if(layout==0){
            setContentView(R.layout.activity_printer_brand);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The back arrow image and its text label both call onBackPressed, so tapping either one
        // returns to the previous screen.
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

        usb_printer = (Button) findViewById(R.id.usb_printer);
        usb_printer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int sdk = Build.VERSION.SDK_INT;
            }
        });

        // The list and the next button come from whichever layout was chosen above, so both
        // layouts must define these ids.
        printer_listView = (ListView) findViewById(R.id.printer_listView);
        btn_next = (RelativeLayout) findViewById(R.id.btn_next);

        // ANDROID_ID is read once here and reused on the USB path; the Bluetooth path reads it
        // again into a local of the same name.
        device_mac = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // The editor is created once and reused for every tap; each write below is committed on
        // its own.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        // read_home returns the stored configuration text, or the marker "error" or "not_found".
        // On either marker the list stays empty, with no adapter and no click listener.
        CRUD_txt c = new CRUD_txt(this);
        String config = c.read_home();
        if (config.equals("error") || config.equals("not_found")) {

        } else {
            // Any JSON failure, such as a missing key or a wrong type, jumps to the catch at the
            // end. The adapter is attached only after the loop, so a failure part-way leaves the
            // list unbound.
            try {
                dataModels = new ArrayList<>();
                JSONObject jsonObject_txt = new JSONObject(config);
                JSONArray result = jsonObject_txt.getJSONArray("load_list_printer_brand");
                // With an empty load_list_printer_brand array nothing is shown, not even the fixed
                // USB row, because that row is added only inside this branch.
                if (result.length() > 0) {
                    for (int i = 0; i < result.length(); i++) {
                        // Each array entry becomes a type "0" row, which the click listener treats
                        // as a Bluetooth printer. All five keys must be present, or getString
                        // throws and nothing is bound.
                        dataModels.add(new PrinterBrandModel(result.getJSONObject(i).getString("brand_id") + "",
                                result.getJSONObject(i).getString("brand_name"),
                                result.getJSONObject(i).getString("model"),
                                result.getJSONObject(i).getString("brand_name_show"),
                                result.getJSONObject(i).getString("model_show"),
                                "0"));
                    }

                    // One fixed type "1" row is appended after the configured ones, so it always
                    // takes the last position and its taps go down the USB path.
                    dataModels.add(new PrinterBrandModel("Xprinter",
                            "Xprinter",
                            "USB-Printer001",
                            "Xprinter/Gprinter/Sunmi",
                            "USB-Printer001",
                            "1"));

                    // The adapter keeps a reference to dataModels, and the click listener indexes
                    // the same list, so positions line up between them.
                    adapter = new PrinterBrandAdapter(dataModels, this);
                    ViewGroup.LayoutParams params = printer_listView.getLayoutParams();
                    // The list height is set to 300 pixels per row so the whole list lays out at
                    // full height. For example, three configured rows plus the USB row give 4 ×
                    // 300 = 1200 px.
                    params.height = 300 * dataModels.size();
                    printer_listView.setLayoutParams(params);
                    printer_listView.requestLayout();
                    printer_listView.setAdapter(adapter);

                    printer_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                            // The row's type string picks the path: "0" goes to Bluetooth and "1"
                            // to USB; any other value makes the tap do nothing.
                            if (dataModels.get(position).getType().equals("0")) {
                                bluetoothDeviceModelList = new ArrayList<>();
                                bluetoothDeviceModelList.clear();

                                // getDefaultAdapter returns null on hardware with no Bluetooth.
                                // That case and a disabled adapter each show a non-cancelable
                                // error dialog whose confirm button finishes this activity. In the
                                // disabled case the system Bluetooth settings open first.
                                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                                if (mBluetoothAdapter == null) {
                                    final SweetAlertDialog pDialog = new SweetAlertDialog(PrinterBrand.this, SweetAlertDialog.ERROR_TYPE);
                                    pDialog.setTitleText("ข้อผิดพลาด")
                                            .setContentText("อุปกรณ์ของคุณไม่รองรับบลูทูธ")
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    pDialog.dismiss();
                                                    finish();
                                                }
                                            })
                                            .setCancelable(false);
                                    pDialog.show();
                                } else if (!mBluetoothAdapter.isEnabled()) {
                                    final SweetAlertDialog pDialog = new SweetAlertDialog(PrinterBrand.this, SweetAlertDialog.ERROR_TYPE);
                                    pDialog.setTitleText("ข้อผิดพลาด")
                                            .setContentText("คุณยังไม่ได้เปิดบลูทูธ")
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    pDialog.dismiss();
                                                    Intent intentOpenBluetoothSettings = new Intent();
                                                    intentOpenBluetoothSettings.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                                                    startActivity(intentOpenBluetoothSettings);
                                                    finish();
                                                }
                                            })
                                            .setCancelable(false);
                                    pDialog.show();
                                } else {
                                    // The internal brand_name and model choose the test activity
                                    // and match the paired device name. The _show variants are
                                    // only passed on for display.
                                    String brand_name = dataModels.get(position).getBrand_name();
                                    String model = dataModels.get(position).getModel();
                                    String brand_name_show = dataModels.get(position).getBrand_name_show();
                                    String model_show = dataModels.get(position).getModel_show();

                                    Toast.makeText(PrinterBrand.this, "model " + model, Toast.LENGTH_SHORT).show();

                                    // The key compared below is brand_name + "_" + model; for
                                    // example, brand_name "A" with model "B" gives "A_B". A key
                                    // with no match falls through to the final else.
                                    final String finalPrinterBrand = brand_name + "_" + model;

                                    // getBondedDevices lists only already paired devices and no
                                    // discovery is started, so the printer must be paired
                                    // beforehand.
                                    Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                                    if (pairedDevices.size() > 0) {
                                        Log.d(TAG + "1999", "model " + model);
                                        BluetoothDeviceModel bt;
                                        // There are paired devices. Keep those whose name matches the selected model.
                                        for (BluetoothDevice device : pairedDevices) {
                                            // The paired device's name must equal the model string
                                            // exactly, including case. When several match, the
                                            // first in the bonded set's iteration order is the one
                                            // used below.
                                            if (model.equals(device.getName())) {
                                                bt = new BluetoothDeviceModel(device.getName(), device.getAddress());
                                                bluetoothDeviceModelList.add(bt);
                                            }
                                        }

                                        for (int i = 0; i < bluetoothDeviceModelList.size(); i++) {
                                            Log.d(TAG, "bluetoothDeviceModelList " + bluetoothDeviceModelList.get(i));
                                        }
                                        Log.d(TAG, "bluetoothDeviceModelList.size() " + bluetoothDeviceModelList.size());
                                        // Only the first matching device is used; any further
                                        // devices with the same name are ignored.
                                        if (bluetoothDeviceModelList.size() > 0) {
                                            String printer_mac = bluetoothDeviceModelList.get(0).device_mac;

                                            // This local hides the device_mac field but reads the
                                            // same ANDROID_ID value.
                                            String device_mac = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                                            Log.d(TAG, "brand_name " + brand_name);
                                            Log.d(TAG, "model " + model);
                                            Log.d(TAG, "device_mac " + device_mac);
                                            Log.d(TAG, "printer_mac " + printer_mac);

                                            // The old value is removed and committed before the
                                            // new one is put and committed again. The address is
                                            // stored under printer_mac_print_test and also passed
                                            // as the printer_mac extra.
                                            editor.remove("printer_mac_print_test").commit();
                                            editor.putString("printer_mac_print_test", printer_mac);
                                            editor.commit();

                                            Intent intent;
                                            // Two of the listed keys start the same test activity
                                            // class. Any key not listed starts the class named in
                                            // the final else.
                                            if (finalPrinterBrand.equals("Goojprt_IposPrinter")) {
                                                intent = new Intent(PrinterBrand.this, TEST_Print_GooJprt_IposPrinter.class);
                                            } else if (finalPrinterBrand.equals("Goojprt_MTP-2")) {
                                                intent = new Intent(PrinterBrand.this, TEST_Print_GooJprt_MTP2.class);
                                            } else if (finalPrinterBrand.equals("Sunmi_InnerPrinter")) {
                                                intent = new Intent(PrinterBrand.this, TEST_Print_Sunmi.class);
                                            } else if (finalPrinterBrand.equals("Imin_InnerPrinter")) {
                                                intent = new Intent(PrinterBrand.this, TEST_Print_Imin.class);
                                            } else if (finalPrinterBrand.equals("Xprinter_Printer001")) {
                                                intent = new Intent(PrinterBrand.this, TEST_Print_GooJprt_MTP2.class);
                                            } else if (finalPrinterBrand.equals("Sunmi_CloudPrint_0051")) {
                                                intent = new Intent(PrinterBrand.this, TEST_Print_Sunmi_Cloud.class);
                                            } else {
                                                intent = new Intent(PrinterBrand.this, TEST_Print_Sunmi.class);
                                            }
                                            // Every test screen receives the same six extras, and
                                            // printer_mac holds the paired device's Bluetooth
                                            // address.
                                            intent.putExtra("brand_name", brand_name);
                                            intent.putExtra("model", model);
                                            intent.putExtra("device_mac", device_mac);
                                            intent.putExtra("printer_mac", printer_mac);
                                            intent.putExtra("brand_name_show", brand_name_show);
                                            intent.putExtra("model_show", model_show);
                                            startActivity(intent);
                                            // The slide animation pair must come right after
                                            // startActivity to apply to this transition.
                                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        } else {
                                            // Bluetooth is on and devices are paired, but none is
                                            // named like the model. Cancel only dismisses; the
                                            // confirm button opens the Bluetooth settings and
                                            // leaves this screen open so the user can come back.
                                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(PrinterBrand.this,
                                                    SweetAlertDialog.NORMAL_TYPE)
                                                    .setTitleText("ไม่พบการจับคู่อุปกรณ์บลูทูธ\nตั้งค่าจับคู่อุปกรณ์ของคุณ\n")
                                                    .setCancelText("ยกเลิก")
                                                    .setConfirmText("ตั้งค่า")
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
                                                            Intent intentOpenBluetoothSettings = new Intent();
                                                            intentOpenBluetoothSettings.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                                                            startActivity(intentOpenBluetoothSettings);
                                                        }
                                                    });
                                            // Outside taps and the back key cannot close this
                                            // dialog, so the user must choose one of its two
                                            // buttons.
                                            sweetAlertDialog.setCanceledOnTouchOutside(false);
                                            sweetAlertDialog.setCancelable(false);
                                            sweetAlertDialog.show();
                                        }
                                    } else {
                                        // No paired devices at all: unlike the no-match dialog
                                        // above, confirming this one finishes the activity.
                                        final SweetAlertDialog pDialog = new SweetAlertDialog(PrinterBrand.this, SweetAlertDialog.ERROR_TYPE);
                                        pDialog.setTitleText("ข้อผิดพลาด")
                                                .setContentText("ไม่มีรายการบลูทูธ")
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
                            } else if (dataModels.get(position).getType().equals("1")) {
                                // getDeviceList maps device names to the attached USB devices; the
                                // values are copied to an array so they can be indexed for logging
                                // and matching.
                                UsbManager mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
                                HashMap<String, UsbDevice> usbDevices = mUsbManager.getDeviceList();
                                Collection<android.hardware.usb.UsbDevice> ite = usbDevices.values();
                                UsbDevice usbs[] = ite.toArray(new android.hardware.usb.UsbDevice[0]);
                                UsbDevice GpPort = null;

                                for (int i = 0; i < usbs.length; i++) {
                                    Log.d(TAG, "getVendorId " + i + " : " + usbs[i].getVendorId());
                                    Log.d(TAG, "getProductName " + i + " : " + usbs[i].getProductName());
                                    Log.d(TAG, "getDeviceName " + i + " : " + usbs[i].getDeviceName());
                                    Log.d(TAG, "getManufacturerName " + i + " : " + usbs[i].getManufacturerName());
                                }

                                // A device counts as a printer when its lower-cased product name
                                // contains "print" or "gp-58". Devices with a null product name
                                // are skipped, and when several match, the last in array order
                                // wins.
                                for(int i = 0;i < usbs.length;i++){              // loop between attached connected devices
                                    if(usbs[i].getProductName() != null) {
                                        String product_name = usbs[i].getProductName().toLowerCase();
                                        usbs[i].getDeviceName().toLowerCase();
                                        if(product_name.contains("print") ||
                                                product_name.contains("gp-58")) {
                                            GpPort = usbs[i];
                                        }
                                    }
                                }

                                // GpPort is only checked for presence. The USB test activity gets
                                // no device reference, and printer_mac is passed as the literal
                                // "000".
                                if(GpPort != null){
                                    String brand_name = dataModels.get(position).getBrand_name();
                                    String model = dataModels.get(position).getModel();
                                    String brand_name_show = dataModels.get(position).getBrand_name_show();
                                    String model_show = dataModels.get(position).getModel_show();

                                    String finalPrinterBrand = brand_name + "_" + model;
                                    Intent intent = new Intent(PrinterBrand.this, TEST_Print_USB_Xprinter.class);
                                    intent.putExtra("brand_name", brand_name);
                                    intent.putExtra("model", model);
                                    // This is the device_mac field set in onCreate, not a fresh
                                    // read as on the Bluetooth path.
                                    intent.putExtra("device_mac", device_mac);
                                    intent.putExtra("printer_mac", "000");
                                    intent.putExtra("brand_name_show", brand_name_show);
                                    intent.putExtra("model_show", model_show);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                }else {
                                    // No attached device passed the product-name test, so only a
                                    // short toast appears and the screen stays open.
                                    Toast.makeText(PrinterBrand.this, "ไม่พบ USB Printer", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });


                }


            }catch (Exception e){
                // Errors from reading or parsing the configuration are only logged; the screen
                // stays open with just the back controls active.
                Log.d(TAG, "" + e);

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
