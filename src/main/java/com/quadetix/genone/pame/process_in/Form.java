/*
 * Runs a step-by-step entry form whose steps come from a JSON config read through CRUD_txt. Each
 * entry of form_event_place is one step, and its type picks the panel shown: free text, spinner,
 * option buttons, spinner plus number, car brand grid, plate and province, department and contact,
 * or company suggestions. Type 3 hands off to a photo screen instead. The 1-based step index lives
 * in the static field form and is mirrored in the default preferences under "form", so checkForm
 * and the photo screens read the same step. next drives the flow: checkForm validates, then the
 * answer is appended to six parallel lists that travel to the photo screens as extras. After the
 * last step those lists are flattened into JSON under form_data and the user moves on to the edit
 * or message screen.
 */
package com.quadetix.genone.pame.process_in;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.method.KeyListener;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.quadetix.genone.pame.BackgroundApp;
import com.quadetix.genone.pame.CRUD_txt;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;
import com.quadetix.genone.pame.adapter.CarBrandAdapter;
import com.quadetix.genone.pame.model.CarBrandModel;
import com.quadetix.genone.pame.model.FeplModel;
import com.quadetix.genone.pame.model.FormModel;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import com.quadetix.genone.pame.Config;
import com.quadetix.genone.pame.FormData_edit;
import com.quadetix.genone.pame.FormUpImage;
import com.quadetix.genone.pame.Form_messgae;
import com.quadetix.genone.pame.adapter.AutoCompleteAdapter;
import com.quadetix.genone.pame.camera_usb.FormUpImageUSB;
import java.util.Arrays;
import java.util.Collections;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import android.view.inputmethod.EditorInfo;
import android.widget.Spinner;
import com.quadetix.genone.pame.PlaceCancel;
import android.app.Activity;
import android.graphics.Color;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextPaint;
import com.quadetix.genone.pame.ApiInterface;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import com.quadetix.genone.pame.AndroidInfo;
import com.quadetix.genone.pame.HomeActivity;
import com.quadetix.genone.pame.PhotoCancel;
import com.quadetix.genone.pame.RetrofitManager;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Objects;
import org.apache.commons.io.FileUtils;




/**
 * Answer state is kept in fields, not passed along, because click handlers, spinner listeners,
 * voice callbacks and next() all read and write the same values. These are item, dd_id_type,
 * item8_1, item8_2 and text_item. A handler sets them just before calling next(""), and next() or
 * checkForm turns them into the recorded answer.
 */
public class Form extends AppCompatActivity {
    private SpeechRecognizer speechRecognizer;
    String TAG = "Place1";
    /**
     * Request code for the activity-based speech prompt started by promptSpeechInput.
     * onActivityResult matches it with the literal 11 rather than this field, so changing one
     * without the other stops voice results from reaching the type 1 and type 5 fields.
     */
    int REQ_CODE_SPEECH_INPUT = 11;
    /**
     * Each step type N has its own panel form_typeN, title header_typeN and required marker
     * lock_typeN. Drawing a step shows its panel and sets every other panel to GONE, so only one
     * step is visible at a time.
     */
    TextView header_type1, header_type2, header_type4, header_type5, header_type6, header_type7, header_type8, header_type9;
    TextView lock_type1, lock_type2, lock_type3, lock_type4, lock_type5, lock_type6, lock_type7, lock_type8, lock_type9;
    LinearLayout form_type1, form_type2, form_type4, form_type5, form_type7, form_type8, form_type9;
    ScrollView form_type6;
    ScrollView scroll;
    RelativeLayout btn_next;
    /**
     * Voice controls for the type 1 and type 5 steps. The mic button shows in the idle state; the
     * stop button, the preview image and the prepare text show while listening. call_voice_lock
     * and call_voice_no_lock switch between these two states.
     */
    ImageView imgNavigateBefore, btn_voice_type1, btn_stop_type1, preview_type1, btn_voice_type5, btn_stop_type5, preview_type5;
    TextView textNavigateBefore, text_prepare_type1, text_prepare_type5;
    View linearLayout;
    GridView listView;

    CarBrandAdapter carBrandAdapter;
    /**
     * Car brands filled from the z_car_brand array in load_form. The type 6 grid adapter and its
     * click handler both index this list by grid position, so its order is the order the brands
     * appear on screen.
     */
    ArrayList<CarBrandModel> dataModels_z_car_brand;

    /**
     * edittext_address holds the type 1 answer, edittext_number the number part of a type 5
     * answer, and edit_car_no with edit_car_color the first and last parts of a type 7 answer.
     */
    EditText edittext_address, edittext_number, edit_car_no, edit_car_color;
    /**
     * edit_company offers type 9 suggestions, edit_department offers the type 8 contacts filtered
     * by department, and edit_province offers the fixed province list of type 7. Each is wired
     * with its adapter when its step is drawn.
     */
    AutoCompleteTextView edit_company, edit_department, edit_province;
    LinearLayout layout_dropwdown_department, layout_voice_type1, layout_voice_type5;
    /**
     * button1 to button10 are fixed option buttons for a type 4 step, filled by setDesignButton
     * from feplList positions 0 to 9. The skip buttons appear only on unlocked type 4 and type 6
     * steps.
     */
    Button button1, button2, button3, button4, button5, button6, button7, button10, button9, button8, btn_skip_type4, btn_no_car_no, btn_skip_type6;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    protected BackgroundApp mMyApp;
    /**
     * Current 1-based step number, used as formList.get(form - 1) throughout. It is static and is
     * also written to preferences under "form" whenever it changes, and checkForm reloads it from
     * there before validating.
     */
    static int form;
    /**
     * Number of steps, taken from the length of form_event_place. When form equals this value,
     * next() finishes the form instead of advancing.
     */
    int form_count;
    /**
     * Answer of the current step as it will be recorded. Option buttons, spinners and the brand
     * grid set it on selection, while checkForm and next() rebuild it from the text fields for the
     * typed steps.
     */
    String item = "";
    int arrayPosition;

    String ROOT_SD;
    String PATH_QUADETIX_CARPARK;
    private File file;

    Boolean isTakePhoto = false;

    RelativeLayout layout_home;

    //Service
    String iod_id;
    /**
     * Session values that getSession reads from preferences. iod_id, place_id, in_datetime, print
     * and process are copied into the final form_data JSON. An empty offline_iod_id marks an
     * online visit for popup_cancel and cancel.
     */
    String process;
    String in_datetime;
    String place_id;
    String print;
    private String offline_iod_id;

    /**
     * Text of the selected type 5 spinner entry. next() joins it to the typed number with a slash,
     * so spinner entry "A" and number "12" give the answer "A/12".
     */
    String text_item;
    /**
     * fepl_id of the chosen option for type 2 and type 4 steps, stored as text in dd_id_type_2.
     * The free-text branches of next() reset it to 0, so a typed answer records 0.
     */
    int dd_id_type = 0;
    /**
     * Options of the current type 4 step, meaning entries of form_event_place_list_type4 whose
     * order equals form. It is rebuilt by load_form and setForm_event_place_list, and read by both
     * button builders.
     */
    ArrayList<FeplModel> feplList;
    /**
     * One FormModel per form_event_place entry, in config order. Position i is step i + 1, which
     * is why every lookup uses form - 1.
     */
    ArrayList<FormModel> formList;

    /**
     * Set from the server reply in count_form_event_place, where 0 colours btn_next green and 1
     * colours it grey.
     */
    int lock = 0;
    Runnable runnable;
    int count_place;
    String place_name;
    /**
     * Filled from each field's own key listener and written straight back whenever a text step is
     * drawn. The same field is never given a different listener here.
     */
    private KeyListener originalKeyListener;
    private KeyListener originalKeyListener2;

    /**
     * Type 2 spinner data kept in parallel, so index i of each list describes spinner row i.
     * setForm_event_place_list clears them before refilling; load_form and loaddropdown only
     * append.
     */
    List<String> itemList = new ArrayList<>();
    List<String> orderList = new ArrayList<>();
    List<String> fepl_idList = new ArrayList<>();

    List<String> itemList_type5 = new ArrayList<>();
    List<String> fepl_idList_type5 = new ArrayList<>();

    /**
     * Answers recorded so far, one index per completed step, in parallel: value, step fepro_id,
     * chosen option id, order, header and type. They are sent to the photo screens as extras, read
     * back in do_onresume, and flattened into form_data on the last step.
     */
    List<String> itemList_2 = new ArrayList<>();
    List<String> orderList_2 = new ArrayList<>();
    List<String> fepl_idList_2 = new ArrayList<>();
    List<String> dd_id_type_2 = new ArrayList<>();
    List<String> headerList_2 = new ArrayList<>();
    List<String> typeList_2 = new ArrayList<>();

    /**
     * Contacts of the current type 8 step filtered by fepro_id, appended from the department file
     * in load_form and setForm_event_place_list.
     */
    List<String> itemList8_2 = new ArrayList<>();
    List<String> orderList8_2 = new ArrayList<>();
    List<String> fepl_idList8_2 = new ArrayList<>();

    //json_form
    String json_form;
    /**
     * Length of form_event_place_list_type4, recorded whenever the type 4 options are rebuilt.
     */
    int form_event_place_list_count = 0;
    /**
     * Adapters of the type 2 and type 5 spinners. Each rebuild assigns a new one.
     */
    ArrayAdapter<String> adapter;
    ArrayAdapter<String> adapter5;

    ArrayAdapter<String> adapter8_1;
    ArrayAdapter<String> adapter8_2;
    /**
     * Department and contact parts of a type 8 answer, joined as item8_1 + "#" + item8_2.
     * Selecting a department sets item8_1; checkForm and next() read item8_2 from edit_department.
     */
    String item8_1 = "";
    String item8_2 = "";


    Handler handler = new Handler();
    int delay = 4000;

    /**
     * Count of type 8 steps in the config. The department file is read only when it is non-zero,
     * so a config without type 8 never needs that file.
     */
    int found_type_8 = 0;

