package app.galtevex.cn;

import com.bumptech.glide.request.RequestOptions;

/** The RequestOptions type that GlideRequests stores as its defaults. */
public final class GlideOptions extends RequestOptions {
}
