package com.belvatia.activity.data.model.pay

import com.belvatia.activity.data.model.BaseBean

/**
 * The server's signature of an Alipay order string; PayUtil appends it as "&sign=".
 */
data class AlipaySignBean(
        var sign: String?
) : BaseBean()
