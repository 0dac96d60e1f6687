/*
 * Wraps remote calls about compositions and writing materials, turning each call into a Resource
 * that holds either a value or an ApiException. Most methods are suspend functions that hand
 * callApiSafely a lambda calling secondaryApi and return its Resource unchanged for the caller to
 * inspect. Three paged list methods instead launch a coroutine from the given LifecycleOwner's
 * mainScope and report through success and error callbacks. Callers share one lazily created
 * instance.
 */
package com.belvatia.activity.http.repository

import androidx.lifecycle.LifecycleOwner
import com.belvatia.activity.api.CompositionApi
import com.belvatia.activity.data.model.BaseBean
import com.belvatia.activity.data.model.Resource
import com.belvatia.activity.data.model.tools.CompositionDetail
import com.belvatia.activity.data.model.tools.CompositionGradeBean
import com.belvatia.activity.data.model.tools.CompositionHomeBean
import com.belvatia.activity.data.model.tools.CompositionListBean
import com.belvatia.activity.data.model.tools.CompositionNewHomeBean
import com.belvatia.activity.data.model.tools.MaterialCompositionDetail
import com.belvatia.activity.data.model.tools.SearchHotWordBean
import com.belvatia.activity.data.model.tools.SyncCompositionBean
import com.belvatia.activity.http.exception.ApiException
import com.belvatia.activity.mainScope
import kotlinx.coroutines.launch

class CompositionRepository : BaseRepository<CompositionApi>() {

    companion object {
        /**
         * Built on first access and reused after that; lazy's default synchronized mode keeps
         * concurrent first reads from creating two instances.
         */
        val instance: CompositionRepository by lazy {
            CompositionRepository()
        }
    }

    /**
     * Null grade or term is passed through to getUnitComposition as is.
     */
    suspend fun getCompositionHomeData(grade: Int?, term: Int?): Resource<CompositionNewHomeBean> = callApiSafely { secondaryApi.getUnitComposition(grade, term) }

    suspend fun getCompositionHomePage() : Resource<CompositionHomeBean> = callApiSafely { secondaryApi.getWritingIndex() }

    suspend fun getCompositionDetailAsync(id: Int) : Resource<CompositionDetail> = callApiSafely { secondaryApi.getWritingInfo(id) }

    suspend fun getMaterialCompositionDetailPage(id: Int): Resource<MaterialCompositionDetail> = callApiSafely {
        secondaryApi.getWritingMaterialInfo(id)
    }

    /**
     * Requests 10 results per page. The exception is checked before the value, so error wins if
     * both are set. With no exception but a null value or null data, neither callback runs, so
     * callers waiting on one of them get no signal.
     */
    fun searchCompositions(lifecycleOwner: LifecycleOwner, key: String, page: Int, success: (CompositionListBean.CompositionListData) -> Unit, error: (ApiException) -> Unit) {
        lifecycleOwner.mainScope().launch {
            val result: Resource<CompositionListBean> = callApiSafely { secondaryApi.searchWritingByKeyword(key, 10, page) }
            if (result.exception != null) {
                error(result.exception!!)
            } else {
                result.value?.data?.let { success(it) }
            }
        }
    }

    /**
     * Same flow as searchCompositions, but with 20 results per page from getWritingMaterialList.
     */
    fun getCompositionByMaterial(lifecycleOwner: LifecycleOwner, key: String, page: Int, success: (CompositionListBean.CompositionListData) -> Unit, error: (ApiException) -> Unit) {
        lifecycleOwner.mainScope().launch {
            val result: Resource<CompositionListBean> = callApiSafely { secondaryApi.getWritingMaterialList(key, 20, page) }
            if (result.exception != null) {
                error(result.exception!!)
            } else {
                result.value?.data?.let { success(it) }
            }
        }
    }

    /**
     * Same flow with 20 per page, but the grade goes to getWritingList as a String rather than an
     * Int.
     */
    fun getCompositions(lifecycleOwner: LifecycleOwner, grade: String, page: Int, success: (CompositionListBean.CompositionListData) -> Unit, error: (ApiException) -> Unit) {
        lifecycleOwner.mainScope().launch {
            val result: Resource<CompositionListBean> = callApiSafely { secondaryApi.getWritingList(grade, 20, page) }
            if (result.exception != null) {
                error(result.exception!!)
            } else {
                result.value?.data?.let { success(it) }
            }
        }
    }

    suspend fun getSearchHotWordList(): Resource<SearchHotWordBean> = callApiSafely {
        secondaryApi.getCompositionPopularSearch()
    }

    /**
     * Only a BaseBean comes back, so success or failure must be read from the Resource itself.
     */
    suspend fun updateCompositionGrade(grade: Int, term: Int): Resource<BaseBean> = callApiSafely {
        secondaryApi.changeCompositionGrade(grade, term)
    }

    suspend fun getCompositionGradeInfo(): Resource<CompositionGradeBean> = callApiSafely {
        secondaryApi.getCompositionGradeInfo()
    }

    suspend fun getSyncCompositionInfo(contentId: String):Resource<SyncCompositionBean> = callApiSafely {
        secondaryApi.getCourseBookComposition(contentId)
    }

    /**
     * Passes only contentId and page; unlike the callback list methods, it sends no page size.
     */
    suspend fun getSyncCompositionList(contentId: String, page:Int):Resource<CompositionListBean> = callApiSafely {
        secondaryApi.getModelTextList(contentId, page)
    }
}
