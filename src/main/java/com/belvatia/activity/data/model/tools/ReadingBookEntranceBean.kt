/*
 * Wraps the reading-book entrance data: an online flag and a poster image URL.
 */
package com.belvatia.activity.data.model.tools

import com.belvatia.activity.data.model.BaseBean

data class ReadingBookEntranceBean(var data: Data) : BaseBean() {

    data class Data(
        var online: Boolean, //是否在线
        var image: String //海报图片URL
    )
}
