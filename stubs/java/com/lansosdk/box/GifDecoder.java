package com.lansosdk.box;

/** Stand-in for the video SDK's native GIF decoder (no registry serves it): decoder part, decodes nothing. */
public class GifDecoder {
    public static long decoderInit(String path) { return 0; }
    public static long decoderFrame(long decoder, long seekUs, int[] pixels) { return -1; }
    public static boolean decoderIsEnd(long decoder) { return true; }
    public static void decoderRelease(long decoder) {}
}
