package com.lansosdk.box;

/** Stand-in for the video SDK's native draw-pad base (no registry serves it): plain, only the members the first commit's box files call. */
public abstract class PadBase {
    protected void release() {}
}
