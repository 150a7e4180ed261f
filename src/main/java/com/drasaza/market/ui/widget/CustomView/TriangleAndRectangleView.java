/*
 * Builds its shape from the current size on every draw, filling a pill-ended rectangle and then a
 * triangle path with the same red paint.
 */
package com.drasaza.market.ui.widget.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Red count badge shaped as a speech bubble: a rounded rectangle over the top three quarters of
 * the view and a small triangle pointing down from its lower left. The count itself is a
 * separate TextView laid over it.
 */
public class TriangleAndRectangleView extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path path = new Path();
    private RectF rect = new RectF();

    public TriangleAndRectangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float bodyHeight = h * 3 / 4;
        rect.set(0, 0, w, bodyHeight);
        // Half the body height as the corner radius rounds both ends fully.
        canvas.drawRoundRect(rect, bodyHeight / 2, bodyHeight / 2, paint);
        path.reset();
        // The triangle starts one pixel up inside the body so no gap shows where the shapes meet.
        // Its width is the remaining quarter of the height: for h = 20 the body is 15 tall and the
        // triangle 5 wide, with its square corner at w / 4.
        path.moveTo(w / 4, bodyHeight - 1);
        path.lineTo(w / 4 + (h - bodyHeight), bodyHeight - 1);
        path.lineTo(w / 4, h);
        path.close();
        canvas.drawPath(path, paint);
    }
}
