// Stand-in for ExoPlayer 2.x's TrackSelectionArray (library not served here): plain own code
// written from this app's calls, which only name the type.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
