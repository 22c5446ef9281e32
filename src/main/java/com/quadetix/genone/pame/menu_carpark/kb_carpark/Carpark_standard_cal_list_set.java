/*
 * Screen that reads one saved standard calculation record from a server, shows it in a form, and
 * sends it back as an insert, update or delete. Its keys come from default shared preferences:
 * fepl_id, fepro_id, fepl_item, name, cal_type and place_id. onCreate binds the views, picks the
 * visible sections from cal_type, then calls load_carpark_standard_cal. That load fills the form
 * and stores csc_id, which the update and delete calls later send. Each request shows a progress
 * dialog and reads a JSON reply whose "success" field decides between a success dialog and an
 * error dialog. The on/off switches and radio buttons are mirrored into String fields that go out
 * with the request.
 */
package com.quadetix.genone.pame.menu_carpark.kb_carpark;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.ApiInterface;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;
import com.quadetix.genone.pame.RetrofitManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Fields are the single shared state between onCreate, the four request methods and their
 * asynchronous callbacks. Every callback writes into these views, so the activity must stay alive
 * until a reply arrives.
 */
public class Carpark_standard_cal_list_set extends AppCompatActivity {
    /**
     * r1 and r2 choose sum_pay_type: a click on r1 stores "0" and a click on r2 stores "1".
     * Loading a row checks r1 for "0" and r2 for "1".
     */
    RadioButton r1, r2;
    /**
     * edit_h1 to edit_h25 are filled from the keys hour1 to hour25 on load. They are sent as h1 to
     * h25 in the same order on insert and update, whether or not their section is visible.
     */
    EditText edit_h1, edit_h2, edit_h3, edit_h4, edit_h5, edit_h6, edit_h7, edit_h8, edit_h9, edit_h10, edit_h11, edit_h12;
    EditText edit_h13, edit_h14, edit_h15, edit_h16, edit_h17, edit_h18, edit_h19, edit_h20, edit_h21, edit_h22, edit_h23, edit_h24, edit_h25;
    EditText edit_pay_sum, edit_cal_type_name;
    /**
     * edit_delay1 to edit_delay25 pair with the reply keys delay_hour1 to delay_hour25 and with
     * the delay1 to delay25 request arguments, index for index.
     */
    EditText edit_delay1, edit_delay2, edit_delay3, edit_delay4, edit_delay5, edit_delay6, edit_delay7, edit_delay8, edit_delay9, edit_delay10;
    EditText edit_delay11, edit_delay12, edit_delay13, edit_delay14, edit_delay15, edit_delay16, edit_delay17, edit_delay18, edit_delay19, edit_delay20;
    EditText edit_delay21, edit_delay22, edit_delay23, edit_delay24, edit_delay25;

    /**
     * btn_confirm runs the insert, btn_edit runs the update and btn_cancel runs the delete. The
     * layout's nav_bottom1 and nav_bottom2 groups are switched on load depending on whether a row
     * exists.
     */
    RelativeLayout btn_confirm, btn_cancel, btn_edit;
    /**
     * layout_cal0 is shown only for cal_type "0" and layout_cal for every other type.
     * layout_show_on_off is shown only for types "3", "4" and "5".
     */
    LinearLayout layout_cal, layout_cal0, nav_bottom1, nav_bottom2, layout_show_on_off;
    /**
     * These switches are read through click listeners, not by polling isChecked at send time.
     * Setting them in code on load does not fire those listeners, so load assigns the matching
     * String fields itself.
     */
    SwitchCompat switch_h25, switch_on_off, switch_sum_pay_on_off;
    TextView text_header;

    /**
     * Default shared preferences supply every key this screen works with. A missing key reads as
     * the empty string, except place_id in the delete path.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * place_id is read again from preferences right before each insert, update and delete.
     * hour25_on_off holds "1" or "0" and stays null until a loaded row or a switch click sets it.
     */
    String place_id, fepl_item, fepl_id, fepro_id, cal_type, hour25_on_off, name;
    /**
     * These mirror the form for sending. cal_type_on_off and sum_pay_on_off are "1" or "0" once
     * set. cal_type_name and sum_pay_money are copied from their EditTexts just before each insert
     * or update. sum_pay_type starts at "0" in onCreate.
     */
    String cal_type_on_off, cal_type_name, sum_pay_on_off, sum_pay_money, sum_pay_type;
    /**
     * csc_id is set only when load finds a row; it is the key that update and delete send to the
     * server. Before a row is loaded it is null.
     */
    String csc_id;

