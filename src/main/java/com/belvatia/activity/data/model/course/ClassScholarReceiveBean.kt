/*
 * Gson model for finishing a class, with has_finished_class mapped to Data.received; data is
 * nullable when absent.
 */
package com.belvatia.activity.data.model.course

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

/**
 * 课程做完领取学豆
 */
data class ClassScholarReceiveBean(
        var data: Data?
) : BaseBean() {

        data class Data(
                @SerializedName("has_finished_class")
                var received: Boolean
        )
}
