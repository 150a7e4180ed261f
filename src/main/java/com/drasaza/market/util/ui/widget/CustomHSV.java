/*
 * Horizontal scroll view that, after each scroll change, tells one optional listener whether
 * content lies past the left edge and past the right edge. Both flags are recomputed from the new
 * offset every time.
 */
package com.drasaza.market.util.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class CustomHSV extends HorizontalScrollView {
    private CustomScrollListener scrollListener;

    public CustomHSV(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomHSV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCustomScrollListener(CustomScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // 是否可向左滚动
            scrollListener.onLeftStateChanged((l > 0));
            // 是否可向右滚动
            int realWidth = getChildAt(0).getWidth() * getChildCount();
            scrollListener.onRightStateChanged((l < realWidth - getWidth()));
        }
    }

    public interface CustomScrollListener {
        public void onLeftStateChanged(boolean isOverSize);

        public void onRightStateChanged(boolean isOverSize);
    }
}
