/*
 * Exercises the course video screen and the debug video search under Robolectric against the local
 * backend, whose video addresses begin with TestBackend.url. open builds the intent the chapter
 * page sends, fragment finds the VideoFragment, and player waits until its VideoView holds an
 * address before a test touches it. Most tests sign in first, because the address and the VIP
 * check depend on the user. The in-video question tests reach videos through DebugActivity and
 * move playback with the presenter's setProgress. They then answer the panels with clicks, forced
 * layouts and synthetic touch events, and read private fields by reflection where no view exposes
 * a value.
 */
package com.belvatia.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.belvatia.activity.data.db.VideoRecordManager
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.ui.debug.DebugActivity
import com.belvatia.activity.ui.debug.VideoSearchActivity
import com.belvatia.activity.ui.subject.video.SubjectVideoActivity
import com.belvatia.activity.ui.video.VideoFragment
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.activity.widget.dialog.MessageDialog
import com.belvatia.activity.widget.video.dragfillspanel.VideoInteractDragFillsPanel
import com.belvatia.exomedia.ui.widget.VideoView
import com.google.android.exoplayer2.Player
import com.belvatia.xxb.composition.R
import com.chad.library.adapter.base.BaseQuickAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Course videos: the subject video screen, its saved progress, the VIP lock, casting, and the debug video search. */
@RunWith(RobolectricTestRunner::class)
class VideoTest {

    @Before
    fun setUp() {
        // point() must come before the first request, because ApiClient reads the debug host once.
        TestBackend.point()
        AppKvStore.setLaunchPrivacyAlerted(true)
    }

    /** The video screen as the chapter page starts it (SubjectVideoActivity.start). */
    private fun open(videoId: Int, contentId: Int): ActivityController<SubjectVideoActivity> {
        // uniqueId is derived from contentId: 10111 gives 10111 × 100 + 1 = 1011101.
        val intent = Intent(RuntimeEnvironment.getApplication(), SubjectVideoActivity::class.java)
            .putExtra("id", videoId).putExtra("contentId", contentId).putExtra("uniqueId", contentId * 100 + 1)
            .putExtra("isVipCourse", false)
        // The controller is returned rather than the activity, so a test can later drive pause and
        // stop.
        return Robolectric.buildActivity(SubjectVideoActivity::class.java, intent).setup()
    }

    /**
     * This is null when the screen added no VideoFragment, as happens for a locked video.
     */
    private fun fragment(page: AppCompatActivity) = page.supportFragmentManager.fragments.firstOrNull { it is VideoFragment } as VideoFragment?

    private fun player(page: AppCompatActivity): VideoView {
        // The safe calls keep the condition false until the fragment, its view and the VideoView's
        // address all exist.
        waitUntil { fragment(page)?.view?.findViewById<VideoView>(R.id.videoView)?.videoUrl != null }
        return fragment(page)!!.requireView().findViewById(R.id.videoView)
    }

    @Test
    fun aFreeVideoPlaysTheBackendsSignedAddress() {
        TestBackend.signIn("13800000001")
        val url = player(open(9001, 10111).get()).videoUrl!!
        // The address sits under static/video/ with the id followed by a dash, and carries an
        // auth_key query; the URL is the failure message.
        assertTrue(url, url.startsWith("${TestBackend.url}/static/video/9001-") && url.contains(".mp4?auth_key="))
    }

    /**
     * Leaving after the video has moved on keeps a VIDEO_RECORD row for it (the video never loads here, so its
     * length is unknown and the row says "watched to the end"); a place kept at 95 s is where it opens again.
     */
    @Test
    fun progressIsKeptOnLeavingAndRestoredOnReopening() {
        TestBackend.signIn("13800000001")
        val first = open(9001, 10111)
        assertNull(VideoRecordManager.getVideoRecord(9001)) // only this test leaves a video here
        // Seeking to 95 s means the video has moved on, which is what makes leaving keep a row.
        player(first.get()).seekTo(95_000)
        // Pausing and then stopping runs the leave path; the row is polled for rather than
        // expected at once.
        first.pause().stop()
        waitUntil { VideoRecordManager.getVideoRecord(9001) != null }
        assertTrue(VideoRecordManager.getVideoRecord(9001) != null)

        // A row is stored by hand with 95 (seconds), so reopening must start at 95 × 1000 = 95 000
        // ms.
        VideoRecordManager.insertVideoRecord(9001, 95, 40)
        val video = player(open(9001, 10111).get())
        waitUntil { video.currentPosition == 95_000L }
        assertEquals(95_000L, video.currentPosition)
    }

