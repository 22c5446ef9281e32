/*
 * Fills a grid of slots, each showing its number on a background set by its slot type. A slot
 * flagged as duplicate gets a randomly picked color instead. Every position is given its own view
 * type, so a recycled view only comes back to the position that first built it. That is why text
 * and color are set only when a view is inflated.
 */
package com.quadetix.genone.pame.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quadetix.genone.pame.GridViewSlot;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.SlotModel;

import java.util.List;

public class SlotAdapterTest extends BaseAdapter {

    /**
     * Used for inflating views and resolving color resources.
     */
    private Context ctx = null;
    String TAG = "SlotAdapter";
    /**
     * The slots shown, indexed by grid position; null is treated as an empty grid.
     */
    private final List<SlotModel> listViewItemDtoList;
    List<Integer> itemDupicate;
    private int lastPosition = -1;

    public SlotAdapterTest(Context context, List<SlotModel> listViewItemDtoList, List<Integer> itemDupicate) {
        this.ctx = context;
        this.listViewItemDtoList = listViewItemDtoList;
        this.itemDupicate = itemDupicate;

    }

    /**
     * One view type per slot, and at least one, since the adapter must report at least 1 even when
     * empty. For example, 20 slots give 20 types and an empty list gives 1.
     */
    @Override
    public int getViewTypeCount() {
        return Math.max(1, getCount());
    }

    @Override
    public int getCount() {
        int ret = 0;
        if (listViewItemDtoList != null) {
            ret = listViewItemDtoList.size();
        }
        return ret;
    }

    /**
     * Always returns null, so getView reads slot data straight from the list.
     */
    @Override
    public Object getItem(int itemIndex) {
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own type, which keeps views from being handed to a different slot.
        return position;
    }

    @Override
    public long getItemId(int itemIndex) {
        return itemIndex;
    }

    @Override
    public View getView(final int itemIndex, View convertView, ViewGroup viewGroup) {
        GridViewSlot gridViewHolder;
        TextView slot_number;
        RelativeLayout relativeLayout;
        // A reused view already has its tag and its content from when it was created for this same
        // position, so nothing is rebound.
        if(convertView!=null){
            gridViewHolder = (GridViewSlot) convertView.getTag();
        }else {

            // Inflated without a parent, and the holder is stored as the tag so later reuse can
            // find it.
            convertView = View.inflate(ctx, R.layout.item_slot, null);
            slot_number = convertView.findViewById(R.id.slot_number);
            relativeLayout = convertView.findViewById(R.id.relativeLayout);


            gridViewHolder = new GridViewSlot(convertView);
            gridViewHolder.setSlot_number(slot_number);
            gridViewHolder.setRelativeLayout(relativeLayout);

            convertView.setTag(gridViewHolder);

            gridViewHolder.getSlot_number().setText(listViewItemDtoList.get(itemIndex).getSlot_number());
            // Type "1" gives navy and "0" gives grey; any other value keeps the layout's own
            // background.
            if (listViewItemDtoList.get(itemIndex).getSlot_type().equals("1")) {
                gridViewHolder.getRelativeLayout().setBackgroundColor(ContextCompat.getColor(ctx, R.color.colorNavy));
            } else if (listViewItemDtoList.get(itemIndex).getSlot_type().equals("0")) {
                gridViewHolder.getRelativeLayout().setBackgroundColor(ContextCompat.getColor(ctx, R.color.grey_80));
            }
            // The duplicate flag is checked after the type, so its color replaces the type color.
            if (listViewItemDtoList.get(itemIndex).getIsDupicate().equals("1")) {

                try {
                    // Math.random() is below 1, so number runs from 0 to 11. A 0 falls to the
                    // default light green, and each value from 1 to 11 picks its listed color. The
                    // color stays fixed for the view's lifetime because it is not recomputed on
                    // reuse.
                    int number = (int) (Math.random() * 12);
                    switch (number) {
                        case 1:
                            gridViewHolder.getRelativeLayout().setBackgroundColor(ContextCompat.getColor(ctx, R.color.slot_color_red));
                            break;
                        case 2:
                            gridViewHolder.getRelativeLayout().setBackgroundColor(ContextCompat.getColor(ctx, R.color.slot_color_orange));
                            break;
                        case 3:
                            gridViewHolder.getRelativeLayout().setBackgroundColor(ContextCompat.getColor(ctx, R.color.slot_color_navy));
                            break;
                        case 4:
                            gridViewHolder.getRelativeLayout().setBackgroundColor(ContextCompat.getColor(ctx, R.color.slot_color_dark_turquoise));
                            break;
                        case 5:
                            gridViewHolder.getRelativeLayout().setBackgroundColor(ContextCompat.getColor(ctx, R.color.slot_color_blue));
                            break;
                        case 6:
                            gridViewHolder.getRelativeLayout().setBackgroundColor(ContextCompat.getColor(ctx, R.color.slot_color_magenta));
                            break;
                        case 7:
                            gridViewHolder.getRelativeLayout().setBackgroundColor(ContextCompat.getColor(ctx, R.color.slot_color_olive));
                            break;
                        case 8:
                            gridViewHolder.getRelativeLayout().setBackgroundColor(ContextCompat.getColor(ctx, R.color.slot_color_purple));
                            break;
                        case 9:
                            gridViewHolder.getRelativeLayout().setBackgroundColor(ContextCompat.getColor(ctx, R.color.slot_color_teal));
                            break;
                        case 10:
                            gridViewHolder.getRelativeLayout().setBackgroundColor(ContextCompat.getColor(ctx, R.color.slot_color_green));
                            break;
                        case 11:
                            gridViewHolder.getRelativeLayout().setBackgroundColor(ContextCompat.getColor(ctx, R.color.slot_color_deep_pink));
                            break;
                        case 12:
                            gridViewHolder.getRelativeLayout().setBackgroundColor(ContextCompat.getColor(ctx, R.color.slot_color_dark_green));
                            break;
                        default:
                            gridViewHolder.getRelativeLayout().setBackgroundColor(ContextCompat.getColor(ctx, R.color.colorGreenLight));
                            break;

                    }
                }catch (Exception e) {
                    gridViewHolder.getRelativeLayout().setBackgroundColor(ContextCompat.getColor(ctx, R.color.colorGreenLight));
                }

            }
        }
        return convertView;
    }

}
