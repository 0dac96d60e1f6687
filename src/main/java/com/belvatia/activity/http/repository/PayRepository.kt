/*
 * Starts Alipay and WeChat payments as RxJava chains on api. Each request goes through
 * applyUISchedulers and then filterResponse. It is then subscribed with a private consumer that
 * passes the result to the caller's success lambda, while any error goes to handleError with the
 * caller's error lambda. Both methods return Unit, so results reach callers only through these
 * callbacks.
 */
package com.belvatia.activity.http.repository

import com.belvatia.activity.applyUISchedulers
import com.belvatia.activity.data.model.pay.AlipaySignBean
import com.belvatia.activity.data.model.pay.WechatPayBean
import com.belvatia.activity.filterResponse
import com.belvatia.activity.http.exception.ApiException
import com.belvatia.activity.pay.PayApi
import io.reactivex.functions.Consumer

class PayRepository : BaseRepository<PayApi>() {

    fun payWithAlipay(
        orderInfo: String,
        success: (AlipaySignBean) -> Unit,
        error: (e: ApiException) -> Unit
    ) {
        api.signAlipayOrder(orderInfo = orderInfo).applyUISchedulers()
            .filterResponse()
            .subscribe(AlipaySignConsumer(success), Consumer {
                handleError(error, it)
            })
    }

    fun payWithWechat(
        totalFee: String,
        body: String,
        outTradeNo: String,
        success: (WechatPayBean.Data) -> Unit,
        error: (e: ApiException) -> Unit
    ) {
        api.unifiedOrder(totalFee = totalFee, body = body, outTradeNo = outTradeNo,
            spbillCreateIp = "203.0.113.10")
            .applyUISchedulers()
            .filterResponse()
            .subscribe(WechatPayConsumer(success), Consumer { handleError(error, it) })
    }

    private class AlipaySignConsumer(
        private val success: (AlipaySignBean) -> Unit
    ) : Consumer<AlipaySignBean> {
        override fun accept(response: AlipaySignBean) {
            success(response)
        }
    }

    /**
     * Unwraps the data field, so success gets WechatPayBean.Data instead of the whole response.
     * The Alipay consumer, by contrast, passes its bean on as is.
     */
    private class WechatPayConsumer(
        private val success: (WechatPayBean.Data) -> Unit
    ) : Consumer<WechatPayBean> {
        override fun accept(response: WechatPayBean) {
            success(response.data)
        }
    }

    companion object {
        val instance: PayRepository by lazy { PayRepository() }
    }
}
