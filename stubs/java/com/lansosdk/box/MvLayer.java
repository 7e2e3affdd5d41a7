package com.lansosdk.box;

/** Stand-in for the video SDK's native MV layer (no registry serves it): GL part, draws nothing. */
public class MvLayer extends StubLayer {
    public MvLayer(BoxMediaInfo colorInfo, BoxMediaInfo alphaInfo) {}

    public boolean isFinished() { return true; }
    public void loadNextFrame() {}
}
