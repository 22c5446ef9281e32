package com.quadetix.genone.pame;

import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Settings test of the RD card reader: shows the library's software, licence and reader
 * information and runs the same read as ReadCardRDActivity, showing the card here instead of
 * storing it. The reader is picked in the library's popup; errors leave the screen open.
 */
public class Test_RD_Card_Activity extends ReadCardRDActivity {

    TextView text_software;
    TextView text_license;
    TextView text_reader;
    TextView text_result;
    ImageView image_photo;

    @Override
    protected int layout() {
        return R.layout.activity_test_rd_card;
    }

    @Override
    protected void findViews() {
        super.findViews();
        TAG = "Test_RD_Card_Activity";
        readerFlags = NA_POPUP | NA_SCAN | NA_BT | NA_USB;
        finishOnError = false;
        text_software = (TextView) findViewById(R.id.text_software);
        text_license = (TextView) findViewById(R.id.text_license);
        text_reader = (TextView) findViewById(R.id.text_reader);
        text_result = (TextView) findViewById(R.id.text_result);
        image_photo = (ImageView) findViewById(R.id.image_photo);
        String[] s = {""};
        na.getSoftwareInfoNA(s);
        text_software.setText("ซอฟต์แวร์: " + s[0].replace("#", "\n"));
    }

    /** Licence info after the open (or its refusal code), reader info once a reader is selected. */
    @Override
    protected void showInfo() {
        if (openCode != 0) {
            text_license.setText("ใบอนุญาต: " + describe(openCode) + "\n" + licPath);
            return;
        }
        String[] s = {""};
        int r = na.getLicenseInfoNA(s);
        text_license.setText("ใบอนุญาต: " + (r == 0 ? "" : describe(r) + "\n") + s[0].replace("#", "\n"));
        s[0] = "";
        r = na.getReaderInfoNA(s);
        text_reader.setText("เครื่องอ่าน: " + (r == 0 ? s[0].replace("#", "\n") : describe(r)));
    }

    @Override
    protected void onCardRead() {
        String[] f = text.split("#", -1);
        text_result.setText("เลขบัตร: " + number + (f.length >= 22 ? "\nชื่อ: " + join(f, 1, 5) + "\nวันเกิด: " + date(f[18])[0] : "") + "\n" + text);
        image_photo.setImageBitmap(photo == null ? null : BitmapFactory.decodeByteArray(photo, 0, photo.length));
    }
}
