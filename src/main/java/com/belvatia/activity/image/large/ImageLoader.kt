/*
 * Declares cancellation by integer key and an empty callbacks interface.
 */
package com.belvatia.activity.image.large

interface ImageLoader {

    fun cancel(key: Int)

    interface LoadCallbacks
}
