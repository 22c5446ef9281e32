/*
 * Test activity that only shows the activity_test_sunmi_usbactivity layout and adds no behavior.
 */
package com.quadetix.genone.pame;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class TestSunmiUSBActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test_sunmi_usbactivity);
    }
}
