/*
 * Streams either an in-memory byte array or an asset file descriptor as an OkHttp request body, in
 * chunks of up to 8192 bytes. Each constructor sets exactly one source, and contentLength and
 * writeTo both use the array whenever it is non-null. Progress is reported per chunk rather than
 * as a running total, so a listener must add up the counts itself to show overall progress.
 */
package com.dalrador.androidnative.core.request;

import android.content.res.AssetFileDescriptor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * Upload body that reports its progress while it is written: after each chunk the listener gets
 * the number of bytes of that chunk and the total size. The complete listener runs once all bytes
 * are written.
 */
public class ProgressRequestBody extends RequestBody {

    /**
     * Buffer size for each read; a 20000-byte array is sent as chunks of 8192, 8192 and 3616
     * bytes.
     */
    private static final int CHUNK_SIZE = 8192;

    public interface ProgressListener {
        void transferred(long bytesTransferred, long totalBytes);
    }

    public interface OnCompleteListener {
        void onComplete();
    }

    private final AssetFileDescriptor mFileDescriptor;
    private final byte[] mData;
    private final String mMimeType;
    private final ProgressListener mListener;
    private OnCompleteListener mOnCompleteListener;

    public ProgressRequestBody(AssetFileDescriptor fileDescriptor, String mimeType, ProgressListener listener) {
        mFileDescriptor = fileDescriptor;
        mData = null;
        mMimeType = mimeType;
        mListener = listener;
    }

    public ProgressRequestBody(byte[] data, String mimeType, ProgressListener listener) {
        mFileDescriptor = null;
        mData = data;
        mMimeType = mimeType;
        mListener = listener;
    }

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        mOnCompleteListener = onCompleteListener;
    }

    @Override
    public MediaType contentType() {
        return mMimeType != null ? MediaType.parse(mMimeType) : null;
    }

    @Override
    public long contentLength() {
        if (mData != null) {
            return mData.length;
        }
        // Uses the length the descriptor declares for the file instead of measuring the stream.
        return mFileDescriptor.getLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long total = contentLength();
        // Opens a fresh stream on each call, so writing the body again starts from the first byte.
        InputStream in = mData != null ? new ByteArrayInputStream(mData) : mFileDescriptor.createInputStream();
        try {
            byte[] buffer = new byte[CHUNK_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                if (mListener != null) {
                    mListener.transferred(read, total);
                }
            }
            sink.flush();
        } finally {
            // The stream is closed even when writing throws; in that case the complete listener is
            // not called.
            in.close();
        }
        if (mOnCompleteListener != null) {
            mOnCompleteListener.onComplete();
        }
    }
}
