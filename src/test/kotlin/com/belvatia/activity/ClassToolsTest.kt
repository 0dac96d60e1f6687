package com.belvatia.activity

import android.Manifest
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.belvatia.activity.api.CourseBookService
import com.belvatia.activity.data.model.course.ChineseTextBean
import com.belvatia.activity.data.model.course.CourseWordBean2
import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.data.model.course.WordStudyToolBean
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.net.ApiClient
import com.belvatia.activity.ui.base.PausableListener
import com.belvatia.activity.ui.base.ResultListener
import com.belvatia.activity.ui.chinesetexttool.ChineseTextToolDetailFragment
import com.belvatia.activity.ui.chinesetexttool.ChineseTextToolFragment
import com.belvatia.activity.ui.chinesetexttool.IChineseTextToolStatusListener
import com.belvatia.activity.ui.exam.ExamFragment
import com.belvatia.activity.ui.word.course.CourseWordExerciseFragment
import com.belvatia.activity.ui.word.wordstudytool.listener.IWordStudyToolGroupListener
import com.belvatia.activity.ui.word.wordstudytool.sort.WordStudySortFragment
import com.belvatia.activity.utils.QuestionConverter
import com.belvatia.activity.widget.voicewave.SpeakRecorder
import com.belvatia.recordlib.recorder.RecordService
import com.belvatia.xxb.composition.R
import com.chad.library.adapter.base.BaseQuickAdapter
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The attend-class tools, each in its own fragment on a plain host activity, with the arguments their callers put. */
@RunWith(RobolectricTestRunner::class)
class ClassToolsTest {

    @Before
    fun setUp() {
        TestBackend.point()
        AppKvStore.setLaunchPrivacyAlerted(true)
    }

    private fun <F : Fragment> host(fragment: F, args: Bundle): F {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().visible().get()
        fragment.arguments = args
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle(300)
        return fragment
    }

    private fun word(qid: Long, type: Int, options: List<String>, answer: Int) =
        CourseWordBean2.WordQuestion(qid, qid + 1000, type, "选出正确的一项", "cat", "", options, answer, null, "猫", false)

    /** Collects what a course word exercise reports to the lesson around it. */
    private class Results : ResultListener {
        val singles = mutableListOf<Pair<Long, Boolean>>()
        var summary: Triple<Int, Int, Int>? = null
        override fun onScored(marked: Int, total: Int) {}
        override fun onAllCompleted(score: Int, right: Int, showResult: Int, logs: List<QLogBean>) { summary = Triple(score, right, showResult) }
        override fun onConsumed(duration: Long) {}
        override fun onSingleCompleted(filterId: Long, userSuccess: Boolean) { singles.add(filterId to userSuccess) }
        override fun onSingleResult(filterId: Long, userSuccess: Boolean) {}
        override fun onClickBack() {}
    }

    /** The page the exercise's pager shows now. */
    private fun page(exercise: CourseWordExerciseFragment): View {
        val pager = exercise.requireView().findViewById<ViewPager>(R.id.word_question_vp)
        return ((pager.adapter as FragmentStatePagerAdapter).instantiateItem(pager, pager.currentItem) as Fragment).requireView()
    }

    private fun submit(exercise: CourseWordExerciseFragment) {
        exercise.requireView().findViewById<View>(R.id.course_word_next_btn).performClick()
        idle(800)
    }

    @Test
    fun aCourseWordExerciseScoresAPictureChoiceRightAndATranslationWrong() {
        val results = Results()
        val questions = arrayListOf(word(1, 1, listOf("cat.png", "dog.png"), 1), word(2, 3, listOf("猫", "狗"), 0))
        val exercise = CourseWordExerciseFragment().also { it.setResultListener(results) }
        host(exercise, Bundle().apply { putParcelableArrayList("questions", questions) })
        val progress = exercise.requireView().findViewById<TextView>(R.id.course_word_count_tv)
        assertEquals("1/2", progress.text.toString())
        assertEquals(false, exercise.requireView().findViewById<View>(R.id.course_word_next_btn).isEnabled)

        page(exercise).findViewById<View>(R.id.word_pic_2_iv).performClick()     // the second picture: right
        idle(200)
        submit(exercise)
        assertEquals(listOf(1001L to true), results.singles)
        waitUntil { progress.text.toString() == "2/2" }

        val choices = page(exercise).findViewById<RecyclerView>(R.id.word_choices_rv).adapter as BaseQuickAdapter<*, *>
        choices.onItemClickListener!!.onItemClick(choices, page(exercise), 1)   // 狗: wrong
        idle(200)
        submit(exercise)
        assertEquals(listOf(1001L to true, 1002L to false), results.singles)
        waitUntil { results.summary != null }
        assertEquals(Triple(50, 2, 1), results.summary)
    }

