package com.lansosdk.box;

/** Stand-in for the video SDK's native filter node (no registry serves it): GL part, draws nothing. */
public class FilterNode {
    public FilterNode(int width, int height, int padWidth, int padHeight, int type) {}
    public void setFilter(com.lansosdk.LanSongFilter.LanSongFilter filter) {}
    public void setBlurSize(float size) {}
    public void draw(int texture) {}
    public int getOutputTexture() { return -1; }
    public void release() {}
}
