package com.quadetix.genone.pame.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.menu_carpark.kb_carpark.Carpark_standard_discount_coupon_detail;
import com.quadetix.genone.pame.model.CarparkStandardDiscountCouponModel;

import java.util.ArrayList;

/**
 * Rows of the standard tariff's coupon list: the coupon's name and its minutes or baht. The edit
 * button stores the coupon in the prefs that Carpark_standard_discount_coupon_detail reads, with
 * type "update", and opens it.
 */
public class CarparkCouponDiscoundAdapter extends ArrayAdapter<CarparkStandardDiscountCouponModel> {

    private final Activity activity;

    public CarparkCouponDiscoundAdapter(ArrayList<CarparkStandardDiscountCouponModel> data, Activity activity) {
        super(activity, R.layout.item_carpark_coupon, data);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_carpark_coupon, parent, false);
        }
        final CarparkStandardDiscountCouponModel coupon = getItem(position);
        TextView text_name = convertView.findViewById(R.id.text_name);
        TextView text_value = convertView.findViewById(R.id.text_value);
        Button btn_edit = convertView.findViewById(R.id.btn_edit);
        text_name.setText(coupon.getName());
        text_value.setText(coupon.getMoney().equals("0") ? coupon.getHour() + " นาที" : coupon.getMoney() + " บาท");
        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                editor.putString("type", "update");
                editor.putString("id", coupon.getId());
                editor.putString("name", coupon.getName());
                editor.putString("hour", coupon.getHour());
                editor.putString("money", coupon.getMoney());
                editor.commit();
                activity.startActivity(new Intent(activity, Carpark_standard_discount_coupon_detail.class));
            }
        });
        return convertView;
    }
}
