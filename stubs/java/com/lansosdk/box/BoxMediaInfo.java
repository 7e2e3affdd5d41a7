package com.lansosdk.box;

/** Stand-in for the video SDK's native media probe (no registry serves it): the same thing as videoeditor.MediaInfo, which reads the file with ffprobe. */
public class BoxMediaInfo extends com.lansosdk.videoeditor.MediaInfo {
    public BoxMediaInfo(String path) {
        super(path);
    }
}
