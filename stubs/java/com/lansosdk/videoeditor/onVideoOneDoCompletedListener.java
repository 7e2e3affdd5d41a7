package com.lansosdk.videoeditor;

/** Stand-in for the video SDK's VideoOneDo completion listener (no registry serves it). */
public interface onVideoOneDoCompletedListener {
    void onCompleted(VideoOneDo v, String dstVideo);
}
