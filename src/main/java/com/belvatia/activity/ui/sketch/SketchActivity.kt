/*
 * Hosts a full-screen scratch pad whose strokes can outlive one visit: on create it loads the undo
 * and redo history from StrokeRecordStore into the SketchView, and on back it writes the view's
 * current history into that store. Toolbar icons drive undo, redo and clear, and the view's
 * history callback enables each icon only when its count allows. A one-time guide overlay is
 * inflated until the user taps it away.
 */
package com.belvatia.activity.ui.sketch

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import com.gyf.immersionbar.ImmersionBar
import com.belvatia.activity.R
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.widget.sketch.SketchView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class SketchActivity : BaseActivity() {

    override fun provideLayout(): Int = com.belvatia.xxb.composition.R.layout.activity_sketch

    override fun enableToolbar(): Boolean = false

    override fun enableLightStatusBar(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle("草稿纸页")

        ImmersionBar.with(this)
            .init()
        // The guide is inflated from its ViewStub only while the stored flag is false; tapping it
        // hides it and sets the flag, so later visits skip it.
        if (!AppKvStore.isCourseSketchGuideShown()) {
            findViewById<ViewStub>(R.id.stub_guide).inflate()
            findViewById<FrameLayout>(R.id.fl_sketch_guide).setOnClickListener {
                findViewById<FrameLayout>(R.id.fl_sketch_guide).visibility = View.GONE
                AppKvStore.setCourseSketchGuideShown(true)
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }

        val undoRecords = StrokeRecordStore.undoRecords
        val redoRecords = StrokeRecordStore.redoRecords

        // Restoring history and attaching the listener are posted to run after onCreate returns;
        // if the sketch view is missing, the safe calls turn the whole block into a no-op.
        findViewById<SketchView>(R.id.sketch)?.post {
            findViewById<SketchView>(R.id.sketch)?.addRecords(
                undoRecords,
                redoRecords
            )
            findViewById<SketchView>(R.id.sketch)?.setListener(object : SketchView.Listener {
                override fun onHistoryChanged(undoNum: Int, redoNum: Int) {
                    // Clear follows the undo count, so for example undoNum 0 and redoNum 2 leaves
                    // only the forward icon enabled.
                    findViewById<ImageView>(R.id.iv_previous).isEnabled = undoNum > 0
                    findViewById<ImageView>(R.id.iv_forward).isEnabled = redoNum > 0
                    findViewById<ImageView>(R.id.iv_clear).isEnabled = undoNum > 0
                }
            })
        }

        // Close goes through onBackPressed so the history is saved before the screen finishes.
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            onBackPressed()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        findViewById<ImageView>(R.id.iv_previous).setOnClickListener {
            findViewById<SketchView>(R.id.sketch).undo()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        findViewById<ImageView>(R.id.iv_forward).setOnClickListener {
            findViewById<SketchView>(R.id.sketch).redo()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        findViewById<ImageView>(R.id.iv_clear).setOnClickListener {
            findViewById<SketchView>(R.id.sketch)?.clear()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    override fun onBackPressed() {
        // History is saved only on this path; if the view is null, both stored lists end up empty,
        // because replacing with null clears without adding.
        val undoRecords = findViewById<SketchView>(R.id.sketch)?.records
        StrokeRecordStore.replaceUndoRecords(undoRecords)
        val redoRecords = findViewById<SketchView>(R.id.sketch)?.redoRecords
        StrokeRecordStore.replaceRedoRecords(redoRecords)
        finish()
    }

    companion object {
        fun start(activity: Activity?) {
            activity?.startActivity(Intent(activity, SketchActivity::class.java))
        }
    }
}
