package com.quadetix.genone.pame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.model.InoutModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One row per in/out record in ListInOutActivity: the card photo (an image URL from the server,
 * loaded with Picasso), slot number, entry and exit times.
 */
public class InoutAdapter extends ArrayAdapter<InoutModel> {

    public InoutAdapter(ArrayList<InoutModel> data, Context context) {
        super(context, R.layout.item_inout, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final InoutModel dataModel = getItem(position);
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_inout, parent, false);
            viewHolder.image_card = convertView.findViewById(R.id.image_card);
            viewHolder.text_slot_number = convertView.findViewById(R.id.text_slot_number);
            viewHolder.text_in_datetime = convertView.findViewById(R.id.text_in_datetime);
            viewHolder.text_out_datetime = convertView.findViewById(R.id.text_out_datetime);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.text_slot_number.setText("หมายเลข : " + dataModel.getSlot_number());
        viewHolder.text_in_datetime.setText("เข้า : " + dataModel.getIn_datetime());
        String out = dataModel.getOut_datetime();
        viewHolder.text_out_datetime.setText("ออก : " + (out == null || out.equals("null") ? "-" : out));
        // Picasso refuses an empty path, so a record without a card photo shows the placeholder.
        String card = dataModel.getCard();
        if (card == null || card.trim().equals("") || card.equals("null")) {
            Picasso.get().cancelRequest(viewHolder.image_card);
            viewHolder.image_card.setImageResource(R.drawable.image_placeholder);
        } else {
            Picasso.get().load(card).placeholder(R.drawable.image_placeholder)
                    .error(R.drawable.image_placeholder).into(viewHolder.image_card);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView image_card;
        TextView text_slot_number;
        TextView text_in_datetime;
        TextView text_out_datetime;
    }
}
