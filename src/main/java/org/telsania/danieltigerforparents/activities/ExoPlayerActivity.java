/*
 * Plays one HLS video full screen in an immersive window, taking its URI from the launching
 * intent's VIDEO_PATH extra. init rebuilds the player on every onResume, and onPause releases it
 * after saving the position and window index so the next init can seek back to them. A caption
 * button, shown and hidden together with the player controls, toggles a flag and applies it to
 * renderer 2 through the track selector. When playback ends, the activity leaves as if Back were
 * pressed.
 */
package org.telsania.danieltigerforparents.activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import org.telsania.danieltigerforparents.DanielTigerApplication;
import org.telsania.danieltigerforparents.R;

public class ExoPlayerActivity extends Activity {
    /**
     * Recreated by each init call and released in onPause; null before the first onResume.
     */
    SimpleExoPlayer player;
    /**
     * Created with the player in init; the caption handler reads its mapped track info.
     */
    DefaultTrackSelector trackSelector;
    /**
     * Starts true; each caption click flips it before it is passed to setRendererDisabled.
     */
    boolean showSubtitles = true;
    boolean firstTime = true;
    /**
     * Position in milliseconds saved by onPause; 0 means start from the beginning.
     */
    long currentPosition;
    private int currentWindow;
    View cc;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Immersive sticky mode hides the status and navigation bars; a swipe shows them briefly
        // before they hide again.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // setStatusBarColor exists only from Lollipop on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.darker));
        }
        setContentView(R.layout.activity_exo_player);
        // Caption button from the layout; its visibility follows the playback controls.
        cc=findViewById(R.id.cc);
        cc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSubtitles = !showSubtitles;
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

                // Track info is null until the player has mapped its tracks, for example before
                // preparation; the flag has still been flipped in that case.
                if (mappedTrackInfo == null) {
                    return;
                }
                // Walks every renderer and logs whether each one with track groups is a text
                // renderer; it changes no selection.
                for(int r=0;r<mappedTrackInfo.length;r++){
                    if(mappedTrackInfo.getTrackGroups(r).length!=0){
                        if (player.getRendererType(r) == C.TRACK_TYPE_TEXT) {
                            Log.d("tag","text");
                        } else {
                            Log.d("tag","something else "+player.getRendererType(r));
                        }
                    }
                }
                TrackSelection.Factory videoTrackSelectionFactory =
                        new FixedTrackSelection.Factory();

                // Renderer index 2 is disabled when showSubtitles is true and enabled when it is
                // false. An override then fixes selection to group 1, track 0 of that renderer's
                // track groups.
                trackSelector.setRendererDisabled(2,showSubtitles);
                MappingTrackSelector.SelectionOverride selections = new MappingTrackSelector.SelectionOverride(videoTrackSelectionFactory,1,0);
                trackSelector.setSelectionOverride(2, mappedTrackInfo.getTrackGroups(2),selections);
            }
        });
    }

    /**
     * Builds a new player for this resume, with adaptive track selection driven by a bandwidth
     * meter, default load control, and an HLS source from the intent's VIDEO_PATH extra, which
     * must be present.
     */
    protected void init() {

        Handler mainHandler = new Handler();
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);

        trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);
        LoadControl loadControl = new DefaultLoadControl();
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl);
        SimpleExoPlayerView playerView =
                (SimpleExoPlayerView) findViewById(R.id.exo_player_view);
        playerView.setPlayer(player);
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(
                this, Util.getUserAgent(this, "yourApplicationName"), bandwidthMeter);
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        MediaSource videoSource = new HlsMediaSource(Uri.parse(getIntent().getStringExtra(DanielTigerApplication.VIDEO_PATH)), dataSourceFactory, mainHandler, null);
        // A saved position means this is a resume: seek first, then prepare with resetPosition and
        // resetState false so the seek is kept.
        if (currentPosition > 0) {
            player.seekTo(currentWindow, currentPosition);
            player.prepare(videoSource, false, false);
        } else {
            // A fresh start prepares from the default position.
            player.prepare(videoSource);
        }
        // Playback begins as soon as the player is ready, with no tap needed.
        player.setPlayWhenReady(true);
        playerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fullscreen();
            }
        });
        player.addListener(new ExoPlayer.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Reaching the end leaves the activity by the same path as the Back button.
                if (playbackState == ExoPlayer.STATE_ENDED){

                    onBackPressed();
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }

            @Override
            public void onPositionDiscontinuity() {

            }
        });
        // Keeps the caption button in step with the controller by applying the controller's
        // visibility value to it directly.
        playerView.setControllerVisibilityListener(new PlaybackControlView.VisibilityListener() {
            @Override
            public void onVisibilityChange(int i) {
                cc.setVisibility(i);
            }
        });
        // Returning false leaves the touch unconsumed, so the player view still handles it.
        playerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                fullscreen();
                    return false;

            }
        });
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Position and window are saved before stop so the next init, which makes a new player,
        // can seek back to them.
        currentPosition = player.getCurrentPosition();
        currentWindow = player.getCurrentWindowIndex();
        // release frees this player's resources; init always builds a new instance, so this one is
        // never reused.
        player.stop();
        player.release();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Every resume, including the first one after onCreate, builds a fresh player.
        init();
    }
    private void fullscreen(){
    }
}
