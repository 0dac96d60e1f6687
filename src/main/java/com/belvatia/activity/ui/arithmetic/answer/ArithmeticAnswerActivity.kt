/*
 * Runs an arithmetic practice session. The activity creates its presenter in onCreate, and the
 * presenter drives the screen through the view methods: it shows the question fragment, a start
 * dialog and the result page. Answer events from the fragment come back through ResultCallback and
 * are passed to the presenter to save. The result page is started for a result, and its reply
 * decides whether the session restarts or the activity closes. Back presses pause the fragment and
 * ask for confirmation instead of leaving at once.
 */
package com.belvatia.activity.ui.arithmetic.answer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.data.model.tools.SectionBean
import com.belvatia.activity.data.model.tools.SubjectArithmeticBean
import com.belvatia.activity.ui.arithmetic.single.ArithmeticSingleFragment
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.base.ResultAwareView
import com.belvatia.activity.ui.base.ResultCallback
import com.belvatia.activity.ui.result.arithmetic.HomeArithmeticResultActivity
import com.belvatia.activity.widget.ReadyGoDialog
import com.belvatia.activity.widget.dialog.MessageDialog
import com.belvatia.xxb.composition.R

class ArithmeticAnswerActivity : BaseActivity(), ArithmeticAnswerView, ReadyGoDialog.OnFinishListener, ResultCallback {

    companion object {

        private const val EXTRA_KNOWLEDGE_ID = "contentId"
        private const val EXTRA_CLASS_TITLE = "clazzTitle"
        private const val REQUEST_CODE_INTERMEDIATE = 111

        /**
         * Starts the screen with the knowledge id and class title as extras. Does nothing when
         * context is null.
         */
        fun start(context: Context?, knowledgeId: Int, clazzTitle: String) {
            context?.run {
                val intent = Intent(this, ArithmeticAnswerActivity::class.java)
                intent.putExtra(EXTRA_KNOWLEDGE_ID, knowledgeId)
                intent.putExtra(EXTRA_CLASS_TITLE, clazzTitle)
                startActivity(intent)
            }
        }
    }

    private var loadingDialog: ReadyGoDialog? = null

    private var presenter: ArithmeticAnswerContract? = null

    private var singleFragment: ArithmeticSingleFragment? = null

    override fun provideLayout(): Int = R.layout.activity_arithmetic_answer

    override fun enableMultiStatus(): Boolean = true

    override fun enableShadow(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("口算答题页")
        // The activity is passed as both constructor arguments.
        presenter = ArithmeticAnswerPresenter(this, this)
        presenter?.start()
        presenter?.loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing a dialog that is still showing keeps it from outliving the activity's window.
        if (loadingDialog?.isShowing() == true) {
            loadingDialog?.dismiss()
        }
    }

    override fun onClickBack() {
        onBackPressed()
    }

    /**
     * The ReadyGoDialog is created once and reused. The activity listens for the dialog's finish,
     * which tells the presenter to end the practice. Nothing is shown once the activity is
     * finishing.
     */
    override fun showLoading2() {
        if (isFinishing) {
            return
        }
        if (loadingDialog == null) {
            loadingDialog = ReadyGoDialog(this)
            loadingDialog?.setListener(this)
        }
        loadingDialog?.show()
    }

    override fun onFinish() {
        presenter?.finishPractice()
    }

    override fun showSubject(data: SubjectArithmeticBean.Data) {
        if (isFinishing) {
            return
        }
        // The fragment is created and added only for the first subject; later subjects reset the
        // existing fragment instead. commitAllowingStateLoss lets the add go through even after
        // the state has been saved.
        singleFragment.run {
            if (this == null) {
                singleFragment = ArithmeticSingleFragment.newInstance(data)
                (singleFragment as? ResultAwareView)?.setResultCallback(this@ArithmeticAnswerActivity)
                supportFragmentManager.beginTransaction()
                        .add(R.id.fl_fragment_container, singleFragment!!)
                        .show(singleFragment!!)
                        .commitAllowingStateLoss()
            } else {
                reset()
            }
        }
    }

    override fun onLogAdded(log: QLogBean) {
        presenter?.saveLog(log)
    }

    override fun onProgress(progress: Int) {

    }

    override fun onResult(correctCount: Int, wrongCount: Int, skippedCount: Int, duration: Int, logs: List<QLogBean>, topics: List<SectionBean.TopicBean>, clazzTitle: Int) {
        presenter?.saveAnswers(correctCount, wrongCount, skippedCount, duration, logs, topics, clazzTitle)
    }

    override fun showResult(correctCount: Int, wrongCount: Int, skippedCount: Int, qLog: List<QLogBean>, topics: List<SectionBean.TopicBean>, canRestart: Boolean, clazzTitle: Int) {
        // Each list is passed only when it is an ArrayList; otherwise null goes to the result
        // page. The request code matches the reply to onActivityResult.
        HomeArithmeticResultActivity.start(this, correctCount, wrongCount, skippedCount,canRestart, clazzTitle, topics as? ArrayList<SectionBean.TopicBean>, qLog as? ArrayList<QLogBean>, REQUEST_CODE_INTERMEDIATE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_INTERMEDIATE) {
            if (resultCode == Activity.RESULT_OK) {
                // The result page asks either to practise again or to leave.
                if (data?.getBooleanExtra("again", false) == true) {
                    presenter?.restart()
                } else {
                    finish()
                }
                // After finish, isFinishing is true and showLoading2 returns early, so the dialog
                // appears only when the session restarts.
                showLoading2()
            } else if (resultCode == Activity.RESULT_CANCELED) {
                finish()
            }
        }
    }

    override fun onBackPressed() {
        if (isFinishing) {
            return
        }
        // Back never calls super. The fragment pauses, and the non-cancelable dialog forces a
        // choice between finishing and resuming.
        singleFragment?.pause()
        val dialog = MessageDialog(this)
        dialog.setMessage("确认放弃本次练习吗？")
        dialog.setLeftButton("放弃", View.OnClickListener { finish() })
        dialog.setRightButton("继续", View.OnClickListener { singleFragment?.resume() })
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.show()
    }
}
