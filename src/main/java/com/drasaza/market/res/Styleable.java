package com.drasaza.market.res;

import com.drasaza.market.R;

/**
 * Attribute arrays of the custom views, for obtainStyledAttributes. Callers read the entries by
 * index, in the order declared in res/values/attrs.xml.
 */
public class Styleable {
    public static final int[] CustomProgressBar = R.styleable.CustomProgressBar;
    public static final int[] CircleRelativeLayoutLayout = R.styleable.CircleRelativeLayoutLayout;
    public static final int[] ColorPressChangeButton = R.styleable.ColorPressChangeButton;
    public static final int[] EdgeTransparentView = R.styleable.EdgeTransparentView;
    public static final int[] FoldTextView = R.styleable.FoldTextView;
}
