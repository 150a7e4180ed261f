/*
 * Draws a rounded outline just inside the view's bounds, then lets the TextView draw its text over
 * it. The border color is read from the text color on every draw, so a later text color change
 * also recolors the border. Only the Context constructor exists, so instances are built in code.
 */
package com.drasaza.market.ui.widget.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;

/**
 * TextView framed by a thin rounded border drawn in its current text color (the style tags on the
 * detail screen).
 */
public class BorderTextView extends AppCompatTextView {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();

    public BorderTextView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        // One density pixel, so the line is about 1dp wide on any screen.
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = paint.getStrokeWidth() / 2;
        // Insetting by half the stroke keeps the whole line inside the view; a stroke centered on
        // the edge would lose its outer half to clipping.
        rect.set(half, half, getWidth() - half, getHeight() - half);
        float radius = 3 * getResources().getDisplayMetrics().density;
        paint.setColor(getCurrentTextColor());
        canvas.drawRoundRect(rect, radius, radius, paint);
        super.onDraw(canvas);
    }
}
