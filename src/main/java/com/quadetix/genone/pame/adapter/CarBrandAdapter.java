/*
 * Binds a list of car brand records to list rows, each showing the brand's name and a logo chosen
 * by the record's id. The constructor hands the list to ArrayAdapter, which supplies getItem for
 * each position. getView inflates a row the first time, or reuses a recycled one, and looks up its
 * two child views once, caching them in a ViewHolder stored as the row's tag. Each bind sets the
 * name text, then walks the id comparisons to pick the logo drawable, and clears the image when no
 * id matches.
 */
package com.quadetix.genone.pame.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.model.CarBrandModel;

import java.util.ArrayList;

public class CarBrandAdapter extends ArrayAdapter<CarBrandModel> {

    /**
     * Default shared preferences and an editor over them; getView reassigns both on every call, so
     * they refer to whatever the latest bind created.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    String TAG = "CarBrandAdapter";
    /**
     * Context given at construction; getView uses it to get preferences and to resolve logo
     * drawables through its resources.
     */
    Context mContext;
    /**
     * Keeps the same list reference that is passed to the superclass; getView reads rows through
     * getItem rather than through this field.
     */
    private ArrayList<CarBrandModel> dataSet;
    /**
     * Starts at -1 and is overwritten with each row's position as it is bound, so after a pass it
     * holds the position bound most recently.
     */
    private int lastPosition = -1;

    /**
     * The layout id given to the superclass is the same one getView inflates; because getView is
     * overridden, ArrayAdapter's default text binding is not used and the row content is set in
     * getView.
     */
    public CarBrandAdapter(ArrayList<CarBrandModel> data, Context context) {
        super(context, R.layout.item_car_brand, data);
        this.dataSet = data;
        this.mContext = context;
    }

