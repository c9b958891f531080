/*
 * Hosts the app's screens in one activity by swapping fragments into the content panel, with a
 * bottom navigation bar, a header of context buttons, a two-step splash and a welcome popup.
 * onCreate applies the app language, routes the launch (a saved strategy, or intent extras naming
 * settings, a song, a category or home) to a first screen, and wires the click handlers. Screens
 * are shown through transitTo, which records activeFragment; the header buttons and analytics
 * events then branch on that field's runtime type. The ClickListener callbacks and public helpers
 * such as setTitle, showShare and setFlashVisible let other code drive navigation and the header.
 * Pausing schedules a reminder alarm and resuming cancels it.
 */
package org.telsania.danieltigerforparents.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.telsania.danieltigerforparents.DanielTigerApplication;
import org.telsania.danieltigerforparents.R;
import org.telsania.danieltigerforparents.intefraces.ClickListener;
import org.telsania.danieltigerforparents.model.Category;
import org.telsania.danieltigerforparents.model.Media;
import org.telsania.danieltigerforparents.model.Strategy;
import org.telsania.danieltigerforparents.pages.detail.DetailFragment;
import org.telsania.danieltigerforparents.pages.home.HomeFragment;
import org.telsania.danieltigerforparents.pages.photo.CameraFragment;
import org.telsania.danieltigerforparents.pages.photo.PhotoFrameFragment;
import org.telsania.danieltigerforparents.pages.photo.PhotoGalleryFragment;
import org.telsania.danieltigerforparents.pages.settings.AboutFragment;
import org.telsania.danieltigerforparents.pages.settings.PBSStationsFragment;
import org.telsania.danieltigerforparents.pages.settings.SettingsFragment;
import org.telsania.danieltigerforparents.pages.snoglists.CategorySongListFragment;
import org.telsania.danieltigerforparents.pages.snoglists.FavoriteSongListFragment;
import org.telsania.danieltigerforparents.pages.snoglists.SongListFragment;
import org.telsania.danieltigerforparents.receivers.AlarmReceiver;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements ClickListener so song, category and photo selections come back here, where they are
 * turned into fragment transactions pushed on the back stack.
 */
public class MainActivity extends Activity implements ClickListener {

    /**
     * Starts as an empty frame and is replaced by a media-specific instance on each photo click.
     */
    PhotoFrameFragment photoFrame = new PhotoFrameFragment();
    /**
     * The fragment most recently passed to transitTo or setActiveFragment; search, edit, flash and
     * share act only when it has the matching type.
     */
    Fragment activeFragment;
    DetailFragment detailFragment;
    /**
     * The gallery, song list and favorites instances are built once and reused by the tab buttons,
     * so those screens keep their fragment objects across tab switches, while Home and Settings
     * get a new instance on each tap.
     */
    PhotoGalleryFragment photoGalleryFragment;
    SongListFragment songListFragment;
    FavoriteSongListFragment favoriteSongListFragment;

    private ImageButton buttonBack;
    private Button buttonHome;
    private Button buttonList;
    private Button buttonFav;
    private Button buttonPhoto;
    private Button buttonSettings;
    private Button buttonEdit;
    private ImageButton buttonSearch;
    private ImageButton buttonFlash;
    private ImageButton buttonShare;
    private TextView textViewTitle;
    private LinearLayout navigation;
    /**
     * Edit mode of the favorites list; each edit tap flips it and passes the new value to the
     * fragment.
     */
    private boolean editable = false;
    /**
     * Root of the welcome popup; it is shown at launch only on the default routing branch and only
     * when the application asks for it, and hidden by any of its three dismiss paths.
     */
    View annoyingPopup;
    View turnoNotificaions;
    View howAboutNo;
    View daniel;
    public Tracker mTracker;
    /**
     * Holds the strategy of a photo request that is waiting on a permission prompt, so
     * onRequestPermissionsResult can retry onTakePhoto with it.
     */
    private Strategy photoStrategy;
    /**
     * timer fires the first splash step; timer2 is created by that step for the second, and both
     * are cancelled in onDestroy.
     */
    Timer timer;
    Timer timer2;

