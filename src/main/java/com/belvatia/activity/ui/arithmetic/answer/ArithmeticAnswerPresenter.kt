/*
 * Drives an arithmetic practice screen: it reads launch extras from the hosting activity, loads
 * questions, uploads answer logs and then shows a result. start must run before loadData, because
 * every later branch depends on the ids read from the intent. A contentId other than -1 selects
 * the content path for the title, loading, saveLog and saveAnswers; otherwise the section path is
 * used. Loaded questions are kept in questionData and searched by qid to attach a uniqueId to each
 * uploaded log. Uploads run in an Observable registered with the view as a disposable behind a
 * non-cancelable loading indicator, and each outcome ends in showResults.
 */
package com.belvatia.activity.ui.arithmetic.answer

import android.content.Context
import com.google.gson.Gson
import com.belvatia.activity.applyUISchedulers
import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.data.model.tools.SectionBean
import com.belvatia.activity.data.model.tools.SectionQuestionLog
import com.belvatia.activity.data.model.tools.SubjectArithmeticBean
import com.belvatia.activity.data.model.tools.SubjectQuestionLog
import com.belvatia.activity.notify.SectionScoreUpdateNotify
import com.belvatia.activity.notify.SubjectContentScoreUpdateNotify
import com.belvatia.activity.notify.VoidNotify
import com.belvatia.activity.http.repository.ArithmeticRepository
import com.belvatia.activity.http.repository.ResultRepository
import com.belvatia.activity.isNullOrEmpty
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus

class ArithmeticAnswerPresenter(context: Context?, private val view: ArithmeticAnswerView) : ArithmeticAnswerContract {

    /**
     * Stays null until a load succeeds; saveLog, both upload builders and section-mode
     * finishPractice dereference it with !!.
     */
    private var questionData: SubjectArithmeticBean.Data? = null
    private var sectionIds: ArrayList<Int>? = null
    /**
     * Ensures VoidNotify is posted only after the first successful saveLog upload for this
     * presenter.
     */
    private var logSaved = false

    /**
     * -1 means the screen was not opened for a content item.
     */
    private var contentId: Int = -1
    private var clazzTitle: String = ""

    private var sectionId: Int = -1
    private var sectionTitle: String = ""

    private fun requestQuestionsWithId() {
        view.showContentLoading()
        // On error questionData stays null and the empty state is shown.
        ArithmeticRepository.instance.loadArithmeticById(view as ArithmeticAnswerActivity, contentId, success = {
            questionData = it
            view.showContent()
            view.showLoading2()
        }, error = {
            view.showEmpty()
        })
    }

    private fun requestQuestionsWithSectionId() {
        view.showContentLoading()
        // Same flow as the content load, but keyed by sectionId through loadArithmeticByGrade.
        ArithmeticRepository.instance.loadArithmeticByGrade(view as ArithmeticAnswerActivity, sectionId, success = {
            questionData = it
            view.showContent()
            view.showLoading2()
        }, error = {
            view.showEmpty()
        })
    }

    override fun finishPractice() {
        // In section mode a missing questionData throws here, while content mode just does
        // nothing.
        if (sectionId != -1) {
            view.showSubject(questionData!!)
        } else {
            questionData?.let {
                view.showSubject(it)
            }
        }
    }

    override fun start() {
        (view as? ArithmeticAnswerActivity)?.let {
            // Each missing intent or extra falls back to -1 or ""; if the view is not the
            // activity, all fields keep their defaults and loadData takes the section path with
            // sectionId -1.
            sectionId = it.intent?.getIntExtra("sectionId", -1) ?: -1
            sectionTitle = it.intent?.getStringExtra("sectionTitle") ?: ""
            sectionIds = it.intent?.getIntegerArrayListExtra("sectionIds")

            contentId = it.intent?.getIntExtra("contentId", -1) ?: -1
            clazzTitle = it.intent?.getStringExtra("clazzTitle") ?: ""
        }
    }

    override fun restart() {
        view.showLoading2()
    }

    override fun loadData() {
        // When both ids are present, contentId wins.
        if (contentId != -1) {
            view.setToolbarTitle(clazzTitle)
            requestQuestionsWithId()
        } else {
            view.setToolbarTitle(sectionTitle)
            requestQuestionsWithSectionId()
        }
    }

    override fun saveLog(log: QLogBean) {
        // Per-question logs are uploaded only in content mode; in section mode the logs go up only
        // through saveAnswers.
        if (contentId == -1) {
            return
        }
        val list = mutableListOf<SubjectQuestionLog>()
        val qLog = SubjectQuestionLog()
        qLog.qid = log.qid
        // If no loaded question matches the qid, uniqueId keeps whatever SubjectQuestionLog sets
        // by default.
        questionData!!.questions.find {
            it.id == log.qid
        }?.let {
            qLog.uniqueId = it.uniqueId
        }
        qLog.contentId = contentId
        // Status 1 counts as correct (100); any other status scores 0.
        qLog.score = if (log.status == 1) 100 else 0
        qLog.log = ""

        qLog.type = 2

        list.add(qLog)
        ResultRepository.instance
                .postSubjectQuestionLogs(view as ArithmeticAnswerActivity, contentId, 2, Gson().toJson(list), {
                    if (!logSaved) {
                        EventBus.getDefault().post(VoidNotify())
                    }
                    logSaved = true
                }, {})
    }

