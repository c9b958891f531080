/*
 * Feeds a RecyclerView with a strategy's media in stored order, newest first, plus one extra cell
 * at the end that calls onSongClick for that strategy. Pictures and videos are thumbnailed through
 * Picasso, videos through VideoRequestHandler. Taps go to the hosting MainActivity, which also
 * supplies the analytics tracker.
 */
package org.telsania.danieltigerforparents.pages.photo;

import android.graphics.Point;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ViewHolder>{

    /**
     * This is the strategy's own list object, so items added to it elsewhere change getItemCount
     * directly.
     */
    List<Media> photos;
    MainActivity context;
    int thumbHeight, thumbWidth;
    MainActivity clickListener;
    Strategy strategy;


    public PhotoAdapter(MainActivity context, Strategy strategy) {
        this.context = context;
        clickListener = context;

        Display disp = context.getWindowManager().getDefaultDisplay();


        Point size = new Point();

        disp.getSize(size);


        // Each thumbnail dimension is a quarter of the screen; a 1080x1920 screen gives
        // thumbHeight 480 and thumbWidth 270.
        thumbHeight = size.y/4;
        thumbWidth = size.x/4;

        photos = strategy.photos;
        this.strategy = strategy;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.photo_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Positions past the last media item get the extra cell.
        if (position < photos.size()) {
            final Media media = photos.get(position);
            holder.imageView.setVisibility(View.VISIBLE);
            // Each branch sets every view's visibility, because holders are recycled between media
            // cells and the extra cell.
            holder.shadow.setVisibility(View.GONE);
            holder.cardView.setVisibility(View.GONE);

            File filesDir = context.getFilesDir();

            if (media.type == Media.MediaType.PICTURE) {
                holder.videoIndicator.setVisibility(View.GONE);

                File file = new File(filesDir, media.filename);
                Picasso.with(context).load(file).rotate(media.orientation).resize(thumbHeight, thumbWidth).centerCrop()
                        .placeholder(R.color.dark)
                        .into(holder.imageView);
            } else {
                // Video cells show the indicator, and the branch above hides it for pictures.
                holder.videoIndicator.setVisibility(View.VISIBLE);
                VideoRequestHandler videoRequestHandler = new VideoRequestHandler();
                VideoRequestHandler.picasso(context).load(videoRequestHandler.SCHEME_VIDEO + ":" + FileUtils.getFullPath(media.filename)).resize(thumbHeight, thumbWidth).centerCrop()
                        .placeholder(R.color.dark)
                        .into(holder.imageView);

            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rechecked at click time, because the list may have shrunk since this cell
                    // was bound.
                    if (position < photos.size())
                        clickListener.onPhotoClick(media);
                }
            });
        }
        else{
            holder.imageView.setVisibility(View.GONE);
            holder.videoIndicator.setVisibility(View.GONE);
            holder.shadow.setVisibility(View.VISIBLE);
            holder.cardView.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The extra cell uses the adapter's strategy, both for the analytics event and
                    // for navigation, so it works also while the list is empty.
                    clickListener.mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Nav Bar - My Photos")
                            .setAction("Go to " + strategy.gaShortTitle)
                            .setLabel(strategy.gaShortTitle)
                            .build());

                    clickListener.onSongClick(strategy, "My Photos");
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        // One more than the media count, for the extra cell; an empty list still shows that one
        // cell.
        return photos.size() + 1;
    }

    /**
     * Looks up each child view once; the same holder type serves both media cells and the extra
     * cell.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        View shadow;
        ImageView imageView;
        TextView textView;
        CardView cardView;
        ImageView videoIndicator;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            cardView = (CardView)itemView.findViewById(R.id.take_photo);
            shadow = itemView.findViewById(R.id.take_photo_shadow);
            imageView = (ImageView) itemView.findViewById(R.id.image_view);
            textView = (TextView) itemView.findViewById(R.id.text);
            videoIndicator = (ImageView) itemView.findViewById(R.id.video_indicator);
        }
    }


}
