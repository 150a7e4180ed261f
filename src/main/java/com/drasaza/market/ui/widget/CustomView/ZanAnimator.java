/*
 * One ZanAnimator owns one PopupWindow holding a TextView, reused on every show. show always
 * scales the icon; then, if the icon is in a window, it closes any tip still up, sizes the popup
 * to the tip plus the rise distance, places it above the icon and animates the tip up and out,
 * dismissing the popup at the end.
 */
package com.drasaza.market.ui.widget.CustomView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The "like" effect: the icon swells and settles back while a tip (such as "+1") rises from just
 * above it and fades out in a popup. setText prepares the tip, show plays both on an icon.
 */
public class ZanAnimator {
    private static final int DURATION = 800;
    private PopupWindow popup;
    private TextView tipView;
    /**
     * How far the tip rises, in pixels.
     */
    private int distance;

    public ZanAnimator(Context context) {
        tipView = new TextView(context);
        tipView.setGravity(Gravity.CENTER);
        // 40 density pixels, about the same height on every screen.
        distance = (int) (40 * context.getResources().getDisplayMetrics().density);
        popup = new PopupWindow(tipView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not touchable, so taps pass through the tip to whatever lies under it.
        popup.setTouchable(false);
        // With clipping off the popup may sit partly outside the screen when the icon is near its
        // edge.
        popup.setClippingEnabled(false);
    }

    /**
     * textSize is in sp.
     */
    public void setText(String text, int color, int textSize) {
        tipView.setText(text);
        tipView.setTextColor(color);
        tipView.setTextSize(textSize);
    }

    public void show(final View icon) {
        // Scales the icon up by 40 percent and back over 300 ms, whether or not the tip can be
        // shown.
        ValueAnimator pulse = ValueAnimator.ofFloat(1f, 1.4f, 1f);
        pulse.setDuration(300);
        pulse.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (Float) animation.getAnimatedValue();
                icon.setScaleX(scale);
                icon.setScaleY(scale);
            }
        });
        pulse.start();

        // The popup needs the icon's window to attach to; an icon that is not attached gets only
        // the pulse.
        if (icon.getWindowToken() == null) {
            return;
        }
        if (popup.isShowing()) {
            // A tip still showing from an earlier tap is closed so the new one starts fresh.
            popup.dismiss();
        }
        // The tip starts at the bottom of the popup, just above the icon, and rises to the top.
        tipView.setTranslationY(distance);
        tipView.setAlpha(1f);
        // Measured unconstrained so the popup is exactly as wide as the text; the height adds
        // distance to give the tip room to rise.
        tipView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = tipView.getMeasuredWidth();
        int height = tipView.getMeasuredHeight() + distance;
        popup.setWidth(width);
        popup.setHeight(height);
        // The popup's bottom sits on the icon's top edge, centered over it.
        popup.showAsDropDown(icon, (icon.getWidth() - width) / 2, -icon.getHeight() - height);

        ValueAnimator rise = ValueAnimator.ofFloat(0f, 1f);
        rise.setDuration(DURATION);
        rise.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                // At f = 0.5 the tip is halfway up and half transparent.
                tipView.setTranslationY(distance * (1 - f));
                tipView.setAlpha(1 - f);
            }
        });
        rise.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (popup.isShowing()) {
                    popup.dismiss();
                }
            }
        });
        rise.start();
    }
}
