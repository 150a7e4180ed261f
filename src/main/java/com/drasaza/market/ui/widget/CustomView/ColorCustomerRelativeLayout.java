/*
 * Builds a RelativeLayout whose background is a GradientDrawable in a given color, swapped for a
 * gray drawable while the view is disabled. Only the constructor that takes a corner radius and a
 * color string builds a background: it converts the radius, parses the string and hands the color
 * to setDrawable, which wraps createDrawable results in a StateListDrawable. The XML constructors
 * only read the style and radius attributes into fields and set no background.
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

public class ColorCustomerRelativeLayout extends RelativeLayout{
    /**
     * layout 样式
     */
    private int style = 0;
    /**
     * 背景 圆角半径
     */
    private int cornerRadius;

    /**
     * 背景透明度 0-255
     */
    private int alpha=255;

    public boolean enabled = true;
    //皮肤主题色
    private int themeColor;

    private Context context;

    public ColorCustomerRelativeLayout(Context context, int cornerRadius, String backgroundColor) {
        super(context);
        this.context = context.getApplicationContext();
        themeColor = AppSettings.getSkinColor(this.context);
        this.cornerRadius = cornerRadius;
        // Only a positive radius goes through dpToPx; 0 or a negative value is stored as is, and
        // createDrawable then leaves the corners square.
        if (cornerRadius > 0) {
            this.cornerRadius = DownloadFormatter.dpToPx(this.context, cornerRadius);
        }
        // ViewGroups skip their own drawing by default; clearing this flag lets the layout draw
        // like a plain view.
        setWillNotDraw(false);
        // Color.parseColor accepts strings such as "#FF8800" and throws IllegalArgumentException
        // for text it cannot parse, so a bad string fails the constructor.
        setDrawable(Color.parseColor(backgroundColor));
    }

    public ColorCustomerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context.getApplicationContext();
        TypedArray ta = this.context.obtainStyledAttributes(attrs, R.styleable.CircleRelativeLayoutLayout);
        // Index 3 of R.styleable.CircleRelativeLayoutLayout is the style and index 2 is the corner
        // radius in dp. Both default to 0.
        style = ta.getInt(3, 0);
        cornerRadius = ta.getInt(2, 0);
        if (cornerRadius > 0) {
            cornerRadius = DownloadFormatter.dpToPx(this.context, cornerRadius);
        }
        ta.recycle();
    }

    public ColorCustomerRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        this.context = context.getApplicationContext();
        themeColor = AppSettings.getSkinColor(this.context);
        setWillNotDraw(false);

        TypedArray a = this.context.obtainStyledAttributes(attrs, R.styleable.CircleRelativeLayoutLayout);
        style = a.getInt(3, 0);
        cornerRadius = a.getInt(2, 0);
        if (cornerRadius > 0) {
            cornerRadius = DownloadFormatter.dpToPx(context, cornerRadius);
        }
        a.recycle();
    }

    /**
     * The alpha field, 255 unless changed, is applied to every drawable made here, so the normal
     * and disabled backgrounds share one opacity.
     */
    public GradientDrawable createDrawable(int color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(color);
        gradientDrawable.setAlpha(alpha);
        if (cornerRadius > 0) {
            gradientDrawable.setCornerRadius(cornerRadius);
        }
        return gradientDrawable;
    }

    private void setDrawable(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] += 0.1f;
        hsv[2] -= 0.1f;
        int pressedColor = Color.HSVToColor(hsv);
        int disabledColor = context.getResources().getColor(R.color.grayUnEnable);

        GradientDrawable drawable = createDrawable(color);
        GradientDrawable disabledDrawable = createDrawable(disabledColor);

        // StateListDrawable uses the first state set that matches: an enabled, unselected view
        // gets the color drawable and a disabled one the gray one, while an enabled, selected view
        // matches neither entry and shows no background item; setBackground needs Jelly Bean.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{-android.R.attr.state_selected, android.R.attr.state_enabled}, drawable);
            states.addState(new int[]{-android.R.attr.state_enabled}, disabledDrawable);

            this.setBackground(states);
        } else {
            // Older platforms get a flat color with no corners and no disabled look.
            this.setBackgroundColor(color);
        }
    }
}
