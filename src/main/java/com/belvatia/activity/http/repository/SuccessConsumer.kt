/*
 * Adapts a no-argument callback into an RxJava consumer that ignores the emitted item.
 */
package com.belvatia.activity.http.repository

import com.belvatia.activity.data.model.BaseBean
import io.reactivex.functions.Consumer

internal class SuccessConsumer<T>(private val success: () -> Unit): Consumer<BaseBean> {
    override fun accept(it: BaseBean?) { success.invoke() }
}
