// Stand-in for ExoPlayer 2.x (the old API with ExoPlayerFactory is not served here): an HLS playlist
// source: it holds the playlist address and loads nothing.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DataSource;

public final class HlsMediaSource implements MediaSource {

    private final Uri mManifestUri;
    private final DataSource.Factory mDataSourceFactory;
    private final int mMinLoadableRetryCount;

    public HlsMediaSource(Uri manifestUri, DataSource.Factory dataSourceFactory, int minLoadableRetryCount,
                          Handler eventHandler, MediaSourceEventListener eventListener) {
        mManifestUri = manifestUri;
        mDataSourceFactory = dataSourceFactory;
        mMinLoadableRetryCount = minLoadableRetryCount;
    }
}
