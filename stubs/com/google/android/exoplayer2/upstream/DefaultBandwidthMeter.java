// Stand-in for ExoPlayer 2.x's DefaultBandwidthMeter (library not served here): plain own code
// written from this app's calls. Nothing adapts to bandwidth, so it measures nothing.
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter {
}
