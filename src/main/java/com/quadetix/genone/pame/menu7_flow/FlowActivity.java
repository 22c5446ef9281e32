/*
 * Lets the user pick a process option and a print option for the place whose id is stored in
 * default shared preferences, sending each pick to the server and showing the saved pair when the
 * screen opens. onCreate binds two groups of radio buttons: clicking one sets the process or print
 * field and calls update_process or update_print, which post the code through Retrofit and report
 * any failure in a dialog. After the listeners are wired, load_process_print fetches both saved
 * codes and checks the matching buttons. The process pick also decides which print buttons are
 * visible, and the click handlers and the loader each apply that rule separately.
 */
package com.quadetix.genone.pame.menu7_flow;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.ApiInterface;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;
import com.quadetix.genone.pame.RetrofitManager;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Screen with two radio groups: ten process buttons (radio1 to radio10) and seven print buttons
 * (radio_2_1 to radio_2_7). All three network methods show a non-cancelable progress dialog while
 * their request runs.
 */
public class FlowActivity extends AppCompatActivity {

    /**
     * Read once in onCreate and passed to every request, so a change to the stored id only takes
     * effect when the activity is created again.
     */
    String place_id;
    String TAG = "FlowActivity";

    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    /**
     * Process buttons. Their codes are not in button order: radio1 sends "1", radio2 sends "0",
     * and radio3 to radio10 send "2" to "9".
     */
    RadioButton radio1, radio2, radio3, radio4, radio5, radio6, radio7, radio8, radio9, radio10;
    /**
     * Print buttons, mapped the same way: radio_2_1 sends "1", radio_2_2 sends "0", and radio_2_3
     * to radio_2_7 send "2" to "6".
     */
    RadioButton radio_2_1, radio_2_2, radio_2_3, radio_2_4, radio_2_5, radio_2_6, radio_2_7;

    /**
     * Last process code chosen by a click, kept as the string the server receives. The loader uses
     * a local of the same name instead, so a load does not change this field.
     */
    String process;
    /**
     * Last print code chosen by a click. It is set only by the print button listeners.
     */
    String print;

    /**
     * Container that is hidden only when process "5" (radio6) is picked, either by a click or by
     * the loaded value.
     */
    LinearLayout content2;

