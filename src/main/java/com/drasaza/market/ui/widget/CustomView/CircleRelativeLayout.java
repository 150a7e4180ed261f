/*
 * Paints one filled circle centered in the layout before the normal drawing runs, so children
 * appear over it. The paint is the only state; setColor swaps its color and redraws.
 */
package com.drasaza.market.ui.widget.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.drasaza.market.common.AppSettings;

/**
 * RelativeLayout that draws a filled circle behind its children, as large as the smaller side
 * allows. The color starts as the skin color; setColor changes it (banner dots, color swatches,
 * the unread badge).
 */
public class CircleRelativeLayout extends RelativeLayout {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(AppSettings.getSkinColor(context));
        // ViewGroups skip onDraw unless this flag is cleared, so without it no circle would be
        // drawn.
        setWillNotDraw(false);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For a 40 by 30 layout the radius is 15 and the center (20, 15), so the circle touches
        // the top and bottom but not the sides.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        super.onDraw(canvas);
    }
}
