// Stand-in for the push service's FirebaseInstanceId (library not served here): plain own code
// written from this app's calls. The token is made once per install and kept in the app's
// SharedPreferences; a new token is announced to the app's INSTANCE_ID_EVENT service.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    public static final String TOKEN_REFRESH_ACTION = "com.google.firebase.INSTANCE_ID_EVENT";
    private static final String PREFS = "instance_id";
    private static final String TOKEN = "token";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * The application is looked up before taking the lock: the lookup waits while the host is
     * still creating the Application, whose onCreate asks for the token too.
     */
    public String getToken() {
        Context app = currentApplication();
        synchronized (this) {
            SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String token = prefs.getString(TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                prefs.edit().putString(TOKEN, token).commit();
                app.startService(new Intent(TOKEN_REFRESH_ACTION).setPackage(app.getPackageName()));
            }
            return token;
        }
    }

    /**
     * The running process's Application, looked up on each call: it is set before
     * Application.onCreate runs.
     */
    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application", e);
        }
    }
}
