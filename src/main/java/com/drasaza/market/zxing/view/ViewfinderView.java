/*
 * Draws the scanner overlay afresh on every frame from the current view size: four dim rectangles
 * around the centred square, eight short bars forming its corners, and a horizontal line whose
 * position lineY keeps between draws. After each draw it schedules a redraw of the square's area
 * 20 ms later, so the line keeps moving for as long as the view is drawn.
 */
package com.drasaza.market.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.drasaza.market.common.AppSettings;

/**
 * Overlay of the camera preview: darkens everything outside a centered square (5/8 of the
 * shorter side, the part CameraManager decodes), marks the square's corners in the skin color,
 * and runs a scan line down the square over and over.
 */
public final class ViewfinderView extends View {
    private static final long ANIMATION_DELAY = 20L;
    /**
     * Black at alpha 0x60, about 38% opaque.
     */
    private static final int MASK_COLOR = 0x60000000;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect frame = new Rect();
    private int lineColor;
    /**
     * -1 is above any frame top, so the first draw starts the line at the top of the square.
     */
    private int lineY = -1;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The color is read once, so a later skin change shows only in a newly created view.
        lineColor = AppSettings.getSkinColor(context);
    }

    /**
     * Redraws the overlay, with the scan line starting again from the top.
     */
    public void drawViewfinder() {
        lineY = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int side = Math.min(width, height) * 5 / 8;
        // The same 5/8 rule as CameraManager: a 1080x1920 view gives a side of 675 and a frame
        // from (202, 622) to (877, 1297).
        frame.set((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);

        paint.setColor(MASK_COLOR);
        // Top strip across the full width, then the areas left and right of the square, then the
        // bottom strip, so no area is darkened twice.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        float density = getResources().getDisplayMetrics().density;
        // Sizes are in dp: at density 3 the corner bars are 48 by 12 px.
        int cornerLength = (int) (16 * density);
        int cornerWidth = (int) (4 * density);
        paint.setColor(lineColor);
        // Each corner is one horizontal and one vertical bar that share the corner square.
        canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + cornerWidth, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + cornerWidth, frame.top + cornerLength, paint);
        canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + cornerWidth, paint);
        canvas.drawRect(frame.right - cornerWidth, frame.top, frame.right, frame.top + cornerLength, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerWidth, frame.left + cornerLength, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerWidth, frame.bottom, paint);
        canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerWidth, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - cornerWidth, frame.bottom - cornerLength, frame.right, frame.bottom, paint);

        // The scan line moves 5 dp a frame and wraps to the top of the square.
        if (lineY < frame.top || lineY > frame.bottom - cornerWidth) {
            lineY = frame.top;
        } else {
            lineY += (int) (5 * density);
        }
        // The line is 2 dp thick and inset by the corner width on both sides.
        canvas.drawRect(frame.left + cornerWidth, lineY, frame.right - cornerWidth, lineY + density * 2, paint);

        // Only the square's area is invalidated, since only the scan line changes between frames.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }
}
