/*
 * Posts a reminder notification whenever this broadcast arrives. It picks a random favorite
 * strategy from the shared application data, or uses fallback text when there are no favorites.
 * Tapping the notification opens MainActivity on the song fragment with that strategy's id. The
 * fixed notification id 1 and request code 0 with FLAG_UPDATE_CURRENT mean each reminder replaces
 * the previous one and its pending intent extras.
 */
package org.telsania.danieltigerforparents.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.Random;

import org.telsania.danieltigerforparents.DanielTigerApplication;
import org.telsania.danieltigerforparents.R;
import org.telsania.danieltigerforparents.activities.MainActivity;
import org.telsania.danieltigerforparents.model.Strategy;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stays -1 when there are no favorites, and -1 is still passed to MainActivity as the id.
        int songId = -1;
        String text;
        List<Strategy> list = DanielTigerApplication.getData().favorites;
        if (list.size() == 0) {
            text = context.getResources().getString(R.string.notification_text_empty_fav);
        } else {
            // nextInt(size) returns an index from 0 to size-1, so with 4 favorites it returns
            // 0..3; the empty case is handled above because nextInt(0) throws.
            Strategy song = list.get(new Random().nextInt(list.size()));
            text = context.getResources().getString(R.string.notification_text) + " " + song.shortTitle;
            songId = song.id;
        }

        Notification.Builder notBuilder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(text)
                .setStyle(new Notification.BigTextStyle().bigText(text))
                .setAutoCancel(true);

        Intent resultIntent = new Intent(context, MainActivity.class);

        resultIntent.putExtra(DanielTigerApplication.FRAGMENT_FIELD, DanielTigerApplication.FRAGMENT_SONG);
        resultIntent.putExtra(DanielTigerApplication.ID_FIELD, songId);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the activities declared as MainActivity's parents, so Back from the opened screen
        // follows that hierarchy instead of leaving the app.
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

        // The messaging service also posts with id 1, so a reminder and a push message replace
        // each other rather than stacking.
        notificationManager.notify(1, notBuilder.build());

    }
}
