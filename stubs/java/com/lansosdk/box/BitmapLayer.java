package com.lansosdk.box;

/** Stand-in for the video SDK's native picture layer (no registry serves it): GL part, draws nothing. */
public class BitmapLayer extends Layer {
    public boolean scaledValue;

    public BitmapLayer(android.graphics.Bitmap bitmap) {}

    @Override
    protected boolean isDecoderReady() { return true; }
    @Override
    protected boolean isLayerReady() { return true; }
    @Override
    protected void drawFrame() {}
    @Override
    protected void updateFrame() {}
    @Override
    protected boolean decodeNextFrame() { return false; }
}
