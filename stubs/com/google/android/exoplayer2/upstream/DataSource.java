// Stand-in for ExoPlayer 2.x's DataSource (library not served here): plain own code
// written from this app's calls, which only name its Factory.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public interface DataSource {
    interface Factory {
        /**
         * Opens the resource at the URI for reading.
         */
        InputStream open(Uri uri) throws IOException;
    }
}
