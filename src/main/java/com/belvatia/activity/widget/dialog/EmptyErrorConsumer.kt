/*
 * A shared no-op Throwable consumer that swallows stream errors for subscribers that don't handle
 * them.
 */
package com.belvatia.activity.widget.dialog

import io.reactivex.functions.Consumer

internal class EmptyErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {

    }

    companion object {
        val instance: EmptyErrorConsumer = EmptyErrorConsumer()
    }
}
