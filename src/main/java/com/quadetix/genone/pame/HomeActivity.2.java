package com.quadetix.genone.pame;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.quadetix.genone.pame.home_settings.Home_Setting;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home screen: wires the tabs, counters and IN/OUT buttons, and picks where the OUT flow goes from
 * the stored home config.
 */
public class HomeActivity extends AppCompatActivity {

    ImageView img_setting;
    private String android_id;
    private String type_security;
    TextView text_exit;
    private TableLayout mTableLayout;

    Button tab1;
    Button tab2;
    LinearLayout tab1_detail;
    LinearLayout tab2_detail;
    Button btn_count_in;
    Button btn_count_out;
    Button btn_count_active;
    Button btn_count_more_than_24h;

    RelativeLayout btn_IN;
    RelativeLayout btn_OUT;

    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    String place_id;
    String process;
    String print;

    ImageView img_refresh;
    ImageView img_print;
    Button btn_keep;

    /**
     * Opens the OUT screen chosen by "process" and "print" from the text-file home config. When
     * read_home() returns "error" or "not_found", the click does nothing.
     */
    private void btn_out_skip() {
        String config_home = "";
        String process_local ="";
        String print_local = "";
        CRUD_txt c = new CRUD_txt(HomeActivity.this);
        config_home = c.read_home();
        if(!config_home.equals("error") && !config_home.equals("not_found")) {
            try {
                JSONObject jsonObject_txt = new JSONObject(config_home);
                // The "" + prefix turns any JSON type into text, so a numeric 2 and a string "2"
                // both compare equal to "2". If "process" is missing, get() throws before "print"
                // is read, and both stay "".
                process_local = "" + jsonObject_txt.get("process");
                print_local = "" + jsonObject_txt.get("print");
                Log.d("GGGGG", process_local + " process");
                Log.d("GGGGG", print_local + " print");
            } catch (JSONException e) {
                Log.d("GGGGG", "" + e);
            }
            // "process" takes priority over "print": 2, 3 and 4 go to SlotOutActivity and 5 to
            // QRscanActivity, whatever "print" holds.
            if (process_local.equals("2") || process_local.equals("3") || process_local.equals("4")){
                Intent intent = new Intent(HomeActivity.this, SlotOutActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else if (process_local.equals("5")){
                Intent intent = new Intent(HomeActivity.this, QRscanActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else {
                if(print_local.equals("1")) {
                    Intent intent = new Intent(HomeActivity.this, QRscanActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else if(print_local.equals("2")) {
                    Intent intent = new Intent(HomeActivity.this, ShowOutType2.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else if(print_local.equals("0")) {
                    Intent intent = new Intent(HomeActivity.this, SlotOutActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else if(print_local.equals("3")||print_local.equals("4")||print_local.equals("5")||print_local.equals("6")) {
                    Intent intent = new Intent(HomeActivity.this, SlotOutActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    Intent intent = new Intent(HomeActivity.this, SlotOutActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        }
    }

    /**
     * type_security must be non-null before this runs, because its equals() call below throws on
     * null.
     */
    private void click_ui(){
        btn_keep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CRUD_txt crud_txt = new CRUD_txt(HomeActivity.this);
                // Copies the file-based settings into the shared prefs. commit() writes
                // synchronously, so the values are stored before the next screen starts.
                editor.putString("print", crud_txt.read_print());
                editor.putString("printer_mac", crud_txt.read_printer_mac());
                editor.putString("process", crud_txt.read_process());
                editor.commit();
                Intent intent = new Intent(HomeActivity.this, KeepListActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        img_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, PrinterBTActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        img_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load_home();
            }
        });

        tab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tab1.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.grey_60));
                tab2.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.colorBlack));
                tab1_detail.setVisibility(View.VISIBLE);
                tab2_detail.setVisibility(View.GONE);
                load_in_out_data_now();
            }
        });

        tab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tab1.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.colorBlack));
                tab2.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.grey_60));
                tab1_detail.setVisibility(View.GONE);
                tab2_detail.setVisibility(View.VISIBLE);
                // Columns are stretched before the type table is loaded.
                mTableLayout.setStretchAllColumns(true);
                load_in_out_data_type();
            }
        });

        btn_count_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, ListInOutActivity.class);
                // place_id and the list type are passed through shared prefs rather than intent
                // extras. Each counter button overwrites the same "type" key with "in", "out",
                // "active" or "24h".
                editor.putString("place_id", place_id);
                editor.putString("type","in");
                editor.commit();
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        btn_count_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, ListInOutActivity.class);
                editor.putString("place_id", place_id);
                editor.putString("type","out");
                editor.commit();
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        btn_count_active.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, ListInOutActivity.class);
                editor.putString("place_id", place_id);
                editor.putString("type","active");
                editor.commit();
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        btn_count_more_than_24h.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, ListInOutActivity.class);
                editor.putString("place_id", place_id);
                editor.putString("type","24h");
                editor.commit();
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        // <<<<< BTN OUT >>>>>
        btn_OUT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_out_skip();
            }
        });


        // <<<<< BTN IN >>>>>
        btn_IN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Greys the button as press feedback. Nothing in this listener restores the
                // colour.
                btn_IN.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.grey_10));
                BTN_IN();
            }
        });

        // A non-empty type_security means a registered device: exit becomes a logout that needs a
        // place code. Otherwise exit just returns to DetailUserActivity.
        if (!type_security.equals("")) {
            text_exit.setText("ออกจากระบบ");
            text_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.NORMAL_TYPE)
                            .setTitleText("แจ้งเตือน")
                            .setContentText("คุณต้องการออกจากระบบ ?")
                            .setCancelText("ยกเลิก")
                            .setConfirmText("ดำเนินต่อ")
                            .showCancelButton(true)
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    // Second step: the place code is typed into a custom view
                                    // inside the dialog.
                                    final EditText editText = new EditText(HomeActivity.this);
                                    final SweetAlertDialog s = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.NORMAL_TYPE);
                                    s.setTitleText("ระบุรหัสสถานที่")
                                            .setConfirmText("ตกลง")
                                            .setCancelText("ยกเลิก")
                                            .setCustomView(editText)
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    // Empty input shows an error and leaves the code
                                                    // dialog open. Only non-empty input reaches
                                                    // delete_device with this device's android_id.
                                                    if (editText.getText().toString().equals("")) {
                                                        new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE)
                                                                .setTitleText("ข้อผิดพลาด")
                                                                .setContentText("โปรดระบุข้อมูล")
                                                                .show();
                                                    } else {
                                                        String place_code = editText.getText().toString();
                                                        delete_device(android_id, place_code);
                                                        s.dismiss();
                                                    }
                                                }
                                            })
                                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    s.dismiss();
                                                }
                                            })
                                            .show();
                                    sDialog.dismiss();
                                }
                            });
                    // The first dialog can't be dismissed by tapping outside, so leaving it needs
                    // an explicit cancel or confirm.
                    sweetAlertDialog.setCanceledOnTouchOutside(false);
                    sweetAlertDialog.show();
                }
            });
        } else {
            text_exit.setText("ออก");
            text_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(HomeActivity.this, DetailUserActivity.class);
                    // CLEAR_TOP plus finish() drops this screen, so back from DetailUserActivity
                    // does not return here.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();
                }
            });
        }

        img_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, Home_Setting.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    /**
     * Checks connectivity before the OUT flow. The progress dialog is not cancelable and is
     * dismissed on every path below.
     */
    private void old_btnOUT() {
        SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("ตรวจสอบอินเตอร์เน็ต...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();
        // Once offline_mode is "1", the ping is skipped. Nothing in this class sets it back.
        if(prefs.getString("offline_mode","").equals("1")) {
            pDialog.dismiss();
            btn_out_skip();
        } else {
            Ping ping = new Ping(HomeActivity.this);
            Call<String> call_ping = ping.getApi().btn_in();
            call_ping.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    pDialog.dismiss();
                    upload_temp_out_offline();
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    pDialog.dismiss();
                    editor.putString("offline_mode", "1");
                    editor.commit();
                    btn_out_skip();
                }
            });
        }
    }

}
