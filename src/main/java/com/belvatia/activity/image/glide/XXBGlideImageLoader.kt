/*
 * Loads images into ImageViews through the generated GlideApp API, with variants for URLs,
 * resource ids, GIFs, circles, rounded corners, callbacks and file downloads. Every public method
 * goes through invokeIfAlive, which drops the call when the context is null or a destroyed
 * FragmentActivity. All but downloadImageFile then also drop it when the view is null. Requests
 * are built in one order: source, then placeholder, error and fallback drawables, then applyScale,
 * then any extra transform, then the target. The two callback methods use anonymous targets whose
 * done flag lets the caller hear at most one result.
 */
package com.belvatia.activity.image.glide

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView

import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.Request
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.target.SizeReadyCallback
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.belvatia.activity.image.base.ImageLoadScaleType
import com.belvatia.activity.image.base.ImageLoader
import com.belvatia.activity.image.transform.GlideRoundTransform
import com.belvatia.xxb.composition.R

import java.io.File

class XXBGlideImageLoader : ImageLoader {

    override fun displayImage(context: Context?, url: String?, view: ImageView?, scaleType: ImageLoadScaleType) {
        invokeIfAlive(context) {
            // Without a view there is nothing to load into, so the request is skipped silently.
            if(view == null) return@invokeIfAlive

            // The shared holder shows while loading, on failure, and as the fallback when url is
            // null.
            GlideApp.with(it)
                    .load(url)
                    .placeholder(R.drawable.bg_common_holder)
                    .error(R.drawable.bg_common_holder)
                    .fallback(R.drawable.bg_common_holder)
                    .applyScale(scaleType)
                    .into(view)
        }
    }

    override fun displayCircleImage(context: Context?, url: String?, view: ImageView?, error: Int, scaleType: ImageLoadScaleType) {
        invokeIfAlive(context) {
            if(view == null) return@invokeIfAlive

            // The placeholder is the avatar holder, while a failure or a null url shows the
            // caller's error drawable. circleCrop is applied after applyScale.
            GlideApp.with(it)
                    .load(url)
                    .placeholder(R.drawable.bg_common_avatar_holder)
                    .error(error)
                    .fallback(error)
                    .applyScale(scaleType)
                    .circleCrop()
                    .into(view)
        }
    }

    /**
     * Maps the app's scale type onto Glide's options and returns the same builder for chaining.
     * For example, TYPE_FIT_CENTER_INSIDE becomes centerInside().
     */
    private fun <T> RequestBuilder<T>.applyScale(type: ImageLoadScaleType): RequestBuilder<T> {
        return when (type) {
            ImageLoadScaleType.TYPE_CENTER_CROP -> centerCrop()
            ImageLoadScaleType.TYPE_FIT_CENTER -> fitCenter()
            ImageLoadScaleType.TYPE_FIT_CENTER_INSIDE -> centerInside()
            ImageLoadScaleType.TYPE_CIRCLE_CROP -> circleCrop()
            else -> {
                // Any other type adds no transformation, so into(ImageView) falls back to a choice
                // based on the view's own scaleType.
                this
            }
        }
    }

    /**
     * Same as the url overload, but loads a drawable resource id.
     */
    override fun displayImage(context: Context?, resId: Int, view: ImageView?, scaleType: ImageLoadScaleType) {
        invokeIfAlive(context) {
            if(view == null) return@invokeIfAlive

            GlideApp.with(it)
                    .load(resId)
                    .placeholder(R.drawable.bg_common_holder)
                    .error(R.drawable.bg_common_holder)
                    .fallback(R.drawable.bg_common_holder)
                    .applyScale(scaleType)
                    .into(view)
        }
    }

    /**
     * With no holders set, Glide puts no drawable in the view while loading or after a failure.
     */
    override fun displayImageNoHolder(context: Context?, url: String?, view: ImageView?, scaleType: ImageLoadScaleType) {
        invokeIfAlive(context) {
            if(view == null) return@invokeIfAlive

            GlideApp.with(it)
                    .load(url)
                    .applyScale(scaleType)
                    .into(view)
        }
    }

    /**
     * The caller's holder id serves as placeholder, error and fallback alike.
     */
    override fun displayImage(context: Context?, url: String?, view: ImageView?, holder: Int, scaleType: ImageLoadScaleType) {
        invokeIfAlive(context) {
            if(view == null) return@invokeIfAlive

            GlideApp.with(it)
                    .load(url)
                    .placeholder(holder)
                    .error(holder)
                    .fallback(holder)
                    .applyScale(scaleType)
                    .into(view)
        }
    }

    override fun displayImageWithCallback(context: Context?, url: String?, view: ImageView?, scaleType: ImageLoadScaleType, callback: (Boolean) -> Unit) {
        displayImageWithCallback(context, url, view, R.drawable.bg_common_holder, scaleType, callback)
    }

