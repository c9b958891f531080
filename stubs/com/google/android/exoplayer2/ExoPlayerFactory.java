// Stand-in for ExoPlayer 2.x's ExoPlayerFactory (library not served here): plain own code
// written from this app's calls.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, MappingTrackSelector trackSelector,
            LoadControl loadControl) {
        return new SimpleExoPlayer(trackSelector);
    }
}
