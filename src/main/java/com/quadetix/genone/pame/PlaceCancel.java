/*
 * Confirmation screen that the user can leave only through the confirm button, which restarts the
 * app at HomeActivity on a cleared task. Resolution.get_layout selects the layout and the fixed
 * orientation: 1 gives the landscape layout, 0 the portrait one. Both on-screen back controls call
 * the overridden onBackPressed, so like the system back action they only show a toast.
 */
package com.quadetix.genone.pame;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class PlaceCancel extends AppCompatActivity {
    RelativeLayout btn_confirm;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resolution dm = new Resolution();
        int width = dm.getWidth();
        int height = dm.getHeight();
        int int_resolution = dm.get_layout(this);

        // Any value other than 0 or 1 leaves the content view and orientation unset.
        if (int_resolution == 1) {
            setContentView(R.layout.activity_place_cancel_l);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (int_resolution == 0) {
            setContentView(R.layout.activity_place_cancel);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        ImageView img_navigate_before = findViewById(R.id.img_navigate_before);
        img_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onBackPressed is overridden below, so this shows the toast and does not close
                // the screen.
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

        btn_confirm = findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PlaceCancel.this, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // setFlags replaces the CLEAR_TOP flag added just before, so the intent carries
                // only CLEAR_TASK and NEW_TASK and HomeActivity becomes the only activity in the
                // task.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                // finish is called after the animation override so that the transition applies to
                // this switch.
                finish();

            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back does nothing except show this toast; the
        // confirm button is the only exit.
        Toast.makeText(PlaceCancel.this, "กรุณากดยืนยัน", Toast.LENGTH_SHORT).show();
    }
}
