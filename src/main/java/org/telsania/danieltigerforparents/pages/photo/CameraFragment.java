/*
 * Drives a camera screen that takes a still photo on a tap and records video while the shutter
 * button is held, putting each result at the front of the current strategy's media list. Each
 * resume runs OpenCamera in the background to release any previous camera and open the one at
 * cameraNumber, then sizes the preview, sets the display orientation and the flash on the UI
 * thread. A tap plays the shutter sound, flashes an overlay and passes the JPEG bytes to
 * SavePhoto, which writes the file and then updates the list and thumbnail. A hold starts a
 * MediaRecorder and the release stops it; pausing stops any recording and releases the camera, and
 * onResume reads strategy, so setStrategy must come first.
 */
package org.telsania.danieltigerforparents.pages.photo;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaActionSound;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;

import org.telsania.danieltigerforparents.DanielTigerApplication;
import org.telsania.danieltigerforparents.R;
import org.telsania.danieltigerforparents.activities.MainActivity;
import org.telsania.danieltigerforparents.intefraces.OnHoldAndClickListener;
import org.telsania.danieltigerforparents.model.Media;
import org.telsania.danieltigerforparents.model.Strategy;
import org.telsania.danieltigerforparents.utils.FileUtils;
import org.telsania.danieltigerforparents.utils.VideoRequestHandler;

import static android.content.ContentValues.TAG;

public class CameraFragment extends Fragment {

    /**
     * Application-wide context, used for private file storage, dimension resources and building
     * the preview view.
     */
    Context appContext = DanielTigerApplication.getAppContext();

    FrameLayout previewLayout;
    private View rootView;
    Strategy strategy;
    View flashOverlay;
    View cameraChange;
    /**
     * Chosen picture size, set by setCameraResolution and copied into each new Media by nextMedia;
     * both stay 0 until a camera has been configured.
     */
    int cameraHeight;
    int cameraWidth;
    ImageButton takePhotoButton;
    MediaRecorder recorder;
    TextView textTip;
    ImageView recordingIndicator;
    Media video;

    private CameraPreview preview;
    Camera camera;
    /**
     * Index of the camera to open; onCreateView starts it at the last camera index and the switch
     * button cycles it modulo the camera count.
     */
    private int cameraNumber = 0;
    /**
     * Angle last passed to setDisplayOrientation, always 0, 90, 180 or 270; nextMedia negates it
     * for a front camera.
     */
    int orientation;


    public CameraFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and returned again when the fragment's view is recreated, so the
        // listeners and fields set below are kept.
        if (rootView != null)
            return rootView;

        releaseHandler = new Handler();

        rootView = inflater.inflate(R.layout.photo_camera_fragment, container, false);
        previewLayout = (FrameLayout) rootView.findViewById(R.id.preview);
        flashOverlay = rootView.findViewById(R.id.flash_overlay);
        recordingIndicator = (ImageView) rootView.findViewById(R.id.recording_indicator);
        textTip = (TextView) rootView.findViewById(R.id.text_tip);

        cameraChange = rootView.findViewById(R.id.change_camera);

        // With two cameras this starts at index 1; with one camera it is 0.
        cameraNumber = Camera.getNumberOfCameras() - 1;

        takePhotoButton = (ImageButton) rootView.findViewById(R.id.getpicture);

        onHoldAndClickListener = new OnHoldAndClickListener(){

            public boolean onTouch(View v, MotionEvent event) {
                return super.onTouch(v, event);
            }

            @Override
            public void onClick(View v) {

                // Taps are ignored while a hold-started recording is running.
                if (recording)
                    return;

                new MediaActionSound().play(MediaActionSound.SHUTTER_CLICK);
                // The shutter stays disabled until SavePhoto's onPostExecute re-enables it, so
                // overlapping captures cannot start.
                v.setEnabled(false);
                flashOverlay.setVisibility(View.VISIBLE);
                // A 100 ms fade-in of the overlay, hidden again when the animation ends, gives the
                // flash effect.
                AlphaAnimation alpha = new AlphaAnimation(0, 1);
                alpha.setDuration(100);
                alpha.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationEnd(Animation animation) {
                        flashOverlay.setVisibility(View.INVISIBLE);
                    }
                    public void onAnimationRepeat(Animation animation) {
                    }
                    public void onAnimationStart(Animation animation) {
                    }
                });
                flashOverlay.startAnimation(alpha);

