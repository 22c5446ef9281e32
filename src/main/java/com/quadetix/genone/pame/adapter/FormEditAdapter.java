/*
 * Lists FormDataModel fields for editing. Each row shows a header, a value formatted by the field
 * type, and an edit button that opens the matching editor activity with the field's data as
 * extras. Type "3" fields hold an image path, and check_img reports whether that file exists on
 * storage, reading the iod ids from the default SharedPreferences. Because rows are recycled,
 * getView restores the header width and value colour saved in the ViewHolder before it applies any
 * per-type change.
 */
package com.quadetix.genone.pame.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.quadetix.genone.pame.CRUD_txt;
import com.quadetix.genone.pame.FormDataModel;
import com.quadetix.genone.pame.Form_edit_type;
import com.quadetix.genone.pame.Form_edit_type_camera;
import com.quadetix.genone.pame.Form_edit_type_camera_usb;
import com.quadetix.genone.pame.R;

import java.io.File;
import java.util.ArrayList;

public class FormEditAdapter extends ArrayAdapter<FormDataModel> {

    /**
     * Fetched once in the constructor. check_img reads from it, and the edit button writes to it
     * for camera fields.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    private ArrayList<FormDataModel> dataSet;
    Context mContext;
    /**
     * Position of the last row bound, starting at -1, so the first row uses up_from_bottom and
     * scrolling back up uses down_from_top.
     */
    private int lastPosition = -1;

    // View lookup cache
    private static class ViewHolder {
        TextView text_header;
        Button btn_edit;
        TextView text_item;
        int headerMinWidth;
        int headerMaxWidth;
        ColorStateList itemColors;
    }

    public FormEditAdapter(ArrayList<FormDataModel> data, Context context) {
        super(context, R.layout.item_form_edit, data);
        this.dataSet = data;
        this.mContext = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Get the data item for this position
        FormDataModel dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag
        View result;

        if (convertView == null) {

            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_form_edit, parent, false);

            viewHolder.btn_edit = (Button) convertView.findViewById(R.id.btn_edit);
            viewHolder.text_header = (TextView) convertView.findViewById(R.id.text_header);
            viewHolder.text_item = (TextView) convertView.findViewById(R.id.text_item);

            // The layout's own header width and value colors, restored on rows that reuse this view.
            viewHolder.headerMinWidth = viewHolder.text_header.getMinWidth();
            viewHolder.headerMaxWidth = viewHolder.text_header.getMaxWidth();
            viewHolder.itemColors = viewHolder.text_item.getTextColors();

            result=convertView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result=convertView;
        }

        // For type "8", setWidth(150) fixes both the minimum and maximum width at 150 pixels. For
        // other types the layout's saved bounds are restored, so a view last used by a type "8"
        // row does not keep the fixed width.
        if(dataModel.getTypeList_2().equals("8")) {
            viewHolder.text_header.setWidth(150);
        }
        else {
            viewHolder.text_header.setMinWidth(viewHolder.headerMinWidth);
            viewHolder.text_header.setMaxWidth(viewHolder.headerMaxWidth);
        }
        // The colour is reset before check_img runs, because check_img may turn the value red for
        // a missing image; without the reset, the red would carry over to the next row bound to
        // this view.
        viewHolder.text_item.setTextColor(viewHolder.itemColors);

