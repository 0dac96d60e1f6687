/*
 * Handles a successful usage-time upload. It stores today's and total times for signed-in users,
 * deletes the uploaded rows, posts a sticky scholarship notice and then calls after.
 */
package com.belvatia.activity.http.repository

import com.belvatia.activity.AppLike
import com.belvatia.activity.data.db.DaoManager
import com.belvatia.activity.data.model.entity.LearnTaskTime
import com.belvatia.activity.data.model.tools.UploadLearnTimeBean
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.notify.HasLearnTimeScholarNotify
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus

internal class UploadCallback(private val list: List<LearnTaskTime>?, private val after: () -> Unit) : Consumer<UploadLearnTimeBean> {
    override fun accept(t: UploadLearnTimeBean) {
        if (!AppLike.instance.isVisitor) {
            t.data?.let {
                AppKvStore.setHomeLearnViewTodayTime(it.today)
                AppKvStore.setHomeLearnViewTotalTime(it.total)
            }
        }
        //删除数据库表记录
        DaoManager.instance.getSession()?.learnTaskTimeDao?.deleteInTx(list)
        t.let {
            val todayTime = it.data?.today
            todayTime?.let { t ->
                // 上传成功，如果今日时间满600且没有领过，发送消息
                val hasLearnTimeScholar = if (it.data?.receivedScholar == true) false else {
                    t >= 600
                }
                EventBus.getDefault().postSticky(HasLearnTimeScholarNotify(hasLearnTimeScholar, todayTime, it.data?.total ?: 0))
            }
        }
        after()
    }
}
