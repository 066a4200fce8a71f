package com.mivavan.android.dragndrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mivavan.trial.R;

/**
 * A ListView whose rows are dragged by their handle (the R.id.sortMoveIcon view of the row). While
 * a row is dragged its image follows the finger. Letting go reports onDrop(from, to) with the row
 * under the finger; a row slid sideways by more than half the list width is reported to onRemove
 * instead.
 */
public class DragNDropListView extends ListView {

    private DragListener dragListener;
    private DropListener dropListener;
    private RemoveListener removeListener;

    private View dragView;
    private Bitmap dragBitmap;
    private int startPosition;
    private int startX;
    private int dragX;
    private int dragY;
    /**
     * Distance from the touch point to the top of the dragged row, so the image keeps its place
     * under the finger.
     */
    private int touchOffsetY;

    public DragNDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    public void setRemoveListener(RemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking the down event on a handle keeps the rest of the gesture for onTouchEvent.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && startDrag((int) ev.getX(), (int) ev.getY())) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragView == null) {
            return super.onTouchEvent(ev);
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                dragX = x;
                dragY = y;
                dragListener.onDrag(x, y, this);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                stopDrag();
                if (Math.abs(x - startX) > getWidth() / 2) {
                    removeListener.onRemove(startPosition);
                } else {
                    dropListener.onDrop(startPosition, getDropPosition(y));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
        }
        return true;
    }

    /**
     * Starts dragging the row under (x, y) when the point lies on that row's handle.
     */
    private boolean startDrag(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return false;
        }
        View item = getChildAt(position - getFirstVisiblePosition());
        View handle = item.findViewById(R.id.sortMoveIcon);
        if (handle == null) {
            return false;
        }
        Rect handleRect = new Rect();
        handle.getDrawingRect(handleRect);
        ((ViewGroup) item).offsetDescendantRectToMyCoords(handle, handleRect);
        if (!handleRect.contains(x - item.getLeft(), y - item.getTop())) {
            return false;
        }
        dragView = item;
        startPosition = position;
        startX = dragX = x;
        dragY = y;
        touchOffsetY = y - item.getTop();
        dragListener.onStartDrag(item);
        // The image is taken after onStartDrag so it shows the listener's drag highlight.
        dragBitmap = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
        item.draw(new Canvas(dragBitmap));
        invalidate();
        return true;
    }

    private void stopDrag() {
        dragListener.onStopDrag(dragView);
        dragView = null;
        dragBitmap = null;
        invalidate();
    }

    /**
     * The visible row whose top is the last one at or above y: above the first row that is the
     * first row, below the last row the last one.
     */
    private int getDropPosition(int y) {
        int index = getChildCount() - 1;
        while (index > 0 && y < getChildAt(index).getTop()) {
            index--;
        }
        return getFirstVisiblePosition() + index;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragBitmap != null) {
            canvas.drawBitmap(dragBitmap, dragX - startX, dragY - touchOffsetY, null);
        }
    }
}
