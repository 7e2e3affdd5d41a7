package app.galtevex.cn.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Static helpers for scaling and saving bitmaps.
 */
public class BitmapUtil {

    /**
     * 缩放图片
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, float dstWidth, float dstHeight) {
        // 获取Bitmap资源的宽高
        float srcWidth = bitmap.getWidth();
        float srcHeight = bitmap.getHeight();

        // 初始化缩放比例、裁剪坐标
        float scaling = 1.0f;
        // The scale makes the image cover the target on both axes, and the offset is half the
        // overflow in source pixels, cut from both sides. For 400x200 into 100x100 the source ratio
        // 2 exceeds 1, so scaling = 100 / 200 = 0.5, dx = (200 - 100) / 2 / 0.5 = 100 and dy = 0,
        // leaving the centred 200x200 that scales to 100x100.
        float dx = 0.0f, dy = 0.0f;

        // 初始化一个矩阵对象
        Matrix matrix = new Matrix();

        // 判定：宽大、高大
        if (srcWidth / srcHeight <= dstWidth / dstHeight) {
            // 缩放比例 = 目标宽度 / 原图宽度
            scaling = dstWidth / srcWidth;
            // 裁剪坐标 = (缩放后的高度 - 目标高度) / 2 / 缩放比例
            dy = (srcHeight * scaling - dstHeight) / 2.0f / scaling;
        } else {
            // 缩放比例 = 目标高度 / 原图高度
            scaling = dstHeight / srcHeight;
            // 裁剪坐标 = (缩放后的宽度 - 目标宽度) / 2 / 缩放比例
            dx = (srcWidth * scaling - dstWidth) / 2.0f / scaling;
        }

        // 设置缩放比例
        matrix.postScale(scaling, scaling);

        Bitmap b = null;
        try {
            // Returns null when the remaining region is empty. If createBitmap throws, the
            // original bitmap comes back unchanged.
            if (srcWidth - 2 * dx > 0 && srcHeight - 2 * dy > 0) {
                if (bitmap != null) {
                    b = Bitmap.createBitmap(bitmap, (int) (Math.abs(dx)), (int) Math.abs(dy),
                            (int) Math.abs(srcWidth - 2 * dx), (int) Math.abs(srcHeight - 2 * dy), matrix, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return bitmap;
        }

        return b;
    }


    /**
     * 保存文件
     */
    public static String saveBitmapFile(Bitmap bitmap) {
        // Returns the absolute path on success and "" on IOException, so callers must check for
        // the empty string.
        String fileName=String.valueOf(TimeUtil.getCurrentTimeEndSec());
        File file = new File("/sdcard/lansongBox/" + fileName+"_create.png");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
            try {
                // This runs only when the directory was just made. FileOutputStream creates the
                // file either way.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String path= file.getAbsolutePath();
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            Log.e("filelansong","keep——width:    "+bitmap.getWidth()+"   keep--height:    "+bitmap.getHeight());
            bos.flush();
            return path;
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }

    }
}
