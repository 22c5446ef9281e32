/*
 * Lists a form's photo fields, each row showing its header and either the stored picture, read
 * from device storage, or a status text. Both getView and toPagePhotoEdit read "offline_iod_id"
 * and "iod_id" from the default shared preferences. An empty offline id selects the
 * Quadetix_in/<iod_id> folder, and any other value selects Quadetix_temp_in/<offline_iod_id>.
 * Tapping a row's picture or status text opens a card screen when the file exists, and otherwise a
 * camera screen. The USB camera screen is chosen when the stored camera form is "1". The row's
 * fields and its index in dataForm go along as extras.
 */
package com.quadetix.genone.pame.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadetix.genone.pame.CRUD_txt;
import com.quadetix.genone.pame.FormDataModel;
import com.quadetix.genone.pame.Form_edit_type_camera;
import com.quadetix.genone.pame.Form_edit_type_camera_show_card;
import com.quadetix.genone.pame.Form_edit_type_camera_usb;
import com.quadetix.genone.pame.R;

import java.io.File;
import java.util.ArrayList;

public class PhotoFormEditAdapter extends ArrayAdapter<FormDataModel> {
    String TAG = "PhotoFormEditAdapter";
    private ArrayList<FormDataModel> dataSet;
    /**
     * Full form list, used only to find the position of a row's entry by matching its order value.
     */
    private ArrayList<FormDataModel> dataForm;
    Context mContext;
    /**
     * Assigned on every getView call; toPagePhotoEdit relies on these, which holds because its
     * click listeners are only attached inside getView.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    // View lookup cache
    private static class ViewHolder {
        TextView text_header;
        TextView text_staus_img;
        ImageView img;
        /**
         * The status text's default colors, captured once at inflation so a recycled row that was
         * turned red can be restored.
         */
        ColorStateList text_staus_color;

    }

    public PhotoFormEditAdapter(ArrayList<FormDataModel> data, ArrayList<FormDataModel> dataForm, Context context) {
        super(context, R.layout.item_photo_form_edit, data);
        this.dataSet = data;
        this.dataForm = dataForm;
        this.mContext = context;
    }

    private int lastPosition = -1;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        editor = prefs.edit();

        // Get the data item for this position
        FormDataModel dataModel = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_photo_form_edit, parent, false);

            viewHolder.text_header = (TextView) convertView.findViewById(R.id.text_header);
            viewHolder.text_staus_img = (TextView) convertView.findViewById(R.id.text_staus_img);
            viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
            // Captured before any red is ever applied to this view, so it always holds the
            // layout's own color.
            viewHolder.text_staus_color = viewHolder.text_staus_img.getTextColors();


            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        lastPosition = position;

        viewHolder.text_header.setText(dataModel.getHeaderList_2());

        String offline_iod_id = prefs.getString("offline_iod_id", "");
        String iod_id = prefs.getString("iod_id", "");
        String item = dataModel.getItemList_2();

        // Listeners are re-attached on every bind because rows are recycled, and each must capture
        // this call's model and position.
        viewHolder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toPagePhotoEdit(dataModel, position);
            }
        });

        viewHolder.text_staus_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toPagePhotoEdit(dataModel, position);
            }
        });

        // An empty offline_iod_id means online mode, with images under Quadetix_in/<iod_id>.
        // Otherwise images are read from Quadetix_temp_in/<offline_iod_id>.
        if (offline_iod_id.equals("")) {
            // An empty item means no photo is recorded, so the default-colored status text is
            // shown instead of the image.
            if (item.equals("")) {
                viewHolder.text_staus_img.setVisibility(View.VISIBLE);
                viewHolder.img.setVisibility(View.GONE);
                viewHolder.text_staus_img.setText("ไม่มีรูป");
                // Resets the color because a recycled view may still be red from a row whose file
                // was missing.
                viewHolder.text_staus_img.setTextColor(viewHolder.text_staus_color);

            } else {
                String path = "img/" + iod_id + "/fed/";
                // Strips the server prefix to get the bare file name. For example, with iod_id
                // "7", "img/7/fed/a.jpg" becomes "a.jpg" and the file path becomes root +
                // "/Quadetix_in/7/a.jpg".
                String file_name = item.replace(path, "");
                CRUD_txt crud_txt = new CRUD_txt(mContext);
                String file_path = crud_txt.getRoot_sd() + "/Quadetix_in/" + iod_id + "/" + file_name;

                File f = new File(file_path);
                // The item names a photo but its file may not be on the device; if it is absent,
                // the row shows the status text in red.
                if (f.exists()) {
                    Bitmap bitmap1 = BitmapFactory.decodeFile(file_path);
                    viewHolder.text_staus_img.setVisibility(View.GONE);
                    viewHolder.img.setVisibility(View.VISIBLE);
                    viewHolder.img.setImageBitmap(bitmap1);
                } else {
                    viewHolder.img.setVisibility(View.GONE);
                    viewHolder.text_staus_img.setVisibility(View.VISIBLE);
                    viewHolder.text_staus_img.setText("รูปเสีย");
                    viewHolder.text_staus_img.setTextColor(Color.RED);
                }
            }
        } else {
            // Same branches as the online case; only the folder and the id used in the path
            // differ.
            if (item.equals("")) {
                viewHolder.text_staus_img.setVisibility(View.VISIBLE);
                viewHolder.img.setVisibility(View.GONE);
                viewHolder.text_staus_img.setText("ไม่มีรูป");
                viewHolder.text_staus_img.setTextColor(viewHolder.text_staus_color);

            } else {
                String path = "img/" + iod_id + "/fed/";
                // The prefix is still built from iod_id, while the folder uses offline_iod_id.
                // With iod_id "7" and offline_iod_id "t3", "img/7/fed/a.jpg" resolves to root +
                // "/Quadetix_temp_in/t3/a.jpg".
                String file_name = item.replace(path, "");
                CRUD_txt crud_txt = new CRUD_txt(mContext);
                String file_path = crud_txt.getRoot_sd() + "/Quadetix_temp_in/" + offline_iod_id + "/" + file_name;

                File f = new File(file_path);
                if (f.exists()) {
                    Bitmap bitmap1 = BitmapFactory.decodeFile(file_path);
                    viewHolder.text_staus_img.setVisibility(View.GONE);
                    viewHolder.img.setVisibility(View.VISIBLE);
                    viewHolder.img.setImageBitmap(bitmap1);
                } else {
                    viewHolder.img.setVisibility(View.GONE);
                    viewHolder.text_staus_img.setVisibility(View.VISIBLE);
                    viewHolder.text_staus_img.setText("รูปเสีย");
                    viewHolder.text_staus_img.setTextColor(Color.RED);
                }
            }
        }

        return convertView;
    }

    /**
     * Repeats getView's path resolution to decide which screen to open, so found_img ends as 0 or
     * 1. The two must be changed together, or a row showing a picture could open the camera.
     */
    private void toPagePhotoEdit(FormDataModel dataModel, int position) {
        String offline_iod_id = prefs.getString("offline_iod_id", "");
        String iod_id = prefs.getString("iod_id", "");
        String item = dataModel.getItemList_2();
        String fep_id = dataModel.getFepl_idList_2();
        int found_img = 0;
        if (offline_iod_id.equals("")) {
            if (!item.equals("")) {
                String path = "img/" + iod_id + "/fed/";
                String file_name = item.replace(path, "");
                CRUD_txt crud_txt = new CRUD_txt(mContext);
                String file_path = crud_txt.getRoot_sd() + "/Quadetix_in/" + iod_id + "/" + file_name;

                File f = new File(file_path);
                if (f.exists()) {
                    found_img++;
                }
            }
        } else {
            if (!item.equals("")) {
                String path = "img/" + iod_id + "/fed/";
                String file_name = item.replace(path, "");
                CRUD_txt crud_txt = new CRUD_txt(mContext);
                String file_path = crud_txt.getRoot_sd() + "/Quadetix_temp_in/" + offline_iod_id + "/" + file_name;

                File f = new File(file_path);
                if (f.exists()) {

                    found_img++;
                }
            }
        }


        // The cast requires the adapter to have been built with an Activity context, since
        // startActivity and the transition are called on it.
        Activity activity = (Activity) mContext;
        Intent intent;
        if (found_img > 0) {
            intent = new Intent(mContext, Form_edit_type_camera_show_card.class);
        } else {

            // No usable photo, so a camera screen is opened; read_cam_form picks between the USB
            // and the built-in camera.
            CRUD_txt crud_txt = new CRUD_txt(mContext);
            String cam_form = crud_txt.read_cam_form();
            // Removes any earlier product name before the branch, so the built-in camera path
            // never sees a value left by another row; commit writes synchronously before the
            // screen starts.
            editor.remove("cam_product_name").commit();
            if (cam_form.equals("1")) {
                String cam_product_name = crud_txt.read_cam_product_name_fep_id(fep_id);
                editor.putString("cam_product_name", cam_product_name).commit();
                intent = new Intent(mContext, Form_edit_type_camera_usb.class);
            } else {
                intent = new Intent(mContext, Form_edit_type_camera.class);
            }


        }
        // Takes the last dataForm entry whose order equals the model's, or 0 if none matches. For
        // example, with orders "1","3","5" and model order "3", index becomes 1.
        int index = 0;
        for (int i = 0; i < dataForm.size(); i++) {
            String orderForm = dataForm.get(i).getOrderList_2();
            String orderModel = dataModel.getOrderList_2();
            if (orderModel.equals(orderForm)) {
                index = i;
            }
        }
        // Extras carry this row's type, header, order, stored path and fep_id alongside the index
        // into the full form.
        intent.putExtra("index", index);
        intent.putExtra("type", dataModel.getTypeList_2());
        intent.putExtra("header", dataModel.getHeaderList_2());
        intent.putExtra("order", dataModel.getOrderList_2());
        intent.putExtra("data", dataModel.getItemList_2());
        intent.putExtra("fep_id", fep_id);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

}
