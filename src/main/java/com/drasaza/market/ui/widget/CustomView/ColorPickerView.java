/*
 * Lets the user pick a color by dragging a marker over the image shown in this view. initPicker
 * decodes the marker image, scales the view's current bitmap to a square of dpToPx(300) pixels and
 * places the marker at a saved point or a default one. Touches move the marker, and getColorAt
 * samples the scaled bitmap under it, reporting drags inside the square through onColorChanged and
 * the release through onColorPicked on the single listener. Touch coordinates are used directly as
 * pixel coordinates of the scaled bitmap.
 */
package com.drasaza.market.ui.widget.CustomView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;

public class ColorPickerView extends AppCompatImageView{
    public interface OnColorChangedListener {
        void onColorChanged(int c);
        void onColorPicked(int c, float x, float y);
    }

    float radius, centerX, centerY ;

    Bitmap sourceBitmap, scaledBitmap;

    Canvas canvas;
    Paint paint;

    boolean inside;
    PointF selectedPoint;
    private Bitmap pickerBitmap;
    private int size;
    private OnColorChangedListener listener;

    /**
     * 选中的颜色
     */
    public int color = 0;
    Context context;

    public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context.getApplicationContext();
        initPicker();
    }


    public ColorPickerView(Context context) {
        this(context, null);
    }
    public ColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initPicker();
    }
    private void initPicker() {
        pickerBitmap= BitmapFactory.decodeResource(context.getResources(), R.drawable.pickup);
        // Half the marker's width, used for both offsets in onDraw so the marker is centered on
        // the selected point.
        radius =pickerBitmap.getWidth()/2;
        paint = new Paint();
        selectedPoint = new PointF();
        size = DownloadFormatter.dpToPx(context,300f);
        // The view must already hold a BitmapDrawable, for example from the src attribute; with no
        // drawable or another kind this line throws.
        sourceBitmap = BitmapDrawable.class.cast(getDrawable()).getBitmap();
        scaledBitmap = scaleBitmap(sourceBitmap, size, size);
        float cx=AppSettings.getCustomSkinColorX(context);
        float cy=AppSettings.getCustomSkinColorY(context);
        centerY = sourceBitmap.getHeight()/2;
        // A saved point is used only if both coordinates are positive; otherwise x and y both
        // start at half the source bitmap's height, e.g. 300 for a 600-pixel-high source.
        if (cx > 0 && cy > 0) {
            selectedPoint.x = cx;
            selectedPoint.y = cy;
        } else{
            selectedPoint.x = centerY;
            selectedPoint.y = centerY;
        }
        // color keeps the sample at this starting point; touch handling reports new colors through
        // the listener and does not update this field.
        color = getColorAt(selectedPoint.x, selectedPoint.y);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.canvas = canvas;
        centerX = getWidth()/2;
        // The marker's top-left corner sits radius pixels up and left of the point: a
        // 40-pixel-wide marker at (150, 150) is drawn at (130, 130).
        canvas.drawBitmap(pickerBitmap, selectedPoint.x-radius, selectedPoint.y-radius,paint);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent e) {
        float unx = e.getX();
        float uny = e.getY();
        // ACTION_DOWN matches no case but still returns true, which is what lets the view receive
        // the MOVE and UP events that follow.
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                updateSelection(unx, uny);
                // A move outside the square still moves the point but triggers no report or
                // redraw; inside is cleared after each report, so every move event passes the
                // bounds check again.
                if (inside) {
                    int c = getColorAt(selectedPoint.x, selectedPoint.y);
                    if (listener != null) {
                        listener.onColorChanged(c);
                    }
                    inside = !inside;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // On release the color under the last point is reported together with that point;
                // a point left outside the bitmap reads the nearest edge pixel through getColorAt.
                int c = getColorAt(selectedPoint.x, selectedPoint.y);
                int r = Color.red(c);
                int g = Color.green(c);
                int b = Color.blue(c);
                if (listener != null) {
                    listener.onColorPicked(c, selectedPoint.x, selectedPoint.y);
                }
                break;
        }
        return true;
    }

    private Bitmap scaleBitmap(Bitmap bitmap, double newWidth, double newHeight) {
        // Scale factors are target size over source size per axis: a 600-pixel source scaled to
        // 900 uses 1.5 on both axes, and the final true turns on filtering.
        float scaleWidth = ((float) newWidth / bitmap.getWidth());
        float scaleHeight =  (float) newHeight / bitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public int getColorAt(float xf, float yf) {
        int x = (int)xf;
        int y = (int)yf;
        int bx = x;
        int by = y;

        // Each coordinate is clamped into the bitmap, so (-5, 950) on a 900-pixel bitmap reads
        // pixel (0, 899) instead of throwing.
        if(x < 0) { bx = 0; }
        if(y < 0) { by = 0; }
        if(x >= scaledBitmap.getWidth()) { bx = scaledBitmap.getWidth() - 1; }
        if(y >= scaledBitmap.getHeight()) { by = scaledBitmap.getHeight() - 1; }

        return scaledBitmap.getPixel(bx, by);
    }


    private void updateSelection(float x, float y) {

        selectedPoint.x = x;
        selectedPoint.y = y;

        // Bounds are exclusive: with size 900, x of 0 or 900 counts as outside while 450 counts as
        // inside.
        if ((x <= 0) || x >= size || y <= 0 || y >= size) {
            inside = false;
            return;
        }
        inside = true;
    }

    /**
     * Replaces any earlier listener; null stops the reports, since every call site checks for it.
     */
    public void setOnColorChangedListenner(OnColorChangedListener l) {
        listener = l;
    }
}
