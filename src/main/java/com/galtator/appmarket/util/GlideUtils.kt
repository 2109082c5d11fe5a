/*
 * Wraps Glide behind static helpers that load images into image views and view backgrounds, fetch
 * bitmaps and warm caches. Most image view requests ask for RGB_565 decoding, which uses two bytes
 * per pixel instead of four for ARGB_8888, and cache every variant on disk. Several helpers first
 * apply GlideOptions.dont(), which strips animation, placeholder and error drawables, before any
 * per-call settings. The listener variants forward Glide's callbacks to LoadResultListener.
 * Preload helpers warm the caches without a visible target, while the RequestOptions form of
 * getBitmap blocks until decoding finishes.
 */
package com.galtator.appmarket.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition

@SuppressLint("CheckResult")
object GlideUtils {

    /**
     * Only a ready bitmap is reported; getBitmap's target does not override onLoadFailed, so a
     * failed load gives no callback.
     */
    interface LoadBitmapListener {
        fun onResourceReady(resource: Bitmap)
    }

    /**
     * The load is asynchronous and uses a CustomTarget with no size arguments, so the bitmap is
     * decoded at its original size; onLoadCleared is empty, so the listener is not told when Glide
     * releases the bitmap.
     */
    fun getBitmap(context: Context, source: Any, listener: LoadBitmapListener) {
        Glide.with(context).asBitmap().load(source).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                listener.onResourceReady(resource)
            }

