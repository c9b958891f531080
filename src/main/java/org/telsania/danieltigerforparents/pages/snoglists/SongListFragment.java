/*
 * Shows every strategy in one searchable list; the header holds a search field whose text goes to
 * SongListAdapter's filter on every change. onCreateView builds the list, header and adapter once
 * and reuses that view afterwards. onSearch, from the Searchable interface, scrolls to the top and
 * focuses the search field with the keyboard. onResume rebinds the rows if the count of new items
 * changed, jumps back to the top, sets the title and registers the fragment with MainActivity.
 */
package org.telsania.danieltigerforparents.pages.snoglists;

import android.app.Fragment;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;

import org.telsania.danieltigerforparents.DanielTigerApplication;
import org.telsania.danieltigerforparents.R;
import org.telsania.danieltigerforparents.activities.MainActivity;
import org.telsania.danieltigerforparents.intefraces.Searchable;

public class SongListFragment extends Fragment implements Searchable {

    RecyclerView recyclerView;
    private EditText inputSearch;
    SongListAdapter adapter;
    /**
     * Value of getNumberOfNew when the rows were last bound; onResume compares the current count
     * against it.
     */
    int numberOfNew;
    View rootView;
    /**
     * Images that the scroll listener shifts along with the list; setTitle looks them up.
     */
    ImageView paws;
    ImageView overlay;

    /**
     * Runs before the adapter is created, which works because the text watcher only reads adapter
     * when the text changes; recyclerView must already be set for attachTo.
     */
    void setTitle(View view) {
        View header = View.inflate(DanielTigerApplication.getAppContext(), R.layout.header_song_list, null);
        FrameLayout headerPlaceholder = (FrameLayout) view.findViewById(R.id.header_placeholder);
        headerPlaceholder.addView(header);

        AssetManager am = getActivity().getAssets();
        Typeface typeface = Typeface.createFromAsset(am, "fonts/OpenSans-Semibold.ttf");
        inputSearch = (EditText) header.findViewById(R.id.search);
        inputSearch.setTypeface(typeface);

        paws = (ImageView) view.findViewById(R.id.paws);
        overlay = (ImageView) view.findViewById(R.id.overlay);

        RecyclerViewHeader recyclerViewHeader = (RecyclerViewHeader) header.findViewById(R.id.header);
        recyclerViewHeader.attachTo(recyclerView);

        inputSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence cs, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2,
                                      int arg3) {
                // Each change runs a fresh filter over the full list; typing "ab" filters first
                // for "a" and then for "ab".
                adapter.getFilter().filter(cs);
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (this.rootView != null) {
            return this.rootView;
        }
        this.rootView = inflater.inflate(R.layout.song_list, container, false);

        recyclerView = (RecyclerView) this.rootView.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        setTitle(rootView);

        adapter = new SongListAdapter(DanielTigerApplication.getData().strategies, (MainActivity) getActivity());
        recyclerView.setAdapter(adapter);

        // Moves the paws and overlay up by the scroll offset so they scroll with the rows.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int scroll = recyclerView.computeVerticalScrollOffset();
                paws.setTranslationY(-scroll);
                overlay.setTranslationY(-scroll);
            }
        });

        numberOfNew = DanielTigerApplication.getData().getNumberOfNew();
        return this.rootView;
    }

    @Override
    public void onSearch() {
        // Scrolls back to the first row so the header with the search field is in view before the
        // field gets focus.
        recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, 0);
        inputSearch.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard without forcing it.
        imm.showSoftInput(inputSearch, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onResume() {
        // Each resume rebinds the rows if the count of new items changed, then jumps back to the
        // top with the first row set scroll_hide pixels above the list's top edge.
        super.onResume();
        if (DanielTigerApplication.getData().getNumberOfNew() != numberOfNew) {
            adapter.notifyDataSetChanged();
            numberOfNew = DanielTigerApplication.getData().getNumberOfNew();
        }
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(0, -(int) getActivity().getResources().getDimension(R.dimen.scroll_hide));
        getActivity().setTitle(R.string.title_list);
        ((MainActivity) getActivity()).setActiveFragment(this);
    }
}
