/*
 * Runs three message calls on secondaryApi, each wrapped in callApiSafely, so callers get a
 * Resource instead of the raw response. One shared instance is built lazily on first access.
 */
package com.belvatia.activity.http.repository

import com.belvatia.activity.api.MessageApi
import com.belvatia.activity.data.model.Resource
import com.belvatia.activity.data.model.common.LoginTokenBean
import com.belvatia.activity.data.model.mine.MessageBean
import com.belvatia.activity.data.model.mine.UnreadMessageInfo

class MessageRepository: BaseRepository<MessageApi>() {

    suspend fun getMessageList(pageNum:Int): Resource<MessageBean> {
        return callApiSafely {
               secondaryApi.getMessageList(pageNum = pageNum)
        }
    }

    /**
     * id may be null and is forwarded unchanged as messageId. The result is typed as
     * LoginTokenBean, not as a message type.
     */
    suspend fun postMessageHaveRead(id:String?):Resource<LoginTokenBean>{
        return callApiSafely {
            secondaryApi.postMessageHaveRead(messageId = id)
        }
    }

    suspend fun getUnReadMessage():Resource<UnreadMessageInfo>{
        return callApiSafely {
            secondaryApi.getUnreadMessageInfo()
        }
    }



    companion object {

        val instance: MessageRepository by lazy { MessageRepository() }
    }

}
