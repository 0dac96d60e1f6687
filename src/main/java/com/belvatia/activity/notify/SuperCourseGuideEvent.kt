/*
 * Event holding a single integer type; its companion object declares no members.
 */
package com.belvatia.activity.notify

data class SuperCourseGuideEvent(var type: Int) {

    companion object

}
