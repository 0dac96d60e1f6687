/*
 * Drives the composition screen by running repository requests in the hosting activity's main
 * scope and passing the results to the view. start loads the home data, which launches three
 * independent coroutines: the new home page, a silent grade fetch, and the older home page with a
 * built-in fallback. The grade fetch caches its bean, which the view reads back through
 * getGradeBean. Changing the grade posts the update and then reloads the new home page. Each
 * request method casts view to BaseActivity, so the view must be one.
 */
package com.belvatia.activity.ui.composition

import android.content.Context
import com.google.gson.Gson
import com.belvatia.activity.AppLike
import com.belvatia.activity.data.model.tools.CompositionGradeBean
import com.belvatia.activity.data.model.tools.CompositionHomeBean
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.http.repository.CompositionRepository
import com.belvatia.activity.mainScope
import com.belvatia.activity.showToast
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.utils.NetworkUtils
import com.belvatia.activity.utils.SyncTimeHelper
import kotlinx.coroutines.launch

class CompositionPresenter(private val context: Context?, private val view: CompositionView): CompositionContract {

    /**
     * Last grade info fetched successfully. It stays null until a getGradeInfo call succeeds, and
     * a failed call does not clear it.
     */
    private var gradeBean: CompositionGradeBean? = null

    override fun getHomeData() {
        // The three loads are launched separately and may finish in any order. If the home page
        // request returns no value, the view gets getDefaultData instead.
        getNewPageData()
        getGradeInfo()

        (view as BaseActivity).mainScope().launch {
            val result = CompositionRepository.instance.getCompositionHomePage()
            result.value?.also {
                view.showHomeData(it)
            }?:view.showHomeData(getDefaultData())
        }
    }

    /**
     * Fixed home bean parsed from embedded JSON with six types and six grades, shown when the home
     * page request returns no value.
     */
    fun getDefaultData() = Gson().fromJson("{\n\t\"status\": true,\n\t\"data\": {\n\t\t\"type_data\": [{\n\t\t\t\"type_id\": 1,\n\t\t\t\"type_name\": \"\u4eba\u7269\u63cf\u5199\"\n\t\t}, {\n\t\t\t\"type_id\": 2,\n\t\t\t\"type_name\": \"\u666f\u7269\u63cf\u5199\"\n\t\t}, {\n\t\t\t\"type_id\": 3,\n\t\t\t\"type_name\": \"\u8bd7\u8bcd\u6210\u8bed\"\n\t\t}, {\n\t\t\t\"type_id\": 4,\n\t\t\t\"type_name\": \"\u6ee1\u5206\u9996\u5c3e\"\n\t\t}, {\n\t\t\t\"type_id\": 5,\n\t\t\t\"type_name\": \"\u4f18\u7f8e\u53e5\u6bb5\"\n\t\t}, {\n\t\t\t\"type_id\": 6,\n\t\t\t\"type_name\": \"\u54f2\u7406\u6545\u4e8b\"\n\t\t}],\n\t\t\"grade_data\": [{\n\t\t\t\"grade\": 1,\n\t\t\t\"click_num\": 998\n\t\t}, {\n\t\t\t\"grade\": 2,\n\t\t\t\"click_num\": 998\n\t\t}, {\n\t\t\t\"grade\": 3,\n\t\t\t\"click_num\": 998\n\t\t}, {\n\t\t\t\"grade\": 4,\n\t\t\t\"click_num\": 998\n\t\t}, {\n\t\t\t\"grade\": 5,\n\t\t\t\"click_num\": 998\n\t\t}, {\n\t\t\t\"grade\": 6,\n\t\t\t\"click_num\": 998\n\t\t}]\n\t}\n}", CompositionHomeBean::class.java)

    /**
     * 获取用户年级信息
     */
    override fun getGradeInfo(isUseClick: Boolean) {
        (view as BaseActivity).mainScope().launch {
            // The loading UI and the showGradeInfo callback appear only for a user-triggered call.
            // The default call just refreshes the cached bean.
            if (isUseClick) view.showLoading()
            val result = CompositionRepository.instance.getCompositionGradeInfo()
            if (result.isSuccess()) result.value?.also {
                gradeBean = it
                if (isUseClick) view.showGradeInfo()
            }
            if (result.exception != null) {

            }

            // Runs whether or not the request succeeded, so a clicked request's loading state also
            // ends after a failure.
            if (isUseClick) view.hideLoading()
        }
    }

    override fun getGradeBean(): CompositionGradeBean? {
        return gradeBean
    }
    /**
     * 更新用户年级信息
     */
    override fun updateGradeChange(grade: Int, term: Int) {
        (view as BaseActivity).mainScope().launch {
            // The home page is refreshed only after a successful update that carries a value. A
            // failed update shows an error toast instead.
            val result = CompositionRepository.instance.updateCompositionGrade(grade, term)
            if (result.isSuccess()) result.value?.also {
                getNewPageData()//更新年级后刷新首页
            }
            if (result.exception != null) {
                context?.showToast("\u8bf7\u6c42\u9519\u8bef\u8bf7\u6c42\u91cd\u8bd5")
            }
        }
    }

    /**
     * 新的首页接口
     */
    private fun getNewPageData(isUseClick: Boolean = false) {
        (view as BaseActivity).mainScope().launch {
            // Without a network, the view is switched to the unavailable state and no request is
            // made.
            if (NetworkUtils.isNetworkAvailable(AppLike.instance)) {
                view.showContentLoading()
                var gradeId: Int? = null
                var typeId: Int? = null
                // Saved grade and term are sent only for a visitor; otherwise both go as
                // null.
                if (AppLike.instance.isVisitor) {
                    gradeId = AppKvStore.getRecodeUserChooseGrade()
                    typeId = AppKvStore.getRecodeUserChooseTerm()
                }
                val result = CompositionRepository.instance.getCompositionHomeData(gradeId, typeId)
                if (result.isSuccess()) result.value?.also {
                    view.showNewHomeData(it)
                }
                if (result.exception != null) view.showError()

                // Runs only when the request did not fail, ending the content loading state.
                if (result.exception == null) view.showContent()
            } else {
                view.showNetworkUnavailable()
            }
        }
    }

    /**
     * Entry point: sets the SyncTimeHelper module before triggering the home loads.
     */
    override fun start() {
        SyncTimeHelper.singleton.setModule(4)
        getHomeData()
    }
}
