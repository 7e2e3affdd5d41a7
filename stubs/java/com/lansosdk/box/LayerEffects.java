package com.lansosdk.box;

/** Stand-in for the video SDK's native layer colour effects (no registry serves it): GL part, draws nothing. */
public class LayerEffects {
    public void setRed(float v) {}
    public void setGreen(float v) {}
    public void setBlue(float v) {}
    public void setAlpha(float v) {}
    public void setLayerSize(int width, int height, int type) {}
    public void setVisibleCircle(float width, android.graphics.PointF point) {}
    public void setVisibleCircleBorder(float width, float x, float y, float radius, float edge) {}
    public void setVisibleRect(float left, float bottom, float width, float height) {}
    public void setVisibleRectBorder(float left, float bottom, float width, float height, float percent) {}
    public void release() {}
}
