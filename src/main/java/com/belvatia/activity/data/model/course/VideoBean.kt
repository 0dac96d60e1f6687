/*
 * Response whose data field may be null, holding one VideoData.
 */
package com.belvatia.activity.data.model.course

import com.belvatia.activity.data.model.BaseBean

data class VideoBean (var data: VideoData?) : BaseBean()
