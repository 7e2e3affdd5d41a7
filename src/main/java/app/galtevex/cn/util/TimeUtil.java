package app.galtevex.cn.util;

/** Time helpers. */
public class TimeUtil {

    /** The current time in whole seconds since the epoch. */
    public static long getCurrentTimeEndSec() {
        return System.currentTimeMillis() / 1000;
    }
}
