package com.lansosdk.videoplayer;

/** Stand-in for the video SDK's player type and its listeners (no registry serves it). */
public class VideoPlayer {
    public interface OnPlayerPreparedListener {
        void onPrepared(VideoPlayer player);
    }

    public interface OnPlayerSeekCompleteListener {
        void onSeekComplete(VideoPlayer player);
    }

    public interface OnPlayerCompletionListener {
        void onCompletion(VideoPlayer player);
    }
}
