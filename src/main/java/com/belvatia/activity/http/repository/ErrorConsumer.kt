/*
 * Adapts a no-argument callback into an Rx error handler, ignoring the Throwable.
 */
package com.belvatia.activity.http.repository

import io.reactivex.functions.Consumer

class ErrorConsumer(private val error: () -> Unit) : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        error()
    }
}
