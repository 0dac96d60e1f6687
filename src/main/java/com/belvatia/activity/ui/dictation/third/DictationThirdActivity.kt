/*
 * Shows one section's words in a three-column grid with a start button, and lets a presenter drive
 * what is on screen. Starter.launch packs the section id, title and item list into the intent.
 * onCreate then builds the presenter and starts it, and the presenter reads those extras back and
 * calls setTitleText, setStartButtonText and showWords. The button-text and redraw callbacks are
 * wrapped in runOnUiThread because the presenter also calls them from EventBus background
 * handlers. onDestroy stops the presenter so that it unregisters from EventBus.
 */
package com.belvatia.activity.ui.dictation.third

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.GridLayoutManager

import com.gyf.immersionbar.ImmersionBar
import com.belvatia.activity.data.model.tools.DictationListBean
import com.belvatia.activity.data.model.tools.HomeDictationSecondBean
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.activity_dictation_third.*

class DictationThirdActivity : BaseActivity(), DictationThirdView {

    companion object Starter {
        /**
         * Does nothing when context is null; the extra keys "sectionId", "sectionTitle" and "list"
         * must match the keys read in DictationThirdPresenterImpl.start.
         */
        fun launch(context: Context?, list: ArrayList<HomeDictationSecondBean.ItemList>, sectionId: Long, sectionTitle: String) {
            if (context != null) {
                val intent = Intent(context, DictationThirdActivity::class.java)
                intent.putExtra("sectionId", sectionId)
                intent.putExtra("sectionTitle", sectionTitle)
                intent.putParcelableArrayListExtra("list", list)
                context.startActivity(intent)
            }
        }
    }

    private var presenter: DictationThirdPresenter? = null

    override fun provideLayout(): Int {
        return R.layout.activity_dictation_third
    }

    override fun enableMultiStatus(): Boolean {
        return false
    }

    override fun baseMode(): Boolean {
        return false
    }

    override fun enableLightStatusBar(): Boolean {
        return false
    }

    // Posted to the main thread because refreshStartText also runs inside the presenter's
    // background EventBus handler.
    override fun setStartButtonText(content: String) {
        runOnUiThread {
            start.text = content
        }
    }

    override fun setTitleText(title: String) {
        titleTv.text = title
    }

    // The adapter wraps the same list the presenter keeps, so scores the presenter changes later
    // show up after notifyWordsChanged.
    override fun showWords(words: List<DictationListBean.Word>) {
        val adapter = DictationThirdWordAdapter(words)
        wordRv.layoutManager = GridLayoutManager(this, 3)
        wordRv.adapter = adapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "听写汉字目录页"
        ImmersionBar.with(this).init()
        ImmersionBar.setTitleBar(this, clTop)
        back.setOnClickListener { onClickBack() }
        start.setOnClickListener { presenter?.startDictation() }
        // DictationThirdPresenterImpl.start casts its view to DictationThirdActivity to read the
        // intent, so this activity must be passed as the view.
        presenter = DictationThirdPresenterImpl(this, this)
        presenter?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the EventBus registration done at the end of presenter start().
        presenter?.stop()
    }

    // Posted to the main thread because it is called from the presenter's background log handler
    // after scores are merged.
    override fun notifyWordsChanged() {
        runOnUiThread {
            wordRv.adapter?.notifyDataSetChanged()
        }
    }
}
