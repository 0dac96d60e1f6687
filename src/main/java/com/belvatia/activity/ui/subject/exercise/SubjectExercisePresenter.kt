/*
 * Runs a subject exercise screen by reading the title, content id, subject and page type from the
 * hosting activity's intent and loading questions through SubjectRepository. It then hands the
 * questions to an ExerciseFragment whose answer and completion callbacks come back here. start
 * must run before loadQuestions, since contentId, subject and pageType shape the request and the
 * fragment. When pageType is 0 each answer is posted as soon as it is given. When all questions
 * are done, postLogs sends one log per question, broadcasts the returned score over EventBus and
 * shows results, falling back to the fragment's own score if saving fails.
 */
package com.belvatia.activity.ui.subject.exercise

import android.content.Context
import com.google.gson.Gson
import com.belvatia.activity.applyUISchedulers
import com.belvatia.activity.isNullOrEmpty
import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.data.model.tools.SubjectExerciseBean
import com.belvatia.activity.data.model.tools.SubjectQuestionLog
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.http.repository.ResultRepository
import com.belvatia.activity.http.repository.SubjectRepository
import com.belvatia.activity.notify.SubjectContentScoreUpdateNotify
import com.belvatia.activity.notify.VoidNotify
import com.belvatia.activity.ui.base.QuestionCallback
import com.belvatia.activity.ui.exercise.ExerciseFragment
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus

class SubjectExercisePresenter(private val context: Context?, private val view: SubjectExerciseView): SubjectExercisePresenterContract, QuestionCallback {

    private var title = ""

    /**
     * Subject 2 turns on the fragment's scratch option, and the default 1 is kept when the intent
     * lacks the extra.
     */
    private var subject = 1
    /**
     * Besides choosing per-answer posting, this value is passed to view.showResults as its from
     * argument.
     */
    private var pageType = 0
    private var logs: ArrayList<QLogBean>? = null
    /**
     * Stays -1 until start reads the "id" extra, and is sent as the content id on every request
     * and log.
     */
    private var contentId = -1
    /**
     * Set only when a load returns a non-empty list, and looked up by qid when answers and
     * completions are handled.
     */
    private var questions: List<NewQuestionListBean.Question>? = null
    /**
     * Ensures VoidNotify is posted only after the first successful per-answer post.
     */
    private var submitted = false

    /**
     * The fields are filled only when the view is a SubjectExerciseActivity; otherwise the
     * defaults stay and the title is empty.
     */
    override fun start() {
        (view as? SubjectExerciseActivity)?.let { activity ->
            title = activity.intent?.getStringExtra("title") ?: ""
            contentId = activity.intent?.getIntExtra("id", -1) ?: -1
            activity.intent?.getStringExtra("contentMixId")
            subject = activity.intent?.getIntExtra("subject", subject) ?: 1
            pageType = activity.intent?.getIntExtra("pageType", 0) ?: 0
        }
        view.setToolbarTitle(title)
    }

    override fun loadQuestions() {
        // docId is 2 only when a context exists and the store reports debug mode; otherwise it is
        // 1.
        val docId = if (context != null && AppKvStore.isDebugMode()) 2 else 1
        view.showContentLoading()
        SubjectRepository.instance.loadExerciseQuestions(view as SubjectExerciseActivity, contentId, docId, { questions, videos ->
            if (!questions.isNullOrEmpty()) {
                this.questions = questions
                // scratch is true only for subject 2, so subject 1 gives false.
                val fragment = ExerciseFragment.newInstance(questions as ArrayList<NewQuestionListBean.Question>, logs, scratch = subject == 2, isFromSyncClass = true, videoList = videos as ArrayList<SubjectExerciseBean.ExplainVideo>?)
                fragment.setCallback(this)
                view.showFragment(fragment)
            } else {
                view.showEmpty()
            }
        }, {
            view.showError()
        })
    }

