/*
 * Checks that the detail page's video button and "more" links ask the video service for a stream
 * and start the player with its HLS URL. click() waits until the app has started an activity,
 * since the intent is only sent after the service answers. The player test runs ExoPlayerActivity
 * on that intent, toggles captions through its track selector, advances the main looper to move
 * playback, and checks that the player finishes at the stream's end and a new main activity
 * reopens the song.
 */
package org.telsania.danieltigerforparents.activities;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.telsania.danieltigerforparents.AppRunner;
import org.telsania.danieltigerforparents.DanielTigerApplication;
import org.telsania.danieltigerforparents.R;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The detail page's video button and "more" links, and the player. */
@RunWith(AppRunner.class)
public class VideoTest {
    /**
     * The base URL every expected stream path starts with.
     */
    static final String HLS = "https://producerplayer.services.telsania.org/hls/";

    /** Clicks v and returns the intent the app starts once the video service has answered. */
    static Intent click(MainActivity main, View v) {
        v.performClick();
        // Peeking leaves the intent in place, so the following line can still consume it.
        AppRunner.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void videoButtonPlaysTheSongsStreamWithCaptionsPauseAndEnd() {
        MainActivity main = AppRunner.song(1);
        Intent intent = click(main, main.findViewById(R.id.play_video));
        assertEquals(ExoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The stream URL is the HLS base, a path naming the song's video, and a fixed 1200k 16x9
        // playlist file.
        assertEquals(HLS + "dt-song-1/hls-1200k-16x9.m3u8", intent.getStringExtra(DanielTigerApplication.VIDEO_PATH));

        ActivityController<ExoPlayerActivity> player = Robolectric.buildActivity(ExoPlayerActivity.class, intent).setup();
        ExoPlayerActivity exo = player.get();
        // Mapped track info stays null until the player has prepared the stream's tracks.
        AppRunner.waitFor(() -> exo.trackSelector.getCurrentMappedTrackInfo() != null);
        // Captions: the first tap turns the text renderer's track on, the second turns it off.
        exo.cc.performClick();
        assertNotNull(exo.trackSelector.getSelectionOverride(2, exo.trackSelector.getCurrentMappedTrackInfo().getTrackGroups(2)));
        assertFalse(exo.trackSelector.getRendererDisabled(2));
        exo.cc.performClick();
        assertTrue(exo.trackSelector.getRendererDisabled(2));

        // Five seconds of main looper time move playback to 5 s.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        player.pause().resume();
        AppRunner.waitFor(() -> exo.trackSelector.getCurrentMappedTrackInfo() != null);
        // Pausing and resuming keeps the position: 5000 ms, within 100 ms.
        assertEquals(5000, exo.player.getCurrentPosition(), 100);
        assertFalse(exo.isFinishing());
        // The stream (21 s in the stand-in's table) plays to its end and the player leaves.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(17));
        assertTrue(exo.isFinishing());

        // A MainActivity made anew on the way back (Android may drop it meanwhile) opens the song.
        MainActivity again = AppRunner.start();
        shadowOf(getMainLooper()).idle();
        assertEquals("CALMING DOWN", ((TextView) again.findViewById(R.id.title_text)).getText());
        // The saved song is cleared once the new activity has opened it.
        assertNull(DanielTigerApplication.savedStrategy);
    }

    @After
    public void forgetTheSong() {
        // The song is kept in a static field, so clearing it keeps a later test's start from
        // opening it.
        DanielTigerApplication.savedStrategy = null;
    }

    @Test
    public void moreLinkPlaysItsIdAndAnUnknownIdOpensNothing() {
        MainActivity main = AppRunner.song(2);
        LinearLayout more = main.findViewById(R.id.more);
        // The second "more" link plays its own video id, giving the dt-more-2-2 path.
        Intent intent = click(main, more.getChildAt(1));
        assertEquals(HLS + "dt-more-2-2/hls-1200k-16x9.m3u8", intent.getStringExtra(DanielTigerApplication.VIDEO_PATH));

        // An id the service does not know: the progress dialog is dismissed and no activity is
        // started.
        DanielTigerApplication.getData().getStrategyById(2).videoGUID = "dt-none";
        main.findViewById(R.id.play_video).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        AppRunner.waitFor(() -> !progress.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
