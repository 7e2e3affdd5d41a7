package com.lansosdk.videoeditor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lansosdk.box.AudioLayer;
import com.lansosdk.box.AudioPad;
import com.lansosdk.box.BoxVideoEditor;
import com.lansosdk.box.FileUtil2;
import com.lansosdk.box.onAudioPadProgressListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the video SDK's audio mixer (native, no registry serves it): on a worker thread,
 * ffmpeg mixes the video's own sound, unless muted, with the added layers, and keeps the video
 * stream. Progress and completion reach their listeners on the main thread.
 */
public class AudioPadExecute {
    private final AudioPad pad;
    private final String videoPath;
    private final MediaInfo info;
    private final AudioLayer mainSource;
    private final List<AudioLayer> layers = new ArrayList<>();
    private final List<Boolean> loops = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private onAudioPadProgressListener progressListener;
    private onAudioPadExecuteCompletedListener completedListener;
    private volatile boolean stopped;

    public interface onAudioPadExecuteCompletedListener {
        void onCompleted(String dstPath);
    }

    public AudioPadExecute(Context context, String videoPath) {
        this.videoPath = videoPath;
        pad = new AudioPad(context);
        info = new MediaInfo(videoPath);
        info.prepare();
        mainSource = pad.addMainAudio(videoPath);
    }

    public AudioLayer getMainSource() {
        return mainSource;
    }

    public AudioLayer addAudioLayer(String path, boolean loop) {
        AudioLayer layer = pad.addAudioLayer(path);
        if (layer != null) {
            layers.add(layer);
            loops.add(loop);
        }
        return layer;
    }

    public void setOnAudioPadProgressListener(onAudioPadProgressListener listener) {
        progressListener = listener;
    }

    public void setOnAudioPadCompletedListener(onAudioPadExecuteCompletedListener listener) {
        completedListener = listener;
    }

    public boolean start() {
        if (!info.isHaveVideo()) {
            return false;
        }
        new Thread(() -> {
            final String out = mix();
            mainHandler.post(() -> {
                if (!stopped && completedListener != null) {
                    completedListener.onCompleted(out);
                }
            });
        }).start();
        return true;
    }

    private String mix() {
        List<String> command = new ArrayList<>();
        command.add("-i");
        command.add(videoPath);
        // A silent source as the first input of the mix keeps an audio track when all else is muted.
        StringBuilder graph = new StringBuilder("anullsrc=r=44100:cl=stereo[a0]");
        int inputs = 1;
        if (info.isHaveAudio() && !mainSource.mute) {
            graph.append(";[0:a]volume=").append(mainSource.volume).append("[a").append(inputs++).append(']');
        }
        for (int i = 0; i < layers.size(); i++) {
            if (loops.get(i)) {
                command.add("-stream_loop");
                command.add("-1");
            }
            command.add("-i");
            command.add(layers.get(i).path);
            graph.append(";[").append(i + 1).append(":a]volume=").append(layers.get(i).volume)
                    .append("[a").append(inputs++).append(']');
        }
        graph.append(';');
        for (int i = 0; i < inputs; i++) {
            graph.append("[a").append(i).append(']');
        }
        graph.append("amix=inputs=").append(inputs).append(":duration=longest:normalize=0[aout]");
        String out = FileUtil2.newOutputPath();
        String[] tail = {"-filter_complex", graph.toString(), "-map", "0:v", "-map", "[aout]", "-c:v", "copy",
                "-t", String.valueOf(info.vDuration), out};
        command.addAll(java.util.Arrays.asList(tail));
        int ret = new BoxVideoEditor() {
            @Override
            protected void onProgress(int percent) {
                final long timeUs = (long) (percent / 100.0 * info.vDuration * 1000000);
                mainHandler.post(() -> {
                    if (!stopped && progressListener != null) {
                        progressListener.onProgress(pad, timeUs);
                    }
                });
            }
        }.runFfmpeg(command.toArray(new String[0]), info.vDuration);
        return ret == 0 ? out : null;
    }

    /** Drops the callbacks still to come. */
    public void stop() {
        stopped = true;
    }

    public void release() {
        pad.release();
    }
}
