package com.lansosdk.box;

/** Stand-in for the video SDK's native frame renderer (no registry serves it): GL part, draws nothing. */
public class FrameRender {
    public FrameRender(int width, int height, int padWidth, int padHeight) {}
    public void bind() {}
    public void unbind() {}
    public void release() {}
}
