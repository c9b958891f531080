// Stand-in for the analytics service's Tracker (library not served here): plain own code written
// from this app's calls. Each hit is written to the log; nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    public static final String TAG = "Analytics";
    private String screenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i(TAG, "screen=" + screenName + " " + hit);
    }
}
