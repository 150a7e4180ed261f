/*
 * Rebuilds a rounded-rectangle path on every size change and clips all drawing to it.
 */
package com.drasaza.market.ui.widget.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout whose background and children are clipped to a pill shape: the corner radius is
 * half the height.
 */
public class RoundRelativeLayout extends RelativeLayout {
    private Path path = new Path();

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        path.reset();
        // A 300 by 40 layout gets corners of radius 20, so each end is a semicircle.
        path.addRoundRect(new RectF(0, 0, w, h), h / 2f, h / 2f, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        // Overriding draw rather than onDraw puts the background and the children inside the clip
        // too; save and restore keep the clip from reaching later drawing on the same canvas.
        canvas.save();
        canvas.clipPath(path);
        super.draw(canvas);
        canvas.restore();
    }
}
