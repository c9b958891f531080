// Stand-in for ExoPlayer 2.x's ExtractorsFactory (library not served here): plain own code
// written from this app's calls. Nothing is decoded, so it has no members.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
