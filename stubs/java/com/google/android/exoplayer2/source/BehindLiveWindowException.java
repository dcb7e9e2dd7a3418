// Stand-in for ExoPlayer 2.x (the old API with ExoPlayerFactory is not served here): the error raised when
// playback falls behind the live window.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public final class BehindLiveWindowException extends IOException {

    public BehindLiveWindowException() {
        super();
    }
}
