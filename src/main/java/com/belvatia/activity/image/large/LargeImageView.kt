/*
 * Frame layout that owns a Glide-backed loader and a list of files. When it leaves the window, it
 * cancels its load and deletes those files.
 */
package com.belvatia.activity.image.large

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import java.io.File

class LargeImageView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet
) : FrameLayout(context, attrs), ImageLoader.LoadCallbacks {

    private val imageLoader: ImageLoader = GlideImageLoader(context)
    private val cachedFiles = ArrayList<File>()

    init {
        val callbacks: ImageLoader.LoadCallbacks = ThreadedCallbacks.create(ImageLoader.LoadCallbacks::class.java, this)
        LargeImagePlaceholder()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The cancel key is this view's hashCode, so only a load registered under that same key is
        // cancelled here.
        imageLoader.cancel(hashCode())
        cachedFiles.forEach {
            it.delete()
        }
        // Emptying the list stops a later detach from deleting the same files again.
        cachedFiles.clear()
    }
}
