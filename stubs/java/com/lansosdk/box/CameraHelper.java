package com.lansosdk.box;

/** Stand-in for the video SDK's native camera helper (no registry serves it): device part: no camera is opened. */
public class CameraHelper {
    public static android.hardware.Camera openCamera(int id) { return null; }
    public static void releaseCamera() {}
}
