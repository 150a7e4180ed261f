/*
 * Gives an AppCompatImageButton a background that follows the skin color. setDrawable turns one
 * color into square solid drawables for the resting, pressed, selected and disabled states and
 * installs them as a StateListDrawable. The constructor builds it from the stored skin color and
 * then registers with SettingsNotifier, and each onValueChanged rebuilds it until detaching
 * removes the listener.
 */
package com.drasaza.market.ui.widget.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.util.broadcast.IntValueListener;
import com.drasaza.market.util.broadcast.SettingsNotifier;

public class ColorPressChangeImageButton extends AppCompatImageButton implements IntValueListener {
    /**
     * 0:不透明 ，1透明色
     */
    private int styleMode=0;

    private Context context;
    public ColorPressChangeImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context.getApplicationContext();
        int defaultTheme = AppSettings.getSkinColor(this.context);
        // Shares R.styleable.ColorPressChangeButton with the text button but reads only index 0,
        // the style mode; any value above 0 makes the resting color transparent.
        TypedArray ta = this.context.getTheme().obtainStyledAttributes(attrs, R.styleable.ColorPressChangeButton, 0, 0);
        styleMode = ta.getInt(0,0);
        setDrawable(defaultTheme);
        this.setClickable(true);
        SettingsNotifier.getInstance().addListener(this);
    }

    /**
     * Static and independent of any view: it returns a plain rectangle with no corner radius, so
     * these backgrounds always have square corners.
     */
    public static GradientDrawable createSolidDrawable(int color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(color);
        return gradientDrawable;
    }

    private void setDrawable(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] += 0.1f;
        hsv[2] -= 0.1f;
        int pressedColor = Color.HSVToColor(hsv);
        int disabledColor = context.getResources().getColor(R.color.grayUnEnable);
        // Transparent mode still keeps the pressed shade, which was computed from the real color
        // above.
        if(styleMode>0){color=0;}
        GradientDrawable drawable = createSolidDrawable(color);
        GradientDrawable pressedDrawable2 = createSolidDrawable(pressedColor);
        GradientDrawable disabledDrawable = createSolidDrawable(disabledColor);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            StateListDrawable states =  new StateListDrawable();
            // The first matching set wins, so pressed beats the unselected entry, and because the
            // first three entries require enabled, every disabled button falls to the gray
            // drawable.
            states.addState(new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled}, pressedDrawable2);
            states.addState(new int[] {-android.R.attr.state_selected, android.R.attr.state_enabled}, drawable);
            states.addState(new int[] {android.R.attr.state_selected, android.R.attr.state_enabled}, pressedDrawable2);
            states.addState(new int[] {-android.R.attr.state_enabled}, disabledDrawable);

            this.setBackground(states);
        } else {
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
