/*
 * Response model whose nullable data carries TaskCoinData; expect null when it is omitted.
 */
package com.belvatia.activity.data.model.common

import com.belvatia.activity.data.model.BaseBean

data class TaskCoinBean(var data: TaskCoinData?) : BaseBean()
