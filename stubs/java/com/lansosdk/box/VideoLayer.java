package com.lansosdk.box;

import android.graphics.SurfaceTexture;

/**
 * Stand-in for the video SDK's video layer (GL part, no registry serves it): it hands out the
 * SurfaceTexture a player draws into, and draws nothing itself.
 */
public class VideoLayer extends StubLayer {
    private final SurfaceTexture videoTexture = new SurfaceTexture(0);

    public VideoLayer(int padWidth, int padHeight, com.lansosdk.LanSongFilter.LanSongFilter filter,
                      DrawPadUpdateMode mode) {
        super(padWidth, padHeight, filter, mode);
    }

    public SurfaceTexture getVideoTexture() {
        return videoTexture;
    }
}