    /**
     * Nothing is rebuilt here. All setup runs once from onCreate through do_onresume.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Storage paths are read before do_onresume so that cancel_offline can build the offline
     * folder path from ROOT_SD.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CRUD_txt crudTxt = new CRUD_txt(this);
        ROOT_SD = crudTxt.getRoot_sd();
        PATH_QUADETIX_CARPARK = crudTxt.getPath_Quadetix_carpark();

        do_onresume();
    }

    /**
     * Builds the whole screen. It picks the layout, restores answers passed back from a photo
     * screen, loads the session and config, then creates views, draws the current step and
     * attaches handlers, in that order.
     */
    private void do_onresume() {
        Resolution r = new Resolution();
        // get_layout chooses the content view and the orientation: 1 gives the landscape layout, 0
        // the portrait one. Any other value sets no content view, so the findViewById calls below
        // would find nothing.
        int layout = r.get_layout(Form.this);

        r.getWidth();

        r.getHeight();

        if (layout == 1) {
            setContentView(R.layout.activity_form_l);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (layout == 0) {
            setContentView(R.layout.activity_form);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        layout_home = (RelativeLayout) findViewById(R.id.layout_home);

        prefs = PreferenceManager.getDefaultSharedPreferences(Form.this);
        editor = prefs.edit();

        // The formuploadimage extra marks a return from a photo screen. The six answer lists are
        // then replaced by the copies sent back, so steps recorded before the photo are kept.
        if (getIntent().getStringExtra("formuploadimage") != null) {
            itemList_2 = getIntent().getStringArrayListExtra("itemList_2");
            fepl_idList_2 = getIntent().getStringArrayListExtra("fepl_idList_2");
            dd_id_type_2 = getIntent().getStringArrayListExtra("dd_id_type_2");
            orderList_2 = getIntent().getStringArrayListExtra("orderList_2");
            headerList_2 = getIntent().getStringArrayListExtra("headerList_2");
            typeList_2 = getIntent().getStringArrayListExtra("typeList_2");
        }

        // Keeps the soft keyboard hidden when the window first appears. Text steps later show it
        // explicitly.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Map<String, ?> allEntries = prefs.getAll();

        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            Log.d("PAME555", entry.getKey() + ": " + entry.getValue().toString());
        }
        // load_form keeps this stored step only when the formuploadimage extra is present;
        // otherwise it restarts at step 1.
        form = prefs.getInt("form", 1);
        Log.d("PAME555", "249 form = " + form);
        x = 1;
        getSession();

        layout_home.setVisibility(View.VISIBLE);
        CRUD_txt crud_txt = new CRUD_txt(Form.this);
        // The config is read again here only to decide whether the form can be built at all. An
        // empty config shows a toast and leaves the screen without step panels or handlers.
        json_form = crud_txt.read_config();
        if (json_form.equals("") || json_form == "") {
            Toast.makeText(Form.this, "json_form == ว่าง", Toast.LENGTH_SHORT).show();
        } else {
            // init_ui must run before load_form, because load_form draws the current step into the
            // views it looks up. click_ui comes last and needs the views as well.
            init_ui();
            load_form();
            click_ui();
        }
    }

    /**
     * Written as 1 in do_onresume and only written to the log in checkForm.
     */
    static int x;

    /**
     * Wires the fixed controls: back arrows cancel the visit, btn_next submits the current step,
     * the skip and no-plate buttons submit preset answers, and the mic buttons start or stop voice
     * input. Option buttons, spinners and grids are wired when their step is drawn.
     */
    private void click_ui() {
        imgNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        textNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        // The empty argument means no preset answer, so next() builds the answer from the current
        // fields.
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next("");
            }
        });
        // Clearing item first makes the skipped step record an empty answer. checkForm accepts
        // this because the skip button is only visible when the step is not locked.
        btn_skip_type4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item = "";
                next("");
            }
        });
        btn_skip_type6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item = "";
                next("");
            }
        });
        // The fixed text goes both into item and into next's parameter. For a locked type 7 step,
        // checkForm sees the same text, skips the plate and province check, and next() records
        // that text as the answer.
        btn_no_car_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item = "ไม่มีทะเบียน";
                next("ไม่มีทะเบียน");
            }
        });


        // The type 1 mic uses the system speech activity, whose first result onActivityResult
        // appends to the address field.
        btn_voice_type1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                promptSpeechInput();
            }
        });
        // Returns the type 1 controls to idle and stops the in-activity recognizer. The speech
        // activity started by promptSpeechInput is not stopped here.
        btn_stop_type1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preview_type1.setVisibility(View.GONE);
                btn_voice_type1.setVisibility(View.VISIBLE);
                btn_stop_type1.setVisibility(View.GONE);
                text_prepare_type1.setVisibility(View.GONE);
                speechRecognizer.stopListening();
            }
        });
        // The type 5 mic listens inside this activity with the recognizer created in init_ui. Its
        // listener appends the best match and then restores the idle controls.
        btn_voice_type5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preview_type5.setVisibility(View.VISIBLE);
                btn_voice_type5.setVisibility(View.GONE);
                btn_stop_type5.setVisibility(View.VISIBLE);
                text_prepare_type5.setVisibility(View.VISIBLE);

                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "th-TH");
                speechRecognizer.startListening(intent);
            }
        });
        btn_stop_type5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preview_type5.setVisibility(View.GONE);
                btn_voice_type5.setVisibility(View.VISIBLE);
                btn_stop_type5.setVisibility(View.GONE);
                text_prepare_type5.setVisibility(View.GONE);
                speechRecognizer.stopListening();
            }
        });

    }

    /**
     * Reloads session values from preferences into fields and mirrors the step into the static
     * form. checkForm calls this on every submit, so values changed by other screens are picked
     * up.
     */
    private void getSession() {
        form = prefs.getInt("form", 1);
        Log.d("PAME555", "358 form = " + form);
        iod_id = prefs.getString("iod_id", "");
        process = prefs.getString("process", "");
        place_id = prefs.getString("place_id", "");
        print = prefs.getString("print", "");
        in_datetime = prefs.getString("in_datetime", "");
        CRUD_txt crud_txt = new CRUD_txt(Form.this);
        json_form = crud_txt.read_config();

        // An empty config is read once more, and whatever comes back is stored under json_form in
        // preferences.
        if (json_form.equals("") || json_form == "") {
            json_form = crud_txt.read_config();
            Log.d("json_form", json_form);
            editor.putString("json_form", json_form);
            editor.commit();
        }

        place_name = prefs.getString("place_name", "");
        // popup_cancel reads this copy to label the error online or offline. cancel reads
        // preferences afresh instead.
        offline_iod_id = prefs.getString("offline_iod_id", "");
        Log.d(TAG, "iod_id " + iod_id);
        Log.d(TAG, "offline_iod_id " + offline_iod_id);
    }

    /**
     * Opens the system speech input activity for free-form speech in the language tag th-TH, with
     * a prompt from resources. The result comes back to onActivityResult under
     * REQ_CODE_SPEECH_INPUT.
     */
    private void promptSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "th-TH");
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt));
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);

        } catch (ActivityNotFoundException e) {
            // No activity can handle the speech intent. The dialog cannot be dismissed by touch or
            // back; its confirm button opens the store page of the search app that provides speech
            // input.
            SweetAlertDialog pDialog2 = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            pDialog2.setTitleText("ข้อผิดพลาด")
                    .setContentText("ไม่พบ Google Search\nกรุณาติดตั้ง")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            pDialog2.dismiss();
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox")));
                        }
                    })
                    .setCancelable(false);
            pDialog2.setCanceledOnTouchOutside(false);
            pDialog2.show();
        }
    }

    /**
     * Appends the first, best-ranked match to the field of the step now shown. It only does so for
     * request 11 with RESULT_OK and data, and only when that step is type 1 or 5; other steps
     * ignore the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 11:
                if (resultCode == RESULT_OK && null != data) {
                    // The step is read from the static form at result time, so the text goes to
                    // whichever step is current when the speech activity returns.
                    String type = formList.get(form - 1).type;
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if (type.equals("1")) {
                        resetText_type1(result.get(0));
                    } else if (type.equals("5")) {
                        resetText_type5(result.get(0));
                    }
                }
                break;
        }
    }

    /**
     * Looks up every view used by the step panels and sets up the speech recognizer listener. It
     * runs once per do_onresume, before load_form draws anything.
     */
    private void init_ui() {
        imgNavigateBefore = (ImageView) findViewById(R.id.img_navigate_before);
        textNavigateBefore = (TextView) findViewById(R.id.text_navigate_before);

        btn_next = (RelativeLayout) findViewById(R.id.btn_next);

        form_type1 = (LinearLayout) findViewById(R.id.form_type1);
        form_type2 = (LinearLayout) findViewById(R.id.form_type2);
        form_type4 = (LinearLayout) findViewById(R.id.form_type4);
        form_type5 = (LinearLayout) findViewById(R.id.form_type5);
        form_type6 = (ScrollView) findViewById(R.id.form_type6);
        form_type7 = (LinearLayout) findViewById(R.id.form_type7);
        form_type8 = (LinearLayout) findViewById(R.id.form_type8);
        form_type9 = (LinearLayout) findViewById(R.id.form_type9);

        layout_dropwdown_department = (LinearLayout) findViewById(R.id.layout_dropwdown_department);

        lock_type1 = (TextView) findViewById(R.id.lock_type1);
        lock_type2 = (TextView) findViewById(R.id.lock_type2);
        lock_type4 = (TextView) findViewById(R.id.lock_type4);
        lock_type5 = (TextView) findViewById(R.id.lock_type5);
        lock_type6 = (TextView) findViewById(R.id.lock_type6);
        lock_type7 = (TextView) findViewById(R.id.lock_type7);
        lock_type8 = (TextView) findViewById(R.id.lock_type8);
        lock_type9 = (TextView) findViewById(R.id.lock_type9);

        header_type1 = (TextView) findViewById(R.id.header_type1);
        header_type2 = (TextView) findViewById(R.id.header_type2);
        header_type4 = (TextView) findViewById(R.id.header_type4);
        header_type5 = (TextView) findViewById(R.id.header_type5);
        header_type6 = (TextView) findViewById(R.id.header_type6);
        header_type7 = (TextView) findViewById(R.id.header_type7);
        header_type8 = (TextView) findViewById(R.id.header_type8);
        header_type9 = (TextView) findViewById(R.id.header_type9);

        button1 = (Button) findViewById(R.id.button1);
        button2 = (Button) findViewById(R.id.button2);
        button3 = (Button) findViewById(R.id.button3);
        button4 = (Button) findViewById(R.id.button4);
        button5 = (Button) findViewById(R.id.button5);
        button6 = (Button) findViewById(R.id.button6);
        button7 = (Button) findViewById(R.id.button7);
        button8 = (Button) findViewById(R.id.button8);
        button9 = (Button) findViewById(R.id.button9);
        button10 = (Button) findViewById(R.id.button10);
        btn_skip_type6 = (Button) findViewById(R.id.btn_skip_type6);
        btn_skip_type4 = (Button) findViewById(R.id.btn_skip_type4);
        btn_no_car_no = (Button) findViewById(R.id.btn_no_car_no);

        linearLayout = findViewById(R.id.info);

        edittext_number = (EditText) findViewById(R.id.edittext_number);
        edittext_address = (EditText) findViewById(R.id.edittext_address);
        edit_department = (AutoCompleteTextView) findViewById(R.id.edit_department);
        edit_company = (AutoCompleteTextView) findViewById(R.id.edit_company);

        preview_type1 = (ImageView) findViewById(R.id.preview_type1);
        btn_voice_type1 = (ImageView) findViewById(R.id.btn_voice_type1);
        btn_stop_type1 = (ImageView) findViewById(R.id.btn_stop_type1);
        text_prepare_type1 = (TextView) findViewById(R.id.text_prepare_type1);

        preview_type5 = (ImageView) findViewById(R.id.preview_type5);
        btn_voice_type5 = (ImageView) findViewById(R.id.btn_voice_type5);
        btn_stop_type5 = (ImageView) findViewById(R.id.btn_stop_type5);
        text_prepare_type5 = (TextView) findViewById(R.id.text_prepare_type5);

        layout_voice_type1 = (LinearLayout) findViewById(R.id.layout_voice_type1);
        layout_voice_type5 = (LinearLayout) findViewById(R.id.layout_voice_type5);

        listView = (GridView) findViewById(R.id.listView);

        scroll = (ScrollView) findViewById(R.id.scroll);

        // Province, contact, plate and colour fields for the type 7 and type 8 steps;
        // edit_department is looked up again with the same id.
        edit_province = (AutoCompleteTextView) findViewById(R.id.edit_province);
        edit_department = (AutoCompleteTextView) findViewById(R.id.edit_department);
        edit_car_no = (EditText) findViewById(R.id.edit_car_no);
        edit_car_color = (EditText) findViewById(R.id.edit_car_color);

        // The type 5 mic listens here: its best match is appended to the number field and the
        // step goes back to its idle look. It is made once, though checkForm runs this again on
        // every step, and onDestroy destroys it.
        if (speechRecognizer == null) {
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        }
        speechRecognizer.setRecognitionListener(new RecognitionListener() {
            @Override public void onReadyForSpeech(Bundle params) { }
            @Override public void onBeginningOfSpeech() { }
            @Override public void onRmsChanged(float rmsdB) { }
            @Override public void onBufferReceived(byte[] buffer) { }
            @Override public void onEndOfSpeech() { }
            @Override public void onPartialResults(Bundle partialResults) { }
            @Override public void onEvent(int eventType, Bundle params) { }

            // Any recognizer error, including no match, only restores the idle mic controls;
            // nothing is appended to a field.
            @Override
            public void onError(int error) {
                call_voice_no_lock();
            }

            @Override
            public void onResults(Bundle results) {
                // resetText_type5 appends to the number field whatever step is shown, while
                // call_voice_no_lock changes controls only for types 1 and 5.
                resetText_type5(results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION).get(0));
                call_voice_no_lock();
            }
        });
    }


    /**
     * Submits the current step. checkForm blocks a locked step with missing input; a type 3 step
     * hands off to a photo screen; otherwise the answer is recorded and the flow either finishes
     * or draws the next step. The parameter carries a preset answer for type 7, and any exception
     * ends in popup_cancel.
     */
    private void next(String type5_text_item) {
        try {
            // checkForm returns true when the step cannot be accepted, so true shows the error
            // dialog and leaves every list and the step unchanged.
            if (checkForm(type5_text_item)) {
                SweetAlertDialog pDialog = new SweetAlertDialog(Form.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText("กรุณาเลือกหรือกรอกข้อมูล")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                pDialog.dismiss();
                            }
                        })
                        .setCancelable(false);
                pDialog.show();

            } else {
                // Only below API 28: the current recognizer's listening is cancelled.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    // ยกเลิกการ ฟังเสียง
                    speechRecognizer.cancel();
                }
                // A type 3 step reached here submits nothing itself. The photo screen gets the
                // answers so far plus this step's details, and this activity finishes; answers
                // come back through the formuploadimage extras.
                if (formList.get(form - 1).type.equals("3")) {

                    CRUD_txt crud_txt = new CRUD_txt(Form.this);
                    // read_cam_form selects the camera screen: "1" opens the USB camera screen and
                    // passes the step's cam_product_name through preferences; any other value
                    // opens the standard photo screen.
                    String cam_form = crud_txt.read_cam_form();

                    // The stored product name is removed first, so the standard photo screen never
                    // sees a name left over from an earlier USB step.
                    editor.remove("cam_product_name").commit();
                    Intent intent;
                    if (cam_form.equals("1")) {
                        editor.putString("cam_product_name", formList.get(form - 1).getCam_product_name());
                        editor.commit();
                        intent = new Intent(Form.this, FormUpImageUSB.class);
                    } else {
                        intent = new Intent(Form.this, FormUpImage.class);
                    }
                    intent.putStringArrayListExtra("itemList_2", (ArrayList<String>) itemList_2);
                    intent.putStringArrayListExtra("fepl_idList_2", (ArrayList<String>) fepl_idList_2);
                    intent.putStringArrayListExtra("dd_id_type_2", (ArrayList<String>) dd_id_type_2);
                    intent.putStringArrayListExtra("orderList_2", (ArrayList<String>) orderList_2);
                    intent.putStringArrayListExtra("headerList_2", (ArrayList<String>) headerList_2);
                    intent.putStringArrayListExtra("typeList_2", (ArrayList<String>) typeList_2);
                    intent.putExtra("fepro_id", formList.get(form - 1).fepro_id);
                    intent.putExtra("order", formList.get(form - 1).order);
                    intent.putExtra("header", formList.get(form - 1).header);
                    intent.putExtra("type", formList.get(form - 1).type);
                    intent.putExtra("form_name", formList.get(form - 1).header);
                    intent.putExtra("lock", formList.get(form - 1).lock);
                    intent.putExtra("form_count", form_count);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();
                } else {
                    // The keyboard is hidden before the next panel appears; the text branches
                    // below show it again for their own field.
                    InputMethodManager imm3 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    View view = getWindow().getDecorView();
                    if (view != null) {
                        imm3.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                    }
                    // The answer of each typed step is rebuilt from its fields here. Types 2, 4
                    // and 6 keep the item set by their selection handlers.
                    if (formList.get(form - 1).type.equals("1")) {
                        item = edittext_address.getText().toString();
                        dd_id_type = 0;
                    } else if (formList.get(form - 1).type.equals("5")) {
                        // An empty number records an empty answer even when a spinner entry is
                        // chosen; otherwise the result is text_item, a slash and the number.
                        if (edittext_number.getText().toString().equals("")) {
                            item = "";
                        } else {
                            item = text_item + "/" + edittext_number.getText().toString();
                        }
                        dd_id_type = 0;
                    }else if (formList.get(form - 1).type.equals("7")) {
                        // Without a preset, the answer is plate#province#colour, for example
                        // "AB123#X#red", and empty parts stay as empty segments, as in "AB123##".
                        // A preset such as the no-plate text replaces all three.
                        if(type5_text_item.equals("")){
                            item = edit_car_no.getText().toString() + "#" + edit_province.getText().toString() + "#" + edit_car_color.getText().toString();
                        }else {
                            item = type5_text_item;
                        }
                        dd_id_type = 0;
                    }else if (formList.get(form - 1).type.equals("8")) {
                        // With no contact typed, a fallback is built from the header split on "-".
                        // A second part equal to "#" gives one fixed text; any other second part
                        // is appended to a fixed prefix, so header "Dept-Contact" gives the prefix
                        // plus "Contact". A header without "-" has no second part, so get(1)
                        // throws and the third fixed text is used.
                        item8_2 = edit_department.getText().toString();
                        if (item8_2.equals("")) {
                            try{
                                List<String> items = Arrays.asList(formList.get(form-1).header.split("-"));
                                if(items.get(1).equals("#")){
                                    item8_2 = "ไม่มีข้อมูล";
                                }else {
                                    item8_2 = "ไม่มี"+items.get(1);
                                }
                            }catch (Exception e){
                                item8_2 = "ไม่มีชื่อผู้ติดต่อ";
                            }
                        }
                        // The type 8 answer is department#contact, using the item8_1 chosen in the
                        // department spinner.
                        item = item8_1 + "#" + item8_2;
                    }else if (formList.get(form - 1).type.equals("9")) {
                        if (edit_company.getText().toString().equals("")) {
                            item = "";
                        } else {
                            item = edit_company.getText().toString();
                        }
                        dd_id_type = 0;
                    }
                    // The six lists grow together, so index i in each of them describes the same
                    // completed step. The final JSON and the photo screens rely on that alignment.
                    itemList_2.add(item);
                    fepl_idList_2.add(formList.get(form - 1).fepro_id);
                    dd_id_type_2.add(dd_id_type + "");
                    orderList_2.add(formList.get(form - 1).order);
                    headerList_2.add(formList.get(form - 1).header);
                    typeList_2.add(formList.get(form - 1).type);

                    // form equals form_count only on the last step. The answers are then
                    // flattened, stored and handed on instead of drawing another panel.
                    if (form_count == form) {
                        JSONObject jsonObject = new JSONObject();
                        // Each answer becomes keys with its index in brackets, such as
                        // "itemList_2[0]" and "itemList_2[1]" for two answers, plus listsize = 2.
                        // The session keys and printer_brand are rewritten on each pass with the
                        // same values. With no answers the loop never runs and the object stays
                        // empty.
                        for (int i = 0; i < itemList_2.size(); i++) {
                            try {
                                jsonObject.put("listsize",itemList_2.size());
                                jsonObject.put("itemList_2[" + i + "]", itemList_2.get(i));
                                jsonObject.put("fepl_idList_2[" + i + "]", fepl_idList_2.get(i));
                                jsonObject.put("dd_id_type_2[" + i + "]", dd_id_type_2.get(i));
                                jsonObject.put("orderList_2[" + i + "]", orderList_2.get(i));
                                jsonObject.put("headerList_2[" + i + "]", headerList_2.get(i));
                                jsonObject.put("typeList_2[" + i + "]", typeList_2.get(i));
                                jsonObject.put("iod_id", iod_id);
                                jsonObject.put("place_id", place_id);
                                jsonObject.put("in_datetime", in_datetime);
                                Config config = new Config(Form.this);
                                String PrinterBrand = config.getPrinterBrand(Form.this);
                                jsonObject.put("printer_brand", PrinterBrand);
                                jsonObject.put("print", print);
                                jsonObject.put("process", process);
                            } catch (JSONException exception) {

                            }
                        }
                        String offline_iod_id = prefs.getString("offline_iod_id", "");
                        Log.d(TAG, offline_iod_id + " offline_iod_id");
                        Log.d("LOL", jsonObject + "");
                        // form_data is replaced as a whole. The CRUD_txt calls below then record
                        // the visit using this stored JSON.
                        editor.remove("form_data").commit();
                        editor.putString("form_data", jsonObject + "");
                        editor.commit();
                        CRUD_txt c = new CRUD_txt(Form.this);
                        c.insert_type_card_txt();
                        c.insert_type_card_form_data_session();
                        CRUD_txt c_message = new CRUD_txt(Form.this);
                        // read_home gives "error", "not_found" or a JSON text. Only JSON whose
                        // message is 1 can lead to the message screen; every other outcome,
                        // including a parse failure, opens the edit screen.
                        String config_message = c_message.read_home();
                        Intent intent ;


                        int check_type = 0;
                        if (config_message.equals("error")) {
                            intent = new Intent(Form.this, FormData_edit.class);
                        } else if(config_message.equals("not_found")) {

                            intent = new Intent(Form.this, FormData_edit.class);
                        } else {
                            try {
                                // message 1 opens the message screen only when no form_event_place
                                // entry has type "5" with enable_disable "1". For example, one
                                // enabled type 5 entry makes check_type 1 and sends the user to
                                // the edit screen instead.
                                JSONObject jsonObject_message = new JSONObject(config_message);
                                String type_goto = "" + jsonObject_message.get("message");
                                JSONArray result = jsonObject_message.getJSONArray("form_event_place");
                                for (int i = 0; i < result.length(); i++) {
                                    String type = result.getJSONObject(i).getString("type");
                                    String enable_disable = result.getJSONObject(i).getString("enable_disable");
                                    Log.d("form_event_place", "type=" + type + ", enable_disable=" + enable_disable);
                                    if (type.equals("5")) {
                                        if (enable_disable.equals("1")) {
                                            check_type++;
                                        }
                                    }
                                }
                                if (type_goto.equals("1")) {
                                    if (check_type == 0) {
                                        intent = new Intent(Form.this, Form_messgae.class);
                                    } else {
                                        intent = new Intent(Form.this, FormData_edit.class);
                                    }
                                } else {
                                    intent = new Intent(Form.this, FormData_edit.class);
                                }
                            } catch (Exception e) {
                                intent = new Intent(Form.this, FormData_edit.class);
                            }
                        }

                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    } else {
                        // Advance and persist first, so the drawing code below, checkForm and the
                        // photo screens all see the new step number.
                        form++;
                        Log.d("PAME555", "727 form = " + form);
                        editor.putInt("form", form).commit();
                        Log.d("PAME555", "733 form = " + form);
                        // Drawing a step mirrors the branches in load_form: show one panel, set
                        // the title "<step>.<header>" (for example "3.Colour"), mark a locked step
                        // with " *", and set up its input.
                        if (formList.get(form - 1).type.equals("4")) {
                            // The value is parsed but not used. A non-numeric fepro_id makes
                            // parseInt throw, and the outer catch turns that into popup_cancel.
                            int fepro_id = Integer.parseInt(formList.get(form - 1).fepro_id);

                            form_type4.setVisibility(View.VISIBLE);
                            form_type2.setVisibility(View.GONE);
                            form_type1.setVisibility(View.GONE);
                            form_type5.setVisibility(View.GONE);
                            form_type6.setVisibility(View.GONE);
                            form_type7.setVisibility(View.GONE);
                            form_type8.setVisibility(View.GONE);
                            form_type9.setVisibility(View.GONE);
                            header_type4.setText(form + "." + formList.get(form - 1).header);
                            // A locked option step has no skip button, so it can only be left by
                            // choosing an option.
                            if (formList.get(form - 1).lock.equals("1")) {
                                lock_type4.setText(" *");
                                btn_skip_type4.setVisibility(View.GONE);
                            } else {
                                lock_type4.setText("");
                                btn_skip_type4.setVisibility(View.VISIBLE);
                            }
                            // Option buttons call next() themselves, so the shared next button is
                            // hidden on this step.
                            btn_next.setVisibility(View.GONE);
                            // The options are filtered by the new step number first, then the
                            // buttons are rebuilt from the refreshed feplList.
                            setForm_event_place_list();
                            setDynamicBtn();

                        } else if (formList.get(form - 1).type.equals("3")) {
                            // Reaching a type 3 step hands off straight away; the photo screen
                            // gets every answer so far, including the one just appended.
                            btn_next.setVisibility(View.VISIBLE);
                            CRUD_txt crud_txt = new CRUD_txt(Form.this);
                            String cam_form = crud_txt.read_cam_form();

                            editor.remove("cam_product_name").commit();
                            Intent intent;
                            if (cam_form.equals("1")) {
                                editor.putString("cam_product_name", formList.get(form - 1).getCam_product_name());
                                editor.commit();
                                intent = new Intent(Form.this, FormUpImageUSB.class);
                            } else {
                                intent = new Intent(Form.this, FormUpImage.class);
                            }
                            intent.putStringArrayListExtra("itemList_2", (ArrayList<String>) itemList_2);
                            intent.putStringArrayListExtra("fepl_idList_2", (ArrayList<String>) fepl_idList_2);
                            intent.putStringArrayListExtra("dd_id_type_2", (ArrayList<String>) dd_id_type_2);
                            intent.putStringArrayListExtra("orderList_2", (ArrayList<String>) orderList_2);
                            intent.putStringArrayListExtra("headerList_2", (ArrayList<String>) headerList_2);
                            intent.putStringArrayListExtra("typeList_2", (ArrayList<String>) typeList_2);
                            intent.putExtra("fepro_id", formList.get(form - 1).fepro_id);
                            intent.putExtra("order", formList.get(form - 1).order);
                            intent.putExtra("header", formList.get(form - 1).header);
                            intent.putExtra("type", formList.get(form - 1).type);
                            intent.putExtra("form_name", formList.get(form - 1).header);
                            intent.putExtra("lock", formList.get(form - 1).lock);
                            intent.putExtra("form_count", form_count);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            finish();
                        } else if (formList.get(form - 1).type.equals("2")) {
                            btn_next.setVisibility(View.VISIBLE);
                            int fepro_id = Integer.parseInt(formList.get(form - 1).fepro_id);

                            form_type4.setVisibility(View.GONE);
                            form_type2.setVisibility(View.VISIBLE);
                            form_type1.setVisibility(View.GONE);
                            form_type5.setVisibility(View.GONE);
                            form_type6.setVisibility(View.GONE);
                            form_type7.setVisibility(View.GONE);
                            form_type8.setVisibility(View.GONE);
                            form_type9.setVisibility(View.GONE);
                            header_type2.setText(form + "." + formList.get(form - 1).header);
                            if (formList.get(form - 1).lock.equals("1")) {
                                lock_type2.setText(" *");
                            } else {
                                lock_type2.setText("");
                            }
                            // Rebuilds the spinner for the new step; a laid-out spinner reports
                            // its first row, so item and dd_id_type hold that row without a tap.
                            setForm_event_place_list();
                        }else if (formList.get(form - 1).type.equals("8")) {
                            btn_next.setVisibility(View.VISIBLE);
                            int fepro_id = Integer.parseInt(formList.get(form - 1).fepro_id);

                            form_type4.setVisibility(View.GONE);
                            form_type2.setVisibility(View.GONE);
                            form_type1.setVisibility(View.GONE);
                            form_type5.setVisibility(View.GONE);
                            form_type6.setVisibility(View.GONE);
                            form_type7.setVisibility(View.GONE);
                            form_type8.setVisibility(View.VISIBLE);
                            form_type9.setVisibility(View.GONE);
                            // Screens narrower than 960 px stack the department spinner and
                            // contact field vertically; wider ones place them side by side.
                            DisplayMetrics displaymetrics = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                            int height = displaymetrics.heightPixels;
                            int width = displaymetrics.widthPixels;
                            if(width < 960){
                                layout_dropwdown_department.setOrientation(LinearLayout.VERTICAL);
                            }else {
                                layout_dropwdown_department.setOrientation(LinearLayout.HORIZONTAL);
                            }
                            header_type8.setText(form + "." + formList.get(form - 1).header);
                            if (formList.get(form - 1).lock.equals("1")) {
                                lock_type8.setText(" *");
                            } else {
                                lock_type8.setText("");
                            }
                            // The key listener is written back unchanged, then the contact field
                            // takes focus and the keyboard is requested for it.
                            originalKeyListener = edit_department.getKeyListener();
                            edit_department.setKeyListener(originalKeyListener);
                            edit_department.requestFocus();
                            // Show the keyboard
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(edit_department, InputMethodManager.SHOW_IMPLICIT);
                            edit_department.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                }
                            });
                            // Rebuilds the department spinner and contact suggestions for this
                            // step's fepro_id from the department file.
                            setForm_event_place_list();
                        }else if (formList.get(form - 1).type.equals("9")) {
                            // The company field starts empty for each type 9 step; checkForm and
                            // next() read it directly when the step is submitted.
                            edit_company.setText("");

                            form_type4.setVisibility(View.GONE);
                            form_type2.setVisibility(View.GONE);
                            form_type1.setVisibility(View.GONE);
                            form_type5.setVisibility(View.GONE);
                            form_type6.setVisibility(View.GONE);
                            form_type7.setVisibility(View.GONE);
                            form_type8.setVisibility(View.GONE);
                            form_type9.setVisibility(View.VISIBLE);
                            // Suggestions come from form_event_place_list_type9 entries whose
                            // fepro_id equals this step's fepro_id. Their data_in values are
                            // offered, in config order.
                            CRUD_txt crud_txt = new CRUD_txt(Form.this);
                            json_form = crud_txt.read_config();
                            JSONObject _jsonObject = new JSONObject(json_form);
                            Log.d("PAME3333", _jsonObject + "");
                            JSONArray result9 = _jsonObject.getJSONArray("form_event_place_list_type9");
                            Log.d("PAME3333", result9 + "");
                            List<String> wordList = new ArrayList<String>();
                            Log.d("PAME3333", result9.length() + "");
                            for (int i9 = 0; i9 < result9.length(); i9++) {
                                String _fepro_id = formList.get(form - 1).fepro_id;
                                String header = formList.get(form - 1).header;
                                String fepro_id = result9.getJSONObject(i9).getString("fepro_id") + "";
                                Log.d("PAME3333", "header = " + header);
                                Log.d("PAME3333", "_fepro_id = " + _fepro_id);
                                Log.d("PAME3333", "fepro_id = " + fepro_id);
                                if (fepro_id.equals(_fepro_id)) {
                                    wordList.add(result9.getJSONObject(i9).getString("data_in") + "");
                                }
                            }
                            AutoCompleteAdapter adapter = new AutoCompleteAdapter(Form.this, R.layout.item_province, android.R.id.text1, wordList);
                            originalKeyListener = edit_company.getKeyListener();
                            edit_company.setKeyListener(originalKeyListener);
                            edit_company.requestFocus();
                            // Show the keyboard
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(edit_company, InputMethodManager.SHOW_IMPLICIT);

                            // Threshold 1 filters from the first typed character, and touching the
                            // field opens the full list even when it is empty.
                            edit_company.setThreshold(1); //will start working from first character
                            edit_company.setAdapter(adapter);//setting the adapter data into the AutoCompleteTextView
                            edit_company.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    edit_company.showDropDown();
                                    return false;
                                }
                            });
                            // Choosing a suggestion hides the keyboard so the next button is not
                            // covered.
                            edit_company.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    hideKeyboard(Form.this);
                                }
                            });

                            edit_company.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                }
                            });
                            btn_next.setVisibility(View.VISIBLE);
                            header_type9.setText(form + "." + formList.get(form - 1).header);
                            if (formList.get(form - 1).lock.equals("1")) {
                                lock_type9.setText(" *");
                            } else {
                                lock_type9.setText("");
                            }

                        }else if (formList.get(form - 1).type.equals("1")) {
                            btn_next.setVisibility(View.VISIBLE);
                            // The field still holds the previous text here; it is cleared so the
                            // new step starts blank, and next() reads it again when this step is
                            // submitted.
                            item = edittext_address.getText().toString();
                            edittext_address.setText("");
                            form_type4.setVisibility(View.GONE);
                            form_type2.setVisibility(View.GONE);
                            form_type5.setVisibility(View.GONE);
                            form_type1.setVisibility(View.VISIBLE);
                            form_type6.setVisibility(View.GONE);
                            form_type7.setVisibility(View.GONE);
                            form_type8.setVisibility(View.GONE);
                            form_type9.setVisibility(View.GONE);
                            header_type1.setText(form + "." + formList.get(form - 1).header);
                            if (formList.get(form - 1).lock.equals("1")) {
                                lock_type1.setText(" *");
                            } else {
                                lock_type1.setText("");

                            }

                            // keyboard_type "2" starts voice input at once; "1" gives a numeric
                            // field that accepts decimals; "0" and any other value give multi-line
                            // text.
                            if (formList.get(form - 1).keyboard_type.equals("2")) {
                                call_voice_lock();
                            }else if (formList.get(form - 1).keyboard_type.equals("1")) {
                                edittext_address.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                                edittext_address.setSelection(edittext_address.getText().length());
                                originalKeyListener = edittext_address.getKeyListener();
                                edittext_address.setKeyListener(originalKeyListener);
                                edittext_address.requestFocus();
                                // Show the keyboard
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(edittext_address, InputMethodManager.SHOW_IMPLICIT);
                            } else if(formList.get(form-1).keyboard_type.equals("0")) {
                                edittext_address.setInputType(InputType.TYPE_CLASS_TEXT);
                                edittext_address.setSingleLine(false);
                                edittext_address.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION); // Apply the flag to show Enter button
                                edittext_address.setSelection(edittext_address.getText().length());
                                originalKeyListener = edittext_address.getKeyListener();
                                edittext_address.setKeyListener(originalKeyListener);
                                edittext_address.requestFocus();
                                // Show the keyboard
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(edittext_address, InputMethodManager.SHOW_IMPLICIT);
                            }else {
                                edittext_address.setInputType(InputType.TYPE_CLASS_TEXT);
                                edittext_address.setSingleLine(false);
                                edittext_address.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION); // Apply the flag to show Enter button
                                edittext_address.setSelection(edittext_address.getText().length());
                                originalKeyListener = edittext_address.getKeyListener();
                                edittext_address.setKeyListener(originalKeyListener);
                                edittext_address.requestFocus();
                                // Show the keyboard
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(edittext_address, InputMethodManager.SHOW_IMPLICIT);
                            }
                            edittext_address.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                }
                            });
                            setForm_event_place_list();
                        } else if (formList.get(form - 1).type.equals("5")) {
                            // The number field is emptied so the new step starts blank; its answer
                            // is rebuilt in next() when submitted.
                            btn_next.setVisibility(View.VISIBLE);
                            if (edittext_number.getText().toString().equals("")) {
                                item = "";
                            } else if (edittext_number.getText().toString().equals("")) {
                                item = "";
                            } else {
                                item = text_item + "/" + edittext_number.getText().toString();
                            }
                            edittext_number.setText("");
                            form_type4.setVisibility(View.GONE);
                            form_type2.setVisibility(View.GONE);
                            form_type1.setVisibility(View.GONE);
                            form_type5.setVisibility(View.VISIBLE);
                            form_type6.setVisibility(View.GONE);
                            form_type7.setVisibility(View.GONE);
                            form_type8.setVisibility(View.GONE);
                            form_type9.setVisibility(View.GONE);
                            header_type5.setText(form + "." + formList.get(form - 1).header);
                            if (formList.get(form - 1).lock.equals("1")) {
                                lock_type5.setText(" *");
                            } else {
                                lock_type5.setText("");
                            }

                            // Voice input starts at once for keyboard_type "2"; the other branches
                            // choose the field's input type.
                            if (formList.get(form - 1).keyboard_type.equals("2")) {
                                call_voice_lock();
                            }
                           else if (formList.get(form - 1).keyboard_type.equals("1")) {//numeric
                                edittext_number.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
                                edittext_number.setSelection(edittext_number.getText().length());
                                // The star set in these branches does not change validation:
                                // checkForm requires input only when lock is "1".
                                lock_type5.setText(" *");
                                originalKeyListener2 = edittext_number.getKeyListener();
                                edittext_number.setKeyListener(originalKeyListener2);
                                edittext_number.requestFocus();
                                // Show the keyboard
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(edittext_number, InputMethodManager.SHOW_IMPLICIT);
                            }else if (formList.get(form - 1).keyboard_type.equals("0")) {//alpha

                                edittext_number.setInputType(InputType.TYPE_CLASS_TEXT);
                                edittext_number.setSelection(edittext_number.getText().length());
                                lock_type5.setText(" *");
                                originalKeyListener2 = edittext_number.getKeyListener();
                                edittext_number.setKeyListener(originalKeyListener2);
                                edittext_number.requestFocus();
                                // Show the keyboard
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(edittext_number, InputMethodManager.SHOW_IMPLICIT);
                            }else {
                                edittext_number.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                                edittext_number.setSelection(edittext_number.getText().length());
                                lock_type5.setText(" *");
                                originalKeyListener2 = edittext_number.getKeyListener();
                                edittext_number.setKeyListener(originalKeyListener2);
                                edittext_number.requestFocus();
                                // Show the keyboard
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(edittext_number, InputMethodManager.SHOW_IMPLICIT);
                            }

                            edittext_number.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                }
                            });
                            setForm_event_place_list();

                        } else if (formList.get(form - 1).type.equals("6")) {
                            // The brand grid submits on tap, so the shared next button is hidden
                            // here, just as on an option step.
                            form_type4.setVisibility(View.GONE);
                            form_type2.setVisibility(View.GONE);
                            form_type1.setVisibility(View.GONE);
                            form_type5.setVisibility(View.GONE);
                            form_type6.setVisibility(View.VISIBLE);
                            form_type7.setVisibility(View.GONE);
                            form_type8.setVisibility(View.GONE);
                            form_type9.setVisibility(View.GONE);
                            btn_next.setVisibility(View.GONE);
                            carBrandAdapter = new CarBrandAdapter(dataModels_z_car_brand, Form.this);
                            ViewGroup.LayoutParams params = listView.getLayoutParams();
                            // The grid is sized to hold every brand without scrolling inside it:
                            // 380 px per brand, so 12 brands give 4560 px, and the page scroll
                            // view scrolls instead.
                            params.height = dataModels_z_car_brand.size() * 380;

                            DisplayMetrics displaymetrics = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                            int height = displaymetrics.heightPixels;
                            int width = displaymetrics.widthPixels;
                            // Screens narrower than 960 px get three columns; wider screens keep
                            // the layout's column count.
                            if(width < 960){
                                listView.setNumColumns(3);
                            }
                            listView.setFocusable(false);
                            listView.setLayoutParams(params);
                            listView.requestLayout();
                            listView.setAdapter(carBrandAdapter);

                            // A tap records the brand name with option id 0 and submits at once.
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                                    item = dataModels_z_car_brand.get(position).getName();
                                    dd_id_type = 0;
                                    next("");
                                }
                            });
                            header_type6.setText(form + "." + formList.get(form - 1).header);
                            // A locked brand step hides the skip button, so a brand must be
                            // picked.
                            if (formList.get(form - 1).lock.equals("1")) {
                                lock_type6.setText(" *");
                                btn_skip_type6.setVisibility(View.GONE);
                            } else {
                                lock_type6.setText("");
                                btn_skip_type6.setVisibility(View.VISIBLE);
                            }

                        } else if (formList.get(form - 1).type.equals("7")) {
                            // The plate field is prefilled from car_no_slot_number, which defaults
                            // to empty. item is preset to the same plate#province#colour form
                            // next() builds, for example "AB123##".
                            String car_no_slot_number = prefs.getString("car_no_slot_number", "");
                            edit_province.setText("");
                            edit_car_no.setText(car_no_slot_number);
                            edit_car_color.setText("");
                            item = edit_car_no.getText().toString() + "#" + edit_province.getText().toString() + "#" + edit_car_color.getText().toString();
                            originalKeyListener = edit_car_no.getKeyListener();
                            edit_car_no.setKeyListener(originalKeyListener);
                            edit_car_no.requestFocus();
                            edit_car_no.setCursorVisible(true);
                            edit_car_no.setFocusable(true);
                            edit_car_no.setInputType(InputType.TYPE_CLASS_TEXT);
                            // Show the keyboard
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(edit_car_no, InputMethodManager.SHOW_IMPLICIT);
                            // The cursor goes to the start of the prefilled plate.
                            edit_car_no.setSelection(0);
                            edit_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    hideKeyboard(Form.this);
                                }
                            });

                            form_type4.setVisibility(View.GONE);
                            form_type2.setVisibility(View.GONE);
                            form_type1.setVisibility(View.GONE);
                            form_type5.setVisibility(View.GONE);
                            form_type6.setVisibility(View.GONE);
                            form_type7.setVisibility(View.VISIBLE);
                            form_type8.setVisibility(View.GONE);
                            form_type9.setVisibility(View.GONE);
                            // Fixed province suggestions for the province field; choosing one
                            // hides the keyboard.
                            String[] languages = {
                                    "กระบี่","กรุงเทพมหานคร","กาญจนบุรี","กาฬสินธุ์","กำแพงเพชร","ขอนแก่น","จันทบุรี","ฉะเชิงเทรา","ชลบุรี",
                                    "ชัยนาท","ชัยภูมิ","ชุมพร", "เชียงราย", "เชียงใหม่", "ตรัง", "ตราด", "ตาก", "นครนายก", "นครปฐม",
                                    "นครพนม", "นครราชสีมา", "นครศรีธรรมราช", "นครสวรรค์", "นนทบุรี", "นราธิวาส", "น่าน", "บุรีรัมย์",
                                    "ปทุมธานี", "ประจวบคีรีขันธ์", "ปราจีนบุรี", "ปัตตานี", "พะเยา", "พังงา", "พัทลุง", "พิจิตร",
                                    "พิษณุโลก", "เพชรบุรี", "เพชรบูรณ์", "แพร่", "ภูเก็ต", "มหาสารคาม", "มุกดาหาร", "แม่ฮ่องสอน",
                                    "ยโสธร", "ยะลา", "ร้อยเอ็ด", "ระนอง", "ระยอง", "ราชบุรี", "ลพบุรี", "ลำปาง", "ลำพูน", "เลย",
                                    "ศรีสะเกษ", "สกลนคร", "สงขลา", "สตูล", "สมุทรปราการ", "สมุทรสงคราม", "สมุทรสาคร", "สระแก้ว",
                                    "สระบุรี", "สิงห์บุรี", "สุโขทัย", "สุพรรณบุรี", "สุราษฎร์ธานี", "สุรินทร์", "หนองคาย", "หนองบัวลำภู",
                                    "อยุธยา", "อ่างทอง", "อำนาจเจริญ", "อุดรธานี", "อุตรดิตถ์", "อุทัยธานี", "อุบลราชธานี", "เบตง"
                            };
                            List<String> wordList = new ArrayList<String>();
                            Collections.addAll(wordList, languages);
                            AutoCompleteAdapter adapter = new AutoCompleteAdapter(Form.this, R.layout.item_province, android.R.id.text1, wordList);

                            edit_province.setAdapter(adapter);
                            edit_province.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    edit_province.showDropDown();
                                    return false;
                                }
                            });

                            btn_next.setVisibility(View.VISIBLE);
                            header_type7.setText(form + "." + formList.get(form - 1).header);
                            if (formList.get(form - 1).lock.equals("1")) {
                                lock_type7.setText(" *");
                            } else {
                                lock_type7.setText("");
                            }

                            edit_province.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                }
                            });
                            edit_car_color.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                }
                            });
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while submitting or drawing a step is logged and shown through
            // popup_cancel, whose confirm button cancels the visit.
            Log.d("PAME555", e.toString());
            popup_cancel(e + ", next() line 978");
        }
    }

    /**
     * Builds one button per current type 4 option inside the info container, clearing earlier
     * buttons first so a new step never shows the previous step's options.
     */
    private void setDynamicBtn(){
        ((LinearLayout) linearLayout).removeAllViews();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        // A tapped button turns yellow, records its option text and fepl_id, and submits at once.
        for (int i = 0; i < feplList.size(); i++) {
            Button btn = new Button(this);
            final int finalI = i;
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btn.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.colorYellowDark));
                    item = feplList.get(finalI).item;
                    // fepl_id must be numeric; a parse failure throws inside next's caller and is
                    // not caught here.
                    dd_id_type = Integer.parseInt(feplList.get(finalI).fepl_id);
                    next("");
                }
            });
            btn.setTextSize(18);
            btn.setText(feplList.get(i).item);
            btn.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_80));
            btn.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
            Typeface typeface = ResourcesCompat.getFont(this, R.font.kanit);
            btn.setTypeface(typeface);
            LinearLayout.LayoutParams buttonparam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            btn.setLayoutParams(buttonparam);
            Drawable img = this.getResources().getDrawable(R.drawable.ic_bookmark_orange_24dp);
            // The bookmark icon is drawn 60×60 px to the left of the text.
            img.setBounds(0, 0, 60, 60);
            btn.setCompoundDrawables(img, null, null, null);
            btn.setHeight(80);
            // Width is 95% of the screen, so a 1080 px screen gives 1026 px.
            int w = (int) (width * 0.95);
            btn.setWidth(w);
            btn.setPadding(20, 10, 20, 0);
            btn.setGravity(Gravity.CENTER);
            // These parameters replace the ones set a few lines up. The button ends with
            // wrap-content width, match-parent height, weight 1 and a 20 px top margin.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 20, 0, 0);
            params.weight = 1;
            params.gravity = Gravity.TOP;
            btn.setLayoutParams(params);
            ((LinearLayout) linearLayout).addView(btn);
        }
    }

    /**
     * Puts the voice controls of the current type 1 or type 5 step into the idle state: mic
     * visible, stop, preview and prepare text hidden. Other step types are left untouched.
     */
    private void call_voice_no_lock(){
        if(formList.get(form - 1).type.equals("1")){
            layout_voice_type1.setVisibility(View.VISIBLE);
            btn_voice_type1.setVisibility(View.VISIBLE);
            btn_stop_type1.setVisibility(View.GONE);
            text_prepare_type1.setVisibility(View.GONE);
            preview_type1.setVisibility(View.GONE);
        }else if(formList.get(form - 1).type.equals("5")){
            layout_voice_type5.setVisibility(View.VISIBLE);
            btn_voice_type5.setVisibility(View.VISIBLE);
            btn_stop_type5.setVisibility(View.GONE);
            text_prepare_type5.setVisibility(View.GONE);
            preview_type5.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the voice controls into the listening state and opens the system speech prompt. The
     * text step calls it when its keyboard_type is "2".
     */
    private void call_voice_lock(){
        if(formList.get(form - 1).type.equals("1")){
            layout_voice_type1.setVisibility(View.VISIBLE);
            btn_voice_type1.setVisibility(View.GONE);
            btn_stop_type1.setVisibility(View.VISIBLE);
        }else if(formList.get(form - 1).type.equals("5")){
            layout_voice_type5.setVisibility(View.VISIBLE);
            btn_voice_type5.setVisibility(View.GONE);
            btn_stop_type5.setVisibility(View.VISIBLE);
        }
        promptSpeechInput();
    }

    // Returns true when the current step is required (lock = "1") but its input is still missing.
    private Boolean checkForm(String toastStr) {
        // The session and the step are reloaded from preferences first, so validation follows the
        // step stored there rather than a stale static value.
        getSession();
        Map<String, ?> allEntries = prefs.getAll();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            Log.d("PAME555", entry.getKey() + ": " + entry.getValue().toString());
        }
        Log.d("PAME555", "1120 x = " + x);
        Log.d("PAME555", "1120 form = " + form);
        form = prefs.getInt("form",1);
        Log.d("PAME555", "1121 form = " + form);
        // Starts as accepted; only a locked step with missing input sets it to true.
        Boolean result = false;
        for (int i = 0; i < formList.size(); i++){
            Log.d("checkForm", formList.get(i).header);
        }

        // An empty step list is rebuilt from the config once. If it stays empty, the log line
        // below throws before the size test, and the catch ends in popup_cancel.
        if(formList.size() ==0){
            getSession();
            load_form();
        }

        try {
            Log.d("PAME555", "checkForm formList.size() = " + formList.size() + ", form " + form);
            Log.d("PAME555", "formList.get(form - 1).type = " + formList.get(form - 1).type + ", formList.get(form - 1).lock " + formList.get(form - 1).lock);
            if (formList.size() > 0) {
                // Option steps are judged by item, which the button or spinner set just before
                // submitting. A locked step with a non-empty item leaves result false.
                if (formList.get(form - 1).type.equals("4")) {
                    if (formList.get(form - 1).lock.equals("1")) {
                        if (item.equals("")) {
                            result = true;
                        }
                    } else {
                        result = false;
                    }
                } else if (formList.get(form - 1).type.equals("3")) {
                    result = false;
                } else if (formList.get(form - 1).type.equals("2")) {
                    if (formList.get(form - 1).lock.equals("1")) {
                        if (item.equals("")) {
                            result = true;
                        }
                    } else {
                        result = false;
                    }
                } else if (formList.get(form - 1).type.equals("8")) {
                    // For type 8 only the contact field is required; the department part comes
                    // from the spinner.
                    if (formList.get(form - 1).lock.equals("1")) {
                        item8_2 = edit_department.getText().toString();
                        if (item8_2.equals("")) {
                            result = true;
                        }
                    } else {
                        result = false;
                    }
                } else if (formList.get(form - 1).type.equals("9")) {
                    if (formList.get(form - 1).lock.equals("1")) {
                        item = edit_company.getText().toString();
                        if (item.equals("")) {
                            result = true;
                        }
                    } else {
                        result = false;
                    }
                } else if (formList.get(form - 1).type.equals("1")) {
                    // A filled locked text step also copies the field into item here; next()
                    // copies it again.
                    if (formList.get(form - 1).lock.equals("1")) {
                        if(edittext_address.getText().toString().equals("")){
                            result = true;
                        }else{
                            item = edittext_address.getText().toString();
                        }
                    } else {
                        result = false;
                    }
                } else if (formList.get(form - 1).type.equals("5")) {
                    // A locked number step needs the number field; the spinner part is not
                    // checked.
                    if (formList.get(form - 1).lock.equals("1")) {
                        if (edittext_number.getText().toString().equals("")) {
                            result = true;
                        }else{
                            if(edittext_number.getText().toString().equals("")){
                                item = "";
                            }else{
                                item = text_item+"/"+edittext_number.getText().toString();
                            }
                        }
                    } else {
                        result = false;
                    }

                } else if (formList.get(form - 1).type.equals("7")) {
                    if (formList.get(form - 1).lock.equals("1")) {
                        // The no-plate text from btn_no_car_no skips the plate and province check.
                        // Otherwise both plate and province must be filled, while colour may stay
                        // empty.
                        if(toastStr.equals("ไม่มีทะเบียน")){
                            item = "ไม่มีทะเบียน";
                        }else{
                            if(edit_car_no.getText().toString().equals("") || edit_province.getText().toString().equals("")){
                                result = true;
                            }else{
                                item = edit_car_no.getText().toString()+"#"+edit_province.getText().toString()+"#"+edit_car_color.getText().toString();
                            }
                        }
                    } else {
                        result = false;
                    }
                } else {
                    result = false;
                }
            } else {
                // A step list that is still empty after reloading cannot be validated, so the
                // visit is ended.
                popup_cancel("");
            }
        }catch (Exception e){
            popup_cancel(""+e);
        }
        return result;
    }

    /**
     * Shows a dialog that cannot be dismissed, asking the user to start again, labelled online or
     * offline by offline_iod_id. The error is first written to the log file, and confirming
     * cancels the visit through cancel().
     */
    private void popup_cancel(String e) {
        String type = "";
        String text_popup = "ระบบพบปัญหา\n(";
        if(offline_iod_id.equals("")){
            type = "online";
            text_popup += type;
        }else{
            type = "offline";
            text_popup += type;
        }
        text_popup +=")\nกรุณาเริ่มทำงานใหม่";
        CRUD_txt crud_txt = new CRUD_txt(this);
        crud_txt.create_log("formList.size() = 0, "+type+", "+e);
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText("ข้อผิดพลาด")
                .setContentText(text_popup)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        cancel();
                        pDialog.dismiss();
                    }
                })
                .setCancelable(false);
        pDialog.show();
    }
    /**
     * Parses the config into the step list, the option lists, the spinners and the brand list,
     * then draws the current step. A config with no steps goes to the cancel screen. A
     * JSONException, such as a missing array, stops parsing at that point and is only logged, so
     * the step may not be drawn.
     */
    private void load_form() {
        // The three model lists are replaced, but the type 2, type 5 and type 8 field lists are
        // appended to, not cleared.
        feplList = new ArrayList<FeplModel>();
        formList = new ArrayList<FormModel>();
        dataModels_z_car_brand = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json_form);
            JSONArray result = jsonObject.getJSONArray("form_event_place");
            if (result.length() > 0) { // form_event_place
                // A fresh start begins at step 1; after a photo screen the stored step is kept.
                if (getIntent().getStringExtra("formuploadimage") == null) {
                    form = 1;// เริ่มที่ form แรก
                }
                Log.d("PAME555", "formuploadimage" + getIntent().getStringExtra("formuploadimage"));
                form_count = result.length();

                // The step chosen above is persisted before anything is drawn, so checkForm reads
                // the same step.
                editor.putInt("form", form).commit();
                Log.d("PAME555", "load_form form prefs form = " + form);
                for (int i = 0; i < result.length(); i++) {
                    // Counting type 8 steps decides below whether the department file must be
                    // read.
                    if (result.getJSONObject(i).getString("type").equals("8")) {
                        found_type_8++;
                    }
                    // Every field of each step is read with getString, so a step missing any of
                    // these keys throws and stops loading. The last two constructor values are
                    // empty.
                    formList.add(new FormModel("" + result.getJSONObject(i).getString("fepro_id") + "",
                            "" + result.getJSONObject(i).getString("place_id") + "",
                            "" + result.getJSONObject(i).getString("order") + "",
                            "" + result.getJSONObject(i).getString("form_type") + "",
                            "" + result.getJSONObject(i).getString("header") + "",
                            "" + result.getJSONObject(i).getString("type") + "",
                            "" + result.getJSONObject(i).getString("lock") + "",
                            "" + result.getJSONObject(i).getString("enable_disable") + "",
                            "" + result.getJSONObject(i).getString("keyboard_type") + "",
                            "" + result.getJSONObject(i).getString("cam_product_name") + "", "", ""));
                }
                JSONArray result2 = jsonObject.getJSONArray("form_event_place_list_type4");
                form_event_place_list_count = result2.length();
                for (int i = 0; i < result2.length(); i++) {
                    // Option lists link to a step by comparing their order value with the step
                    // number, not with fepro_id; for example, order 2 belongs to step 2.
                    int order = Integer.parseInt("" + result2.getJSONObject(i).getString("order") + "");// เอา value ที่ส่งมาว่า form ?
                    if (order == form) {// ถ้า form = ?
                        feplList.add(new FeplModel("" + result2.getJSONObject(i).getString("fepl_id") + "",
                                "" + result2.getJSONObject(i).getString("fepro_id") + "",
                                "" + result2.getJSONObject(i).getString("item") + "",
                                "" + result2.getJSONObject(i).getString("order") + ""));
                    }
                }
                setDesignButton(feplList.size());
                JSONArray result3 = jsonObject.getJSONArray("form_event_place_list_type2");
                List<String> itemArr = new ArrayList<String>();
                for (int i = 0; i < result3.length(); i++) {
                    int order = Integer.parseInt("" + result3.getJSONObject(i).getString("order") + "");// เอา value ที่ส่งมาว่า form ?
                    if (order == form) {// ถ้า form = ?
                        itemList.add("" + result3.getJSONObject(i).getString("item") + "");
                        orderList.add("" + result3.getJSONObject(i).getString("order") + "");
                        fepl_idList.add("" + result3.getJSONObject(i).getString("fepl_id") + "");
                        itemArr.add("" + result3.getJSONObject(i).getString("item") + "");// เอา item ที่ส่งมา
                    }
                }
                Spinner dropdown = (Spinner) findViewById(R.id.spinner1);
                // The spinner rows and fepl_idList share indexes here only because fepl_idList
                // starts empty; loaddropdown or a second load would append to it.
                dropdown.setAdapter(adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, itemArr)); // ส่ง item ไปที่ spinner
                dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        item = itemArr.get(i);
                        dd_id_type = Integer.parseInt(fepl_idList.get(i));// ดึง id
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                // Type 5 spinner rows are filtered by order in the same way, and the selection
                // only sets text_item.
                JSONArray result5 = jsonObject.getJSONArray("form_event_place_list_type5");
                List<String> itemArr5 = new ArrayList<String>();
                for (int i = 0; i < result5.length(); i++) {
                    int order = Integer.parseInt("" + result5.getJSONObject(i).getString("order") + "");// เอา value ที่ส่งมาว่า form ?
                    if (order == form) {// ถ้า form = ?
                        itemList_type5.add("" + result5.getJSONObject(i).getString("item") + "");
                        fepl_idList_type5.add("" + result5.getJSONObject(i).getString("fepl_id") + "");
                        itemArr5.add("" + result5.getJSONObject(i).getString("item") + "");// เอา item ที่ส่งมา
                    }
                }

                Spinner dropdown5 = (Spinner) findViewById(R.id.spinner5);

                dropdown5.setAdapter(adapter5 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, itemArr5)); // ส่ง item ไปที่ spinner
                dropdown5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        text_item = itemArr5.get(i);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                // Department data is kept in a separate file. Without it, a dialog offers to
                // download it through load_config_department.
                if (found_type_8 != 0) {
                    CRUD_txt crud_txt_department = new CRUD_txt(Form.this);
                    boolean check_file = crud_txt_department.check_file_department();
                    if (check_file == true) {
                        String config_department = crud_txt_department.read_department();
                        JSONObject jsonObject_department = new JSONObject(config_department);
                        List<String> fillter = new ArrayList<String>();
                        List<String> fillter_fillter = new ArrayList<String>();
                        List<String> itemArr8_2 = new ArrayList<String>();
                        List<String> itemArr8_2_fillter = new ArrayList<String>();
                        JSONArray result8_1 = jsonObject_department.getJSONArray("list_department");
                        List<String> itemArr8_1 = new ArrayList<String>();
                        // Row 0 is a placeholder, so department names start at index 1.
                        itemArr8_1.add("เลือกแผนก");
                        for (int i = 0; i < result8_1.length(); i++) {
                            String fepro_id = "" + result8_1.getJSONObject(i).getString("fepro_id") + "";
                            if (fepro_id.equals(formList.get(form - 1).fepro_id)) {
                                itemArr8_1.add("" + result8_1.getJSONObject(i).getString("department_name"));// เอา item ที่ส่งมา
                            }
                        }

                        Spinner dropdown8_1 = (Spinner) findViewById(R.id.spinner8_1);
                        dropdown8_1.setAdapter(adapter8_1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, itemArr8_1)); // ส่ง item ไปที่ spinner
                        // Picking a department sets item8_1 and narrows the contact suggestions to
                        // contacts whose fillter equals that name. The placeholder row sets a
                        // fallback made from the fixed prefix and the header part before the first
                        // dash, and shows all contacts.
                        dropdown8_1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                if (i == 0) {
                                    try {
                                        List<String> myString_textArray = Arrays.asList(formList.get(form - 1).header.split("-"));
                                        item8_1 = "ไม่มี" + myString_textArray.get(0);
                                    } catch (Exception err) {
                                        item8_1 = "ไม่มีแผนก";
                                    }

                                } else {
                                    item8_1 = itemArr8_1.get(i);
                                }
                                Log.d(TAG, "item8_1 = " + item8_1);
                                // The filtered lists are cleared on every selection, so they hold
                                // only the current department's contacts.
                                itemArr8_2_fillter.clear();
                                fillter_fillter.clear();

                                // itemArr8_2 and fillter are read by reference, so contacts added
                                // after this listener is attached are seen when it runs.
                                for (int l8 = 0; l8 < itemArr8_2.size(); l8++) {
                                    Log.d(TAG, "item8_1 = " + item8_1 + ", fillter = " + fillter.get(l8));
                                    if (item8_1.equals(fillter.get(l8))) {
                                        itemArr8_2_fillter.add(itemArr8_2.get(l8));
                                        fillter_fillter.add(fillter.get(l8));
                                    }
                                }
                                if (i == 0) {
                                    load_dropdown_type8(itemArr8_2, fillter, itemArr8_1, dropdown8_1);
                                } else {
                                    load_dropdown_type8(itemArr8_2_fillter, fillter_fillter, itemArr8_1, dropdown8_1);
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });

                        // Contacts come from form_event_place_list_type8 and are matched by
                        // fepro_id. Each contact's fillter holds the department name used to
                        // filter it.
                        JSONArray result8_2 = jsonObject_department.getJSONArray("form_event_place_list_type8");
                        for (int ii = 0; ii < result8_2.length(); ii++) {
                            String fepro_id = formList.get(form - 1).fepro_id;// ว่าฟอร์มหมายเลขอะไร
                            String _fepro_id = "" + result8_2.getJSONObject(ii).getString("fepro_id") + "";
                            Log.d(TAG, "_fepro_id, fepro_id = " + _fepro_id + ", " + fepro_id);
                            if (_fepro_id.equals(fepro_id)) {// ดูว่าตรงกับฟอร์มจริงใหม
                                itemList8_2.add("" + result8_2.getJSONObject(ii).getString("item") + "");
                                orderList8_2.add("" + result8_2.getJSONObject(ii).getString("order") + "");
                                fepl_idList8_2.add("" + result8_2.getJSONObject(ii).getString("fepl_id") + "");
                                itemArr8_2.add("" + result8_2.getJSONObject(ii).getString("item") + "");// เอา item ที่ส่งมา
                                fillter.add("" + result8_2.getJSONObject(ii).getString("fillter") + "");
                            }
                        }
                    } else {
                        CRUD_txt ctd = new CRUD_txt(Form.this);
                        SweetAlertDialog pDialog = new SweetAlertDialog(Form.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด").setContentText(ctd.text_not_found_department_file()).setConfirmText(ctd.text_btn_update_database()).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // The confirm button downloads the department file; the list here
                                // is not rebuilt until the form is loaded again.
                                load_config_department();
                                pDialog.dismiss();
                            }
                        }).setCancelable(false);
                        pDialog.show();
                    }
                }
                // Every brand is read from z_car_brand whatever the current step, so a later type
                // 6 step has its data ready.
                JSONArray z_car_brand = jsonObject.getJSONArray("z_car_brand");
                for (int i = 0; i < z_car_brand.length(); i++) {
                    dataModels_z_car_brand.add(new CarBrandModel("" + z_car_brand.getJSONObject(i).getString("id") + "",// สร้าง  ArrayList จาก class CarBrandModel
                            "" + z_car_brand.getJSONObject(i).getString("name") + "",
                            "" + z_car_brand.getJSONObject(i).getString("order") + "",
                            "" + z_car_brand.getJSONObject(i).getString("image") + ""));
                }
                // Draws the current step the same way next() draws a new one. Here the spinners
                // and option buttons were already built above from the same step number.
                if (formList.get(form - 1).type.equals("4")) {
                    int fepro_id = Integer.parseInt("" + formList.get(form - 1).fepro_id + "");
                    form_type4.setVisibility(View.VISIBLE);
                    form_type2.setVisibility(View.GONE);
                    form_type1.setVisibility(View.GONE);
                    form_type5.setVisibility(View.GONE);
                    form_type6.setVisibility(View.GONE);
                    form_type7.setVisibility(View.GONE);
                    form_type8.setVisibility(View.GONE);
                    form_type9.setVisibility(View.GONE);
                    header_type4.setText(form + "." + formList.get(form - 1).header);
                    if (formList.get(form - 1).lock.equals("1")) {
                        lock_type4.setText(" *");
                        btn_skip_type4.setVisibility(View.GONE);
                    } else {
                        lock_type4.setText("");
                        btn_skip_type4.setVisibility(View.VISIBLE);
                    }
                    btn_next.setVisibility(View.GONE);
                    setDynamicBtn();

                } else if (formList.get(form - 1).type.equals("3")) {
                    // A photo step at load time hands off at once and finishes, so this screen is
                    // never shown for it.
                    btn_next.setVisibility(View.VISIBLE);
                    CRUD_txt ctd = new CRUD_txt(Form.this);
                    String cam_form = ctd.read_cam_form();// data สำหรับบอกว่าจะไปกล้องแบบไหน
                    editor.remove("cam_product_name").commit();
                    Intent intent;
                    if (cam_form.equals("1")) {// ถ้า 1 ให้ใช้กล้อง usb
                        editor.putString("cam_product_name", formList.get(form - 1).getCam_product_name());
                        editor.commit();
                        intent = new Intent(Form.this, FormUpImageUSB.class);
                    } else {  // ถ้าไม่ใช่ 1 ให้ใช้กล้องปกติ
                        intent = new Intent(Form.this, FormUpImage.class);
                    }
                    intent.putStringArrayListExtra("itemList_2", (ArrayList<String>) itemList_2);
                    intent.putStringArrayListExtra("fepl_idList_2", (ArrayList<String>) fepl_idList_2);
                    intent.putStringArrayListExtra("dd_id_type_2", (ArrayList<String>) dd_id_type_2);
                    intent.putStringArrayListExtra("orderList_2", (ArrayList<String>) orderList_2);
                    intent.putStringArrayListExtra("headerList_2", (ArrayList<String>) headerList_2);
                    intent.putStringArrayListExtra("typeList_2", (ArrayList<String>) typeList_2);
                    intent.putExtra("fepro_id", formList.get(form - 1).fepro_id);// ref สำหรับ get ข้อมูลของ form 3
                    intent.putExtra("order", formList.get(form - 1).order);// ref สำหรับ get ข้อมูลของ form 3
                    intent.putExtra("header", formList.get(form - 1).header);// ref สำหรับ get ข้อมูลของ form 3
                    intent.putExtra("type", formList.get(form - 1).type);// ref สำหรับ get ข้อมูลของ form 3
                    intent.putExtra("form_name", formList.get(form - 1).header);// ref สำหรับ get ข้อมูลของ form 3
                    intent.putExtra("lock", formList.get(form - 1).lock);// ref สำหรับ get ข้อมูลของ form 3
                    intent.putExtra("form_count", form_count);// ref สำหรับ get ข้อมูลของ form 3
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();

                } else if (formList.get(form - 1).type.equals("2")) {
                    btn_next.setVisibility(View.VISIBLE);
                    int fepro_id = Integer.parseInt(formList.get(form - 1).fepro_id);
                    form_type4.setVisibility(View.GONE);
                    form_type2.setVisibility(View.VISIBLE);
                    form_type1.setVisibility(View.GONE);
                    form_type5.setVisibility(View.GONE);
                    form_type6.setVisibility(View.GONE);
                    form_type7.setVisibility(View.GONE);
                    form_type8.setVisibility(View.GONE);
                    form_type9.setVisibility(View.GONE);
                    header_type2.setText(form + "." + formList.get(form - 1).header);
                    if (formList.get(form - 1).lock.equals("1")) {
                        lock_type2.setText(" *");
                    } else {
                        lock_type2.setText("");
                    }
                } else if (formList.get(form - 1).type.equals("8")) {
                    btn_next.setVisibility(View.VISIBLE);
                    int fepro_id = Integer.parseInt(formList.get(form - 1).fepro_id);
                    form_type4.setVisibility(View.GONE);
                    form_type2.setVisibility(View.GONE);
                    form_type1.setVisibility(View.GONE);
                    form_type5.setVisibility(View.GONE);
                    form_type6.setVisibility(View.GONE);
                    form_type7.setVisibility(View.GONE);
                    form_type8.setVisibility(View.VISIBLE);
                    form_type9.setVisibility(View.GONE);
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int height = displayMetrics.heightPixels;
                    int width = displayMetrics.widthPixels;
                    if (width < 960) {
                        layout_dropwdown_department.setOrientation(LinearLayout.VERTICAL);
                    } else {
                        layout_dropwdown_department.setOrientation(LinearLayout.HORIZONTAL);
                    }
                    header_type8.setText(form + "." + formList.get(form - 1).header);
                    if (formList.get(form - 1).lock.equals("1")) {
                        lock_type8.setText(" *");
                    } else {
                        lock_type8.setText("");
                    }
                    originalKeyListener = edit_department.getKeyListener();
                    edit_department.setKeyListener(originalKeyListener);
                    edit_department.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(edit_department, InputMethodManager.SHOW_IMPLICIT);
                    edit_department.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                        }
                    });
                    setForm_event_place_list();
                } else if (formList.get(form - 1).type.equals("9")) {
                    // Type 9 suggestions are read from the config again and filtered by this
                    // step's fepro_id, as in next().
                    edit_company.setText("");
                    form_type4.setVisibility(View.GONE);
                    form_type2.setVisibility(View.GONE);
                    form_type1.setVisibility(View.GONE);
                    form_type5.setVisibility(View.GONE);
                    form_type6.setVisibility(View.GONE);
                    form_type7.setVisibility(View.GONE);
                    form_type8.setVisibility(View.GONE);
                    form_type9.setVisibility(View.VISIBLE);
                    CRUD_txt ctd = new CRUD_txt(Form.this);
                    json_form = ctd.read_config();
                    JSONObject jsonObject_real = new JSONObject(json_form);
                    Log.d("PAME3333", "" + jsonObject_real);
                    JSONArray result9 = jsonObject_real.getJSONArray("form_event_place_list_type9");// ตั้งทั้งหมดใน form_event_place_list
                    Log.d("PAME3333", "" + result9);

                    List<String> name_province_arr = new ArrayList<>();
                    Log.d("PAME3333", "" + result9.length());
                    for (int i = 0; i < result9.length(); i++) {
                        String _fepro_id = formList.get(form - 1).fepro_id;// ว่าฟอร์มหมายเลขอะไร
                        String header = formList.get(form - 1).header;
                        String fepro_id = "" + result9.getJSONObject(i).getString("fepro_id") + "";
                        Log.d("PAME3333", "header = " + header);
                        Log.d("PAME3333", "_fepro_id = " + _fepro_id);
                        Log.d("PAME3333", "fepro_id = " + fepro_id);
                        if (fepro_id.equals(_fepro_id)) {// ดูว่าตรงกับฟอร์มจริงใหม
                            name_province_arr.add("" + result9.getJSONObject(i).getString("data_in") + "");
                        }
                    }
                    final int thresholdCount = 1;
                    AutoCompleteAdapter adapter = new
                            AutoCompleteAdapter(
                            this, R.layout.item_province, android.R.id.text1, name_province_arr);
                    originalKeyListener = edit_company.getKeyListener();
                    edit_company.setKeyListener(originalKeyListener);
                    edit_company.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(edit_company, InputMethodManager.SHOW_IMPLICIT);
                    edit_company.setThreshold(thresholdCount);
                    edit_company.setAdapter(adapter);
                    edit_company.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            edit_company.showDropDown();
                            return false;
                        }
                    });

                    edit_company.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            hideKeyboard(Form.this);
                        }
                    });

                    edit_company.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                        }
                    });
                    btn_next.setVisibility(View.VISIBLE);
                    header_type9.setText(form + "." + formList.get(form - 1).header);
                    if (formList.get(form - 1).lock.equals("1")) {
                        lock_type9.setText(" *");
                    } else {
                        lock_type9.setText("");
                    }
                } else if (formList.get(form - 1).type.equals("1")) {
                    // Same text setup as in next(): the field is cleared and its keyboard chosen
                    // by keyboard_type.
                    btn_next.setVisibility(View.VISIBLE);
                    item = edittext_address.getText().toString();
                    edittext_address.setText("");
                    form_type4.setVisibility(View.GONE);
                    form_type2.setVisibility(View.GONE);
                    form_type1.setVisibility(View.VISIBLE);
                    form_type5.setVisibility(View.GONE);
                    form_type6.setVisibility(View.GONE);
                    form_type7.setVisibility(View.GONE);
                    form_type8.setVisibility(View.GONE);
                    form_type9.setVisibility(View.GONE);
                    header_type1.setText(form + "." + formList.get(form - 1).header);
                    if (formList.get(form - 1).lock.equals("1")) {
                        lock_type1.setText(" *");
                    } else {
                        lock_type1.setText("");
                    }
                    if (formList.get(form - 1).keyboard_type.equals("2")){
                        call_voice_lock();
                    }else if (formList.get(form - 1).keyboard_type.equals("1")){
                        edittext_address.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        edittext_address.setSelection(edittext_address.getText().length());
                        originalKeyListener = edittext_address.getKeyListener();
                        edittext_address.setKeyListener(originalKeyListener);
                        edittext_address.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(edittext_address, InputMethodManager.SHOW_IMPLICIT);
                    }else if (formList.get(form - 1).keyboard_type.equals("0")){ // ภาษา

                        edittext_address.setInputType(InputType.TYPE_CLASS_TEXT);


                        edittext_address.setSingleLine(false);
                        edittext_address.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);

                        edittext_address.setSelection(edittext_address.getText().length());
                        originalKeyListener = edittext_address.getKeyListener();
                        edittext_address.setKeyListener(originalKeyListener);
                        edittext_address.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(edittext_address, InputMethodManager.SHOW_IMPLICIT);

                    }else{
                        edittext_address.setInputType(InputType.TYPE_CLASS_TEXT);
                        edittext_address.setSingleLine(false);
                        edittext_address.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                        edittext_address.setSelection(edittext_address.getText().length());
                        originalKeyListener = edittext_address.getKeyListener();
                        edittext_address.setKeyListener(originalKeyListener);
                        edittext_address.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(edittext_address, InputMethodManager.SHOW_IMPLICIT);

                    }
                    edittext_address.addTextChangedListener(new TextWatcher() {


                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                } else if (formList.get(form - 1).type.equals("5")) {
                    // Same number setup as in next(); the answer is built again when the step is
                    // submitted.
                    btn_next.setVisibility(View.VISIBLE);
                    if (edittext_number.getText().toString().equals("")) {
                        item = "";
                    } else {
                        item = text_item + "/" + edittext_number.getText().toString();
                    }
                    edittext_number.setText("");
                    form_type4.setVisibility(View.GONE);
                    form_type2.setVisibility(View.GONE);
                    form_type1.setVisibility(View.GONE);
                    form_type5.setVisibility(View.VISIBLE);
                    form_type6.setVisibility(View.GONE);
                    form_type7.setVisibility(View.GONE);
                    form_type8.setVisibility(View.GONE);
                    form_type9.setVisibility(View.GONE);
                    header_type5.setText(form + "." + formList.get(form - 1).header);
                    if (formList.get(form - 1).lock.equals("1")) {
                        lock_type5.setText(" *");
                    } else {
                        lock_type5.setText("");
                    }
                    if (formList.get(form - 1).keyboard_type.equals("2")){
                        call_voice_lock();
                    }else if (formList.get(form - 1).keyboard_type.equals("1")){
                        edittext_number.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        edittext_number.setSelection(edittext_number.getText().length());
                        lock_type5.setText(" *");
                        originalKeyListener2 = edittext_number.getKeyListener();
                        edittext_number.setKeyListener(originalKeyListener2);
                        edittext_number.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(edittext_number, InputMethodManager.SHOW_IMPLICIT);

                    }else if (formList.get(form - 1).keyboard_type.equals("0")){
                        edittext_number.setInputType(InputType.TYPE_CLASS_TEXT);
                        edittext_number.setSelection(edittext_number.getText().length());
                        lock_type5.setText(" *");
                        originalKeyListener2 = edittext_number.getKeyListener();
                        edittext_number.setKeyListener(originalKeyListener2);
                        edittext_number.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(edittext_number, InputMethodManager.SHOW_IMPLICIT);
                    }else{
                        edittext_number.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        edittext_number.setSelection(edittext_number.getText().length());
                        lock_type5.setText(" *");
                        originalKeyListener2 = edittext_number.getKeyListener();
                        edittext_number.setKeyListener(originalKeyListener2);
                        edittext_number.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(edittext_number, InputMethodManager.SHOW_IMPLICIT);

                    }

                    edittext_number.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });

                } else if (formList.get(form - 1).type.equals("6")) {
                    form_type4.setVisibility(View.GONE);
                    form_type2.setVisibility(View.GONE);
                    form_type1.setVisibility(View.GONE);
                    form_type5.setVisibility(View.GONE);
                    form_type6.setVisibility(View.VISIBLE);
                    form_type7.setVisibility(View.GONE);
                    form_type8.setVisibility(View.GONE);
                    form_type9.setVisibility(View.GONE);
                    btn_next.setVisibility(View.GONE);
                    carBrandAdapter = new CarBrandAdapter(dataModels_z_car_brand, Form.this);
                    ViewGroup.LayoutParams params = listView.getLayoutParams();
                    // Same sizing rule as in next(): 380 px per brand.
                    params.height = (dataModels_z_car_brand.size() * 380);

                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int height = displayMetrics.heightPixels;
                    int width = displayMetrics.widthPixels;
                    if (width < 960) {
                        listView.setNumColumns(3);
                    }

                    listView.setFocusable(false);
                    listView.setLayoutParams(params);
                    listView.requestLayout();
                    listView.setAdapter(carBrandAdapter);

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            item = dataModels_z_car_brand.get(i).getName();
                            dd_id_type = 0;
                            next("");
                        }
                    });
                    header_type6.setText(form + "." + formList.get(form - 1).header);
                    if (formList.get(form - 1).lock.equals("1")) {
                        lock_type6.setText(" *");
                        btn_skip_type6.setVisibility(View.GONE);

                    } else {
                        lock_type6.setText("");
                        btn_skip_type6.setVisibility(View.VISIBLE);
                    }
                } else if (formList.get(form - 1).type.equals("7")) {

                    // Same plate setup as in next(): the plate is prefilled from preferences,
                    // province and colour are cleared, and item is preset.
                    String car_no_slot_number = prefs.getString("car_no_slot_number", "");
                    edit_province.setText("");
                    edit_car_no.setText(car_no_slot_number);
                    edit_car_color.setText("");
                    item = edit_car_no.getText().toString() + "#" + edit_province.getText().toString() + "#" + edit_car_color.getText().toString();

                    originalKeyListener = edit_car_no.getKeyListener();
                    edit_car_no.setKeyListener(originalKeyListener);
                    edit_car_no.requestFocus();

                    edit_car_no.setCursorVisible(true);
                    edit_car_no.setFocusable(true);
                    edit_car_no.setInputType(InputType.TYPE_CLASS_TEXT);

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(edit_car_no, InputMethodManager.SHOW_IMPLICIT);
                    edit_car_no.setSelection(0);

                    form_type4.setVisibility(View.GONE);
                    form_type2.setVisibility(View.GONE);
                    form_type1.setVisibility(View.GONE);
                    form_type5.setVisibility(View.GONE);
                    form_type6.setVisibility(View.GONE);
                    form_type7.setVisibility(View.VISIBLE);
                    form_type8.setVisibility(View.GONE);
                    form_type9.setVisibility(View.GONE);


                    String[] province = {"กระบี่", "กรุงเทพมหานคร", "กาญจนบุรี", "กาฬสินธุ์", "กำแพงเพชร", "ขอนแก่น", "จันทบุรี", "ฉะเชิงเทรา",
                            "ชลบุรี", "ชัยนาท", "ชัยภูมิ", "ชุมพร", "เชียงราย", "เชียงใหม่", "ตรัง", "ตราด", "ตาก", "นครนายก", "นครปฐม",
                            "นครพนม", "นครราชสีมา", "นครศรีธรรมราช", "นครสวรรค์", "นนทบุรี", "นราธิวาส", "น่าน", "บุรีรัมย์",
                            "ปทุมธานี", "ประจวบคีรีขันธ์", "ปราจีนบุรี", "ปัตตานี", "พะเยา", "พังงา", "พัทลุง", "พิจิตร",
                            "พิษณุโลก", "เพชรบุรี", "เพชรบูรณ์", "แพร่", "ภูเก็ต", "มหาสารคาม", "มุกดาหาร", "แม่ฮ่องสอน", "ยโสธร", "ยะลา",
                            "ร้อยเอ็ด", "ระนอง", "ระยอง", "ราชบุรี", "ลพบุรี", "ลำปาง", "ลำพูน", "เลย", "ศรีสะเกษ", "สกลนคร", "สงขลา",
                            "สตูล", "สมุทรปราการ", "สมุทรสงคราม", "สมุทรสาคร", "สระแก้ว", "สระบุรี", "สิงห์บุรี", "สุโขทัย",
                            "สุพรรณบุรี", "สุราษฎร์ธานี", "สุรินทร์", "หนองคาย", "หนองบัวลำภู", "อยุธยา", "อ่างทอง", "อำนาจเจริญ", "อุดรธานี",
                            "อุตรดิตถ์", "อุทัยธานี", "อุบลราชธานี", "เบตง"};
                    List<String> list = new ArrayList<>();
                    Collections.addAll(list, province);
                    AutoCompleteAdapter adapter = new
                            AutoCompleteAdapter(
                            this, R.layout.item_province, android.R.id.text1, list);
                    edit_province.setAdapter(adapter);

                    edit_province.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            edit_province.showDropDown();
                            return false;
                        }
                    });

                    edit_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            hideKeyboard(Form.this);
                        }
                    });

                    btn_next.setVisibility(View.VISIBLE);
                    header_type7.setText(form + "." + formList.get(form - 1).header);
                    if (formList.get(form - 1).lock.equals("1")) {
                        lock_type7.setText(" *");
                    } else {
                        lock_type7.setText("");
                    }

                    edit_province.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });

                    edit_car_color.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                }
            } else {// ไม่มี form ให้กรอก
                // A config with an empty form_event_place array has nothing to fill, so the visit
                // goes to the cancel screen and this screen finishes.
                Intent intent = new Intent(Form.this, PlaceCancel.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            }


        } catch (JSONException err) {
            Log.d("PAME555", "load_form() catch formList.size() = " + formList.size());
            Log.d("PAME555", err.toString());// แสดง err

        }
    }
    /**
     * Moves the cursor, on its current line, to the character boundary nearest the field's
     * horizontal centre. center is half the measured width minus left padding: width 400 and
     * padding 20 give 180. It needs a laid-out field, because getLayout must not be null.
     */
    public void moveToVisualLineCenter2(EditText edt) {
        final Spannable text = edt.getText();
        final Layout layout = edt.getLayout();
        final int pos = Selection.getSelectionEnd(text);
        final int line = layout.getLineForOffset(pos);
        final int lineStart = layout.getLineStart(line);
        final int lineEnd = layout.getLineEnd(line);
        final CharSequence lineText = text.subSequence(lineStart, lineEnd);
        final int center = edt.getMeasuredWidth() / 2 - edt.getPaddingLeft();
        final TextPaint paint = edt.getPaint();
        float lastWidth = 0;
        // Prefix widths grow with i. The first prefix reaching the centre decides: with 172 px
        // before it and 190 px at it, 180 - 172 = 8 is less than 190 - 180 = 10, so the cursor
        // goes one character earlier. A tie keeps the later position.
        for ( int i = 1; i < lineText.length(); ++i ) {
            final float width = paint.measureText(lineText, 0, i);
            if ( width >= center ) {
                if (center - lastWidth < width - center) {
                    edt.setSelection( lineStart + i - 1 );
                }else{
                     edt.setSelection( lineStart + i );
                }
                return;
            }
            lastWidth = width;
        }
        // No prefix reached the centre, so the cursor goes to the line's end; an empty line leaves
        // it unchanged.
        if (lineText.length() != 0) {
            edt.setSelection(lineEnd);
            return;
        }
    }

    /**
     * Rebuilds everything that depends on the step number after next() advances: type 4 options
     * and buttons, the type 2 and type 5 spinners, and the type 8 department data. Parsing follows
     * the same rules as load_form.
     */
    private void setForm_event_place_list() {
        feplList = new ArrayList<>();
        // Every exception in this method is swallowed, so a config error leaves the earlier
        // options and spinners in place.
        try {
            JSONObject jsonObject = new JSONObject(json_form);
            JSONArray result2 = jsonObject.getJSONArray("form_event_place_list_type4");
            form_event_place_list_count = result2.length();
            for (int i = 0; i < result2.length(); i++) {
                // Option entries belong to a step when their order equals the new step number.
                int order_ = Integer.parseInt(result2.getJSONObject(i).getString("order") + "" );
                if (order_ == form ) {
                    feplList.add(new FeplModel(result2.getJSONObject(i).getString("fepl_id") + "",
                            result2.getJSONObject(i).getString("fepro_id") + "",
                            result2.getJSONObject(i).getString("item") + "",
                            result2.getJSONObject(i).getString("order") + ""));
                }
            }


            setDesignButton( feplList.size());

            JSONArray result = jsonObject.getJSONArray("form_event_place_list_type2");

            List<String> itemArr = new ArrayList<>();
            itemList.clear();
            orderList.clear();
            fepl_idList.clear();
            for (int i = 0; i < result.length(); i++) {
                // The lists below are cleared just above and then appended to. A spinner position maps
                // to fepl_idList only while that list holds exactly this loop's entries, in the
                // same order as itemArr.
                int order_ = Integer.parseInt(result.getJSONObject(i).getString("order") + "" );
                if (order_ == form ) {
                    itemList.add(result.getJSONObject(i).getString("item") + "");
                    orderList.add(result.getJSONObject(i).getString("order") + "");
                    fepl_idList.add(result.getJSONObject(i).getString("fepl_id") + "");
                    itemArr.add(result.getJSONObject(i).getString("item") + "");
                }
            }
            Spinner dropdown = findViewById(R.id.spinner1);
            // The new adapter replaces the rows of the earlier step; once laid out, the first row
            // becomes the selection.
            dropdown.setAdapter(adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, itemArr));
            dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    item = itemArr.get(position);
                    dd_id_type = Integer.parseInt(fepl_idList.get(position));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // type 5
            JSONArray result5 = jsonObject.getJSONArray("form_event_place_list_type5");
            // Type 5 rows are filtered by order; the itemList_type5 and fepl_idList_type5 fields
            // are appended to, not cleared.
            List<String> itemArr5 = new ArrayList<>();
            for (int i = 0; i < result5.length(); i++) {
                int order_ = Integer.parseInt(result5.getJSONObject(i).getString("order") + "" );
                if (order_ == form ) {
                    itemList_type5.add(result5.getJSONObject(i).getString("item") + "");
                    fepl_idList_type5.add(result5.getJSONObject(i).getString("fepl_id") + "");
                    itemArr5.add(result5.getJSONObject(i).getString("item") + "");
                }
            }
            Spinner dropdown5 = findViewById(R.id.spinner5);
            dropdown5.setAdapter(adapter5 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, itemArr5));
            dropdown5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                     text_item = itemArr5.get(position);

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
             List<String> itemArr8_1;
            List<String> fillter_fillter;
            List<String> itemArr8_2_fillter;
            // Department data is rebuilt only when the config has a type 8 step; department names
            // and contacts are filtered by this step's fepro_id.
            if(found_type_8 != 0) {
                CRUD_txt crud_txt_department = new CRUD_txt(this);
                boolean check_file = crud_txt_department.check_file_department();
                if (check_file) {
                    String config_department = crud_txt_department.read_department();
                    JSONObject jsonObject_department = new JSONObject(config_department);

                    List<String> fillter = new ArrayList<>();
                    itemArr8_2_fillter = new ArrayList<>();
                    fillter_fillter = new ArrayList<>();
                    List<String> itemArr8_2 = new ArrayList<>();

                    JSONArray result8_1 = jsonObject_department.getJSONArray("list_department");
                    itemArr8_1 = new ArrayList<>();
                    itemArr8_1.add("เลือกแผนก");
                    for (int i = 0; i < result8_1.length(); i++) {
                        String fepro_id = result8_1.getJSONObject(i).getString("fepro_id") + "";
                        if (fepro_id.equals(formList.get(form - 1).fepro_id)) {
                            itemArr8_1.add(result8_1.getJSONObject(i).getString("department_name") + "");

                        }
                    }
                    Spinner dropdown8_1 = findViewById(R.id.spinner8_1);
                    dropdown8_1.setAdapter(adapter8_1 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, itemArr8_1));
                    // Same department-to-contact filtering as in load_form: the placeholder row
                    // shows all contacts, and any other row shows only the contacts whose fillter
                    // matches.
                    dropdown8_1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            if (position == 0) {
                                try {
                                    List<String> textArr = Arrays.asList(formList.get(form - 1).header.split("-"));
                                    item8_1 = "ไม่มี" + textArr.get(0);
                                } catch (Exception e) {
                                    item8_1 = "ไม่มีแผนก";
                                }
                            } else {
                                item8_1 = itemArr8_1.get(position);
                            }

                            Log.d(TAG, "item8_1 = " + item8_1);
                            itemArr8_2_fillter.clear();
                            fillter_fillter.clear();
                            for (int i = 0; i < itemArr8_2.size(); i++) {
                                Log.d(TAG, "item8_1 = " + item8_1 + ", fillter = " + fillter.get(i));
                                if(item8_1.equals(fillter.get(i))) {
                                    itemArr8_2_fillter.add(itemArr8_2.get(i));
                                    fillter_fillter.add(fillter.get(i));
                                }
                            }
                            if (position == 0) {

                                load_dropdown_type8(itemArr8_2, fillter, itemArr8_1, dropdown8_1);
                            } else {
                                load_dropdown_type8(itemArr8_2_fillter, fillter_fillter, itemArr8_1, dropdown8_1);
                            }

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });

                    JSONArray result8 = jsonObject_department.getJSONArray("form_event_place_list_type8");
                    for (int i = 0; i < result8.length(); i++) {
                        String fepro_id = formList.get(form - 1).fepro_id;
                        String _fepro_id = result8.getJSONObject(i).getString("fepro_id") + "";
                        Log.d(TAG, "_fepro_id, fepro_id = " + _fepro_id+", "+fepro_id);
                        if (_fepro_id.equals(fepro_id)) {
                            itemList8_2.add(result8.getJSONObject(i).getString("item") + "");
                            orderList8_2.add(result8.getJSONObject(i).getString("order") + "");
                            fepl_idList8_2.add(result8.getJSONObject(i).getString("fepl_id") + "");

                            itemArr8_2.add(result8.getJSONObject(i).getString("item") + "");
                            fillter.add(result8.getJSONObject(i).getString("fillter") + "");
                        }
                    }

                } else {
                    // When the department file is missing here, confirming cancels the visit
                    // instead of downloading the file as load_form does.
                    CRUD_txt ctd = new CRUD_txt(this);
                    final SweetAlertDialog pDialog;
                    pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText(ctd.text_not_found_department_file())
                            .setConfirmText(ctd.text_btn_update_database())
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    cancel();
                                    pDialog.dismiss();
                                }
                            })

                            .setCancelable(false);
                    pDialog.show();
                }
            }

        }catch (Exception e){
        }
    }

    /**
     * Binds a contact list to the contact field. Choosing a contact selects its department in the
     * spinner, which in turn rebinds the field with that department's contacts.
     */
    private void load_dropdown_type8(List<String> itemArr8_2,List<String> fillter,List<String> itemArr8_1,Spinner dropdown8_1){
        AutoCompleteAdapter adapter =  new  AutoCompleteAdapter(Form.this, R.layout.item_province, android.R.id.text1, itemArr8_2);
        // Threshold 1 filters from the first character, and touching the field opens the dropdown
        // even when it is empty.
        edit_department.setThreshold(1);
        edit_department.setAdapter(adapter);
        edit_department.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                edit_department.showDropDown();
                return false;
            }
        });
        edit_department.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The contact and its department are taken from itemArr8_2 and fillter at the
                // clicked position.
                String s = itemArr8_2.get(position);
                String fillter_ = fillter.get(position);
                // select the department that the chosen entry belongs to
                int index = 0;
                // Finds the spinner row whose text equals the department. If several match, the
                // last one wins; if none matches, row 0, the placeholder, is used.
                for (int i = 0; i < itemArr8_1.size(); i++) {

                    if (itemArr8_1.get(i).equals(fillter_)) {
                        index = i;

                    }
                }
                // The selection fires the spinner listener, which sets item8_1 and filters the
                // contacts by the chosen department.
                dropdown8_1.setSelection(index);
                hideKeyboard(Form.this);
            }
        });
    }
    /**
     * Hides the soft keyboard of any activity, using the focused view's window token.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            // A new view has no window token, so when nothing has focus the hide request may have
            // no effect.
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * Fetches the option list of one step from the server and rebuilds the type 2 spinner from it,
     * showing a progress dialog until the reply arrives.
     */
    private void loaddropdown(int fepro_id) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("โหลดข้อมูล...");
        pDialog.setCancelable(false);
        pDialog.show();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiInterface.JSONURL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.get_form_event_place_list(fepro_id);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                // Only a successful reply with a body is parsed; a malformed body is ignored and
                // leaves the spinner unchanged.
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        JSONArray result = jsonObject.getJSONArray("form_event_place_list");
                        // Server rows are appended to the field lists, so fepl_idList indexes
                        // match the spinner rows only when those lists started empty.
                        String[] itemArr = new String[result.length()];
                        for (int i = 0; i < result.length(); i++) {
                            itemList.add(result.getJSONObject(i).getString("item") + "");
                            orderList.add(result.getJSONObject(i).getString("order") + "");
                            fepl_idList.add(result.getJSONObject(i).getString("fepl_id") + "");
                            itemArr[i] = result.getJSONObject(i).getString("item") + "";
                        }
                        Spinner dropdown = findViewById(R.id.spinner1);
                        adapter = new ArrayAdapter<>(Form.this, android.R.layout.simple_spinner_dropdown_item, itemArr);
                        dropdown.setAdapter(adapter);
                        dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                item = itemArr[position];
                                dd_id_type = Integer.parseInt(fepl_idList.get(position));
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });


                    } catch (JSONException e) {
                    }
                }

            }

            // Network failure shows an error and closes the progress dialog; the spinner is left
            // unchanged.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                new SweetAlertDialog(Form.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();

              pDialog.dismiss();
            }
        });
    }

    /**
     * Releases the in-activity recognizer created in init_ui.
     */
    @Override
    protected void onDestroy() {
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
        super.onDestroy();
    }


    // Back navigation is disabled on this screen.
    @Override
    public void onBackPressed() {
    }

    // Colours the option buttons, stores the chosen item on click and shows
    // only as many buttons as there are options.
    private void setDesignButton(int fepl_count)
    {
        // All ten buttons start grey. A tapped button turns yellow, records feplList at its index,
        // and submits at once.
        button1.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
        button2.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
        button3.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
        button4.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
        button5.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
        button6.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
        button7.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
        button8.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
        button9.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
        button10.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));

        button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                button1.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.colorYellowDark));
                button2.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button3.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button4.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button5.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button6.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button7.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button8.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button9.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button10.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                // Button n always reads feplList index n - 1, so it depends on the visibility rule
                // below hiding buttons without an option.
                item = feplList.get(0).item;        //Fepl_value
                dd_id_type = Integer.parseInt(feplList.get(0).fepl_id);   //Fepl_id
                next("");
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                button1.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button2.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.colorYellowDark));
                button3.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button4.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button5.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button6.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button7.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button8.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button9.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button10.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                item = feplList.get(1).item;        //Fepl_value
                dd_id_type = Integer.parseInt(feplList.get(1).fepl_id);   //Fepl_id
                next("");
            }
        });
        button3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                button1.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button2.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button3.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.colorYellowDark));
                button4.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button5.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button6.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button7.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button8.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button9.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button10.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                // Buttons 3 to 10 also turn the next button green when tapped; buttons 1 and 2 do
                // not.
                btn_next.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.colorGreen));

                item = feplList.get(2).item;        //Fepl_value
                dd_id_type = Integer.parseInt(feplList.get(2).fepl_id);   //Fepl_id
                next("");
            }
        });
        button4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                button1.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button2.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button3.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button4.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.colorYellowDark));
                button5.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button6.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button7.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button8.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button9.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button10.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                btn_next.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.colorGreen));
                item = feplList.get(3).item;        //Fepl_value
                dd_id_type = Integer.parseInt(feplList.get(3).fepl_id);   //Fepl_id
                next("");

            }
        });

        button5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                button1.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button2.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button3.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button4.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button5.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.colorYellowDark));
                button6.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button7.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button8.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button9.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button10.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                btn_next.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.colorGreen));
                item = feplList.get(4).item;        //Fepl_value
                dd_id_type = Integer.parseInt(feplList.get(4).fepl_id);   //Fepl_id
                next("");

            }
        });
        button6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                button1.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button2.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button3.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button4.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button5.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button6.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.colorYellowDark));
                button7.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button8.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button9.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button10.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                btn_next.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.colorGreen));
                item = feplList.get(5).item;        //Fepl_value
                dd_id_type = Integer.parseInt(feplList.get(5).fepl_id);   //Fepl_id
                next("");
            }
        });
        button7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                button1.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button2.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button3.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button4.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button5.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button6.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button7.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.colorYellowDark));
                button8.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button9.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button10.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                btn_next.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.colorGreen));
                item = feplList.get(6).item;        //Fepl_value
                dd_id_type = Integer.parseInt(feplList.get(6).fepl_id);   //Fepl_id
                next("");
            }
        });
        button8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                button1.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button2.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button3.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button4.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button5.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button6.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button7.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button8.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.colorYellowDark));
                button9.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button10.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                btn_next.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.colorGreen));
                item = feplList.get(7).item;        //Fepl_value
                dd_id_type = Integer.parseInt(feplList.get(7).fepl_id);   //Fepl_id
                next("");
            }
        });
        button9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                button1.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button2.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button3.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button4.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button5.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button6.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button7.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button8.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button9.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.colorYellowDark));
                button10.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                btn_next.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.colorGreen));
                item = feplList.get(8).item;        //Fepl_value
                dd_id_type = Integer.parseInt(feplList.get(8).fepl_id);   //Fepl_id
                next("");
            }
        });
        button10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                button1.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button2.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button3.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button4.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button5.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button6.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button7.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button8.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button9.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button10.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.colorYellowDark));
                btn_next.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.colorGreen));
                item = feplList.get(9).item;        //Fepl_value
                dd_id_type = Integer.parseInt(feplList.get(9).fepl_id);   //Fepl_id
                next("");
            }
        });

        // Counts 1 to 10 label and show that many buttons and hide the rest. With 0 or more than
        // 10 options no branch runs, and the buttons keep the labels and visibility they had
        // before.
        if(fepl_count == 1)
        {
            button1.setText(feplList.get(0).item);
            button1.setVisibility(View.VISIBLE);
            button2.setVisibility(View.GONE);
            button3.setVisibility(View.GONE);
            button4.setVisibility(View.GONE);
            button5.setVisibility(View.GONE);
            button6.setVisibility(View.GONE);
            button7.setVisibility(View.GONE);
            button8.setVisibility(View.GONE);
            button9.setVisibility(View.GONE);
            button10.setVisibility(View.GONE);

        }
        else if(fepl_count == 2)
        {
            button1.setText(feplList.get(0).item);
            button1.setVisibility(View.VISIBLE);
            button2.setText(feplList.get(1).item);
            button2.setVisibility(View.VISIBLE);
            button3.setVisibility(View.GONE);
            button4.setVisibility(View.GONE);
            button5.setVisibility(View.GONE);
            button6.setVisibility(View.GONE);
            button7.setVisibility(View.GONE);
            button8.setVisibility(View.GONE);
            button9.setVisibility(View.GONE);
            button10.setVisibility(View.GONE);

        }
        else if(fepl_count == 3)
        {
            button1.setText(feplList.get(0).item);
            button1.setVisibility(View.VISIBLE);
            button2.setText(feplList.get(1).item);
            button2.setVisibility(View.VISIBLE);
            button3.setText(feplList.get(2).item);
            button3.setVisibility(View.VISIBLE);
            button4.setVisibility(View.GONE);
            button5.setVisibility(View.GONE);
            button6.setVisibility(View.GONE);
            button7.setVisibility(View.GONE);
            button8.setVisibility(View.GONE);
            button9.setVisibility(View.GONE);
            button10.setVisibility(View.GONE);

        }
        else if(fepl_count == 4)
        {
            button1.setText(feplList.get(0).item);
            button1.setVisibility(View.VISIBLE);
            button2.setText(feplList.get(1).item);
            button2.setVisibility(View.VISIBLE);
            button3.setText(feplList.get(2).item);
            button3.setVisibility(View.VISIBLE);
            button4.setText(feplList.get(3).item);
            button4.setVisibility(View.VISIBLE);
            button5.setVisibility(View.GONE);
            button6.setVisibility(View.GONE);
            button7.setVisibility(View.GONE);
            button8.setVisibility(View.GONE);
            button9.setVisibility(View.GONE);
            button10.setVisibility(View.GONE);
        }
        else if(fepl_count == 5)
        {
            button1.setText(feplList.get(0).item);
            button1.setVisibility(View.VISIBLE);
            button2.setText(feplList.get(1).item);
            button2.setVisibility(View.VISIBLE);
            button3.setText(feplList.get(2).item);
            button3.setVisibility(View.VISIBLE);
            button4.setText(feplList.get(3).item);
            button4.setVisibility(View.VISIBLE);
            button5.setText(feplList.get(4).item);
            button5.setVisibility(View.VISIBLE);
            button6.setVisibility(View.GONE);
            button7.setVisibility(View.GONE);
            button8.setVisibility(View.GONE);
            button9.setVisibility(View.GONE);
            button10.setVisibility(View.GONE);
        }
        else if(fepl_count == 6)
        {
            button1.setText(feplList.get(0).item);
            button1.setVisibility(View.VISIBLE);
            button2.setText(feplList.get(1).item);
            button2.setVisibility(View.VISIBLE);
            button3.setText(feplList.get(2).item);
            button3.setVisibility(View.VISIBLE);
            button4.setText(feplList.get(3).item);
            button4.setVisibility(View.VISIBLE);
            button5.setText(feplList.get(4).item);
            button5.setVisibility(View.VISIBLE);
            button6.setText(feplList.get(5).item);
            button6.setVisibility(View.VISIBLE);
            button7.setVisibility(View.GONE);
            button8.setVisibility(View.GONE);
            button9.setVisibility(View.GONE);
            button10.setVisibility(View.GONE);
        }
        else if(fepl_count == 7)
        {
            button1.setText(feplList.get(0).item);
            button1.setVisibility(View.VISIBLE);
            button2.setText(feplList.get(1).item);
            button2.setVisibility(View.VISIBLE);
            button3.setText(feplList.get(2).item);
            button3.setVisibility(View.VISIBLE);
            button4.setText(feplList.get(3).item);
            button4.setVisibility(View.VISIBLE);
            button5.setText(feplList.get(4).item);
            button5.setVisibility(View.VISIBLE);
            button6.setText(feplList.get(5).item);
            button6.setVisibility(View.VISIBLE);
            button7.setText(feplList.get(6).item);
            button7.setVisibility(View.VISIBLE);
            button8.setVisibility(View.GONE);
            button9.setVisibility(View.GONE);
            button10.setVisibility(View.GONE);
        }
        else if(fepl_count == 8)
        {
            button1.setText(feplList.get(0).item);
            button1.setVisibility(View.VISIBLE);
            button2.setText(feplList.get(1).item);
            button2.setVisibility(View.VISIBLE);
            button3.setText(feplList.get(2).item);
            button3.setVisibility(View.VISIBLE);
            button4.setText(feplList.get(3).item);
            button4.setVisibility(View.VISIBLE);
            button5.setText(feplList.get(4).item);
            button5.setVisibility(View.VISIBLE);
            button6.setText(feplList.get(5).item);
            button6.setVisibility(View.VISIBLE);
            button7.setText(feplList.get(6).item);
            button7.setVisibility(View.VISIBLE);
            button8.setText(feplList.get(7).item);
            button8.setVisibility(View.VISIBLE);
            button9.setVisibility(View.GONE);
            button10.setVisibility(View.GONE);
        }
        else if(fepl_count == 9)
        {
            button1.setText(feplList.get(0).item);
            button1.setVisibility(View.VISIBLE);
            button2.setText(feplList.get(1).item);
            button2.setVisibility(View.VISIBLE);
            button3.setText(feplList.get(2).item);
            button3.setVisibility(View.VISIBLE);
            button4.setText(feplList.get(3).item);
            button4.setVisibility(View.VISIBLE);
            button5.setText(feplList.get(4).item);
            button5.setVisibility(View.VISIBLE);
            button6.setText(feplList.get(5).item);
            button6.setVisibility(View.VISIBLE);
            button7.setText(feplList.get(6).item);
            button7.setVisibility(View.VISIBLE);
            button8.setText(feplList.get(7).item);
            button8.setVisibility(View.VISIBLE);
            button9.setText(feplList.get(8).item);
            button9.setVisibility(View.VISIBLE);
            button10.setVisibility(View.GONE);
        }
        else if(fepl_count == 10)
        {
            button1.setText(feplList.get(0).item);
            button1.setVisibility(View.VISIBLE);
            button2.setText(feplList.get(1).item);
            button2.setVisibility(View.VISIBLE);
            button3.setText(feplList.get(2).item);
            button3.setVisibility(View.VISIBLE);
            button4.setText(feplList.get(3).item);
            button4.setVisibility(View.VISIBLE);
            button5.setText(feplList.get(4).item);
            button5.setVisibility(View.VISIBLE);
            button6.setText(feplList.get(5).item);
            button6.setVisibility(View.VISIBLE);
            button7.setText(feplList.get(6).item);
            button7.setVisibility(View.VISIBLE);
            button8.setText(feplList.get(7).item);
            button8.setVisibility(View.VISIBLE);
            button9.setText(feplList.get(8).item);
            button9.setVisibility(View.VISIBLE);
            button10.setText(feplList.get(9).item);
            button10.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The offline visit lives in ROOT_SD/Quadetix_temp_in/<offline_iod_id>. Home is opened whether
     * or not deletion succeeds; a failure is only logged.
     */
    private void cancel_offline(String offline_iod_id) {
        // The folder is deleted only if it is a directory. A missing folder goes straight home.
        File dir_delete = new File(ROOT_SD + "/Quadetix_temp_in/"+offline_iod_id);
        try {
            if (dir_delete.isDirectory()) {
                FileUtils.deleteDirectory(dir_delete);
            }

            //Back to Home
            BACK_TO_HOME();

        } catch (Exception e) {
            Log.d(TAG,""+e);
            //Back to Home
            BACK_TO_HOME();
        }
    }

    /**
     * Opens the home screen as the start of a fresh task and finishes this one.
     */
    private void BACK_TO_HOME() {
        Intent intent = new Intent(Form.this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // setFlags replaces the flag added on the line before, so the intent carries only NEW_TASK
        // and CLEAR_TASK, which clears the existing task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }
    /**
     * Asks the server how many form steps a place has. The reply's lock value colours the next
     * button, and a count of 0 sends the user to the cancel screen.
     */
    private void count_form_event_place() {
        SweetAlertDialog pDialog = new SweetAlertDialog(Form.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("โหลดข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();
        RetrofitManager retrofitManager = new RetrofitManager(Form.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.count_form_event_place(place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // Both values must be JSON integers for these casts; a JSONException
                            // shows its message in a dialog.
                            count_place = (int) jsonObject.get("count_place");
                            lock = (int) jsonObject.get("lock");

                            if (lock == 0) {
                                btn_next.setBackgroundColor(ContextCompat.getColor(Form.this,R.color.colorGreen));
                            } else if (lock == 1) {
                                btn_next.setBackgroundColor(ContextCompat.getColor(Form.this,R.color.grey_10));
                            }

                            // A place without steps cannot be filled, so the cancel screen opens
                            // and this one finishes.
                            if(count_place==0){
                                Intent intent = new Intent(Form.this, PlaceCancel.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                finish();
                                return;
                            }
                        } catch (JSONException err) {
                            final SweetAlertDialog pDialog = new SweetAlertDialog(Form.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(""+err)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            pDialog.dismiss();
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();
                        }
                    } else {
                        final SweetAlertDialog pDialog = new SweetAlertDialog(Form.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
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
            }

            public void onFailure(Call<String> call, Throwable t) {
                new SweetAlertDialog(Form.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog.dismiss();
            }
        });
    }


    /**
     * Copies a file's whole content to destFile, creating missing parent folders and the
     * destination first. An existing destination is overwritten from position 0.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        if(!destFile.getParentFile().exists())
            destFile.getParentFile().mkdirs();

        if(!destFile.exists()) {
            destFile.createNewFile();
        }

        FileChannel source = null;
        FileChannel destination = null;

        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();

            // transferFrom copies source.size() bytes starting at destination position 0, in a
            // single call.
            destination.transferFrom(source, 0, source.size());
        }
        finally {
            if(source != null) {
                source.close();
            }
            if(destination != null) {
                destination.close();
            }
        }
    }

    /**
     * Copies a file into the destination folder under its own name, then deletes the source. The
     * source must be a file, because opening a directory as an input stream throws.
     */
    public static void moveFile(File srcFileOrDirectory, File desFileOrDirectory) throws IOException{
        File newFile = new File(desFileOrDirectory,srcFileOrDirectory.getName());
        try (FileChannel outputChannel = new FileOutputStream(newFile).getChannel();
             FileChannel inputChannel = new FileInputStream(srcFileOrDirectory).getChannel()) {
            inputChannel.transferTo(0, inputChannel.size(), outputChannel);
            inputChannel.close();
            // The source is deleted only after the transfer returns without an exception.
            deleteRecursive(srcFileOrDirectory);
        }
    }

    /**
     * Deletes a file, or a folder with its contents depth first, so each folder is empty when its
     * own delete runs.
     */
    private static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : Objects.requireNonNull(fileOrDirectory.listFiles()))
                deleteRecursive(child);
        // A failed delete is not reported; the boolean result is ignored.
        fileOrDirectory.delete();
    }


    /**
     * Ends the visit. An online visit writes a cancel record through create_txt_data; an offline
     * visit deletes its temporary folder and goes home.
     */
    private void cancel() {
        new CRUD_txt(Form.this);
        String offline_iod_id = prefs.getString("offline_iod_id", "");

        // Preferences are read here rather than the field, so an offline id stored after
        // getSession still counts.
        if (offline_iod_id.equals("")) {
            new CRUD_txt(Form.this).create_txt_data("98"); //สร้าง CANCEL = 98
        } else {
            cancel_offline(offline_iod_id);
        }
    }

    /**
     * Marks the visit cancelled on the server with iod_id, then opens the photo-cancel screen or
     * goes home depending on the reply.
     */
    private void cancel_server() {
        SweetAlertDialog pDialog = new SweetAlertDialog(Form.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังยกเลิก...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(Form.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);


        Call<String> call = api.update_cancel(iod_id);
        call.enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // success must be a JSON number: 1 opens the photo-cancel screen and 0
                            // goes home. Any other value, including the string "1", takes neither
                            // branch and leaves the user here.
                            if ( jsonObject.get("success").equals(1) ) {
                                Intent intent = new Intent(Form.this, PhotoCancel.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            } else if(jsonObject.get("success").equals(0)){
                                BACK_TO_HOME();
                            }

                        } catch (JSONException err) {
                            final SweetAlertDialog pDialog = new SweetAlertDialog(Form.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(""+err)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            pDialog.dismiss();
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();
                        }
                    } else {
                        final SweetAlertDialog pDialog = new SweetAlertDialog(Form.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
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
            }

            // If the server cannot be reached, the user is still sent home.
            public void onFailure(Call<String> call, Throwable t) {
                pDialog.dismiss();
                BACK_TO_HOME();
            }
        });
    }

    /**
     * Appends recognised speech to the type 1 field and puts the cursor at the end, so "AB" plus
     * "12" gives "AB12" with the cursor at 4.
     */
    private void resetText_type1(String resetText) {
        EditText editTxt1 = findViewById(R.id.edittext_address);

        String oldText = editTxt1.getText().toString();
        edittext_address.setText(oldText + resetText);
        edittext_address.setSelection(editTxt1.getText().toString().length());
    }

    /**
     * Appends recognised speech to the type 5 number field and puts the cursor at the end, as in
     * the type 1 version.
     */
    private void resetText_type5(String resetText) {
        EditText editTxt5 = findViewById(R.id.edittext_number);

        String oldText = editTxt5.getText().toString();
        edittext_number.setText(oldText + resetText);
        edittext_number.setSelection(editTxt5.getText().toString().length());
    }

    /**
     * Downloads the department data for the stored place_id and writes it to the department file.
     * If the file then exists, update_database runs. Every failure only shows an error dialog.
     */
    private void load_config_department() {
        String place_id = prefs.getString("place_id", "");
        SweetAlertDialog pDialog = new SweetAlertDialog(Form.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังดาวน์โหลดข้อมูลแผนก");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        new CRUD_txt(getApplicationContext());
        RetrofitManager retrofitManager = new RetrofitManager(getApplicationContext());
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.load_department(place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                                CRUD_txt crud_txt = new CRUD_txt(Form.this);
                                // The reply is parsed first, so only valid JSON is written; it is
                                // then checked on disk before the database update.
                                crud_txt.create_file_department("" + jsonObject);
                                boolean check_file = crud_txt.check_file_department();

                                if (check_file) {
                                    update_database();
                                } else {
                                    new SweetAlertDialog(Form.this, SweetAlertDialog.ERROR_TYPE)
                                            .setTitleText("ข้อผิดพลาด")
                                            .setContentText("สร้างไฟล์ข้อมูลแผนกไม่สำเร็จ")
                                            .show();
                                }

                        } catch (JSONException err) {
                            new SweetAlertDialog(Form.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("ข้อผิดพลาด")
                                    .setContentText("err " + err)
                                    .show();
                        }
                    } else {
                        new SweetAlertDialog(Form.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("ข้อผิดพลาด")
                                .setContentText("response.body() is null")
                                .show();
                    }
                } else {
                    new SweetAlertDialog(Form.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("response not successful")
                            .show();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pDialog.dismiss();
                new SweetAlertDialog(Form.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
            }
        });
    }

    /**
     * Asks the server to refresh the form data for this user and device. On success a dialog shows
     * the server's text, and its confirm button cancels the visit, ending the current form.
     */
    private void update_database() {
        String user_id = prefs.getString("user_id", "");
        AndroidInfo a = new AndroidInfo(this);
        String android_id = a.getAndroidId();

        SweetAlertDialog pDialog = new SweetAlertDialog(Form.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังอัพเดตฐานข้อมูล");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        new CRUD_txt(getApplicationContext());
        RetrofitManager retrofitManager = new RetrofitManager(getApplicationContext());
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.update_fill_update_form(user_id, android_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // Unlike cancel_server, success here must be the string "1"; a numeric
                            // 1 counts as failure.
                            if (jsonObject.get("success").equals("1")) {
                                String text = "" + jsonObject.get("text");

                                final SweetAlertDialog successDialog = new SweetAlertDialog(Form.this, SweetAlertDialog.SUCCESS_TYPE);
                                successDialog.setTitleText("แจ้งให้ทราบ")
                                        .setContentText(text)
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                //Cancel
                                                cancel();

                                                successDialog.dismiss();
                                            }
                                        })
                                        .setCancelable(false);
                                successDialog.show();
                            } else {
                                // opt returns null when text is missing, which shows up as the
                                // text "null" in the dialog.
                                String text = "" + jsonObject.opt("text");
                                new SweetAlertDialog(Form.this, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("ข้อผิดพลาด")
                                        .setContentText(text)
                                        .show();
                            }
                        } catch (JSONException err) {
                            new SweetAlertDialog(Form.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("ข้อผิดพลาด")
                                    .setContentText("err " + err)
                                    .show();
                        }
                    } else {
                        new SweetAlertDialog(Form.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("ข้อผิดพลาด")
                                .setContentText("response.body() is null")
                                .show();
                    }
                } else {
                    new SweetAlertDialog(Form.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("response not successful")
                            .show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pDialog.dismiss();
                new SweetAlertDialog(Form.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
            }
        });
    }
}
