/*
 * RecyclerView holder for one slot cell, holding a slot-number TextView and a RelativeLayout.
 */
package com.quadetix.genone.pame;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class GridViewSlot extends RecyclerView.ViewHolder {

    TextView slot_number;
    RelativeLayout relativeLayout;

    /**
     * Looks up no child views itself; slot_number and relativeLayout stay null until their setters
     * are called.
     */
    public GridViewSlot(@NonNull View itemView) {
        super(itemView);
    }

    public TextView getSlot_number() {
        return slot_number;
    }

    public void setSlot_number(TextView slot_number) {
        this.slot_number = slot_number;
    }

    public RelativeLayout getRelativeLayout() {
        return relativeLayout;
    }

    public void setRelativeLayout(RelativeLayout relativeLayout) {
        this.relativeLayout = relativeLayout;
    }
}
