/*
 * Drives the dictation and character-learning screens under Robolectric against the test backend,
 * reading their lists, tapping their views and feeding touch strokes to the writing pads. Screens
 * are chained by hand: a click on one activity is followed by nextStarted, and the intent it
 * returns is used to build the next activity, so the order of clicks matters. The stroke helper
 * turns x,y pairs into a down, moves and an up. layout gives a detached list a size so its view
 * holders exist, pad finds the live dictation fragment, and writeRound writes a whole round up to
 * the result page. setUp runs before each test and stores the privacy flag before any screen is
 * built.
 */
package com.belvatia.activity

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.belvatia.activity.data.model.entity.CharacterWord
import com.belvatia.activity.data.model.tools.DictationListBean
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.ui.dictation.result.DictationResultActivity
import com.belvatia.activity.ui.dictation.second.DictationSecondActivity
import com.belvatia.activity.ui.dictation.second.DictationSecondAdapter
import com.belvatia.activity.ui.dictation.select.DictationSelectActivity
import com.belvatia.activity.ui.dictation.stage.DictationStageActivity
import com.belvatia.activity.ui.dictation.stage.single.DictationSingleFragment
import com.belvatia.activity.ui.dictation.third.DictationThirdActivity
import com.belvatia.activity.ui.index.character.select.SelectCharacterActivity
import com.belvatia.activity.ui.index.character.stage.CharacterStageActivity
import com.belvatia.activity.widget.ChineseCharacterView
import com.belvatia.activity.widget.HandWritingView
import com.belvatia.activity.widget.dialog.CharacterPracticeDialog
import com.belvatia.xxb.composition.R
import com.chad.library.adapter.base.BaseQuickAdapter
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Dictation (steps, a round on the pad, its result and retry) and literacy (characters learned and practised stroke by stroke). */
@RunWith(RobolectricTestRunner::class)
class DictationTest {

    @Before
    fun setUp() {
        TestBackend.point()
        // Stored before any activity is built, so every screen in these tests starts with the flag
        // already true.
        AppKvStore.setLaunchPrivacyAlerted(true)
    }

    @Test
    fun aChapterShowsItsDictationStepsWithTheirWords() {
        // The test expects section 1011 to hold at least one step whose data mentions 人 or 大.
        val intent = Intent(RuntimeEnvironment.getApplication(), DictationSecondActivity::class.java)
            .putExtra("sectionId", 1011).putExtra("sectionTitle", "1 天地人")
        val page = Robolectric.buildActivity(DictationSecondActivity::class.java, intent).setup().get()
        val steps = page.findViewById<RecyclerView>(R.id.stepRv)
        // The adapter can still be null or empty here, so the count falls back to 0 until step
        // data arrives; only then is the adapter cast.
        waitUntil { (steps.adapter?.itemCount ?: 0) > 0 }
        val adapter = steps.adapter as DictationSecondAdapter
        assertTrue(adapter.data.isNotEmpty())
        // The data list is passed as the failure message, so a mismatch shows what the steps held.
        assertTrue(adapter.data.toString(), adapter.data.any { it.toString().contains("人") || it.toString().contains("大") })
    }