        Animation animation = AnimationUtils.loadAnimation(mContext, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        result.startAnimation(animation);
        lastPosition = position;

        viewHolder.text_header.setText(dataModel.getHeaderList_2()+" : ");
        // Type "3" gets its text from check_img. Type "7" shows '#' as a space and type "8" shows
        // it as a dash, so "10#30" reads "10 30" or "10-30". The edit button is made visible in
        // every branch.
        if(dataModel.getTypeList_2().equals("3")) {
            check_img(dataModel.getItemList_2(),viewHolder);
            viewHolder.btn_edit.setVisibility(View.VISIBLE);
        }
        else if(dataModel.getTypeList_2().equals("7")) {
            viewHolder.text_item.setText("" + dataModel.getItemList_2().replace('#', ' '));
            viewHolder.btn_edit.setVisibility(View.VISIBLE);
        }
        else if(dataModel.getTypeList_2().equals("8")) {
            viewHolder.text_item.setText("" + dataModel.getItemList_2().replace('#', '-'));
            viewHolder.btn_edit.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.text_item.setText("" + dataModel.getItemList_2());
            viewHolder.btn_edit.setVisibility(View.VISIBLE);
        }

        viewHolder.btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity a = (Activity) mContext;
                Intent intent;
                // For camera fields the saved cam_product_name is removed first. Only the USB
                // path, chosen when the camera setting read from file is "1", then writes a fresh
                // name looked up by the field's fepl id.
                if(dataModel.getTypeList_2().equals("3")) {
                    CRUD_txt crud_txt = new CRUD_txt(mContext);
                    String cam_form = crud_txt.read_cam_form();
                    editor.remove("cam_product_name").commit();
                    if(cam_form.equals("1")) {
                        String cam_product_name = crud_txt.read_cam_product_name_fep_id(dataModel.getFepl_idList_2());
                        editor.putString("cam_product_name",cam_product_name);
                        editor.commit();
                        intent = new Intent(mContext, Form_edit_type_camera_usb.class);
                    }
                    else {
                        intent = new Intent(mContext, Form_edit_type_camera.class);
                    }
                }
                else {
                    intent = new Intent(mContext, Form_edit_type.class);
                }

                // The row position goes out as index, together with the field's raw stored value
                // rather than the formatted text shown in the row.
                intent.putExtra("index", position);
                intent.putExtra("type", dataModel.getTypeList_2());
                intent.putExtra("header", dataModel.getHeaderList_2());
                intent.putExtra("order", dataModel.getOrderList_2());
                intent.putExtra("data", dataModel.getItemList_2());
                a.startActivity(intent);
                a.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        return convertView;
    }

    /**
     * Always returns 0; callers use only the text it sets on the row.
     */
    private int check_img(String item,ViewHolder viewHolder) {
        String offline_iod_id = prefs.getString("offline_iod_id","");
        String iod_id = prefs.getString("iod_id","");
        // With no offline id the file is looked for under Quadetix_in/<iod_id>. Otherwise it is
        // looked for under Quadetix_temp_in/<offline_iod_id>.
        if(offline_iod_id.equals("")) {
            // An empty value means no image was stored, so its own label is shown and no file
            // check is made.
            if(item.equals("")) {
                viewHolder.text_item.setText("ไม่มีรูป");
            }
            else {
                // Removes every occurrence of img/<iod_id>/fed/ from the stored path. With iod_id
                // 42, img/42/fed/a.jpg becomes a.jpg, which is looked up at
                // <root>/Quadetix_in/42/a.jpg.
                String get_img = "img/"+iod_id+"/fed/";
                String file_name = item.replace(get_img,"");

                CRUD_txt crud_txt = new CRUD_txt(mContext);
                String file_path = crud_txt.getRoot_sd() + "/Quadetix_in/" + iod_id + "/" + file_name;
                File f = new File(file_path);
                // A missing file gets a different label in red; getView resets the colour on the
                // next bind.
                if (f.exists()) {
                    viewHolder.text_item.setText("มีรูป");
                } else {
                    viewHolder.text_item.setText("รูปเสีย");
                    viewHolder.text_item.setTextColor(Color.RED);
                }
            }
        }
        else {
            if(item.equals("")) {
                viewHolder.text_item.setText("ไม่มีรูป");
            }
            else {
                // The prefix removed here is still built from iod_id, while the folder uses
                // offline_iod_id. With iod_id 42 and offline id 7, img/42/fed/a.jpg is looked up
                // at <root>/Quadetix_temp_in/7/a.jpg.
                String get_img = "img/"+iod_id+"/fed/";
                String file_name = item.replace(get_img,"");


                CRUD_txt crud_txt = new CRUD_txt(mContext);
                String file_path = crud_txt.getRoot_sd() + "/Quadetix_temp_in/" + offline_iod_id + "/" + file_name;
                File f = new File(file_path);
                if (f.exists()) {
                    viewHolder.text_item.setText("มีรูป");
                } else {
                    viewHolder.text_item.setText("รูปเสีย");
                    viewHolder.text_item.setTextColor(Color.RED);
                }
            }
        }

        return 0;
    }
}
