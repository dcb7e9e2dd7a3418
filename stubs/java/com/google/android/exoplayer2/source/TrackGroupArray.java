// Stand-in for ExoPlayer 2.x (the old API with ExoPlayerFactory is not served here): the available tracks,
// only passed through listener callbacks.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
