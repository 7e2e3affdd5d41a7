package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.yalantis.ucrop.model.AspectRatio;

/**
 * Stand-in for the uCrop cropper (no registry serves it): start opens the stand-in UCropActivity
 * with the source, the destination, the selected aspect ratio and the maximum size.
 */
public final class UCrop {
    public static final String EXTRA_OUTPUT_IMAGE_WIDTH = "com.yalantis.ucrop.ImageWidth";
    public static final String EXTRA_OUTPUT_IMAGE_HEIGHT = "com.yalantis.ucrop.ImageHeight";
    static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    static final String EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.AspectRatioX";
    static final String EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.AspectRatioY";
    static final String EXTRA_MAX_SIZE_X = "com.yalantis.ucrop.MaxSizeX";
    static final String EXTRA_MAX_SIZE_Y = "com.yalantis.ucrop.MaxSizeY";

    private final Intent cropIntent = new Intent();

    private UCrop(Uri source, Uri destination) {
        cropIntent.putExtra(EXTRA_INPUT_URI, source).putExtra(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withOptions(Options options) {
        if (options.selected != null) {
            cropIntent.putExtra(EXTRA_ASPECT_RATIO_X, options.selected.x)
                    .putExtra(EXTRA_ASPECT_RATIO_Y, options.selected.y);
        }
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        cropIntent.putExtra(EXTRA_MAX_SIZE_X, width).putExtra(EXTRA_MAX_SIZE_Y, height);
        return this;
    }

    public void start(Activity activity, int requestCode) {
        cropIntent.setClass(activity, UCropActivity.class);
        activity.startActivityForResult(cropIntent, requestCode);
    }

    public static Uri getOutput(Intent intent) {
        return intent.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    /** Only the aspect ratio is acted on; the other options shape uCrop's own screen. */
    public static class Options {
        AspectRatio selected;

        /**
         * These setters keep nothing in this stub, while uCrop applies them to its crop screen's
         * gestures, colours, frame and free-style mode.
         */
        public void setAllowedGestures(int tabScale, int tabRotate, int tabAspectRatio) {}
        public void setToolbarColor(int color) {}
        public void setStatusBarColor(int color) {}
        public void setFreeStyleCropEnabled(boolean enabled) {}
        public void setShowCropFrame(boolean show) {}

        /**
         * Only the default ratio is kept; uCrop also offers the others to the user.
         */
        public void setAspectRatioOptions(int selectedByDefault, AspectRatio... ratios) {
            selected = ratios[selectedByDefault];
        }
    }
}
