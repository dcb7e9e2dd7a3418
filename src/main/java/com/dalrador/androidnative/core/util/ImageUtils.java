package com.dalrador.androidnative.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads images for upload.
 */
public class ImageUtils {

    private static final int JPEG_QUALITY = 90;

    private ImageUtils() {
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    /**
     * Decodes the image at the uri. With a maximum size, the image is scaled down so that its
     * longer side is at most that many pixels; with null it keeps its size.
     */
    public static Bitmap decodeBitmap(Context context, Uri uri, Integer maxSize) throws FileNotFoundException {
        Bitmap bitmap;
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            closeQuietly(in);
        }
        if (bitmap == null || maxSize == null) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longerSide = Math.max(width, height);
        if (longerSide <= maxSize || longerSide == 0) {
            return bitmap;
        }
        float scale = (float) maxSize / longerSide;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
    }

    /**
     * The bitmap as JPEG bytes; empty for a null bitmap.
     */
    public static byte[] getByteArray(Bitmap bitmap) {
        if (bitmap == null) {
            return new byte[]{};
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        return out.toByteArray();
    }

    private static void closeQuietly(InputStream in) {
        if (in == null) {
            return;
        }
        try {
            in.close();
        } catch (IOException e) {
            DLog.e("Closing the image stream failed: " + e.getMessage());
        }
    }
}
