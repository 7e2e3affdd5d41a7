package com.lansosdk.box;

/** Stand-in for the video SDK's native encoder surface (no registry serves it): GL part, draws nothing. */
public class VideoPipeline {
    public VideoPipeline(EglCore core, android.view.Surface surface, boolean release) {}
    public boolean initialize() { return false; }
    public void makeCurrent() {}
    public void setPresentationTime(long ns) {}
    public void swapBuffers() {}
    public void release() {}
}
