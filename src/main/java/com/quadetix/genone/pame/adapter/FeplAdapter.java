/*
 * Shows FeplModel rows with their item text and a check or cancel icon depending on the row's
 * count. Tapping a row's manage button opens Carpark_caltype_list. getView recycles rows through a
 * ViewHolder stored in the view tag and animates each row by scroll direction. Before starting the
 * activity, the click listener stores the row's item and its two ids in the default
 * SharedPreferences.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.menu_carpark.kb_carpark.Carpark_caltype_list;
import com.quadetix.genone.pame.model.FeplModel;

import java.util.ArrayList;

public class FeplAdapter extends ArrayAdapter<FeplModel> {

    String TAG = "FormAdapter";

    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    private ArrayList<FeplModel> dataSet;
    Context mContext;
    /**
     * Position of the last row bound, starting at -1. A row above it drops from the top and a row
     * below it slides up from the bottom, so binding row 3 after row 2 uses up_from_bottom.
     */
    private int lastPosition = -1;
    String place_id;

    // View lookup cache
    private static class ViewHolder {
        TextView text_header;
        ImageView img_check_count;
        RelativeLayout btn_manage;
    }

    public FeplAdapter(ArrayList<FeplModel> data, Context context, String place_id) {
        super(context, R.layout.item_form, data);
        this.dataSet = data;
        this.mContext = context;
        this.place_id = place_id;

    }

    /**
     * All rows share one layout, so there is a single view type and any recycled view can be
     * rebound to any position.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Always 0, which stays within the range 0 to getViewTypeCount()-1 that the list requires.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        editor = prefs.edit();

        // Get the data item for this position
        final FeplModel dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        View result;

        // Only a fresh inflation looks up the three child views; a recycled view reuses the holder
        // saved in its tag.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_form_event_place_list, parent, false);
            viewHolder.text_header = (TextView) convertView.findViewById(R.id.text_header);
            viewHolder.btn_manage = (RelativeLayout) convertView.findViewById(R.id.btn_manage);
            viewHolder.img_check_count = (ImageView) convertView.findViewById(R.id.img_check_count);
            result=convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result=convertView;
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        editor = prefs.edit();

        Animation animation = AnimationUtils.loadAnimation(mContext, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        result.startAnimation(animation);
        lastPosition = position;

        viewHolder.text_header.setText(dataModel.getItem());
        // Only the exact string "0" shows the cancel icon; any other count, for example "3", shows
        // the check icon.
        if(dataModel.getCount().equals("0")) {
            viewHolder.img_check_count.setImageResource(R.drawable.ic_cancel);
        }
        else {
            viewHolder.img_check_count.setImageResource(R.drawable.ic_check);
        }

        // The listener is reset on each bind, so it captures this row's dataModel and not the row
        // the view showed before.
        viewHolder.btn_manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each value is committed synchronously before startActivity runs, so all three
                // are stored when the next activity starts. mContext must be an Activity for the
                // cast below.
                editor.putString("fepl_item", dataModel.getItem()).commit();
                editor.putString("fepl_id", dataModel.getFepl_id()).commit();
                editor.putString("fepro_id", dataModel.getFepro_id()).commit();

                Activity a = (Activity) mContext;
                Intent intent = new Intent(mContext, Carpark_caltype_list.class);
                a.startActivity(intent);
                a.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        return convertView;
    }

}
