/*
 * All five stars go into one shared Path, rebuilt on every draw from the current size, so the gray
 * pass and the colored pass fill the same shapes. The mark is the only input: setStarMark stores
 * it and redraws, and onDraw turns it into the clip edge.
 */
package com.drasaza.market.ui.widget.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.drasaza.market.common.AppSettings;

/**
 * A row of five stars showing a mark from 0 to 5. Each star is as tall as the view and the gaps
 * share the remaining width. Stars are drawn gray, then the first mark/5 of the row is drawn
 * again in the skin color, so 3.5 fills three and a half stars.
 */
public class StarBarView extends View {
    private static final int STAR_COUNT = 5;
    private float starMark = 0;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path path = new Path();
    private int markColor;

    public StarBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markColor = AppSettings.getSkinColor(context);
    }

    public void setStarMark(float mark) {
        // Out-of-range marks are clamped, so 7 shows five full stars and -1 none.
        starMark = Math.max(0, Math.min(mark, STAR_COUNT));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Star size is capped by both the height and a fifth of the width. For a 200 by 30 view
        // the size is 30 and the gap (200 - 150) / 4 = 12.5.
        float size = Math.min(getHeight(), getWidth() / (float) STAR_COUNT);
        float gap = (getWidth() - size * STAR_COUNT) / (STAR_COUNT - 1);
        path.reset();
        for (int i = 0; i < STAR_COUNT; i++) {
            addStar(i * (size + gap), size);
        }
        paint.setColor(Color.LTGRAY);
        canvas.drawPath(path, paint);

        // The filled part ends inside star number (int) mark, at its fractional width.
        int whole = (int) starMark;
        // Whole stars and their gaps, then a share of the next star only. With the numbers above
        // and mark 3.5, fillRight is 3 × 42.5 + 0.5 × 30 = 142.5, halfway across the fourth star,
        // which spans 127.5 to 157.5.
        float fillRight = whole * (size + gap) + (starMark - whole) * size;
        canvas.save();
        canvas.clipRect(0, 0, fillRight, getHeight());
        paint.setColor(markColor);
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    /**
     * Adds a five-pointed star of the given size with its box's left edge at left: outer points on
     * a circle of radius size/2, inner points at 0.4 of that.
     */
    private void addStar(float left, float size) {
        float cx = left + size / 2;
        float cy = getHeight() / 2f;
        float rOut = size / 2;
        float rIn = rOut * 0.4f;
        // Ten vertices alternate outer and inner, 36 degrees apart, starting at -90 so the first
        // point is straight up.
        for (int i = 0; i < 10; i++) {
            float r = (i % 2 == 0) ? rOut : rIn;
            double angle = Math.toRadians(-90 + i * 36);
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
    }
}
