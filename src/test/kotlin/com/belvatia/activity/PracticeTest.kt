package com.belvatia.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.belvatia.activity.config.ConfigStore
import com.belvatia.activity.data.model.course.CourseWordBean
import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.data.model.tools.ArithmeticData
import com.belvatia.activity.data.model.tools.SectionBean
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.ui.arithmetic.ArithmeticSkillActivity
import com.belvatia.activity.ui.arithmetic.answer.ArithmeticAnswerActivity
import com.belvatia.activity.ui.listening.answer.ListeningAnswerActivity
import com.belvatia.activity.ui.result.arithmetic.HomeArithmeticResultActivity
import com.belvatia.activity.ui.result.listen.HomeListenResultActivity
import com.belvatia.activity.ui.result.speak.HomeSpeakResultActivity
import com.belvatia.activity.ui.speaking.answer.SpeakingAnswerActivity
import com.belvatia.activity.ui.speaking.feedback.SpeakingFeedbackActivity
import com.belvatia.activity.ui.word.WordChoicePool
import com.belvatia.activity.ui.word.exercise.WordExerciseActivity
import com.belvatia.activity.ui.word.exercise.base.BaseWordExerciseFragment
import com.belvatia.activity.ui.word.exercise.choice.WordChoiceFragment
import com.belvatia.activity.ui.word.exercise.speak.WordSpeakFragment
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

/** A chapter's practice screens (arithmetic, words, listening, speaking), started with the extras the chapter screen puts. */
@RunWith(RobolectricTestRunner::class)
class PracticeTest {

    @Before
    fun setUp() {
        TestBackend.point()
        AppKvStore.setLaunchPrivacyAlerted(true)
    }

    /** Opens [page] with the content id (and title) the chapter screen puts, under the names its start() uses. */
    private fun <T : Activity> open(page: Class<T>, contentId: Int, title: Pair<String, String>? = null): T {
        val intent = Intent(RuntimeEnvironment.getApplication(), page).putExtra("contentId", contentId)
        title?.let { intent.putExtra(it.first, it.second) }
        return Robolectric.buildActivity(page, intent).setup().visible().get()
    }

    /** The result page [from] starts, which must be a [T]. */
    private inline fun <reified T : Activity> result(from: Activity): T {
        val intent = nextStarted(from)
        assertEquals(T::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get().also { idle(500) }
    }

    private fun stars(result: Activity) = result.findViewById<ArithmeticStars>(R.id.starResultLl).highlightCount

    /** What each star of the result shows. */
    private fun starArt(result: Activity) = result.findViewById<ArithmeticStars>(R.id.starResultLl).let { s -> (0 until s.childCount).map { (s.getChildAt(it) as ImageView).drawable?.constantState } }

    private fun report(result: Activity) = result.findViewById<TextView>(R.id.report).text.toString()

    /** The texts a user sees in [view]. */
    private fun texts(view: View): List<String> = if (view.visibility != View.VISIBLE) emptyList() else when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Taps the option of [page]'s choice panel that reads [text]. */
    private fun choose(page: Activity, text: String) {
        val panel = page.findViewById<ViewGroup>(R.id.ecp_choice)
        (0 until panel.childCount).map { panel.getChildAt(it) }.first { text in texts(it) }.performClick()
        idle(300)
    }

    // ---------------------------------------------------------------- arithmetic (content 20111: six topics, stars at 2, 4 and 6 right)

    private val answers = mapOf("3+4=" to "7", "9-5=" to "4", "2+6=" to "8", "8-3=" to "5", "5○7" to "<", "6+3○8" to ">")

    private fun questionView(page: Activity) = page.findViewById<ArithmeticQuestion>(R.id.aq_question)

    /** The question as the pupil reads it, ○ standing for the blank between two texts. */
    private fun question(page: Activity): String? {
        val view = questionView(page) ?: return null
        val parts = (0 until view.childCount).map { view.getChildAt(it) }.filter { it.javaClass == TextView::class.java }
        return if (parts.isEmpty()) null else parts.joinToString("○") { (it as TextView).text }
    }

    /** Types [answer] on the app's keypad, then lets the next question come. */
    private fun type(page: Activity, answer: String) {
        val keys = page.findViewById<ViewGroup>(R.id.keyboardContainer).getChildAt(0) as RecyclerView
        keys.measure(0, 0); keys.layout(0, 0, 1080, 1920)
        for (key in answer.map { it.toString() }) {
            (0 until keys.childCount).map { keys.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tv_key).text == key }.performClick()
        }
        idle(400)
    }

    private fun arithmetic() = open(ArithmeticAnswerActivity::class.java, 20111, "clazzTitle" to "1 加法和减法").also { page -> waitUntil { question(page) != null } }

