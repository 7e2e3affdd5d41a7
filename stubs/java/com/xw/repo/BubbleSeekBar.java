package com.xw.repo;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Stand-in for the BubbleSeekBar widget (no registry serves it): a plain SeekBar whose value is a
 * float between bsb_min and bsb_max (attributes in stubs/res), in hundredths of the range.
 */
public class BubbleSeekBar extends SeekBar {
    private static final int STEPS = 100;
    private final float min;
    private final float max;
    private OnProgressChangedListener listener;

    public interface OnProgressChangedListener {
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BubbleSeekBar);
        min = a.getFloat(R.styleable.BubbleSeekBar_bsb_min, 0f);
        max = a.getFloat(R.styleable.BubbleSeekBar_bsb_max, 100f);
        float progress = a.getFloat(R.styleable.BubbleSeekBar_bsb_progress, min);
        a.recycle();
        setMax(STEPS);
        // The value moves in 100 even steps of the range here, while BubbleSeekBar is its own view
        // with a continuous float value.
        setProgress(Math.round((progress - min) / (max - min) * STEPS));
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onProgressChanged(BubbleSeekBar.this, Math.round(getProgressFloat()), getProgressFloat(), fromUser);
                    listener.getProgressOnFinally(BubbleSeekBar.this, Math.round(getProgressFloat()), getProgressFloat(), fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.getProgressOnActionUp(BubbleSeekBar.this, Math.round(getProgressFloat()), getProgressFloat());
                }
            }
        });
    }

    private float getProgressFloat() {
        return min + (max - min) * getProgress() / STEPS;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }
}
