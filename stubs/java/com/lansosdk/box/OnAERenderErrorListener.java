package com.lansosdk.box;

/** Stand-in for the video SDK's native listener (no registry serves it): plain, only the members the first commit's box files call. */
public interface OnAERenderErrorListener {
    void onError(String error);
}
