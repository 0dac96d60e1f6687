/*
 * Robolectric tests that open AttendClassActivity with one SubSectionDetailBean2.Content and its
 * data bundle. Each test drives the tool the host shows, by clicking its views or calling adapter
 * listeners, and ends by checking through report the CourseResultActivity intent the host starts.
 * Recording tools need RecordService run by hand: readAloud clicks the speaker, runs the queued
 * service starts, advances main-looper time past the limit, runs them again, then waits for the
 * RecordThread to end. Uploads are read back over HTTP from the backend's user_audio path. Waits
 * use idle for fixed delays and waitUntil where the timing is not fixed.
 */
package com.belvatia.activity

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.belvatia.activity.data.model.course.ChineseTextBean
import com.belvatia.activity.data.model.course.CourseWordBean2
import com.belvatia.activity.data.model.course.SubSectionDetailBean2
import com.belvatia.activity.data.model.course.WordStudyToolBean
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.ui.attendclass.AttendClassActivity
import com.belvatia.activity.ui.chinesetexttool.ChineseTextToolDetailFragment
import com.belvatia.activity.ui.exam.ExamFragment
import com.belvatia.activity.ui.result.course.CourseResultActivity
import com.belvatia.activity.ui.word.course.CourseWordExerciseFragment
import com.belvatia.activity.ui.word.wordstudytool.base.BaseWordStudyToolFragment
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

/** The attend-class tools, each opened by its content's intent to the app's AttendClassActivity, on to the course report. */
@RunWith(RobolectricTestRunner::class)
class ClassToolsTest {

    @Before
    fun setUp() {
        TestBackend.point()
        AppKvStore.setLaunchPrivacyAlerted(true)
    }

    private fun open(content: SubSectionDetailBean2.Content, data: Bundle? = null): AttendClassActivity {
        // Every tool is opened under sub-section 7001, which report checks on the result intent.
        val intent = AttendClassActivity.getIntent(RuntimeEnvironment.getApplication(), content, 7001, data)
        // Each host is idled 300 ms after setup, before the test looks at its fragments.
        return Robolectric.buildActivity(AttendClassActivity::class.java, intent).setup().visible().get().also { idle(300) }
    }

    /** The course report the host opened when its tool was done, and the one content it reports. */
    private fun report(host: AttendClassActivity): Pair<Intent, SubSectionDetailBean2.Content> {
        val intent = nextStarted(host)
        assertEquals(CourseResultActivity::class.java.name, intent.component?.className)
        assertEquals(7001L, intent.getLongExtra("subsectionId", 0))
        // single() makes the test fail unless the host reports exactly one module.
        return intent to intent.getParcelableArrayListExtra<SubSectionDetailBean2.Content>("modules")!!.single()
    }

    /**
     * The second id is derived from qid: 601 gives 3011101 and 602 gives 3011102. The answer is an
     * index into options.
     */
    private fun word(qid: Long, type: Int, options: List<String>, answer: Int) =
        CourseWordBean2.WordQuestion(qid, 3011100 + qid - 600, type, "选出正确的一项", "cat", "", options, answer, null, "猫", false)

    /** The page the exercise's pager shows now. */
    private fun page(exercise: CourseWordExerciseFragment): View {
        val pager = exercise.requireView().findViewById<ViewPager>(R.id.word_question_vp)
        // FragmentStatePagerAdapter.instantiateItem returns the fragment already made for the
        // current position, so this reads the live page without building a new one.
        return ((pager.adapter as FragmentStatePagerAdapter).instantiateItem(pager, pager.currentItem) as Fragment).requireView()
    }

    private fun submit(exercise: CourseWordExerciseFragment) {
        exercise.requireView().findViewById<View>(R.id.course_word_next_btn).performClick()
        // Gives the submit time to act before the next check.
        idle(800)
    }

