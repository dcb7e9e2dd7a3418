// Stand-in for ExoPlayer 2.x (the old API with ExoPlayerFactory is not served here): the factory of
// data sources, keeping the user agent its requests would send.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final Context mContext;
    private final String mUserAgent;
    private final DefaultBandwidthMeter mBandwidthMeter;

    public DefaultDataSourceFactory(Context context, String userAgent, DefaultBandwidthMeter bandwidthMeter) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mUserAgent = userAgent;
        mBandwidthMeter = bandwidthMeter;
    }
}
