/*
 * Shows a single image full screen, either a remote image loaded with Picasso or a local file
 * decoded to a bitmap. The caller chooses between them through the "card" and "path" intent
 * extras, and the back controls close the screen.
 */
package com.quadetix.genone.pame;

import android.content.Intent;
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

public class PhotoZoom extends AppCompatActivity {

    String TAG = "PhotoZoom";

    ImageView image_card;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_zoom);

        //--------- MENU_BAR --------------------------------------------------------------------//
        final ImageView imgNavigateBefore = (ImageView) findViewById(R.id.img_navigate_before);
        imgNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                onBackPressed();
            }
        });

        final TextView textNavigateBefore = (TextView) findViewById(R.id.text_navigate_before);
        textNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                onBackPressed();
            }
        });

        image_card = (ImageView)findViewById(R.id.image_card);

        final Intent intent = getIntent();

        // card is the image address used when path is empty; path is a local file path.
        String card       = intent.getStringExtra("card");
        String path       = intent.getStringExtra("path");

        // The "path" extra must be present; an empty string selects the remote "card" image.
        if(path.equals("")) {
            // Both caches are bypassed, so the image is fetched again each time. The callbacks are
            // empty, so a failed load just leaves the view blank.
            Picasso.get()
                    .load(card)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(image_card, new Callback() {
                        @Override
                        public void onSuccess() {
                        }
                        @Override
                        public void onError(Exception e) {

                        }
                    });
        }else{

            File file_image = new File(path);

            // A missing file leaves the image view empty, with no message.
            if(file_image.exists()){

                Bitmap bitmap1 = BitmapFactory.decodeFile(path);
                image_card.setImageBitmap(bitmap1);

            }

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

}
