package com.quadetix.genone.pame;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import java.util.ArrayList;
import java.util.List;

/**
 * For each of the nine types this class keeps three parallel lists: form rows, headers and locks.
 * Index i in any of them holds the view whose id ends in _(i+1). For example, form_type4.get(2),
 * header_type4.get(2) and lock_type4.get(2) come from form_type4_3, header_type4_3 and
 * lock_type4_3.
 */
public class OnePageActivity extends AppCompatActivity {

    // Views of the form rows, headers and locks for each of the nine types, 15 per type
    List<View> form_type1 = new ArrayList<>();
    /**
     * These lists start empty, so get(0) on any of them throws IndexOutOfBoundsException until
     * init_ui_layout_form has run. That method refills them in place with clear and add instead of
     * assigning new lists, so a reference taken earlier still sees the filled list afterwards.
     */
    List<TextView> header_type1 = new ArrayList<>();
    /**
     * Header and lock lists are typed as TextView while form lists stay plain View. Only the
     * header and lock ids therefore have to name TextViews (or subclasses) in the layout; the form
     * rows can be any view.
     */
    List<TextView> lock_type1 = new ArrayList<>();
    List<View> form_type2 = new ArrayList<>();
    List<TextView> header_type2 = new ArrayList<>();
    List<TextView> lock_type2 = new ArrayList<>();
    List<View> form_type3 = new ArrayList<>();
    List<TextView> header_type3 = new ArrayList<>();
    List<TextView> lock_type3 = new ArrayList<>();
    List<View> form_type4 = new ArrayList<>();
    List<TextView> header_type4 = new ArrayList<>();
    List<TextView> lock_type4 = new ArrayList<>();
    List<View> form_type5 = new ArrayList<>();
    List<TextView> header_type5 = new ArrayList<>();
    List<TextView> lock_type5 = new ArrayList<>();
    List<View> form_type6 = new ArrayList<>();
    List<TextView> header_type6 = new ArrayList<>();
    List<TextView> lock_type6 = new ArrayList<>();
    List<View> form_type7 = new ArrayList<>();
    List<TextView> header_type7 = new ArrayList<>();
    List<TextView> lock_type7 = new ArrayList<>();
    List<View> form_type8 = new ArrayList<>();
    List<TextView> header_type8 = new ArrayList<>();
    List<TextView> lock_type8 = new ArrayList<>();
    /**
     * Type9 is the last set. A tenth type needs three more lists here and three more fill blocks
     * in init_ui_layout_form, or its rows have nowhere to be kept.
     */
    List<View> form_type9 = new ArrayList<>();
    List<TextView> header_type9 = new ArrayList<>();
    List<TextView> lock_type9 = new ArrayList<>();

