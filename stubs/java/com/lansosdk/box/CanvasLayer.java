package com.lansosdk.box;

/** Stand-in for the video SDK's native canvas layer (no registry serves it): GL part, draws nothing. */
public class CanvasLayer extends StubLayer {
}
