// Stand-in for ExoPlayer 2.x's LoadControl (library not served here): plain own code
// written from this app's calls. The stand-in buffers nothing, so it has no members.
package com.google.android.exoplayer2;

public interface LoadControl {
}
