package com.lansosdk.box;

/** Stand-in for the video SDK's native mesh (no registry serves it): GL part, draws nothing. */
public class ShapeMesh {
    public ShapeMesh(ShapeType type) {}
}
