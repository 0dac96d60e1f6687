/*
 * Holds the aspect ratio and output size a crop asks for, built through Builder and Serializable
 * so PhotoPickerImpl can keep it in the screen's saved state.
 */
package com.belvatia.activity.photopicker.model

import java.io.Serializable

/**
 * Crop settings: the aspect ratio and the size of the cropped image, in pixels.
 */
class CropOptions private constructor(
    val aspectX: Int,
    val aspectY: Int,
    val outputX: Int,
    val outputY: Int
) : Serializable {

    /**
     * Every value starts at 0 and reaches the crop intent unchanged when its setter is never
     * called.
     */
    class Builder {
        private var aspectX = 0
        private var aspectY = 0
        private var outputX = 0
        private var outputY = 0

        fun setAspectX(aspectX: Int) = apply { this.aspectX = aspectX }

        fun setAspectY(aspectY: Int) = apply { this.aspectY = aspectY }

        fun setOutputX(outputX: Int) = apply { this.outputX = outputX }

        fun setOutputY(outputY: Int) = apply { this.outputY = outputY }

        fun create() = CropOptions(aspectX, aspectY, outputX, outputY)
    }
}
