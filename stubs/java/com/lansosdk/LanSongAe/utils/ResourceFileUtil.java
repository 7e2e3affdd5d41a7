package com.lansosdk.LanSongAe.utils;

/** Stand-in for the video SDK's native resource copier (no registry serves it): AE part, copies nothing. */
public class ResourceFileUtil {
    public static String copyResourceToFile(android.content.Context ctx, int resId) { return null; }
}
