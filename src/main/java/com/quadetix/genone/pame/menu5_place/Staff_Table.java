/*
 * Shows the staff accounts of one place in a three-column table of name, edit button and delete
 * button, built row by row in code. The place id is read from default shared preferences in
 * onCreate, and load_user_staff fetches the list from the server through Retrofit on every resume.
 * The parsed list fills userStaffList and goes to setTableStaff, or the no-data card is shown if
 * it is empty. Editing hands the chosen staff's fields to Staff_Form through the shared preference
 * keys staff_id, place_id, name, username, password and role, not through Intent extras. Deleting
 * asks for confirmation, calls the delete endpoint and then relaunches this activity through
 * onRestart so the list reloads.
 */
package com.quadetix.genone.pame.menu5_place;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.ApiInterface;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;
import com.quadetix.genone.pame.RetrofitManager;
import com.quadetix.genone.pame.model.UserStaffModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Screen for listing, editing and deleting staff of the place whose id is stored under the
 * preference key place_id.
 */
public class Staff_Table extends AppCompatActivity {
    /**
     * Tapping it opens Staff_Form with no staff keys set, because onResume has just removed them.
     */
    RelativeLayout btn_add;
    private TableLayout mTableLayout;
    /**
     * Holds the last parsed staff list. Each edit and delete listener keeps a row position and
     * reads from this list at click time, so the list and the table rows have to be rebuilt
     * together.
     */
    ArrayList<UserStaffModel> userStaffList;
    /**
     * Read once in onCreate, with an empty string when the key is absent; every load in this
     * instance uses it, even if the preference changes later.
     */
    String place_id;
    CardView card_no_data;

