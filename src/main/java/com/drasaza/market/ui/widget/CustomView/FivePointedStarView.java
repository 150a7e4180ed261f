/*
 * A RelativeLayout that fills a five-pointed star in one color. The color comes from a styled
 * attribute or, when attribute index 3 is 1, from the skin color in AppSettings. updateRgb splits
 * the color into red, green and blue, and onDraw combines those with the separate alpha field.
 * setColor changes the color later and redraws.
 */
package com.drasaza.market.ui.widget.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;

public class FivePointedStarView extends RelativeLayout {
    private int starColor;
    private Paint paint;
    private Path path;
    private int[] rgb;
    /**
     * Ranges from 0 to 255 and comes from attribute index 1, defaulting to 255. updateRgb drops
     * the color's own alpha byte, so this is the only opacity used.
     */
    private int alpha;

    public FivePointedStarView(Context context) {
        super(context);
        if (paint == null)
            paint = new Paint();
        if (path == null)
            path = new Path();

        starColor = getResources().getColor(R.color.white);
        alpha = 255;
        updateRgb();

        setWillNotDraw(false);
    }

    public FivePointedStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (paint == null)
            paint = new Paint();
        if (path == null)
            path = new Path();

        Context appContext = context.getApplicationContext();
        readAttributes(appContext, attrs);

        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = this.getMeasuredWidth();
        int height = this.getMeasuredHeight();
        // 半径取视图高度的一半
        int rOut = height / 2;
        paint.setARGB(alpha, rgb[0], rgb[1], rgb[2]);
        paint.setAntiAlias(true);
        path.reset();
        // Vertices lie on a circle of radius rOut centered at (rOut, rOut). They are visited every
        // 144 degrees clockwise from the top (0, 144, 288, 72, 216), so the lines cross into a
        // pentagram, and Path's default winding fill also fills the inner pentagon. Width is
        // unused, so the star sits in the left height-by-height square. For example, height 100
        // gives the points (50, 0), (79.4, 90.5) and (2.4, 34.5).
        path.moveTo(rOut, 0);
        // 此点为多边形的起点
        path.lineTo(rOut + rOut * sinDeg(36), rOut + rOut * cosDeg(36));
        path.lineTo(rOut - rOut * sinDeg(72), rOut - rOut * cosDeg(72));
        path.lineTo(rOut + rOut * sinDeg(72), rOut - rOut * cosDeg(72));
        path.lineTo(rOut - rOut * sinDeg(36), rOut + rOut * cosDeg(36));
        path.close(); // 使这些点构成封闭的多边形
        canvas.drawPath(path, paint);
    }

    private void readAttributes(Context context, AttributeSet attr) {
        TypedArray array = context.obtainStyledAttributes(attr, R.styleable.CircleRelativeLayoutLayout);
        int theme = array.getInt(3, 0);

        if (theme == 1) {
            starColor = AppSettings.getSkinColor(context);
        } else {
            starColor = array.getColor(0, getResources().getColor(R.color.white));
        }

        alpha = array.getInteger(1, 255);
        updateRgb();

        array.recycle();
    }

    public void setColor(int newColor) {
        starColor = newColor;
        updateRgb();
        invalidate();
    }

    /**
     * Takes bits 16–23, 8–15 and 0–7 of starColor, so 0xFF336699 gives 51, 102 and 153. It must
     * run after every change to starColor because onDraw reads only rgb.
     */
    public void updateRgb() {
        rgb = new int[3];
        rgb[0] = (starColor & 0xFF0000) >> 16;      //r
        rgb[1] = (starColor & 0x00FF00) >> 8;       //g
        rgb[2] = (starColor & 0x0000FF);            //b
    }

    private float cosDeg(int degree) {
        return (float) Math.cos(degree * Math.PI / 180);
    }

    private float sinDeg(int degree) {
        return (float) Math.sin(degree * Math.PI / 180);
    }
}
