/*
 * Started service that sends the saved place_id and the current time of day to the clock_alerm
 * endpoint each time it gets a start command. The request runs asynchronously through Retrofit.
 * When the JSON reply has a positive count, the service plays the bundled ringtone and, if
 * HomeActivity is in front, shows that screen's clock alarm button. Tapping the button calls
 * update_clock_alarm_status, which posts the status, stores the reply's item in preferences and
 * opens ListInOutActivity. The preferences and editor are assigned in onStartCommand and used
 * later by the button path, so a start command must come first.
 */
package com.quadetix.genone.pame.Service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.ApiInterface;
import com.quadetix.genone.pame.BackgroundApp;
import com.quadetix.genone.pame.HomeActivity;
import com.quadetix.genone.pame.ListInOutActivity;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.RetrofitManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class RingtonePlayingService extends Service {
    /**
     * Default shared preferences and their editor, reassigned on every start command;
     * update_clock_alarm_status writes through editor, so it relies on onStartCommand having run
     * before it.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Holds the ringtone player so a later positive reply or onDestroy can release it; it is null
     * before the first play and after destroy.
     */
    MediaPlayer media_song;
    int startId;
    boolean isRunning;

    /**
     * Returning null means clients cannot bind; the service only runs through start commands.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Each start command reloads preferences and fires exactly one request. START_NOT_STICKY tells
     * the system not to recreate the service after killing it unless new start intents are
     * pending.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startid) {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        call_api();

        return START_NOT_STICKY;
    }

    /**
     * Builds the request from the current time text and the stored place_id. Any exception while
     * setting it up is swallowed, so nothing is sent and nothing plays.
     */
    private void call_api() {
        try {
            Date date_now = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            String time = sdf.format(date_now);
            // Formatting to HH:mm:ss and parsing back drops the date, so date1 falls on the epoch
            // day. timeMilli is then the time of day in milliseconds, shifted by the default time
            // zone; 08:30:00 in UTC gives 30600000. It is only logged, and the server gets the
            // text form.
            Date date1 = sdf.parse(time);
            long timeMilli = date1.getTime();

            Log.d("set_clock_alerm", "call_api");
            Log.d("onStartCommand", "time " + time);
            Log.d("onStartCommand", "timeMilli " + timeMilli);

            RetrofitManager retrofitManager = new RetrofitManager(this);
            Retrofit retrofit = retrofitManager.getRetrofit();

            // An unset place_id is sent as an empty string rather than skipping the request.
            String place_id = prefs.getString("place_id", "");
            Log.d("onStartCommand", "place_id " + place_id);

            ApiInterface api = retrofit.create(ApiInterface.class);
            Call<String> call_ping = api.clock_alerm(place_id, time);

            // Retrofit on Android runs the call off the main thread and delivers these callbacks
            // on it, which is why the button below can be changed directly.
            call_ping.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            Log.d("onStartCommand", response + "");
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                // Appending to an empty string turns count into text first, so
                                // both a JSON number and a numeric string parse the same way.
                                int count = Integer.parseInt(jsonObject.get("count") + "");
                                Log.d("onStartCommand", jsonObject + "");

                                // a pending alarm: play the ringtone and offer the alarm button on the home screen
                                if (count > 0){
                                    // Releasing the previous player before creating a new one
                                    // stops repeated positive replies from each leaving a player
                                    // holding its resources; only the newest one is tracked.
                                    if (media_song != null) {
                                        media_song.release();
                                    }
                                    media_song = MediaPlayer.create(getApplicationContext(), R.raw.ringtone);
                                    media_song.start();

                                    // The application object is cast to BackgroundApp to get its
                                    // current activity; null skips the button update while the
                                    // ringtone still plays.
                                    Activity currentActivity = ((BackgroundApp) getApplicationContext()).getCurrentActivity();
                                    Log.d("onStartCommand", "currentActivity " + currentActivity);

                                    if (currentActivity != null) {
                                        Log.d("onStartCommand", currentActivity.getClass().getName() + "");
                                        // Comparing the exact class name lets only HomeActivity
                                        // itself, not a subclass, pass before the cast.
                                        if (currentActivity.getClass().getName().equals("com.quadetix.genone.pame.HomeActivity")) {
                                            HomeActivity homeActivity = (HomeActivity) currentActivity;
                                            homeActivity.getBtn_clock_alerm().setVisibility(View.VISIBLE);
                                            // Each positive reply sets a new listener that
                                            // replaces the old one; the item is read from this
                                            // reply's jsonObject only when the button is tapped.
                                            homeActivity.getBtn_clock_alerm().setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    try {
                                                        String search_item = jsonObject.get("item") + "";
                                                        update_clock_alarm_status(place_id, search_item, homeActivity.get_context_home());
                                                    }catch (JSONException e){
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            } catch (JSONException err) {

                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // A failed request is only logged; no ringtone plays and the button is left as
                    // it was.
                    Log.d("onStartCommand", "ping success");
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Releases and clears the player so its resources are freed even if the ringtone is still
     * playing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isRunning = false;
        if (media_song != null) {
            media_song.release();
            media_song = null;
        }
    }

    /**
     * Posts the status update for place_id while a progress dialog blocks input. On a success
     * reply it stores search_item and opens ListInOutActivity. c must be an Activity, because the
     * success path casts it to start that screen.
     */
    private void update_clock_alarm_status(String place_id, String search_item, Context c) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(c, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("Update ข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        // Not cancelable, so the user waits for the request. Every path that ends the request
        // dismisses it, and a non-successful HTTP status shows the server error.
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(c);
        Retrofit retrofit = retrofitManager.getRetrofit();

        ApiInterface api = retrofit.create(ApiInterface.class);
        // Only place_id goes to the server; search_item is kept locally and saved only on success.
        Call<String> call = api.update_clock_alarm_status(place_id);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Dismissing first means the progress dialog closes on every reply, whatever its
                // content.
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {

                        try {
                            JSONObject jsonObject = new JSONObject(response.body());

                            // success is compared as an object with the string "1"; any other
                            // value, including a numeric 1, goes to the error dialog showing the
                            // reply's text.
                            if (jsonObject.get("success").equals("1")){
                                Activity activity = (Activity) c;

                                // commit writes synchronously, so search_item is stored before the
                                // intent is sent.
                                editor.putString("search_item", search_item);
                                editor.commit();

                                Intent intent = new Intent(c, ListInOutActivity.class);
                                intent.putExtra("place_id", place_id);
                                intent.putExtra("type", "active");
                                activity.startActivity(intent);
                                // Applies slide animations to the transition to the list screen.
                                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            }else{
                                // This error dialog shadows the outer progress pDialog, so its
                                // confirm button dismisses itself. Because it is not cancelable,
                                // only that button closes it.
                                final SweetAlertDialog pDialog = new SweetAlertDialog(c, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(jsonObject.get("text") + "")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }
                        } catch (JSONException err) {
                            // Shown when the body is not a JSON object or lacks success or text;
                            // the exception's message becomes the content.
                            final SweetAlertDialog pDialog = new SweetAlertDialog(c, SweetAlertDialog.ERROR_TYPE);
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
                        // A successful HTTP status with no body gets its own fixed message.
                        final SweetAlertDialog pDialog = new SweetAlertDialog(c, SweetAlertDialog.ERROR_TYPE);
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
                    // This dialog stays cancelable and has no confirm listener, unlike the dialogs
                    // above.
                    new SweetAlertDialog(c, SweetAlertDialog.ERROR_TYPE).setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network failure shows a no-connection dialog and then closes the progress
                // dialog.
                new SweetAlertDialog(c, SweetAlertDialog.ERROR_TYPE).setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog.dismiss();
            }
        });
    }
}
