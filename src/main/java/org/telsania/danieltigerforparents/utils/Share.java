/*
 * Shares app content through the Android share sheet: ShareView snapshots a view into a JPEG and
 * shareVideo copies a stored media file, both into the cache's images folder. Each then turns that
 * file into a content URI through CompatiblityFileProvider under the app's fileprovider authority,
 * fills an ACTION_SEND intent with the strategy's short and long titles, grants read access on the
 * URI to matching packages, and starts a chooser. A failure while writing the file is logged and
 * the method returns without a chooser, and a null URI also ends the call with nothing shown.
 */
package org.telsania.danieltigerforparents.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.telsania.danieltigerforparents.DanielTigerApplication;
import org.telsania.danieltigerforparents.R;
import org.telsania.danieltigerforparents.model.Media;
import org.telsania.danieltigerforparents.model.Strategy;

import static android.content.ContentValues.TAG;

public class Share {
    public static void ShareView(View v , Activity parent, Strategy strategy){
        // The view must already be laid out, since its drawing cache supplies the bitmap; the
        // cache is enabled before getDrawingCache is read.
        v.setDrawingCacheEnabled(true);
        Bitmap videobm = v.getDrawingCache();

        // Save file
        Date date = new Date(0);
        // Date(0) is the epoch, so getTime() gives 0 and the name is image0.jpg on every call;
        // each share writes to that same path.
        String sDate = "image" + date.getTime() + ".jpg";
        try {
            File path = new File(parent.getCacheDir(), "images");
            path.mkdirs();
            // Try-with-resources closes the stream even if compress throws; the quality 90 is on
            // the 0 to 100 JPEG scale.
            try (FileOutputStream out = new FileOutputStream(path + "/" + sDate)) {
                videobm.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } catch (Exception e) {
            Log.d(TAG, "error", e);
            return;
        }
        // Names the same images directory again, so the URI points at the file just written.
        File file = new File(parent.getCacheDir(), "images");
        Uri imageUri = CompatiblityFileProvider.getUriForFile(parent, "org.telsania.danieltigerforparents.fileprovider", new File(file, sDate));
        // A null URI skips the share without any message.
        if (imageUri != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType("image/jpeg");
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.putExtra(Intent.EXTRA_EMAIL, " ");
            shareIntent.putExtra(Intent.EXTRA_TITLE, strategy.shortTitle);
            shareIntent.putExtra(DanielTigerApplication.EXTRA_DISPLAY_NAME, strategy.shortTitle);

            shareIntent.putExtra(DanielTigerApplication.EXTRA_DESCRIPTION, strategy.longTitle);
            // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, and each
            // of their packages gets a read grant on top of the flag set on the intent.
            List<ResolveInfo> resInfoList = parent.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                parent.grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            parent.startActivity(Intent.createChooser(shareIntent, parent.getString(R.string.share_title)));
        }
    }
    /**
     * Copies media.filename from internal files storage to cache/images under the same name, then
     * offers it to video-capable apps, leaving out packages whose name contains viber and
     * relabelling this app's own receiver.
     */
    public static void shareVideo(Media media, Activity parent, Strategy strategy) {
        File newFile = null;
        try {
            File path = new File(parent.getCacheDir(), "images");
            File file = new File(parent.getFilesDir(), media.filename);
            newFile = new File(path + "/" + media.filename);
            path.mkdirs();
            FileChannel outChannel = new FileOutputStream(newFile).getChannel();
            FileChannel inChannel = new FileInputStream(file).getChannel();
            // Copies from offset 0 for the whole source size; a missing source throws, so the
            // error is logged and the method returns.
            inChannel.transferTo(0, inChannel.size(), outChannel);
            inChannel.close();
            outChannel.close();
        } catch (Exception e) {
            Log.d(TAG, "error", e);
            return;
        }
        Uri imageUri = CompatiblityFileProvider.getUriForFile(parent, "org.telsania.danieltigerforparents.fileprovider", newFile);
        if (imageUri != null) {
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.putExtra(Intent.EXTRA_EMAIL, " ");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, strategy.longTitle);
            shareIntent.putExtra(Intent.EXTRA_TITLE, strategy.shortTitle);
            shareIntent.putExtra(DanielTigerApplication.EXTRA_DISPLAY_NAME, strategy.shortTitle);
            shareIntent.putExtra(DanielTigerApplication.EXTRA_DESCRIPTION, strategy.longTitle);
            // Flag 0 lists every matching activity, not only default-category ones; this list
            // builds the per-app intents, while the MATCH_DEFAULT_ONLY query below decides which
            // packages get read grants.
            List<ResolveInfo> resInfo = parent.getPackageManager().queryIntentActivities(shareIntent, 0);
            if (!resInfo.isEmpty()) {
                for (ResolveInfo resolveInfo : resInfo) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    String packageNameLC = packageName.toLowerCase();
                    // The test runs on the lowercased name, so a package containing Viber in any
                    // letter case is left out.
                    if (!packageNameLC.contains("viber")) {
                        Intent targetedShareIntent = new Intent();
                        // Each intent is pinned to one activity by component and package, so the
                        // chooser shows exactly that entry.
                        targetedShareIntent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                        targetedShareIntent.setAction(Intent.ACTION_SEND);
                        targetedShareIntent.setType("video/*");
                        targetedShareIntent.setPackage(packageName);
                        targetedShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        targetedShareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        targetedShareIntent.putExtra(Intent.EXTRA_EMAIL, " ");
                        targetedShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, strategy.longTitle);
                        targetedShareIntent.putExtra(Intent.EXTRA_TITLE, strategy.shortTitle);
                        targetedShareIntent.putExtra(DanielTigerApplication.EXTRA_DISPLAY_NAME, strategy.shortTitle);
                        targetedShareIntent.putExtra(DanielTigerApplication.EXTRA_DESCRIPTION, strategy.longTitle);
                        // This app's own receiver is wrapped in a LabeledIntent shown as Save to
                        // Gallery with the app icon.
                        if (packageName.contains("danieltigerforparents")) {
                            LabeledIntent li = new LabeledIntent(targetedShareIntent, packageName, "Save to Gallery", R.drawable.app_icon);
                            targetedShareIntents.add(li);
                        } else {
                            targetedShareIntents.add(targetedShareIntent);
                        }
                    }
                }
                List<ResolveInfo> resInfoList = parent.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    parent.grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                if (!targetedShareIntents.isEmpty()) {
                    // The first targeted intent becomes the chooser's base and is removed so it is
                    // not listed twice; the rest go in EXTRA_INITIAL_INTENTS. With three targets,
                    // one is the base and two are extras.
                    Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Choose app to share");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                    parent.startActivity(chooserIntent);
                } else {
                    // Reached when every resolved activity was filtered out; the user sees nothing
                    // and only this log line is written.
                    Log.e("Error", "No Apps can perform your task");
                }
            }

        }
    }
}
