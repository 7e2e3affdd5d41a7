package com.lansosdk.box;

/** Stand-in for the video SDK's native sub-layer (no registry serves it): GL part, draws nothing. */
public class SubLayer extends StubLayer {
}
