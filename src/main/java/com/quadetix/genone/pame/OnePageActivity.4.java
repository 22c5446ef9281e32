package com.quadetix.genone.pame;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import java.util.ArrayList;
import java.util.List;

public class OnePageActivity extends AppCompatActivity {

    /**
     * Each list holds up to 15 views in suffix order, filled only by the matching init_ui method;
     * before that call a list is empty.
     */
    List<EditText> edittext_type1 = new ArrayList<EditText>();
    List<Spinner> spinner_type2 = new ArrayList<Spinner>();
    List<Button> btn_type3 = new ArrayList<Button>();
    /**
     * Kept parallel to btn_type3: both are filled to 15 entries in matching order by
     * init_ui_type3.
     */
    List<ImageView> img_type3 = new ArrayList<ImageView>();

    /**
     * Looks up the 15 type3 buttons and 15 type3 images and stores them in btn_type3 and
     * img_type3, replacing any earlier contents.
     */
    private void init_ui_type3() {
        // findViewById returns null when the id is not in the current content view, and the null
        // is still added to the list, so this must run after the layout holding these ids is set.
        Button btn_type3_1 = (Button) findViewById(R.id.btn_type3_1);
        Button btn_type3_2 = (Button) findViewById(R.id.btn_type3_2);
        Button btn_type3_3 = (Button) findViewById(R.id.btn_type3_3);
        Button btn_type3_4 = (Button) findViewById(R.id.btn_type3_4);
        Button btn_type3_5 = (Button) findViewById(R.id.btn_type3_5);
        Button btn_type3_6 = (Button) findViewById(R.id.btn_type3_6);
        Button btn_type3_7 = (Button) findViewById(R.id.btn_type3_7);
        Button btn_type3_8 = (Button) findViewById(R.id.btn_type3_8);
        Button btn_type3_9 = (Button) findViewById(R.id.btn_type3_9);
        Button btn_type3_10 = (Button) findViewById(R.id.btn_type3_10);
        Button btn_type3_11 = (Button) findViewById(R.id.btn_type3_11);
        Button btn_type3_12 = (Button) findViewById(R.id.btn_type3_12);
        Button btn_type3_13 = (Button) findViewById(R.id.btn_type3_13);
        Button btn_type3_14 = (Button) findViewById(R.id.btn_type3_14);
        Button btn_type3_15 = (Button) findViewById(R.id.btn_type3_15);

        // Clearing first makes a repeat call rebuild the list instead of appending a second set of
        // 15 entries, which would shift no indices but double the size.
        btn_type3.clear();
        // Index i holds the button with suffix i + 1, for example index 0 is btn_type3_1 and index
        // 14 is btn_type3_15; code that indexes this list depends on that order.
        btn_type3.add(btn_type3_1);
        btn_type3.add(btn_type3_2);
        btn_type3.add(btn_type3_3);
        btn_type3.add(btn_type3_4);
        btn_type3.add(btn_type3_5);
        btn_type3.add(btn_type3_6);
        btn_type3.add(btn_type3_7);
        btn_type3.add(btn_type3_8);
        btn_type3.add(btn_type3_9);
        btn_type3.add(btn_type3_10);
        btn_type3.add(btn_type3_11);
        btn_type3.add(btn_type3_12);
        btn_type3.add(btn_type3_13);
        btn_type3.add(btn_type3_14);
        btn_type3.add(btn_type3_15);


        ImageView img_type3_1 = (ImageView) findViewById(R.id.img_type3_1);
        ImageView img_type3_2 = (ImageView) findViewById(R.id.img_type3_2);
        ImageView img_type3_3 = (ImageView) findViewById(R.id.img_type3_3);
        ImageView img_type3_4 = (ImageView) findViewById(R.id.img_type3_4);
        ImageView img_type3_5 = (ImageView) findViewById(R.id.img_type3_5);
        ImageView img_type3_6 = (ImageView) findViewById(R.id.img_type3_6);
        ImageView img_type3_7 = (ImageView) findViewById(R.id.img_type3_7);
        ImageView img_type3_8 = (ImageView) findViewById(R.id.img_type3_8);
        ImageView img_type3_9 = (ImageView) findViewById(R.id.img_type3_9);
        ImageView img_type3_10 = (ImageView) findViewById(R.id.img_type3_10);
        ImageView img_type3_11 = (ImageView) findViewById(R.id.img_type3_11);
        ImageView img_type3_12 = (ImageView) findViewById(R.id.img_type3_12);
        ImageView img_type3_13 = (ImageView) findViewById(R.id.img_type3_13);
        ImageView img_type3_14 = (ImageView) findViewById(R.id.img_type3_14);
        ImageView img_type3_15 = (ImageView) findViewById(R.id.img_type3_15);

        // Cleared and filled in the same order as btn_type3, so index i in both lists refers to
        // the same numbered pair; reordering either list alone breaks that pairing.
        img_type3.clear();
        img_type3.add(img_type3_1);
        img_type3.add(img_type3_2);
        img_type3.add(img_type3_3);
        img_type3.add(img_type3_4);
        img_type3.add(img_type3_5);
        img_type3.add(img_type3_6);
        img_type3.add(img_type3_7);
        img_type3.add(img_type3_8);
        img_type3.add(img_type3_9);
        img_type3.add(img_type3_10);
        img_type3.add(img_type3_11);
        img_type3.add(img_type3_12);
        img_type3.add(img_type3_13);
        img_type3.add(img_type3_14);
        img_type3.add(img_type3_15);


    }

