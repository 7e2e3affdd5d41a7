package com.lansosdk.box;

/** Stand-in for the video SDK's native audio output file (no registry serves it): plain, only the members the first commit's box files call. */
public class AudioInputFile {
    public AudioInputFile(String path) {}
}
