package com.lansosdk.videoeditor;

import android.os.Handler;
import android.os.Looper;

import com.lansosdk.box.BoxVideoEditor;
import com.lansosdk.box.FileUtil2;

/**
 * Stand-in for the video SDK's editor (native, no registry serves it): each edit is one ffmpeg
 * command writing a new file in the SDK's temp folder. Progress 0..100 reaches the listener on
 * the main thread and always ends with 100.
 */
public class VideoEditor extends BoxVideoEditor {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private onVideoEditorProgressListener progressListener;

    public void setOnProgessListener(onVideoEditorProgressListener listener) {
        progressListener = listener;
    }

    @Override
    protected void onProgress(final int percent) {
        final onVideoEditorProgressListener listener = progressListener;
        if (listener != null) {
            mainHandler.post(() -> listener.onProgress(VideoEditor.this, percent));
        }
    }

    /** Runs ffmpeg with "-i input" + args + a new output path; returns that path, or null. */
    private String execute(String input, float outDurationS, String... args) {
        String out = FileUtil2.newOutputPath();
        String[] command = new String[args.length + 3];
        command[0] = "-i";
        command[1] = input;
        System.arraycopy(args, 0, command, 2, args.length);
        command[command.length - 1] = out;
        int ret = runFfmpeg(command, outDurationS);
        onProgress(100);
        return ret == 0 ? out : null;
    }

    private static float durationOf(String path) {
        MediaInfo info = new MediaInfo(path);
        return info.prepare() ? Math.max(info.vDuration, info.aDuration) : 0;
    }

    public String executeCutVideo(String videoFile, float startS, float durationS) {
        return execute(videoFile, durationS, "-ss", String.valueOf(startS), "-t", String.valueOf(durationS));
    }

    /** Re-encodes the video at the source's bit rate times percent. */
    public String executeVideoCompress(String videoFile, float percent) {
        MediaInfo info = new MediaInfo(videoFile);
        if (!info.prepare() || info.vBitRate <= 0) {
            onProgress(100);
            return null;
        }
        return execute(videoFile, info.vDuration, "-b:v", String.valueOf((int) (info.vBitRate * percent)),
                "-c:a", "copy");
    }

    public String executeVideoReverse(String videoFile) {
        return execute(videoFile, durationOf(videoFile), "-vf", "reverse", "-af", "areverse");
    }

    public String executeAdjustVideoSpeed(String videoFile, float speed) {
        return execute(videoFile, durationOf(videoFile) / speed, "-filter:v", "setpts=PTS/" + speed,
                "-filter:a", "atempo=" + speed);
    }

    /** Copies the streams and writes the clockwise display angle. */
    public String executeSetVideoMetaAngle(String videoFile, int angle) {
        return execute(videoFile, durationOf(videoFile), "-c", "copy", "-metadata:s:v:0", "rotate=" + angle);
    }

    /** Shows the picture, centred over the video, from startS to endS. */
    public String executeAddPitureAtTime(String videoFile, String picturePath, float startS, float endS) {
        return execute(videoFile, durationOf(videoFile), "-i", picturePath, "-filter_complex",
                "[0:v][1:v]overlay=(W-w)/2:(H-h)/2:enable='between(t," + startS + "," + endS + ")'",
                "-c:a", "copy");
    }
}
