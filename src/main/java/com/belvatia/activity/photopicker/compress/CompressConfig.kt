package com.belvatia.activity.photopicker.compress

import java.io.Serializable

/**
 * How a picked image is compressed: its longer side is scaled down to maxPixel and the JPEG
 * quality is lowered until the file is at most maxSize bytes.
 */
class CompressConfig private constructor(val maxSize: Int, val maxPixel: Int) : Serializable {

    class Builder {
        private var maxSize = DEFAULT_MAX_SIZE
        private var maxPixel = DEFAULT_MAX_PIXEL

        fun setMaxSize(maxSize: Int) = apply { this.maxSize = maxSize }

        fun setMaxPixel(maxPixel: Int) = apply { this.maxPixel = maxPixel }

        fun create() = CompressConfig(maxSize, maxPixel)
    }

    companion object {
        const val DEFAULT_MAX_SIZE = 100 * 1024
        const val DEFAULT_MAX_PIXEL = 1200

        fun ofDefaultConfig() = Builder().create()
    }
}
