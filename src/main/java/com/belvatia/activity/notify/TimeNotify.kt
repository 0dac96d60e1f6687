/*
 * Event data class carrying a qid and a time, both Long.
 */
package com.belvatia.activity.notify

data class TimeNotify(var qid: Long, var time: Long)
