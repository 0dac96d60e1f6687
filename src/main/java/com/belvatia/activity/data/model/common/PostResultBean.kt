/*
 * Gson response model wrapping the single success flag returned after a post.
 */
package com.belvatia.activity.data.model.common

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class PostResultBean(val data: Result): BaseBean() {
    data class Result(@SerializedName("success") var succeed: Boolean)
}
