/*
 * Wraps a nullable list of ReciteWord items alongside the base response fields.
 */
package com.belvatia.activity.data.model.tools

import com.belvatia.activity.data.model.BaseBean

data class WordClassBean(
    var data: List<ReciteWord>?
) : BaseBean()
