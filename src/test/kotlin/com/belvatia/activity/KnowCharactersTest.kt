/*
 * Drives the attend-class character tool. openTool builds AttendClassActivity for content 10112
 * and waits until its list holds three characters. The tests then press start, feed touch strokes
 * to the writing pad, and read the scores back from WordRepository. Strokes are given in a
 * 1024-unit box, and write maps them onto the pad's centred square. setUp points the test backend
 * and stores the privacy and guide flags before any activity is built.
 */
package com.belvatia.activity

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvatia.activity.data.model.course.SubSectionDetailBean2
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.http.repository.WordRepository
import com.belvatia.activity.ui.attendclass.AttendClassActivity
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
import org.robolectric.shadows.ShadowToast

/**
 * The attend-class character tool (job O12), opened by its content's intent to the app's AttendClassActivity.
 * Content 10112 of the backend teaches 人, 大 and 口.
 */
@RunWith(RobolectricTestRunner::class)
class KnowCharactersTest {

    @Before
    fun setUp() {
        TestBackend.point()
        AppKvStore.setLaunchPrivacyAlerted(true)
        AppKvStore.setHadShownKnowCharGuide(true)
    }

    @Test
    fun writesACharacterStrokeByStrokeAndItIsKeptLearnt() {
        val activity = openTool()
        assertEquals("本课要认识3个字", activity.findViewById<TextView>(R.id.known_charts_total_count).text)
        activity.findViewById<View>(R.id.known_charts_btn).performClick()
        waitUntil { activity.findViewById<TextView?>(R.id.know_py)?.text == "rén" }
        val pad = activity.findViewById<View>(R.id.know_characterView)
        val stroke = activity.findViewById<TextView>(R.id.know_char_current_stru)
        val next = activity.findViewById<TextView>(R.id.know_char_next_btn)
        assertEquals("第1画：", stroke.text)

        // The pad takes strokes once the character has been read out; 撇 first, then 捺.
        waitUntil { write(pad, REN[0]); stroke.text == "第2画：" }
        assertEquals("第2画：", stroke.text)
        // The next button turns selected only once the last stroke is written.
        assertFalse(next.isSelected)
        write(pad, REN[1])
        assertTrue(next.isSelected)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.know_char_again_btn).visibility)

        // Only 人 has been scored, with 100; the other two stay at -1.
        waitUntil { scores().first() == 100 }
        assertEquals(listOf(100, -1, -1), scores())
    }

    @Test
    fun nextCharacterWaitsUntilThisOneIsWritten() {
        val activity = openTool()
        activity.findViewById<View>(R.id.known_charts_btn).performClick()
        waitUntil { activity.findViewById<TextView?>(R.id.know_py)?.text == "rén" }
        activity.findViewById<View>(R.id.know_char_next_btn).performClick()
        idle(500)
        assertEquals("请先写完当前的字吧~", ShadowToast.getTextOfLatestToast())
        // The refused press leaves the tool on the same character.
        assertEquals("rén", activity.findViewById<TextView>(R.id.know_py).text)
    }

    @Test
    fun allThreeWrittenReportTheBackendsScoreForTheRecords() {
        TestBackend.signIn("13800000031")   // a user of their own: the other tests find the lesson not yet learnt
        val activity = openTool()
        activity.findViewById<View>(R.id.known_charts_btn).performClick()
        // withIndex gives written as 0, 1 and 2, so after each character the count of 100 scores
        // must reach written + 1.
        for ((written, character) in listOf("rén" to REN, "dà" to DA, "kǒu" to KOU).withIndex()) {
            val (pinyin, strokes) = character
            waitUntil { activity.findViewById<TextView?>(R.id.know_py)?.text == pinyin }
            val pad = activity.findViewById<View>(R.id.know_characterView)
            val stroke = activity.findViewById<TextView>(R.id.know_char_current_stru)
            waitUntil { write(pad, strokes[0]); stroke.text == "第2画：" }
            strokes.drop(1).forEach { write(pad, it) }
            waitUntil { scores().count { it == 100 } == written + 1 }
            idle(500)
            activity.findViewById<View>(R.id.know_char_next_btn).performClick()
        }
        // After the third character, next starts an activity carrying a single finished module
        // with score 100 and 3 stars.
        val module = nextStarted(activity).getParcelableArrayListExtra<SubSectionDetailBean2.Content>("modules")!!.single()
        assertEquals(listOf(100, 3), listOf(module.score, module.stars))
    }

    private fun openTool(): AttendClassActivity {
        val content = SubSectionDetailBean2.Content(id = 10112, type = 10, title = "识字")
        val intent = AttendClassActivity.getIntent(RuntimeEnvironment.getApplication(), content, 7001)
        val activity = Robolectric.buildActivity(AttendClassActivity::class.java, intent).setup().get()
        // The view is looked up as nullable because the list may not be inflated yet.
        waitUntil { activity.findViewById<RecyclerView?>(R.id.known_charts_recycler)?.adapter?.itemCount == 3 }
        return activity
    }

    /** The lesson's scores as the backend keeps them for this device (-1: not learnt yet). */
    private fun scores(): List<Int> =
        runBlocking { WordRepository.instance.getCharactersList("10112", "") }.value!!.data.charactersList.map { it.score }

    /** Writes one stroke along [line], given in the character's 1024 box. */
    private fun write(pad: View, line: List<Pair<Int, Int>>) {
        // The box is the largest centred square: side is the smaller dimension, and the spare
        // width or height is split evenly; on a 1080 by 1200 pad, (512,170) lands at x 540 and y
        // 60 + 170 × 1080 / 1024 ≈ 239.3.
        val side = minOf(pad.width, pad.height).toFloat()
        val time = SystemClock.uptimeMillis()
        fun send(action: Int, point: Pair<Int, Int>) {
            val x = (pad.width - side) / 2 + point.first * side / 1024
            val y = (pad.height - side) / 2 + point.second * side / 1024
            // Each event is recycled once it has been dispatched.
            MotionEvent.obtain(time, time, action, x, y, 0).also { pad.dispatchTouchEvent(it) }.recycle()
        }
        // All events share one time, with a DOWN at the first point, MOVEs through the rest and an
        // UP at the last.
        send(MotionEvent.ACTION_DOWN, line.first())
        line.drop(1).forEach { send(MotionEvent.ACTION_MOVE, it) }
        send(MotionEvent.ACTION_UP, line.last())
    }

    private companion object {
        /**
         * Stroke paths in the 1024 box, one list per stroke in writing order: two for 人, and three
         * each for 大 and 口.
         */
        val REN = listOf(
            listOf(512 to 170, 480 to 420, 370 to 650, 190 to 850),
            listOf(500 to 440, 630 to 660, 840 to 850)
        )
        val DA = listOf(
            listOf(190 to 400, 830 to 390),
            listOf(512 to 160, 500 to 450, 380 to 700, 190 to 870),
            listOf(530 to 500, 660 to 700, 850 to 870)
        )
        val KOU = listOf(
            listOf(280 to 300, 280 to 780),
            listOf(280 to 300, 750 to 300, 740 to 780),
            listOf(290 to 760, 730 to 760)
        )
    }
}
