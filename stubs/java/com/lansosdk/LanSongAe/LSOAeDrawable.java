package com.lansosdk.LanSongAe;

/** Stand-in for the video SDK's native AE-template drawable (no registry serves it): AE part, holds no template. */
public class LSOAeDrawable {
    public static class Composition {
        public int getWidth() { return 0; }
        public int getHeight() { return 0; }
        public float getFrameRate() { return 25f; }
    }

    public Composition getComposition() { return null; }
    public int getJsonWidth() { return 0; }
    public int getJsonHeight() { return 0; }
    public float getJsonFrameRate() { return 25f; }
    public long getDurationMS() { return 0; }
    public void bs45a(int frame, boolean b) {}
}