    /** Draws one stroke through [points] (x, y pairs) with the finger. */
    private fun stroke(view: View, vararg points: Float) {
        // Every event shares the down time t, and each event time is t plus the index into points,
        // so the events are ordered and the up, at t + points.size, comes last.
        val t = SystemClock.uptimeMillis()
        // Points come in x,y pairs, so i steps by 2 and needs an even count of at least two
        // values; for (20,20,200,40) this sends DOWN at (20,20), MOVE at (200,40), then UP at
        // (200,40).
        for (i in points.indices step 2) {
            val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, points[i], points[i + 1], 0))
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + points.size, MotionEvent.ACTION_UP, points[points.size - 2], points.last(), 0))
    }

    /**
     * A RecyclerView that is not attached to a window has no size; measuring it and laying it out
     * at 1080 by 1200 makes it bind the view holders that findViewHolderForAdapterPosition needs.
     */
    private fun layout(list: RecyclerView) = list.apply { measure(0, 0); layout(0, 0, 1080, 1200) }

    /**
     * The list is laid out first so that the holder exists; the !! throws if the item does not
     * fall within the laid-out area.
     */
    private fun tap(list: RecyclerView, position: Int) =
        layout(list).findViewHolderForAdapterPosition(position + 1)!!.itemView.performClick() // the header comes first

    /**
     * Each item is cast to DictationListBean.Word, so a list holding anything else fails with a
     * ClassCastException.
     */
    private fun words(list: RecyclerView) = (list.adapter as BaseQuickAdapter<*, *>).data.map { it as DictationListBean.Word }

    /**
     * The pad is a child fragment of the stage's fragments; only one whose view exists counts, so
     * a pad not yet inflated or already torn down gives null.
     */
    private fun pad(stage: FragmentActivity): DictationSingleFragment? = stage.supportFragmentManager.fragments
        .flatMap { it.childFragmentManager.fragments }.firstOrNull { it is DictationSingleFragment && it.view != null } as DictationSingleFragment?

    /** Writes each word shown with [strokes] strokes, sees it marked and moves on, up to the result page. */
    private fun writeRound(stage: DictationStageActivity, vararg strokes: Int): Intent {
        // last holds the pad of the word just written, so the wait for the next word skips that
        // same fragment even while its button still reads 提交.
        var last: DictationSingleFragment? = null
        for (n in strokes) {
            waitUntil { pad(stage).let { it != null && it !== last && it.requireView().findViewById<TextView>(R.id.sb_control).text == "提交" } }
            last = pad(stage)!!
            val page = last.requireView()
            // Each stroke sits 30 px lower than the one before: stroke 0 runs from (20,20) to
            // (200,40) and stroke 1 from (20,50) to (200,70), so the pad gets n separate strokes.
            repeat(n) { stroke(page.findViewById<HandWritingView>(R.id.hwv_stage), 20f, 20f + it * 30, 200f, 40f + it * 30) }
            // The first press submits and must put a mark in iv_result; the second press, after
            // the idle, moves on to the next word.
            page.findViewById<View>(R.id.sb_control).performClick()
            assertTrue(page.findViewById<ImageView>(R.id.iv_result).drawable != null)
            idle(3000) // the button takes a second press only half a second (of real time) later
            page.findViewById<View>(R.id.sb_control).performClick()
        }
        // After the last word the stage must have started another activity, and that intent is
        // returned.
        return nextStarted(stage)
    }

    @Test
    fun aRoundOfHandwrittenWordsEndsOnTheResultAndItsWrongWordsComeBackToRetry() {
        TestBackend.signIn("13800000001")
        val select = Robolectric.buildActivity(DictationSelectActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), DictationSelectActivity::class.java).putExtra("contentId", 10113)).setup().get()
        val terms = select.findViewById<RecyclerView>(R.id.rv_terms)
        waitUntil { terms.adapter != null }
        // Content 10113 lists the single term 大人, selected by default, and tapping it clears the
        // selection.
        assertEquals(listOf("大人"), words(terms).map { it.word })
        assertTrue(words(terms)[0].selected)
        tap(terms, 0)
        assertFalse("a tapped word leaves the round", words(terms)[0].selected)

        select.findViewById<View>(R.id.sb_begin).performClick()
        // The stage is built from the intent that the begin click started.
        val stage = Robolectric.buildActivity(DictationStageActivity::class.java, nextStarted(select)).setup().get()
        waitUntil { pad(stage) != null }
        // The stage still counts three words; the round below writes them with 1, 3 and 3 strokes.
        assertEquals("1/3", stage.findViewById<TextView>(R.id.index).text.toString())
        // the recognizer here gives no candidates, so even a word written with its right stroke count is wrong
        val toResult = writeRound(stage, 1, 3, 3)
        assertEquals(DictationResultActivity::class.java.name, toResult.component!!.className)

        val result = Robolectric.buildActivity(DictationResultActivity::class.java, toResult).setup().get()
        // All three words are wrong, so the report reads 3 done, 0 right, 3 wrong.
        assertEquals("共完成3个，写对0个，错3个", result.findViewById<TextView>(R.id.report).text.toString())
        // Pressing correct finishes the result page and sets as its result the wrong words, in the
        // order 人, 大, 口.
        result.findViewById<View>(R.id.correct).performClick()
        assertTrue(result.isFinishing)
        val retry = shadowOf(result).resultIntent
        assertEquals(listOf("人", "大", "口"), retry.getParcelableArrayListExtra<DictationListBean.Word>("words")!!.map { it.word })

        // Handing that result back to the stage restarts it at the first of the three words, 1/3.
        shadowOf(stage).receiveResult(toResult, Activity.RESULT_OK, retry)
        waitUntil { pad(stage)?.requireView()?.findViewById<TextView>(R.id.sb_control)?.text == "提交" }
        assertEquals("1/3", stage.findViewById<TextView>(R.id.index).text.toString())

        // on the retry a word still marked wrong can be reported with its handwriting, once
        val page = pad(stage)!!.requireView()
        repeat(2) { stroke(page.findViewById<HandWritingView>(R.id.hwv_stage), 20f, 20f + it * 30, 200f, 40f + it * 30) }
        page.findViewById<View>(R.id.sb_control).performClick()
        val feedback = page.findViewById<View>(R.id.dictation_feedback)
        // The feedback view shows only after a submit on the retry round.
        assertEquals(View.VISIBLE, feedback.visibility)
        feedback.performClick()
        // The first press is answered with a thank-you toast; a second press on the same word gets
        // the already-reported toast instead.
        waitUntil { ShadowToast.getTextOfLatestToast() == "反馈成功，感谢你的帮助" }
        assertEquals("反馈成功，感谢你的帮助", ShadowToast.getTextOfLatestToast())
        feedback.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "已反馈过，无需重复反馈" }
        assertEquals("已反馈过，无需重复反馈", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aChapterStepStartsFreshAndAfterItsRoundAsksToWipeOutTheWrongWords() {
        TestBackend.signIn("13800000001")
        val second = Robolectric.buildActivity(DictationSecondActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), DictationSecondActivity::class.java)
                .putExtra("sectionId", 1012).putExtra("sectionTitle", "2 口耳目")).setup().get()
        val steps = second.findViewById<RecyclerView>(R.id.stepRv)
        waitUntil { (steps.adapter?.itemCount ?: 0) > 0 }
        // Here the item at adapter position 0 is used directly, with no header offset as in tap;
        // its rightStepIv opens the step page.
        layout(steps).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.rightStepIv).performClick()
        val third = Robolectric.buildActivity(DictationThirdActivity::class.java, nextStarted(second)).setup().get()
        val start = third.findViewById<TextView>(R.id.start)
        assertEquals("words never written start a dictation", "开始听写", start.text.toString())

        start.performClick()
        val stage = Robolectric.buildActivity(DictationStageActivity::class.java, nextStarted(third)).setup().get()
        // Two words, each written with three strokes, both marked wrong.
        val result = Robolectric.buildActivity(DictationResultActivity::class.java, writeRound(stage, 3, 3)).setup().get()
        assertEquals("共完成2个，写对0个，错2个", result.findViewById<TextView>(R.id.report).text.toString())
        assertEquals(View.GONE, result.findViewById<View>(R.id.next).visibility) // the next step needs 60 points
        // The step page still exists behind the round, and its start label changes once the round
        // is done; the test waits for the new label.
        waitUntil { start.text.toString() == "消灭错字得三星" }
        assertEquals("消灭错字得三星", start.text.toString())
    }

    @Test
    fun aCharacterIsLearnedAndPractisedStrokeByStrokeAndKeptMastered() {
        TestBackend.signIn("13800000001")
        val select = Robolectric.buildActivity(SelectCharacterActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), SelectCharacterActivity::class.java)
                .putExtra("sectionId", -1L).putExtra("contentId", 10112)).setup().get()
        val write = select.findViewById<RecyclerView>(R.id.rv_write)
        waitUntil { write.adapter != null }
        select.findViewById<View>(R.id.sb_begin).performClick()
        val stage = Robolectric.buildActivity(CharacterStageActivity::class.java, nextStarted(select)).setup().get()
        waitUntil { stage.findViewById<TextView>(R.id.pinyin).text.toString() == "rén" }
        assertEquals("撇,捺", stage.findViewById<TextView>(R.id.strokeTv).text.toString())

        stage.findViewById<View>(R.id.wordWrite).performClick()
        val dialog = ShadowDialog.getLatestDialog() as CharacterPracticeDialog
        val pad = dialog.findViewById<ChineseCharacterView>(R.id.characterView)
        pad.layout(0, 0, 1024, 1024) // one pixel per unit of the character's box
        val strokeNum = dialog.findViewById<TextView>(R.id.strokeNumTv)
        stroke(pad, 500f, 440f, 630f, 660f, 840f, 850f) // 捺 before 撇: refused
        assertEquals("第1笔", strokeNum.text.toString())
        // The 撇 path runs from the top centre down to the lower left; once it is accepted, the
        // counter moves to 第2笔 and the next stroke shown is 捺.
        stroke(pad, 512f, 170f, 480f, 420f, 370f, 650f, 190f, 850f)
        assertEquals("第2笔", strokeNum.text.toString())
        assertEquals("捺", dialog.findViewById<TextView>(R.id.strokeTv).text.toString())
        // The same 捺 path, now in its place, completes the character: the toast appears and the
        // done button shows.
        stroke(pad, 500f, 440f, 630f, 660f, 840f, 850f)
        assertEquals("真棒！笔顺全部写完啦～", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.done).visibility)
        dialog.findViewById<View>(R.id.done).performClick()

        // After moving on to 大, a fresh select page built from the same intent lists 人 as mastered
        // and 大 as not.
        stage.findViewById<View>(R.id.nextWord).performClick()
        waitUntil { stage.findViewById<TextView>(R.id.pinyin).text.toString() == "dà" }
        val again = Robolectric.buildActivity(SelectCharacterActivity::class.java, select.intent).setup().get()
        val list = again.findViewById<RecyclerView>(R.id.rv_write)
        waitUntil { list.adapter != null }
        val kept = (list.adapter as BaseQuickAdapter<*, *>).data.map { it as CharacterWord }
        assertEquals(listOf(true, false), kept.map { it.isMastered })
    }
}
