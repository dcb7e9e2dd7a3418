/*
 * Runs a fixed pipeline in onCreate: decode the "uri" extra with downsampling, crop the centre to
 * the "aspect_ratio" extra (default 1.0), and show the result. The Done menu item then saves
 * mCroppedBitmap and finishes. A missing or unreadable image, or a ratio of zero or less, cancels
 * at once with a toast. The cropped bitmap is the only state kept between creation and Done.
 */
package com.dalrador.androidnative.base.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Crops an image to a width/height ratio (1.0 for avatars, 2.5 for cover photos): the largest
 * centred area of that ratio is kept and previewed. Done writes it as a JPEG to the cache and
 * returns its Uri under "data".
 */
public class ImageCropperActivity extends BaseDalradorActivity {

    /**
     * Upper bound for the decoded image's longer side; decoding halves the image until it fits.
     */
    private static final int MAX_DIMENSION = 2048;
    /**
     * JPEG quality on the 0 to 100 scale used when writing the crop.
     */
    private static final int JPEG_QUALITY = 90;

    /**
     * Null only when onCreate gave up early, and the Done handler checks for that before saving.
     */
    private Bitmap mCroppedBitmap;

    public static Intent newIntent(Context context, String uri, float aspectRatio) {
        Intent intent = new Intent(context, ImageCropperActivity.class);
        intent.putExtra("uri", uri);
        intent.putExtra("aspect_ratio", aspectRatio);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_cropper);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_image_cropper_activity));

        String uri = getIntent().getStringExtra("uri");
        float aspectRatio = getIntent().getFloatExtra("aspect_ratio", 1.0f);

        Bitmap source = uri != null ? decodeBitmap(Uri.parse(uri)) : null;
        // The canceled result lets the caller tell a failed load apart from a finished crop.
        if (source == null || aspectRatio <= 0) {
            Toast.makeText(this, R.string.image_cropper_load_error, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        mCroppedBitmap = centerCrop(source, aspectRatio);

        ImageView preview = findViewById(R.id.image_cropper_preview_image);
        preview.setImageBitmap(mCroppedBitmap);
    }

    /**
     * Decodes the image at no more than MAX_DIMENSION on its longer side.
     */
    private Bitmap decodeBitmap(Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass reads only the dimensions, so a large image is never fully decoded
            // here. That pass consumes the stream, so a second stream is opened for the real
            // decode.
            bounds.inJustDecodeBounds = true;
            InputStream boundsStream = getContentResolver().openInputStream(uri);
            if (boundsStream == null) {
                return null;
            }
            BitmapFactory.decodeStream(boundsStream, null, bounds);
            boundsStream.close();

            int sampleSize = 1;
            // Doubles a power-of-two sample size until the longer side fits. A 5000 px side gives
            // 5000, then 2500, then 1250, so 4 is used and the image decodes at about 1250 px. If
            // the header can't be read the bounds are -1, the loop does not run, and the size
            // stays 1.
            while (Math.max(bounds.outWidth, bounds.outHeight) / sampleSize > MAX_DIMENSION) {
                sampleSize *= 2;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            InputStream stream = getContentResolver().openInputStream(uri);
            if (stream == null) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
            stream.close();
            return bitmap;
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Tries the full width first and falls back to the full height. At ratio 2.5, a 1000x800 image
     * gives height round(1000/2.5)=400, which fits, so the crop is 1000x400 from top 200. At ratio
     * 1.0 the height would be 1000 > 800, so the crop is 800x800 from left 100.
     */
    private static Bitmap centerCrop(Bitmap source, float aspectRatio) {
        int width = source.getWidth();
        int height = source.getHeight();

        int cropWidth = width;
        int cropHeight = Math.round(width / aspectRatio);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = Math.round(height * aspectRatio);
        }

        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;
        // Math.max keeps each side at least 1 pixel, since createBitmap rejects a zero size, which
        // an extreme ratio can round to.
        return Bitmap.createBitmap(source, left, top, Math.max(1, cropWidth), Math.max(1, cropHeight));
    }

    private void finishWithCrop() {
        // The timestamp in the name gives each crop its own file in the app cache.
        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            mCroppedBitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.image_cropper_save_error, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent data = new Intent();
        // The file Uri is stored as a Parcelable extra under "data".
        data.putExtra("data", Uri.fromFile(file));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_image_cropper, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == R.id.menu_image_cropper_done_item) {
            // Without a crop, Done does nothing but still consumes the menu event.
            if (mCroppedBitmap != null) {
                finishWithCrop();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
