/*
 * Shows a four-column grid of characters for a content id and reports progress to a listener
 * passed in through the fragment arguments. newInstance packs the ids and listener into a Bundle,
 * and onCreate reads them back before the view exists. onViewCreated wires the button and the
 * grid, then starts loadData. On success, loadData fills the optional course word strip and the
 * character grid; on an empty list or an exception it calls the listener's onCancelled.
 */
package com.belvatia.activity.ui.word.knowcharacterstool.characterslist

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.belvatia.activity.data.model.course.KnowCharactersListBean
import com.belvatia.activity.http.repository.WordRepository
import com.belvatia.activity.mainScope
import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.ui.word.knowcharacterstool.CourseWordAdapter
import com.belvatia.activity.ui.word.knowcharacterstool.listener.IKnowCharactersSubStatusListener
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.fragment_know_characters_list.*
import kotlinx.coroutines.launch

class KnowCharactersListFragment : BaseFragment() {

    /**
     * Cleared in onDestroyView, so no callbacks reach the listener after the view is torn down.
     */
    private var listener: IKnowCharactersSubStatusListener? = null
    /**
     * Keeps "-1" when the arguments carry no content_id, and that value is then sent to the
     * repository.
     */
    private var contentId: String = "-1"
    private var contentMixId: String? = null
    private var adapter: KnowCharactersListAdapter? = null
    private var data: KnowCharactersListBean.Data? = null

    companion object {
        fun newInstance(
            contentId: String,
            contentMixId: String?,
            listener: IKnowCharactersSubStatusListener
        ): KnowCharactersListFragment {
            val fragment = KnowCharactersListFragment()
            val args = Bundle()
            fragment.arguments = args
            args.putParcelable("listener", listener)
            args.putString("content_mix_id", contentMixId)
            args.putString("content_id", contentId)
            return fragment
        }
    }

    /**
     * Replaced with the fetched list in loadData before setupContent builds the adapter on it, so
     * the adapter shows whatever this holds at that moment.
     */
    private var charactersList: MutableList<KnowCharactersListBean.ItemDetailBean> = mutableListOf()

    override fun provideLayout(): Int {
        return R.layout.fragment_know_characters_list
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        known_charts_btn?.setOnClickListener {
            data?.let { data ->
                if (data.finishNum < data.totalNum) {
                    val currentSub = data.charactersList.indexOfFirst { it.score < 0 }
                    listener?.onStatusChanged(currentSub)
                } else {
                    listener?.onCompleted()
                }
            }
        }
        known_charts_recycler.layoutManager =
                GridLayoutManager(context, 4)
        // Runs after the layout manager is set, so the grid is ready before any adapter is
        // attached.
        loadData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            listener = it.getParcelable("listener")
            contentId = it.getString("content_id", "-1")
            contentMixId = it.getString("content_mix_id", null)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Sends true on teardown, the same value setupContent sends while progress is unfinished.
        listener?.onStatusToggled(true)
        listener = null
    }

    private fun loadData() {
        activity?.mainScope()?.launch {
            showLoading(false)
            // A null contentMixId is sent as an empty string.
            val charactersListResource = WordRepository.instance.getCharactersList(contentId, contentMixId ?: "")
            // The view may have been destroyed while the request was suspended. Touching the
            // synthetic views then would fail, so the coroutine only hides the loading indicator
            // and stops.
            if (view == null) {
                hideLoading()
                return@launch
            }
            if(charactersListResource.isSuccess()){
                charactersListResource.value?.let {
                    // A null or empty list is treated as content not ready yet: a toast is shown,
                    // the listener cancels, and no grid is built.
                    if (it.data.charactersList.isNullOrEmpty()) {
                        toast("内容正在整理中...")
                        listener?.onCancelled()
                    } else {
                        data = it.data
                        data?.let { data ->
                            charactersList = data.charactersList as MutableList<KnowCharactersListBean.ItemDetailBean>
                            setupCourseWords()
                        }
                        setupContent()
                    }
                }
            }
            // Checked apart from isSuccess; any exception shows its message and cancels through
            // the listener before loading is hidden.
            charactersListResource.exception?.let {
                toast(it.msg)
                listener?.onCancelled()
            }
            hideLoading()
        }
    }



    private fun setupContent() {
        parent_ll.visibility = View.VISIBLE
        adapter = KnowCharactersListAdapter(charactersList)
        known_charts_recycler.adapter = adapter
        // Item clicks are given an empty handler, so tapping a cell does nothing.
        adapter?.onItemClickListener =
                BaseQuickAdapter.OnItemClickListener { _, _, _ -> }
        data?.let { data ->
            listener?.onCharactersLoaded(data)
            known_charts_total_count.text = data.title
            known_charts_btn.text = data.btnText
            // For example, 10 of 10 finished sends false, while 4 of 10 sends true.
            if (data.finishNum >= data.totalNum) {
                listener?.onStatusToggled(false)
            } else {
                listener?.onStatusToggled(true)
            }
        }
    }

    private fun setupCourseWords() {
        // The course word strip is filled only when courseWordInfo is present, laid out in eight
        // columns.
        data?.courseWordInfo?.let { info ->
            known_charts_total_hint_tv.text = info.courseInfo
            known_charts_total_list_rlv.layoutManager = GridLayoutManager(context, 8)
            known_charts_total_list_rlv.adapter = CourseWordAdapter(info.sectionWordList)
        }


    }
}
