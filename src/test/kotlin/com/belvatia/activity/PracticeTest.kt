package com.belvatia.activity

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.belvatia.activity.config.ConfigStore
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.ui.arithmetic.answer.ArithmeticAnswerActivity
import com.belvatia.activity.ui.arithmetic.single.ArithmeticSingleFragment
import com.belvatia.activity.ui.listening.answer.ListeningAnswerActivity
import com.belvatia.activity.ui.result.arithmetic.HomeArithmeticResultActivity
import com.belvatia.activity.ui.result.listen.HomeListenResultActivity
import com.belvatia.activity.ui.result.speak.HomeSpeakResultActivity
import com.belvatia.activity.ui.speaking.answer.SpeakingAnswerActivity
import com.belvatia.activity.ui.word.exercise.WordExerciseActivity
import com.belvatia.activity.ui.word.learn.LearnWordActivity
import com.belvatia.activity.ui.word.learn.single.LearnSingleFragment
import com.belvatia.activity.widget.ArithmeticQuestion
import com.belvatia.activity.widget.ArithmeticStars
import com.belvatia.activity.widget.ShadowButton
import com.belvatia.recordlib.recorder.RecordService
import com.belvatia.xxb.composition.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/** The practice screens of a course-book chapter (arithmetic, words, listening, speaking), started as the chapter screen starts them. */
@RunWith(RobolectricTestRunner::class)
class PracticeTest {

    @Before
    fun setUp() {
        TestBackend.point()
        AppKvStore.setLaunchPrivacyAlerted(true)
    }

    // ---------------------------------------------------------------- arithmetic (content 20111: six topics, stars at 2, 4 and 6 right)

    private val answers = mapOf("3+4=" to "7", "9-5=" to "4", "2+6=" to "8", "8-3=" to "5", "5○7" to "<", "6+3○8" to ">")

