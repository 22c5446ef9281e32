/*
 * Binds calculation-type records to animated list rows that show a name and a found or not-found
 * icon. Tapping the icon saves the row's cal_type and name into default shared preferences, then
 * opens Carpark_standard_cal_list_set from the hosting Activity. The context must be an Activity,
 * because both the click handler and reStart cast it.
 */
package com.quadetix.genone.pame.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.menu_carpark.kb_carpark.Carpark_standard_cal_list_set;
import com.quadetix.genone.pame.menu_carpark.kb_carpark.Carpark_standard_discount_coupon_list;
import com.quadetix.genone.pame.model.CalTypeListModel;

import java.util.ArrayList;

public class CarparkCalTypeListAdapter extends ArrayAdapter<CalTypeListModel> {

    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    String TAG = "DiscoundAdapter";
    Context mContext;
    private ArrayList<CalTypeListModel> dataSet;
    private int lastPosition = -1;

    public CarparkCalTypeListAdapter(ArrayList<CalTypeListModel> data, Context context) {
        super(context, R.layout.item_carpark_caltype, data);
        this.dataSet = data;
        this.mContext = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        editor = prefs.edit();
        // Get the data item for this position
        final CalTypeListModel dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        final View result;

        final ViewHolder viewHolder;

        if (convertView == null) {

            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_carpark_caltype, parent, false);
            viewHolder.text_carpark_caltype_name = (TextView) convertView.findViewById(R.id.text_carpark_caltype_name);
            viewHolder.img_check_count = (ImageView) convertView.findViewById(R.id.img_check_count);
            result = convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        // A row bound at a higher position than the previous one slides up from the bottom, and a
        // lower one slides down from the top. With lastPosition at 4, position 5 gets
        // up_from_bottom and position 3 gets down_from_top; the first row, 0 against -1, slides
        // up.
        Animation animation = AnimationUtils.loadAnimation(mContext, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        result.startAnimation(animation);
        lastPosition = position;

        viewHolder.text_carpark_caltype_name.setText("" + dataModel.getName());
        // Only "0" and "1" set an icon; any other found value leaves the image the view already
        // had, and a null value throws NullPointerException.
        if(dataModel.getFound().equals("0")){
            viewHolder.img_check_count.setImageResource(R.drawable.ic_cancel);
        }else if(dataModel.getFound().equals("1")){
            viewHolder.img_check_count.setImageResource(R.drawable.ic_check);
        }


        // A new listener replaces the old one on each bind and captures this row's dataModel, so a
        // recycled row opens the screen for its current record.
        viewHolder.img_check_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cal_type = dataModel.getCal_type();
                String name = dataModel.getName();

                editor.putString("cal_type", cal_type);
                editor.putString("name", name);
                // commit writes synchronously, so both keys are stored before the next activity
                // starts; they overwrite the previous selection.
                editor.commit();

                Intent intent = new Intent(mContext, Carpark_standard_cal_list_set.class);
                ((Activity) mContext).startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            }
        });

        return convertView;
    }

    /**
     * Finishes the hosting activity and starts Carpark_standard_discount_coupon_list in its place.
     */
    private void reStart() {
        Activity activity = (Activity) mContext;
        Intent intent = new Intent(mContext, Carpark_standard_discount_coupon_list.class);
        ((Activity) mContext).finish();
        activity.startActivity(intent);
    }

    private static class ViewHolder {
        TextView text_carpark_caltype_name;
        ImageView img_check_count;
    }
}
