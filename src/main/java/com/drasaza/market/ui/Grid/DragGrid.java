package com.drasaza.market.ui.Grid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.drasaza.market.ui.adapter.ChannelAdapter2;

/**
 * The user's channel grid. Like OtherGridView it is always as tall as all its rows. A long press
 * on a channel picks it up: a copy follows the finger while its cell stays empty, and letting go
 * over another cell moves the channel there through ChannelAdapter2.moveChannel. The first two
 * channels and "更多" (id 999) can neither be moved nor be a drop target.
 */
public class DragGrid extends GridView {
    private int dragPosition = INVALID_POSITION;
    private View dragView;
    private Bitmap dragBitmap;
    private Paint paint = new Paint();
    private float downX;
    private float downY;
    private float dragX;
    private float dragY;
    /**
     * Where the finger holds the picked-up cell, from the cell's top left corner.
     */
    private float offsetX;
    private float offsetY;

    public DragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAlpha(0xCC);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return startDrag(view, position);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    private boolean isMovable(int position) {
        return position >= 2 && ((ChannelAdapter2) getAdapter()).getChannel(position).getId() != 999;
    }

    private boolean startDrag(View view, int position) {
        if (!isMovable(position)) {
            return false;
        }
        dragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(dragBitmap));
        offsetX = downX - view.getLeft();
        offsetY = downY - view.getTop();
        dragX = downX;
        dragY = downY;
        dragPosition = position;
        dragView = view;
        view.setVisibility(INVISIBLE);
        getParent().requestDisallowInterceptTouchEvent(true);
        invalidate();
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        }
        // While dragging, every move goes to onTouchEvent, even over a clickable cell.
        return dragPosition != INVALID_POSITION || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == INVALID_POSITION) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = ev.getX();
                downY = ev.getY();
            }
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragX = ev.getX();
                dragY = ev.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                drop(pointToPosition((int) ev.getX(), (int) ev.getY()));
                break;
            case MotionEvent.ACTION_CANCEL:
                drop(INVALID_POSITION);
                break;
            default:
                break;
        }
        if (dragPosition == INVALID_POSITION) {
            // The grid's own touch handling is left pressed from the long press; end it.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        return true;
    }

    private void drop(int position) {
        int from = dragPosition;
        dragView.setVisibility(VISIBLE);
        dragView = null;
        dragBitmap.recycle();
        dragBitmap = null;
        dragPosition = INVALID_POSITION;
        invalidate();
        if (position != INVALID_POSITION && position != from && isMovable(position)) {
            ChannelAdapter2 adapter = (ChannelAdapter2) getAdapter();
            // The moved channel shows at once, without the blank placeholder cell.
            adapter.setKeepSelection(true);
            adapter.moveChannel(from, position);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragBitmap != null) {
            canvas.drawBitmap(dragBitmap, dragX - offsetX, dragY - offsetY, paint);
        }
    }
}
