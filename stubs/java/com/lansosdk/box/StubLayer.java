package com.lansosdk.box;

/**
 * Stand-in base for the video SDK's layers (GL part, no registry serves it): a layer that is always
 * ready and draws and decodes nothing.
 */
abstract class StubLayer extends Layer {
    StubLayer() {
    }

    StubLayer(int padWidth, int padHeight, com.lansosdk.LanSongFilter.LanSongFilter filter, DrawPadUpdateMode mode) {
        super(padWidth, padHeight, filter, mode);
    }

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
