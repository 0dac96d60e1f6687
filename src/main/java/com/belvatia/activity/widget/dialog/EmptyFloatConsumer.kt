/*
 * A shared no-op Float consumer that ignores every value a stream emits.
 */
package com.belvatia.activity.widget.dialog

import io.reactivex.functions.Consumer

internal class EmptyFloatConsumer : Consumer<Float>{

    override fun accept(t: Float) {

    }

    companion object {
        val instance: EmptyFloatConsumer = EmptyFloatConsumer()
    }
}
