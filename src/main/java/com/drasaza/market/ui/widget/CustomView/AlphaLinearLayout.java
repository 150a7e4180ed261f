/*
 * setViewPager wires both directions: a click on a child moves the pager, and a pager listener
 * sets the tabs' alpha while the pages scroll and their selected state on a page change. Call it
 * once the tabs are added, since only the children present at that point get click listeners. Each
 * call adds one more page listener.
 */
package com.drasaza.market.ui.widget.CustomView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Bottom tab bar: child i is the tab of page i. Tapping a tab shows its page; while the pages
 * slide, the two tabs involved cross-fade between full opacity (current) and half opacity (the
 * rest), and the current page's tab is also marked selected.
 */
public class AlphaLinearLayout extends LinearLayout {
    private static final float IDLE_ALPHA = 0.5f;
    private ViewPager viewPager;

    public AlphaLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        for (int i = 0; i < getChildCount(); i++) {
            final int index = i;
            getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // false jumps to the page without the slide.
                    viewPager.setCurrentItem(index, false);
                }
            });
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                for (int i = 0; i < getChildCount(); i++) {
                    float weight = 0;
                    if (i == position) {
                        weight = 1 - positionOffset;
                    } else if (i == position + 1) {
                        weight = positionOffset;
                    }
                    // Example: position 1 at offset 0.3 gives tab 1 alpha 0.85, tab 2 alpha 0.65
                    // and every other tab 0.5.
                    getChildAt(i).setAlpha(IDLE_ALPHA + (1 - IDLE_ALPHA) * weight);
                }
            }

            @Override
            public void onPageSelected(int position) {
                showTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Sets the starting state, since no page event fires until the pager moves.
        showTab(viewPager.getCurrentItem());
    }

    private void showTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
            getChildAt(i).setAlpha(i == position ? 1 : IDLE_ALPHA);
        }
    }
}
