package com.belvatia.activity.photopicker.model

/**
 * A picked image: the file it was saved or read to, and the compressed copy when compression was
 * on.
 */
class TImage(val originalPath: String?) {
    var compressPath: String? = null
    var compressed = false
}

class TResult(val image: TImage?)
