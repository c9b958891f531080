/*
 * Lets Picasso load thumbnails for video files: requests whose URI scheme is video are claimed by
 * this handler, which decodes a full-screen thumbnail from the URI's path. The static
 * picasso(Context) builds one shared Picasso with the handler registered and returns that instance
 * on later calls.
 */
package org.telsania.danieltigerforparents.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

public class VideoRequestHandler extends RequestHandler {
    /**
     * Compared with Uri.getScheme(), which carries no colon, so video:/path/clip.mp4 matches.
     */
    public String SCHEME_VIDEO = "video";
    private static Picasso picasso;

    /**
     * The one Picasso with this handler registered, built for the application on first use, so
     * binding a video cell starts no new dispatcher thread.
     */
    public static synchronized Picasso picasso(Context context) {
        if (picasso == null)
            picasso = new Picasso.Builder(context.getApplicationContext())
                    .addRequestHandler(new VideoRequestHandler())
                    .build();
        return picasso;
    }

    @Override
    public boolean canHandleRequest(Request data) {
        String scheme = data.uri.getScheme();
        return (SCHEME_VIDEO.equals(scheme));
    }

    @Override
    public Result load(Request data, int i) throws IOException {
        // Reads only the path part of the URI, so video:/data/x.mp4 decodes /data/x.mp4; the
        // bitmap is reported as loaded from disk.
        Bitmap bmp = ThumbnailUtils.createVideoThumbnail(data.uri.getPath(), MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
        return new Result(bmp, Picasso.LoadedFrom.DISK);
    }

}
