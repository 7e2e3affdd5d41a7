package com.lansosdk.box;

/** Stand-in for the video SDK's native mesh shape (no registry serves it): GL part, draws nothing. */
public enum ShapeType {
    DEFAULT
}
