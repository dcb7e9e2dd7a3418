// Stand-in for ExoPlayer 2.x (the old API with ExoPlayerFactory is not served here): the component that
// picks the tracks a player renders.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
