// Stand-in for ExoPlayer 2.x (the old API with ExoPlayerFactory is not served here): the bandwidth
// estimate shared by track selection and data loading.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {

    public DefaultBandwidthMeter() {
    }
}
