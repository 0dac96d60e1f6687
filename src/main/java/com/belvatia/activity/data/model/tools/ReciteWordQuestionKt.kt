/*
 * Question type codes 0 to 3, exposed to Java through ReciteWordQuestionKt.
 */
@file:JvmName("ReciteWordQuestionKt")

package com.belvatia.activity.data.model.tools

const val TYPE_VOICE: Int = 0x0

const val TYPE_CHINESE_TO_ENGLISH: Int = 0x1

const val TYPE_ENGLISH_TO_CHINESE: Int = 0x2

const val TYPE_SPELL: Int = 0x3
