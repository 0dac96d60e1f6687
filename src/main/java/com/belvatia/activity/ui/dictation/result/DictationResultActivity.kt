/*
 * Shows the end-of-dictation report: score stars, a three-column grid of words, optional next and
 * correct-wrong-words buttons, and sharing. The activity only renders. onCreate builds
 * DictationResultPresenterImpl, starts it and asks for the summary, and the presenter then calls
 * back through DictationResultView. Button and word-cell clicks are forwarded to the presenter,
 * and a tapped word can open a detail dialog. The result goes back to the launching screen through
 * finishCancelled or finishWithResult, and onDestroy stops the presenter.
 */
package com.belvatia.activity.ui.dictation.result

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.animation.LinearInterpolator

import androidx.recyclerview.widget.GridLayoutManager

import com.gyf.immersionbar.ImmersionBar
import com.belvatia.xxb.composition.R
import com.belvatia.activity.data.model.tools.DictationListBean
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.dictation.select.DictationSelectActivity
import com.belvatia.activity.ui.dictation.third.DictationThirdActivity
import com.belvatia.activity.utils.ScholarshipDialogHelper
import com.belvatia.activity.utils.AppActivityManager
import com.belvatia.activity.widget.dialog.DictationReportDialog
import com.belvatia.activity.widget.dialog.DictationReportDialog2
import kotlinx.android.synthetic.main.activity_dictation_result.*

class DictationResultActivity: BaseActivity(), DictationResultView {

    override fun enableToolbar(): Boolean {
        return false
    }
    override fun baseMode(): Boolean {
        return false
    }

    // Null until onCreate. Every use is a safe call, so clicks that arrive before it is set do
    // nothing.
    private var presenter: DictationPresenter? = null

    override fun provideLayout(): Int {
        return R.layout.activity_dictation_result
    }

    override fun enableLightStatusBar(): Boolean {
        return false
    }

    override fun showReport(text: String) {
        report.text = text
    }

