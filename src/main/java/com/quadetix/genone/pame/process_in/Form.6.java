package com.quadetix.genone.pame.process_in;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.model.FeplModel;
import java.util.ArrayList;

/**
 * Screen that offers up to ten fixed option buttons, one per FeplModel entry. The clicked entry's
 * item and its fepl_id, parsed to an int, are kept in item and dd_id_type.
 */
public class Form extends AppCompatActivity {
    /**
     * The list order decides the buttons: element i labels button i+1 and supplies its values when
     * that button is clicked.
     */
    ArrayList<FeplModel>  feplList;
    RelativeLayout btn_next;
    Button button1;
    Button button2;
    Button button3;
    Button button4;
    Button button5;
    Button button6;
    Button button7;
    Button button8;
    Button button9;
    Button button10;
    String item = "";
    static int form;
    /**
     * Holds its initial value until an option is clicked, and item likewise keeps its initial
     * value until then.
     */
    int dd_id_type = 0;

    // Colours the option buttons, stores the chosen item on click and shows
    // only as many buttons as there are options.
    private void setDesignButton(int fepl_count)
    {
        // Resetting all ten buttons to grey clears a highlight left by an earlier call, so no
        // option appears selected until the next click. item and dd_id_type are not reset and
        // still hold the last choice.
        button1.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
        button2.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
        button3.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
        button4.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
        button5.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
        button6.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
        button7.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
        button8.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
        button9.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
        button10.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));

        // setOnClickListener replaces any listener attached by an earlier call, so calling this
        // method again does not stack handlers on the same button.
        button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each handler paints its own button yellow and the other nine grey, so after any
                // click exactly one option is highlighted.
                button1.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.colorYellowDark));
                button2.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button3.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button4.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button5.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button6.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button7.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button8.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button9.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button10.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                // Button N reads element N-1 of feplList when it is clicked, not when the listener
                // is attached. A list that is replaced or reordered after setDesignButton changes
                // what this button stores.
                item = feplList.get(0).item;        //Fepl_value
                // Integer.parseInt throws NumberFormatException when fepl_id is null or not a
                // plain decimal integer. In that case item already holds the new value, dd_id_type
                // keeps the previous one and next is not called.
                dd_id_type = Integer.parseInt(feplList.get(0).fepl_id);   //Fepl_id
                // item and dd_id_type are assigned before next is called, so next runs with this
                // click's choice.
                next("");
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                button1.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button2.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.colorYellowDark));
                button3.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button4.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button5.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button6.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button7.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button8.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button9.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button10.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                item = feplList.get(1).item;        //Fepl_value
                dd_id_type = Integer.parseInt(feplList.get(1).fepl_id);   //Fepl_id
                next("");
            }
        });
        button3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                button1.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button2.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button3.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.colorYellowDark));
                button4.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button5.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button6.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button7.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button8.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button9.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button10.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                btn_next.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.colorGreen));

                item = feplList.get(2).item;        //Fepl_value
                dd_id_type = Integer.parseInt(feplList.get(2).fepl_id);   //Fepl_id
                next("");
            }
        });
        button4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                button1.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button2.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button3.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button4.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.colorYellowDark));
                button5.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button6.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button7.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button8.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button9.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button10.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                btn_next.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.colorGreen));
                item = feplList.get(3).item;        //Fepl_value
                dd_id_type = Integer.parseInt(feplList.get(3).fepl_id);   //Fepl_id
                next("");

            }
        });

        button5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                button1.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button2.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button3.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button4.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button5.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.colorYellowDark));
                button6.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button7.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button8.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button9.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button10.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                btn_next.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.colorGreen));
                item = feplList.get(4).item;        //Fepl_value
                dd_id_type = Integer.parseInt(feplList.get(4).fepl_id);   //Fepl_id
                next("");

            }
        });
        button6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                button1.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button2.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button3.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button4.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button5.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button6.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.colorYellowDark));
                button7.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button8.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button9.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button10.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                btn_next.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.colorGreen));
                item = feplList.get(5).item;        //Fepl_value
                dd_id_type = Integer.parseInt(feplList.get(5).fepl_id);   //Fepl_id
                next("");
            }
        });
        button7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                button1.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button2.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button3.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button4.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button5.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button6.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button7.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.colorYellowDark));
                button8.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button9.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button10.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                btn_next.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.colorGreen));
                item = feplList.get(6).item;        //Fepl_value
                dd_id_type = Integer.parseInt(feplList.get(6).fepl_id);   //Fepl_id
                next("");
            }
        });
        button8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                button1.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button2.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button3.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button4.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button5.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button6.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button7.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button8.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.colorYellowDark));
                button9.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button10.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                btn_next.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.colorGreen));
                item = feplList.get(7).item;        //Fepl_value
                dd_id_type = Integer.parseInt(feplList.get(7).fepl_id);   //Fepl_id
                next("");
            }
        });
        button9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                button1.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button2.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button3.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button4.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button5.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button6.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button7.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button8.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button9.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.colorYellowDark));
                button10.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                btn_next.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.colorGreen));
                item = feplList.get(8).item;        //Fepl_value
                dd_id_type = Integer.parseInt(feplList.get(8).fepl_id);   //Fepl_id
                next("");
            }
        });
        button10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                button1.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button2.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button3.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button4.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button5.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button6.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button7.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button8.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button9.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.grey_80));
                button10.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.colorYellowDark));
                btn_next.setBackgroundColor(ContextCompat.getColor(Form.this, R.color.colorGreen));
                item = feplList.get(9).item;        //Fepl_value
                dd_id_type = Integer.parseInt(feplList.get(9).fepl_id);   //Fepl_id
                next("");
            }
        });

        // Only counts 1 to 10 match a branch. For 0, a negative count or more than 10, no text or
        // visibility is changed, and the buttons keep the state left by the layout or an earlier
        // call.
        if(fepl_count == 1)
        {
            // fepl_count must not exceed feplList.size(). Otherwise get throws
            // IndexOutOfBoundsException after some buttons in the branch were already updated. For
            // example, count 3 with a list of 2 sets button1 and button2, then fails on index 2.
            button1.setText(feplList.get(0).item);
            // GONE views receive no clicks, so hiding the unused buttons keeps their listeners
            // from reading past the options. For example, with fepl_count 4 only indexes 0 to 3
            // can ever be read.
            button1.setVisibility(View.VISIBLE);
            button2.setVisibility(View.GONE);
            button3.setVisibility(View.GONE);
            button4.setVisibility(View.GONE);
            button5.setVisibility(View.GONE);
            button6.setVisibility(View.GONE);
            button7.setVisibility(View.GONE);
            button8.setVisibility(View.GONE);
            button9.setVisibility(View.GONE);
            button10.setVisibility(View.GONE);

        }
        else if(fepl_count == 2)
        {
            // Only the visible buttons are relabelled. Hidden ones keep whatever text they had
            // before.
            button1.setText(feplList.get(0).item);
            button1.setVisibility(View.VISIBLE);
            button2.setText(feplList.get(1).item);
            button2.setVisibility(View.VISIBLE);
            button3.setVisibility(View.GONE);
            button4.setVisibility(View.GONE);
            button5.setVisibility(View.GONE);
            button6.setVisibility(View.GONE);
            button7.setVisibility(View.GONE);
            button8.setVisibility(View.GONE);
            button9.setVisibility(View.GONE);
            button10.setVisibility(View.GONE);

        }
        else if(fepl_count == 3)
        {
            button1.setText(feplList.get(0).item);
            button1.setVisibility(View.VISIBLE);
            button2.setText(feplList.get(1).item);
            button2.setVisibility(View.VISIBLE);
            button3.setText(feplList.get(2).item);
            button3.setVisibility(View.VISIBLE);
            button4.setVisibility(View.GONE);
            button5.setVisibility(View.GONE);
            button6.setVisibility(View.GONE);
            button7.setVisibility(View.GONE);
            button8.setVisibility(View.GONE);
            button9.setVisibility(View.GONE);
            button10.setVisibility(View.GONE);

        }
        else if(fepl_count == 4)
        {
            button1.setText(feplList.get(0).item);
            button1.setVisibility(View.VISIBLE);
            button2.setText(feplList.get(1).item);
            button2.setVisibility(View.VISIBLE);
            button3.setText(feplList.get(2).item);
            button3.setVisibility(View.VISIBLE);
            button4.setText(feplList.get(3).item);
            button4.setVisibility(View.VISIBLE);
            button5.setVisibility(View.GONE);
            button6.setVisibility(View.GONE);
            button7.setVisibility(View.GONE);
            button8.setVisibility(View.GONE);
            button9.setVisibility(View.GONE);
            button10.setVisibility(View.GONE);
        }
        else if(fepl_count == 5)
        {
            button1.setText(feplList.get(0).item);
            button1.setVisibility(View.VISIBLE);
            button2.setText(feplList.get(1).item);
            button2.setVisibility(View.VISIBLE);
            button3.setText(feplList.get(2).item);
            button3.setVisibility(View.VISIBLE);
            button4.setText(feplList.get(3).item);
            button4.setVisibility(View.VISIBLE);
            button5.setText(feplList.get(4).item);
            button5.setVisibility(View.VISIBLE);
            button6.setVisibility(View.GONE);
            button7.setVisibility(View.GONE);
            button8.setVisibility(View.GONE);
            button9.setVisibility(View.GONE);
            button10.setVisibility(View.GONE);
        }
        else if(fepl_count == 6)
        {
            button1.setText(feplList.get(0).item);
            button1.setVisibility(View.VISIBLE);
            button2.setText(feplList.get(1).item);
            button2.setVisibility(View.VISIBLE);
            button3.setText(feplList.get(2).item);
            button3.setVisibility(View.VISIBLE);
            button4.setText(feplList.get(3).item);
            button4.setVisibility(View.VISIBLE);
            button5.setText(feplList.get(4).item);
            button5.setVisibility(View.VISIBLE);
            button6.setText(feplList.get(5).item);
            button6.setVisibility(View.VISIBLE);
            button7.setVisibility(View.GONE);
            button8.setVisibility(View.GONE);
            button9.setVisibility(View.GONE);
            button10.setVisibility(View.GONE);
        }
        else if(fepl_count == 7)
        {
            button1.setText(feplList.get(0).item);
            button1.setVisibility(View.VISIBLE);
            button2.setText(feplList.get(1).item);
            button2.setVisibility(View.VISIBLE);
            button3.setText(feplList.get(2).item);
            button3.setVisibility(View.VISIBLE);
            button4.setText(feplList.get(3).item);
            button4.setVisibility(View.VISIBLE);
            button5.setText(feplList.get(4).item);
            button5.setVisibility(View.VISIBLE);
            button6.setText(feplList.get(5).item);
            button6.setVisibility(View.VISIBLE);
            button7.setText(feplList.get(6).item);
            button7.setVisibility(View.VISIBLE);
            button8.setVisibility(View.GONE);
            button9.setVisibility(View.GONE);
            button10.setVisibility(View.GONE);
        }
        else if(fepl_count == 8)
        {
            button1.setText(feplList.get(0).item);
            button1.setVisibility(View.VISIBLE);
            button2.setText(feplList.get(1).item);
            button2.setVisibility(View.VISIBLE);
            button3.setText(feplList.get(2).item);
            button3.setVisibility(View.VISIBLE);
            button4.setText(feplList.get(3).item);
            button4.setVisibility(View.VISIBLE);
            button5.setText(feplList.get(4).item);
            button5.setVisibility(View.VISIBLE);
            button6.setText(feplList.get(5).item);
            button6.setVisibility(View.VISIBLE);
            button7.setText(feplList.get(6).item);
            button7.setVisibility(View.VISIBLE);
            button8.setText(feplList.get(7).item);
            button8.setVisibility(View.VISIBLE);
            button9.setVisibility(View.GONE);
            button10.setVisibility(View.GONE);
        }
        else if(fepl_count == 9)
        {
            button1.setText(feplList.get(0).item);
            button1.setVisibility(View.VISIBLE);
            button2.setText(feplList.get(1).item);
            button2.setVisibility(View.VISIBLE);
            button3.setText(feplList.get(2).item);
            button3.setVisibility(View.VISIBLE);
            button4.setText(feplList.get(3).item);
            button4.setVisibility(View.VISIBLE);
            button5.setText(feplList.get(4).item);
            button5.setVisibility(View.VISIBLE);
            button6.setText(feplList.get(5).item);
            button6.setVisibility(View.VISIBLE);
            button7.setText(feplList.get(6).item);
            button7.setVisibility(View.VISIBLE);
            button8.setText(feplList.get(7).item);
            button8.setVisibility(View.VISIBLE);
            button9.setText(feplList.get(8).item);
            button9.setVisibility(View.VISIBLE);
            button10.setVisibility(View.GONE);
        }
        else if(fepl_count == 10)
        {
            // With ten options every button is shown. Entries past index 9 have no button and can
            // never be chosen.
            button1.setText(feplList.get(0).item);
            button1.setVisibility(View.VISIBLE);
            button2.setText(feplList.get(1).item);
            button2.setVisibility(View.VISIBLE);
            button3.setText(feplList.get(2).item);
            button3.setVisibility(View.VISIBLE);
            button4.setText(feplList.get(3).item);
            button4.setVisibility(View.VISIBLE);
            button5.setText(feplList.get(4).item);
            button5.setVisibility(View.VISIBLE);
            button6.setText(feplList.get(5).item);
            button6.setVisibility(View.VISIBLE);
            button7.setText(feplList.get(6).item);
            button7.setVisibility(View.VISIBLE);
            button8.setText(feplList.get(7).item);
            button8.setVisibility(View.VISIBLE);
            button9.setText(feplList.get(8).item);
            button9.setVisibility(View.VISIBLE);
            button10.setText(feplList.get(9).item);
            button10.setVisibility(View.VISIBLE);
        }
    }

}
