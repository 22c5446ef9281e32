/*
 * Reports display size from system resources and picks a screen orientation code. get_layout reads
 * the home config text from CRUD_txt.read_home, parses it as JSON and returns its rotate_view
 * number. Every read or parse problem returns 0.
 */
package com.quadetix.genone.pame;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import org.json.JSONObject;

public class Resolution {

    public int getHeight() {
        int Height = Resources.getSystem().getDisplayMetrics().heightPixels;
        return Height;
    }

    public int getWidth() {
        int Width = Resources.getSystem().getDisplayMetrics().widthPixels;
        return Width;
    }

    public int get_layout(Context context) {

        //อ่าน ไฟล์ txt
        CRUD_txt crud_txt = new CRUD_txt(context);
        String config = crud_txt.read_home();
        // read_home signals problems with the strings error and not_found. Both return 0, which
        // Register treats as portrait.
        if (config.equals("error")) {
            //readFile error
            return 0;
        } else if (config.equals("not_found")) {
            //กำหนดเป็น portrait
            return 0;
        } else {

            try {

                JSONObject jsonObject_txt = new JSONObject(config);
                Log.d("get_layout",""+jsonObject_txt);
                // The value is converted to text before parsing, so both 1 and "1" give 1. A
                // non-numeric value throws and is caught, returning 0.
                int rotate_view = Integer.parseInt(""+jsonObject_txt.get("rotate_view"));
                Log.d("get_layout",""+jsonObject_txt.get("rotate_view"));

                return rotate_view;

            } catch (Exception e) {
                return 0;
            }
        }


    }
}
