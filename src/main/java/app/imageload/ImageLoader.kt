/*
 * Loads an image from a URL string into an ImageView through Glide, circle-cropped and never read
 * from or written to the disk cache. Locked request options are applied to a Drawable request;
 * when no transformation is already set, a scale-type transformation may be added on a cloned
 * builder. The view is then wrapped in an image-view target, and into() starts the load. A null or
 * empty URL does nothing. Otherwise the call needs a non-null context and view and must run on the
 * main thread.
 */
package app.imageload

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.request.BaseRequestOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.util.Util

object ImageLoader {

    // 加载图片：ImageView
    @JvmStatic
    fun loadImage(context: Context?, imageUrl: String?, imageView: ImageView?) {
        // A null or empty URL returns without touching the view, so any image it already shows
        // stays.
        if (!imageUrl.isNullOrEmpty()) {
            val fitStrategy = DownsampleStrategy.FIT_CENTER
            // Disk caching is off but the memory cache stays on, so a URL is fetched again unless
            // its result is still held in memory.
            val requestOptions = RequestOptions()
                .transform(CircleCrop())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(false)
            // After lock(), any further change to requestOptions throws, so the chain above is the
            // final configuration.
            requestOptions.lock()

            val requestManager = Glide.with(context!!)
            val builder = requestManager.asDrawable()
                .load(imageUrl)
                .apply(requestOptions) // 图片加载配置
            // This throws when called off the main thread, before any target is created.
            Util.assertMainThread()

            // Scale-type transformation applies only when no transformation was set before
            var targetOptions: BaseRequestOptions<*> = builder
            // imageView is force-unwrapped here and below, so a null view throws
            // NullPointerException.
            if (!builder.isTransformationSet && imageView!!.scaleType != null) {
                when(imageView.scaleType) {
                    ImageView.ScaleType.FIT_CENTER,
                    ImageView.ScaleType.FIT_START,
                    ImageView.ScaleType.FIT_END -> {
                        // Each branch works on a clone, so the optional transformation does not
                        // change the builder it came from.
                        targetOptions = builder.clone().optionalFitCenter()
                    }
                    ImageView.ScaleType.CENTER_CROP -> {
                        targetOptions = builder.clone().optionalCenterCrop()
                    }
                    ImageView.ScaleType.CENTER_INSIDE -> {
                        targetOptions = builder.clone().optionalCenterInside()
                    }
                    ImageView.ScaleType.FIT_XY -> {
                        targetOptions = builder.clone().optionalCenterInside()
                    }

                    else -> {

                    }
                }
            }

            val transcodeClass: Class<*> = Drawable::class.java
            // The target type follows the transcode class: Bitmap gets a bitmap target, another
            // Drawable type gets a drawable target, and anything else throws
            // IllegalArgumentException.
            val viewTarget = if (Bitmap::class.java == transcodeClass) {
                BitmapImageViewTarget(imageView!!)
            } else {
                if (!Drawable::class.java.isAssignableFrom(transcodeClass)) {
                    throw IllegalArgumentException("Unhandled class: $transcodeClass, try .as*(Class).transcode(ResourceTranscoder)")
                }
                DrawableImageViewTarget(imageView!!)
            }
            // The cast holds because targetOptions is either the Drawable builder itself or one of
            // its clones.
            @Suppress("UNCHECKED_CAST")
            (targetOptions as RequestBuilder<Drawable>).into(viewTarget as Target<Drawable>)
        }
    }
}
