/*
 * Base for wheel item views: subclasses give only the item count and each index's text, and this
 * class inflates, fills and sizes the views and records their text views.
 */
package com.drasaza.market.ui.widget.wheelview.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Item views for a WheelView: each item is the itemResource layout with its text put in the
 * TextView itemTextResource (or the root itself when that is 0). The item at currentItem starts
 * at the selected text size and the others at the normal size; every text view handed out is kept
 * in getItemViews so the owner can resize them as the selection moves.
 */
public abstract class AbstractWheelAdapter {
    private LayoutInflater inflater;
    private int itemResource;
    private int itemTextResource;
    /**
     * Fixed at construction; only used to pick a view's starting size when it is filled.
     */
    private int currentItem;
    private int selectedTextSize;
    private int normalTextSize;
    private ArrayList<View> itemViews = new ArrayList<View>();

    /**
     * Text sizes are in sp.
     */
    protected AbstractWheelAdapter(Context context, int itemResource, int itemTextResource, int currentItem,
                                   int selectedTextSize, int normalTextSize) {
        this.inflater = LayoutInflater.from(context);
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
        this.currentItem = currentItem;
        this.selectedTextSize = selectedTextSize;
        this.normalTextSize = normalTextSize;
    }

    protected abstract CharSequence getItemText(int index);

    public abstract int getItemCount();

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    /**
     * Returns the live list, not a copy, so the owner resizes the same text views.
     */
    public ArrayList<View> getItemViews() {
        return itemViews;
    }

    public View getItemView(int index, View cachedView, ViewGroup parent) {
        View view = cachedView;
        if (view == null) {
            // A cachedView is refilled in place; only a null one is inflated, without attaching it
            // to parent.
            view = inflater.inflate(itemResource, parent, false);
        }
        // With itemTextResource 0 the layout root itself must be a TextView, or the cast throws.
        TextView textView = (TextView) (itemTextResource == 0 ? view : view.findViewById(itemTextResource));
        // Keeps a refilled view from being added twice.
        if (!itemViews.contains(textView)) {
            itemViews.add(textView);
        }
        textView.setText(getItemText(index));
        textView.setTextSize(index == currentItem ? selectedTextSize : normalTextSize);
        return view;
    }
}
