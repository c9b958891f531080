/*
 * Builds the detail screen for one strategy: artwork, play buttons for the song audio, a video
 * button, a hints carousel, a photo strip, link rows and related songs. The strategy must come
 * from newInstance, and onCreateView builds the view once and returns the cached one afterwards.
 * onResume creates the MediaPlayer and scroll listener and rebuilds the related list. onPause
 * stops playback, releases the player and detaches the listener, so audio plays only between those
 * calls. While playing, a Timer polls the player every 50 ms to move both progress buttons and the
 * visualizer, and share fills an off-screen layout for Share.
 */
package org.telsania.danieltigerforparents.pages.detail;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.squareup.picasso.Picasso;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.telsania.danieltigerforparents.DanielTigerApplication;
import org.telsania.danieltigerforparents.R;
import org.telsania.danieltigerforparents.activities.ExoPlayerActivity;
import org.telsania.danieltigerforparents.activities.MainActivity;
import org.telsania.danieltigerforparents.intefraces.SeccesfulCallback;
import org.telsania.danieltigerforparents.intefraces.VideoResponseCallback;
import org.telsania.danieltigerforparents.model.Data;
import org.telsania.danieltigerforparents.model.Link;
import org.telsania.danieltigerforparents.model.Strategy;
import org.telsania.danieltigerforparents.utils.PBSApiHelper;
import org.telsania.danieltigerforparents.utils.Share;

public class DetailFragment extends Fragment {

    /**
     * Set only by newInstance and never stored in the arguments bundle, so an instance built any
     * other way has a null strategy and onCreateView returns null for it.
     */
    Strategy strategy;
    RelativeLayout rootView;
    View shareContent;
    /**
     * Captured before the visit is counted, so the badge shows whether the strategy was new when
     * this screen opened.
     */
    boolean isNew= true;
    Data data = DanielTigerApplication.getData();
    /**
     * Display size with the header height taken off y; used as the phone landing height, the
     * discover scroll target and the base of the nav bar threshold.
     */
    Point screenSize;
    ScrollView scrollView;
    LinearLayout relatedSongs;
    TimerTask progressTask;
    /**
     * Replaced on each play press because a cancelled Timer cannot schedule again; cancelled on
     * stop, on completion and in onPause.
     */
    Timer timer;
    DetailPhotoAdapter photoAdapter;

    /**
     * Exists only between onResume, which creates it, and onPause, which releases it and sets it
     * to null; ProgressTask checks for null for that reason.
     */
    MediaPlayer mediaPlayer;
    private ViewTreeObserver.OnScrollChangedListener scrollLisener;


    /**
     * The arguments bundle is left empty; the strategy travels only through the field.
     */
    public static DetailFragment newInstance(Strategy strategy) {

        Bundle args = new Bundle();

        DetailFragment fragment = new DetailFragment();
        fragment.setArguments(args);
        fragment.strategy = strategy;


        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view keeps setup, the visit count and the listeners to one run per
        // fragment instance.
        if (rootView != null){
            return rootView;
        }
        // rootView is still null here, so no view is shown when no strategy was set.
        if (strategy == null){
            return rootView;
        }
        isNew = strategy.isNew();
        // visit may end the new state, which is why isNew is read on the line before.
        strategy.visit();
        rootView = (RelativeLayout) inflater.inflate(R.layout.detail_fragment, container, false);
        ImageButton fav = (ImageButton) rootView.findViewById(R.id.fav);
        TextView songName = (TextView) rootView.findViewById(R.id.song_name);
        TextView songNameNav = (TextView) rootView.findViewById(R.id.song_name_nav);
        scrollView = (ScrollView) this.rootView.findViewById(R.id.scroll_view);
        TextView whatToSay  = (TextView) rootView.findViewById(R.id.what_to_say);
        ViewPager hintsPager = (ViewPager) rootView.findViewById(R.id.hints_pager);
        RecyclerView sqrView = (RecyclerView) rootView.findViewById(R.id.recycle_view);
        relatedSongs = (LinearLayout) rootView.findViewById(R.id.related);
        LinearLayout more = (LinearLayout)rootView.findViewById(R.id.more);
        ImageView circleImage = (ImageView)rootView.findViewById(R.id.circle_image);
        ImageView newImage  = (ImageView) rootView.findViewById(R.id.new_badge);
        View discover  = rootView.findViewById(R.id.discover);
        View play_video = rootView.findViewById(R.id.play_video);
        TextView videoLenText = (TextView) rootView.findViewById(R.id.video_length);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        screenSize = new Point();
        display.getSize(screenSize);
        // getDimension gives pixels as a float and the compound assignment truncates the result: a
        // 1920 px display with a 168 px header leaves 1752.
        screenSize.y -= getActivity().getResources ().getDimension (R.dimen.header_height);

        // The share layout is kept above the visible area; it is only rendered for sharing.
        shareContent = inflater.inflate(R.layout.share_content, null);
        rootView.addView(shareContent);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) shareContent.getLayoutParams();
        // A fixed 720 by 1280 px size makes the shared layout independent of the device screen; a
        // top margin of minus the height puts its bottom edge at the top of rootView.
        params.height = 1280;
        params.width = 720;
        params.topMargin = -params.height;
        shareContent.setLayoutParams(params);

