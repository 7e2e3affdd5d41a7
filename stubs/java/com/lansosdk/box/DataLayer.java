package com.lansosdk.box;

/** Stand-in for the video SDK's native data layer (no registry serves it): GL part, draws nothing. */
public class DataLayer extends StubLayer {
}
