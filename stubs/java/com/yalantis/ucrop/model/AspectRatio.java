package com.yalantis.ucrop.model;

/** Stand-in for uCrop's aspect ratio option (no registry serves it). */
public class AspectRatio {
    final String title;
    public final float x;
    public final float y;

    public AspectRatio(String title, float x, float y) {
        this.title = title;
        this.x = x;
        this.y = y;
    }
}
