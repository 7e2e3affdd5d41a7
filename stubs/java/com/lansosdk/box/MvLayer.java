package com.lansosdk.box;

/** Stand-in for the video SDK's native MV layer (no registry serves it): GL part, draws nothing. */
public class MvLayer extends Layer {
    public MvLayer(BoxMediaInfo colorInfo, BoxMediaInfo alphaInfo) {}

    public boolean isFinished() { return true; }
    public void loadNextFrame() {}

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
