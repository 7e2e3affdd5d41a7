package com.lansosdk.box;

/** Stand-in for the video SDK's native time range (no registry serves it): plain, only the members the first commit's box files call. */
public class TimeRange {
    public long startUs;
    public long endUs;

    public TimeRange(long startUs, long endUs) {
        this.startUs = startUs;
        this.endUs = endUs;
    }
}
