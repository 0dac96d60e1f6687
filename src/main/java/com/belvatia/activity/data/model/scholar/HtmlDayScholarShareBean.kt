/*
 * Plain holder for a share: its type, title, description, optional icon link and the link to
 * share.
 */
package com.belvatia.activity.data.model.scholar

data class HtmlDayScholarShareBean(var type: Int,
                                   var title: String,
                                   var describe: String,
                                   var iconUrl: String?,
                                   var shareUrl: String)
