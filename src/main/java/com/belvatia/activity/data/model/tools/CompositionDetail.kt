/*
 * Adds a single Composition, held under data, to the fields of BaseBean.
 */
package com.belvatia.activity.data.model.tools

import com.belvatia.activity.data.model.BaseBean

data class CompositionDetail(var data: Composition) : BaseBean()
