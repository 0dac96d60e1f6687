/*
 * After a successful app launch record, asks UserRepository to refresh the VIP state; the response
 * body is ignored.
 */
package com.belvatia.activity.http.repository

import com.belvatia.activity.data.model.BaseBean
import io.reactivex.functions.Consumer
import retrofit2.adapter.rxjava2.Result

object UserRefreshConsumer : Consumer<Result<BaseBean>> {
    override fun accept(t: Result<BaseBean>) {
        UserRepository.instance.refreshVip()
    }
}
