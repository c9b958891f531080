/*
 * Drives the main activity's Settings page under AppRunner and checks what its rows, switches and
 * dialogs do to the app's data, preferences and push topics. The static helpers open Settings by
 * tapping the settings button and draining the main looper, read view texts, and return the link
 * of the next activity started. Background work such as the start's lookups, topic subscriptions
 * and station searches finishes off the main thread, so the tests poll it with AppRunner.waitFor
 * instead of asserting at once. The last test swaps PBSApiHelper's private static request queue by
 * reflection for one whose network throws on chosen URL parts, to trace the lookup callbacks on
 * success and failure.
 */
package org.telsania.danieltigerforparents;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Network;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.telsania.danieltigerforparents.activities.MainActivity;
import org.telsania.danieltigerforparents.intefraces.ResponseCallback;
import org.telsania.danieltigerforparents.model.Data;
import org.telsania.danieltigerforparents.model.Station;
import org.telsania.danieltigerforparents.pages.settings.AboutFragment;
import org.telsania.danieltigerforparents.utils.PBSApiHelper;
import org.telsania.standin.StandInServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings, the station picker, the push subscription and what the start asks the services for.
 */
@RunWith(AppRunner.class)
public class SettingsTest {
    /**
     * Taken from the application once for each test instance; a test that needs what a restart
     * would see builds a new Data("en") instead.
     */
    final Data data = DanielTigerApplication.getData();

    /**
     * The looper must be idled after the click so the fragment change has run before the caller
     * looks up Settings views.
     */
    static MainActivity settings() {
        MainActivity activity = AppRunner.start();
        activity.findViewById(R.id.ibSettings).performClick();
        idle();
        return activity;
    }

