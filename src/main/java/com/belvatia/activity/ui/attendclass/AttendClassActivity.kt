/*
 * Hosts one sub-section content in a single container: onCreate picks a fragment by the content's
 * type and hands it a listener built from this activity's inner classes. Word-exercise and exam
 * results go through sendRecord, and the backend's answer supplies the reported score; the text,
 * character and word tools build the report content locally. Every finished path ends in
 * openReport, which starts CourseResultActivity and finishes this screen. The exam first loads its
 * questions and shows a tip page, and only on confirm replaces it with the exam fragment.
 */
package com.belvatia.activity.ui.attendclass

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import com.belvatia.activity.R
import com.belvatia.activity.data.model.course.ChineseTextBean
import com.belvatia.activity.data.model.course.KnowCharactersListBean
import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.data.model.course.SubSectionDetailBean2
import com.belvatia.activity.data.model.course.UpdateCharactersLogResultBean
import com.belvatia.activity.data.model.course.WordStudyToolBean
import com.belvatia.activity.data.source.ScoreCalculator
import com.belvatia.activity.extensions.mainScope
import com.belvatia.activity.http.repository.CourseRepository
import com.belvatia.activity.http.repository.ResultRepository
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.ui.base.IKnowCharacterToolStatusListener
import com.belvatia.activity.ui.base.IWordStudyToolStatusListener
import com.belvatia.activity.ui.base.PausableListener
import com.belvatia.activity.ui.base.ResultListener
import com.belvatia.activity.ui.chinesetexttool.ChineseTextToolFragment
import com.belvatia.activity.ui.chinesetexttool.IChineseTextToolStatusListener
import com.belvatia.activity.ui.exam.ExamFragment
import com.belvatia.activity.ui.exam.ExamInfoTipFragment
import com.belvatia.activity.ui.result.course.CourseResultActivity
import com.belvatia.activity.ui.word.course.CourseWordExerciseFragment
import com.belvatia.activity.ui.word.viewmodel.WordQuestion
import com.belvatia.activity.ui.word.knowcharacterstool.base.KnowCharactersToolManagerFragment
import com.belvatia.activity.ui.word.wordstudytool.base.BaseWordStudyToolFragment
import com.google.gson.Gson
import kotlinx.coroutines.launch

/**
 * One content of a sub-section in class: the tool its type names (32 text read aloud, 10 characters, 20 word study,
 * 3 course words, 7 exam), then the content's record to the backend and the sub-section's course report.
 */
class AttendClassActivity : BaseActivity() {

    companion object {
        /** [data]: the text (32), the words (20) or the word questions (3) the tool takes; the others load their own. */
        fun getIntent(context: Context?, content: SubSectionDetailBean2.Content, subsectionId: Long, data: Bundle? = null) =
            Intent(context, AttendClassActivity::class.java).putExtra("content", content)
                .putExtra("subsectionId", subsectionId).putExtras(data ?: Bundle())
    }

    /**
     * Without the extra a default Content is used, so title and type come from its defaults.
     */
    private val content by lazy { intent.getParcelableExtra<SubSectionDetailBean2.Content>("content") ?: SubSectionDetailBean2.Content() }

    private val words by lazy { intent.getParcelableArrayListExtra<WordStudyToolBean.WordInfo>("words") }

