/*
 * Dims the strip outside two borders and marks each border with a 6-pixel yellow bar. A down
 * within the touch slop of a border grabs that border, and the right one is tried first. Each move
 * clamps the grabbed border inside the strip and at least the minimum gap from the other, then
 * reports both positions. Lifting the finger after a drag reports that the drag has ended.
 */
package app.galtevex.cn.lansong.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The cut strip over the thumbnails: two borders, in pixels from the strip's left edge, dragged
 * by a finger and kept at least the minimum interval apart.
 */
public class ThumbnailView extends View {
    /**
     * These values record which border the current gesture holds; NONE means the gesture is left
     * to other views.
     */
    private static final int NONE = 0;
    private static final int LEFT = 1;
    private static final int RIGHT = 2;

    private final Paint paint = new Paint();
    /**
     * This is 24 dp in pixels: how far from a border a down may land and still grab it.
     */
    private final float touchSlop;
    private float leftInterval;
    /**
     * The value stays negative until the right border is first dragged, which means it sits at the
     * full width; getRightInterval turns that into the width.
     */
    private float rightInterval = -1;
    private float minSeconds;
    private float totalSeconds;
    private int dragging = NONE;
    private OnScrollBorderListener listener;

    public interface OnScrollBorderListener {
        /** A border moved; both borders in pixels. */
        void OnScrollBorder(float leftInterval, float rightInterval);

        /** A border was let go. */
        void onScrollStateChange();
    }

    public ThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = 24 * getResources().getDisplayMetrics().density;
    }

    public void setOnScrollBorderListener(OnScrollBorderListener listener) {
        this.listener = listener;
    }

    /** The borders stay at least minSeconds of a totalSeconds strip apart. */
    public void setMinInterval(float minSeconds, float totalSeconds) {
        this.minSeconds = minSeconds;
        this.totalSeconds = totalSeconds;
    }

    public float getLeftInterval() {
        return leftInterval;
    }

    public float getRightInterval() {
        return rightInterval < 0 ? getWidth() : rightInterval;
    }

    /**
     * Turns minSeconds into pixels: with 3 of 30 seconds on a 1000-pixel strip the gap is 100.
     * When the clip is no longer than the minimum, or neither value has been set, the gap is the
     * whole width.
     */
    private float minIntervalPx() {
        return totalSeconds > minSeconds ? getWidth() * minSeconds / totalSeconds : getWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The right border is tested first, so when the two borders lie within the slop of
                // each other, the right one is grabbed.
                if (Math.abs(x - getRightInterval()) <= touchSlop) {
                    dragging = RIGHT;
                } else if (Math.abs(x - leftInterval) <= touchSlop) {
                    dragging = LEFT;
                } else {
                    dragging = NONE;
                }
                return dragging != NONE;
            case MotionEvent.ACTION_MOVE:
                if (dragging == LEFT) {
                    // The left border stays between 0 and the right border minus the gap; with the
                    // right border at 800 and a 100-pixel gap, it can go no further than 700.
                    leftInterval = Math.max(0, Math.min(x, getRightInterval() - minIntervalPx()));
                } else if (dragging == RIGHT) {
                    // The right border mirrors the left: it stays between the left border plus the
                    // gap and the view's width.
                    rightInterval = Math.min(getWidth(), Math.max(x, leftInterval + minIntervalPx()));
                } else {
                    return false;
                }
                invalidate();
                if (listener != null) {
                    listener.OnScrollBorder(leftInterval, getRightInterval());
                }
                return true;
            default:
                // Up, cancel and any other action end the gesture, but only a real drag is
                // reported and consumed.
                boolean wasDragging = dragging != NONE;
                dragging = NONE;
                if (wasDragging && listener != null) {
                    listener.onScrollStateChange();
                }
                return wasDragging;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.argb(128, 0, 0, 0));
        canvas.drawRect(0, 0, leftInterval, getHeight(), paint);
        canvas.drawRect(getRightInterval(), 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.YELLOW);
        canvas.drawRect(leftInterval, 0, leftInterval + 6, getHeight(), paint);
        canvas.drawRect(getRightInterval() - 6, 0, getRightInterval(), getHeight(), paint);
    }
}
