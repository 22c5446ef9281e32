package com.quadetix.genone.pame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.model.CarparkStandardCalModel;

import java.util.ArrayList;

/**
 * Lists standard-tariff rows (CarparkStandardCalModel) by their vehicle-type item, in the
 * item_carpark_profile_cal row. Carpark_load_profile_cal declares one beside its profile list.
 */
public class CarparkStandardCalAdapter extends ArrayAdapter<CarparkStandardCalModel> {

    public CarparkStandardCalAdapter(ArrayList<CarparkStandardCalModel> data, Context context) {
        super(context, R.layout.item_carpark_profile_cal, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_carpark_profile_cal, parent, false);
        }
        TextView text_carpark_profile_name = convertView.findViewById(R.id.text_carpark_profile_name);
        text_carpark_profile_name.setText(getItem(position).item);
        return convertView;
    }
}