    /**
     * Downloads the url to a file first, then shows that file in the view and calls back true. On
     * failure it shows the error drawable and calls back false.
     */
    fun displayImageWithCallback(context: Context?, url: String?, view: ImageView?, holder: Int, scaleType: ImageLoadScaleType, callback: (Boolean) -> Unit) {
        invokeIfAlive(context) {
            if(view == null) return@invokeIfAlive

            GlideApp.with(it)
                    .asFile()
                    .load(url)
                    .placeholder(holder)
                    .error(holder)
                    .fallback(holder)
                    .applyScale(scaleType)
                    .into(object : CustomViewTarget<ImageView, File>(view) {

                        // The callback is reported only once per request
                        private var done = false

                        override fun onResourceReady(
                                resource: File,
                                transition: Transition<in File>?
                        ) {
                            if(done) return
                            done = true
                            // context is non-null here because invokeIfAlive returns early on
                            // null. This second request carries none of the holder or scale
                            // options; it starts after this callback, as Glide starts no load
                            // inside one.
                            view.post {
                                GlideApp.with(context!!)
                                        .load(resource)
                                        .into(view)
                            }
                            // This runs right away, before the posted display load finishes, so
                            // true means the file is ready, not that it is on screen.
                            callback(true)
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            if(done) return
                            done = true
                            // Glide passes the error or fallback drawable here, so a failed or
                            // null url shows holder.
                            view.setImageDrawable(errorDrawable)
                            callback(false)
                        }

                        // There is nothing to undo here, because the view's image comes from the
                        // second request, not from this File target.
                        override fun onResourceCleared(placeholder: Drawable?) {
                        }
                    })
        }
    }

    /**
     * Rounded corners come from GlideRoundTransform, which is added after applyScale.
     */
    override fun displayRoundImage(context: Context?, url: String?, view: ImageView?, radius: Float, scaleType: ImageLoadScaleType) {
        invokeIfAlive(context) {
            if(view == null) return@invokeIfAlive

            GlideApp.with(it)
                    .load(url)
                    .placeholder(R.drawable.bg_common_holder)
                    .error(R.drawable.bg_common_holder)
                    .fallback(R.drawable.bg_common_holder)
                    .applyScale(scaleType)
                    .transform(GlideRoundTransform(radius))
                    .into(view)
        }
    }

    /**
     * Plays a GIF resource. With loop false the listener caps it at one play; with loop true the
     * GIF keeps its own loop count.
     */
    override fun displayLocalGif(context: Context?, resId: Int, view: ImageView?, loop: Boolean) {
        invokeIfAlive(context) {
            if(view == null) return@invokeIfAlive

            GlideApp.with(it)
                    .asGif()
                    .load(resId)
                    .apply {
                        // Both branches call into inside apply, so the request starts here and the
                        // builder that apply returns is unused.
                        if (loop) {
                            into(view)
                        } else {
                            listener(LocalGifPlayOnceListener())
                                    .into(view)
                        }
                    }
        }
    }

    /**
     * Same as displayLocalGif, but loads the GIF from a file path string.
     */
    override fun displayGifFile(context: Context?, path: String, view: ImageView?, loop: Boolean) {
        invokeIfAlive(context) {
            if(view == null) return@invokeIfAlive

            GlideApp.with(it)
                    .asGif()
                    .load(path)
                    .apply {
                        if (loop) {
                            into(view)
                        } else {
                            listener(GifFilePlayOnceListener())
                                    .into(view)
                        }
                    }
        }
    }

    /**
     * Fetches the url as a file with no view and reports (true, file) or (false, null) once. A
     * null or destroyed context gets no callback at all.
     */
    override fun downloadImageFile(context: Context?, url: String?, callback: (Boolean, File?) -> Unit) {
        invokeIfAlive(context) {
            GlideApp.with(it)
                    .downloadOnly()
                    .load(url)
                    .into(object : Target<File> {

                        // Held so Glide can find and clear this target's request through
                        // getRequest.
                        private var currentRequest: Request? = null

                        // The callback is reported only once per request
                        private var done = false

                        override fun setRequest(request: Request?) {
                            currentRequest = request
                        }

                        override fun getRequest(): Request? {
                            return currentRequest
                        }

                        // Empty because getSize answers at once and keeps no callback to remove.
                        override fun removeCallback(cb: SizeReadyCallback) {
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {
                        }

                        override fun onLoadStarted(placeholder: Drawable?) {
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            if(done) return
                            done = true
                            callback(false, null)
                        }

                        override fun onResourceReady(
                                resource: File,
                                transition: Transition<in File>?
                        ) {
                            if(done) return
                            done = true
                            callback(true, resource)
                        }

                        override fun getSize(cb: SizeReadyCallback) {
                            // SIZE_ORIGINAL asks for the full-size source, so the download does
                            // not wait on any view measurement.
                            cb.onSizeReady(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        }

                        // The lifecycle hooks do nothing, since this target has no view or
                        // displayed resource to manage.
                        override fun onDestroy() {
                        }

                        override fun onStop() {
                        }

                        override fun onStart() {
                        }
                    })
        }
    }

    // Runs the block unless the context is missing or a destroyed activity
    private fun invokeIfAlive(context: Context?, block: (Context)->Unit) {
        // A null context ends the call with no load and no callback.
        context ?: return
        // Only a FragmentActivity is checked, so an application or other context always runs the
        // block.
        val activity = context as? FragmentActivity
        // Glide refuses to start a load for a destroyed activity, so such calls return early.
        if(activity != null && activity.isDestroyed)
            return
        block(context)
    }
}
