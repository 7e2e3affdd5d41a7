package com.lansosdk.box;

/** Stand-in for the video SDK's native layer animation base (no registry serves it): plain, only the members the first commit's box files call. */
public abstract class Animation {
    protected boolean visible = true;

    public abstract void run(Layer layer, long timeUs);
}
