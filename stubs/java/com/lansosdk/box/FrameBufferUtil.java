package com.lansosdk.box;

/** Stand-in for the video SDK's native frame-buffer helper (no registry serves it): GL part, draws nothing. */
public class FrameBufferUtil {
    public static void init(int width, int height) {}
    public static void release() {}
    public static void bind() {}
    public static void setSize(int width, int height) {}
    public static void sleep(int ms) {}
    public static void waitForFrame(int ms) {}
    public static int align(int size) { return size; }
    public static int alignSize(int size) { return size; }
    public static int computeBitrate(int pixels, int bitrate) { return bitrate; }
    public static void copy(byte[] src, int srcPos, byte[] dst, int dstPos, int length) {
        System.arraycopy(src, srcPos, dst, dstPos, length);
    }
    public static int obtainBuffer(int size, int old) { return old; }
}
