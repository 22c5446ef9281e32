/*
 * Supplies printer and receipt-text settings. getPrinterBrand combines the printer brand and model
 * read through CRUD_txt into one string, and the remaining getters return fixed font sizes.
 */
package com.quadetix.genone.pame;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class Config {

    String TAG = "Config";
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    Context context;

    String printerBrand = "IposPrinter";

    public Config(Context c) {
        this.context = c;
    }

    /**
     * Builds the result from values read via CRUD_txt with the passed context; for example, brand
     * "A" and model "B" give "A_B". The printerBrand field and setPrinterBrand play no part in
     * this result.
     */
    public String getPrinterBrand(Context c) {

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();

        CRUD_txt crud_txt = new CRUD_txt(c);
        String model = crud_txt.read_model();
        String printer_brand = crud_txt.read_printer_brand();

        String printerBrand = printer_brand + "_" + model;

        Log.d(TAG, printerBrand);

        return printerBrand;
    }

    public void setPrinterBrand(String printerBrand) {
        this.printerBrand = printerBrand;
    }

    /**
     * The font sizes are constants: 28 here, 24 from get_font_bill_24 and 22 from
     * get_font_remark_more_than_200.
     */
    public int get_font_bill() {
        int font_set = 28;
        return font_set;
    }

    public int get_font_bill_24() {
        int font_set = 24;
        return font_set;
    }

    public int get_font_remark_more_than_200() {
        int font_set = 22;
        return font_set;
    }
}
