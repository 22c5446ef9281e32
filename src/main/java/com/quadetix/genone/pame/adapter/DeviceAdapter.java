package com.quadetix.genone.pame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.model.DeviceModel;

import java.util.ArrayList;

/**
 * Binds each DeviceModel to an item_device row: device name and its ANDROID_ID (mac). Taps are
 * handled by the list's item click listener in PageDeviceActivity.
 */
public class DeviceAdapter extends ArrayAdapter<DeviceModel> {

    Context mContext;
    private int lastPosition = -1;

    // View lookup cache
    private static class ViewHolder {
        TextView text_device_name;
        TextView text_mac;
    }

    public DeviceAdapter(ArrayList<DeviceModel> data, Context context) {
        super(context, R.layout.item_device, data);
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceModel dataModel = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_device, parent, false);
            viewHolder.text_device_name = convertView.findViewById(R.id.text_device_name);
            viewHolder.text_mac = convertView.findViewById(R.id.text_mac);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Animation animation = AnimationUtils.loadAnimation(mContext, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        convertView.startAnimation(animation);
        lastPosition = position;

        viewHolder.text_device_name.setText(dataModel.getDevice_name());
        viewHolder.text_mac.setText(dataModel.getMac());
        return convertView;
    }
}
