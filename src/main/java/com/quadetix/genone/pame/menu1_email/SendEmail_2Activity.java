/*
 * Shows a seven-day date range that starts at a date passed in by the launching screen, looks up
 * the user's e-mail address from the server and, when the send button is tapped, asks the server
 * to mail a report for that range to that address. onCreate reads user_id, place_id and place_name
 * from the default shared preferences and textdate from the Intent extra, fills the date labels,
 * then starts get_email. get_email stores the address in the email field, and send_mail_excel
 * later sends that field, so a send carries an address only after the lookup has returned isfound
 * equal to "1". Both network calls run asynchronously through Retrofit and report back through
 * SweetAlertDialog popups. A successful send, and some of the cancel choices, replace the whole
 * task with DetailUserActivity.
 */
package com.quadetix.genone.pame.menu1_email;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.ApiInterface;
import com.quadetix.genone.pame.DetailUserActivity;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;
import com.quadetix.genone.pame.RetrofitManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Screen state lives in instance fields that the asynchronous callbacks read and write after
 * onCreate has returned.
 */
public class SendEmail_2Activity extends AppCompatActivity{
    String TAG = "SendEmail_2Activity";
    //Preference
    SharedPreferences prefs;
    /**
     * Opened once in onCreate and reused by the send callbacks to store the hide_listview flag
     * before they leave this screen.
     */
    SharedPreferences.Editor editor;

    /**
     * Filled once in onCreate; the send button and every retry pass these same values to
     * send_mail_excel.
     */
    private String user_id, place_id, place_name, textdate;

