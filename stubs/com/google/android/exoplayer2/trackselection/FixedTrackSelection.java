// Stand-in for ExoPlayer 2.x's FixedTrackSelection (library not served here): plain own code
// written from this app's calls.
package com.google.android.exoplayer2.trackselection;

public final class FixedTrackSelection {
    private FixedTrackSelection() {
    }

    public static final class Factory implements TrackSelection.Factory {
    }
}
