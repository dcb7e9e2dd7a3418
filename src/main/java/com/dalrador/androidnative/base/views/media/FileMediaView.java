/*
 * Shows a drive file as a bordered, clickable tile with its thumbnail and name, and on tap
 * downloads and opens the file. setData stores the DriveFile that the click handler reads later. A
 * tap checks the busy flag and the download URL, shows the downloading overlay, registers a
 * one-shot permission delegate on the hosting BaseDalradorActivity and then asks for the storage
 * permissions. The delegate's result starts FileUtils.downloadAndOpenDriveFile, whose completion
 * clears the flag and hides the overlay. The delegate is registered before requestPermissions so
 * that it is already in place when the result arrives.
 */
package com.dalrador.androidnative.base.views.media;

import android.Manifest;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.enums.RequestCodes;
import com.dalrador.androidnative.core.interfaces.DriveFileDownloadListener;
import com.dalrador.androidnative.core.interfaces.PostMedia;
import com.dalrador.androidnative.core.models.DriveFile;
import com.dalrador.androidnative.core.util.ContextUtils;
import com.dalrador.androidnative.core.util.FileUtils;
import com.dalrador.androidnative.core.views.DriveFileThumbnailView;
import com.dalrador.androidnative.core.views.MediaView;

public class FileMediaView extends MediaView {

    private DriveFile mData;

    private DriveFileThumbnailView mFileThumbnailView;

    private TextView mFileName;

    private FrameLayout mDownloadingLayout;

    /**
     * True from a tap that passed the data checks until the download listener reports completion
     * or the host activity check fails; while it is true, further taps do nothing.
     */
    private boolean mIsDownloadingFile = false;

    public FileMediaView(@NonNull Context context) {
        super(context);
        initView();
    }

    public FileMediaView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FileMediaView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {

        // Inflates the layout into this view itself, so the findViewById calls below resolve
        // children of this view.
        inflate(getContext(), R.layout.file_media_view, this);

        setBackgroundResource(R.drawable.rounded_border);
        // One unit of padding scaled by Dalrador.mDensity on each side keeps the content inside
        // the rounded border; at 3.0 each side gets (int)(1 * 3.0) = 3 px.
        setPadding((int)(1 * Dalrador.mDensity), (int)(1 * Dalrador.mDensity),
                (int)(1 * Dalrador.mDensity), (int)(1 * Dalrador.mDensity));

        setClickable(true);

        mFileName = findViewById(R.id.file_media_view_name);
        mFileThumbnailView = findViewById(R.id.file_media_view_thumbnail_view);
        mDownloadingLayout = findViewById(R.id.file_media_view_downloading_view);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Ignores taps while a download from an earlier tap is still running, so the same
                // file is not fetched twice at once.
                if (mIsDownloadingFile) {
                    return;
                }

                // Without a bound file and its download URL there is nothing to fetch, so the tap
                // is dropped before any state changes.
                if (mData == null || mData.urls == null ||
                        mData.urls.download == null) {
                    return;
                }

                // The flag is set only after the data checks above have passed.
                mIsDownloadingFile = true;

                // The overlay is shown at once, before the permission dialog, so the tile reads as
                // busy for the whole request.
                mDownloadingLayout.setVisibility(VISIBLE);

                // The lookup may return null, and the instanceof check below rejects null as well.
                final AppCompatActivity activity = ContextUtils.findAppCompatActivity(getContext());

                // Permission delegates can only be registered on a BaseDalradorActivity; for any
                // other host the click stops here.
                if (!(activity instanceof BaseDalradorActivity)) {
                    // Undoes the overlay and the flag set above so that a later tap can try again.
                    mDownloadingLayout.setVisibility(GONE);
                    mIsDownloadingFile = false;
                    return;
                }

                // Download starts once the storage permission request has been answered
                ((BaseDalradorActivity)activity).registerPermissionRequestDelegate(new ActivityCompat.OnRequestPermissionsResultCallback() {

                    // The delegate removes itself on its own request's result so that later
                    // permission results in the activity do not start another download.
                    @Override
                    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                        // Results for other request codes belong to other requests, so the
                        // delegate stays registered and keeps waiting.
                        if (requestCode != RequestCodes.REQUEST_PERMISSIONS.getCode()) {
                            return;
                        }
                        ((BaseDalradorActivity)activity).unregisterPermissionRequestDelegate(this);

                        // The download starts on this request's result, whatever grantResults
                        // hold.
                        FileUtils.downloadAndOpenDriveFile(
                                getContext(),
                                mData,
                                new DriveFileDownloadListener() {
                                    @Override
                                    public void onDownloadComplete() {
                                        // The flag is cleared directly, while hiding the overlay
                                        // is posted so that it runs on the UI thread whichever
                                        // thread calls onDownloadComplete.
                                        mIsDownloadingFile = false;
                                        mDownloadingLayout.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                mDownloadingLayout.setVisibility(GONE);
                                            }
                                        });
                                    }
                                }
                        );

                    }
                });

                // Asks for read and write storage access with the same request code that the
                // delegate filters on, so the delegate registered above receives this result.
                ActivityCompat.requestPermissions(
                        activity,
                        new String[] {
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        },
                        RequestCodes.REQUEST_PERMISSIONS.getCode()
                );
            }
        });

    }

    @Override
    public void setData(PostMedia postMedia) {
        // Other PostMedia kinds are ignored and leave the current binding unchanged.
        if (postMedia instanceof DriveFile) {
            setData((DriveFile)postMedia);
        }
    }

    public void setData(DriveFile driveFile) {
        // A null file keeps the previous binding, so the tile and the tap target stay as they
        // were.
        if (driveFile == null) {
            return;
        }

        // Stored for the click handler, which reads the download URL at tap time.
        mData = driveFile;

        mFileThumbnailView.setData(driveFile);
        mFileName.setText(driveFile.name);
    }

    /**
     * No-op here; the border and padding are already set in initView.
     */
    @Override
    public void enableMediaStyle() {

    }

    /**
     * No-op here; each constructor installs the tile's click listener through initView.
     */
    @Override
    public void enableClickListener() {

    }

}
