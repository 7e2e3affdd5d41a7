package com.lansosdk.box;

/** Stand-in for the video SDK's native GL helper (no registry serves it): GL part, draws nothing. */
public class GlUtil {
    public static void genTextures(int n, int[] textures, int offset) {}
    public static void bindTexture(int target, int texture) {}
    public static void texParameterf(int target, int name, float value) {}
    public static void texImage2D(int target, int level, int internalFormat, int width, int height, int border,
                                  int format, int type, java.nio.Buffer pixels) {}
    public static void texSubImage2D(int target, int level, int x, int y, int width, int height, int format,
                                     int type, java.nio.Buffer pixels) {}
    public static void glReadPixels(int x, int y, int width, int height, int format, int type, java.nio.Buffer pixels) {}
}
