/*
 * Shows the parking form settings for one place and lets the user confirm or clear the current
 * choice, using Retrofit calls whose String bodies are parsed by hand as JSON. onCreate reads
 * place_id from the default shared preferences, removes the stored carpark_vehicle_type and
 * fepro_id keys, and calls load_form_setting. That call fills the list and writes the server's
 * current choice back into both keys. Confirm stays hidden until the load returns a non-null 2xx
 * body; it then sends place_id with the stored fepro_id and, when the server reports success and
 * found, opens Carpark_standard_cal_list. Cancel sends a clearing request and finishes the screen
 * once the user acknowledges success.
 */
package com.quadetix.genone.pame.menu_carpark.kb_carpark;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.ApiInterface;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;
import com.quadetix.genone.pame.RetrofitManager;
import com.quadetix.genone.pame.adapter.CarparkStandardFormAdapter;
import com.quadetix.genone.pame.model.FormModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

/**
 * All three requests share the prefs and editor fields. Each editor change is written with
 * commit(), which is synchronous, so a removed or stored key is already on disk before the next
 * line runs.
 */
public class Carpark_standard_setting_form extends AppCompatActivity {
    /**
     * Created only after a load that returns at least one row, so it stays null when the list is
     * empty or the load fails.
     */
    CarparkStandardFormAdapter adapter;
    ListView form_listView;
    /**
     * Replaced by a new empty list at the start of every load, so a repeated load does not append
     * rows to the previous ones.
     */
    private ArrayList<FormModel> dataModels;
    RelativeLayout btn_cancel;
    RelativeLayout btn_confirm;
    /**
     * Read once in onCreate, and an empty string when the key is absent. That value is sent
     * unchanged to all three endpoints.
     */
    String place_id;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpark_standard_setting_form);

        Resolution r = new Resolution();
        r.getWidth();
        r.getHeight();

        // A get_layout result of 1 locks landscape and 0 locks portrait; any other value leaves
        // the orientation unrequested.
        int layout = r.get_layout(Carpark_standard_setting_form.this);

        if (layout == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (layout == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        // The back arrow image and its label both call onBackPressed, so either tap behaves like
        // the system back key.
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
        // Default shared preferences are one file per app, so keys removed or stored here are the
        // same ones any other screen reading this file sees.
        prefs = PreferenceManager.getDefaultSharedPreferences(Carpark_standard_setting_form.this);
        editor = prefs.edit();
        place_id = prefs.getString("place_id", "");
        form_listView = (ListView) findViewById(R.id.form_listView);
        btn_confirm = (RelativeLayout) findViewById(R.id.btn_confirm);
        btn_cancel = (RelativeLayout) findViewById(R.id.btn_cancel);
        // Hidden until load_form_setting receives a non-null successful body, so confirm cannot be
        // pressed before the server has answered.
        btn_confirm.setVisibility(View.GONE);
        // Both keys are cleared before the load, so a choice left from an earlier visit is never
        // sent. If the load's JSON lacks carpark_vehicle_type, the keys stay cleared, and confirm
        // then finds an empty fepro_id and shows the selection error.
        editor.remove("carpark_vehicle_type").commit();
        editor.remove("fepro_id").commit();



        // Passes the field value. The method's parameter shadows the field, but both hold the same
        // string.
        load_form_setting(place_id);

        // Cancel needs no selection. It always sends the clearing request for this place_id,
        // whatever fepro_id holds.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                update_carpark_vehicle_type_null();
            }
        });
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                prefs.getString("header", "");
                // Read at tap time rather than at load time, so any value written under this key
                // after the load replaces the one the load stored.
                String fepro_id = prefs.getString("fepro_id", "");

                // Rejects an empty string and the literal "null". "null" appears when the load
                // stored a JSON null carpark_vehicle_type, because "" + JSONObject.NULL yields
                // "null". In either case an error dialog is shown and nothing is sent.
                if (fepro_id.equals("") || fepro_id.equals(null) || fepro_id.equals("null")) {
                    final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_setting_form.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("กรุณาเลือกรายการก่อนกดยืนยัน\n")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    pDialog.dismiss();
                                }
                            })
                            .setCancelable(false);
                    pDialog.show();
                } else {
                    // Only reached with a non-empty fepro_id other than "null".
                    // update_carpark_vehicle_type reads the same key again.
                    update_carpark_vehicle_type();
                }


            }


        });
    }


    /**
     * Sends only place_id to the clearing endpoint. A success value of "1" shows a success dialog
     * whose button finishes the activity. Any other value shows the server's text field as the
     * error, and the screen stays open.
     */
    private void update_carpark_vehicle_type_null() {
        // The progress dialog is not cancelable, so the user cannot start a second request while
        // one is in flight. Both callbacks dismiss it before showing any result.
        final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_setting_form.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("แก้ไขข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        // A new RetrofitManager and ApiInterface are built for each request. The endpoint returns
        // the raw body as a String, which is parsed below.
        RetrofitManager retrofitManager = new RetrofitManager(Carpark_standard_setting_form.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.update_carpark_vehicle_type_null(place_id);
        // enqueue runs the request off the main thread. On Android, Retrofit delivers the
        // callbacks on the main thread, so they can touch views and dialogs directly.
        call.enqueue(new Callback<String>() {

            @Override
            public void onResponse(final Call<java.lang.String> call, final retrofit2.Response<java.lang.String> response) {
                pDialog.dismiss();

                // A non-2xx response shows its code as the error.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {

                            JSONObject jsonObject = new JSONObject(response.body());
                            // Prefixing with "" turns a JSON number 1 or a string "1" into "1" for
                            // the comparison. get throws JSONException when success is missing,
                            // and the catch below reports that.
                            String success = "" + jsonObject.get("success");

                            if (success.equals("1")) {
                                final SweetAlertDialog sDialog = new SweetAlertDialog(Carpark_standard_setting_form.this, SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText("ยกเลิกสำเร็จ")

                                        .setConfirmText("ตกลง")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismiss();
                                                // finish runs only after the user taps the success
                                                // dialog's button, not when the response arrives.
                                                finish();
                                            }
                                        });
                                // With both cancel paths disabled, the button is the only way to
                                // close the dialog, so finish is always reached after a successful
                                // cancel.
                                sDialog.setCanceledOnTouchOutside(false);
                                sDialog.setCancelable(false);
                                sDialog.show();
                            } else {
                                final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_setting_form.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(jsonObject.get("text") + "")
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
                            // Covers a body that is not a JSON object and any missing key read
                            // above. The exception's string form is shown as the message.
                            final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_setting_form.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(e + "")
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
                        // A 2xx response can still have a null body, for example a 204. That case
                        // gets its own message instead of a parse attempt.
                        final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_setting_form.this, SweetAlertDialog.ERROR_TYPE);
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
                    // Unlike the other error dialogs, this one does not call setCancelable(false),
                    // so it keeps the dialog's default cancel behaviour.
                    new SweetAlertDialog(Carpark_standard_setting_form.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }

            }

            @Override
            public void onFailure(Call<java.lang.String> call, Throwable t) {
                // Reached when the request could not complete at all, such as no connection or a
                // timeout. No HTTP status is available here.
                pDialog.dismiss();
                new SweetAlertDialog(Carpark_standard_setting_form.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้" + " \n Server no connection")
                        .show();
            }
        });
    }

    /**
     * Sends place_id and the selected fepro_id. Navigation to Carpark_standard_cal_list happens
     * only when both success and found come back as "1". Every other outcome shows a dialog or,
     * for an unexpected found value, nothing.
     */
    private void update_carpark_vehicle_type() {

        // The same key the confirm handler has just validated, read again because this method
        // takes no parameters.
        final String fepro_id = prefs.getString("fepro_id", "");

        final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_setting_form.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("แก้ไขข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(Carpark_standard_setting_form.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.update_carpark_vehicle_type(place_id, fepro_id);
        call.enqueue(new Callback<String>() {

            @Override
            public void onResponse(final Call<java.lang.String> call, final retrofit2.Response<java.lang.String> response) {
                pDialog.dismiss();

                // As with the cancel request, a non-2xx response shows its code as the error.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {

                            JSONObject jsonObject = new JSONObject(response.body());
                            String success = "" + jsonObject.get("success");
                            // found is read before success is checked. A success response without
                            // a found key therefore throws JSONException and shows the exception
                            // dialog instead of navigating.
                            String found = "" + jsonObject.get("found");

                            if (success.equals("1")) {

                                // success 1
                                if (found.equals("1")) {
                                    // found 1
                                    Intent intent = new Intent(Carpark_standard_setting_form.this, Carpark_standard_cal_list.class);
                                    // This activity is not finished, so returning to it later
                                    // triggers onRestart, which replaces it with a fresh copy.
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                                } else if (found.equals("0")) {

                                    final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_setting_form.this, SweetAlertDialog.ERROR_TYPE);
                                    pDialog.setTitleText("ข้อผิดพลาด")
                                            .setContentText(jsonObject.get("text") + "")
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
                                final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_setting_form.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(jsonObject.get("text") + "")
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
                            final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_setting_form.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(e + "")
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
                        final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_setting_form.this, SweetAlertDialog.ERROR_TYPE);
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
                    new SweetAlertDialog(Carpark_standard_setting_form.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }

            }

            @Override
            public void onFailure(Call<java.lang.String> call, Throwable t) {
                pDialog.dismiss();
                new SweetAlertDialog(Carpark_standard_setting_form.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้" + " \n Server no connection")
                        .show();
            }
        });
    }


    /**
     * Requests the form fields of the form type "carpark_kb" for this place and builds the list
     * from the form_event_place array. It also stores the server's carpark_vehicle_type as both
     * carpark_vehicle_type and fepro_id.
     */
    private void load_form_setting(final String place_id) {
        dataModels = new ArrayList<>();
        final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_setting_form.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("โหลดข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(Carpark_standard_setting_form.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        final Call<String> call = api.load_form_setting(place_id, "carpark_kb");
        call.enqueue(new Callback<String>() {

            @Override
            public void onResponse(final Call<java.lang.String> call, final retrofit2.Response<java.lang.String> response) {
                pDialog.dismiss();
                // A non-2xx response leaves confirm hidden and shows its code as the error.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // Confirm is shown as soon as any body is present, before parsing. It
                        // therefore stays visible even if parsing throws or success is not "1".
                        btn_confirm.setVisibility(View.VISIBLE);

                        try {

                            JSONObject jsonObject = new JSONObject(response.body());
                            final String success = "" + jsonObject.get("success");


                            // Read and stored before success is checked. A missing key throws
                            // here, so nothing is stored and the keys removed in onCreate stay
                            // removed.
                            final String carpark_vehicle_type = "" + jsonObject.get("carpark_vehicle_type");


                            editor.putString("carpark_vehicle_type", carpark_vehicle_type).commit();
                            // The same server value goes under both keys, so the place's current
                            // choice becomes the fepro_id that confirm sends unless something
                            // replaces it. A JSON null is stored as the text "null".
                            editor.putString("fepro_id", carpark_vehicle_type).commit();


                            if (success.equals("1")) {
                                // Must be a JSON array. Any other type or a missing key throws
                                // JSONException, and no list is built.
                                JSONArray result = jsonObject.getJSONArray("form_event_place");
                                editor.commit();


                                if (result.length() > 0) {
                                    for (int i = 0; i < result.length(); i++) {
                                        // Copies ten string fields from each element and passes
                                        // empty strings for the last two. A missing key in any
                                        // element throws and aborts the load. The list is only
                                        // attached after the loop, so no partial list is shown.
                                        dataModels.add(new FormModel(
                                                "" + result.getJSONObject(i).getString("fepro_id"),
                                                "" + result.getJSONObject(i).getString("place_id"),
                                                "" + result.getJSONObject(i).getString("order"),
                                                "" + result.getJSONObject(i).getString("form_type"),
                                                "" + result.getJSONObject(i).getString("header"),
                                                "" + result.getJSONObject(i).getString("type"),
                                                "" + result.getJSONObject(i).getString("lock"),
                                                "" + result.getJSONObject(i).getString("enable_disable"),
                                                "" + result.getJSONObject(i).getString("keyboard_type"),
                                                "" + result.getJSONObject(i).getString("cam_product_name"),

                                                "",
                                                ""
                                        ));
                                    }
                                    for (int i = 0; i < dataModels.size(); i++) {
                                        Log.d("JJJJJJ", "lock " + dataModels.get(i).lock);
                                    }

                                }

                                // An empty array leaves the list without an adapter, while confirm
                                // remains visible from the earlier step.
                                if (dataModels.size() > 0) {
                                    adapter = new CarparkStandardFormAdapter(dataModels, Carpark_standard_setting_form.this, place_id);
                                    adapter.notifyDataSetChanged();
                                    ViewGroup.LayoutParams params = form_listView.getLayoutParams();
                                    form_listView.scrollTo(0, 0);
                                    // Gives the list a fixed height of 270 pixels per row
                                    // regardless of screen density. For example, 4 rows give 1080
                                    // pixels.
                                    params.height = dataModels.size() * 270;
                                    form_listView.setLayoutParams(params);
                                    form_listView.setFocusable(false);
                                    form_listView.requestLayout();

                                    // The adapter also receives place_id, so its rows work with
                                    // the same place this screen loaded.
                                    form_listView.setAdapter(adapter);
                                    form_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        }
                                    });
                                }

                            } else {
                                // A success value other than "1" shows the server's text. The
                                // choice keys have already been overwritten by this point.
                                final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_setting_form.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(jsonObject.get("text") + "")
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
                            // Adds blank lines after the exception text, unlike the other two
                            // requests' exception dialogs.
                            final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_setting_form.this, SweetAlertDialog.ERROR_TYPE);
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
                        final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_setting_form.this, SweetAlertDialog.ERROR_TYPE);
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
                    new SweetAlertDialog(Carpark_standard_setting_form.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }


            }

            @Override
            public void onFailure(Call<java.lang.String> call, Throwable t) {
                // Here the error dialog is shown before the progress dialog is dismissed, the
                // reverse of the order used in the other handlers.
                new SweetAlertDialog(Carpark_standard_setting_form.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้" + " \n Server no connection")
                        .show();
                pDialog.dismiss();
            }
        });
    }


    /**
     * Coming back to this screen, for example from Carpark_standard_cal_list, clears both keys and
     * starts a new instance, then finishes this one. The new instance runs onCreate again,
     * reloading the list and the server's current choice instead of showing the old state.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        editor.remove("carpark_vehicle_type").commit();
        editor.remove("fepro_id").commit();
        Intent i = new Intent(Carpark_standard_setting_form.this, Carpark_standard_setting_form.class);
        startActivity(i);
        finish();
    }
}
