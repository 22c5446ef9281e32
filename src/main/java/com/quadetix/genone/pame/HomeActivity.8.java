package com.quadetix.genone.pame;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.quadetix.genone.pame.adapter.SlotAdapterTest;
import com.quadetix.genone.pame.update.File_update;
import java.io.File;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Home screen that lists parking slots in a GridView and loads the home data from the server,
 * either through a client pinned to a bundled certificate or through the default client.
 */
public class HomeActivity extends AppCompatActivity {

    String TAG = "HomeActivity";

    String ROOT_SD;
    String place_id;
    List<Integer> itemDupicate = new ArrayList<>();
    List<SlotModel> slotModelArrayList = new ArrayList<>();
    private File file;

    TextView text_warn_slot;

    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    LinearLayout bar,content_offline_mode;
    private String android_id;
    GridView gridView;

    private void load_home_ref() {

    }

    /**
     * Builds the slot list from two sources. First come the entries under "load_slot_number" in
     * the stored home data, marked "0". Then come the subfolders of ROOT_SD/Quadetix_slot_data,
     * marked "1" and named by slot number. When read_home returns "error" or "not_found", no
     * stored entries are added, but the folders are still scanned.
     */
    private void getGridviewSlot() {
        String directoryName = ROOT_SD + "/Quadetix_slot_data";

        // The list is reused across calls and is the same instance the adapter and click listener
        // read, so it is emptied in place rather than replaced.
        slotModelArrayList.clear();
        CRUD_txt c = new CRUD_txt(HomeActivity.this);
        String json_str = c.read_home();
        String carpark_fepro_id = "";
        String carpark_fepl_id = "";
        if (json_str.equals("error")) {
        } else if (json_str.equals("not_found")) {
        } else {
            try {
                JSONObject jsonObject = new JSONObject(json_str);
                JSONArray result = jsonObject.getJSONArray("load_slot_number");
                Log.d("getGridviewSlot",""+result);
                for (int i = 0; i < result.length(); i++) {
                    // getString throws JSONException on a missing key. One bad entry ends the
                    // loop, and the entries added before it stay in the list. iod_id and
                    // in_datetime are filled only for these entries.
                    slotModelArrayList.add(new SlotModel(result.getJSONObject(i).getString("slot_number") + "", result.getJSONObject(i).getString("iod_id") + "", result.getJSONObject(i).getString("in_datetime") + "", "0", result.getJSONObject(i).getString("fepro_id") + "",result.getJSONObject(i).getString("fepl_id") + "",""));
                }
            } catch (JSONException e) {
                Log.d(TAG, "" + e);
            }
        }

        File f = new File(directoryName);
        if (f.isDirectory()) {
            File[] fList = f.listFiles();
            // listFiles returns null on an I/O error, so the loop is skipped rather than throwing.
            if(fList != null)
                for (File file : fList) {
                    // Plain files are ignored. Only subfolders become slots.
                    if (file.isFile()) {
                    } else if (file.isDirectory()) {
                        // Only folders for which findUsingEnhancedForLoop returns false get an
                        // entry, so a folder is checked against the stored entries added above.
                        if (findUsingEnhancedForLoop(slotModelArrayList, file.getName()) == false) {

                            Log.d(TAG, "file.getName() " + file.getName());
                            Log.d(TAG, "file.getName() = " + file.getName());
                            String path_file = ROOT_SD + "/Quadetix_slot_data/" + file.getName() + "/form_data.txt";
                            File fff = new File(path_file);
                            String txt = c.read_txt(fff);
                            Log.d(TAG, "txt " + txt);
                            String temp_carpark_fepro_id = "";
                            String temp_carpark_fepl_id = "";
                            // read_txt reports "not_found" or "error" as text. In that case the
                            // folder still gets an entry, but with empty fepro and fepl ids.
                            if (!txt.equals("not_found") && !txt.equals("error")) {
                                try {
                                    CRUD_txt crud_txt = new CRUD_txt(HomeActivity.this);
                                    JSONObject jsonObject2 = new JSONObject(txt);
                                    String home = crud_txt.read_home();
                                    JSONObject jsonObject = new JSONObject(home);

                                    JSONArray form_event_place_list_type4 = jsonObject.getJSONArray("form_event_place_list_type4");
                                    JSONArray form_event_place_list_type2 = jsonObject.getJSONArray("form_event_place_list_type2");
                                    JSONArray form_event_place_list_type5 = jsonObject.getJSONArray("form_event_place_list_type5");
                                    JSONArray form_event_place_list_type9 = jsonObject.getJSONArray("form_event_place_list_type9");
                                    String carpark_vehicle_type = crud_txt.read_carpark_vehicle_type();
                                    // The fepro id is set before any lookup. The catch below then
                                    // keeps it even if form_data or the home data fails to parse.
                                    temp_carpark_fepro_id = carpark_vehicle_type;
                                    // The four place lists are scanned in the order type4, type2,
                                    // type5, type9. Every match overwrites temp_carpark_fepl_id,
                                    // so a match in a later list wins over an earlier one. If
                                    // nothing matches, the fepl id stays empty.
                                    for (int j = 0; j < form_event_place_list_type4.length(); j++) {
                                        String arrayfepl = form_event_place_list_type4.getJSONObject(j).getString("fepro_id");
                                        if (carpark_vehicle_type.equals(arrayfepl)) {
                                            String fepl_id = form_event_place_list_type4.getJSONObject(j).getString("fepl_id");
                                            String l = "" + jsonObject2.get("listsize");
                                            // listsize comes in as text. For example, "3" checks
                                            // the keys dd_id_type_2[0], [1] and [2]. A non-numeric
                                            // value or a missing key throws and ends all remaining
                                            // lookups for this folder.
                                            int listsize = Integer.parseInt(l);
                                            String dd_id_type_2 = "";
                                            for (int ii = 0; ii < listsize; ii++) {
                                                dd_id_type_2 = "" + jsonObject2.get("dd_id_type_2[" + ii + "]");
                                                if(fepl_id.equals(dd_id_type_2)){
                                                    temp_carpark_fepl_id = dd_id_type_2;
                                                }
                                            }
                                        }
                                    }
                                    for (int j = 0; j < form_event_place_list_type2.length(); j++) {
                                        String fepro_id = form_event_place_list_type2.getJSONObject(j).getString("fepro_id");
                                        if (carpark_vehicle_type.equals(fepro_id)) {
                                            String fepl_id = form_event_place_list_type2.getJSONObject(j).getString("fepl_id");
                                            String l = "" + jsonObject2.get("listsize");
                                            int listsize = Integer.parseInt(l);
                                            String dd_id_type_2 = "";
                                            for (int ii = 0; ii < listsize; ii++) {
                                                dd_id_type_2 = "" + jsonObject2.get("dd_id_type_2[" + ii + "]");
                                                if(fepl_id.equals(dd_id_type_2)){
                                                    temp_carpark_fepl_id = dd_id_type_2;
                                                }
                                            }
                                        }
                                    }
                                    for (int j = 0; j < form_event_place_list_type5.length(); j++) {
                                        String fepro_id = form_event_place_list_type5.getJSONObject(j).getString("fepro_id");
                                        if (carpark_vehicle_type.equals(fepro_id)) {
                                            String fepl_id = form_event_place_list_type5.getJSONObject(j).getString("fepl_id");
                                            String l = "" + jsonObject2.get("listsize");
                                            int listsize = Integer.parseInt(l);
                                            String dd_id_type_2 = "";
                                            for (int ii = 0; ii < listsize; ii++) {
                                                dd_id_type_2 = "" + jsonObject2.get("dd_id_type_2[" + ii + "]");
                                                if(fepl_id.equals(dd_id_type_2)){
                                                    temp_carpark_fepl_id = dd_id_type_2;
                                                }
                                            }
                                        }
                                    }
                                    for (int j = 0; j < form_event_place_list_type9.length(); j++) {
                                        String fepro_id = form_event_place_list_type9.getJSONObject(j).getString("fepro_id");
                                        if (carpark_vehicle_type.equals(fepro_id)) {
                                            String fepl_id = form_event_place_list_type9.getJSONObject(j).getString("fepl_id");
                                            String l = "" + jsonObject2.get("listsize");
                                            int listsize = Integer.parseInt(l);
                                            String dd_id_type_2 = "";
                                            for (int ii = 0; ii < listsize; ii++) {
                                                dd_id_type_2 = "" + jsonObject2.get("dd_id_type_2[" + ii + "]");
                                                if(fepl_id.equals(dd_id_type_2)){
                                                    temp_carpark_fepl_id = dd_id_type_2;
                                                }
                                            }
                                        }
                                    }
                                    Log.d(TAG, "" + jsonObject2);


                                } catch (Exception e) {
                                    // keep whatever ids were found before the failure
                                }
                            }
                            // These are reassigned for every folder, so one folder's ids never
                            // carry into the next.
                            carpark_fepro_id = temp_carpark_fepro_id;
                            carpark_fepl_id = temp_carpark_fepl_id;
                            // The fourth value "1" marks a slot found only on storage. Its iod_id
                            // and in_datetime are empty.
                            slotModelArrayList.add(new SlotModel(file.getName() + "", "", "", "1",carpark_fepro_id,carpark_fepl_id,""));
                        }
                    }

                }
        }
        // With no slots, both the grid and the warning text are hidden, and the previous adapter
        // is left in place.
        if (slotModelArrayList.size() == 0) {

            gridView.setVisibility(View.GONE);
            text_warn_slot.setVisibility(View.GONE);
        } else {

            // The list is sorted before the adapter is built, so click positions index the sorted
            // order.
            Collections.sort(slotModelArrayList, new SlotModel.sortSlot_number());
            gridView.setVisibility(View.VISIBLE);
            text_warn_slot.setVisibility(View.VISIBLE);

            SlotAdapterTest listViewDataAdapter = new SlotAdapterTest(HomeActivity.this, slotModelArrayList, itemDupicate);
            listViewDataAdapter.notifyDataSetChanged();
            // Set the adapter
            gridView.setAdapter(listViewDataAdapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The chosen slot is handed to ShowINOUTdataActivity through preferences.
                    // commit writes synchronously, so the values are stored before the next
                    // activity starts.
                    editor.putString("slot_type", "" + slotModelArrayList.get(position).getSlot_type());
                    editor.putString("slot_number", "" + slotModelArrayList.get(position).getSlot_number());
                    editor.putString("iod_id", "" + slotModelArrayList.get(position).getIod_id());
                    editor.putString("carpark_fepro_id", "" + slotModelArrayList.get(position).getFepro_id());
                    editor.putString("carpark_fepl_id", "" + slotModelArrayList.get(position).getFepl_id());
                    editor.commit();
                    Intent i = new Intent(HomeActivity.this, ShowINOUTdataActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });


        }
    }

