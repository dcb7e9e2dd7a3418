// Stand-in for ExoPlayer 2.x (the old API with ExoPlayerFactory is not served here): decoder statistics,
// only passed through listener callbacks.
package com.google.android.exoplayer2.decoder;

public final class DecoderCounters {
}
