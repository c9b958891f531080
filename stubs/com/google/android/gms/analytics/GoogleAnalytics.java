// Stand-in for the analytics service's GoogleAnalytics (library not served here): plain own code
// written from this app's calls. Its trackers log hits and send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * The configuration resource names the remote property; with nothing sent, it is not read.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
