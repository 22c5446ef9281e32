/*
 * Shows one screen with a button that opens the next test activity using a slide transition.
 */
package com.quadetix.genone.pame.print;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.quadetix.genone.pame.R;

public class TestPrintSunmiActivity extends AppCompatActivity {

    Button btn_next;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_print_sunmi);
        btn_next = findViewById(R.id.btn_next);

        // The activity is not finished here, so pressing back returns to it.
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TestPrintSunmiActivity.this, TestSunmiActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }
}
