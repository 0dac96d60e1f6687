/*
 * Mutable pairing of an integer id with a name, with data-class equality.
 */
package com.belvatia.activity.data.model.course

data class KeyPointKnow(
    var id: Int,
    var name: String
)
