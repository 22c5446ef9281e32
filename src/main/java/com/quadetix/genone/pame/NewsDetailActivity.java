package com.quadetix.genone.pame;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

/**
 * One news item opened from NewsFragment. The extras news_image_detail (image URL),
 * news_headline and news_detail are shown as they are.
 */
public class NewsDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        Resolution r = new Resolution();
        int layout = r.get_layout(this);
        if (layout == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (layout == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };
        findViewById(R.id.img_navigate_before).setOnClickListener(back);
        findViewById(R.id.text_navigate_before).setOnClickListener(back);

        ImageView image_detail = findViewById(R.id.image_detail);
        TextView text_headline = findViewById(R.id.text_headline);
        TextView text_detail = findViewById(R.id.text_detail);

        text_headline.setText(getIntent().getStringExtra("news_headline"));
        text_detail.setText(getIntent().getStringExtra("news_detail"));
        // NewsFragment sends "null" when the item has no image; Picasso refuses an empty path.
        String link = getIntent().getStringExtra("news_image_detail");
        if (link != null && !link.equals("") && !link.equals("null")) {
            Picasso.get().load(link).placeholder(R.drawable.image_placeholder).into(image_detail);
        } else {
            image_detail.setVisibility(View.GONE);
        }
    }
}
