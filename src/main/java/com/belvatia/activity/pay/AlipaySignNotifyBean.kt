/*
 * Immutable value holding a notification's type, success flag, status code and optional message.
 */
package com.belvatia.activity.pay

data class AlipaySignNotifyBean(
    val type: String,
    val result: Boolean,
    val statusCode: String,
    val msg: String?
) {
    override fun toString(): String =
        "AlipaySIgnNotifyBean(type=$type, result=$result, statusCode=$statusCode, msg=$msg)"
}
