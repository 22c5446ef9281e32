/*
 * Lists strings, one per item_slot view, and each view keeps its text view in a GridViewSlot
 * stored as its tag. Text is written only when a view is first inflated. This works because each
 * position has its own view type, so a recycled view only comes back to the position it was built
 * for.
 */
package com.quadetix.genone.pame;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class SlotAdapter extends BaseAdapter {
    private Context ctx = null;
    String TAG = "SlotAdapter";
    private int lastPosition = -1;
    private final List<String> listViewItemDtoList;

    public SlotAdapter(Context context, List<String> listViewItemDtoList)
    {
        ctx = context;
        this.listViewItemDtoList = listViewItemDtoList;
    }

    @Override
    public int getViewTypeCount() {
        // At least 1, because the list view needs a positive type count even when the list is
        // empty.
        return Math.max(1, getCount());
    }

    @Override
    public int getCount() {
        int ret = 0;
        if(listViewItemDtoList != null)
        {
            ret = listViewItemDtoList.size();
        }
        return ret;
    }

    @Override
    public Object getItem(int i) {
        // Items are not exposed through getItem; getView reads the text straight from the list.
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int itemIndex, View convertView, ViewGroup viewGroup) {


        GridViewSlot viewHolder;
        if(convertView != null)
        {
            // A recycled view already shows the right text, since its view type equals its
            // position.
            viewHolder = (GridViewSlot)convertView.getTag();
        }else {

            convertView = View.inflate(ctx,R.layout.item_slot,null);
            TextView slot_number = convertView.findViewById(R.id.slot_number);


            viewHolder = new GridViewSlot(convertView);
            viewHolder.setSlot_number(slot_number);

            convertView.setTag(viewHolder);
            viewHolder.getSlot_number().setText(listViewItemDtoList.get(itemIndex));

        }

        return convertView;



    }
}
