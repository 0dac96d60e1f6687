/*
 * Gson model for a sign-in status response; data.haveSign is read from the have_sign JSON field.
 */
package com.belvatia.activity.data.model.scholar

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

/**
 * @Description:是否可以签到，第一次签到
 */
data class UserAlreadySignReceiveBean (val data:Data): BaseBean(){
    data class Data (
            @SerializedName("have_sign")
            val haveSign: Boolean
    )
}
