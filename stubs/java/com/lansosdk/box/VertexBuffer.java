package com.lansosdk.box;

/** Stand-in for the video SDK's native vertex buffer (no registry serves it): GL part, draws nothing. */
public class VertexBuffer {
    public VertexBuffer(float[] vertices) {}
}
