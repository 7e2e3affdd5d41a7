package com.lansosdk.box;

/** Stand-in for the video SDK's native output frame (no registry serves it): plain, only the members the first commit's box files call. */
public class OutFrame {
    public OutFrame(int width, int height, Object buffer, int type, long ptsUs) {}
}
