/*
 * Shows a grid of car-park discount choices and passes the chosen one to the Carpark screen
 * through default shared preferences. onCreate picks a landscape or portrait layout and clears any
 * earlier "page_discount" and "discount" entries. It then reads the entry details from the
 * launching Intent and fills the grid from the "carpark_discount" array in the config text
 * returned by CRUD_txt. Tapping an item writes a marker and the item's time, starts Carpark and
 * finishes this activity. load_carpark_discount builds the same grid from a Retrofit call instead,
 * with a progress dialog during the request and an error dialog on each failure path.
 */
package com.quadetix.genone.pame;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.adapter.Carpark_discountAdapter;
import com.quadetix.genone.pame.model.Carpark_discountModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class Carpark_discount extends AppCompatActivity {

    GridView carpark_gridview;
    Carpark_discountAdapter adapter;
    /**
     * Backs both the adapter and the click handlers, which index it with the grid position, so it
     * must be the same list the adapter was built from.
     */
    ArrayList<Carpark_discountModel> dataModels;

    SharedPreferences prefs;
    /**
     * One editor, shared by the clearing step and the click handlers; every write here is followed
     * by commit, so the values are stored before Carpark starts.
     */
    SharedPreferences.Editor editor;

    /**
     * These are filled from the launching Intent and are null when an extra is absent; this class
     * only stores them.
     */
    String iod_id;
    String in_date;
    String in_time;
    String page;
    String discount;
    String place_id;
    String TAG = "Carpark_discount";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resolution r = new Resolution();

        r.getWidth();
        r.getHeight();
        // Only the codes 1 and 0 are handled; any other value sets no content view and no
        // requested orientation.
        int layout   = r.get_layout(this);

        if(layout==1){
            setContentView(R.layout.activity_carpark_discount_l);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if(layout==0){
            setContentView(R.layout.activity_carpark_discount);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        carpark_gridview = (GridView) findViewById(R.id.grid_discount);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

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

        // Clearing these before the list appears keeps a discount from an earlier visit from
        // lingering when the user leaves without choosing.
        editor.remove("page_discount").commit();
        editor.remove("discount").commit();

        // Defaults to an empty string when no place has been stored.
        place_id = prefs.getString("place_id","");

        Intent intent = getIntent();
        iod_id = intent.getStringExtra("iod_id");
        in_date = intent.getStringExtra("in_date");
        in_time = intent.getStringExtra("in_time");
        page  = intent.getStringExtra("page");

        CRUD_txt c = new CRUD_txt(Carpark_discount.this);
        String str_config = c.read_config();

        // With either sentinel the grid is left empty and no dialog appears; any other text is
        // parsed as JSON.
        if(!str_config.equals("error") && !str_config.equals("not_found")) {

            try {
                JSONObject jsonObject_txt = new JSONObject(str_config);

                // getJSONArray throws when the key is missing or not an array, which sends control
                // to the catch below.
                JSONArray carpark_discount = jsonObject_txt.getJSONArray("carpark_discount");
                Log.d("CARPARK", carpark_discount + "");

                // An empty array leaves dataModels null and the grid without an adapter or click
                // listener.
                if (carpark_discount.length() > 0) {
                    dataModels = new ArrayList<Carpark_discountModel>();

                    for (int i = 0; i < carpark_discount.length(); i++) {
                        // Each element needs the string fields cdi_id, name and time; a missing
                        // one throws before the adapter is set, so no partial list is shown.
                        dataModels.add(new Carpark_discountModel(
                                carpark_discount.getJSONObject(i).getString("cdi_id") + "",
                                                   carpark_discount.getJSONObject(i).getString("name"),
                                                   carpark_discount.getJSONObject(i).getString("time")
                        ));
                    }

                    adapter = new Carpark_discountAdapter(dataModels, Carpark_discount.this);

                    // Resetting scroll and focus before attaching the adapter makes the grid start
                    // at the top without taking focus.
                    carpark_gridview.scrollTo(0, 0);
                    carpark_gridview.setFocusable(false);
                    carpark_gridview.setAdapter(adapter);
                    carpark_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The marker and the chosen time are committed together; tapping
                            // position 2, for example, stores dataModels.get(2).getTime() under
                            // "discount".
                            editor.putString("page_discount", "page_discount");
                            editor.putString("discount", dataModels.get(position).getTime() + "");
                            editor.commit();

                            Intent intent = new Intent(Carpark_discount.this, Carpark.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            // Finishing removes this screen from the back stack, so going back
                            // from Carpark does not return here.
                            finish();
                        }
                    });

                }

            } catch (Exception e) {

                // Any parse failure is logged and reported to the user, and the screen stays empty.
                Log.d("CARPARK", "e " + e);
                // With cancelable false, only the confirm button, through its listener, closes the
                // dialog.
                SweetAlertDialog errorDialog = new SweetAlertDialog(Carpark_discount.this, SweetAlertDialog.ERROR_TYPE);
                errorDialog.setTitleText("\u0e02\u0e49\u0e2d\u0e1c\u0e34\u0e14\u0e1e\u0e25\u0e32\u0e14")
                        .setContentText(e + "")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                errorDialog.dismiss();
                            }
                        })
                        .setCancelable(false);

                errorDialog.show();
            }
        }
    }

    /**
     * Replaces dataModels with a new empty list before the request, so the click handler indexes
     * only the server results. On Android, Retrofit delivers these callbacks on the main thread by
     * default, so the views and dialogs are updated directly.
     */
    private void load_carpark_discount() {

        dataModels = new ArrayList<>();

        // The progress dialog cannot be cancelled by the user and is dismissed in both onResponse
        // and onFailure.
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("\u0e42\u0e2b\u0e25\u0e14\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api =  retrofit.create(ApiInterface.class);

        // The body arrives as a raw String and is parsed by hand below.
        Call<String> call = api.load_carpark_discount();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // The progress dialog is dismissed first on every response, successful or not.
                pDialog.dismiss();

                // Non-2xx codes skip parsing and go to the last branch, which appends the HTTP
                // code, for example 500, to the message.
                if(response.isSuccessful()) {

                    // A successful response with a null body gets its own dialog instead of a
                    // parse attempt.
                    if(response.body() != null) {

                        try {

                            // Expects a top-level object holding a "carpark_discount" array, the
                            // same shape as the local config.
                            JSONArray result = new JSONObject(response.body()).getJSONArray("carpark_discount");

                            // An empty array shows an empty grid and no dialog.
                            if(result.length() > 0 )
                            {
                                for(int i=0;i<result.length();i++)
                                {
                                    // A malformed element throws JSONException after the earlier
                                    // items were already added, but the adapter is never set, so
                                    // nothing is displayed.
                                    dataModels.add(new Carpark_discountModel(
                                            result.getJSONObject(i).getString("cdi_id") + "",
                                            result.getJSONObject(i).getString("name"),
                                            result.getJSONObject(i).getString("time")
                                    ));
                                }

                                adapter = new Carpark_discountAdapter(dataModels,Carpark_discount.this);

                                carpark_gridview.scrollTo(0, 0);
                                carpark_gridview.setFocusable(false);
                                carpark_gridview.setAdapter(adapter);
                                carpark_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        editor.putString("page_discount", "page_discount");
                                        editor.putString("discount", dataModels.get(position).getTime() + "");
                                        editor.commit();

                                        Intent intent = new Intent(Carpark_discount.this, Carpark.class);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                                        finish();
                                    }
                                });

                            }



                        } catch(JSONException err) {
                            SweetAlertDialog errorDialog = new SweetAlertDialog(Carpark_discount.this, SweetAlertDialog.ERROR_TYPE);
                            errorDialog.setTitleText("\u0e02\u0e49\u0e2d\u0e1c\u0e34\u0e14\u0e1e\u0e25\u0e32\u0e14")
                                 .setContentText(err+"")
                                 .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                     @Override
                                     public void onClick(SweetAlertDialog sDialog) {
                                         errorDialog.dismiss();
                                     }
                                 })
                                 .setCancelable(false);

                            errorDialog.show();
                        }

                    } else {
                        SweetAlertDialog errorDialog = new SweetAlertDialog(Carpark_discount.this, SweetAlertDialog.ERROR_TYPE);
                        errorDialog.setTitleText("\u0e02\u0e49\u0e2d\u0e1c\u0e34\u0e14\u0e1e\u0e25\u0e32\u0e14")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        errorDialog.dismiss();
                                    }
                                })
                                .setCancelable(false);

                        errorDialog.show();
                    }

                } else {
                    new SweetAlertDialog(Carpark_discount.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("\u0e02\u0e49\u0e2d\u0e1c\u0e34\u0e14\u0e1e\u0e25\u0e32\u0e14")
                            .setContentText("\u0e40\u0e0b\u0e34\u0e23\u0e4c\u0e1f\u0e40\u0e27\u0e2d\u0e23\u0e4c\u0e02\u0e31\u0e14\u0e02\u0e49\u0e2d\u0e07 \n Server error " + response.code())
                            .show();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                // Network errors and exceptions raised while creating the request or handling the
                // response land here; the progress dialog is then dismissed after the error dialog
                // is shown.
                new SweetAlertDialog(Carpark_discount.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("\u0e02\u0e49\u0e2d\u0e1c\u0e34\u0e14\u0e1e\u0e25\u0e32\u0e14")
                        .setContentText("\u0e44\u0e21\u0e48\u0e2a\u0e32\u0e21\u0e32\u0e23\u0e16\u0e15\u0e34\u0e14\u0e15\u0e48\u0e2d\u0e40\u0e0b\u0e34\u0e23\u0e4c\u0e1f\u0e40\u0e27\u0e2d\u0e23\u0e4c\u0e44\u0e14\u0e49 \n Server no connection")
                        .show();

                pDialog.dismiss();

            }
        });

    }
}