            override fun onLoadCleared(placeholder: Drawable?) {

            }
        })
    }

    object GlideOptions {
        /**
         * Turns off the crossfade and sets null placeholder and error drawables, so nothing shows
         * while a load is pending or after it fails unless a later placeholder or error call
         * replaces them.
         */
        fun dont(): RequestOptions {
            return RequestOptions().dontAnimate()
                .placeholder(null)
                .error(null)
        }
    }


    /**
     * Both callbacks return false, so Glide still puts the drawable or the error state into the
     * image view after the listener has run.
     */
    fun load(imageView: ImageView, source: Any, listener: LoadResultListener) {
        Glide.with(imageView.context)
            .load(source)
            .diskCacheStrategy(DiskCacheStrategy.ALL) // 缓存
            .format(DecodeFormat.PREFER_RGB_565)//优先使用RGB_565格式加载图片
            .apply(GlideOptions.dont())
            .addListener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    listener.onLoadFailed()
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    listener.onLoadSuccess(resource)
                    return false
                }

            })
            .into(imageView)
    }

    /**
     * Only one of the two methods is called for each request outcome, from load with a listener or
     * from preLoadToMemoryCache.
     */
    interface LoadResultListener {
        fun onLoadFailed()
        fun onLoadSuccess(resource: Drawable)
    }

    fun loadGif(imageView: ImageView, source: Any) {
        Glide.with(imageView.context)
            .asGif()
            .load(source)
            .diskCacheStrategy(DiskCacheStrategy.ALL) // 缓存
            .format(DecodeFormat.PREFER_RGB_565)//优先使用RGB_565格式加载图片
            .into(imageView)
    }

    /**
     * placeholder and error come after GlideOptions.dont(), so these resource IDs replace the null
     * drawables it set.
     */
    fun load(imageView: ImageView, source: Any?, placeholder: Int, error: Int) {
        Glide.with(imageView.context)
            .load(source)
            .apply(GlideOptions.dont())
            .placeholder(placeholder)
            .error(error)
            .format(DecodeFormat.PREFER_RGB_565)//优先使用RGB_565格式加载图片
            .diskCacheStrategy(DiskCacheStrategy.ALL) //针对于 static image 确保缓存过图片 保存到本地
            .into(imageView)
    }

    fun load(imageView: ImageView, source: Any?) {
        Glide.with(imageView.context)
            .load(source)
            .apply(GlideOptions.dont())
            .format(DecodeFormat.PREFER_RGB_565)//优先使用RGB_565格式加载图片
            .diskCacheStrategy(DiskCacheStrategy.ALL) // 针对于 static image 确保缓存过图片 保存到本地
            .into(imageView)
    }

    /**
     * The caller's options are applied first, so the later format and disk cache calls override
     * any format or cache strategy set in them.
     */
    fun load(imageView: ImageView, source: Any?, options: RequestOptions) {
        Glide.with(imageView.context)
            .load(source)
            .apply(options)
            .format(DecodeFormat.PREFER_RGB_565)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(imageView)
    }

    /**
     * DiskCacheStrategy.ALL stores both the source data and the transformed result, so later loads
     * with the same transformation can skip the work.
     */
    fun load(imageView: ImageView, source: Any?, transformation: Transformation<Bitmap>) {
        Glide.with(imageView.context)
            .load(source)
            .apply(GlideOptions.dont())
            .transform(transformation)
            .format(DecodeFormat.PREFER_RGB_565)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(imageView)
    }


    /**
     * Glide.with(imageView) ties the request to the view's lifecycle, and the caller's builder
     * configures it before RGB_565 is forced. waitForLayout delays sizing until the view has been
     * laid out, so a view that is not yet measured still gets its real dimensions.
     */
    fun load(imageView: ImageView?, source: Any?, builder: GlideRequestBuilder) {
        if (imageView == null) return
        val request = Glide.with(imageView)
            .load(source)
        builder.build(request)
            .format(DecodeFormat.PREFER_RGB_565)//优先使用RGB_565格式加载图片
            .into(DrawableImageViewTarget(imageView).waitForLayout())
    }

    /**
     * The placeholder is set right away. The loaded drawable or the error resource replaces it
     * later, and clearing leaves the current background because onLoadCleared is empty.
     */
    fun loadBackground(view: View, source: Any?, placeholder: Int, error: Int) {
        view.setBackgroundResource(placeholder)
        Glide.with(view.context)
            .load(source)
            .into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(
                    resource: Drawable,
                    transition: Transition<in Drawable>?
                ) {
                    view.background = resource
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    view.setBackgroundResource(error)
                }

                override fun onLoadCleared(placeholder: Drawable?) {

                }
            })
    }

    interface GlideOptionsTransform {
        fun transform(options: RequestOptions): RequestOptions
    }

    interface GlideRequestBuilder {
        fun build(builder: RequestBuilder<Drawable>): RequestBuilder<Drawable>
    }

    /**
     * Returns without loading for a null view or a resource ID of 0; a null source is still passed
     * to Glide.
     */
    fun loadRes(imageView: ImageView?, source: Int?) {
        imageView ?: return
        if (source != null && source == 0) return
        val request = Glide.with(imageView)
            .load(source)
        request
            .format(DecodeFormat.PREFER_RGB_565)
            .into(DrawableImageViewTarget(imageView).waitForLayout())
    }

    /**
     * submit().get() blocks the calling thread until the bitmap is decoded, so Glide requires a
     * background thread here, and a failed load surfaces as an exception from get().
     */
    fun getBitmap(context: Context, source: Any?, options: RequestOptions? = null): Bitmap {
        val request = Glide.with(context)
            .asBitmap()
            .load(source)
        options?.let {
            request.apply(it)
        }
        return request
            .submit()
            .get()
    }


    /**
     * Calls onDestroy on the request manager for this context directly, which stops its requests
     * and clears the targets it tracks.
     */
    fun clear(context: Context) {
        Glide.with(context).onDestroy()
    }

    /**
     * 单独加载到磁盘缓存中 | 不进入内存，不显示
     */
    fun preLoad(
        activity: Activity,
        dataSource: Any?
    ) {
        // skipMemoryCache keeps the decoded result out of memory, so only the disk cache is
        // warmed; preload with no size loads at the original dimensions.
        Glide.with(activity)
            .load(dataSource)
            .diskCacheStrategy(DiskCacheStrategy.ALL)// 缓存
            .skipMemoryCache(true)
            .format(DecodeFormat.PREFER_RGB_565)//优先使用RGB_565格式加载图片
            .preload()
    }

    /**
     * 单独加载到磁盘缓存中 | 不进入内存，不显示
     */
    fun preLoad(
        application: Application,
        dataSource: Any?
    ) {
        // The Application context ties the request to the app's lifecycle, so the preload
        // continues when an activity stops.
        Glide.with(application)
            .load(dataSource)
            .diskCacheStrategy(DiskCacheStrategy.ALL)// 缓存
            .skipMemoryCache(true)
            .format(DecodeFormat.PREFER_RGB_565)//优先使用RGB_565格式加载图片
            .preload()
    }


    /**
     * 预加载到缓存中，并回调加载结果
     */
    @SuppressLint("CheckResult")
    fun preLoadToMemoryCache(
        activity: Activity,
        dataSource: Any?,
        listener: LoadResultListener
    ) {
        // Unlike preLoad, this leaves memory caching on, so a later load of the same source at the
        // same size can be served from memory. Both callbacks return false, so the preload target
        // still receives the result.
        Glide.with(activity)
            .load(dataSource)
            .diskCacheStrategy(DiskCacheStrategy.ALL)// 缓存
            .format(DecodeFormat.PREFER_RGB_565)//优先使用RGB_565格式加载图片
            .addListener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    listener.onLoadFailed()
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    listener.onLoadSuccess(resource)
                    return false
                }

            })
            .preload()
    }

}
