package com.lansosdk.box;

/** Stand-in for the video SDK's native video encoder (no registry serves it): codec part, encodes nothing. */
public class VideoEncoder {
    public void configure(int width, int height, int bitrate, String path) {}
    public void start() {}
    public boolean needsFrame() { return false; }
    public void endFrame() {}
    public void encodeFrame(byte[] nv21, long ptsUs) {}
    public long getLastTimestamp() { return 0; }
    public void release() {}
}
