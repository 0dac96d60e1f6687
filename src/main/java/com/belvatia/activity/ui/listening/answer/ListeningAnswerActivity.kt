/*
 * Runs one listening practice session that a ListeningAnswerContract presenter drives. The
 * presenter calls back through ListeningAnswerView to show questions in a ListeningSingleFragment,
 * the timer, the index text and the result. The activity passes its lifecycle on to the presenter:
 * start then restart on create, then pause, resume and stop. isResultShown decides whether back
 * asks for confirmation. A result screen opened with request code 1 reports whether to restart, go
 * to the next question or finish.
 */
package com.belvatia.activity.ui.listening.answer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.belvatia.xxb.composition.R
import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.base.PageCallback
import com.belvatia.activity.ui.listening.single.ListeningSingleFragment
import com.belvatia.activity.ui.result.listen.HomeListenResultActivity
import com.belvatia.activity.widget.dialog.MessageDialog
import kotlinx.android.synthetic.main.activity_listening_answer.*

class ListeningAnswerActivity : BaseActivity(), ListeningAnswerView {
    companion object Starter {
        /**
         * A null context makes the call do nothing.
         */
        fun start(context: Context?, contentId: Int) {
            if (context == null) return
            val intent = Intent(context, ListeningAnswerActivity::class.java)
            intent.putExtra("contentId", contentId)
            context.startActivity(intent)
        }
    }

    private var singleFragment: ListeningSingleFragment? = null

    private var presenter: ListeningAnswerContract? = null

    // Starts true, so a back press before any questions arrive finishes without a dialog. It
    // becomes false once questions are shown and true again when a result screen opens.
    private var isResultShown = true

    override fun showQuestions(questions: List<NewQuestionListBean.Question>) {
        // Any exception while building or committing the fragment is caught and ignored, so the
        // container keeps whatever it showed before.
        try {
            isResultShown = false
            getShadow().visibility = View.GONE
            singleFragment =
                ListeningSingleFragment.newInstance(questions as ArrayList<NewQuestionListBean.Question>, 1)
            (presenter as? PageCallback)?.let {
                singleFragment?.setCallback(it)
            }
        // commitAllowingStateLoss lets the replace go through even after the activity state has
        // been saved, but the change may then be lost on restore.
        supportFragmentManager.beginTransaction()
                .replace(R.id.fl_container, singleFragment!!)
                .commitAllowingStateLoss()
        } catch (e: Exception) {
            // ignore
        }
    }

    override fun showTimer(time: String) {
        // The timer stays hidden until the first time text arrives, and hideTimer can hide it
        // again.
        if (timer.visibility != View.VISIBLE) {
            timer.visibility = View.VISIBLE
        }
        timer.text = time
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Request code 1 is the one showResultAndRetry passes to HomeListenResultActivity.
            // Cancel closes the activity. On OK, again restarts, next moves on, and neither
            // finishes. again wins when both flags are set.
            1 -> when (resultCode) {
                Activity.RESULT_CANCELED -> {
                    finish()
                }
                Activity.RESULT_OK -> {
                    val again = data?.getBooleanExtra("again", false) ?: false
                    val next = data?.getBooleanExtra("next", false) ?: false
                    if (again) {
                        presenter?.restart()
                    } else if (next) {
                        presenter?.nextQuestion()
                    } else {
                        finish()
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        // While a practice is under way, back asks for confirmation. The left button finishes and
        // the right one only closes the dialog. The isFinishing check keeps the dialog from
        // opening on an activity that is already closing.
        if (!isResultShown && !isFinishing) {
            val dialog = MessageDialog(this)
            dialog.setMessage("确认放弃本次练习吗？")
            dialog.setLeftButton("放弃",
                    View.OnClickListener {
                        finish()
                    })
            dialog.setRightButton("继续", null)
            dialog.show()
        } else {
            finish()
        }
    }

    // This is the view that showQuestions hides when questions arrive.
    override fun getShadow(): View = shadowTop

    override fun onClickBack() {
        onBackPressed()
    }

    override fun baseMode(): Boolean = false

    override fun enableMultiStatus(): Boolean = true

    override fun enableShadow(): Boolean = false

    override fun enableToolbar(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("听力练习页")
        loadingLl?.setEmptyText("老师正在准备试题...")
        // The retry button on the loading layout uses the same restart call as the first load and
        // the again result.
        loadingLl?.setRetryClickListener(View.OnClickListener {
            presenter?.restart()
        })
        // The back view finishes at once, without the confirmation that onBackPressed shows.
        back.setOnClickListener {
            finish()
        }
        // The presenter must exist before start, and restart runs after start.
        presenter = ListeningAnswerPresenter(this, this)
        presenter?.start()
        presenter?.restart()
    }

    override fun hideTimer() {
        timer.visibility = View.GONE
    }

    override fun provideLayout(): Int = R.layout.activity_listening_answer

    override fun showContent() {
        loadingLl?.showContent()
    }

    override fun showContentLoading() {
        loadingLl?.showLoading()
    }

    override fun showEmpty() {
        loadingLl?.showEmpty()
    }

    override fun showError() {
        loadingLl?.showDefaultError()
    }

    override fun showIndex(indexContent: String) {
        indexTv.text = indexContent
    }

    // Leaves this activity open, so the result screen's answer comes back through onActivityResult
    // with code 1.
    override fun showResultAndRetry(score: Int, total: Int, time: Int, canRetry: Boolean, contentId: Int) {
        isResultShown = true
        HomeListenResultActivity.startForResult(this, score, total, time, canRetry, contentId, 1)
    }

    // The activity closes straight after opening the result, so no retry or next step can come
    // back here.
    override fun showResult(score: Int, total: Int, time: Int) {
        isResultShown = true
        HomeListenResultActivity.start(this, score, total, time)
        finish()
    }

    override fun playAudio() {
        singleFragment?.finishPractice()
    }

    // stop runs after super.onDestroy, so it is the presenter's last lifecycle call.
    override fun onDestroy() {
        super.onDestroy()
        presenter?.stop()
    }

    override fun onPause() {
        super.onPause()
        presenter?.pause()
    }

    override fun onResume() {
        super.onResume()
        presenter?.resume()
    }
}