    @Test
    fun aCourseWordExerciseScoresAPictureChoiceRightAndATranslationWrongAndSendsItsRecord() {
        TestBackend.signIn("13800000021")
        // The first question is a picture choice and the second a translation, as the test name
        // says.
        val questions = arrayListOf(word(601, 1, listOf("cat.png", "dog.png"), 1), word(602, 3, listOf("猫", "狗"), 0))
        val host = open(SubSectionDetailBean2.Content(id = 30111, mixId = "m-30111", type = 3, title = "单词练习"),
            Bundle().apply { putParcelableArrayList("questions", questions) })
        val exercise = host.supportFragmentManager.fragments.filterIsInstance<CourseWordExerciseFragment>().single()
        val progress = exercise.requireView().findViewById<TextView>(R.id.course_word_count_tv)
        // The counter starts at the first of two questions, with next disabled before any choice.
        assertEquals("1/2", progress.text.toString())
        assertEquals(false, exercise.requireView().findViewById<View>(R.id.course_word_next_btn).isEnabled)

        page(exercise).findViewById<View>(R.id.word_pic_2_iv).performClick()     // the second picture: right
        idle(200)
        submit(exercise)
        // Polled because the pager moves to the second question only after the submit returns.
        waitUntil { progress.text.toString() == "2/2" }

        val choices = page(exercise).findViewById<RecyclerView>(R.id.word_choices_rv).adapter as BaseQuickAdapter<*, *>
        // The choice list is driven through its adapter's click listener, at position 1 of the
        // options.
        choices.onItemClickListener!!.onItemClick(choices, page(exercise), 1)   // 狗: wrong
        idle(200)
        submit(exercise)
        val (intent, done) = report(host)
        assertEquals(listOf(50, 1, 1), listOf(done.score, done.stars, done.rightCount))   // the backend's content score and stars
        // count is a string holding the number of questions, here 2.
        assertEquals("2", done.count)

        // The report intent then opens the result page itself.
        val result = Robolectric.buildActivity(CourseResultActivity::class.java, intent).setup().visible().get()
        idle(500)
        assertEquals("领取奖学金", result.findViewById<TextView>(R.id.course_result_action_tv).text.toString())
    }

    /** The text tool with one page of two sentences, as a sub-section hands it over. */
    private fun textTool(mixId: String): Pair<AttendClassActivity, ChineseTextToolDetailFragment> {
        // Each sentence gets its own audio URL on the backend: t-0.wav and t-1.wav.
        val sentences = listOf("春眠不觉晓，", "处处闻啼鸟。").mapIndexed { i, t -> ChineseTextBean.SentenceData(t, "${TestBackend.url}/static/audio/t-$i.wav") }
        val page = ChineseTextBean.CoursePageInfo(2, "", "春晓", 31L, mutableListOf(ChineseTextBean.ParagraphListData(sentences.toMutableList())), 1)
        val host = open(SubSectionDetailBean2.Content(id = 3101, mixId = mixId, type = 32, title = "课文朗读"),
            Bundle().apply { putParcelable("text_data", ChineseTextBean.Data(1, mutableListOf(page))) })
        var detail: ChineseTextToolDetailFragment? = null
        // The assignment inside the condition keeps the fragment found once it has a view.
        waitUntil { detail = host.supportFragmentManager.fragments.firstOrNull { it is ChineseTextToolDetailFragment && it.view != null } as? ChineseTextToolDetailFragment; detail != null }
        return host to detail!!
    }

