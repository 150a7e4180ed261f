/*
 * expandGroupWithAnimation stamps the group and the start time on the adapter and then expands the
 * group. The layout pass that follows calls getChildView, which starts the slide-in for rows of
 * that group laid out within ANIMATION_DURATION. collapseGroupWithAnimation works on the views
 * instead: it animates the group's rows now on screen and closes the group with a delayed
 * runnable. The outer class writes the adapter's private fields directly, which Java allows for a
 * nested class.
 */
package com.drasaza.market.ui.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * ExpandableListView whose groups can open and close with an animation: on expand the group's
 * rows fade in while sliding down into place, on collapse the visible rows fade out while sliding
 * up, and the group closes when they are gone. The adapter must extend ExpandableAdapterBase.
 */
public class AnimatedExpandableListView extends ExpandableListView {
    private static final int ANIMATION_DURATION = 300;
    private ExpandableAdapterBase adapter;

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // Any adapter that is not an ExpandableAdapterBase fails this cast with a
        // ClassCastException.
        this.adapter = (ExpandableAdapterBase) adapter;
    }

    public boolean expandGroupWithAnimation(int groupPosition) {
        // The stamp is set before expandGroup, since the rows that expandGroup lays out read it.
        adapter.animatingGroup = groupPosition;
        adapter.animationStart = SystemClock.uptimeMillis();
        return expandGroup(groupPosition);
    }

    public boolean collapseGroupWithAnimation(final int groupPosition) {
        final List<View> rows = new ArrayList<View>();
        for (int i = 0; i < getChildCount(); i++) {
            // Child view i sits at flat position first-visible plus i; only child rows of this
            // group are collected.
            long packed = getExpandableListPosition(getFirstVisiblePosition() + i);
            if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD
                    && getPackedPositionGroup(packed) == groupPosition) {
                rows.add(getChildAt(i));
            }
        }
        if (rows.isEmpty()) {
            // With none of its rows on screen there is nothing to animate, so the group closes at
            // once and that result is returned.
            return collapseGroup(groupPosition);
        }
        for (int i = 0; i < rows.size(); i++) {
            final View row = rows.get(i);
            // Cancelling first stops a slide-in still running on the row. Example: a 120 px row
            // slides up 60 px while it fades out.
            row.animate().cancel();
            row.animate().alpha(0).translationY(-row.getHeight() / 2f).setDuration(ANIMATION_DURATION);
        }
        // The group closes once, after the rows have gone, and the rows are reset for reuse.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                collapseGroup(groupPosition);
                for (View row : rows) {
                    row.setAlpha(1);
                    row.setTranslationY(0);
                }
            }
        }, ANIMATION_DURATION);
        // True is returned before the group has actually closed.
        return true;
    }

    /**
     * Adapter base: subclasses give their rows through getRealChildView and getRealChildrenCount,
     * and the base animates the rows of a group that is being expanded.
     */
    public static abstract class ExpandableAdapterBase extends BaseExpandableListAdapter {
        private int animatingGroup = -1;
        private long animationStart;

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                                              View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                       View convertView, ViewGroup parent) {
            View row = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            // Recycled rows can carry a half-run animation or a faded state, so each row is reset
            // before use.
            row.animate().cancel();
            row.setAlpha(1);
            row.setTranslationY(0);
            // Rows laid out within the animation time after expandGroupWithAnimation slide in.
            if (groupPosition == animatingGroup
                    && SystemClock.uptimeMillis() - animationStart < ANIMATION_DURATION) {
                // 20 dp in pixels, for example 40 px at density 2.
                float offset = 20 * parent.getResources().getDisplayMetrics().density;
                row.setAlpha(0);
                row.setTranslationY(-offset);
                row.animate().alpha(1).translationY(0).setDuration(ANIMATION_DURATION);
            }
            return row;
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }
    }
}
