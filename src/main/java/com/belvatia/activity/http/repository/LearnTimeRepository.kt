/*
 * Uploads the stored learning-time records. A greenDAO async session loads every LearnTaskTime
 * row, and the listener turns them into JSON. That JSON goes to two endpoints: one from a
 * coroutine, and one through RxJava, where UploadCallback runs on success.
 */
package com.belvatia.activity.http.repository

import com.google.gson.Gson
import com.belvatia.activity.AppLike
import com.belvatia.activity.applyIOSchedulers
import com.belvatia.activity.data.db.DaoManager
import com.belvatia.activity.data.model.BaseBean
import com.belvatia.activity.data.model.Resource
import com.belvatia.activity.data.model.entity.LearnTaskTime
import com.belvatia.activity.isNullOrEmpty
import com.belvatia.activity.api.StudyTimeApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.greendao.async.AsyncOperationListener

class LearnTimeRepository : BaseRepository<StudyTimeApi>() {

    companion object {
        val instance by lazy { LearnTimeRepository() }
    }

    suspend fun uploadLearnProject(data: String): Resource<BaseBean> = callApiSafely {
        secondaryApi.postModelStudyPlan(data)
    }

    /**
     * 上传用时
     */
    fun uploadLearnTimes(after: () -> Unit) {
        DaoManager.instance.getSession()?.startAsyncSession()?.apply {
            // Runs when loadAll finishes. A result that is not a List becomes null and is handled
            // like an empty table.
            listener = AsyncOperationListener { op ->
                @Suppress("UNCHECKED_CAST")
                val list = op.result as? List<LearnTaskTime>
                uploadLearnTimeWhenReady(list, after)
            }
            loadAll(LearnTaskTime::class.java)
        }
    }

    private fun uploadLearnTimeWhenReady(list: List<LearnTaskTime>?, after: () -> Unit) {
        // An empty or null list is still uploaded, as the JSON text "[]".
        val data = if (list.isNullOrEmpty()) {
            "[]"
        } else {
            Gson().toJson(list)
        }

        // 上传modelData
        GlobalScope.launch {
            uploadLearnProject(data)
        }

        // 上传studyTime
        val userId = if (AppLike.instance.isVisitor) {
            AppLike.instance.tempGrade
        } else {
            AppLike.instance.grade
        }
        // A grade of -1 skips the usage-time call, so after never runs, although the coroutine
        // upload has already started.
        if (userId == -1) return
        // Errors go to ErrorIgnorer, so row deletion and after follow only a successful response.
        api.postUsingTime(userId, data).applyIOSchedulers().subscribe(UploadCallback(list, after), ErrorIgnorer)
    }
}
