/*
 * Shows a form for creating or editing one staff account, prefills it from default shared
 * preferences, and sends it to the server through the Retrofit-built ApiInterface. onCreate wires
 * the views and preselects the role spinner. It also switches the header text and icon between add
 * and edit mode, depending on whether the stored staff_id is empty. The save button checks that
 * every field and a role are set and that the username matches an email pattern, then calls
 * insert_user_staff with place_id or update_user_staff with staff_id. Both calls show a blocking
 * progress dialog, run asynchronously, and report the server's JSON "success"/"text" reply in
 * dialogs, closing the screen after a confirmed success.
 */
package com.quadetix.genone.pame.menu5_place;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.ApiInterface;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;
import com.quadetix.genone.pame.RetrofitManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Staff_Form extends AppCompatActivity {

    /**
     * Default shared preferences that supply the prefilled values and the id that picks add or
     * edit mode.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    EditText edit_name, edit_username, edit_password;
    RelativeLayout btn_save;

    /**
     * Values read from preferences in onCreate. place_id is sent only on insert, and role only
     * chooses the initial spinner position.
     */
    String name, username, password, place_id, role;
    /**
     * Empty means a new staff member, so saving inserts; any other value is the id sent with
     * update_user_staff.
     */
    String staff_id = "";
    /**
     * Role code taken from the spinner: "" while the placeholder is selected, otherwise "0" or
     * "1". The save handler refuses to submit while it is empty.
     */
    String item_role = "";

    TextView text_header, text_add;
    ImageView image_add;
    /**
     * Backs the role spinner with the fixed three-entry array built in onCreate.
     */
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff);

        Resolution resolution = new Resolution();
        resolution.getWidth();
        resolution.getHeight();
        int layout = resolution.get_layout(this);

        // get_layout returns a code: 1 forces landscape, 0 forces portrait, and any other value
        // leaves the orientation as it is.
        if (layout == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (layout == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The back icon and the back label both run onBackPressed, so leaving this way closes the
        // form without saving.
        ImageView img_navigate_before = findViewById(R.id.img_navigate_before);
        img_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        TextView text_navigate_before = findViewById(R.id.text_navigate_before);
        text_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        edit_name = findViewById(R.id.edit_name);
        edit_username = findViewById(R.id.edit_username);
        edit_password = findViewById(R.id.edit_password);

        btn_save = findViewById(R.id.btn_save);
        text_header = findViewById(R.id.text_header);
        image_add = findViewById(R.id.image_add);
        text_add = findViewById(R.id.text_add);


        prefs = PreferenceManager.getDefaultSharedPreferences(Staff_Form.this);
        editor = prefs.edit();

        // Each key defaults to "", so with nothing stored the form opens empty, in add mode, with
        // the placeholder role.
        staff_id = prefs.getString("staff_id", "");
        place_id = prefs.getString("place_id", "");
        name = prefs.getString("name", "");
        username = prefs.getString("username", "");
        password = prefs.getString("password", "");
        role = prefs.getString("role", "");

        // Order in this array matters: the listener below derives the role code as position minus
        // one, so reordering or inserting entries changes which codes are sent.
        String[] item_arr = {"-- เลือกบทบาท --",
                "ผู้ใช้งานนิติ",
                "ผู้ช่วย Admin"
        };

        Spinner dropdown = findViewById(R.id.spinner1);
        adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, item_arr);

        dropdown.setAdapter(adapter);
        dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // Position 0 is the placeholder; the others map to role codes 0 and 1
                if (pos == 0) {
                    item_role = "";
                } else {
                    // Example: position 2 gives inspos 1 and item_role "1"; position 1 gives "0".
                    int inspos = pos - 1;
                    // Kept as a decimal string because insert_user_staff and update_user_staff
                    // take role as a String.
                    item_role = inspos + "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Reverses the listener mapping: stored role "0" selects position 1 and "1" selects
        // position 2. Any other stored value leaves the spinner on its default position. item_role
        // is then set through the selection listener, not directly here.
        if (role.equals("")) {
            dropdown.setSelection(0);
        } else if (role.equals("0")) {
            dropdown.setSelection(1);
        } else if (role.equals("1")) {
            dropdown.setSelection(2);
        }

        edit_name.setText(name);
        edit_username.setText(username);
        edit_password.setText(password);

        // Uses the same emptiness test on staff_id that the save handler uses to choose insert or
        // update, so the label shown always matches the request that will be sent.
        if (staff_id.equals("")) {
            text_header.setText("เพิ่มสมาชิก");
            text_add.setText("เพิ่มข้อมูล");
            image_add.setImageDrawable(ContextCompat.getDrawable(Staff_Form.this,
                    R.drawable.ic_add_white_24dp));
        } else {
            text_header.setText("แก้ไขสมาชิก");
            text_add.setText("แก้ไขข้อมูล");
            image_add.setImageDrawable(ContextCompat.getDrawable(Staff_Form.this,
                    R.drawable.ic_save_white_24dp));
        }

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read fresh from the inputs on each tap. These locals shadow the fields loaded
                // from preferences, which stay unchanged.
                final String name = edit_name.getText().toString();
                final String username = edit_username.getText().toString();
                final String password = edit_password.getText().toString();

                // Any blank input or the placeholder role stops here with a non-cancelable error
                // dialog, and nothing is sent. Text made only of spaces is not blank here, since
                // nothing is trimmed.
                if (name.equals("") || username.equals("") || password.equals("") || item_role.equals("")) {
                    final SweetAlertDialog pDialog = new SweetAlertDialog(Staff_Form.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("กรุณากรอกข้อมูลให้ครบ")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    if (pDialog != null && pDialog.isShowing()) {
                                        pDialog.dismiss();
                                    }
                                }
                            })
                            .setCancelable(false);
                    pDialog.show();
                } else {
                    // The username must pass the email pattern before any request. A failing value
                    // shows a format error and keeps the form open.
                    boolean com_email = validateEmailAddress(username);
                    if (com_email) {
                        // staff_id is assigned only in onCreate, so the mode stays fixed while the
                        // screen is open.
                        if (staff_id.equals("")) {
                            insert_user_staff(place_id, name, username, password, item_role);
                        } else {
                            update_user_staff(staff_id, name, username, password, item_role);
                        }
                    } else {
                        final SweetAlertDialog pDialog = new SweetAlertDialog(Staff_Form.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("รูปแบบอีเมล์ผู้ใช้ไม่ถูกต้อง")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        if (pDialog != null && pDialog.isShowing()) {
                                            pDialog.dismiss();
                                        }
                                    }
                                })
                                .setCancelable(false);
                        pDialog.show();
                    }
                }
            }
        });
    }

    private boolean validateEmailAddress(String emailAddress) {
        String regexPattern = "^[\\w\\-]([\\.\\w])*[\\w]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        Pattern pattern = Pattern.compile(regexPattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(emailAddress);
        return matcher.matches();
    }

    /**
     * Sends the edited values for an existing staff_id. The progress dialog cannot be cancelled,
     * so the user waits for the callback. Retrofit on Android delivers enqueue callbacks on the
     * main thread, which is why the result dialogs are built directly inside them.
     */
    private void update_user_staff(String staff_id, String name, String username, String password, String role) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(Staff_Form.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("อัพเดทรายการ...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        // A new service instance is built through RetrofitManager on every call.
        ApiInterface apiService = new RetrofitManager(this)
                .getRetrofit()
                .create(ApiInterface.class);
        Call<String> apiCall = apiService.update_user_staff(staff_id, name, username, password, role);
        apiCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // The progress dialog is dismissed before any result dialog, so the two are never
                // stacked.
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                // A non-2xx status has already closed the progress dialog; it shows the status
                // code and leaves the form open.
                if (!response.isSuccessful()) {
                    final SweetAlertDialog errDialog = new SweetAlertDialog(Staff_Form.this, SweetAlertDialog.ERROR_TYPE);
                    errDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    if (sDialog != null && sDialog.isShowing()) {
                                        sDialog.dismiss();
                                    }
                                }
                            })
                            .setCancelable(false);
                    errDialog.show();
                    return;
                }

                // A 2xx reply with a null body shows "Returned empty response" and keeps the form
                // open.
                if (response.body() != null) {
                    try {
                        // A body that is not a valid JSON object, or one that lacks "success",
                        // throws JSONException and lands in the catch below.
                        JSONObject jsonObject = new JSONObject(response.body());
                        // get returns the raw JSON value, so only the string "1" counts as
                        // success. For example, {"success":"1"} passes, while {"success":1} yields
                        // an Integer and falls to the error branch.
                        if (jsonObject.get("success").equals("1")) {
                            final SweetAlertDialog pDialog = new SweetAlertDialog(Staff_Form.this, SweetAlertDialog.SUCCESS_TYPE)
                                    .setTitleText("บันทึกสำเร็จ")
                                    .setConfirmText("ตกลง")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            if (sDialog != null && sDialog.isShowing()) {
                                                sDialog.dismiss();
                                            }
                                            // finish runs only after the user confirms the success
                                            // dialog, which returns to the previous screen.
                                            finish();
                                        }
                                    });
                            pDialog.show();

                        } else {
                            final SweetAlertDialog pDialog = new SweetAlertDialog(Staff_Form.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText("" + jsonObject.get("text"))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            if (sDialog != null && sDialog.isShowing()) {
                                                sDialog.dismiss();
                                            }
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();
                        }
                    } catch (JSONException e) {
                        final SweetAlertDialog pDialog = new SweetAlertDialog(Staff_Form.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("" + e)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        if (pDialog != null && pDialog.isShowing()) {
                                            pDialog.dismiss();
                                        }
                                        finish();
                                    }
                                })
                                .setCancelable(false);
                        pDialog.show();
                    }
                } else {
                    final SweetAlertDialog pDialog = new SweetAlertDialog(Staff_Form.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("Returned empty response")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    if (pDialog != null && pDialog.isShowing()) {
                                        pDialog.dismiss();
                                    }
                                }
                            })
                            .setCancelable(false);
                    pDialog.show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Reached when the request gets no HTTP response at all. Confirming the dialog
                // closes the form, so the typed values are not kept.
                final SweetAlertDialog pDialog = new SweetAlertDialog(Staff_Form.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                if (sDialog != null && sDialog.isShowing()) {
                                    sDialog.dismiss();
                                }
                                finish();
                            }
                        })
                        .setCancelable(false);
                pDialog.show();
            }
        });
    }

    /**
     * Creates a staff account under place_id. The flow matches update_user_staff step for step and
     * differs only in the endpoint, the id sent and the progress title.
     */
    private void insert_user_staff(String place_id, String name, String username, String password,
                                   String role) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(Staff_Form.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("บันทึกรายการ...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        ApiInterface apiService = new RetrofitManager(this)
                .getRetrofit()
                .create(ApiInterface.class);
        // place_id is sent as read from preferences in onCreate; the save handler checks only the
        // typed fields and the role.
        Call<String> apiCall = apiService.insert_user_staff(place_id, name, username, password, role);
        apiCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                // For a non-2xx status, shows the HTTP status code and keeps the form open so the
                // user can try again.
                if (!response.isSuccessful()) {
                    final SweetAlertDialog errDialog = new SweetAlertDialog(Staff_Form.this, SweetAlertDialog.ERROR_TYPE);
                    errDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    if (sDialog != null && sDialog.isShowing()) {
                                        sDialog.dismiss();
                                    }
                                }
                            })
                            .setCancelable(false);
                    errDialog.show();
                    return;
                }

                // A null body shows "Returned empty response" and leaves the form open.
                if (response.body() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        // Uses the same comparison as update: success needs the JSON string "1",
                        // and a missing key throws into the catch.
                        if (jsonObject.get("success").equals("1")) {
                            final SweetAlertDialog pDialog = new SweetAlertDialog(Staff_Form.this, SweetAlertDialog.SUCCESS_TYPE)
                                    .setTitleText("บันทึกสำเร็จ")
                                    .setConfirmText("ตกลง")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            if (sDialog != null && sDialog.isShowing()) {
                                                sDialog.dismiss();
                                            }
                                            // The screen closes only after the user confirms, so a
                                            // successful insert is not repeated from this form.
                                            finish();
                                        }
                                    });
                            pDialog.show();

                        } else {
                            final SweetAlertDialog pDialog = new SweetAlertDialog(Staff_Form.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText("" + jsonObject.get("text"))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            if (sDialog != null && sDialog.isShowing()) {
                                                sDialog.dismiss();
                                            }
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();
                        }
                    } catch (JSONException e) {
                        final SweetAlertDialog pDialog = new SweetAlertDialog(Staff_Form.this, SweetAlertDialog.ERROR_TYPE);
                        // A parse failure shows the exception and closes the form after
                        // confirmation.
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("" + e)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        if (pDialog != null && pDialog.isShowing()) {
                                            pDialog.dismiss();
                                        }
                                        finish();
                                    }
                                })
                                .setCancelable(false);
                        pDialog.show();
                    }
                } else {
                    final SweetAlertDialog pDialog = new SweetAlertDialog(Staff_Form.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("Returned empty response")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    if (pDialog != null && pDialog.isShowing()) {
                                        pDialog.dismiss();
                                    }
                                }
                            })
                            .setCancelable(false);
                    pDialog.show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A connection failure shows a fixed message and closes the form after
                // confirmation, the same as in update.
                final SweetAlertDialog pDialog = new SweetAlertDialog(Staff_Form.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                if (sDialog != null && sDialog.isShowing()) {
                                    sDialog.dismiss();
                                }
                                finish();
                            }
                        })
                        .setCancelable(false);
                pDialog.show();
            }
        });


    }


}
