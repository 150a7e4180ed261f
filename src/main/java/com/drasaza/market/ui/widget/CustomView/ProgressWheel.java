/*
 * Draws a 90-degree arc whose start angle is driven by a ValueAnimator. The animator exists only
 * between attach and detach: attaching builds and starts a new one that sweeps 0 to 360 every
 * second and redraws on each frame, and detaching cancels it so no frames run while the view is
 * off screen.
 */
package com.drasaza.market.ui.widget.CustomView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.drasaza.market.common.AppSettings;

/**
 * Loading indicator: a quarter arc in the skin color turning once a second for as long as the
 * view is attached.
 */
public class ProgressWheel extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();
    private float startAngle = 0;
    private ValueAnimator animator;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(AppSettings.getSkinColor(context));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A fresh animator is built on every attach, so a view that is detached and attached again
        // starts turning again.
        animator = ValueAnimator.ofFloat(0, 360);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // Linear timing keeps the speed constant, with no easing at the wrap from 360 back to 0.
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                startAngle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by the whole stroke width, not half, leaves room for the round caps as well.
        // The arc sits in a square whose side is the smaller dimension, at the top-left corner.
        float inset = paint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        rect.set(inset, inset, size - inset, size - inset);
        canvas.drawArc(rect, startAngle, 90, false, paint);
    }
}