        if(isNew) {
            newImage.setVisibility(View.VISIBLE);
        } else {
            newImage.setVisibility(View.GONE);
        }


        songName.setText(strategy.longTitle);
        songNameNav.setText("♫ " + strategy.longTitle + " ♫");
        // Artwork is looked up in assets by strategy id; only the blurred background has a
        // drawable fallback when loading fails.
        Picasso.with(getActivity())
                .load("file:///android_asset/home/song_" + strategy.id + "_home.jpg")
                .into(circleImage);
        Picasso.with(getActivity())
                .load("file:///android_asset/blur/song_" + strategy.id+"_home.jpg")
                .error(R.drawable.song_blur_sample)
                .into((ImageView)rootView.findViewById(R.id.blured_background));

        Picasso.with(getActivity())
                .load("file:///android_asset/video/song_" + strategy.id + "_video.jpg")
                .into((ImageView) rootView.findViewById(R.id.video_image));





        // videoLength is treated as seconds and shown as m:ss with the seconds zero-padded: 125
        // gives 2:05, 600 gives 10:00.
        videoLenText.setText(strategy.videoLength/60 + ":" + (strategy.videoLength%60<10?"0":"") + strategy.videoLength%60);

        fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Song Actions")
                        .setAction(strategy.gaShortTitle)
                        .setLabel("Favorite Button")
                        .build());

                // The analytics event is sent first; then the strategy is removed if already a
                // favorite or inserted at the front otherwise, the button state follows, and
                // data.updateFav is called either way.
                if (data.favorites.contains(strategy)) {
                    data.favorites.remove(strategy);
                    rootView.findViewById(R.id.fav).setActivated(false);
                } else {
                    data.favorites.add(0, strategy);
                    rootView.findViewById(R.id.fav).setActivated(true);
                }
                data.updateFav();
            }
        });
        // Shared by the play and play_nav buttons; the pressed button's activated state chooses
        // stop or start, and both buttons are updated together so either can stop audio the other
        // started.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgressButton play = (ProgressButton) rootView.findViewById(R.id.play);
                ProgressButton playnav = (ProgressButton) rootView.findViewById(R.id.play_nav);
                VisualizerView vws = (VisualizerView) rootView.findViewById(R.id.vizulizer);

                if (v.isActivated()){
                    mediaPlayer.stop();
                    // reset returns the player to its idle state, which setDataSource requires on
                    // the next press.
                    mediaPlayer.reset();
                    timer.cancel();


                    play.setActivated(false);
                    play.setProgress(0);
                    playnav.setActivated(false);
                    playnav.setProgress(0);
                    // The same six-value array is used on stop, completion and pause, so all three
                    // leave the visualizer showing the same frame.
                    vws.updateVisualizer(new byte[]{-127,-127,-127,-127,-127,-127});

                } else {
                    ((MainActivity)getActivity()).mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Song Actions")
                            .setAction(strategy.gaShortTitle)
                            .setLabel("Play Button")
                            .build());
                    try {
                        AssetFileDescriptor afd;
                        // The asset name combines id and language, for id 4 giving
                        // audio/song_4_audio_ followed by the language and .aac; the start offset
                        // and length passed next address the track's bytes inside the package
                        // file.
                        afd = getActivity().getAssets().openFd("audio/song_" + strategy.id + "_audio_" + DanielTigerApplication.getSongLang() + ".aac");
                        mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        afd.close();


                        // prepare runs synchronously, so start is only reached once the player is
                        // ready.
                        mediaPlayer.prepare();
                        mediaPlayer.start();

                        // Ticks begin after 50 ms and repeat every 50 ms until the timer is
                        // cancelled.
                        timer = new Timer();
                        progressTask = new ProgressTask();
                        timer.schedule(progressTask, 50, 50);

                        // Buttons are activated only after start succeeds, so a failure leaves
                        // them showing the stopped state.
                        play.setActivated(true);
                        playnav.setActivated(true);
                    } catch (Exception e) {
                        Log.i ("", "media", e);
                        mediaPlayer.reset();
                    }
                }

            }
        };

        play_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Song Actions")
                        .setAction(strategy.gaShortTitle)
                        .setLabel(strategy.videoGUID)

                        .build());

                // The dialog cannot be cancelled, so it stays until getVideoUrl reports a response
                // or an error.
                final ProgressDialog progress = new ProgressDialog(getActivity());
                progress.setTitle(R.string.detail_video_title);
                progress.setCancelable(false);
                progress.show();
                PBSApiHelper.getVideoUrl(getActivity(), strategy.videoGUID, new VideoResponseCallback() {
                    @Override
                    public void onResponse(String videoPath, String videoTitle) {
                        progress.dismiss();
                        // The strategy is parked on the application while the player activity
                        // runs; onResume clears it again.
                        DanielTigerApplication.savedStrategy = strategy;
                        Intent intent = new Intent(getActivity(), ExoPlayerActivity.class);
                        intent.putExtra(DanielTigerApplication.VIDEO_PATH, videoPath);
                        startActivity(intent);
                    }

                    @Override
                    public void onError(String error, Exception exception) {
                        // On error the dialog is closed and the failure logged at debug level.
                        progress.dismiss();
                        Log.d(getTag(), error, exception);
                    }
                });

            }
        });

        rootView.findViewById(R.id.play).setOnClickListener(clickListener);
        rootView.findViewById (R.id.play_nav).setOnClickListener(clickListener);

        try {
            // On phones the landing area is made exactly one screen tall below the header; on
            // tablets its layout params are reapplied unchanged, and any exception is logged so
            // the rest of the setup still runs.
            ViewGroup landing = (ViewGroup) rootView.findViewById (R.id.detail_landing);
            ViewGroup.LayoutParams lParm = landing.getLayoutParams ();
            if (!getActivity ().getResources ().getBoolean (R.bool.isTablet)) {
                lParm.height = screenSize.y;
            }

            landing.setLayoutParams (lParm);
        } catch (Exception e){
            Log.i ("landing", "error", e);
        }


        discover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.scroll_view);
                // Scrolling by the landing height brings the content just below the landing area
                // to the top on phones.
                scrollView.smoothScrollTo(0, screenSize.y);
            }
        });


        whatToSay.setText(strategy.whatToSay);



        HintsAdapter hintsAdapter = new HintsAdapter((MainActivity)getActivity(), strategy, hintsPager);

        hintsPager.setAdapter(hintsAdapter);
        // A negative margin overlaps neighbouring pages; the tablet branch below replaces it.
        hintsPager.setPageMargin(-(int) getResources().getDimension(R.dimen.hints_right_pos_fix));
        // Keeps up to eight pages on each side of the current one alive.
        hintsPager.setOffscreenPageLimit(8);
        hintsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ((MainActivity)getActivity()).mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Song Actions")
                        .setAction(strategy.gaShortTitle)
                        .setLabel("Helpful Hints Carousel")
                        .build());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        if (getActivity().getResources().getBoolean(R.bool.isTablet)) {
            // On tablets the pager is shifted right by half the screen and pages overlap by three
            // quarters of its width: at 1600 px wide the page margin is minus 1200 minus the fix,
            // the left margin 800 minus the fix and the right margin its negative. The cast
            // requires the pager's parent to be a LinearLayout.
            hintsPager.setPageMargin(-(3 * screenSize.x / 4) - (int) getActivity().getResources().getDimension(R.dimen.hints_right_pos_fix));
            LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) hintsPager.getLayoutParams();
            lParams.leftMargin = screenSize.x / 2 - (int) getResources().getDimension(R.dimen.hints_right_pos_fix);
            lParams.rightMargin = -screenSize.x / 2 + (int) getResources().getDimension(R.dimen.hints_right_pos_fix);
            lParams.topMargin = (int) getResources().getDimension(R.dimen.hints_height_fix);
            lParams.bottomMargin = (int) getResources().getDimension(R.dimen.hints_height_fix);
            hintsPager.setLayoutParams(lParams);

        }
        sqrView.setLayoutManager(new LinearLayoutManager(inflater.getContext (), LinearLayoutManager.HORIZONTAL, false));
        photoAdapter = new DetailPhotoAdapter((MainActivity) getActivity(), strategy);
        sqrView.setAdapter(photoAdapter);

        // One row per link; the video id is the text after the first '=' in the link url, so
        // 'x?v=abc' gives 'abc', and text after a second '=' is dropped. Each url is expected to
        // contain '='.
        for (final Link link : strategy.links){
            // Inflated with container only for layout params and not attached; the row is added to
            // more below.
            View v = inflater.inflate(R.layout.detail_more, container, false);
            TextView label = (TextView) v.findViewById(R.id.label);
            label.setText(link.label.toUpperCase());
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ProgressDialog progress = new ProgressDialog(getActivity());
                    progress.setTitle(R.string.detail_video_title);
                    progress.setCancelable(false);
                    progress.show();
                    PBSApiHelper.getVideoUrl(getActivity(), link.url.split("=")[1], new VideoResponseCallback() {
                        @Override
                        public void onResponse(String videoPath, String videoTitle) {
                            progress.dismiss();
                            DanielTigerApplication.savedStrategy = strategy;
                            Intent intent = new Intent(getActivity(), ExoPlayerActivity.class);
                            intent.putExtra(DanielTigerApplication.VIDEO_PATH, videoPath);
                            startActivity(intent);
                        }

                        @Override
                        public void onError(String error, Exception exception) {
                            progress.dismiss();
                            Log.d(getTag(), error, exception);
                        }
                    });
                }
            });
            more.addView(v);
        }
        return rootView;
    }

    @Override
    public void onResume() {

        super.onResume();
        // Runs on every return to the screen, including coming back from the video player, whose
        // parked strategy is cleared here; navigation is then hidden, sharing shown and this
        // fragment registered as active.
        DanielTigerApplication.savedStrategy = null;

        MainActivity main = (MainActivity) getActivity();
        main.showNavigation(false);
        main.showShare(true);
        main.setActiveFragment(this);

        // Favorite state is read from data.favorites on each resume.
        if (data.favorites.contains(strategy)){
            rootView.findViewById(R.id.fav).setActivated(true);
        } else {
            rootView.findViewById(R.id.fav).setActivated(false);

        }

        main.setTitle(strategy.shortTitle.toUpperCase());
        // A new player is needed on each resume because onPause releases the previous one.
        mediaPlayer = new MediaPlayer();
        // On natural completion the same reset as a stop press runs, so buttons, visualizer,
        // player and timer all return to idle.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                ProgressButton play = (ProgressButton) rootView.findViewById(R.id.play);
                ProgressButton playnav = (ProgressButton) rootView.findViewById(R.id.play_nav);
                VisualizerView vws = (VisualizerView) rootView.findViewById(R.id.vizulizer);

                play.setProgress(0);
                play.setActivated(false);

                playnav.setProgress(0);
                playnav.setActivated(false);
                vws.updateVisualizer(new byte[]{-127,-127,-127,-127,-127,-127});
                mediaPlayer.stop();
                mediaPlayer.reset();
                timer.cancel();
            }
        });



        scrollLisener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (rootView != null) {
                    // The nav bar appears once the scroll passes two thirds of the landing height:
                    // with screenSize.y at 1752 it shows from 1168 px on.
                    if (((ScrollView) rootView.findViewById(R.id.scroll_view)).getScrollY() < screenSize.y * 2 / 3) {
                        rootView.findViewById(R.id.nav_bar).setVisibility(View.INVISIBLE);
                    } else {
                        rootView.findViewById(R.id.nav_bar).setVisibility(View.VISIBLE);
                    }
                } else {
                    // Reached only if the listener fires after rootView was cleared in onDestroy.
                    Log.e("LEAK", "Scroll listener still attached");
                }
            }
        };

        // Refreshes the photo strip from the adapter's data on each resume.
        photoAdapter.notifyDataSetChanged();
        scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollLisener);

        // Cleared first so repeated resumes do not stack duplicate rows.
        relatedSongs.removeAllViews();

        int count = 0;
        // The loop variable shadows the field, hence this.strategy in the loop body.
        for (Strategy strategy : strategy.relatedStrategies) {
            count++;
            // The flag is true only for the last row, since count reaches the size only there:
            // with three related songs, counts 1, 2, 3 give false, false, true.
            View relatedSong = RelatedSongs.CreateRelatedSongView(getActivity().getLayoutInflater(), ((MainActivity) getActivity()), strategy, count > this.strategy.relatedStrategies.size() - 1);
            // Each related row's badge reflects that strategy's own visit count.
            relatedSong.findViewById(R.id.new_badge).setVisibility(strategy .isNew() ? View.VISIBLE : View.GONE);
            relatedSongs.addView(relatedSong);
        }
    }

    @Override
    public void onPause() {
        // Undoes onResume: the timer is cancelled and purged, the player released and nulled, the
        // buttons reset only if a player existed, the visualizer always reset, sharing hidden and
        // the scroll listener detached and dropped.
        super.onPause();


        ProgressButton play = (ProgressButton) rootView.findViewById(R.id.play);
        ProgressButton playnav = (ProgressButton) rootView.findViewById(R.id.play_nav);
        VisualizerView vws = (VisualizerView) rootView.findViewById(R.id.vizulizer);

        if (timer != null) {
            timer.cancel();
            timer.purge();
        }

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            play.setProgress(0);
            playnav.setProgress(0);
            playnav.setActivated(false);
            play.setActivated(false);
        }
        vws.updateVisualizer(new byte[]{-127,-127,-127,-127,-127,-127});
        ((MainActivity)getActivity()).showShare(false);
        this.scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollLisener);
        this.scrollLisener = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void share(){
        ((TextView)shareContent.findViewById(R.id.shared_song_name)).setText(strategy.longTitle);
        Picasso.with(getActivity())
                .load("file:///android_asset/home/song_" + strategy.id+"_home.jpg")
                .into((ImageView) shareContent.findViewById(R.id.share_circle_image), new SeccesfulCallback() {
                    @Override
                    public void onSuccess() {
                        Picasso.with(getActivity())
                                .load("file:///android_asset/blur/song_" + strategy.id+"_home.jpg")
                                .error(R.drawable.song_blur_sample)
                                .into((ImageView)shareContent.findViewById(R.id.share_blured_image), new SeccesfulCallback() {
                                    @Override
                                    public void onSuccess() {
                                        Share.ShareView(shareContent, getActivity(), strategy);
                                    }

                                    @Override
                                    public void onError() {
                                        Share.ShareView(shareContent, getActivity(), strategy);

                                    }
                                });
                    }
                });

    }

    @Override
    public void onDestroy() {
        // Drops view references and clears drawable callbacks across the tree before nulling
        // rootView; System.gc only requests a collection.
        super.onDestroy();
        Log.i ("Destroy called", "destroying...");

        photoAdapter = null;
        shareContent = null;
        scrollView = null;
        unbindDrawables(rootView);
        rootView=null;

        System.gc();

    }

    /**
     * Walks the tree depth first, clearing each background drawable's callback and, for groups,
     * removing children only after all of them were visited, since removal would shift the indexes
     * the loop reads.
     */
    private void unbindDrawables(View view) {
        if (view != null) {

            if (view.getBackground() != null)
                view.getBackground().setCallback(null);

            if (view instanceof ViewGroup){
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                ((ViewGroup) view).removeAllViews();
            }
        }
    }
    /**
     * Runs on the Timer thread and posts each tick to the UI thread because the views may only be
     * touched there; a null player, as after onPause, makes the tick do nothing.
     */
    class ProgressTask extends TimerTask
    {
        @Override
        public void run() {
            DetailFragment.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mediaPlayer!= null) {

                        ProgressButton play = (ProgressButton) rootView.findViewById(R.id.play);
                        ProgressButton playnav = (ProgressButton) rootView.findViewById(R.id.play_nav);
                        VisualizerView vws = (VisualizerView) rootView.findViewById(R.id.vizulizer);
                        // Progress is the played fraction: 30000 ms of a 120000 ms song gives
                        // 0.25.
                        play.setProgress((float) mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration());
                        playnav.setProgress((float) mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration());
                        vizCounter++;
                        // Refresh the visualizer on every third tick only.
                        if (vizCounter%3 == 1) {
                            // About every 150 ms of playback the visualizer gets six random bytes;
                            // on the first play the refresh falls on ticks 1, 4, 7 and onward.
                            byte[] bytes = new byte[6];
                            new Random().nextBytes(bytes);
                            vws.updateVisualizer(bytes);
                        }
                    }
                }
            });
        }
    }
    /**
     * Shared by all plays and never reset, so a new play starts at whatever phase the previous one
     * left.
     */
    int vizCounter = 0;
}
