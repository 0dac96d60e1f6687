package com.belvatia.activity.image.base

/**
 * How ImageLoader fits a picture into its view. TYPE_FIT_XY leaves the view's own scaleType in
 * charge, so the loader adds no transformation for it.
 */
enum class ImageLoadScaleType {
    TYPE_CENTER_CROP,
    TYPE_FIT_CENTER,
    TYPE_FIT_CENTER_INSIDE,
    TYPE_CIRCLE_CROP,
    TYPE_FIT_XY
}
