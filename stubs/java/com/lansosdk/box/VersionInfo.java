package com.lansosdk.box;

/** Stand-in for the video SDK's native version record (no registry serves it): plain, only the members the first commit's box files call. */
public class VersionInfo {
    public static final String VERSION = "stand-in";
}
