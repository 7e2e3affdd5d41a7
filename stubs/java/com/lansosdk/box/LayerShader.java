package com.lansosdk.box;

/** Stand-in for the video SDK's native layer shader (no registry serves it): GL part, draws nothing. */
public class LayerShader {
    public static boolean buildLayer(float x, float y, int w, int h, int type) { return false; }
    public static void destoryLayer() {}
    public static void initLayer() {}
    public static void releaseLayer() {}
    public static void setEditMode() {}
    public static void RGBAToARGB(byte[] src, int srcStride, byte[] dst, int dstStride, int width, int height) {}
    public static void ARGBToNV21(byte[] src, int srcStride, int width, int height, byte[] y, byte[] uv) {}
}
