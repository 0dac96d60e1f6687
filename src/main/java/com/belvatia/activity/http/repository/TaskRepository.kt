/*
 * Exposes task service endpoints through a single shared repository. getSubSectionScholar suspends
 * on secondaryApi and returns the outcome as a Resource built by callApiSafely. reportTaskCoin and
 * finishTask subscribe to Rx calls on api, deliver results on the UI thread bound to the given
 * LifecycleOwner, and route failures through handleError into the caller's error callback. Results
 * reach callers only through those callbacks.
 */
package com.belvatia.activity.http.repository

import android.annotation.SuppressLint
import androidx.lifecycle.LifecycleOwner
import com.belvatia.activity.AppLike
import com.belvatia.activity.api.ScholarshipTaskService
import com.belvatia.activity.observeOnUI
import com.belvatia.activity.data.model.Resource
import com.belvatia.activity.data.model.common.TaskCoinBean
import com.belvatia.activity.data.model.common.TaskCoinData
import com.belvatia.activity.http.exception.ApiException
import com.belvatia.activity.utils.AppInfoUtils
import io.reactivex.functions.Consumer

class TaskRepository: BaseRepository<ScholarshipTaskService>() {

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so concurrent first access still creates exactly
         * one repository.
         */
        private val instanceLazy = lazy { TaskRepository() }
        val instance: TaskRepository
            get() { return instanceLazy.value }
    }

    suspend fun getSubSectionScholar(subsectionId: Long, star: Int, task : String): Resource<TaskCoinBean> {
        return callApiSafely {
            secondaryApi.finishSubsectionTask(subsectionId, star, task)
        }
    }

    @SuppressLint("CheckResult")
    fun reportTaskCoin(
            lifecycleOwner: LifecycleOwner,
            taskId: String,
            sectionId: String?,
            score: Int?,
            coin: Int,
            success: (TaskCoinData) -> Unit,
            limit: (String) -> Unit,
            error: (ApiException) -> Unit
    ) {
        // When package info is unavailable, an empty version string is sent.
        val version = AppInfoUtils.getPackageInfo(AppLike.instance)?.versionName ?: ""
        api.oldFinishTask(taskId, sectionId, coin, score, version, 1)
                .observeOnUI(lifecycleOwner)
                .subscribe(Consumer {
                    // A response with no data counts as a failure and reaches the error callback
                    // as ApiException(10000), not success.
                    if (it.data != null) {
                        success(it.data!!)
                    } else {
                        handleError(error, ApiException(10000))
                    }
                }, Consumer<Throwable> {
                    handleError(error, it)
                })
    }

    @SuppressLint("CheckResult")
    fun finishTask(
            lifecycleOwner: LifecycleOwner,
            taskId: String,
            success: () -> Unit,
            error: (ApiException) -> Unit
    ) {
        api.createTask(taskId)
                .observeOnUI(lifecycleOwner)
                .subscribe(SuccessConsumer<Any>(success), Consumer<Throwable> {
                    handleError(error, it)
                })
    }
}
