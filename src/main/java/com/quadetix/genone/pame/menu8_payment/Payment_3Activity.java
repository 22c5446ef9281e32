/*
 * Shows the pending payment record for the place id kept in the default shared preferences, and
 * lets the user upload a bill image for it. onCreate sets the orientation, binds the views with
 * the image area and the detail card hidden, and calls check_payment. The server's reply either
 * fills the card and stores pay_id, or sends the user to Payment_1Activity. The update button
 * opens an image chooser, and onActivityResult decodes the chosen image and passes it with pay_id
 * to update_bill_payment. Both requests run asynchronously through Retrofit and report their
 * results in SweetAlert dialogs.
 */
package com.quadetix.genone.pame.menu8_payment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.ApiInterface;
import com.quadetix.genone.pame.DetailUserActivity;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;
import com.quadetix.genone.pame.RetrofitManager;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class Payment_3Activity extends AppCompatActivity {
    String TAG = "Payment_3Activity";
    ImageView imageView;
    LinearLayout layout_image;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    private String place_id;
    /**
     * Id of the payment record on screen. Only check_payment sets it, and only when is_found is
     * "1". An upload chosen before that reply arrives sends null, and Android's JSONObject.put
     * then leaves the pay_id key out.
     */
    String pay_id;
    TextView text_place_name, text_point, text_amount, text_status;
    private static final int STORAGE_PERMISSION_CODE = 123;
    /**
     * Content Uri of the image last picked in the chooser, set in onActivityResult before the
     * image is decoded.
     */
    private Uri filePath;
    private Bitmap bitmap;
    /**
     * Request code that links the chooser started in showFileChooser to the check in
     * onActivityResult.
     */
    private int PICK_IMAGE_REQUEST = 1;
    CardView card_detail;
    Button btn_update_bill;
    RelativeLayout page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_3);
        //Get screen size
        Resolution r = new Resolution();
        r.getWidth();
        r.getHeight();
        // get_layout picks the orientation: 1 forces landscape, 0 forces portrait, and any other
        // value leaves the system default in place.
        int layout = r.get_layout(this);
        if (layout == 1) {
            //Force landscape orientation
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        } else if (layout == 0) {
            //Force portrait orientation
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }
        layout_image = (LinearLayout) findViewById(R.id.layout_image);
        card_detail = (CardView) findViewById(R.id.card_detail);
        text_place_name = (TextView) findViewById(R.id.text_place_name);
        text_point = (TextView) findViewById(R.id.text_point);
        text_amount = (TextView) findViewById(R.id.text_amount);
        text_status = (TextView) findViewById(R.id.text_status);
        imageView = (ImageView) findViewById(R.id.imageView);
        btn_update_bill = (Button) findViewById(R.id.btn_update_bill);
        page = (RelativeLayout) findViewById(R.id.page);
        // Both stay hidden until check_payment finds a record. The card is then shown at once,
        // while the image area waits until Picasso has loaded the picture.
        layout_image.setVisibility(View.GONE);
        card_detail.setVisibility(View.GONE);
        ImageView img_back = (ImageView) findViewById(R.id.img_navigate_before);
        // The back icon and the back text do the same thing. They start DetailUserActivity with
        // CLEAR_TOP, which brings an existing instance forward and closes the activities above it,
        // then play the slide animation and finish this screen.
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Payment_3Activity.this, DetailUserActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                Payment_3Activity.this.finish();
            }
        });
        TextView txt_back = (TextView) findViewById(R.id.text_navigate_before);
        txt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Payment_3Activity.this, DetailUserActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                Payment_3Activity.this.finish();
            }
        });
        // initial
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        //get data
        place_id = prefs.getString("place_id", "");
        // The request is asynchronous, so onCreate returns before pay_id or any card text is set.
        check_payment(place_id);
        btn_update_bill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFileChooser();
            }
        });

    }

    /**
     * Sends ACTION_GET_CONTENT for any image type through the system chooser. The picked item
     * comes back to onActivityResult under PICK_IMAGE_REQUEST.
     */
    private void showFileChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result from this chooser that the user accepted and that carries a Uri goes on to
        // the upload. A cancelled or empty result does nothing.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            filePath = data.getData();
            try {
                // Reads the full-size image into memory. On an IOException an error dialog is
                // shown and no upload happens.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                update_bill_payment(bitmap, pay_id);
            } catch (IOException e) {
                e.printStackTrace();
                new SweetAlertDialog(Payment_3Activity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("" + e)
                        .show();
            }
        }
    }

    /**
     * Compresses the bitmap to JPEG at quality 100, encodes it as Base64, and posts it as JSON
     * with pay_id and the place_id field. A progress dialog that cannot be cancelled covers the
     * screen until a callback dismisses it.
     */
    private void update_bill_payment(final Bitmap bitmap, final String pay_id) {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        // NO_WRAP keeps the whole encoded image on one line. Base64.DEFAULT would insert a line
        // break every 76 characters.
        String image = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP);
        // The body holds three keys: image, pay_id and place_id. For example,
        // {"image":"...","pay_id":"7","place_id":"12"}.
        JSONObject jsonObject = new JSONObject();
        try {
            String.valueOf(Calendar.getInstance().getTimeInMillis());
            jsonObject.put("image", image);
            jsonObject.put("pay_id", pay_id);
            jsonObject.put("place_id", place_id);
        } catch (JSONException e) {

        }
        final SweetAlertDialog Dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        Dialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        Dialog.setTitleText("กำลังอัพโหลดรูป...");
        Dialog.setCancelable(false);
        Dialog.show();
        final RetrofitManager retrofitManager = new RetrofitManager(Payment_3Activity.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        // The whole JSON object is serialized to one string and passed as the only argument of the
        // call.
        Call<String> call = api.update_bill_payment(jsonObject.toString());
        // Retrofit on Android delivers these callbacks on the main thread, so they can update
        // views and dialogs directly.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Dialog.dismiss();
                // A non-2xx response closes the progress dialog and shows its status code.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());

                            // get returns the raw JSON value, so equals("1") holds only when
                            // success is the string "1". A numeric 1 comes back as an Integer and
                            // goes to the error branch, and a missing key throws JSONException,
                            // which is caught below. The text field is shown in the dialog either
                            // way.
                            if (jsonObject.get("success").equals("1")) {
                                final SweetAlertDialog pDialog = new SweetAlertDialog(Payment_3Activity.this, SweetAlertDialog.SUCCESS_TYPE);
                                pDialog.setTitleText("การบันทึก")
                                        .setContentText("" + jsonObject.get("text"))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();

                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                                //successful
                                imageView.setImageBitmap(bitmap);
                            } else {
                                SweetAlertDialog pDialog = new SweetAlertDialog(Payment_3Activity.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText("" + jsonObject.get("text"))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();

                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }

                        } catch (JSONException err) {
                            // Reached when the body is not valid JSON or lacks the success or text
                            // key. The exception text itself is shown to the user.
                            new SweetAlertDialog(Payment_3Activity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("ข้อผิดพลาด")
                                    .setContentText("" + err)
                                    .show();
                            Dialog.dismiss();
                        }
                    } else {
                        // A 2xx reply with no body counts as a failure here.
                        new SweetAlertDialog(Payment_3Activity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .show();
                        Dialog.dismiss();
                    }
                } else {
                    new SweetAlertDialog(Payment_3Activity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Retrofit calls onFailure for network errors or when building the request or
                // reading the reply throws. No status code exists in that case.
                new SweetAlertDialog(Payment_3Activity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                Dialog.dismiss();
            }
        });
    }

    /**
     * Loads the payment state for a place id behind a progress dialog that cannot be cancelled.
     * When is_found is the string "1", it fills the card, stores pay_id and loads the bill image.
     * Any other value of is_found, including a numeric 1, sends the user to Payment_1Activity. A
     * missing key or an unparsable body ends in an error dialog instead.
     */
    private void check_payment(String place_id) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(Payment_3Activity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("โหลดข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();
        final RetrofitManager retrofitManager = new RetrofitManager(Payment_3Activity.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        // place_id is passed as is. When nothing was stored it is the empty string from onCreate.
        Call<String> call = api.check_payment(place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // Example: {"is_found":"1","pay_id":7,"point":50,"amount":100,...}
                            // gives pay_id "7", since "" + turns any JSON value, numbers included,
                            // into text. The card then reads 50 point and 100 baht, with a fixed
                            // pending status.
                            if (jsonObject.get("is_found").equals("1")) {
                                page.setVisibility(View.VISIBLE);
                                card_detail.setVisibility(View.VISIBLE);
                                pay_id = "" + jsonObject.get("pay_id");
                                text_place_name.setText("" + jsonObject.get("place_name"));
                                text_point.setText("จำนวน : "+jsonObject.get("point") + " point");
                                text_amount.setText("ยอดเงิน : "+jsonObject.get("amount") + " บาท");
                                text_status.setText("สถานะ : รอการอนุมัติ");
                                String link = "" + jsonObject.get("link");
                                // NO_CACHE on both the memory and network policies skips Picasso's
                                // memory cache and the disk cache, so each visit downloads the
                                // image at link again.
                                Picasso.get().load(link)
                                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                                        .networkPolicy(NetworkPolicy.NO_CACHE)
                                        .into(imageView, new com.squareup.picasso.Callback() {
                                            @Override
                                            public void onSuccess() {
                                                //show the image once it has loaded
                                                layout_image.setVisibility(View.VISIBLE);
                                            }

                                            @Override
                                            public void onError(Exception e) {
                                                // loading errors are ignored
                                            }

                                        });

                            } else {
                                // No pending record: open Payment_1Activity with CLEAR_TOP and the
                                // same slide animation, then finish this screen so back does not
                                // return here.
                                Intent i = new Intent(Payment_3Activity.this, Payment_1Activity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                Payment_3Activity.this.finish();
                            }
                        } catch (JSONException e) {
                            // Covers a body that is not JSON and a missing key such as is_found.
                            // This dialog shadows the progress dialog of the same name, which is
                            // already dismissed above.
                            SweetAlertDialog pDialog = new SweetAlertDialog(Payment_3Activity.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText("" + e)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            pDialog.dismiss();

                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();
                        }
                    } else {
                        // A 2xx reply with no body ends on a dialog that cannot be cancelled and
                        // closes only through its confirm button.
                        SweetAlertDialog pDialog = new SweetAlertDialog(Payment_3Activity.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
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
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Connection or conversion failure. The progress dialog is dismissed after the
                // error dialog is shown, and the screen stays with the card still hidden.
                new SweetAlertDialog(Payment_3Activity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog.dismiss();
            }
        });


    }


}
