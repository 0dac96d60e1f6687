/*
 * Starts payments through the Alipay SDK, the WeChat SDK, a WeChat business webview or an Alipay
 * deep link. The String overload of pay takes order data already prepared elsewhere. The
 * JSONObject overload takes raw order fields, builds the Alipay order string or the WeChat fee in
 * cents, and asks PayRepository for a signature or prepay data. Alipay results come back from a
 * worker thread through PayHandler and are posted as PayNotifyBean on EventBus, as are failures
 * found here. payType must be set before any asynchronous error callback runs, because those
 * callbacks read it.
 */
package com.belvatia.activity.pay

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import com.alipay.sdk.app.PayTask
import com.belvatia.activity.AppLike
import com.belvatia.activity.http.repository.PayRepository
import com.belvatia.activity.showToast
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.utils.AppInfoUtils
import com.belvatia.activity.utils.KeyProvider
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.analytics.MobclickAgent
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.LinkedHashMap
import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime
import org.json.JSONException
import org.json.JSONObject

class PayUtil(private val context: Context) {

    /**
     * Appended to KeyProvider prefixes in buildOrderParams to form the seller_id and app_id
     * values.
     */
    private val sellerSuffix = "com"
    private val appIdSuffix = "17"
    /**
     * Handler() binds to the Looper of the thread that constructs PayUtil, so an instance must be
     * created on a Looper thread such as the main thread. Alipay results are handled on that
     * thread.
     */
    private val handler = PayHandler()

    private var wxApi: IWXAPI? = null
    /**
     * Recorded by both pay overloads and read with !! in the PayRepository error callbacks.
     */
    private var payType: String? = null
    private var orderId: String? = null
    /**
     * These order fields are written only by the JSONObject overload and are never cleared between
     * calls on the same instance.
     */
    private var totalAmount: String? = null
    private var itemDetail: String? = null
    private var itemTitle: String? = null
    private var totalFee: String? = null
    private var body: String? = null
    private var outTradeNo: String? = null

    companion object {
        /**
         * The Message.what value that PayHandler uses to recognise an Alipay result.
         */
        private const val SDK_PAY_FLAG = 1
        private const val PAY_TYPE_ALIPAY = "alipay"
        private const val PAY_TYPE_WECHAT = "wechat"
    }