    @Test
    fun aVipVideoStopsAUserWithoutVipAndPlaysForAVip() {
        // This account meets the VIP lock on video 9002.
        TestBackend.signIn("13800000001")
        val page = open(9002, 10121).get()
        waitUntil { ShadowDialog.getLatestDialog().let { it is MessageDialog && it.isShowing } }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is MessageDialog)
        // One of the dialog's texts must carry the VIP offer; all texts are the failure message.
        assertTrue(texts(dialog.window!!.decorView).toString(), texts(dialog.window!!.decorView).any { it.contains("开通VIP会员") })
        // No VideoFragment is added while the lock dialog shows, so nothing plays.
        assertNull(fragment(page))

        // The first account is logged out before the second signs in, and the second account gets
        // the 9002 address.
        signOut()
        TestBackend.signIn("13800000002")
        assertTrue(player(open(9002, 10121).get()).videoUrl!!.startsWith("${TestBackend.url}/static/video/9002-"))
    }

    @Test
    fun castingFindsNoScreen() {
        TestBackend.signIn("13800000001")
        val page = open(9001, 10111).get()
        // The cast icon sits in the player's controls, and the continue button then starts the
        // device search.
        player(page).videoControls!!.findViewById<View>(R.id.exomedia_controls_lelink_iv).performClick()
        idle(500)
        page.findViewById<View>(R.id.screen_continue_tv).performClick()
        val devices = page.findViewById<RecyclerView>(R.id.screen_device_rv)
        // The device list fills asynchronously; it is laid out so its rows exist before reading
        // them.
        waitUntil { devices.visibility == View.VISIBLE && texts(devices).isNotEmpty() }
        devices.measure(0, 0); devices.layout(0, 0, 1080, 1000)
        // With no device to find, the list shows the "none found" message.
        assertTrue(texts(devices).toString(), texts(devices).any { it.startsWith("没有找到可投屏的设备") })
    }

    /** A tap on the video hides the controls and the next shows them: the info row sits 30 dp up, then 84 dp to clear them. */
    @Test
    fun theInfoRowClearsTheControlsOnlyWhileTheyShow() {
        TestBackend.signIn("13800000001")
        val page = open(9001, 10111).get()
        val video = player(page)
        val info = fragment(page)!!.requireView().findViewById<View>(R.id.left_bottom_info_ll)
        // The video's first child is tapped twice, reading the info row's bottom margin after each
        // tap: first 30 dp, then 84 dp.
        val margins = (1..2).map { video.getChildAt(0).performClick(); (info.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin }
        // dpToPx converts with the host's density, so the check doesn't depend on a pixel count.
        assertEquals(listOf(DimensionUtils.dpToPx(30f), DimensionUtils.dpToPx(84f)), margins)
    }

    /** The player the video view drives (its own field: the speed reaches nothing else the user can read). */
    private fun exo(video: VideoView) = VideoView::class.java.getDeclaredField("player").apply { isAccessible = true }.get(video) as Player

    @Test
    fun aSpeedChosenFromTheSpeedListReachesThePlayer() {
        TestBackend.signIn("13800000001")
        val video = player(open(9001, 10111).get())
        val controls = video.videoControls!!
        // The speed button opens the list, which is laid out at 400 px wide so its three rows
        // bind.
        controls.findViewById<View>(R.id.exomedia_controls_speed_tv).performClick()
        val speeds = controls.findViewById<RecyclerView>(R.id.exomedia_controls_speed_rv)
        assertEquals(View.VISIBLE, speeds.visibility)
        speeds.measure(0, 0); speeds.layout(0, 0, 400, 1000)
        assertEquals(listOf("0.75x", "1.0x", "1.25x"), texts(speeds))
        // Position 2 is 1.25x; picking it closes the list.
        speeds.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(View.GONE, speeds.visibility)
        // The speed is read from the player itself, since no view shows the new value.
        assertEquals(1.25f, exo(video).playbackParameters.speed)
        // reset() returns the speed to 1.0.
        video.reset() // as the fragment does before it loads the next video
        assertEquals(1.0f, exo(video).playbackParameters.speed)
    }

    /** Off Wi-Fi (the test host's network is a phone network) the SD address plays, with a hint; the label switches to HD at the same place. */
    @Test
    fun offWifiTheSdAddressPlaysAndTheQualityLabelSwitchesToHdAtTheSamePlace() {
        TestBackend.signIn("13800000001")
        val page = open(9001, 10111).get()
        val video = player(page)
        // Off Wi-Fi the SD address is chosen, and the tip says so.
        assertTrue(video.videoUrl!!, video.videoUrl!!.contains("9001-sd.mp4?auth_key="))
        assertEquals("正在使用移动网络播放", page.findViewById<TextView>(R.id.video_message_tip).text.toString())
        val quality = video.videoControls!!.findViewById<TextView>(R.id.exomedia_controls_quality_tv)
        assertEquals("标清", quality.text.toString())
        // Seeking to 30 s first means the switch to HD must keep that position, checked below as
        // 30 000 ms.
        video.seekTo(30_000)
        quality.performClick()
        assertEquals("高清", quality.text.toString())
        assertTrue(video.videoUrl!!, video.videoUrl!!.contains("9001-hd.mp4?auth_key="))
        assertEquals(30_000L, video.currentPosition)
    }

    /** The debug page's video search: a video found by its id opens with its in-video questions. */
    private fun search(id: String): DebugActivity {
        // A new DebugActivity is built on each call; it types the id and presses jump.
        val debug = Robolectric.buildActivity(DebugActivity::class.java).setup().get()
        debug.findViewById<EditText>(R.id.video_id_et).setText(id)
        debug.findViewById<View>(R.id.jump_video_btn).performClick()
        return debug
    }

    @Test
    fun theDebugSearchOpensAVideoByItsIdAndSaysWhenThereIsNone() {
        val debug = search("9001")
        // A video that exists makes the search start VideoSearchActivity.
        val intent = nextStarted(debug)
        assertEquals(VideoSearchActivity::class.java.name, intent.component!!.className)
        val page = Robolectric.buildActivity(VideoSearchActivity::class.java, intent).setup().get()
        assertTrue(player(page).videoUrl!!.startsWith("${TestBackend.url}/static/video/9001-"))

        // Id 9999 starts nothing; the search answers with a toast instead.
        search("9999")
        waitUntil { ShadowToast.getTextOfLatestToast() == "该视频不存在" }
        assertEquals("该视频不存在", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anInVideoQuestionIsAnsweredOnItsPanel() {
        AppKvStore.setVoiceOn(false) // the answer sounds need a media player, which the test host lacks
        // The intent for 9001 that the search starts is built directly into the video page.
        val page = Robolectric.buildActivity(VideoSearchActivity::class.java, nextStarted(search("9001"))).setup().get()
        player(page)
        val fragment = fragment(page)!!
        // Moving playback to 60 reaches the mark where this video's question opens.
        fragment.presenter!!.setProgress(60)
        idle(1000)
        val options = page.findViewById<RecyclerView>(R.id.optionsRv)
        // The options are laid out so their rows exist to be tapped.
        options.measure(0, 0); options.layout(0, 0, 1080, 400)
        assertEquals(listOf("一画", "两画", "三画"), (options.adapter as BaseQuickAdapter<*, *>).data)
        // The first option is wrong: the wrong mark and the skip button show.
        options.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle(300)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.answer_wrong_svg).visibility)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.skip).visibility)
        // Waiting 2.5 s lets the wrong mark pass, and the list is laid out again before the retry.
        idle(2500)
        options.measure(0, 0); options.layout(0, 0, 1080, 400)
        // The second option is right.
        options.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle(300)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.answer_right_svg).visibility)
    }

    /** Video 9003 as the debug search opens it, once its dot package (the in-video questions) is downloaded and read. */
    private fun dotVideo(): Pair<VideoSearchActivity, VideoFragment> {
        AppKvStore.setVoiceOn(false) // the answer sounds need a media player, which the test host lacks
        // The search for 9003 reaches the video whose dot package holds the panels tested below.
        val page = Robolectric.buildActivity(VideoSearchActivity::class.java, nextStarted(search("9003"))).setup().get()
        player(page)
        val fragment = fragment(page)!!
        // Playback starts only after the package is read, so isPlaying marks the panels as ready.
        waitUntil { fragment.presenter!!.isPlaying() }
        assertTrue(fragment.presenter!!.isPlaying())
        return page to fragment
    }

    private fun tap(list: RecyclerView, position: Int) {
        // The list is laid out first so the holder exists; after the click, 300 ms let the result
        // show.
        list.measure(0, 0); list.layout(0, 0, 1080, 400)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle(300)
    }

    @Test
    fun aTextChoiceAtItsTimeMarkShakesOffAWrongPickAndClosesOnTheRightOne() {
        val (page, fragment) = dotVideo()
        // Moving playback to 30 opens the text-choice panel.
        fragment.presenter!!.setProgress(30)
        idle(500)
        val items = listOf(R.id.text_choice_item_01, R.id.text_choice_item_02, R.id.text_choice_item_03).map { page.findViewById<View>(it) }
        // Each choice shows its letter and its stroke.
        assertEquals(listOf(listOf("A", "横"), listOf("B", "竖"), listOf("C", "撇")), items.map { texts(it) })
        // A wrong pick shows the wrong mark and the panel stays; the right pick then shows the
        // right mark.
        items[0].performClick()
        idle(300)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.answer_wrong_svg).visibility)
        items[1].performClick()
        idle(300)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.answer_right_svg).visibility)
        idle(2500)
        // Two and a half seconds after the right answer, the panel has closed.
        assertTrue(!page.findViewById<View>(R.id.text_choice_p).isShown)
    }

    @Test
    fun theConnectPanelMarksAWrongPairAndClosesWhenEveryPairIsLinked() {
        val (page, fragment) = dotVideo()
        // Moving playback to 60 opens the connect panel.
        fragment.presenter!!.setProgress(60)
        idle(500)
        val questions = page.findViewById<RecyclerView>(R.id.video_interact_main_question_rlv)
        val options = page.findViewById<RecyclerView>(R.id.video_interact_main_option_rlv)
        questions.measure(0, 0); questions.layout(0, 0, 1080, 400)
        options.measure(0, 0); options.layout(0, 0, 1080, 400)
        assertEquals(listOf("日", "月"), texts(questions))
        // The options are listed in the opposite order to the questions, so position 0 pairs with
        // position 1.
        assertEquals(listOf("yuè", "rì"), texts(options))
        // Linking question 0 to option 0 is a wrong pair.
        tap(questions, 0); tap(options, 0)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.answer_wrong_svg).visibility)
        idle(1000)
        tap(questions, 0); tap(options, 1)
        // The two right pairs are linked in both orders, question first and option first; the
        // panel closes once both are linked.
        tap(options, 0); tap(questions, 1)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.answer_right_svg).visibility)
        idle(2000)
        assertTrue(!page.findViewById<View>(R.id.video_interact_connect_cl).isShown)
    }

    /** Where the panel keeps the blank for option [oid], which it reads off the drawn sentence. */
    private fun blank(sentence: View, oid: Int): VideoInteractDragFillsPanel.Position {
        // Walks up the parents from the sentence to the panel that holds it; first() throws if
        // there is none.
        val panel = generateSequence(sentence) { it.parent as? View }.first { it is VideoInteractDragFillsPanel }
        val slots = VideoInteractDragFillsPanel::class.java.getDeclaredField("questionPositions").apply { isAccessible = true }.get(panel)
        // This reads the slot at key 0 and its position for option oid; `!!` fails if the blank
        // hasn't been recorded yet.
        return ((slots as SparseArray<*>)[0] as VideoInteractDragFillsPanel.QuestionSlot).positions[oid]!!
    }

    /** Drags [item] on [board] until its middle is over [to] (a frame after it is picked up, as a finger does), and lets go. */
    private fun drag(board: View, item: View, to: VideoInteractDragFillsPanel.Position) {
        // Every event of the gesture shares this down time, as the events of one touch do.
        val down = SystemClock.uptimeMillis()
        val send = { action: Int, x: Float, y: Float -> board.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0)) }
        // The press lands on the item's middle, taken from its left, top and size.
        send(MotionEvent.ACTION_DOWN, item.left + item.width / 2f, item.top + item.height / 2f)
        idle(100)
        // Two moves end one pixel past the target, and the release is at that same point.
        send(MotionEvent.ACTION_MOVE, to.x.toFloat(), to.y.toFloat())
        send(MotionEvent.ACTION_MOVE, to.x + 1f, to.y + 1f)
        send(MotionEvent.ACTION_UP, to.x + 1f, to.y + 1f)
        idle(300)
    }

    @Test
    fun aDragFillMarksAWrongCharacterAndTakesTheRightOneIntoItsBlank() {
        val (page, fragment) = dotVideo()
        // Moving playback to 90 opens the drag-fill panel.
        fragment.presenter!!.setProgress(90)
        idle(1000)
        val sentence = page.findViewById<TextView>(R.id.video_interact_drag_fills_question_one)
        // the blank reports its place as it is drawn, which the test host does not do on its own
        sentence.draw(Canvas(Bitmap.createBitmap(sentence.width, sentence.height, Bitmap.Config.ARGB_8888)))
        idle(300)
        val moon = page.findViewById<TextView>(R.id.video_interact_drag_fills_option_one)
        val sun = page.findViewById<TextView>(R.id.video_interact_drag_fills_option_two)
        assertEquals(listOf("月", "日"), listOf(moon.text.toString(), sun.text.toString()))
        // Touches go to this board, which handles the drag for the options on it.
        val board = page.findViewById<View>(R.id.video_interact_drag_vdl)
        // The first character is wrong for blank 21: the wrong mark shows and the character stays
        // visible.
        drag(board, moon, blank(sentence, 21))
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.answer_wrong_svg).visibility)
        assertEquals(View.VISIBLE, moon.visibility)
        idle(1000)
        // The second character fills the same blank: it turns INVISIBLE and the right mark shows.
        drag(board, sun, blank(sentence, 21))
        assertEquals(View.INVISIBLE, sun.visibility)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.answer_right_svg).visibility)
        idle(2500)
        // After the answer, the panel closes and the sentence is no longer on screen.
        assertTrue(!sentence.isShown)
    }
}
