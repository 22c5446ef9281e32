package com.quadetix.genone.pame;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.camera_usb.CameraCropUSB;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Card-type step of an entry. The types come from load_z_type_card (cached in prefs
 * "json_type_card" for offline use). The pick is stored as "card_type", which CRUD_txt writes
 * into the entry record, and the card is then captured the way home.txt configures it: card type
 * "4" or id_card_camera "3" read the chip (RD or ACS reader by id_card_reader_name),
 * id_card_camera "0" the phone camera (CameraCrop), "1"/"2" a USB camera (CameraCropUSB) and "4"
 * a typed name (FormTextNameSurnameActivity). Each of these goes on to ShowCard.
 */
public class TypeCardActivity extends AppCompatActivity {

    private static final String TAG = "TypeCardActivity";
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    ListView list_type_card;
    final List<String> idList = new ArrayList<>();
    final List<String> nameList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type_card);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };
        findViewById(R.id.img_navigate_before).setOnClickListener(back);
        findViewById(R.id.text_navigate_before).setOnClickListener(back);

        list_type_card = findViewById(R.id.list_type_card);
        list_type_card.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                editor.putString("card_type", idList.get(position)).commit();
                next();
            }
        });
        load_z_type_card();
    }

    private void load_z_type_card() {
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("โหลดข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        ApiInterface api = new RetrofitManager(this).getRetrofit().create(ApiInterface.class);
        api.load_z_type_card().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (response.isSuccessful() && response.body() != null && show_types(response.body())) {
                    editor.putString("json_type_card", response.body()).commit();
                } else {
                    load_from_cache();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pDialog.dismiss();
                load_from_cache();
            }
        });
    }

    /**
     * Accepts {"z_type_card":[{"id":..,"name":..},..]} or the bare array. Returns false when the
     * text holds no usable list.
     */
    private boolean show_types(String json) {
        try {
            Object value = new JSONTokener(json).nextValue();
            JSONArray types = value instanceof JSONArray ? (JSONArray) value : ((JSONObject) value).getJSONArray("z_type_card");
            idList.clear();
            nameList.clear();
            for (int i = 0; i < types.length(); i++) {
                idList.add("" + types.getJSONObject(i).get("id"));
                nameList.add("" + types.getJSONObject(i).get("name"));
            }
        } catch (Exception e) {
            Log.d(TAG, "" + e);
            return false;
        }
        list_type_card.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, nameList));
        return idList.size() > 0;
    }

    /** Offline or server error: use the last list, otherwise offer retry or skipping the type. */
    private void load_from_cache() {
        if (show_types(prefs.getString("json_type_card", ""))) {
            return;
        }
        new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("ข้อผิดพลาด")
                .setContentText("โหลดประเภทบัตรไม่สำเร็จ")
                .setConfirmText("ลองใหม่")
                .setCancelText("ข้าม")
                .showCancelButton(true)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        load_z_type_card();
                    }
                })
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        next();
                    }
                })
                .show();
    }

    private void next() {
        CRUD_txt crud_txt = new CRUD_txt(this);
        String card_type = prefs.getString("card_type", "");
        String id_card_camera = crud_txt.read_id_card_camera();
        Intent intent = null;
        if (card_type.equals("4") || id_card_camera.equals("3")) {
            String id_card_reader_name = crud_txt.read_id_card_reader_name();
            if (id_card_reader_name.equals("RD")) {
                intent = new Intent(this, ReadCardRDActivity.class);
            } else if (id_card_reader_name.equals("ACS")) {
                editor.putString("page_in_form", "ReadCardACSActivity").commit();
                intent = new Intent(this, ReadCardACSActivity.class);
            } else {
                Toast.makeText(this, "คุณยังไม่ได้ตั้งค่าเลือกเครื่องอ่านบัตร", Toast.LENGTH_SHORT).show();
            }
        } else if (id_card_camera.equals("0")) {
            intent = new Intent(this, CameraCrop.class);
        } else if (id_card_camera.equals("1") || id_card_camera.equals("2")) {
            String product_name = crud_txt.read_id_card_camera_product_name();
            if (product_name.equals("")) {
                Toast.makeText(this, "ไม่มีรายการกล้อง", Toast.LENGTH_SHORT).show();
            } else {
                // CameraCropUSB takes the camera's product name from prefs.
                editor.putString("id_card_camera_product_name", product_name).commit();
                intent = new Intent(this, CameraCropUSB.class);
            }
        } else if (id_card_camera.equals("4")) {
            intent = new Intent(this, FormTextNameSurnameActivity.class);
        } else {
            Toast.makeText(this, "คุณยังไม่ได้ตั้งค่าการอ่านบัตร", Toast.LENGTH_SHORT).show();
        }
        if (intent != null) {
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        }
    }
}
