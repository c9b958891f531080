// Stand-in for ExoPlayer 2.x's TrackSelection (library not served here): plain own code
// written from this app's calls, which only name its Factory.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
    interface Factory {
    }
}
