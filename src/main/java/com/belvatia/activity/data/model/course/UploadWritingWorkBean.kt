/*
 * Response whose work_id JSON field is mapped by Gson to workId.
 */
package com.belvatia.activity.data.model.course

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class UploadWritingWorkBean(@SerializedName("work_id")var workId: Int) : BaseBean()
