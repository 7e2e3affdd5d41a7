package com.lansosdk.box;

/** Stand-in for the video SDK's native added audio track (no registry serves it): plain, only the members the first commit's box files call. */
public class AudioTrackLayer extends AudioLayer {
    public AudioTrackLayer(String path) {
        super(path);
    }
}