    /**
     * Builds the screen in a fixed order: choose orientation, wire the back controls, read the
     * place id, bind and wire the buttons, then hide radio_2_7 and start the load. The load must
     * come after the views are bound, because its callback writes to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow);

        //---Check layout---//
        Resolution r = new Resolution();
        r.getWidth();
        r.getHeight();
        // get_layout returns a code here: 1 forces landscape and 0 forces portrait. Any other
        // value leaves the orientation to the system.
        int layout = r.get_layout(FlowActivity.this);
        if (layout==1){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else if (layout==0){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        //-----End-----//

        ImageView imgNavigateBefore = findViewById(R.id.img_navigate_before);
        // The arrow icon and the text beside it both run the normal back action, so either one
        // leaves the screen.
        imgNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView textNavigateBefore = findViewById(R.id.text_navigate_before);
        textNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        // If no id was stored, the empty string is sent as the place id in every request.
        place_id = prefs.getString("place_id", "");

        content2 = findViewById(R.id.content2);

        // These lookups must finish before the listeners below are attached and before
        // load_process_print runs, because the callbacks use the fields directly.
        radio1 = findViewById(R.id.radio1);
        radio2 = findViewById(R.id.radio2);
        radio3 = findViewById(R.id.radio3);
        radio4 = findViewById(R.id.radio4);
        radio5 = findViewById(R.id.radio5);
        radio6 = findViewById(R.id.radio6);
        radio7 = findViewById(R.id.radio7);
        radio8 = findViewById(R.id.radio8);
        radio9 = findViewById(R.id.radio9);
        radio10 = findViewById(R.id.radio10);

        // The second group whose visibility each process pick controls.
        radio_2_1 = findViewById(R.id.radio_2_1);
        radio_2_2 = findViewById(R.id.radio_2_2);
        radio_2_3 = findViewById(R.id.radio_2_3);
        radio_2_4 = findViewById(R.id.radio_2_4);
        radio_2_5 = findViewById(R.id.radio_2_5);
        radio_2_6 = findViewById(R.id.radio_2_6);
        radio_2_7 = findViewById(R.id.radio_2_7);

        // Each process handler follows the same pattern. It stores its code, sets content2, starts
        // the async update, and then changes print button visibility at once, without waiting for
        // the server. If the update fails, the screen still shows the new pick.
        radio1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // radio1 sends "1", not "0". The codes are offset from the button numbers; see the
                // field comment above.
                process = "1";
                content2.setVisibility(View.VISIBLE);
                update_process(place_id, process);

                // Codes "1" and "0" show six print options, radio_2_1 to radio_2_6. Every process
                // pick hides radio_2_7.
                radio_2_1.setVisibility(View.VISIBLE);
                radio_2_2.setVisibility(View.VISIBLE);
                radio_2_3.setVisibility(View.VISIBLE);
                radio_2_4.setVisibility(View.VISIBLE);
                radio_2_5.setVisibility(View.VISIBLE);
                radio_2_6.setVisibility(View.VISIBLE);
                radio_2_7.setVisibility(View.GONE);

            }
        });

        // radio2 sends "0" and shows the same six print options as radio1.
        radio2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                process = "0";
                content2.setVisibility(View.VISIBLE);
                update_process(place_id, process);

                radio_2_1.setVisibility(View.VISIBLE);
                radio_2_2.setVisibility(View.VISIBLE);
                radio_2_3.setVisibility(View.VISIBLE);
                radio_2_4.setVisibility(View.VISIBLE);
                radio_2_5.setVisibility(View.VISIBLE);
                radio_2_6.setVisibility(View.VISIBLE);
                radio_2_7.setVisibility(View.GONE);
            }
        });

        // Codes "2" to "9" (radio3 to radio10) keep only radio_2_2, radio_2_5 and radio_2_6
        // visible. Hiding a print button does not change which print code the server holds.
        radio3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                process = "2";
                content2.setVisibility(View.VISIBLE);
                update_process(place_id, process);

                radio_2_1.setVisibility(View.GONE);
                radio_2_2.setVisibility(View.VISIBLE);
                radio_2_3.setVisibility(View.GONE);
                radio_2_4.setVisibility(View.GONE);
                radio_2_5.setVisibility(View.VISIBLE);
                radio_2_6.setVisibility(View.VISIBLE);
                radio_2_7.setVisibility(View.GONE);
            }
        });

        radio4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                process = "3";
                content2.setVisibility(View.VISIBLE);
                update_process(place_id, process);

                radio_2_1.setVisibility(View.GONE);
                radio_2_2.setVisibility(View.VISIBLE);
                radio_2_3.setVisibility(View.GONE);
                radio_2_4.setVisibility(View.GONE);
                radio_2_5.setVisibility(View.VISIBLE);
                radio_2_6.setVisibility(View.VISIBLE);
                radio_2_7.setVisibility(View.GONE);
            }
        });

        radio5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                process = "4";
                content2.setVisibility(View.VISIBLE);
                update_process(place_id, process);

                radio_2_1.setVisibility(View.GONE);
                radio_2_2.setVisibility(View.VISIBLE);
                radio_2_3.setVisibility(View.GONE);
                radio_2_4.setVisibility(View.GONE);
                radio_2_5.setVisibility(View.VISIBLE);
                radio_2_6.setVisibility(View.VISIBLE);
                radio_2_7.setVisibility(View.GONE);
            }
        });

        // radio6 sends "5", the only process code that hides content2. The print buttons inside it
        // are still set to the same visibility as codes "2" to "9".
        radio6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                process = "5";
                content2.setVisibility(View.GONE);
                update_process(place_id, process);

                radio_2_1.setVisibility(View.GONE);
                radio_2_2.setVisibility(View.VISIBLE);
                radio_2_3.setVisibility(View.GONE);
                radio_2_4.setVisibility(View.GONE);
                radio_2_5.setVisibility(View.VISIBLE);
                radio_2_6.setVisibility(View.VISIBLE);
                radio_2_7.setVisibility(View.GONE);
            }
        });

        radio7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                process = "6";
                content2.setVisibility(View.VISIBLE);
                update_process(place_id, process);

                radio_2_1.setVisibility(View.GONE);
                radio_2_2.setVisibility(View.VISIBLE);
                radio_2_3.setVisibility(View.GONE);
                radio_2_4.setVisibility(View.GONE);
                radio_2_5.setVisibility(View.VISIBLE);
                radio_2_6.setVisibility(View.VISIBLE);
                radio_2_7.setVisibility(View.GONE);
            }
        });

        radio8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                process = "7";
                content2.setVisibility(View.VISIBLE);
                update_process(place_id, process);

                radio_2_1.setVisibility(View.GONE);
                radio_2_2.setVisibility(View.VISIBLE);
                radio_2_3.setVisibility(View.GONE);
                radio_2_4.setVisibility(View.GONE);
                radio_2_5.setVisibility(View.VISIBLE);
                radio_2_6.setVisibility(View.VISIBLE);
                radio_2_7.setVisibility(View.GONE);
            }
        });

        radio9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                process = "8";
                content2.setVisibility(View.VISIBLE);
                update_process(place_id, process);

                radio_2_1.setVisibility(View.GONE);
                radio_2_2.setVisibility(View.VISIBLE);
                radio_2_3.setVisibility(View.GONE);
                radio_2_4.setVisibility(View.GONE);
                radio_2_5.setVisibility(View.VISIBLE);
                radio_2_6.setVisibility(View.VISIBLE);
                radio_2_7.setVisibility(View.GONE);
            }
        });

        radio10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                process = "9";
                content2.setVisibility(View.VISIBLE);
                update_process(place_id, process);

                radio_2_1.setVisibility(View.GONE);
                radio_2_2.setVisibility(View.VISIBLE);
                radio_2_3.setVisibility(View.GONE);
                radio_2_4.setVisibility(View.GONE);
                radio_2_5.setVisibility(View.VISIBLE);
                radio_2_6.setVisibility(View.VISIBLE);
                radio_2_7.setVisibility(View.GONE);
            }
        });

        // Print handlers only store the code and send it. They do not change any visibility, so
        // the choices shown depend only on the last process pick or the loaded value.
        radio_2_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                print = "1";
                update_print(place_id, print);
            }
        });

        // radio_2_2 sends "0". Every process code leaves this button visible.
        radio_2_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                print = "0";
                update_print(place_id, print);
            }
        });

        radio_2_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                print = "2";
                update_print(place_id, print);
            }
        });

        radio_2_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                print = "3";
                update_print(place_id, print);
            }
        });

        radio_2_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                print = "4";
                update_print(place_id, print);
            }
        });

        radio_2_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                print = "5";
                update_print(place_id, print);
            }
        });

        // radio_2_7 sends "6". It is hidden at startup and by every process handler, so this
        // listener only fires if the button is made visible somewhere else.
        radio_2_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                print = "6";
                update_print(place_id, print);
            }
        });

        // Hides radio_2_7 before any data arrives. The loader never changes this button's
        // visibility, so it stays hidden afterwards.
        radio_2_7.setVisibility(View.GONE);
        // Called last so that the loaded values are applied to views that are already bound and
        // wired. Checking a button from code does not fire its click listener, so loading does not
        // send updates back.
        load_process_print(place_id);

    }

    /**
     * Sends the process code for the place and only reports problems. On success nothing changes
     * on screen, because the radio state was already updated by the click.
     */
    private void update_process(String place_id, String process) {
        // The progress dialog is final so that both async callbacks can dismiss it. Because it
        // cannot be cancelled, it blocks the screen until the server answers or the call fails.
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("อัพเดทรายการ...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        // A new RetrofitManager and API proxy are built on each call. Nothing is cached between
        // requests.
        RetrofitManager retrofitManager = new RetrofitManager(FlowActivity.this);
        Retrofit retrofit = retrofitManager.getRetrofit();

        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.update_process(place_id, process);
        // enqueue runs the request off the main thread. On Android, Retrofit delivers the
        // callbacks on the main thread, which is why the callbacks can touch dialogs directly.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Dismissed before any branch, so the progress dialog closes on every response,
                // including a failed status.
                pDialog.dismiss();

                // A non-2xx response shows the server error code.
                if (response.isSuccessful()) {
                    if(response.body()!=null){
                        try {
                            // The body is read as a raw string, so any text that is not valid JSON
                            // ends up in the JSONException branch.
                            JSONObject jsonObject = new JSONObject(response.body());
                            // Adding "" turns whatever type "success" holds into a string, so a
                            // number 1 and a string "1" are treated the same. If the key is
                            // missing, get throws and the catch shows the exception text.
                            String success = jsonObject.get("success")+"";
                            // Anything other than "1" counts as failure, and the server's "text"
                            // field is shown. A missing "text" key throws inside the try and is
                            // reported by the catch instead.
                            if(!success.equals("1")){
                                // This local dialog hides the outer progress dialog of the same
                                // name, so the confirm button below dismisses this error dialog
                                // and not the one already closed.
                                final SweetAlertDialog pDialog = new SweetAlertDialog(FlowActivity.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(jsonObject.get("text")+"")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                pDialog.dismiss();
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }
                        } catch (JSONException e) {
                            // Shows the parser's message, for example when the body is not JSON or
                            // a needed key is absent.
                            final SweetAlertDialog pDialog = new SweetAlertDialog(FlowActivity.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(e+"")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            pDialog.dismiss();
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();
                        }
                    }else{
                        // A successful status with no body is still treated as an error.
                        final SweetAlertDialog pDialog = new SweetAlertDialog(FlowActivity.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        pDialog.dismiss();
                                    }
                                })
                                .setCancelable(false);
                        pDialog.show();
                    }
                }else{
                    // This error dialog uses the library's default confirm action and can be
                    // cancelled, unlike the dialogs above.
                    new SweetAlertDialog(FlowActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A transport failure, such as no connection or a timeout. The error is shown
                // before the progress dialog is dismissed; both steps run either way.
                new SweetAlertDialog(FlowActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog.dismiss();
            }
        });
    }

    /**
     * Same request and error flow as update_process, but it sends the print code through
     * update_print. Each click sends its own request, with no ordering between concurrent
     * requests.
     */
    private void update_print(String place_id, String print) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("อัพเดทรายการ...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(FlowActivity.this);
        Retrofit retrofit = retrofitManager.getRetrofit();

        ApiInterface api = retrofit.create(ApiInterface.class);
        // The place id comes from the field read in onCreate, and the print code comes from the
        // clicked button.
        Call<String> call = api.update_print(place_id, print);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // As in update_process, the progress dialog closes first and any error dialog
                // opens after it.
                pDialog.dismiss();

                // A non-2xx response shows the server error code.
                if (response.isSuccessful()) {
                    if(response.body()!=null){
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            String success = jsonObject.get("success")+"";
                            // Success needs "success" to turn into exactly "1". Other values, such
                            // as "0" or the string "true", show the server's "text".
                            if(!success.equals("1")){
                                final SweetAlertDialog pDialog = new SweetAlertDialog(FlowActivity.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(jsonObject.get("text")+"")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                pDialog.dismiss();
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }
                        } catch (JSONException e) {
                            final SweetAlertDialog pDialog = new SweetAlertDialog(FlowActivity.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(e+"")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            pDialog.dismiss();
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();
                        }
                    }else{
                        final SweetAlertDialog pDialog = new SweetAlertDialog(FlowActivity.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        pDialog.dismiss();
                                    }
                                })
                                .setCancelable(false);
                        pDialog.show();
                    }
                }else{
                    new SweetAlertDialog(FlowActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                new SweetAlertDialog(FlowActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog.dismiss();
            }
        });
    }

