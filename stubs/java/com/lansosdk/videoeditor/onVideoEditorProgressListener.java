package com.lansosdk.videoeditor;

/** Stand-in for the video SDK's editor progress listener (no registry serves it). */
public interface onVideoEditorProgressListener {
    void onProgress(VideoEditor v, int percent);
}
