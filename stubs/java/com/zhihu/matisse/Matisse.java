package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.zhihu.matisse.engine.ImageEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Matisse picker (no registry serves it): forResult opens the system picker
 * (ACTION_GET_CONTENT) for the chosen MIME type, allowing several items when more than one may
 * be chosen; obtainResult reads the Uris it returns. The look-and-feel setters are kept only as
 * the chain the app calls.
 */
public final class Matisse {
    private final Activity activity;
    private final Fragment fragment;

    private Matisse(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity, null);
    }

    public static Matisse from(Fragment fragment) {
        return new Matisse(fragment.getActivity(), fragment);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(mimeTypes);
    }

    /** The picked Uris: every item of a multiple pick, else the one data Uri. */
    public static List<Uri> obtainResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    public final class SelectionCreator {
        private final Set<MimeType> mimeTypes;
        private int maxSelectable = 1;

        SelectionCreator(Set<MimeType> mimeTypes) {
            this.mimeTypes = mimeTypes;
        }

        public SelectionCreator showSingleMediaType(boolean single) { return this; }
        public SelectionCreator theme(int themeId) { return this; }
        public SelectionCreator countable(boolean countable) { return this; }
        public SelectionCreator gridExpectedSize(int size) { return this; }
        public SelectionCreator restrictOrientation(int orientation) { return this; }
        public SelectionCreator thumbnailScale(float scale) { return this; }
        public SelectionCreator imageEngine(ImageEngine engine) { return this; }

        public SelectionCreator maxSelectable(int maxSelectable) {
            this.maxSelectable = maxSelectable;
            return this;
        }

        public void forResult(int requestCode) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(mimeTypes.size() == 1 ? mimeTypes.iterator().next().mimeType : "*/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        }
    }
}
