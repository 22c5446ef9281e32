package com.quadetix.genone.pame.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quadetix.genone.pame.R;

import java.util.ArrayList;

/**
 * Grid of slot numbers for FormSlotNumberActivity, drawn with the item_slot cell. Numbers in
 * the taken list are greyed out, the picked cell (setcheck + setPosition) is highlighted, and the
 * rest show as free. The lists are the caller's own, so a tab switch that refills the number list
 * shows after notifyDataSetChanged.
 */
public class NumberAdapter extends BaseAdapter {

    private final ArrayList<String> numberList;
    private final ArrayList<String> takenList;
    private final Context ctx;
    private boolean checked = false;
    private int position = -1;

    public NumberAdapter(ArrayList<String> numberList, Context context, ArrayList<String> takenList) {
        this.numberList = numberList;
        this.ctx = context;
        this.takenList = takenList;
    }

    /** Marks the cell given by setPosition as picked. */
    public void setcheck() {
        checked = true;
    }

    /** Clears the picked cell, e.g. when another page of numbers is shown. */
    public void setuncheck() {
        checked = false;
        position = -1;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int getCount() {
        return numberList.size();
    }

    @Override
    public Object getItem(int i) {
        return numberList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(ctx, R.layout.item_slot, null);
        }
        TextView slot_number = convertView.findViewById(R.id.slot_number);
        RelativeLayout relativeLayout = convertView.findViewById(R.id.relativeLayout);
        String number = numberList.get(i);
        slot_number.setText(number);
        int color;
        if (takenList != null && takenList.contains(number)) {
            color = R.color.grey_80;
        } else if (checked && i == position) {
            color = R.color.colorYellowDark;
        } else {
            color = R.color.colorNavy;
        }
        relativeLayout.setBackgroundColor(ContextCompat.getColor(ctx, color));
        return convertView;
    }
}