    @Test
    fun allTopicsAnsweredRightOnTheKeypadGiveThreeStars() {
        val page = arithmetic()
        repeat(6) { type(page, answers.getValue(question(page)!!)) }
        val result = result<HomeArithmeticResultActivity>(page)
        assertEquals(3, stars(result))
        assertEquals("共完成6道口算题目，答对6道，答错0道", report(result))
    }

    @Test
    fun aWrongAnswerCountsWrongWhenTheTimeRunsOut() {
        val page = arithmetic()
        repeat(2) { type(page, answers.getValue(question(page)!!)) }
        assertEquals("2+6=", question(page))
        type(page, "9")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70))
        val result = result<HomeArithmeticResultActivity>(page)
        assertEquals(1, stars(result))
        // The lit star and the unlit ones show, and look different.
        starArt(result).let { assertTrue(it.none { art -> art == null } && it[0] != it[2]) }
        assertEquals("共完成3道口算题目，答对2道，答错1道", report(result))
        // A chapter's drill offers no retry on its result (no time is passed), only "完成".
        assertEquals(View.GONE, result.findViewById<View>(R.id.correct).visibility)
        assertEquals("完成", result.findViewById<TextView>(R.id.next).text.toString())
        // The analysis lists the answers; the wrong one shows what was typed and the right working.
        val rows = result.findViewById<RecyclerView>(R.id.resultRv)
        rows.measure(0, 0); rows.layout(0, 0, 1080, 4000)
        assertEquals(listOf(listOf("3+4=7"), listOf("9-5=4"), listOf("2+6=9", "解析：2+6=8")),
            (0 until rows.childCount).map { texts(rows.getChildAt(it)) })
    }

    // ---------------------------------------------------------------- recording, through RecordService as the system would run it

    private var recordService: ServiceController<RecordService>? = null

    /** Hands the commands the app sent to RecordService to the service. */
    private fun serveRecordCommands() {
        while (true) {
            val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService ?: return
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
    private fun recorderStars(speaker: View) =
        speaker.findViewById<ArithmeticStars>(R.id.star_rating).run { if (visibility == View.VISIBLE) highlightCount else 0 }

    // ---------------------------------------------------------------- words (content 30111: cat, dog, apple)

    private fun learnWords(contentId: Int = 30111, title: String = "Lesson 1") = open(LearnWordActivity::class.java, contentId, "className" to title).also { page ->
        waitUntil { (page.findViewById<ViewPager>(R.id.vpf_back_word_study).adapter?.count ?: 0) > 0 }
        idle(300)
    }

    private fun cards(page: LearnWordActivity) = page.supportFragmentManager.fragments.filterIsInstance<LearnSingleFragment>().map { it.requireView() }

    private fun shownWord(page: LearnWordActivity): String {
        val index = "${page.findViewById<ViewPager>(R.id.vpf_back_word_study).currentItem + 1}/"
        return cards(page).first { it.findViewById<TextView>(R.id.tv_index).text == index }.findViewById<TextView>(R.id.tv_word).text.toString()
    }

    @Test
    fun theLearnPageShowsTheBackendsWordsAndAWordsExerciseIsScoredAndKept() {
        ConfigStore.setSpeakSubjectEvaluate(false) // no evaluation engine: a kept recording scores 100
        val learn = learnWords()
        assertEquals(listOf("apple", "cat", "dog"), cards(learn).map { it.findViewById<TextView>(R.id.tv_word).text.toString() }.sorted())
        assertEquals("cat", shownWord(learn))

        learn.findViewById<View>(R.id.sb_exercise).performClick()
        val exercise = Robolectric.buildActivity(WordExerciseActivity::class.java, nextStarted(learn)).setup().visible().get()
        waitUntil { exercise.findViewById<View>(R.id.speaker) != null }
        val speaker = exercise.findViewById<View>(R.id.speaker)
        readAloud(speaker)
        waitUntil { recorderStars(speaker) == 3 }
        exercise.findViewById<View>(R.id.sb_next).performClick()
        waitUntil { exercise.findViewById<ViewGroup>(R.id.ecp_choice)?.let { "cat" in texts(it) } == true }
        choose(exercise, "cat")
        exercise.findViewById<View>(R.id.sb_next).performClick()
        waitUntil { exercise.findViewById<ViewGroup>(R.id.ecp_choice)?.let { "n. 猫" in texts(it) } == true }
        // Picked wrong first: two of the word's three questions right, two stars.
        choose(exercise, texts(exercise.findViewById(R.id.ecp_choice)).first { it.startsWith("n. ") && it != "n. 猫" })
        choose(exercise, "n. 猫")
        exercise.findViewById<View>(R.id.sb_next).performClick()
        waitUntil { exercise.isFinishing }
        assertEquals(true, exercise.isFinishing)
        assertEquals("再练一次得三星", learn.findViewById<ShadowButton>(R.id.sb_exercise).getText())
        // The kept score moves the next visit on to the first word not yet learnt.
        val again = learnWords()
        assertEquals("dog", shownWord(again))
        val cat = cards(again).first { it.findViewById<TextView>(R.id.tv_word).text == "cat" }
        assertEquals(2, cat.findViewById<ArithmeticStars>(R.id.stars).highlightCount)
    }

    // ---------------------------------------------------------------- spelling (content 30121: pen, bag; type 1, words: four questions each)

    private val meanings = mapOf("pen" to "n. 钢笔", "bag" to "n. 书包")

    /** The letter tiles the spelling page offers, in their order. */
    private fun tiles(spell: View): List<View> {
        val keys = spell.findViewById<RecyclerView>(R.id.rv_keyboard)
        keys.measure(0, 0); keys.layout(0, 0, 1080, 1920)
        return (0 until keys.adapter!!.itemCount).map { keys.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun letters(spell: View) = tiles(spell).map { (it as TextView).text.toString() }

    private fun typeLetters(spell: View, word: String) = word.forEach { c -> tiles(spell).first { (it as TextView).text == "$c" }.performClick() }

    /** The spelled letters, inside the password view. */
    private fun typed(spell: View) = spell.findViewById<View>(R.id.view_password).findViewById<TextView>(R.id.tv_word)

    /** Practises the learn page's word: its four questions as they come, recorded and picked right, the spelling by [spell]. */
    private fun practise(learn: LearnWordActivity, word: String, spell: (View) -> Unit) {
        learn.findViewById<View>(R.id.sb_exercise).performClick()
        val exercise = Robolectric.buildActivity(WordExerciseActivity::class.java, nextStarted(learn)).setup().visible().get()
        var page: Fragment? = null
        repeat(4) {
            val before = page
            waitUntil {
                page = exercise.supportFragmentManager.fragments.filterIsInstance<BaseWordExerciseFragment>().firstOrNull()?.childFragmentManager?.fragments?.lastOrNull()
                page !== before && page?.view != null
            }
            val view = page!!.requireView()
            when (page) {
                is WordSpeakFragment -> view.findViewById<View>(R.id.speaker).let { readAloud(it); waitUntil { recorderStars(it) == 3 } }
                is WordChoiceFragment -> {
                    waitUntil { texts(view.findViewById(R.id.ecp_choice)).isNotEmpty() }
                    choose(exercise, texts(view.findViewById(R.id.ecp_choice)).first { it == word || it == meanings[word] })
                }
                else -> { spell(view); idle(500) }
            }
            view.findViewById<View>(R.id.sb_next).performClick()
        }
        waitUntil { exercise.isFinishing }
        assertEquals(true, exercise.isFinishing)
    }

    /** A unit of more than four words: a choice question's options come from all of them, not the first four. */
    @Test
    fun aChoiceQuestionDrawsItsOptionsFromTheWholeUnit() {
        val words = (1..6).map { CourseWordBean.Word(it, it, "w$it", null, null, null, null, null, null, "t$it", type = 1) }
        WordChoicePool.getInstance().setWords(words)
        val shown = HashSet<String>()
        var built = 0
        repeat(20) {
            WordChoicePool.getInstance().requestQuestion(LifecycleOwner { error("not read") }, CourseWordBean.Question(words[0], 1), object : WordChoicePool.QuestionCallback {
                override fun onSuccess(question: NewQuestionListBean.Question) { shown += question.choiceOptions!!; built++ }
                override fun onFailure() {}
            })
        }
        waitUntil { built == 20 }
        assertTrue(shown.toString(), built == 20 && "w5" in shown && "w6" in shown)
    }

    @Test
    fun aWordIsSpelledOnItsLetterTilesAndAWrongSpellingCostsAStar() {
        ConfigStore.setSpeakSubjectEvaluate(false) // no evaluation engine: a kept recording scores 100
        val learn = learnWords(30121, "Lesson 2")
        assertEquals("pen", shownWord(learn))
        practise(learn, "pen") { spell ->
            // No picture: the meaning is the prompt; one tile a letter.
            assertEquals("n. 钢笔", spell.findViewById<TextView>(R.id.tv_word).text.toString())
            assertEquals(listOf("e", "n", "p"), letters(spell).sorted())
            typeLetters(spell, "pne")
            // Judged on the last letter: shown in red, locked, the tiles used up.
            assertEquals("pne", typed(spell).text.toString())
            assertEquals(ContextCompat.getColor(spell.context, R.color.answer_wrong), typed(spell).currentTextColor)
            assertEquals(false, spell.findViewById<View>(R.id.iv_delete).isEnabled)
            assertEquals(emptyList<String>(), letters(spell))
        }
        // Three of four right: two stars, kept; the next visit moves on to the next word.
        assertEquals("再练一次得三星", learn.findViewById<ShadowButton>(R.id.sb_exercise).getText())
        val again = learnWords(30121, "Lesson 2")
        assertEquals(2, cards(again).first { it.findViewById<TextView>(R.id.tv_word).text == "pen" }.findViewById<ArithmeticStars>(R.id.stars).highlightCount)
        assertEquals("bag", shownWord(again))
        practise(again, "bag") { spell ->
            typeLetters(spell, "b")
            assertEquals(listOf("a", "g"), letters(spell).sorted())
            spell.findViewById<View>(R.id.iv_delete).performClick()   // the deleted letter's tile comes back last
            assertEquals("", typed(spell).text.toString())
            assertEquals("b", letters(spell).last())
            typeLetters(spell, "bag")
            assertEquals(ContextCompat.getColor(spell.context, R.color.answer_right), typed(spell).currentTextColor)
        }
        val bag = cards(learnWords(30121, "Lesson 2")).first { it.findViewById<TextView>(R.id.tv_word).text == "bag" }
        assertEquals(3, bag.findViewById<ArithmeticStars>(R.id.stars).highlightCount)
    }

    // ---------------------------------------------------------------- listening (content 30112: two choices, both "A")

    @Test
    fun listeningLoadsTheQuestionsAndCountsTheFirstPicksOnTheResult() {
        val page = open(ListeningAnswerActivity::class.java, 30112)
        val stem = { page.findViewById<TextView>(R.id.tv_stem)?.text?.toString() }
        waitUntil { stem() == "听录音，选出你听到的单词。" }
        assertEquals("听录音，选出你听到的单词。", stem())
        // The first pick counts: picking the right one after a wrong pick (and its analysis) still answers wrong.
        choose(page, "dog")
        choose(page, "cat")
        page.findViewById<View>(R.id.nextBtn).performClick()
        waitUntil { stem() == "听录音，选出正确的回答。" }
        choose(page, "Hello!")
        choose(page, "Hello!")
        page.findViewById<View>(R.id.nextBtn).performClick()
        val result = result<HomeListenResultActivity>(page)
        assertEquals("共完成2道听力题目，答对1道，答错1道", report(result))
        assertEquals(0, stars(result))
        assertEquals(View.GONE, result.findViewById<View>(R.id.correct).visibility)
    }

    // ---------------------------------------------------------------- speaking (content 30113: two sentences)

    @Test
    fun speakingRecordsThroughTheRecordServiceAndShowsTheScore() {
        ConfigStore.setSpeakSubjectEvaluate(false) // no evaluation engine: a kept recording scores 100
        val page = open(SpeakingAnswerActivity::class.java, 30113)
        val sentence = { page.findViewById<TextView>(R.id.aftv_word)?.text?.toString() }
        for (text in listOf("Hello! I'm Sam.", "Nice to meet you.")) {
            waitUntil { sentence() == text }
            assertEquals(text, sentence())
            val speaker = page.findViewById<View>(R.id.speaker)
            readAloud(speaker)
            waitUntil { recorderStars(speaker) == 3 }
            assertEquals(3, recorderStars(speaker))
            page.findViewById<View>(R.id.nextBtn).performClick()
            idle(300)
        }
        val result = result<HomeSpeakResultActivity>(page)
        assertEquals(3, stars(result))
        // Without evaluation no average is reported.
        assertEquals("共完成2道口语评测题目", report(result))
    }

    @Test
    fun theArithmeticSkillPageShowsTheSectionOfTheBookItIsGiven() {
        val section = SectionBean().apply { content1 = "凑十法"; content2 = "先把9凑成10"; content3 = "9+4="; content4 = "13" }
        val intent = Intent(RuntimeEnvironment.getApplication(), ArithmeticSkillActivity::class.java)
            .putExtra("book", ArithmeticData(id = 1, section = listOf(section))).putExtra("index", 0)
        val page = Robolectric.buildActivity(ArithmeticSkillActivity::class.java, intent).setup().visible().get()
        val ids = listOf(R.id.tv_arithmetic_skill_method_introduction, R.id.tv_arithmetic_skill_teacher_guide,
            R.id.tv_arithmetic_skill_example_question, R.id.tv_arithmetic_skill_example_answer)
        assertEquals(listOf("凑十法", "先把9凑成10", "9+4=", "13"), ids.map { page.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun theSpeakingFeedbackPageListsItsFeedbackTypes() {
        val page = Robolectric.buildActivity(SpeakingFeedbackActivity::class.java).setup().visible().get()
        idle(200)
        assertEquals(listOf("口语发音错误", "评分过高", "评分过低", "其他"), texts(page.findViewById(R.id.speaking_feedback_rlv)))
    }
}
