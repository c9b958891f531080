/*
 * Holds process-wide app state as static fields that onCreate fills from the "app" shared
 * preferences: the interface and song languages, the notification flag, and a Data object built
 * for the interface language. Static setters write the language and notification choices back to
 * the same preferences, and the interface-language and notification setters then call
 * AWSHelpers.checkSubscription. onCreate also sets the default font and requests more apps. When
 * no station zip is stored, it also requests auto-detected stations, then applies the saved
 * language as the default locale. Until onCreate has run, the static getters return null or their
 * "en" and false defaults.
 */
package org.telsania.danieltigerforparents;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

import org.telsania.danieltigerforparents.intefraces.ResponseCallback;
import org.telsania.danieltigerforparents.model.Data;
import org.telsania.danieltigerforparents.model.Station;
import org.telsania.danieltigerforparents.model.Strategy;
import org.telsania.danieltigerforparents.utils.AWSHelpers;
import org.telsania.danieltigerforparents.utils.PBSApiHelper;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class DanielTigerApplication extends Application {
    private static final String LAST_TIME_SHOWN_WELCOME = "lastShowWelcome";
    private static final String SHARE_PREFS_NOTIFICATION = "notificationsEnabled";
    private static final String APP_LANG = "appLang";
    private static final String SONG_LANG = "songLang";
    /**
     * Static, so it lasts for the process: once the popup has been offered, later calls in the
     * same run return false even if the 30-day test would pass.
     */
    private static boolean popupShown = false;
    private static String appLang = "en";
    private static String songLang = "en";
    /**
     * Set in onCreate; the static setters read preferences through it, so they must not be called
     * before the Application is created.
     */
    private static Context mContext;
    /**
     * Built once in onCreate from the saved interface language; getData returns null before that.
     */
    private static Data data;
    public static final String APP_PREFS = "app";
    /**
     * Mirrors the stored preference; loaded in onCreate and kept in step by
     * setNotificationsEnabled.
     */
    public static boolean notificationsEnabled = false;

    public static final String RETRY_SUBSCRIPTION = "subscription";
    public static final String FRAGMENT_FIELD = "fragment";
    public static final String ID_FIELD = "id_field";
    public static final String VIDEO_PATH = "videoPath";
    public static final String EXTRA_DESCRIPTION = "android.intent.extra.DESCRIPTION";
    public static final String EXTRA_DISPLAY_NAME = "android.intent.extra.DISPLAY_NAME";
    public static final String FRAGMENT_SETTINGS = "settings";
    public static final String FRAGMENT_CATEGORY = "category";
    public static final String FRAGMENT_HOME = "home";
    public static final String FRAGMENT_SONG = "song";
    public static Strategy savedStrategy;
    private Tracker mTracker;

    /**
     * Decides whether to show the welcome popup and, when it says yes, stores a time so the
     * decision holds across launches. A stored value of 0 means it was never shown; otherwise the
     * stored time plus 30 days must already be in the past.
     */
    public boolean shouldShowWelcomePopup() {
        //don't bug them again if they already enabled
        if (notificationsEnabled) return false;
        SharedPreferences prefs = getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
        long lastShown = prefs.getLong(LAST_TIME_SHOWN_WELCOME, 0);
        //don't run twice during one startup
        if (popupShown) return false;
        if (lastShown == 0) {
            popupShown = true;
            //if they have never seen it, always show
            SharedPreferences.Editor editor = prefs.edit();
            // Stores the current time, so the next yes comes only after 30 more days.
            editor.putLong(LAST_TIME_SHOWN_WELCOME, new Date().getTime());
            editor.commit();
            return true;
        } else {
            //if it has been 30 days, show it again
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(lastShown));
            calendar.add(Calendar.DATE, 30);
            // Example: first shown at time T, so T is stored. A launch at T+31 days passes this
            // test and stores T+30 days+100 years, so every later launch compares against a time
            // more than a century ahead and gets false.
            if (calendar.getTime().before(new Date())) {
                popupShown = true;
                SharedPreferences.Editor editor = prefs.edit();
                //next time put it 100 years in the future
                calendar.add(Calendar.YEAR, 100);
                editor.putLong(LAST_TIME_SHOWN_WELCOME, calendar.getTime().getTime());
                editor.commit();
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Lazily creates the single analytics tracker from the global_tracker XML config; synchronized
     * so two concurrent first calls cannot create two trackers.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }


    @Override
    public void onCreate() {
        // Requests the Firebase instance token; the returned value is not kept here.
        FirebaseInstanceId.getInstance().getToken();
        // The context is stored first so that code called later in onCreate can use getAppContext.
        mContext = getApplicationContext();
        super.onCreate();

        SharedPreferences prefs = getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
        // Preferences are read before Data is built, because Data takes the loaded interface
        // language.
        appLang = prefs.getString(APP_LANG, "en");
        songLang = prefs.getString(SONG_LANG, "en");
        notificationsEnabled = prefs.getBoolean(SHARE_PREFS_NOTIFICATION, false);

        data = new Data(appLang);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/FredokaOne-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        PBSApiHelper.getMoreApps(this);
        // Station lookup runs only when the selected station's zip is null or empty.
        if (getData().selectedStation.zip == null || getData().selectedStation.zip.isEmpty()) {
            final LinkedList<Station> stations = new LinkedList<>();
            PBSApiHelper.getStationsAuto(this, stations, null, new ResponseCallback() {
                @Override
                public void onResponse(String zip) {
                    Log.i("stations", "for zip " + zip);
                    // selectStation is called, in list order, for each returned station that has
                    // both a non-empty title and a non-empty icon; stations missing either are
                    // only logged.
                    for (Station station : stations) {
                        Log.i("stations", "for zip " + station.callsign);
                        if (station.title != null && !station.title.isEmpty() && station.icon!=null && !station.icon.isEmpty()) {
                            getData().selectStation(station);
                        }
                    }
                }

                @Override
                public void onError(String zip, Exception e) {

                }
            });
        }
        // The saved interface language becomes the JVM default locale and is pushed into the base
        // context's resource configuration, so resources resolve in that language.
        Locale locale = new Locale(getAppLang());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // The retry flag is read from the same preferences; when it is set, the subscription check
        // runs again at startup.
        if(prefs.getBoolean(RETRY_SUBSCRIPTION,false)){
            AWSHelpers.checkSubscription();
        }

        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

    }

    public static String getAppLang() {
        return appLang;
    }

    /**
     * Updates the static field, then the preference; checkSubscription runs before commit, so at
     * that moment only the in-memory value is certain to be new.
     */
    public static void setAppLang(String lang) {
        DanielTigerApplication.appLang = lang;
        SharedPreferences prefs = getAppContext().getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(APP_LANG, lang);
        AWSHelpers.checkSubscription();
        editor.commit();
    }

    public static String getSongLang() {
        return songLang;
    }

    /**
     * Same as setAppLang but for the song language, and without the subscription check.
     */
    public static void setSongLang(String lang) {
        DanielTigerApplication.songLang = lang;
        SharedPreferences prefs = getAppContext().getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(SONG_LANG, lang);
        editor.commit();
    }

    /**
     * Return the context of the application.
     *
     * @return application context.
     */
    public static Context getAppContext() {
        return mContext;
    }

    public static Data getData() {
        return data;
    }

    public static boolean areNotificationsEnabled() {
        return notificationsEnabled;
    }

    /**
     * Writes the flag to memory and preferences, then calls checkSubscription after the commit,
     * unlike setAppLang, which calls it before.
     */
    public static void setNotificationsEnabled(boolean enabled) {
        notificationsEnabled = enabled;
        SharedPreferences prefs = getAppContext().getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SHARE_PREFS_NOTIFICATION, enabled);
        editor.commit();
        AWSHelpers.checkSubscription();
    }
}