    /**
     * Dispatches on payType for order data that is already prepared. Null or empty payInfo posts a
     * failure with code "-1" and returns before payType is recorded.
     */
    fun pay(payInfo: String?, payType: String) {
        if (payInfo.isNullOrEmpty()) {
            postEvent(payType, "-1", "订单有误")
            return
        }
        this.payType = payType
        when (payType) {
            "alipay" -> {
                // payV2 blocks until the Alipay flow ends, so it runs on a new thread and sends
                // its result map back to handler. The cast to Activity throws if context is not an
                // Activity.
                Thread {
                    val result = PayTask((context as Activity)).payV2(payInfo, true)
                    val msg = Message().apply {
                        what = SDK_PAY_FLAG
                        obj = result
                    }
                    handler.sendMessage(msg)
                }.start()
            }
            "wechat" -> {
                // wxApi is recreated on every call, with an app id built from KeyProvider.keyL and
                // AppLike's suffix.
                wxApi = WXAPIFactory.createWXAPI(context, KeyProvider.keyL + AppLike.instance.weixinIdSuffix, false)
                if (!wxApi!!.isWXAppInstalled) {
                    showToast(context, "请先安装微信！")
                } else {
                    // getString throws JSONException for any missing key, and nothing here catches
                    // it, so it reaches the caller.
                    val response = JSONObject(payInfo)
                    val req = PayReq().apply {
                        appId = response.getString("appid")
                        partnerId = response.getString("partnerid")
                        prepayId = response.getString("prepayid")
                        nonceStr = response.getString("noncestr")
                        timeStamp = response.getString("timestamp")
                        packageValue = response.getString("package")
                        sign = response.getString("sign")
                    }
                    // No PayNotifyBean is posted for this path from this class; the WeChat outcome
                    // does not pass through PayHandler.
                    wxApi!!.sendReq(req)
                }
            }
            "wechat_h5" -> {
                wxApi = WXAPIFactory.createWXAPI(context, KeyProvider.keyL + AppLike.instance.weixinIdSuffix, false)
                if (!wxApi!!.isWXAppInstalled) {
                    showToast(context, "请先安装微信！")
                } else {
                    val response = JSONObject(payInfo)
                    val req = WXOpenBusinessWebview.Req().apply {
                        businessType = 12
                        // optString gives an empty string for a missing key, so this branch does
                        // not throw on absent data.
                        queryInfo = hashMapOf("pre_entrustweb_id" to response.optString("pre_entrustweb_id"))
                    }
                    wxApi!!.sendReq(req)
                }
            }
            "alipay_free_sign" -> {
                if (AppInfoUtils.isPackageInstalled(context, "com.eg.android.AlipayGphone")) {
                    // payInfo is URL-encoded so it can travel as the sign_params query value of
                    // the deep link.
                    val signParams = "alipays://platformapi/startapp?appId=60000157&appClearTop=false&startMultApp=YES&sign_params=" + URLEncoder.encode(payInfo, "UTF-8")
                    (context as? BaseActivity)?.also {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(signParams)).apply {
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        }
                        it.startActivity(intent)
                    }
                } else {
                    (context as? BaseActivity)?.toast("请先安装支付宝")
                }
            }
            else -> {
                // An unknown type only shows a toast; no PayNotifyBean is posted.
                showToast(AppLike.instance, "未知支付方式")
            }
        }
    }

    private fun postEvent(payWay: String, errCode: String?, errMsg: String?) {
        // Always reports failure; a null errCode becomes an empty string.
        EventBus.getDefault().post(PayNotifyBean(payWay, false, errCode ?: "", errMsg))
    }

    /**
     * Handles only "alipay" and "wechat". Any other type records payType, then does nothing and
     * posts no event.
     */
    fun pay(payData: JSONObject?, payType: String) {
        if (payData == null) {
            postEvent(payType, "-1", "订单有误")
            return
        }
        this.payType = payType
        if (TextUtils.equals(PAY_TYPE_ALIPAY, payType)) {
            // A missing key stops assignment at that field. The emptiness check below then posts a
            // failure unless an earlier call left a value.
            try {
                orderId = payData.getString("order_id")
                totalAmount = payData.getString("total_amount")
                itemDetail = payData.getString("item_detail")
                itemTitle = payData.getString("item_title")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(totalAmount) || TextUtils.isEmpty(itemDetail) || TextUtils.isEmpty(itemTitle)) {
                postEvent(payType, "-1", "订单有误")
            } else {
                // TextUtils.isEmpty is true for null, so these !! only run on non-empty values.
                requestAlipayOrder(itemTitle!!, itemDetail!!, totalAmount!!, orderId!!)
            }
        } else if (TextUtils.equals(PAY_TYPE_WECHAT, payType)) {
            try {
                totalFee = payData.getString("total_fee")
                body = payData.getString("body")
                outTradeNo = payData.getString("out_trade_no")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            if (totalFee.isNullOrEmpty() || body.isNullOrEmpty() || outTradeNo.isNullOrEmpty()) {
                postEvent(payType, "-1", "订单有误")
            } else {
                requestWechatOrder(totalFee!!, body!!, outTradeNo!!)
            }
        }
    }

    /**
     * 请求微信订单
     */
    private fun requestWechatOrder(totalFee: String, body: String, outTradeNo: String) {
        wxApi = WXAPIFactory.createWXAPI(context, KeyProvider.keyL + AppLike.instance.weixinIdSuffix, false)
        if (!wxApi!!.isWXAppInstalled) {
            // When WeChat is missing, only a toast is shown and no failure event is posted.
            showToast(context, "请先安装微信！")
            return
        }

        // 将金额（元）转换为分
        val wechatFee = if (totalFee.contains(".")) {
            // decimal is the text after the first dot. It decides how many zeros are needed to
            // reach cents.
            val decimal = totalFee.substring(totalFee.indexOf(".") + 1, totalFee.length)
            // One decimal digit: "12.5" becomes "12.50", the dot is dropped, and the result is
            // 1250. With no dot, "12" + "00" gives 1200.
            if (decimal.length == 1) {
                (totalFee + "0").substring(0, (totalFee + "0").indexOf(".")).plus((totalFee + "0").substring((totalFee + "0").indexOf(".") + 1)).toInt()
            } else if (totalFee.substring(totalFee.indexOf(".") + 1, totalFee.length).length == 2) {
                // Two decimal digits: "12.34" becomes "12" + "34", which is 1234. Text that is not
                // digits, or that exceeds Int range, throws NumberFormatException from toInt.
                totalFee.substring(0, totalFee.indexOf(".")).plus(totalFee.substring(totalFee.indexOf(".") + 1)).toInt()
            } else {
                ((totalFee).substring(0, (totalFee).length - 1) + "00").toInt()
            }
        } else {
            (totalFee + "00").toInt()
        }

        // The fee is sent in cents as a string. On success the server's prepay fields fill a
        // PayReq for WeChat, and on error a failure is posted for the recorded payType.
        PayRepository.instance.payWithWechat(wechatFee.toString(), body, outTradeNo, success = {
            val req = PayReq().apply {
                appId = it.appid
                partnerId = it.partnerid
                prepayId = it.prepayid
                nonceStr = it.noncestr
                timeStamp = it.timestamp
                packageValue = it.wxPackage
                sign = it.sign
            }
            wxApi!!.sendReq(req)
        }, error = {
            postEvent(payType!!, "-1", "支付失败")
        })
    }

    /**
     * 请求支付宝订单
     */
    private fun requestAlipayOrder(subject: String, body: String, totalAmount: String, outTradeNo: String) {
        // Built once, including its timestamp, because the same string is sent to PayRepository
        // and then passed to payV2 with the returned sign appended.
        val orderParam = buildOrderParams(subject, body, outTradeNo, totalAmount)
        PayRepository.instance.payWithAlipay(orderParam, success = { data ->

            MobclickAgent.onEvent(context, "P_E_PayJump")

            Thread {
                // Runs off the calling thread for the same blocking reason as the String overload.
                // The Activity cast applies here too.
                val alipay = PayTask(context as Activity)
                val result = alipay.payV2(orderParam + "&sign=" + data.sign, true)
                val msg = Message().apply {
                    what = SDK_PAY_FLAG
                    obj = result
                }
                handler.sendMessage(msg)
            }.start()
        }, error = {
            postEvent(payType!!, "-1", "支付失败")
        })
    }

    /**
     * 构造支付订单参数信息
     *
     * @return 支付订单参数信息
     */
    private fun buildOrderParams(subject: String, body: String, outTradeNo: String, totalAmount: String): String {
        // LinkedHashMap keeps insertion order, so the joined string lists keys exactly as put:
        // app_id, biz_content, charset, method, notify_url, sign_type, timestamp, version.
        val keyValues = LinkedHashMap<String, String>()
        keyValues.put("app_id", KeyProvider.getAlipayAppIdPrefix() + appIdSuffix)
        val bizContent = JSONObject().apply {
            put("timeout_express", "30m")
            put("seller_id", KeyProvider.getAlipaySellerIdPrefix() + sellerSuffix)
            put("product_code", "QUICK_MSECURITY_PAY")
            put("total_amount", totalAmount)
            put("subject", subject)
            put("body", body)
            put("out_trade_no", outTradeNo)
        }
        keyValues.put("biz_content", bizContent.toString())
        keyValues.put("charset", "utf-8")
        keyValues.put("method", "alipay.trade.app.pay")
        keyValues.put("notify_url", "https://app.example/pay/notify_rsa2.html")
        keyValues.put("sign_type", "RSA2")
        // Current local time from Joda in year-month-day hour:minute:second form.
        val tmpTime = DateTime.now().toString("yyyy-MM-dd HH:mm:ss")
        keyValues.put("timestamp", tmpTime)
        keyValues.put("version", "1.0")
        return joinParams(keyValues)
    }

    /**
     * 拼装键值对参数
     */
    private fun joinParams(params: LinkedHashMap<String, String>): String {
        val sb = StringBuilder()
        // Values are appended unencoded, so the biz_content JSON appears raw in the joined string.
        val isEncode = false
        params.forEach {
            sb.append(formatParam(it.key, it.value, isEncode))
            sb.append("&")
        }
        // Drops the trailing "&": {a=1, b=2} gives "a=1&b=2&" and becomes "a=1&b=2".
        return sb.substring(0, sb.length - 1)
    }

    /**
     * 拼接单个键值对，根据 isEncoding 决定是否对值进行 URL 编码
     */
    private fun formatParam(key: String, value: String, isEncoding: Boolean): String {
        val sb = StringBuilder()
        sb.append(key).append("=")
        // When encoding is requested and UTF-8 encoding throws, the raw value is appended instead.
        if (isEncoding) {
            try {
                sb.append(URLEncoder.encode(value, "UTF-8"))
            } catch (e: UnsupportedEncodingException) {
                sb.append(value)
            }
        } else {
            sb.append(value)
        }
        return sb.toString()
    }

    /**
     * A nested class, not inner, so it holds no PayUtil reference and reports only through
     * EventBus.
     */
    private class PayHandler : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    @Suppress("UNCHECKED_CAST")
                    val payResult = msg.obj as Map<String, String>
                    val statusCode = AlipayResultParser(payResult).getStatusCode()
                    // Only status "9000" counts as success. The status code is forwarded either
                    // way, with a null message.
                    val isSuccess = TextUtils.equals(statusCode, "9000")

                    EventBus.getDefault().post(PayNotifyBean(PAY_TYPE_ALIPAY, isSuccess, statusCode, null))
                }
            }
        }
    }
}
