package com.quadetix.genone.pame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.model.Keep;

import java.util.ArrayList;

/**
 * One row per kept entry in KeepListActivity: slot number, entry time and the record id (the
 * offline id for entries kept on this device).
 */
public class KeepAdapter extends ArrayAdapter<Keep> {

    public KeepAdapter(ArrayList<Keep> data, Context context) {
        super(context, R.layout.item_keep, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Keep dataModel = getItem(position);
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_keep, parent, false);
            viewHolder.text_slot_number = convertView.findViewById(R.id.text_slot_number);
            viewHolder.text_in_datetime = convertView.findViewById(R.id.text_in_datetime);
            viewHolder.text_iod_id = convertView.findViewById(R.id.text_iod_id);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.text_slot_number.setText("หมายเลข : " + dataModel.slot_number);
        viewHolder.text_in_datetime.setText("เวลาเข้า : " + dataModel.in_datetime);
        String id = dataModel.offline_iod_id.equals("") ? dataModel.iod_id : dataModel.offline_iod_id;
        viewHolder.text_iod_id.setText("รหัส : " + id);
        return convertView;
    }

    private static class ViewHolder {
        TextView text_slot_number;
        TextView text_in_datetime;
        TextView text_iod_id;
    }
}
