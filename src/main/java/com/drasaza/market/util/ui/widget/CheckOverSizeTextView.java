package com.drasaza.market.util.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

/**
 * Reports to its listener whether the last line of text ends in an ellipsis.
 */
public class CheckOverSizeTextView extends AppCompatTextView {
    private OverLineChangedListener changedListener;
    protected boolean ellipsized;

    public CheckOverSizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayoutListener();
    }

    public CheckOverSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayoutListener();
    }

    public CheckOverSizeTextView(Context context) {
        super(context);
        initLayoutListener();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (changedListener != null) {
            // The listener fires on every draw as well as every global layout, so it sees the same
            // value many times and must tolerate repeats.
            changedListener.onOverLineChanged(isOverSize());
        }
    }

    private void initLayoutListener() {
        ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (changedListener != null) {
                    changedListener.onOverLineChanged(isOverSize());
                }
            }
        });
    }

    public boolean isOverSize() {
        boolean isOverSize = false;
        // Below Jelly Bean the check is skipped and the result is always false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // 最后一行是否被省略
            int lineCount = getLineCount();
            try {
                Layout layout = getLayout();
                if (layout == null) {
                    // There is no layout before the first measure pass, so the text counts as not
                    // oversized.
                    return isOverSize;
                }
                // Only the last line is checked. The field keeps its previous value when the
                // method returns early.
                ellipsized = layout.getEllipsisCount(lineCount - 1) > 0;
            } catch (IllegalArgumentException e) {
                return isOverSize;
            }
            isOverSize = ellipsized;
        }
        return isOverSize;
    }

    public OverLineChangedListener getChangedListener() {
        return changedListener;
    }

    public void setOnOverLineChangedListener(OverLineChangedListener changedListener) {
        this.changedListener = changedListener;
    }

    public interface OverLineChangedListener {
        void onOverLineChanged(boolean isOverSize);
    }
}
