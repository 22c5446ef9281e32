/*
 * Screen for editing one place record: it reads the place id from default shared preferences,
 * fetches the place's name, address, logo link and enable flag from the server, and fills the form
 * with them. The user can pick a new logo image, which is scaled down to at most 250 pixels wide
 * and shown in the image view. Saving reads the bitmap back from that view, encodes it as Base64
 * JPEG and posts it with the form fields as one JSON string. The switch state travels inverted: a
 * true enable_disable value unchecks it, and an unchecked switch is sent as "1". Shared
 * preferences carry place_id, user_id, place_name and a page marker between this screen and
 * others; the page marker decides where to go after a successful save.
 */
package com.quadetix.genone.pame.menu5_place;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.ApiInterface;
import com.quadetix.genone.pame.CRUD_txt;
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

public class PlaceEditActivity extends AppCompatActivity {
    RelativeLayout btn_save;
    Button btn_user_staff;
    private String place_id;
    /**
     * Request code for the image chooser; onActivityResult only handles results that carry this
     * same value.
     */
    private int PICK_IMAGE_REQUEST = 1;
    private Button buttonChoose;
    private Button buttonUpload;
    private ImageView imageView;
    EditText input_place_name, input_address;
    SwitchCompat sw1;
    RelativeLayout btn_confirm;

    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Uri and full-size bitmap of the last picked image. Only the resized copy placed in imageView
     * is uploaded, because save reads the bitmap from the view.
     */
    private Uri filePath;
    private Bitmap bitmap;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int STORAGE_PERMISSION_CODE = 123;
    String TAG = "PlaceEditActivity";
    CardView card_img;
    private String user_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_edit);
        // get_layout decides the locked orientation: 1 forces landscape, 0 forces portrait, and
        // any other value leaves the orientation as the system sets it.
        Resolution r=new Resolution();
        r.getWidth();
        r.getHeight();
        int l= r.get_layout(this);
        if(l==1){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else if(l==0){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        ImageView img_navigate_before=(ImageView) findViewById(R.id.img_navigate_before);
        img_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView text_navigate_before=(TextView) findViewById(R.id.text_navigate_before);
        text_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        imageView = findViewById(R.id.imageView);
        buttonChoose = findViewById(R.id.buttonChoose);
        input_place_name=findViewById(R.id.input_place_name);
        input_address=findViewById(R.id.input_address);
        card_img=(CardView) findViewById(R.id.card_img);
        sw1=(SwitchCompat) findViewById(R.id.switch1);

        btn_user_staff=(Button) findViewById(R.id.btn_user_staff);

        // Each row of states pairs with the colour at the same index. The first row matches any
        // state that is not checked and gets white; the second matches checked and gets green.
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_checked }, // unchecked
                new int[] {  android.R.attr.state_checked }  // checked
        };

        int[] colors = new int[] {
                Color.WHITE,
                Color.GREEN
        };

        Drawable thumbDrawable = sw1.getThumbDrawable();
        // Wrapping lets setTintList apply on older API levels too; the wrapped drawable must then
        // be set back on the switch for the tint to show.
        thumbDrawable = DrawableCompat.wrap(thumbDrawable);
        DrawableCompat.setTintList(thumbDrawable,new ColorStateList( states, colors));
        sw1.setThumbDrawable(thumbDrawable);

        btn_save=(RelativeLayout) findViewById(R.id.btn_save);

        // prefs must be ready before load_place runs, because load_place reads user_id from it.
        // The place id read here is kept in the field and is also sent back by upload_logo.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        place_id=prefs.getString("place_id","");
        load_place(place_id);

        buttonChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFileChooser();
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both text fields must be non-empty; otherwise an error dialog is shown and
                // nothing is sent.
                if(!input_place_name.getText().toString().equals("") && !input_address.getText().toString().equals("")){
                    try{
                        // The upload source is whatever imageView currently shows: either the logo
                        // loaded by Picasso or the resized picked image. If the drawable is
                        // missing or not a BitmapDrawable, the cast or call throws. The catch then
                        // uploads with a null bitmap, so the request carries no image field.
                        Bitmap oldBitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                        String check;
                        if(sw1.isChecked()){
                            check=sw1.getTextOn().toString();
                        }else{
                            check=sw1.getTextOff().toString();
                        }
                        upload_logo(oldBitmap);
                    }catch (Exception e){
                        upload_logo(null);
                    }
                }else{
                    SweetAlertDialog pDialog = new SweetAlertDialog(PlaceEditActivity.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("กรุณากรอกข้อมูลให้ครบ")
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
        });

        btn_user_staff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the staff list on top of this screen; this activity is not finished, so
                // back returns here.
                Intent intent = new Intent(PlaceEditActivity.this, Staff_Table.class);
                PlaceEditActivity.this.startActivity(intent);
                PlaceEditActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Runs CRUD_txt.download_logo each time the activity is destroyed, before the superclass
        // teardown.
        CRUD_txt crud= new CRUD_txt(this);
        crud.download_logo();
        super.onDestroy();
    }

    /**
     * Fills the form from the server. Any response that is not 2xx shows the server error code.
     */
    private void load_place(String place_id){
        // A non-cancelable progress dialog blocks the form until the request ends. Both onResponse
        // and onFailure dismiss it.
        final SweetAlertDialog pDialog= new SweetAlertDialog(PlaceEditActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("โหลดข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager= new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);

        String tokenKey="";
        String user_id=prefs.getString("user_id","");
        // The call is enqueued, so the callbacks run later on the main thread. The form stays
        // empty until then.
        Call<String> call= api.load_place(place_id,tokenKey,user_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if(response.body() != null){
                        try{
                            // jsonObject.get throws JSONException when a key is missing. In that
                            // case the error dialog shows the exception text, and any fields
                            // already set keep their new values.
                            JSONObject jsonObject = new JSONObject(response.body());
                            input_place_name.setText(""+ jsonObject.get("place_name"));
                            input_address.setText(""+ jsonObject.get("place_address"));
                            String link = ""+ jsonObject.get("link");
                            // Both caches are skipped, so the image is always fetched fresh from
                            // the link. The card holding the image is shown only when that load
                            // succeeds and is hidden on error.
                            Picasso.get().load(link).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(imageView, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    card_img.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onError(Exception e) {
                                    card_img.setVisibility(View.GONE);
                                }
                            });
                            // Boolean.parseBoolean yields true only for the text "true" in any
                            // letter case, which unchecks the switch. Any other value, such as
                            // "false" or a number, leaves the switch checked.
                            boolean a= Boolean.parseBoolean(""+jsonObject.get("enable_disable"));
                            if(a){
                                sw1.setChecked(false);
                            }else{
                                sw1.setChecked(true);
                            }
                        } catch (JSONException e) {
                            SweetAlertDialog pDialog = new SweetAlertDialog(PlaceEditActivity.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(""+e)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            pDialog.dismiss();
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();
                        }
                    }else{
                        SweetAlertDialog pDialog = new SweetAlertDialog(PlaceEditActivity.this, SweetAlertDialog.ERROR_TYPE);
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
                }else{
                    // Non-2xx replies only show this dialog; the form stays empty and editable.
                    new SweetAlertDialog(PlaceEditActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                new SweetAlertDialog(PlaceEditActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog.dismiss();
            }
        });
    }

    /**
     * Returns the input unchanged when its width is already within imageMaxSize. Otherwise the
     * non-filter path scales both sides by the same ratio. Example: 1000x600 with max 250 gives
     * newHeight 600*250/1000 = 150 and scale factors 0.25 and 0.25, so the result is 250x150.
     * Integer division truncates the height, so 1000x601 also gives 150.
     */
    public static Bitmap resizeImage(Bitmap bm, int imageMaxSize, boolean filter) {
        Bitmap BitmapOrg = bm;
        int width = BitmapOrg.getWidth();
        int height = BitmapOrg.getHeight();
        if (width <= imageMaxSize) {
            return bm;
        }

        Bitmap resizedBitmap;
        if (!filter) {
            // ระบบปรับขนาดออโต้
            int newWidth = imageMaxSize;
            int newHeight = (height * imageMaxSize) / width;

            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;
            // CREATE A MATRIX FOR THE MANIPULATION
            Matrix matrix = new Matrix();
            // RESIZE THE BIT MAP
            matrix.postScale(scaleWidth, scaleHeight);

            resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, width, height, matrix, true);
        } else {
            // Crop to the maximum width, keeping the full height
            resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, imageMaxSize, height);
        }
        return resizedBitmap;
    }

    private void upload_logo(Bitmap bitmap) {
        String encodedImage;
        if(bitmap != null){
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // JPEG at quality 100, then Base64 with NO_WRAP, so the string has no line breaks and
            // fits as a single JSON string value.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte[] imageBytes = byteArrayOutputStream.toByteArray();
            encodedImage = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
        }else{
            encodedImage=null;
        }

        JSONObject jsonObject = new JSONObject();
        String check=null;
        try {
            Calendar cal = Calendar.getInstance();
            long ms = cal.getTimeInMillis();
            String time_create = String.valueOf(ms);
            // The image key is added only when a bitmap was given. A null bitmap sends only the
            // text fields and the flag.
            if(bitmap != null) {
                jsonObject.put("image", encodedImage);
            }
            jsonObject.put("place_id",place_id);
            jsonObject.put("place_name",input_place_name.getText().toString());
            jsonObject.put("place_address",input_address.getText().toString());
            // Checked maps to "0" and unchecked to "1". This mirrors load_place, where a true
            // enable_disable unchecks the switch.
            if (sw1.isChecked()){
                check="0";
            }else{
                check="1";
            }
            String check_text=sw1.getTextOff().toString();
            jsonObject.put("enable_disable",check);
        } catch (JSONException e) {

        }
        final SweetAlertDialog Dialog= new SweetAlertDialog(PlaceEditActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        Dialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        Dialog.setTitleText("กำลังประมวลผล...");
        Dialog.setCancelable(false);
        Dialog.show();
        RetrofitManager retrofitManager= new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.upload_logo(jsonObject.toString());
        // The anonymous callback can only read effectively final locals, so the chosen flag is
        // copied here for use after the save.
        String finalCheck = check;
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Dialog.dismiss();
                if (response.isSuccessful()) {
                    if(response.body() != null){
                        try{
                            String s_json=response.body();
                            final JSONObject jsonObject = new JSONObject(s_json);
                            Log.d("PAME3333344",""+jsonObject);
                            // The success test compares the value with the String "1". A success
                            // value that arrives as a JSON number is not equal to it, so it takes
                            // the error branch.
                            if(jsonObject.get("success").equals("1")){
                                Log.d("PAME3333344","success 1");
                                Log.d("PAME3333344",response.body());
                                String place_name = input_place_name.getText().toString();
                                // The new name is written with commit, which saves synchronously,
                                // so screens opened next read the updated place_name.
                                editor = prefs.edit();
                                editor.putString("place_name",place_name);
                                editor.commit();

                                SweetAlertDialog pDialog = new SweetAlertDialog(PlaceEditActivity.this, SweetAlertDialog.SUCCESS_TYPE);
                                pDialog.setTitleText("การบันทึก")
                                        .setContentText(""+ jsonObject.get("text"))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                                // When the place was saved with the switch unchecked
                                                // ("1"), the stored place_id is removed from
                                                // preferences.
                                                if(finalCheck.equals("1")){
                                                    editor.remove("place_id").commit();
                                                }
                                                String check_page=prefs.getString("page","");
                                                // A page marker of "form_logo" means this screen was
                                                // opened from that flow; the marker is cleared and
                                                // the user goes back. Any other value opens
                                                // DetailUserActivity with CLEAR_TOP, which drops
                                                // activities above an existing instance, and then
                                                // finishes this one.
                                                if(check_page.equals("form_logo")){
                                                    editor.remove("page").commit();
                                                    onBackPressed();
                                                }else {
                                                    Intent intent = new Intent(PlaceEditActivity.this, DetailUserActivity.class);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(intent);
                                                    PlaceEditActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                                    finish();
                                                }
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }else{
                                Log.d("PAME3333344","success 0");
                                SweetAlertDialog pDialog = new SweetAlertDialog(PlaceEditActivity.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(""+ jsonObject.get("text"))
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
                            Log.d("PAME3333344","err");
                            new SweetAlertDialog(PlaceEditActivity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("ข้อผิดพลาด")
                                    .setContentText(""+err)
                                    .show();
                            Dialog.dismiss();
                        }
                    }else{
                        Log.d("PAME3333344","else2");
                        new SweetAlertDialog(PlaceEditActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .show();
                        Dialog.dismiss();
                    }
                }else{
                    // A non-2xx reply only writes a log line; the progress dialog was already
                    // dismissed above, so the form stays open for another try.
                    Log.d("PAME3333344","else3");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d("PAME3333344","onFailure");
                new SweetAlertDialog(PlaceEditActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                Dialog.dismiss();
            }
        });
    }

    /**
     * Lets the user pick any image type through a system chooser. The result comes back to
     * onActivityResult under PICK_IMAGE_REQUEST.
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
        // Ignores other request codes, cancelled picks and results that carry no Uri.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            filePath = data.getData();
            try {
                // The card is made visible before decoding. An IOException hides it again; a null
                // bitmap shows an error dialog but leaves the card visible.
                card_img.setVisibility(View.VISIBLE);
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                if(bitmap == null){
                    new SweetAlertDialog(PlaceEditActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("ไฟล์รูปไม่สามารถใช้ได้")
                            .show();
                }else{
                    // Only the displayed copy is scaled, to at most 250 pixels wide. For example,
                    // a 1000x800 photo shows as 250x200, and that smaller bitmap is what a later
                    // save uploads.
                    Bitmap resizeImage = resizeImage(bitmap, 250, false);
                    imageView.setImageBitmap(resizeImage);
                }
            } catch (IOException e) {
                card_img.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }
    }

    private void requestStoragePermission() {
        // Returns at once when read access is already granted. Otherwise the system prompt is
        // shown, and its result arrives in onRequestPermissionsResult with
        // STORAGE_PERMISSION_CODE.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            return;
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)){
        }
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        if (requestCode == STORAGE_PERMISSION_CODE) {
            // Only the first result is checked, since one permission was requested. An empty
            // result array, which the system returns when the prompt is interrupted, counts as
            // denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission granted now you can read the storage", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }
    }
}
