package com.lansosdk.box;

/** Stand-in for the video SDK's native GL constants (no registry serves it): GL part, draws nothing. */
public class GlConstants {
    public static final float[] DEFAULT_VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
}
