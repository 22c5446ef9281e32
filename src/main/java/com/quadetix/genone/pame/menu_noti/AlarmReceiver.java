package com.quadetix.genone.pame.menu_noti;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quadetix.genone.pame.Service.RingtonePlayingService;

/**
 * Target of the clock alarm that TimePicker schedules. When it fires, it starts
 * RingtonePlayingService (as HomeActivity's repeating alarm does), passing the alarm extras on.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("AlarmReceiver", "extra " + intent.getStringExtra("extra"));
        Intent service_intent = new Intent(context, RingtonePlayingService.class);
        service_intent.putExtra("extra", intent.getStringExtra("extra"));
        service_intent.putExtra("sound_choice", intent.getIntExtra("sound_choice", 0));
        context.startService(service_intent);
    }
}
