package com.lansosdk.videoeditor;

import android.content.Context;

import com.lansosdk.box.LanSoEditorBox;

import java.io.File;

/**
 * Stand-in for the video SDK's entry point (native, no registry serves it): it initialises the
 * box and puts its temp folder in the app's cache. No key file is made or checked.
 */
public class LanSoEditor {
    public static void initSDK(Context context, String keyName) {
        LanSoEditorBox.init(context);
        LanSoEditorBox.setTempFileDir(new File(context.getCacheDir(), "lansongBox").getAbsolutePath());
    }
}