    /**
     * Looks up the 15 type2 spinners and stores them in spinner_type2, replacing any earlier
     * contents.
     */
    private void init_ui_type2() {

        Spinner spinner_type2_1 = (Spinner) findViewById(R.id.spinner_type2_1);
        Spinner spinner_type2_2 = (Spinner) findViewById(R.id.spinner_type2_2);
        Spinner spinner_type2_3 = (Spinner) findViewById(R.id.spinner_type2_3);
        Spinner spinner_type2_4 = (Spinner) findViewById(R.id.spinner_type2_4);
        Spinner spinner_type2_5 = (Spinner) findViewById(R.id.spinner_type2_5);
        Spinner spinner_type2_6 = (Spinner) findViewById(R.id.spinner_type2_6);
        Spinner spinner_type2_7 = (Spinner) findViewById(R.id.spinner_type2_7);
        Spinner spinner_type2_8 = (Spinner) findViewById(R.id.spinner_type2_8);
        Spinner spinner_type2_9 = (Spinner) findViewById(R.id.spinner_type2_9);
        Spinner spinner_type2_10 = (Spinner) findViewById(R.id.spinner_type2_10);
        Spinner spinner_type2_11 = (Spinner) findViewById(R.id.spinner_type2_11);
        Spinner spinner_type2_12 = (Spinner) findViewById(R.id.spinner_type2_12);
        Spinner spinner_type2_13 = (Spinner) findViewById(R.id.spinner_type2_13);
        Spinner spinner_type2_14 = (Spinner) findViewById(R.id.spinner_type2_14);
        Spinner spinner_type2_15 = (Spinner) findViewById(R.id.spinner_type2_15);

        // Clearing keeps the list at exactly 15 entries across repeat calls; index i is
        // spinner_type2_(i + 1).
        spinner_type2.clear();
        spinner_type2.add(spinner_type2_1);
        spinner_type2.add(spinner_type2_2);
        spinner_type2.add(spinner_type2_3);
        spinner_type2.add(spinner_type2_4);
        spinner_type2.add(spinner_type2_5);
        spinner_type2.add(spinner_type2_6);
        spinner_type2.add(spinner_type2_7);
        spinner_type2.add(spinner_type2_8);
        spinner_type2.add(spinner_type2_9);
        spinner_type2.add(spinner_type2_10);
        spinner_type2.add(spinner_type2_11);
        spinner_type2.add(spinner_type2_12);
        spinner_type2.add(spinner_type2_13);
        spinner_type2.add(spinner_type2_14);
        spinner_type2.add(spinner_type2_15);



    }


    /**
     * Looks up the 15 type1 text fields and stores them in edittext_type1, replacing any earlier
     * contents.
     */
    private void init_ui_type1() {
        EditText edittext_type1_1 = (EditText) findViewById(R.id.edittext_type1_1);
        EditText edittext_type1_2 = (EditText) findViewById(R.id.edittext_type1_2);
        EditText edittext_type1_3 = (EditText) findViewById(R.id.edittext_type1_3);
        EditText edittext_type1_4 = (EditText) findViewById(R.id.edittext_type1_4);
        EditText edittext_type1_5 = (EditText) findViewById(R.id.edittext_type1_5);
        EditText edittext_type1_6 = (EditText) findViewById(R.id.edittext_type1_6);
        EditText edittext_type1_7 = (EditText) findViewById(R.id.edittext_type1_7);
        EditText edittext_type1_8 = (EditText) findViewById(R.id.edittext_type1_8);
        EditText edittext_type1_9 = (EditText) findViewById(R.id.edittext_type1_9);
        EditText edittext_type1_10 = (EditText) findViewById(R.id.edittext_type1_10);
        EditText edittext_type1_11 = (EditText) findViewById(R.id.edittext_type1_11);
        EditText edittext_type1_12 = (EditText) findViewById(R.id.edittext_type1_12);
        EditText edittext_type1_13 = (EditText) findViewById(R.id.edittext_type1_13);
        EditText edittext_type1_14 = (EditText) findViewById(R.id.edittext_type1_14);
        EditText edittext_type1_15 = (EditText) findViewById(R.id.edittext_type1_15);

        // Clearing keeps the list at exactly 15 entries across repeat calls; index i is
        // edittext_type1_(i + 1).
        edittext_type1.clear();
        edittext_type1.add(edittext_type1_1);
        edittext_type1.add(edittext_type1_2);
        edittext_type1.add(edittext_type1_3);
        edittext_type1.add(edittext_type1_4);
        edittext_type1.add(edittext_type1_5);
        edittext_type1.add(edittext_type1_6);
        edittext_type1.add(edittext_type1_7);
        edittext_type1.add(edittext_type1_8);
        edittext_type1.add(edittext_type1_9);
        edittext_type1.add(edittext_type1_10);
        edittext_type1.add(edittext_type1_11);
        edittext_type1.add(edittext_type1_12);
        edittext_type1.add(edittext_type1_13);
        edittext_type1.add(edittext_type1_14);
        edittext_type1.add(edittext_type1_15);
    }


}
