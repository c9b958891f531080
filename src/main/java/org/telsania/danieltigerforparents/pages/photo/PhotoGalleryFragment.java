package org.telsania.danieltigerforparents.pages.photo;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

import org.telsania.danieltigerforparents.DanielTigerApplication;
import org.telsania.danieltigerforparents.R;
import org.telsania.danieltigerforparents.activities.MainActivity;
import org.telsania.danieltigerforparents.model.Strategy;

/**
 * Lists each strategy that has photos as a titled horizontal row, newest first. When no strategy
 * has any photos, the empty-list view is shown instead.
 */
public class PhotoGalleryFragment extends Fragment {
    View rootView;
    MainActivity mainActivity;
    Context appContext = DanielTigerApplication.getAppContext();
    ImageView paws;
    ScrollView rootScrollView;
    ImageView overlay;
    ViewTreeObserver.OnScrollChangedListener scrollListener;

    public static PhotoGalleryFragment newInstance() {
        PhotoGalleryFragment fragment = new PhotoGalleryFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.photo_gallery_fragment, container, false);
        rootScrollView = (ScrollView) rootView.findViewById(R.id.scroll_view);
        LinearLayout scrollHolder = (LinearLayout) rootView.findViewById(R.id.scroll);
        //emptyList is the view that tells you that you don't have any pictures yet

        View emptyList = rootView.findViewById(R.id.empty_list);
        paws = (ImageView) rootView.findViewById(R.id.paws);
        overlay = (ImageView) rootView.findViewById(R.id.overlay);

        //the following line is get the list of strategies so we can use photos.
        LinkedList<Strategy> strategies = (LinkedList<Strategy>) DanielTigerApplication.getData().strategies.clone();

        //now we use the sort method from the collections lib and order the strategies by the date of their first photo, those without photos last
        Collections.sort(strategies, new Comparator<Strategy>() {
            // Strategies are ordered by the date of their first photo, newest first, since o2 is
            // compared against o1. Those without photos go last and tie with each other.
            public int compare(Strategy o1, Strategy o2) {
                if (o1.photos.size() == 0 && o2.photos.size() == 0) {
                    return 0;
                }
                else if (o1.photos.size() == 0) {
                    return 1;
                } else if (o2.photos.size() == 0) {
                    return -1;
                }
                else {
                    return o2.photos.get(0).dateTaken.compareTo(o1.photos.get(0).dateTaken);
                }
            }
        });
        //here we are initializing the counter for shown strategy rows
        int shown = 0;

        //now we have to get the photos from the strategies
        for(Strategy st: strategies) {
            //making sure that the photo count is not 0
            if (st.photos.size() > 0) {
                //here we are inflating the photo_list_view layout in order for us to access the Recycle view which shows the photos
                View photoListView = inflater.inflate(R.layout.photo_list_view, scrollHolder, false);

                // shown counts only rows that are actually added, so backgrounds alternate
                // transparent and gray across visible rows, starting with transparent.
                if (shown++ % 2 == 0) {
                    photoListView.setBackground(getActivity().getResources().getDrawable(R.color.transparent));
                } else {
                    photoListView.setBackground(getActivity().getResources().getDrawable(R.color.grayBackground2));
                }

                TextView title = (TextView) photoListView.findViewById(R.id.title);
                String shortTitle = st.shortTitle.toUpperCase();
                title.setText(shortTitle);

                //here we are getting the recycle view [R.id.recycle_view] from photo_list_view.xml
                RecyclerView recyclerView = (RecyclerView) photoListView.findViewById(R.id.recycle_view);
                //here we are creating a photo adapter to handle the recycle view
                PhotoAdapter photoAdapter = new PhotoAdapter((MainActivity) inflater.getContext(), st);
                //this is making the recycle view scrollable horizontally
                recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.HORIZONTAL, false));
                recyclerView.setAdapter(photoAdapter);

                scrollHolder.addView(photoListView);
            }
        }

        //the following if-else determines if we should show the photo list or the empty list view
        if (shown > 0) {
            scrollHolder.setVisibility(View.VISIBLE);
            emptyList.setVisibility(View.GONE);
        } else {
            scrollHolder.setVisibility(View.GONE);
            emptyList.setVisibility(View.VISIBLE);
        }
        // The paws and overlay images are moved by the negative scroll offset so they travel with
        // the scrolled content. The listener is taken off again in onDestroyView.
        scrollHolder.getViewTreeObserver().addOnScrollChangedListener(scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrollY = rootScrollView.getScrollY(); // For ScrollView
                paws.setTranslationY(-scrollY);
                overlay.setTranslationY(-scrollY);
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.title_photo);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootScrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
    }

}
