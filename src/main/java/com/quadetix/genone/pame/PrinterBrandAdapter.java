/*
 * Binds PrinterBrandModel rows to the item_printer_brand layout for the printer list. Each row
 * shows the display brand, a type prefix plus the display model, and a logo chosen from the
 * display names. Child views are cached in a ViewHolder stored as the row view's tag. Each bound
 * row plays an enter animation whose direction depends on whether its position is above or below
 * the previously bound one.
 */
package com.quadetix.genone.pame;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class PrinterBrandAdapter extends ArrayAdapter<PrinterBrandModel> {
    private ArrayList<PrinterBrandModel> dataSet;
    Context mContext;

    private static class ViewHolder {
        ImageView printer_logo, item_next;
        TextView text_printer_brand;
        TextView text_printer_name;
        View view_line;
    }

    public PrinterBrandAdapter(ArrayList<PrinterBrandModel> data, Context context) {
        super(context, R.layout.item_printer_brand, data);
        this.dataSet = data;
        this.mContext = context;

    }

    /**
     * Every position gets its own view type, since the type count equals the item count and the
     * type equals the position. A recycled convertView therefore only comes back to the position
     * that created it, so these two methods must change together.
     */
    @Override
    public int getViewTypeCount() {
        return getCount();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Position of the row bound last. It starts at -1, so the very first row bound animates up
     * from the bottom.
     */
    private int lastPosition = -1;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        PrinterBrandModel dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        final ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        // A new view is inflated and its children looked up once; on reuse the cached holder comes
        // from the tag, skipping the findViewById calls.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_printer_brand, parent, false);

            viewHolder.printer_logo = (ImageView) convertView.findViewById(R.id.printer_logo);
            viewHolder.item_next = (ImageView) convertView.findViewById(R.id.item_next);
            viewHolder.text_printer_brand = (TextView) convertView.findViewById(R.id.text_printer_brand);
            viewHolder.text_printer_name = (TextView) convertView.findViewById(R.id.text_printer_name);
            viewHolder.view_line = convertView.findViewById(R.id.view_line);
            result=convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result=convertView;
        }

        // Binding a position greater than the last one plays up_from_bottom, otherwise
        // down_from_top. For example, binding 0, 1 and 2 plays up_from_bottom three times, and
        // then binding 1 again plays down_from_top.
        Animation animation = AnimationUtils.loadAnimation(mContext,
                (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        result.startAnimation(animation);
        lastPosition = position;

        viewHolder.text_printer_brand.setText(dataModel.getBrand_name_show());
        // Type "0" rows get a Bluetooth prefix before the model text; type "1" and any other type
        // get no prefix.
        String type = "";
        if (dataModel.getType().equals("0")) {
            type = "บูลทูธ-";
        } else if (dataModel.getType().equals("1")) {
            type = "";
        }
        viewHolder.text_printer_name.setText(type + dataModel.getModel_show());
        // The separator line is hidden for every row.
        viewHolder.view_line.setVisibility(View.GONE);

        // The logo key joins the display names, not brand_name and model, with "_". The chain is
        // checked in order, so a type "1" row takes the USB logo only when no named key before it
        // matched. A row matching nothing keeps the image from the layout or from an earlier bind
        // of that view.
        final String printer_name = dataModel.getBrand_name_show() + "_" + dataModel.getModel_show();
        if (printer_name.equals("Goojprt_MTP-2")) {
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.printer_goojprt_mtp_2);
            viewHolder.printer_logo.setImageDrawable(myDrawable);
        }else if (printer_name.equals("Goojprt_MTP-II")) {
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.printer_goojprt_mtp_2);
            viewHolder.printer_logo.setImageDrawable(myDrawable);
        }else if (printer_name.equals("Goojprt_IposPrinter")) {
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.printer_goojprt_iposprinter);
            viewHolder.printer_logo.setImageDrawable(myDrawable);
        }else if (printer_name.equals("Xprinter_Printer001")) {
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.printer_xprinter001);
            viewHolder.printer_logo.setImageDrawable(myDrawable);
        }else if (printer_name.equals("Sunmi V2 PRO_InnerPrinter")) {
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.printer_sunmi_v2_pro);
            viewHolder.printer_logo.setImageDrawable(myDrawable);
        }else if (printer_name.equals("Sunmi V2_InnerPrinter")) {
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.printer_sunmi_v2);
            viewHolder.printer_logo.setImageDrawable(myDrawable);
        }else if (printer_name.equals("Sunmi V2s_InnerPrinter")) {
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.printer_sunmi_v2s);
            viewHolder.printer_logo.setImageDrawable(myDrawable);
        }else if (printer_name.equals("Sunmi V2 SE_InnerPrinter")) {
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.printer_sunmi_v2_se);
            viewHolder.printer_logo.setImageDrawable(myDrawable);
        }else if (printer_name.equals("Imin Swift 2_InnerPrinter")) {
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.printer_imin);
            viewHolder.printer_logo.setImageDrawable(myDrawable);
        }else if(dataModel.getType().equals("1")){
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.printer_xprinter001);
            viewHolder.printer_logo.setImageDrawable(myDrawable);
        }else if(printer_name.equals("Sunmi Cloud Printer_NT212")) {
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.printer_sunmi_nt212_bt);
            viewHolder.printer_logo.setImageDrawable(myDrawable);
        }
        // Return the completed view to render on screen

        return convertView;
    }
}
