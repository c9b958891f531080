/*
 * Builds a standalone row view that links to another strategy, for callers to add to their own
 * layout. The row shows the strategy's short and long titles, a circular asset image keyed by its
 * id, and an optional bottom divider. Tapping the row logs an analytics event and then asks the
 * activity to open that song.
 */
package org.telsania.danieltigerforparents.pages.detail;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import org.telsania.danieltigerforparents.R;
import org.telsania.danieltigerforparents.activities.MainActivity;
import org.telsania.danieltigerforparents.model.Strategy;

public class RelatedSongs {
    public static View CreateRelatedSongView(LayoutInflater inflater, final MainActivity mainActivity, final Strategy strategy, boolean hideBottomBorder){
        // Inflated with no parent; the caller attaches the returned view.
        View itemView = inflater.inflate(R.layout.song_list_item, null, false);

        TextView shortTitleView = (TextView) itemView.findViewById(R.id.short_title);
        TextView longTitleView = (TextView) itemView.findViewById(R.id.long_title);
        CircleImageView imageView = (CircleImageView) itemView.findViewById(R.id.image_view);
        View borderBottom  =  itemView.findViewById(R.id.border_bottom);
        // The font is loaded from assets on every call.
        Typeface typeface = Typeface.createFromAsset(inflater.getContext().getAssets(),"fonts/OpenSans-Semibold.ttf");

        shortTitleView.setText(strategy.shortTitle);
        longTitleView.setText(strategy.longTitle);
        longTitleView.setTypeface(typeface);

        // The asset name is built from the id, e.g. id 7 loads list/song_7_list.jpg, scaled to a
        // square of song_list_image_size.
        Picasso.with(mainActivity)
                .load("file:///android_asset/list/song_" + strategy.id  + "_list.jpg")
                .resize(
                        (int)mainActivity.getResources().getDimension(R.dimen.song_list_image_size),
                        (int)mainActivity.getResources().getDimension(R.dimen.song_list_image_size))
                .into(imageView);

        // Both branches set visibility, so the divider matches the flag whatever the layout's
        // default.
        if(hideBottomBorder){
            borderBottom.setVisibility(View.GONE);

        }else{
            borderBottom.setVisibility(View.VISIBLE);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mainActivity != null){

                    // Here the fixed action is Related Songs and the song's short title goes in
                    // the label, the reverse of the detail tiles' events.
                    mainActivity.mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Song Actions")
                            .setAction("Related Songs")
                            .setLabel(strategy.gaShortTitle)
                            .build());

                    mainActivity.onSongClick(strategy, "Related Songs");
                }
            }
        });

        return itemView;
    }

}
