package com.lansosdk.box;

/** Stand-in for the video SDK's native layer anchor (no registry serves it): plain, only the members the first commit's box files call. */
public enum LSOLayerPosition {
    LeftTop, LeftBottom, RightTop, RightBottom, Center
}
