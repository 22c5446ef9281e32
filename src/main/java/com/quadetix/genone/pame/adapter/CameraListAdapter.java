package com.quadetix.genone.pame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.model.USB_CameraModel;

import java.util.ArrayList;

/**
 * Row adapter for the attached USB cameras: product name, manufacturer and device name. The row has
 * no clickable views, so taps go to the list's OnItemClickListener.
 */
public class CameraListAdapter extends ArrayAdapter<USB_CameraModel> {

    String place_id;

    // View lookup cache
    private static class ViewHolder {
        TextView text_product_name;
        TextView text_manufacturer;
        TextView text_device_name;
    }

    public CameraListAdapter(ArrayList<USB_CameraModel> data, Context context, String place_id) {
        super(context, R.layout.item_camera_list, data);
        this.place_id = place_id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final USB_CameraModel dataModel = getItem(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_camera_list, parent, false);
            viewHolder.text_product_name = (TextView) convertView.findViewById(R.id.text_product_name);
            viewHolder.text_manufacturer = (TextView) convertView.findViewById(R.id.text_manufacturer);
            viewHolder.text_device_name = (TextView) convertView.findViewById(R.id.text_device_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.text_product_name.setText(dataModel.getProductName());
        // getManufacturerName() may be null for some devices; setText shows that as empty.
        viewHolder.text_manufacturer.setText(dataModel.getManufacturerNam());
        viewHolder.text_device_name.setText(dataModel.getDeviceName());

        return convertView;
    }
}
