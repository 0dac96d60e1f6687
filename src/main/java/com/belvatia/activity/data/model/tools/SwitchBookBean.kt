/*
 * Wraps the book list response; data may be null.
 */
package com.belvatia.activity.data.model.tools

import com.belvatia.activity.data.model.BaseBean

data class SwitchBookBean(
    /**
     * 书本列表
     */
    var data:List<SwitchBookData>?
) : BaseBean()