    override fun provideLayout(): Int = R.layout.activity_attend_class

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(content.title ?: "")
        // A type outside these five shows nothing in the container.
        when (content.type) {
            32 -> show(ChineseTextToolFragment(), bundleOf("text_data" to intent.getParcelableExtra<ChineseTextBean.Data>("text_data"),
                "listener" to TextListener(), "contentMixId" to content.mixId))
            10 -> show(KnowCharactersToolManagerFragment(), bundleOf("content_id" to content.id.toString(),
                "content_mix_id" to content.mixId, "listener" to CharactersListener()))
            // A copy is passed because the tool takes words off its list, while WordsListener
            // later reads words for the report; a null words gives the tool null and the report an
            // empty list.
            20 -> show(BaseWordStudyToolFragment(), bundleOf("content_id" to content.id.toString(), "type" to content.type,
                "listener" to WordsListener()).apply { putParcelableArrayList("words", words?.let { ArrayList(it) }) })   // the tool takes its words off its list
            // This listener is set on the fragment itself, not passed in the arguments like the
            // others.
            3 -> show(CourseWordExerciseFragment().apply { setResultListener(WordResults()) },
                Bundle().apply { putParcelableArrayList("questions", intent.getParcelableArrayListExtra<WordQuestion>("questions")) })
            7 -> loadExam()
        }
    }

    private fun show(fragment: BaseFragment, args: Bundle) {
        fragment.arguments = args
        // commitAllowingStateLoss lets the exam path replace fragments after its network call or
        // on confirm even if state was already saved, where commit would throw; such a change may
        // be lost on restore.
        supportFragmentManager.beginTransaction().replace(R.id.attend_class_fl, fragment).commitAllowingStateLoss()
    }

    private fun loadExam() {
        mainScope().launch {
            showLoading(false)
            val result = CourseRepository.instance.getCourseQuestions(content.id.toString(), content.mixId, 1)
            hideLoading()
            // An error shows a toast; with no question list the coroutine stops and the container
            // stays empty.
            result.exception?.let { toast(it.msg) }
            val questions = ArrayList(result.value?.data?.list ?: return@launch)
            show(ExamInfoTipFragment(), bundleOf("title" to content.title, "questionCount" to questions.size.toString(),
                "limitTime" to content.examTime, "listener" to object : ExamInfoTipFragment.OnExamInfoTipListener() {
                    override fun onConfirm() {
                        // The loaded questions are captured here, so no second request is made
                        // when the exam starts.
                        show(ExamFragment().apply { setCallback(ExamResults()) },
                            bundleOf("isToExam" to true).apply { putParcelableArrayList("questions", questions) })
                    }
                }))
        }
    }

    /** The content's record goes to the backend, whose content score the report shows. */
    private fun sendRecord(score: Int, total: Int, right: Int, logs: List<QLogBean>?) {
        mainScope().launch {
            showLoading(false)
            // A null mixId is sent as an empty string and null logs as an empty JSON array.
            val result = ResultRepository.instance.uploadSubSectionContentLogs(content.id, content.mixId ?: "", score, Gson().toJson(logs.orEmpty()))
            hideLoading()
            // The report opens only when the backend returns data; its score and stars replace the
            // content's own, while count and rightCount take this method's second and third
            // arguments.
            result.value?.data?.let { openReport(content.copy(score = it.contentScore, stars = it.contentStar, count = total.toString(), rightCount = right)) }
            // On failure the toast shows and the screen stays, so the user is not taken to a
            // report.
            result.exception?.let { toast(it.msg) }
        }
    }

    private fun openReport(done: SubSectionDetailBean2.Content) {
        // The report gets a one-item module list; a missing subsectionId is sent as 0.
        startActivity(Intent(this, CourseResultActivity::class.java).putExtra("modules", arrayListOf(done))
            .putExtra("className", content.title).putExtra("subsectionId", intent.getLongExtra("subsectionId", 0)))
        // Finishing here means back from the report does not return to the finished tool.
        finish()
    }

    inner class TextListener : IChineseTextToolStatusListener() {
        override fun onTitleChanged(title: String) = setToolbarTitle(title)

        /** Every page read aloud (each recording already sent): a page's stars, out of 3, make its score. */
        override fun onPageChanged(newPage: Int) {
            // Stars are clamped at 0 and the page count at 1: pages with stars 3, 2, 0 and -1 give
            // 5 * 100 / 12 = 41, and no pages give 0.
            val pages = intent.getParcelableExtra<ChineseTextBean.Data>("text_data")?.pageList.orEmpty()
            val score = pages.sumOf { maxOf(it.stars, 0) } * 100 / (3 * maxOf(pages.size, 1))
            // The new page number is not used; the star rating comes from the computed score.
            openReport(content.copy(score = score, stars = ScoreCalculator.getStarRating(score), count = pages.size.toString()))
        }
    }

    inner class CharactersListener : IKnowCharacterToolStatusListener() {
        override fun onTitleChanged(title: String) = setToolbarTitle(title)

        /** The last character written: the report shows the backend's answer to the records. */
        override fun onCharactersLogUpdated(resultData: UpdateCharactersLogResultBean.Data, charactersList: List<KnowCharactersListBean.ItemDetailBean>) {
            // A missing score becomes -1 and missing stars 0; the word list is each character
            // item's word.
            openReport(content.copy(score = resultData.contentScore ?: -1, stars = resultData.contentStar ?: 0,
                count = charactersList.size.toString(), literacyList = charactersList.map { it.word }))
        }

        override fun onFinished() = finish()
    }

    inner class WordsListener : IWordStudyToolStatusListener() {
        /** Every word through its group's steps. */
        override fun onStatusChanged(status: Int) {
            // Word study sends no record: the report gets score -1, 0 stars and the status value
            // as its count.
            openReport(content.copy(score = -1, stars = 0, count = status.toString(), wordList = words.orEmpty().map { it.word }))
        }
    }

    inner class WordResults : ResultListener {
        override fun onScored(marked: Int, total: Int) {}
        /**
         * Only the final result leads anywhere; the per-question callbacks do nothing.
         */
        override fun onAllCompleted(score: Int, right: Int, showResult: Int, logs: List<QLogBean>) = sendRecord(score, right, showResult, logs)
        override fun onConsumed(duration: Long) {}
        override fun onSingleCompleted(filterId: Long, userSuccess: Boolean) {}
        override fun onSingleResult(filterId: Long, userSuccess: Boolean) {}
        override fun onClickBack() = finish()
    }

    inner class ExamResults : PausableListener {
        override fun onPause() {}
        override fun onResume() {}
        override fun onScoreUpdated(right: Int, total: Int) {}
        override fun onAnswered(answerIndex: Int, useHint: Boolean) {}
        override fun onTimeConsumed(seconds: Long) {}
        /**
         * The exam's other callbacks do nothing, so pauses and time taken are not recorded here.
         */
        override fun onAllCompleted(score: Int, right: Int, showResult: Int, logs: List<QLogBean>?) = sendRecord(score, right, showResult, logs)
    }
}
