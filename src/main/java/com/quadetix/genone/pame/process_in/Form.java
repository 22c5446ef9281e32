package com.quadetix.genone.pame.process_in;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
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

/**
 * Multi-step form screen. Each step shows the form_typeN layout matching its type, and the current
 * step number is kept in form and in prefs under "form".
 */
public class Form extends AppCompatActivity {
    private SpeechRecognizer speechRecognizer;
    String TAG = "Place1";
    int REQ_CODE_SPEECH_INPUT = 11;
    TextView header_type1, header_type2, header_type4, header_type5, header_type6, header_type7, header_type8, header_type9;
    TextView lock_type1, lock_type2, lock_type3, lock_type4, lock_type5, lock_type6, lock_type7, lock_type8, lock_type9;
    LinearLayout form_type1, form_type2, form_type4, form_type5, form_type7, form_type8, form_type9;
    ScrollView form_type6;
    ScrollView scroll;
    RelativeLayout btn_next;
    ImageView imgNavigateBefore, btn_voice_type1, btn_stop_type1, preview_type1, btn_voice_type5, btn_stop_type5, preview_type5;
    TextView textNavigateBefore, text_prepare_type1, text_prepare_type5;
    View linearLayout;
    GridView listView;

    CarBrandAdapter carBrandAdapter;
    ArrayList<CarBrandModel> dataModels_z_car_brand;

    EditText edittext_address, edittext_number, edit_car_no, edit_car_color;
    AutoCompleteTextView edit_company, edit_department, edit_province;
    LinearLayout layout_dropwdown_department, layout_voice_type1, layout_voice_type5;
    Button button1, button2, button3, button4, button5, button6, button7, button10, button9, button8, btn_skip_type4, btn_no_car_no, btn_skip_type6;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    protected BackgroundApp mMyApp;
    /**
     * Static, so the current step number is shared by every instance of this screen in the
     * process. It is also reloaded from prefs on each build.
     */
    static int form;
    int form_count;
    String item = "";
    int arrayPosition;

    String ROOT_SD;
    String PATH_QUADETIX_CARPARK;
    private File file;

    Boolean isTakePhoto = false;

    RelativeLayout layout_home;

    //Service
    String iod_id;
    String process;
    String in_datetime;
    String place_id;
    String print;
    private String offline_iod_id;

    String text_item;
    int dd_id_type = 0;
    ArrayList<FeplModel> feplList;
    ArrayList<FormModel> formList;

    int lock = 0;
    Runnable runnable;
    int count_place;
    String place_name;
    private KeyListener originalKeyListener;
    private KeyListener originalKeyListener2;

    List<String> itemList = new ArrayList<>();
    List<String> orderList = new ArrayList<>();
    List<String> fepl_idList = new ArrayList<>();

    List<String> itemList_type5 = new ArrayList<>();
    List<String> fepl_idList_type5 = new ArrayList<>();

    List<String> itemList_2 = new ArrayList<>();
    List<String> orderList_2 = new ArrayList<>();
    List<String> fepl_idList_2 = new ArrayList<>();
    List<String> dd_id_type_2 = new ArrayList<>();
    List<String> headerList_2 = new ArrayList<>();
    List<String> typeList_2 = new ArrayList<>();

    List<String> itemList8_2 = new ArrayList<>();
    List<String> orderList8_2 = new ArrayList<>();
    List<String> fepl_idList8_2 = new ArrayList<>();

    //json_form
    String json_form;
    int form_event_place_list_count = 0;
    ArrayAdapter<String> adapter;
    ArrayAdapter<String> adapter5;

    ArrayAdapter<String> adapter8_1;
    ArrayAdapter<String> adapter8_2;
    String item8_1 = "";
    String item8_2 = "";


    Handler handler = new Handler();
    /**
     * Interval in milliseconds (4000 = 4 s) for work posted on handler.
     */
    int delay = 4000;

    int found_type_8 = 0;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Storage paths are resolved before the screen is built.
        CRUD_txt crudTxt = new CRUD_txt(this);
        ROOT_SD = crudTxt.getRoot_sd();
        PATH_QUADETIX_CARPARK = crudTxt.getPath_Quadetix_carpark();

