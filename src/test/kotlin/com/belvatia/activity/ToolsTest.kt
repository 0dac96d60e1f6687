/*
 * Opens screens directly from an intent holding the extras each one reads, runs them under
 * Robolectric against the local backend, and checks what they show and hand back. start builds
 * that intent from key-value pairs, then runs setup and visible so the window is attached. rows
 * forces a RecyclerView to lay out so its item views exist, shown collects only on-screen texts,
 * and text reads a single TextView. Tests poll with waitUntil for backend data, click as a user
 * would, and read results from the activity's shadow, the backend's recorded feedback, or the
 * views.
 */
package com.belvatia.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.belvatia.activity.data.model.course.SubSectionReportBean
import com.belvatia.activity.data.model.course.WordStudyToolBean
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.ui.composition.detail.CompositionDetailActivity
import com.belvatia.activity.ui.composition.list.CompositionSyncMaterialActivity
import com.belvatia.activity.ui.composition.list.CompositionSyncMaterialAdapter
import com.belvatia.activity.ui.feedback.question.QuestionFeedbackActivity
import com.belvatia.activity.ui.result.course.CourseResultActivity
import com.belvatia.activity.ui.switchbook.SwitchBookActivity
import com.belvatia.activity.ui.word.view.WordStudyToolChoiceItemView
import com.belvatia.activity.ui.word.view.WordStudyToolChoiceLayout
import com.belvatia.activity.ui.word.wordstudytool.choice.WordStudyChoiceFragment
import com.belvatia.activity.ui.word.wordstudytool.listener.IWordStudyToolGroupListener
import com.belvatia.activity.widget.dialog.MessageDialog
import com.belvatia.xxb.composition.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** The tools no screen starts yet, started by the extras they read: composition extras, textbooks, question feedback, word study, course report. */
@RunWith(RobolectricTestRunner::class)
class ToolsTest {

    @Before
    fun setUp() {
        // This must run before any screen makes its first request, because ApiClient reads the
        // debug host once.
        TestBackend.point()
        AppKvStore.setLaunchPrivacyAlerted(true)
    }

    /**
     * The reified T lets one helper build any activity class. bundleOf throws for a value type a
     * Bundle can't hold.
     */
    private inline fun <reified T : Activity> start(vararg extras: Pair<String, Any>): T =
        Robolectric.buildActivity(T::class.java, Intent(AppLike.instance, T::class.java).putExtras(bundleOf(*extras)))
            .setup().visible().get()

