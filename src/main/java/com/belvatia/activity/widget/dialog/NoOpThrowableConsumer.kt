/*
 * Discards every Throwable it receives, so a subscriber using it drops errors silently.
 */
package com.belvatia.activity.widget.dialog

import io.reactivex.functions.Consumer

internal object NoOpThrowableConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) = Unit
}
