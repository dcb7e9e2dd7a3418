// Stand-in for ExoPlayer 2.x (the old API with ExoPlayerFactory is not served here): a source of media
// data and its factory.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
