package app.galtevex.cn.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import app.galtevex.cn.constant.IntentKey;
import app.galtevex.cn.lansong.activity.LocalMusicActivity;
import app.galtevex.cn.lansong.activity.VideoPreviewActivity;

/** Opens the app's screens with what they read from their intents. */
public class LaunchUtil {

    /** Opens a tool screen on the video at path, passed under IntentKey.VIDEO_PATH. */
    public static void startVideoActivity(Context context, Class<?> screen, String path) {
        context.startActivity(new Intent(context, screen).putExtra(IntentKey.VIDEO_PATH, path));
    }

    public static void startVideoPreviewActivity(Context context, String path) {
        startVideoActivity(context, VideoPreviewActivity.class, path);
    }

    /** The picked music comes back to the fragment with result code 200 under "result". */
    public static void startLocalMusicActivity(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), LocalMusicActivity.class), requestCode);
    }
}
