/*
 * A FrameLayout whose topmost child slides sideways over the children beneath it. open and close
 * set the opened flag and animate that child's translationX over 300 ms, to 0 or to 80% of the
 * layout width. A new slide cancels any running one and starts from the current offset, so
 * reversing halfway does not jump. onSizeChanged places a closed door without animation.
 */
package com.drasaza.market.util.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Two panels stacked: the last child is the door, laid over the others (the menu). Opened, the
 * door covers the menu; close() slides it right by four fifths of the width to show the menu, and
 * open() slides it back. Starts opened.
 */
public class SlidingDoorLayout extends FrameLayout {
    /**
     * The share of the width the door moves: on a 1080 px wide layout, close() slides it to 864
     * px.
     */
    private static final float CLOSED_SHIFT = 0.8f;
    private boolean opened = true;
    private ValueAnimator animator;

    public SlidingDoorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isOpened() {
        return opened;
    }

    public void open() {
        opened = true;
        slideTo(0);
    }

    public void close() {
        opened = false;
        slideTo(getWidth() * CLOSED_SHIFT);
    }

    /**
     * With no children there is nothing to move, though the caller has already changed the opened
     * flag.
     */
    private void slideTo(float x) {
        if (getChildCount() == 0) {
            return;
        }
        final View door = getChildAt(getChildCount() - 1);
        if (animator != null) {
            // Cancelling first stops the old animator from writing translationX while the new one
            // runs.
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(door.getTranslationX(), x);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                door.setTranslationX((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A door closed before the first layout (width 0 then) moves to its place now.
        if (!opened && getChildCount() > 0) {
            if (animator != null) {
                animator.cancel();
            }
            // The offset follows the new width: after a resize to 1920 px, a closed door sits at
            // 1536 px.
            getChildAt(getChildCount() - 1).setTranslationX(w * CLOSED_SHIFT);
        }
    }
}
