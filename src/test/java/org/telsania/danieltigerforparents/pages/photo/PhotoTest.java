/*
 * Robolectric tests that drive the camera, the gallery and the photo pager through their views and
 * check the saved media files and the strategy's photo list. Fake cameras and a recording profile
 * are registered on the shadows, and picture files are written straight into the app's files
 * directory before the gallery reloads its data. Clicks and touches do not finish on their own:
 * each step idles the main looper, or waits with AppRunner.waitFor, before it asserts. The files
 * directory and DanielTigerApplication's data are shared by the helpers and the tests, and the
 * helpers read pages through the contentPanel fragment.
 */
package org.telsania.danieltigerforparents.pages.photo;

import android.Manifest;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.telsania.danieltigerforparents.AppRunner;
import org.telsania.danieltigerforparents.DanielTigerApplication;
import org.telsania.danieltigerforparents.NavigationTest;
import org.telsania.danieltigerforparents.R;
import org.telsania.danieltigerforparents.activities.MainActivity;
import org.telsania.danieltigerforparents.model.Media;
import org.telsania.danieltigerforparents.model.Strategy;
import org.telsania.danieltigerforparents.pages.detail.DetailFragment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The camera, the gallery and the photo pager. */
@RunWith(AppRunner.class)
public class PhotoTest {
    /**
     * Sends one event at the view's origin with zero down and event times. A DOWN followed at once
     * by an UP is a tap; idling past the long-press timeout between them makes a hold.
     */
    static void touch(View v, int action) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /**
     * Registers a camera under the given id with a fixed orientation of 90, so each test decides
     * which cameras exist and which way they face.
     */
    static void camera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** As on a device, getParameters hands out a copy: only setParameters changes the camera. */
    @Implements(Camera.class)
    public static class CopiedParameters extends ShadowCamera {
        /**
         * Round-trips the stored parameters through flatten and unflatten. Edits to the returned
         * object stay out of the shadow, so the flash assertions below pass only if setParameters
         * is called.
         */
        @Implementation
        protected Camera.Parameters getParameters() {
            Camera.Parameters copy = Camera.getEmptyParameters();
            copy.unflatten(super.getParameters().flatten());
            return copy;
        }
    }

    @Test
    @Config(shadows = CopiedParameters.class)
    public void takePhotoAsksPermissionsThenTakesPhotoAndVideo() throws Exception {
        // Back camera is id 0 and front camera is id 1; the opened-camera id tells which one the
        // fragment chose.
        camera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        camera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        // A 480p profile is added only for camera 0, the camera that is active when the video is
        // recorded.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P,
                ShadowCamcorderProfile.createProfile(10, CamcorderProfile.QUALITY_480P, 2, 2, 2000000, 30, 720, 480, 3, 96000, 2, 44100));
        MainActivity main = AppRunner.song(1);
        // Without the camera feature no permission is requested at all, as the last test shows.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Strategy strategy = DanielTigerApplication.getData().getStrategyById(1);
        RecyclerView strip = main.findViewById(R.id.recycle_view);
        strip.getChildAt(0).performClick();
        // Request code 1 asks for the camera; code 2, asked only once the camera is granted, is
        // for audio.
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(2, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        main.onRequestPermissionsResult(2, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(getMainLooper()).idle();
        CameraFragment cam = (CameraFragment) page(main);
        View flash = main.findViewById(R.id.flash);
        AppRunner.waitFor(() -> flash.getVisibility() == View.VISIBLE);
        // The first camera opened is the front one, id 1.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_ON, cam.camera.getParameters().getFlashMode());
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, cam.camera.getParameters().getFlashMode());
        main.findViewById(R.id.change_camera).performClick();
        // Switching reopens the camera, so the test waits until a camera exists again and its id
        // is 0.
        AppRunner.waitFor(() -> cam.camera != null && ShadowCamera.getLastOpenedCameraId() == 0);
        View shutter = main.findViewById(R.id.getpicture);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // the switch lets go of the shutter

        touch(shutter, MotionEvent.ACTION_DOWN);
        touch(shutter, MotionEvent.ACTION_UP);
        // The shutter is enabled again once the capture has finished.
        AppRunner.waitFor(() -> shutter.isEnabled());
        // The newest media is kept at index 0.
        Media photo = strategy.photos.get(0);
        assertTrue(new File(main.getFilesDir(), photo.filename).exists());
        assertTrue(photo.filename.startsWith("Picture_1_1_"));
        // The name records the size that the camera takes.
        Camera.Size size = cam.camera.getParameters().getPictureSize();
        assertTrue(photo.filename.endsWith("_" + size.width + "_" + size.height + "__.jpg"));

        touch(shutter, MotionEvent.ACTION_DOWN);
        // Holding the shutter 10 ms past the long-press timeout starts a recording rather than a
        // photo.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 10));
        assertEquals(View.VISIBLE, main.findViewById(R.id.recording_indicator).getVisibility());
        touch(shutter, MotionEvent.ACTION_UP);
        Media video = strategy.photos.get(0);
        assertEquals(Media.MediaType.VIDEO, video.type);
        // The recorder writes straight to the files-directory path named by the new video media.
        assertEquals(new File(main.getFilesDir(), video.filename).getPath(), shadowOf(cam.recorder).getOutputPath());
        // The list now holds the photo and the video.
        assertEquals(2, strategy.photos.size());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        touch(shutter, MotionEvent.ACTION_DOWN);
        touch(shutter, MotionEvent.ACTION_UP);
        AppRunner.waitFor(() -> shutter.isEnabled());
        // This is the third media taken, after a photo and a video, and the test expects a 3 in
        // the name after the song id.
        assertTrue(strategy.photos.get(0).filename.startsWith("Picture_1_3_"));

        // A photo that can't be written is not listed.
        File files = main.getFilesDir(), away = new File(files.getPath() + ".away");
        // The files directory is moved aside and replaced by a plain file, so writing the photo
        // fails.
        assertTrue(files.renameTo(away) && files.createNewFile());
        touch(shutter, MotionEvent.ACTION_DOWN);
        touch(shutter, MotionEvent.ACTION_UP);
        AppRunner.waitFor(() -> shutter.isEnabled());
        assertTrue(files.delete() && away.renameTo(files));
        // The count stays at 3: photo, video and photo.
        assertEquals(3, strategy.photos.size());

        main.findViewById(R.id.last_photo).performClick();
        shadowOf(getMainLooper()).idle();
        // The last-photo button opens the pager on the newest media.
        assertSame(strategy.photos.get(0), frame(main).photo);
    }

