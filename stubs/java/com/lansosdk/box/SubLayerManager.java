package com.lansosdk.box;

/** Stand-in for the video SDK's native sub-layer list (no registry serves it): GL part, draws nothing. */
public class SubLayerManager {
    public SubLayerManager(int padWidth, int padHeight, int max) {}
    public void setSize(int width, int height) {}
    public SubLayer createSubLayer() { return null; }
    public SubLayer createSubLayer(boolean useMainFilter) { return null; }
    public void removeSubLayer(SubLayer layer) {}
    public void removeAllSubLayers() {}
    public void applyFilterSwitch() {}
    public void mirror() {}
    public void restoreCoord() {}
    public void drawAll() {}
    public void release() {}
}
