// Stand-in for the push service's RemoteMessage (library not served here): plain own code written
// from this app's calls. It holds one data message's fields.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
