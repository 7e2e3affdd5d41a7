package com.lansosdk.box;

/** Stand-in for the video SDK's native pixel filter base (no registry serves it): GL part, draws nothing. */
public class PixelFilterBase extends com.lansosdk.LanSongFilter.LanSongFilter {
}
