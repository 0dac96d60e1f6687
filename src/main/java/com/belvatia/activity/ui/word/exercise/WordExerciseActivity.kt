/*
 * Hosts a timed word exercise: onCreate builds a WordExercisePresenter, whose loadWords call leads
 * back to showWords, which places a BaseWordExerciseFragment in the container. The activity relays
 * between presenter and fragment: when the countdown ends, it tells the fragment to finish. The
 * fragment reports progress, per-word results and the final score back here, and the final score
 * and logs go to the presenter through submitLogs. Lifecycle callbacks are forwarded to the
 * presenter. The resultsShown flag decides whether leaving needs confirmation.
 */
package com.belvatia.activity.ui.word.exercise

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.belvatia.xxb.composition.R
import com.belvatia.activity.data.model.course.CourseWordBean
import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.base.ResultListener
import com.belvatia.activity.ui.word.exercise.base.BaseWordExerciseFragment
import com.belvatia.activity.widget.dialog.MessageDialog
import kotlinx.android.synthetic.main.activity_word_exercise.*

class WordExerciseActivity : BaseActivity(), WordExerciseView, ResultListener {

    // Current exercise fragment. It is null until the first showWords call and is replaced on each
    // later one.
    private var fragment: BaseWordExerciseFragment? = null
    private var presenter: WordExerciseContractPresenter? = null
    // Set when all questions are done, so back closes without asking. It is cleared whenever a new
    // word set is shown.
    private var resultsShown = false

    companion object {
        /**
         * A null context starts nothing. contentId and totalWords are added as extras only when
         * non-null, so code that reads them must handle their absence.
         */
        fun start(context: Context?, words: ArrayList<CourseWordBean.Word>, unitId: Long, contentId: Int?, totalWords: Int?) {
            context?.let {
                it.startActivity(Intent(it, WordExerciseActivity::class.java).apply {
                    putParcelableArrayListExtra("words", words)
                    putExtra("unitId", unitId)
                    contentId?.let {
                        putExtra("contentId", it)
                    }
                    totalWords?.let {
                        putExtra("totalWords", it)
                    }
                })
            }
        }
    }

    override fun showWords(words: List<CourseWordBean.Word>, unitId: Long, contentId: Int) {
        getShadow().visibility = View.GONE
        resultsShown = false
        fragment = BaseWordExerciseFragment.Factory.newInstance(words as ArrayList<CourseWordBean.Word>, unitId, false, contentId = contentId)
        fragment?.setResultListener(this)
        // commitAllowingStateLoss lets the replace go through even after the activity's state has
        // been saved, but that change may then be lost on restore.
        try {
            fragment?.let {
                supportFragmentManager?.beginTransaction()
                        ?.replace(R.id.fl_container, it)
                        ?.commitAllowingStateLoss()
            } ?: throw NullPointerException()
        } catch (e: Exception) {
            // Failing to show the exercise fragment is ignored
        }
    }

    override fun getShadow(): View {
        return shadowTop
    }

    override fun setCountDownText(time: String) {
        if (timer.visibility != View.VISIBLE) {
            timer.visibility = View.VISIBLE
        }
        timer.text = time
    }

    override fun onCountDownFinished() {
        fragment?.finishExercise()
    }

    override fun onScored(index: Int, total: Int) {
        // index is zero-based, so index 0 of a total of 10 shows 1/10.
        indexTv.text = "${index + 1}/$total"
    }

    override fun onAllCompleted(score: Int, total: Int, seconds: Int, logs: List<QLogBean>) {
        resultsShown = true
        presenter?.submitLogs(score, logs)
    }

    override fun showInvalidUnit() {
        timer.visibility = View.GONE
    }


    override fun onSingleCompleted(id: Long, flag: Boolean) {

    }

    override fun onSingleResult(id: Long, flag: Boolean) {
        // runOnUiThread makes sure the presenter is called on the main thread, whichever thread
        // reports the result.
        runOnUiThread {
            presenter?.onLearnHere(id, flag)
        }
    }

    override fun onConsumed(id: Long) {
    }

    override fun onBackPressed() {
        // Once results are shown or the activity is already finishing, back closes at once.
        // Otherwise a dialog asks first, and only its left button finishes; the right button has
        // no listener.
        if (resultsShown || isFinishing) {
            finish()
            return
        }
        MessageDialog(this).apply {
            setMessage("确认要放弃本次学习吗？")
            setLeftButton("放弃", View.OnClickListener { finish() })
            setRightButton("继续", null)
        }.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClickBack() {
        onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "单词练习页"
        back.setOnClickListener {
            onClickBack()
        }
        // The activity is passed both as context and as the view. start runs before loadWords.
        presenter = WordExercisePresenter(this@WordExerciseActivity, this)
        presenter?.start()
        presenter?.loadWords()
    }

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

    override fun enableToolbar(): Boolean = false

    override fun enableMultiStatus() = true

    override fun enableShadow(): Boolean = false

    override fun baseMode(): Boolean = false

    override fun provideLayout(): Int = R.layout.activity_word_exercise
}
