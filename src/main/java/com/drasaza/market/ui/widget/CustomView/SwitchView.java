/*
 * Holds a checked flag and a knob position that onDraw renders. setChecked sets the flag and moves
 * the position to 0 or 1, directly when detached or by animation when attached. performClick
 * routes a tap either to the listener or to setChecked, then to the normal click handling.
 */
package com.drasaza.market.ui.widget.CustomView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.drasaza.market.common.AppSettings;

/**
 * On/off switch: a pill track, skin-colored when on and gray when off, with a white knob that
 * slides over 200 ms. A tap does not change the state by itself when a listener is set: it asks
 * the listener (onStateOn when off, onStateOff when on), which decides and calls setChecked.
 * Without a listener a tap toggles the switch. Click listeners run after either.
 */
public class SwitchView extends View {
    private boolean checked = false;
    /**
     * Knob position, 0 at the left (off) to 1 at the right (on).
     */
    private float position = 0;
    private ValueAnimator animator;
    private OnStateChangedListener listener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();
    private int onColor;

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onColor = AppSettings.getSkinColor(context);
        // Makes the view take taps so performClick is reached.
        setClickable(true);
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    /**
     * There is no check for an unchanged state; asking for the current one animates from the
     * current position to the same end.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        if (animator != null) {
            animator.cancel();
        }
        float target = checked ? 1 : 0;
        // While detached the knob jumps straight to the end.
        if (!isAttachedToWindow()) {
            position = target;
            invalidate();
            return;
        }
        // Animating from the current position lets a tap during a slide reverse it without a jump.
        animator = ValueAnimator.ofFloat(position, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                position = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    public boolean performClick() {
        if (listener != null) {
            if (checked) {
                // The listener is told which state the tap asks for; the switch stays as it is
                // until setChecked is called.
                listener.onStateOff(this);
            } else {
                listener.onStateOn(this);
            }
        } else {
            setChecked(!checked);
        }
        // The base performClick runs any OnClickListener, and its result is returned.
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float radius = h / 2;
        rect.set(0, 0, w, h);
        // The track blends from gray to the on color as the knob moves.
        paint.setColor(Color.LTGRAY);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(onColor);
        // Position 0.5 draws the on color at alpha 127 over the gray.
        paint.setAlpha((int) (255 * position));
        canvas.drawRoundRect(rect, radius, radius, paint);

        float inset = h / 10;
        float knobRadius = radius - inset;
        // The knob center runs from radius to width minus radius. For a 100 by 40 switch the
        // radius is 20, the knob radius 16, and the center moves from 20 to 80.
        float cx = radius + (w - 2 * radius) * position;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, radius, knobRadius, paint);
    }

    public interface OnStateChangedListener {
        void onStateOn(SwitchView view);

        void onStateOff(SwitchView view);
    }
}
