/*
 * Shows the songs of one Category as a vertical list, with a header above the rows carrying the
 * category's description in a bold font. newInstance stores the category on the fragment.
 * onCreateView builds the list, header and SongListAdapter once, and returns that same view on
 * every later call. onResume rebinds the rows when the app-wide count of new items has changed
 * since the last check, then sets the activity title and registers the fragment as the active one.
 */
package org.telsania.danieltigerforparents.pages.snoglists;

import android.app.Fragment;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;

import org.telsania.danieltigerforparents.DanielTigerApplication;
import org.telsania.danieltigerforparents.R;
import org.telsania.danieltigerforparents.activities.MainActivity;
import org.telsania.danieltigerforparents.model.Category;

public class CategorySongListFragment extends Fragment {

    /**
     * The category is set as a plain field, not as fragment arguments, so an instance built any
     * other way has a null category and onCreateView returns null for it.
     */
    public static CategorySongListFragment newInstance(Category category) {
        CategorySongListFragment fragment = new CategorySongListFragment();
        fragment.category = category;
        return fragment;
    }

    public Category category;
    RecyclerView recyclerView;
    SongListAdapter adapter;
    /**
     * Value of getNumberOfNew when the rows were last bound; onResume compares the current count
     * against it to decide whether to rebind.
     */
    int numberOfNew;
    View rootView;

    /**
     * recyclerView must already be assigned, because the header is attached to it at the end;
     * onCreateView calls this only after setting up the list.
     */
    void setTitle(View view) {
        View header = View.inflate(getActivity(), R.layout.header_category, null);
        TextView catDescription = (TextView) header.findViewById(R.id.category_description);
        catDescription.setText(category.description);

        AssetManager am = DanielTigerApplication.getAppContext().getAssets();
        Typeface typeface = Typeface.createFromAsset(am, "fonts/OpenSans-Bold.ttf");
        catDescription.setTypeface(typeface);

        ((FrameLayout) view.findViewById(R.id.header_placeholder)).addView(header);
        // The RecyclerViewHeader inside the inflated layout is attached to the list so that it
        // sits above the rows.
        RecyclerViewHeader recyclerViewHeader = (RecyclerViewHeader) header.findViewById(R.id.header);
        recyclerViewHeader.attachTo(recyclerView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returns the view built on the first call, so the list, header and adapter are created
        // only once per fragment instance.
        if (this.rootView != null) {
            return this.rootView;
        }
        // Without a category there is nothing to show, so no view is returned.
        if (category == null) return null;
        this.rootView = inflater.inflate(R.layout.song_list, container, false);

        recyclerView = (RecyclerView) this.rootView.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        setTitle(rootView);

        adapter = new SongListAdapter(category.strategies, (MainActivity) getActivity());
        recyclerView.setAdapter(adapter);

        // The snapshot is taken after the adapter is bound, so the first onResume finds no change
        // and does not rebind.
        numberOfNew = DanielTigerApplication.getData().getNumberOfNew();
        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds only when the count moved; for example, a snapshot of 3 and a current count of 2
        // trigger one notifyDataSetChanged, and 2 is stored.
        if (DanielTigerApplication.getData().getNumberOfNew() != numberOfNew) {
            adapter.notifyDataSetChanged();
            numberOfNew = DanielTigerApplication.getData().getNumberOfNew();
        }
        ((MainActivity) getActivity()).setTitle(category.title.toUpperCase());
        ((MainActivity) getActivity()).setActiveFragment(this);
    }
}
