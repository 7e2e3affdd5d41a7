package com.lansosdk.box;

/** Stand-in for the video SDK's native export encoder (no registry serves it): codec part, encodes nothing. */
public class ExportEncoder {
    public void init() {}
    public boolean prepare(int width, int height, int texture, int frameRate, String path) { return false; }
    public void start() {}
    public void prepareInput() {}
    public void writeFrame(long ptsUs) {}
    public long drain(boolean end) { return -1; }
    public void finishEncoding() {}
    public void release() {}
}
