@file:JvmName("WrongNoteBeanKt")

package com.belvatia.activity.data.model.tools

/**
 * Values of the question_type field in WrongListData and WrongNoteData.
 */
const val WRONG_DICTATION = 1// 听写汉字

const val WRONG_WORD = 3// 单词

const val WRONG_LISTEN = 4// 听力

const val WRONG_CHINESE = 31// 语文
const val WRONG_MATH = 32// 数学
const val WRONG_ENGLISH = 33// 英语
