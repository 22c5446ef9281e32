package com.quadetix.genone.pame;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.config.CaocConfig;

/**
 * Crash screen installed by BackgroundApp through CustomActivityOnCrash. It shows the error
 * details and offers to restart the app or close it.
 */
public class CustomErrorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_error);

        TextView text_error = findViewById(R.id.text_error);
        Button btn_restart = findViewById(R.id.btn_restart);
        Button btn_close = findViewById(R.id.btn_close);

        text_error.setText(CustomActivityOnCrash.getAllErrorDetailsFromIntent(this, getIntent()));

        final CaocConfig config = CustomActivityOnCrash.getConfigFromIntent(getIntent());
        if (config == null) {
            // Opened without crash data: there is nothing to restart.
            finish();
            return;
        }
        btn_restart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomActivityOnCrash.restartApplication(CustomErrorActivity.this, config);
            }
        });
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomActivityOnCrash.closeApplication(CustomErrorActivity.this, config);
            }
        });
    }
}
