/*
 * Pages through a strategy's hint strings in a ViewPager, with one inflated card per hint showing
 * its text and a page counter. Each page view is both the view added to the container and the key
 * returned to the pager, and isViewFromObject compares the two by identity. On tablets the card is
 * narrowed to a quarter of the screen width. Tapping a card logs an analytics event and moves the
 * pager forward one page unless it is on the last.
 */
package org.telsania.danieltigerforparents.pages.detail;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;

import org.telsania.danieltigerforparents.R;
import org.telsania.danieltigerforparents.activities.MainActivity;
import org.telsania.danieltigerforparents.model.Strategy;

public class HintsAdapter extends PagerAdapter {

    LayoutInflater mLayoutInflater;
    MainActivity mainActivity;
    ViewPager hintPager;
    /**
     * Display size in pixels, read once when the adapter is built.
     */
    Point screenSize;

    Strategy strategy;
    public HintsAdapter(MainActivity ma, Strategy s, ViewPager p){
        mainActivity = ma;
        strategy = s;
        hintPager = p;
        mLayoutInflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Display display = mainActivity.getWindowManager().getDefaultDisplay();
        screenSize = new Point();
        display.getSize(screenSize);
    }

    @Override
    public int getCount() {
        return strategy.hints.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = mLayoutInflater.inflate(R.layout.detail_hint_item, container, false);

        // The page is attached here, as PagerAdapter expects, and destroyItem removes it again.
        container.addView(itemView);

        TextView hintText = (TextView) itemView.findViewById(R.id.hint_text);
        TextView hintPage = (TextView) itemView.findViewById(R.id.hint_page);

        CardView cardView = (CardView) itemView.findViewById(R.id.card);


        if(mainActivity.getResources().getBoolean(R.bool.isTablet)){
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) cardView.getLayoutParams();
            layoutParams.rightMargin = (int) mainActivity.getResources().getDimension(R.dimen.hints_right_pos_fix);
            // A quarter of the screen width minus a margin on each side; e.g. a 1600 px wide
            // screen and a 20 px fix give 400 - 40 = 360 px.
            layoutParams.width = screenSize.x/4 - ((int) mainActivity.getResources().getDimension(R.dimen.hints_right_pos_fix))*2;
            cardView.setLayoutParams(layoutParams);
        }

        hintText.setText(strategy.hints.get(position));
        // One-based counter; e.g. the third of five hints shows 3/5.
        hintPage.setText((position + 1) + "/" + getCount());

        // Tapping a hint advances to the next one
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mainActivity.mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Song Actions")
                        .setAction(strategy.gaShortTitle)
                        .setLabel("Helpful Hints Carousel")
                        .build());

                // On the last hint the tap is still logged, but the pager stays put.
                if(hintPager.getCurrentItem() < strategy.hints.size() - 1){
                    hintPager.setCurrentItem(hintPager.getCurrentItem() + 1);
                }
            }
        });
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the page view itself, so removing it detaches that page.
        container.removeView((ViewGroup) object);
    }

}
