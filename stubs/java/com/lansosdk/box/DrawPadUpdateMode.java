package com.lansosdk.box;

/** Stand-in for the video SDK's native draw-pad refresh mode (no registry serves it): plain, only the members the first commit's box files call. */
public enum DrawPadUpdateMode {
    ALL_VIDEO_READY, AUTO_FLUSH
}
