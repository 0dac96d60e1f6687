/*
 * Mutable pair of a unit id and its score.
 */
package com.belvatia.activity.notify

data class WordUnitNotifyBean(var unitId: Long, var score: Int)
