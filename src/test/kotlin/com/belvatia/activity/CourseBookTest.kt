/*
 * Drives the course-book screens, from the catalogue to the chapter page, its tools, the
 * after-class exercise with its draft pad and report, and the timed chapter exam, under
 * Robolectric against TestBackend. Each screen is built from an intent carrying the extras that
 * screen reads. opened() then asserts which activity the last action started and returns its
 * intent, so a test can build the next screen from it. chapter() waits for the item rows.
 * question() digs the current question out of ExerciseFragment's child fragments each time it is
 * asked. exam() waits for the pager's second page. scoreOf() builds the result screen, checks that
 * its layout has settled, and returns the score and the report line.
 */
package com.belvatia.activity

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.belvatia.activity.api.CourseBookService
import com.belvatia.activity.config.ConfigStore
import com.belvatia.activity.data.model.tools.SubjectClassContentWrapper
import com.belvatia.activity.data.model.tools.SubjectClassWrapper
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.net.ApiClient
import com.belvatia.activity.ui.exercise.ExerciseFragment
import com.belvatia.activity.ui.index.character.select.SelectCharacterActivity
import com.belvatia.activity.ui.questions.base.BaseQuestionFragment
import com.belvatia.activity.ui.result.knowledge.KnowledgeResultActivity
import com.belvatia.activity.ui.result.subjectexam.SubjectExamResultActivity
import com.belvatia.activity.ui.sketch.SketchActivity
import com.belvatia.activity.ui.subject.SubjectMainActivity
import com.belvatia.activity.ui.subject.clazz.SubjectClassActivity
import com.belvatia.activity.ui.subject.clazz.SubjectClassAdapter
import com.belvatia.activity.ui.subject.exam.SubjectExamActivity
import com.belvatia.activity.ui.subject.exam.SubjectExamPagerAdapter
import com.belvatia.activity.ui.subject.exam.SubjectExamStartActivity
import com.belvatia.activity.ui.subject.exercise.SubjectExerciseActivity
import com.belvatia.activity.widget.dialog.MessageDialog
import com.belvatia.activity.widget.sketch.SketchView
import com.belvatia.xxb.composition.R
import com.chad.library.adapter.base.BaseQuickAdapter
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The course books: catalogue, a chapter's items and their tools, the after-class exercise and its report, the chapter exam. */
@RunWith(RobolectricTestRunner::class)
class CourseBookTest {

    /**
     * Runs before each test: the backend is pointed and the launch privacy alert is recorded as
     * shown.
     */
    @Before
    fun setUp() {
        TestBackend.point()
        AppKvStore.setLaunchPrivacyAlerted(true)
    }

    /** The chapter screen as SubjectClassActivity.launch starts it, once its items are shown. */
    private fun chapter(sectionId: Int, title: String): SubjectClassActivity {
        // subject 1 and bookId 101 match the book the catalogue test opens. classId picks the
        // chapter, and the two titles fill the header.
        val intent = Intent(RuntimeEnvironment.getApplication(), SubjectClassActivity::class.java).putExtra("subject", 1)
            .putExtra("bookId", 101).putExtra("classId", sectionId).putExtra("classTitle", title).putExtra("subTitle", "第2页")
        val page = Robolectric.buildActivity(SubjectClassActivity::class.java, intent).setup().visible().get()
        // Waits for more than one row rather than for any row.
        waitUntil { rows(page).size > 1 }
        return page
    }

    /**
     * An unchecked cast of the adapter data. A row of another type fails only where it is read.
     */
    private fun rows(page: SubjectClassActivity) =
        (page.findViewById<RecyclerView>(R.id.contentRecycler).adapter as SubjectClassAdapter).data as List<SubjectClassContentWrapper>

    /** Taps the row at [position] of [list], laid out in full. */
    private fun tapRow(list: RecyclerView, position: Int) {
        // measure(0, 0) passes UNSPECIFIED specs; the layout then gives 1080 by 6000, so every row
        // is bound before its holder is looked up.
        list.measure(0, 0); list.layout(0, 0, 1080, 6000)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle(300)
    }

