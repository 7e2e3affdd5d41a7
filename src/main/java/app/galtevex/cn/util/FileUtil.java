package app.galtevex.cn.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Files behind picked Uris, and copies into the public DCIM folder. */
public class FileUtil {

    public static File getFileByUri(Uri uri, Context context) {
        return new File(getFilePathByUri(context, uri));
    }

    /**
     * The path of a file Uri; for a content Uri, the file its provider names, or else a copy of its
     * content in the cache folder. Null when neither can be had.
     */
    public static String getFilePathByUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (IllegalArgumentException e) {
            // the provider has no file path column
        }
        File copy = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + "_" + uri.getLastPathSegment());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            copy(in, copy);
            return copy.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** Copies the file into the public DCIM folder and returns the copy's path, or null. */
    public static String copyFileToDCIM(String path) {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File target = new File(dcim, new File(path).getName());
        try (InputStream in = new FileInputStream(path)) {
            dcim.mkdirs();
            copy(in, target);
            return target.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    private static void copy(InputStream in, File target) throws IOException {
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
