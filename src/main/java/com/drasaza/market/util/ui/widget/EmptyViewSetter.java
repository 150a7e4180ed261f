/*
 * A single-method interface, applyEmptyView, for a list view that takes an empty view.
 */
package com.drasaza.market.util.ui.widget;

import android.view.View;

/**
 * A list that sets its empty view without calling back into the pull-to-refresh wrapper.
 */
public interface EmptyViewSetter {
    void applyEmptyView(View emptyView);
}
