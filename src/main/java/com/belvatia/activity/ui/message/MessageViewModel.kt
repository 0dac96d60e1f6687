/*
 * Holds the state of a message screen: it loads pages of messages through MessageRepository, marks
 * all messages or a single one as read, and reports results through LiveData and direct calls on
 * the passed activity. getMessageList and loadMoreData share the page counter. unreadCount is
 * taken from the server on a list load and then adjusted locally by the read calls. Each request
 * runs in safeMainScope of the activity, and three of the four also attach a handler for a lost
 * connection.
 */
package com.belvatia.activity.ui.message

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.belvatia.activity.analytics2.SensorsTracker
import com.belvatia.activity.data.model.mine.MessageBean
import com.belvatia.activity.extensions.cancelWhenNetworkNotConnected
import com.belvatia.activity.http.repository.MessageRepository
import com.belvatia.activity.safeMainScope
import com.belvatia.activity.ui.base.BaseActivity
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONObject

class MessageViewModel : ViewModel() {

    // 消息列表
    private val messageListLiveData = MutableLiveData<List<MessageBean.Message>>()
    /**
     * True only when the server confirms marking all as read; false on an exception or a lost
     * connection.
     */
    val statusLiveData = MutableLiveData<Boolean>()
    /**
     * Carries the list position of a single message the server confirmed as read.
     */
    val positionLiveData = MutableLiveData<Int>()
    /**
     * Receives an empty list when a load-more page is empty or fails, otherwise the new page's
     * messages.
     */
    val loadMoreLiveData = MutableLiveData<List<MessageBean.Message>>()
    /**
     * Next page to request, starting at 1; with totalPageNum 3 it goes 1, 2, 3, 4 and then stays
     * at 4 because 4 > 3.
     */
    var page = 1
    var unreadCount = 0

    fun getMessageListLiveData(): MutableLiveData<List<MessageBean.Message>> {
        return messageListLiveData
    }

    /**
     * 设置所有消息已读
     *  statusLiveData 为 true 表示设置成功
     */
    fun postMessageStatus(view: BaseActivity) {
        safeMainScope(view).launch {
            view.showLoading()
            val repository = MessageRepository.instance
            // Passes a null id, while postSingleMessageStatus passes one message id.
            val resp = repository.postMessageHaveRead(null)
            if (resp.isSuccess()) {
                resp.value?.let {
                    // The status is posted either way, but unreadCount is reset only when it is
                    // true.
                    if (it.status) {
                        unreadCount = 0
                    }
                    statusLiveData.postValue(it.status)
                }
            }
            // Checked apart from isSuccess, so a success with a null value posts nothing.
            if (resp.exception != null) {
                statusLiveData.postValue(false)
            }
            view.hideLoading()
        }.cancelWhenNetworkNotConnected {
            statusLiveData.postValue(false)
        }
    }

    /**
     * 显示加载页面
     * 获取消息列表
     * 失败显示错误页面
     */
    fun getMessageList(view: BaseActivity) {
        // The block ends with list, which becomes the result of the Deferred that async returns.
        safeMainScope(view).async {
            view.showContentLoading()
            val repository = MessageRepository.instance
            val list = repository.getMessageList(page)

            if (list.isSuccess()) {
                list.value?.let {
                    view.showContent()
                    // One exposure event is sent per message, and the page advances only when the
                    // page has messages.
                    if (it.data.messageList.isNotEmpty()) {
                        it.data.messageList.forEach { m ->
                            val obj = JSONObject()
                            obj.put("message_id", m.messageScheduleId.toString())
                            SensorsTracker.track("a_event_message_notice_exposure", obj)
                        }
                        if (page <= it.data.totalPageNum) {
                            page += 1
                        }
                    }
                    // These run even for an empty page, so the local count is replaced by the
                    // server's total.
                    unreadCount = it.data.totalUnreadNum
                    messageListLiveData.postValue(it.data.messageList)
                }
            }
            if (list.exception != null) {
                view.showError()
            }
            list
        }.cancelWhenNetworkNotConnected {
            view.showNetworkUnavailable()
        }
    }

    fun loadMoreData(view: BaseActivity) {
        safeMainScope(view).launch {
            val repository = MessageRepository.instance
            val list = repository.getMessageList(page)
            if (list.isSuccess()) {
                list.value?.let {
                    if (it.data.messageList.isEmpty()) {
                        loadMoreLiveData.postValue(ArrayList())
                        // Example: an empty result at page 3 shows the toast, while an empty
                        // result at page 2 stays silent.
                        if (page > 2) {
                            view.toast("没有更多消息了")
                        }
                    } else {
                        loadMoreLiveData.postValue(it.data.messageList)
                        if (page <= it.data.totalPageNum) {
                            page += 1
                        }
                    }
                }
            }
            if (list.exception != null) {
                loadMoreLiveData.postValue(ArrayList())
                view.toast("加载失败，请稍后重试...")
            }
        }
    }

    fun postSingleMessageStatus(view: BaseActivity, id: String, position: Int) {
        safeMainScope(view).launch {
            val repository = MessageRepository.instance
            val status = repository.postMessageHaveRead(id)
            if (status.isSuccess()) {
                status.value?.let {
                    if (it.status) {
                        // Changes only when the server returns status true; a failure is silent,
                        // and the lost-connection handler below does nothing.
                        unreadCount--
                        positionLiveData.postValue(position)
                    }
                }
            }
        }.cancelWhenNetworkNotConnected {
        }
    }

}
