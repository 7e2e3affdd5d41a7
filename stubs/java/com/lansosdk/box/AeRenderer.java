package com.lansosdk.box;

/** Stand-in for the video SDK's native AE-template renderer (no registry serves it): AE part, draws nothing and is finished at once. */
public class AeRenderer {
    private final com.lansosdk.LanSongAe.LSOAeDrawable drawable;

    public AeRenderer(com.lansosdk.LanSongAe.LSOAeDrawable drawable, int width, int height, java.util.List layers) {
        this.drawable = drawable;
    }

    public void init() {}
    public void start() {}
    public void setScaledValue(int width, int height) {}
    public void setTime(long ns) {}
    public void draw() {}
    public void nextFrame() {}
    public boolean isFinished() { return true; }
    public com.lansosdk.LanSongAe.LSOAeDrawable getDrawable() { return drawable; }
    public void release() {}
}
