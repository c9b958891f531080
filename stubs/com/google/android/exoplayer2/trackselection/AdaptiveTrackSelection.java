// Stand-in for ExoPlayer 2.x's AdaptiveTrackSelection (library not served here): plain own code
// written from this app's calls. Nothing is decoded, so no variant is ever switched.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public final class AdaptiveTrackSelection {
    private AdaptiveTrackSelection() {
    }

    public static final class Factory implements TrackSelection.Factory {
        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }
    }
}
