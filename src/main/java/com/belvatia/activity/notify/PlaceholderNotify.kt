/*
 * Declares a notify class with no stored state, only a computed description property.
 */
package com.belvatia.activity.notify

class PlaceholderNotify {

    val description: String
        get() = throw NullPointerException()

}
