/*
 * A View that fills a heart in the skin color from AppSettings. onDraw centers the heart at half
 * the measured width on both axes and scales it from that width. drawHeart traces the heart's
 * parametric curve point by point into a Path and fills it at full opacity.
 */
package com.drasaza.market.ui.widget.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.drasaza.market.common.AppSettings;

public class HeartView extends View {
    private Paint paint;
    private Path path;
    private int color;
    private int[] rgb;
    private Context appContext;

    public HeartView(Context context) {
        super(context);
        appContext = context.getApplicationContext();
        if (paint == null)
            paint = new Paint();
        if (path == null)
            path = new Path();
        setColor(-1);
    }

    public HeartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        appContext = context.getApplicationContext();
        if (paint == null)
            paint = new Paint();
        if (path == null)
            path = new Path();

        setColor(-1);
    }

    private void setColor(int newColor) {
        if (newColor == -1) {
            color = AppSettings.getSkinColor(appContext);
        } else {
            color = newColor;
        }
        updateRgb();
        invalidate();
    }

    public void updateRgb() {
        rgb = new int[3];
        rgb[0] = (color & 0xFF0000) >> 16;      //r
        rgb[1] = (color & 0x00FF00) >> 8;       //g
        rgb[2] = (color & 0x0000FF);            //b
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = this.getMeasuredWidth();   // 组件宽
        float initX = width/2;       // 爱心中心的x坐标
        float initY = width/2;       // 爱心中心的y坐标（取宽度的一半）
        // Integer math: width 1080 gives 30, width 540 gives 15, and any width below 36 gives 0,
        // which puts every point on the center so nothing visible is drawn.
        final int SIZE = 30*width/1080;        // 爱心大小的基数
        drawHeart(canvas, SIZE, initX, initY);
        super.onDraw(canvas);
    }

    private void drawHeart(Canvas canvas, int size, float initX, float initY){
        paint.setARGB(255, rgb[0], rgb[1], rgb[2]);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        path.reset();

        // 画爱心：按参数方程逐点计算爱心曲线
        for(float i = 10; i <=30; i += 0.2){      // i 从 10 到 30，步长 0.2
            // t runs from about 3.18 to 9.55, a span just over 2π, so one full turn of the curve
            // is traced in roughly 100 steps. Each point is x = 18·sin³t and y = -(17cos t - 5cos
            // 2t - 2cos 3t - cos 4t), both times size, with y negated because screen y grows
            // downward. At t = π the bottom tip lies 21·size below the center, which is 630 px for
            // size 30, while x spans ±18·size.
            float t = (float) (i/Math.PI);
            float x = (float) (size * (18 * Math.pow(Math.sin(t), 3)));
            float y = (float) (-size * (17 * Math.cos(t) -5 * Math.cos(2*t) - 2 * Math.cos(3*t) - Math.cos(4*t)));
            // i equals exactly 10 only on the first pass, so moveTo places the path's start there
            // before the first lineTo.
            if(i == 10) path.moveTo(initX + x, initY + y);
            path.lineTo(x + initX, y + initY);
        }
        path.close();
        canvas.drawPath(path,paint);
    }
}