    static void idle() {
        // Runs the tasks now due on the main looper, which is how posted work from clicks, dialogs
        // and fragment transactions takes effect here.
        shadowOf(getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String opened(Activity activity) {
        // Consumes the next started intent, so a second call sees the activity started after it;
        // if nothing was started it returns null and this call fails.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void startFillsAppsAndStationAndTheirRowsOpenPages() {
        // The start fills the app list and the selected station's icon in the background; waiting
        // for both before opening Settings lets the rows show the finished lookups.
        AppRunner.waitFor(() -> data.apps.size() >= 3 && data.selectedStation.icon != null);
        MainActivity activity = settings();
        ViewGroup apps = activity.findViewById(R.id.more_apps);
        assertEquals(data.apps.size(), apps.getChildCount());
        apps.getChildAt(0).performClick();
        assertEquals("market://details?id=org.telsania.rhymes", opened(activity));

        assertEquals("North Hills Public Media", text(activity, R.id.station_title));
        activity.findViewById(R.id.station).performClick();
        assertEquals("https://station.services.pbs.org/tvss/wtsb/", opened(activity));

        activity.findViewById(R.id.learn_more).performClick();
        idle();
        // The about page is only in place after the idle, since the fragment change is posted.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.contentPanel) instanceof AboutFragment);
        assertEquals("About", text(activity, R.id.title_text));
    }

    @Test
    public void deleteAllPhotosRemovesMediaFilesAfterConfirming() throws Exception {
        File dir = DanielTigerApplication.getAppContext().getFilesDir();
        // The name has the camera's layout,
        // Picture_<song>_<id>_<date>_<orientation>_<width>_<height>__, so it belongs to song 2 as
        // photo 1; notes.txt matches no pattern and must survive the delete.
        File photo = new File(dir, "Picture_2_1_1000_0_4_3__.jpg");
        File other = new File(dir, "notes.txt");
        assertTrue(photo.createNewFile() && other.createNewFile());
        // Reloading reads the files directory again, so song 2 now holds the new photo.
        data.loadData();
        assertEquals(1, data.getStrategyById(2).photos.size());

        settings().findViewById(R.id.delete_photos).performClick();
        // Nothing is deleted until the confirm dialog's positive button is pressed; the idle lets
        // the posted deletion run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(photo.exists());
        assertTrue(other.exists());
        assertTrue(data.getStrategyById(2).photos.isEmpty());
    }

    /** The switch and the app language move the device's topics; the language restarts into Settings. */
    @Test
    public void languageRestartsIntoSpanishSettingsAndTopicsFollow() {
        // The device token is the key under which the server records this device's topics.
        String token = FirebaseInstanceId.getInstance().getToken();
        MainActivity activity = settings();
        // The first tap turns notifications on, subscribing to the topic of the current language,
        // English.
        activity.findViewById(R.id.notification_switch).performClick();
        topics(token, "en");

        activity.findViewById(R.id.app_es).performClick();
        // Choosing Spanish finishes this activity and starts another; replaying that intent
        // through AppRunner yields the restarted activity.
        assertTrue(activity.isFinishing());
        activity = AppRunner.start(shadowOf(activity).getNextStartedActivity()).get();
        assertEquals("Ajustes", text(activity, R.id.title_text));
        assertTrue(((RadioButton) activity.findViewById(R.id.app_es)).isChecked());
        // The song language follows the app language when the app language is chosen.
        assertTrue(((RadioButton) activity.findViewById(R.id.song_es)).isChecked());
        assertEquals("Rutinas diarias", DanielTigerApplication.getData().categories.get(1).title);
        topics(token, "es");

        activity.findViewById(R.id.song_en).performClick();
        // The song language can then be set on its own, leaving the app language Spanish.
        assertEquals("en", DanielTigerApplication.getSongLang());
        assertEquals("es", DanielTigerApplication.getAppLang());
        activity.findViewById(R.id.app_en).performClick();
        activity = AppRunner.start(shadowOf(activity).getNextStartedActivity()).get();
        topics(token, "en");
        activity.findViewById(R.id.notification_switch).performClick();
        // With the switch off again and no languages given, the expected topic set is empty.
        topics(token);
    }

    /** Waits until the last subscription check is done and left the device on these languages' topics. */
    static void topics(String token, String... langs) {
        // A set, so the check ignores the order in which topics were added.
        Set<String> expected = new TreeSet<>();
        for (String lang : langs) expected.add("arn:aws:sns:us-east-1:000000000000:parents-" + lang);
        SharedPreferences prefs = DanielTigerApplication.getAppContext().getSharedPreferences("app", Context.MODE_PRIVATE);
        // Both conditions must hold at once: the "subscription" flag in the "app" prefs says the
        // last check is done, and the server's topics for the token equal the expected set. For
        // example, langs {"es"} expects only the topic ending in parents-es.
        AppRunner.waitFor(() -> prefs.getBoolean("subscription", false) && StandInServer.topicsOf(token).equals(expected));
    }

    @Test
    public void stationPickerLooksUpByZipOrLocationAndKeepsThePick() {
        AppRunner.waitFor(() -> data.selectedStation.icon != null);
        MainActivity activity = settings();
        activity.findViewById(R.id.change_station).performClick();
        idle();
        // Expected rows are sorted titles joined by commas, as rows() builds them.
        String near = "North Hills Public Media,Telsania River TV", far = "Coastal Public TV,Valley Public TV";
        AppRunner.waitFor(() -> near.equals(rows(activity)));
        lookUp(activity, "90024", far);
        // A null zip presses the neutral button, looking up by the current location, which lists
        // the near stations and shows zip 15213.
        lookUp(activity, null, near);
        assertEquals("15213", text(activity, R.id.zip_value));
        // A lookup that finds nothing leaves no row to tap.
        lookUp(activity, "", "");
        // A lookup after an empty one fills the list again, so an empty answer leaves the picker
        // usable.
        lookUp(activity, "90024", far);
        assertEquals("90024", text(activity, R.id.zip_value));

        View row = ((ViewGroup) activity.findViewById(R.id.list)).getChildAt(0);
        String picked = AppRunner.texts(row).trim();
        row.performClick();
        // It goes back (Robolectric's onBackPressed only finishes: robolectric#3256); Settings anew:
        MainActivity again = AppRunner.start(new Intent().putExtra("fragment", "settings")).get();
        assertEquals(picked, text(again, R.id.station_title));
        // A new Data reads the picked station back from the preferences, so the pick outlives the
        // activity.
        assertEquals(picked, new Data("en").selectedStation.title);
    }

    /** Types the zip (null: asks for the current location) and waits for these rows. */
    static void lookUp(MainActivity activity, String zip, String rows) {
        // Tapping the zip row opens a dialog whose view is the EditText for the zip.
        activity.findViewById(R.id.zip).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(zip);
        dialog.getButton(zip == null ? BUTTON_NEUTRAL : BUTTON_POSITIVE).performClick();
        idle();
        // Rows arrive with the lookups' answers, off the main thread, so the list is polled.
        AppRunner.waitFor(() -> rows.equals(rows(activity)));
    }

    /** The station titles listed, sorted: they are listed as their details arrive. */
    static String rows(Activity activity) {
        // Texts split on line breaks; for an empty list this yields one empty string, so the
        // result is "", as the empty lookup expects.
        String[] rows = AppRunner.texts(activity.findViewById(R.id.list)).split("\n");
        Arrays.sort(rows);
        // Sorting makes the result independent of arrival order, e.g. "Telsania River TV" listed
        // before "North Hills Public Media" still gives "North Hills Public Media,Telsania River
        // TV".
        return String.join(",", rows);
    }

    @Test
    public void stationLookupsAnswerTheZipThenDoneAndReportFailures() throws Exception {
        Context context = DanielTigerApplication.getAppContext();
        List<String> answers = new LinkedList<>();
        // Records each answer in order: the zip given to onResponse, or "error" for any failure.
        ResponseCallback callback = new ResponseCallback() {
            public void onResponse(String zip) {
                answers.add(zip);
            }

            public void onError(String zip, Exception e) {
                answers.add("error");
            }
        };
        // The app's queue, on a network that fails the URLs holding one of these parts.
        Set<String> down = new TreeSet<>();
        // Requests whose URL contains no blocked part go through this real HTTP stack.
        Network network = new BasicNetwork(new HurlStack());
        // NoCache makes every request reach the network function, which throws NoConnectionError
        // when the URL contains any part in down.
        RequestQueue failing = new RequestQueue(new NoCache(), request -> {
            for (String part : down) if (request.getUrl().contains(part)) throw new NoConnectionError();
            return network.performRequest(request);
        });
        failing.start();
        // queue is a private static field of PBSApiHelper, so it is opened by reflection and read
        // and written with a null target.
        Field queue = PBSApiHelper.class.getDeclaredField("queue");
        queue.setAccessible(true);
        AppRunner.waitFor(() -> data.apps.size() >= 3 && data.selectedStation.icon != null); // the start's lookups
        ((RequestQueue) queue.get(null)).stop();
        queue.set(null, failing);
        LinkedList<Station> stations = new LinkedList<>();
        LinkedList<Station> filled = new LinkedList<>();
        // An empty zip gives exactly one answer, "error", and neither list is touched.
        PBSApiHelper.getStationsByZip(context, stations, filled, "", callback);
        AppRunner.waitFor(() -> answers.size() == 1);
        assertEquals(Arrays.asList("error"), answers);
        assertTrue(stations.isEmpty() && filled.isEmpty());

        answers.clear();
        PBSApiHelper.getStationsByZip(context, stations, filled, "90210", callback);
        AppRunner.waitFor(() -> answers.size() == 2);
        // A lookup answers twice: first the zip, then an empty string once the stations' details
        // are filled; here the details give Valley Public TV and its logo URL.
        assertEquals(Arrays.asList("90210", ""), answers);
        assertEquals("Valley Public TV", filled.get(0).title);
        assertEquals("https://station.services.pbs.org/logos/KTSC.png", filled.get(0).icon);

        // One station's details fail: the lookup still ends, with the other station.
        answers.clear();
        filled.clear();
        // Blocks only the details request that names WTSB in its query.
        down.add("call_sign=WTSB");
        PBSApiHelper.getStationsAuto(context, stations, filled, callback);
        AppRunner.waitFor(() -> answers.size() == 2);
        // The automatic lookup answers with the located zip 15213 before the empty "done" answer.
        assertEquals(Arrays.asList("15213", ""), answers);
        assertEquals(1, filled.size());
        assertEquals("Telsania River TV", filled.get(0).title);

        answers.clear();
        // With "/localize/" blocked the location step itself fails, so the only answer is "error".
        down.add("/localize/");
        PBSApiHelper.getStationsAuto(context, stations, filled, callback);
        AppRunner.waitFor(() -> answers.size() == 1);
        assertEquals(Arrays.asList("error"), answers);
    }
}
