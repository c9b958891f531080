// Stand-in for ExoPlayer 2.x's HlsMediaSource (library not served here): plain own code
// written from this app's calls. It reads the HLS playlist (for a master playlist, also its first
// variant) to learn the length from the #EXTINF segment durations and the renditions from the
// #EXT-X-MEDIA lines. No segment is fetched.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class HlsMediaSource implements MediaSource {
    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;
    private double seconds;
    private String variant;
    private int audioRenditions;
    private int textRenditions;
    private TrackGroupArray video;
    private TrackGroupArray audio;
    private TrackGroupArray text;

    /**
     * Source events are not reported, so the handler and listener are not kept.
     */
    public HlsMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Handler eventHandler,
            Object eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public long load() throws IOException {
        seconds = 0;
        variant = null;
        audioRenditions = 0;
        textRenditions = 0;
        read(uri);
        if (variant != null) {
            read(Uri.parse(new URL(new URL(uri.toString()), variant).toString()));
        }
        video = new TrackGroupArray(1);
        // Without audio renditions the audio is in the video's segments.
        audio = new TrackGroupArray(Math.max(1, audioRenditions));
        text = new TrackGroupArray(textRenditions);
        return Math.round(seconds * 1000);
    }

    @Override
    public TrackGroupArray getTrackGroups(int trackType) {
        return trackType == C.TRACK_TYPE_VIDEO ? video : trackType == C.TRACK_TYPE_AUDIO ? audio : text;
    }

    private void read(Uri playlist) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(
                dataSourceFactory.open(playlist), StandardCharsets.UTF_8));
        try {
            String line = in.readLine();
            if (line == null || !line.trim().equals("#EXTM3U")) {
                throw new IOException("Not an HLS playlist: " + playlist);
            }
            boolean variantNext = false;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("#EXTINF:")) {
                    seconds += Double.parseDouble(line.substring(8).split(",")[0]);
                } else if (line.startsWith("#EXT-X-STREAM-INF")) {
                    variantNext = variant == null;
                } else if (line.startsWith("#EXT-X-MEDIA:")) {
                    if (line.contains("TYPE=AUDIO")) {
                        audioRenditions++;
                    } else if (line.contains("TYPE=SUBTITLES") || line.contains("TYPE=CLOSED-CAPTIONS")) {
                        textRenditions++;
                    }
                } else if (variantNext && !line.isEmpty() && !line.startsWith("#")) {
                    variant = line;
                    variantNext = false;
                }
            }
        } catch (NumberFormatException e) {
            throw new IOException("Bad #EXTINF in " + playlist, e);
        } finally {
            in.close();
        }
    }
}
