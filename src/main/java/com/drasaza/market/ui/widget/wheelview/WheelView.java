/*
 * Draws a column of adapter item views straight onto the Canvas, never adding them as children,
 * with a pixel offset carrying the motion between whole items. Touches move the offset directly;
 * on release a Scroller drives a fling and then a settle back to offset 0, one frame at a time
 * through scrollStep. doScroll alone turns the offset into item changes, so drags, flings and
 * settles all notify listeners the same way.
 */
package com.drasaza.market.ui.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.drasaza.market.ui.widget.wheelview.adapters.AbstractWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel. It shows visibleItems rows of the adapter's item views with the current
 * item in the middle row, between two lines. Dragging turns it, a fling keeps it turning, and
 * when it stops it settles on the nearest item. Changing listeners hear every change of the
 * current item; scrolling listeners hear when turning starts and when the wheel has settled.
 */
public class WheelView extends View {
    /**
     * Settle length in milliseconds.
     */
    private static final int SETTLE_DURATION = 300;
    private AbstractWheelAdapter viewAdapter;
    private int visibleItems = 5;
    private int currentItem = 0;
    /**
     * 0 until onMeasure measures an item; drawing and touch handling wait for it.
     */
    private int itemHeight = 0;
    /**
     * How far the rows are drawn below their rest place, in pixels; positive shows earlier items.
     */
    private int scrollingOffset = 0;
    /**
     * Item views by index, made once per adapter so their text sizes persist.
     */
    private SparseArray<View> items = new SparseArray<View>();
    /**
     * Only handed to the adapter as the parent for inflating, never shown.
     */
    private LinearLayout itemsParent;
    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private int minFlingVelocity;
    /**
     * Touch y already applied; it moves in whole pixels, so fractions carry over.
     */
    private float lastTouchY;
    /**
     * Scroller y at the last frame, used to turn positions into steps.
     */
    private int lastScrollerY;
    /**
     * Makes the settle start only once per release.
     */
    private boolean settling;
    /**
     * Set between the started and finished notices.
     */
    private boolean scrolling;
    private Paint linePaint = new Paint();
    private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        itemsParent = new LinearLayout(context);
        itemsParent.setOrientation(LinearLayout.VERTICAL);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        linePaint.setColor(Color.LTGRAY);
        // One dp wide.
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        // The wanted height is itemHeight times this count, so layout must run again.
        requestLayout();
        invalidate();
    }

    public void setViewAdapter(AbstractWheelAdapter adapter) {
        viewAdapter = adapter;
        // The old views and height belong to the old adapter; currentItem is kept and is clamped
        // or skipped where it is used.
        items.clear();
        itemHeight = 0;
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (viewAdapter == null || viewAdapter.getItemCount() == 0) {
            return;
        }
        // E.g. with 10 items, 12 becomes 9 and -3 becomes 0.
        index = Math.max(0, Math.min(index, viewAdapter.getItemCount() - 1));
        scrollingOffset = 0;
        changeCurrentItem(index);
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private void changeCurrentItem(int index) {
        // Runs only on a real change, after the update, so getCurrentItem inside a callback gives
        // the new index.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
    }

    private View getItem(int index) {
        View view = items.get(index);
        if (view == null) {
            // No view is offered for reuse, so each index is inflated once per adapter and kept.
            view = viewAdapter.getItemView(index, null, itemsParent);
            items.put(index, view);
        }
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured once, from the current item's view, unconstrained.
        if (itemHeight == 0 && viewAdapter != null && viewAdapter.getItemCount() > 0) {
            View view = getItem(Math.min(currentItem, viewAdapter.getItemCount() - 1));
            view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            itemHeight = view.getMeasuredHeight();
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // E.g. 40 px rows times 5 wants 200 px, then fitted to the spec; the width is taken as
        // given.
        setMeasuredDimension(width, resolveSize(itemHeight * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewAdapter == null || itemHeight == 0) {
            return;
        }
        int count = viewAdapter.getItemCount();
        int width = getWidth();
        // Top of the middle row: 200 px high with 40 px rows gives 80.
        int centerTop = getHeight() / 2 - itemHeight / 2;
        // One spare row on each side, 3 for 5 visible, so rows sliding in during a scroll are
        // drawn.
        int half = visibleItems / 2 + 1;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            if (i < 0 || i >= count) {
                continue;
            }
            View item = getItem(i);
            // Sized exactly to one row and laid out at 0,0; the translation below places it.
            item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            item.layout(0, 0, width, itemHeight);
            canvas.save();
            // E.g. item 4, row 3, offset 10: 80 - 40 + 10 = 50.
            canvas.translate(0, centerTop + (i - currentItem) * itemHeight + scrollingOffset);
            item.draw(canvas);
            canvas.restore();
        }
        canvas.drawLine(0, centerTop, width, centerTop, linePaint);
        canvas.drawLine(0, centerTop + itemHeight, width, centerTop + itemHeight, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (viewAdapter == null || itemHeight == 0) {
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                // Stops a fling or settle in progress; scrolling stays true, so no second started
                // notice is sent.
                scroller.forceFinished(true);
                removeCallbacks(scrollStep);
                // Keeps scrolling parents from taking the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int delta = (int) (event.getY() - lastTouchY);
                if (delta != 0) {
                    startScrolling();
                    doScroll(delta);
                    // Adding the truncated delta keeps fractions: two 0.6 px moves give 0, then 1.
                    lastTouchY += delta;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // A tap with no movement still gets a started and finished pair.
                startScrolling();
                lastScrollerY = 0;
                settling = false;
                // Slow releases go straight to the settle.
                if (Math.abs(velocity) > minFlingVelocity) {
                    // Bounds this wide never end the fling; doScroll stops it at the list ends.
                    scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                }
                post(scrollStep);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Moves the rows by delta pixels. Each time the offset passes half a row the current item
     * moves by one; at either end the offset stops at half a row and a fling is stopped.
     */
    private void doScroll(int delta) {
        // E.g. 40 px rows, item 5, offset 0, delta 50: the offset passes 20, so it becomes 10 and
        // the item 4.
        scrollingOffset += delta;
        int count = viewAdapter.getItemCount();
        int index = currentItem;
        int half = itemHeight / 2;
        while (scrollingOffset > half && index > 0) {
            scrollingOffset -= itemHeight;
            index--;
        }
        // Negative offsets move to later items; an offset of exactly half a row moves nothing.
        while (scrollingOffset < -half && index < count - 1) {
            scrollingOffset += itemHeight;
            index++;
        }
        if (scrollingOffset > half || scrollingOffset < -half) {
            scrollingOffset = scrollingOffset > 0 ? half : -half;
            // Stops a fling at a list end; the settle later returns the offset to 0.
            scroller.forceFinished(true);
        }
        changeCurrentItem(index);
        invalidate();
    }

    /**
     * One animation frame of a fling, then of the settle that brings the offset back to 0.
     */
    private Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                int y = scroller.getCurrY();
                // doScroll takes a step, not a position.
                doScroll(y - lastScrollerY);
                lastScrollerY = y;
                postOnAnimation(this);
            } else if (!settling && scrollingOffset != 0) {
                settling = true;
                lastScrollerY = 0;
                // Moves by minus the leftover, e.g. 10 px back up over SETTLE_DURATION.
                scroller.startScroll(0, 0, 0, -scrollingOffset, SETTLE_DURATION);
                postOnAnimation(this);
            } else {
                // Forced to 0 so the wheel rests exactly on an item when listeners hear it has
                // finished.
                scrollingOffset = 0;
                finishScrolling();
            }
        }
    };

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (scrolling) {
            scrolling = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
        invalidate();
    }
}
