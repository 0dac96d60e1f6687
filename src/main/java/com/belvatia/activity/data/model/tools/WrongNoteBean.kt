/*
 * Response wrapper carrying a nullable list of wrong-note category summaries.
 */
package com.belvatia.activity.data.model.tools

import com.belvatia.activity.data.model.BaseBean

data class WrongNoteBean(
        var data: ArrayList<WrongNoteData>?
): BaseBean()
