package com.quadetix.genone.pame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.model.FormModel;

import java.util.ArrayList;

/**
 * Row adapter for the camera forms (type "3"): the form header and the USB camera set for it, or a
 * "no camera set" note when cam_product_name is empty. Taps go to the list's OnItemClickListener.
 */
public class CameraFormAdapter extends ArrayAdapter<FormModel> {

    String place_id;

    // View lookup cache
    private static class ViewHolder {
        TextView text_header;
        TextView text_cam_product_name;
    }

    public CameraFormAdapter(ArrayList<FormModel> data, Context context, String place_id) {
        super(context, R.layout.item_camera_form, data);
        this.place_id = place_id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FormModel dataModel = getItem(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_camera_form, parent, false);
            viewHolder.text_header = (TextView) convertView.findViewById(R.id.text_header);
            viewHolder.text_cam_product_name = (TextView) convertView.findViewById(R.id.text_cam_product_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.text_header.setText(dataModel.getHeader());
        String cam_product_name = dataModel.getCam_product_name();
        if (cam_product_name == null || cam_product_name.equals("")) {
            viewHolder.text_cam_product_name.setText("กล้อง: ยังไม่ได้ตั้งค่า");
        } else {
            viewHolder.text_cam_product_name.setText("กล้อง: " + cam_product_name);
        }

        return convertView;
    }
}
