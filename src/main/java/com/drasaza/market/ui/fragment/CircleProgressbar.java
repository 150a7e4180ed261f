/*
 * Counts progress up on the main thread. start() posts the step runnable to a main-looper Handler;
 * each run adds 1, redraws, tells the listener and reposts itself until progress reaches 100.
 * onDraw turns progress into the ring's sweep, so every step is one frame of the ring. start and
 * onDetachedFromWindow share the one step runnable, so removing its callbacks stops the whole
 * countdown.
 */
package com.drasaza.market.ui.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * Round countdown button (the splash screen's skip button): a filled inner circle, a thin outline
 * and a progress ring drawn over the outline, with the TextView text in the middle. start() runs
 * the ring from 0 to 100 over timeMillis, in 100 steps, telling each listener
 * onProgressChanged(what, progress) at every step; the last call has progress 100.
 */
public class CircleProgressbar extends AppCompatTextView {
    private int outLineColor = Color.BLACK;
    private int outLineWidth = 2;
    private int inCircleColor = Color.GRAY;
    private int progressColor = Color.BLUE;
    private int progressLineWidth = 8;
    private ProgressType progressType = ProgressType.COUNT;
    private long timeMillis = 3000;
    private int progress = 0;
    private int listenerWhat;
    private OnProgressListener listener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF arcRect = new RectF();
    /**
     * A main-looper handler, so the steps and the listener calls run on the UI thread whichever
     * thread calls start.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable step = new Runnable() {
        @Override
        public void run() {
            progress++;
            invalidate();
            if (listener != null) {
                listener.onProgressChanged(listenerWhat, progress);
            }
            if (progress < 100) {
                // The delay is read on every step, so calling setTimeMillis during a run changes
                // the rest of it. Example: 3000 ms gives 30 ms per step. Below 100 ms the delay is
                // 0 and the steps run without waiting.
                handler.postDelayed(this, timeMillis / 100);
            }
        }
    };

    public CircleProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setOutLineColor(int color) {
        outLineColor = color;
        invalidate();
    }

    public void setInCircleColor(int color) {
        inCircleColor = color;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    /**
     * Width of the progress ring, in pixels.
     */
    public void setProgressLineWidth(int width) {
        progressLineWidth = width;
        invalidate();
    }

    public void setProgressType(ProgressType type) {
        progressType = type;
        invalidate();
    }

    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    /**
     * Starts the countdown from 0, dropping one already running.
     */
    public void start() {
        handler.removeCallbacks(step);
        progress = 0;
        invalidate();
        handler.postDelayed(step, timeMillis / 100);
    }

    /**
     * The listener gets what back as the first argument of onProgressChanged. Only the last
     * listener added is told.
     */
    public void addProgressListener(int what, OnProgressListener listener) {
        listenerWhat = what;
        this.listener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this the runnable would keep posting itself and calling the listener after the
        // view has gone.
        handler.removeCallbacks(step);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The circle fits the shorter side and is centred.
        float radius = Math.min(cx, cy);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(inCircleColor);
        canvas.drawCircle(cx, cy, radius - outLineWidth, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(outLineWidth);
        paint.setColor(outLineColor);
        // The outline stroke is centred on radius minus half its width, so its outer edge touches
        // the view edge and the inner circle ends where the outline starts.
        canvas.drawCircle(cx, cy, radius - outLineWidth / 2f, paint);

        // COUNT sweeps clockwise from the top as progress grows.
        float inset = progressLineWidth / 2f;
        // The ring is inset by half its width so the stroke stays inside the view. Example: a 100
        // px view with width 8 gives the rect 4 to 96.
        arcRect.set(cx - radius + inset, cy - radius + inset, cx + radius - inset, cy + radius - inset);
        paint.setStrokeWidth(progressLineWidth);
        paint.setColor(progressColor);
        // The arc starts at -90 degrees, the top; progress 25 sweeps 90 degrees and progress 100
        // sweeps the full circle.
        canvas.drawArc(arcRect, -90, 360 * progress / 100f, false, paint);

        // The text is drawn last, over the circles.
        super.onDraw(canvas);
    }

    public enum ProgressType {
        COUNT
    }

    public interface OnProgressListener {
        void onProgressChanged(int what, int progress);
    }
}
