/*
 * Overrides only the two drawing hooks of ProgressButton, so state, progress and color still come
 * from its setters. The shape fills the whole view with no inset, since there is no outline to
 * keep inside the bounds.
 */
package com.drasaza.market.ui.widget.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Solid form of ProgressButton, for the main button of the detail screen: always filled with the
 * color and labelled in white. While downloading or paused, the part past the progress is pale.
 */
public class ProgressButtonColor extends ProgressButton {

    public ProgressButtonColor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void updateTextColor() {
        setTextColor(Color.WHITE);
    }

    @Override
    protected void drawButton(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        float radius = rect.height() / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(buttonColor);
        if (state == 1 || state == 2) {
            // The pale layer covers the full width first; the solid pass below, clipped to the
            // progress, then covers its left part. At width 200 and progress 30 the solid part
            // runs to 60 and the pale part from 60 to 200.
            paint.setAlpha(0x66);
            canvas.drawRoundRect(rect, radius, radius, paint);
            paint.setColor(buttonColor);
            canvas.save();
            canvas.clipRect(0, 0, getWidth() * Math.min(progress, 100f) / 100f, getHeight());
            canvas.drawRoundRect(rect, radius, radius, paint);
            canvas.restore();
        } else {
            // States 0 and 3, and any other value, give the plain solid shape.
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}
