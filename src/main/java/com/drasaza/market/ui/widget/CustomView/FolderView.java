/*
 * A View that fills a closed outline with rounded corners in the skin color from AppSettings. The
 * path is rebuilt in each onDraw from the measured width and height and painted fully opaque.
 */
package com.drasaza.market.ui.widget.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.drasaza.market.common.AppSettings;

public class FolderView extends View {
    private Paint paint;
    private Path path;
    private int fillColor;
    private int[] rgb;
    private Context appContext;

    public FolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        appContext = context.getApplicationContext();
        if (paint == null)
            paint = new Paint();
        if (path == null)
            path = new Path();

        setColor(-1);
    }

    /**
     * A value of -1, which is opaque white as an ARGB int, selects the skin color, so white itself
     * cannot be chosen here. Other values are used as given, and updateRgb keeps only their RGB
     * bytes.
     */
    private void setColor(int newFillColor) {
        if (newFillColor == -1) {
            fillColor = AppSettings.getSkinColor(appContext);
        } else {
            fillColor = newFillColor;
        }
        updateRgb();
        invalidate();
    }

    public void updateRgb() {
        rgb = new int[3];
        rgb[0] = (fillColor & 0xFF0000) >> 16;      //r
        rgb[1] = (fillColor & 0x00FF00) >> 8;       //g
        rgb[2] = (fillColor & 0x0000FF);            //b
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setARGB(255, rgb[0], rgb[1], rgb[2]);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        int width = this.getMeasuredWidth();
        int height = this.getMeasuredHeight();
        // Offsets such as 10, 15, 20 and 95 are fixed pixels, so the corners and the top edge do
        // not scale with the view. The right side runs straight from y 20 to 95 and then curves to
        // (width - 15, height).
        path.reset();
        path.moveTo(0, 10);
        path.lineTo(width / 3 - 3, 10);
        path.quadTo(width / 3, 10, width / 3 + 3, 13);
        path.lineTo(width / 2, 10);
        path.lineTo(width - 10, 10);
        path.quadTo(width, 10, width, 20);
        path.lineTo(width, 95);
        path.quadTo(width, height, width - 15, height);
        path.lineTo(10, height);
        path.quadTo(0, height, 0, height - 10);
        path.lineTo(0, 30);
        path.quadTo(0, 20, 10, 20);
        path.close(); // 使这些点构成封闭的多边形
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
