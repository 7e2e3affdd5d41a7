package com.lansosdk.box;

/** Stand-in for the video SDK's native EGL context (no registry serves it): GL part, draws nothing. */
public class EglCore {
    public EglCore(Object sharedContext, int flags) {}
    public void release() {}
}
