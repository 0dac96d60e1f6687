/*
 * An empty error consumer, so failed subscriptions end silently.
 */
package com.belvatia.activity.http.repository

import io.reactivex.functions.Consumer

/**
 * 知道出错了但不处理
 */
internal object ErrorIgnorer : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
    }
}
