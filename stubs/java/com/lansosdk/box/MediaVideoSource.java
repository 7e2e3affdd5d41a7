package com.lansosdk.box;

/** Stand-in for the video SDK's native video frame source (no registry serves it): decoder part, gives no frames. */
public class MediaVideoSource {
    public BoxMediaInfo info;

    private final boolean valid;

    public MediaVideoSource(String path) {
        info = new BoxMediaInfo(path);
        valid = info.prepare() && info.isHaveVideo();
    }

    public boolean isValid() { return valid; }

    public boolean hasNewFrame() { return false; }
    public android.graphics.Bitmap getFrame(boolean seek) { return null; }
    public long getTimestamp() { return 0; }
}
