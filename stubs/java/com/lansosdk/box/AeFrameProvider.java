package com.lansosdk.box;

/** Stand-in for the video SDK's native AE-template frames (no registry serves it): AE part, gives no frames. */
public class AeFrameProvider {
    public com.lansosdk.LanSongAe.LSOAeDrawable drawable;
    public boolean ready;

    public AeFrameProvider(com.lansosdk.LanSongAe.LSOAeDrawable drawable, int width, int height) {
        this.drawable = drawable;
    }

    public void prepare() {}
    public android.graphics.Bitmap getBitmap() { return null; }
    public java.util.List getFrameInfo(long timeUs) { return null; }
    public void release() {}
}
