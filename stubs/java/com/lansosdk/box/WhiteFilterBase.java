package com.lansosdk.box;

/** Stand-in for the video SDK's native white filter base (no registry serves it): GL part, draws nothing. */
public class WhiteFilterBase extends com.lansosdk.LanSongFilter.LanSongFilter {
}