    /**
     * Null until get_email receives a found result. send_mail_excel reads it at the moment of the
     * tap, so a tap before the lookup finishes, or after a not-found reply, passes null as the
     * address.
     */
    String email ;
    //UI
    TextView text_date_1, text_date_2, text_email;
    RelativeLayout btn_send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_email_2);

        //check layout and size
        Resolution r = new Resolution();
        int pixelsWidth = r.getWidth();
        int pixelsHeight = r.getHeight();
        // The get_layout result picks the orientation: 1 locks landscape and 0 locks portrait. Any
        // other value leaves the orientation as the system and manifest set it.
        int layout = r.get_layout(SendEmail_2Activity.this);
        if (layout == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (layout == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        /////////////////////// navigation ///////////////////////
        /////button back/////
        ImageView img_navigate_before = findViewById(R.id.img_navigate_before);
        // The back arrow and its label both act like the system back button and return to the
        // previous screen without sending anything.
        img_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView text_navigate_before = findViewById(R.id.text_navigate_before);
        text_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        text_date_1 = findViewById(R.id.text_date_1);
        text_date_2 = findViewById(R.id.text_date_2);
        text_email = findViewById(R.id.text_email);
        btn_send = findViewById(R.id.btn_send);
        //Preference
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        // A missing key yields an empty string, and that empty value is still sent to the server
        // as it is.
        user_id = prefs.getString("user_id", "");
        place_id = prefs.getString("place_id", "");
        Log.d(TAG, "place_id " + place_id);
        place_name = prefs.getString("place_name", "");
        // textdate must be day/month/year to match the parser below; the raw text is shown in the
        // start label and sent to the server unchanged.
        textdate = getIntent().getStringExtra("textdate");

        // SimpleDateFormat is lenient by default, so an out-of-range day such as 32 rolls into the
        // next month instead of throwing.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Calendar c = Calendar.getInstance();
        // If parsing fails the exception is only printed. The Calendar then keeps the current
        // time, so the end label shows today plus seven days while the start label still shows the
        // raw text.
        try {
            //Setting the date to the given date
            c.setTime(sdf.parse(textdate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //Number of Days to add
        c.add(Calendar.DAY_OF_MONTH, 7);
        //Date after adding the days to the given date
        String newDate = sdf.format(c.getTime());
        // The range runs from 00:00 on textdate to 23:59 seven days later. Adding to DAY_OF_MONTH
        // carries across month and year ends: day 28 of a 30-day month plus 7 gives day 5 of the
        // next month.
        text_date_1.setText("วันที่ : " + textdate+ " 00:00");
        text_date_2.setText("วันที่ : " + newDate+ " 23:59");

        // Runs once per onCreate. The address label and the email field stay empty until its
        // callback runs.
        get_email(user_id);

        // The four values are passed from the fields, while email is read inside send_mail_excel
        // at call time rather than captured here.
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send_mail_excel(user_id, place_id, place_name, textdate);
            }
        });


    }
    /**
     * Fetches the address for user_id and, when the reply has isfound equal to "1", stores it in
     * email and shows it. Any other outcome shows an error popup closed with OK and leaves email
     * as it was.
     */
    private void get_email(final String user_id){
        // The user cannot dismiss the progress popup; only the callbacks close it, so each path
        // below dismisses it first.
        final SweetAlertDialog pDialog = new SweetAlertDialog(SendEmail_2Activity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังโหลด...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();
        // A new RetrofitManager and a new API proxy are built for every call rather than shared.
        RetrofitManager retrofitManager = new RetrofitManager(SendEmail_2Activity.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        final ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.get_email(user_id);
        // enqueue returns at once. Retrofit on Android delivers onResponse and onFailure on the
        // main thread, which lets them update views directly.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Dismissed before any branch so the result popup never stacks on top of the
                // progress popup.
                pDialog.dismiss();
                // A non-2xx response closes the progress dialog and shows an error with an OK button.
                if (response.isSuccessful()) {
                    // A 2xx reply with no body falls through to the empty-response popup further
                    // down.
                    if (response.body() != null) {
                        try {
                            // A body that is not a JSON object, or a missing isfound, email or
                            // text key, throws JSONException and is shown by the catch popup.
                            JSONObject jsonObject = new JSONObject(response.body());
                            // equals compares against the String "1", so the server must send
                            // isfound as a string; a numeric 1 parses as an Integer and goes to
                            // the error branch.
                            if (jsonObject.get("isfound").equals("1")) {
                                // Concatenating an empty string turns whatever type the server
                                // sent into its text form before it is stored.
                                email = jsonObject.get("email")+"";
                                text_email.setText("อีเมล์ : " + jsonObject.get("email"));
                            } else {
                                // In the not-found case the popup shows the server's own text
                                // field.
                                final SweetAlertDialog pDialog1 = new SweetAlertDialog(SendEmail_2Activity.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog1.setTitleText("ข้อผิดพลาด")
                                        .setContentText(jsonObject.get("text") + "")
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
                            // The exception's toString is shown to the user as the popup text.
                            final SweetAlertDialog pDialog1 = new SweetAlertDialog(SendEmail_2Activity.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog1.setTitleText("ข้อผิดพลาด")
                                    .setContentText(e + "")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            pDialog1.dismiss();
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog1.show();
                        }
                    }  else {
                        final SweetAlertDialog pDialog1 = new SweetAlertDialog(SendEmail_2Activity.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog1.setTitleText("ข้อผิดพลาด")
                                .setContentText("emptry respone")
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
                    final SweetAlertDialog pDialog1 = new SweetAlertDialog(SendEmail_2Activity.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog1.setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิฟเวอร์ขัดข้อง \n Server error " + response.code())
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


            // Transport errors such as no connection or a timeout, and failures to convert the
            // body, arrive here; no retry is offered and email stays unset.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pDialog.dismiss();
                final SweetAlertDialog pDialog1 = new SweetAlertDialog(SendEmail_2Activity.this, SweetAlertDialog.ERROR_TYPE);
                pDialog1.setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิฟเวอร์ได้")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                pDialog1.dismiss();
                            }
                        })
                        .setCancelable(false);
                pDialog1.show();
            }
        });

    }
    /**
     * Asks the server to mail the report to the fetched address. A refused send, an HTTP error
     * status, bad JSON or an empty body offers retry or cancel. A network failure offers only OK
     * and stays on this screen.
     */
    private void send_mail_excel(final String user_id, final String place_id, final String place_name, final String textdate){
        // Uses the same non-dismissable progress popup as get_email; every callback path closes it
        // before showing a result.
        final SweetAlertDialog pDialog = new SweetAlertDialog(SendEmail_2Activity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังส่ง...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();
        RetrofitManager retrofitManager = new RetrofitManager(SendEmail_2Activity.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        final ApiInterface api = retrofit.create(ApiInterface.class);
        // email comes from the field set by get_email, while the other four come from the
        // parameters, which retries reuse unchanged.
        Call<String> call = api.send_mail_excel(user_id, place_id, place_name, textdate, email);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // Logs the full reply, server text included, at debug level.
                            Log.d(TAG, jsonObject + "");
                            // Only the String "1" counts as sent. Anything else, including a
                            // numeric 1, goes to the retry-or-cancel popup.
                            if (jsonObject.get("isSendMail").equals("1")) {
                                // The success popup has a single exit button and cannot be closed
                                // with back, so the user can leave it only through the handler
                                // below.
                                final SweetAlertDialog pDialog1 = new SweetAlertDialog(SendEmail_2Activity.this, SweetAlertDialog.SUCCESS_TYPE);
                                pDialog1.setTitleText("การส่ง")
                                        .setContentText(jsonObject.get("text") + "")
                                        .setConfirmText("ออก")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog1.dismiss();
                                                // Stores the hide_listview flag in the shared
                                                // preferences. commit writes synchronously, unlike
                                                // apply, so the value is saved before the next
                                                // screen starts.
                                                editor.putString("hide_listview", "hide_listview");
                                                editor.commit();
                                                Intent mainIntent = new Intent(SendEmail_2Activity.this, DetailUserActivity.class);
                                                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                // setFlags replaces the CLEAR_TOP added on the line
                                                // above, so the launch uses only NEW_TASK and
                                                // CLEAR_TASK: every activity in the task is removed
                                                // and DetailUserActivity becomes the new root.
                                                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                SendEmail_2Activity.this.startActivity(mainIntent);
                                                // overridePendingTransition has to come right after
                                                // startActivity to animate that transition.
                                                SendEmail_2Activity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                                SendEmail_2Activity.this.finish();
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog1.show();
                            } else {
                                // The server refused the send. The popup offers retry, which
                                // reruns the same request, and cancel, which leaves exactly as the
                                // success path does, writing hide_listview too.
                                final SweetAlertDialog pDialog1 = new SweetAlertDialog(SendEmail_2Activity.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog1.setTitleText("ข้อผิดพลาด")
                                        .setContentText(jsonObject.get("text") + "")
                                        .setConfirmText("ส่งใหม่")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                // Retry starts a fresh request with its own progress
                                                // popup before this popup is dismissed. The same
                                                // four values are reused and email is read from the
                                                // field again.
                                                send_mail_excel(user_id, place_id, place_name, textdate);
                                                pDialog1.dismiss();
                                            }
                                        })
                                        .setCancelText("ยกเลิก")
                                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog1.dismiss();
                                                editor.putString("hide_listview", "hide_listview");
                                                editor.commit();
                                                Intent mainIntent = new Intent(SendEmail_2Activity.this, DetailUserActivity.class);
                                                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                SendEmail_2Activity.this.startActivity(mainIntent);
                                                SendEmail_2Activity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                                SendEmail_2Activity.this.finish();
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog1.show();
                            }
                        } catch (JSONException e) {
                            // Cancel here goes to DetailUserActivity without writing
                            // hide_listview, unlike the refused-send branch.
                            final SweetAlertDialog pDialog1 = new SweetAlertDialog(SendEmail_2Activity.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog1.setTitleText("ข้อผิดพลาด")
                                    .setContentText(e + "")
                                    .setConfirmText("ส่งใหม่")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            send_mail_excel(user_id, place_id, place_name, textdate);
                                            pDialog1.dismiss();
                                        }
                                    })
                                    .setCancelText("ยกเลิก")
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            pDialog1.dismiss();
                                            Intent mainIntent = new Intent(SendEmail_2Activity.this, DetailUserActivity.class);
                                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            SendEmail_2Activity.this.startActivity(mainIntent);
                                            SendEmail_2Activity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                            SendEmail_2Activity.this.finish();
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog1.show();
                        }
                    } else {
                        // Offers the same choices as the JSON-error popup, and its cancel also
                        // skips the hide_listview write.
                        final SweetAlertDialog pDialog1 = new SweetAlertDialog(SendEmail_2Activity.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog1.setTitleText("ข้อผิดพลาด")
                                .setContentText("empty respone")
                                .setConfirmText("ส่งใหม่")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        send_mail_excel(user_id, place_id, place_name, textdate);
                                        pDialog1.dismiss();
                                    }
                                })
                                .setCancelText("ยกเลิก")
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        pDialog1.dismiss();
                                        Intent mainIntent = new Intent(SendEmail_2Activity.this, DetailUserActivity.class);
                                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        SendEmail_2Activity.this.startActivity(mainIntent);
                                        SendEmail_2Activity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        SendEmail_2Activity.this.finish();
                                    }
                                })
                                .setCancelable(false);
                        pDialog1.show();
                    }
                } else {
                    // For an HTTP error status, cancel only closes the popup and leaves the user
                    // on this screen, where the send button can be tapped again.
                    final SweetAlertDialog pDialog1 = new SweetAlertDialog(SendEmail_2Activity.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog1.setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .setConfirmText("ส่งใหม่")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    send_mail_excel(user_id, place_id, place_name, textdate);
                                    pDialog1.dismiss();
                                }
                            })
                            .setCancelText("ยกเลิก")
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    pDialog1.dismiss();
                                }
                            })
                            .setCancelable(false);
                    pDialog1.show();
                }
            }


            // Transport errors and body-conversion failures arrive here instead of in onResponse;
            // t is neither shown nor logged.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pDialog.dismiss();
                final SweetAlertDialog pDialog1 = new SweetAlertDialog(SendEmail_2Activity.this, SweetAlertDialog.ERROR_TYPE);
                pDialog1.setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิฟเวอร์ได้")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                pDialog1.dismiss();
                            }
                        })
                        .setCancelable(false);
                pDialog1.show();
            }
        });

    }

}
