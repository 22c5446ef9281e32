/*
 * Shows one department's list of form items as a table and lets the user add, rename, delete and
 * move items up, with every change made through a server call. The values every request needs
 * (fepro_id, department_name, header_global2, place_id) are read from the default
 * SharedPreferences in onCreate and kept in fields. onResume calls
 * load_form_setting_list_department, which parses the reply into feplModelList and passes it to
 * setTable. setTable builds one table row per item, and each row's buttons call sort, update or
 * delete for that row. After a successful change the callback calls onRestart, which starts a
 * fresh copy of this screen and finishes the current one, so the new copy loads the list again in
 * its own onResume.
 */
package com.quadetix.genone.pame.menu6_form;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.quadetix.genone.pame.model.FeplModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class Form_list_fillter_department extends AppCompatActivity {
    /**
     * Replaced by a new list on each successful load and then handed to setTable. The row buttons
     * look items up by the position captured when the table was built, so a row's index always
     * matches its place in this list.
     */
    ArrayList<FeplModel> feplModelList;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    String TAG = "Form_list_fillter_department";
    /**
     * Read from preferences in onCreate. It is sent with the load and add requests, shown in the
     * screen header and used as the title of the add dialog.
     */
    String department_name;
    /**
     * Read from preferences in onCreate. It keys the load request and is sent again when a new
     * item is added.
     */
    String fepro_id;
    TextView text_header;
    RelativeLayout btn_next;
    CardView card_no_data;
    /**
     * Label used in two places: the screen header and the title of the item column in the table
     * header row.
     */
    String header_global2;
    ScrollView tab2_detail;
    /**
     * Read from preferences in onCreate. It is sent with every write request (add, sort, delete
     * and update) but not with the load request.
     */
    String place_id;
    /**
     * The table that setTable empties and refills on each load; it is found by id in onCreate
     * before any load can run.
     */
    private TableLayout mTableLayout;

    /**
     * Only wires the views and reads the stored values. No data is fetched here, because onResume
     * always follows onCreate and makes the first load, so the fields set here must be ready
     * before that.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_list_fillter_department);
        Resolution r = new Resolution();
        r.getWidth();
        r.getHeight();
        // The value from get_layout sets the orientation: 1 locks the screen to landscape and 0
        // locks it to portrait. Any other value leaves the orientation as the system chooses.
        int layout = r.get_layout(this);
        if (layout == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (layout == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The back arrow and its text label both call onBackPressed, which keeps the default back
        // behaviour, so tapping either one closes the screen.
        ImageView imageView = findViewById(R.id.img_navigate_before);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        TextView text_navigate_before =  findViewById(R.id.text_navigate_before);
        text_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        card_no_data = findViewById(R.id.card_no_data);
        text_header = findViewById(R.id.text_header);

        // Each getString falls back to an empty string when the key is missing. Those empty values
        // are still used as they are in the header and in the requests; nothing here checks them.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        fepro_id = prefs.getString("fepro_id", "");
        department_name = prefs.getString("department_name", "");
        header_global2 = prefs.getString("header_global2", "");
        place_id = prefs.getString("place_id", "");
        // The header is the fixed prefix followed by header_global2, a space and the department
        // name, all taken from the values just read.
        text_header.setText("เพิ่ม" + header_global2 + " " + department_name);

        mTableLayout = findViewById(R.id.tableInvoices);
        btn_next = findViewById(R.id.btn_next);
        // The add button opens a dialog with a single text field. Confirming with text sends the
        // add request and closes the dialog; confirming with no text shows an error on top and
        // leaves the input dialog open so the user can type again.
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final EditText edittext = new EditText(Form_list_fillter_department.this);
                final SweetAlertDialog s = new SweetAlertDialog(Form_list_fillter_department.this, SweetAlertDialog.NORMAL_TYPE);
                s.setTitleText(department_name)
                        .setConfirmText("ตกลง")
                        .setCancelText("ยกเลิก")
                        .setCustomView(edittext)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // Only an exactly empty field is rejected. Text made of spaces
                                // passes this check and is sent to the server as typed.
                                if(edittext.getText().toString().equals("")){
                                    new SweetAlertDialog(Form_list_fillter_department.this, SweetAlertDialog.ERROR_TYPE)
                                            .setTitleText("ข้อผิดพลาด")
                                            .setContentText("โปรดระบุข้อมูล")
                                            .show();
                                }else{
                                    String item = edittext.getText().toString();
                                    // This passes the fepro_id field. add_form_event_place_list
                                    // then adds department_name and place_id from the fields
                                    // itself.
                                    add_form_event_place_list(item, fepro_id);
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
            }
        });

    }

    /**
     * Runs on the first start and on every later return to the screen, so the list is fetched from
     * the server each time the screen becomes visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        load_form_setting_list_department(fepro_id, department_name);
    }

    // Relaunches the activity so the list is loaded again
    @Override
    protected void onRestart() {
        super.onRestart();
        // The write callbacks also call this method directly after a success, not only the system.
        // The new copy reads the preferences again in onCreate and loads the list in its onResume.
        Intent i = new Intent(this,Form_list_fillter_department.class);
        startActivity(i);
        // Finishing right after the start leaves only the new copy on the back stack, so pressing
        // back does not show the old list.
        finish();
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Fetches the items for one fepro_id and department_name pair. A progress dialog that cannot
     * be cancelled covers the screen until one of the callbacks closes it. Every path through both
     * callbacks closes it: a parsed list, a JSON error, an empty body, an error status or a
     * failure.
     */
    private void load_form_setting_list_department(final String fepro_id, final String department_name) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("โหลดข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();
        //Create a retrofit object
        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();

        //Create the interface
        ApiInterface api = retrofit.create(ApiInterface.class);

        //getting the response from the interface
        Call<String> call = api.load_form_setting_list_department(fepro_id, department_name);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The dialog is closed first on every response, whatever its status, so the error
                // dialogs below are never hidden behind it.
                pDialog.dismiss();
                // A non-2xx status shows the server error after the progress dialog closes.
                if (response.isSuccessful()) {

                    if (response.body() != null) {
                        Log.d("PAME99999","" + response.body());
                        try {
                            // The body must be a JSON object holding the array
                            // form_event_place_list. If the key is missing, or the body is not an
                            // object, a JSONException is thrown and handled by the catch block
                            // below.
                            JSONObject obj  = new JSONObject(response.body());
                            JSONArray result = obj.getJSONArray("form_event_place_list");

                            // A new list is built on each load rather than cleared and reused, so
                            // the list an earlier setTable received is left as it was.
                            feplModelList = new ArrayList<>();
                            for(int i = 0; i < result.length(); i++){
                                // Every element must carry fepl_id, fepro_id, item and order.
                                // getString turns a number into text, so an order of 3 is stored
                                // as "3". If any key is missing, the exception stops the whole
                                // list and no table is built.
                                feplModelList.add(new FeplModel("" +result.getJSONObject(i).getString("fepl_id"),
                                                            "" +result.getJSONObject(i).getString("fepro_id"),
                                                            "" +result.getJSONObject(i).getString("item"),
                                                            "" +result.getJSONObject(i).getString("order")
                                ));
                            }

                            // The table is built only when at least one item arrived. With an
                            // empty array setTable is not called and only the no-data card is
                            // shown.
                            if(feplModelList.size() > 0){
                                setTable(feplModelList);
                                card_no_data.setVisibility(View.GONE);
                            }
                            else{
                                card_no_data.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {
                            // The exception text is shown in a dialog that cannot be cancelled, so
                            // it closes only through its confirm button.
                            final SweetAlertDialog pDialog1 = new SweetAlertDialog(Form_list_fillter_department.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog1.setTitleText("ข้อผิดพลาด")
                                    .setContentText("" + e)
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
                        // Reached when the status is a success but there is no body at all. The
                        // same closable error dialog is shown.
                        final SweetAlertDialog pDialog1 = new SweetAlertDialog(Form_list_fillter_department.this, SweetAlertDialog.ERROR_TYPE);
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

                } else {
                    // Any status outside the success range is shown together with its numeric
                    // code, for example a code of 500.
                    new SweetAlertDialog(Form_list_fillter_department.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Reached when the request could not be completed, for example when there is no
                // connection. The error is shown, then the progress dialog is closed.
                new SweetAlertDialog(Form_list_fillter_department.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog.dismiss();

            }
        });
    }

    /**
     * Sends a new item under the given fepro_id together with the department_name and place_id
     * fields. The reply counts as a success only when its success value is the string "1". In that
     * case the screen restarts so the new item appears; otherwise the server's text value is
     * shown.
     */
    private void add_form_event_place_list(String item, String fepro_id) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังบันทึก...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();
        //Create a retrofit object
        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();

        //Create the interface
        ApiInterface api = retrofit.create(ApiInterface.class);

        //getting the response from the interface
        Call<String> call = api.add_form_event_place_list(item, fepro_id, department_name, place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                // The body is logged before the status is checked. For an error status the logged
                // value is null.
                Log.d("PAME99999", "" + response.body());

                if (response.isSuccessful()) {

                    if (response.body() != null) {
                        try {

                            JSONObject jsonObject = new JSONObject(response.body());
                            // get returns the parsed value, and equals("1") matches only a JSON
                            // string "1". A numeric 1 would be read as an Integer, fail this test
                            // and go to the else branch. A reply without success throws a
                            // JSONException, which is handled by the catch block.
                            if(jsonObject.get("success").equals("1"))
                            {
                               // Restarting replaces this screen with a fresh copy. That copy
                               // loads the list again, so the added item appears in the server's
                               // order.
                               onRestart();
                            }
                            else{
                                final SweetAlertDialog pDialog1 = new SweetAlertDialog(Form_list_fillter_department.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog1.setTitleText("ข้อผิดพลาด")
                                        .setContentText("" + jsonObject.get("text"))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {

                                                pDialog1.dismiss();
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog1.show();
                            }

                        } catch (JSONException e) {
                            final SweetAlertDialog pDialog1 = new SweetAlertDialog(Form_list_fillter_department.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog1.setTitleText("ข้อผิดพลาด")
                                    .setContentText("" + e)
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
                        final SweetAlertDialog pDialog1 = new SweetAlertDialog(Form_list_fillter_department.this, SweetAlertDialog.ERROR_TYPE);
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

                } else {
                    new SweetAlertDialog(Form_list_fillter_department.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                new SweetAlertDialog(Form_list_fillter_department.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog.dismiss();

            }
        });
    }

    /**
     * Rebuilds the whole table from the given list. It adds a header row (i = -1), then one row
     * per item, each row holding four cells: a position cell, the item text, an edit button and a
     * delete button. A thin separator row follows each item row. For example, 3 items add 4 rows
     * and 3 separators, 7 children in all.
     */
    private void setTable(ArrayList<FeplModel> feplModelList) {
        int leftRowMargin = 0;
        int topRowMargin = 0;
        int rightRowMargin = 0;
        int bottomRowMargin = 0;
        int textSize = 0;
        int textSizeSmall = 0;
        int textSizeMedium = 0;
        textSize = (int) getResources().getDimension(R.dimen.font_size_verysmall);
        textSizeSmall = (int) getResources().getDimension(R.dimen.font_size_small);
        textSizeMedium = (int) getResources().getDimension(R.dimen.font_size_medium);

        int rows = 0;

        rows = feplModelList.size();

        // Removing all views first makes a repeated call replace the table instead of adding to
        // the bottom of it.
        mTableLayout.removeAllViews();

        if (rows < 1) {
            TextView tv = new TextView(this);
            tv.setText("");

        }


        // Row -1 is the header row
        for (int i = -1; i < rows; i++) {
            try {
                TableRow tr = new TableRow(this);
                // Row ids follow the loop: the header gets 0 and the items get 1 to n.
                tr.setId(i + 1);
                TableLayout.LayoutParams trParams = new
                        TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                        TableLayout.LayoutParams.WRAP_CONTENT);
                trParams.setMargins(leftRowMargin, topRowMargin, rightRowMargin, bottomRowMargin);
                tr.setLayoutParams(trParams);
                int screenHeight;
                int screenWidth;
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                screenHeight = displayMetrics.heightPixels;
                screenWidth = displayMetrics.widthPixels;
                // Column widths are fractions of the screen width in pixels. On a screen 1080 px
                // wide the position column is 108 px and the item column is 432 px.
                int columTiny = (int) (screenWidth * 0.1);
                int columShort = (int) (screenWidth * 0.4);
                int columMedium = (int) (screenWidth * 0.2);

                TextView tv = new TextView(this);
                tv.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));

                Typeface typeface = ResourcesCompat.getFont(this, R.font.kanit);
                tv.setTypeface(typeface);
                tv.setGravity(Gravity.CENTER);
                tv.setWidth(columTiny);

                // The first cell depends on the row. The header shows "#", the first item shows
                // "-" because nothing sits above it, and every later item gets a move-up button.
                if (i == -1) {
                    tv.setText("#");
                    tv.setBackgroundColor(Color.parseColor("#f0f0f0"));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeMedium);
                    tr.addView(tv);

                } else if(i == 0){
                    tv.setText("-");
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeMedium);
                    tr.addView(tv);
                }
                else {
                    // Swaps this item with the one above it
                    ImageButton btn = new ImageButton(this);
                    // A copy of the loop index is needed because the click handler can only
                    // capture a value that is effectively final. Each button keeps the index of
                    // its own row.
                    final int finalI = i;
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Pressing the button on row i pairs that item with the one at i-1,
                            // sending both ids and both order values. For example, pressing on row
                            // 2 sends the ids and orders of items 2 and 1.
                            String Fepl_id = feplModelList.get(finalI).getFepl_id();
                            String Fepl_id_b = feplModelList.get(finalI-1).getFepl_id();
                            String order = feplModelList.get(finalI).getOrder();
                            String order_b = feplModelList.get(finalI-1).getOrder();

                            Log.d("sort_form_event", "Fepl_id " + Fepl_id);
                            Log.d("sort_form_event", "Fepl_id_b " + Fepl_id_b);
                            Log.d("sort_form_event", "order " + order);
                            Log.d("sort_form_event", "order_b " + order_b);
                            // The swap itself is done by the server. The local list is not changed
                            // here; the new order appears only after the screen restarts and loads
                            // again.
                            sort_form_event_place_list(Fepl_id,Fepl_id_b,order,order_b);
                        }
                    });

                    btn.setBackgroundColor(ContextCompat.getColor(this, R.color.colorWhite));
                    Drawable img = getResources().getDrawable(R.drawable.ic_sort);
                    img.setBounds(0, 0, 60, 60);
                    btn.setImageDrawable(img);
                    tr.setGravity(Gravity.CENTER);
                    tr.addView(btn);
                }

                tv = new TextView(this);
                tv.setTypeface(typeface);

                if (i == -1) {
                    tv.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeMedium);
                    // The header title of the item column reuses the same label as the screen
                    // header.
                    tv.setText(header_global2);
                    tv.setBackgroundColor(Color.parseColor("#f7f7f7"));
                } else {
                    tv.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    tv.setBackgroundColor(Color.parseColor("#ffffff"));
                    tv.setTextColor(Color.parseColor("#000000"));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeMedium);
                    // Each item row shows the item value stored by the load for that position.
                    tv.setText(feplModelList.get(i).item);
                }
                tv.setGravity(Gravity.CENTER);
                tv.setWidth(columShort);
                tr.addView(tv);


                tv = new TextView(this);
                tv.setTypeface(typeface);

                tv.setGravity(Gravity.CENTER);
                tv.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                if (i == -1) {
                    tv.setText("จัดการ");
                    tv.setBackgroundColor(Color.parseColor("#f7f7f7"));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeMedium);
                    tr.addView(tv);

                } else {
                    // The edit button opens a dialog whose field is filled with the current item
                    // and whose cursor is placed at the end of that text.
                    ImageButton btn = new ImageButton(this);
                    final int finalI = i;
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EditText editText = new EditText(Form_list_fillter_department.this);
                            editText.setText(feplModelList.get(finalI).item);
                            editText.setSelection(feplModelList.get(finalI).item.length());
                            SweetAlertDialog s = new SweetAlertDialog(Form_list_fillter_department.this, SweetAlertDialog.NORMAL_TYPE);
                            s.setTitleText("แก้ไขรายการ")
                                    .setConfirmText("ตกลง")
                                    .setCancelText("ยกเลิก")
                                    .setCustomView(editText)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            // The same empty check as the add dialog: an empty
                                            // field shows an error and keeps this dialog open,
                                            // while any other text is sent.
                                            if(editText.getText().toString().equals("")){
                                                new SweetAlertDialog(Form_list_fillter_department.this, SweetAlertDialog.ERROR_TYPE)
                                                        .setTitleText("ข้อผิดพลาด")
                                                        .setContentText("โปรดระบุข้อมูล")
                                                        .show();
                                            }else{
                                                String item = editText.getText().toString();
                                                // The id comes from the row's list entry, so the
                                                // update goes to the item shown in this row.
                                                String fepl_id = feplModelList.get(finalI).getFepl_id();
                                                update_form_event_place_list(fepl_id, item);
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
                        }
                    });
                    btn.setBackgroundColor(ContextCompat.getColor(this, R.color.colorCornflowerBlue));
                    Drawable img = getResources().getDrawable(R.drawable.ic_baseline_edit_24);
                    img.setBounds(0, 0, 60, 60);
                    btn.setImageResource(R.drawable.ic_baseline_edit_24);
                    tr.setGravity(Gravity.CENTER);
                    tr.addView(btn);
                }

                tv = new TextView(this);
                tv.setTypeface(typeface);

                tv.setGravity(Gravity.CENTER);
                tv.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                if (i == -1) {
                    tv.setText("  ลบ  ");
                    tv.setBackgroundColor(Color.parseColor("#f7f7f7"));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeMedium);
                    tr.addView(tv);

                } else {
                    // The delete button asks for confirmation first. Tapping outside the dialog
                    // does not close it, so the user has to choose cancel or continue.
                    ImageButton btn = new ImageButton(this);
                    final int finalI = i;
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Form_list_fillter_department.this, SweetAlertDialog.NORMAL_TYPE)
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
                                            // The row's fepl_id is the only item key sent for
                                            // deletion; delete_form_event_place_list adds place_id
                                            // itself.
                                            String employeeCode = feplModelList.get(finalI).fepl_id;
                                            delete_form_event_place_list(employeeCode);
                                            sDialog.dismiss();
                                        }
                                    });
                            sweetAlertDialog.setCanceledOnTouchOutside(false);
                            sweetAlertDialog.show();

                        }
                    });
                    btn.setBackgroundColor(ContextCompat.getColor(this, R.color.colorRed));
                    Drawable img = getResources().getDrawable(R.drawable.ic_baseline_delete_24_white);
                    img.setBounds(0, 0, 60, 60);
                    btn.setImageResource(R.drawable.ic_baseline_delete_24_white);
                    tr.setGravity(Gravity.CENTER);
                    tr.addView(btn);
                }


                if (i > -1) {
                    tr.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TableRow tr = (TableRow) v;
                        }
                    });
                }

                // The item or header row is added with the same layout parameters it was built
                // with, giving the row full width and wrap-content height.
                mTableLayout.addView(tr, trParams);

                // Separators are added only after item rows, so the header row is not followed by
                // a line.
                if (i > -1) {

                    TableRow trSep = new TableRow(this);
                    TableLayout.LayoutParams trParamsSep = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                            TableLayout.LayoutParams.WRAP_CONTENT);
                    trParamsSep.setMargins(leftRowMargin, topRowMargin, rightRowMargin, bottomRowMargin);
                    trSep.setLayoutParams(trParamsSep);
                    TextView tvSep = new TextView(this);
                    TableRow.LayoutParams tvSepLay = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT);
                    tvSepLay.span = 3;
                    tvSep.setLayoutParams(tvSepLay);
                    tvSep.setBackgroundColor(Color.parseColor("#d9d9d9"));
                    // The separator is a grey text view one pixel high, drawn as a thin line under
                    // each item row.
                    tvSep.setHeight(1);

                    trSep.addView(tvSep);
                    mTableLayout.addView(trSep, trParamsSep);
                }


            } catch (Exception e) {

            }
        }
    }

    /**
     * Asks the server to swap the positions of two items. The request is skipped only when both
     * order values are empty strings; if just one is empty the request is still sent.
     */
    private void sort_form_event_place_list(String fepl_id,String fepl_id_b,String order,String order_b) {
        if(order.equals("") && order_b.equals("")){
            return;
        }
        Log.d(TAG, fepl_id + " " + fepl_id_b + " " + order + " " + order_b + " ");
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังเรียงลำดับ...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();
        //Create a retrofit object
        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();

        //Create the interface
        ApiInterface api = retrofit.create(ApiInterface.class);

        //getting the response from the interface
        Call<String> call = api.sort_form_event_place_list(fepl_id,fepl_id_b,order,order_b,place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.d(TAG, "res " + response.body());
                if (response.isSuccessful()) {
                    // Unlike the other requests, the progress dialog is closed separately in each
                    // branch here rather than once at the top of onResponse.
                    pDialog.dismiss();
                    if (response.body() != null){

                        try {
                            // Any reply that parses as a JSON object counts as success, and no
                            // success flag is read. A body that is not JSON shows an error. A null
                            // body or a non-2xx status only closes the progress dialog and shows
                            // nothing.
                            new JSONObject(response.body());

                            //when request success
                            onRestart();
                        }
                        catch (JSONException e) {
                            final SweetAlertDialog pDialog1 = new SweetAlertDialog(Form_list_fillter_department.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog1.setTitleText("ข้อผิดพลาด")
                                    .setContentText("" + e)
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
                else{
                    pDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A failed request only closes the progress dialog. No error is shown, and the
                // list stays as it was.
                pDialog.dismiss();
            }
        });
    }

    /**
     * Deletes one item by its fepl_id. It handles the reply the same way as add: a success value
     * of the string "1" restarts the screen, any other value shows the server's text, and a body
     * that is not JSON shows the exception.
     */
    private void delete_form_event_place_list(String fepl_id) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังลบ...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();
        //Create a retrofit object
        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();

        //Create the interface
        ApiInterface api = retrofit.create(ApiInterface.class);

        //getting the response from the interface
        Call<String> call = api.delete_form_event_place_list(fepl_id,place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (response.isSuccessful()) {

                    if (response.body() != null) {
                        try {

                            JSONObject jsonObject = new JSONObject(response.body());
                            // Like the add request, only a JSON string "1" counts as a success
                            // here. A reply without this key goes to the catch block.
                            if(jsonObject.get("success").equals("1"))
                            {
                                onRestart();
                            }
                            else{
                                final SweetAlertDialog pDialog1 = new SweetAlertDialog(Form_list_fillter_department.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog1.setTitleText("ข้อผิดพลาด")
                                        .setContentText("" + jsonObject.get("text"))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {

                                                pDialog1.dismiss();
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog1.show();
                            }

                        } catch (JSONException e) {
                            final SweetAlertDialog pDialog1 = new SweetAlertDialog(Form_list_fillter_department.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog1.setTitleText("ข้อผิดพลาด")
                                    .setContentText("" + e)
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
                        final SweetAlertDialog pDialog1 = new SweetAlertDialog(Form_list_fillter_department.this, SweetAlertDialog.ERROR_TYPE);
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

                } else {
                    new SweetAlertDialog(Form_list_fillter_department.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                new SweetAlertDialog(Form_list_fillter_department.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog.dismiss();

            }
        });
    }

    /**
     * Renames one item by sending its fepl_id, the new text and place_id. On a success value of
     * the string "1" the screen restarts so the new name is loaded from the server; other replies
     * show an error dialog.
     */
    private void update_form_event_place_list(String fepl_id, String item) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังแก้ไข...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();
        //Create a retrofit object
        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        //Create the interface
        ApiInterface api = retrofit.create(ApiInterface.class);

        //getting the response from the interface
        Call<String> call = api.update_form_event_place_list(fepl_id, item,place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (response.isSuccessful()) {

                    if (response.body() != null) {
                        try {

                            JSONObject jsonObject = new JSONObject(response.body());
                            // The same success test as add and delete: a string "1" restarts the
                            // screen, any other value shows the server's text.
                            if(jsonObject.get("success").equals("1"))
                            {
                                onRestart();
                            }
                            else{
                                final SweetAlertDialog pDialog1 = new SweetAlertDialog(Form_list_fillter_department.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog1.setTitleText("ข้อผิดพลาด")
                                        .setContentText("" + jsonObject.get("text"))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {

                                                pDialog1.dismiss();
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog1.show();
                            }

                        } catch (JSONException e) {
                            final SweetAlertDialog pDialog1 = new SweetAlertDialog(Form_list_fillter_department.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog1.setTitleText("ข้อผิดพลาด")
                                    .setContentText("" + e)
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
                        final SweetAlertDialog pDialog1 = new SweetAlertDialog(Form_list_fillter_department.this, SweetAlertDialog.ERROR_TYPE);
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

                } else {
                    new SweetAlertDialog(Form_list_fillter_department.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                new SweetAlertDialog(Form_list_fillter_department.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog.dismiss();

            }
        });
    }
}
