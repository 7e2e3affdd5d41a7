/*
 * Loads typefaces from app assets by file name and memoizes them in a static map shared by all
 * callers.
 */
package app.galtevex.cn.font;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontCache {
    private static HashMap<String, Typeface> fontCache = new HashMap<>();

    public static Typeface getTypeface(String fontName, Context context) {
        Typeface typeface = fontCache.get(fontName);
        if (typeface == null) {
            try{
                typeface = Typeface.createFromAsset(context.getAssets(), fontName);
            }catch (Exception e){
                // A failed load returns null and caches nothing, so the next call retries.
                return null;
            }
            fontCache.put(fontName, typeface);
        }
        return typeface;
    }
}
