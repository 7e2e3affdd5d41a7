package com.lansosdk.LanSongFilter;

/** Stand-in for the video SDK's native GPU filter (no registry serves it): GL part, draws nothing. */
public class LanSongFilter {
}
