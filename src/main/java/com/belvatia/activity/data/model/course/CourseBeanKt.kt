/*
 * Declares the package-level Int codes 0, 1 and 2, which can be used without a class qualifier.
 */
package com.belvatia.activity.data.model.course

const val NOT_OPEN = 0
const val OPENING = 1
const val FINISHED = 2
