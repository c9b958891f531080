// Stand-in for ExoPlayer 2.x's DefaultTrackSelector (library not served here): plain own code
// written from this app's calls.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends MappingTrackSelector {
    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
