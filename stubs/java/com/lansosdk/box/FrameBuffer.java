package com.lansosdk.box;

/** Stand-in for the video SDK's native frame buffer (no registry serves it): GL part, draws nothing. */
public class FrameBuffer {
    private final java.nio.ByteBuffer pixels;

    public FrameBuffer(int width, int height) {
        pixels = java.nio.ByteBuffer.allocate(width * height * 4);
    }

    public java.nio.ByteBuffer readPixels() { return pixels; }
}