    SharedPreferences prefs;
    /**
     * A single editor is reused for every write; each commit call writes to storage synchronously
     * before returning.
     */
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_staff_list);
        Resolution resolution = new Resolution();
        int width = resolution.getWidth();
        int height = resolution.getHeight();
        // get_layout returning 1 locks the screen to landscape and 0 to portrait; any other value
        // leaves the orientation as the system chooses.
        int layout_size = resolution.get_layout(Staff_Table.this);
        if (layout_size == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (layout_size == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        ImageView img_navigate_before = (ImageView) findViewById(R.id.img_navigate_before);
        img_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon and the back text beside it both do the same as the system back
                // button.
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

        mTableLayout = (TableLayout) findViewById(R.id.table_staff);
        card_no_data = (CardView) findViewById(R.id.card_no_data);
        btn_add = (RelativeLayout) findViewById(R.id.btn_add);
        // Starts empty; the list only gets entries after the first successful response in
        // load_user_staff.
        userStaffList = new ArrayList<>();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        // Only this key is read here; the staff keys are managed by onResume and the edit buttons.
        place_id = prefs.getString("place_id", "");

    }


    @Override
    protected void onResume() {
        // Removing the selected staff's keys on every resume means the add button opens Staff_Form
        // with no staff data. Returning from an edit also leaves no stale selection behind. The
        // place_id key is not removed here.
        editor.remove("staff_id").commit();
        editor.remove("name").commit();
        editor.remove("username").commit();
        editor.remove("password").commit();
        editor.remove("role").commit();

        // Loading on each resume refreshes the list whenever the user comes back to this screen.
        load_user_staff(place_id);
        // The listener is set again on every resume; each new one replaces the previous one, so a
        // tap still starts Staff_Form only once.
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Staff_Table.this, Staff_Form.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        super.onResume();
    }


    /**
     * Builds the Retrofit API for each call and queues the request asynchronously. On Android,
     * Retrofit delivers the callbacks on the main thread, so they can touch views directly.
     */
    private void load_user_staff(String place_id) {
        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.load_user_staff(place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // The body must be a JSON object with a user_staff array. A missing
                            // key or a body that is not JSON throws JSONException and goes to the
                            // error dialog below.
                            JSONArray result = jsonObject.getJSONArray("user_staff");
                            // Cleared before refilling so repeated loads on each resume do not
                            // pile up duplicate entries.
                            userStaffList.clear();
                            for (int i = 0; i < result.length(); i++) {
                                // Every field is read with getString, so one record that lacks a
                                // field throws and stops the loop. The list is then left holding
                                // only the records before it, and the table is not rebuilt.
                                String staff_id = "" + result.getJSONObject(i).getString("staff_id");
                                // This local place_id hides the field of the same name, but only
                                // inside the loop.
                                String place_id = "" + result.getJSONObject(i).getString("place_id");
                                String name = "" + result.getJSONObject(i).getString("name");
                                String username = "" + result.getJSONObject(i).getString("username");
                                String password = "" + result.getJSONObject(i).getString("password");
                                String role = "" + result.getJSONObject(i).getString("role");
                                String created_at = "" + result.getJSONObject(i).getString("created_at");
                                String updated_at = "" + result.getJSONObject(i).getString("updated_at");
                                UserStaffModel u = new UserStaffModel(staff_id, place_id, name, username, password, role, created_at, updated_at);

                                userStaffList.add(u);
                            }

                            // An empty array shows the no-data card and hides the table. Any rows
                            // from an earlier load stay in the hidden table until the next
                            // non-empty load rebuilds it.
                            if (userStaffList.size() > 0) {
                                card_no_data.setVisibility(View.GONE);
                                mTableLayout.setVisibility(View.VISIBLE);
                                setTableStaff(userStaffList);
                            } else {
                                card_no_data.setVisibility(View.VISIBLE);
                                mTableLayout.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            // The exception text is shown as the message. Because the dialog is
                            // not cancelable, it closes only through its confirm button.
                            SweetAlertDialog pDialog = new SweetAlertDialog(Staff_Table.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText("" + e)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            pDialog.dismiss();
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();
                        }
                    } else {
                        // A successful status with no body is reported separately from a parse
                        // error.
                        SweetAlertDialog pDialog = new SweetAlertDialog(Staff_Table.this, SweetAlertDialog.ERROR_TYPE);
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
                } else {
                    // For a non-2xx status the HTTP code is appended to the message, so a 500 ends
                    // the text with Server error 500.
                    new SweetAlertDialog(Staff_Table.this, SweetAlertDialog.ERROR_TYPE).setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Reached when the request never produced an HTTP response, for example when there
                // is no network connection.
                new SweetAlertDialog(Staff_Table.this, SweetAlertDialog.ERROR_TYPE).setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
            }
        });
    }

    /**
     * Rebuilds the whole table. Index -1 is the header and each later index is one staff row, and
     * a one-pixel separator row follows each staff row. For two staff the table ends up with five
     * rows: header, staff, separator, staff, separator.
     */
    private void setTableStaff(ArrayList<UserStaffModel> userStaffList) {

        // All row margins are zero; they are kept as variables so the staff rows and separator
        // rows share the same values.
        int leftRowMargin = 0;
        int topRowMargin = 0;
        int rightRowMargin = 0;
        int bottomRowMargin = 0;
        int textSize = 0;
        int textSize2 = 0;
        int textSize3 = 0;
        // getDimension returns pixels. The cast truncates them, and they are later passed with
        // COMPLEX_UNIT_PX, so the size is not scaled a second time.
        textSize = (int) getResources().getDimension(R.dimen.font_size_verysmall);
        textSize2 = (int) getResources().getDimension(R.dimen.font_size_small);
        textSize3 = (int) getResources().getDimension(R.dimen.font_size_medium);

        int rows = userStaffList.size();
        // Clearing first stops a reload from appending a second copy of the table under the old
        // one.
        mTableLayout.removeAllViews();

        if (rows < 1) {
            TextView tv = new TextView(this);
            tv.setText("");
        }
        // row -1 is the header, the others are one staff member each
        for (int rowIndex = -1; rowIndex < rows; rowIndex++) {
            try {
                // tableRow is the row in mTablelayout
                TableRow tr = new TableRow(this);
                // View ids start at 0 for the header and 1 for the first staff row.
                tr.setId(rowIndex + 1);
                TableLayout.LayoutParams trParams = new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT,
                        TableLayout.LayoutParams.WRAP_CONTENT);
                trParams.setMargins(leftRowMargin, topRowMargin, rightRowMargin,
                        bottomRowMargin);
                tr.setLayoutParams(trParams);

                //get the screen dimensions
                DisplayMetrics metrics = new DisplayMetrics();
                // The column widths come from the full display width, not from the table's own
                // width, and are worked out again for every row.
                getWindowManager().getDefaultDisplay().getMetrics(metrics);

                int height = metrics.heightPixels;
                int width = metrics.widthPixels;
                // With a screen 1080 pixels wide, the name column gets 567 pixels and the edit and
                // delete columns 189 each, 945 in total, which is 87.5 percent of the width.
                int c2 = (int) (width * 0.525);
                int c3 = (int) (width * 0.175);
                int c4 = (int) (width * 0.175);

                Typeface typeface = ResourcesCompat.getFont(this, R.font.kanit);
                TextView tv2 = new TextView(this);
                tv2.setTypeface(typeface);

                // The header cell gets a light grey background. Staff cells are white with black
                // text, and all cells end at the medium text size.
                if (rowIndex == -1) {
                    tv2.setLayoutParams((new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT)));
                    tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3);
                    tv2.setText("ชื่อ นามสกุล");
                    tv2.setBackgroundColor(Color.parseColor("#f7f7f7"));
                } else {
                    tv2.setLayoutParams((new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT)));
                    tv2.setGravity(Gravity.LEFT);
                    tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    tv2.setBackgroundColor(Color.parseColor("#ffffff"));
                    tv2.setTextColor(Color.parseColor("#000000"));
                    tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3);

                    tv2.setText(userStaffList.get(rowIndex).getName());
                }

                // This centering runs after both branches, so it also replaces the left gravity
                // set for staff cells.
                tv2.setGravity(Gravity.CENTER);
                // setWidth takes pixels, which matches the values worked out above.
                tv2.setWidth(c2);
                tr.addView(tv2);


                TextView tv3 = new TextView(this);
                tv3.setTypeface(typeface);
                tv3.setGravity(Gravity.CENTER);
                tv3.setLayoutParams((new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT)));
                tv3.setWidth(c3);

                // The header gets a text label in this column. For staff rows an ImageButton is
                // added instead, so tv3 is built but never added to those rows.
                if (rowIndex == -1) {
                    tv3.setText("จัดการ");
                    tv3.setBackgroundColor(Color.parseColor("#f7f7f7"));
                    tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3);
                    tr.addView(tv3);
                } else {
                    ImageButton btn = new ImageButton(this);
                    // The anonymous listener can only capture an effectively final variable, and
                    // rowIndex keeps changing, so the position is copied here.
                    int finalI = rowIndex;
                    btn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // These writes give Staff_Form the selected staff's data through
                            // shared preferences. They also overwrite the place_id key with the
                            // staff record's own place id.
                            editor.putString("staff_id", userStaffList.get(finalI).getStaff_id()).commit();
                            editor.putString("place_id", userStaffList.get(finalI).getPlace_id()).commit();
                            editor.putString("name", userStaffList.get(finalI).getName()).commit();
                            editor.putString("username", userStaffList.get(finalI).getUsername()).commit();
                            editor.putString("password", userStaffList.get(finalI).getPassword()).commit();
                            editor.putString("role", userStaffList.get(finalI).getRole()).commit();

                            // The form slides in from the right, matching the add button's
                            // transition.
                            Intent intent = new Intent(Staff_Table.this, Staff_Form.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    });

                    // Edit buttons get a blue background with the edit icon as their image.
                    btn.setBackgroundColor(ContextCompat.getColor(this, R.color.colorCornflowerBlue));
                    Drawable img = this.getResources().getDrawable(R.drawable.ic_baseline_edit_24);
                    img.setBounds(0, 0, 50, 50);
                    btn.setImageResource(R.drawable.ic_baseline_edit_24);

                    tr.setGravity(Gravity.CENTER);
                    tr.addView(btn);
                }


                TextView tv4 = new TextView(this);
                tv4.setTypeface(typeface);
                tv4.setGravity(Gravity.CENTER);
                tv4.setLayoutParams((new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT)));
                tv4.setWidth(c4);

                // The header gets a text label in the delete column, and each staff row gets a red
                // delete button.
                if (rowIndex == -1) {
                    tv4.setText("ลบ");
                    tv4.setBackgroundColor(Color.parseColor("#f7f7f7"));
                    tv4.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3);
                    tr.addView(tv4);

                } else {
                    ImageButton btn = new ImageButton(this);
                    int finalI = rowIndex;
                    // Nothing is deleted until the user confirms. Cancel only closes the dialog,
                    // and touching outside it does nothing because of the setting below.
                    btn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Staff_Table.this, SweetAlertDialog.NORMAL_TYPE)
                                    .setTitleText("แจ้งเตือน")
                                    .setContentText("คุณต้องการลบข้อมูล ?")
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
                                            // The staff id is looked up by position in
                                            // userStaffList when the user confirms, not when the
                                            // row was built.
                                            delete_user_staff(userStaffList.get(finalI).getStaff_id());

                                            sDialog.dismiss();
                                        }
                                    });
                            sweetAlertDialog.setCanceledOnTouchOutside(false);
                            sweetAlertDialog.show();
                        }
                    });

                    // Delete buttons get a red background with a white delete icon.
                    btn.setBackgroundColor(ContextCompat.getColor(this, R.color.colorRed));
                    Drawable img = this.getResources().getDrawable(R.drawable.ic_baseline_delete_24_white);
                    img.setBounds(0, 0, 50, 50);
                    btn.setImageResource(R.drawable.ic_baseline_delete_24_white);

                    tr.setGravity(Gravity.CENTER);
                    tr.addView(btn);
                }


                //when row is clicked
                if (rowIndex > -1) {
                    tr.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TableRow tr = (TableRow) v;
                        }
                    });
                }

                // The row is added with the same parameters it was given above, so its full width
                // and zero margins are kept.
                mTableLayout.addView(tr, trParams);
                //Add separator (horizontal line between rows)
                if (rowIndex > -1) {
                    TableRow trSep = new TableRow(this);
                    TableLayout.LayoutParams trParamsSep = new TableLayout.LayoutParams(
                            TableLayout.LayoutParams.MATCH_PARENT,
                            TableLayout.LayoutParams.WRAP_CONTENT);
                    trParamsSep.setMargins(leftRowMargin, topRowMargin,
                            rightRowMargin, bottomRowMargin);
                    trSep.setLayoutParams(trParamsSep);
                    TextView tvSep = new TextView(this);
                    TableRow.LayoutParams tvSepLay = new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT);
                    // Spanning three columns lets the line run under the name, edit and delete
                    // columns.
                    tvSepLay.span = 3;//----------------------number of span
                    tvSep.setLayoutParams(tvSepLay);
                    tvSep.setBackgroundColor(Color.parseColor("#d9d9d9"));
                    // A one-pixel grey TextView draws the line.
                    tvSep.setHeight(1);
                    trSep.addView(tvSep);
                    mTableLayout.addView(trSep, trParamsSep);

                } //end adding sep. line
            } catch (Exception e) {
            }
        }
    }


    /**
     * Shows a progress dialog that cannot be cancelled while the delete request runs, then reports
     * the server's answer in a new dialog.
     */
    private void delete_user_staff(String staff_id) {
        SweetAlertDialog pDialog = new SweetAlertDialog(Staff_Table.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("ลบรายการ...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(Staff_Table.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.delete_user_staff(staff_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // The progress dialog is dismissed first, whatever the response turns out to be.
                pDialog.dismiss();

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // Success requires the success value to equal the string "1". A
                            // numeric 1 parses as an Integer, does not match, and takes the error
                            // branch, and a missing key throws JSONException.
                            if (jsonObject.get("success").equals("1")) {
                                SweetAlertDialog pDialog = new SweetAlertDialog(Staff_Table.this, SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText("บันทึกสำเร็จ")
                                        .setConfirmText("ตกลง")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                sweetAlertDialog.dismiss();
                                                // Confirming the success dialog calls onRestart,
                                                // which replaces this screen with a fresh one that
                                                // loads the list again.
                                                Staff_Table.this.onRestart();
                                            }
                                        });
                                pDialog.show();
                            } else {
                                SweetAlertDialog pDialog = new SweetAlertDialog(Staff_Table.this, SweetAlertDialog.ERROR_TYPE);
                                // The server's text field becomes the error message; if that key
                                // is missing, JSONException sends control to the catch below.
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText("" + jsonObject.get("text"))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                sweetAlertDialog.dismiss();
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }
                        } catch (JSONException e) {
                            SweetAlertDialog pDialog = new SweetAlertDialog(Staff_Table.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText("" + e)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            pDialog.dismiss();
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();
                        }
                    } else {
                        SweetAlertDialog pDialog = new SweetAlertDialog(Staff_Table.this, SweetAlertDialog.ERROR_TYPE);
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
                } else {
                    // A non-2xx status shows the HTTP code in the message and has no confirm
                    // handler of its own.
                    new SweetAlertDialog(Staff_Table.this, SweetAlertDialog.ERROR_TYPE).setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // No HTTP response arrived at all, so the delete result is unknown and the user is
                // told the server could not be reached.
                SweetAlertDialog pDialog = new SweetAlertDialog(Staff_Table.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                pDialog.dismiss();
                            }
                        })
                        .setCancelable(false);
                pDialog.show();
            }
        });
    }


    @Override
    public void onRestart() {
        super.onRestart();
        Intent i = new Intent(this, Staff_Table.class);
        startActivity(i);
        finish();

    }

}
