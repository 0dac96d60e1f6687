/*
 * Response that adds one img string to BaseBean's fields.
 */
package com.belvatia.activity.data.model.course

import com.belvatia.activity.data.model.BaseBean

data class UploadCalligraphyBean(var img: String) : BaseBean()
