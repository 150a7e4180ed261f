/*
 * A RelativeLayout whose background follows the app's skin color: every constructor reads the
 * current color from AppSettings and applies it through onValueChanged, and the view adds itself
 * to SettingsNotifier so later broadcasts reach onValueChanged too, except when the skipRegister
 * attribute is set. onValueChanged forwards to setColorAndAlpha at full alpha. That method either
 * builds rounded GradientDrawables inside a StateListDrawable, when cornerRadius is positive, or
 * tints a plain ColorDrawable. cornerRadius and alpha are shared state read by setColorAndAlpha
 * and createBackground, so both must hold their final values before a color is applied.
 */
package com.drasaza.market.ui.widget.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

public class ColorRelativeLayout extends RelativeLayout implements IntValueListener {

    /**
     * Read from styled attribute index 4. When true, the view never adds itself to
     * SettingsNotifier, neither in the constructors nor on attach, so it keeps the color applied
     * at construction until setColorAndAlpha is called directly.
     */
    private boolean skipRegister;
    /**
     * Held in pixels once set. A value of 0 or less selects the ColorDrawable branch in
     * setColorAndAlpha.
     */
    private int cornerRadius;
    private Context appContext;
    private int themeColor;
    public boolean colorEnabled = true;
    private int themeMode = 0;
    private String label;
    /**
     * Alpha from 0 to 255, applied by createBackground to every GradientDrawable it builds. It is
     * reset to 0xFF by each onValueChanged.
     */
    private int alpha = 255;

    public ColorRelativeLayout(Context context) {
        super(context);
        appContext = context.getApplicationContext();
        themeColor = AppSettings.getSkinColor(appContext);
        setWillNotDraw(false);
        SettingsNotifier.getInstance().addListener(this);
        onValueChanged(AppSettings.getSkinColor(appContext));
    }

    public ColorRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Keeps the passed Context itself rather than its application context, unlike the other
        // constructors. themeColor is not read here, but the onValueChanged call at the end sets
        // it.
        appContext = context;

        TypedArray array = appContext.obtainStyledAttributes(attrs, R.styleable.CircleRelativeLayoutLayout);
        // Indices 3, 2 and 4 of the CircleRelativeLayoutLayout styleable; the radius is read as a
        // plain integer in dp.
        themeMode = array.getInt(3, 0);
        cornerRadius = array.getInt(2, 0);
        skipRegister = array.getBoolean(4, false);

        // A positive radius is converted to pixels. A radius of 0 keeps the plain ColorDrawable
        // path in setColorAndAlpha.
        if (cornerRadius > 0) {
            cornerRadius = DownloadFormatter.dpToPx(appContext, cornerRadius);
        }

        if (!skipRegister) {
            SettingsNotifier.getInstance().addListener(this);
        }
        array.recycle();