                try {
                    takePhotoButton.setEnabled(false);
                    // Shutter and raw callbacks are null; only the JPEG callback is used, and the
                    // bytes are written on SavePhoto's background thread.
                    camera.takePicture(null, null, new Camera.PictureCallback() {

                        @Override
                        public void onPictureTaken(byte[] data, Camera camera) {

                            new SavePhoto().execute(data);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onHold(View v) {
                // The flag keeps a second hold from creating another recorder while one is
                // running.
                if (!recording){
                    startRecording();
                    recording = true;
                }
            }

            @Override
            public void onRelease(View v) {
                if (recording) {

                    // Recording stops first, and then the button is held disabled for 500 ms until
                    // the posted job re-enables it.
                    recording = false;
                    stopRecording();

                    takePhotoButton.setEnabled(false);
                    releaseJob = new Runnable() {

                        @Override
                        public void run() {
                            try {
                                takePhotoButton.setEnabled(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    releaseHandler.postDelayed(releaseJob, 500);
                }
            }
        };

        rootView.findViewById(R.id.getpicture).setOnTouchListener(onHoldAndClickListener);

        // With a single camera there is nothing to switch to, so the switch button is hidden.
        if (Camera.getNumberOfCameras() == 1)
            cameraChange.setVisibility(View.INVISIBLE);

        cameraChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons are blocked for one second while the old preview is removed and the
                // camera is swapped.
                cameraChange.setEnabled(false);
                takePhotoButton.setEnabled(false);
                releaseHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        cameraChange.setEnabled(true);
                        takePhotoButton.setEnabled(true);
                    }
                }, 1000);
                previewLayout.removeAllViews();

                // Cycles through cameras: with two cameras index 1 becomes 0 and 0 becomes 1.
                // OpenCamera then releases the current camera and opens the new index.
                cameraNumber = (cameraNumber + 1) % Camera.getNumberOfCameras();
                new OpenCamera().execute(camera);
            }
        });


        rootView.findViewById(R.id.last_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the newest item, which is always kept at index 0; an empty list does
                // nothing.
                if (strategy.photos.size() > 0) {
                    ((MainActivity) getActivity()).onPhotoClick(strategy.photos.get(0));
                }
            }
        });

        return rootView;
    }

    /**
     * Kept as a field so onPause can reset it.
     */
    OnHoldAndClickListener onHoldAndClickListener;

    /**
     * Created in onCreateView and used to re-enable buttons after a delay.
     */
    Handler releaseHandler;
    Runnable releaseJob;

    /**
     * Picks the widest supported preview size and the widest non-square picture size, applies them
     * and the orientation, adds a new CameraPreview, and sizes the layout to the screen width. Any
     * exception is printed, and the steps after it are skipped.
     */
    void setCameraResolution() {
        try {

            Camera.Parameters params = camera.getParameters();

            Camera.Size defsize = null;
            int maxpreview = 0;
            int maxpicture = 0;
            params.setPreviewSize(640, 480);
            // defsize is the first listed preview size, not the chosen one; only it sets the
            // layout's aspect ratio below.
            defsize = params.getSupportedPreviewSizes().get(0);

            // Preview
            for (Camera.Size currentSize : params.getSupportedPreviewSizes()) {
                // Only a strictly greater width replaces the current choice, so among equal widths
                // the first listed size is kept.
                if (maxpreview < currentSize.width) {
                    maxpreview = currentSize.width;
                    params.setPreviewSize(currentSize.width, currentSize.height);
                    Log.d(TAG, "Preview width:" + maxpreview + "X" + currentSize.height);
                }
            }

            // Picture
            for (Camera.Size currentSize : params.getSupportedPictureSizes()) {
                Log.d(TAG, "Picture width:" + currentSize.width + "X" + currentSize.height);
                // Square sizes are skipped. For example, with 4000x3000, 3000x3000 and 4000x2250
                // listed in that order, 4000x3000 is kept because it comes first with the top
                // width.
                if (maxpicture < currentSize.width && currentSize.width != currentSize.height) {
                    maxpicture = currentSize.width;
                    params.setPictureSize(currentSize.width, currentSize.height);
                    cameraHeight = currentSize.height;
                    cameraWidth = currentSize.width;
                }
            }

            camera.setParameters(params);
            Log.d(TAG, "Selected Picture width:" + cameraWidth + "X" + cameraHeight);
            setCameraDisplayOrientation();

            preview = new CameraPreview(appContext, camera);
            previewLayout.addView(preview);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) previewLayout.getLayoutParams();

            Display disp = getActivity().getWindowManager().getDefaultDisplay();

            Point size = new Point();

            disp.getSize(size);

            // Height applies defsize's width/height ratio to the screen width. For example, a
            // 1080-wide screen and a 640x480 first size give 1080*640/480 = 1440; the product is
            // taken before the integer division.
            layoutParams.height = size.x * defsize.width / defsize.height;
            layoutParams.width = size.x;
            // Shifts the preview up by half of its extra height over a square of screen width,
            // plus a dimension resource; with 1440 and 1080 that is -180 minus the resource.
            layoutParams.topMargin = -((layoutParams.height - size.x) / 2) - (int) appContext.getResources().getDimension(R.dimen.top_margin_fix);

            previewLayout.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the camera it is given and opens the one at cameraNumber off the UI thread with
     * continuous-picture focus; onPostExecute stores the result and configures it.
     */
    private class OpenCamera extends AsyncTask<Camera, Integer, Camera> {


        protected Camera doInBackground(Camera... cameras) {

            Camera camera = cameras[0];
            try {
                preview = null;

                if (camera != null) {
                    camera.release();
                    camera = null;
                }

                camera = Camera.open(cameraNumber);

                Camera.Parameters parameters = camera.getParameters();
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

                camera.setParameters(parameters);

            } catch (Exception e) {

            }
            return camera;
        }

        protected void onProgressUpdate(Integer... progress) {

        }

        protected void onPostExecute(Camera cameraGet) {
            // The field is replaced on the UI thread, and setup runs only when a camera actually
            // opened.
            camera = cameraGet;
            if (camera != null) {
                setCameraResolution();
                checkIsFlashSuported();
            }
        }
    }

    /**
     * Combines the sensor's mounting angle with the display rotation into the angle for
     * setDisplayOrientation and stores it in orientation; it needs an attached activity.
     */
    public void setCameraDisplayOrientation() {

        int result;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraNumber, info);
        int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera example: a sensor at 270 with the display at 0 gives 270, which the
            // mirror step turns into (360-270)%360 = 90.
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {
            // Back camera example: a sensor at 90 with the display at 270 gives (90-270+360)%360 =
            // 180; adding 360 keeps the result non-negative.
            result = (info.orientation - degrees + 360) % 360;
        }
        orientation = result;
        camera.setDisplayOrientation(result);
    }



    /**
     * Handles one capture: the write runs in the background, then the UI step re-enables the
     * shutter whether or not the write succeeded.
     */
    private class SavePhoto extends AsyncTask<byte[], Integer, Media> {

        /**
         * The Media object is inserted into the list on the main thread once its file is written;
         * filename is set only after a successful write. The filename encodes strategy id, media id,
         * timestamp, orientation, width and height.
         */
        protected Media doInBackground(byte[]... data) {

            Media photo = nextMedia();
            try {
                // For example, strategy 3, media 8, orientation -90 and a 4000x3000 picture give
                // Picture_3_8_<millis>_-90_4000_3000__.jpg.
                String fileName = "Picture_" + strategy.id + "_" + photo.id + "_" + photo.dateTaken.getTime() + "_" + photo.orientation + "_" + photo.width + "_" + photo.height + "__.jpg";
                try (FileOutputStream outputStream = appContext.openFileOutput(fileName, Context.MODE_PRIVATE)) {
                    outputStream.write(data[0]);
                }
                photo.filename = fileName;
                // The preview stops after takePicture, so it is restarted here.
                camera.stopPreview();
                camera.startPreview();

            } catch (Exception e) {
                // A failed write leaves filename null, so onPostExecute does not add the photo.
                Log.d(TAG, " " + e.getMessage());
            }
            return photo;
        }

        protected void onProgressUpdate(Integer... progress) {

        }

        protected void onPostExecute(Media photo) {
            if (photo.filename != null) {
                strategy.photos.add(0, photo);
                setLastPhoto(photo);
            }
            // Runs on both success and failure, ending the disable that onClick started.
            takePhotoButton.setEnabled(true);
        }
    }

    /**
     * Shows a 120x90 centre-cropped thumbnail of the media. Pictures are loaded from private files
     * and rotated by their saved orientation; videos go through VideoRequestHandler's scheme with
     * the full path.
     */
    void setLastPhoto(Media photo) {
        if (photo.type == Media.MediaType.PICTURE) {
            File filesDir = appContext.getFilesDir();
            File file = new File(filesDir, photo.filename);
            Picasso.with(getActivity()).load(file).rotate(photo.orientation).resize(120, 90).centerCrop()
                    .placeholder(R.color.dark)
                    .into((ImageView) rootView.findViewById(R.id.last_photo));
        } else {
            VideoRequestHandler videoRequestHandler = new VideoRequestHandler();
            VideoRequestHandler.picasso(getActivity()).load(videoRequestHandler.SCHEME_VIDEO + ":" + FileUtils.getFullPath(photo.filename)).resize(120, 90).centerCrop()
                    .placeholder(R.color.dark)
                    .into((ImageView) rootView.findViewById(R.id.last_photo));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera is reopened on every resume because onPause released it; the field is null
        // after a pause, so nothing is released first.
        new OpenCamera().execute(camera);
        // The thumbnail shows the newest item, or a plain dark drawable when the list is empty.
        if (strategy.photos.size() > 0) {
            setLastPhoto(strategy.photos.get(0));
        }else{
            ((ImageView) rootView.findViewById(R.id.last_photo)).setImageDrawable(getActivity().getResources().getDrawable(R.color.dark));
        }
        ((MainActivity) getActivity()).showNavigation(false);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Any running recording is stopped and saved before the camera is released, because the
        // recorder is using that camera.
        if (recording) {
            stopRecording();
        }

        previewLayout.removeAllViews();
        preview = null;

        if (camera != null) {
            camera.release();
            camera = null;
        }

        releaseHandler.removeCallbacks(null);
        onHoldAndClickListener.reset();
    }


    public void setStrategy(Strategy strategy) {
        this.strategy = strategy;
    }


    /**
     * Shows the flash control only when the camera supports both on and off; the negated boolean
     * returned by setFlashVisible becomes setFlash's off argument.
     */
    public void checkIsFlashSuported() {
        try {
            final Camera.Parameters params = camera.getParameters();
            List<String> flashModes = params.getSupportedFlashModes();

            // Check if camera flash exists
            if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_ON) && flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                setFlash(!((MainActivity) getActivity()).setFlashVisible(true));
            } else
                ((MainActivity) getActivity()).setFlashVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the camera parameters, changes the flash mode and writes them back; the camera must be
     * open.
     */
    public void setFlash(boolean off) {

        Camera.Parameters cameraParams = camera.getParameters();

        if (off) {
            cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

        } else {
            cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
        }
        camera.setParameters(cameraParams);
    }

    Animation blinkingAnimation;
    Animation rotatingAnimation;

    /**
     * True from a hold that started recording until its release or a pause.
     */
    boolean recording = false;

    /**
     * Unlocks the camera for MediaRecorder and switches the UI into recording mode. It then sets
     * the sources, profile, orientation and output file before prepare and start; any exception is
     * printed.
     */
    private void startRecording() {
        try {
            recorder = new MediaRecorder();

            // The camera must be unlocked before setCamera so the recorder can take it over.
            camera.unlock();

            recordingIndicator.setVisibility(View.VISIBLE);
            blinkingAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
            recordingIndicator.startAnimation(blinkingAnimation);

            textTip.setVisibility(View.GONE);
            rotatingAnimation = new RotateAnimation(0f, 360f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotatingAnimation.setRepeatCount(Animation.INFINITE);
            rotatingAnimation.setDuration(1000);
            takePhotoButton.startAnimation(rotatingAnimation);
            takePhotoButton.setActivated(true);

            rootView.findViewById(R.id.last_photo).setVisibility(View.GONE);
            rootView.findViewById(R.id.change_camera).setVisibility(View.GONE);

            ((MainActivity) getActivity()).hideBack();

            // The sources are set before setProfile, because the recorder needs them in place
            // before the profile's output format is applied.
            recorder.setCamera(camera);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);

            int profile;
            // The order of preference is 480p, then 720p, QVGA, the device's highest and finally
            // its lowest.
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P))
                profile = CamcorderProfile.QUALITY_480P;
            else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P))
                profile = CamcorderProfile.QUALITY_720P;
            else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_QVGA))
                profile = CamcorderProfile.QUALITY_QVGA;
            else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_HIGH))
                profile = CamcorderProfile.QUALITY_HIGH;
            else profile = CamcorderProfile.QUALITY_LOW;


            recorder.setProfile(CamcorderProfile.get(profile));

            video = nextMedia();

            // Negative front-camera angles are shifted into range, so -90 becomes 270.
            recorder.setOrientationHint(video.orientation < 0 ? video.orientation + 360 : video.orientation);

            // The video records the profile's frame size rather than the picture size that
            // nextMedia copied in.
            video.width = CamcorderProfile.get(profile).videoFrameWidth;
            video.height = CamcorderProfile.get(profile).videoFrameHeight;
            video.type = Media.MediaType.VIDEO;

            // Uses the same pattern as pictures, but keeps the raw angle, so a front camera can
            // put a value such as -90 in the name.
            String fileName = "Video_" + strategy.id + "_" + video.id + "_" + video.dateTaken.getTime() + "_" + video.orientation + "_" + video.width + "_" + video.height + "__.mp4";
            video.filename = fileName;
            // Unlike pictures, videos are written to the full path from FileUtils.
            recorder.setOutputFile(FileUtils.getFullPath(fileName));

            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the normal UI, then stops the recorder. If stop succeeds, the video goes to the
     * front of the list and becomes the latest thumbnail; the recorder is released either way.
     */
    protected void stopRecording() {

        recording = false;

        recordingIndicator.setVisibility(View.GONE);
        recordingIndicator.clearAnimation();
        textTip.setVisibility(View.VISIBLE);

        takePhotoButton.setActivated(false);
        takePhotoButton.clearAnimation();

        rootView.findViewById(R.id.last_photo).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.change_camera).setVisibility(View.VISIBLE);

        ((MainActivity) getActivity()).showBack();

        try {
            // stop throws if no valid data was recorded, for example after a very short hold; the
            // video is then not added.
            recorder.stop();

            strategy.photos.add(0, video);
            setLastPhoto(video);

        } catch (Exception e) {
            e.printStackTrace();
        }

        recorder.release();
    }

    /**
     * The new id is one more than the id of the newest element, at index 0; an empty list gives 1.
     */
    Media nextMedia() {
        Media photo = new Media();
        photo.strategy = strategy;
        if (strategy.photos.size() > 0)
            photo.id = 1 + strategy.photos.get(0).id;
        else
            photo.id = 1;
        photo.dateTaken = new Date();

        // Size is the last chosen picture size, 0x0 before any camera has been set up.
        photo.height = cameraHeight;
        photo.width = cameraWidth;

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraNumber, info);

        // A front camera stores the negated display angle, so 90 becomes -90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            photo.orientation = -orientation;
        else
            photo.orientation = orientation;

        return photo;
    }
}