    // Cancel also closes any open DictationSelectActivity and DictationThirdActivity instances,
    // which unwinds the whole dictation flow and not just this screen.
    override fun finishCancelled() {
        AppActivityManager.instance.finishActivities(DictationSelectActivity::class.java)
        AppActivityManager.instance.finishActivities(DictationThirdActivity::class.java)
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    // Unlike cancel, this closes only DictationThirdActivity. The data intent goes to whichever
    // activity started this one for a result.
    override fun finishWithResult(data: Intent) {
        AppActivityManager.instance.finishActivities(DictationThirdActivity::class.java)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun showNext(nextStr: String) {
        next.text = nextStr
        next.visibility = View.VISIBLE
    }

    override fun showCorrect(correctStr: String) {
        correct.text = correctStr
        correct.visibility = View.VISIBLE
    }

    // Pairs with onCreate, which pushes bottomLl down by its own height. Here it slides back to 0
    // after a 300 ms delay and becomes visible only when the animation starts. Posting waits until
    // the view has been laid out.
    override fun showStars(score: Int) {
        starResultLl.setStarCount(score)
        bottomLl.post {
            bottomLl.animate().translationY(0f).setListener(object : AnimatorListenerAdapter(){
                override fun onAnimationStart(animation: Animator) {
                    bottomLl.visibility = View.VISIBLE
                }
            }).setInterpolator(LinearInterpolator()).setStartDelay(300).start()
        }
    }

    // Each call builds a new adapter. A tapped cell's position is passed straight to the
    // presenter, so it must index the same list the presenter holds.
    override fun showWords(words: MutableList<DictationListBean.Word>) {
        val adapter = DictationReportAdapter(words)
        wordRv.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            presenter?.showWordResult(position)
        }
    }

    override fun showShareResult(count: Int) {
        if (count > 0) share_result.visibility = View.VISIBLE else share_result.visibility = View.GONE
    }

    override fun showTitle(time: String) {
        titleTv.text = time
    }

    override fun showResultData(score: Int, rightCount: Int, words: ArrayList<DictationListBean.Word>, hasNextStep: Boolean, usedTime: Int, sectionTitle: String, requestCode: Int) {
    }

    // Only request code 191 is handled, and only on RESULT_OK with data. When both the current and
    // total extras are non-empty, the scholarship dialog is shown instead of the toast. Otherwise
    // the plain success toast is shown.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == 191){
            if(resultCode == Activity.RESULT_OK && data != null) {
                val current = data.getStringExtra("current")
                val total = data.getStringExtra("total")
                val untilWish = data.getStringExtra("untilWish")
                val multiple = data.getIntExtra("multiple", 0)
                if(!current.isNullOrEmpty() && !total.isNullOrEmpty()) {
                    ScholarshipDialogHelper.showScholarship(
                        this,
                        current,
                        total,
                        multiple
                    )
                    return
                }
                toast("分享成功")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "听写结果页"

        ImmersionBar.with(this).init()
        ImmersionBar.setTitleBar(this, clTop)
        close.setOnClickListener { finishCancelled() }
        // After layout, the bottom bar starts hidden one full height below its place, and
        // showStars later animates it in. If no height is available, the offset is 0.
        bottomLl.post {
            if(bottomLl != null){
                bottomLl.translationY = bottomLl?.height?.toFloat() ?: 0f
            }
        }
        correct.setOnClickListener {
            presenter?.finishWithWrongWords()
        }
        next.setOnClickListener {
            presenter?.onNextStep()
        }
        share_result.setOnClickListener {
            presenter?.showResult()
        }

        // Nested scrolling is off, so the grid does not scroll separately from an enclosing
        // scrolling parent.
        wordRv.layoutManager = GridLayoutManager(this, 3)
        wordRv.isNestedScrollingEnabled = false
        // The presenter is started before showResultSummary. The listeners above are already set,
        // so any views it fills respond at once.
        presenter = DictationResultPresenterImpl(this, this).apply { start() }
        presenter?.showResultSummary()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.stop()
    }

    override fun hideNext() {
        next.visibility = View.GONE
    }

    override fun hideCorrect() {
        correct.visibility = View.GONE
    }

    override fun showWordDialog(word: String, bitmap: Bitmap?, correct: Boolean) {
        // No dialog is shown once the activity is finishing, because its window is going away.
        if(isFinishing){
            return
        }
        val dialog = DictationReportDialog2(this)
        dialog.setWord(word)
        dialog.setBitmap(bitmap)
        dialog.setCorrect(correct)
        // The window stays non-focusable while it is shown, so the fullscreen flags reach the
        // decor view before it takes focus. Clearing the flag afterwards lets the dialog receive
        // key input again.
        dialog.window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        dialog.show()
        dialog.window?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN// hide status bar
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    override fun showReportDialog(word: String, bitmaps: MutableList<Bitmap>, results: IntArray) {
        // Uses the same guard and fullscreen sequence as showWordDialog, for a dialog given a list
        // of bitmaps and an int result array.
        if(isFinishing){
            return
        }
        val dialog = DictationReportDialog(this)
        dialog.setWord(word)
        dialog.setBitmaps(bitmaps)
        dialog.setResults(results)
        dialog.window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        dialog.show()
        dialog.window?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN// hide status bar
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }


    companion object {

        /**
         * A null activity launches nothing. This overload also passes hasNextStep.
         */
        fun launch(
            activity: Activity?,
            score: Int,
            rightCount: Int,
            words: ArrayList<DictationListBean.Word>,
            hasNextStep: Boolean,
            usedTime: Int,
            sectionTitle: String,
            requestCode: Int
        ) {
            activity?.run {
                startActivityForResult(Intent(this, DictationResultActivity::class.java).apply {
                    putExtra("score", score)
                    putExtra("rightCount", rightCount)
                    putParcelableArrayListExtra("words", words)
                    putExtra("hasNextStep", hasNextStep)
                    putExtra("usedTime", usedTime)
                    putExtra("sectionTitle", sectionTitle)
                }, requestCode)
            }
        }

        /**
         * Same as the other launch but without hasNextStep, so a reader of the intent falls back
         * to its default for that extra.
         */
        fun launch(
            activity: Activity?,
            score: Int,
            rightCount: Int,
            words: ArrayList<DictationListBean.Word>,
            usedTime: Int,
            sectionTitle: String,
            requestCode: Int
        ) {
            activity?.run {
                startActivityForResult(Intent(this, DictationResultActivity::class.java).apply {
                    putExtra("score", score)
                    putExtra("rightCount", rightCount)
                    putParcelableArrayListExtra("words", words)
                    putExtra("sectionTitle", sectionTitle)
                    putExtra("usedTime", usedTime)
                }, requestCode)
            }            }
    }
}
