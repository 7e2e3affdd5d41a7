package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

/** Stand-in for the Matisse picker's MIME types (no registry serves it): the two kinds the app picks. */
public enum MimeType {
    IMAGE("image/*"),
    VIDEO("video/*");

    final String mimeType;

    MimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public static Set<MimeType> ofImage() {
        return EnumSet.of(IMAGE);
    }

    public static Set<MimeType> ofVideo() {
        return EnumSet.of(VIDEO);
    }
}
