/*
 * Shows a screen with a cancel button that returns to HomeActivity. While resumed, it registers
 * itself as the current activity in the BackgroundApp application object. On destroy it clears
 * that entry only if the entry still points to this activity. Layout and orientation come from
 * Resolution.get_layout.
 */
package com.quadetix.genone.pame;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

public class ShowOutType2 extends AppCompatActivity {
    RelativeLayout btn_cancel;
    @Override
    protected void onResume() {
        // The application class must be BackgroundApp, or this cast throws. mMyApp is assigned
        // only here, so clearReferences depends on onResume having run first.
        mMyApp = (BackgroundApp)this.getApplicationContext();
        mMyApp.setCurrentActivity(this);
        super.onResume();
    }
    private void clearReferences(){
        Activity currActivity = mMyApp.getCurrentActivity();
        // If another activity registered itself after this one, the entry is left alone so that
        // activity's reference is not wiped.
        if (this.equals(currActivity)){
            mMyApp.setCurrentActivity(null);
        }
    }
    protected BackgroundApp mMyApp;
    @Override
    protected void onDestroy() {
        clearReferences();
        super.onDestroy();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resolution resolution = new Resolution();
        int _layout = resolution.get_layout(this);
        resolution.getWidth();
        resolution.getHeight();

        // get_layout is expected to return 1 (landscape layout and orientation) or 0
        // (portrait layout and orientation). Any other value sets no layout, and
        // btn_cancel below is then null.
        if(_layout == 1){
            setContentView(R.layout.activity_show_out_type2_l);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else if(_layout == 0){
            setContentView(R.layout.activity_show_out_type2);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        btn_cancel = findViewById(R.id.btn_cancel);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TOP finishes any activities above an existing HomeActivity in the task and
                // brings it forward, and this screen also finishes itself.
                Intent intent = new Intent(ShowOutType2.this,HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ShowOutType2.this.startActivity(intent);
                ShowOutType2.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                ShowOutType2.this.finish();
            }
        });
    }
}
