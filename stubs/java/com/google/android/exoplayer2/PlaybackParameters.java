// Stand-in for ExoPlayer 2.x (the old API with ExoPlayerFactory is not served here): playback speed and
// pitch, only passed through listener callbacks.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
