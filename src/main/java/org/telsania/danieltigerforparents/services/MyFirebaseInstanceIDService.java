/*
 * Logs when the Firebase instance-id service starts and when the registration token is refreshed;
 * only whether a token was obtained is recorded, never its value.
 */
package org.telsania.danieltigerforparents.services;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("", "FirebaseInstanceIdService  sterted: ");
    }

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // The token itself is not written to the log
        Log.i("", "Refreshed token: " + (refreshedToken != null ? "received" : "none"));
    }
}
