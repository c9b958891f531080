/*
 * Adapter for a song list that supports text search. It keeps two references: dbStrategies, the
 * list it was given, and strategies, the list currently shown. The Filter builds its matches from
 * dbStrategies and publishes them into strategies, so every search starts from the complete list.
 * Each bound row shows the titles, a new badge and an asset image, and on tap it opens the song
 * and hides the keyboard.
 */
package org.telsania.danieltigerforparents.pages.snoglists;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.LinkedList;
import java.util.List;

import org.telsania.danieltigerforparents.DanielTigerApplication;
import org.telsania.danieltigerforparents.R;
import org.telsania.danieltigerforparents.activities.MainActivity;
import org.telsania.danieltigerforparents.model.Strategy;

public class SongListAdapter extends RecyclerView.Adapter<SongListAdapter.ViewHolder> implements Filterable {

    /**
     * Rows currently shown; each filter result replaces this list.
     */
    private List<Strategy> strategies;
    /**
     * Unfiltered source list; it is never reassigned after construction.
     */
    private List<Strategy> dbStrategies;
    private MainActivity mainActivity;

    public SongListAdapter(List<Strategy> list, MainActivity mainActivity) {
        strategies = list;
        dbStrategies = list;
        this.mainActivity = mainActivity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.song_list_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        AssetManager am = DanielTigerApplication.getAppContext().getAssets();
        // The font is loaded from assets on every bind.
        Typeface typeface = Typeface.createFromAsset(am, "fonts/OpenSans-Semibold.ttf");

        holder.strategy = strategies.get(position);
        holder.shortTitle.setText(strategies.get(position).shortTitle);
        holder.longTitle.setText(strategies.get(position).longTitle);
        holder.longTitle.setTypeface(typeface);

        // When the item is not new, the dot is set INVISIBLE and keeps its space in the layout,
        // while the badge is set GONE and takes no space.
        if (strategies.get(position).isNew()) {
            holder.newBadgeDot.setVisibility(View.VISIBLE);
            holder.newBadge.setVisibility(View.VISIBLE);
        } else {
            holder.newBadgeDot.setVisibility(View.INVISIBLE);
            holder.newBadge.setVisibility(View.GONE);
        }

        Picasso.with(mainActivity)
                .load("file:///android_asset/list/song_" + holder.strategy.id + "_list.jpg")
                .resize((int) mainActivity.getResources().getDimension(R.dimen.song_list_image_size),
                        (int) mainActivity.getResources().getDimension(R.dimen.song_list_image_size))
                .placeholder(R.drawable.dark_overlay)
                .error(R.drawable.song_sample_home)
                .into(holder.image);

        // Hide bottom border for last song in list.
        if (position == strategies.size() - 1) {
            holder.border.setVisibility(View.GONE);
        } else {
            holder.border.setVisibility(View.VISIBLE);
        }

        // A new listener is set on each bind; it reads holder.strategy at click time.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mainActivity) {
                    mainActivity.onSongClick(holder.strategy, "Song List");
                    InputMethodManager imm =
                            (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard, which the search field may have opened, before
                    // leaving the list.
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return strategies.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swaps in the matches and rebinds; dbStrategies still holds the full list.
                strategies = (List<Strategy>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<Strategy> filtered = new LinkedList<Strategy>();

                // Titles are compared in lower case, and keywords as stored; an empty constraint
                // is contained in every title, so every strategy matches.
                String cons = constraint.toString().toLowerCase();
                for(Strategy strategy : dbStrategies) {
                    // A title hit adds the strategy and skips its keywords, so a strategy is never
                    // added twice.
                    if (strategy.shortTitle.toLowerCase().contains(cons) || strategy.longTitle.toLowerCase().contains(cons)) {
                        filtered.add(strategy);
                        continue;
                    }
                    // Otherwise a keyword must begin with the constraint; for example, "sha"
                    // matches the keyword "sharing" but not "washing", and the first hit ends the
                    // loop.
                    for (String keyword : strategy.keywords) {
                        if (keyword.startsWith(cons)) {
                            filtered.add(strategy);
                            break;
                        }
                    }
                }
                results.count = filtered.size();
                results.values = filtered;
                return results;
            }

        };
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public Strategy strategy;
        public final View mView;
        public final TextView shortTitle;
        public final TextView longTitle;
        public final CircleImageView image;
        public final View border;
        public final View newBadge;
        public final View newBadgeDot;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            shortTitle = (TextView) view.findViewById(R.id.short_title);
            longTitle = (TextView) view.findViewById(R.id.long_title);
            image = (CircleImageView) view.findViewById(R.id.image_view);
            border = view.findViewById(R.id.border_bottom);
            newBadge = view.findViewById(R.id.new_badge);
            newBadgeDot = view.findViewById(R.id.new_badge_dot);
        }

        @Override
        public String toString() {
            // Appends the bound long title in quotes to the default description.
            return super.toString() + " '" + longTitle.getText() + "'";
        }
    }
}
