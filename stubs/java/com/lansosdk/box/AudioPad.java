package com.lansosdk.box;

/** Stand-in for the video SDK's native audio mixer (no registry serves it): plain, mixes nothing: videoeditor.AudioPadExecute does the mixing with ffmpeg. */
public class AudioPad {
    public AudioPad(android.content.Context context) {}

    public AudioLayer addMainAudio(String path) { return new AudioLayer(path); }
    public AudioTrackLayer addAudioLayer(String path) { return new AudioTrackLayer(path); }
    public AudioTrackLayer addAudioLayer(String path, long startUs, long inUs, long outUs) { return new AudioTrackLayer(path); }
    public void addInput(AudioInputFile file) {}
    public void setOutputFile(AudioInputFile file) {}
    public boolean start() { return false; }
    public void joinSampleEnd() {}
    public void release() {}
}
