/*
 * Draws a grey ring, then a coloured arc from twelve o'clock that covers progress percent of the
 * ring, then the number and a percent sign centred inside.
 */
package app.galtevex.cn.lansong.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A round progress, 0..100, with the percentage written in its middle. */
public class TextRoundProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public TextRoundProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 6 dp and the text 16 sp, turned into pixels for this screen's density.
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public int getProgress() {
        return progress;
    }

    /** Clamped to 0..100. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by half the stroke keeps the ring's outer edge inside the view; with a 6-pixel
        // stroke the oval runs from 3 to width minus 3.
        float inset = paint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.LTGRAY);
        canvas.drawOval(oval, paint);
        paint.setColor(Color.rgb(0x3F, 0x51, 0xB5));
        // The arc starts at -90 degrees, which is the top, and each percent adds 3.6 degrees, so
        // 25 sweeps 90 degrees clockwise.
        canvas.drawArc(oval, -90, progress * 3.6f, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        // Ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // until the text's middle sits on the view's middle.
        canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
