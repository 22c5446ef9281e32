package com.quadetix.genone.pame.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.model.CarparkStandardDiscountCouponModel;

import java.util.ArrayList;

/**
 * Horizontal row of discount coupons on the exit screens. A coupon is optional: a tap stores its
 * coupon_hour, coupon_money and coupon_name in prefs for Carpark, a second tap on the same coupon
 * clears them back to "0".
 */
public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.ViewHolder> {

    private final Context mContext;
    private final ArrayList<CarparkStandardDiscountCouponModel> data;
    private final SharedPreferences prefs;
    private int selected = -1;

    public CouponAdapter(Context context, ArrayList<CarparkStandardDiscountCouponModel> data) {
        this.mContext = context;
        this.data = data;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_choice_btn, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final CarparkStandardDiscountCouponModel model = data.get(position);
        holder.text_name.setText(model.getName());
        boolean on = position == selected;
        holder.text_name.setBackgroundColor(ContextCompat.getColor(mContext, on ? R.color.colorYellowDark : R.color.colorWhite));
        holder.text_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                SharedPreferences.Editor editor = prefs.edit();
                if (pos == selected) {
                    selected = -1;
                    editor.putString("coupon_hour", "0").putString("coupon_money", "0").remove("coupon_name");
                } else {
                    selected = pos;
                    editor.putString("coupon_hour", model.getHour()).putString("coupon_money", model.getMoney())
                            .putString("coupon_name", model.getName());
                }
                editor.commit();
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView text_name;

        ViewHolder(View itemView) {
            super(itemView);
            text_name = itemView.findViewById(R.id.text_name);
        }
    }
}
