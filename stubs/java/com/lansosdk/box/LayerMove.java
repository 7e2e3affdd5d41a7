package com.lansosdk.box;

/** Stand-in for the video SDK's native layer reorder request (no registry serves it): plain, only the members the first commit's box files call. */
public class LayerMove {
    public int changeType;
    public int toIndex;
    public Layer startLayer;
    public Layer endLayer;
}
