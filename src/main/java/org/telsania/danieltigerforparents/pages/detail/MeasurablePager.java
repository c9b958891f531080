/*
 * A ViewPager whose height follows its tallest hint text, so pages with short hints keep the same
 * card height as pages with long ones.
 */
package org.telsania.danieltigerforparents.pages.detail;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import org.telsania.danieltigerforparents.R;
import org.telsania.danieltigerforparents.utils.ViewSeters;

public class MeasurablePager extends ViewPager{

    Context context;

    public MeasurablePager(Context context) {
        super(context);
        this.context = context;
    }

    public MeasurablePager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    // Sizes the pager and every hint card to the tallest hint text
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            int maxH = 0;

            // Only pages currently held as children are measured. Each hint text gets the pager's
            // width spec and an unbounded height, which gives its natural height.
            for(int i = 0; i<getChildCount(); i++){
                View child = getChildAt(i);
                View hintText = child.findViewById(R.id.hint_text);
                hintText.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int h = hintText.getMeasuredHeight();
                if(h > maxH){maxH = h;}
            }

            maxH += (int) context.getResources().getDimension(R.dimen.hints_height_fix);

            for(int i = 0; i<getChildCount(); i++){
                View child = getChildAt(i);
                View cardView = child.findViewById(R.id.card);
                ViewSeters.setHeight(cardView, maxH);
            }

            // Example: hint heights of 120 and 180 with a 30 px fix give cards of 210 px and a
            // pager of exactly 215 px.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxH+5, MeasureSpec.EXACTLY);

        }catch(Exception e){}

        // If any lookup or measure throws, the incoming height spec is passed through unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
