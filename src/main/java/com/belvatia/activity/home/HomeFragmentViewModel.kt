/*
 * Loads the home screen's data through the repositories and publishes each result on its own
 * LiveData for the fragment to observe. Every loader launches a coroutine in mainScope(owner),
 * which ties the work to the LifecycleOwner passed in. Loaders run independently and post when
 * they finish, in no fixed order. loadPageInfo starts the page info, grade info and new page data
 * requests, while loadHomeData fetches both banners. Progress of new page data and of
 * click-triggered grade loads goes through the inherited state as setState codes, and updateGrade
 * errors go through message.
 */
package com.belvatia.activity.home

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.belvatia.activity.AppLike
import com.belvatia.activity.data.model.common.BannerImagesBean
import com.belvatia.activity.data.model.tools.CompositionGradeBean
import com.belvatia.activity.data.model.tools.CompositionHomeBean
import com.belvatia.activity.data.model.tools.CompositionNewHomeBean
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.http.repository.CommonRepository
import com.belvatia.activity.http.repository.CompositionRepository
import com.belvatia.activity.mainScope
import com.belvatia.activity.ui.base.BaseViewModel
import com.belvatia.activity.utils.NetworkUtils
import kotlinx.coroutines.launch

class HomeFragmentViewModel(private val owner: LifecycleOwner) : BaseViewModel() {
    val banner = MutableLiveData<BannerImagesBean.Banner?>()
    val midBanner = MutableLiveData<BannerImagesBean.Data?>()
    val gradeUpdated = MutableLiveData<Boolean>()
    val newPageData = MutableLiveData<CompositionNewHomeBean?>()
    val pageInfo = MutableLiveData<CompositionHomeBean>()
    /**
     * Set only by a successful loadGradeInfo and null until then, so readers must handle null.
     */
    var gradeBean: CompositionGradeBean? = null
    
    fun loadHomeOneMinDialogShow() {
        mainScope(owner).launch {
            // Same repository call as loadMidBanner but with second argument 1 instead of 2, and
            // only the first banner of the result is used.
            val resource = CommonRepository.instance.getNewBannerImages(21, 1)
            if (resource.isSuccess()) {
                resource.value?.let {
                    // An empty banner list returns from let without posting, so observers keep
                    // their previous value instead of receiving null.
                    val newBanner = it.data.banners.firstOrNull() ?: return@let
                    banner.postValue(newBanner)
                }
            }
            // Failure posts null so observers can tell the request finished without a banner.
            resource.exception?.run {
                banner.postValue(null)
            }
        }
    }
    
    fun loadMidBanner() {
        mainScope(owner).launch {
            val resource = CommonRepository.instance.getNewBannerImages(21, 2)
            if (resource.isSuccess()) {
                resource.value?.let {
                    // Unlike the top banner, the whole data object is posted, not a single entry.
                    midBanner.postValue(it.data)
                }
            }
            resource.exception?.run {
                midBanner.postValue(null)
            }
        }
    }
    
    fun loadPageInfo() {
        mainScope(owner).launch {
            val resource = CompositionRepository.instance.getCompositionHomePage()
            val data = resource.value
            // A null value, whether from a failure or an empty response, falls back to the
            // built-in defaults, so pageInfo receives a value either way.
            if (data != null) pageInfo.postValue(data)
            else pageInfo.postValue(parseDefaultPageInfo())
            resource.exception?.run {
                pageInfo.postValue(parseDefaultPageInfo())
            }
        }
        // 年级信息
        loadGradeInfo()
        
        loadNewPageData()
    }
    
    
    /**
     * 解析默认首页数据
     */
    private fun parseDefaultPageInfo(): CompositionHomeBean {
        // Built-in fallback with six types, ids 1 to 6, and six grades, 1 to 6, each with
        // click_num 998, parsed by Gson into the same bean the server returns.
        val data = "{\n" +
                "\t\"status\": true,\n" +
                "\t\"data\": {\n" +
                "\t\t\"type_data\": [{\n" +
                "\t\t\t\"type_id\": 1,\n" +
                "\t\t\t\"type_name\": \"人物描写\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"type_id\": 2,\n" +
                "\t\t\t\"type_name\": \"景物描写\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"type_id\": 3,\n" +
                "\t\t\t\"type_name\": \"诗词成语\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"type_id\": 4,\n" +
                "\t\t\t\"type_name\": \"满分首尾\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"type_id\": 5,\n" +
                "\t\t\t\"type_name\": \"优美句段\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"type_id\": 6,\n" +
                "\t\t\t\"type_name\": \"哲理故事\"\n" +
                "\t\t}],\n" +
                "\t\t\"grade_data\": [{\n" +
                "\t\t\t\"grade\": 1,\n" +
                "\t\t\t\"click_num\": 998\n" +
                "\t\t}, {\n" +
                "\t\t\t\"grade\": 2,\n" +
                "\t\t\t\"click_num\": 998\n" +
                "\t\t}, {\n" +
                "\t\t\t\"grade\": 3,\n" +
                "\t\t\t\"click_num\": 998\n" +
                "\t\t}, {\n" +
                "\t\t\t\"grade\": 4,\n" +
                "\t\t\t\"click_num\": 998\n" +
                "\t\t}, {\n" +
                "\t\t\t\"grade\": 5,\n" +
                "\t\t\t\"click_num\": 998\n" +
                "\t\t}, {\n" +
                "\t\t\t\"grade\": 6,\n" +
                "\t\t\t\"click_num\": 998\n" +
                "\t\t}]\n" +
                "\t}\n" +
                "}"
        return Gson().fromJson<CompositionHomeBean>(data, CompositionHomeBean::class.java)
    }

