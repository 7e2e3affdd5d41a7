package com.lansosdk.box;

/** Stand-in for the video SDK's native microphone probe (no registry serves it): device part: finds nothing missing. */
public class MicPermissionChecker implements Runnable {
    @Override
    public void run() {}
}
