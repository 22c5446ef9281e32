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
import com.quadetix.genone.pame.model.CalTypeBtnModel;

import java.util.ArrayList;

/**
 * Horizontal row of rate buttons on the exit screens (standard tariff). A tap stores the button's
 * cal_type and its label as "text_condition" in prefs, which the confirm button and Carpark read.
 * With card_lost "1" the screen has already preset the only button, so it starts highlighted.
 */
public class CalTypeAdapter extends RecyclerView.Adapter<CalTypeAdapter.ViewHolder> {

    private final Context mContext;
    private final ArrayList<CalTypeBtnModel> data;
    private final SharedPreferences prefs;
    private String selected;

    public CalTypeAdapter(Context context, ArrayList<CalTypeBtnModel> data, String card_lost) {
        this.mContext = context;
        this.data = data;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.selected = prefs.getString("cal_type", "");
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_choice_btn, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final CalTypeBtnModel model = data.get(position);
        holder.text_name.setText(model.getName());
        boolean on = model.getCal_type().equals(selected);
        holder.text_name.setBackgroundColor(ContextCompat.getColor(mContext, on ? R.color.colorYellowDark : R.color.colorWhite));
        holder.text_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = model.getCal_type();
                prefs.edit().putString("cal_type", model.getCal_type())
                        .putString("text_condition", model.getName()).commit();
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
