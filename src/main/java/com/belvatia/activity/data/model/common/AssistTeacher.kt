/*
 * Mutable data holder pairing a numeric id with a name.
 */
package com.belvatia.activity.data.model.common

data class AssistTeacher(var id: Int, var name: String)
