// Stand-in for ExoPlayer 2.x (the old API with ExoPlayerFactory is not served here): the listener of media
// source events (the app passes none).
package com.google.android.exoplayer2.source;

public interface MediaSourceEventListener {
}
