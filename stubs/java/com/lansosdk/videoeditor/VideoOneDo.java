package com.lansosdk.videoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.lansosdk.box.BoxVideoEditor;
import com.lansosdk.box.FileUtil2;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the video SDK's one-pass editor (native, no registry serves it): it burns each
 * logo into the video, centred at its x, y in video pixels, with ffmpeg on a worker thread.
 */
public class VideoOneDo {
    private final String videoPath;
    private List<LansongWatermarkEntity> logos = new ArrayList<>();
    private onVideoOneDoCompletedListener completedListener;
    private boolean running;

    public VideoOneDo(Context context, String videoPath) {
        this.videoPath = videoPath;
    }

    public void setLogo(List<LansongWatermarkEntity> logos) {
        this.logos = logos;
    }

    public void setOnVideoOneDoCompletedListener(onVideoOneDoCompletedListener listener) {
        completedListener = listener;
    }

    /** False when the video can't be read or this is already running. */
    public boolean start() {
        if (running || !new MediaInfo(videoPath).prepare()) {
            return false;
        }
        running = true;
        new Thread(() -> {
            final String out = burnLogos();
            new Handler(Looper.getMainLooper()).post(() -> {
                running = false;
                if (completedListener != null) {
                    completedListener.onCompleted(VideoOneDo.this, out);
                }
            });
        }).start();
        return true;
    }

    private String burnLogos() {
        List<String> command = new ArrayList<>();
        command.add("-i");
        command.add(videoPath);
        StringBuilder graph = new StringBuilder();
        String last = "[0:v]";
        for (int i = 0; i < logos.size(); i++) {
            LansongWatermarkEntity logo = logos.get(i);
            String png = FileUtil2.newFilePath(".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                logo.getLogoBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                return null;
            }
            command.add("-i");
            command.add(png);
            String next = "[v" + (i + 1) + "]";
            graph.append(i > 0 ? ";" : "").append(last).append('[').append(i + 1).append(":v]overlay=")
                    .append(logo.getLogoCenterX()).append("-w/2:").append(logo.getLogoCenterY()).append("-h/2")
                    .append(next);
            last = next;
        }
        if (graph.length() > 0) {
            command.add("-filter_complex");
            command.add(graph.toString());
            command.add("-map");
            command.add(last);
            command.add("-map");
            command.add("0:a?");
        }
        command.add("-c:a");
        command.add("copy");
        String out = FileUtil2.newOutputPath();
        command.add(out);
        int ret = new BoxVideoEditor().executeVideoEditor(command.toArray(new String[0]));
        return ret == 0 ? out : null;
    }
}
