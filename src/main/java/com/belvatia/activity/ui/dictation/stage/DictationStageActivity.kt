/*
 * Runs one dictation session. The presenter created in onCreate drives the screen through
 * StageView: it swaps in a word fragment, updates the timer and counter, and opens the result
 * screen. Pause, resume, activity results and destroy are all passed on to the presenter. When
 * showDictation receives the finished results, it keeps the per-word bitmaps and hands everything
 * to the presenter. The activity stays registered on EventBus from onCreate to onDestroy, so it
 * can reply to a result-ready notification with those stored bitmaps. The resultShown flag decides
 * whether back leaves at once or asks first.
 */
package com.belvatia.activity.ui.dictation.stage

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import com.belvatia.activity.data.model.tools.DictationListBean
import com.belvatia.activity.data.model.tools.HomeDictationSecondBean
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.base.DictationCallback
import com.belvatia.activity.ui.dictation.result.DictationResultActivity
import com.belvatia.activity.ui.dictation.result.DictationResultReadyNotify
import com.belvatia.activity.ui.dictation.result.DictationWordsBitmapWrapper
import com.belvatia.activity.ui.dictation.stage.wrapper.DictationWrapperFragment
import com.belvatia.activity.widget.dialog.MessageDialog
import com.belvatia.xxb.composition.R
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_dictation_stage.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DictationStageActivity : BaseActivity(), StageView, DictationCallback {

    /**
     * Set to true once showDictation has the finished results, and reset by showWords.
     * onBackPressed uses it to skip the confirmation dialog.
     */
    private var resultShown = false

    private var presenter: StagePresenter? = null

    private var wrapperFragment: DictationWrapperFragment? = null

    /**
     * Per-word bitmap lists stored by showDictation. postWordBitmaps reposts them later, so this
     * stays null until results arrive.
     */
    private var wordBitmaps: List<List<Bitmap>>? = null

    override fun showWords(words: ArrayList<DictationListBean.Word>) {
        resultShown = false
        // A fresh fragment is built for each word list and given this activity as its callback, so
        // it can report progress back.
        wrapperFragment = DictationWrapperFragment.newInstance(words)
        wrapperFragment?.setCallback(this)
        try {
            // commitAllowingStateLoss lets the replace go through even after state has been saved.
            // The surrounding try drops any exception the transaction throws.
            supportFragmentManager.beginTransaction()
                .replace(R.id.fl_container, wrapperFragment!!)
                .commitAllowingStateLoss()

        } catch (e: Exception) {

        }
    }

    override fun showTime(time: String) {
        timer.text = time
    }

    override fun onNextWord() {
        wrapperFragment?.reloadStage()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // During a session, back asks first. The left button finishes the activity, and the right
        // button has no listener.
        if (resultShown || isFinishing) {
            finish()
        } else {
            val dialog = MessageDialog(this)
            dialog.setMessage("确定要放弃本次学习吗？")
            dialog.setLeftButton(
                "确认",
                View.OnClickListener {
                    finish()
                })
            dialog.setRightButton("取消", null)

            dialog.show()
        }

    }

    override fun onClickBack() {
        onBackPressed()
    }

    override fun provideLayout(): Int = R.layout.activity_dictation_stage

    override fun enableMultiStatus(): Boolean = false

    override fun baseMode(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("听写详情页")
        // The toolbar back view goes through the same confirmation as the system back key.
        back.setOnClickListener { onClickBack() }
        presenter = DictationStagePresenter(this, this)
        // start runs before setResultVisible, which is called with its default of false.
        presenter?.start()
        presenter?.setResultVisible()
        MobclickAgent.onEvent(this, "H_E_DictionShow")
        // Registering here and unregistering in onDestroy sets the window in which postWordBitmaps
        // can receive events.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        presenter?.stop()
    }

    override fun onPause() {
        super.onPause()
        presenter?.onPause()
    }

    override fun onResume() {
        super.onResume()
        presenter?.onResume()
    }

    override fun hideTimer() {
        timer.visibility = View.GONE
    }

    override fun onCountdown(time: Long) {

    }

    override fun onCountdownFinished(time: Long, isTodayOut: Boolean) {
        presenter?.onSingleComplete(time, isTodayOut)
    }

    /**
     * BACKGROUND mode runs this handler off the main thread. Nothing is posted if the event isn't
     * ready or no bitmaps are stored yet.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun postWordBitmaps(event: DictationResultReadyNotify) {
        if (event.ready) {
            wordBitmaps?.let {
                EventBus.getDefault().post(DictationWordsBitmapWrapper(it))
            }
        }
    }

    override fun onItemChanged(position: Int, total: Int) {
        // The position is zero-based, so position 0 of 5 displays as "1/5".
        index.text = "${position.inc()}/$total"
    }

    override fun openResult(
        contentId: Int,
        wordList: ArrayList<DictationListBean.Word>,
        totalWords: Int,
        score: Int,
        sectionTitle: String
    ) {
        // Request code 111 brings the result screen's outcome back through onActivityResult, which
        // hands it to the presenter.
        DictationResultActivity.launch(
            this,
            contentId,
            totalWords,
            wordList,
            score,
            sectionTitle,
            111
        )
    }

    override fun openResultLast(
        contentId: Int,
        wordList: ArrayList<DictationListBean.Word>,
        isFromResult: Boolean,
        totalWords: Int,
        score: Int,
        sectionTitle: String
    ) {
        // Same launch as openResult, with the extra isFromResult flag passed through.
        DictationResultActivity.launch(
            this,
            contentId,
            totalWords,
            wordList,
            isFromResult,
            score,
            sectionTitle,
            111
        )
    }

    override fun showDictation(
        contentId: Int,
        wordList: ArrayList<DictationListBean.Word>,
        totalWords: Int,
        bitmaps: List<List<Bitmap>>
    ) {
        // The flag and bitmaps are set before submitting, so a back press or a bitmap request
        // during submission already sees them.
        resultShown = true
        wordBitmaps = bitmaps
        presenter?.submitResults(contentId, wordList, totalWords, bitmaps)
    }

    companion object {
        fun startFromItems(
            context: Context?,
            items: ArrayList<HomeDictationSecondBean.ItemList>,
            sectionId: Int,
            sectionTitle: String
        ) {
            // With a null context nothing is started.
            context ?: return
            // The two entry points put different extras: this one puts items and sectionId, while
            // startWithWords puts words, contentId and totalWords. Both put sectionTitle.
            context.startActivity(Intent(context, DictationStageActivity::class.java).apply {
                putParcelableArrayListExtra("items", items)
                putExtra("sectionId", sectionId)
                putExtra("sectionTitle", sectionTitle)
            })
        }

        fun startWithWords(
            context: Context?,
            words: ArrayList<DictationListBean.Word>,
            contentId: Int,
            totalWords: Int,
            sectionTitle: String
        ) {
            context ?: return
            context.startActivity(Intent(context, DictationStageActivity::class.java).apply {
                putExtra("words", words)
                putExtra("contentId", contentId)
                putExtra("sectionTitle", sectionTitle)
                putExtra("totalWords", totalWords)
            })
        }
    }
}
