/*
 * Startable presenter contract that also exposes the page type read on start.
 */
package com.belvatia.activity.ui.result.knowledge

import com.belvatia.activity.ui.base.Startable

interface KnowledgeResultState : Startable {

    val pageType: Int
}
