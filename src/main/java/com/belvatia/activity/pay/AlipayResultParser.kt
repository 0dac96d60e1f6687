package com.belvatia.activity.pay

/**
 * Reads the result map that Alipay's PayTask.payV2 returns; its "resultStatus" is the status code
 * (9000 is a payment made).
 */
class AlipayResultParser(private val result: Map<String, String>) {

    fun getStatusCode(): String = result["resultStatus"] ?: ""
}
