/*
 * Builds key strings on each read by joining KeyParts fragments with literal prefixes or suffixes.
 * keyK and keyL also append values from AppKeys, and the remaining members return fixed literals.
 */
package com.belvatia.activity.utils

object KeyProvider {

    val keyA: String
        get() = KeyParts.partA + "KEY_A_SUFFIX"

    val keyB: String
        get() = KeyParts.partB + "KEY_B_SUFFIX"

    val keyC: String
        get() = ""

    val keyD: String
        get() = ""

    val keyE: String
        get() = ""

    val keyF: String
        get() = ""

    val keyJ: String
        get() = ""

    val keyH: String
        get() = KeyParts.partD + "KEY_H_SUFFIX"

    val keyI: String
        get() = KeyParts.partE + "KEY_I_SUFFIX"

    val keyG: String
        get() = "KEY_G_PREFIX" + KeyParts.partC

    /**
     * The order of the parts is fixed: fragment first, then the literal, then the AppKeys value.
     */
    val keyK: String
        get() = KeyParts.partG + "KEY_K_MIDDLE" + AppKeys.getAppKey()

    val keyL: String
        get() = KeyParts.partF + "KEY_L_MIDDLE" + AppKeys.getAppId()

    val shanyanKeyPrefix: String
        get() = "SHANYAN_KEY_PREFIX"

    fun getLelinkAppId(): String = "LELINK_APP_ID"

    fun getLelinkAppSecret(): String = "LELINK_APP_SECRET"

    fun getAlipayAppIdPrefix(): String = "ALIPAY_APP_ID_PREFIX"

    fun getAlipaySellerIdPrefix(): String = "ALIPAY_SELLER_ID_PREFIX"
}
