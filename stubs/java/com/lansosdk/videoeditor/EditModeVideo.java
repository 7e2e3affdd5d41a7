package com.lansosdk.videoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lansosdk.box.BoxVideoEditor;
import com.lansosdk.box.FileUtil2;

import java.io.File;
import java.util.ArrayList;

/**
 * Stand-in for the video SDK's frame grabber (native, no registry serves it): ffmpeg takes the
 * frames, evenly spread over the video.
 */
public class EditModeVideo {
    private final String videoPath;

    public EditModeVideo(Context context, String videoPath) {
        this.videoPath = videoPath;
    }

    /** count small frames, one from the middle of each of count equal parts; empty on failure. */
    public ArrayList<Bitmap> getVideoFrames(int count) {
        ArrayList<Bitmap> frames = new ArrayList<>();
        MediaInfo info = new MediaInfo(videoPath);
        if (!info.prepare() || !info.isHaveVideo() || info.vDuration <= 0) {
            return frames;
        }
        String prefix = FileUtil2.newFilePath("");
        String[] command = {"-i", videoPath, "-vf", "fps=" + count + "/" + info.vDuration + ",scale=-2:120",
                "-frames:v", String.valueOf(count), prefix + "_%03d.png"};
        new BoxVideoEditor().executeVideoEditor(command);
        for (int i = 1; i <= count; i++) {
            File png = new File(prefix + String.format("_%03d.png", i));
            Bitmap bitmap = BitmapFactory.decodeFile(png.getPath());
            if (bitmap != null) {
                frames.add(bitmap);
            }
            png.delete();
        }
        return frames;
    }

    public void release() {
    }
}
