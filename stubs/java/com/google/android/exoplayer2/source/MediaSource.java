// Stand-in for ExoPlayer 2.x (the old API with ExoPlayerFactory is not served here): a source a player can
// be prepared with.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
