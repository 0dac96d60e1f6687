/*
 * Pairs an optional name with an optional file; either may be null.
 */
package com.belvatia.activity.data.model.common

import java.io.File

data class ImageWrap(
    var name: String?,
    var file: File?
)
