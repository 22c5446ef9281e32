/*
 * Shows the car park profiles stored for one place and lets the user add new ones. On creation the
 * activity clears two cached profile keys from default shared preferences and reads the stored
 * place_id. It then fetches that place's profiles through Retrofit as a raw JSON string and parses
 * them into CarparkProfileModel rows for a ListView. A success response also arms the add button,
 * whose dialog posts a new profile name for the same place_id. A saved profile triggers onRestart,
 * which starts a fresh copy of this activity and finishes the current one, so the list is rebuilt
 * by a new onCreate rather than updated in place.
 */
package com.quadetix.genone.pame.menu_carpark;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.quadetix.genone.pame.adapter.CarparkProfileAdapter;
import com.quadetix.genone.pame.model.CarparkProfileModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Both network calls use Retrofit's enqueue, so their callbacks run later and touch the views and
 * dialogs set up in onCreate. Each request shows a progress dialog the user cannot cancel, and
 * each callback path dismisses it.
 */
public class Carpark_load_profile extends AppCompatActivity {

    String TAG = "Carpark_load_profile";

    ListView form_listView;
    CarparkProfileAdapter adapter;
    /**
     * Rebuilt from empty on each load, so its indices follow the order of the server array in that
     * response.
     */
    private ArrayList<CarparkProfileModel> dataModels;

    SharedPreferences prefs;
    /**
     * A single editor is taken from prefs in onCreate, and each removal through it is committed
     * before the list request starts.
     */
    SharedPreferences.Editor editor;

    RelativeLayout btn_add_profile;

