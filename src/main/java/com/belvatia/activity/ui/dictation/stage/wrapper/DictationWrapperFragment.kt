/*
 * Runs a dictation session screen by handing all session logic to a presenter created in onCreate
 * and stopped in onDestroyView. Lifecycle, visibility and user actions are forwarded to that
 * presenter. The presenter answers through the view interface: it swaps a single- or
 * multi-character stage into the container, triggers praise or feedback, and opens stroke or
 * upload dialogs. A callback may be set before or after onCreate, and both paths end with the
 * presenter holding it.
 */
package com.belvatia.activity.ui.dictation.stage.wrapper

import android.graphics.Bitmap
import android.os.Bundle
import com.belvatia.activity.data.model.tools.DictationListBean
import com.belvatia.activity.data.model.tools.DictationSvgData
import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.ui.base.DictationCallback
import com.belvatia.activity.ui.base.FeatureMarker
import com.belvatia.activity.ui.dictation.stage.multi.DictationMultiFragment
import com.belvatia.activity.ui.dictation.stage.single.DictationSingleFragment
import com.belvatia.activity.utils.SyncTimeHelper
import com.belvatia.activity.widget.dialog.DictationUploadRecordDialog
import com.belvatia.activity.widget.dialog.DictationWordDialog
import com.belvatia.xxb.composition.R
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.fragment_dictation_wrapper.*

class DictationWrapperFragment : BaseFragment(), DictationWrapperView, FeatureMarker, DictationWrapperLifecycle {

    // Kept so that onPause can dismiss the stroke dialog if it is still open. Each showStroke call
    // overwrites it.
    private var wordDialog: DictationWordDialog? = null
    private var presenter: DictationWrapperContract? = null
    // Cached because setCallback can run before onCreate, while presenter is still null. onCreate
    // then passes it on.
    private var callback: DictationCallback? = null

    override fun onPause2() {
        presenter?.onPause()
    }

    override fun onResume2() {
        presenter?.onResume()
    }

    companion object {
        /**
         * Puts the word list in the arguments bundle under the key "words", so Android restores it
         * when the fragment is recreated.
         */
        fun newInstance(words: ArrayList<DictationListBean.Word>) =
                DictationWrapperFragment().also {
                    it.arguments = Bundle().apply {
                        putParcelableArrayList("words", words)
                    }
                }
    }

    override fun showCharacter(word: DictationListBean.Word, showKeyboard: Boolean) {
        val fragment = DictationSingleFragment.newInstance(word, showKeyboard)
        try {
            // replace removes whatever stage is already in fl_container, so only one stage shows
            // at a time. commitAllowingStateLoss lets the swap run after state is saved, and any
            // exception ends in a toast rather than a crash.
            childFragmentManager.beginTransaction()
                    .replace(R.id.fl_container, fragment)
                    .commitAllowingStateLoss()
        }catch (e: Exception){
            toast("加载出错")
        }
    }

    override fun showWord(word: DictationListBean.Word, showKeyboard: Boolean) {
        // Same flow as showCharacter, but it builds the multi-character stage.
        val fragment = DictationMultiFragment.newInstance(word, showKeyboard)
        try {
            childFragmentManager.beginTransaction()
                    .replace(R.id.fl_container, fragment)
                    .commitAllowingStateLoss()
        }catch (e: Exception){
            toast("加载出错")
        }
    }

    override fun showResult(success: Boolean) {
        // Both outcomes go to the continuousPraise view: a success loads the combo sound and a
        // failure shows feedback.
        if (success) {
            continuousPraise.loadComboSound()
        } else {
            continuousPraise.showFeedback()
        }
    }

    fun reloadStage() {
        presenter?.finishDictation()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is started before any stored callback is attached to it.
        presenter = DictationWrapperPresenter(context, this).apply {
            start()
        }
        callback?.let {
            presenter?.setCallback(it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.stop()
    }

    override fun onFirstAppear() {
        // Only the first appearance advances the session. Later visibility changes go through
        // onVisible and onInvisible.
        presenter?.advance()
    }

    override fun onInvisible() {
        super.onInvisible()
        presenter?.onHidden()
    }

    override fun onPause() {
        super.onPause()
        //停止记时
        SyncTimeHelper.singleton.stopRecording(1)
        MobclickAgent.onPageEnd("DictationPractice")
        // An open stroke dialog is closed whenever the fragment pauses.
        if (wordDialog != null && wordDialog!!.isShowing()) {
            wordDialog?.dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
        //开始记时
        SyncTimeHelper.singleton.startRecording(1)
        MobclickAgent.onPageStart("DictationPractice")
    }

    override fun onVisible() {
        super.onVisible()
        presenter?.onVisible()
    }

    override fun createUploadDialog(): DictationUploadRecordDialog? {
        // Returns null while the activity is finishing or destroyed, so callers must handle a
        // missing dialog.
        if ((activity != null && activity!!.isFinishing) || (activity != null && activity!!.isDestroyed)) {
            return null
        }

        val dialog = DictationUploadRecordDialog()
        // Neither back nor an outside touch closes the dialog, so only the holder of the returned
        // reference can dismiss it.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouch(false)
        dialog.showIn(activity)
        return dialog
    }

    override fun nextWord() {
        presenter?.nextWord()
    }

    override fun pausePlayback() {
        presenter?.pausePlayback()
    }

    fun setCallback(callback: DictationCallback) {
        this.callback = callback
        presenter?.setCallback(callback)
    }

    fun setWordIndex(index: Int) {
        presenter?.showStroke(index)
    }

    override fun recordResult(succeed: Boolean, bms: List<Bitmap>) {
        presenter?.recordResult(succeed, bms)
    }

    fun shareBitmap(num: Int, bitmap: Bitmap, index: Int) {
        // Feedback is passed on only while the fragment is attached to an activity. Otherwise it
        // is dropped.
        activity?.let {
            presenter?.clickFeedBack(it, num, bitmap, index)
        }
    }

    override fun showStroke(pinyin: String, bean: DictationSvgData) {
        // Skips the dialog when the activity is finishing or destroyed, which avoids showing it on
        // a dead window.
        if ((activity != null && activity!!.isFinishing) || (activity != null && activity!!.isDestroyed)) {
            return
        }
        wordDialog = DictationWordDialog.newInstance(pinyin, bean)
        wordDialog?.showIn(activity)
    }

    override fun provideLayout(): Int {
        return R.layout.fragment_dictation_wrapper
    }
}
