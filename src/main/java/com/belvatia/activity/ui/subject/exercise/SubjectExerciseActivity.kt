/*
 * Hosts one practice lesson at a time, with each fragment supplied by the presenter through
 * showFragment and swapped into the container view. The presenter is created, started and asked
 * for questions in onCreate; it is told about pauses and is stopped in onDestroy. When the
 * presenter reports results, the knowledge result page opens under request code 111. That page's
 * answer either moves the current fragment on through onLessonEnd or closes this screen. The
 * resultShown flag decides whether a back press leaves at once or first asks for confirmation.
 */
package com.belvatia.activity.ui.subject.exercise

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.ui.base.LessonView
import com.belvatia.activity.ui.result.knowledge.KnowledgeResultActivity
import com.belvatia.activity.widget.dialog.MessageDialog
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.activity_subject_exercise.*

class SubjectExerciseActivity : BaseActivity(), SubjectExerciseView {
    companion object {
        /**
         * A null context makes the call a no-op. pageType defaults to 0, and contentMixId may be
         * null.
         */
        fun start(
            context: Context?,
            id: Int,
            contentMixId: String?,
            title: String,
            subject: Int,
            pageType: Int = 0
        ) {
            if (context == null) return
            val intent = Intent(context, SubjectExerciseActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("contentMixId", contentMixId)
            intent.putExtra("title", title)
            intent.putExtra("subject", subject)
            intent.putExtra("pageType", pageType)
            context.startActivity(intent)
        }
    }

    // Set to true by showResults and back to false by showFragment; while it is true, back press
    // finishes without the confirmation dialog.
    private var resultShown = false
    // Kept so that a RESULT_OK from the result page can call onLessonEnd on the fragment that is
    // showing.
    private var currentFragment: LessonView? = null
    private var presenter: SubjectExercisePresenterContract? = null

    override fun provideLayout(): Int {
        return R.layout.activity_subject_exercise
    }

    override fun enableMultiStatus() = true

    override fun softInputMode() = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 111 is the request code that showResults passes to KnowledgeResultActivity.navigate.
        // Other request codes and result codes are ignored.
        when (requestCode) {
            // request code used when opening the knowledge result page
            111 ->
                when (resultCode) {
                    Activity.RESULT_OK -> currentFragment?.onLessonEnd()
                    Activity.RESULT_CANCELED -> finish()
                }
        }
    }

    override fun onBackPressed() {
        // The dialog is skipped once results are shown or the activity is already finishing.
        if (resultShown || isFinishing) {
            finish()
        } else {
            val messageDialog = MessageDialog(this).apply {
                setMessage("确认放弃本次练习吗？")
                // Only the left button has an action; it closes the activity.
                setLeftButton("放弃") { finish() }
                setRightButton("继续", null)
            }
            messageDialog.show()
        }
    }

    override fun onClickBack() {
        onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("同步教辅练习页")
        getLoadingLayout()?.setEmptyText("内容正在整理中...")
        // Retrying from the error or empty state runs the same load as the first load in onCreate.
        setRetryClickListener {
            presenter?.loadQuestions()
        }
        presenter = SubjectExercisePresenter(this, this)
        // start() is called before loadQuestions(), matching the order used in onCreate.
        presenter?.start()
        presenter?.loadQuestions()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.stop()
    }

    override fun onPause() {
        super.onPause()
        presenter?.onPause()
    }

    override fun showFragment(fragment: LessonView) {
        resultShown = false
        currentFragment = fragment
        // commitAllowingStateLoss lets the swap go ahead even after state is saved, and any
        // exception from the transaction is swallowed, so the content state is still shown
        // afterwards.
        try {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fl_container, fragment as BaseFragment)
                .commitAllowingStateLoss()
        } catch (e: Exception) {
        }
        showContent()
        shadow.visibility = View.GONE
    }

    override fun showResults(
        correct: Int,
        total: Int,
        right: Int,
        logs: List<QLogBean>?,
        sec: Int
    ) {
        // The flag is set before navigating so that a back press while the result flow is active
        // leaves without the dialog. Only correct, total and right are forwarded to the result
        // page.
        resultShown = true
        KnowledgeResultActivity.navigate(
            this,
            correct,
            total,
            right,
            111,
            11010
        )
    }
}
