/*
 * updateShades sets both shades from the content's measured width, screenWidth and the scroll
 * offset, and runs after setParam, after every layout and on every scroll.
 */
package com.drasaza.market.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Horizontal strip of columns with a shade at each end that shows only while more columns are
 * hidden on that side: none when everything fits, only the right one at the start, only the left
 * one at the end, both in between.
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {
    private View content;
    private ImageView leftShade;
    private ImageView rightShade;
    private int screenWidth;

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The activity and the column area are not needed for the shades; the visible width is taken
     * as screenWidth.
     */
    public void setParam(Activity activity, int screenWidth, LinearLayout content, ImageView leftShade,
                         ImageView rightShade, RelativeLayout columnArea) {
        this.screenWidth = screenWidth;
        this.content = content;
        this.leftShade = leftShade;
        this.rightShade = rightShade;
        updateShades(getScrollX());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateShades(l);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Layout runs it again because the content width is known only once the content has been
        // measured.
        updateShades(getScrollX());
    }

    private void updateShades(int scrollX) {
        // Before setParam nothing is set, so layout and scroll passes leave the shades alone.
        if (content == null || leftShade == null || rightShade == null) {
            return;
        }
        int contentWidth = content.getMeasuredWidth();
        if (contentWidth <= screenWidth) {
            leftShade.setVisibility(View.GONE);
            rightShade.setVisibility(View.GONE);
        } else {
            leftShade.setVisibility(scrollX > 0 ? View.VISIBLE : View.GONE);
            // Example: content 1200, screenWidth 720, scrollX 480. 1200 - 480 = 720 is not more
            // than 720, so the right shade hides at the end while the left one shows.
            rightShade.setVisibility(contentWidth - scrollX > screenWidth ? View.VISIBLE : View.GONE);
        }
    }
}
