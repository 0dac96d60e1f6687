package com.belvatia.activity.data.model.mine

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class UnreadMessageInfo(
        var data: Data
) : BaseBean() {

    data class Data(
            @SerializedName("total_unread_num")
            var totalUnreadNum: Int
    )
}
