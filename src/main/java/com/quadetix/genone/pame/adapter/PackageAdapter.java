package com.quadetix.genone.pame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.model.PackageModel;

import java.util.ArrayList;

/**
 * Binds each point package of load_package to an item_package row. Taps are handled by
 * Payment_1Activity's item click listeners.
 */
public class PackageAdapter extends ArrayAdapter<PackageModel> {

    Context mContext;

    // View lookup cache
    private static class ViewHolder {
        TextView text_package_name;
        TextView text_point;
        TextView text_money_amount;
        TextView text_average;
        TextView text_per_day;
        TextView text_keep_period;
    }

    public PackageAdapter(ArrayList<PackageModel> data, Context context) {
        super(context, R.layout.item_package, data);
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PackageModel dataModel = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_package, parent, false);
            viewHolder.text_package_name = convertView.findViewById(R.id.text_package_name);
            viewHolder.text_point = convertView.findViewById(R.id.text_point);
            viewHolder.text_money_amount = convertView.findViewById(R.id.text_money_amount);
            viewHolder.text_average = convertView.findViewById(R.id.text_average);
            viewHolder.text_per_day = convertView.findViewById(R.id.text_per_day);
            viewHolder.text_keep_period = convertView.findViewById(R.id.text_keep_period);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.text_package_name.setText(dataModel.getPackage_name());
        viewHolder.text_point.setText("จำนวน " + dataModel.getPoint() + " point");
        viewHolder.text_money_amount.setText("ราคา " + dataModel.getMoney_amount() + " บาท");
        viewHolder.text_average.setText("เฉลี่ย " + dataModel.getAverage());
        viewHolder.text_per_day.setText("ต่อวัน " + dataModel.getPer_day());
        viewHolder.text_keep_period.setText("เก็บข้อมูล " + dataModel.getKeep_period() + " วัน");
        return convertView;
    }
}
