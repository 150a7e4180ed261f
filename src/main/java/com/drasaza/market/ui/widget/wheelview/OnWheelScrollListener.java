/*
 * Callback pair a wheel calls once as turning begins and once after it settles.
 */
package com.drasaza.market.ui.widget.wheelview;

/**
 * Told when the user starts turning a wheel and when it has settled on an item.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