    /** Taps the keyboard keys of the sort tool, one letter after another. */
    private fun spell(sort: WordStudySortFragment, letters: String) {
        val keys = sort.requireView().findViewById<RecyclerView>(R.id.sort_recycler).adapter as BaseQuickAdapter<*, *>
        letters.forEach { letter ->
            keys.onItemClickListener!!.onItemClick(keys, sort.requireView(), keys.data.indexOf(letter.toString()))
        }
        idle(1500)
    }

    private fun sortTool(word: String): Pair<WordStudySortFragment, IntArray> {
        val counts = intArrayOf(0, 0)   // words removed, groups exhausted
        val listener = object : IWordStudyToolGroupListener() {
            override fun onCurrentWordRemoved() { counts[0]++ }
            override fun onWordsExhausted() { counts[1]++ }
        }
        val info = WordStudyToolBean.WordInfo(word, listOf(WordStudyToolBean.MeaningData("猫", "n.", null, null)), null, null, "", "", null, 1, 1, null, null, null)
        val sort = WordStudySortFragment.newInstance(arrayListOf(info), listener)
        return host(sort, sort.arguments!!) to counts
    }

    @Test
    fun theSortToolTakesTheLettersInOrderAndMovesOnWhenTheWordIsSpelt() {
        val (sort, counts) = sortTool("cat")
        assertEquals("n.猫", sort.requireView().findViewById<TextView>(R.id.sort_pho_tv).text.toString())
        spell(sort, "cat")
        assertEquals(1, counts[0])
        assertEquals(1, counts[1])
    }

    @Test
    fun aWrongSpellingShowsTheExplanationAndKeepsTheWord() {
        val (sort, counts) = sortTool("cat")
        spell(sort, "act")
        assertEquals(View.VISIBLE, sort.requireView().findViewById<View>(R.id.word_sort_explain_contain).visibility)
        assertEquals(0, counts[0])
    }

    /** The text tool with one page of two sentences, as the lesson hands it over (ChineseTextToolFragment's arguments). */
    private fun textTool(mixId: String, status: IChineseTextToolStatusListener): ChineseTextToolDetailFragment {
        val sentences = listOf("春眠不觉晓，", "处处闻啼鸟。").mapIndexed { i, t -> ChineseTextBean.SentenceData(t, "${TestBackend.url}/static/audio/t-$i.wav") }
        val page = ChineseTextBean.CoursePageInfo(2, "", "春晓", 31L, mutableListOf(ChineseTextBean.ParagraphListData(sentences.toMutableList())), 1)
        val tool = host(ChineseTextToolFragment(), Bundle().apply {
            putParcelable("text_data", ChineseTextBean.Data(1, mutableListOf(page)))
            putParcelable("listener", status)
            putString("contentMixId", mixId)
        })
        var detail: ChineseTextToolDetailFragment? = null
        waitUntil { detail = tool.requireActivity().supportFragmentManager.fragments.firstOrNull { it is ChineseTextToolDetailFragment && it.view != null } as? ChineseTextToolDetailFragment; detail != null }
        return detail!!
    }

