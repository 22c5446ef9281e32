/*
 * Lists parking slot entries and lets the operator pick one for exit by tapping the grid,
 * filtering it by typed text, or reading a card. getGridviewSlot builds the shared
 * slotModelArrayList from the "load_slot_number" array in the home JSON, then adds each subfolder
 * of ROOT_SD/Quadetix_slot_data whose name is not already listed. Each pick path writes the chosen
 * slot's fields into default SharedPreferences and opens ShowINOUTdataActivity. When read_print
 * returns "6", the grid is hidden and slots are chosen by card: key input into edit_hip, or a
 * card-check loop of checkCard and handleResult that onPause stops and onResume restarts.
 */
package com.quadetix.genone.pame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.adapter.SlotAdapterTest;
import com.quadetix.genone.pame.nfc.CheckCardCallbackV2Wrapper;
import com.zenlevex.util.LogUtil;
import com.quadetix.genone.pame.nfc.utils.Utility;
import com.sunmi.pay.hardware.aidl.AidlConstants;
import com.sunmi.pay.hardware.aidlv2.readcard.CheckCardCallbackV2;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are set in onCreate and read later by click listeners and card callbacks, so they
 * must be assigned before getGridviewSlot and the listeners run.
 */
public class SlotOutActivity extends AppCompatActivity {

    SlotAdapter listViewDataAdapter = null;

    List<String> ret = null;
    List<String> iod_id_list = null;

    GridView gridView = null;
    /**
     * Overwritten by mMessageReceiver with the broadcast's slot_number extra; it becomes null if
     * the extra is missing.
     */
    String slot_number = "";
    String TAG = "SlotOutActivity";
    /**
     * print holds the read_print value, and "6" selects card mode in onCreate, getGridviewSlot and
     * onPause; place_id and process are read from preferences at creation.
     */
    String print, place_id, iod_id, process;

    String ROOT_SD, PATH_QUADETIX_CARPARK;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    TextView text_cancel;
    RelativeLayout btn_cencel;
    TextView text_no_data, text_title;
    EditText edit_nfc, edit_hip;

    ScrollView scrl;
    LinearLayout view_loading;
    Button btn_system_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ROOT_SD is the base path of the Quadetix_slot_data folder that getGridviewSlot scans.
        CRUD_txt CRUD = new CRUD_txt(this);
        ROOT_SD = CRUD.getRoot_sd();

        PATH_QUADETIX_CARPARK = CRUD.getPath_Quadetix_carpark();

        Resolution activity = new Resolution();
        // Only 1 (landscape layout) and 0 (portrait layout) are handled, and each findViewById
        // call below needs one of these layouts to have been set.
        int layout_width = activity.get_layout(this);
        activity.getWidth();
        activity.getHeight();

