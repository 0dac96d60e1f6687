/*
 * Immutable value carrying a notification's type, success flag, status code and optional message.
 */
package com.belvatia.activity.pay

data class PayNotifyBean(
    val type: String,
    val result: Boolean,
    val statusCode: String,
    val msg: String?
)