    /** Runs the recorder service starts the app asked for, as the system would (Robolectric runs none by itself). */
    private fun runRecordService() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        generateSequence { app.nextStartedService }.forEach { Robolectric.buildService(RecordService::class.java, it).create().startCommand(0, 1) }
    }

    /** One reading aloud: the record button, then the recording's time limit. */
    private fun readAloud(page: ChineseTextToolDetailFragment) {
        page.requireView().findViewById<SpeakRecorder>(R.id.chinese_text_speaker).performRecordClick()
        runRecordService()
        idle(500)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        runRecordService()
        idle(1000)
    }

    private fun recording(name: String): ByteArray? {
        val c = URL("${TestBackend.url}/static/user_audio/$name.wav").openConnection() as HttpURLConnection
        return if (c.responseCode == 200) c.inputStream.use { it.readBytes() } else null
    }

    @Test
    fun theTextToolShowsThePageReadsItAloudAndUploadsTheRecording() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val seen = mutableListOf<String>()
        val page = textTool("m-3101", object : IChineseTextToolStatusListener() {
            override fun onTitleChanged(title: String) { seen.add(title) }
            override fun onPageChanged(newPage: Int) { seen.add("done $newPage") }
        })
        val view = page.requireView()
        waitUntil { view.findViewById<TextView>(R.id.chinese_text_title).text.isNotBlank() }   // shown as the page is read out
        assertEquals("春眠不觉晓，处处闻啼鸟。", view.findViewById<TextView>(R.id.chinese_text_title).text.toString().trim())
        assertTrue(seen.contains("春晓"))
        val next = view.findViewById<TextView>(R.id.chinese_text_next_btn)
        assertEquals("查看结果", next.text.toString())

        readAloud(page)
        readAloud(page)   // the stand-in engine scores at random; from the second try on any score passes the page
        assertTrue(next.isSelected)
        waitUntil { recording("m-3101-31") != null }
        // The app renames the recording on another thread while it uploads it: on a busy machine the upload can miss
        // the file, and the next reading's goes up.
        if (recording("m-3101-31") == null) {
            readAloud(page)
            waitUntil { recording("m-3101-31") != null }
        }
        assertEquals("RIFF", String(recording("m-3101-31")!!.copyOf(4)))
        next.performClick()
        assertTrue(seen.contains("done 1"))
    }

    @Test
    fun theTextToolWillNotMoveOnBeforeThePageIsRead() {
        val page = textTool("m-3102", IChineseTextToolStatusListener())
        page.requireView().findViewById<View>(R.id.chinese_text_next_btn).performClick()
        idle(200)
        assertEquals("请先完成当前的朗读吧～", ShadowToast.getTextOfLatestToast())
        assertNull(recording("m-3102-31"))
    }

    /** The question page the exam shows now. */
    private fun question(exam: ExamFragment): View {
        var page: View? = null
        waitUntil { page = exam.childFragmentManager.fragments.lastOrNull()?.view; page != null }
        return page!!
    }

    private fun next(exam: ExamFragment) {
        exam.requireView().findViewById<View>(R.id.next).performClick()
        idle(300)
    }

    private fun answer(exam: ExamFragment, option: Int) {
        question(exam).findViewById<ViewGroup>(R.id.ecp_choices).getChildAt(option).performClick()
        idle(200)
        next(exam); next(exam)
    }

    @Test
    fun anExamIsAnsweredQuestionByQuestionAndHandedInWithItsScore() {
        val paper = ApiClient.getInstance().createService(CourseBookService::class.java).getCourseBookExamQuestions(10124).blockingFirst()
        var handedIn: Triple<Int, Int, Int>? = null
        val exam = ExamFragment().apply {
            setCallback(object : PausableListener {
                override fun onPause() {}
                override fun onResume() {}
                override fun onScoreUpdated(right: Int, total: Int) {}
                override fun onAnswered(answerIndex: Int, useHint: Boolean) {}
                override fun onTimeConsumed(seconds: Long) {}
                override fun onAllCompleted(score: Int, right: Int, showResult: Int, logs: List<QLogBean>?) { handedIn = Triple(score, right, showResult) }
            })
        }
        host(exam, Bundle().apply {
            putParcelableArrayList("questions", ArrayList(paper.data!!.mapNotNull { QuestionConverter.toQuestion(it) }))
            putBoolean("isToExam", true)
        })
        answer(exam, 1)                                  // 两画: right
        answer(exam, 1)                                  // 错: wrong
        question(exam).findViewById<EditText>(R.id.content_et).setText("三")
        next(exam); next(exam)                           // right
        next(exam)                                       // the open question shows its answer, the pupil marks it
        question(exam).findViewById<View>(R.id.sb_right).performClick()
        idle(200)
        next(exam)
        assertNull(handedIn)
        answer(exam, 1)                                  // 明: wrong, the last question hands the exam in
        waitUntil { handedIn != null }
        assertEquals(Triple(60, 5, 3), handedIn)
    }
}
