/*
 * Feeds a RecyclerView with a strategy's photos and videos, led by one fixed tile for capturing
 * new media. Position 0 is the capture tile and position n shows the media at index n-1, so the
 * count is one more than the list size. Thumbnails are decoded by Picasso at a quarter of the
 * screen size, computed once in the constructor. Pictures load from app files and videos load
 * through the video request handler. Taps are forwarded to the activity, which also holds the
 * analytics tracker.
 */
package org.telsania.danieltigerforparents.pages.detail;

import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import org.telsania.danieltigerforparents.R;
import org.telsania.danieltigerforparents.activities.MainActivity;
import org.telsania.danieltigerforparents.model.Media;
import org.telsania.danieltigerforparents.model.Strategy;
import org.telsania.danieltigerforparents.utils.FileUtils;
import org.telsania.danieltigerforparents.utils.VideoRequestHandler;

public class DetailPhotoAdapter extends RecyclerView.Adapter<DetailPhotoAdapter.ViewHolder> {

    /**
     * The same list object as strategy.photos, not a copy, so the adapter reads the strategy's
     * current media.
     */
    List<Media> photos;
    /**
     * Same activity as mainActivity; tap callbacks go through this reference.
     */
    MainActivity clickListener;
    MainActivity mainActivity;
    Strategy strategy;

    /**
     * A quarter of the display's height and width in pixels; e.g. a 1080x1920 display gives
     * thumbHeight 480 and thumbWidth 270, both passed to Picasso's resize.
     */
    int thumbHeight;
    int thumbWidth;

    public DetailPhotoAdapter(MainActivity ma, Strategy s){
        mainActivity = ma;
        clickListener = mainActivity;
        Display display = mainActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        thumbHeight = size.y/4;
        thumbWidth = size.x/4;

        strategy = s;
        photos = strategy.photos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.detail_photo_list_item, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        // Tile width is reset on every bind. With an empty media list the count is 1 and the lone
        // capture tile takes the double width; otherwise every tile uses the normal width.
        ViewGroup.LayoutParams params = viewHolder.itemView.getLayoutParams();
        if(getItemCount()==1){
            params.width = (int) mainActivity.getResources().getDimension(R.dimen.detail_photo_double);
        }else{
            params.width = (int) mainActivity.getResources().getDimension(R.dimen.detail_photo);
        }
        viewHolder.itemView.setLayoutParams(params);

        // Position 0 is the "take photo" tile; the media items follow it
        if(position>0){
            // Shift back by one to index the media list.
            final Media photo =photos.get(position - 1);

            // All three visibilities are set on each bind because a holder can be recycled between
            // the capture tile, pictures and videos.
            viewHolder.imageView.setVisibility(View.VISIBLE);
            viewHolder.vidoIndicator.setVisibility(View.GONE);
            viewHolder.takePhotoView.setVisibility(View.GONE);

            File dir = mainActivity.getFilesDir();


            if(photo.type == Media.MediaType.PICTURE){

                File imgFile = new File(dir, photo.filename);

                // Pictures are read from the app's private files directory and rotated by their
                // stored orientation before being cropped to fill the thumbnail.
                Picasso.with(mainActivity)
                        .load(imgFile)
                        .rotate(photo.orientation)
                        .resize(thumbHeight, thumbWidth)
                        .centerCrop()
                        .placeholder(R.color.dark)
                        .into(viewHolder.imageView);
            }else{


                viewHolder.vidoIndicator.setVisibility(View.VISIBLE);

                // Videos go through the shared Picasso with the video handler registered. They are
                // addressed as its scheme, a colon and the full file path.
                VideoRequestHandler vrh = new VideoRequestHandler();

                VideoRequestHandler.picasso(mainActivity)
                        .load(vrh.SCHEME_VIDEO + ":" + FileUtils.getFullPath(photo.filename))
                        .resize(thumbHeight, thumbWidth)
                        .centerCrop()
                        .placeholder(R.color.dark)
                        .into(viewHolder.imageView);
            }


            // The listener captures this bind's photo, so a recycled holder gets a fresh listener
            // pointing at its new item.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(position < getItemCount() ){
                        clickListener.onPhotoClick(photo);
                    }
                }
            });

        }else{
            viewHolder.imageView.setVisibility(View.GONE);
            viewHolder.takePhotoView.setVisibility(View.VISIBLE);
            viewHolder.vidoIndicator.setVisibility(View.GONE);

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens capture for this strategy first, then logs an analytics event whose
                    // action is the strategy's short title.
                    clickListener.onTakePhoto(strategy);

                    clickListener.mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Song Actions")
                            .setAction(strategy.gaShortTitle)
                            .setLabel("Take a Media")
                            .build());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return photos.size()+1;
    }

    /**
     * Caches the tile's views once per inflated layout, so binds skip repeated lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        ImageView imageView;
        ImageView vidoIndicator;
        View itemView;
        View takePhotoView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            takePhotoView = itemView.findViewById(R.id.take_photo);
            imageView = (ImageView) itemView.findViewById(R.id.image_view);

            vidoIndicator = (ImageView) itemView.findViewById(R.id.video_indicator);
        }
    }

}