    /**
     * Fetches the saved process and print codes for the place and shows them by checking the
     * matching buttons. It is called once, from onCreate.
     */
    private void load_process_print(String place_id) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("โหลดข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(FlowActivity.this);
        Retrofit retrofit = retrofitManager.getRetrofit();

        ApiInterface api = retrofit.create(ApiInterface.class);
        // The request carries only the place id. Both codes come back in one JSON object.
        Call<String> call = api.load_process_print(place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The progress dialog closes before parsing, so a slow parse or an error dialog
                // never sits behind it.
                pDialog.dismiss();

                if (response.isSuccessful()) {
                    if(response.body()!=null){
                        try {
                            // Both keys are read before any view is touched. If either key is
                            // missing, the catch runs and no button is checked at all.
                            JSONObject jsonObject = new JSONObject(response.body());
                            // A JSON null becomes the string "null", which matches no branch below
                            // and leaves that group unchecked.
                            String process = jsonObject.get("process")+"";
                            String print = jsonObject.get("print")+"";

                            // Each branch mirrors the click rule for radio_2_1 to radio_2_5 and
                            // then checks the matching process button. It does not set radio_2_6
                            // or radio_2_7, so those keep their current visibility.
                            if(process.equals("1")){
                                radio_2_1.setVisibility(View.VISIBLE);
                                radio_2_2.setVisibility(View.VISIBLE);
                                radio_2_3.setVisibility(View.VISIBLE);
                                radio_2_4.setVisibility(View.VISIBLE);
                                radio_2_5.setVisibility(View.VISIBLE);

                                // Code "1" checks radio1, matching the offset used by the click
                                // handler (radio1 sends "1").
                                radio1.setChecked(true);
                            }else if(process.equals("0")){
                                radio_2_1.setVisibility(View.VISIBLE);
                                radio_2_2.setVisibility(View.VISIBLE);
                                radio_2_3.setVisibility(View.VISIBLE);
                                radio_2_4.setVisibility(View.VISIBLE);
                                radio_2_5.setVisibility(View.VISIBLE);

                                // Code "0" checks radio2, which is the button that sends "0".
                                radio2.setChecked(true);
                            }else if(process.equals("2")){
                                radio_2_1.setVisibility(View.GONE);
                                radio_2_2.setVisibility(View.VISIBLE);
                                radio_2_3.setVisibility(View.GONE);
                                radio_2_4.setVisibility(View.GONE);
                                radio_2_5.setVisibility(View.VISIBLE);

                                radio3.setChecked(true);
                            }else if(process.equals("3")){
                                radio_2_1.setVisibility(View.GONE);
                                radio_2_2.setVisibility(View.VISIBLE);
                                radio_2_3.setVisibility(View.GONE);
                                radio_2_4.setVisibility(View.GONE);
                                radio_2_5.setVisibility(View.VISIBLE);

                                radio4.setChecked(true);
                            }else if(process.equals("4")){
                                radio_2_1.setVisibility(View.GONE);
                                radio_2_2.setVisibility(View.VISIBLE);
                                radio_2_3.setVisibility(View.GONE);
                                radio_2_4.setVisibility(View.GONE);
                                radio_2_5.setVisibility(View.VISIBLE);

                                radio5.setChecked(true);
                            }else if(process.equals("5")){
                                // Code "5" only checks radio6 and hides content2. It leaves every
                                // print button's visibility unchanged, and it is the only branch
                                // that sets content2.
                                radio6.setChecked(true);
                                content2.setVisibility(View.GONE);
                            }else if(process.equals("6")){
                                radio_2_1.setVisibility(View.GONE);
                                radio_2_2.setVisibility(View.VISIBLE);
                                radio_2_3.setVisibility(View.GONE);
                                radio_2_4.setVisibility(View.GONE);
                                radio_2_5.setVisibility(View.VISIBLE);

                                radio7.setChecked(true);
                            }else if(process.equals("7")){
                                radio_2_1.setVisibility(View.GONE);
                                radio_2_2.setVisibility(View.VISIBLE);
                                radio_2_3.setVisibility(View.GONE);
                                radio_2_4.setVisibility(View.GONE);
                                radio_2_5.setVisibility(View.VISIBLE);

                                radio8.setChecked(true);
                            }else if(process.equals("8")){
                                radio_2_1.setVisibility(View.GONE);
                                radio_2_2.setVisibility(View.VISIBLE);
                                radio_2_3.setVisibility(View.GONE);
                                radio_2_4.setVisibility(View.GONE);
                                radio_2_5.setVisibility(View.VISIBLE);

                                radio9.setChecked(true);
                            }else if(process.equals("9")){
                                radio_2_1.setVisibility(View.GONE);
                                radio_2_2.setVisibility(View.VISIBLE);
                                radio_2_3.setVisibility(View.GONE);
                                radio_2_4.setVisibility(View.GONE);
                                radio_2_5.setVisibility(View.VISIBLE);

                                // Code "9" checks radio10. A process code outside "0" to "9"
                                // checks nothing and changes no visibility.
                                radio10.setChecked(true);
                            }

                            // The print code is applied after the process branch. It checks a
                            // button even if the process rule above has hidden that button.
                            if(print.equals("1")){
                                radio_2_1.setChecked(true);
                            }else if(print.equals("0")){
                                radio_2_2.setChecked(true);
                            }else if(print.equals("2")){
                                radio_2_3.setChecked(true);
                            }else if(print.equals("3")){
                                radio_2_4.setChecked(true);
                            }else if(print.equals("4")){
                                radio_2_5.setChecked(true);
                            }else if(print.equals("5")){
                                radio_2_6.setChecked(true);
                            }else if(print.equals("6")){
                                // Code "6" checks radio_2_7. This loader never changes that
                                // button's visibility, so it keeps the GONE set in onCreate.
                                radio_2_7.setChecked(true);
                            }

                        } catch (JSONException e) {
                            // Reached when the body is not a JSON object or lacks "process" or
                            // "print". Because both reads come first, the radios are left as they
                            // were.
                            final SweetAlertDialog pDialog = new SweetAlertDialog(FlowActivity.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(e+"")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            pDialog.dismiss();
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();
                        }
                    }else{
                        // An empty body on a successful status shows an error and leaves both
                        // groups unchecked.
                        final SweetAlertDialog pDialog = new SweetAlertDialog(FlowActivity.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        pDialog.dismiss();
                                    }
                                })
                                .setCancelable(false);
                        pDialog.show();
                    }
                }else{
                    // A non-2xx status shows the code. The screen stays usable, and clicks still
                    // send updates.
                    new SweetAlertDialog(FlowActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A connection failure leaves both groups unchecked. The error is shown, and then
                // the progress dialog is dismissed.
                new SweetAlertDialog(FlowActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog.dismiss();
            }
        });
    }
}
