// Stand-in for ExoPlayer 2.x's SimpleExoPlayer (library not served here): plain own code written
// from this app's calls. A player without decoding or drawing: prepare() reads the source's
// playlist on a background thread to learn the length; while playing, the position follows the
// main looper's clock, and once the length has played the listeners are told STATE_ENDED.
// Three renderers: video, audio and text.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {
    private static final int[] RENDERER_TYPES = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT};

    private final MappingTrackSelector trackSelector;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable endOfStream = new Runnable() {
        @Override
        public void run() {
            positionMs = durationMs;
            runningSinceMs = -1;
            setState(STATE_ENDED);
        }
    };
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private int windowIndex;
    /**
     * The position when the clock last started or stopped.
     */
    private long positionMs;
    /**
     * The main looper's uptime since which the position runs, or -1 while it stands.
     */
    private long runningSinceMs = -1;
    private long durationMs;
    /**
     * Counts prepares and stops, so that the answer of an overtaken load is dropped.
     */
    private int loads;

    SimpleExoPlayer(MappingTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    public int getRendererType(int index) {
        return RENDERER_TYPES[index];
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        prepare(mediaSource, true, true);
    }

    /**
     * With resetPosition the stream starts from its beginning; without it, from the position that
     * seekTo set.
     */
    public void prepare(final MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        halt();
        if (resetPosition) {
            windowIndex = 0;
            positionMs = 0;
        }
        if (resetState) {
            trackSelector.setMappedTrackGroups(null);
        }
        final int load = ++loads;
        setState(STATE_BUFFERING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final long length = mediaSource.load();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (load == loads) {
                                onLoaded(mediaSource, length);
                            }
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (load == loads) {
                                setState(STATE_IDLE);
                                for (EventListener listener : listeners) {
                                    listener.onPlayerError(new ExoPlaybackException(e));
                                }
                            }
                        }
                    });
                }
            }
        }, "playlist").start();
    }

    private void onLoaded(MediaSource mediaSource, long length) {
        durationMs = length;
        TrackGroupArray[] groups = new TrackGroupArray[RENDERER_TYPES.length];
        for (int i = 0; i < groups.length; i++) {
            groups[i] = mediaSource.getTrackGroups(RENDERER_TYPES[i]);
        }
        trackSelector.setMappedTrackGroups(groups);
        setState(STATE_READY);
        run();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            halt();
            this.playWhenReady = playWhenReady;
            run();
            setState(state);
        }
    }

    public long getCurrentPosition() {
        if (runningSinceMs < 0) {
            return positionMs;
        }
        return Math.min(durationMs, positionMs + SystemClock.uptimeMillis() - runningSinceMs);
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    public void seekTo(int windowIndex, long positionMs) {
        halt();
        this.windowIndex = windowIndex;
        this.positionMs = positionMs;
        run();
        for (EventListener listener : listeners) {
            listener.onPositionDiscontinuity();
        }
    }

    public void stop() {
        halt();
        loads++;
        setState(STATE_IDLE);
    }

    public void release() {
        halt();
        loads++;
        listeners.clear();
    }

    /**
     * Stands the position still and drops the pending end.
     */
    private void halt() {
        positionMs = getCurrentPosition();
        runningSinceMs = -1;
        handler.removeCallbacks(endOfStream);
    }

    /**
     * When ready and asked to play, starts the clock and sets the end for when the rest has played.
     */
    private void run() {
        if (state == STATE_READY && playWhenReady) {
            runningSinceMs = SystemClock.uptimeMillis();
            handler.postDelayed(endOfStream, Math.max(0, durationMs - positionMs));
        }
    }

    private void setState(int state) {
        this.state = state;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
