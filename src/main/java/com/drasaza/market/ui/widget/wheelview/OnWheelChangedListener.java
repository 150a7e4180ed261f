/*
 * Callback a wheel calls with the old and new index when its selection moves.
 */
package com.drasaza.market.ui.widget.wheelview;

/**
 * Told when a wheel's current item changes.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
