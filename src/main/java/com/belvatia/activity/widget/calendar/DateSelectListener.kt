/*
 * Callback that receives the Joda DateTime of a chosen date.
 */
package com.belvatia.activity.widget.calendar

import org.joda.time.DateTime

interface DateSelectListener {
    fun onDateSelected(date: DateTime)
}
