/*
 * Paints the button shape first and then lets the TextView draw the label over it. setState,
 * setProgress and setButtonColor each store a value and invalidate, and drawButton reads state,
 * progress and buttonColor on the next draw. The text color is recomputed whenever state or
 * buttonColor changes. Subclasses replace drawButton and updateTextColor to change the look.
 */
package com.drasaza.market.ui.widget.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import com.drasaza.market.common.AppSettings;

/**
 * Download button drawn as a rounded outline in the skin color. State 0 is the plain outline, 1
 * (downloading) and 2 (paused) fill it pale from the left up to the progress percent, and 3
 * (finished) fills it solid with white text. The label is the TextView text.
 */
public class ProgressButton extends AppCompatTextView {
    protected int state = 0;
    /**
     * Percent, 0 to 100.
     */
    protected float progress = 0;
    protected int buttonColor;
    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected RectF rect = new RectF();
    private float strokeWidth;

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        buttonColor = AppSettings.getSkinColor(context);
        // One density pixel, so the outline is about 1dp on any screen.
        strokeWidth = getResources().getDisplayMetrics().density;
        setGravity(Gravity.CENTER);
        // Called during construction, so a subclass override runs before that subclass's own field
        // initializers.
        updateTextColor();
    }

    public void setCurrentText(String text) {
        setText(text);
    }

    public void setState(int state) {
        this.state = state;
        updateTextColor();
        invalidate();
    }

    /**
     * Not clamped here; values over 100 are capped only when drawing.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * The label becomes the text followed by the whole percent, so ("", 50.7f) shows "50%".
     */
    public void setProgress(String text, float progress) {
        setProgress(progress);
        setText(text + (int) progress + "%");
    }

    public void setButtonColor(int color) {
        buttonColor = color;
        updateTextColor();
        invalidate();
    }

    protected void updateTextColor() {
        setTextColor(state == 3 ? Color.WHITE : buttonColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawButton(canvas);
        super.onDraw(canvas);
    }

    protected void drawButton(Canvas canvas) {
        float half = strokeWidth / 2;
        rect.set(half, half, getWidth() - half, getHeight() - half);
        // Half the inner height turns both ends into semicircles.
        float radius = rect.height() / 2;
        paint.setColor(buttonColor);
        if (state == 3) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(rect, radius, radius, paint);
            return;
        }
        if (state == 1 || state == 2) {
            paint.setStyle(Paint.Style.FILL);
            // Only this pale fill uses the reduced alpha; the setColor below restores full opacity
            // because the color carries its own alpha.
            paint.setAlpha(0x55);
            canvas.save();
            // The clip's right edge is the progress share of the width: at width 200 and progress
            // 40 the pale fill stops at 80, and 150 is capped to the full width.
            canvas.clipRect(0, 0, getWidth() * Math.min(progress, 100f) / 100f, getHeight());
            canvas.drawRoundRect(rect, radius, radius, paint);
            canvas.restore();
            paint.setColor(buttonColor);
        }
        // Every state except 3 ends here with the outline, drawn over the pale fill in states 1
        // and 2.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
