/*
 * A FrameLayout that fades its children out toward chosen edges. Each child is drawn into an
 * offscreen layer. A strip fadeLength deep is then painted over each selected edge with a DST_OUT
 * paint whose gradient runs from opaque to transparent. This erases the child fully at the edge
 * and not at all at the strip's inner side. A single gradient, built in onSizeChanged for a strip
 * along the top, serves every edge because the canvas is rotated before each strip is drawn.
 */
package com.drasaza.market.ui.widget.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.drasaza.market.R;
import com.drasaza.market.common.DownloadFormatter;

public class EdgeTransparentView extends FrameLayout {

    public EdgeTransparentView(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs);
    }


    public EdgeTransparentView(Context context) {
        this(context, null);
    }

    public EdgeTransparentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private Paint paint;
    /**
     * Bit mask of topFlag, bottomFlag, leftFlag and rightFlag (1, 2, 4 and 8), read from attribute
     * index 0. For example, 5 fades the top and left edges, and 0 fades all four.
     */
    private int edgeMode;
    private int topFlag = 0x01;
    private int bottomFlag = topFlag << 1;
    private int leftFlag = topFlag << 2;
    private int rightFlag = topFlag << 3;
    /**
     * Strip depth in pixels. The attribute is read as a dimension and defaults to 20dp converted
     * by dpToPx.
     */
    private float fadeLength;

    private int viewWidth, viewHeight;

    /**
     * Only the alpha channel matters under DST_OUT. The destination keeps (1 - source alpha) of
     * its own alpha, so white at position 0 erases fully and transparent at position 1 leaves the
     * child intact.
     */
    private int[] gradientColors = {0xFFFFFFFF, 0x00000000};
    private float[] gradientPositions = {0.0f, 1.0f};

    private void readAttributes(Context context, AttributeSet attrs) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.EdgeTransparentView);
        edgeMode = array.getInt(0, 0);
        fadeLength = array.getDimension(1,
                DownloadFormatter.dpToPx(getContext(), 20.0F));
        array.recycle();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();

        // Cached for drawChild; they stay 0 until the first size change, and until then the strips
        // have no width.
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    private void updateShader() {
        Shader shader = new LinearGradient(0, 0, 0, fadeLength, gradientColors,
                gradientPositions, Shader.TileMode.CLAMP);
        paint.setShader(shader);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The layer covers the whole view, so DST_OUT erases only what this child drew into it,
        // not whatever lies behind the view; restoreToCount(saved) then composites the faded
        // result back.
        int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        boolean ret = super.drawChild(canvas, child, drawingTime);

        if (edgeMode == 0 || (edgeMode & topFlag) != 0) {
            canvas.drawRect(0, 0, viewWidth, fadeLength, paint);
        }
        if (edgeMode == 0 || (edgeMode & bottomFlag) != 0) {
            int count = canvas.save();
            // Rotating 180 degrees about the center maps the top strip onto the bottom edge, with
            // the gradient still fading inward.
            canvas.rotate(180, viewWidth / 2f, viewHeight / 2f);
            canvas.drawRect(0, 0, viewWidth, fadeLength, paint);
            canvas.restoreToCount(count);
        }

        // After a 90 or 270 degree rotation about the center, width and height swap, so the strip
        // is shifted by half their difference and widened by diff on each side to span the full
        // side. For example, w=200 and h=400 give diff=100; at 90 degrees the strip's x range from
        // -100 to 300 lands on the right edge x=200 and covers y from 0 to 400.
        float diff = (viewHeight - viewWidth) / 2f;
        if (edgeMode == 0 || (edgeMode & leftFlag) != 0) {
            int count = canvas.save();
            canvas.rotate(270, viewWidth / 2f, viewHeight / 2f);
            canvas.translate(0, diff);
            canvas.drawRect(0 - diff, 0, viewWidth + diff, fadeLength, paint);
            canvas.restoreToCount(count);
        }
        if (edgeMode == 0 || (edgeMode & rightFlag) != 0) {
            int count = canvas.save();
            canvas.rotate(90, viewWidth / 2f, viewHeight / 2f);
            canvas.translate(0, diff);
            canvas.drawRect(0 - diff, 0, viewWidth + diff, fadeLength, paint);
            canvas.restoreToCount(count);
        }

        canvas.restoreToCount(saved);

        return ret;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
