/*
 * Retrofit declarations for two form-encoded POST calls, each emitting its parsed response through
 * an RxJava Observable.
 */
package com.belvatia.activity.pay

import com.belvatia.activity.data.model.pay.AlipaySignBean
import com.belvatia.activity.data.model.pay.WechatPayBean

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface PayApi {

    /**
     * Sends fee, body, trade number and client IP to create a WeChat order.
     */
    @FormUrlEncoded
    @POST("pay/unifiedorder")
    fun unifiedOrder(
        @Field("total_fee") totalFee: String,
        @Field("body") body: String,
        @Field("out_trade_no") outTradeNo: String,
        @Field("spbill_create_ip") spbillCreateIp: String
    ): Observable<WechatPayBean>

    /**
     * Posts one order_info string to obtain an Alipay signing response.
     */
    @FormUrlEncoded
    @POST("pay/sign_rsa2.json")
    fun signAlipayOrder(
        @Field("order_info") orderInfo: String
    ): Observable<AlipaySignBean>
}
