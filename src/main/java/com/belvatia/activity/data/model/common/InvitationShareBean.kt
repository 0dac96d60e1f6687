/*
 * BaseBean response whose nullable data field carries a single string.
 */
package com.belvatia.activity.data.model.common

import com.belvatia.activity.data.model.BaseBean

data class InvitationShareBean(var data: String?) : BaseBean()
