package com.lansosdk.box;

/** Stand-in for the video SDK's native GIF frame task (no registry serves it): decoder part, decodes nothing. */
public class GifFrameTask implements Runnable {
    public GifFrameTask(GifLayer layer) {}

    @Override
    public void run() {}
}