    private fun postLogs(score: Int, correctCount: Int, totalCount: Int, questionResults: List<QLogBean>) {
        // The log list is built inside an Observable so that building it goes through
        // applyUISchedulers before the post.
        val observable = Observable.create<List<SubjectQuestionLog>> {
            val list = ArrayList<SubjectQuestionLog>()
            questionResults.forEach {
                val log = SubjectQuestionLog()
                log.qid = it.qid
                // Copies the matching question's id as uniqueId, and with no qid match uniqueId
                // stays unset.
                for (q in questions!!) {
                    if (q.qid == it.qid) {
                        log.uniqueId = q.id
                        break
                    }
                }
                log.contentId = contentId
                // Status 1 scores 100 and any other status scores 0, so statuses [1, 0] give
                // scores [100, 0].
                log.score = if (it.status == 1) 100 else 0
                log.log = ""
                log.type = 6
                list += log
            }
            it.onNext(list)
            it.onComplete()
        }
        observable.applyUISchedulers()
                .subscribe({
                    // On success the server's score replaces the local one, both for the broadcast
                    // and for the results screen.
                    ResultRepository.instance.postSubjectQuestionLogs(view as SubjectExerciseActivity, contentId, 6, Gson().toJson(it), {data ->
                        EventBus.getDefault().post(SubjectContentScoreUpdateNotify(contentId, data.score, type = 6))
                        showResults(data.score, correctCount, totalCount, questionResults)
                    }, {
                        view.toast("成绩保存失败")
                        showResults(score, correctCount, totalCount, questionResults)
                    })
                }, {
                    // If building the list fails, results still show with the fragment's score.
                    showResults(score, correctCount, totalCount, questionResults)
                }).apply {
                    view.showLoading(false)
                    // The subscription is registered with the view through addDisposable.
                    view.addDisposable(this)
                }
    }

    /**
     * Hides loading before delegating, and pageType is passed as the from value.
     */
    private fun showResults(score: Int, correctCount: Int, totalCount: Int, questionResults: List<QLogBean>?) {
        view.hideLoading()
        view.showResults(score, correctCount, totalCount, questionResults, pageType)
    }

    override fun onAllCompleted(score: Int, correctCount: Int, totalCount: Int, questionResults: List<QLogBean>?) {
        // Logs are posted only when both results and loaded questions exist; otherwise results
        // show at once and nothing is saved.
        if (!questionResults.isNullOrEmpty() && !questions.isNullOrEmpty()) {
            postLogs(score, correctCount, totalCount, questionResults!!)
        } else {
            view.showResults(score, correctCount, totalCount, questionResults, pageType)
        }
    }

    override fun onAnswered(questionId: Int, correct: Boolean) {
        if (pageType == 0) { // 做一道提交一道
            val list = ArrayList<SubjectQuestionLog>()
            val log = SubjectQuestionLog()
            // Finds the answered question by qid, and if none matches, qid and uniqueId stay
            // unset.
            for (question in questions!!) {
                if (question.qid == questionId) {
                    log.uniqueId = question.id
                    log.qid = question.qid
                    break
                }
            }
            log.contentId = contentId
            log.score = if (correct) 100 else 0
            log.log = ""
            log.type = 6
            list += log
            // An empty error handler means a failed post changes nothing, and submitted stays as
            // it was.
            ResultRepository.instance.postSubjectQuestionLogs(view as SubjectExerciseActivity, contentId, 6, Gson().toJson(list), {
                if (!submitted) {
                    EventBus.getDefault().post(VoidNotify())
                }
                submitted = true
            }, {

            })
        }
    }

    /**
     * Score updates, time tracking, pause and stop need no work here.
     */
    override fun onScoreUpdated(questionId: Int, score: Int) {
    }

    override fun onTimeConsumed(seconds: Long) {
    }

    override fun onPause() {
    }

    override fun stop() {
    }
}
