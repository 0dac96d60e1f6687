/*
 * Forwards every ImageLoader call to a wrapped loader through Kotlin class delegation.
 */
package com.belvatia.activity.image

import com.belvatia.activity.image.base.ImageLoader
import com.belvatia.activity.image.glide.XXBGlideImageLoader

/**
 * Image Loader
 */
class XXBImageLoader(private val loader: ImageLoader) : ImageLoader by loader {

    companion object {
        /**
         * Created on first access, then reused.
         */
        val instance by lazy { XXBImageLoader(XXBGlideImageLoader()) }
    }
}
