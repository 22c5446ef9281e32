/*
 * Binds a list of PlaceModel items to rows inflated from item_place, showing each place's name,
 * point amount and address, and an arrow icon chosen from its enable flag. getView reuses recycled
 * rows through a ViewHolder kept in the row's tag, so findViewById runs only when a row is first
 * inflated. Each bind also starts a slide animation whose direction comes from comparing the
 * position with lastPosition, the only state carried from one getView call to the next.
 */
package com.quadetix.genone.pame;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quadetix.genone.pame.model.PlaceModel;

import java.util.ArrayList;

public class PlaceAdapter extends ArrayAdapter<PlaceModel> {

    /**
     * Holds the same list handed to the superclass; getView reads rows through getItem rather than
     * this field.
     */
    private ArrayList<PlaceModel> dataSet;
    Context mContext;

    // View lookup cache

    private static class ViewHolder {
        /**
         * Filled once per inflated row and reused whenever that row is recycled for another
         * position.
         */
        TextView text_place_name;
        TextView text_point_amount;
        TextView text_place_address;
        ImageView item_next;
        View view_line;
    }

    public PlaceAdapter(ArrayList<PlaceModel> data, Context context) {
        super(context, R.layout.item_place, data);
        this.dataSet = data;
        this.mContext = context;

    }

    /**
     * Starts at -1, so the first row bound (position 0 or higher) always counts as moving down the
     * list and slides up from the bottom.
     */
    private int lastPosition = -1;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        PlaceModel dataModel = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        final ViewHolder viewHolder; // view lookup cache stored in tag


        final View result;

        // A null convertView means there is no recycled row to reuse. The row is inflated with
        // attachToRoot false because the list view adds the row to its parent itself.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_place, parent, false);
            viewHolder.item_next = (ImageView) convertView.findViewById(R.id.item_next);
            viewHolder.text_place_name = (TextView) convertView.findViewById(R.id.text_place_name);
            viewHolder.text_point_amount = (TextView) convertView.findViewById(R.id.text_point_amount);
            viewHolder.text_place_address = (TextView) convertView.findViewById(R.id.text_place_address);
            viewHolder.view_line = convertView.findViewById(R.id.view_line);

            result = convertView;

            // The tag is what the else branch reads back, so every inflated row gets its holder
            // before it can be recycled.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        // Binding position 5 right after 4 picks up_from_bottom; binding 2 after 5, as when
        // scrolling back up, picks down_from_top. The animation runs on recycled rows too, because
        // it starts on every bind.
        Animation animation = AnimationUtils.loadAnimation(mContext, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        result.startAnimation(animation);
        lastPosition = position;

        viewHolder.text_place_name.setText(dataModel.getPlace_name());
        viewHolder.text_point_amount.setText(dataModel.getPoint_amount());
        viewHolder.text_place_address.setText(dataModel.getPlace_address());
        // The divider line is hidden on every row regardless of the item.
        viewHolder.view_line.setVisibility(View.GONE);

        // Only the exact string "1" shows the lock icon; any other value, including an empty
        // string, shows the green next arrow. A null flag throws NullPointerException here.
        if (dataModel.getEnable_disable().equals("1")) {
            viewHolder.item_next.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_baseline_lock_24));
        } else {
            viewHolder.item_next.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_baseline_navigate_next_48_green));
        }


        // Return the completed view to render on screen
        return convertView;
    }

}
