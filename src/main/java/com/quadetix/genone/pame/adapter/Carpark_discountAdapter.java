package com.quadetix.genone.pame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.model.Carpark_discountModel;

import java.util.ArrayList;

/**
 * Grid cells of the discount picker (Carpark_discount): each shows the discount's name. The tap
 * is handled by the grid's item listener, which stores the discount time.
 */
public class Carpark_discountAdapter extends ArrayAdapter<Carpark_discountModel> {

    public Carpark_discountAdapter(ArrayList<Carpark_discountModel> data, Context context) {
        super(context, R.layout.item_carpark_discount, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_carpark_discount, parent, false);
        }
        TextView text_name = convertView.findViewById(R.id.text_name);
        text_name.setText(getItem(position).getName());
        return convertView;
    }
}
