package com.lansosdk.box;

/**
 * Declares no members; all behaviour comes from WhiteFilterBase.
 */
public class LanSongAlphaWhiteFilter extends WhiteFilterBase {
}
