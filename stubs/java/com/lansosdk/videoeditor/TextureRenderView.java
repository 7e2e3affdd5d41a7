package com.lansosdk.videoeditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * Stand-in for the video SDK's preview view (no registry serves it): a TextureView that fits
 * itself to the video's aspect within the space it is given.
 */
public class TextureRenderView extends TextureView {
    private int videoWidth;
    private int videoHeight;

    public TextureRenderView(Context context) {
        super(context);
    }

    public TextureRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Ratio 0 fits the video inside the view, keeping its aspect; the only mode the app uses. */
    public void setDispalyRatio(int ratio) {
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }
}
