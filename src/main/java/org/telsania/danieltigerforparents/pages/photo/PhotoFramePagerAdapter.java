/*
 * Builds the ViewPager pages for a strategy's media list, one per entry in strategy.photos. Each
 * page shows either a Picasso-loaded picture or a RotatableVideo, both sized from the screen width
 * and the media's pixel dimensions. Instantiated pages are kept in savedViews by position so
 * callers can fetch a page for sharing and start or stop its video; destroyItem releases the
 * page's player and drops its entry.
 */
package org.telsania.danieltigerforparents.pages.photo;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.PagerAdapter;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Hashtable;

import org.telsania.danieltigerforparents.R;
import org.telsania.danieltigerforparents.activities.MainActivity;
import org.telsania.danieltigerforparents.model.Media;
import org.telsania.danieltigerforparents.model.Strategy;

public class PhotoFramePagerAdapter extends PagerAdapter {

    MainActivity mContext;
    LayoutInflater mLayoutInflater;
    Strategy strategy;
    /**
     * Holds only the pages the pager currently has instantiated, keyed by adapter position.
     */
    Hashtable<Integer,View> savedViews = new Hashtable<Integer, View>();
    Point screenSize;
    int screenWidth;

    // Pass in the context and the strategy whose photos are shown
    public PhotoFramePagerAdapter(MainActivity context, Strategy strategy) {
        this.mContext = context;
        this.strategy = strategy;
        this.mLayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Display display = context.getWindowManager().getDefaultDisplay();
        screenSize = new Point();
        display.getSize(screenSize);
        // The screen width is read once, when the adapter is built.
        screenWidth = screenSize.x;
    }

    @Override
    public int getCount() {
        return strategy.photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Media photo = strategy.photos.get(position);
        // Inflate the photo_frame_item.xml layout
        View itemView = mLayoutInflater.inflate(R.layout.photo_frame_item,
                container, false);

        ImageView imageView = (ImageView) itemView.findViewById(R.id.photo);

        RotatableVideo video =  (RotatableVideo) itemView.findViewById(R.id.video);
        TextView longTitle = (TextView) itemView.findViewById(R.id.long_title);
        longTitle.setText("\u266b" + photo.strategy.longTitle + "\u266b");
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();

        if (photo.type == Media.MediaType.PICTURE) {
            // Integer arithmetic, multiplied before divided: for a 1080 px screen and a 3000×4000
            // photo, 1080 * 3000 / 4000 = 810. The top margin below is then 135 minus the
            // top_margin_fix dimension, which centres the frame against a square of screen width.
            layoutParams.height = screenWidth * photo.width / photo.height;
            layoutParams.width = screenWidth;

            layoutParams.topMargin = -((layoutParams.height - screenWidth)/2) - (int) mContext.getResources().getDimension(R.dimen.top_margin_fix);
            imageView.setLayoutParams(layoutParams);

            File androidFileRef = mContext.getFilesDir();
            File photoRef = new File(androidFileRef, photo.filename);

            // Loads from the app's files dir, applies the stored orientation as a rotation, then
            // scales and centre-crops into the view.
            Picasso.with(mContext)
                    .load(photoRef)
                    .rotate(photo.orientation)
                    .resize(layoutParams.height, layoutParams.width)
                    .centerCrop()
                    .into(imageView);
        } else {
            // Videos get the same sizing, hide the image view and hand the Media to the video
            // view, which plays only when playActive starts it.
            layoutParams.height = screenWidth * photo.width / photo.height;
            layoutParams.width = screenWidth;

            layoutParams.topMargin = -((layoutParams.height - screenWidth)/2) - (int) mContext.getResources().getDimension(R.dimen.top_margin_fix);
            video.setLayoutParams(layoutParams);
            imageView.setVisibility(View.GONE);
            video.setVideo(photo);
        }
        // Add the photo_frame_item.xml layout to the ViewPager
        container.addView(itemView);
        // Recorded so that getPage, playActive and stopVideo can reach the page by position.
        savedViews.put(position, itemView);
        return itemView;
    }

    public View getPage(int position) {
        return savedViews.get(position);
    }


    /**
     * Starts the video on the given page and stops the video on every other saved page. Each
     * lookup is guarded separately, so a missing page or a failing player is logged and does not
     * block the rest.
     */
    void playActive(int position) {
        try {
            RotatableVideo video = (RotatableVideo) savedViews.get(position).findViewById(R.id.video);
            video.start();
        } catch (Exception e){
            e.printStackTrace();
        }
        for (Integer key : savedViews.keySet()) {
            try {
                // key is unboxed here, so values are compared rather than Integer identity.
                if (key != position) {
                    RotatableVideo video = (RotatableVideo) savedViews.get(key).findViewById(R.id.video);
                    video.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Remove the photo_frame_item.xml layout from the ViewPager
        container.removeView((RelativeLayout) object);

        // Releases the media player when the photo_frame_item.xml layout is killed
        try {
            // The player is released before the entry is removed, because after removal the page
            // can no longer be found by position.
            RotatableVideo video = (RotatableVideo) savedViews.get(position).findViewById(R.id.video);
            video.releaseMediaPlayer();
        } catch (Exception e){
            e.printStackTrace();
        }
        savedViews.remove(position);

    }

    /**
     * Stops the video on one page; a position with no saved page is only logged.
     */
    public void stopVideo(int position) {
        try {
            RotatableVideo video = (RotatableVideo) savedViews.get(position).findViewById(R.id.video);
            video.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
