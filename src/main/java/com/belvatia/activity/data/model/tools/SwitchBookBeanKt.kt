@file:JvmName("SwitchBookBeanKt")

package com.belvatia.activity.data.model.tools

/**
 * subject 1:语文 2:数学 3:英语
 */
const val CHINESE = 1
/**
 * These codes are the values carried by SwitchBookData.subject.
 */
const val MATH = 2
const val ENGLISH = 3
