package com.lansosdk.box;

/** Stand-in for the video SDK's native layer placement (no registry serves it): GL part, draws nothing. It keeps the placement values it is given. */
public class GlDrawer {
    private float centerX, centerY, scaledWidth, scaledHeight, rotation;

    public GlDrawer(Object shape) {}
    public float getCenterX() { return centerX; }
    public float getCenterY() { return centerY; }
    public float getRotation() { return rotation; }
    public float getScaledWidth() { return scaledWidth; }
    public float getScaledHeight() { return scaledHeight; }
    public void setCenter(float x, float y) { centerX = x; centerY = y; }
    public void setTranslate(float x, float y) { setCenter(x, y); }
    public void setSize(float width, float height) { setScaledSize(width, height); }
    public void setScaledSize(float width, float height) { scaledWidth = width; scaledHeight = height; }
    public void setScale(float x, float y) {}
    public void setRotation(float degree) { rotation = degree; }
    public void setRotation(float degree, float x, float y, float z) { rotation = degree; }
    public void setMirror(boolean x, boolean y) {}
    public void applyMirror() {}
    public void resetCoord() {}
    public void draw(LayerEffects effects, float[] matrix, int texture, float[] texMatrix) {}
}
