package com.lansosdk.box;

import com.lansosdk.videoeditor.MediaInfo;

/** Stand-in for the video SDK's native audio mixer (no registry serves it): plain, checks its sources but mixes nothing: videoeditor.AudioPadExecute does the mixing with ffmpeg. */
public class AudioPad {
    public AudioPad(android.content.Context context) {}

    public AudioLayer addMainAudio(String path) { return new AudioLayer(path); }
    /** Null for a source without a readable audio stream, which is left out of the mix. */
    public AudioTrackLayer addAudioLayer(String path) {
        MediaInfo info = new MediaInfo(path);
        return info.prepare() && info.isHaveAudio() ? new AudioTrackLayer(path) : null;
    }
    public AudioTrackLayer addAudioLayer(String path, long startUs, long inUs, long outUs) { return addAudioLayer(path); }
    public void addInput(AudioInputFile file) {}
    public void setOutputFile(AudioInputFile file) {}
    public boolean start() { return false; }
    public void joinSampleEnd() {}
    public void release() {}
}
