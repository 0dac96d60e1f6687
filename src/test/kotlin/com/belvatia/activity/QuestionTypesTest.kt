/*
 * Drives the math after-class exercise under Robolectric, answering each question type through its
 * own views, then checks the report text, the score the backend kept and each question's right and
 * wrong counts. The question helper finds the page on screen as the last child fragment of the
 * ExerciseFragment, and next presses the shared next button. That one button sometimes grades and
 * shows the analysis, and sometimes moves on, so how many times a test presses it per question
 * follows the screen's flow. The debug-page test opens three question ids at once and works
 * through the cloze answer sheet and the result sheet. Every test starts from setUp, which points
 * the app at the test backend and marks the privacy alert as already shown.
 */
package com.belvatia.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.belvatia.activity.api.CourseBookService
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.net.ApiClient
import com.belvatia.activity.ui.debug.ShowSubjectActivity
import com.belvatia.activity.ui.exercise.ExerciseFragment
import com.belvatia.activity.ui.questions.base.BaseQuestionFragment
import com.belvatia.activity.ui.questions.big.BigFragment
import com.belvatia.activity.ui.questions.choice.ChoiceFragment
import com.belvatia.activity.ui.questions.clickset.ClickSetFragment
import com.belvatia.activity.ui.questions.cloze.ClozeTestFragment
import com.belvatia.activity.ui.questions.completion.CompletionFragment
import com.belvatia.activity.ui.questions.linkline.LinkLineFragment
import com.belvatia.activity.ui.questions.listen.ListenFragment
import com.belvatia.activity.ui.questions.reading.ReadingComprehensionFragment
import com.belvatia.activity.ui.result.knowledge.KnowledgeResultActivity
import com.belvatia.activity.ui.subject.exercise.SubjectExerciseActivity
import com.belvatia.activity.widget.dialog.ClozeTestDoStatusBottomDialog
import com.belvatia.activity.widget.dialog.ClozeTestResultBottomDialog
import com.belvatia.activity.widget.linklineview.LinkLineView
import com.belvatia.activity.widget.richtext.RichTextView
import com.belvatia.xxb.composition.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The math after-class exercise (content 20112): a link-line, a click-set, a big question and a formula blank typed on the
 * keyboard module, each graded as the exercise screen shows it, then the report and what the backend kept; and a cloze, a
 * reading and a listening question, which only the debug page shows, opened by their ids.
 */
@RunWith(RobolectricTestRunner::class)
class QuestionTypesTest {

    @Before
    fun setUp() {
        TestBackend.point()
        AppKvStore.setLaunchPrivacyAlerted(true)
    }

