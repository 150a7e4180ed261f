/*
 * Keeps a LinearLayout's background tinted with the skin color read from AppSettings. Each
 * constructor applies the stored color once through onValueChanged. The layout listens on the
 * SettingsNotifier singleton only while attached to a window, and each onValueChanged call
 * repaints it with the color it is given.
 */
package com.drasaza.market.ui.widget.CustomView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.drasaza.market.common.AppSettings;
import com.drasaza.market.util.broadcast.IntValueListener;
import com.drasaza.market.util.broadcast.SettingsNotifier;

public class ColorLinearLayout extends LinearLayout implements IntValueListener {
    private Context context;

    /**
     * The four-argument LinearLayout constructor exists only from API 21, so this one must not be
     * called on older platforms.
     */
    @SuppressLint("NewApi")
    public ColorLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context.getApplicationContext();
        onValueChanged(AppSettings.getSkinColor(this.context));
    }
    public ColorLinearLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.context = context.getApplicationContext();
        onValueChanged(AppSettings.getSkinColor(this.context));
    }

    public ColorLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context.getApplicationContext();
        onValueChanged(AppSettings.getSkinColor(this.context));
    }

    public ColorLinearLayout(Context context)
    {
        super(context);
        this.context = context.getApplicationContext();
        onValueChanged(AppSettings.getSkinColor(this.context));
    }

    @Override
    public void onValueChanged(int themeColor) {
        // A background that isn't a ColorDrawable, such as a shape or image, keeps its shape and
        // gets a LightingColorFilter whose multiply color is the theme color, scaling each channel
        // by it; with no background or a plain color one, the theme color simply replaces it.
        if (this.getBackground() != null && !(this.getBackground() instanceof ColorDrawable)) {
            this.getBackground().setColorFilter(new LightingColorFilter(themeColor, 0x00000001));
        } else {
            this.setBackgroundColor(themeColor);
        }
    }
    @Override
    protected void onAttachedToWindow() {
        // Registration follows attach and detach, so a view that is detached and attached again
        // resumes receiving colors.
        SettingsNotifier.getInstance().addListener(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        SettingsNotifier.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }
}