    private fun tap(page: SubjectClassActivity, name: String) =
        tapRow(page.findViewById(R.id.contentRecycler), rows(page).indexOfFirst { it.content?.name == name })

    private fun opened(from: android.app.Activity, page: Class<*>): Intent =
        nextStarted(from).also { assertEquals(page.name, it.component!!.className) }

    /** The question page the exercise shows now. */
    private fun question(page: SubjectExerciseActivity): BaseQuestionFragment {
        // Set inside the wait's lambda. The last child fragment is the question being shown; the
        // wait ends once it has a view.
        var current: BaseQuestionFragment? = null
        waitUntil {
            val exercise = page.supportFragmentManager.fragments.firstOrNull { it is ExerciseFragment }
            current = exercise?.childFragmentManager?.fragments?.lastOrNull() as? BaseQuestionFragment
            current?.view != null
        }
        return current!!
    }

    private fun choose(page: BaseQuestionFragment, option: Int) {
        // option is a child index in the choice group, so 1 is the second choice, B.
        page.requireView().findViewById<ViewGroup>(R.id.ecp_choices).getChildAt(option).performClick()
        idle(200)
    }

    private fun next(page: SubjectExerciseActivity) {
        // The next button belongs to ExerciseFragment's view, not to the activity's.
        page.supportFragmentManager.fragments.first { it is ExerciseFragment }.requireView().findViewById<View>(R.id.next).performClick()
        idle(300)
    }

    private fun exam(intent: Intent): Pair<SubjectExamActivity, SubjectExamPagerAdapter> {
        val exam = Robolectric.buildActivity(SubjectExamActivity::class.java, intent).setup().visible().get()
        val pager = exam.findViewById<ViewPager>(R.id.pager)
        // A view on page 1 means the pager has built at least its first two pages, which the tests
        // then answer.
        waitUntil { (pager.adapter as? SubjectExamPagerAdapter)?.getFragment(1)?.view != null }
        return exam to pager.adapter as SubjectExamPagerAdapter
    }

    private fun scoreOf(result: Intent): Pair<String, String> {
        val page = Robolectric.buildActivity(SubjectExamResultActivity::class.java, result).setup().visible().get()
        // The idle lets the entry animations finish. Bottom bar shown with no translation, and the
        // title centred within 1 px of half the top bar's width, confirm they did.
        idle(1000)
        // The answers' grid and the report slide in with the stars; the score stands in the middle of the bar.
        val bottom = page.findViewById<View>(R.id.bottomLl)
        assertTrue(bottom.isShown && bottom.translationY == 0f)
        val title = page.findViewById<View>(R.id.titleTv)
        assertEquals(page.findViewById<View>(R.id.clTop).width / 2f, (title.left + title.right) / 2f, 1f)
        return page.findViewById<TextView>(R.id.titleTv).text.toString() to page.findViewById<TextView>(R.id.report).text.toString()
    }

