// Stand-in for ExoPlayer 2.x's TrackGroupArray (library not served here): plain own code
// written from this app's calls: the number of track groups a renderer is offered.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
    public final int length;

    public TrackGroupArray(int length) {
        this.length = length;
    }
}