    override fun saveAnswers(level: Int, rightCount: Int, wrongCount: Int, timeSpent: Int, logs: List<QLogBean>?, topics: List<SectionBean.TopicBean>?, index: Int) {
        if (contentId != -1) {
            postLogAsArgs(level, rightCount, wrongCount, timeSpent, logs, topics)
        } else {
            postSectionLogs(level, rightCount, wrongCount, timeSpent, logs, topics, index)
        }
    }

    private fun postSectionLogs(level: Int, rightCount: Int, wrongCount: Int, timeSpent: Int, logs: List<QLogBean>?, topics: List<SectionBean.TopicBean>?, index: Int) {
        val disposable = Observable.create<List<SectionQuestionLog>> {
            val sqLogs = mutableListOf<SectionQuestionLog>()
            // Logs whose qid matches no loaded question are dropped here, and each score comes
            // straight from qLogBean.score.
            if (!logs.isNullOrEmpty()) {
                logs!!.forEach { qLogBean ->
                    questionData!!.questions.find {
                        it.id == qLogBean.qid
                    }?.let { question ->
                        sqLogs.add(SectionQuestionLog(question.uniqueId, qLogBean.qid.toLong(), qLogBean.score, ""))
                    }
                }
            }
            it.onNext(sqLogs)
            it.onComplete()
        }.applyUISchedulers()
                .subscribe({
                    ResultRepository.instance.postSectionQuestionLogs(view as ArithmeticAnswerActivity, sectionId, 2, null, Gson().toJson(it), { result ->
                        EventBus.getDefault().post(SectionScoreUpdateNotify(sectionId, -1, result.sectionScore))
                        // For sectionIds [4, 7, 9], sectionId 7 gives index 1 < 2, so true;
                        // sectionId 9 gives 2 < 2, so false.
                        val hasNext = if (sectionIds != null) {
                            //有下一个
                            sectionIds!!.indexOf(sectionId) < sectionIds!!.size - 1
                        } else {
                            false
                        }
                        showResults(level, rightCount, wrongCount, timeSpent, logs, topics, hasNext, index)
                    }, {
                        // Results are still shown on upload failure, but without a next-section
                        // option.
                        view.toast("学习记录上传失败")
                        showResults(level, rightCount, wrongCount, timeSpent, logs, topics, false, index)
                    })
                }, {
                    // Covers a failure while building the logs, such as questionData being null
                    // inside create.
                    it.printStackTrace()
                    view.toast("学习记录生成失败")
                    showResults(level, rightCount, wrongCount, timeSpent, logs, topics, false, index)
                })
        // Non-cancelable, so the user cannot leave before one of the callbacks reaches
        // showResults, which hides it.
        view.showLoading(cancelable = false)
        view.addDisposable(disposable = disposable)
    }


    private fun postLogAsArgs(level: Int, rightCount: Int, wrongCount: Int, timeSpent: Int, logs: List<QLogBean>?, topics: List<SectionBean.TopicBean>?) {
        val disposable = Observable.create<List<SubjectQuestionLog>> {
            val subjectLogs = mutableListOf<SubjectQuestionLog>()
            // Unlike the section path, every log is kept even without a matching question, and the
            // score is derived from status.
            if (!logs.isNullOrEmpty()) {
                logs!!.forEach { qLog ->
                    val log = SubjectQuestionLog()
                    log.qid = qLog.qid
                    questionData!!.questions.find {
                        it.id == qLog.qid
                    }?.let {
                        log.uniqueId = it.uniqueId
                    }
                    log.contentId = contentId
                    log.score = if (qLog.status == 1) 100 else 0
                    log.log = ""
                    log.type = 2
                    subjectLogs.add(log)
                }
            }
            it.onNext(subjectLogs)
            it.onComplete()
        }.applyUISchedulers()
                .subscribe({
                    ResultRepository.instance.postSubjectQuestionLogs(view as ArithmeticAnswerActivity, contentId, 2, Gson().toJson(it), { result ->
                        EventBus.getDefault().post(SubjectContentScoreUpdateNotify(contentId, result.score))
                        // Content mode never offers a next item and passes index -1.
                        showResults(level, rightCount, wrongCount, timeSpent, logs, topics, false, -1)
                    }, {
                        view.toast("成绩保存失败")
                        showResults(level, rightCount, wrongCount, timeSpent, logs, topics, false, -1)
                    })
                }, {
                    // A failure while building the logs skips the upload and shows results without
                    // a toast.
                    showResults(level, rightCount, wrongCount, timeSpent, logs, topics, false, -1)
                })
        view.showLoading(cancelable = false)
        view.addDisposable(disposable)
    }

    private fun showResults(level: Int, rightCount: Int, wrongCount: Int, timeSpent: Int, logs: List<QLogBean>?, topics: List<SectionBean.TopicBean>?, hasNext: Boolean, index: Int) {
        //隐藏loading
        view.hideLoading()
        //获取等级
        val rank = when (level) {
            1 -> 60
            2 -> 80
            3 -> 100
            else -> 0
        }
        // Null logs or topics are passed on as empty lists.
        view.showResult(rank, wrongCount, timeSpent, logs ?: emptyList(), topics ?: emptyList(), hasNext, index)
    }
}
