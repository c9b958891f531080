/*
 * Starts the app with cleared or edited prefs, service intents or fired alarms. It then checks the
 * popup's visibility, the posted notification and the page that notification's intent opens.
 * Static app state outlives a test under Robolectric, so newProcess resets the popup flag and the
 * tests set notificationsEnabled directly. The helpers notification and opens read notification 1
 * and start the activity with its saved intent.
 */
package org.telsania.danieltigerforparents;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.telsania.danieltigerforparents.activities.MainActivity;
import org.telsania.danieltigerforparents.model.Data;
import org.telsania.danieltigerforparents.pages.detail.DetailFragment;
import org.telsania.danieltigerforparents.pages.home.HomeFragment;
import org.telsania.danieltigerforparents.pages.snoglists.CategorySongListFragment;
import org.telsania.danieltigerforparents.services.MyFirebaseMessagingService;

import java.lang.reflect.Field;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The welcome popup, the reminder and push messages. */
@RunWith(AppRunner.class)
public class NotificationsTest {
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same prefs file the app uses, read and edited directly to set up each case.
     */
    final SharedPreferences prefs = context.getSharedPreferences("app", Context.MODE_PRIVATE);

    /** The popup shows at most once a process; Robolectric keeps static fields between tests. */
    static void newProcess() throws Exception {
        // Clears the static flag by reflection, as a new process would.
        Field shown = DanielTigerApplication.class.getDeclaredField("popupShown");
        shown.setAccessible(true);
        shown.setBoolean(null, false);
    }

    @Test
    public void welcomePopupTurnsNotificationsOnOrIsDismissed() throws Exception {
        for (int button : new int[]{R.id.how_about_no, R.id.turn_on_notifications}) {
            // Cleared prefs make each pass a first run, in which the popup must show.
            prefs.edit().clear().commit();
            newProcess();
            MainActivity activity = AppRunner.start();
            View popup = activity.findViewById(R.id.annoying_popup);
            assertEquals(View.VISIBLE, popup.getVisibility());
            activity.findViewById(button).performClick();
            assertEquals(View.GONE, popup.getVisibility());
            // Only the turn-on button leaves notifications enabled.
            assertEquals(button == R.id.turn_on_notifications, DanielTigerApplication.areNotificationsEnabled());
        }
    }

    @Test
    public void welcomePopupComesBackOnceAfter30Days() throws Exception {
        DanielTigerApplication app = (DanielTigerApplication) context;
        newProcess();
        // With notifications on, no popup is due; with them off, it is, and showing it stores
        // lastShowWelcome, which is read next.
        DanielTigerApplication.notificationsEnabled = true;
        assertFalse(app.shouldShowWelcomePopup());
        DanielTigerApplication.notificationsEnabled = false;
        assertTrue(app.shouldShowWelcomePopup());
        // day is 86,400,000 ms. A stamp 29 days back is still too soon, 31 days back shows the
        // popup once, and the same process won't show it again.
        long shown = prefs.getLong("lastShowWelcome", 0), day = 24 * 3600 * 1000L;
        newProcess();
        prefs.edit().putLong("lastShowWelcome", shown - 29 * day).commit();
        assertFalse(app.shouldShowWelcomePopup());
        prefs.edit().putLong("lastShowWelcome", shown - 31 * day).commit();
        assertTrue(app.shouldShowWelcomePopup());
        assertFalse(app.shouldShowWelcomePopup());
        newProcess();
        // In a new process, moving another 31 days back from the new stamp still gives false:
        // after coming back once, the popup stays away.
        prefs.edit().putLong("lastShowWelcome", prefs.getLong("lastShowWelcome", 0) - 31 * day).commit();
        assertFalse(app.shouldShowWelcomePopup());
    }

    @Test
    public void reminderSetOnPauseClearedOnResumeOpensAFavorite() throws Exception {
        ActivityController<MainActivity> controller = AppRunner.start(new Intent());
        Data data = DanielTigerApplication.getData();
        // Favorite strategy 3 supplies the reminder's song, "New Foods", whose detail page the
        // notification must open.
        data.favorites.add(data.getStrategyById(3));
        DanielTigerApplication.notificationsEnabled = true;
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Pausing with notifications on schedules an alarm and resuming removes it. Pausing again
        // re-schedules it, and sending its PendingIntent posts the reminder.
        controller.pause();
        assertNotNull(alarms.peekNextScheduledAlarm());
        controller.resume();
        assertNull(alarms.peekNextScheduledAlarm());
        controller.pause();
        alarms.peekNextScheduledAlarm().operation.send();
        shadowOf(getMainLooper()).idle();
        opens(notification("Time to sing: New Foods"), DetailFragment.class, "Just One Little Taste");
    }

    /** A message's song and category ids: the category wins, none (or -1) opens Home. */
    @Test
    public void pushMessagesOpenASongACategoryOrHome() throws Exception {
        // Each row holds key/value pairs: a song, a song with a category, song -1, and nothing.
        String[][] messages = {
                {"songId", "3"},
                {"songId", "3", "categoryId", "2"},
                {"songId", "-1"},
                {},
        };
        // Expected page, a text shown on it and the fragment extra for each message. The category
        // wins over the song, and -1 or no ids open Home.
        Class<?>[] pages = {DetailFragment.class, CategorySongListFragment.class, HomeFragment.class, HomeFragment.class};
        String[] shown = {"Just One Little Taste", "EVERYDAY ROUTINES", "BIG FEELINGS", "BIG FEELINGS"};
        String[] fragments = {"song", "category", "home", "home"};
        for (int i = 0; i < messages.length; i++) {
            Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("text", "Hello " + i);
            // Steps by two to put each key with its value.
            for (int j = 0; j < messages[i].length; j += 2) message.putExtra(messages[i][j], messages[i][j + 1]);
            // Creates the service and delivers the message intent as a start command; the
            // notification it posts is read next.
            Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
            Intent open = notification("Hello " + i);
            assertEquals(fragments[i], open.getStringExtra("fragment"));
            ActivityController<MainActivity> app = opens(open, pages[i], shown[i]);
            // Turned, the app shows Home and counts the push no second time.
            ShadowLog.clear();
            app.recreate();
            shadowOf(getMainLooper()).idle();
            assertEquals(HomeFragment.class, app.get().getFragmentManager().findFragmentById(R.id.contentPanel).getClass());
            // Logs were cleared first, so only the recreated run is searched for an Analytics
            // entry about Notifications.
            assertFalse(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.contains("Notifications")));
        }
    }

    /** The text of notification 1 and the intent it opens. */
    Intent notification(String text) {
        // Every message is read back as notification id 1, so the most recent one posted with that
        // id is checked.
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Returns the intent saved in the content PendingIntent, for opens to start the app with.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /**
     * Starts the app with the intent, past the splash. It then requires the given page in
     * contentPanel and the text somewhere in the shown views.
     */
    static ActivityController<MainActivity> opens(Intent intent, Class<?> page, String text) {
        ActivityController<MainActivity> controller = AppRunner.start(intent);
        MainActivity activity = controller.get();
        assertEquals(page, activity.getFragmentManager().findFragmentById(R.id.contentPanel).getClass());
        assertTrue(AppRunner.texts(activity.getWindow().getDecorView()).contains(text));
        return controller;
    }
}
