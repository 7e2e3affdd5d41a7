package com.lansosdk.LanSongFilter;

/** Stand-in for the video SDK's native GPU blur filter (no registry serves it): GL part, draws nothing. It keeps its blur sizes. */
public class LanSongBlurFilter extends LanSongFilter {
    private float blurWidth = 1f;
    private float blurHeight = 1f;

    public float getBlurWidth() { return blurWidth; }
    public float getBlurHeight() { return blurHeight; }
}
