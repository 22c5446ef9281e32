/*
 * Fallback screen opened when the print screen finds no Bluetooth printer. It shows a dialog that
 * cannot be dismissed, whose only button opens the system Bluetooth settings and finishes this
 * activity, so returning from settings resumes the print screen.
 */
package com.quadetix.genone.pame.print;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.R;

public class TEST_Print_Sunmi_Cloud_POPUP_BT_SETTING extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_print_sunmi_cloud_popup_bt_setting);

        // With back-press and outside touch blocked, the confirm button is the only way to leave
        // this dialog.
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(TEST_Print_Sunmi_Cloud_POPUP_BT_SETTING.this, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("ไม่พบการจับคู่อุปกรณ์บลูทูธ\nกรุณาตรวจสอบเครื่องพิมพ์\nหรือตั้งค่าจับคู่อุปกรณ์ของคุณ\n")
                .setConfirmText("ตั้งค่า")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        Intent intentOpenBluetoothSettings = new Intent();
                        intentOpenBluetoothSettings.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                        startActivity(intentOpenBluetoothSettings);
                        finish();
                    }
                });

        sweetAlertDialog.setCanceledOnTouchOutside(false);
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.show();

    }
}