    /**
     * Builds the exercise screen for content 20112 with the extras it reads, and runs it through
     * setup() and visible() so its views are attached and can take clicks.
     */
    private fun exercise(): SubjectExerciseActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), SubjectExerciseActivity::class.java)
            .putExtra("id", 20112).putExtra("title", "1 加法和减法").putExtra("subject", 2).putExtra("pageType", 0)
        return Robolectric.buildActivity(SubjectExerciseActivity::class.java, intent).setup().visible().get()
    }

    /**
     * Returns the page of type T on screen, once its view exists. The reified T makes the is-check
     * work at run time, and the last child is read again on each pass so that a page replaced
     * during the wait is never returned.
     */
    private inline fun <reified T : BaseQuestionFragment> question(page: FragmentActivity): T {
        var current: BaseQuestionFragment? = null
        waitUntil {
            val exercise = page.supportFragmentManager.fragments.firstOrNull { it is ExerciseFragment }
            current = exercise?.childFragmentManager?.fragments?.lastOrNull() as? BaseQuestionFragment
            current is T && current?.view != null
        }
        return current as T
    }

    /**
     * One press either grades the current page (showing its analysis or the answer) or moves to
     * the next page, depending on the question type and its state.
     */
    private fun next(page: FragmentActivity) {
        page.supportFragmentManager.fragments.first { it is ExerciseFragment }.requireView().findViewById<View>(R.id.next).performClick()
        idle(300)
    }

    /**
     * Walks the tree depth first and taps the first TextView whose text equals text exactly and
     * that has a click listener; labels with the same text but no listener are skipped. If nothing
     * matches, the !! throws.
     */
    private fun tapText(root: ViewGroup, text: String) {
        fun find(group: ViewGroup): View? {
            for (i in 0 until group.childCount) {
                val child = group.getChildAt(i)
                if (child is TextView && child.text.toString() == text && child.hasOnClickListeners()) return child
                if (child is ViewGroup) find(child)?.let { return it }
            }
            return null
        }
        find(root)!!.performClick()
        idle(200)
    }

    /** Draws the page as the screen does: the click-set stem's blanks report where they are only when drawn. */
    private fun drawn(page: BaseQuestionFragment): ViewGroup {
        val root = page.requireView() as ViewGroup
        // Measures and lays out at a fixed 1080x1920 so that drawing gives the blanks real
        // positions to report.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        root.draw(Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)))
        idle(200)
        return root
    }

    /** Links each left item to the right item given, as the user taps them. */
    private fun link(page: LinkLineFragment, vararg pairs: Pair<String, String>) {
        val view = page.requireView().findViewById<LinkLineView>(R.id.link_line_view)
        // Each pair is two taps, left then right, so "1+1" to "2" taps the "1+1" item and then the
        // "2" item.
        pairs.forEach { (left, right) -> tapText(view, left); tapText(view, right) }
    }

    /** Opens the formula keyboard on the blank and types [keys] on it. */
    private fun typeFormula(page: CompletionFragment, vararg keys: Int) {
        // Tapping the blank opens the keyboard as a popup window, and the shadow application's
        // latest popup is read for its content. The key ids are then looked up in that popup, so
        // number_0_tv, number_dot_tv and number_5_tv type 0, dot and 5.
        page.requireView().findViewById<View>(com.belvatia.activity.R.id.content_fl).performClick()
        idle(300)
        val keyboard = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView
        keys.forEach { keyboard.findViewById<View>(it).performClick() }
        idle(200)
    }

    /**
     * Gives false both when the container is hidden and when the page has no such view, thanks to
     * the safe call.
     */
    private fun analysisShown(page: BaseQuestionFragment) =
        page.requireView().findViewById<View>(com.belvatia.activity.R.id.analysis_container_cl)?.visibility == View.VISIBLE

    /** Right and wrong counts the backend keeps per question of the exercise. */
    private fun counts(): Map<Int, Pair<Int, Int>> {
        val bean = ApiClient.getInstance().createService(CourseBookService::class.java).getSubjectExerciseFlow(20112).blockingFirst()
        return bean.data.questionData!!.associate { it.fields!!.id to (it.fields!!.question!!.correct to it.fields!!.question!!.incorrect) }
    }

    /**
     * Builds the result screen from the intent the exercise launched last, and reads its report
     * line.
     */
    private fun report(page: SubjectExerciseActivity): String {
        val result = Robolectric.buildActivity(KnowledgeResultActivity::class.java, nextStarted(page)).setup().get()
        return result.findViewById<TextView>(R.id.report).text.toString()
    }

    /**
     * Returns the score of the entry with id 20112 in the contents list the service returns for
     * 2011, from inside runBlocking.
     */
    private fun keptScore(): Int = runBlocking {
        ApiClient.getInstance().createService(CourseBookService::class.java).getCourseBookContents(2011).body()!!.data!!.first { it.id == 20112 }.score
    }

    @Test
    fun eachTypeAnsweredRightIsCountedRight() {
        TestBackend.signIn("13800000071")
        // The counts are taken before answering, so the checks compare changes and don't depend on
        // earlier runs against the same backend.
        val before = counts()
        val page = exercise()
        // T is inferred from link's parameter, so this waits for a LinkLineFragment.
        link(question(page), "1+1" to "2", "2+2" to "4")
        // The first press grades the links and the second moves on to the click-set.
        next(page); next(page)
        val sort = question<ClickSetFragment>(page)
        // Redraws before every tap, because the blanks report where they are only when drawn; the
        // taps go in ascending order, 1, 5, 9.
        listOf("1", "5", "9").forEach { tapText(drawn(sort), it) }
        next(page); next(page)
        val big = question<BigFragment>(page)
        next(page)                                          // shows the answer, then the user marks it
        assertTrue(analysisShown(big))
        // The big question is graded by the user, who marks it right after seeing the answer.
        big.requireView().findViewById<View>(R.id.sb_right).performClick()
        idle(200)
        next(page)
        val formula = question<CompletionFragment>(page)
        typeFormula(formula, com.belvatia.keyboard.R.id.number_0_tv, com.belvatia.keyboard.R.id.number_dot_tv, com.belvatia.keyboard.R.id.number_5_tv)
        next(page); next(page)
        // The report reads 4 questions, 4 right, 0 wrong.
        assertEquals("4道题目，答对4道，答错0道", report(page))
        assertEquals(100, keptScore())
        val after = counts()
        // For each of the four ids, the right count must have grown and the wrong count must be
        // unchanged.
        listOf(5201, 5202, 5203, 5204).forEach { assertTrue("question $it", after[it]!!.first > before[it]!!.first && after[it]!!.second == before[it]!!.second) }
    }

    @Test
    fun aWrongLinkAWrongOrderAndAWrongFormulaAreCountedWrong() {
        TestBackend.signIn("13800000072")
        val before = counts()
        val page = exercise()
        val lines = question<LinkLineFragment>(page)
        // Swaps the pairs, so both links are wrong.
        link(lines, "1+1" to "4", "2+2" to "2")
        next(page)
        // After a wrong answer, the first press shows the analysis instead of moving on.
        assertTrue(analysisShown(lines))
        next(page)
        val sort = question<ClickSetFragment>(page)
        // Taps the same numbers in descending order.
        listOf("9", "5", "1").forEach { tapText(drawn(sort), it) }
        next(page); next(page)
        val big = question<BigFragment>(page)
        next(page)
        big.requireView().findViewById<View>(R.id.sb_wrong).performClick()
        idle(200)
        next(page)
        val formula = question<CompletionFragment>(page)
        // Types only 5, which differs from the keys typed in the right-answer test.
        typeFormula(formula, com.belvatia.keyboard.R.id.number_5_tv)
        next(page)
        assertTrue(analysisShown(formula))
        next(page)
        assertEquals("4道题目，答对0道，答错4道", report(page))
        // All four are wrong, so the report counts 0 right and the kept score is 0.
        assertEquals(0, keptScore())
        val after = counts()
        listOf(5201, 5202, 5203, 5204).forEach { assertTrue("question $it", after[it]!!.first == before[it]!!.first && after[it]!!.second > before[it]!!.second) }
    }

    /** Picks [option] on the choice page of the cloze or reading pager that is shown. */
    private fun chooseSub(page: BaseQuestionFragment, option: Int) {
        // The cloze and reading pages host their sub-questions as child ChoiceFragments; only the
        // visible one is used, and option is the child index within ecp_choices.
        val sub = page.childFragmentManager.fragments.first { it is ChoiceFragment && it.isVisible }
        sub.requireView().findViewById<ViewGroup>(R.id.ecp_choices).getChildAt(option).performClick()
        idle(200)
    }

    private inline fun <reified T : Fragment> dialog(page: BaseQuestionFragment): View {
        var shown: Fragment? = null
        // Takes the last child fragment of type T that has a view, so a sheet shown on top of an
        // earlier one is the one found.
        waitUntil { shown = page.childFragmentManager.fragments.lastOrNull { it is T && it.view != null }; shown != null }
        return shown!!.requireView()
    }

    /**
     * Reads the colour through current, so a state-list background yields the drawable for its
     * present state; any background that isn't a plain colour throws on the cast.
     */
    private fun colour(view: View) = (view.background.current as ColorDrawable).color

    private fun colourOf(id: Int) = RuntimeEnvironment.getApplication().getColor(id)

    private fun words(sheet: View, vararg ids: Int) = ids.map { sheet.findViewById<TextView>(it).text.toString() }

    /**
     * On the last sub-question: next shows the answer sheet, whose submit reads 提交 and is orange once all is answered;
     * submit shows each blank green (right) or red (wrong) beside 查看解析 and 完成, then [button] is tapped.
     */
    private fun submitSubs(page: FragmentActivity, question: BaseQuestionFragment, button: Int = R.id.cloze_result_complete_btn): Boolean {
        next(page)
        val sheet = dialog<ClozeTestDoStatusBottomDialog>(question)
        val submit = sheet.findViewById<View>(R.id.cloze_bottom_dialog_submit_btn)
        assertEquals(listOf("提交"), words(sheet, R.id.cloze_bottom_dialog_submit_btn))
        assertEquals(colourOf(R.color.colorPrimary), colour(submit))
        submit.performClick()
        idle(200)
        val result = dialog<ClozeTestResultBottomDialog>(question)
        val cells = result.findViewById<RecyclerView>(R.id.cloze_result_dialog_rv)
        val cell = cells.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.cloze_result_item_status_tv)
        val wrong = cell.isSelected
        assertEquals(colourOf(if (wrong) R.color.answer_wrong else R.color.answer_right), colour(cell))
        assertEquals(listOf("查看解析", "完成"), words(result, R.id.cloze_result_parse_btn, R.id.cloze_result_complete_btn))
        result.findViewById<View>(button).performClick()
        idle(300)
        return wrong
    }

    @Test
    fun clozeReadingAndListeningShownOnTheDebugPage() {
        // The three ids, separated by commas, load the cloze, reading and listening questions in
        // that order.
        val intent = Intent(RuntimeEnvironment.getApplication(), ShowSubjectActivity::class.java).putExtra("subId", "5301,5302,5303")
        val page = Robolectric.buildActivity(ShowSubjectActivity::class.java, intent).setup().visible().get()
        val cloze = question<ClozeTestFragment>(page)
        chooseSub(cloze, 0)                                 // "am": right
        assertEquals("am", cloze.requireView().findViewById<RichTextView>(com.belvatia.activity.R.id.cloze_tv).userResults[0].userAnswer)
        // False means the one blank was graded right; the parse button then opens the review
        // instead of closing.
        assertFalse(submitSubs(page, cloze, R.id.cloze_result_parse_btn))
        next(page)                                          // the review's 下一题 on the last blank moves on as the sheet slides
        val reading = question<ReadingComprehensionFragment>(page)
        chooseSub(reading, 1)                               // "Blue": wrong
        // Completing with the wrong "Blue" answer gives true and moves on to the listening page.
        assertTrue(submitSubs(page, reading))
        val listen = question<ListenFragment>(page)
        listen.requireView().findViewById<ViewGroup>(R.id.ecp_choices).getChildAt(2).performClick()   // "box": wrong
        idle(200)
        // The first press shows the listening analysis, and the second finishes.
        next(page)
        assertTrue(analysisShown(listen))
        next(page)
        waitUntil { page.isFinishing }                      // the debug page closes on the result
        assertTrue(page.isFinishing)
    }
}
