/*
 * Adapter for the reorderable favourites list, built on DragItemAdapter. Each row shows a
 * strategy's titles and image, and in edit mode it also shows a drag handle and a minus button.
 * Tapping minus slides the row's drawer sideways to expose a delete button. Delete removes the
 * strategy from the shared list, rebinds, and asks the owning FavoriteSongListFragment to re-check
 * for an empty list. The adapter-wide lastOpen field ties the holders together: opening one drawer
 * closes the previous one, and tapping a row whose drawer is open closes it instead of opening the
 * song.
 */
package org.telsania.danieltigerforparents.pages.snoglists;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.woxthebox.draglistview.DragItemAdapter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.telsania.danieltigerforparents.DanielTigerApplication;
import org.telsania.danieltigerforparents.R;
import org.telsania.danieltigerforparents.activities.MainActivity;
import org.telsania.danieltigerforparents.model.Strategy;

public class FavoriteSongAdapter extends DragItemAdapter<Strategy, FavoriteSongAdapter.ViewHolder> {

    /**
     * Id of the grab-handle view and the long-press drag flag; both go to each ViewHolder's super
     * constructor.
     */
    private final int mGrabHandleId;
    private final boolean mDragOnLongPress;
    Context appContext = DanielTigerApplication.getAppContext();
    /**
     * Edit mode: when true, bound rows show the drag and minus buttons, and tapping a row no
     * longer opens the song.
     */
    private boolean editable = false;

    /**
     * The same list handed to setItemList; binding, the last-row check and delete all use this
     * reference.
     */
    private List<Strategy> strategies;
    private MainActivity mainActivity;
    private FavoriteSongListFragment fragment;

    public FavoriteSongAdapter(List<Strategy> list, int grabHandleId, boolean dragOnLongPress, MainActivity mainActivity, FavoriteSongListFragment fragment) {
        mGrabHandleId = grabHandleId;
        mDragOnLongPress = dragOnLongPress;
        // Stable ids come from getItemId, which returns each strategy's id.
        setHasStableIds(true);
        this.strategies = list;
        this.mainActivity = mainActivity;
        this.fragment = fragment;
        setItemList(list);
    }

    public void setEditable (boolean enabled) {
        this.editable = enabled;
    }

    public boolean isEditable() { return this.editable; }

