/*
 * Plays a Media's video file from the app files dir through a MediaPlayer that draws onto this
 * TextureView's surface. start may be called before the surface exists: startNeeded then stays
 * set, and onSurfaceTextureAvailable calls start again. stop, setVideo and detaching from the
 * window all end in releaseMediaPlayer, which frees the player and clears started.
 */
package org.telsania.danieltigerforparents.pages.photo;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.File;

import org.telsania.danieltigerforparents.DanielTigerApplication;
import org.telsania.danieltigerforparents.model.Media;

public class RotatableVideo extends TextureView {
    private MediaPlayer mediaPlayer;
    Media video;
    /**
     * A start request that has not yet produced a player; it is cleared on success or by stop.
     */
    boolean startNeeded;
    /**
     * True from a successful start until the player is released.
     */
    boolean started;
    SurfaceTexture surface;

    /**
     * Only the constructors that take an AttributeSet call init, so this one registers no surface
     * listener.
     */
    public RotatableVideo(Context context) {
        super(context);
    }

    public RotatableVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RotatableVideo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RotatableVideo(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Any player for the previous media is released before the new Media is stored.
     */
    void setVideo(Media video) {
        releaseMediaPlayer();
        this.video = video;
    }

    void init() {
        setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture suf, int width, int height) {
                surface = suf;
                if (startNeeded) {
                    start();
                    startNeeded = false;
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // Returning false tells TextureView not to release the SurfaceTexture itself.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
        });
    }

    public void start() {
        startNeeded = true;
        if (started) {
            mediaPlayer.stop();
        }  else {
            // If any step here throws, for example because the texture is not yet available, the
            // catch logs it and startNeeded stays true, so the surface callback retries. When a
            // player is already started, it is stopped instead.
            try {
                Surface test = new Surface(surface);
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setSurface(test);
                File androidFileRef = DanielTigerApplication.getAppContext().getFilesDir();
                File videoRef = new File(androidFileRef, video.filename);
                mediaPlayer.setDataSource(videoRef.getAbsolutePath());
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                // Playback begins in onPrepared once asynchronous preparation finishes, and
                // looping repeats the clip.
                mediaPlayer.prepareAsync();
                mediaPlayer.setLooping(true);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                started = true;
                startNeeded = false;
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void stop() {
        // Clearing startNeeded keeps a later surface arrival from starting playback.
        startNeeded = false;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            started = false;
            releaseMediaPlayer();
        }
    }

    /**
     * Can be called repeatedly; setVideo, stop, the adapter's destroyItem and onDetachedFromWindow
     * all call it.
     */
    public void releaseMediaPlayer() {
        // Releases the MediaPlayer if its not null already
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.setSurface(null);
            mediaPlayer.release();
            mediaPlayer = null;
            started = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A view leaving the window frees its player even if stop was never called.
        releaseMediaPlayer();
    }
}
