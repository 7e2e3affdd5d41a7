package app.galtevex.cn.constant;

/**
 * These codes are matched in result callbacks, so they must stay distinct. They also stay within
 * 16 bits, the range FragmentActivity accepts.
 */
public class RequestCode {
    /**
     * request for needed permissions
     */
    public static final int PERMISSION_NEED = 4099;

    /**
     * from pictures inside the selection of pictures
     */
    public static final int IMAGE_SELECT = 4112;

    /**
     * from the selection of video inside the video
     */
    public static final int VIDEO_SELECT = 4113;

    /**
     * from audio selection of music in audio
     */
    public static final int MUSIC_SELECT = 4114;

    /**
     * cut picture
     */
    public static final int CROP_IMAGE = 4115;

    /**
     * cut video
     */
    public static final int CROP_VIDEO = 4116;
}
