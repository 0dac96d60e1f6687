/*
 * Integer codes naming the question kinds, such as choice, judge and link-line.
 */
@file:JvmName("QuestionDataKt")

package com.belvatia.activity.data.model.course

const val CHOICE = 0

const val JUDGE = 1

const val BIG = 2

const val COMPLETION = 3

const val LINK_LINE = 5

const val CLICK_SET = 6
