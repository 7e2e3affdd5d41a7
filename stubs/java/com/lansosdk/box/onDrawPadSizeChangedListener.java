package com.lansosdk.box;

/** Stand-in for the video SDK's draw-pad size listener (no registry serves it). */
public interface onDrawPadSizeChangedListener {
    void onSizeChanged(int viewWidth, int viewHeight);
}
