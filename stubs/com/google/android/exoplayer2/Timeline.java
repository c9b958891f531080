// Stand-in for ExoPlayer 2.x's Timeline (library not served here): plain own code
// written from this app's calls, which only name the type.
package com.google.android.exoplayer2;

public abstract class Timeline {
}