    /** The catalogue as an intent with the subject starts it. */
    private fun catalogue(subject: Int) = Robolectric.buildActivity(SubjectMainActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), SubjectMainActivity::class.java).putExtra("subject", subject)).setup().visible().get()

    @Test
    fun theCatalogueShowsTheBookAndOpensAChapter() {
        // Subject 1, started the way the catalogue is started from an intent with its subject.
        val host = catalogue(1)
        val list = host.findViewById<RecyclerView>(R.id.clazzRecycler)
        waitUntil { (list.adapter?.itemCount ?: 0) > 0 }
        assertEquals("部编版", host.findViewById<TextView>(R.id.bookEdition).text.toString())
        val sections = (list.adapter as BaseQuickAdapter<*, *>).data.map { it as SubjectClassWrapper }
        // mapNotNull keeps only the wrappers that carry a section name.
        assertEquals(listOf("1 天地人", "2 口耳目"), sections.mapNotNull { it.clazz })
        tapRow(list, sections.indexOfFirst { it.clazz == "2 口耳目" })
        val chapter = opened(host, SubjectClassActivity::class.java)
        // The second section's id and the book's id travel to the chapter screen as extras.
        assertEquals(1012, chapter.getIntExtra("classId", -1))
        assertEquals(101, chapter.getIntExtra("bookId", -1))
    }

    @Test
    fun offlineTheCatalogueOffersARetryAndAGradeWithNoBookShowsItsEmptyPage() {
        // Grade 6 of 语文 is the grade with no book, so the page shown after the retry is the empty
        // one.
        AppKvStore.setSubjectGrade("语文", 6)
        val network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val online = network.activeNetworkInfo
        // The network is taken away before the catalogue is built, so its first load fails and
        // shows 重新加载.
        shadowOf(network).setActiveNetworkInfo(null)
        val host = catalogue(1)
        val retry = shown(host.window.decorView, "重新加载")!!
        // The network is restored before the retry, so the second load reaches the backend.
        shadowOf(network).setActiveNetworkInfo(online)
        retry.performClick()
        waitUntil { shown(host.window.decorView, "别着急，课程正在准备哦～") != null }
        assertFalse(host.findViewById<View>(R.id.overScrollLayout).isShown)
    }

    /** The text view under [view] that shows [text], if one is on screen. */
    private fun shown(view: View, text: String): View? = when {
        // Returns the first match depth-first, or null if no text view on screen shows that exact
        // text.
        view is TextView && view.isShown && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { shown(view.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun aChapterListsItsItemsAndOpensEachToolByType() {
        val page = chapter(1011, "1 天地人")
        // Only rows with content have names; the video row has none and comes last.
        assertEquals(listOf("识字", "课后练习"), rows(page).mapNotNull { it.content?.name })
        assertTrue(rows(page).last().videos!!.any { it.name == "课文精讲" })
        tap(page, "课后练习")
        // The exercise row starts SubjectExerciseActivity with its own id in the id extra.
        assertEquals(10114, opened(page, SubjectExerciseActivity::class.java).getIntExtra("id", -1))
        tap(page, "识字")
        opened(page, SelectCharacterActivity::class.java)
    }

    @Test
    fun aChaptersVideoRowShowsTheVideosTitle() {
        val list = chapter(1011, "1 天地人").findViewById<RecyclerView>(R.id.contentRecycler)
        list.measure(0, 0); list.layout(0, 0, 1080, 6000)
        // The last adapter position is the video row. Its nested videosRv must be laid out itself
        // before it has children to read.
        val videoRow = list.findViewHolderForAdapterPosition(list.adapter!!.itemCount - 1)!!.itemView.findViewById<RecyclerView>(R.id.videosRv)
        videoRow.measure(0, 0); videoRow.layout(0, 0, 1080, 2000)
        assertEquals("《天地人》课文精讲", videoRow.getChildAt(0).findViewById<TextView>(R.id.videoName).text.toString())
    }

    @Test
    fun aDictationItemOnlyOffersTheFullApp() {
        // With the upgrade dialog enabled, a tap on 听写 must show the MessageDialog and start
        // nothing.
        ConfigStore.setEnableUpgradeDialog(true)
        val page = chapter(1011, "1 天地人")
        tap(page, "听写")
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is MessageDialog && dialog.isShowing)
        assertNull(shadowOf(page).nextStartedActivity)
    }

    @Test
    fun aChapterTheBackendCannotServeShowsTheError() {
        // An unknown classId with no subject or bookId; the screen must show the error toast.
        val intent = Intent(RuntimeEnvironment.getApplication(), SubjectClassActivity::class.java).putExtra("classId", 9999)
            .putExtra("classTitle", "?").putExtra("subTitle", "")
        Robolectric.buildActivity(SubjectClassActivity::class.java, intent).setup()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("获取内容出错，请重试", ShadowToast.getTextOfLatestToast())
    }

    /** A chapter's exercise, started with the extras the chapter page puts. */
    private fun exercise(id: Int, title: String, subject: Int): SubjectExerciseActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), SubjectExerciseActivity::class.java)
            .putExtra("id", id).putExtra("title", title).putExtra("subject", subject).putExtra("pageType", 0)
        return Robolectric.buildActivity(SubjectExerciseActivity::class.java, intent).setup().visible().get()
    }

    @Test
    fun anExerciseIsAnsweredAndItsReportCountsRightAndWrong() {
        val page = exercise(10114, "1 天地人", 1)
        val first = question(page)
        // With nothing chosen, next shows a toast and keeps the same fragment instance, checked by
        // identity below.
        next(page)                                         // nothing chosen yet: it stays
        assertEquals("请完成答题～", ShadowToast.getTextOfLatestToast())
        assertTrue(question(page) === first)
        choose(first, 1)                                   // B: two strokes, right
        // Each answered question takes two presses of next before the following question is shown,
        // as the identity checks require.
        next(page); next(page)
        choose(question(page).also { assertTrue(it !== first) }, 1)   // 错: wrong, the first stroke of 大 is 横
        next(page); next(page)
        // The third question is typed into a text box instead of chosen.
        question(page).requireView().findViewById<EditText>(R.id.content_et).setText("三")
        next(page); next(page)
        val report = opened(page, KnowledgeResultActivity::class.java)
        val result = Robolectric.buildActivity(KnowledgeResultActivity::class.java, report).setup().get()
        // Three questions: two right and one wrong.
        assertEquals("3道题目，答对2道，答错1道", result.findViewById<TextView>(R.id.report).text.toString())
        // Reads the chapter's contents straight from the service, to check what the backend kept
        // for the exercise.
        val kept = runBlocking { ApiClient.getInstance().createService(CourseBookService::class.java).getCourseBookContents(1011) }
        val exercise = kept.body()!!.data!!.first { it.id == 10114 }
        // Two of three right gives 66.7 per cent; the kept score is 67.
        assertEquals(67, exercise.score)
        assertEquals("已完成3/3", exercise.subTitle)
    }

    /** Taps the exercise's draft-paper entry [draft]: the pad it opens, shown. */
    private fun openPad(page: SubjectExerciseActivity, draft: View): SketchActivity {
        draft.performClick()
        // Asserts that the pad opened, then builds and shows it.
        return Robolectric.buildActivity(SketchActivity::class.java, opened(page, SketchActivity::class.java)).setup().visible().get().also { idle(200) }
    }

    private fun pad(sketch: SketchActivity) = sketch.findViewById<SketchView>(com.belvatia.activity.R.id.sketch)

    /** Draws a stroke with the finger from ([x], 100) down to ([x], 400). */
    private fun draw(sketch: SketchActivity, x: Float) {
        // All three events share one time stamp: down at y 100, move to 250, up at 400, all at the
        // given x and with no meta state.
        val time = SystemClock.uptimeMillis()
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 250f, MotionEvent.ACTION_UP to 400f)) {
            pad(sketch).dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
        }
    }

    /** Leaves the pad by its close button. */
    private fun close(sketch: SketchActivity) {
        sketch.findViewById<View>(com.belvatia.activity.R.id.iv_close).performClick()
        // The close button must finish the pad.
        assertTrue(sketch.isFinishing)
    }

    @Test
    fun aMathsQuestionsDraftPaperKeepsItsStrokesUntilClearedOrTheQuestionIsDone() {
        val page = exercise(20113, "1 加法和减法", 2)
        val first = question(page)
        // For subject 2, maths, the exercise shows its draft-paper entry.
        val draft = page.supportFragmentManager.fragments.first { it is ExerciseFragment }.requireView().findViewById<View>(R.id.scratchLl)
        assertEquals(View.VISIBLE, draft.visibility)
        val sketch = openPad(page, draft)
        draw(sketch, 200f); draw(sketch, 400f)
        // Once strokes exist, clear is enabled.
        assertTrue(sketch.findViewById<View>(com.belvatia.activity.R.id.iv_clear).isEnabled)
        close(sketch)
        // Reopened on the same question: the two strokes are back, undo and clear offered.
        val again = openPad(page, draft)
        // The pad reopened on the same question gets back both strokes.
        assertEquals(2, pad(again).records.size)
        assertTrue(again.findViewById<View>(com.belvatia.activity.R.id.iv_previous).isEnabled)
        again.findViewById<View>(com.belvatia.activity.R.id.iv_clear).performClick()
        assertEquals(0, pad(again).records.size)
        // After clearing, clear is disabled again, since there is nothing left to clear.
        assertFalse(again.findViewById<View>(com.belvatia.activity.R.id.iv_clear).isEnabled)
        close(again)
        val cleared = openPad(page, draft)
        // Clearing is kept too: the next reopen starts empty.
        assertEquals(0, pad(cleared).records.size)
        draw(cleared, 300f)
        close(cleared)
        // Answered and moved on: the next question's pad starts empty.
        choose(first, 1)
        next(page); next(page)
        assertTrue(question(page) !== first)
        // Moving on to the next question starts its pad empty, even though a stroke was drawn
        // after the clear.
        assertEquals(0, pad(openPad(page, draft)).records.size)
    }

    @Test
    fun theChapterExamIsHandedInScoredAndThenOpensItsResult() {
        // The exam is taken under its own sign-in, and its result is read back at the end.
        TestBackend.signIn("13800000021")
        val chapter = chapter(1012, "2 口耳目")
        tap(chapter, "单元测试")
        val start = Robolectric.buildActivity(SubjectExamStartActivity::class.java, opened(chapter, SubjectExamStartActivity::class.java)).setup().get()
        // The start page shows the exam's five questions.
        assertEquals("5", start.findViewById<TextView>(R.id.questionCount).text.toString())
        start.findViewById<View>(R.id.begin).performClick()
        val (exam, pages) = exam(opened(start, SubjectExamActivity::class.java))
        assertEquals("下一题", exam.findViewById<TextView>(R.id.next).text.toString())
        choose(pages.getFragment(0) as BaseQuestionFragment, 1)   // B: right
        // Switches the pager to the second question before answering it.
        exam.findViewById<ViewPager>(R.id.pager).currentItem = 1
        idle(300)
        choose(pages.getFragment(1) as BaseQuestionFragment, 1)   // 错: wrong; the other three left unanswered
        // On the answer card an answered question's cell looks other than an unanswered one's.
        val cells = exam.findViewById<RecyclerView>(R.id.questionsRv).apply { measure(0, 0); layout(0, 0, 1080, 600) }
        // A cell's colour is read from the current drawable of its index background. Cell 0 was
        // answered and cell 2 was not, so their colours must differ.
        val cell = { i: Int -> (cells.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(R.id.index).background.current as ColorDrawable).color }
        assertNotEquals(cell(2), cell(0))
        exam.findViewById<View>(R.id.submit).performClick()
        // Three questions unanswered, so handing in asks for confirmation first; tv_left confirms.
        val confirm = ShadowDialog.getLatestDialog() as MessageDialog
        assertEquals("还有题目未完成，确认要提交吗？", confirm.findViewById<TextView>(com.belvatia.activity.R.id.tv_message).text.toString())
        confirm.findViewById<View>(com.belvatia.activity.R.id.tv_left).performClick()
        // One right of five scores 20. The report counts the three unanswered questions as wrong,
        // so four are wrong.
        assertEquals("20" to "共完成5道题，答对1个，答错4个", scoreOf(opened(exam, SubjectExamResultActivity::class.java)))

        val again = chapter(1012, "2 口耳目")
        tap(again, "单元测试")
        // Opening the exam item again goes straight to the stored result with the same score.
        assertEquals("20" to "共完成5道题，答对1个，答错4个", scoreOf(opened(again, SubjectExamResultActivity::class.java)))
    }

    @Test
    fun whenTheTimeIsUpTheExamIsHandedInUnasked() {
        TestBackend.signIn("13800000022")
        // The exam is started directly: time 600, count 5, mode 0, starting at question 0.
        val intent = Intent(RuntimeEnvironment.getApplication(), SubjectExamActivity::class.java).putExtra("contentId", 10124)
            .putExtra("time", 600).putExtra("count", 5).putExtra("mode", 0).putExtra("initIndex", 0).putExtra("subject", 1)
        val (exam, pages) = exam(intent)
        choose(pages.getFragment(0) as BaseQuestionFragment, 1)
        // Advancing the clock 601 seconds takes it past the 600 given in time, so the exam is
        // handed in with no confirm dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(601))
        // One right of five again gives 20, with the other four counted as wrong.
        assertEquals("20" to "共完成5道题，答对1个，答错4个", scoreOf(opened(exam, SubjectExamResultActivity::class.java)))
    }
}
