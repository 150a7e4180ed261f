/*
 * Gives a RelativeLayout a background in the skin color with a darker shade while pressed and no
 * disabled look. The constructor reads the corner radius, calls setDrawable with the stored skin
 * color and registers with SettingsNotifier. onValueChanged passes each new color back to
 * setDrawable, and detaching removes the listener.
 */
package com.drasaza.market.ui.widget.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.util.broadcast.IntValueListener;
import com.drasaza.market.util.broadcast.SettingsNotifier;

public class ColorPressChangeRelativeLayout extends RelativeLayout implements IntValueListener {
    /**
     * 背景 圆角半径
     */
    private int cornerRadius=0;
    private Context context;

    public ColorPressChangeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context.getApplicationContext();
        int defaultTheme = AppSettings.getSkinColor(this.context);
        // Reads the corner radius in dp from index 2 of R.styleable.CustomProgressBar.
        TypedArray ta = this.context.obtainStyledAttributes(attrs, R.styleable.CustomProgressBar);
        cornerRadius = ta.getInt(2,0);
        if (cornerRadius > 0) {
            cornerRadius = DownloadFormatter.dpToPx(this.context, cornerRadius);
        }
        ta.recycle();
        setDrawable(defaultTheme);
        this.setClickable(true);
        SettingsNotifier.getInstance().addListener(this);
    }

    public GradientDrawable createDrawable(int color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(color);
        // Always set, so a radius of 0 gives square corners.
        gradientDrawable.setCornerRadius(cornerRadius);
        return gradientDrawable;
    }

    private void setDrawable(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] += 0.1f;
        hsv[2] -= 0.1f;
        // Saturation goes up by 0.1 and value down by 0.1, so saturation 0.5 and value 0.8 become
        // 0.6 and 0.7.
        int pressedColor = Color.HSVToColor(hsv);
        GradientDrawable drawable = createDrawable(color);
        GradientDrawable pressedDrawable = createDrawable(pressedColor);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // A background whose class simple name is StateListDrawable is left in place, so once
            // the constructor has installed one, later calls keep the existing drawables; a
            // missing background or any other kind is replaced.
            if (this.getBackground()!=null) {
                if (!this.getBackground().getClass().getSimpleName().equals("StateListDrawable")) {
                    StateListDrawable states = new StateListDrawable();
                    // The first match wins: a pressed view shows the darker shade even when
                    // selected, an unpressed unselected one the plain color, and a selected,
                    // unpressed one matches neither entry and shows no item.
                    states.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
                    states.addState(new int[]{-android.R.attr.state_selected}, drawable);
                    this.setBackground(states);
                }
            }else{
                StateListDrawable states = new StateListDrawable();
                states.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
                states.addState(new int[]{-android.R.attr.state_selected}, drawable);
                this.setBackground(states);
            }
        } else {
            // Older platforms get a flat color with no corners and no pressed shade.
            this.setBackgroundColor(color);
        }
    }

    @Override
    public void onValueChanged(int value) {
        setDrawable(value);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SettingsNotifier.getInstance().removeListener(this);
    }
}
