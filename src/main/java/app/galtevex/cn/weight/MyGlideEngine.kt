/*
 * Lets the picker show each image through Glide, loading the Uri at the requested width and height
 * into the given view.
 */
package app.galtevex.cn.weight

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.zhihu.matisse.engine.ImageEngine

/** The picker's image loading, done by Glide 4. */
class MyGlideEngine : ImageEngine {
    override fun loadImage(context: Context, resizeX: Int, resizeY: Int, imageView: ImageView, uri: Uri) {
        Glide.with(context).load(uri).override(resizeX, resizeY).into(imageView)
    }
}
