/*
 * Shared ARGB color constants for fully opaque white and black.
 */
package app.galtevex.cn.config;

public final class ColorFinal {
    public static final int WHITE = 0xFFFFFFFF;
    public static final int BLACK = 0xFF000000;
}
