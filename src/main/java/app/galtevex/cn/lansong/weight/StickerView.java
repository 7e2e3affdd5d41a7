/*
 * Draws a list of stickers in list order, so later ones cover earlier ones. addBitImage centres a
 * new sticker in the view. A touch picks the top-most sticker under the finger, and each move
 * shifts it by how far the finger went since the previous event.
 */
package app.galtevex.cn.lansong.weight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** The stickers over the video: each is added in the middle and can be dragged by a finger. */
public class StickerView extends View {
    /**
     * Drawing walks this list forwards, while hit testing walks it backwards.
     */
    public List<StickerItem> bank = new ArrayList<>();
    private StickerItem dragged;
    private float lastX;
    private float lastY;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addBitImage(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // The centre comes from the current size, so a sticker added before layout, with width and
        // height 0, is centred at (0, 0).
        bank.add(new StickerItem(bitmap, getWidth() / 2f, getHeight() / 2f));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragged = null;
                // The top-most sticker under the finger is the one dragged.
                for (int i = bank.size() - 1; i >= 0 && dragged == null; i--) {
                    if (bank.get(i).dstRect.contains(event.getX(), event.getY())) {
                        dragged = bank.get(i);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    dragged.move(event.getX() - lastX, event.getY() - lastY);
                    invalidate();
                }
                break;
            default:
                dragged = null;
        }
        // The position is saved on every event, so the first move after a down is measured from
        // the touch point.
        lastX = event.getX();
        lastY = event.getY();
        // A down that hits no sticker returns false so the gesture can go to views below; every
        // other event reports that it was handled.
        return dragged != null || event.getAction() != MotionEvent.ACTION_DOWN;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (StickerItem item : bank) {
            canvas.drawBitmap(item.bitmap, item.matrix, null);
        }
    }
}
