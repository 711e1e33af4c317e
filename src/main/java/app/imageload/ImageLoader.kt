package app.imageload

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import f0.i_2
import f0.j
import f0.m_2
import f0.r
import n0.c
import r0.n
import Y.h

object ImageLoader {

    // 加载图片：ImageView
    @JvmStatic
    fun loadImage(context: Context?, imageUrl: String?, imageView: ImageView?) {
        // A null or empty URL does nothing, and the view keeps its current image.
        if (!imageUrl.isNullOrEmpty()) {
            val fitStrategy = m_2.b
            val requestOptions = c()
                .r(j())
                .f(h.b)
                .p(false)
            requestOptions.g()

            val requestManager = Glide.a(context).e.b(context)
            val builder = RequestBuilder(requestManager.a, requestManager, Drawable::class.java, requestManager.b)
                .z(imageUrl)
                .a(requestOptions) // 图片加载配置
            n.a()

            // Scale-type transformation applies only when no transformation was set before
            var targetOptions: n0.a_2 = builder
            // The view is dereferenced only when the flag test fails; a null imageView then throws
            // NullPointerException.
            if (!n0.a_2.i(builder.a, 2048) && imageView!!.scaleType != null) {
                when(imageView.scaleType) {
                    ImageView.ScaleType.FIT_CENTER,
                    ImageView.ScaleType.FIT_START,
                    ImageView.ScaleType.FIT_END -> {
                        // Cloning leaves builder unchanged, so only targetOptions carries the
                        // scale-type transformation.
                        targetOptions = builder.clone().j(m_2.b, r())
                        targetOptions.o = true
                    }
                    ImageView.ScaleType.CENTER_CROP -> {
                        targetOptions = builder.clone().j(m_2.d, f0.h())
                    }
                    ImageView.ScaleType.CENTER_INSIDE -> {
                        targetOptions = builder.clone().j(m_2.c, i_2())
                        targetOptions.o = true
                    }
                    ImageView.ScaleType.FIT_XY -> {
                        // FIT_XY deliberately gets the same transformation as CENTER_INSIDE.
                        targetOptions = builder.clone().j(m_2.c, i_2())
                        targetOptions.o = true
                    }

                    else -> {

                    }
                }
            }

            val transcodeClass = builder.s
            // Bitmap and Drawable results get different view targets; any other transcode class
            // throws IllegalArgumentException.
            val viewTarget = if (Bitmap::class.java == transcodeClass) {
                o0.a_2(imageView, 0)
            } else {
                if (!Drawable::class.java.isAssignableFrom(transcodeClass)) {
                    throw IllegalArgumentException("Unhandled class: $transcodeClass, try .as*(Class).transcode(ResourceTranscoder)")
                }
                o0.a_2(imageView, 1)
            }
            // Loads with the scale-adjusted options when one was chosen, otherwise with builder
            // itself.
            builder.y(viewTarget, targetOptions)
        }
    }
}
