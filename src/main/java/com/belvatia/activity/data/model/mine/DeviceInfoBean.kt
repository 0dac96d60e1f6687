/*
 * Response model extending BaseBean whose nested Data carries one JSON flag, is_on, mapped to the
 * property on.
 */
package com.belvatia.activity.data.model.mine

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class DeviceInfoBean(val data: Data) : BaseBean() {

    data class Data(
            @SerializedName("is_on")
            var on: Boolean
    )
}