        // The screen is built here once per creation; onResume adds nothing, so returning to this
        // activity does not rebuild it.
        do_onresume();
    }

    private void do_onresume() {
        Resolution r = new Resolution();
        int layout = r.get_layout(Form.this);

        r.getWidth();

        r.getHeight();

        // get_layout is expected to return 1 or 0. Each value picks its own layout file and locks
        // the orientation to match, so both layouts must define every id used in init_ui.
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

        // The "formuploadimage" extra acts as a flag. When present, the six parallel lists are
        // replaced by the ones carried in the Intent, and any list key missing from it becomes
        // null.
        if (getIntent().getStringExtra("formuploadimage") != null) {
            itemList_2 = getIntent().getStringArrayListExtra("itemList_2");
            fepl_idList_2 = getIntent().getStringArrayListExtra("fepl_idList_2");
            dd_id_type_2 = getIntent().getStringArrayListExtra("dd_id_type_2");
            orderList_2 = getIntent().getStringArrayListExtra("orderList_2");
            headerList_2 = getIntent().getStringArrayListExtra("headerList_2");
            typeList_2 = getIntent().getStringArrayListExtra("typeList_2");
        }

        // Keeps the soft keyboard closed when the screen opens, even though text fields are
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Map<String, ?> allEntries = prefs.getAll();

        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            Log.d("PAME555", entry.getKey() + ": " + entry.getValue().toString());
        }
        // getSession reads the same key with the same default again, so both reads agree unless
        // prefs change in between.
        form = prefs.getInt("form", 1);
        Log.d("PAME555", "249 form = " + form);
        // Static, so the value set here is seen by every instance of this screen.
        x = 1;
        getSession();

        layout_home.setVisibility(View.VISIBLE);
        CRUD_txt crud_txt = new CRUD_txt(Form.this);
        json_form = crud_txt.read_config();
        // With an empty config, only a toast is shown and none of the steps below run, so the
        // screen has no bound views and no click handlers.
        if (json_form.equals("") || json_form == "") {
            Toast.makeText(Form.this, "json_form == ว่าง", Toast.LENGTH_SHORT).show();
        } else {
            // Order matters: init_ui binds the views that load_form and click_ui use, so moving it
            // later leaves those fields null.
            init_ui();
            load_form();
            click_ui();
        }
    }

    static int x;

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
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty argument leaves the current item as the step's answer.
                next("");
            }
        });
        // Clearing item first makes the skipped step record an empty answer rather than whatever
        // was typed or picked before.
        btn_skip_type4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item = "";
                next("");
            }
        });
        // Same as the type 4 skip: the step is passed with an empty answer.
        btn_skip_type6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item = "";
                next("");
            }
        });
        // The fixed text is both stored in item and passed to next, so this step's answer is that
        // text, not what is in edit_car_no.
        btn_no_car_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item = "ไม่มีทะเบียน";
                next("ไม่มีทะเบียน");
            }
        });


        // Type 1 launches the system recognizer as an activity and gets its answer through
        // onActivityResult.
        btn_voice_type1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                promptSpeechInput();
            }
        });
        // Stopping returns the step to its idle look: voice button shown, preview, stop button and
        // prompt hidden.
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
        // Type 5 listens in place through speechRecognizer instead of opening the recognizer
        // activity.
        btn_voice_type5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preview_type5.setVisibility(View.VISIBLE);
                btn_voice_type5.setVisibility(View.GONE);
                btn_stop_type5.setVisibility(View.VISIBLE);
                text_prepare_type5.setVisibility(View.VISIBLE);

                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
                // Recognition is requested in Thai for this step.
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "th-TH");
                speechRecognizer.startListening(intent);
            }
        });
        // Same idle reset as for type 1, then listening stops.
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
     * Loads the session fields from default prefs. Missing string keys become "" and a missing
     * step becomes 1.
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

        // When the config comes back empty, it is read once more and the result is written to
        // prefs under "json_form", even if it is still empty.
        if (json_form.equals("") || json_form == "") {
            json_form = crud_txt.read_config();
            Log.d("json_form", json_form);
            editor.putString("json_form", json_form);
            editor.commit();
        }

        place_name = prefs.getString("place_name", "");
        offline_iod_id = prefs.getString("offline_iod_id", "");
        Log.d(TAG, "iod_id " + iod_id);
        Log.d(TAG, "offline_iod_id " + offline_iod_id);
    }

    private void promptSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "th-TH");
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt));
        // Throws ActivityNotFoundException when no installed app handles ACTION_RECOGNIZE_SPEECH.
        // The dialog below then offers the store page for the search app.
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);

        } catch (ActivityNotFoundException e) {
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
            // Neither back nor an outside touch closes the dialog, so the confirm button, which
            // also opens the store, is the only way out.
            pDialog2.setCanceledOnTouchOutside(false);
            pDialog2.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // This literal must stay equal to REQ_CODE_SPEECH_INPUT, which promptSpeechInput
            // passes to startActivityForResult; if only the field changes, results are silently
            // dropped.
            case 11:
                if (resultCode == RESULT_OK && null != data) {
                    // form is 1-based, so entry form - 1 describes the step on screen. Its type
                    // decides which field the recognized text goes into; types other than "1" and
                    // "5" ignore the result.
                    String type = formList.get(form - 1).type;
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if (type.equals("1")) {
                        // EXTRA_RESULTS is ordered by recognizer confidence, so index 0 is the
                        // best match.
                        resetText_type1(result.get(0));
                    } else if (type.equals("5")) {
                        resetText_type5(result.get(0));
                    }
                }
                break;
        }
    }

    /**
     * Binds every step's layout. Only form_type6 is a ScrollView; the rest are LinearLayouts. All
     * steps are bound even though one is shown at a time.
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

        linearLayout = (View) findViewById(R.id.info);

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

        edit_province = (AutoCompleteTextView) findViewById(R.id.edit_province);
        edit_department = (AutoCompleteTextView) findViewById(R.id.edit_department);
        edit_car_no = (EditText) findViewById(R.id.edit_car_no);
        edit_car_color = (EditText) findViewById(R.id.edit_car_color);

    }

}
