/*
 * Uses a GradientDrawable filled with the skin color as the background, replacing any background
 * set in the layout, and updates its corner radius whenever the size changes.
 */
package com.drasaza.market.ui.widget.CustomView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.drasaza.market.common.AppSettings;

/**
 * Button with white text on a pill-shaped background in the skin color.
 */
public class RoundButton extends AppCompatButton {
    private GradientDrawable background = new GradientDrawable();

    public RoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        background.setColor(AppSettings.getSkinColor(context));
        setBackground(background);
        setTextColor(Color.WHITE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The height is not known in the constructor, so the radius is set here; half the height
        // makes the ends fully round.
        background.setCornerRadius(h / 2f);
    }
}
