/*
 * Gives an AppCompatTextView a clickable background in the skin color, with a darker pressed shade
 * and a gray disabled one. The constructor registers with SettingsNotifier, reads the corner
 * radius, then builds the background through setDrawable. onValueChanged feeds each new color to
 * setDrawable until detaching removes the listener.
 */
package com.drasaza.market.ui.widget.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.util.broadcast.IntValueListener;
import com.drasaza.market.util.broadcast.SettingsNotifier;

public class ColorPressChangeTextView  extends AppCompatTextView implements IntValueListener {
    private Context context;
    /**
     * 背景 圆角半径
     */
    private int cornerRadius;
    private int themeColor;

    public ColorPressChangeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context.getApplicationContext();
        SettingsNotifier.getInstance().addListener(this);
        // The corner radius in dp is index 2 of R.styleable.CustomProgressBar.
        TypedArray ta = this.context.obtainStyledAttributes(attrs, R.styleable.CustomProgressBar);
        cornerRadius = ta.getInt(2,0);
        if (cornerRadius > 0) {
            // Only a positive radius is converted; 0 stays 0, and since createDrawable always
            // applies the radius, that gives square corners.
            cornerRadius = DownloadFormatter.dpToPx(context, cornerRadius);
        }
        themeColor = AppSettings.getSkinColor(this.context);
        ta.recycle();
        setDrawable(themeColor);
        this.setClickable(true); // 必须有这个属性，否则StateListDrawable不会发生效果的！
    }

    public GradientDrawable createDrawable(int color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(color);
        gradientDrawable.setCornerRadius(cornerRadius);
        return gradientDrawable;
    }

    private void setDrawable(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Saturation up by 0.1 and value down by 0.1 give the pressed shade, e.g. 0.5 and 0.8
        // become 0.6 and 0.7; HSVToColor returns it opaque even if the skin color has alpha.
        hsv[1] += 0.1f;
        hsv[2] -= 0.1f;
        int pressedColor = Color.HSVToColor(hsv);
        int disabledColor = context.getResources().getColor(R.color.grayUnEnable);

        GradientDrawable drawable = createDrawable(color);
        GradientDrawable pressedDrawable = createDrawable(pressedColor);
        GradientDrawable disabledDrawable = createDrawable(disabledColor);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // An existing background whose class simple name is StateListDrawable is kept, so
            // after the constructor installs one, a later color from onValueChanged leaves the
            // drawables as they are; no background or another kind is replaced by a new state
            // list.
            if (this.getBackground()!=null) {
                if (!this.getBackground().getClass().getSimpleName().equals("StateListDrawable")) {
                    StateListDrawable states = new StateListDrawable();
                    // First match wins: pressed and enabled shows the darker shade, enabled and
                    // unselected the plain color, any disabled view the gray one; an enabled,
                    // selected, unpressed view matches none and shows no item.
                    states.addState(new int[]{ android.R.attr.state_pressed, android.R.attr.state_enabled}, pressedDrawable);
                    states.addState(new int[]{-android.R.attr.state_selected, android.R.attr.state_enabled}, drawable);
                    states.addState(new int[]{-android.R.attr.state_enabled}, disabledDrawable);
                    this.setBackground(states);
                }
            }else{
                StateListDrawable states = new StateListDrawable();
                states.addState(new int[]{ android.R.attr.state_pressed, android.R.attr.state_enabled}, pressedDrawable);
                states.addState(new int[]{-android.R.attr.state_selected, android.R.attr.state_enabled}, drawable);
                states.addState(new int[]{-android.R.attr.state_enabled}, disabledDrawable);
                this.setBackground(states);
            }
        } else {
            // Before Jelly Bean only a flat color is set, with no corners and no state changes.
            this.setBackgroundColor(color);
        }
    }

    @Override
    public void onValueChanged(int value) {
        setDrawable(value);
    }

    // Remove the listener when detached so this view isn't leaked.
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SettingsNotifier.getInstance().removeListener(this);
    }
}
