package com.lansosdk.box;

/** Stand-in for the video SDK's native video decoder (no registry serves it): decoder part, decodes nothing. */
public class BoxDecoder {
    public static long decoderInit(String path) { return 0; }
    public static long decoderGetFrame(long first, long second, long timeUs, int[] pixels, boolean seek) { return -1; }
    public static boolean decoderIsEnd(long decoder) { return true; }
    public static void decoderRelease(long decoder) {}
}
