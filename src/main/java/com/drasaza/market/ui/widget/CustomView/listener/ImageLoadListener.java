/*
 * Single-method callback that hands the finished Bitmap to whoever registered it.
 */
package com.drasaza.market.ui.widget.CustomView.listener;

import android.graphics.Bitmap;

/**
 * Told by DynamicImageView when its image has loaded.
 */
public interface ImageLoadListener {
    void onImageLoaded(Bitmap bitmap);
}
