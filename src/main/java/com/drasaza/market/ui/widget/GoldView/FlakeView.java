/*
 * Keeps a list of coins, each with a position, fall speed, turn phase and turn speed. setCount
 * grows or shrinks the list, placing new coins at random. While attached, an endlessly repeating
 * animator serves as a frame clock that advances every coin by the real time since the last frame
 * and sends any coin past the bottom back above the top; onDraw paints each coin as an oval
 * narrowed by its turn.
 */
package com.drasaza.market.ui.widget.GoldView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Gold coins falling across the view (the reward popup). Each coin falls at its own speed while
 * turning about its vertical axis, and starts again from above the top when it leaves the
 * bottom. The coins move only while the view is attached.
 */
public class FlakeView extends View {
    private List<Flake> flakes = new ArrayList<Flake>();
    private Random random = new Random();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private long lastFrameTime;
    /**
     * 12 density pixels; it also sets how far above the top coins restart and how far below the
     * bottom they must go first.
     */
    private float coinRadius;

    public FlakeView(Context context) {
        super(context);
        coinRadius = 12 * getResources().getDisplayMetrics().density;
    }

    /**
     * Adds or removes coins until there are count of them.
     */
    public void setCount(int count) {
        while (flakes.size() < count) {
            Flake flake = new Flake();
            // reset picks the speed and turn values; scatter then replaces the position it chose.
            reset(flake);
            scatter(flake);
            flakes.add(flake);
        }
        while (flakes.size() > count) {
            // Coins are removed from the end of the list.
            flakes.remove(flakes.size() - 1);
        }
        invalidate();
    }

    /**
     * New coins start spread over the whole view rather than all above it. Coins added before the
     * view has a size are spread again once it has one.
     */
    private void scatter(Flake flake) {
        flake.x = random.nextFloat() * getWidth();
        // With a 0 by 0 view the coin lands at (0, -coinRadius).
        flake.y = random.nextFloat() * getHeight() - coinRadius;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (Flake flake : flakes) {
            scatter(flake);
        }
    }

    private void reset(Flake flake) {
        flake.x = random.nextFloat() * getWidth();
        // Two radii above the top keeps the whole coin out of sight when it restarts.
        flake.y = -2 * coinRadius;
        // 100 to 300 pixels a second, scaled by density.
        flake.speed = (100 + random.nextFloat() * 200) * getResources().getDisplayMetrics().density;
        // A random starting phase keeps the coins from turning in step.
        flake.phase = random.nextFloat() * (float) Math.PI * 2;
        // 2 to 6 radians a second.
        flake.turnSpeed = 2 + random.nextFloat() * 4;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarting the clock on attach keeps the first frame from jumping by the time spent
        // detached.
        lastFrameTime = System.currentTimeMillis();
        animator = ValueAnimator.ofFloat(0, 1);
        // The animated value is never read; the 1000 ms loop only drives frame updates, and
        // movement uses wall-clock time so its speed does not depend on the frame rate.
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                long now = System.currentTimeMillis();
                float seconds = (now - lastFrameTime) / 1000f;
                lastFrameTime = now;
                for (Flake flake : flakes) {
                    // At 200 px a second and a 16 ms frame, a coin moves 3.2 px.
                    flake.y += flake.speed * seconds;
                    flake.phase += flake.turnSpeed * seconds;
                    // One radius past the bottom, the coin is fully out of view before it is
                    // reset.
                    if (flake.y > getHeight() + coinRadius) {
                        reset(flake);
                    }
                }
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Flake flake : flakes) {
            // The coin's width follows the cosine of its turn, so it looks like it is spinning.
            float halfWidth = coinRadius * Math.max(0.15f, Math.abs((float) Math.cos(flake.phase)));
            paint.setStyle(Paint.Style.FILL);
            // Fill first, then the same oval outlined in a second color, a sixth of the radius
            // wide.
            paint.setColor(Color.rgb(0xFF, 0xC1, 0x07));
            canvas.drawOval(flake.x - halfWidth, flake.y - coinRadius, flake.x + halfWidth, flake.y + coinRadius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(coinRadius / 6);
            paint.setColor(Color.rgb(0xE6, 0x8A, 0x00));
            canvas.drawOval(flake.x - halfWidth, flake.y - coinRadius, flake.x + halfWidth, flake.y + coinRadius, paint);
        }
    }

    private static class Flake {
        float x;
        float y;
        float speed;
        float phase;
        float turnSpeed;
    }
}
