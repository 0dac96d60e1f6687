/*
 * Response model where data is the short link string itself.
 */
package com.belvatia.activity.data.model.common

import com.belvatia.activity.data.model.BaseBean

data class ShortLinkBean(var data:String ):BaseBean()
