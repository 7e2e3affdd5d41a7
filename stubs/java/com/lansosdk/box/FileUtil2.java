package com.lansosdk.box;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Stand-in for the video SDK's native file helper (no registry serves it): the SDK's temp folder and the unique file paths made in it. */
public class FileUtil2 {
    private static String tempDir = android.os.Environment.getExternalStorageDirectory() + "/lansongBox";
    private static int counter;

    public static synchronized String getTempDir() {
        new File(tempDir).mkdirs();
        return tempDir;
    }

    public static synchronized void setTempDir(String path) {
        tempDir = path;
    }

    public static void setTempDir(String path, String asset, String assetPath) {
        setTempDir(path);
    }

    public static String newOutputPath() {
        return newFilePath(".mp4");
    }

    public static String createTempFilePath() {
        return newFilePath(".m4a");
    }

    public static String getTempPath() {
        return createTempFilePath();
    }

    public static synchronized String newFilePath(String suffix) {
        String name = new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(new Date()) + "_" + (++counter);
        return new File(getTempDir(), name + suffix).getAbsolutePath();
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static void deleteFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }
}