    @Override
    public FavoriteSongAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.song_list_edit_item, parent, false);

        ViewHolder vh = new ViewHolder(view);

        // The font is loaded from assets once per created holder, not on each bind.
        Typeface typeface = Typeface.createFromAsset(appContext.getAssets(), "fonts/OpenSans-Semibold.ttf");
        vh.longTitle.setTypeface(typeface);
        return vh;
    }

    @Override
    public void onBindViewHolder(final FavoriteSongAdapter.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // The holder keeps the strategy so that the click listeners set in its constructor act on
        // whichever row it currently shows.
        holder.strategy = strategies.get(position);

        holder.shortTitle.setText(strategies.get(position).shortTitle);
        holder.longTitle.setText(strategies.get(position).longTitle);

        // Only the last row loses its bottom divider; with 4 favourites, only position 3 hides it.
        if (position == strategies.size() - 1) {
            holder.border.setVisibility(View.GONE);
        } else {
            holder.border.setVisibility(View.VISIBLE);
        }

        // Drag and minus buttons follow the editable flag, so onEdit's full rebind shows or hides
        // them on every row.
        if (editable) {
            holder.drag.setVisibility(View.VISIBLE);
            holder.minus.setVisibility(View.VISIBLE);
        } else {
            holder.drag.setVisibility(View.GONE);
            holder.minus.setVisibility(View.GONE);
        }

        // Resets a recycled holder to its closed margins; this call also closes the drawer
        // recorded in lastOpen, so a bind closes any drawer that is open.
        holder.openDrawer(false);

        // Loads the row image from app assets by strategy id, resized to a square of
        // song_list_image_size; dark_overlay shows while it loads and song_sample_home shows if
        // loading fails.
        Picasso.with(mainActivity)
                .load("file:///android_asset/list/song_" + holder.strategy.id + "_list.jpg")
                .resize((int) mainActivity.getResources().getDimension(R.dimen.song_list_image_size),
                        (int) mainActivity.getResources().getDimension(R.dimen.song_list_image_size))
                .placeholder(R.drawable.dark_overlay)
                .error(R.drawable.song_sample_home)
                .into(holder.image);

    }

    /**
     * At most one row's drawer is left open at a time.
     */
    ViewHolder lastOpen;

    @Override
    public long getItemId(int position) {
        // Reads from the library's item list, filled by setItemList in the constructor.
        return mItemList.get(position).id;
    }

    public class ViewHolder extends DragItemAdapter.ViewHolder {
        public final TextView shortTitle;
        public final TextView longTitle;
        public final CircleImageView image;
        public final View mView;
        public final View border;
        public Strategy strategy;

        /**
         * True while the delete button is hidden; openDrawer sets it to the opposite of its
         * argument.
         */
        boolean closed = true;
        LinearLayout drawer;
        public final Button minus;
        public final Button delete;
        public final Button drag;

        public ViewHolder(final View v) {
            super(v, mGrabHandleId, mDragOnLongPress);
            mView = v;
            drawer = (LinearLayout) v.findViewById(R.id.drawer);
            shortTitle = (TextView) v.findViewById(R.id.short_title);
            longTitle = (TextView) v.findViewById(R.id.long_title);
            image = (CircleImageView) v.findViewById(R.id.image_view);
            minus = (Button) v.findViewById(R.id.minus_button);
            delete = (Button) v.findViewById(R.id.delete_button);
            drag = (Button) v.findViewById(R.id.drag_handle);
            border = v.findViewById(R.id.border_bottom);

            // A tap on a row with an open drawer only closes the drawer; a tap on a closed row
            // opens the song only outside edit mode.
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!closed) {
                        openDrawer(false);
                    } else {
                        if (!editable) {
                            mainActivity.onSongClick(strategy, "My Songs");
                        }
                    }
                }
            });
            minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openDrawer(true);
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes the strategy by object from the shared list, rebinds every row, then
                    // lets the fragment switch to its empty view if this was the last favourite.
                    strategies.remove(strategy);
                    notifyDataSetChanged();
                    fragment.checkEmpty();
                }
            });
        }

        @Override
        public void onItemClicked(View view) {
        }

        /**
         * Returning true consumes the long press.
         */
        @Override
        public boolean onItemLongClicked(View view) {
            return true;
        }

        /**
         * Slides the drawer to show (open is true) or hide the delete button. Any other holder
         * stored in lastOpen is closed first. If this drawer is open or is being opened, the
         * change is animated over 500 ms. If it is already closed and open is false, the closed
         * margins are set at once without animation.
         */
        public void openDrawer(final boolean open) {
            if (lastOpen != null && lastOpen != this) {
                lastOpen.openDrawer(false);
            }
            if (!closed || open) {
                closed = !open;
                lastOpen = this;

                Animation a = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        // Margins are derived from the delete button width w. Opening moves
                        // rightMargin from -w to 0 and leftMargin from 0 to -w, and closing
                        // reverses both. For example, with w = 80 px, halfway through opening both
                        // margins are -40.
                        int deleteWidth = (int) appContext.getResources().getDimension(R.dimen.delete_button);
                        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) drawer.getLayoutParams();
                        // Frames are skipped once the target margin is already reached, for
                        // example when closing and rightMargin is already -w.
                        if ((!open && p.rightMargin != -deleteWidth) || (open && p.leftMargin != -deleteWidth)) {
                            float i = interpolatedTime;
                            if (open) {
                                i = 1 - interpolatedTime;
                            }
                            int nextValue = (int) ( -deleteWidth * i);
                            p.rightMargin = nextValue;
                            i = interpolatedTime;
                            if (!open) {
                                i = 1 - interpolatedTime;
                            }
                            nextValue = -(int) ( deleteWidth * i);
                            p.leftMargin = nextValue;
                            drawer.setLayoutParams(p);
                        }
                    }
                };
                a.setDuration(500);
                drawer.startAnimation(a);
            } else {
                // Closed state set directly: the drawer is pushed right by the delete width, and
                // the left margin is cleared.
                int w = (int) appContext.getResources().getDimension(R.dimen.delete_button);
                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) drawer.getLayoutParams();
                p.rightMargin = -w;
                p.leftMargin = 0;
                drawer.setLayoutParams(p);
            }
        }
    }
}
