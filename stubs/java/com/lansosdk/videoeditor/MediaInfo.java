package com.lansosdk.videoeditor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Stand-in for the video SDK's native media probe (no registry serves it): it reads the file with Debian's ffprobe. */
public class MediaInfo {
    public final String filePath;
    public int vWidth;
    public int vHeight;
    /** Seconds. */
    public float vDuration;
    public float vFrameRate;
    public int vBitRate;
    /** Clockwise degrees from the file's display matrix. */
    public float vRotateAngle;
    /** Seconds; 0 without audio. */
    public float aDuration;
    private boolean haveVideo;
    private boolean haveAudio;

    public MediaInfo(String path) {
        filePath = path;
    }

    /** Reads the file; false when it is missing or holds no audio or video stream. */
    public boolean prepare() {
        if (filePath == null || !new File(filePath).isFile()) {
            return false;
        }
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-of", "json", "-show_entries",
                    "format=duration:stream=codec_type,width,height,duration,avg_frame_rate,bit_rate"
                            + ":stream_side_data=rotation", filePath).start();
            String json = new String(readAll(process.getInputStream()), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) {
                return false;
            }
            JSONObject root = new JSONObject(json);
            float formatDuration = (float) root.optJSONObject("format").optDouble("duration", 0);
            JSONArray streams = root.optJSONArray("streams");
            for (int i = 0; streams != null && i < streams.length(); i++) {
                JSONObject s = streams.getJSONObject(i);
                float duration = (float) s.optDouble("duration", formatDuration);
                if ("video".equals(s.optString("codec_type")) && !haveVideo) {
                    haveVideo = true;
                    vWidth = s.optInt("width");
                    vHeight = s.optInt("height");
                    vDuration = duration;
                    vFrameRate = rate(s.optString("avg_frame_rate"));
                    vBitRate = s.optInt("bit_rate");
                    JSONArray side = s.optJSONArray("side_data_list");
                    if (side != null && side.length() > 0) {
                        vRotateAngle = (side.getJSONObject(0).optInt("rotation") + 360) % 360;
                    }
                } else if ("audio".equals(s.optString("codec_type")) && !haveAudio) {
                    haveAudio = true;
                    aDuration = duration;
                }
            }
            return haveVideo || haveAudio;
        } catch (Exception e) {
            return false;
        }
    }

    private static float rate(String fraction) {
        String[] parts = fraction.split("/");
        try {
            float den = parts.length > 1 ? Float.parseFloat(parts[1]) : 1f;
            return den == 0 ? 0 : Float.parseFloat(parts[0]) / den;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Width as displayed, after the rotation. */
    public int getWidth() {
        return vRotateAngle % 180 == 0 ? vWidth : vHeight;
    }

    public int getHeight() {
        return vRotateAngle % 180 == 0 ? vHeight : vWidth;
    }

    public boolean isHaveVideo() {
        return haveVideo;
    }

    public boolean isHaveAudio() {
        return haveAudio;
    }
}