        // Runs last so that cornerRadius is already in pixels when the background is built.
        onValueChanged(AppSettings.getSkinColor(appContext));
    }

    public ColorRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        appContext = context.getApplicationContext();
        themeColor = AppSettings.getSkinColor(appContext);

        setWillNotDraw(false);
        TypedArray array = appContext.obtainStyledAttributes(attrs, R.styleable.CircleRelativeLayoutLayout);
        themeMode = array.getInt(3, 0);
        cornerRadius = array.getInt(2, 0);
        skipRegister = array.getBoolean(4, false);

        if (cornerRadius > 0) {
            cornerRadius = DownloadFormatter.dpToPx(appContext, cornerRadius);
        }

        if (!skipRegister) {
            SettingsNotifier.getInstance().addListener(this);
        }
        array.recycle();
        onValueChanged(AppSettings.getSkinColor(appContext));
    }

    public ColorRelativeLayout(Context context, String lable) {
        super(context);
        appContext = context.getApplicationContext();
        themeColor = AppSettings.getSkinColor(appContext);

        this.label = lable;
        setWillNotDraw(false);
        SettingsNotifier.getInstance().addListener(this);
        onValueChanged(AppSettings.getSkinColor(appContext));
    }

    /**
     * The radius given here is in dp and is converted the same way as the XML value, so 8 becomes
     * dpToPx(8) pixels, whereas setCornerradius takes pixels directly.
     */
    public ColorRelativeLayout(Context context, int cornerRadius) {
        super(context);
        appContext = context.getApplicationContext();
        themeColor = AppSettings.getSkinColor(appContext);

        this.cornerRadius = cornerRadius;
        if (cornerRadius > 0) {
            this.cornerRadius = DownloadFormatter.dpToPx(appContext, cornerRadius);
        }
        setWillNotDraw(false);

        SettingsNotifier.getInstance().addListener(this);
        onValueChanged(AppSettings.getSkinColor(appContext));
    }

    /**
     * Uses the alpha field, so setColorAndAlpha stores alpha before building drawables. Corners
     * are rounded only when cornerRadius > 0.
     */
    public GradientDrawable createBackground(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setAlpha(alpha);
        if (cornerRadius > 0) {
            drawable.setCornerRadius(cornerRadius);
        }
        return drawable;
    }

    /**
     * Builds a StateListDrawable from two createBackground results: the given color for views that
     * are enabled and not selected, and the grayUnEnable resource color for disabled views.
     * Entries are matched in the order they are added. Below API 16, setBackground does not exist,
     * so only the flat color is set and the corners stay square.
     */
    private void setDrawable(int selectedColor) {
        float[] hsv = new float[3];
        Color.colorToHSV(selectedColor, hsv);

        hsv[1] = hsv[1] + 0.1f;
        hsv[2] = hsv[2] - 0.1f;

        int pressedColor = Color.HSVToColor(hsv);

        int unenabledColor = appContext.getResources().getColor(R.color.grayUnEnable);

        GradientDrawable enabledDrawable = createBackground(selectedColor);
        GradientDrawable unenabledDrawable = createBackground(unenabledColor);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            StateListDrawable selectDrawable = new StateListDrawable();
            selectDrawable.addState(new int[]{-android.R.attr.state_selected, android.R.attr.state_enabled}, enabledDrawable);
            selectDrawable.addState(new int[]{-android.R.attr.state_enabled}, unenabledDrawable);

            setBackground(selectDrawable);
        } else {
            setBackgroundColor(selectedColor);
        }
    }

    @Override
    public void onValueChanged(int value) {
        // Broadcast values always reset alpha to fully opaque, so a translucency set through
        // setColorAndAlpha lasts only until the next skin change.
        setColorAndAlpha(value, 0xFF);
    }

    /**
     * Stores color and alpha first because createBackground reads the alpha field. A colorHexValue
     * of -1, which is opaque white as an ARGB int, leaves the ColorDrawable's current color as it
     * is and only updates its alpha.
     */
    public void setColorAndAlpha(int colorHexValue, int alphaValue) {
        themeColor = colorHexValue;
        alpha = alphaValue;

        if (cornerRadius > 0) {
            setDrawable(colorHexValue);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (getBackground() != null) {
                    // Precondition: the existing background must be a ColorDrawable, like the one
                    // created in the else branch; any other drawable type makes this cast throw
                    // ClassCastException.
                    ColorDrawable bgDrawable = (ColorDrawable) getBackground();
                    if (colorHexValue != -1) {
                        bgDrawable.setColor(colorHexValue);
                    }
                    bgDrawable.setAlpha(alphaValue);
                    setBackground(bgDrawable);
                } else {
                    // A new ColorDrawable starts fully transparent, so with -1 this background
                    // stays invisible whatever alphaValue is.
                    ColorDrawable bgDrawable = new ColorDrawable();
                    if (colorHexValue != -1) {
                        bgDrawable.setColor(colorHexValue);
                    }
                    bgDrawable.setAlpha(alphaValue);
                    setBackground(bgDrawable);
                }
            } else {
                // Below API 16 the color is set directly, so alphaValue is ignored and -1 paints
                // opaque white.
                setBackgroundColor(colorHexValue);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // As in the constructors: addListener applies the last broadcast value, so the skin color
        // is applied after it.
        if (!skipRegister) {
            SettingsNotifier.getInstance().addListener(this);
            onValueChanged(AppSettings.getSkinColor(appContext));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Reattaching registers the listener again in onAttachedToWindow.
        SettingsNotifier.getInstance().removeListener(this);

        super.onDetachedFromWindow();
    }


    /**
     * The radius is taken as pixels with no dp conversion. The background is not rebuilt, so the
     * value applies from the next setColorAndAlpha.
     */
    public void setCornerradius(int radius) {
        this.cornerRadius = radius;
        invalidate();
    }
}