    /** Writes a picture file as the camera names it, taken minutes ago, and returns its name. */
    static String picture(int song, int minutes) throws Exception {
        // The timestamp is taken minutes before now. The 60000L keeps the product a long. For
        // example, picture(1, 120) stamps now minus 7,200,000 ms, which the pager shows as "2
        // hours ago".
        String name = "Picture_" + song + "_1_" + (System.currentTimeMillis() - minutes * 60000L) + "_0_800_600__.jpg";
        new File(DanielTigerApplication.getAppContext().getFilesDir(), name).createNewFile();
        return name;
    }

    /** The gallery after a restart (Data reloads), with its rows. */
    static LinearLayout gallery() {
        // Reloading makes the files written by picture appear in the data before the gallery is
        // built.
        DanielTigerApplication.getData().loadData();
        MainActivity main = AppRunner.start();
        main.findViewById(R.id.ibMyPhotos).performClick();
        shadowOf(getMainLooper()).idle();
        return main.findViewById(R.id.scroll);
    }

    /**
     * i is a child index among the strip's laid-out views, not an adapter position.
     */
    static View cell(LinearLayout rows, int row, int i) {
        return ((RecyclerView) rows.getChildAt(row).findViewById(R.id.recycle_view)).getChildAt(i);
    }

    static Fragment page(MainActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.contentPanel);
    }

    static PhotoFrameFragment frame(MainActivity main) {
        return (PhotoFrameFragment) page(main);
    }

    static String date(MainActivity main) {
        return ((TextView) main.findViewById(R.id.date_taken)).getText().toString();
    }

    /** Confirms the delete, then runs the frames in which the pager scrolls (Robolectric draws none). */
    static void delete(MainActivity main) {
        frame(main).rootView.findViewById(R.id.delete_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Fifty steps of 20 ms give one second of looper time. computeScroll is called by hand on
        // each step, and only while the pager page is still shown, because deleting the last photo
        // leaves the pager.
        for (int i = 0; i < 50; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            if (page(main) instanceof PhotoFrameFragment) frame(main).pager.computeScroll();
        }
    }

    @Test
    public void galleryShowsSongsNewestFirstAndThePagerSharesAndDeletes() throws Exception {
        // Song 2 has a photo three days old, and song 1 has photos 120 and 60 minutes old.
        picture(2, 3 * 24 * 60);
        String old = picture(1, 120);
        picture(1, 60);
        LinearLayout rows = gallery();
        MainActivity main = (MainActivity) rows.getContext();
        // One row per song with photos.
        assertEquals(2, rows.getChildCount());
        // Song 1 has the newest photo, so its row comes first.
        assertEquals("CALMING DOWN\n", AppRunner.texts(rows.getChildAt(0)));
        // Cell 1 is the older of song 1's two photos, since the newest is first.
        cell(rows, 0, 1).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("2 hours ago", date(main));
        frame(main).rootView.findViewById(R.id.share_button).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
        delete(main);
        assertFalse(new File(main.getFilesDir(), old).exists());
        assertEquals(1, DanielTigerApplication.getData().getStrategyById(1).photos.size());
        // After the delete the pager shows the remaining photo of song 1.
        assertEquals("1 hour ago", date(main));
    }

    /** The window's scroll listeners and the image loaders' dispatcher threads. */
    static List<Long> listenersAndLoaders(MainActivity main) throws Exception {
        // Reaches the decor view's observer and reads the size of its private scroll-listener list
        // through reflection.
        Object observer = main.getWindow().getDecorView().getViewTreeObserver();
        Field field = observer.getClass().getDeclaredField("mOnScrollChangedListeners");
        field.setAccessible(true);
        Method size = field.getType().getDeclaredMethod("size");
        size.setAccessible(true);
        // Counts the live threads named Picasso-Dispatcher.
        long loaders = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Picasso-Dispatcher")).count();
        // size returns a boxed int, which is unboxed and then widened so both counts fit one List
        // of Long.
        return Arrays.asList((long) (int) size.invoke(field.get(observer)), loaders);
    }

    /** Going between the gallery and a song page leaves no scroll listener and starts no new video loader. */
    @Test
    public void revisitedGalleryAndSongPageAddNoListenersOrLoaders() throws Exception {
        picture(1, 60);
        // A video for song 1, stamped now, so it is newer than the hour-old picture and takes
        // position 0.
        new File(DanielTigerApplication.getAppContext().getFilesDir(), "Video_1_2_" + System.currentTimeMillis() + "_0_720_480__.mp4").createNewFile();
        MainActivity main = (MainActivity) gallery().getContext();
        List<Long> first = null;
        // The first snapshot is taken after round one, so setup counts are excluded; later rounds
        // must add nothing.
        for (int i = 0; i < 3; i++) {
            RecyclerView strip = ((LinearLayout) main.findViewById(R.id.scroll)).getChildAt(0).findViewById(R.id.recycle_view);
            strip.scrollToPosition(0); // the video
            shadowOf(getMainLooper()).idle();
            strip.scrollToPosition(2); // the extra cell after the two items, which opens the song
            shadowOf(getMainLooper()).idle();
            // The cell is found by adapter position, because after the scroll its child index no
            // longer matches.
            strip.findViewHolderForAdapterPosition(2).itemView.performClick();
            shadowOf(getMainLooper()).idle();
            assertTrue(page(main) instanceof DetailFragment);
            main.findViewById(R.id.ibMyPhotos).performClick();
            shadowOf(getMainLooper()).idle();
            if (i == 0) first = listenersAndLoaders(main);
        }
        assertEquals(first, listenersAndLoaders(main));
    }

    @Test
    @Config(shadows = NavigationTest.Back.class) // Android's own back, which pops the page
    public void deletingTheFirstShowsTheNextAndDeletingTheOnlyOneLeaves() throws Exception {
        // Ten and twenty minutes old, so newest is the first cell.
        String newest = picture(1, 10);
        String next = picture(1, 20);
        LinearLayout rows = gallery();
        MainActivity main = (MainActivity) rows.getContext();
        cell(rows, 0, 0).performClick();
        shadowOf(getMainLooper()).idle();
        delete(main);
        assertFalse(new File(main.getFilesDir(), newest).exists());
        assertEquals(next, frame(main).photo.filename);
        // The pager moves on to the next photo and shows its age.
        assertEquals("20 minutes ago", date(main));
        delete(main);
        assertFalse(new File(main.getFilesDir(), next).exists());
        assertTrue(DanielTigerApplication.getData().getStrategyById(1).photos.isEmpty());
        // Deleting the only photo leaves the pager for the gallery, which then shows its empty
        // view.
        assertTrue(page(main) instanceof PhotoGalleryFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_list).getVisibility());
    }

    @Test
    public void takePhotoWithoutCameraOrPermissionOpensNoCamera() {
        MainActivity main = AppRunner.song(1);
        View tile = ((RecyclerView) main.findViewById(R.id.recycle_view)).getChildAt(0);
        tile.performClick();
        // No camera feature: the tap asks for nothing.
        assertNull(shadowOf(main).getLastRequestedPermission());
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        tile.performClick();
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // With the camera denied, the audio request with code 2 never follows.
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tile.performClick();
        // The camera is granted this time but the audio is denied.
        main.onRequestPermissionsResult(2, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(getMainLooper()).idle();
        assertEquals(2, shadowOf(main).getLastRequestedPermission().requestCode);
        // Without both grants the song page stays and no camera page opens.
        assertTrue(page(main) instanceof DetailFragment);
    }
}