    /**
     * Read once in onCreate and reused for the list request and for any profile added from the
     * dialog.
     */
    String place_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpark_load_profile);

        Resolution r = new Resolution();
        r.getWidth();
        r.getHeight();
        int layout = r.get_layout(Carpark_load_profile.this);

        // get_layout value 1 requests landscape and 0 requests portrait. Any other value
        // leaves the orientation as declared.
        if (layout == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (layout == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The back arrow and its label both call onBackPressed, so either one leaves this screen.
        ImageView imgNavigateBefore = (ImageView) findViewById(R.id.img_navigate_before);
        imgNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView textNavigateBefore = (TextView) findViewById(R.id.text_navigate_before);
        textNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Removing cpfd_id and carpark_time_unit here means a profile id or time unit stored
        // earlier does not survive once this list opens. commit writes each removal synchronously,
        // before onCreate goes on.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        editor.remove("cpfd_id").commit();
        editor.remove("carpark_time_unit").commit();

        
        btn_add_profile = findViewById(R.id.btn_add_profile);
        form_listView = findViewById(R.id.form_listView);

        // When no place_id has been stored, the default given here is passed to the request
        // unchanged.
        place_id = prefs.getString("place_id", "");
        load_list_carpark_profile_data(place_id);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows a blocking progress dialog, then asks the server for this place's profiles. The
     * callback either fills the list and enables adding, or shows an error dialog whose text
     * depends on where the response failed.
     */
    private void load_list_carpark_profile_data(String place_id) {
        dataModels = new ArrayList<>();
        SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_load_profile.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("โหลดข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        // A new RetrofitManager and ApiInterface proxy are built for each request. The call yields
        // the body as a raw String, which the callback parses with org.json.
        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.load_list_carpark_profile_data(place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The progress dialog is closed first, so every later branch, success or error,
                // leaves no spinner behind.
                pDialog.dismiss();
                if (response.isSuccessful()) {

                    if (response.body() != null) {

                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            Log.d(TAG, "" + jsonObject);
                            // The value is compared with the string "1", so it matches only when
                            // success arrives as a JSON string. A missing success key throws
                            // JSONException and ends in the catch block below.
                            if (jsonObject.get("success").equals("1")) {


                                // A missing list key, or a missing field in any element, throws
                                // JSONException and jumps to the catch block. Rows already added
                                // stay in dataModels, but the list view gets no adapter from this
                                // response.
                                JSONArray result = jsonObject.getJSONArray("list_carpark_profile_data");
                                if (result.length() > 0) {

                                    for (int i = 0; i < result.length(); i++) {
                                        dataModels.add(new CarparkProfileModel(
                                                "" + result.getJSONObject(i).getString("cpfd_id"),
                                                "" + result.getJSONObject(i).getString("carpark_type"),
                                                "" + result.getJSONObject(i).getString("carpark_profile_name"),
                                                "" + result.getJSONObject(i).getString("time_in_on_off"),
                                                "" + result.getJSONObject(i).getString("time_in_start"),
                                                "" + result.getJSONObject(i).getString("carpark_type_cal"),
                                                result.getJSONObject(i).getString("carpark_time_unit") + "",
                                                "" + result.getJSONObject(i).getString("created_at")
                                        ));


                                        // get(i) returns the row just added, because dataModels
                                        // starts empty and gains exactly one entry per loop pass.
                                        Log.d("carpark_profile_data",""+dataModels.get(i).getCarpark_profile_name());
                                    }



                                    if (dataModels.size() > 0) {
                                        Log.d(TAG,"dataModels size "+dataModels.size());
                                        adapter = new CarparkProfileAdapter(dataModels, Carpark_load_profile.this);
                                        adapter.notifyDataSetChanged();
                                        // The list height is fixed at 310 pixels per row, so 4
                                        // profiles give a list 1240 pixels tall. The height is set
                                        // before the adapter is attached.
                                        ViewGroup.LayoutParams params = form_listView.getLayoutParams();
                                        form_listView.setFocusable(false);
                                        params.height = dataModels.size() * 310;
                                        form_listView.setLayoutParams(params);
                                        form_listView.requestLayout();
                                        form_listView.setAdapter(adapter);

                                        form_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            }
                                        });
                                    }
                                }

                                        // The add button gets its click handler and is made
                                        // visible whenever the server reports success, even when
                                        // the profile list is empty.
                                        btn_add_profile.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                // A fresh EditText is built on each tap and used as
                                                // the dialog's custom view, so text typed into an
                                                // earlier dialog is not kept.
                                                final EditText editText = new EditText(Carpark_load_profile.this);
                                                final SweetAlertDialog s = new SweetAlertDialog(Carpark_load_profile.this, SweetAlertDialog.NORMAL_TYPE);
                                                s.setTitleText("เพิ่มข้อมูล").setConfirmText("ตกลง").setCancelText("ยกเลิก").setCustomView(editText).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sDialog) {
                                                        // Only a zero-length entry is rejected here. The
                                                        // error dialog opens on top while the input dialog
                                                        // stays open for another try. Text made only of
                                                        // spaces passes this check and is sent as typed.
                                                        if (editText.getText().toString().equals("")) {
                                                            new SweetAlertDialog(Carpark_load_profile.this, SweetAlertDialog.ERROR_TYPE)
                                                                    .setTitleText("ข้อผิดพลาด")
                                                                    .setContentText("โปรดระบุข้อมูล")
                                                                    .show();
                                                        } else {
                                                            String item = editText.getText().toString();
                                                            // place_id here is the parameter of
                                                            // load_list_carpark_profile_data, the same value the
                                                            // list was loaded for.
                                                            add_carpark_profile(item, place_id);
                                                            s.dismiss();
                                                        }
                                                    }
                                                }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                        s.dismiss();
                                                    }
                                                }).show();

                                            }
                                        });

                                    // Visibility changes only in the success branch, so an error
                                    // response leaves the button as the layout declares it.
                                    btn_add_profile.setVisibility(View.VISIBLE);

                            } else if (jsonObject.get("success").equals("0")) {
                                // This local dialog shadows the progress dialog of the same name,
                                // so the confirm listener below closes the error dialog, not the
                                // one dismissed at the top of onResponse. The server's text field
                                // becomes the message; a missing text key throws and lands in the
                                // catch block.
                                final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_load_profile.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText("" + jsonObject.get("text"))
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
                            // The exception's toString becomes the message. Malformed JSON, a
                            // missing key or a value of the wrong type all reach the user as the
                            // raw parser error.
                            final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_load_profile.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText("" + e)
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
                        // Reached when the request succeeded at the HTTP level but carried no
                        // body.
                        final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_load_profile.this, SweetAlertDialog.ERROR_TYPE);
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
                    // A non-2xx HTTP status lands here, and its numeric code is appended to the
                    // message, so a 500 reply shows 500 after the text.
                    new SweetAlertDialog(Carpark_load_profile.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // onFailure covers transport errors such as no connection or a timeout, where no
                // HTTP response exists. The error dialog is shown before the progress dialog is
                // dismissed.
                new SweetAlertDialog(Carpark_load_profile.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog.dismiss();
            }
        });

    }


    /**
     * Sends the typed name together with place_id to the server behind a saving dialog the user
     * cannot cancel. On success it reloads the screen through onRestart; otherwise it reports the
     * error the same way the list load does.
     */
    private void add_carpark_profile(String carpark_profile_name, String place_id) {
        SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_load_profile.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังบันทึก...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.add_carpark_profile(carpark_profile_name, place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (response.isSuccessful()) {

                    if (response.body() != null) {
                        Log.d(TAG, "" + response.body());
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // Unlike the list load, every success value other than the string "1"
                            // goes to the error branch here, not only "0".
                            if (jsonObject.get("success").equals("1")) {
                                // Calling onRestart directly relaunches this activity. The new
                                // profile appears only after the fresh instance fetches the list
                                // again in onCreate.
                                onRestart();
                            } else {
                                // As in the list load, this local dialog shadows the saving
                                // dialog, so its listener closes only the error dialog.
                                final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_load_profile.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText("" + jsonObject.get("text"))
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
                            final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_load_profile.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText("" + e)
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
                        final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_load_profile.this, SweetAlertDialog.ERROR_TYPE);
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
                    // A non-2xx status is reported with its code, in the same way as when the list
                    // fails to load.
                    new SweetAlertDialog(Carpark_load_profile.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // No HTTP response reached the app, so only the connection message is shown before
                // the saving dialog closes.
                new SweetAlertDialog(Carpark_load_profile.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog.dismiss();
            }
        });
    }


    // Reloads the list by relaunching this activity.
    @Override
    protected void onRestart() {
        // Besides the direct call after a save, Android calls onRestart when a stopped instance
        // returns to the foreground. Coming back to this screen from another activity therefore
        // relaunches it as well and reloads the list.
        super.onRestart();
        Intent i = new Intent(this, Carpark_load_profile.class);
        startActivity(i);
        // finish removes the current instance, so the back stack holds only the new copy rather
        // than two lists.
        finish();
    }


}
