// Stand-in for AndroidSwipeLayout's SimpleSwipeListener (com.daimajia.swipe.SimpleSwipeListener):
// a SwipeListener that does nothing, for callers that override only what they need.
package com.daimajia.swipe;

public class SimpleSwipeListener implements SwipeLayout.SwipeListener {
    @Override
    public void onOpen(SwipeLayout layout) {
    }

    @Override
    public void onClose(SwipeLayout layout) {
    }
}
