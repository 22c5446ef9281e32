/*
 * Shows the in/out records for one place, fetched from a server through Retrofit, either as the
 * full list or filtered by a search term. onCreate picks a layout, clears the stored selection,
 * reads place_id, type and search_item from the default SharedPreferences and starts the first
 * request. load_list_inout and search_form_event_data each build their own row list from the JSON
 * reply, install a new InoutAdapter and set a click listener over that list. Tapping a row writes
 * its fields back into the same preferences and then opens DetailInoutActivity, so the shared
 * preferences carry the selection between the screens. Back navigation from either header control
 * or the system back button starts HomeActivity as the root of a fresh task.
 */
package com.quadetix.genone.pame;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.adapter.InoutAdapter;
import com.quadetix.genone.pame.model.InoutModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ListInOutActivity extends AppCompatActivity {
    /**
     * Log tag, used only when load_list_inout logs the raw response body.
     */
    String TAG = "ListInOutActivity";
    ListView inout_listView;
    TextView text_hide;
    /**
     * Replaced with a new adapter each time a reply carries a non-empty list; it is never updated
     * in place.
     */
    InoutAdapter adapter;

    ImageView btn_search;
    EditText text_search;

    private String place_id;

    /**
     * The default preferences file, which carries the filter inputs in and the selected row out to
     * the detail screen.
     */
    SharedPreferences prefs;
    /**
     * One editor is created here and reused for the clearing in onCreate and for every row tap,
     * each of which ends with commit.
     */
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The value from get_layout picks the screen: 1 gives the landscape layout and locks
        // landscape, and 0 gives the portrait layout and locks portrait.
        Resolution resolution = new Resolution();
        int layout = resolution.get_layout(this);
        resolution.getWidth();
        resolution.getHeight();

        if(layout == 1){
            setContentView(R.layout.activity_list_in_out_l);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if(layout == 0){
            setContentView(R.layout.activity_list_in_out);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        // Removes the same 15 keys that a row tap writes, so no earlier selection stays stored
        // while this list is shown; commit writes them synchronously before any request starts.
        editor.remove("iod_id");
        editor.remove("in_datetime");
        editor.remove("out_datetime");
        editor.remove("card");
        editor.remove("fed_data");
        editor.remove("slot_number");
        editor.remove("image");
        editor.remove("id_number");
        editor.remove("name_surname");
        editor.remove("birth");
        editor.remove("address");
        editor.remove("issue_start");
        editor.remove("issue_end");
        editor.remove("carpark_fepro_id");
        editor.remove("carpark_fepl_id");
        editor.commit();

        inout_listView = (ListView) findViewById(R.id.inout_listView);
        text_hide = (TextView) findViewById(R.id.text_hide);

        btn_search = (ImageView) findViewById(R.id.btn_search);
        text_search = (EditText) findViewById(R.id.text_search);

        ImageView img_navigate_before = (ImageView) findViewById(R.id.img_navigate_before);
        img_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ListInOutActivity.this, HomeActivity.class);
                // setFlags replaces the whole flag set, so the CLEAR_TOP added just above is
                // discarded and the effective flags are NEW_TASK plus CLEAR_TASK, which makes
                // HomeActivity the only activity in a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        // The text label next to the arrow runs the same navigation as the image button.
        TextView text_navigate_before = (TextView) findViewById(R.id.text_navigate_before);
        text_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ListInOutActivity.this, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        // All three inputs default to an empty string when the key is missing, and the listeners
        // below capture these locals rather than the place_id field.
        String place_id = prefs.getString("place_id", "");
        String type = prefs.getString("type", "");
        String search_item = prefs.getString("search_item", "");

        Log.d("load_list_inout", "search_item " + search_item);
        Log.d("load_list_inout", "place_id " + place_id);
        Log.d("load_list_inout", "type " + type);

        // An empty stored search term loads the full list; any other value runs the search first,
        // for example search_item "AB12" calls search_form_event_data(place_id, type, "AB12").
        if(search_item.equals("")){
            load_list_inout(place_id, type);
        } else {
            search_form_event_data(place_id, type, search_item);
        }

        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap with an empty box sends no request, so the current list stays as it is.
                if(!text_search.getText().toString().equals("")){
                    String search_item = text_search.getText().toString();
                    search_form_event_data(place_id, type, search_item);
                }
            }
        });

        text_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whenever an edit leaves the box empty, the full list is requested again. Typing
                // "A" and deleting it therefore triggers one reload, and edits that leave text
                // behind trigger nothing.
                if(text_search.getText().toString().equals("")){
                    load_list_inout(place_id, type);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Runs the filtered request for place_id, type and search_item. It shows a non-cancelable
     * progress dialog until the reply or a failure arrives, then refills the list as described in
     * the response callback.
     */
    private void search_form_event_data(String place_id, String type, String search_item){
        // Each request fills its own list. The click listener set with the adapter captures that
        // list, so positions index the rows actually shown.
        final ArrayList<InoutModel> dataModels = new ArrayList<>();
        // The progress dialog cannot be dismissed by the user; only onResponse or onFailure closes
        // it.
        final SweetAlertDialog pDialog = new SweetAlertDialog(ListInOutActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังค้นหา...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retroManager = new RetrofitManager(this);
        Retrofit retrofit = retroManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        // enqueue runs the call asynchronously, and on Android, Retrofit delivers both callbacks
        // on the main thread, so the views can be changed directly inside them.
        Call<String> call = api.search_form_event_data(place_id, type, search_item);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                // A non-successful HTTP status shows the server error code. The list keeps
                // whatever it showed before.
                if (response.isSuccessful())
                {
                    // A successful status with a null body shows the "Returned empty response"
                    // dialog instead of touching the list.
                    if(response.body() != null)
                    {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // get returns the raw JSON value, so this matches only when count
                            // arrives as the string "0". A numeric 0 is an Integer, fails equals,
                            // and falls into the else branch. A missing count throws
                            // JSONException, which reaches the error dialog below.
                            if((jsonObject.get("count")).equals("0")) {
                                // The "no data" text replaces the list but leaves the old adapter
                                // attached.
                                text_hide.setVisibility(View.VISIBLE);
                                inout_listView.setVisibility(View.GONE);
                            } else {
                                text_hide.setVisibility(View.GONE);
                                inout_listView.setVisibility(View.VISIBLE);

                                // getJSONArray throws when list_inout_data is missing or is not an
                                // array, and that also ends in the error dialog.
                                JSONArray result = jsonObject.getJSONArray("list_inout_data");
                                // If count is not "0" but the array is empty, the list stays
                                // visible with its previous adapter and click listener.
                                if (result.length() > 0) {
                                    for (int i = 0; i < result.length(); i++) {
                                        // getString throws when a key is missing, so every record
                                        // must carry all 16 fields or the whole reply is rejected.
                                        // It turns numbers and booleans into text, and the
                                        // concatenation with an empty string leaves that text as
                                        // it is.
                                        dataModels.add(new InoutModel(
                                                ""+result.getJSONObject(i).getString("place_id"),
                                                ""+result.getJSONObject(i).getString("iod_id"),
                                                ""+result.getJSONObject(i).getString("in_datetime"),
                                                ""+result.getJSONObject(i).getString("out_datetime"),
                                                ""+result.getJSONObject(i).getString("card"),
                                                ""+result.getJSONObject(i).getString("fed_data"),
                                                ""+result.getJSONObject(i).getString("slot_number"),
                                                ""+result.getJSONObject(i).getString("image"),
                                                ""+result.getJSONObject(i).getString("id_number"),
                                                ""+result.getJSONObject(i).getString("name_surname"),
                                                ""+result.getJSONObject(i).getString("birth"),
                                                ""+result.getJSONObject(i).getString("address"),
                                                ""+result.getJSONObject(i).getString("issue_start"),
                                                ""+result.getJSONObject(i).getString("issue_end"),
                                                ""+result.getJSONObject(i).getString("fepro_id"),
                                                ""+result.getJSONObject(i).getString("fepl_id")
                                        ));
                                    }
                                    adapter = new InoutAdapter(dataModels, ListInOutActivity.this);

                                    ViewGroup.LayoutParams params = inout_listView.getLayoutParams();
                                    // Sets the list height in pixels to 250 per row, for example 4
                                    // rows give 1000 px. The list is therefore sized to show every
                                    // row at once rather than to scroll inside its own bounds.
                                    params.height = dataModels.size() * 250;
                                    inout_listView.setLayoutParams(params);
                                    inout_listView.requestLayout();

                                    inout_listView.setAdapter(adapter);

                                    // The anonymous listener closes over this call's dataModels,
                                    // so position maps to a row of the reply that built the
                                    // current adapter.
                                    inout_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                            Intent intent = new Intent(ListInOutActivity.this, DetailInoutActivity.class);
                                            // Copies the tapped row into preferences under the 15
                                            // keys cleared in onCreate. fepro_id and fepl_id are
                                            // stored as carpark_fepro_id and carpark_fepl_id, and
                                            // place_id is not copied.
                                            editor.putString("iod_id", dataModels.get(position).getIod_id());
                                            editor.putString("in_datetime", dataModels.get(position).getIn_datetime());
                                            editor.putString("out_datetime", dataModels.get(position).getOut_datetime());
                                            editor.putString("card", dataModels.get(position).getCard());
                                            editor.putString("fed_data", dataModels.get(position).getFed_data());
                                            editor.putString("slot_number", dataModels.get(position).getSlot_number());
                                            editor.putString("image", dataModels.get(position).getImage());
                                            editor.putString("id_number", dataModels.get(position).getId_number());
                                            editor.putString("name_surname", dataModels.get(position).getName_surname());
                                            editor.putString("birth", dataModels.get(position).getBirth());
                                            editor.putString("address", dataModels.get(position).getAddress());
                                            editor.putString("issue_start", dataModels.get(position).getIssue_start());
                                            editor.putString("issue_end", dataModels.get(position).getIssue_end());
                                            editor.putString("carpark_fepro_id", dataModels.get(position).getFepro_id());
                                            editor.putString("carpark_fepl_id", dataModels.get(position).getFepl_id());
                                            // commit writes synchronously, so the values are in
                                            // place before the detail activity is started on the
                                            // next line.
                                            editor.commit();
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        }
                                    });
                                }

                            }
                        } catch (JSONException err) {
                            // This local pDialog shadows the progress dialog, which was already
                            // dismissed at the top of onResponse. The confirm button closes this
                            // error dialog, and the exception text becomes its message.
                            final SweetAlertDialog pDialog = new SweetAlertDialog(ListInOutActivity.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(""+ err)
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

                        final SweetAlertDialog pDialog = new SweetAlertDialog(ListInOutActivity.this, SweetAlertDialog.ERROR_TYPE);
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
                    // A non-successful status shows the HTTP code, for example "Server error 500".
                    // Unlike the dialogs above, this one keeps the default cancelable setting.
                    new SweetAlertDialog(ListInOutActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network or conversion failure: the error dialog is shown and the progress dialog
                // is then closed, and the list is left unchanged.
                SweetAlertDialog sDialog = new SweetAlertDialog(ListInOutActivity.this, SweetAlertDialog.ERROR_TYPE);
                sDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog.dismiss();
            }
        });
    }

    /**
     * Requests the full list for place_id and type with no search term. The steps are the same as
     * in search_form_event_data: progress dialog, count check, parsing of the same 16 fields, a
     * height of 250 px per row and the row-tap handoff. The differences are the progress title and
     * the extra log of the response body.
     */
    private void load_list_inout(String place_id, String type){
        final ArrayList<InoutModel> dataModels = new ArrayList<>();
        final SweetAlertDialog pDialog = new SweetAlertDialog(ListInOutActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("โหลดข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retroManager = new RetrofitManager(this);
        Retrofit retrofit = retroManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.load_list_inout(place_id, type);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                // Logs the body before the status check, so a null body is logged as the text
                // "null".
                Log.d(TAG, ""+response.body());
                if (response.isSuccessful())
                {
                    if(response.body() != null)
                    {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // As in the search path, only a string "0" selects the empty state.
                            if((jsonObject.get("count")).equals("0")) {
                                text_hide.setVisibility(View.VISIBLE);
                                inout_listView.setVisibility(View.GONE);
                            } else {
                                text_hide.setVisibility(View.GONE);
                                inout_listView.setVisibility(View.VISIBLE);

                                JSONArray result = jsonObject.getJSONArray("list_inout_data");
                                // An empty array with a non-"0" count leaves the previous rows and
                                // listener in place.
                                if (result.length() > 0) {
                                    for (int i = 0; i < result.length(); i++) {
                                        dataModels.add(new InoutModel(
                                                ""+result.getJSONObject(i).getString("place_id"),
                                                ""+result.getJSONObject(i).getString("iod_id"),
                                                ""+result.getJSONObject(i).getString("in_datetime"),
                                                ""+result.getJSONObject(i).getString("out_datetime"),
                                                ""+result.getJSONObject(i).getString("card"),
                                                ""+result.getJSONObject(i).getString("fed_data"),
                                                ""+result.getJSONObject(i).getString("slot_number"),
                                                ""+result.getJSONObject(i).getString("image"),
                                                ""+result.getJSONObject(i).getString("id_number"),
                                                ""+result.getJSONObject(i).getString("name_surname"),
                                                ""+result.getJSONObject(i).getString("birth"),
                                                ""+result.getJSONObject(i).getString("address"),
                                                ""+result.getJSONObject(i).getString("issue_start"),
                                                ""+result.getJSONObject(i).getString("issue_end"),
                                                ""+result.getJSONObject(i).getString("fepro_id"),
                                                ""+result.getJSONObject(i).getString("fepl_id")
                                        ));
                                    }

                                    // A new adapter is built for every non-empty reply, and the
                                    // list's click listener below is replaced together with it.
                                    adapter = new InoutAdapter(dataModels, ListInOutActivity.this);

                                    ViewGroup.LayoutParams params = inout_listView.getLayoutParams();
                                    // Same sizing rule as the search path: the row count times 250
                                    // pixels.
                                    params.height = dataModels.size() * 250;
                                    inout_listView.setLayoutParams(params);
                                    inout_listView.requestLayout();

                                    inout_listView.setAdapter(adapter);

                                    inout_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                            Intent intent = new Intent(ListInOutActivity.this, DetailInoutActivity.class);
                                            // Writes the tapped row's 15 values for the detail
                                            // screen, the same set the search path writes.
                                            editor.putString("iod_id", dataModels.get(position).getIod_id());
                                            editor.putString("in_datetime", dataModels.get(position).getIn_datetime());
                                            editor.putString("out_datetime", dataModels.get(position).getOut_datetime());
                                            editor.putString("card", dataModels.get(position).getCard());
                                            editor.putString("fed_data", dataModels.get(position).getFed_data());
                                            editor.putString("slot_number", dataModels.get(position).getSlot_number());
                                            editor.putString("image", dataModels.get(position).getImage());
                                            editor.putString("id_number", dataModels.get(position).getId_number());
                                            editor.putString("name_surname", dataModels.get(position).getName_surname());
                                            editor.putString("birth", dataModels.get(position).getBirth());
                                            editor.putString("address", dataModels.get(position).getAddress());
                                            editor.putString("issue_start", dataModels.get(position).getIssue_start());
                                            editor.putString("issue_end", dataModels.get(position).getIssue_end());
                                            editor.putString("carpark_fepro_id", dataModels.get(position).getFepro_id());
                                            editor.putString("carpark_fepl_id", dataModels.get(position).getFepl_id());
                                            editor.commit();
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        }
                                    });
                                }

                            }
                        } catch (JSONException err) {
                            // Shadows the progress dialog; confirming dismisses only this error
                            // dialog.
                            final SweetAlertDialog pDialog = new SweetAlertDialog(ListInOutActivity.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(""+ err)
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

                        // Shown when the request succeeds but the body is null.
                        final SweetAlertDialog pDialog = new SweetAlertDialog(ListInOutActivity.this, SweetAlertDialog.ERROR_TYPE);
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
                    // The status code is appended to the message, and the dialog is left
                    // cancelable.
                    new SweetAlertDialog(ListInOutActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Connection failure: the error dialog is shown, the progress dialog is then
                // dismissed, and no retry is made.
                SweetAlertDialog sDialog = new SweetAlertDialog(ListInOutActivity.this, SweetAlertDialog.ERROR_TYPE);
                sDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog.dismiss();
            }
        });
    }


    @Override
    public void onBackPressed() {
        Intent intent = new Intent(ListInOutActivity.this, HomeActivity.class);
        // As in the header handlers, setFlags overwrites CLEAR_TOP, leaving NEW_TASK and
        // CLEAR_TASK as the flags in effect.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
