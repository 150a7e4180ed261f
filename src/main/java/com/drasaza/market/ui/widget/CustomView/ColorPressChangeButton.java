/*
 * Gives an AppCompatButton a background built from the skin color, with a darker shade for pressed
 * and selected states and a gray one when disabled. The constructor reads the style mode, corner
 * radius and skip flag, then builds the background with setDrawable. Unless the skip flag is set,
 * the button is registered with SettingsNotifier in the constructor, and each onValueChanged
 * rebuilds the whole background from the new color until detaching removes the listener.
 */
package com.drasaza.market.ui.widget.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.util.broadcast.IntValueListener;
import com.drasaza.market.util.broadcast.SettingsNotifier;

public class ColorPressChangeButton extends AppCompatButton implements IntValueListener {
    /**
     * 0:不透明 ，1透明色
     */
    private int styleMode=0;
    /**
     * 背景 圆角半径
     */
    private int cornerRadius=0;

    /**
     * 是否禁用皮肤变化
     */
    private boolean skipTheme=false;
    private Context context;

    public ColorPressChangeButton(Context context, AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);
        this.context = context.getApplicationContext();
        int defaultTheme = AppSettings.getSkinColor(this.context);

        // From R.styleable.ColorPressChangeButton, index 0 is the style mode, 1 the corner radius
        // in dp and 2 the skip flag, defaulting to 0, 0 and false.
        TypedArray ta = this.context.getTheme().obtainStyledAttributes(attrs, R.styleable.ColorPressChangeButton, 0, 0);
        styleMode = ta.getInt(0,0);
        cornerRadius = ta.getInt(1,0);
        skipTheme = ta.getBoolean(2,false);
        if(!skipTheme)
        SettingsNotifier.getInstance().addListener(this);
        if (cornerRadius > 0) {
            cornerRadius = DownloadFormatter.dpToPx(this.context, cornerRadius);
        }
        setDrawable(defaultTheme);
        this.setClickable(true);
    }

    public GradientDrawable createDrawable(int color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(color);
        if (cornerRadius > 0) {
            gradientDrawable.setCornerRadius(cornerRadius);
        }
        return gradientDrawable;
    }

    private void setDrawable(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // The pressed shade raises saturation and lowers value by 0.1 each: hue 200, saturation
        // 0.5, value 0.8 becomes saturation 0.6, value 0.7, and HSVToColor returns it fully
        // opaque.
        hsv[1] += 0.1f;
        hsv[2] -= 0.1f;
        int pressedColor = Color.HSVToColor(hsv);
        int disabledColor = context.getResources().getColor(R.color.grayUnEnable);
        // Any style mode above 0 turns only the resting color into 0, fully transparent; the
        // pressed shade was already derived from the real color, so presses and selection still
        // show it.
        if(styleMode>0){color=0;}
        GradientDrawable drawable = createDrawable(color);
        GradientDrawable pressedDrawable2 = createDrawable(pressedColor);
        GradientDrawable disabledDrawable = createDrawable(disabledColor);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            StateListDrawable states = new StateListDrawable();
            // The first matching set wins: a pressed, enabled button shows the pressed shade
            // whether or not it is selected, and any disabled button skips the first three entries
            // and gets the gray drawable.
            states.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressedDrawable2);
            states.addState(new int[]{-android.R.attr.state_selected, android.R.attr.state_enabled}, drawable);
            states.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_enabled}, pressedDrawable2);
            states.addState(new int[]{-android.R.attr.state_enabled}, disabledDrawable);

            this.setBackground(states);
        } else {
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
