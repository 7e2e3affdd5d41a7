package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for uCrop's crop screen (no registry serves it): with no user gestures, it crops the
 * source to the selected aspect ratio about its centre, fits the result within the maximum size,
 * writes the destination and returns it with its size.
 */
public class UCropActivity extends Activity {
    public static final int NONE = 0;
    public static final int SCALE = 1;
    public static final int ROTATE = 2;
    public static final int ALL = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // It crops at once, with no screen, whereas uCrop lets the user adjust the crop and saves
        // only on confirm.
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Uri source = in.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri destination = in.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try (InputStream input = getContentResolver().openInputStream(source)) {
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            float ratioX = in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0);
            float ratioY = in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
            if (ratioX > 0 && ratioY > 0) {
                if (w * ratioY > h * ratioX) {
                    w = Math.round(h * ratioX / ratioY);
                } else {
                    h = Math.round(w * ratioY / ratioX);
                }
            }
            Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
            int maxX = in.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0);
            int maxY = in.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
            if (maxX > 0 && maxY > 0 && (w > maxX || h > maxY)) {
                float scale = Math.min((float) maxX / w, (float) maxY / h);
                cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(w * scale)),
                        Math.max(1, Math.round(h * scale)), true);
            }
            try (OutputStream output = getContentResolver().openOutputStream(destination)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, output);
            }
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination)
                    .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, cropped.getWidth())
                    .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, cropped.getHeight()));
        } catch (Exception e) {
            // A failure gives RESULT_CANCELED here; uCrop returns its own error result code with
            // the Throwable as an extra.
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
