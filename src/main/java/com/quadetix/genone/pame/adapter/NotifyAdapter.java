package com.quadetix.genone.pame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.model.Notify;

import java.util.ArrayList;

/**
 * Binds each Notify to an item_notify row: the message and its date.
 */
public class NotifyAdapter extends ArrayAdapter<Notify> {

    Context mContext;

    // View lookup cache
    private static class ViewHolder {
        TextView text_notify_detail;
        TextView text_created_at;
    }

    public NotifyAdapter(ArrayList<Notify> data, Context context) {
        super(context, R.layout.item_notify, data);
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Notify dataModel = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_notify, parent, false);
            viewHolder.text_notify_detail = convertView.findViewById(R.id.text_notify_detail);
            viewHolder.text_created_at = convertView.findViewById(R.id.text_created_at);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.text_notify_detail.setText(dataModel.getNotify_detail());
        viewHolder.text_created_at.setText(dataModel.getCreated_at());
        return convertView;
    }
}
