package com.lansosdk.box;

/** Stand-in for the video SDK's native native media index (no registry serves it): decoder part, prepares nothing (handle 0). */
public class LanSongFast {
    public static LanSongFast getInstance() { return new LanSongFast(); }
    public long prepare(String path) { return 0; }
    public void release(long handle) {}
    public long nextVideoPts(long handle) { return -1; }
    public long nextAudioPts(long handle) { return -1; }
    public long nextVideoKey(long handle) { return -1; }
    public void resetAudioIndex(long handle) {}
    public void resetVideoKeyIndex(long handle) {}
    public int V0(long handle) { return 0; }
    public int V1(long handle) { return 0; }
}
