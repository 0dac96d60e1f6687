/*
 * Adapts Glide to the UnicornImageLoader interface: loadImage decodes the URI to a Bitmap and
 * reports success or failure to the listener through a Glide target, while loadImageSync returns
 * null.
 */
package com.belvatia.activity.image.qiyu

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.belvatia.activity.image.glide.GlideApp
import com.qiyukf.unicorn.api.ImageLoaderListener
import com.qiyukf.unicorn.api.UnicornImageLoader

/**
 * 七鱼sdk 图片加载
 */
class QiyuImageLoader(context: Context) : UnicornImageLoader {

    /**
     * Only the application context is kept, so this loader holds no caller's Activity.
     */
    private val context: Context = context.applicationContext

    override fun loadImage(uri: String, width: Int, height: Int, listener: ImageLoaderListener?) {
        // The width and height arguments are unused, so Glide loads the image at its original
        // size.
        GlideApp.with(context).asBitmap().load(uri).into(BitmapListenerTarget(listener))
    }

    override fun loadImageSync(uri: String, width: Int, height: Int): Bitmap? {
        return null
    }

    class BitmapListenerTarget(private val listener: ImageLoaderListener?) : SimpleTarget<Bitmap>() {
        override fun onLoadFailed(errorDrawable: Drawable?) {
            listener?.onLoadFailed(Exception("Qiyu image load failed!"))
        }

        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            listener?.onLoadComplete(resource)
        }

    }
}
