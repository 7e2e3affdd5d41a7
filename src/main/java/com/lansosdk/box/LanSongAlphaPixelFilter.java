package com.lansosdk.box;

/**
 * Declares no members; all behaviour comes from PixelFilterBase.
 */
public class LanSongAlphaPixelFilter extends PixelFilterBase {
}
