/*
 * Shows one stored entry/exit record and turns it into a printable bill image. onCreate reads the
 * record from the default SharedPreferences, fills the views, and hides the ID-card block when no
 * ID number is stored. It also wires the image buttons and the card photo to a zoom screen. The
 * print button calls create_bill_android, which renders a 410 px wide JPEG under the bill folder
 * beneath PATH_QUADETIX_CARPARK, then opens a printer activity chosen by the configured brand. The
 * helper methods first write the QR code and the tail images as separate JPEG files, and the bill
 * builder reads them back, so they must run before the bill is drawn.
 */
package com.quadetix.genone.pame;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.zxing.BarcodeFormat;
import com.quadetix.genone.pame.print.DetailInout_GooJprt_IposPrinter;
import com.quadetix.genone.pame.print.DetailInout_GooJprt_MTP2;
import com.quadetix.genone.pame.print.DetailInout_Imin;
import com.quadetix.genone.pame.print.DetailInout_Sunmi;
import com.quadetix.genone.pame.print.DetailInout_Sunmi_Cloud;
import com.quadetix.genone.pame.print.DetailInout_Xprinter_USB_Printer001;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailInoutActivity extends AppCompatActivity {
    String TAG = "DetailInoutActivity";
    /**
     * Several of these views already carry label text from the layout, and onCreate appends the
     * stored value to that text instead of replacing it.
     */
    TextView text_slot_number, text_in_datetime, text_out_datetime, text_fed, text_id_number, text_name_surname, text_birth_show, text_address, text_issue_start_show, text_issue_end_show;
    ImageView image_card;
    SharedPreferences prefs;
    /**
     * One editor shared by onCreate and the print handler; every change is saved with commit(),
     * which writes synchronously before the next step runs.
     */
    SharedPreferences.Editor editor;
    Button btn_print, btn_image_1, btn_image_2, btn_image_3, btn_image_4, btn_image_5, btn_image_6, btn_image_7, btn_image_8, btn_image_9, btn_image_10;

    /**
     * Set once in onCreate from CRUD_txt. Every image helper and the bill builder build their
     * folder and file paths from PATH_QUADETIX_CARPARK, so it must be assigned before the print
     * button can be used.
     */
    String ROOT_SD, PATH_QUADETIX_CARPARK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preferences and editor are fetched first because the rest of onCreate and the click
        // handlers read and write the record through them.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        // The storage roots come from CRUD_txt and are kept in fields, so later helpers do not
        // need to look them up again.
        CRUD_txt crudTxt = new CRUD_txt(DetailInoutActivity.this);
        this.ROOT_SD = crudTxt.getRoot_sd();
        this.PATH_QUADETIX_CARPARK = crudTxt.getPath_Quadetix_carpark();

        Resolution resolution = new Resolution();
        resolution.getWidth();
        resolution.getHeight();
        // A layout value of 1 selects the landscape layout and locks landscape orientation; 0
        // selects the portrait layout and locks portrait.
        int layout = resolution.get_layout(DetailInoutActivity.this);

        if (layout == 1) {
            setContentView(R.layout.activity_detail_inout_l);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (layout == 0) {
            setContentView(R.layout.activity_detail_inout);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        image_card = (ImageView) findViewById(R.id.image_card);

        ImageView img_navigate_before = (ImageView) findViewById(R.id.img_navigate_before);
        // Returns to the list screen. setFlags replaces the CLEAR_TOP flag that addFlags set just
        // before, so the intent carries NEW_TASK and CLEAR_TASK, which starts the list in a fresh
        // task and clears this screen from the stack.
        img_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DetailInoutActivity.this, ListInOutActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        TextView text_navigate_before = (TextView) findViewById(R.id.text_navigate_before);
        // The text label next to the back arrow runs the same navigation as the arrow icon.
        text_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DetailInoutActivity.this, ListInOutActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        this.text_slot_number = (TextView) findViewById(R.id.text_slot_number);
        this.text_in_datetime = (TextView) findViewById(R.id.text_in_datetime);
        this.text_out_datetime = (TextView) findViewById(R.id.text_out_datetime);
        this.text_fed = (TextView) findViewById(R.id.text_fed);

        this.text_id_number = (TextView) findViewById(R.id.text_id_number);
        this.text_name_surname = (TextView) findViewById(R.id.text_name_surname);
        this.text_birth_show = (TextView) findViewById(R.id.text_birth_show);
        this.text_address = (TextView) findViewById(R.id.text_address);
        this.text_issue_start_show = (TextView) findViewById(R.id.text_issue_start_show);
        this.text_issue_end_show = (TextView) findViewById(R.id.text_issue_end_show);

        this.btn_image_1 = (Button) findViewById(R.id.btn_image_1);
        this.btn_image_2 = (Button) findViewById(R.id.btn_image_2);
        this.btn_image_3 = (Button) findViewById(R.id.btn_image_3);
        this.btn_image_4 = (Button) findViewById(R.id.btn_image_4);
        this.btn_image_5 = (Button) findViewById(R.id.btn_image_5);
        this.btn_image_6 = (Button) findViewById(R.id.btn_image_6);
        this.btn_image_7 = (Button) findViewById(R.id.btn_image_7);
        this.btn_image_8 = (Button) findViewById(R.id.btn_image_8);
        this.btn_image_9 = (Button) findViewById(R.id.btn_image_9);
        this.btn_image_10 = (Button) findViewById(R.id.btn_image_10);

        this.btn_print = (Button) findViewById(R.id.btn_print);

        // All values default to an empty string when the key is absent. The values marked final
        // are captured by the click listeners created further down.
        final String iod_id = prefs.getString("iod_id", "");
        final String in_datetime = prefs.getString("in_datetime", "");
        final String out_datetime = prefs.getString("out_datetime", "");
        final String card = prefs.getString("card", "");
        final String fed_data = prefs.getString("fed_data", "");
        Log.d("JSON_FORM", "fed_data " + fed_data);
        String image = prefs.getString("image", "");
        String id_number = prefs.getString("id_number", "");
        String name_surname = prefs.getString("name_surname", "");
        String birth = prefs.getString("birth", "");
        String address = prefs.getString("address", "");
        String issue_start = prefs.getString("issue_start", "");
        String issue_end = prefs.getString("issue_end", "");
        final String carpark_fepro_id = prefs.getString("carpark_fepro_id", "");
        final String carpark_fepl_id = prefs.getString("carpark_fepl_id", "");

        // The ID-card block is shown only when id_number is neither empty nor the literal text
        // "null"; otherwise all six ID fields are hidden.
        if (id_number.equals("") || id_number.equals("null")) {
            this.text_id_number.setVisibility(View.GONE);
            this.text_name_surname.setVisibility(View.GONE);
            this.text_birth_show.setVisibility(View.GONE);
            this.text_address.setVisibility(View.GONE);
            this.text_issue_start_show.setVisibility(View.GONE);
            this.text_issue_end_show.setVisibility(View.GONE);

            // Without an ID number, a stored name_surname is still shown in the name view, with a
            // fixed prefix label replacing the layout text.
            if (!name_surname.equals("") && !name_surname.equals("null")) {
                this.text_name_surname.setVisibility(View.VISIBLE);
                this.text_name_surname.setText("ข้อมูลหลักฐาน : " + name_surname);
            }

        } else {
            // This branch expects birth and both issue dates in yyyy-MM-dd form: the year is taken
            // from characters 0–4, the month from 5–7 and the day from 8–10.
            int int_yearth_birth = Integer.parseInt(birth.substring(0, 4));
            int int_yearth_issue_start = Integer.parseInt(issue_start.substring(0, 4));
            int int_yearth_issue_end = Integer.parseInt(issue_end.substring(0, 4));
            // ค.ศ. +543 = พ.ศ.
            int_yearth_birth += 543;
            int_yearth_issue_start += 543;
            int_yearth_issue_end += 543;
            // The dates are rebuilt as dd-MM-year using the shifted year, so a date whose year
            // part is 1990 becomes day-month-2533.
            birth = birth.substring(8, 10) + "-" + birth.substring(5, 7) + "-" + int_yearth_birth;
            issue_start = issue_start.substring(8, 10) + "-" + issue_start.substring(5, 7) + "-" + int_yearth_issue_start;
            issue_end = issue_end.substring(8, 10) + "-" + issue_end.substring(5, 7) + "-" + int_yearth_issue_end;

            // Each value is appended to whatever label the layout already put in the view.
            this.text_id_number.setText(this.text_id_number.getText() + id_number);
            this.text_name_surname.setText(this.text_name_surname.getText() + name_surname);
            this.text_birth_show.setText(this.text_birth_show.getText() + birth);
            this.text_address.setText(this.text_address.getText() + address);
            this.text_issue_start_show.setText(this.text_issue_start_show.getText() + issue_start);
            this.text_issue_end_show.setText(this.text_issue_end_show.getText() + issue_end);
        }

        Log.d(TAG, "image " + image);
        final String slot_number = prefs.getString("slot_number", "");

        // image holds a comma-separated list of image references; an empty string leaves every
        // image button at its layout state with no listener.
        if (!image.equals("")) {
            // String to List
            final List<String> image_list = Arrays.asList(image.split(","));

            // Only the first n buttons are made visible, for n from 1 to 10. A list longer than
            // ten shows the first ten.
            if (image_list.size() == 1) {
                this.btn_image_1.setVisibility(View.VISIBLE);
            } else if (image_list.size() == 2) {
                this.btn_image_1.setVisibility(View.VISIBLE);
                this.btn_image_2.setVisibility(View.VISIBLE);
            } else if (image_list.size() == 3) {
                this.btn_image_1.setVisibility(View.VISIBLE);
                this.btn_image_2.setVisibility(View.VISIBLE);
                this.btn_image_3.setVisibility(View.VISIBLE);
            } else if (image_list.size() == 4) {
                this.btn_image_1.setVisibility(View.VISIBLE);
                this.btn_image_2.setVisibility(View.VISIBLE);
                this.btn_image_3.setVisibility(View.VISIBLE);
                this.btn_image_4.setVisibility(View.VISIBLE);
            } else if (image_list.size() == 5) {
                this.btn_image_1.setVisibility(View.VISIBLE);
                this.btn_image_2.setVisibility(View.VISIBLE);
                this.btn_image_3.setVisibility(View.VISIBLE);
                this.btn_image_4.setVisibility(View.VISIBLE);
                this.btn_image_5.setVisibility(View.VISIBLE);
            } else if (image_list.size() == 6) {
                this.btn_image_1.setVisibility(View.VISIBLE);
                this.btn_image_2.setVisibility(View.VISIBLE);
                this.btn_image_3.setVisibility(View.VISIBLE);
                this.btn_image_4.setVisibility(View.VISIBLE);
                this.btn_image_5.setVisibility(View.VISIBLE);
                this.btn_image_6.setVisibility(View.VISIBLE);
            } else if (image_list.size() == 7) {
                this.btn_image_1.setVisibility(View.VISIBLE);
                this.btn_image_2.setVisibility(View.VISIBLE);
                this.btn_image_3.setVisibility(View.VISIBLE);
                this.btn_image_4.setVisibility(View.VISIBLE);
                this.btn_image_5.setVisibility(View.VISIBLE);
                this.btn_image_6.setVisibility(View.VISIBLE);
                this.btn_image_7.setVisibility(View.VISIBLE);
            } else if (image_list.size() == 8) {
                this.btn_image_1.setVisibility(View.VISIBLE);
                this.btn_image_2.setVisibility(View.VISIBLE);
                this.btn_image_3.setVisibility(View.VISIBLE);
                this.btn_image_4.setVisibility(View.VISIBLE);
                this.btn_image_5.setVisibility(View.VISIBLE);
                this.btn_image_6.setVisibility(View.VISIBLE);
                this.btn_image_7.setVisibility(View.VISIBLE);
                this.btn_image_8.setVisibility(View.VISIBLE);
            } else if (image_list.size() == 9) {
                this.btn_image_1.setVisibility(View.VISIBLE);
                this.btn_image_2.setVisibility(View.VISIBLE);
                this.btn_image_3.setVisibility(View.VISIBLE);
                this.btn_image_4.setVisibility(View.VISIBLE);
                this.btn_image_5.setVisibility(View.VISIBLE);
                this.btn_image_6.setVisibility(View.VISIBLE);
                this.btn_image_7.setVisibility(View.VISIBLE);
                this.btn_image_8.setVisibility(View.VISIBLE);
                this.btn_image_9.setVisibility(View.VISIBLE);
            } else if (image_list.size() >= 10) {
                this.btn_image_1.setVisibility(View.VISIBLE);
                this.btn_image_2.setVisibility(View.VISIBLE);
                this.btn_image_3.setVisibility(View.VISIBLE);
                this.btn_image_4.setVisibility(View.VISIBLE);
                this.btn_image_5.setVisibility(View.VISIBLE);
                this.btn_image_6.setVisibility(View.VISIBLE);
                this.btn_image_7.setVisibility(View.VISIBLE);
                this.btn_image_8.setVisibility(View.VISIBLE);
                this.btn_image_9.setVisibility(View.VISIBLE);
                this.btn_image_10.setVisibility(View.VISIBLE);
            }

            // Each button passes its fixed zero-based index into image_list to zoom, so button 1
            // opens the first entry and button 10 opens the tenth.
            this.btn_image_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    zoom(image_list.get(0));
                }
            });
            this.btn_image_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    zoom(image_list.get(1));
                }
            });
            this.btn_image_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    zoom(image_list.get(2));
                }
            });
            this.btn_image_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    zoom(image_list.get(3));
                }
            });
            this.btn_image_5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    zoom(image_list.get(4));
                }
            });
            this.btn_image_6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    zoom(image_list.get(5));
                }
            });
            this.btn_image_7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    zoom(image_list.get(6));
                }
            });
            this.btn_image_8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    zoom(image_list.get(7));
                }
            });
            this.btn_image_9.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    zoom(image_list.get(8));
                }
            });
            this.btn_image_10.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    zoom(image_list.get(9));
                }
            });

        }

        // A slot number of exactly "0" hides the slot line. Any other value, including an empty
        // one, shows it with a prefix label.
        if (slot_number.equals("0")) {
            this.text_slot_number.setVisibility(View.GONE);
        } else {
            this.text_slot_number.setVisibility(View.VISIBLE);
            this.text_slot_number.setText("หมายเลข : " + slot_number);
        }
        this.text_in_datetime.setText("เวลาเข้า : " + in_datetime);
        this.text_out_datetime.setText("เวลาออก : " + out_datetime);

        // fed_data is split on commas and joined with newlines, then the last character is
        // removed. "A,B" becomes "A\nB\n" and then "A\nB". An empty fed_data splits to one empty
        // entry, becomes "\n", and ends up as "".
        List<String> fed_list = Arrays.asList(fed_data.split(","));
        String fed = "";
        for (int x = 0; x < fed_list.size(); x++) {
            fed += fed_list.get(x) + "\n";
        }
        // finalStr is reused by the print handler as the body lines of the bill.
        final String finalStr = fed.substring(0, fed.length() - 1);
        this.text_fed.setText(finalStr);

        // Picasso loads the card image with both memory and network caching turned off, so every
        // visit fetches the current image; on failure the placeholder drawable is shown instead.
        Picasso.get()
                .load(card)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .into(this.image_card, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {
                        image_card.setImageDrawable(getResources().getDrawable(R.drawable.image_placeholder));
                    }
                });

        // Tapping the card photo opens the same zoom screen with the card reference.
        this.image_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zoom(card);
            }
        });

        // Removes the marker that create_bill_android writes just before it opens a printer
        // screen, so a value from an earlier print on this screen is not left behind when the
        // screen is opened again.
        editor.remove("page_detail_inout").commit();

        this.btn_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The record's iod_id is written back into preferences with commit() before the
                // bill is built.
                editor.putString("iod_id", iod_id);
                editor.commit();

                Log.d(TAG, "finalStr " + finalStr);
                Log.d(TAG, "iod_id " + iod_id);
                Log.d(TAG, "in_datetime " + in_datetime.replace(" ", "*"));
                Log.d(TAG, "slot_number " + slot_number);

                // The offline id is always empty on this path, so create_bill_android and
                // create_qrcode take their online branches: the stored date is not year-shifted
                // and the bill shows iod_id.
                String offline_iod_id = "";
                // Spaces in the entry time are replaced with '*', so a value of the form "date
                // time" becomes "date*time".
                String in_datetime_str = in_datetime.replace(" ", "*");
                create_bill_android(finalStr, iod_id, offline_iod_id, in_datetime_str, slot_number, carpark_fepro_id, carpark_fepl_id);
            }
        });

    }

    /**
     * Opens the photo zoom screen for one image reference, passing the reference as "card" and an
     * empty "path", with the same slide animation used elsewhere on this screen.
     */
    private void zoom(String card) {
        Intent intent = new Intent(DetailInoutActivity.this, PhotoZoom.class);
        intent.putExtra("card", card);
        intent.putExtra("path", "");
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Renders text_remark as a wrapped, left-aligned block on a 410 px wide bitmap and saves it as
     * remark.jpg in the bill folder, where create_bill_android reads it back as a tail image.
     */
    private void create_remark_img(String text_remark) {
        // mkdirs creates the base folder and then the bill folder under it; it has no effect on
        // folders that already exist.
        File folder_Quadetix = new File(PATH_QUADETIX_CARPARK);
        folder_Quadetix.mkdirs();
        File folder_Quadetix_bill = new File(PATH_QUADETIX_CARPARK + "/" + "bill");
        folder_Quadetix_bill.mkdirs();

        Layout.Alignment alignment_TextView = Layout.Alignment.ALIGN_NORMAL;
        float spacingMultiplier_TextView = 1, spacingAddition_TextView = 0;
        boolean includePadding_TextView = false;
        // 410 px matches the width of the bill bitmap, so the bill's centring arithmetic places
        // this image evenly across the page.
        int width = 410;

        TextPaint myTextPaint = new TextPaint();
        myTextPaint.setAntiAlias(true);

        // The i6 resource is drawn as the background, and its pixel config is reused so the new
        // bitmap has the same format as the bill.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.i6);
        Bitmap.Config config = bm.getConfig();

        Config config_bill = new Config(this);
        // Texts longer than 200 characters use the separate remark font size from Config, and
        // shorter ones use the get_font_bill_24 size; a 250-character remark therefore takes the
        // remark size.
        if (text_remark.length() > 200) {
            myTextPaint.setTextSize(config_bill.get_font_remark_more_than_200());
        } else {
            myTextPaint.setTextSize(config_bill.get_font_bill_24());
        }
        myTextPaint.setColor(Color.BLACK);

        // Lines wrap at width - 40 = 370 px, leaving room for the 5 px shift applied below and a
        // margin on the right.
        StaticLayout myStaticLayout = new StaticLayout(text_remark, myTextPaint, width - 40, alignment_TextView, spacingMultiplier_TextView, spacingAddition_TextView, includePadding_TextView);
        float height_remark = myStaticLayout.getHeight();

        // The bitmap is as tall as the wrapped text plus 10 px, so a longer remark gives a taller
        // image and a taller bill.
        Bitmap newImage = Bitmap.createBitmap(width, (int) height_remark + 10, config);

        Canvas c = new Canvas(newImage);
        c.drawBitmap(bm, 0, 0, null);
        // Shifting the canvas 5 px right indents the text from the left edge of the bitmap.
        c.translate(5, 0);

        myStaticLayout.draw(c);

        File f = new File(PATH_QUADETIX_CARPARK + "/" + "bill", "remark.jpg");

        try {
            // createNewFile does nothing if the file already exists, and FileOutputStream then
            // truncates it, so the newest render replaces the old one.
            f.createNewFile();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            newImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();

            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
        } catch (Exception o) {
            Log.d("remark_img", "" + o);
        }
    }

    /**
     * Writes sign_stamp.jpg: two blank lines, a signing rule, a label chosen by sign_stamp, and
     * the host sign text from CRUD_txt, all centred on a 410 px bitmap.
     */
    private void create_sign_stamp_img(String sign_stamp) {
        File folder_Quadetix = new File(PATH_QUADETIX_CARPARK);
        folder_Quadetix.mkdirs();
        File folder_Quadetix_bill = new File(PATH_QUADETIX_CARPARK + "/" + "bill");
        folder_Quadetix_bill.mkdirs();

        Layout.Alignment alignment_TextView = Layout.Alignment.ALIGN_CENTER;
        float spacingMultiplier_TextView = 1, spacingAddition_TextView = 0;
        boolean includePadding_TextView = false;
        int width = 410;

        TextPaint myTextPaint = new TextPaint();
        myTextPaint.setAntiAlias(true);

        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.i6);
        Bitmap.Config config = bm.getConfig();

        Config config_bill = new Config(this);

        // text_sign stays empty unless sign_stamp is "0", "1" or "2". With any other value,
        // including the "" passed when the home config is missing, an image is still rendered and
        // saved.
        String text_sign = "";
        CRUD_txt crudTxt = new CRUD_txt(DetailInoutActivity.this);
        String sign_host_item = crudTxt.read_sign_host_item();

        // "0", "1" and "2" each select a different label line under the rule. The blank lines
        // above the rule leave writing space on the printed slip.
        if (sign_stamp.equals("0")) {
            text_sign = "\n\n_________________________________\n" +
                    "ลายเซ็น/ตราประทับ\n" + sign_host_item;
        } else if (sign_stamp.equals("1")) {
            text_sign = "\n\n_________________________________\n" +
                    "ลายเซ็น\n" + sign_host_item;
        } else if (sign_stamp.equals("2")) {
            text_sign = "\n\n_________________________________\n" +
                    "ตราประทับ\n" + sign_host_item;
        }

        myTextPaint.setTextSize(config_bill.get_font_bill_24());
        myTextPaint.setColor(Color.BLACK);

        // Centre alignment inside the 370 px wrap width places the rule and labels in the middle
        // of the image.
        StaticLayout myStaticLayout = new StaticLayout(text_sign, myTextPaint, width - 40, alignment_TextView, spacingMultiplier_TextView, spacingAddition_TextView, includePadding_TextView);
        float height_remark = myStaticLayout.getHeight();

        Bitmap newImage = Bitmap.createBitmap(width, (int) height_remark + 10, config);

        Canvas c = new Canvas(newImage);
        c.drawBitmap(bm, 0, 0, null);
        c.translate(5, 0);

        myStaticLayout.draw(c);

        // The file name is fixed, so each call overwrites the previous sign image instead of
        // adding a new one.
        File f = new File(PATH_QUADETIX_CARPARK + "/" + "bill", "sign_stamp.jpg");

        try {
            f.createNewFile();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            newImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();

            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
        } catch (Exception o) {
            Log.d("sign_img", "" + o);
        }
    }

    /**
     * Writes guard_sign.jpg: two blank lines, a signing rule and the guard sign text from
     * CRUD_txt, centred and wrapped at 370 px on a 410 px bitmap.
     */
    private void create_guard_sign_img() {
        File folder_Quadetix = new File(PATH_QUADETIX_CARPARK);
        folder_Quadetix.mkdirs();
        File folder_Quadetix_bill = new File(PATH_QUADETIX_CARPARK + "/" + "bill");
        folder_Quadetix_bill.mkdirs();

        Layout.Alignment alignment_TextView = Layout.Alignment.ALIGN_CENTER;
        float spacingMultiplier_TextView = 1, spacingAddition_TextView = 0;
        boolean includePadding_TextView = false;
        int width = 410;

        TextPaint myTextPaint = new TextPaint();
        myTextPaint.setAntiAlias(true);

        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.i6);
        Bitmap.Config config = bm.getConfig();

        Config config_bill = new Config(this);

        CRUD_txt crudTxt = new CRUD_txt(DetailInoutActivity.this);
        String guard_sign_item = crudTxt.read_guard_sign_item();

        // The guard text from CRUD_txt is placed directly under the rule, with no extra label
        // line.
        String text_sign = "\n\n_________________________________\n" + guard_sign_item;

        myTextPaint.setTextSize(config_bill.get_font_bill_24());
        myTextPaint.setColor(Color.BLACK);

        StaticLayout myStaticLayout = new StaticLayout(text_sign, myTextPaint, width - 40, alignment_TextView, spacingMultiplier_TextView, spacingAddition_TextView, includePadding_TextView);
        float height_remark = myStaticLayout.getHeight();

        Bitmap newImage = Bitmap.createBitmap(width, (int) height_remark + 10, config);

        Canvas c = new Canvas(newImage);
        c.drawBitmap(bm, 0, 0, null);
        c.translate(5, 0);

        myStaticLayout.draw(c);

        File f = new File(PATH_QUADETIX_CARPARK + "/" + "bill", "guard_sign.jpg");

        try {
            f.createNewFile();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            newImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();

            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
        } catch (Exception o) {
            Log.d("guard_sign", "" + o);
        }
    }

    /**
     * Writes visitor_sign.jpg in the same layout as the guard image, using the visitor sign text
     * from CRUD_txt.
     */
    private void create_visitor_sign_img() {
        File folder_Quadetix = new File(PATH_QUADETIX_CARPARK);
        folder_Quadetix.mkdirs();
        File folder_Quadetix_bill = new File(PATH_QUADETIX_CARPARK + "/" + "bill");
        folder_Quadetix_bill.mkdirs();

        Layout.Alignment alignment_TextView = Layout.Alignment.ALIGN_CENTER;
        float spacingMultiplier_TextView = 1, spacingAddition_TextView = 0;
        boolean includePadding_TextView = false;
        int width = 410;

        TextPaint myTextPaint = new TextPaint();
        myTextPaint.setAntiAlias(true);

        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.i6);
        Bitmap.Config config = bm.getConfig();

        Config config_bill = new Config(this);

        CRUD_txt crudTxt = new CRUD_txt(DetailInoutActivity.this);
        String visitor_sign_item = crudTxt.read_visitor_sign_item();

        // Two blank lines and the rule come before the visitor text, giving the same spacing as
        // the other sign blocks.
        String text_sign = "\n\n_________________________________\n" + visitor_sign_item;

        myTextPaint.setTextSize(config_bill.get_font_bill_24());
        myTextPaint.setColor(Color.BLACK);

        StaticLayout myStaticLayout = new StaticLayout(text_sign, myTextPaint, width - 40, alignment_TextView, spacingMultiplier_TextView, spacingAddition_TextView, includePadding_TextView);
        float height_remark = myStaticLayout.getHeight();

        Bitmap newImage = Bitmap.createBitmap(width, (int) height_remark + 10, config);

        Canvas c = new Canvas(newImage);
        c.drawBitmap(bm, 0, 0, null);
        c.translate(5, 0);

        myStaticLayout.draw(c);

        File f = new File(PATH_QUADETIX_CARPARK + "/" + "bill", "visitor_sign.jpg");

        try {
            f.createNewFile();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            newImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();

            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
        } catch (Exception o) {
            Log.d("sign_img", "" + o);
        }
    }

    /**
     * Writes device_name_print.jpg: a blank line, a fixed label and the device name from CRUD_txt,
     * centred on a 410 px bitmap.
     */
    private void create_device_name_print_img() {
        File folder_Quadetix = new File(PATH_QUADETIX_CARPARK);
        folder_Quadetix.mkdirs();
        File folder_Quadetix_bill = new File(PATH_QUADETIX_CARPARK + "/" + "bill");
        folder_Quadetix_bill.mkdirs();

        Layout.Alignment alignment_TextView = Layout.Alignment.ALIGN_CENTER;
        float spacingMultiplier_TextView = 1, spacingAddition_TextView = 0;
        boolean includePadding_TextView = false;
        int width = 410;

        TextPaint myTextPaint = new TextPaint();
        myTextPaint.setAntiAlias(true);

        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.i6);
        Bitmap.Config config = bm.getConfig();

        Config config_bill = new Config(this);

        CRUD_txt signCrudTxt = new CRUD_txt(DetailInoutActivity.this);
        String visitor_sign_item = signCrudTxt.read_visitor_sign_item();

        myTextPaint.setTextSize(config_bill.get_font_bill_24());
        myTextPaint.setColor(Color.BLACK);

        CRUD_txt crud_txt = new CRUD_txt(DetailInoutActivity.this);
        // The layout text starts with a newline, so the label sits one line below the top of the
        // image.
        StaticLayout myStaticLayout = new StaticLayout("\n" + "ชื่ออุปกรณ์" + "\n" + crud_txt.device_name(), myTextPaint, width - 40, alignment_TextView, spacingMultiplier_TextView, spacingAddition_TextView, includePadding_TextView);
        float height_remark = myStaticLayout.getHeight();

        Bitmap newImage = Bitmap.createBitmap(width, (int) height_remark + 10, config);

        Canvas c = new Canvas(newImage);
        c.drawBitmap(bm, 0, 0, null);
        c.translate(5, 0);

        myStaticLayout.draw(c);

        // The fixed name device_name_print.jpg is what the bill builder checks for before drawing
        // the device-name block at the end of the tail.
        File f = new File(PATH_QUADETIX_CARPARK + "/" + "bill", "device_name_print.jpg");

        try {
            f.createNewFile();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            newImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();

            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
        } catch (Exception o) {
            Log.d("device_name_print", "" + o);
        }
    }

    /**
     * Encodes the record ids and the entry time as JSON in a QR code bitmap and saves it as
     * qrcode.jpg in the bill folder. On any exception it deletes that file and shows a blocking
     * error dialog.
     */
    private void create_qrcode(String iod_id, String offline_iod_id, String ROOT_SD, String fepro_id, String fepl_id) {
        String place_name = prefs.getString("place_name", "");
        final String in_datetime = prefs.getString("in_datetime", "");
        // in_datetime is expected as a 10-character date, one separator character, then the time;
        // the date is characters 0–10 and the time is everything from index 11 on.
        String in_date = in_datetime.substring(0, 10);
        String in_time = in_datetime.substring(11, in_datetime.length());

        String in_datetime_show = "";
        // Online records join date and time with '*'. Offline records treat the date as
        // day-month-year, split on '-', and rebuild it with a possibly shifted year.
        if (offline_iod_id.equals("")) {
            in_datetime_show = in_date + "*" + in_time;
        } else {
            List<String> in_dateList = Arrays.asList(in_date.split("-"));
            int int_yearth_birth = Integer.parseInt(in_dateList.get(2));
            // A year part below 2563 gets 543 added and larger values are kept, so 2020 becomes
            // 2563 while 2565 stays 2565.
            if (Integer.parseInt(in_dateList.get(2)) < 2563) {
                int_yearth_birth = Integer.parseInt(in_dateList.get(2)) + 543;
            }
            in_date = in_dateList.get(0) + "-" + in_dateList.get(1) + "-" + int_yearth_birth;
            in_datetime_show = in_date + "*" + in_time;
        }

        String jsonStr = "";
        try {
            final String place_id = prefs.getString("place_id", "");
            // If either fepro_id or fepl_id is empty, the JSON has three keys; only when both are
            // present are they added as fourth and fifth keys.
            if (fepro_id.equals("") || fepl_id.equals("")) {
                jsonStr = new JSONObject().put("iod_id", iod_id).put("offline_iod_id", offline_iod_id).put("in_datetime", in_datetime_show).toString();

            } else {
                jsonStr = new JSONObject().put("iod_id", iod_id).put("offline_iod_id", offline_iod_id).put("in_datetime", in_datetime_show).put("fepro_id", fepro_id).put("fepl_id", fepl_id).toString();
            }

            // The JSON text is the QR content, and 350 is passed as the encoder's size argument.
            QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(jsonStr, null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), 350);

            File folder = new File(PATH_QUADETIX_CARPARK);
            folder.mkdirs();
            File folder_bill = new File(PATH_QUADETIX_CARPARK + "/" + "bill");
            folder_bill.mkdirs();

            // encodeAsBitmap runs inside the try, so an encoding failure reaches the catch below
            // and no file is kept.
            Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();

            File f = new File(PATH_QUADETIX_CARPARK + "/" + "bill", "qrcode.jpg");
            f.createNewFile();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();

            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            // The error is only shown, not rethrown. Bill building continues without a QR code.
            new File(PATH_QUADETIX_CARPARK + "/" + "bill", "qrcode.jpg").delete();
            // The dialog cannot be cancelled by tapping outside; it closes only through its
            // confirm button.
            SweetAlertDialog pDialog = new SweetAlertDialog(DetailInoutActivity.this, SweetAlertDialog.ERROR_TYPE);

            pDialog.setTitleText("ข้อผิดพลาด")
                    .setContentText("สร้าง QR CODE\nไม่สำเร็จ\nโปรดยกเลิก\n")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            pDialog.dismiss();
                        }
                    })
                    .setCancelable(false);
            pDialog.show();
        }
    }

    /**
     * Builds the bill image and hands off to printing. It loads switches from the home config,
     * generates the QR and tail images, and measures everything that will be drawn. It then sizes
     * one bitmap, draws the logo, header, QR code, ordered tail images and body text, saves it as
     * the iod_id JPEG and opens a printer activity.
     */
    private void create_bill_android(String fed_data_str, final String iod_id, String offline_iod_id, String in_datetime_str, String slot_number, String fepro_id, String fepl_id) {
        Log.d("JSON_FORM", fed_data_str + " ");
        CRUD_txt config_home = new CRUD_txt(DetailInoutActivity.this);
        String config_home_str = config_home.read_home();

        String print_remark_onoff, guard_sign_on_off, visitor_sign_on_off, print_remark, sign_stamp, device_name_print_on_off;
        // All switches start as null, and each later check uses "1".equals(...), so a missing or
        // unreadable config turns every optional block off.
        print_remark_onoff = guard_sign_on_off = visitor_sign_on_off = print_remark = sign_stamp = device_name_print_on_off = null;

        // The strings "error" and "not_found" from read_home skip parsing and leave every switch
        // null.
        if (config_home_str.equals("error") || config_home_str.equals("not_found")) {
        } else {
            try {
                // get throws JSONException for a missing key, so every field after the first
                // missing one keeps its null value; appending "" turns numbers into text, so a
                // stored 1 becomes "1".
                JSONObject jsonObject = new JSONObject(config_home_str);
                print_remark_onoff = jsonObject.get("print_remark_onoff") + "";
                guard_sign_on_off = jsonObject.get("guard_sign_on_off") + "";
                visitor_sign_on_off = jsonObject.get("visitor_sign_on_off") + "";
                print_remark = jsonObject.get("print_remark") + "";

                int print_remark_length = print_remark.length();

                sign_stamp = jsonObject.get("sign_stamp") + "";
                device_name_print_on_off = jsonObject.get("device_name_print_on_off") + "";
            } catch (JSONException e) {
                Log.d(TAG, "" + e);
            }
        }

        // The entry time is read again from preferences rather than taken from in_datetime_str,
        // and it is split with the same 10-character date rule used in create_qrcode.
        String in_datetime = prefs.getString("in_datetime", "");
        Log.d(TAG, "in_datetime " + in_datetime);

        String place_name = prefs.getString("place_name", "");
        String in_date = in_datetime.substring(0, 10);
        String in_time = in_datetime.substring(11, in_datetime.length());

        String in_datetime_show = "";
        // The printed time joins date and time with a space, while the QR payload joins them with
        // '*'.
        if (offline_iod_id.equals("")) {
            in_datetime_show = in_date + " " + in_time;
        } else {
            List<String> in_dateList = Arrays.asList(in_date.split("-"));
            int int_yearth_birth = Integer.parseInt(in_dateList.get(2));
            if (Integer.parseInt(in_dateList.get(2)) < 2563) {
                int_yearth_birth = Integer.parseInt(in_dateList.get(2)) + 543;
            }
            in_date = in_dateList.get(0) + "-" + in_dateList.get(1) + "-" + int_yearth_birth;
            in_datetime_show = in_date + " " + in_time;
        }

        String result_str = "";
        // Offline bills start with an offline-mode header and show offline_iod_id as the system
        // id; online bills show iod_id.
        if (offline_iod_id.equals("")) {
            result_str += "รหัสระบบ : " + iod_id + "\n";
        } else {
            result_str += "               ออฟไลน์โหมด\n\n" + "รหัสระบบ : " + offline_iod_id + "\n";
        }

        // An empty slot number or "0" leaves out the number line, so only the entry time is
        // printed.
        if (slot_number.equals("") || slot_number.equals("0")) {
            result_str += "เข้า : " + in_datetime_show + "\n";
        } else {
            result_str += "หมายเลข : " + slot_number + "\n" + "เข้า : " + in_datetime_show + "\n";
        }
        // fed_data_str is the newline-joined list from onCreate, and it becomes the last lines of
        // the body text.
        result_str += fed_data_str + "\n";

        CRUD_txt crudTxt = new CRUD_txt(DetailInoutActivity.this);
        String ROOT_SD = crudTxt.getRoot_sd();
        String qr_print_on_off = crudTxt.read_qr_print_on_off();
        Bitmap bitmap_qrcode = null;

        // The switch only controls whether a new QR code is generated. Drawing depends on the
        // file, which is removed first so only a QR code made for this bill is printed.
        new File(PATH_QUADETIX_CARPARK + "/" + "bill/qrcode.jpg").delete();
        // Only the value "1" generates a QR code. If create_qrcode fails it deletes the file, so
        // the check below finds none and the QR height stays 0.
        if (qr_print_on_off.equals("1")) {
            create_qrcode(iod_id, offline_iod_id, ROOT_SD, fepro_id, fepl_id);
        }
        int height_qrcode = 0;
        String path_qrcode = PATH_QUADETIX_CARPARK + "/" + "bill/qrcode.jpg";
        File imgFile_qrcode = new File(path_qrcode);
        // Without a QR file, bitmap_qrcode stays null and height_qrcode stays 0, which removes the
        // QR band from the bitmap height.
        if (imgFile_qrcode.exists()) {
            bitmap_qrcode = BitmapFactory.decodeFile(path_qrcode);
            // set the dynamic height
            height_qrcode = bitmap_qrcode.getHeight();
        }

        Bitmap bitmap_logo = null;
        // The logo is taken from the logo folder under ROOT_SD if that file exists.
        String path_logo = ROOT_SD + "/Quadetix_logo/logo.jpg";
        int height_logo = 0;
        File imgFile_logo = new File(path_logo);
        if (imgFile_logo.exists()) {
            bitmap_logo = BitmapFactory.decodeFile(path_logo);
            // A logo file that exists but cannot be decoded shows a toast and is replaced with the
            // default logo resource, so a logo bitmap is drawn in every case.
            if (bitmap_logo != null) {
                // set the dynamic height
                height_logo = bitmap_logo.getHeight();
            } else {
                Toast.makeText(DetailInoutActivity.this, "เกิดปัญหากับโลโก้รูป กรุณาอัพโหลดโลโก้ใหม่", Toast.LENGTH_LONG).show();
                bitmap_logo = BitmapFactory.decodeResource(getResources(), R.drawable.logo_default);
                height_logo = bitmap_logo.getHeight();
            }
        } else {
            // With no logo file, the default resource is used and its height sets the logo band.
            bitmap_logo = BitmapFactory.decodeResource(getResources(), R.drawable.logo_default);
            height_logo = bitmap_logo.getHeight();
        }

        // The tail images must be written before they are read back below. Each one is included on
        // the bill only if its file exists; remark, signature and device-name files from earlier
        // runs are removed first.
        create_sign_stamp_img(sign_stamp == null ? "" : sign_stamp);
        // sign_stamp.jpg is not deleted here; create_sign_stamp_img has just rewritten it. The
        // other four files are deleted so each one appears only if its switch is "1" for this
        // bill.
        new File(PATH_QUADETIX_CARPARK + "/" + "bill/remark.jpg").delete();
        new File(PATH_QUADETIX_CARPARK + "/" + "bill/guard_sign.jpg").delete();
        new File(PATH_QUADETIX_CARPARK + "/" + "bill/visitor_sign.jpg").delete();
        new File(PATH_QUADETIX_CARPARK + "/" + "bill/device_name_print.jpg").delete();
        // The remark is printed with a fixed heading line above the configured remark text.
        if ("1".equals(print_remark_onoff)) {
            create_remark_img("หมายเหตุ\n" + print_remark);
        }
        // Each switch must be exactly "1"; null, "0" or any other text leaves its file deleted and
        // its block off the bill.
        if ("1".equals(guard_sign_on_off)) create_guard_sign_img();
        if ("1".equals(visitor_sign_on_off)) create_visitor_sign_img();
        if ("1".equals(device_name_print_on_off)) create_device_name_print_img();

        // Each tail image is decoded only if its file exists. A missing file keeps its height at
        // 0, so it adds nothing to the bitmap height.
        Bitmap bitmap_remark = null;
        int height_remark = 0;
        String path_remark = PATH_QUADETIX_CARPARK + "/" + "bill/remark.jpg";
        File remark = new File(path_remark);
        if (remark.exists()) {
            bitmap_remark = BitmapFactory.decodeFile(path_remark);
            height_remark = bitmap_remark.getHeight();
        }

        Bitmap bitmap_sign = null;
        int height_sign = 0;
        String path_sign = PATH_QUADETIX_CARPARK + "/" + "bill/sign_stamp.jpg";
        File sign = new File(path_sign);
        if (sign.exists()) {
            bitmap_sign = BitmapFactory.decodeFile(path_sign);
            height_sign = bitmap_sign.getHeight();
        }

        Bitmap bitmap_guard_sign = null;
        int height_guard_sign = 0;
        String path_guard_sign = PATH_QUADETIX_CARPARK + "/" + "bill/guard_sign.jpg";
        File guard_sign = new File(path_guard_sign);
        if (guard_sign.exists()) {
            bitmap_guard_sign = BitmapFactory.decodeFile(path_guard_sign);
            height_guard_sign = bitmap_guard_sign.getHeight();
        }

        Bitmap bitmap_visitor_sign = null;
        int height_visitor_sign = 0;
        String path_visitor_sign = PATH_QUADETIX_CARPARK + "/" + "bill/visitor_sign.jpg";
        File visitor_sign = new File(path_visitor_sign);
        if (visitor_sign.exists()) {
            bitmap_visitor_sign = BitmapFactory.decodeFile(path_visitor_sign);
            height_visitor_sign = bitmap_visitor_sign.getHeight();
        }

        Bitmap bitmap_device_name_print = null;
        int height_device_name_print = 0;
        String path_device_name_print = PATH_QUADETIX_CARPARK + "/" + "bill/device_name_print.jpg";
        File device_name_print = new File(path_device_name_print);
        if (device_name_print.exists()) {
            bitmap_device_name_print = BitmapFactory.decodeFile(path_device_name_print);
            height_device_name_print = bitmap_device_name_print.getHeight();
        }

        Log.d(TAG, "SIZE height_logo " + height_logo);
        Log.d(TAG, "SIZE height_qrcode " + height_qrcode);

        // The body paint uses the get_font_bill_24 size with the default left alignment.
        TextPaint myTextPaint_16 = new TextPaint();
        myTextPaint_16.setAntiAlias(true);
        Config config_bill = new Config(this);
        myTextPaint_16.setTextSize(config_bill.get_font_bill_24());
        myTextPaint_16.setColor(Color.BLACK);

        // The header paint is centred, so the x passed to drawText is the midpoint of the header
        // text rather than its left edge.
        TextPaint myTextPaint_56 = new TextPaint();
        myTextPaint_56.setAntiAlias(true);
        myTextPaint_56.setTextSize(config_bill.get_font_bill());
        myTextPaint_56.setColor(Color.BLACK);
        myTextPaint_56.setTextAlign(Paint.Align.CENTER);

        Layout.Alignment alignment_TextView = Layout.Alignment.ALIGN_NORMAL;
        float spacingMultiplier_TextView = 1, spacingAddition_TextView = 0;
        boolean includePadding_TextView = false;
        int width = 410; // Bitmap width

        // With no QR code, a blank line is added before the body text, which pushes the body down
        // by one line.
        if (!imgFile_qrcode.exists()) {
            result_str = " " + "\n" + result_str;
        }
        // The body wraps at width - 40 = 370 px, and its measured height becomes height_placename,
        // the body band used in the size sums.
        StaticLayout myStaticLayout = new StaticLayout(result_str, myTextPaint_16, width - 40, alignment_TextView, spacingMultiplier_TextView, spacingAddition_TextView, includePadding_TextView);
        float height_placename = myStaticLayout.getHeight();
        Log.d(TAG, "SIZE height_placename " + height_placename);

        // i6 is drawn as the bill background, and its config sets the pixel format of the new
        // bitmap.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.i6);
        Bitmap.Config config = bm.getConfig();
        // height_fed stays 0, so every sum and position below that adds it is unchanged by it.
        int height_fed = 0;
        int h; // BitMap Height

        Config config_printer = new Config(this);
        String PrinterBrand = config_printer.getPrinterBrand(this);

        // h is logo + QR + body heights plus 60 px, plus a bottom margin chosen by printer brand:
        // 150, 70 or 20 px for the three brands tested, and 90 px for any other. A 100 px logo,
        // 350 px QR and 300 px body with an unlisted brand give 750 + 60 + 90 = 900.
        if (PrinterBrand.equals("Sunmi_InnerPrinter")) {
            h = (int) (height_logo + height_qrcode + height_placename + height_fed) + 30 + 10 + 20 + 20 + 150;
        } else {
            if (PrinterBrand.equals("Goojprt_MTP-2")) {
                h = (int) (height_logo + height_qrcode + height_placename + height_fed) + 30 + 10 + 20 + 70;
            } else {
                if (PrinterBrand.equals("Goojprt_IposPrinter")) {
                    h = (int) (height_logo + height_qrcode + height_placename + height_fed) + 30 + 10 + 20 + 20;
                } else {
                    h = (int) (height_logo + height_qrcode + height_placename + height_fed) + 30 + 10 + 20 + 90;
                }
            }
        }

        Log.d(TAG, "SIZE h " + h);
        // The tail image heights are added to h; in the example above, a 120 px remark and an 80
        // px sign image make the bitmap 1100 px tall.
        Bitmap newImage = Bitmap.createBitmap(width, h + height_remark + height_sign + height_guard_sign + height_visitor_sign + height_device_name_print, config);

        Canvas c = new Canvas(newImage);
        c.drawBitmap(bm, 0, 0, null);

        // The logo is centred horizontally, moved 5 px left, and drawn 20 px from the top.
        int centreX = (c.getWidth() - bitmap_logo.getWidth()) / 2;
        c.drawBitmap(bitmap_logo, centreX - 5, 20, null);

        // The header is drawn at xPos - 10 with its baseline at height_logo + 50, just below the
        // logo.
        int xPos = (c.getWidth() / 2);
// slip_header
        CRUD_txt crud_txt = new CRUD_txt(DetailInoutActivity.this);
        String read_slip_header = crud_txt.read_slip_header();
        // A stored slip header equal to the text "null" falls back to the place name from
        // preferences.
        if (read_slip_header.equals("null")) {
            c.drawText(place_name, xPos - 10, height_logo + 20 + height_fed + 20 + 10, myTextPaint_56);
        } else {
            c.drawText(read_slip_header, xPos - 10, height_logo + 20 + height_fed + 20 + 10, myTextPaint_56);
        }

        // The QR code is centred, moved 10 px left, and its top is at height_logo + 60, just under
        // the header baseline. With a 100 px logo it starts at y = 160.
        if (imgFile_qrcode.exists()) {
            int centre = ((c.getWidth() - bitmap_qrcode.getWidth()) / 2);
            c.drawBitmap(bitmap_qrcode, centre - 10, height_logo + 20 + height_fed + 20 + 20, null);
        }

        // Tail images start 20 px below the summed logo, QR and body heights. Each one drawn moves
        // this position down by its own height plus 10 px.
        float start_tail_position = height_logo + height_qrcode + height_placename + height_fed + 20;
        // The tail order values "1" to "4" come from CRUD_txt. The four passes below draw slots 1
        // to 4, checking items in the order sign-stamp, remark, visitor sign, guard sign.
        String tail_order_sign_stamp = crudTxt.tail_order_sign_stamp();
        String tail_order_print_remark = crudTxt.tail_order_print_remark();
        String tail_order_visitor_sign = crudTxt.tail_order_visitor_sign();
        String tail_order_guard_sign = crudTxt.tail_order_guard_sign();

        // In each pass only the first item whose order value matches the pass number is chosen. If
        // that item's file is missing, the slot stays empty even if a later item has the same
        // number.
        if (tail_order_sign_stamp.equals("1")) {
            if (sign.exists()) {
                // Tail images are centred and then moved 8 px right.
                int centre = ((c.getWidth() - bitmap_sign.getWidth()) / 2);
                c.drawBitmap(bitmap_sign, centre + 8, start_tail_position, null);
                start_tail_position += height_sign + 10;
            }
        } else if (tail_order_print_remark.equals("1")) {
            if (remark.exists()) {
                int centre = ((c.getWidth() - bitmap_remark.getWidth()) / 2);
                c.drawBitmap(bitmap_remark, centre + 8, start_tail_position, null);
                start_tail_position += height_remark + 10;
            }
        } else if (tail_order_visitor_sign.equals("1")) {
            if (visitor_sign.exists()) {
                int centre = ((c.getWidth() - bitmap_visitor_sign.getWidth()) / 2);
                c.drawBitmap(bitmap_visitor_sign, centre + 8, start_tail_position, null);
                start_tail_position += height_visitor_sign + 10;
            }
        } else if (tail_order_guard_sign.equals("1")) {
            if (guard_sign.exists()) {
                int centre = ((c.getWidth() - bitmap_guard_sign.getWidth()) / 2);
                c.drawBitmap(bitmap_guard_sign, centre + 8, start_tail_position, null);
                start_tail_position += height_guard_sign + 10;
            }
        }

        // Second slot: with remark ordered "1" and sign-stamp "2", the remark is drawn first and
        // the sign image follows it 10 px below.
        if (tail_order_sign_stamp.equals("2")) {
            if (sign.exists()) {
                int centre = ((c.getWidth() - bitmap_sign.getWidth()) / 2);
                c.drawBitmap(bitmap_sign, centre + 8, start_tail_position, null);
                start_tail_position += height_sign + 10;
            }
        } else if (tail_order_print_remark.equals("2")) {
            if (remark.exists()) {
                int centre = ((c.getWidth() - bitmap_remark.getWidth()) / 2);
                c.drawBitmap(bitmap_remark, centre + 8, start_tail_position, null);
                start_tail_position += height_remark + 10;
            }
        } else if (tail_order_visitor_sign.equals("2")) {
            if (visitor_sign.exists()) {
                int centre = ((c.getWidth() - bitmap_visitor_sign.getWidth()) / 2);
                c.drawBitmap(bitmap_visitor_sign, centre + 8, start_tail_position, null);
                start_tail_position += height_visitor_sign + 10;
            }
        } else if (tail_order_guard_sign.equals("2")) {
            if (guard_sign.exists()) {
                int centre = ((c.getWidth() - bitmap_guard_sign.getWidth()) / 2);
                c.drawBitmap(bitmap_guard_sign, centre + 8, start_tail_position, null);
                start_tail_position += height_guard_sign + 10;
            }
        }

        // Third slot, same rule: the first matching item in the fixed check order is drawn if its
        // file exists.
        if (tail_order_sign_stamp.equals("3")) {
            if (sign.exists()) {
                int centre = ((c.getWidth() - bitmap_sign.getWidth()) / 2);
                c.drawBitmap(bitmap_sign, centre + 8, start_tail_position, null);
                start_tail_position += height_sign + 10;
            }
        } else if (tail_order_print_remark.equals("3")) {
            if (remark.exists()) {
                int centre = ((c.getWidth() - bitmap_remark.getWidth()) / 2);
                c.drawBitmap(bitmap_remark, centre + 8, start_tail_position, null);
                start_tail_position += height_remark + 10;
            }
        } else if (tail_order_visitor_sign.equals("3")) {
            if (visitor_sign.exists()) {
                int centre = ((c.getWidth() - bitmap_visitor_sign.getWidth()) / 2);
                c.drawBitmap(bitmap_visitor_sign, centre + 8, start_tail_position, null);
                start_tail_position += height_visitor_sign + 10;
            }
        } else if (tail_order_guard_sign.equals("3")) {
            if (guard_sign.exists()) {
                int centre = ((c.getWidth() - bitmap_guard_sign.getWidth()) / 2);
                c.drawBitmap(bitmap_guard_sign, centre + 8, start_tail_position, null);
                start_tail_position += height_guard_sign + 10;
            }
        }

        // Fourth slot. An item with an order value outside 1–4 is never drawn, even if its image
        // file exists.
        if (tail_order_sign_stamp.equals("4")) {
            if (sign.exists()) {
                int centre = ((c.getWidth() - bitmap_sign.getWidth()) / 2);
                c.drawBitmap(bitmap_sign, centre + 8, start_tail_position, null);
                start_tail_position += height_sign + 10;
            }
        } else if (tail_order_print_remark.equals("4")) {
            if (remark.exists()) {
                int centre = ((c.getWidth() - bitmap_remark.getWidth()) / 2);
                c.drawBitmap(bitmap_remark, centre + 8, start_tail_position, null);
                start_tail_position += height_remark + 10;
            }
        } else if (tail_order_visitor_sign.equals("4")) {
            if (visitor_sign.exists()) {
                int centre = ((c.getWidth() - bitmap_visitor_sign.getWidth()) / 2);
                c.drawBitmap(bitmap_visitor_sign, centre + 8, start_tail_position, null);
                start_tail_position += height_visitor_sign + 10;
            }
        } else if (tail_order_guard_sign.equals("4")) {
            if (guard_sign.exists()) {
                int centre = ((c.getWidth() - bitmap_guard_sign.getWidth()) / 2);
                c.drawBitmap(bitmap_guard_sign, centre + 8, start_tail_position, null);
                start_tail_position += height_guard_sign + 10;
            }
        }

        // The device-name block is drawn last, at the current tail position, whatever the tail
        // order says.
        if (device_name_print.exists()) {
            int centre = ((c.getWidth() - bitmap_device_name_print.getWidth()) / 2);
            c.drawBitmap(bitmap_device_name_print, centre + 8, start_tail_position, null);
            float postion = start_tail_position + height_guard_sign + 10;
        }

        // The translate must come after every absolutely placed draw, because it shifts everything
        // drawn later. With height_fed at 0 the body origin is x = 20 and y = height_logo +
        // height_qrcode + 40, so a 100 px logo and 350 px QR put the body at y = 490.
        c.translate(20, height_logo + 20 + height_fed - 20 + height_qrcode + 20 + 20);

        int postition = height_logo + 20 + height_fed - 20 + height_qrcode + 20 + 20;
        Log.d(TAG, "SIZE postition " + postition);

        // The body is drawn last, through the translated canvas; 20 px left offset plus the 370 px
        // wrap leaves a 20 px right margin on the 410 px bitmap.
        myStaticLayout.draw(c);

        // The bill is saved as iod_id.jpg in the bill folder, so printing the same record again
        // overwrites its earlier bill.
        File f = new File(PATH_QUADETIX_CARPARK + "/" + "bill", iod_id + ".jpg");
        try {
            f.createNewFile();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            newImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();

            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();

            // After writing, the file's existence is checked again; if it is missing, a blocking
            // error dialog is shown and no printer screen is opened.
            if (!f.exists() || !f.isFile()) {
                SweetAlertDialog pDialog = new SweetAlertDialog(DetailInoutActivity.this, SweetAlertDialog.ERROR_TYPE);

                pDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่พบบิล\nโปรดยกเลิก")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                pDialog.dismiss();
                            }
                        })
                        .setCancelable(false);
                pDialog.show();

            } else {
                String process = prefs.getString("process", "");
                String print = prefs.getString("print", "");
                String printer_mac = prefs.getString("printer_mac", "");

                // This marker is written with commit() before the printer screen starts, and
                // onCreate removes it when this screen is opened again.
                editor.putString("page_detail_inout", "page_detail_inout");
                editor.commit();

                // A non-empty printer_mac opens a printer activity chosen by brand. Two brand
                // strings share one activity class, and a brand that matches no branch uses the
                // same class as one of the named brands.
                if (!printer_mac.equals("")) {
                    Intent intent = null;

                    if (PrinterBrand.equals("Goojprt_IposPrinter")) {
                        intent = new Intent(DetailInoutActivity.this, DetailInout_GooJprt_IposPrinter.class);
                    } else if (PrinterBrand.equals("Goojprt_MTP-2")) {
                        intent = new Intent(DetailInoutActivity.this, DetailInout_GooJprt_MTP2.class);
                    } else if (PrinterBrand.equals("Sunmi_InnerPrinter")) {
                        intent = new Intent(DetailInoutActivity.this, DetailInout_Sunmi.class);
                    } else if (PrinterBrand.equals("Imin_InnerPrinter")) {
                        intent = new Intent(DetailInoutActivity.this, DetailInout_Imin.class);
                    } else if (PrinterBrand.equals("Sunmi_CloudPrint_0051")) {
                        intent = new Intent(DetailInoutActivity.this, DetailInout_Sunmi_Cloud.class);
                    } else if (PrinterBrand.equals("Xprinter_Printer001")) {
                        intent = new Intent(DetailInoutActivity.this, DetailInout_GooJprt_MTP2.class);
                    } else if (PrinterBrand.equals("Xprinter_USB-Printer001")) {
                        intent = new Intent(DetailInoutActivity.this, DetailInout_Xprinter_USB_Printer001.class);
                    } else {
                        intent = new Intent(DetailInoutActivity.this, DetailInout_Sunmi.class);
                    }
                    // The intent carries no extras; the data this method prepares for printing is
                    // the saved bill file and the preference values written above.
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                } else {
                    // With no printer_mac stored, a toast is shown and the printer setup screen
                    // opens instead of printing.
                    Toast.makeText(DetailInoutActivity.this, "ยังไม่ได้ติดตั้งบลูทูธพิมพ์", Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(DetailInoutActivity.this, PrinterBTActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }

        } catch (IOException e) {
            SweetAlertDialog pDialog = new SweetAlertDialog(DetailInoutActivity.this, SweetAlertDialog.ERROR_TYPE);

            pDialog.setTitleText("ข้อผิดพลาด")
                    .setContentText(e + "\n" + "โปรดยกเลิก")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            pDialog.dismiss();
                        }
                    })
                    .setCancelable(false);
            pDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(DetailInoutActivity.this, ListInOutActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

}
