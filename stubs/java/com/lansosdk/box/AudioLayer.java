package com.lansosdk.box;

/** Stand-in for the video SDK's native audio layer (no registry serves it): plain, only the members the first commit's box files call. It keeps its file, volume and mute for AudioPadExecute. */
public class AudioLayer {
    public final String path;
    public float volume = 1f;
    public boolean mute;

    public AudioLayer(String path) {
        this.path = path;
    }

    public AudioLayer setVolume(float volume) {
        this.volume = volume;
        return this;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }
}
