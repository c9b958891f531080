/*
 * Turns each incoming Firebase data message into a notification that opens MainActivity on a song,
 * category or home fragment. The target comes from the "songId" and "categoryId" data keys. The
 * category parse runs second, so it wins when both keys parse. The "text" key becomes the body.
 * The notification is posted with id 1 and request code 0, like the alarm receiver, so the newest
 * one replaces the previous one.
 */
package org.telsania.danieltigerforparents.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.telsania.danieltigerforparents.DanielTigerApplication;
import org.telsania.danieltigerforparents.R;
import org.telsania.danieltigerforparents.activities.MainActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        Context context = getApplicationContext();

        String fragment = "";
        int songId = -1;

        // Dumps every data key and value to the log for debugging.
        for (Map.Entry<String, String> entry : message.getData().entrySet()) {
            Log.i("tag", "key " + entry.getKey() + ": value " + entry.getValue());
        }

        // fragment is set to FRAGMENT_SONG before the parse, so a missing or non-numeric songId
        // leaves fragment as song with songId -1. Example: {songId: "abc"} fails here, categoryId
        // also fails, and the -1 check below switches to home.
        try {
            String songIdText = message.getData().get("songId");
            Log.i("tag", "song id" + songIdText);
            fragment = DanielTigerApplication.FRAGMENT_SONG;
            songId = Integer.parseInt(songIdText);
        } catch (Exception e) {
            Log.i("tag", "Error parsing songid");
        }

        // Example: {songId: "5", categoryId: "2"} ends with songId 2 and FRAGMENT_CATEGORY, so the
        // category id reuses the songId variable.
        try {
            songId = Integer.parseInt(message.getData().get("categoryId"));
            fragment = DanielTigerApplication.FRAGMENT_CATEGORY;
        } catch (Exception e) {
            Log.i("tag", "Error parsing categoryId");
        }

        // Covers messages where neither id parsed, and also an id sent as "-1".
        if (songId == -1) {
            fragment = DanielTigerApplication.FRAGMENT_HOME;
        }

        String messageBody;
        try {
             messageBody = message.getData().get("text");
        } catch (Exception e) {
            Log.i("tag", "message body");
            messageBody = "";
        }

        Notification.Builder notBuilder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(messageBody)
                .setStyle(new Notification.BigTextStyle().bigText(messageBody))
                .setAutoCancel(true);

        Intent resultIntent = new Intent(context, MainActivity.class);

        resultIntent.putExtra(DanielTigerApplication.FRAGMENT_FIELD, fragment);
        resultIntent.putExtra(DanielTigerApplication.ID_FIELD, songId);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);

        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        notBuilder.setContentIntent(resultPendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(1, notBuilder.build());
    }
}
