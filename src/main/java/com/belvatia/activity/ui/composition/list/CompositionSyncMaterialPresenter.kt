/*
 * Loads a synced composition material for its hosting activity and turns the response into adapter
 * items. start reads contentId and fromType from the activity intent, sets the toolbar title,
 * posts a completion log and then fires the info request. The paged list request is triggered
 * separately and moves through results with the page counter. Both requests run in the activity's
 * main scope and do nothing when the view is not that activity or contentId is null or empty.
 * hasTutor, set by the info request, is passed along with every list page.
 */
package com.belvatia.activity.ui.composition.list

import android.content.Context
import com.google.gson.Gson
import com.belvatia.activity.AppLike
import com.belvatia.activity.data.model.tools.SubjectQuestionLog
import com.belvatia.activity.http.repository.CompositionRepository
import com.belvatia.activity.http.repository.ResultRepository
import com.belvatia.activity.mainScope
import com.belvatia.activity.ui.composition.list.CompositionSyncMaterialAdapter.SyncMaterialItem
import com.belvatia.activity.utils.NetworkUtils
import kotlinx.coroutines.launch

class CompositionSyncMaterialPresenter(context: Context, private val view: CompositionSyncMaterialView) : CompositionSyncMaterialContract {

    /**
     * Next page to request. It starts at 1 and advances only after a successful list response that
     * carries a value, and nothing here resets it.
     */
    private var page: Int = 1

    private var contentId: String? = null

    /**
     * Stays -1 until start reads fromType, which falls back to 1 when the extra is absent.
     */
    private var type: Int = -1

    /**
     * Set by requestCompositions from the response's tutor info and forwarded unchanged by
     * requestSyncCompositionList.
     */
    private var hasTutor: Boolean = false


    override fun start() {
        (view as? CompositionSyncMaterialActivity)?.let {
            contentId = it.intent.getStringExtra("contentId")
            type = it.intent.getIntExtra("fromType", 1)

            // Types 37 and 36 each select their own title; any other value, including the default
            // 1, gets the generic title.
            val title = when {
                type == 37 -> "口语交际"
                type == 36 -> "同步作文"
                else -> "作文"
            }
            view.setToolbarTitle(title)
            updateCompleteLog()
            requestCompositions(false)
        }
    }

    /**
     * Precondition: contentId parses as an Int, since toInt is called on it. Both result callbacks
     * are empty, so the post's outcome is not acted on.
     */
    private fun updateCompleteLog() {
        contentId?.takeIf { it.isNotEmpty() }?.let {
            val list = ArrayList<SubjectQuestionLog>()
            val item = SubjectQuestionLog()
            item.contentId = it.toInt()
            item.score = 100
            item.log = ""
            item.type = type
            list.add(item)
            // The unchecked cast holds here because start only calls this method after view has
            // matched the activity type.
            ResultRepository.instance.postSubjectQuestionLogs(view as CompositionSyncMaterialActivity, it.toInt(), type, Gson().toJson(list), {}, {})
        }
    }

    override fun requestCompositions(refresh: Boolean) {
        contentId?.takeIf { it.isNotEmpty() }?.let { id ->
            (view as? CompositionSyncMaterialActivity)?.mainScope()?.launch {
                // When offline, only the offline state is shown; the request and the loading state
                // are skipped.
                if (!NetworkUtils.isNetworkAvailable(AppLike.instance)) {
                    view.showNetworkUnavailable()
                    return@launch
                }
                view.showContentLoading()

                val response = CompositionRepository.instance.getSyncCompositionInfo(id)
                if (response.isSuccess()) {
                    response.value?.let {
                        val list: ArrayList<SyncMaterialItem> = ArrayList()
                        // Each item fills exactly one of its five constructor slots, and the slot
                        // decides the kind of row: here a title row, then an intro row.
                        list.add(SyncMaterialItem(it.data.title, null, null, null, null))
                        list.add(SyncMaterialItem(null, it.data.introInfo, null, null, null))

                        hasTutor = false
                        it.data.tutorInfo?.let { tutor ->
                            hasTutor = true
                            list.add(SyncMaterialItem("指导", null, null, null, null))
                            list.add(SyncMaterialItem(null, null, tutor, null, null))
                        }
                        // isAppend is false, so these rows begin the list that later pages extend.
                        view.showCompositionItems(false, list, true, hasTutor)
                    }
                }
                // This is checked apart from isSuccess, and showContent runs afterwards in every
                // case, so the loading state is always left.
                if (response.exception != null) {
                    view.showError()
                }

                view.showContent()
            }
        }
    }

    override fun requestSyncCompositionList(refresh: Boolean, isFirstReq: Boolean) {
        contentId?.takeIf { it.isNotEmpty() }?.let { id ->
            (view as? CompositionSyncMaterialActivity)?.mainScope()?.launch {
                val response = CompositionRepository.instance.getSyncCompositionList(id, page)
                if (response.isSuccess()) {
                    response.value?.let {
                        val list: ArrayList<SyncMaterialItem> = ArrayList()
                        // The section header only goes before the first page
                        if (page == 1) {
                            list.add(SyncMaterialItem("精选范文", null, null, null, null))
                        }
                        // The page advances even when it comes back empty. For example, the first
                        // call requests page 1 and adds the header; the second requests page 2
                        // without it.
                        page++
                        val comps = it.data.itemList
                        // A null or empty list adds a single placeholder row in the fourth slot
                        // instead of composition rows.
                        if (comps.isNullOrEmpty()) {
                            list.add(SyncMaterialItem(null, null, null, "老师正在抓紧录制中～", null))
                        } else {
                            comps.mapTo(list) { item -> SyncMaterialItem(null, null, null, null, item) }
                        }
                        // isAppend is true, so these rows extend what requestCompositions showed;
                        // isFirstReq is passed through from the caller.
                        view.showCompositionItems(true, list, isFirstReq, hasTutor)
                    }
                }
                if (response.exception != null) {
                    // A failure without a value leaves page unchanged, so a retry asks for the
                    // same page.
                    view.showLoadError()
                }
            }
        }
    }
}