    private fun loadNewPageData() {
        mainScope(owner).launch {
            // With no network the request is skipped after setting state 5, and nothing is posted
            // to newPageData.
            if (!NetworkUtils.isNetworkAvailable(AppLike.instance)) {
                state.setState(5)
                return@launch
            }
            // State 6 is set before the request and state 7 after it, the same pair loadGradeInfo
            // uses for a click.
            state.setState(6)
            // 开启时用本地保存的年级、学期请求
            val isRecode = AppLike.instance.isVisitor
            var grade: Int? = null
            var term: Int? = null
            // For a visitor, the locally saved grade and term are sent; otherwise both are
            // null.
            if (isRecode) {
                grade = AppKvStore.getRecodeUserChooseGrade()
                term = AppKvStore.getRecodeUserChooseTerm()
            }
            val resource = CompositionRepository.instance.getCompositionHomeData(grade, term)

            if (resource.isSuccess()) {
                resource.value?.let {
                    newPageData.postValue(it)
                }
            }

            resource.exception?.run {
                // Failure sets state 4, then execution falls through to the next step, so
                // observers see 4 followed by 7.
                state.setState(4)
            }
            // Reached on both success and failure.
            state.setState(7)
        }
    }
    
    fun loadHomeData() {
        // Both banner loads run in parallel and do not depend on loadPageInfo.
        loadHomeOneMinDialogShow()
        loadMidBanner()
    }
    
    /**
     * @param isUseClick 是否由用户点击触发，是则显示加载状态并通知结果
     */
    fun loadGradeInfo(isUseClick: Boolean = false) {
        mainScope(owner).launch {
            // Only a click-triggered load shows progress; the automatic call from loadPageInfo
            // stays silent.
            if (isUseClick) {
                state.setState(6)
            }
            val resource = CompositionRepository.instance.getCompositionGradeInfo()
            if (resource.isSuccess()) {
                resource.value?.let {
                    gradeBean = it
                    // gradeBean is updated on every success, but gradeUpdated fires only for a
                    // click, so after silent loads observers must read gradeBean themselves.
                    if (isUseClick) {
                        gradeUpdated.postValue(true)
                    }
                }
            }
            
            resource.exception

            if (isUseClick) {
                state.setState(7)
            }
        }
    }
    
    /**
     * 更新年级
     */
    fun updateGrade(grade: Int, term: Int) {
        // For a visitor, the choice is only saved locally. It is saved before the reload
        // because loadNewPageData reads it back.
        if (AppLike.instance.isVisitor) {
            AppKvStore.setRecodeUserChooseGrade(grade)
            AppKvStore.setRecodeUserChooseTerm(term)
            loadNewPageData()
            return
        }
        // Logged-in users send the choice to the server, and page data reloads only after a
        // success with a non-null value.
        mainScope(owner).launch {
            val resource = CompositionRepository.instance.updateCompositionGrade(grade, term)
            if (resource.isSuccess()) {
                resource.value?.let {
                    loadNewPageData()
                }
            }
            
            resource.exception?.run {
                // On failure the page data is left as it was and a retry prompt is posted through
                // the base class message.
                this@HomeFragmentViewModel.message.postValue("请求错误请求重试")
            }
        }
    }
}
