package com.lansosdk.box;

/** Stand-in for the video SDK's native render engine (no registry serves it): GL part, draws nothing. */
public class RenderEngine {
    public void setSize(int width, int height) {}
    public void start() {}
    public void release() {}
}
