package com.lansosdk.box;

/** Stand-in for the video SDK's native event handler (no registry serves it): plain, only the members the first commit's box files call. Messages are queued, not dispatched. */
public class PadHandler extends android.os.Handler {
    public PadHandler(DrawPad owner, Object listener, android.os.Looper looper) {
        super(looper);
    }
}
