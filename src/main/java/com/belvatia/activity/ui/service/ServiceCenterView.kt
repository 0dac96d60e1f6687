package com.belvatia.activity.ui.service

import com.belvatia.activity.data.model.common.LoginData
import com.belvatia.activity.data.model.mine.ServiceQuestionData

/**
 * What the service centre presenter shows: the common questions, the chat's unread count, and the
 * user data the chat is opened with.
 */
interface ServiceCenterView {
    fun showServiceQuestions(questions: MutableList<ServiceQuestionData>)

    fun showUnreadCount(count: Int)

    fun showLoginData(data: LoginData)
}
