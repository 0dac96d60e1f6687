/*
 * User actions the listening result screen forwards to its presenter.
 */
package com.belvatia.activity.ui.result.listen

import com.belvatia.activity.ui.base.Startable

interface ListenResultActions: Startable {
    fun retry()
    fun next()
}
