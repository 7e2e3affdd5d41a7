package com.lansosdk.box;

/** Stand-in for the video SDK's native logger (no registry serves it): plain, only the members the first commit's box files call. */
public class LSOLog {
    public static void e(String msg) { android.util.Log.e("LanSoSDK", msg); }
    public static void w(String msg) { android.util.Log.w("LanSoSDK", msg); }
}
