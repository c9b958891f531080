/*
 * Inflates the about layout and has no logic of its own. The title is set on each resume, so it is
 * correct whenever the page is shown again.
 */
package org.telsania.danieltigerforparents.pages.settings;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.telsania.danieltigerforparents.R;

/**
 * Opened by "learn more" in Settings: the about text under its own title.
 */
public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.about_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.title_about);
    }
}
