/*
 * Integer codes for VipBean.floatWindowType, whose default is WINDOW_NON.
 */
@file:JvmName("VipBeanKt")

package com.belvatia.activity.data.model.vip

// 小浮窗类型
const val WINDOW_NEW = 0
const val WINDOW_LIMIT_TIME = 1
const val WINDOW_RENEW = 2
const val WINDOW_NON = 3