    /**
     * Fills all 27 lists from the current content view with 15 lookups each, 405 in total. Call it
     * only after the layout holding these ids has been set. findViewById returns null for an id
     * that is not in the view hierarchy, and ArrayList accepts null, so a call made too early
     * fills every slot with null and throws nothing until a caller uses one of those entries.
     */
    private void init_ui_layout_form() {

        // init type1
        View form_type1_1 = findViewById(R.id.form_type1_1);
        View form_type1_2 = findViewById(R.id.form_type1_2);
        View form_type1_3 = findViewById(R.id.form_type1_3);
        View form_type1_4 = findViewById(R.id.form_type1_4);
        View form_type1_5 = findViewById(R.id.form_type1_5);
        View form_type1_6 = findViewById(R.id.form_type1_6);
        View form_type1_7 = findViewById(R.id.form_type1_7);
        View form_type1_8 = findViewById(R.id.form_type1_8);
        View form_type1_9 = findViewById(R.id.form_type1_9);
        View form_type1_10 = findViewById(R.id.form_type1_10);
        View form_type1_11 = findViewById(R.id.form_type1_11);
        View form_type1_12 = findViewById(R.id.form_type1_12);
        View form_type1_13 = findViewById(R.id.form_type1_13);
        View form_type1_14 = findViewById(R.id.form_type1_14);
        // Suffix 15 is the last row. A 16th row needs a new id, a new local and a new add here,
        // plus matching header and lock entries for type1, so that the three type1 lists stay the
        // same length and a shared index keeps pointing at the same suffix.
        View form_type1_15 = findViewById(R.id.form_type1_15);

        // Clearing first keeps the list at exactly 15 entries if this method runs more than once.
        // Without it, a second run would leave the old views at indices 0 to 14 and put the new
        // ones at 15 to 29, so index-based lookups would keep returning views from the earlier
        // layout.
        form_type1.clear();
        form_type1.add(form_type1_1);
        form_type1.add(form_type1_2);
        form_type1.add(form_type1_3);
        form_type1.add(form_type1_4);
        form_type1.add(form_type1_5);
        form_type1.add(form_type1_6);
        form_type1.add(form_type1_7);
        form_type1.add(form_type1_8);
        form_type1.add(form_type1_9);
        form_type1.add(form_type1_10);
        form_type1.add(form_type1_11);
        form_type1.add(form_type1_12);
        form_type1.add(form_type1_13);
        form_type1.add(form_type1_14);
        // The order of these adds sets the indices: form_type1_1 lands at 0 and form_type1_15 at
        // 14. Reordering them changes which view a caller gets for a given index, without any
        // error.
        form_type1.add(form_type1_15);


        // init type2
        View form_type2_1 = findViewById(R.id.form_type2_1);
        View form_type2_2 = findViewById(R.id.form_type2_2);
        View form_type2_3 = findViewById(R.id.form_type2_3);
        View form_type2_4 = findViewById(R.id.form_type2_4);
        View form_type2_5 = findViewById(R.id.form_type2_5);
        View form_type2_6 = findViewById(R.id.form_type2_6);
        View form_type2_7 = findViewById(R.id.form_type2_7);
        View form_type2_8 = findViewById(R.id.form_type2_8);
        View form_type2_9 = findViewById(R.id.form_type2_9);
        View form_type2_10 = findViewById(R.id.form_type2_10);
        View form_type2_11 = findViewById(R.id.form_type2_11);
        View form_type2_12 = findViewById(R.id.form_type2_12);
        View form_type2_13 = findViewById(R.id.form_type2_13);
        View form_type2_14 = findViewById(R.id.form_type2_14);
        View form_type2_15 = findViewById(R.id.form_type2_15);

        // The same clear-then-fill is applied to type2. Afterwards form_type2.size() is 15 and
        // form_type2.get(9) is the view with id form_type2_10.
        form_type2.clear();
        form_type2.add(form_type2_1);
        form_type2.add(form_type2_2);
        form_type2.add(form_type2_3);
        form_type2.add(form_type2_4);
        form_type2.add(form_type2_5);
        form_type2.add(form_type2_6);
        form_type2.add(form_type2_7);
        form_type2.add(form_type2_8);
        form_type2.add(form_type2_9);
        form_type2.add(form_type2_10);
        form_type2.add(form_type2_11);
        form_type2.add(form_type2_12);
        form_type2.add(form_type2_13);
        form_type2.add(form_type2_14);
        // The last add puts form_type2_15 at index 14. An index of 15 or higher on this list
        // throws IndexOutOfBoundsException.
        form_type2.add(form_type2_15);


        // init type3
        View form_type3_1 = findViewById(R.id.form_type3_1);
        View form_type3_2 = findViewById(R.id.form_type3_2);
        View form_type3_3 = findViewById(R.id.form_type3_3);
        View form_type3_4 = findViewById(R.id.form_type3_4);
        View form_type3_5 = findViewById(R.id.form_type3_5);
        View form_type3_6 = findViewById(R.id.form_type3_6);
        View form_type3_7 = findViewById(R.id.form_type3_7);
        View form_type3_8 = findViewById(R.id.form_type3_8);
        View form_type3_9 = findViewById(R.id.form_type3_9);
        View form_type3_10 = findViewById(R.id.form_type3_10);
        View form_type3_11 = findViewById(R.id.form_type3_11);
        View form_type3_12 = findViewById(R.id.form_type3_12);
        View form_type3_13 = findViewById(R.id.form_type3_13);
        View form_type3_14 = findViewById(R.id.form_type3_14);
        View form_type3_15 = findViewById(R.id.form_type3_15);

        // Type3 is refilled from scratch in the same way. form_type3.get(0) is form_type3_1, and
        // the list ends at form_type3_15.
        form_type3.clear();
        form_type3.add(form_type3_1);
        form_type3.add(form_type3_2);
        form_type3.add(form_type3_3);
        form_type3.add(form_type3_4);
        form_type3.add(form_type3_5);
        form_type3.add(form_type3_6);
        form_type3.add(form_type3_7);
        form_type3.add(form_type3_8);
        form_type3.add(form_type3_9);
        form_type3.add(form_type3_10);
        form_type3.add(form_type3_11);
        form_type3.add(form_type3_12);
        form_type3.add(form_type3_13);
        form_type3.add(form_type3_14);
        form_type3.add(form_type3_15);


        // init type4
        View form_type4_1 = findViewById(R.id.form_type4_1);
        View form_type4_2 = findViewById(R.id.form_type4_2);
        View form_type4_3 = findViewById(R.id.form_type4_3);
        View form_type4_4 = findViewById(R.id.form_type4_4);
        View form_type4_5 = findViewById(R.id.form_type4_5);
        View form_type4_6 = findViewById(R.id.form_type4_6);
        View form_type4_7 = findViewById(R.id.form_type4_7);
        View form_type4_8 = findViewById(R.id.form_type4_8);
        View form_type4_9 = findViewById(R.id.form_type4_9);
        View form_type4_10 = findViewById(R.id.form_type4_10);
        View form_type4_11 = findViewById(R.id.form_type4_11);
        View form_type4_12 = findViewById(R.id.form_type4_12);
        View form_type4_13 = findViewById(R.id.form_type4_13);
        View form_type4_14 = findViewById(R.id.form_type4_14);
        View form_type4_15 = findViewById(R.id.form_type4_15);

        // For type4, clearing and then adding 15 views gives size 15 regardless of how many times
        // the method has run before.
        form_type4.clear();
        form_type4.add(form_type4_1);
        form_type4.add(form_type4_2);
        form_type4.add(form_type4_3);
        form_type4.add(form_type4_4);
        form_type4.add(form_type4_5);
        form_type4.add(form_type4_6);
        form_type4.add(form_type4_7);
        form_type4.add(form_type4_8);
        form_type4.add(form_type4_9);
        form_type4.add(form_type4_10);
        form_type4.add(form_type4_11);
        form_type4.add(form_type4_12);
        form_type4.add(form_type4_13);
        form_type4.add(form_type4_14);
        form_type4.add(form_type4_15);


        // init type5
        View form_type5_1 = findViewById(R.id.form_type5_1);
        View form_type5_2 = findViewById(R.id.form_type5_2);
        View form_type5_3 = findViewById(R.id.form_type5_3);
        View form_type5_4 = findViewById(R.id.form_type5_4);
        View form_type5_5 = findViewById(R.id.form_type5_5);
        View form_type5_6 = findViewById(R.id.form_type5_6);
        View form_type5_7 = findViewById(R.id.form_type5_7);
        View form_type5_8 = findViewById(R.id.form_type5_8);
        View form_type5_9 = findViewById(R.id.form_type5_9);
        View form_type5_10 = findViewById(R.id.form_type5_10);
        View form_type5_11 = findViewById(R.id.form_type5_11);
        View form_type5_12 = findViewById(R.id.form_type5_12);
        View form_type5_13 = findViewById(R.id.form_type5_13);
        View form_type5_14 = findViewById(R.id.form_type5_14);
        View form_type5_15 = findViewById(R.id.form_type5_15);

        // Type5 follows the same suffix-to-index rule, so form_type5.get(4) is the view with id
        // form_type5_5.
        form_type5.clear();
        form_type5.add(form_type5_1);
        form_type5.add(form_type5_2);
        form_type5.add(form_type5_3);
        form_type5.add(form_type5_4);
        form_type5.add(form_type5_5);
        form_type5.add(form_type5_6);
        form_type5.add(form_type5_7);
        form_type5.add(form_type5_8);
        form_type5.add(form_type5_9);
        form_type5.add(form_type5_10);
        form_type5.add(form_type5_11);
        form_type5.add(form_type5_12);
        form_type5.add(form_type5_13);
        form_type5.add(form_type5_14);
        form_type5.add(form_type5_15);


        // init type6
        View form_type6_1 = findViewById(R.id.form_type6_1);
        View form_type6_2 = findViewById(R.id.form_type6_2);
        View form_type6_3 = findViewById(R.id.form_type6_3);
        View form_type6_4 = findViewById(R.id.form_type6_4);
        View form_type6_5 = findViewById(R.id.form_type6_5);
        View form_type6_6 = findViewById(R.id.form_type6_6);
        View form_type6_7 = findViewById(R.id.form_type6_7);
        View form_type6_8 = findViewById(R.id.form_type6_8);
        View form_type6_9 = findViewById(R.id.form_type6_9);
        View form_type6_10 = findViewById(R.id.form_type6_10);
        View form_type6_11 = findViewById(R.id.form_type6_11);
        View form_type6_12 = findViewById(R.id.form_type6_12);
        View form_type6_13 = findViewById(R.id.form_type6_13);
        View form_type6_14 = findViewById(R.id.form_type6_14);
        View form_type6_15 = findViewById(R.id.form_type6_15);

        // For type6, get(7) is form_type6_8; the index is always the suffix minus one.
        form_type6.clear();
        form_type6.add(form_type6_1);
        form_type6.add(form_type6_2);
        form_type6.add(form_type6_3);
        form_type6.add(form_type6_4);
        form_type6.add(form_type6_5);
        form_type6.add(form_type6_6);
        form_type6.add(form_type6_7);
        form_type6.add(form_type6_8);
        form_type6.add(form_type6_9);
        form_type6.add(form_type6_10);
        form_type6.add(form_type6_11);
        form_type6.add(form_type6_12);
        form_type6.add(form_type6_13);
        form_type6.add(form_type6_14);
        form_type6.add(form_type6_15);


        // init type7
        View form_type7_1 = findViewById(R.id.form_type7_1);
        View form_type7_2 = findViewById(R.id.form_type7_2);
        View form_type7_3 = findViewById(R.id.form_type7_3);
        View form_type7_4 = findViewById(R.id.form_type7_4);
        View form_type7_5 = findViewById(R.id.form_type7_5);
        View form_type7_6 = findViewById(R.id.form_type7_6);
        View form_type7_7 = findViewById(R.id.form_type7_7);
        View form_type7_8 = findViewById(R.id.form_type7_8);
        View form_type7_9 = findViewById(R.id.form_type7_9);
        View form_type7_10 = findViewById(R.id.form_type7_10);
        View form_type7_11 = findViewById(R.id.form_type7_11);
        View form_type7_12 = findViewById(R.id.form_type7_12);
        View form_type7_13 = findViewById(R.id.form_type7_13);
        View form_type7_14 = findViewById(R.id.form_type7_14);
        View form_type7_15 = findViewById(R.id.form_type7_15);

        // Type7 is cleared before it is refilled, so views from an earlier layout cannot stay at
        // the front of the list.
        form_type7.clear();
        form_type7.add(form_type7_1);
        form_type7.add(form_type7_2);
        form_type7.add(form_type7_3);
        form_type7.add(form_type7_4);
        form_type7.add(form_type7_5);
        form_type7.add(form_type7_6);
        form_type7.add(form_type7_7);
        form_type7.add(form_type7_8);
        form_type7.add(form_type7_9);
        form_type7.add(form_type7_10);
        form_type7.add(form_type7_11);
        form_type7.add(form_type7_12);
        form_type7.add(form_type7_13);
        form_type7.add(form_type7_14);
        form_type7.add(form_type7_15);


        // init type8
        View form_type8_1 = findViewById(R.id.form_type8_1);
        View form_type8_2 = findViewById(R.id.form_type8_2);
        View form_type8_3 = findViewById(R.id.form_type8_3);
        View form_type8_4 = findViewById(R.id.form_type8_4);
        View form_type8_5 = findViewById(R.id.form_type8_5);
        View form_type8_6 = findViewById(R.id.form_type8_6);
        View form_type8_7 = findViewById(R.id.form_type8_7);
        View form_type8_8 = findViewById(R.id.form_type8_8);
        View form_type8_9 = findViewById(R.id.form_type8_9);
        View form_type8_10 = findViewById(R.id.form_type8_10);
        View form_type8_11 = findViewById(R.id.form_type8_11);
        View form_type8_12 = findViewById(R.id.form_type8_12);
        View form_type8_13 = findViewById(R.id.form_type8_13);
        View form_type8_14 = findViewById(R.id.form_type8_14);
        View form_type8_15 = findViewById(R.id.form_type8_15);

        // For type8, the first entry is form_type8_1 and the 15th, at index 14, is form_type8_15.
        form_type8.clear();
        form_type8.add(form_type8_1);
        form_type8.add(form_type8_2);
        form_type8.add(form_type8_3);
        form_type8.add(form_type8_4);
        form_type8.add(form_type8_5);
        form_type8.add(form_type8_6);
        form_type8.add(form_type8_7);
        form_type8.add(form_type8_8);
        form_type8.add(form_type8_9);
        form_type8.add(form_type8_10);
        form_type8.add(form_type8_11);
        form_type8.add(form_type8_12);
        form_type8.add(form_type8_13);
        form_type8.add(form_type8_14);
        form_type8.add(form_type8_15);


        // init type9
        View form_type9_1 = findViewById(R.id.form_type9_1);
        View form_type9_2 = findViewById(R.id.form_type9_2);
        View form_type9_3 = findViewById(R.id.form_type9_3);
        View form_type9_4 = findViewById(R.id.form_type9_4);
        View form_type9_5 = findViewById(R.id.form_type9_5);
        View form_type9_6 = findViewById(R.id.form_type9_6);
        View form_type9_7 = findViewById(R.id.form_type9_7);
        View form_type9_8 = findViewById(R.id.form_type9_8);
        View form_type9_9 = findViewById(R.id.form_type9_9);
        View form_type9_10 = findViewById(R.id.form_type9_10);
        View form_type9_11 = findViewById(R.id.form_type9_11);
        View form_type9_12 = findViewById(R.id.form_type9_12);
        View form_type9_13 = findViewById(R.id.form_type9_13);
        View form_type9_14 = findViewById(R.id.form_type9_14);
        View form_type9_15 = findViewById(R.id.form_type9_15);

        // Type9 is the last form list. After this block all nine form lists hold 15 entries each,
        // 135 views in total.
        form_type9.clear();
        form_type9.add(form_type9_1);
        form_type9.add(form_type9_2);
        form_type9.add(form_type9_3);
        form_type9.add(form_type9_4);
        form_type9.add(form_type9_5);
        form_type9.add(form_type9_6);
        form_type9.add(form_type9_7);
        form_type9.add(form_type9_8);
        form_type9.add(form_type9_9);
        form_type9.add(form_type9_10);
        form_type9.add(form_type9_11);
        form_type9.add(form_type9_12);
        form_type9.add(form_type9_13);
        form_type9.add(form_type9_14);
        form_type9.add(form_type9_15);


        // init header type1
        TextView header_type1_1 = (TextView) findViewById(R.id.header_type1_1);
        // Each cast here throws ClassCastException at once if the id maps to a view that is not a
        // TextView. A missing id gives null, which passes the cast and is added as it is.
        TextView header_type1_2 = (TextView) findViewById(R.id.header_type1_2);
        TextView header_type1_3 = (TextView) findViewById(R.id.header_type1_3);
        TextView header_type1_4 = (TextView) findViewById(R.id.header_type1_4);
        TextView header_type1_5 = (TextView) findViewById(R.id.header_type1_5);
        TextView header_type1_6 = (TextView) findViewById(R.id.header_type1_6);
        TextView header_type1_7 = (TextView) findViewById(R.id.header_type1_7);
        TextView header_type1_8 = (TextView) findViewById(R.id.header_type1_8);
        TextView header_type1_9 = (TextView) findViewById(R.id.header_type1_9);
        TextView header_type1_10 = (TextView) findViewById(R.id.header_type1_10);
        TextView header_type1_11 = (TextView) findViewById(R.id.header_type1_11);
        TextView header_type1_12 = (TextView) findViewById(R.id.header_type1_12);
        TextView header_type1_13 = (TextView) findViewById(R.id.header_type1_13);
        TextView header_type1_14 = (TextView) findViewById(R.id.header_type1_14);
        TextView header_type1_15 = (TextView) findViewById(R.id.header_type1_15);

        // Header lists use the same index rule as the form lists, so header_type1.get(i) and
        // form_type1.get(i) come from ids with the same suffix i+1.
        header_type1.clear();
        header_type1.add(header_type1_1);
        header_type1.add(header_type1_2);
        header_type1.add(header_type1_3);
        header_type1.add(header_type1_4);
        header_type1.add(header_type1_5);
        header_type1.add(header_type1_6);
        header_type1.add(header_type1_7);
        header_type1.add(header_type1_8);
        header_type1.add(header_type1_9);
        header_type1.add(header_type1_10);
        header_type1.add(header_type1_11);
        header_type1.add(header_type1_12);
        header_type1.add(header_type1_13);
        header_type1.add(header_type1_14);
        // After this add header_type1 has 15 entries. Its length has to stay equal to form_type1
        // and lock_type1, or a shared index runs past the end of the shorter list.
        header_type1.add(header_type1_15);


        // init header type2
        TextView header_type2_1 = (TextView) findViewById(R.id.header_type2_1);
        TextView header_type2_2 = (TextView) findViewById(R.id.header_type2_2);
        TextView header_type2_3 = (TextView) findViewById(R.id.header_type2_3);
        TextView header_type2_4 = (TextView) findViewById(R.id.header_type2_4);
        TextView header_type2_5 = (TextView) findViewById(R.id.header_type2_5);
        TextView header_type2_6 = (TextView) findViewById(R.id.header_type2_6);
        TextView header_type2_7 = (TextView) findViewById(R.id.header_type2_7);
        TextView header_type2_8 = (TextView) findViewById(R.id.header_type2_8);
        TextView header_type2_9 = (TextView) findViewById(R.id.header_type2_9);
        TextView header_type2_10 = (TextView) findViewById(R.id.header_type2_10);
        TextView header_type2_11 = (TextView) findViewById(R.id.header_type2_11);
        TextView header_type2_12 = (TextView) findViewById(R.id.header_type2_12);
        TextView header_type2_13 = (TextView) findViewById(R.id.header_type2_13);
        TextView header_type2_14 = (TextView) findViewById(R.id.header_type2_14);
        TextView header_type2_15 = (TextView) findViewById(R.id.header_type2_15);

        // Type2 headers are cleared and refilled. header_type2.get(14) is header_type2_15.
        header_type2.clear();
        header_type2.add(header_type2_1);
        header_type2.add(header_type2_2);
        header_type2.add(header_type2_3);
        header_type2.add(header_type2_4);
        header_type2.add(header_type2_5);
        header_type2.add(header_type2_6);
        header_type2.add(header_type2_7);
        header_type2.add(header_type2_8);
        header_type2.add(header_type2_9);
        header_type2.add(header_type2_10);
        header_type2.add(header_type2_11);
        header_type2.add(header_type2_12);
        header_type2.add(header_type2_13);
        header_type2.add(header_type2_14);
        header_type2.add(header_type2_15);


        // init header type3
        TextView header_type3_1 = (TextView) findViewById(R.id.header_type3_1);
        TextView header_type3_2 = (TextView) findViewById(R.id.header_type3_2);
        TextView header_type3_3 = (TextView) findViewById(R.id.header_type3_3);
        TextView header_type3_4 = (TextView) findViewById(R.id.header_type3_4);
        TextView header_type3_5 = (TextView) findViewById(R.id.header_type3_5);
        TextView header_type3_6 = (TextView) findViewById(R.id.header_type3_6);
        TextView header_type3_7 = (TextView) findViewById(R.id.header_type3_7);
        TextView header_type3_8 = (TextView) findViewById(R.id.header_type3_8);
        TextView header_type3_9 = (TextView) findViewById(R.id.header_type3_9);
        TextView header_type3_10 = (TextView) findViewById(R.id.header_type3_10);
        TextView header_type3_11 = (TextView) findViewById(R.id.header_type3_11);
        TextView header_type3_12 = (TextView) findViewById(R.id.header_type3_12);
        TextView header_type3_13 = (TextView) findViewById(R.id.header_type3_13);
        TextView header_type3_14 = (TextView) findViewById(R.id.header_type3_14);
        TextView header_type3_15 = (TextView) findViewById(R.id.header_type3_15);

        // For type3 headers, get(5) is header_type3_6.
        header_type3.clear();
        header_type3.add(header_type3_1);
        header_type3.add(header_type3_2);
        header_type3.add(header_type3_3);
        header_type3.add(header_type3_4);
        header_type3.add(header_type3_5);
        header_type3.add(header_type3_6);
        header_type3.add(header_type3_7);
        header_type3.add(header_type3_8);
        header_type3.add(header_type3_9);
        header_type3.add(header_type3_10);
        header_type3.add(header_type3_11);
        header_type3.add(header_type3_12);
        header_type3.add(header_type3_13);
        header_type3.add(header_type3_14);
        header_type3.add(header_type3_15);


        // init header type4
        TextView header_type4_1 = (TextView) findViewById(R.id.header_type4_1);
        TextView header_type4_2 = (TextView) findViewById(R.id.header_type4_2);
        TextView header_type4_3 = (TextView) findViewById(R.id.header_type4_3);
        TextView header_type4_4 = (TextView) findViewById(R.id.header_type4_4);
        TextView header_type4_5 = (TextView) findViewById(R.id.header_type4_5);
        TextView header_type4_6 = (TextView) findViewById(R.id.header_type4_6);
        TextView header_type4_7 = (TextView) findViewById(R.id.header_type4_7);
        TextView header_type4_8 = (TextView) findViewById(R.id.header_type4_8);
        TextView header_type4_9 = (TextView) findViewById(R.id.header_type4_9);
        TextView header_type4_10 = (TextView) findViewById(R.id.header_type4_10);
        TextView header_type4_11 = (TextView) findViewById(R.id.header_type4_11);
        TextView header_type4_12 = (TextView) findViewById(R.id.header_type4_12);
        TextView header_type4_13 = (TextView) findViewById(R.id.header_type4_13);
        TextView header_type4_14 = (TextView) findViewById(R.id.header_type4_14);
        TextView header_type4_15 = (TextView) findViewById(R.id.header_type4_15);

        // Type4 headers are replaced rather than appended to, so there are 15 entries after any
        // number of calls.
        header_type4.clear();
        header_type4.add(header_type4_1);
        header_type4.add(header_type4_2);
        header_type4.add(header_type4_3);
        header_type4.add(header_type4_4);
        header_type4.add(header_type4_5);
        header_type4.add(header_type4_6);
        header_type4.add(header_type4_7);
        header_type4.add(header_type4_8);
        header_type4.add(header_type4_9);
        header_type4.add(header_type4_10);
        header_type4.add(header_type4_11);
        header_type4.add(header_type4_12);
        header_type4.add(header_type4_13);
        header_type4.add(header_type4_14);
        header_type4.add(header_type4_15);


        // init header type5
        TextView header_type5_1 = (TextView) findViewById(R.id.header_type5_1);
        TextView header_type5_2 = (TextView) findViewById(R.id.header_type5_2);
        TextView header_type5_3 = (TextView) findViewById(R.id.header_type5_3);
        TextView header_type5_4 = (TextView) findViewById(R.id.header_type5_4);
        TextView header_type5_5 = (TextView) findViewById(R.id.header_type5_5);
        TextView header_type5_6 = (TextView) findViewById(R.id.header_type5_6);
        TextView header_type5_7 = (TextView) findViewById(R.id.header_type5_7);
        TextView header_type5_8 = (TextView) findViewById(R.id.header_type5_8);
        TextView header_type5_9 = (TextView) findViewById(R.id.header_type5_9);
        TextView header_type5_10 = (TextView) findViewById(R.id.header_type5_10);
        TextView header_type5_11 = (TextView) findViewById(R.id.header_type5_11);
        TextView header_type5_12 = (TextView) findViewById(R.id.header_type5_12);
        TextView header_type5_13 = (TextView) findViewById(R.id.header_type5_13);
        TextView header_type5_14 = (TextView) findViewById(R.id.header_type5_14);
        TextView header_type5_15 = (TextView) findViewById(R.id.header_type5_15);

        // Type5 headers are filled in suffix order, from header_type5_1 at 0 to header_type5_15 at
        // 14.
        header_type5.clear();
        header_type5.add(header_type5_1);
        header_type5.add(header_type5_2);
        header_type5.add(header_type5_3);
        header_type5.add(header_type5_4);
        header_type5.add(header_type5_5);
        header_type5.add(header_type5_6);
        header_type5.add(header_type5_7);
        header_type5.add(header_type5_8);
        header_type5.add(header_type5_9);
        header_type5.add(header_type5_10);
        header_type5.add(header_type5_11);
        header_type5.add(header_type5_12);
        header_type5.add(header_type5_13);
        header_type5.add(header_type5_14);
        header_type5.add(header_type5_15);


        // init header type6
        TextView header_type6_1 = (TextView) findViewById(R.id.header_type6_1);
        TextView header_type6_2 = (TextView) findViewById(R.id.header_type6_2);
        TextView header_type6_3 = (TextView) findViewById(R.id.header_type6_3);
        TextView header_type6_4 = (TextView) findViewById(R.id.header_type6_4);
        TextView header_type6_5 = (TextView) findViewById(R.id.header_type6_5);
        TextView header_type6_6 = (TextView) findViewById(R.id.header_type6_6);
        TextView header_type6_7 = (TextView) findViewById(R.id.header_type6_7);
        TextView header_type6_8 = (TextView) findViewById(R.id.header_type6_8);
        TextView header_type6_9 = (TextView) findViewById(R.id.header_type6_9);
        TextView header_type6_10 = (TextView) findViewById(R.id.header_type6_10);
        TextView header_type6_11 = (TextView) findViewById(R.id.header_type6_11);
        TextView header_type6_12 = (TextView) findViewById(R.id.header_type6_12);
        TextView header_type6_13 = (TextView) findViewById(R.id.header_type6_13);
        TextView header_type6_14 = (TextView) findViewById(R.id.header_type6_14);
        TextView header_type6_15 = (TextView) findViewById(R.id.header_type6_15);

        // For type6 headers, get(11) is header_type6_12.
        header_type6.clear();
        header_type6.add(header_type6_1);
        header_type6.add(header_type6_2);
        header_type6.add(header_type6_3);
        header_type6.add(header_type6_4);
        header_type6.add(header_type6_5);
        header_type6.add(header_type6_6);
        header_type6.add(header_type6_7);
        header_type6.add(header_type6_8);
        header_type6.add(header_type6_9);
        header_type6.add(header_type6_10);
        header_type6.add(header_type6_11);
        header_type6.add(header_type6_12);
        header_type6.add(header_type6_13);
        header_type6.add(header_type6_14);
        header_type6.add(header_type6_15);


        // init header type7
        TextView header_type7_1 = (TextView) findViewById(R.id.header_type7_1);
        TextView header_type7_2 = (TextView) findViewById(R.id.header_type7_2);
        TextView header_type7_3 = (TextView) findViewById(R.id.header_type7_3);
        TextView header_type7_4 = (TextView) findViewById(R.id.header_type7_4);
        TextView header_type7_5 = (TextView) findViewById(R.id.header_type7_5);
        TextView header_type7_6 = (TextView) findViewById(R.id.header_type7_6);
        TextView header_type7_7 = (TextView) findViewById(R.id.header_type7_7);
        TextView header_type7_8 = (TextView) findViewById(R.id.header_type7_8);
        TextView header_type7_9 = (TextView) findViewById(R.id.header_type7_9);
        TextView header_type7_10 = (TextView) findViewById(R.id.header_type7_10);
        TextView header_type7_11 = (TextView) findViewById(R.id.header_type7_11);
        TextView header_type7_12 = (TextView) findViewById(R.id.header_type7_12);
        TextView header_type7_13 = (TextView) findViewById(R.id.header_type7_13);
        TextView header_type7_14 = (TextView) findViewById(R.id.header_type7_14);
        TextView header_type7_15 = (TextView) findViewById(R.id.header_type7_15);

        // Type7 headers are cleared first, so headers from a previous layout cannot stay in the
        // list.
        header_type7.clear();
        header_type7.add(header_type7_1);
        header_type7.add(header_type7_2);
        header_type7.add(header_type7_3);
        header_type7.add(header_type7_4);
        header_type7.add(header_type7_5);
        header_type7.add(header_type7_6);
        header_type7.add(header_type7_7);
        header_type7.add(header_type7_8);
        header_type7.add(header_type7_9);
        header_type7.add(header_type7_10);
        header_type7.add(header_type7_11);
        header_type7.add(header_type7_12);
        header_type7.add(header_type7_13);
        header_type7.add(header_type7_14);
        header_type7.add(header_type7_15);


        // init header type8
        TextView header_type8_1 = (TextView) findViewById(R.id.header_type8_1);
        TextView header_type8_2 = (TextView) findViewById(R.id.header_type8_2);
        TextView header_type8_3 = (TextView) findViewById(R.id.header_type8_3);
        TextView header_type8_4 = (TextView) findViewById(R.id.header_type8_4);
        TextView header_type8_5 = (TextView) findViewById(R.id.header_type8_5);
        TextView header_type8_6 = (TextView) findViewById(R.id.header_type8_6);
        TextView header_type8_7 = (TextView) findViewById(R.id.header_type8_7);
        TextView header_type8_8 = (TextView) findViewById(R.id.header_type8_8);
        TextView header_type8_9 = (TextView) findViewById(R.id.header_type8_9);
        TextView header_type8_10 = (TextView) findViewById(R.id.header_type8_10);
        TextView header_type8_11 = (TextView) findViewById(R.id.header_type8_11);
        TextView header_type8_12 = (TextView) findViewById(R.id.header_type8_12);
        TextView header_type8_13 = (TextView) findViewById(R.id.header_type8_13);
        TextView header_type8_14 = (TextView) findViewById(R.id.header_type8_14);
        TextView header_type8_15 = (TextView) findViewById(R.id.header_type8_15);

        // For type8 headers, get(3) is header_type8_4.
        header_type8.clear();
        header_type8.add(header_type8_1);
        header_type8.add(header_type8_2);
        header_type8.add(header_type8_3);
        header_type8.add(header_type8_4);
        header_type8.add(header_type8_5);
        header_type8.add(header_type8_6);
        header_type8.add(header_type8_7);
        header_type8.add(header_type8_8);
        header_type8.add(header_type8_9);
        header_type8.add(header_type8_10);
        header_type8.add(header_type8_11);
        header_type8.add(header_type8_12);
        header_type8.add(header_type8_13);
        header_type8.add(header_type8_14);
        header_type8.add(header_type8_15);


        // init header type9
        TextView header_type9_1 = (TextView) findViewById(R.id.header_type9_1);
        TextView header_type9_2 = (TextView) findViewById(R.id.header_type9_2);
        TextView header_type9_3 = (TextView) findViewById(R.id.header_type9_3);
        TextView header_type9_4 = (TextView) findViewById(R.id.header_type9_4);
        TextView header_type9_5 = (TextView) findViewById(R.id.header_type9_5);
        TextView header_type9_6 = (TextView) findViewById(R.id.header_type9_6);
        TextView header_type9_7 = (TextView) findViewById(R.id.header_type9_7);
        TextView header_type9_8 = (TextView) findViewById(R.id.header_type9_8);
        TextView header_type9_9 = (TextView) findViewById(R.id.header_type9_9);
        TextView header_type9_10 = (TextView) findViewById(R.id.header_type9_10);
        TextView header_type9_11 = (TextView) findViewById(R.id.header_type9_11);
        TextView header_type9_12 = (TextView) findViewById(R.id.header_type9_12);
        TextView header_type9_13 = (TextView) findViewById(R.id.header_type9_13);
        TextView header_type9_14 = (TextView) findViewById(R.id.header_type9_14);
        TextView header_type9_15 = (TextView) findViewById(R.id.header_type9_15);

        // Type9 headers are the last header list. After this block the nine header lists hold 135
        // TextViews together.
        header_type9.clear();
        header_type9.add(header_type9_1);
        header_type9.add(header_type9_2);
        header_type9.add(header_type9_3);
        header_type9.add(header_type9_4);
        header_type9.add(header_type9_5);
        header_type9.add(header_type9_6);
        header_type9.add(header_type9_7);
        header_type9.add(header_type9_8);
        header_type9.add(header_type9_9);
        header_type9.add(header_type9_10);
        header_type9.add(header_type9_11);
        header_type9.add(header_type9_12);
        header_type9.add(header_type9_13);
        header_type9.add(header_type9_14);
        header_type9.add(header_type9_15);


        // init lock_type1
        TextView lock_type1_1 = (TextView) findViewById(R.id.lock_type1_1);
        // Lock lookups use the same cast as the headers, so a lock id that names a non-TextView
        // throws here before any lock list is touched.
        TextView lock_type1_2 = (TextView) findViewById(R.id.lock_type1_2);
        TextView lock_type1_3 = (TextView) findViewById(R.id.lock_type1_3);
        TextView lock_type1_4 = (TextView) findViewById(R.id.lock_type1_4);
        TextView lock_type1_5 = (TextView) findViewById(R.id.lock_type1_5);
        TextView lock_type1_6 = (TextView) findViewById(R.id.lock_type1_6);
        TextView lock_type1_7 = (TextView) findViewById(R.id.lock_type1_7);
        TextView lock_type1_8 = (TextView) findViewById(R.id.lock_type1_8);
        TextView lock_type1_9 = (TextView) findViewById(R.id.lock_type1_9);
        TextView lock_type1_10 = (TextView) findViewById(R.id.lock_type1_10);
        TextView lock_type1_11 = (TextView) findViewById(R.id.lock_type1_11);
        TextView lock_type1_12 = (TextView) findViewById(R.id.lock_type1_12);
        TextView lock_type1_13 = (TextView) findViewById(R.id.lock_type1_13);
        TextView lock_type1_14 = (TextView) findViewById(R.id.lock_type1_14);
        TextView lock_type1_15 = (TextView) findViewById(R.id.lock_type1_15);

        // No block in this method reads another block's list, so the form, header and lock blocks
        // can be reordered freely. What matters is the order of the adds inside each block.
        lock_type1.clear();
        lock_type1.add(lock_type1_1);
        lock_type1.add(lock_type1_2);
        lock_type1.add(lock_type1_3);
        lock_type1.add(lock_type1_4);
        lock_type1.add(lock_type1_5);
        lock_type1.add(lock_type1_6);
        lock_type1.add(lock_type1_7);
        lock_type1.add(lock_type1_8);
        lock_type1.add(lock_type1_9);
        lock_type1.add(lock_type1_10);
        lock_type1.add(lock_type1_11);
        lock_type1.add(lock_type1_12);
        lock_type1.add(lock_type1_13);
        lock_type1.add(lock_type1_14);
        // lock_type1 now matches form_type1 and header_type1 index for index; for example,
        // lock_type1.get(0) is lock_type1_1.
        lock_type1.add(lock_type1_15);


        // init lock_type2
        TextView lock_type2_1 = (TextView) findViewById(R.id.lock_type2_1);
        TextView lock_type2_2 = (TextView) findViewById(R.id.lock_type2_2);
        TextView lock_type2_3 = (TextView) findViewById(R.id.lock_type2_3);
        TextView lock_type2_4 = (TextView) findViewById(R.id.lock_type2_4);
        TextView lock_type2_5 = (TextView) findViewById(R.id.lock_type2_5);
        TextView lock_type2_6 = (TextView) findViewById(R.id.lock_type2_6);
        TextView lock_type2_7 = (TextView) findViewById(R.id.lock_type2_7);
        TextView lock_type2_8 = (TextView) findViewById(R.id.lock_type2_8);
        TextView lock_type2_9 = (TextView) findViewById(R.id.lock_type2_9);
        TextView lock_type2_10 = (TextView) findViewById(R.id.lock_type2_10);
        TextView lock_type2_11 = (TextView) findViewById(R.id.lock_type2_11);
        TextView lock_type2_12 = (TextView) findViewById(R.id.lock_type2_12);
        TextView lock_type2_13 = (TextView) findViewById(R.id.lock_type2_13);
        TextView lock_type2_14 = (TextView) findViewById(R.id.lock_type2_14);
        TextView lock_type2_15 = (TextView) findViewById(R.id.lock_type2_15);

        // Type2 locks are cleared and refilled. lock_type2.get(12) is lock_type2_13.
        lock_type2.clear();
        lock_type2.add(lock_type2_1);
        lock_type2.add(lock_type2_2);
        lock_type2.add(lock_type2_3);
        lock_type2.add(lock_type2_4);
        lock_type2.add(lock_type2_5);
        lock_type2.add(lock_type2_6);
        lock_type2.add(lock_type2_7);
        lock_type2.add(lock_type2_8);
        lock_type2.add(lock_type2_9);
        lock_type2.add(lock_type2_10);
        lock_type2.add(lock_type2_11);
        lock_type2.add(lock_type2_12);
        lock_type2.add(lock_type2_13);
        lock_type2.add(lock_type2_14);
        lock_type2.add(lock_type2_15);


        // init lock_type3
        TextView lock_type3_1 = (TextView) findViewById(R.id.lock_type3_1);
        TextView lock_type3_2 = (TextView) findViewById(R.id.lock_type3_2);
        TextView lock_type3_3 = (TextView) findViewById(R.id.lock_type3_3);
        TextView lock_type3_4 = (TextView) findViewById(R.id.lock_type3_4);
        TextView lock_type3_5 = (TextView) findViewById(R.id.lock_type3_5);
        TextView lock_type3_6 = (TextView) findViewById(R.id.lock_type3_6);
        TextView lock_type3_7 = (TextView) findViewById(R.id.lock_type3_7);
        TextView lock_type3_8 = (TextView) findViewById(R.id.lock_type3_8);
        TextView lock_type3_9 = (TextView) findViewById(R.id.lock_type3_9);
        TextView lock_type3_10 = (TextView) findViewById(R.id.lock_type3_10);
        TextView lock_type3_11 = (TextView) findViewById(R.id.lock_type3_11);
        TextView lock_type3_12 = (TextView) findViewById(R.id.lock_type3_12);
        TextView lock_type3_13 = (TextView) findViewById(R.id.lock_type3_13);
        TextView lock_type3_14 = (TextView) findViewById(R.id.lock_type3_14);
        TextView lock_type3_15 = (TextView) findViewById(R.id.lock_type3_15);

        // For type3 locks, get(14) is lock_type3_15, the last valid index.
        lock_type3.clear();
        lock_type3.add(lock_type3_1);
        lock_type3.add(lock_type3_2);
        lock_type3.add(lock_type3_3);
        lock_type3.add(lock_type3_4);
        lock_type3.add(lock_type3_5);
        lock_type3.add(lock_type3_6);
        lock_type3.add(lock_type3_7);
        lock_type3.add(lock_type3_8);
        lock_type3.add(lock_type3_9);
        lock_type3.add(lock_type3_10);
        lock_type3.add(lock_type3_11);
        lock_type3.add(lock_type3_12);
        lock_type3.add(lock_type3_13);
        lock_type3.add(lock_type3_14);
        lock_type3.add(lock_type3_15);


        // init lock_type4
        TextView lock_type4_1 = (TextView) findViewById(R.id.lock_type4_1);
        TextView lock_type4_2 = (TextView) findViewById(R.id.lock_type4_2);
        TextView lock_type4_3 = (TextView) findViewById(R.id.lock_type4_3);
        TextView lock_type4_4 = (TextView) findViewById(R.id.lock_type4_4);
        TextView lock_type4_5 = (TextView) findViewById(R.id.lock_type4_5);
        TextView lock_type4_6 = (TextView) findViewById(R.id.lock_type4_6);
        TextView lock_type4_7 = (TextView) findViewById(R.id.lock_type4_7);
        TextView lock_type4_8 = (TextView) findViewById(R.id.lock_type4_8);
        TextView lock_type4_9 = (TextView) findViewById(R.id.lock_type4_9);
        TextView lock_type4_10 = (TextView) findViewById(R.id.lock_type4_10);
        TextView lock_type4_11 = (TextView) findViewById(R.id.lock_type4_11);
        TextView lock_type4_12 = (TextView) findViewById(R.id.lock_type4_12);
        TextView lock_type4_13 = (TextView) findViewById(R.id.lock_type4_13);
        TextView lock_type4_14 = (TextView) findViewById(R.id.lock_type4_14);
        TextView lock_type4_15 = (TextView) findViewById(R.id.lock_type4_15);

        // Type4 locks are replaced in place, so any reference to lock_type4 held elsewhere sees
        // the new views.
        lock_type4.clear();
        lock_type4.add(lock_type4_1);
        lock_type4.add(lock_type4_2);
        lock_type4.add(lock_type4_3);
        lock_type4.add(lock_type4_4);
        lock_type4.add(lock_type4_5);
        lock_type4.add(lock_type4_6);
        lock_type4.add(lock_type4_7);
        lock_type4.add(lock_type4_8);
        lock_type4.add(lock_type4_9);
        lock_type4.add(lock_type4_10);
        lock_type4.add(lock_type4_11);
        lock_type4.add(lock_type4_12);
        lock_type4.add(lock_type4_13);
        lock_type4.add(lock_type4_14);
        lock_type4.add(lock_type4_15);


        // init lock_type5
        TextView lock_type5_1 = (TextView) findViewById(R.id.lock_type5_1);
        TextView lock_type5_2 = (TextView) findViewById(R.id.lock_type5_2);
        TextView lock_type5_3 = (TextView) findViewById(R.id.lock_type5_3);
        TextView lock_type5_4 = (TextView) findViewById(R.id.lock_type5_4);
        TextView lock_type5_5 = (TextView) findViewById(R.id.lock_type5_5);
        TextView lock_type5_6 = (TextView) findViewById(R.id.lock_type5_6);
        TextView lock_type5_7 = (TextView) findViewById(R.id.lock_type5_7);
        TextView lock_type5_8 = (TextView) findViewById(R.id.lock_type5_8);
        TextView lock_type5_9 = (TextView) findViewById(R.id.lock_type5_9);
        TextView lock_type5_10 = (TextView) findViewById(R.id.lock_type5_10);
        TextView lock_type5_11 = (TextView) findViewById(R.id.lock_type5_11);
        TextView lock_type5_12 = (TextView) findViewById(R.id.lock_type5_12);
        TextView lock_type5_13 = (TextView) findViewById(R.id.lock_type5_13);
        TextView lock_type5_14 = (TextView) findViewById(R.id.lock_type5_14);
        TextView lock_type5_15 = (TextView) findViewById(R.id.lock_type5_15);

        // For type5 locks, get(8) is lock_type5_9.
        lock_type5.clear();
        lock_type5.add(lock_type5_1);
        lock_type5.add(lock_type5_2);
        lock_type5.add(lock_type5_3);
        lock_type5.add(lock_type5_4);
        lock_type5.add(lock_type5_5);
        lock_type5.add(lock_type5_6);
        lock_type5.add(lock_type5_7);
        lock_type5.add(lock_type5_8);
        lock_type5.add(lock_type5_9);
        lock_type5.add(lock_type5_10);
        lock_type5.add(lock_type5_11);
        lock_type5.add(lock_type5_12);
        lock_type5.add(lock_type5_13);
        lock_type5.add(lock_type5_14);
        lock_type5.add(lock_type5_15);


        // init lock_type6
        TextView lock_type6_1 = (TextView) findViewById(R.id.lock_type6_1);
        TextView lock_type6_2 = (TextView) findViewById(R.id.lock_type6_2);
        TextView lock_type6_3 = (TextView) findViewById(R.id.lock_type6_3);
        TextView lock_type6_4 = (TextView) findViewById(R.id.lock_type6_4);
        TextView lock_type6_5 = (TextView) findViewById(R.id.lock_type6_5);
        TextView lock_type6_6 = (TextView) findViewById(R.id.lock_type6_6);
        TextView lock_type6_7 = (TextView) findViewById(R.id.lock_type6_7);
        TextView lock_type6_8 = (TextView) findViewById(R.id.lock_type6_8);
        TextView lock_type6_9 = (TextView) findViewById(R.id.lock_type6_9);
        TextView lock_type6_10 = (TextView) findViewById(R.id.lock_type6_10);
        TextView lock_type6_11 = (TextView) findViewById(R.id.lock_type6_11);
        TextView lock_type6_12 = (TextView) findViewById(R.id.lock_type6_12);
        TextView lock_type6_13 = (TextView) findViewById(R.id.lock_type6_13);
        TextView lock_type6_14 = (TextView) findViewById(R.id.lock_type6_14);
        TextView lock_type6_15 = (TextView) findViewById(R.id.lock_type6_15);

        // Type6 locks are cleared first, keeping the size at 15 across repeated calls.
        lock_type6.clear();
        lock_type6.add(lock_type6_1);
        lock_type6.add(lock_type6_2);
        lock_type6.add(lock_type6_3);
        lock_type6.add(lock_type6_4);
        lock_type6.add(lock_type6_5);
        lock_type6.add(lock_type6_6);
        lock_type6.add(lock_type6_7);
        lock_type6.add(lock_type6_8);
        lock_type6.add(lock_type6_9);
        lock_type6.add(lock_type6_10);
        lock_type6.add(lock_type6_11);
        lock_type6.add(lock_type6_12);
        lock_type6.add(lock_type6_13);
        lock_type6.add(lock_type6_14);
        lock_type6.add(lock_type6_15);


        // init lock_type7
        TextView lock_type7_1 = (TextView) findViewById(R.id.lock_type7_1);
        TextView lock_type7_2 = (TextView) findViewById(R.id.lock_type7_2);
        TextView lock_type7_3 = (TextView) findViewById(R.id.lock_type7_3);
        TextView lock_type7_4 = (TextView) findViewById(R.id.lock_type7_4);
        TextView lock_type7_5 = (TextView) findViewById(R.id.lock_type7_5);
        TextView lock_type7_6 = (TextView) findViewById(R.id.lock_type7_6);
        TextView lock_type7_7 = (TextView) findViewById(R.id.lock_type7_7);
        TextView lock_type7_8 = (TextView) findViewById(R.id.lock_type7_8);
        TextView lock_type7_9 = (TextView) findViewById(R.id.lock_type7_9);
        TextView lock_type7_10 = (TextView) findViewById(R.id.lock_type7_10);
        TextView lock_type7_11 = (TextView) findViewById(R.id.lock_type7_11);
        TextView lock_type7_12 = (TextView) findViewById(R.id.lock_type7_12);
        TextView lock_type7_13 = (TextView) findViewById(R.id.lock_type7_13);
        TextView lock_type7_14 = (TextView) findViewById(R.id.lock_type7_14);
        TextView lock_type7_15 = (TextView) findViewById(R.id.lock_type7_15);

        // For type7 locks, get(1) is lock_type7_2.
        lock_type7.clear();
        lock_type7.add(lock_type7_1);
        lock_type7.add(lock_type7_2);
        lock_type7.add(lock_type7_3);
        lock_type7.add(lock_type7_4);
        lock_type7.add(lock_type7_5);
        lock_type7.add(lock_type7_6);
        lock_type7.add(lock_type7_7);
        lock_type7.add(lock_type7_8);
        lock_type7.add(lock_type7_9);
        lock_type7.add(lock_type7_10);
        lock_type7.add(lock_type7_11);
        lock_type7.add(lock_type7_12);
        lock_type7.add(lock_type7_13);
        lock_type7.add(lock_type7_14);
        lock_type7.add(lock_type7_15);


        // init lock_type8
        TextView lock_type8_1 = (TextView) findViewById(R.id.lock_type8_1);
        TextView lock_type8_2 = (TextView) findViewById(R.id.lock_type8_2);
        TextView lock_type8_3 = (TextView) findViewById(R.id.lock_type8_3);
        TextView lock_type8_4 = (TextView) findViewById(R.id.lock_type8_4);
        TextView lock_type8_5 = (TextView) findViewById(R.id.lock_type8_5);
        TextView lock_type8_6 = (TextView) findViewById(R.id.lock_type8_6);
        TextView lock_type8_7 = (TextView) findViewById(R.id.lock_type8_7);
        TextView lock_type8_8 = (TextView) findViewById(R.id.lock_type8_8);
        TextView lock_type8_9 = (TextView) findViewById(R.id.lock_type8_9);
        TextView lock_type8_10 = (TextView) findViewById(R.id.lock_type8_10);
        TextView lock_type8_11 = (TextView) findViewById(R.id.lock_type8_11);
        TextView lock_type8_12 = (TextView) findViewById(R.id.lock_type8_12);
        TextView lock_type8_13 = (TextView) findViewById(R.id.lock_type8_13);
        TextView lock_type8_14 = (TextView) findViewById(R.id.lock_type8_14);
        TextView lock_type8_15 = (TextView) findViewById(R.id.lock_type8_15);

        // Type8 locks follow the same suffix-minus-one rule, so lock_type8_10 lands at index 9.
        lock_type8.clear();
        lock_type8.add(lock_type8_1);
        lock_type8.add(lock_type8_2);
        lock_type8.add(lock_type8_3);
        lock_type8.add(lock_type8_4);
        lock_type8.add(lock_type8_5);
        lock_type8.add(lock_type8_6);
        lock_type8.add(lock_type8_7);
        lock_type8.add(lock_type8_8);
        lock_type8.add(lock_type8_9);
        lock_type8.add(lock_type8_10);
        lock_type8.add(lock_type8_11);
        lock_type8.add(lock_type8_12);
        lock_type8.add(lock_type8_13);
        lock_type8.add(lock_type8_14);
        lock_type8.add(lock_type8_15);


        // init lock_type9
        TextView lock_type9_1 = (TextView) findViewById(R.id.lock_type9_1);
        TextView lock_type9_2 = (TextView) findViewById(R.id.lock_type9_2);
        TextView lock_type9_3 = (TextView) findViewById(R.id.lock_type9_3);
        TextView lock_type9_4 = (TextView) findViewById(R.id.lock_type9_4);
        TextView lock_type9_5 = (TextView) findViewById(R.id.lock_type9_5);
        TextView lock_type9_6 = (TextView) findViewById(R.id.lock_type9_6);
        TextView lock_type9_7 = (TextView) findViewById(R.id.lock_type9_7);
        TextView lock_type9_8 = (TextView) findViewById(R.id.lock_type9_8);
        TextView lock_type9_9 = (TextView) findViewById(R.id.lock_type9_9);
        TextView lock_type9_10 = (TextView) findViewById(R.id.lock_type9_10);
        TextView lock_type9_11 = (TextView) findViewById(R.id.lock_type9_11);
        TextView lock_type9_12 = (TextView) findViewById(R.id.lock_type9_12);
        TextView lock_type9_13 = (TextView) findViewById(R.id.lock_type9_13);
        TextView lock_type9_14 = (TextView) findViewById(R.id.lock_type9_14);
        TextView lock_type9_15 = (TextView) findViewById(R.id.lock_type9_15);

        // Type9 locks are the last block the method fills.
        lock_type9.clear();
        lock_type9.add(lock_type9_1);
        lock_type9.add(lock_type9_2);
        lock_type9.add(lock_type9_3);
        lock_type9.add(lock_type9_4);
        lock_type9.add(lock_type9_5);
        lock_type9.add(lock_type9_6);
        lock_type9.add(lock_type9_7);
        lock_type9.add(lock_type9_8);
        lock_type9.add(lock_type9_9);
        lock_type9.add(lock_type9_10);
        lock_type9.add(lock_type9_11);
        lock_type9.add(lock_type9_12);
        lock_type9.add(lock_type9_13);
        lock_type9.add(lock_type9_14);
        // After this add every one of the 27 lists holds 15 entries: 9 types × 3 kinds × 15 = 405
        // views, with the same index in the three lists of a type pointing at the same suffix.
        lock_type9.add(lock_type9_15);

    }

}
