/*
 * Ignores every Float it receives, for subscribers that don't need emitted values.
 */
package com.belvatia.activity.widget.dialog

import io.reactivex.functions.Consumer

internal object NoOpFloatConsumer : Consumer<Float> {
    override fun accept(t: Float) = Unit
}
