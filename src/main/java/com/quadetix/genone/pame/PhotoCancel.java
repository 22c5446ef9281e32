/*
 * Confirmation screen that sends the user back to HomeActivity in a fresh task. The layout and
 * orientation are chosen from Resolution.get_layout, and the back button is blocked so that
 * confirming is the only way out.
 */
package com.quadetix.genone.pame;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class PhotoCancel extends AppCompatActivity {

    RelativeLayout btn_confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resolution r = new Resolution();
        // The content view must be set before findViewById below, since btn_confirm comes from
        // whichever layout is chosen here.
        int Layout = r.get_layout(PhotoCancel.this);
        r.getWidth();
        r.getHeight();
        if (Layout == 1) { // land
            setContentView(R.layout.activity_photo_cancel_l);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (Layout == 0) { // portrait
            setContentView(R.layout.activity_photo_cancel);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        btn_confirm = findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PhotoCancel.this, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // setFlags replaces the whole flag set, so the CLEAR_TOP added above does not
                // remain; NEW_TASK with CLEAR_TASK leaves HomeActivity alone in a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            }
        });



    }

    /**
     * Does not call super, so back only shows a toast and the screen stays open until the confirm
     * button is used.
     */
    @Override
    public void onBackPressed() {
        Toast.makeText(PhotoCancel.this, "โปรดกดยืนยัน", Toast.LENGTH_SHORT).show();
    }
}
