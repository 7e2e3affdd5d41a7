package com.lansosdk.box;

/** Stand-in for the video SDK's native device probe (no registry serves it): plain, only the members the first commit's box files call. No GPU is probed. */
public class DeviceFlags {
    public static boolean flagA = false;
    public static boolean flagB = false;
    public static int getCpuLevel() { return 0; }
    public static boolean getPixelRead() { return false; }
    public static boolean isFallbackMode() { return false; }
    public static boolean useBufferRead() { return false; }
}
