/*
 * Error handler for the user launch log request that ignores the failure.
 */
package com.belvatia.activity.http.repository

import io.reactivex.functions.Consumer

object PostUserLaunchErrorConsumer: Consumer<Throwable> {
    override fun accept(t: Throwable?) {
    }
}
