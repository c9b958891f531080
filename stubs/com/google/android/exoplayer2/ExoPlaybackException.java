// Stand-in for ExoPlayer 2.x's ExoPlaybackException (library not served here): plain own code
// written from this app's calls. Wraps the error that stopped playback.
package com.google.android.exoplayer2;

public class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