    /**
     * Order matters here: all views are bound and the section visibility chosen from cal_type
     * before load_carpark_standard_cal runs. The load callback writes straight into those views
     * and relies on cal_type being known.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpark_standard_cal_list_set);

        // Only get_layout's result is used: 1 forces landscape, 0 forces portrait, and any other
        // value leaves the orientation as the manifest or system sets it.
        Resolution resolution = new Resolution();
        resolution.getWidth();
        resolution.getHeight();
        int size_lay = resolution.get_layout(this);
        if (size_lay == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (size_lay == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The back arrow image and the back text both route to onBackPressed, so both behave like
        // the system back key.
        ImageView imgBack = (ImageView) findViewById(R.id.img_navigate_before);
        imgBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView txtBack = (TextView) findViewById(R.id.text_navigate_before);
        txtBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        layout_show_on_off = (LinearLayout) findViewById(R.id.layout_show_on_off);
        layout_cal = (LinearLayout) findViewById(R.id.layout_cal);
        layout_cal0 = (LinearLayout) findViewById(R.id.layout_cal0);
        nav_bottom1 = (LinearLayout) findViewById(R.id.nav_bottom1);
        nav_bottom2 = (LinearLayout) findViewById(R.id.nav_bottom2);
        text_header = (TextView) findViewById(R.id.text_header);

        btn_confirm = (RelativeLayout) findViewById(R.id.btn_confirm);
        btn_cancel = (RelativeLayout) findViewById(R.id.btn_cancel);
        btn_edit = (RelativeLayout) findViewById(R.id.btn_edit);

        // The delay fields are bound one by one; each id must exist in
        // activity_carpark_standard_cal_list_set or findViewById returns null and the later
        // getText calls fail.
        edit_delay1 = (EditText) findViewById(R.id.edit_delay1);
        edit_delay2 = (EditText) findViewById(R.id.edit_delay2);
        edit_delay3 = (EditText) findViewById(R.id.edit_delay3);
        edit_delay4 = (EditText) findViewById(R.id.edit_delay4);
        edit_delay5 = (EditText) findViewById(R.id.edit_delay5);
        edit_delay6 = (EditText) findViewById(R.id.edit_delay6);
        edit_delay7 = (EditText) findViewById(R.id.edit_delay7);
        edit_delay8 = (EditText) findViewById(R.id.edit_delay8);
        edit_delay9 = (EditText) findViewById(R.id.edit_delay9);
        edit_delay10 = (EditText) findViewById(R.id.edit_delay10);
        edit_delay11 = (EditText) findViewById(R.id.edit_delay11);
        edit_delay12 = (EditText) findViewById(R.id.edit_delay12);
        edit_delay13 = (EditText) findViewById(R.id.edit_delay13);
        edit_delay14 = (EditText) findViewById(R.id.edit_delay14);
        edit_delay15 = (EditText) findViewById(R.id.edit_delay15);
        edit_delay16 = (EditText) findViewById(R.id.edit_delay16);
        edit_delay17 = (EditText) findViewById(R.id.edit_delay17);
        edit_delay18 = (EditText) findViewById(R.id.edit_delay18);
        edit_delay19 = (EditText) findViewById(R.id.edit_delay19);
        edit_delay20 = (EditText) findViewById(R.id.edit_delay20);
        edit_delay21 = (EditText) findViewById(R.id.edit_delay21);
        edit_delay22 = (EditText) findViewById(R.id.edit_delay22);
        edit_delay23 = (EditText) findViewById(R.id.edit_delay23);
        edit_delay24 = (EditText) findViewById(R.id.edit_delay24);
        edit_delay25 = (EditText) findViewById(R.id.edit_delay25);

        edit_h1 = (EditText) findViewById(R.id.edit_h1);
        edit_h2 = (EditText) findViewById(R.id.edit_h2);
        edit_h3 = (EditText) findViewById(R.id.edit_h3);
        edit_h4 = (EditText) findViewById(R.id.edit_h4);
        edit_h5 = (EditText) findViewById(R.id.edit_h5);
        edit_h6 = (EditText) findViewById(R.id.edit_h6);
        edit_h7 = (EditText) findViewById(R.id.edit_h7);
        edit_h8 = (EditText) findViewById(R.id.edit_h8);
        edit_h9 = (EditText) findViewById(R.id.edit_h9);
        edit_h10 = (EditText) findViewById(R.id.edit_h10);
        edit_h11 = (EditText) findViewById(R.id.edit_h11);
        edit_h12 = (EditText) findViewById(R.id.edit_h12);
        edit_h13 = (EditText) findViewById(R.id.edit_h13);
        edit_h14 = (EditText) findViewById(R.id.edit_h14);
        edit_h15 = (EditText) findViewById(R.id.edit_h15);
        edit_h16 = (EditText) findViewById(R.id.edit_h16);
        edit_h17 = (EditText) findViewById(R.id.edit_h17);
        edit_h18 = (EditText) findViewById(R.id.edit_h18);
        edit_h19 = (EditText) findViewById(R.id.edit_h19);
        edit_h20 = (EditText) findViewById(R.id.edit_h20);
        edit_h21 = (EditText) findViewById(R.id.edit_h21);
        edit_h22 = (EditText) findViewById(R.id.edit_h22);
        edit_h23 = (EditText) findViewById(R.id.edit_h23);
        edit_h24 = (EditText) findViewById(R.id.edit_h24);
        edit_h25 = (EditText) findViewById(R.id.edit_h25);

        switch_h25 = (SwitchCompat) findViewById(R.id.switch_h25);
        switch_on_off = (SwitchCompat) findViewById(R.id.switch_on_off);
        edit_cal_type_name = (EditText) findViewById(R.id.edit_cal_type_name);
        switch_sum_pay_on_off = (SwitchCompat) findViewById(R.id.switch_sum_pay_on_off);
        // r1 is checked and sum_pay_type set to "0" together, so an insert with no click on either
        // radio button still sends a type that matches what the screen shows.
        r1 = (RadioButton) findViewById(R.id.r1);
        r1.setChecked(true);
        r2 = (RadioButton) findViewById(R.id.r2);
        r2.setChecked(false);
        sum_pay_type = "0";
        edit_pay_sum = (EditText) findViewById(R.id.edit_pay_sum);

        // Reading uses "" as the default. For example, if cal_type was never stored, it is "",
        // which selects the non-zero layout, hides the on/off block, and skips both validation
        // branches on confirm and edit.
        prefs = PreferenceManager.getDefaultSharedPreferences(Carpark_standard_cal_list_set.this);
        editor = prefs.edit();
        fepl_item = prefs.getString("fepl_item", "");
        fepl_id = prefs.getString("fepl_id", "");
        fepro_id = prefs.getString("fepro_id", "");
        cal_type = prefs.getString("cal_type", "");
        name = prefs.getString("name", "");

        // The header joins fepl_item and name with " : ". With both keys missing it shows just the
        // separator.
        text_header.setText(fepl_item + " : " + name);

        // cal_type is compared as a String. "0" selects the pay-sum section; any other value,
        // including "", selects the hourly section.
        if (cal_type.equals("0")) {
            layout_cal.setVisibility(View.GONE);
            layout_cal0.setVisibility(View.VISIBLE);
        } else {
            layout_cal.setVisibility(View.VISIBLE);
            layout_cal0.setVisibility(View.GONE);

            // Example: cal_type "4" shows layout_cal and layout_show_on_off. Load then reads
            // cal_type4_on_off and cal_type4_name, and confirm requires a non-empty name.
            if (cal_type.equals("3") || cal_type.equals("4") || cal_type.equals("5")) {
                layout_show_on_off.setVisibility(View.VISIBLE);
            } else {
                layout_show_on_off.setVisibility(View.GONE);
            }
        }

        // fepl_id is passed explicitly. load_carpark_standard_cal re-reads cal_type from
        // preferences itself before sending.
        load_carpark_standard_cal(fepl_id);

        // Validation depends on cal_type: type "0" needs an amount, types "3" to "5" need a name,
        // and every other type is sent without checks. A failed check shows a non-cancellable
        // error dialog and sends nothing.
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cal_type.equals("0")) {
                    // The check is an exact comparison with the empty string, so a field holding
                    // only spaces passes and is sent as typed.
                    if (edit_pay_sum.getText().toString().equals("")) {
                        SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_cal_list_set.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("กรุณาระบุจำนวนเงิน")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        pDialog.dismiss();
                                    }
                                })
                                .setCancelable(false);
                        pDialog.show();
                    } else {
                        // Insert takes fepl_id, fepl_item and fepro_id from the fields loaded in
                        // onCreate, not from preferences at click time.
                        insert_carpark_standard_cal(fepl_id, fepl_item, fepro_id);
                    }
                } else if (cal_type.equals("3") || cal_type.equals("4") || cal_type.equals("5")) {
                    if (edit_cal_type_name.getText().toString().equals("")) {
                        SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_cal_list_set.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("กรุณาระบุชื่อวิธีคิดเงิน")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        pDialog.dismiss();
                                    }
                                })
                                .setCancelable(false);
                        pDialog.show();
                    } else {
                        insert_carpark_standard_cal(fepl_id, fepl_item, fepro_id);
                    }
                } else {
                    // Types other than "0", "3", "4" and "5" go straight to the insert with
                    // whatever the fields hold, empty ones included.
                    insert_carpark_standard_cal(fepl_id, fepl_item, fepro_id);
                }

            }
        });

        // The delete starts at once with no confirmation step, using the csc_id stored by the last
        // successful load.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delete_carpark_standard_cal();
            }
        });

        // The same validation runs on edit as on confirm, so both paths refuse an empty amount for
        // type "0" and an empty name for types "3" to "5".
        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (cal_type.equals("0")) {
                    if (edit_pay_sum.getText().toString().equals("")) {
                        SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_cal_list_set.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("กรุณาระบุจำนวนเงิน")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        pDialog.dismiss();
                                    }
                                })
                                .setCancelable(false);
                        pDialog.show();
                    } else {
                        update_carpark_standard_cal();
                    }
                } else if (cal_type.equals("3") || cal_type.equals("4") || cal_type.equals("5")) {
                    if (edit_cal_type_name.getText().toString().equals("")) {
                        SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_cal_list_set.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("กรุณาระบุชื่อวิธีคิดเงิน")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        pDialog.dismiss();
                                    }
                                })
                                .setCancelable(false);
                        pDialog.show();
                    } else {
                        update_carpark_standard_cal();
                    }
                } else {
                    update_carpark_standard_cal();
                }
            }
        });

        // Only a user click updates hour25_on_off. Without a loaded row or a click it stays null
        // when the request is built.
        switch_h25.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (switch_h25.isChecked()) {
                    hour25_on_off = "1";
                } else {
                    hour25_on_off = "0";
                }
            }
        });

        // cal_type_on_off follows the switch only on click. For types without the on/off block the
        // field keeps whatever load or a click left.
        switch_on_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (switch_on_off.isChecked()) {
                    cal_type_on_off = "1";
                } else {
                    cal_type_on_off = "0";
                }
            }
        });

        // sum_pay_on_off is "1" when checked and "0" otherwise, set at click time. Load sets it
        // from sum_pay_on_off in the reply for type "0".
        switch_sum_pay_on_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (switch_sum_pay_on_off.isChecked()) {
                    sum_pay_on_off = "1";
                } else {
                    sum_pay_on_off = "0";
                }
            }
        });

        // Clicking a radio button only records the type; the buttons' checked state is left to the
        // views themselves.
        r1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sum_pay_type = "0";
            }
        });
        r2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sum_pay_type = "1";
            }
        });
    }

    /**
     * Creates a new record from every form field, whichever section is visible, and sends it with
     * the ids. The parameters shadow the fields of the same name but receive the same values from
     * onCreate. On a "success" of "1" the activity closes after the user confirms.
     */
    private void insert_carpark_standard_cal(String fepl_id, String fepl_item, String fepro_id) {
        // The progress dialog is non-cancellable, so the user cannot start a second request until
        // the callback dismisses it.
        SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_cal_list_set.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังบันทึก...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();
        // A new RetrofitManager and Retrofit are created on each call; the returned instance is
        // used only to build ApiInterface below.
        RetrofitManager retrofitManager = new RetrofitManager(Carpark_standard_cal_list_set.this);
        final Retrofit retrofit = retrofitManager.getRetrofit();
        // Values are taken as raw text from the EditTexts, with no trimming or number parsing.
        // Empty fields are sent as empty strings.
        String h1 = edit_h1.getText().toString();
        String h2 = edit_h2.getText().toString();
        String h3 = edit_h3.getText().toString();
        String h4 = edit_h4.getText().toString();
        String h5 = edit_h5.getText().toString();
        String h6 = edit_h6.getText().toString();
        String h7 = edit_h7.getText().toString();
        String h8 = edit_h8.getText().toString();
        String h9 = edit_h9.getText().toString();
        String h10 = edit_h10.getText().toString();
        String h11 = edit_h11.getText().toString();
        String h12 = edit_h12.getText().toString();
        String h13 = edit_h13.getText().toString();
        String h14 = edit_h14.getText().toString();
        String h15 = edit_h15.getText().toString();
        String h16 = edit_h16.getText().toString();
        String h17 = edit_h17.getText().toString();
        String h18 = edit_h18.getText().toString();
        String h19 = edit_h19.getText().toString();
        String h20 = edit_h20.getText().toString();
        String h21 = edit_h21.getText().toString();
        String h22 = edit_h22.getText().toString();
        String h23 = edit_h23.getText().toString();
        String h24 = edit_h24.getText().toString();
        String h25 = edit_h25.getText().toString();
        String delay1 = edit_delay1.getText().toString();
        String delay2 = edit_delay2.getText().toString();
        String delay3 = edit_delay3.getText().toString();
        String delay4 = edit_delay4.getText().toString();
        String delay5 = edit_delay5.getText().toString();
        String delay6 = edit_delay6.getText().toString();
        String delay7 = edit_delay7.getText().toString();
        String delay8 = edit_delay8.getText().toString();
        String delay9 = edit_delay9.getText().toString();
        String delay10 = edit_delay10.getText().toString();
        String delay11 = edit_delay11.getText().toString();
        String delay12 = edit_delay12.getText().toString();
        String delay13 = edit_delay13.getText().toString();
        String delay14 = edit_delay14.getText().toString();
        String delay15 = edit_delay15.getText().toString();
        String delay16 = edit_delay16.getText().toString();
        String delay17 = edit_delay17.getText().toString();
        String delay18 = edit_delay18.getText().toString();
        String delay19 = edit_delay19.getText().toString();
        String delay20 = edit_delay20.getText().toString();
        String delay21 = edit_delay21.getText().toString();
        String delay22 = edit_delay22.getText().toString();
        String delay23 = edit_delay23.getText().toString();
        String delay24 = edit_delay24.getText().toString();
        String delay25 = edit_delay25.getText().toString();
        // sum_pay_money and cal_type_name are copied into fields, unlike the hour and delay
        // values, which stay local to this call.
        sum_pay_money = edit_pay_sum.getText().toString();
        cal_type_name = edit_cal_type_name.getText().toString();
        // cal_type and place_id are re-read from preferences here, so a change to them made
        // elsewhere after onCreate would reach the request.
        cal_type = prefs.getString("cal_type", "");
        place_id = prefs.getString("place_id", "");

        ApiInterface api = retrofit.create(ApiInterface.class);
        // The arguments are positional and must match ApiInterface.insert_carpark_standard_cal
        // exactly. Here fepro_id comes before fepl_item. The update call orders fields
        // differently, with fepl_id and fepro_id after cal_type_name.
        Call<String> call = api.insert_carpark_standard_cal(fepl_id, fepro_id, fepl_item, h1, h2, h3, h4, h5, h6, h7, h8, h9, h10,
                h11, h12, h13, h14, h15, h16, h17, h18, h19, h20, h21, h22, h23, h24, h25, hour25_on_off, cal_type, cal_type_on_off,
                cal_type_name, sum_pay_on_off, sum_pay_money, sum_pay_type, delay1, delay2, delay3, delay4, delay5, delay6, delay7, delay8, delay9, delay10,
                delay11, delay12, delay13, delay14, delay15, delay16, delay17, delay18, delay19, delay20, delay21, delay22, delay23, delay24, delay25, place_id);
        // Retrofit on Android delivers these callbacks on the main thread, which is why they can
        // touch views and dialogs directly.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The progress dialog is closed first on every response path. A response that is
                // not successful then shows the server error.
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    // A successful HTTP status with a null body is reported as an empty response
                    // and leaves the screen open.
                    if (response.body() != null) {
                        try {
                            JSONObject jsonRESULTS = new JSONObject(response.body());
                            // get plus "" turns any JSON value into text. For example,
                            // {"success":1} and {"success":"1"} both give "1", while true gives
                            // "true" and counts as failure. A missing key throws JSONException and
                            // lands in the catch below.
                            String success = jsonRESULTS.get("success") + "";
                            if (success.equals("1")) {
                                // The success dialog cannot be dismissed by touching outside or by
                                // back. Its confirm button is the only way out, and it closes the
                                // activity.
                                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Carpark_standard_cal_list_set.this, SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText("บันทึกสำเร็จ")
                                        .setConfirmText("ตกลง")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismiss();
                                                finish();
                                            }
                                        });
                                sweetAlertDialog.setCanceledOnTouchOutside(false);
                                sweetAlertDialog.setCancelable(false);
                                sweetAlertDialog.show();
                            } else {
                                // This local pDialog shadows the progress dialog, so the dismiss
                                // in its listener closes this error dialog. A missing "text" key
                                // throws JSONException and goes to the catch.
                                SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_cal_list_set.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(jsonRESULTS.get("text") + "")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                                // On insert, a server-reported failure also closes
                                                // the screen after confirmation, unlike the update
                                                // and delete paths, which keep it open.
                                                finish();
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }

                        } catch (JSONException e) {
                            // Malformed JSON or a missing key shows the exception text and keeps
                            // the screen open, so the form can be sent again.
                            SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_cal_list_set.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(e + "\n\n\n")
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
                        SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_cal_list_set.this, SweetAlertDialog.ERROR_TYPE);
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

                } else {
                    // No confirm listener is attached to this dialog, so the activity stays open
                    // and the HTTP status code is the only detail shown.
                    new SweetAlertDialog(Carpark_standard_cal_list_set.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On a network failure the error dialog is shown first and the progress dialog
                // dismissed after it. The form keeps its values for a retry.
                new SweetAlertDialog(Carpark_standard_cal_list_set.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();

                pDialog.dismiss();
            }
        });
    }

    /**
     * Sends the edited form to overwrite the row loaded earlier, identified by csc_id. It reads
     * the same fields as the insert and handles the reply the same way, except that a
     * server-reported failure keeps the screen open.
     */
    private void update_carpark_standard_cal() {
        // The progress dialog blocks repeated taps on edit until the callback dismisses it on
        // every path.
        SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_cal_list_set.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังแก้ไข...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();
        RetrofitManager retrofitManager = new RetrofitManager(Carpark_standard_cal_list_set.this);
        final Retrofit retrofit = retrofitManager.getRetrofit();
        // As in the insert, every hour and delay field is read as raw text regardless of which
        // section cal_type made visible.
        String h1 = edit_h1.getText().toString();
        String h2 = edit_h2.getText().toString();
        String h3 = edit_h3.getText().toString();
        String h4 = edit_h4.getText().toString();
        String h5 = edit_h5.getText().toString();
        String h6 = edit_h6.getText().toString();
        String h7 = edit_h7.getText().toString();
        String h8 = edit_h8.getText().toString();
        String h9 = edit_h9.getText().toString();
        String h10 = edit_h10.getText().toString();
        String h11 = edit_h11.getText().toString();
        String h12 = edit_h12.getText().toString();
        String h13 = edit_h13.getText().toString();
        String h14 = edit_h14.getText().toString();
        String h15 = edit_h15.getText().toString();
        String h16 = edit_h16.getText().toString();
        String h17 = edit_h17.getText().toString();
        String h18 = edit_h18.getText().toString();
        String h19 = edit_h19.getText().toString();
        String h20 = edit_h20.getText().toString();
        String h21 = edit_h21.getText().toString();
        String h22 = edit_h22.getText().toString();
        String h23 = edit_h23.getText().toString();
        String h24 = edit_h24.getText().toString();
        String h25 = edit_h25.getText().toString();
        String delay1 = edit_delay1.getText().toString();
        String delay2 = edit_delay2.getText().toString();
        String delay3 = edit_delay3.getText().toString();
        String delay4 = edit_delay4.getText().toString();
        String delay5 = edit_delay5.getText().toString();
        String delay6 = edit_delay6.getText().toString();
        String delay7 = edit_delay7.getText().toString();
        String delay8 = edit_delay8.getText().toString();
        String delay9 = edit_delay9.getText().toString();
        String delay10 = edit_delay10.getText().toString();
        String delay11 = edit_delay11.getText().toString();
        String delay12 = edit_delay12.getText().toString();
        String delay13 = edit_delay13.getText().toString();
        String delay14 = edit_delay14.getText().toString();
        String delay15 = edit_delay15.getText().toString();
        String delay16 = edit_delay16.getText().toString();
        String delay17 = edit_delay17.getText().toString();
        String delay18 = edit_delay18.getText().toString();
        String delay19 = edit_delay19.getText().toString();
        String delay20 = edit_delay20.getText().toString();
        String delay21 = edit_delay21.getText().toString();
        String delay22 = edit_delay22.getText().toString();
        String delay23 = edit_delay23.getText().toString();
        String delay24 = edit_delay24.getText().toString();
        String delay25 = edit_delay25.getText().toString();
        // The amount and name are copied from the form at send time, replacing any value load put
        // into these fields.
        sum_pay_money = edit_pay_sum.getText().toString();
        cal_type_name = edit_cal_type_name.getText().toString();
        // cal_type is re-read so the request carries the stored type even if the field was changed
        // elsewhere in this activity.
        cal_type = prefs.getString("cal_type", "");
        place_id = prefs.getString("place_id", "");

        ApiInterface api = retrofit.create(ApiInterface.class);
        // csc_id comes first and is null when load found no row. Argument order must match
        // ApiInterface.update_carpark_standard_cal, which differs from the insert signature.
        Call<String> call = api.update_carpark_standard_cal(csc_id, h1, h2, h3, h4, h5, h6, h7, h8, h9, h10,
                h11, h12, h13, h14, h15, h16, h17, h18, h19, h20, h21, h22, h23, h24, h25, hour25_on_off, cal_type, cal_type_on_off,
                cal_type_name, fepl_id, fepro_id, sum_pay_on_off, sum_pay_money, sum_pay_type, delay1, delay2, delay3, delay4, delay5, delay6, delay7, delay8, delay9, delay10,
                delay11, delay12, delay13, delay14, delay15, delay16, delay17, delay18, delay19, delay20, delay21, delay22, delay23, delay24, delay25, place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Dismissing first means every later branch shows its own dialog over a cleared
                // screen.
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonRESULTS = new JSONObject(response.body());
                            String success = jsonRESULTS.get("success") + "";
                            // Only the text "1" counts as success; any other value shows the
                            // server's "text" message.
                            if (success.equals("1")) {
                                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Carpark_standard_cal_list_set.this, SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText("แก้ไขสำเร็จ")
                                        .setConfirmText("ตกลง")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismiss();
                                                finish();
                                            }
                                        });
                                sweetAlertDialog.setCanceledOnTouchOutside(false);
                                sweetAlertDialog.setCancelable(false);
                                sweetAlertDialog.show();
                            } else {
                                // Unlike the insert, confirming this error only closes the dialog,
                                // so the user can correct the form and edit again.
                                SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_cal_list_set.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(jsonRESULTS.get("text") + "")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }

                        } catch (JSONException e) {
                            // A JSONException here covers both unparseable text and a missing
                            // "success" or "text" key.
                            SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_cal_list_set.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(e + "\n\n\n")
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
                        // A null body on a successful status is reported without closing the
                        // screen.
                        SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_cal_list_set.this, SweetAlertDialog.ERROR_TYPE);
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

                } else {
                    // The status code is appended to the message, for example "Server error 500",
                    // and the screen stays open.
                    new SweetAlertDialog(Carpark_standard_cal_list_set.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // The connection error replaces the progress dialog; nothing in the form is
                // changed.
                new SweetAlertDialog(Carpark_standard_cal_list_set.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();

                pDialog.dismiss();
            }
        });
    }

    /**
     * Fetches the record for fepl_id and cal_type and copies the first returned row into the
     * switches, radio buttons and text fields. It stores csc_id for later updates and deletes. An
     * empty list means no record exists yet, and only the button groups change.
     */
    private void load_carpark_standard_cal(String fepl_id) {
        // The loading dialog is non-cancellable, so the form cannot be used until the reply or
        // failure arrives.
        SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_cal_list_set.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("โหลดข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();
        RetrofitManager retrofitManager = new RetrofitManager(Carpark_standard_cal_list_set.this);
        final Retrofit retrofit = retrofitManager.getRetrofit();
        // cal_type is re-read and overwrites the field that onCreate already used for visibility.
        // The callback below branches on this value.
        cal_type = prefs.getString("cal_type", "");

        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.load_carpark_standard_cal(fepl_id, cal_type);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    // The raw body is logged before the null check, so a null body logs as the
                    // text "null".
                    Log.d("standard_cal55", response.body() + "");
                    if (response.body() != null) {
                        try {
                            JSONObject jsonRESULTS = new JSONObject(response.body());
                            String success = jsonRESULTS.get("success") + "";
                            if (success.equals("1")) {
                                // getJSONArray throws JSONException if "carpark_standard_cal" is
                                // missing or not an array, which leads to the generic error
                                // dialog.
                                JSONArray json_carpark_standard_cal = jsonRESULTS.getJSONArray("carpark_standard_cal");
                                // Only element 0 is read, even if the array holds more than one
                                // object.
                                if (json_carpark_standard_cal.length() > 0) {

                                    // getString throws JSONException when a key is missing. Any
                                    // field missing from the row stops the copy part-way and
                                    // leaves earlier fields already filled.
                                    csc_id = json_carpark_standard_cal.getJSONObject(0).getString("csc_id") + "";
                                    hour25_on_off = json_carpark_standard_cal.getJSONObject(0).getString("hour25_on_off") + "";

                                    // Values other than "1" and "0" leave the switch in its
                                    // current state while hour25_on_off still holds the received
                                    // text.
                                    if (hour25_on_off.equals("1")) {
                                        switch_h25.setChecked(true);
                                    } else if (hour25_on_off.equals("0")) {
                                        switch_h25.setChecked(false);
                                    }

                                    // Each type reads its own keys. Type "0" takes the sum_pay_*
                                    // keys; types "3", "4" and "5" take cal_typeN_on_off and
                                    // cal_typeN_name. Any other type reads none of them, so those
                                    // fields keep their earlier values.
                                    if (cal_type.equals("0")) {
                                        sum_pay_on_off = json_carpark_standard_cal.getJSONObject(0).getString("sum_pay_on_off") + "";
                                        sum_pay_money = json_carpark_standard_cal.getJSONObject(0).getString("sum_pay_money") + "";
                                        sum_pay_type = json_carpark_standard_cal.getJSONObject(0).getString("sum_pay_type") + "";
                                    } else if (cal_type.equals("3")) {
                                        cal_type_on_off = json_carpark_standard_cal.getJSONObject(0).getString("cal_type3_on_off") + "";
                                        cal_type_name = json_carpark_standard_cal.getJSONObject(0).getString("cal_type3_name") + "";
                                    } else if (cal_type.equals("4")) {
                                        cal_type_on_off = json_carpark_standard_cal.getJSONObject(0).getString("cal_type4_on_off") + "";
                                        cal_type_name = json_carpark_standard_cal.getJSONObject(0).getString("cal_type4_name") + "";
                                    } else if (cal_type.equals("5")) {
                                        cal_type_on_off = json_carpark_standard_cal.getJSONObject(0).getString("cal_type5_on_off") + "";
                                        cal_type_name = json_carpark_standard_cal.getJSONObject(0).getString("cal_type5_name") + "";
                                    }

                                    // The null checks skip fields this type did not load. For
                                    // example, with type "0" cal_type_name is usually still null
                                    // and the name box is left untouched.
                                    if (cal_type_name != null) {
                                        edit_cal_type_name.setText(cal_type_name);
                                        // setSelection places the cursor after the last character
                                        // so typing continues at the end of the loaded text.
                                        edit_cal_type_name.setSelection(cal_type_name.length());
                                    }
                                    if (cal_type_on_off != null) {
                                        if (cal_type_on_off.equals("1")) {
                                            switch_on_off.setChecked(true);
                                        } else if (cal_type_on_off.equals("0")) {
                                            switch_on_off.setChecked(false);
                                        }
                                    }
                                    // The amount is shown as received, with no number formatting;
                                    // the cursor goes to its end.
                                    if (sum_pay_money != null) {
                                        edit_pay_sum.setText(sum_pay_money);
                                        edit_pay_sum.setSelection(sum_pay_money.length());
                                    }
                                    if (sum_pay_on_off != null) {
                                        if (sum_pay_on_off.equals("1")) {
                                            switch_sum_pay_on_off.setChecked(true);
                                        } else if (sum_pay_on_off.equals("0")) {
                                            switch_sum_pay_on_off.setChecked(false);
                                        }
                                    }
                                    // sum_pay_type "0" checks r1 and "1" checks r2; any other
                                    // value leaves both as onCreate set them.
                                    if (sum_pay_type != null) {
                                        if (sum_pay_type.equals("0")) {
                                            r1.setChecked(true);
                                        } else if (sum_pay_type.equals("1")) {
                                            r2.setChecked(true);
                                        }
                                    }

                                    // All 25 delay values are copied for every cal_type, even when
                                    // their section is hidden, so a later update sends them back
                                    // unchanged.
                                    edit_delay1.setText(json_carpark_standard_cal.getJSONObject(0).getString("delay_hour1") + "");
                                    edit_delay2.setText(json_carpark_standard_cal.getJSONObject(0).getString("delay_hour2") + "");
                                    edit_delay3.setText(json_carpark_standard_cal.getJSONObject(0).getString("delay_hour3") + "");
                                    edit_delay4.setText(json_carpark_standard_cal.getJSONObject(0).getString("delay_hour4") + "");
                                    edit_delay5.setText(json_carpark_standard_cal.getJSONObject(0).getString("delay_hour5") + "");
                                    edit_delay6.setText(json_carpark_standard_cal.getJSONObject(0).getString("delay_hour6") + "");
                                    edit_delay7.setText(json_carpark_standard_cal.getJSONObject(0).getString("delay_hour7") + "");
                                    edit_delay8.setText(json_carpark_standard_cal.getJSONObject(0).getString("delay_hour8") + "");
                                    edit_delay9.setText(json_carpark_standard_cal.getJSONObject(0).getString("delay_hour9") + "");
                                    edit_delay10.setText(json_carpark_standard_cal.getJSONObject(0).getString("delay_hour10") + "");
                                    edit_delay11.setText(json_carpark_standard_cal.getJSONObject(0).getString("delay_hour11") + "");
                                    edit_delay12.setText(json_carpark_standard_cal.getJSONObject(0).getString("delay_hour12") + "");
                                    edit_delay13.setText(json_carpark_standard_cal.getJSONObject(0).getString("delay_hour13") + "");
                                    edit_delay14.setText(json_carpark_standard_cal.getJSONObject(0).getString("delay_hour14") + "");
                                    edit_delay15.setText(json_carpark_standard_cal.getJSONObject(0).getString("delay_hour15") + "");
                                    edit_delay16.setText(json_carpark_standard_cal.getJSONObject(0).getString("delay_hour16") + "");
                                    edit_delay17.setText(json_carpark_standard_cal.getJSONObject(0).getString("delay_hour17") + "");
                                    edit_delay18.setText(json_carpark_standard_cal.getJSONObject(0).getString("delay_hour18") + "");
                                    edit_delay19.setText(json_carpark_standard_cal.getJSONObject(0).getString("delay_hour19") + "");
                                    edit_delay20.setText(json_carpark_standard_cal.getJSONObject(0).getString("delay_hour20") + "");
                                    edit_delay21.setText(json_carpark_standard_cal.getJSONObject(0).getString("delay_hour21") + "");
                                    edit_delay22.setText(json_carpark_standard_cal.getJSONObject(0).getString("delay_hour22") + "");
                                    edit_delay23.setText(json_carpark_standard_cal.getJSONObject(0).getString("delay_hour23") + "");
                                    edit_delay24.setText(json_carpark_standard_cal.getJSONObject(0).getString("delay_hour24") + "");
                                    edit_delay25.setText(json_carpark_standard_cal.getJSONObject(0).getString("delay_hour25") + "");

                                    // The hour values are copied the same way, from hour1 to
                                    // hour25 into edit_h1 to edit_h25.
                                    edit_h1.setText(json_carpark_standard_cal.getJSONObject(0).getString("hour1") + "");
                                    edit_h2.setText(json_carpark_standard_cal.getJSONObject(0).getString("hour2") + "");
                                    edit_h3.setText(json_carpark_standard_cal.getJSONObject(0).getString("hour3") + "");
                                    edit_h4.setText(json_carpark_standard_cal.getJSONObject(0).getString("hour4") + "");
                                    edit_h5.setText(json_carpark_standard_cal.getJSONObject(0).getString("hour5") + "");
                                    edit_h6.setText(json_carpark_standard_cal.getJSONObject(0).getString("hour6") + "");
                                    edit_h7.setText(json_carpark_standard_cal.getJSONObject(0).getString("hour7") + "");
                                    edit_h8.setText(json_carpark_standard_cal.getJSONObject(0).getString("hour8") + "");
                                    edit_h9.setText(json_carpark_standard_cal.getJSONObject(0).getString("hour9") + "");
                                    edit_h10.setText(json_carpark_standard_cal.getJSONObject(0).getString("hour10") + "");
                                    edit_h11.setText(json_carpark_standard_cal.getJSONObject(0).getString("hour11") + "");
                                    edit_h12.setText(json_carpark_standard_cal.getJSONObject(0).getString("hour12") + "");
                                    edit_h13.setText(json_carpark_standard_cal.getJSONObject(0).getString("hour13") + "");
                                    edit_h14.setText(json_carpark_standard_cal.getJSONObject(0).getString("hour14") + "");
                                    edit_h15.setText(json_carpark_standard_cal.getJSONObject(0).getString("hour15") + "");
                                    edit_h16.setText(json_carpark_standard_cal.getJSONObject(0).getString("hour16") + "");
                                    edit_h17.setText(json_carpark_standard_cal.getJSONObject(0).getString("hour17") + "");
                                    edit_h18.setText(json_carpark_standard_cal.getJSONObject(0).getString("hour18") + "");
                                    edit_h19.setText(json_carpark_standard_cal.getJSONObject(0).getString("hour19") + "");
                                    edit_h20.setText(json_carpark_standard_cal.getJSONObject(0).getString("hour20") + "");
                                    edit_h21.setText(json_carpark_standard_cal.getJSONObject(0).getString("hour21") + "");
                                    edit_h22.setText(json_carpark_standard_cal.getJSONObject(0).getString("hour22") + "");
                                    edit_h23.setText(json_carpark_standard_cal.getJSONObject(0).getString("hour23") + "");
                                    edit_h24.setText(json_carpark_standard_cal.getJSONObject(0).getString("hour24") + "");
                                    edit_h25.setText(json_carpark_standard_cal.getJSONObject(0).getString("hour25") + "");

                                    // Reaching this line means the full row was copied, so
                                    // nav_bottom2 is shown and nav_bottom1 hidden.
                                    nav_bottom1.setVisibility(View.GONE);
                                    nav_bottom2.setVisibility(View.VISIBLE);
                                } else {
                                    // With an empty array, csc_id stays unset and the form keeps
                                    // its defaults; nav_bottom1 is shown instead.
                                    nav_bottom1.setVisibility(View.VISIBLE);
                                    nav_bottom2.setVisibility(View.GONE);
                                }
                            } else {
                                // This dialog shadows the progress dialog. Confirming it closes
                                // the screen, because no row could be trusted for editing.
                                SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_cal_list_set.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(jsonRESULTS.get("text") + "")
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
                        } catch (JSONException e) {
                            // A parse error here keeps the screen open with whatever was copied
                            // before the failure and leaves both button groups as the layout
                            // defines them.
                            SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_cal_list_set.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(e + "\n\n\n")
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
                        // An empty body keeps the screen open with the form in its initial state.
                        SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_cal_list_set.this, SweetAlertDialog.ERROR_TYPE);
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

                } else {
                    // As for a server-reported failure on load, confirming closes the screen, so
                    // no insert is offered over a row that could not be read.
                    SweetAlertDialog eDialog = new SweetAlertDialog(Carpark_standard_cal_list_set.this, SweetAlertDialog.ERROR_TYPE);
                    eDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    eDialog.dismiss();
                                    finish();
                                }
                            })
                            .setCancelable(false);
                    eDialog.show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On a network failure the screen stays open with the default form, and csc_id is
                // still unset for later update or delete calls.
                new SweetAlertDialog(Carpark_standard_cal_list_set.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();

                pDialog.dismiss();
            }
        });
    }

    /**
     * Deletes the loaded record by csc_id and place_id. On a "success" of "1" the activity closes
     * after the user confirms; other outcomes leave it open.
     */
    private void delete_carpark_standard_cal() {
        SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_cal_list_set.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังลบ...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();
        RetrofitManager retrofitManager = new RetrofitManager(Carpark_standard_cal_list_set.this);
        final Retrofit retrofit = retrofitManager.getRetrofit();

        ApiInterface api = retrofit.create(ApiInterface.class);
        // Here the current place_id field is the fallback instead of "", so a missing key sends
        // whatever an earlier insert or update read, or null if neither ran.
        place_id = prefs.getString("place_id", place_id);

        // csc_id is null unless load found a row, and it is sent as it stands.
        Call<String> call = api.delete_carpark_standard_cal(csc_id, place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonRESULTS = new JSONObject(response.body());
                            String success = jsonRESULTS.get("success") + "";
                            // The same "1" rule as the other requests decides success; the
                            // dialog's confirm closes the activity.
                            if (success.equals("1")) {
                                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Carpark_standard_cal_list_set.this, SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText("ลบสำเร็จ")
                                        .setConfirmText("ตกลง")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismiss();
                                                finish();
                                            }
                                        });
                                sweetAlertDialog.setCanceledOnTouchOutside(false);
                                sweetAlertDialog.setCancelable(false);
                                sweetAlertDialog.show();
                            } else {
                                // A server-reported failure shows its "text" and keeps the screen
                                // open, so the row and form remain as loaded.
                                SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_cal_list_set.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(jsonRESULTS.get("text") + "")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }

                        } catch (JSONException e) {
                            // Unparseable JSON or a missing key shows the exception message
                            // without closing the screen.
                            SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_cal_list_set.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(e + "\n\n\n")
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
                        SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_cal_list_set.this, SweetAlertDialog.ERROR_TYPE);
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

                } else {
                    // A non-2xx status reports its code, and the screen stays open.
                    new SweetAlertDialog(Carpark_standard_cal_list_set.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // The connection error is shown before the progress dialog is dismissed, matching
                // the other requests' failure handling.
                new SweetAlertDialog(Carpark_standard_cal_list_set.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();

                pDialog.dismiss();
            }
        });
    }
}
