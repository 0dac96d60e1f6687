/*
 * Glide listener for GIF requests that limits a loaded GifDrawable to a single play by setting its
 * loop count to 1 before Glide shows it.
 */
package com.belvatia.activity.image.glide

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class GifFilePlayOnceListener : RequestListener<GifDrawable> {

    override fun onResourceReady(resource: GifDrawable?, model: Any?, target: Target<GifDrawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        resource?.setLoopCount(1)
        // Returning false lets Glide still put the GIF into the target as usual.
        return false
    }

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<GifDrawable>?, isFirstResource: Boolean): Boolean {
        return false
    }
}
