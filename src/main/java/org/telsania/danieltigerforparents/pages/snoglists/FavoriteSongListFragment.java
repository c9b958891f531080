/*
 * Hosts the favourites screen: a DragListView whose rows come from FavoriteSongAdapter over the
 * shared favorites list, plus an empty_list view shown in place of the list when there are no
 * favourites. The view is built once and reused. onEdit toggles the adapter's edit mode, and the
 * adapter calls back into checkEmpty after each delete. Every resume rebinds the rows and
 * re-checks for an empty list, and every pause calls updateFav on the shared data object.
 */
package org.telsania.danieltigerforparents.pages.snoglists;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.woxthebox.draglistview.DragListView;

import java.util.List;

import org.telsania.danieltigerforparents.DanielTigerApplication;
import org.telsania.danieltigerforparents.R;
import org.telsania.danieltigerforparents.activities.MainActivity;
import org.telsania.danieltigerforparents.model.Strategy;

public class FavoriteSongListFragment extends Fragment {

    protected FavoriteSongAdapter listAdapter;
    private DragListView mDragListView;
    View rootView;
    int numberOfNew;

    /**
     * Read when the fragment is constructed; checkEmpty uses this reference for its size test.
     */
    List<Strategy> favorites = DanielTigerApplication.getData().favorites;

    public FavoriteSongListFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    ImageView paws;
    ImageView overlay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returns the view built on the first call, so the adapter and listeners are set up only
        // once.
        if (this.rootView != null) {
            return this.rootView;
        }
        this.rootView = inflater.inflate(R.layout.song_fav_list, container, false);

        mDragListView = (DragListView) this.rootView.findViewById(R.id.drag_list_view);
        // Dragging is enabled here; the adapter is given R.id.drag_handle as its grab handle and
        // false for long-press dragging.
        mDragListView.setDragEnabled(true);

        // All three drag callbacks are left empty.
        mDragListView.setDragListListener(new DragListView.DragListListener() {
            @Override
            public void onItemDragStarted(int position) {
            }

            @Override
            public void onItemDragging(int itemPosition, float x, float y) {

            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
            }
        });

        mDragListView.setLayoutManager(new LinearLayoutManager(getActivity()));

        listAdapter = new FavoriteSongAdapter(DanielTigerApplication.getData().favorites, R.id.drag_handle, false, (MainActivity) getActivity(), this);

        mDragListView.setAdapter(listAdapter, true);
        // Rows can only be dragged vertically.
        mDragListView.setCanDragHorizontally(false);

        paws = (ImageView) this.rootView.findViewById(R.id.paws);
        overlay = (ImageView) this.rootView.findViewById(R.id.overlay);

        // Shifts the paws and overlay images up by the list's scroll offset so they move with the
        // content; after 120 px of scrolling, both sit at translationY -120.
        mDragListView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int scroll = recyclerView.computeVerticalScrollOffset();
                paws.setTranslationY(-scroll);
                overlay.setTranslationY(-scroll);
            }
        });

        // Needs rootView, so it can only run after inflation; with an empty favorites list it
        // hides the list and shows empty_list.
        checkEmpty();

        numberOfNew = DanielTigerApplication.getData().getNumberOfNew();
        return this.rootView;
    }

    public void checkEmpty() {
        if (favorites.size() > 0) {
            rootView.findViewById(R.id.drag_list_view).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.empty_list).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.drag_list_view).setVisibility(View.GONE);
            rootView.findViewById(R.id.empty_list).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebinds every row so the drag and minus buttons appear or disappear on all rows together.
     */
    public void onEdit(Boolean val) {
        listAdapter.setEditable(val);
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds unconditionally and refreshes the empty view each time the fragment resumes.
        listAdapter.notifyDataSetChanged();
        checkEmpty();
        getActivity().setTitle(R.string.title_fav);
        ((MainActivity) getActivity()).setActiveFragment(this);
        if (DanielTigerApplication.getData().getNumberOfNew() != numberOfNew) {
            listAdapter.notifyDataSetChanged();
            numberOfNew = DanielTigerApplication.getData().getNumberOfNew();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, after any reorders or deletions made in the list.
        DanielTigerApplication.getData().updateFav();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(Strategy item);
        void on(Strategy strategy);
    }
}
