package com.quadetix.genone.pame.add_device;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;

/**
 * Shows the place that AddDevice_1 found (extras place_name and place_id) and asks the user to
 * confirm it. Confirm goes on to AddDevice_4_device_name with the place_id; cancel goes back to
 * the lookup.
 */
public class AddDevice_3_confirm extends AppCompatActivity {

    String place_id, place_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_3_confirm);
        Resolution r = new Resolution();
        int layout = r.get_layout(this);
        if (layout == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (layout == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };
        findViewById(R.id.img_navigate_before).setOnClickListener(back);
        findViewById(R.id.text_navigate_before).setOnClickListener(back);

        place_id = getIntent().getStringExtra("place_id");
        place_name = getIntent().getStringExtra("place_name");

        TextView text_place_name = findViewById(R.id.text_place_name);
        TextView text_place_id = findViewById(R.id.text_place_id);
        text_place_name.setText(place_name);
        text_place_id.setText(place_id);

        RelativeLayout btn_cancel = findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(back);

        RelativeLayout btn_confirm = findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddDevice_3_confirm.this, AddDevice_4_device_name.class);
                intent.putExtra("place_id", place_id);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }
}
