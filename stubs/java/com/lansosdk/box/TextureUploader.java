package com.lansosdk.box;

/** Stand-in for the video SDK's native texture upload (no registry serves it): GL part, draws nothing. */
public class TextureUploader {
    public static int upload(android.graphics.Bitmap bitmap, int textureId, boolean recycle) { return textureId; }
}