    /** Runs the recorder service starts the app asked for, as the system would (Robolectric runs none by itself). */
    private fun runRecordService() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // generateSequence pops started service intents until none is left. Each intent runs on a
        // new service instance with flags 0 and start id 1.
        generateSequence { app.nextStartedService }.forEach { Robolectric.buildService(RecordService::class.java, it).create().startCommand(0, 1) }
    }

    /** One reading aloud: the record button, then the recording's time limit. */
    private fun readAloud(page: ChineseTextToolDetailFragment) = readAloud(page.requireView().findViewById<SpeakRecorder>(R.id.chinese_text_speaker))

    private fun readAloud(speaker: SpeakRecorder) {
        // The click queues a start intent for RecordService, which the next line runs so that
        // RecordHelper starts a thread.
        speaker.performRecordClick()
        runRecordService()
        idle(500)
        // 61 seconds of main-looper time run out the recording's limit; the intent this queues is
        // run on the next line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        runRecordService()
        // The recorder's thread writes the file and posts the result as it ends; the speaker takes no click before.
        waitUntil { Thread.getAllStackTraces().keys.none { it.name == "RecordThread" && it.isAlive } }
        idle(1000)
    }

    private fun recording(name: String): ByteArray? {
        val c = URL("${TestBackend.url}/static/user_audio/$name.wav").openConnection() as HttpURLConnection
        // Any answer other than 200 counts as no upload yet.
        return if (c.responseCode == 200) c.inputStream.use { it.readBytes() } else null
    }

    @Test
    fun theTextToolShowsThePageReadsItAloudUploadsTheRecordingAndReportsIt() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val (host, page) = textTool("m-3101")
        val view = page.requireView()
        waitUntil { view.findViewById<TextView>(R.id.chinese_text_title).text.isNotBlank() }   // shown as the page is read out
        assertEquals("春眠不觉晓，处处闻啼鸟。", view.findViewById<TextView>(R.id.chinese_text_title).text.toString().trim())
        assertEquals("春晓", host.findViewById<TextView>(R.id.tv_toolbar_title).text.toString())
        val next = view.findViewById<TextView>(R.id.chinese_text_next_btn)
        assertEquals("查看结果", next.text.toString())

        readAloud(page)
        readAloud(page)   // the stand-in engine scores at random; from the second try on any score passes the page
        // isSelected marks the page as passed.
        assertTrue(next.isSelected)
        // The file name joins the content's mixId and the 31 given to the page above.
        waitUntil { recording("m-3101-31") != null }
        // The app renames the recording on another thread while it uploads it: on a busy machine the upload can miss
        // the file, and the next reading's goes up.
        if (recording("m-3101-31") == null) {
            readAloud(page)
            waitUntil { recording("m-3101-31") != null }
        }
        // The upload is a WAV: its first four bytes are the header's RIFF tag.
        assertEquals("RIFF", String(recording("m-3101-31")!!.copyOf(4)))
        next.performClick()
        val done = report(host).second
        assertEquals(32, done.type)
        assertTrue(done.score in 33..100)   // the page's stars, out of three
    }

    @Test
    fun theTextToolWillNotMoveOnBeforeThePageIsRead() {
        val (host, page) = textTool("m-3102")
        // Pressing next before any reading keeps the page and shows a toast.
        page.requireView().findViewById<View>(R.id.chinese_text_next_btn).performClick()
        idle(200)
        assertEquals("请先完成当前的朗读吧～", ShadowToast.getTextOfLatestToast())
        // Neither a recording for this mixId nor a report appears.
        assertNull(recording("m-3102-31"))
        assertNull(shadowOf(host).nextStartedActivity)
    }

    /** Taps the word's one choice (a choice taps on its inner box). */
    private fun pick(choice: View) {
        (choice.findViewById<ViewGroup>(R.id.word_study_tool_choices_cl).getChildAt(0) as ViewGroup).findViewById<View>(R.id.item_cl).performClick()
    }

    /** The word-study tool's step on show now. */
    private fun step(host: AttendClassActivity): View? =
        host.supportFragmentManager.fragments.filterIsInstance<BaseWordStudyToolFragment>().single().childFragmentManager.fragments.lastOrNull()?.view

    @Test
    fun aWordGoesThroughChoiceSpeakingAndSpellingAndIsReported() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val info = WordStudyToolBean.WordInfo("cat", listOf(WordStudyToolBean.MeaningData("猫", "n.", null, null)), null, null, "", "", null, 1, 1, null, null, null)
        // This content has no mixId; the tool gets its one word through the words list.
        val host = open(SubSectionDetailBean2.Content(id = 30121, type = 20, title = "单词学习"),
            Bundle().apply { putParcelableArrayList("words", arrayListOf(info)) })
        // The choice with its explanation (the word's one meaning), then without it.
        var choice = step(host)!!
        pick(choice)
        idle(1000)
        choice.findViewById<View>(R.id.continue_tv).performClick()
        // Step views are compared by identity to see the tool move on.
        waitUntil { step(host) != choice }
        choice = step(host)!!
        pick(choice)
        waitUntil { step(host)?.findViewById<View>(R.id.word_study_speaker) != null }

        // Read aloud until the stand-in engine's score passes (from the third try on any does), then on.
        val speak = step(host)!!
        // The guard stops the retries once the step changes or next is selected.
        repeat(3) { if (step(host) == speak && !speak.findViewById<View>(R.id.next_tv).isSelected) readAloud(speak.findViewById(R.id.word_study_speaker)) }
        // A step still showing after a passing score is left by clicking next.
        if (step(host) == speak) speak.findViewById<View>(R.id.next_tv).performClick()
        waitUntil { step(host)?.findViewById<View>(R.id.sort_recycler) != null }

        val sort = step(host)!!
        // The header joins the part-of-speech and meaning fields of the MeaningData built above.
        assertEquals("n.猫", sort.findViewById<TextView>(R.id.sort_pho_tv).text.toString())
        val keys = sort.findViewById<RecyclerView>(R.id.sort_recycler).adapter as BaseQuickAdapter<*, *>
        "cat".forEach { keys.onItemClickListener!!.onItemClick(keys, sort, keys.data.indexOf(it.toString())) }
        val done = report(host).second
        assertEquals(listOf("cat"), done.wordList)
        assertEquals(-1, done.score)   // the tool gives no score
    }

    /** The question page the exam shows now. */
    private fun question(exam: ExamFragment): View {
        var page: View? = null
        // Polls until the exam's newest child fragment has a view.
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
        // Each choice question gets two presses of next, as the fill-in question below does.
        next(exam); next(exam)
    }

    @Test
    fun anExamIsAnsweredQuestionByQuestionAndHandedInWithItsScore() {
        TestBackend.signIn("13800000021")
        val host = open(SubSectionDetailBean2.Content(id = 10124, mixId = "m-10124", type = 7, title = "单元测试", examTime = 600))
        // Waits for the start page, which shows the exam's five questions.
        waitUntil { host.findViewById<View?>(R.id.exam_to_start_tv) != null }
        assertEquals("5 道", host.findViewById<TextView>(R.id.exam_info_count_tv).text.toString())
        host.findViewById<View>(R.id.exam_to_start_tv).performClick()
        idle(300)
        val exam = host.supportFragmentManager.fragments.filterIsInstance<ExamFragment>().single()
        answer(exam, 1)                                  // 两画: right
        answer(exam, 1)                                  // 错: wrong
        question(exam).findViewById<EditText>(R.id.content_et).setText("三")
        next(exam); next(exam)                           // right
        next(exam)                                       // the open question shows its answer, the pupil marks it
        question(exam).findViewById<View>(R.id.sb_right).performClick()
        idle(200)
        next(exam)
        // No report is started before the last question.
        assertNull(shadowOf(host).nextStartedActivity)
        answer(exam, 1)                                  // 明: wrong, the last question hands the exam in
        val done = report(host).second
        // Three of five are right (questions 1, 3 and 4), so the score is 3 / 5 × 100 = 60.
        assertEquals(listOf(60, 2, 3), listOf(done.score, done.stars, done.rightCount))
        assertEquals("5", done.count)
    }
}
