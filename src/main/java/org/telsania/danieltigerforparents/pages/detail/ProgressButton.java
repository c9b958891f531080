/*
 * An image button that draws a progress ring over its normal content and redraws it whenever
 * setProgress is called.
 */
package org.telsania.danieltigerforparents.pages.detail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageButton;

import org.telsania.danieltigerforparents.R;

public class ProgressButton extends ImageButton{



    Context context;
    /**
     * Fraction of a full turn, where 1 fills the whole circle.
     */
    float progress = 0;

    public ProgressButton(Context context) {
        super(context);
        this.context = context;
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    public void setProgress(float p){
        progress = p;
        invalidate();
    }


    // Draws the progress as an arc starting at the top
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(context.getResources().getColor(R.color.babyBlue));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10);

        // The ring sits in a square inset by a seventh of the width on each side, e.g. width 140
        // gives bounds 20 to 120; the height is not consulted.
        int p1 = canvas.getWidth()/7;
        int p2 = canvas.getWidth()*6/7;

        // Angle -90 is twelve o'clock and sweeps run clockwise, so progress 0.25 draws a quarter
        // arc from the top to the right.
        canvas.drawArc(new RectF(p1, p1, p2, p2), -90, 360f*progress, false, paint);
    }
}
