/*
 * Watches each gesture only when cannotY is set, recording where it went down and deciding once
 * per gesture whether it is vertical; the events then go on unchanged to the normal ViewPager
 * handling. Without the flag it behaves like a plain ViewPager.
 */
package com.drasaza.market.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * ViewPager that, after setCannotY(true), keeps horizontal drags from its scrolling parents and
 * gives vertical drags back to them: on touch down it asks the parents not to intercept, and once
 * a move is clearly more vertical than horizontal it lets them intercept again.
 */
public class MyViewPager extends ViewPager {
    protected boolean cannotY = false;
    /**
     * Set when the current gesture turned out to be vertical.
     */
    protected boolean verticalDrag = false;
    private float downX;
    private float downY;
    private int touchSlop;

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCannotY(boolean cannotY) {
        this.cannotY = cannotY;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (cannotY) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    // Each new gesture counts as horizontal until a move shows otherwise.
                    verticalDrag = false;
                    // Until a vertical move is seen, parents such as a scrolling list cannot take
                    // over the gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = Math.abs(ev.getX() - downX);
                    float dy = Math.abs(ev.getY() - downY);
                    // The slop keeps small jitters from counting. With a slop of 8, a move of 5
                    // across and 20 down is vertical, while 20 across and 10 down is not. Once
                    // set, the decision holds until the next down.
                    if (!verticalDrag && dy > touchSlop && dy > dx) {
                        verticalDrag = true;
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    break;
                default:
                    break;
            }
        }
        // Events always reach the ViewPager; the flag only changes what the parents may intercept.
        return super.dispatchTouchEvent(ev);
    }
}
