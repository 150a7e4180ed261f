/*
 * Banner pager that copies its gesture state into one static flag, shared by all instances, after
 * each touch event it dispatches.
 */
package com.drasaza.market.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * MyViewPager for the home banner, which sits in a list header. While a gesture that is not
 * vertical is in progress on it, disableIntercept is true, and PullToRefreshListView reads it to
 * leave the touch to the banner.
 */
public class MyViewPager2 extends MyViewPager {
    public static boolean disableIntercept = false;

    public MyViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        int action = ev.getActionMasked();
        // Set after super has handled the event; UP and CANCEL always clear it, ending the hold
        // when the gesture ends.
        disableIntercept = cannotY && !verticalDrag
                && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        return handled;
    }
}
