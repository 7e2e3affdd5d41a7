package com.lansosdk.box;

/** Stand-in for the video SDK's native sub-layer (no registry serves it): GL part, draws nothing. */
public class SubLayer extends Layer {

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