        if (layout_width == 1) {
            setContentView(R.layout.activity_slot_out_l);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (layout_width == 0) {
            setContentView(R.layout.activity_slot_out);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        scrl = findViewById(R.id.scrl);
        scrl.fullScroll(ScrollView.FOCUS_UP);

        TextView text_navigate_before = findViewById(R.id.text_navigate_before);
        // CLEAR_TOP removes activities above an existing HomeActivity in the task, so going back
        // does not stack a new home screen.
        text_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(SlotOutActivity.this, HomeActivity.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });


        gridView = (GridView) findViewById(R.id.list_view_with_checkbox);
        gridView.setFocusable(false);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        place_id = prefs.getString("place_id", "");
        process = prefs.getString("process", "");

        // commit writes synchronously. iod_id is removed so it holds a value only after a slot is
        // picked here, because every pick path writes it again.
        editor.putString("page_slot_out", "page_slot_out").commit();
        editor.remove("iod_id").commit();


        text_cancel = (TextView) findViewById(R.id.text_cancel);

        text_title = (TextView) findViewById(R.id.text_title);
        view_loading = (LinearLayout) findViewById(R.id.view_loading);
        edit_nfc = (EditText) findViewById(R.id.edit_nfc);
        edit_hip = (EditText) findViewById(R.id.edit_hip);
        edit_hip.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Runs when the field holds exactly 10 characters. BigInteger drops leading zeros,
                // so "0001234567" is looked up as "1234567", while edit_nfc shows the raw ten
                // characters. A value that is not decimal is passed to baseConversion with 16 and
                // 10, as for NFC UIDs. The field is cleared so later key events start a new read.
                if (edit_hip.getText().length() == 10) {
                    String _raw = edit_hip.getText().toString();
                    String _slot_number = _raw;
                    edit_hip.setText("");
                    try {
                        BigInteger result = new BigInteger(_slot_number);
                        _slot_number = result + "";
                    } catch (NumberFormatException e) {
                        _slot_number = CRUD_txt.baseConversion(_slot_number, 16, 10);
                    }

                    edit_nfc.setText(_raw);
                    edit_nfc.setSelection(_raw.length());

                    next_for_nfc(_slot_number);
                }
                // onKey runs before the EditText applies the key, so the length test sees text
                // from earlier events; the tenth character is first seen on its key-up. Returning
                // false lets the field still insert the character.
                return false;
            }
        });

        edit_slot = (EditText) findViewById(R.id.edit_slot);
        TextWatcher fieldValidatorTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Rebuilt on every change: a slot is kept when its slot_number contains the typed text
            // anywhere. For example, "12" keeps "12", "112" and "120". An empty field restores the
            // full list.
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String text_slot = edit_slot.getText().toString();
                List<SlotModel> slotModelArrayFilter = new ArrayList<>();
                List<Integer> itemDupicate = new ArrayList<>();

                slotModelArrayFilter.clear();

                if (text_slot.equals("")) {
                    // This is the same list object, not a copy, so the sort below also reorders
                    // slotModelArrayList itself.
                    slotModelArrayFilter = slotModelArrayList;
                } else {
                    for (int i = 0; i < slotModelArrayList.size(); i++) {
                        String slot = slotModelArrayList.get(i).getSlot_number();
                        if (slot.contains(text_slot)) {
                            slotModelArrayFilter.add(slotModelArrayList.get(i));
                        }
                    }
                }

                // When nothing matches, the grid is hidden and an error dialog opens; each further
                // non-matching change opens another dialog.
                if (slotModelArrayFilter.size() > 0) {
                    gridView.setVisibility(View.VISIBLE);
                    Collections.sort(slotModelArrayFilter, new SlotModel.sortSlot_number());

                    SlotAdapterTest listViewDataAdapter = new SlotAdapterTest(SlotOutActivity.this, slotModelArrayFilter, itemDupicate);
                    listViewDataAdapter.notifyDataSetChanged();
                    gridView.setAdapter(listViewDataAdapter);
                    // An anonymous class may only capture effectively final locals, and
                    // slotModelArrayFilter is reassigned above, so a final alias is taken.
                    List<SlotModel> finalSlotModelArrayFilter = slotModelArrayFilter;
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, final View view,
                                                int position, long id) {

                            // position indexes the filtered list held by this adapter, not
                            // slotModelArrayList.
                            editor.putString("slot_type", finalSlotModelArrayFilter.get(position).getSlot_type() + "");
                            editor.putString("slot_number", finalSlotModelArrayFilter.get(position).getSlot_number() + "");
                            editor.putString("iod_id", finalSlotModelArrayFilter.get(position).getIod_id() + "");
                            editor.putString("carpark_fepro_id", finalSlotModelArrayFilter.get(position).getFepro_id() + "");
                            editor.putString("carpark_fepl_id", finalSlotModelArrayFilter.get(position).getFepl_id() + "");
                            // commit returns after the write, so the five values are stored before
                            // ShowINOUTdataActivity starts.
                            editor.commit();

                            Intent intent = new Intent(SlotOutActivity.this, ShowINOUTdataActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    });
                } else {
                    gridView.setVisibility(View.GONE);
                    SweetAlertDialog pDialog = new SweetAlertDialog(SlotOutActivity.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("ไม่พบข้อมูล").show();
                }

            }

            public void afterTextChanged(Editable s) {
            }
        };

        edit_slot.addTextChangedListener(fieldValidatorTextWatcher);

        CRUD_txt CRUD_txt = new CRUD_txt(this);
        print = CRUD_txt.read_print();

        // Card mode: the grid stays hidden, and slots are chosen only through edit_hip input or
        // the card reader.
        if (print.equals("6")) {
            text_title.setText("บัตร NFC / บัตร RFID\nกรุณาทาบบัตร NFC / บัตร RFID");
            edit_nfc.setVisibility(View.VISIBLE);
            view_loading.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            edit_nfc.setEnabled(false);

            edit_hip.setEnabled(true);
            edit_hip.setCursorVisible(true);
            // edit_hip takes focus so hardware key input goes to it, while the soft keyboard is
            // kept hidden.
            edit_hip.requestFocus();
            edit_hip.setText("");
            edit_hip.setSelection(0);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            edit_nfc.setEnabled(false);
            try {
                Intent intent = new Intent("sunmi.intent.action.PAY_HARDWARE");
                intent.setPackage("com.sunmi.pay.hardware_v3");

                PackageManager pkgManager = getPackageManager();
                // The service is bound only if the pay hardware intent resolves to an installed
                // service; otherwise no card check starts and only edit_hip input remains.
                List<ResolveInfo> infos = pkgManager.queryIntentServices(intent, 0);

                if ((infos == null || infos.isEmpty()) == false) {
                    // On a successful bind, checkCard runs 1000 ms later on the main looper;
                    // checkCard only logs its own exceptions.
                    Boolean result = BackgroundApp.app.bindPaySDKService();
                    if (result == true) {
                        edit_nfc.setEnabled(false);
                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                checkCard();
                            }
                        }, 1000);
                    }
                }
            } catch (Exception e) {
                // Any exception from the service lookup or bind is shown as a short toast, and the
                // screen stays usable.
                Toast.makeText(this, "" + e, Toast.LENGTH_SHORT).show();
            }
        } else {
            text_title.setText("ช่องเสียบบัตร - หมายเลข (กำหนด/อัตโนมัติ) - ทะเบียนรถ");
            edit_nfc.setVisibility(View.GONE);
            edit_hip.setEnabled(false);
            view_loading.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        }
        // This runs in both modes, because card lookups in next_for_nfc search the same
        // slotModelArrayList.
        getGridviewSlot();

        // The receiver stays registered until onDestroy unregisters it.
        LocalBroadcastManager.getInstance(SlotOutActivity.this).registerReceiver(mMessageReceiver, new IntentFilter("custom-message"));

        text_no_data = (TextView) findViewById(R.id.text_no_data);
        btn_cencel = (RelativeLayout) findViewById(R.id.btn_cencel);
        // The cancel button is relabelled and recoloured here, and it opens the QR scan screen
        // instead.
        text_cancel.setText("QR CODE");
        btn_cencel.setBackgroundColor(ContextCompat.getColor(SlotOutActivity.this, R.color.colorGreen));
        btn_cencel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SlotOutActivity.this, QRscanActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        String offline_mode = prefs.getString("offline_mode", "");
        btn_system_code = (Button) findViewById(R.id.btn_system_code);
        // offline_mode "1" hides the system code button; any other value, including a missing one,
        // shows it.
        if (offline_mode.equals("1")) {
            btn_system_code.setVisibility(View.GONE);
        } else {
            btn_system_code.setVisibility(View.VISIBLE);
        }

        btn_system_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // page is stored before SystemCode opens, so that screen can tell which page
                // launched it.
                editor.putString("page", "SlotOutActivity");
                editor.commit();
                Intent intent = new Intent(SlotOutActivity.this, SystemCode.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    /**
     * Returns true if any element's slot_number equals name exactly. It scans the whole list with
     * no early exit, and an empty list gives false.
     */
    public Boolean findUsingEnhancedForLoop(List<SlotModel> customers, String name) {
        Boolean re = false;
        for (SlotModel customer : customers) {
            if (customer.getSlot_number().equals(name)) {
                re = true;
            }
        }
        return re;
    }


    View previewView = null;

    EditText edit_slot;

    /**
     * Master list shared by show_slot_all, the filter watcher and next_for_nfc; getGridviewSlot
     * clears and rebuilds it.
     */
    List<SlotModel> slotModelArrayList = new ArrayList<>();

    List<Integer> itemDupicate = new ArrayList<>();

    /**
     * Builds slotModelArrayList from two sources, JSON entries first with slot_type "0" and folder
     * entries after with slot_type "1". It then sorts the list and sets grid and filter
     * visibility.
     */
    private void getGridviewSlot() {
        String directoryName = ROOT_SD + "/Quadetix_slot_data";

        slotModelArrayList.clear();
        CRUD_txt CRUD_txt = new CRUD_txt(this);
        // read_home returns "error" or "not_found" instead of JSON on failure, and in that case
        // only the folder scan adds slots.
        String json_str = CRUD_txt.read_home();
        //+++++++ load slot_number +++++++
        if (!json_str.equals("error") && !json_str.equals("not_found")) {
            try {
                JSONObject jsonObject = new JSONObject(json_str);
                JSONArray result = jsonObject.getJSONArray("load_slot_number");
                Log.d("getGridviewSlot", result + "");
                for (int i = 0; i < 5; i++) {
                    Log.d("Random_Number", "Random Number [" + (i + 1) + "] : " + (int) (Math.random() * 24));
                }
                for (int i = 0; i < result.length(); i++) {
                    // IsDupicate is "1" only when the next entry has the same slot_number. For
                    // entries "5","5","7", the first "5" is flagged, the second is not, and the
                    // last entry never is because next_slot_number stays "".
                    String IsDupicate = "";
                    try {
                        String slot_number = result.getJSONObject(i).getString("slot_number");
                        String next_slot_number = "";
                        if (i != (result.length() - 1)) {
                            Log.d("PPPPP", i + ", " + (result.length() - 1));
                            next_slot_number = result.getJSONObject((i + 1)).getString("slot_number");
                        }
                        if (slot_number.equals(next_slot_number)) {
                            IsDupicate = "1";
                        }
                    } catch (Exception e) {
                    }


                    try {
                        // Each entry needs slot_number, iod_id, in_datetime, fepro_id and fepl_id;
                        // if any is missing, the JSONException skips only that entry.
                        slotModelArrayList.add(new SlotModel("" + result.getJSONObject(i).getString("slot_number"),
                                "" + result.getJSONObject(i).getString("iod_id"),
                                "" + result.getJSONObject(i).getString("in_datetime"),
                                "0",
                                "" + result.getJSONObject(i).getString("fepro_id"),
                                "" + result.getJSONObject(i).getString("fepl_id"), IsDupicate));
                    } catch (JSONException e) {
                        Log.d("PPPPP", "" + e);
                    }
                }
                for (int i = 0; i < slotModelArrayList.size(); i++) {
                    Log.d("PPPPP", "slot_number, IsDupicate = " + slotModelArrayList.get(i).slot_number + ", " + slotModelArrayList.get(i).IsDupicate);
                }
            } catch (JSONException e) {
                Log.d("PPPPP", "" + e);
            }
        }
        //++++++++++++ load read directory ++++++++++++++++
        File directory = new File(directoryName);
        // Each subfolder name is treated as a slot number. Plain files are ignored, and so are
        // names already added from the JSON list.
        if (directory.isDirectory()) {
            File[] fList = directory.listFiles();
            if (fList != null) {
                for (File file : fList) {
                    if (!file.isFile() && file.isDirectory()) {

                        boolean check = findUsingEnhancedForLoop(slotModelArrayList, file.getName());
                        if (!check) {
                            Log.d(TAG, "file.getName() " + file.getName());
                            Log.d(TAG, "file.getName() = " + file.getName());

                            // Each folder's form_data.txt supplies the form values used to work
                            // out Province_word below.
                            String path_file = ROOT_SD + "/Quadetix_slot_data/" + file.getName() + "/form_data.txt";
                            File f = new File(path_file);
                            String txt = CRUD_txt.read_txt(f);
                            Log.d(TAG, "txt " + txt);
                            String carpark_fepro_id = "";
                            String Province_word = "";

                            // If the file is missing or unreadable, both carpark_fepro_id and
                            // Province_word stay "" for this entry.
                            if (!txt.equals("not_found") && !txt.equals("error")) {

                                try {
                                    CRUD_txt CRUD_txt_1 = new CRUD_txt(this);

                                    JSONObject jsonObject = new JSONObject(txt);
                                    String json_str_1 = CRUD_txt_1.read_home();


                                    // The home JSON is read again here and must hold all four
                                    // form_event_place_list arrays. If any is missing, the
                                    // swallowed exception leaves both values "".
                                    JSONObject jsonObject_1 = new JSONObject(json_str_1);
                                    JSONArray form_event_place_list_type4 = jsonObject_1.getJSONArray("form_event_place_list_type4");
                                    JSONArray form_event_place_list_type2 = jsonObject_1.getJSONArray("form_event_place_list_type2");
                                    JSONArray form_event_place_list_type5 = jsonObject_1.getJSONArray("form_event_place_list_type5");

                                    JSONArray form_event_place_list_type9 = jsonObject_1.getJSONArray("form_event_place_list_type9");


                                    try {

                                        // For each list entry whose fepro_id equals the stored
                                        // vehicle type, its fepl_id is compared with
                                        // dd_id_type_2[0..listsize-1] in the form data. A match
                                        // sets Province_word, and later matches overwrite it, so
                                        // the last match in the order type4, type2, type5, type9
                                        // wins.
                                        carpark_fepro_id = CRUD_txt_1.read_carpark_vehicle_type();
                                        for (int i = 0; i < form_event_place_list_type4.length(); i++) {
                                            String fepro_id = form_event_place_list_type4.getJSONObject(i).getString("fepro_id");
                                            if (carpark_fepro_id.equals(fepro_id)) {
                                                String fepl_id = form_event_place_list_type4.getJSONObject(i).getString("fepl_id");
                                                // A missing listsize key, or one that is not an
                                                // integer, throws; the outer catch then ends the
                                                // search with whatever values are already set.
                                                int listsize = Integer.parseInt(jsonObject.get("listsize") + "");
                                                for (int j = 0; j < listsize; j++) {
                                                    String fepl_id_1 = jsonObject.get("dd_id_type_2[" + j + "]") + "";
                                                    if (fepl_id.equals(fepl_id_1)) {
                                                        Province_word = fepl_id_1;
                                                    }
                                                }
                                            }
                                        }

                                        for (int i = 0; i < form_event_place_list_type2.length(); i++) {
                                            String fepro_id = form_event_place_list_type2.getJSONObject(i).getString("fepro_id");
                                            if (carpark_fepro_id.equals(fepro_id)) {
                                                String fepl_id = form_event_place_list_type2.getJSONObject(i).getString("fepl_id");
                                                int listsize = Integer.parseInt(jsonObject.get("listsize") + "");
                                                for (int j = 0; j < listsize; j++) {
                                                    String fepl_id_1 = jsonObject.get("dd_id_type_2[" + j + "]") + "";
                                                    if (fepl_id.equals(fepl_id_1)) {
                                                        Province_word = fepl_id_1;
                                                    }
                                                }
                                            }
                                        }

                                        for (int i = 0; i < form_event_place_list_type5.length(); i++) {
                                            String fepro_id = form_event_place_list_type5.getJSONObject(i).getString("fepro_id");
                                            if (carpark_fepro_id.equals(fepro_id)) {
                                                String fepl_id = form_event_place_list_type5.getJSONObject(i).getString("fepl_id");
                                                int listsize = Integer.parseInt(jsonObject.get("listsize") + "");
                                                for (int j = 0; j < listsize; j++) {
                                                    String fepl_id_1 = jsonObject.get("dd_id_type_2[" + j + "]") + "";
                                                    if (fepl_id.equals(fepl_id_1)) {
                                                        Province_word = fepl_id_1;
                                                    }
                                                }
                                            }
                                        }
                                        for (int i = 0; i < form_event_place_list_type9.length(); i++) {
                                            String fepro_id = form_event_place_list_type9.getJSONObject(i).getString("fepro_id");
                                            if (carpark_fepro_id.equals(fepro_id)) {
                                                String fepl_id = form_event_place_list_type9.getJSONObject(i).getString("fepl_id");
                                                int listsize = Integer.parseInt(jsonObject.get("listsize") + "");
                                                for (int j = 0; j < listsize; j++) {
                                                    String fepl_id_1 = jsonObject.get("dd_id_type_2[" + j + "]") + "";
                                                    if (fepl_id.equals(fepl_id_1)) {
                                                        Province_word = fepl_id_1;
                                                    }
                                                }
                                            }
                                        }

                                        Log.d(TAG, jsonObject + "");
                                    } catch (Exception e) {
                                    }
                                } catch (Exception e) {
                                }
                            }
                            // Folder entries have empty iod_id and in_datetime and slot_type "1".
                            // Their fepro and fepl ids come from the search above.
                            slotModelArrayList.add(new SlotModel(file.getName(), "", "", "1", carpark_fepro_id, Province_word, ""));
                        }
                    }
                }
            }
        }

        // With no slots, the grid and filter are hidden. In card mode both stay hidden. Otherwise
        // the grid shows, and the filter box appears only above 30 slots, so 31 shows it and 30
        // does not.
        if (slotModelArrayList.size() == 0) {
            gridView.setVisibility(View.GONE);
            edit_slot.setVisibility(View.GONE);
        } else {
            Collections.sort(slotModelArrayList, new SlotModel.sortSlot_number());
            if (print.equals("6")) {
                gridView.setVisibility(View.GONE);
                edit_slot.setVisibility(View.GONE);
            } else {
                gridView.setVisibility(View.VISIBLE);
                if (slotModelArrayList.size() > 30) {
                    edit_slot.setVisibility(View.VISIBLE);
                } else {
                    edit_slot.setVisibility(View.GONE);
                }
                show_slot_all();
            }
        }
    }

    /**
     * The click position indexes slotModelArrayList directly, which is valid because that same
     * list is given to the adapter.
     */
    private void show_slot_all() {
        SlotAdapterTest listViewDataAdapter = new SlotAdapterTest(SlotOutActivity.this, slotModelArrayList, itemDupicate);
        listViewDataAdapter.notifyDataSetChanged();
        gridView.setAdapter(listViewDataAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                editor.putString("slot_type", slotModelArrayList.get(position).getSlot_type() + "");
                editor.putString("slot_number", slotModelArrayList.get(position).getSlot_number() + "");
                editor.putString("iod_id", slotModelArrayList.get(position).getIod_id() + "");
                editor.putString("carpark_fepro_id", slotModelArrayList.get(position).getFepro_id() + "");
                editor.putString("carpark_fepl_id", slotModelArrayList.get(position).getFepl_id() + "");
                editor.commit();

                Intent intent = new Intent(SlotOutActivity.this, ShowINOUTdataActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            slot_number = intent.getStringExtra("slot_number");
        }
    };


    /**
     * Created on the main thread with no Looper argument, so posted work runs on the main thread.
     * It holds result posts and scan re-arms, and onPause clears all of them.
     */
    private final Handler mHandler = new Handler();

    /**
     * volatile because card callbacks read it on another thread while onPause and onResume write
     * it on the main thread.
     */
    private volatile boolean paused = false;

    /**
     * Returns at once while paused, so a stale re-arm cannot restart reading. cardType ORs the NFC
     * and IC values so one check can detect either kind of card.
     */
    private void checkCard() {
        if (paused) {
            return;
        }
        try {
            int cardType = AidlConstants.CardType.NFC.getValue() | AidlConstants.CardType.IC.getValue();
            // The timing map is cleared first, so an end mark from an earlier check cannot pair
            // with this start.
            addStartTimeWithClear("checkCard()");

            Log.d("NFC333", "mCheckCardCallback = " + mCheckCardCallback);
            Log.d("NFC333", "cardType = " + cardType);
            Log.d("NFC333", "BackgroundApp.app.readCardOptV2 = " + BackgroundApp.app.readCardOptV2);

            BackgroundApp.app.readCardOptV2.checkCard(cardType, mCheckCardCallback, 60);
        } catch (Exception e) {
            Log.d("NFC333", "e = " + e);
            e.printStackTrace();
        }
    }

    /**
     * Each callback records the end time, logs the result and elapsed time, then forwards it to
     * handleResult with a type code. The magnetic-card callback forwards nothing.
     */
    private final CheckCardCallbackV2 mCheckCardCallback = new CheckCardCallbackV2Wrapper() {

        @Override
        public void findMagCard(Bundle info) throws RemoteException {
            addEndTime("checkCard()");
            String str = "findMagCard:" + Utility.bundle2String(info);
            LogUtil.e("SDKTestDemo", str);
            showSpendTime();
        }

        @Override
        public void findICCardEx(Bundle info) throws RemoteException {
            addEndTime("checkCard()");
            String str = "findICCard:" + Utility.bundle2String(info);
            LogUtil.e("SDKTestDemo", str);

                    handleResult(0, info);

            showSpendTime();
        }

        @Override
        public void findRFCardEx(Bundle info) throws RemoteException {
            addEndTime("checkCard()");
            String str = "findRFCard:" + Utility.bundle2String(info);
            LogUtil.e("SDKTestDemo", str);

                    handleResult(1, info);

            showSpendTime();
        }

        @Override
        public void onErrorEx(Bundle info) throws RemoteException {
            addEndTime("checkCard()");
            // Error bundles carry an int code and a message; both are only logged before the error
            // is passed on as type -1.
            int code = info.getInt("code");
            String message = info.getString("message");
            String str = "onError:" + message + " -- " + code;
            LogUtil.e("SDKTestDemo", str);

                    handleResult(-1, info);

            showSpendTime();
        }
    };

    // cardType: 0 = IC card, 1 = RF (NFC) card, -1 = error
    private void handleResult(final int cardType, final Bundle info) {
        // Results that arrive after finishing has begun or while paused are dropped and do not
        // re-arm the scan.
        if (isFinishing() || paused) {
            return;
        }
        // Card callbacks arrive off the main thread, so the result is posted to mHandler before
        // any view is touched. After each RF, IC or error result the scan is re-armed 500 ms later
        // unless the activity is finishing or paused, which keeps the reader polling while this screen is
        // open. A magnetic-card result never reaches here, so it does not re-arm the scan.
        mHandler.post(() -> {
            // Only RF results are looked up. IC and error results only re-arm the scan below.
            if (cardType == 1) {
                final String uuid = info.getString("uuid");
                if ((uuid != null && !uuid.equals(""))) {
                    String _slot_number = uuid;
                    // A UID that isNumeric accepts is used as is, so a hex UID made only of digits
                    // 0-9 is not converted. Any other UID, such as one containing A-F, goes
                    // through baseConversion with 16 and 10.
                    if (!isNumeric(uuid)) {
                        String _uuid = CRUD_txt.baseConversion(uuid, 16, 10);
                        _slot_number = _uuid;
                    }
                    // Unlike the edit_hip path, edit_nfc shows the converted value here, not the
                    // raw one.
                    edit_nfc.setText(_slot_number);
                    edit_nfc.setSelection(_slot_number.length());

                    next_for_nfc(_slot_number);
                }
            }

            // Checked again inside the post, because pause or finish may happen between posting
            // and running.
            if (!isFinishing() && !paused) {
                mHandler.postDelayed(() -> checkCard(), 500);
            }
        });
    }

    /**
     * Looks up the first slot whose slot_number exactly equals the given value, so with duplicates
     * the earliest in sorted order wins. A hit stores its fields and opens ShowINOUTdataActivity.
     * A miss, including on an empty list, shows a non-cancelable error dialog.
     */
    private void next_for_nfc(String _slot_number){
        String _position = "";
        Log.d("PPPPP", "slotModelArrayList size = " + slotModelArrayList.size());
        for (int i = 0; i < slotModelArrayList.size(); i++) {
            Log.d("PPPPP", "getSlot_number = " + slotModelArrayList.get(i).getSlot_number());
        }

        for (int i = 0; i < slotModelArrayList.size(); i++) {
            if (slotModelArrayList.get(i).getSlot_number().equals(_slot_number)) {
                _position = i + "";
                break;
            }
        }

        // An empty _position means no match was found; otherwise it holds the index as text.
        if (!_position.equals("")) {
            int position = Integer.parseInt(_position);
            editor.putString("slot_type", slotModelArrayList.get(position).getSlot_type() + "");
            editor.putString("slot_number", slotModelArrayList.get(position).getSlot_number() + "");
            editor.putString("iod_id", slotModelArrayList.get(position).getIod_id() + "");
            editor.putString("carpark_fepro_id", slotModelArrayList.get(position).getFepro_id() + "");
            editor.putString("carpark_fepl_id", slotModelArrayList.get(position).getFepl_id() + "");
            editor.commit();

            Intent intent = new Intent(SlotOutActivity.this, ShowINOUTdataActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {

            SweetAlertDialog pDialog = new SweetAlertDialog(SlotOutActivity.this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("ข้อผิดพลาด")
                    .setContentText("ระบบไม่พบข้อมูลดังกล่าว\nกรุณาตรวจสอบ")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            pDialog.dismiss();
                            // Confirming the dialog closes this screen; isFinishing then stops
                            // handleResult from re-arming the scan.
                            finish();
                        }
                    })
                    .setCancelable(false);

            pDialog.show();

        }
    }

    /**
     * Accepts an optional leading minus, one or more digits and an optional dot with digits: "123"
     * and "-1.5" match, while "", "1." and "0A" do not.
     */
    public static boolean isNumeric(String str) {
        return str.matches("-?\\d+(\\.\\d+)?");  //match a number with optional '-' and decimal.
    }

    /**
     * LinkedHashMap keeps insertion order, so showSpendTime logs keys in the order their start
     * marks were added.
     */
    private final Map<String, Long> timeMap = new LinkedHashMap<>();

    /**
     * Adds a start mark without clearing earlier marks, so several timings can be logged together.
     */
    protected void addStartTime(String key) {
        timeMap.put("start_" + key, SystemClock.elapsedRealtime());
    }

    protected void addStartTimeWithClear(String key) {
        timeMap.clear();
        timeMap.put("start_" + key, SystemClock.elapsedRealtime());
    }

    protected void addEndTime(String key) {
        timeMap.put("end_" + key, SystemClock.elapsedRealtime());
    }

    /**
     * Each start_X mark is paired with end_X, and keys missing either mark are skipped. For
     * example, a start at 1000 and an end at 1250 log 250 ms.
     */
    protected void showSpendTime() {
        for (String key : timeMap.keySet()) {
            if (!key.startsWith("start_")) {
                continue;
            }
            key = key.substring("start_".length());
            Long valueStart = timeMap.get("start_" + key);
            Long valueEnd = timeMap.get("end_" + key);
            if (valueStart == null || valueEnd == null) {
                continue;
            }
            LogUtil.e(TAG, key + ", spend time(ms):" + (valueEnd - valueStart));
        }
    }

    /**
     * Powers off the NFC card and then cancels the pending check. Any exception is only logged, so
     * onPause always completes.
     */
    private void cancelCheckCard() {
        try {
            BackgroundApp.app.readCardOptV2.cardOff(AidlConstants.CardType.NFC.getValue());
            BackgroundApp.app.readCardOptV2.cancelCheckCard();
        } catch (Exception e) {
            Log.d("NFC333", "" + e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only card mode stops reading. paused is set first so results already in flight are
        // dropped, then queued posts and re-arms are removed, then the check is cancelled.
        if ("6".equals(print)) {
            paused = true;
            mHandler.removeCallbacksAndMessages(null);
            cancelCheckCard();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts reading only after an onPause set paused, so only in card mode. The first
        // resume after onCreate does nothing, because the delayed post in onCreate starts the
        // first check.
        if (paused) {
            paused = false;
            checkCard();
        }
    }

    @Override
    protected void onDestroy() {
        // This matches the registration in onCreate, so the receiver does not outlive the
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }
}
