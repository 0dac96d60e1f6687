/*
 * The service centre screen's presenter calls, paired with start from Startable.
 */
package com.belvatia.activity.ui.service

import com.belvatia.activity.ui.base.Startable

interface ServiceCenterPresenterInterface : Startable {
    fun stop()

    fun loadServiceQuestions()

    fun loadLoginData()
}
