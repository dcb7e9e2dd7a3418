/*
 * Opens one image full screen: callers build the start intent with newIntent, which stores the URL
 * as an extra, then onCreate reads it back, has Glide load it into the layout's image view and
 * wires the close button to end the activity.
 */
package com.dalrador.androidnative.core.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalrador.androidnative.core.R;

/**
 * Shows one image full screen, loaded from the URL it is started with.
 */
public class ImageDetailActivity extends BaseDalradorActivity {

    private static final String KEY_IMAGE_URL = "image_url";

    /**
     * Builds the start intent with the URL under the key that onCreate reads back.
     */
    public static Intent newIntent(Context context, String imageUrl) {
        Intent intent = new Intent(context, ImageDetailActivity.class);
        intent.putExtra(KEY_IMAGE_URL, imageUrl);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail);

        ImageView imageView = findViewById(R.id.image_detail_image_view);
        String imageUrl = getIntent().getStringExtra(KEY_IMAGE_URL);
        // With no URL extra nothing is loaded and the image view stays empty.
        if (imageUrl != null) {
            Glide.with(this).load(imageUrl).into(imageView);
        }

        findViewById(R.id.image_detail_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
