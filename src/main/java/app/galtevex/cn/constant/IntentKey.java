/*
 * Intent extra key under which a video file path is passed.
 */
package app.galtevex.cn.constant;

public class IntentKey{
    /**
     * video path
     */
    public static final String VIDEO_PATH = "videoPath";
}
