package com.quadetix.genone.pame.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.model.FormModel;

import java.util.ArrayList;

/**
 * Single-choice list of the place's form fields for Carpark_standard_setting_form. The chosen
 * field is kept in the "fepro_id" preference (seeded by the screen with the current
 * carpark_vehicle_type) and its header in "header"; the screen's confirm button sends it.
 */
public class CarparkStandardFormAdapter extends ArrayAdapter<FormModel> {

    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    Context mContext;
    String place_id;

    // View lookup cache
    private static class ViewHolder {
        TextView text_header;
        ImageView img_check_count;
    }

    public CarparkStandardFormAdapter(ArrayList<FormModel> data, Context context, String place_id) {
        super(context, R.layout.item_form_event_place_list, data);
        this.mContext = context;
        this.place_id = place_id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        editor = prefs.edit();
        final FormModel dataModel = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_form_event_place_list, parent, false);
            viewHolder.text_header = convertView.findViewById(R.id.text_header);
            viewHolder.img_check_count = convertView.findViewById(R.id.img_check_count);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.text_header.setText(dataModel.getHeader());
        // Only the selected row shows the check mark.
        if (dataModel.getFepro_id().equals(prefs.getString("fepro_id", ""))) {
            viewHolder.img_check_count.setImageResource(R.drawable.ic_check);
            viewHolder.img_check_count.setVisibility(View.VISIBLE);
        } else {
            viewHolder.img_check_count.setVisibility(View.INVISIBLE);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putString("fepro_id", dataModel.getFepro_id()).commit();
                editor.putString("header", dataModel.getHeader()).commit();
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
