package com.lansosdk.box;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stand-in for the video SDK's native command-line editor (no registry serves it): it runs Debian's ffmpeg with the given arguments. */
public class BoxVideoEditor {
    /** Runs ffmpeg with these arguments and returns its exit code (-1 when it cannot run). */
    public int executeVideoEditor(String[] command) {
        return runFfmpeg(command, 0);
    }

    /**
     * Runs ffmpeg, turning its progress over an output of durationS seconds into onProgress(0..99)
     * calls.
     */
    public int runFfmpeg(String[] command, float durationS) {
        List<String> args = new ArrayList<>(Arrays.asList("ffmpeg", "-hide_banner", "-nostdin", "-y",
                "-loglevel", "error", "-progress", "pipe:1"));
        args.addAll(Arrays.asList(command));
        try {
            Process process = new ProcessBuilder(args).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
            for (String line; (line = out.readLine()) != null; ) {
                if (line.startsWith("out_time_us=") && durationS > 0) {
                    try {
                        float doneS = Long.parseLong(line.substring(12)) / 1000000f;
                        onProgress(Math.max(0, Math.min(99, (int) (doneS * 100 / durationS))));
                    } catch (NumberFormatException ignored) {
                        // "N/A" before the first frame
                    }
                }
            }
            return process.waitFor();
        } catch (IOException | InterruptedException e) {
            LSOLog.e("ffmpeg failed: " + e);
            return -1;
        }
    }

    protected void onProgress(int percent) {
    }
}
