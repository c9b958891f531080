// Stand-in for ExoPlayer 2.x's DefaultLoadControl (library not served here): plain own code
// written from this app's calls.
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {
}
