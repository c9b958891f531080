/*
 * A row of six bars that shows the loudness shape of a waveform sample. Each constructor inflates
 * the bar layout into the view itself, and callers push new samples through updateVisualizer.
 */
package org.telsania.danieltigerforparents.pages.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import org.telsania.danieltigerforparents.R;
import org.telsania.danieltigerforparents.utils.ViewSeters;

public class VisualizerView extends LinearLayout {
    /**
     * Last sample passed in; null leaves the bars as they were.
     */
    private byte[] mBytes;

    public VisualizerView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.vizulizer, this, true);
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.vizulizer, this, true);
    }

    public VisualizerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.vizulizer, this, true);
    }

    private void init() {
        mBytes = null;

    }

    // Splits the waveform into six buckets and sizes each bar from its bucket's sum
    public void updateVisualizer(byte[] bytes) {
        mBytes = bytes;

        if(mBytes == null){
            return;
        }

        // Each bucket receives a sixth of the samples by index: with 12 bytes, indices 0-1 go to
        // bucket 0, indices 2-3 go to bucket 1, and so on.
        int [] sums = {0,0,0,0,0,0};

        for(int i = 0; i < mBytes.length; i ++){
            // Adding 128 shifts each signed byte from -128..127 to 0..255, so the sums never go
            // negative.
            sums[i*6/mBytes.length] += mBytes[i] + 128;
        }


        View vis1 = findViewById(R.id.visual_1);
        View vis2 = findViewById(R.id.visual_2);
        View vis3 = findViewById(R.id.visual_3);
        View vis4 = findViewById(R.id.visual_4);
        View vis5 = findViewById(R.id.visual_5);
        View vis6 = findViewById(R.id.visual_6);


        // Each height is the bucket sum divided by the whole array length, plus one, so a bar is
        // at least 1. E.g. 12 bytes all at 127 give each bucket 2 x 255 = 510, and 510 / 12 + 1 =
        // 43.
        ViewSeters.setHeight(vis1, sums[0] / mBytes.length + 1);
        ViewSeters.setHeight(vis2, sums[1] / mBytes.length + 1);
        ViewSeters.setHeight(vis3, sums[2] / mBytes.length + 1);
        ViewSeters.setHeight(vis4, sums[3] / mBytes.length + 1);
        ViewSeters.setHeight(vis5, sums[4] / mBytes.length + 1);
        ViewSeters.setHeight(vis6, sums[5] / mBytes.length + 1);
    }
}
