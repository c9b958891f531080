/*
 * Builds the home list by inflating one row per category, in data order, into the categories
 * layout, and passes taps to the activity. onResume sets the title and registers the fragment with
 * MainActivity every time the page returns.
 */
package org.telsania.danieltigerforparents.pages.home;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telsania.danieltigerforparents.DanielTigerApplication;
import org.telsania.danieltigerforparents.R;
import org.telsania.danieltigerforparents.activities.MainActivity;
import org.telsania.danieltigerforparents.model.Category;

/**
 * First page and Home tab: one row per category; a tap opens that category's song list.
 */
public class HomeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.home_fragment, container, false);
        LinearLayout categories = (LinearLayout) rootView.findViewById(R.id.categories);

        // A 1-based row number, compared with the list size to find the last row.
        int count = 0;
        for (final Category category : DanielTigerApplication.getData().categories) {
            count++;
            // Inflated with the parent for its layout params but not attached; addView below
            // attaches it.
            View row = inflater.inflate(R.layout.home_category_item, categories, false);
            ((TextView) row.findViewById(R.id.title)).setText(category.title.toUpperCase());
            ((TextView) row.findViewById(R.id.category_description)).setText(category.description);
            // The last row has no bottom border.
            if (count == DanielTigerApplication.getData().categories.size()) {
                row.findViewById(R.id.border_bottom).setVisibility(View.GONE);
            }
            // category is final, so each row's listener keeps its own category.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getActivity()).onCategoryClick(category);
                }
            });
            categories.addView(row);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Done on every resume, not once, so the title comes back after returning from another
        // page.
        getActivity().setTitle(R.string.title_home);
        ((MainActivity) getActivity()).setActiveFragment(this);
    }
}
