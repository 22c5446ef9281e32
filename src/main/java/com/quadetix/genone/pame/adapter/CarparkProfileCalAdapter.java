/*
 * Backs a list of carpark profiles in which each row shows the profile name and a next icon.
 * Tapping the icon copies seven of the row profile's fields into the default shared preferences,
 * sets page to page_carpark, and opens the Carpark screen with a slide transition. The context
 * must be an Activity, because the click handler casts it to start the next screen.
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

import com.quadetix.genone.pame.Carpark;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.menu_carpark.Carpark_load_profile;
import com.quadetix.genone.pame.model.CarparkProfileModel;

import java.util.ArrayList;

public class CarparkProfileCalAdapter extends ArrayAdapter<CarparkProfileModel> {

    /**
     * Reset on every getView call. The item_next listener writes through the editor from the
     * latest call.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    /**
     * The same list is passed to the superclass, so dataSet.get(position) and getItem(position)
     * refer to the same profile.
     */
    private ArrayList<CarparkProfileModel> dataSet;
    Context mContext;

    // View lookup cache
    private static class ViewHolder {
        TextView text_carpark_profile_name;
        ImageView item_next;
    }

    public CarparkProfileCalAdapter(ArrayList<CarparkProfileModel> data, Context context) {
        super(context, R.layout.item_carpark_profile_cal, data);
        this.dataSet = data;
        this.mContext = context;

    }

    /**
     * Starts at -1, so the first row bound counts as moving down the list and gets up_from_bottom.
     */
    private int lastPosition = -1;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        editor = prefs.edit();

        // Get the data item for this position
        final CarparkProfileModel dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        final ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        // A recycled row returns its holder from the tag. A new row is inflated, and its two views
        // are cached once.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_carpark_profile_cal, parent, false);
            viewHolder.text_carpark_profile_name = (TextView) convertView.findViewById(R.id.text_carpark_profile_name);

            viewHolder.item_next = (ImageView) convertView.findViewById(R.id.item_next);

            result=convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result=convertView;
        }

        // A position above the last bound one slides up from the bottom, and any other slides down
        // from the top; for example, row 5 after row 6 gets down_from_top.
        Animation animation = AnimationUtils.loadAnimation(mContext, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        result.startAnimation(animation);
        lastPosition = position;

        viewHolder.text_carpark_profile_name.setText(""+dataModel.getCarpark_profile_name());

        // Uses commit, so all eight values are written synchronously before Carpark is started.
        viewHolder.item_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Values come from dataSet at the position captured when this row was bound.
                editor.putString("cpfd_id",dataSet.get(position).getCpfd_id());
                editor.putString("carpark_type",dataSet.get(position).getCarpark_type());
                editor.putString("carpark_profile_name",dataSet.get(position).getCarpark_profile_name());
                editor.putString("time_in_on_off",dataSet.get(position).getTime_in_on_off());
                editor.putString("time_in_start",dataSet.get(position).getTime_in_start());
                editor.putString("carpark_type_cal",dataSet.get(position).getCarpark_type_cal());
                editor.putString("carpark_time_unit",dataSet.get(position).getCarpark_time_unit());
                editor.putString("page","page_carpark");
                editor.commit();

                Intent intent = new Intent(mContext, Carpark.class);
                ((Activity) mContext).startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            }
        });

        return convertView;
    }

    /**
     * Finishes the hosting activity and starts Carpark_load_profile in its place.
     */
    private void reStart() {
        Activity activity = (Activity) mContext;
        Intent intent = new Intent(mContext, Carpark_load_profile.class);
        ((Activity) mContext).finish();
        activity.startActivity(intent);
    }
}
