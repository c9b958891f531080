// Stand-in for ExoPlayer 2.x's DefaultExtractorsFactory (library not served here): plain own code
// written from this app's calls.
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory implements ExtractorsFactory {
}