    private fun rows(list: RecyclerView): List<View> {
        // Zero measure specs mean UNSPECIFIED. A 1080×6000 layout gives the list enough room to
        // bind every row these tests need.
        list.measure(0, 0); list.layout(0, 0, 1080, 6000)
        // Only rows that are currently laid out are returned, so it must be called after the data
        // arrives.
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** The texts on screen. */
    private fun shown(view: View): List<String> = when {
        // isShown is false when this view or any ancestor is hidden, so hidden branches drop out
        // whole.
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is android.view.ViewGroup -> (0 until view.childCount).flatMap { shown(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun compositionDetailShowsTheTextAndALockedOneTheVipNotice() {
        // The detail text loads from the backend, so the test waits for a non-empty title before
        // comparing.
        val page = start<CompositionDetailActivity>("id" to 101)
        waitUntil { text(page.window.decorView, R.id.tv_composition_title).isNotEmpty() }
        assertEquals("我的同桌", text(page.window.decorView, R.id.tv_composition_title))
        assertTrue(text(page.window.decorView, R.id.tv_content).startsWith("我的同桌叫小林"))

        // Item 103 is locked: a MessageDialog shows and the title stays empty.
        val locked = start<CompositionDetailActivity>("id" to 103)
        waitUntil { ShadowDialog.getLatestDialog().let { it is MessageDialog && it.isShowing } }
        assertTrue(ShadowDialog.getLatestDialog() is MessageDialog)
        assertEquals("", text(locked.window.decorView, R.id.tv_composition_title))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a CJK character is 15 px wide here, as on a device
    fun syncMaterialShowsTheUnitIntroThenItsModelTextsAndStops() {
        // contentId goes in as a String and fromType as an Int, the types this screen reads.
        val page = start<CompositionSyncMaterialActivity>("contentId" to "30101", "fromType" to 36)
        val list = page.findViewById<RecyclerView>(R.id.rv_composition)
        // The adapter is read again on each call, because it may only be set once data arrives;
        // the safe cast yields null until then.
        val adapter = { list.adapter as? CompositionSyncMaterialAdapter }
        // Calling rows inside the condition keeps laying out the list while waiting; three entries
        // must carry an item.
        waitUntil { rows(list); adapter()?.data?.count { it.item != null } == 3 }
        val data = adapter()!!.data
        assertEquals("同步作文", text(page.window.decorView, R.id.tv_toolbar_title))
        // Header entries carry a title and article entries carry an item, so the two lists come
        // from the same data.
        assertEquals(listOf("猜猜他是谁", "指导", "精选范文"), data.mapNotNull { it.title })
        assertEquals(listOf("我的同桌", "秋天的校园", "小狗找朋友"), data.mapNotNull { it.item?.title })
        // After another 500 ms the adapter's count still equals the data already checked, so
        // nothing more was appended.
        idle(500); rows(list)
        assertEquals(data.size, list.adapter!!.itemCount)
        // The long tutoring text, measured on the first result, is clipped behind its expand control.
        assertTrue(rows(list).any { it.findViewById<View>(R.id.open_cl)?.visibility == View.VISIBLE })
    }

    @Test
    fun switchBookListsTheGradesBooksAndHandsBackTheChosenOne() {
        // The screen opens on grade 1, volume 1.
        val page = start<SwitchBookActivity>("grade" to 1, "volume" to 1, "type" to 1)
        val list = page.findViewById<RecyclerView>(R.id.rv_book)
        val adapter = { list.adapter as BaseQuickAdapter<*, *> }
        waitUntil { adapter().data.isNotEmpty() }
        // Volume two has no books here: the empty message shows and the list is hidden.
        page.findViewById<View>(R.id.volumeTwo).performClick()
        waitUntil { "暂无该年级课本" in shown(page.window.decorView) }
        assertTrue(!list.isShown && "暂无该年级课本" in shown(page.window.decorView))

        page.findViewById<View>(R.id.volumeOne).performClick()
        waitUntil { list.isShown }
        // Tapping the first book finishes the screen with a result intent carrying that book's id,
        // edition and term.
        rows(list)[0].performClick()
        val result = shadowOf(page).resultIntent
        assertTrue(page.isFinishing)
        assertEquals(101, result.getIntExtra("id", -1))
        assertEquals("部编版", result.getStringExtra("edition"))
        assertEquals(1, result.getIntExtra("term", -1))
    }

    @Test
    fun questionFeedbackIsRefusedWithoutATypeAndSentWithOne() {
        val page = start<QuestionFeedbackActivity>("qid" to 5001)
        val types = page.findViewById<RecyclerView>(R.id.choices_rv)
        // The three feedback types come from the backend, so the test waits for them to load.
        waitUntil { (types.adapter?.itemCount ?: 0) == 3 }
        page.findViewById<TextView>(R.id.content_et).text = "题干里的“画”字写错了"
        // Submitting before a type is picked sends nothing; the backend's feedback log holds no
        // entry with a qid.
        page.findViewById<View>(R.id.submit_csb).performClick()
        idle(500)
        assertTrue(TestBackend.server.feedback().none { it.has("qid") })

        // The first row is the type with type_id 1, as the sent body shows.
        rows(types)[0].performClick()
        page.findViewById<View>(R.id.submit_csb).performClick()
        // The screen finishes only after sending, so isFinishing marks the request as done.
        waitUntil { page.isFinishing }
        // The backend keeps every feedback body in order, so the last one is this submission.
        val sent = TestBackend.server.feedback().last()
        assertEquals(5001, sent.get("qid").asInt)
        assertEquals(1, sent.getAsJsonArray("types")[0].asJsonObject.get("type_id").asInt)
        assertEquals("题干里的“画”字写错了", sent.get("detail").asString)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
    }

    /** Heard when the choice step has asked every word of its group. */
    private class GroupDone : IWordStudyToolGroupListener() {
        /**
         * Set by onWordsExhausted and read after the last round.
         */
        var done = false
        override fun onWordsExhausted() { done = true }
    }

    @Test
    fun wordChoiceAsksEachWordUntilItIsAnsweredRightThenHandsOn() {
        // Three words are parsed with Gson into the same bean the fragment takes.
        val words = Gson().fromJson("""{"word_list": [
            {"word": "cat", "word_part_of_speech": [{"part_of_speech": "n.", "meaning": "猫"}], "id": 601},
            {"word": "dog", "word_part_of_speech": [{"part_of_speech": "n.", "meaning": "狗"}], "id": 602},
            {"word": "apple", "word_part_of_speech": [{"part_of_speech": "n.", "meaning": "苹果"}], "id": 603}]}""",
            WordStudyToolBean.Data::class.java).list!!
        // Maps the prompt shown in word_tv, the part of speech joined to the meaning, back to its
        // word: "n.猫" gives "cat".
        val meaningOf = words.associate { "n." + it.meaningList[0].meaning to it.word }
        val listener = GroupDone()
        // A bare AppCompatActivity hosts the fragment, and commitNow makes its view exist straight
        // away.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().visible().get()
        val fragment = WordStudyChoiceFragment.newInstance(ArrayList(words), ArrayList(words), false, listener)
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val choices = fragment.requireView().findViewById<WordStudyToolChoiceLayout>(R.id.word_study_tool_choices_cl)
        // The option views are read afresh on each call, so every round sees the current buttons.
        val options = { (0 until choices.childCount).map { choices.getChildAt(it) as WordStudyToolChoiceItemView } }
        val asked = mutableListOf<String>()
        // Each round reads the current prompt and answers it. Round 0 first picks a wrong option
        // and checks that the same prompt is asked again.
        repeat(3) { round ->
            val answer = meaningOf.getValue(text(fragment.requireView(), R.id.word_tv))
            asked += answer
            assertEquals(3, options().size)
            if (round == 0) {
                options().first { it.showContent != answer }.findViewById<View>(R.id.item_cl).performClick()
                idle(600)
                assertEquals(answer, meaningOf[text(fragment.requireView(), R.id.word_tv)])
            }
            // The right option moves on to the next word after the 600 ms pause.
            options().first { it.showContent == answer }.findViewById<View>(R.id.item_cl).performClick()
            idle(600)
        }
        // All three words were asked, and the listener heard that the group was used up.
        assertEquals(setOf("cat", "dog", "apple"), asked.toSet())
        assertTrue(listener.done)
    }

    @Test
    fun courseReportShowsTheLessonAndItsNextCourseAndALikeIsCounted() {
        // This report has a next course, one content item and 5 likes.
        val report = Gson().fromJson("""{"has_receive_coin": true, "signed_today": true, "subsection_title": "1 天地人",
            "subsection_star": 3, "subsection_score": 90, "next_course_id": 12, "next_course_name": "2 口耳目",
            "content_list": [{"id": 10114, "type": 5, "title": "课后练习", "question_count": "3", "score": 90, "stars": 3}],
            "user_evaluation": 0, "thumbs_up_count": 5, "bar_title": ""}""", SubSectionReportBean.Data::class.java)
        // The report bean goes in as an extra, and subsectionId as a Long.
        val page = start<CourseResultActivity>("report" to report, "subsectionId" to 1011L)
        val view = page.window.decorView
        assertEquals("1 天地人", text(view, R.id.titleTv))
        // Because next_course_id is set, the action button offers the next lesson.
        assertEquals("学习下一课", text(view, R.id.course_result_action_tv))
        assertEquals("5", text(view, R.id.course_result_like_count_tv))
        // One content_list entry gives one row.
        assertEquals(1, page.findViewById<RecyclerView>(R.id.course_result_rv).adapter!!.itemCount)

        page.findViewById<View>(R.id.course_result_like_tv).performClick()
        // The like is sent to the backend, so the test waits for the count to go from 5 to 6; the
        // button then shows its liked label.
        waitUntil { text(view, R.id.course_result_like_count_tv) == "6" }
        assertEquals("6", text(view, R.id.course_result_like_count_tv))
        assertEquals("已喜欢", text(view, R.id.course_result_like_tv))
    }
}
