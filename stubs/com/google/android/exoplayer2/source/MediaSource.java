// Stand-in for ExoPlayer 2.x's MediaSource (library not served here): plain own code
// written from this app's calls: what the player stand-in needs of a source.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface MediaSource {
    /**
     * Reads the stream's description and returns its length in ms. It blocks, so the player calls
     * it off the main thread.
     */
    long load() throws IOException;

    /**
     * The track groups of the given C.TRACK_TYPE_* found by the last load.
     */
    TrackGroupArray getTrackGroups(int trackType);
}
