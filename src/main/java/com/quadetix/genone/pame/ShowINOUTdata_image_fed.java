/*
 * Shows a single image full screen, taken either from a URL in the "card" extra or from a local
 * file named by the "path" extra; an empty path selects the URL. Both back controls end the screen
 * through onBackPressed.
 */
package com.quadetix.genone.pame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;

public class ShowINOUTdata_image_fed extends AppCompatActivity {
    String TAG = "ShowINOUTdata_image_fed";
    ImageView image_card;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_inoutdata_image_fed);

        ImageView imgNavigateBefore =  (ImageView) findViewById(R.id.img_navigate_before);
        imgNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView textNavigateBefore =  (TextView) findViewById(R.id.text_navigate_before);
        textNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        image_card = ( ImageView)findViewById(R.id.image_card);

        // The "path" extra must always be supplied: getStringExtra returns null for a missing
        // extra, and path.equals then throws.
        final String card = getIntent().getStringExtra("card");
        String path = getIntent().getStringExtra("path");

        if(path.equals("")){
            // Both cache policies are set to NO_CACHE, so the image is fetched from the network on
            // every visit instead of being reused. The empty callback leaves the view blank if
            // loading fails.
            Picasso.get()
                    .load(card)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into( image_card ,  new Callback() {
                        @Override
                        public void onSuccess() {
                        }
                        @Override
                        public void onError(Exception e) {

                        }
                    });
        }else {
            File file_image = new File(path);
            // A missing file leaves the view empty; decodeFile reads the file at full size and
            // returns null if it cannot decode it.
            if(file_image.exists()){
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                image_card.setImageBitmap(bitmap);
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }
}
