/*
 * Runs a speaking practice session as the view side of a presenter. It builds a
 * SpeakingAnswerPresenter, forwards lifecycle events to it, and shows what the presenter asks for:
 * loading, empty and error states, the timer, the question index, and the questions inside a
 * SpeakingSingleFragment. A detailed result opens HomeSpeakResultActivity for a result, and its
 * reply decides whether to restart, go to the next set or close. A finished flag tracks whether a
 * session is in progress, so back can ask for confirmation.
 */
package com.belvatia.activity.ui.speaking.answer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.belvatia.activity.R
import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.ui.base.ItemCallback
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.result.speak.HomeSpeakResultActivity
import com.belvatia.activity.ui.speaking.single.SpeakingSingleFragment
import com.belvatia.activity.widget.LoadingLayout
import com.belvatia.activity.widget.dialog.MessageDialog
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class SpeakingAnswerActivity: BaseActivity(), SpeakingAnswerView {

    override fun provideLayout(): Int = com.belvatia.xxb.composition.R.layout.activity_listening_answer

    override fun enableShadow(): Boolean = false

    override fun baseMode(): Boolean = false

    override fun enableToolbar() = false

    override fun enableMultiStatus() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle("口语练习页")

        findViewById<LoadingLayout>(R.id.loadingLl)?.setEmptyText("老师正在准备试题...")
        // Retry calls restart on the presenter, not start.
        findViewById<LoadingLayout>(R.id.loadingLl)?.setRetryClickListener {
            presenter?.restart()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        // The presenter gets this activity both as its context and as its view. start runs before
        // restart, and restart is the same call used by the retry button and by the again reply.
        presenter = SpeakingAnswerPresenter(this, this)
        presenter?.start()
        presenter?.restart()
    }

    companion object {
        /**
         * A null context does nothing; the id travels as the contentId extra.
         */
        fun start(context: Context?, contentId: Int) {
            if (context == null) return
            val intent = Intent(context, SpeakingAnswerActivity::class.java)
            intent.putExtra("contentId", contentId)
            context.startActivity(intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.stop()
    }

    private var singleFragment: SpeakingSingleFragment? = null
    private var presenter: SpeakingAnswerControl? = null
    /**
     * Starts true, so back closes at once before any questions load; showQuestions sets it to
     * false and either result method sets it back to true.
     */
    private var finished = true
    override fun getShadow(): View = findViewById(R.id.shadowTop)
    override fun showContent() {
        findViewById<LoadingLayout>(R.id.loadingLl)?.showContent()
    }

    override fun showContentLoading() {
        findViewById<LoadingLayout>(R.id.loadingLl)?.showLoading()
    }

    override fun showEmpty() {
        findViewById<LoadingLayout>(R.id.loadingLl)?.showEmpty()
    }

    override fun showError() {
        findViewById<LoadingLayout>(R.id.loadingLl)?.showDefaultError()
    }

    override fun showQuestions(questions: List<NewQuestionListBean.Question>, isReview: Boolean) {
        try {
            finished = false
            getShadow().visibility = View.GONE
            // The list is cast to ArrayList for the fragment factory, so a list of another type
            // throws here; the catch below swallows it and no questions are shown.
            singleFragment = SpeakingSingleFragment.newInstance(questions as ArrayList<NewQuestionListBean.Question>, 1, isReview)
            (presenter as? ItemCallback)?.let {
                singleFragment?.setCallback(it)
            }
            // commitAllowingStateLoss lets the fragment swap go through even after the activity
            // state has been saved.
            supportFragmentManager.beginTransaction().replace(com.belvatia.xxb.composition.R.id.fl_container, singleFragment!!).commitAllowingStateLoss()
        } catch (e: Exception) {
        }
    }

    override fun showDetailedResult(score: Int, total: Int, isReview: Boolean, type: Int) {
        finished = true
        // Request code 1 here is the one onActivityResult matches.
        HomeSpeakResultActivity.startForResult(this, score, total, isReview, type, 1)
    }

    override fun showResult(score: Int, total: Int) {
        finished = true
        // The simple result path closes this screen instead of waiting for a reply.
        HomeSpeakResultActivity.start(this, score, total)
        finish()
    }

    override fun updateTimer(time: String) {
        val timer = findViewById<TextView>(R.id.timer)
        // The timer stays hidden until the first update makes it visible.
        if (timer.visibility != View.VISIBLE) timer.visibility = View.VISIBLE
        timer.text = time
    }

    override fun hideTimer() {
        findViewById<TextView>(R.id.timer).visibility = View.GONE
    }

    override fun showIndex(indexContent: String) {
        findViewById<TextView>(R.id.indexTv).text = indexContent
    }

    override fun resetAnswers() {
        singleFragment?.retry()
    }

    override fun onBackPressed() {
        // Leaves without asking when no session is in progress or the activity is already
        // finishing; otherwise only the dialog's left button finishes the screen.
        if (finished || isFinishing) {
            finish()
        } else {
            MessageDialog(this).apply {
                setMessage("确认放弃本次练习吗？")
                setLeftButton("放弃", View.OnClickListener {
                    finish()
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                })
                setRightButton("继续", null)
            }.show()
        }
    }

    override fun onPause() {
        super.onPause()
        presenter?.pause()
    }

    override fun onResume() {
        super.onResume()
        presenter?.resume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only request 1 is handled, and within it only OK and CANCELED; every other code is
            // ignored.
            1 ->
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        val isRestart = data?.getBooleanExtra("again", false)
                            ?: false
                        val isNext = data?.getBooleanExtra("next", false) ?: false
                        // again wins over next when both are set. RESULT_OK with neither flag
                        // closes the screen; for example, again=false and next=true calls
                        // presenter.next().
                        if (isRestart) {
                            // 重新开始
                            presenter?.restart()
                        } else if (isNext) {
                            presenter?.next()
                        } else {
                            finish()
                        }
                    }
                    Activity.RESULT_CANCELED -> finish()
                }
        }
    }

    /**
     * Routed through onBackPressed so the abandon prompt still applies.
     */
    override fun onClickBack() {
        onBackPressed()
    }
}
