// Stand-in for ExoPlayer 2.x's C (library not served here): plain own code
// written from this app's calls. Track types of the player's renderers.
package com.google.android.exoplayer2;

public final class C {
    public static final int TRACK_TYPE_AUDIO = 1;
    public static final int TRACK_TYPE_VIDEO = 2;
    public static final int TRACK_TYPE_TEXT = 3;

    private C() {
    }
}