    /**
     * Called by the list for each position it needs to show; position indexes the adapter's list
     * through getItem, and the returned view becomes that row.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        editor = prefs.edit();
        // Get the data item for this position
        final CarBrandModel dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        final ViewHolder viewHolder;

        // A null convertView means the list has no recycled row to offer, so a fresh one is
        // inflated; otherwise the holder saved in its tag is reused and the findViewById lookups
        // are skipped.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            // Passing the parent with attachToRoot false resolves the row's layout params against
            // the list while leaving the list to attach the row itself.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_car_brand, parent, false);
            viewHolder.text_header = (TextView) convertView.findViewById(R.id.text_header);
            viewHolder.news_image_header = (ImageView) convertView.findViewById(R.id.news_image_header);

            // The else branch casts the tag back to a ViewHolder, so it relies on recycled views
            // having been created and tagged by this branch.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        lastPosition = position;
        // The text is set on every bind, including reuse, so a recycled row does not keep the old
        // brand name.
        viewHolder.text_header.setText(dataModel.getName());

        // The logo is picked by exact string match on the id, "1" to "49", each mapped to drawable
        // car_brand_N. For example, id "7" shows car_brand_7. Forms such as "07" or " 7" match
        // nothing. A null id throws NullPointerException here. An id outside the range clears the
        // image, so a recycled row never keeps the previous row's logo.
        // Adding a brand needs both a car_brand_N drawable and a new branch.
        if(dataModel.getId().equals("1")){
            // Each branch resolves its drawable through the context's resources at bind time; this
            // adapter caches no drawable, so the logo is looked up again each time a row is
            // rebound.
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.car_brand_1);
            viewHolder.news_image_header.setImageDrawable(myDrawable);
        }else if(dataModel.getId().equals("2")){
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.car_brand_2);
            viewHolder.news_image_header.setImageDrawable(myDrawable);
        }else if(dataModel.getId().equals("3")){
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.car_brand_3);
            viewHolder.news_image_header.setImageDrawable(myDrawable);
        }else if(dataModel.getId().equals("4")){
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.car_brand_4);
            viewHolder.news_image_header.setImageDrawable(myDrawable);
        }else if(dataModel.getId().equals("5")){
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.car_brand_5);
            viewHolder.news_image_header.setImageDrawable(myDrawable);
        }else if(dataModel.getId().equals("6")){
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.car_brand_6);
            viewHolder.news_image_header.setImageDrawable(myDrawable);
        }else if(dataModel.getId().equals("7")){
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.car_brand_7);
            viewHolder.news_image_header.setImageDrawable(myDrawable);
        }else if(dataModel.getId().equals("8")){
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.car_brand_8);
            viewHolder.news_image_header.setImageDrawable(myDrawable);
        }else if(dataModel.getId().equals("9")){
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.car_brand_9);
            viewHolder.news_image_header.setImageDrawable(myDrawable);
        }else if(dataModel.getId().equals("10")){
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.car_brand_10);
            viewHolder.news_image_header.setImageDrawable(myDrawable);
        }else if(dataModel.getId().equals("11")){
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.car_brand_11);
            viewHolder.news_image_header.setImageDrawable(myDrawable);
        }else if(dataModel.getId().equals("12")){
            // Reached for id "12" only after eleven failed comparisons; equals compares whole
            // strings, so the earlier "1" does not match "12" even though it is a prefix.
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.car_brand_12);
            viewHolder.news_image_header.setImageDrawable(myDrawable);
        }else if(dataModel.getId().equals("13")){
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.car_brand_13);
            viewHolder.news_image_header.setImageDrawable(myDrawable);
        }else if(dataModel.getId().equals("14")){
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.car_brand_14);
            viewHolder.news_image_header.setImageDrawable(myDrawable);
        }else if(dataModel.getId().equals("15")){
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.car_brand_15);
            viewHolder.news_image_header.setImageDrawable(myDrawable);
        }else if(dataModel.getId().equals("16")){
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.car_brand_16);
            viewHolder.news_image_header.setImageDrawable(myDrawable);
        }else if(dataModel.getId().equals("17")){
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.car_brand_17);
            viewHolder.news_image_header.setImageDrawable(myDrawable);
        }else if(dataModel.getId().equals("18")){
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.car_brand_18);
            viewHolder.news_image_header.setImageDrawable(myDrawable);
        }else if(dataModel.getId().equals("19")){
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.car_brand_19);
            viewHolder.news_image_header.setImageDrawable(myDrawable);
        }else if(dataModel.getId().equals("20")){
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.car_brand_20);
            viewHolder.news_image_header.setImageDrawable(myDrawable);
        }else if(dataModel.getId().equals("21")){
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.car_brand_21);
            viewHolder.news_image_header.setImageDrawable(myDrawable);
        }else if(dataModel.getId().equals("22")){
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.car_brand_22);
            viewHolder.news_image_header.setImageDrawable(myDrawable);
        }else if(dataModel.getId().equals("23")){
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.car_brand_23);
            viewHolder.news_image_header.setImageDrawable(myDrawable);
        }else if(dataModel.getId().equals("24")){
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.car_brand_24);
            viewHolder.news_image_header.setImageDrawable(myDrawable);
        }else if(dataModel.getId().equals("25")){
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.car_brand_25);
            viewHolder.news_image_header.setImageDrawable(myDrawable);
        }else if(dataModel.getId().equals("26")){
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.car_brand_26);
            viewHolder.news_image_header.setImageDrawable(myDrawable);
        }else if(dataModel.getId().equals("27")){
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.car_brand_27);
            viewHolder.news_image_header.setImageDrawable(myDrawable);
        }else if(dataModel.getId().equals("28")){
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.car_brand_28);
            viewHolder.news_image_header.setImageDrawable(myDrawable);
        }else if(dataModel.getId().equals("29")){
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.car_brand_29);
            viewHolder.news_image_header.setImageDrawable(myDrawable);
        }else if(dataModel.getId().equals("30")){
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.car_brand_30);
            viewHolder.news_image_header.setImageDrawable(myDrawable);
        }else if(dataModel.getId().equals("31")){
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.car_brand_31);
            viewHolder.news_image_header.setImageDrawable(myDrawable);
        }else if(dataModel.getId().equals("32")){
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.car_brand_32);
            viewHolder.news_image_header.setImageDrawable(myDrawable);
        }else if(dataModel.getId().equals("33")){
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.car_brand_33);
            viewHolder.news_image_header.setImageDrawable(myDrawable);
        }else if(dataModel.getId().equals("34")){
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.car_brand_34);
            viewHolder.news_image_header.setImageDrawable(myDrawable);
        }else if(dataModel.getId().equals("35")){
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.car_brand_35);
            viewHolder.news_image_header.setImageDrawable(myDrawable);
        }else if(dataModel.getId().equals("36")){
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.car_brand_36);
            viewHolder.news_image_header.setImageDrawable(myDrawable);
        }else if(dataModel.getId().equals("37")){
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.car_brand_37);
            viewHolder.news_image_header.setImageDrawable(myDrawable);
        }else if(dataModel.getId().equals("38")){
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.car_brand_38);
            viewHolder.news_image_header.setImageDrawable(myDrawable);
        }else if(dataModel.getId().equals("39")){
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.car_brand_39);
            viewHolder.news_image_header.setImageDrawable(myDrawable);
        }else if(dataModel.getId().equals("40")){
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.car_brand_40);
            viewHolder.news_image_header.setImageDrawable(myDrawable);
        }else if(dataModel.getId().equals("41")){
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.car_brand_41);
            viewHolder.news_image_header.setImageDrawable(myDrawable);
        }else if(dataModel.getId().equals("42")){
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.car_brand_42);
            viewHolder.news_image_header.setImageDrawable(myDrawable);
        }else if(dataModel.getId().equals("43")){
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.car_brand_43);
            viewHolder.news_image_header.setImageDrawable(myDrawable);
        }else if(dataModel.getId().equals("44")){
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.car_brand_44);
            viewHolder.news_image_header.setImageDrawable(myDrawable);
        }else if(dataModel.getId().equals("45")){
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.car_brand_45);
            viewHolder.news_image_header.setImageDrawable(myDrawable);
        }else if(dataModel.getId().equals("46")){
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.car_brand_46);
            viewHolder.news_image_header.setImageDrawable(myDrawable);
        }else if(dataModel.getId().equals("47")){
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.car_brand_47);
            viewHolder.news_image_header.setImageDrawable(myDrawable);
        }else if(dataModel.getId().equals("48")){
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.car_brand_48);
            viewHolder.news_image_header.setImageDrawable(myDrawable);
        }else if(dataModel.getId().equals("49")){
            // Id "49" is the last mapped value and is reached after 48 failed comparisons; an
            // unmatched id such as "50" runs all 49 comparisons before falling to the else.
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.car_brand_49);
            viewHolder.news_image_header.setImageDrawable(myDrawable);
        }else{
            viewHolder.news_image_header.setImageDrawable(null);
        }



        // The same view is returned whether it was inflated or recycled, and the list may pass it
        // back later as convertView for another position, which is why the text and image are both
        // reset above.
        return convertView;
    }

    /**
     * Static, so it holds no reference to the adapter; one instance lives as the tag of each
     * inflated row and caches that row's two child views.
     */
    private static class ViewHolder {
        TextView text_header;
        ImageView news_image_header;
    }
}