    private fun arithmetic(): ArithmeticAnswerActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ArithmeticAnswerActivity::class.java)
            .putExtra("contentId", 20111).putExtra("clazzTitle", "1 加法和减法")
        val page = Robolectric.buildActivity(ArithmeticAnswerActivity::class.java, intent).setup().visible().get()
        waitUntil { stem(page) != null }
        return page
    }

    private fun fragmentView(page: ArithmeticAnswerActivity) =
        page.supportFragmentManager.fragments.firstOrNull { it is ArithmeticSingleFragment }?.view

    /** The question as the pupil reads it. */
    private fun stem(page: ArithmeticAnswerActivity): String? {
        val question = fragmentView(page)?.findViewById<ArithmeticQuestion>(R.id.aq_question) ?: return null
        val parts = (0 until question.childCount).map { question.getChildAt(it) }.filter { it.javaClass == TextView::class.java }
        return if (parts.isEmpty()) null else parts.joinToString("○") { (it as TextView).text }
    }

    /** Types [answer] on the app's keypad, then lets the next question come. */
    private fun type(page: ArithmeticAnswerActivity, answer: String) {
        val keys = fragmentView(page)!!.findViewById<ViewGroup>(R.id.keyboardContainer).getChildAt(0) as RecyclerView
        keys.measure(0, 0); keys.layout(0, 0, 1080, 1920)
        for (key in answer.map { it.toString() }) {
            (0 until keys.childCount).map { keys.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.tv_key).text == key }.performClick()
        }
        idle(400)
    }

    private fun result(page: ArithmeticAnswerActivity): HomeArithmeticResultActivity {
        val intent = nextStarted(page)
        assertEquals(HomeArithmeticResultActivity::class.java.name, intent.component!!.className)
        val result = Robolectric.buildActivity(HomeArithmeticResultActivity::class.java, intent).setup().get()
        idle(500)
        return result
    }

    private fun stars(result: HomeArithmeticResultActivity) = result.findViewById<ArithmeticStars>(R.id.starResultLl).highlightCount

    private fun report(result: HomeArithmeticResultActivity) = result.findViewById<TextView>(R.id.report).text.toString()

    @Test
    fun allTopicsAnsweredRightOnTheKeypadGiveThreeStars() {
        val page = arithmetic()
        repeat(6) { type(page, answers.getValue(stem(page)!!)) }
        val result = result(page)
        assertEquals(3, stars(result))
        assertEquals("共完成6道口算题目，答对6道，答错0道", report(result))
    }

    @Test
    fun aWrongAnswerCountsWrongWhenTheTimeRunsOut() {
        val page = arithmetic()
        repeat(2) { type(page, answers.getValue(stem(page)!!)) }
        val wrong = if (answers.getValue(stem(page)!!) == "<") ">" else "9"
        type(page, wrong)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70))
        val result = result(page)
        assertEquals(1, stars(result))
        assertEquals("共完成3道口算题目，答对2道，答错1道", report(result))
        // A chapter's drill gives no retry on its result (no time is passed), only "完成".
        assertEquals(View.GONE, result.findViewById<View>(R.id.correct).visibility)
        assertEquals("完成", result.findViewById<TextView>(R.id.next).text.toString())
        // The analysis lists the answers; the wrong one shows what was typed and the right working.
        val rows = result.findViewById<RecyclerView>(R.id.resultRv)
        rows.measure(0, 0); rows.layout(0, 0, 1080, 4000)
        val lines = (0 until rows.childCount).map { texts(rows.getChildAt(it)) }
        assertEquals(listOf(listOf("3+4=7"), listOf("9-5=4"), listOf("2+6=9", "解析：2+6=8")), lines)

    }

    // ---------------------------------------------------------------- shared: texts, choices, the recorder

    /** The texts a user sees in [view]. */
    private fun texts(view: View): List<String> = if (view.visibility != View.VISIBLE) emptyList() else when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Taps the option of the choice panel that reads [text]. */
    private fun choose(panel: ViewGroup, text: String) {
        (0 until panel.childCount).map { panel.getChildAt(it) }.first { text in texts(it) }.performClick()
        idle(300)
    }

    private var recordService: ServiceController<RecordService>? = null

    /** Hands the commands the app sent to RecordService to the service, as the system would. */
    private fun serveRecordCommands() {
        val app = RuntimeEnvironment.getApplication()
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            if (intent.component?.className != RecordService::class.java.name) continue
            val service = recordService ?: Robolectric.buildService(RecordService::class.java).create().also { recordService = it }
            service.withIntent(intent).startCommand(0, 1)
        }
    }

    /** Taps record on [speaker], reads aloud for two seconds of real time (a stop within 1.5 s is ignored), taps stop. */
    private fun readAloud(speaker: View) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val record = speaker.findViewById<View>(R.id.record)
        record.performClick()
        serveRecordCommands()
        val end = System.currentTimeMillis() + 2000
        waitUntil { System.currentTimeMillis() >= end }
        record.performClick()
        serveRecordCommands()
    }

    /** The stars the recorder shows for the last reading; none while it shows no score. */
    private fun stars(speaker: View) =
        speaker.findViewById<ArithmeticStars>(R.id.star_rating).run { if (visibility == View.VISIBLE) highlightCount else 0 }

    // ---------------------------------------------------------------- words (content 30111: cat, dog, apple)

    private fun learnWords(): LearnWordActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), LearnWordActivity::class.java)
            .putExtra("contentId", 30111).putExtra("className", "Lesson 1")
        val page = Robolectric.buildActivity(LearnWordActivity::class.java, intent).setup().visible().get()
        waitUntil { (page.findViewById<ViewPager>(R.id.vpf_back_word_study).adapter?.count ?: 0) > 0 }
        idle(300)
        return page
    }

    private fun shownWord(page: LearnWordActivity): String {
        val pager = page.findViewById<ViewPager>(R.id.vpf_back_word_study)
        val fragment = page.supportFragmentManager.fragments.filterIsInstance<LearnSingleFragment>()
            .first { it.requireView().findViewById<TextView>(R.id.tv_index).text == "${pager.currentItem + 1}/" }
        return fragment.requireView().findViewById<TextView>(R.id.tv_word).text.toString()
    }

    @Test
    fun theLearnPageShowsTheBackendsWordsAndAWordsExerciseIsScoredAndKept() {
        ConfigStore.setSpeakSubjectEvaluate(false)
        val learn = learnWords()
        val words = learn.supportFragmentManager.fragments.filterIsInstance<LearnSingleFragment>()
            .map { it.requireView().findViewById<TextView>(R.id.tv_word).text.toString() }
        assertEquals(listOf("apple", "cat", "dog"), words.sorted())
        assertEquals("cat", shownWord(learn))

        learn.findViewById<View>(R.id.sb_exercise).performClick()
        val exercise = Robolectric.buildActivity(WordExerciseActivity::class.java, nextStarted(learn)).setup().visible().get()
        waitUntil { exercise.findViewById<View>(R.id.speaker) != null }
        val speaker = exercise.findViewById<View>(R.id.speaker)
        readAloud(speaker)
        waitUntil { stars(speaker) == 3 }
        exercise.findViewById<View>(R.id.sb_next).performClick()
        waitUntil { exercise.findViewById<ViewGroup>(R.id.ecp_choice)?.childCount ?: 0 > 0 }
        choose(exercise.findViewById(R.id.ecp_choice), "cat")
        exercise.findViewById<View>(R.id.sb_next).performClick()
        waitUntil { exercise.findViewById<ViewGroup>(R.id.ecp_choice)?.let { "n. 猫" in texts(it) } == true }
        // Picked wrong first: two of the word's three questions right, two stars.
        val wrong = texts(exercise.findViewById(R.id.ecp_choice)).first { it.startsWith("n. ") && it != "n. 猫" }
        choose(exercise.findViewById(R.id.ecp_choice), wrong)
        choose(exercise.findViewById(R.id.ecp_choice), "n. 猫")
        exercise.findViewById<View>(R.id.sb_next).performClick()
        waitUntil { exercise.isFinishing }
        assertTrue(exercise.isFinishing)
        assertEquals("再练一次得三星", learn.findViewById<ShadowButton>(R.id.sb_exercise).getText())
        // The kept score (two stars) moves the next visit on to the first word not yet learnt.
        val again = learnWords()
        assertEquals("dog", shownWord(again))
        val cat = again.supportFragmentManager.fragments.filterIsInstance<LearnSingleFragment>()
            .first { it.requireView().findViewById<TextView>(R.id.tv_word).text == "cat" }
        assertEquals(2, cat.requireView().findViewById<ArithmeticStars>(R.id.stars).highlightCount)
    }

    // ---------------------------------------------------------------- listening (content 30112: two choices, both "A")

    @Test
    fun listeningLoadsTheQuestionsAndCountsTheAnswersOnTheResult() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ListeningAnswerActivity::class.java).putExtra("contentId", 30112)
        val page = Robolectric.buildActivity(ListeningAnswerActivity::class.java, intent).setup().visible().get()
        val stem = { page.findViewById<TextView>(R.id.tv_stem)?.text?.toString() }
        waitUntil { stem() == "听录音，选出你听到的单词。" }
        assertEquals("听录音，选出你听到的单词。", stem())
        // The first pick counts: a pupil who picks wrong and then, seeing the analysis, the right one has answered wrong.
        choose(page.findViewById(R.id.ecp_choice), "dog")
        choose(page.findViewById(R.id.ecp_choice), "cat")
        page.findViewById<View>(R.id.nextBtn).performClick()
        waitUntil { stem() == "听录音，选出正确的回答。" }
        choose(page.findViewById(R.id.ecp_choice), "Hello!")
        choose(page.findViewById(R.id.ecp_choice), "Hello!")
        page.findViewById<View>(R.id.nextBtn).performClick()

        val next = nextStarted(page)
        assertEquals(HomeListenResultActivity::class.java.name, next.component!!.className)
        val result = Robolectric.buildActivity(HomeListenResultActivity::class.java, next).setup().get()
        idle(500)
        assertEquals("共完成2道听力题目，答对1道，答错1道", result.findViewById<TextView>(R.id.report).text.toString())
        assertEquals(0, result.findViewById<ArithmeticStars>(R.id.starResultLl).highlightCount)
        assertEquals(View.GONE, result.findViewById<View>(R.id.correct).visibility)
    }

    // ---------------------------------------------------------------- speaking (content 30113: two sentences)

    @Test
    fun speakingRecordsThroughTheRecordServiceAndShowsTheScore() {
        // No evaluation engine here: with a chapter's speaking evaluation switched off, the app scores a kept recording 100.
        ConfigStore.setSpeakSubjectEvaluate(false)
        val intent = Intent(RuntimeEnvironment.getApplication(), SpeakingAnswerActivity::class.java).putExtra("contentId", 30113)
        val page = Robolectric.buildActivity(SpeakingAnswerActivity::class.java, intent).setup().visible().get()
        val sentence = { page.findViewById<TextView>(R.id.aftv_word)?.text?.toString() }
        for (text in listOf("Hello! I'm Sam.", "Nice to meet you.")) {
            waitUntil { sentence() == text }
            assertEquals(text, sentence())
            val speaker = page.findViewById<View>(R.id.speaker)
            readAloud(speaker)
            waitUntil { stars(speaker) == 3 }
            assertEquals(3, stars(speaker))
            page.findViewById<View>(R.id.nextBtn).performClick()
            idle(300)
        }
        val next = nextStarted(page)
        assertEquals(HomeSpeakResultActivity::class.java.name, next.component!!.className)
        val result = Robolectric.buildActivity(HomeSpeakResultActivity::class.java, next).setup().get()
        idle(500)
        // Without evaluation no average is reported.
        assertEquals("共完成2道口语评测题目", result.findViewById<TextView>(R.id.report).text.toString())
        assertEquals(3, result.findViewById<ArithmeticStars>(R.id.starResultLl).highlightCount)
    }
}
