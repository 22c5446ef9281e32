package com.quadetix.genone.pame;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.quadetix.genone.pame.update.File_update;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class HomeActivity extends AppCompatActivity {
    int count_keep = 0;
    String ROOT_SD;
    protected BackgroundApp mMyApp;
    TextView text_date, text_time, text_point_amount, text_place_name;
    Button btn_count_in, btn_count_out, btn_count_active, btn_count_more_than_24h, btn_sos, btn_keep, btn_upload_temp, button_carpark_shift_cut;
    //เอาไว้เก็บค่าข้อมูลจากไฟล์ json เพื่อใช้งานต่อ
    String point_amount, time, date, place_id, place_name, process, printer_brand;
    LinearLayout bar, tab1_detail, tab2_detail, content_offline_mode;
    ImageView img_print, img_refresh_offline;
    private TableLayout mTableLayout;
    ArrayList<ListType4CountModel> listType4Count;
    SharedPreferences.Editor editor;

    /*=================== Start load type 4 =======================*/
    private void load_in_out_data_type() {
        // The type-4 table stays hidden while loading and becomes visible again only after the
        // response parses, so any error path leaves it hidden.
        tab2_detail.setVisibility(View.GONE);
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("โหลดข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();
        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.load_in_out_data_type(place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The progress dialog is closed on every HTTP response, successful or not, before
                // any parsing or error dialog.
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            // The body must be a JSON object holding the array "load_list_type4".
                            // Each element needs "data", "count_in", "count_out" and
                            // "count_more_than_24h". A missing key throws here and goes to the
                            // error dialog.
                            JSONArray result = new JSONObject(response.body()).getJSONArray("load_list_type4");
                            // The list is replaced before the loop. If an element fails mid-way,
                            // listType4Count keeps the rows read so far, but the table is not
                            // redrawn.
                            listType4Count = new ArrayList<>();
                            for (int i = 0; i < result.length(); i++) {
                                listType4Count.add(
                                        new ListType4CountModel(
                                                "" + result.getJSONObject(i).getString("data"),
                                                "" + result.getJSONObject(i).getString("count_in"),
                                                "" + result.getJSONObject(i).getString("count_out"),
                                                "" + result.getJSONObject(i).getString("count_more_than_24h")));
                            }
                            // เอา json ไปใส่ model tab2
                            tab2_detail.setVisibility(View.VISIBLE);
                            setTable(listType4Count);
                        } catch (JSONException err) {
                            // The dialog dismisses itself from its own listener. That only works
                            // because pDialog1 is a local the anonymous class can capture.
                            SweetAlertDialog pDialog1 = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog1.setTitleText("ข้อผิดพลาด")
                                    .setContentText(err + "")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            pDialog1.dismiss();
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog1.show();
                        }
                    } else {
                        SweetAlertDialog pDialog1 = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog1.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        pDialog1.dismiss();
                                    }
                                })
                                .setCancelable(false);
                        pDialog1.show();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On network failure the error dialog is shown first and the progress dialog is
                // dismissed after it.
                new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog.dismiss();
            }
        });
    }

    /**
     * Rebuilds the four-column table: type, in, out, and more than 24h. A header row comes first,
     * then one data row plus a one-pixel separator for each entry.
     */
    private void setTable(ArrayList<ListType4CountModel> listType4Count) {
        int leftRowMargin = 0;
        int topRowMargin = 0;
        int rightRowMargin = 0;
        int bottomRowMargin = 0;
        // getDimension returns pixels. Sizes are therefore applied with COMPLEX_UNIT_PX so they
        // are not scaled a second time.
        int textSize = (int) getResources().getDimension(R.dimen.font_size_verysmall);
        int smallTextSize = (int) getResources().getDimension(R.dimen.font_size_small);
        int mediumTextSize = (int) getResources().getDimension(R.dimen.font_size_medium);

        int rows = listType4Count.size();
        // Clearing first keeps repeated loads from stacking rows under the old ones.
        mTableLayout.removeAllViews();
        if (rows < 1) {
            TextView textSpacer = new TextView(this);
            textSpacer.setText("");
        }
        // row -1 is the header
        for (int i = -1; i < rows; i++) {
            try {
                TextView tv = new TextView(this);
                tv.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                Typeface typeface = ResourcesCompat.getFont(this, R.font.kanit);
                tv.setTypeface(typeface);
                tv.setGravity(Gravity.LEFT);
                tv.setPadding(5, 15, 0, 15);

                if (i == -1) {
                    tv.setText("ประเภท");
                    tv.setBackgroundColor(Color.parseColor("#f0f0f0"));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumTextSize);
                } else {
                    tv.setBackgroundColor(Color.parseColor("#f8f8f8"));
                    tv.setTextColor(Color.parseColor("#000000"));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumTextSize);
                    tv.setText(listType4Count.get(i).item);
                }

                TextView tv2 = new TextView(this);
                tv2.setTypeface(typeface);
                if (i == -1) {
                    tv2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                    tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumTextSize);
                } else {
                    tv2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT));
                    tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }
                tv2.setGravity(Gravity.CENTER);
                tv2.setPadding(5, 15, 0, 15);

                if (i == -1) {
                    tv2.setText("เข้า");
                    tv2.setBackgroundColor(Color.parseColor("#f7f7f7"));
                } else {
                    tv2.setBackgroundColor(Color.parseColor("#ffffff"));
                    tv2.setTextColor(Color.parseColor("#000000"));
                    // This is the size data cells end up with, replacing the one set a few lines
                    // above.
                    tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumTextSize);
                    tv2.setText(listType4Count.get(i).count_in);
                }

                TextView tv3 = new TextView(this);
                tv3.setTypeface(typeface);
                tv3.setGravity(Gravity.CENTER);
                tv3.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT));
                tv3.setPadding(5, 15, 0, 15);
                if (i == -1) {
                    tv3.setText("ออก");
                    tv3.setBackgroundColor(Color.parseColor("#f7f7f7"));
                    tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumTextSize);
                } else {
                    tv3.setBackgroundColor(Color.parseColor("#ffffff"));
                    tv3.setTextColor(Color.parseColor("#000000"));
                    tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumTextSize);
                    tv3.setText(listType4Count.get(i).count_out);
                }

                TextView tv4 = new TextView(this);
                tv4.setTypeface(typeface);
                if (i == -1) {
                    tv4.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                    tv4.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumTextSize);
                } else {
                    tv4.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT));
                    tv4.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }
                tv4.setGravity(Gravity.CENTER);
                tv4.setPadding(5, 15, 0, 15);

                if (i == -1) {
                    tv4.setText("ข้ามวัน");
                    tv4.setBackgroundColor(Color.parseColor("#f7f7f7"));
                } else {
                    tv4.setBackgroundColor(Color.parseColor("#ffffff"));
                    tv4.setTextColor(Color.parseColor("#000000"));
                    tv4.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumTextSize);
                    tv4.setText(listType4Count.get(i).count_more_than_24h);
                }


                TableRow tr = new TableRow(this);
                // The header gets id 0 and data rows get i + 1. With 3 entries, row ids run 0 to
                // 3.
                tr.setId(i + 1);
                TableLayout.LayoutParams trParams = new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT,
                        TableLayout.LayoutParams.WRAP_CONTENT);
                trParams.setMargins(leftRowMargin, topRowMargin, rightRowMargin, bottomRowMargin);
                tr.setPadding(0, 0, 0, 0);
                tr.setLayoutParams(trParams);
                // The first column is fixed at 300 px so type names line up across rows.
                tv.setWidth(300);
                tr.addView(tv);
                tr.addView(tv2);
                tr.addView(tv3);
                tr.addView(tv4);

                if (i > -1) {
                    tr.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TableRow tr = (TableRow) v;
                        }
                    });
                }
                mTableLayout.addView(tr, trParams);

                // separator line below each data row
                if (i > -1) {
                    TableRow trSep = new TableRow(this);
                    TableLayout.LayoutParams trParamsSep = new TableLayout.LayoutParams(
                            TableLayout.LayoutParams.MATCH_PARENT,
                            TableLayout.LayoutParams.WRAP_CONTENT);
                    trParamsSep.setMargins(leftRowMargin, topRowMargin, rightRowMargin, bottomRowMargin);
                    trSep.setLayoutParams(trParamsSep);
                    TextView tvSep = new TextView(this);
                    TableRow.LayoutParams tvSepLay = new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT);
                    // A span of 4 makes the separator cross all four columns of the row.
                    tvSepLay.span = 4;
                    tvSep.setLayoutParams(tvSepLay);
                    tvSep.setBackgroundColor(Color.parseColor("#d9d9d9"));
                    tvSep.setHeight(1);
                    trSep.addView(tvSep);
                    mTableLayout.addView(trSep, trParamsSep);
                }
            } catch (Exception e) {
            }
        }
    }

    /*=================== End load type 4 =======================*/

    private void load_in_out_data_now() {
        // The summary tab stays hidden until the counts have been written into the buttons.
        tab1_detail.setVisibility(View.GONE);
        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.load_in_out_data_now(place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // Each get throws if the key is missing. Whatever type the server
                            // sends is concatenated into the label as-is.
                            btn_count_in.setText("เข้า (" + jsonObject.get("count_in") + ")");
                            btn_count_out.setText("ออก (" + jsonObject.get("count_out") + ")");
                            btn_count_active.setText("ยังอยู่ (" + jsonObject.get("count_active") + ")");
                            btn_count_more_than_24h.setText("ข้ามวัน (" + jsonObject.get("count_more_than_24h") + ")");
                            tab1_detail.setVisibility(View.VISIBLE);
                        } catch (JSONException err) {
                            SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(err + "")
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
                        SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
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
                new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
            }
        });
    }

    /**
     * Fills the screen at once from the cached home.txt, then pings the server to set or clear the
     * offline flag.
     */
    private void load_home_background() {
        //เอาข้อมูลจากที่อัพเดทล่าสุดมาเเสดงได้ทันที
        String ROOT = ROOT_SD + "/Quadetix_config/home.txt";
        File file = new File(ROOT);

        // Without home.txt the labels and buttons keep their earlier text, but the ping below
        // still runs.
        if (file.exists()) {
            try {
                CRUD_txt crud_txt = new CRUD_txt(this);

                // Every key read below must be present. The first missing key jumps to the catch,
                // and no later widget in this block is updated.
                JSONObject jsonObject = new JSONObject(crud_txt.read_home());
                point_amount = "" + jsonObject.get("point_amount");
                time = "" + jsonObject.get("time");
                date = "" + jsonObject.get("date");
                place_name = "" + jsonObject.get("place_name");
                process = "" + jsonObject.get("process");

                text_point_amount.setText("จำนวน : " + point_amount + " Point");
                text_date.setText("วันที่ : " + date + " " + time);
                text_time.setText("เวลา : " + time);
                text_place_name.setText("สถานที่ : " + place_name);

                btn_count_in.setText("เข้า (" + jsonObject.get("count_in") + ")");
                btn_count_out.setText("ออก (" + jsonObject.get("count_out") + ")");
                btn_count_active.setText("ยังอยู่ (" + jsonObject.get("count_active") + ")");
                btn_count_more_than_24h.setText("ข้ามวัน (" + jsonObject.get("count_more_than_24h") + ")");

                printer_brand = "" + jsonObject.get("printer_brand");
                String sos_on_off = crud_txt.read_sos_on_off();

                // SOS is shown only when File_update.UPDATE is "0" and the stored SOS flag is "1".
                if (File_update.UPDATE.equals("0") && sos_on_off.equals("1")) {
                    btn_sos.setVisibility(View.VISIBLE);
                } else {
                    btn_sos.setVisibility(View.GONE);
                }

                String device_name = "" + jsonObject.get("device_name");
                String carpark_onoff = "" + jsonObject.get("carpark_onoff");

                // Only "1" turns the button into shift cut. Any other value makes it open the
                // device popup for this device_name.
                if (carpark_onoff.equals("1")) {
                    button_carpark_shift_cut.setText("ตัดรอบ");
                    button_carpark_shift_cut.setVisibility(View.VISIBLE);
                    button_carpark_shift_cut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HomeActivity.this.update_carpark_shift_cut();
                        }
                    });
                } else {
                    button_carpark_shift_cut.setText("อุปกรณ์");
                    button_carpark_shift_cut.setVisibility(View.VISIBLE);
                    button_carpark_shift_cut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HomeActivity.this.popup_device(device_name);
                        }
                    });
                }
                // An empty printer_brand means no printer, so the off icon is used.
                if (printer_brand.equals("")) {
                    img_print.setImageResource(R.drawable.ic_print_off);
                } else {
                    img_print.setImageResource(R.drawable.ic_print_on);
                }

                // Reset so that a process outside 2 to 5 shows a count of 0 on the hidden button.
                count_keep = 0;
                tab1_detail.setVisibility(View.VISIBLE);
                // the keep-list button is shown only for process 2 to 5
                if ((process.equals("2")) || (process.equals("3")) || (process.equals("4")) || (process.equals("5"))) {
                    count_keep = get_length_Quadetix_keep_data_2();
                    if (count_keep > 0) {
                        btn_keep.setVisibility(View.VISIBLE);
                        btn_keep.setText("รายการเก็บ (" + count_keep + ")");
                    } else {
                        btn_keep.setVisibility(View.GONE);
                        btn_keep.setText("รายการเก็บ (" + count_keep + ")");
                    }

                } else {
                    btn_keep.setVisibility(View.GONE);
                    btn_keep.setText("รายการเก็บ (" + count_keep + ")");
                }

            } catch (Exception e) {
            }
        }
        /*=== Chk Ping ===*/

        Ping ping = new Ping(HomeActivity.this);
        // The ping runs asynchronously. A reply clears "offline_mode" and any failure sets it to
        // "1".
        Call<String> call_ping = ping.getApi().btn_in();
        Log.d("PAME2233", "call_ping " + call_ping);
        call_ping.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // commit writes synchronously, so the flag is stored before the home slot reload
                // is triggered.
                editor.remove("offline_mode").commit();
                Log.d("PAME2233", "onResponse");
                Log.d("PAME2233", "" + response.body());
                mMyApp.load_home_up_slot();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d("PAME2233", "onResponse");
                Log.d("PAME2233", "call " + call);
                Log.d("PAME2233", "t " + t);
                editor.putString("offline_mode", "1");
                editor.commit();
            }
        });

        // This runs right after the ping is queued, before its result arrives. It therefore sees
        // the offline flag as it was before this ping.
        show_hide_btn_upload_temp();
    }

    /**
     * Blocks the screen with a non-cancelable dialog until the ping answers. Success takes the
     * online path and starts the pending upload; failure takes the offline path.
     */
    private void load_home() {
        SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("ตรวจสอบอินเตอร์เน็ต...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        Ping ping = new Ping(HomeActivity.this);
        Call<String> call_ping = ping.getApi().btn_in();

        call_ping.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                // The flag is cleared before the online load so that code reading "offline_mode"
                // sees the online state.
                editor.remove("offline_mode").commit();
                load_home_after_ping_T();
                mMyApp.upload_quadetix_in_pre();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pDialog.dismiss();
                editor.putString("offline_mode", "1");
                editor.commit();
                load_home_after_ping_F();
            }
        });
    }

    /**
     * Offline layout: hide the upload button, show the keep list if it has entries, show the
     * offline bar and its refresh icon, and rebuild slots from local data.
     */
    private void load_home_after_ping_F() {
        //reset
        btn_upload_temp.setEnabled(true);
        btn_upload_temp.setVisibility(View.GONE);

        /*=== ถ้า off line ปุ่ม รายการเก็บ==== */
        count_keep = get_length_Quadetix_keep_data_2();
        if (count_keep > 0) {
            btn_keep.setVisibility(View.VISIBLE);
            btn_keep.setText("รายการเก็บ(" + count_keep + ")");
        } else {
            btn_keep.setVisibility(View.GONE);
        }
        //offline
        editor.putString("offline_mode", "1");
        editor.commit();
        // The offline content replaces the normal bar, and the refresh icon is the way to retry.
        content_offline_mode.setVisibility(LinearLayout.VISIBLE);
        bar.setVisibility(LinearLayout.GONE);
        img_refresh_offline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.this.checkForUpdates_btn_ref();
            }
        });

        //เรียก function แสดง ข้อมูลก่อนหน้า
        create_slot_number_offline();

        getGridviewSlot();

        /*=== ดึง ข้อมูล home.txt
         */
        CRUD_txt c = new CRUD_txt(this);
        String go = c.read_home();
        // These two return values are treated as meaning there is no JSON to parse.
        if (!go.equals("error") && !go.equals("not_found")) {
            try {
                JSONObject jsonObject = new JSONObject(go);
                // These puts go to the shared editor. If a later get throws, the earlier puts stay
                // pending in the editor and are written by the next commit anywhere in this
                // activity.
                editor.putString("process", "" + jsonObject.get("process"));
                editor.putString("print", "" + jsonObject.get("print"));
                editor.putString("printer_mac", "" + jsonObject.get("printer_mac"));
                editor.putString("printer_brand", "" + jsonObject.get("printer_brand"));
                editor.putString("model", "" + jsonObject.get("model"));
                editor.putString("place_name", "" + jsonObject.get("place_name"));
                String carpark_onoff = "" + jsonObject.get("carpark_onoff");
                editor.commit();
            } catch (Exception e) {
                Log.d("load_home_after_ping_F", "" + e);
            }
        }
        // Runs whether or not home.txt was read or parsed.
        deletePhoto();
    }

    /**
     * Returns true if any slot number equals name exactly, and false for an empty list. The list
     * and every slot number must be non-null, because equals is called on the slot number.
     */
    public Boolean findUsingEnhancedForLoop(List<SlotModel> customers, String name) {
        Boolean re = false;
        // The whole list is scanned even after a match. The result depends only on whether some
        // match exists.
        for (SlotModel customer : customers) {
            if (customer.getSlot_number().equals(name)) {
                re = true;
            }
        }
        return re;
    }

}
