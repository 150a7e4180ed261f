/*
 * Keeps a checked flag and a fraction that onDraw turns into the picture. setChecked updates the
 * flag at once, then either sets the fraction directly or animates it toward 0 or 1, redrawing on
 * each frame. onDraw always draws the gray ring and adds the disc and tick only while the fraction
 * is above 0.
 */
package com.drasaza.market.ui.widget.CustomView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.drasaza.market.common.AppSettings;

/**
 * Round check box. Unchecked it is a gray ring; checked it is a skin-colored disc with a white
 * tick. A change made while the view is attached grows or shrinks the disc over 200 ms; clicks
 * are left to the owner, which calls setChecked.
 */
public class SmoothCheckBox extends View {
    private boolean checked = false;
    /**
     * 0 shows the unchecked ring, 1 the full checked disc.
     */
    private float fraction = 0;
    private ValueAnimator animator;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path tick = new Path();
    private int checkedColor;

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        checkedColor = AppSettings.getSkinColor(context);
    }

    public void setChecked(boolean checked) {
        // Setting the same state again does nothing, so a running animation is not restarted.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        if (animator != null) {
            // Cancelling first stops the old animation from writing the fraction alongside the new
            // one.
            animator.cancel();
        }
        float target = checked ? 1 : 0;
        // Without a window the change shows at once.
        if (!isAttachedToWindow()) {
            fraction = target;
            invalidate();
            return;
        }
        // Starting from the current fraction lets a reversal midway turn back smoothly instead of
        // jumping to the end.
        animator = ValueAnimator.ofFloat(fraction, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float stroke = 2 * getResources().getDisplayMetrics().density;
        // For a 48 px view at density 2 the stroke is 4 and the ring radius 22, so the ring's
        // outer edge meets the bounds.
        float radius = Math.min(cx, cy) - stroke / 2;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius, paint);

        if (fraction > 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(checkedColor);
            // At fraction 1 the disc reaches the radius plus half the stroke, the ring's outer
            // edge, and covers the ring.
            canvas.drawCircle(cx, cy, (radius + stroke / 2) * fraction, paint);

            tick.reset();
            tick.moveTo(cx - radius * 0.45f, cy);
            tick.lineTo(cx - radius * 0.1f, cy + radius * 0.35f);
            tick.lineTo(cx + radius * 0.45f, cy - radius * 0.3f);
            // The tick reuses the stroke width set above, and its alpha follows the fraction so it
            // fades in with the disc.
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            paint.setAlpha((int) (255 * fraction));
            canvas.drawPath(tick, paint);
        }
    }
}
