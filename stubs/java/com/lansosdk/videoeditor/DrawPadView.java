package com.lansosdk.videoeditor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lansosdk.LanSongFilter.LanSongFilter;
import com.lansosdk.box.DrawPadUpdateMode;
import com.lansosdk.box.VideoLayer;
import com.lansosdk.box.onDrawPadSizeChangedListener;

/**
 * Stand-in for the video SDK's draw-pad view, a GL renderer (no registry serves it): a plain view
 * that keeps the pad's size and running state and hands out the main video layer.
 */
public class DrawPadView extends FrameLayout {
    private int padWidth;
    private int padHeight;
    private boolean running;

    public DrawPadView(Context context) {
        super(context);
    }

    public DrawPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUpdateMode(DrawPadUpdateMode mode, int fps) {
    }

    /** Answers at once with the size it was given. */
    public void setDrawPadSize(int width, int height, onDrawPadSizeChangedListener listener) {
        padWidth = width;
        padHeight = height;
        if (listener != null) {
            listener.onSizeChanged(width, height);
        }
    }

    public boolean startDrawPad() {
        running = true;
        return true;
    }

    public VideoLayer addMainVideoLayer(int width, int height, LanSongFilter filter) {
        return running ? new VideoLayer(padWidth, padHeight, filter, DrawPadUpdateMode.ALL_VIDEO_READY) : null;
    }

    public void stopDrawPad() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
