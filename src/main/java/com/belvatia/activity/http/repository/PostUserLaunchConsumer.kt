/*
 * Success handler for the user launch log request; it accepts the response without inspecting it.
 */
package com.belvatia.activity.http.repository

import com.belvatia.activity.data.model.BaseBean
import io.reactivex.functions.Consumer
import retrofit2.adapter.rxjava2.Result

object PostUserLaunchConsumer: Consumer<Result<BaseBean>> {
    override fun accept(t: Result<BaseBean>?) {

    }
}
