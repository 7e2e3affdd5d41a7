package com.lansosdk.box;

/** Stand-in for the video SDK's native pixel reader (no registry serves it): GL part, draws nothing. */
public class PixelReader {
    private final int width;
    private final java.nio.ByteBuffer pixels;

    public PixelReader(int width, int height) {
        this.width = width;
        pixels = java.nio.ByteBuffer.allocate(width * height * 4);
    }

    public int getRowStride() { return width * 4; }
    public java.nio.ByteBuffer readPixels() { return pixels; }
}
