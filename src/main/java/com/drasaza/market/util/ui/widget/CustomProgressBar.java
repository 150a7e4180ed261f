/*
 * Image view that paints a progress fill over its image: a rectangle from the left padding whose
 * width is progress percent of the inner width, rounded when cornerRadius is positive. When XML
 * supplies a progress drawable and secondaryProgress is positive, a gray3 background and that
 * drawable are painted first across the padded area. The fill color defaults to the skin color
 * unless the XML color attribute overrides it. setColor and the progress setters store their
 * values and call invalidate, and onDraw reads them.
 */
package com.drasaza.market.util.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;

/**
 * custom imageview
 */
public class CustomProgressBar extends AppCompatImageView {
    private int color;
    private int backgroundColor;
    private Drawable progressDrawable;
    private int cornerRadius;
    /**
     * Percent of the inner width, 0 to 100; values outside that range are not clamped.
     */
    private int progress = 0;
    /**
     * Only tested for being above 0, which turns on the background and drawable layer.
     */
    private int secondaryProgress = 0;

    /**
     * Red, green and blue of color with alpha dropped, cached so onDraw does not split the color
     * on every frame.
     */
    private int[] colorRgb;
    private int[] backgroundRgb;
    private Paint paint = new Paint();
    private Path path = new Path();
    private RectF rect = new RectF();

    public CustomProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomProgressBar);
        final int N = array.getIndexCount();
        // Set before the attribute loop so an XML color replaces the skin color.
        color = AppSettings.getSkinColor(context);
        for (int i = 0; i < N; i++) {
            int attr = array.getIndex(i);
            // The cases are indexes into R.styleable.CustomProgressBar and must follow that array's
            // order.
            switch (attr) {
                case 0:
                    progressDrawable = array.getDrawable(attr);
                    break;
                case 1://默认颜色
                    color = array.getColor(1, AppSettings.getSkinColor(context));
                    break;
                case 2://圆角
                    // Read as a plain int and used as pixels for both corner radii.
                    cornerRadius = array.getInt(2, 0);
                    break;
                default:
                    break;
            }
        }
        updateColorRgb();
        // The background is always gray3; its RGB cache is filled right after assignment.
        backgroundColor = getResources().getColor(R.color.gray3);
        updateBackgroundRgb();
        // Recycled only after every attribute has been read.
        array.recycle();
    }

    public void setProgresses(int progress, int secondaryProgress) {
        this.progress = progress;
        this.secondaryProgress = secondaryProgress;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        this.secondaryProgress = 0;
        invalidate();
    }

    /**
     * Clears progress, so the fill has zero width and only the background and drawable layer
     * shows.
     */
    public void setmSecondProgress(int mSecondProgress) {
        this.progress = 0;
        this.secondaryProgress = mSecondProgress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int vwidth = getWidth();
        int vheight = getHeight();
        int left = getPaddingLeft();
        int hwidth = vwidth - left - getPaddingRight();
        int hheight = vheight - getPaddingTop() - getPaddingBottom();

        // With no image drawable nothing is painted, not even the progress fill.
        if (getDrawable() == null) { // Don't draw if drawable isn't ready
            return;
        }
        if (progressDrawable != null && secondaryProgress > 0) {
            //绘制背景区域
            paint.reset();
            path.reset();
            paint.setAntiAlias(true);
            // Alpha 0xFF makes the background opaque whatever alpha backgroundColor had.
            paint.setARGB(0xFF, backgroundRgb[0], backgroundRgb[1], backgroundRgb[2]);
            //设置矩形的点
            float left1 = left;
            float top1 = getPaddingTop();
            float right1 = hwidth + left;
            float bottom1 = hheight + top1;
            if (cornerRadius <= 0) {
                path.moveTo(left1, top1);
                path.lineTo(right1, top1);
                path.lineTo(right1, bottom1);
                path.lineTo(left1, bottom1);
                path.close();
                canvas.drawPath(path, paint);
            } else {
                rect.set(left1, top1, right1, bottom1);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRoundRect(rect, (float) cornerRadius, (float) cornerRadius, paint);
            }
            canvas.save();
            canvas.translate(left, getPaddingTop());
            // Bounds start at 0,0 because the canvas was translated to the padded origin just
            // before.
            progressDrawable.setBounds(0, 0, hwidth, hheight);
            progressDrawable.draw(canvas);
            canvas.restore();
        }
        //绘制进度区域
        paint.reset();
        path.reset();
        paint.setAntiAlias(true);
        paint.setARGB(0xFF, colorRgb[0], colorRgb[1], colorRgb[2]);
        //设置矩形的点
        float left1 = left;
        float top1 = getPaddingTop();
        // Integer math happens before the float conversion: inner width 200 and progress 45 give
        // 200*45/100 = 90.
        float right1 = hwidth * progress / 100;
        float bottom1 = hheight;

        if (cornerRadius <= 0) {
            //直接画矩形
            path.moveTo(left1, top1);
            path.lineTo(right1, top1);
            path.lineTo(right1, bottom1);
            path.lineTo(left1, bottom1);
            path.close();
            canvas.drawPath(path, paint);
        } else {
            rect.set(left1, top1, right1, bottom1);
            paint.setStyle(Paint.Style.FILL);
            //画圆角
            canvas.drawRoundRect(rect, (float) cornerRadius, (float) cornerRadius, paint);
        }
        canvas.save();
        canvas.translate(left, getPaddingTop());
        canvas.restore();
    }

    public void setColor(int color) {
        this.color = color;
        updateColorRgb();
        invalidate();
    }

    public void updateColorRgb() {
        // Example: 0xFF3366CC gives red 51, green 102 and blue 204; onDraw then paints it at full
        // alpha.
        colorRgb = new int[]{(color & 0x00FF0000) >> 16, (color & 0x0000FF00) >> 8, (color & 0x000000FF)};
    }

    public void updateBackgroundRgb() {
        backgroundRgb = new int[]{(backgroundColor & 0x00FF0000) >> 16, (backgroundColor & 0x0000FF00) >> 8, (backgroundColor & 0x000000FF)};
    }
}
