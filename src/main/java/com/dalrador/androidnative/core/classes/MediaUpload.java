package com.dalrador.androidnative.core.classes;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.dalrador.androidnative.core.request.ProgressRequestBody;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.ImageUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Wraps a local image or video for upload. mType decides whether the body streams from a file
 * descriptor (video) or sends bytes (image).
 */
public class MediaUpload {

    private static final int MEDIA_TYPE_IMAGE = 0;
    private static final int MEDIA_TYPE_VIDEO = 1;

    private Context mContext;
    private Uri mUri;
    private byte[] mData;
    private int mType = -1;
    private ProgressRequestBody.OnCompleteListener mOnCompleteListener;
    private ProgressRequestBody.ProgressListener mListener;

    /**
     * Use this constructor if you want to upload a file such as a video.
     */
    public MediaUpload(Context context, Uri uri) {
        this.mContext = context;
        this.mUri = uri;

        // An unknown type leaves mType at -1
        String mimeType = getMimeType(uri);
        // getMimeType can return null, for example when the resolver or MimeTypeMap does not know
        // the type. null is treated as empty, so mType stays -1.
        if (mimeType == null) {
            mimeType = "";
        }

        if (mimeType.startsWith("image")) {
            this.mType = MEDIA_TYPE_IMAGE;
        } else if (mimeType.startsWith("video")) {
            this.mType = MEDIA_TYPE_VIDEO;
        }
    }

    /**
     * Use this constructor if you want to upload an image.
     * If you pass the uri in, you can show the image locally
     * while it uploads from the byte[].
     */
    public MediaUpload(Context context, byte[] data, Uri uri) {
        this.mContext = context;
        this.mData = data;
        this.mUri = uri;
        this.mType = MEDIA_TYPE_IMAGE;
    }

    /**
     * Prefers the bytes passed to the constructor. Otherwise it decodes and re-encodes the image
     * at mUri. If the file is not found, it returns null.
     */
    private byte[] getData() {
        if (mData != null) {
            return mData;
        }

        try {
            Bitmap bitmap = ImageUtils.decodeBitmap(mContext, mUri, null);
            return ImageUtils.getByteArray(bitmap);
        } catch (FileNotFoundException e) {
            DLog.e("An error occurred attempting to load the file: " + mUri);
            e.printStackTrace();
        }
        return null;
    }

    private AssetFileDescriptor getAssetFileDescriptor() throws IOException {
        return mContext.getContentResolver().openAssetFileDescriptor(mUri, "r");
    }

    private String getMimeType(Uri uri) {
        String mimeType;
        if (uri.getScheme() != null && uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = mContext.getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            String extension;
            String uriString = uri.toString();
            if (uriString.lastIndexOf(".") != -1) {
                extension = uriString.substring(uriString.lastIndexOf(".") + 1);
            } else {
                return "";
            }

            MimeTypeMap mime = MimeTypeMap.getSingleton();
            mimeType = mime.getMimeTypeFromExtension(extension); //e.g. returns "text/plain"
        }
        return mimeType;
    }

    public Uri getUri() {
        return mUri;
    }

    public String getName() {
        return mUri.getLastPathSegment();
    }

    public int getType() {
        return mType;
    }

    /**
     * Builds a new body on each call. The wrapper listener reads mListener only when a transfer is
     * reported, so a listener set after this call still gets progress. Returns null when mType is
     * -1, the file descriptor cannot be opened or the image file cannot be found.
     */
    public ProgressRequestBody getRequestBody() {
        ProgressRequestBody.ProgressListener listener = new ProgressRequestBody.ProgressListener() {
            @Override
            public void transferred(long bytesTransferred, long totalBytes) {
                if (mListener != null) {
                    mListener.transferred(bytesTransferred, totalBytes);
                }
            }
        };

        ProgressRequestBody requestBody = null;
        if (mType == MEDIA_TYPE_VIDEO) {

            try {
                requestBody = new ProgressRequestBody(getAssetFileDescriptor(), getMimeType(mUri), listener);
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else if (mType == MEDIA_TYPE_IMAGE) {
            byte[] data = getData();
            if (data != null) {
                requestBody = new ProgressRequestBody(data, getMimeType(mUri), listener);
            }
        }

        if (requestBody != null && mOnCompleteListener != null) {
            requestBody.setOnCompleteListener(mOnCompleteListener);
        }

        return requestBody;
    }

    public void setProgressListener(ProgressRequestBody.ProgressListener progressListener) {
        this.mListener = progressListener;
    }

    public void setOnCompleteListener(ProgressRequestBody.OnCompleteListener onCompleteListener) {
        this.mOnCompleteListener = onCompleteListener;
    }
}