    /**
     * Must run before any tab click, since the tab listener hands these instances straight to
     * transitTo; onCreate calls it before routing the launch.
     */
    public void createTabbedFragments() {
        photoGalleryFragment = new PhotoGalleryFragment();
        favoriteSongListFragment = new FavoriteSongListFragment();
        songListFragment = new SongListFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Shared analytics tracker; the screen name set in setTitle stays on it and applies to
        // later hits.
        mTracker = ((DanielTigerApplication) getApplication()).getDefaultTracker();

        createTabbedFragments();

        //Locale
        Locale locale = new Locale(DanielTigerApplication.getAppLang());
        // The language is set on the default locale and on the base context's resources before
        // setContentView, so the layout inflates with strings in the app language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.activity_main);

        //#########################################
        //    Instantiate Variables
        //#########################################
        buttonHome = (Button) findViewById(R.id.ibHome);
        buttonList = (Button) findViewById(R.id.ibSongList);
        buttonFav = (Button) findViewById(R.id.ibMySongs);
        buttonPhoto = (Button) findViewById(R.id.ibMyPhotos);
        buttonSettings = (Button) findViewById(R.id.ibSettings);

        buttonSearch = (ImageButton) findViewById(R.id.search_button);
        buttonFlash = (ImageButton) findViewById(R.id.flash);
        buttonShare = (ImageButton) findViewById(R.id.share_button);
        buttonEdit = (Button) findViewById(R.id.edit_button);
        buttonBack = (ImageButton) findViewById(R.id.back_button);
        textViewTitle = (TextView) findViewById(R.id.title_text);
        navigation = (LinearLayout) findViewById(R.id.navigation);

        annoyingPopup = findViewById(R.id.annoying_popup);
        turnoNotificaions = findViewById(R.id.turn_on_notifications);
        howAboutNo = findViewById(R.id.how_about_no);
        daniel = findViewById(R.id.daniel);

        // Each popBackStack call queues one pop, so looping over the entry count clears any stack
        // the fragment manager restored before the first screen is added.
        for (int i=0;i < getFragmentManager().getBackStackEntryCount();i++)
            getFragmentManager().popBackStack();

        Intent i = getIntent();

        // A non-null saved strategy takes priority over intent extras: the splash is skipped, Home
        // is set as the root, and the song's detail page is pushed above it so back returns to
        // Home.
        if(DanielTigerApplication.savedStrategy != null){

            //Goes directly to song detail page

            removeSplash();

            transitTo(new HomeFragment());
            onSongClick(DanielTigerApplication.savedStrategy, "Notification");

        } else if (i != null && i.getExtras() != null && DanielTigerApplication.FRAGMENT_SETTINGS.equals(i.getExtras().get(DanielTigerApplication.FRAGMENT_FIELD))) {

            // Removing the routing extra keeps a later call to getIntent on this same intent from
            // routing to this screen again.
            i.removeExtra(DanielTigerApplication.FRAGMENT_FIELD);
            transitTo(new SettingsFragment());
            removeSplash();


        } else if (i != null && i.getExtras() != null && DanielTigerApplication.FRAGMENT_SONG.equals(i.getExtras().get(DanielTigerApplication.FRAGMENT_FIELD))) {

            i.removeExtra(DanielTigerApplication.FRAGMENT_FIELD);
            try {
                transitTo(new HomeFragment());
                // Extras.get returns an Object that is unboxed to int here; a missing or
                // non-integer id throws, which the catch below logs while Home stays as the shown
                // screen.
                int id = (int) i.getExtras().get(DanielTigerApplication.ID_FIELD);
                Log.i("tag", "song id " + id);
                Strategy strategy = DanielTigerApplication.getData().getStrategyById(id);
                // An unknown id leaves the user on Home, and the "Opened Song" event is still
                // sent.
                if (strategy != null)
                    onSongClick(strategy, "Notification");

                mTracker.send(new HitBuilders.EventBuilder().setCategory(
                        "Notifications").setAction("Opened Song").build());

            } catch (Exception e) {
                Log.i("tag", "error sending to song", e);
            }

            removeSplash();

        } else if (i != null && i.getExtras() != null && DanielTigerApplication.FRAGMENT_CATEGORY.equals(i.getExtras().get(DanielTigerApplication.FRAGMENT_FIELD))) {

            i.removeExtra(DanielTigerApplication.FRAGMENT_FIELD);
            try {
                transitTo(new HomeFragment());
                int id = (int) i.getExtras().get(DanielTigerApplication.ID_FIELD);
                // Every category whose id equals the extra is opened and counted, each pushed onto
                // the back stack above Home.
                for (Category category : DanielTigerApplication.getData().categories) {
                    if (category.id.intValue() == id) {
                        onCategoryClick(category);

                        mTracker.send(new HitBuilders.EventBuilder().setCategory(
                                "Notifications").setAction("Opened Category").build());

                    }
                }
            } catch (Exception e) {
                Log.i("tag", "error sending to song", e);
            }

            removeSplash();

        } else {
            // Default launch: Home is the root screen and the splash is removed by the timed steps
            // instead of at once.
            transitTo(new HomeFragment());

            if (i != null && i.getExtras() != null && DanielTigerApplication.FRAGMENT_HOME.equals(i.getExtras().get(DanielTigerApplication.FRAGMENT_FIELD))) {
                i.removeExtra(DanielTigerApplication.FRAGMENT_FIELD);
                mTracker.send(new HitBuilders.EventBuilder().setCategory(
                        "Notifications").setAction("Opened App").build());
            }

            if(((DanielTigerApplication) getApplication()).shouldShowWelcomePopup()){
                annoyingPopup.setVisibility(View.VISIBLE);
            }

            // Splash sequence: after 500 ms the main layout is revealed, then 700 ms later the
            // splash views are removed, about 1200 ms in all.
            timer = new Timer();
            SplashTask st = new SplashTask();
            timer.schedule(st, 500);

        }

        //#########################################
        //    Event-Handlers
        //#########################################
        View.OnClickListener onClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                // Tapping the tab that is already active does nothing; activation marks the
                // current tab.
                if (v.isActivated()) return;

                FragmentManager fm = getFragmentManager();
                // Popping with a null name and INCLUSIVE clears the whole back stack, so a tab
                // switch always starts from its root screen.
                fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                setDefaultState();
                Fragment f = null;
                // Activated after setDefaultState cleared all tabs, so exactly this button is
                // marked; setTitle may later mark the same button again.
                v.setActivated(true);
                switch (v.getId()) {
                    case R.id.ibHome:
                        f = new HomeFragment();
                        mTracker.send(new HitBuilders.EventBuilder().setCategory(
                                "Nav Bar - Home").setAction("Nav Bar - Home").build());
                        break;
                    case R.id.ibSongList:
                        f = songListFragment;
                        mTracker.send(new HitBuilders.EventBuilder().setCategory(
                                "Nav Bar - Song List").setAction("Nav Bar - Song List Button").build());
                        break;
                    case R.id.ibMyPhotos:
                        f = photoGalleryFragment;
                        mTracker.send(new HitBuilders.EventBuilder().setCategory(
                                "Nav Bar - My Photos").setAction("Nav Bar - My Photos Button").build());
                        break;
                    case R.id.ibMySongs:
                        f = favoriteSongListFragment;
                        mTracker.send(new HitBuilders.EventBuilder().setCategory(
                                "Nav Bar - My Songs").setAction("Nav Bar - Favorites Button").build());
                        break;
                    case R.id.ibSettings:
                        f = new SettingsFragment();
                        mTracker.send(new HitBuilders.EventBuilder().setCategory(
                                "Nav Bar - Settings").setAction("Nav Bar - Settings Button").build());
                        break;
                }
                // Only the reused tab instances can equal activeFragment; in that case the stack
                // has already been cleared but no new transaction is made.
                if(f == activeFragment) return;
                transitTo(f);
            }
        };

        buttonSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (activeFragment instanceof SongListFragment) {
                    ((SongListFragment) activeFragment).onSearch();
                    mTracker.send(new HitBuilders.EventBuilder().setCategory(
                            "Nav Bar - Song List").setAction("Search Button").build());
                }
            }
        });

        buttonEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (activeFragment instanceof FavoriteSongListFragment) {
                    // Ignored unless favorites are showing, so the flag and the button label
                    // change only there.
                    editable = !editable;
                    ((FavoriteSongListFragment) activeFragment).onEdit(editable);
                    if (editable) buttonEdit.setText(R.string.edit_button_done);
                    else buttonEdit.setText(R.string.edit_button);
                }
            }
        });

        buttonFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activeFragment instanceof CameraFragment) {
                    ((CameraFragment) activeFragment).setFlash(v.isActivated());
                    v.setActivated(!v.isActivated());
                }
            }
        });

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activeFragment instanceof DetailFragment) {
                    ((DetailFragment) activeFragment).share();
                }
            }
        });

        turnoNotificaions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting turns notifications on, which makes setAlarm schedule reminders on
                // later pauses.
                DanielTigerApplication.setNotificationsEnabled(true);
                annoyingPopup.setVisibility(View.GONE);
            }
        });

        // Consumes touches so they don't reach the overlay behind the popup
        View.OnTouchListener dontDoAnything = new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        };

        findViewById(R.id.blue_box).setOnTouchListener(dontDoAnything);
        findViewById(R.id.white_box).setOnTouchListener(dontDoAnything);
        // Tapping the dimmed area around the popup dismisses it; touches on the two boxes are
        // consumed above and never reach it.
        findViewById(R.id.overlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                annoyingPopup.setVisibility(View.GONE);
            }
        });


        howAboutNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                annoyingPopup.setVisibility(View.GONE);
            }
        });

        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header back button goes through the same path as the system back key, so the
                // header reset in onBackPressed applies to both.
                onBackPressed();
            }
        });

        buttonHome.setOnClickListener(onClickListener);
        buttonList.setOnClickListener(onClickListener);
        buttonFav.setOnClickListener(onClickListener);
        buttonPhoto.setOnClickListener(onClickListener);
        buttonSettings.setOnClickListener(onClickListener);

        //#########################################
        //    Fonts
        //#########################################
        Typeface custom_font_semibold = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Semibold.ttf");
        // Calligraphy's wrapper in attachBaseContext handles fonts elsewhere; the edit button's
        // font is set here directly from the asset.
        buttonEdit.setTypeface(custom_font_semibold);

        checkForUpdates();
    }

    @Override
    public void onResume() {
        super.onResume();

        //Locale
        Locale locale = new Locale(DanielTigerApplication.getAppLang());
        // Repeated on every resume so resources looked up afterwards use the current app language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        // Any reminder scheduled by onPause is cancelled while the activity is in the foreground.
        clearAlarm();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each pause schedules a one-shot reminder if notifications are enabled; resuming before
        // it fires cancels it.
        setAlarm();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterManagers();
        // Cancelling the timers stops pending splash steps from running against a destroyed
        // activity.
        if (timer != null) timer.cancel();
        if (timer2 != null) timer2.cancel();
    }

    /**
     * Check if this device has a camera
     */
    private boolean checkCameraHardware() {
        // FEATURE_CAMERA reports a camera; without one, onTakePhoto does nothing and no permission
        // is asked.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    /**
     * Resets the header before a new screen sets its own state: all tabs inactive, and search,
     * edit, flash, share and back hidden.
     */
    void setDefaultState() {
        buttonHome.setActivated(false);
        buttonList.setActivated(false);
        buttonFav.setActivated(false);
        buttonPhoto.setActivated(false);
        buttonSettings.setActivated(false);
        // checkBackButton picks navigation visibility from the stack count; the back button still
        // ends invisible because of the last line, until transitTo with push or showBack shows it.
        checkBackButton();
        setFlashVisible(false);
        showShare(false);
        buttonSearch.setVisibility(View.INVISIBLE);
        buttonEdit.setVisibility(View.INVISIBLE);
        buttonBack.setVisibility(View.INVISIBLE);
    }

    /**
     * An empty back stack means a root tab screen: navigation shown and back hidden; any pushed
     * screen hides navigation and shows back.
     */
    void checkBackButton() {
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            buttonBack.setVisibility(View.INVISIBLE);
            showNavigation(true);
        } else {
            buttonBack.setVisibility(View.VISIBLE);
            showNavigation(false);
        }
    }

    public void hideBack() {
        buttonBack.setVisibility(View.INVISIBLE);
    }

    public void showBack() {
        buttonBack.setVisibility(View.VISIBLE);
    }

    /**
     * Show or hide navigation
     *
     * @param show
     */
    public void showNavigation(boolean show) {
        if (show) navigation.setVisibility(View.VISIBLE);
        else navigation.setVisibility(View.GONE);

    }

    /**
     * Maps a title string resource to header state: it marks the matching tab, shows search for
     * the song list, shows edit for favorites, then sends a screen view. Titles outside these five
     * only set the text and screen name.
     */
    @Override
    public void setTitle(int title) {
        switch (title) {
            case R.string.title_home:
                buttonHome.setActivated(true);
                break;
            case R.string.title_list:
                buttonList.setActivated(true);
                buttonSearch.setVisibility(View.VISIBLE);
                break;
            case R.string.title_fav:
                buttonFav.setActivated(true);
                // The edit button appears only when there is at least one favorite to edit.
                if(DanielTigerApplication.getData().favorites.size() > 0)
                    buttonEdit.setVisibility(View.VISIBLE);
                break;
            case R.string.title_photo:
                buttonPhoto.setActivated(true);
                break;
            case R.string.title_settings:
                buttonSettings.setActivated(true);
                break;
            default:
                break;
        }
        // The Home title is shown as an image instead of text. The tracker's screen name is set
        // for every title, so each screen view is sent under its own name.
        if(title == R.string.title_home) {
            findViewById(R.id.title_text).setVisibility(View.INVISIBLE);
            findViewById(R.id.title_image).setVisibility(View.VISIBLE);
            mTracker.setScreenName(getApplicationContext().getResources().getString(title));
        } else {
            setTitle(getApplicationContext().getResources().getString(title));

            mTracker.setScreenName(getApplicationContext().getResources().getString(title));
        }

        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void setTitle(CharSequence title) {
        // Writes the text into the custom header view and swaps it in for the Home image, so a
        // text title always hides the image.
        super.setTitle(title);
        String text = title.toString();
        textViewTitle.setText(text);
        findViewById(R.id.title_text).setVisibility(View.VISIBLE);
        findViewById(R.id.title_image).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onSongClick(Strategy strategy, String label) {

        // Events are chosen by the screen the song was picked from, read before activeFragment is
        // replaced; each matching type check sends its own event, so a fragment matching several
        // sends several.
        if(activeFragment instanceof CategorySongListFragment){

            CategorySongListFragment f = (CategorySongListFragment) activeFragment;
            mTracker.send(new HitBuilders.EventBuilder().setCategory(
                    "Categories").setAction(f.category.gaTitle).setLabel("Song Title").build());

        }

        if(activeFragment instanceof SongListFragment){
            mTracker.send(new HitBuilders.EventBuilder().setCategory(
                    "Nav Bar - Song List").setAction(strategy.gaShortTitle).build());
        }

        if(activeFragment instanceof  FavoriteSongListFragment){
            mTracker.send(new HitBuilders.EventBuilder().setCategory(
                    "Nav Bar - My Songs").setAction(strategy.gaShortTitle).build());
        }

        setDefaultState();
        // Kept in detailFragment as well as activeFragment; share acts through activeFragment.
        detailFragment = DetailFragment.newInstance(strategy);
        // Pushed so back returns to the list or Home the song was chosen from.
        transitTo(detailFragment, true);
        // Source label comes from the caller, for example "Notification" from launch routing.
        mTracker.send(new HitBuilders.EventBuilder().setCategory(
                "Song Selection Source").setAction(label).setLabel(strategy.gaShortTitle).build());

    }

    /**
     * Pushes the about page; setDefaultState first clears header buttons left by the settings
     * screen.
     */
    public void onLearnMoreClick(){
        setDefaultState();
        transitTo(new AboutFragment(), true);
    }

    public void onChangeStation(){
        setDefaultState();
        transitTo(new PBSStationsFragment(), true);
    }

    @Override
    public void onCategoryClick(Category category) {
        setDefaultState();
        Fragment categoryListFragment = CategorySongListFragment.newInstance(category);
        transitTo(categoryListFragment, true);
    }

    @Override
    public void onTakePhoto(Strategy photoStrategy) {
        // If the permissions are missing, the strategy is kept and checkCameraPermissions has
        // already raised the prompt; the camera opens from onRequestPermissionsResult once
        // granted.
        if (checkCameraHardware()) {
            if (checkCameraPermissions()) {
                CameraFragment cameraFragment = new CameraFragment();
                cameraFragment.setStrategy(photoStrategy);
                transitTo(cameraFragment, true);
            } else {
                this.photoStrategy = photoStrategy;
            }
        }

    }

    @Override
    public void onPhotoClick(Media media) {
        // Set before setDefaultState because the reset does not touch the title text.
        setTitle(media.strategy.shortTitle.toUpperCase());
        setDefaultState();
        // Hidden explicitly because setDefaultState shows navigation when the back stack is empty,
        // which it still is before this push commits.
        showNavigation(false);
        photoFrame = PhotoFrameFragment.newInstance(media);
        transitTo(photoFrame, true);
    }

    /**
     * Returns the flash button's activated state so a caller can read the current flash choice
     * while toggling visibility.
     */
    public boolean setFlashVisible(boolean show) {
        if (show) buttonFlash.setVisibility(View.VISIBLE);
        else buttonFlash.setVisibility(View.INVISIBLE);
        return buttonFlash.isActivated();
    }

    public void showShare(boolean show) {
        if (show) buttonShare.setVisibility(View.VISIBLE);
        else buttonShare.setVisibility(View.INVISIBLE);
    }

    /**
     * Lets other code record the shown fragment without a transaction, which changes which header
     * actions respond.
     */
    public void setActiveFragment(Fragment f) {
        activeFragment = f;
    }

    @Override
    public void onBackPressed() {
        // Header reset happens before the pop; checkBackButton then reads the stack count after it
        // to restore back and navigation.
        setDefaultState();
        super.onBackPressed();
        checkBackButton();
    }

    private void transitTo(Fragment f) {
        transitTo(f, false);
    }

    /**
     * Replaces whatever is in contentPanel; with push the transaction is added to the back stack
     * and the back button is shown at once.
     */
    private void transitTo(Fragment f, boolean push) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (push) {
            transaction.addToBackStack(null);
            buttonBack.setVisibility(View.VISIBLE);
        }
        transaction.replace(R.id.contentPanel, f);
        // activeFragment is updated before the asynchronous commit runs, so it can point at a
        // fragment not yet attached.
        activeFragment = f;
        transaction.commit();
    }

    public boolean checkCameraPermissions() {
        // Runtime permissions apply above LOLLIPOP_MR1; older versions grant them at install, so
        // the method returns true.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

            int hasCameraPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                // Camera and audio are asked one at a time: request code 1 for camera, code 2 for
                // audio, and false is returned while either is pending.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        1);

                return false;
            }
            int hasAudioPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
            if (hasAudioPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        2);

                return false;
            } else return true;
        } else return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // After camera is granted, the check is run again, which prompts for audio if that
                // is still missing; only when both are held does the photo flow resume.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    if(checkCameraPermissions())
                        onTakePhoto(photoStrategy);
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    onTakePhoto(photoStrategy);
                break;
            default:
                break;
        }
    }

    /*
     * Custom-font package
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    void setAlarm() {
        if(DanielTigerApplication.areNotificationsEnabled()){
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(this, AlarmReceiver.class);
            // Same intent, request code 0 and flags 0 as clearAlarm, so both obtain a matching
            // PendingIntent and the cancel removes this alarm.
            PendingIntent pending = PendingIntent.getBroadcast(this, 0, intent, 0);
            // ELAPSED_REALTIME_WAKEUP counts from boot and wakes the device; the broadcast is due
            // 10000 ms (10 seconds) after the pause.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() +
                            10000,
                    pending);
        }
    }

    void clearAlarm(){
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, AlarmReceiver.class);
        PendingIntent pending = PendingIntent.getBroadcast(this, 0, intent, 0);
        try{
            // Errors from the cancel are logged and ignored, so resuming never fails on the alarm.
            alarmManager.cancel(pending);
        } catch (Exception e){
            Log.d("alarm", "NO alarm was set", e);
        }
    }

    private void checkForUpdates() {

    }

    private void unregisterManagers() {

    }

    /**
     * Reveals the main layout, sets the window background to the primary color and removes both
     * splash views; the notification branches call it at once.
     */
    private void removeSplash(){
        findViewById(R.id.activity_main).setVisibility(View.VISIBLE);
        getWindow().setBackgroundDrawableResource(R.color.colorPrimary);
        findViewById(R.id.splash_2).setVisibility(View.GONE);
        findViewById(R.id.splash_screen).setVisibility(View.GONE);
    }

    /**
     * First splash step; TimerTask runs on the timer's thread, so view changes are posted to the
     * UI thread.
     */
    class SplashTask extends TimerTask {
        @Override
        public void run() {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.activity_main).setVisibility(View.VISIBLE);
                    timer2 = new Timer();
                    SplashTask2 st2 = new SplashTask2();
                    // The second step is scheduled only after the first has run, so the 700 ms
                    // counts from the reveal.
                    timer2.schedule(st2, 700);
                }
            });
        }
    }

    /**
     * Final splash step, also posted to the UI thread before removing the splash views.
     */
    class SplashTask2 extends TimerTask {
        @Override
        public void run() {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    removeSplash();
                }
            });
        }
    }

}
