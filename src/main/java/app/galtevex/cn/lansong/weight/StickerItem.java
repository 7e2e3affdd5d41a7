package app.galtevex.cn.lansong.weight;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

/** One sticker: its picture, the matrix that draws it and the rectangle it covers, kept in step. */
public class StickerItem {
    public Bitmap bitmap;
    public Matrix matrix = new Matrix();
    public RectF dstRect;

    /** Places the picture with its centre at (centerX, centerY). */
    public StickerItem(Bitmap bitmap, float centerX, float centerY) {
        this.bitmap = bitmap;
        dstRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        move(centerX - dstRect.centerX(), centerY - dstRect.centerY());
    }

    public void move(float dx, float dy) {
        dstRect.offset(dx, dy);
        matrix.postTranslate(dx, dy);
    }
}
