/*
 * User actions the speaking result screen forwards to its presenter.
 */
package com.belvatia.activity.ui.result.speak

import com.belvatia.activity.ui.base.Startable

interface SpeakResultActions: Startable {
    fun retry()
    fun next()
}