    /**
     * Requests the home data for place_id. When File_update.UPDATE is "1", only the certificate in
     * R.raw.my_cert is trusted. When it is "0", the default client is used. With any other value,
     * retrofit stays null and the offline path runs.
     */
    private void load_home_after_ping_T() {
        Date date_now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        // The time is sent with seconds fixed at zero. For example, 14:05 gives "14:05:00". It
        // uses the device's default time zone.
        String time_android = sdf.format(date_now)+":00"; // plus seconds
        CRUD_txt c = new CRUD_txt(HomeActivity.this);
        String temp_in = c.get_temp_in();
        Log.d("load_home_after_ping_T","temp_in "+temp_in);
        final SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("โหลดข้อมูลหน้าหลัก...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        // The progress dialog cannot be cancelled. It is dismissed in both onResponse and
        // onFailure.
        pDialog.setCancelable(false);
        pDialog.show();
        Retrofit retrofit = null;
        if(File_update.UPDATE.equals("1")) {
            try {
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                InputStream inputStream = getResources().openRawResource(R.raw.my_cert);
                Certificate certificate = certificateFactory.generateCertificate(inputStream);
                inputStream.close();

                String keyStoreType = KeyStore.getDefaultType();
                KeyStore keyStore = KeyStore.getInstance(keyStoreType);
                // Loading with null creates an empty keystore, so the bundled certificate under
                // "ca" is the only trust anchor.
                keyStore.load(null, null);
                keyStore.setCertificateEntry("ca", certificate);

                String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(tmfAlgorithm);
                trustManagerFactory.init(keyStore);

                final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

                // The trust manager is cast straight to X509TrustManager because OkHttp's
                // sslSocketFactory needs one alongside the factory.
                final X509TrustManager x509TrustManager = (X509TrustManager) trustManagers[0];

                // Create an SSLSocketFactory that uses our TrustManager
                SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, new TrustManager[]{x509TrustManager}, null);

                SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

                // Connect may take up to 5 minutes, while reads and writes time out after 30 and
                // 15 seconds.
                OkHttpClient okHttpClient_file_update = new OkHttpClient.Builder()
                        .connectTimeout(5, TimeUnit.MINUTES) // connect timeout
                        .readTimeout(30, TimeUnit.SECONDS)    // socket timeout
                        .writeTimeout(15, TimeUnit.SECONDS)
                        .sslSocketFactory(sslSocketFactory, x509TrustManager)
                        .build();

                retrofit = new Retrofit.Builder()
                        .baseUrl(ApiInterface.JSONURL)
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .client(okHttpClient_file_update)
                        .build();

            }catch (Exception e){
                // Any failure while building the pinned client, including reading the certificate,
                // falls back to the offline path.
                load_home_after_ping_F();
            }
        }
        else if(File_update.UPDATE.equals("0")) {

            OkHttpClient okHttpClient_file_update = new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.MINUTES) // connect timeout
                    .readTimeout(30, TimeUnit.SECONDS)    // socket timeout
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .build();

            retrofit = new Retrofit.Builder()
                    .baseUrl(ApiInterface.JSONURL)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .client(okHttpClient_file_update)
                    .build();

        }
        if(retrofit == null){
            load_home_after_ping_F();
        }
        else {
            AndroidInfo androidInfo = new AndroidInfo(this);
            android_id = androidInfo.getAndroidId();
            ApiInterface api = retrofit.create(ApiInterface.class);
            // The last three arguments are always sent empty here.
            Call<String> call = api.load_home(place_id, android_id, temp_in, time_android ,"","","");
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // hide progress bar visibility
                    pDialog.dismiss();
                    Log.d("load_home_after_ping_T",""+response.body());
                    // On a non-successful HTTP status, the progress dialog is closed and nothing
                    // else happens.
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            Log.d("load_home_JJJ",""+response.body());
                            try {
                                // The online bar is shown before parsing, so it stays visible even
                                // when the body fails to parse.
                                bar.setVisibility(View.VISIBLE);
                                content_offline_mode.setVisibility(View.GONE);
                                JSONObject jsonObject = new JSONObject(response.body());
                                Log.d("load_home_JJJ", "" + jsonObject);
                                // Prefixing with "" makes a numeric 0 and the string "0" compare
                                // alike. A missing key throws and shows the error dialog below.
                                String success_playstore_update = "" + jsonObject.get("success_playstore_update");
                                // "0" shows the server's message, and on confirm clears the task
                                // and restarts at SplashActivity with EXIT set. Values other than
                                // "0" and "1" do nothing further.
                                if (success_playstore_update.equals("0")) {
                                    final SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                                    pDialog.setTitleText("ข้อผิดพลาด")
                                            .setContentText("" + jsonObject.get("text_playstore_update"))
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    pDialog.dismiss();
                                                    final Intent mStartActivity = new Intent(HomeActivity.this, SplashActivity.class);
                                                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    mStartActivity.putExtra("EXIT", true);
                                                    startActivity(mStartActivity);
                                                }
                                            })
                                            .setCancelable(false);
                                    pDialog.show();
                                }
                                else if (success_playstore_update.equals("1")) {

                                    String update_form = "" + jsonObject.get("update_form");
                                    String update_device = "" + jsonObject.get("update_device");
                                    // When both flags are "1", only load_config runs here, and
                                    // update_form is passed on to it. Otherwise the department
                                    // data is reloaded if update_form is "1" or its file is
                                    // reported missing. Separately, the config is reloaded if
                                    // update_device is "1" or its file is reported missing.
                                    if (update_form.equals("1") && update_device.equals("1")) {
                                        load_config(update_form);
                                    } else {
                                        CRUD_txt crud_txt = new CRUD_txt(HomeActivity.this);
                                        if (update_form.equals("1")) {
                                            load_config_department();
                                        } else {
                                            boolean check_file = crud_txt.check_not_found_file_department();
                                            if (check_file == true) {
                                                load_config_department();
                                            }
                                        }
                                        if (update_device.equals("1")) {
                                            load_config(update_form);
                                        } else {
                                            boolean check_file = crud_txt.check_not_found_file_config();
                                            if (check_file == true) {
                                                load_config(update_form);
                                            }
                                        }
                                    }
                                    // This runs immediately after starting the config loads and
                                    // does not wait for their asynchronous results.
                                    do_after_load_home(jsonObject);
                                }
                            } catch (JSONException err) {
                                final SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText("TEST_CONFIG = " + err)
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
                        else{
                            final SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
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

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    //Hide progress bar visibility
                    pDialog.dismiss();
                    // A network failure, including a timeout, falls back to the offline path.
                    load_home_after_ping_F();

                }
            });

        }
    }

    /**
     * Fetches the config for the place stored in preferences and saves it with create_config. The
     * file is then checked with check_file_config, and only if it is found is update_form passed
     * to update_database_file_config. Parse errors and network failures are ignored with no
     * message.
     */
    private void load_config(String update_form) {
        // This local variable shadows the field. The request uses the preferences value, or ""
        // when none is stored.
        String place_id    = prefs.getString("place_id", ""); //place_id
        final CRUD_txt crud = new CRUD_txt(getApplicationContext());
        RetrofitManager retrofitManager = new RetrofitManager(getApplicationContext());
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.load_config(place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            CRUD_txt crud_txt = new CRUD_txt(HomeActivity.this);
                            // The parsed object is serialized back to text, so only a body that
                            // parses as a JSON object is ever saved.
                            crud_txt.create_config(""+jsonObject);

                            boolean check_file = crud_txt.check_file_config();
                            if (check_file == true) {
                                update_database_file_config(update_form);
                            }

                        } catch (JSONException e) {
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }


}
