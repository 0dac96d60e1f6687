/*
 * Error handler that swallows every Throwable, so failures are silently ignored.
 */
package com.belvatia.activity.http.repository

import io.reactivex.functions.Consumer

object EmptyErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {}
}
