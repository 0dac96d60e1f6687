/*
 * Shows three grids of dictation words ("write", "read" and "term") for the user to pick from
 * before starting. The presenter holds the selection state and calls back into this screen.
 * onCreate sets up the grids and buttons, then creates the presenter, starts it and loads data.
 * The presenter answers through showWords, refreshList and setConfirmEnabled. Word taps and the
 * select-all button only forward to the presenter, and onDestroy stops it.
 */
package com.belvatia.activity.ui.dictation.select

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvatia.activity.data.model.tools.DictationListBean
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.activity.utils.OperatorSoundUtils
import com.belvatia.activity.widget.ShadowButton
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.activity_dictation_select_word.*

class DictationSelectActivity : BaseActivity(), DictationSelectView {

    // Type codes sent with every word tap so the presenter can tell which of the three lists the
    // word came from.
    companion object {

        @JvmStatic
        private val TYPE_WRITE = 1

        @JvmStatic
        private val TYPE_READ = 2

        @JvmStatic
        private val TYPE_TERM = 3
    }

    // Stays null until the end of onCreate, so every use goes through a safe call.
    private var presenter: DictationSelectPresenterContract? = null

    // An adapter is created only when its list is non-empty, so refreshList skips the grids that
    // were hidden.
    private var readAdapter: DictationSelectWordAdapter? = null
    private var writeAdapter: DictationSelectWordAdapter? = null
    private var termAdapter: DictationSelectWordAdapter? = null

    override fun enableMultiStatus(): Boolean {
        return true
    }

    override fun provideLayout(): Int {
        return R.layout.activity_dictation_select_word
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("听写选择页")
        showContentLoading()
        setRetryClickListener(View.OnClickListener {
            presenter?.loadData()
        })
        // The sound and the presenter call both follow the toggled state: selecting plays the
        // select sound and calls selectAll, while deselecting plays the cancel sound and calls
        // clearSelection.
        btn_all_select.setOnClickListener {
            val isSelected = !it.isSelected
            updateSelectSound(isSelected)
            it.isSelected = isSelected
            if (isSelected) {
                presenter?.selectAll()
            } else {
                presenter?.clearSelection()
            }
        }
        // 会写.
        rv_write.layoutManager = GridLayoutManager(this@DictationSelectActivity, 3)
        // All three grids share this setup: three columns and the header-aware spacing below.
        rv_write.addItemDecoration(GridSpacingDecoration())
        rv_write.setHasFixedSize(true)
        rv_write.isNestedScrollingEnabled = false
        // 会认.
        rv_read.layoutManager = GridLayoutManager(this@DictationSelectActivity, 3)
        rv_read.addItemDecoration(GridSpacingDecoration())
        rv_read.setHasFixedSize(true)
        rv_read.isNestedScrollingEnabled = false
        //词语.
        rv_terms.layoutManager = GridLayoutManager(this@DictationSelectActivity, 3)
        rv_terms.addItemDecoration(GridSpacingDecoration())
        rv_terms.setHasFixedSize(true)
        rv_terms.isNestedScrollingEnabled = false
        sb_begin.setOnClickListener {
            presenter?.startStage()
        }
        // ShadowButton routes taps here instead of to the click listener once setStatus(false) has
        // disabled it.
        sb_begin.setDisableClickListener(object : ShadowButton.OnDisableClickListener {
            override fun onClick(view: View) {
                toast("请选择需要听写的汉字")
            }
        })
        // Created only after the grids and listeners are ready, because loadData leads to
        // showWords touching them.
        presenter = DictationSelectPresenter(this, this)
        presenter?.start()
        presenter?.loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.stop()
    }

    // Makes the controls visible, then fills each non-empty grid with a header and a click handler
    // tagged with its type code. Empty grids are hidden and keep no adapter.
    override fun showWords(
            writeWords: MutableList<DictationListBean.Word>,
            readWords: MutableList<DictationListBean.Word>,
            termWords: MutableList<DictationListBean.Word>
    ) {
        btn_all_select.visibility = View.VISIBLE
        sb_begin.visibility = View.VISIBLE
        //写
        if (writeWords.isEmpty()) {
            rv_write.visibility = View.GONE
        } else {
            writeAdapter = DictationSelectWordAdapter(writeWords)
            writeAdapter!!.addHeaderView(createHeaderView("我会写"))
            writeAdapter!!.setOnItemClickListener { adapter, view, position ->
                onWordClick(writeAdapter!!, view, position, TYPE_WRITE)
            }
            rv_write.adapter = writeAdapter
        }
        //词语
        if (termWords.isEmpty()) {
            rv_terms.visibility = View.GONE
        } else {
            termAdapter = DictationSelectWordAdapter(termWords)
            termAdapter!!.addHeaderView(createHeaderView("词语"))
            termAdapter!!.setOnItemClickListener { adapter, view, position ->
                onWordClick(termAdapter!!, view, position, TYPE_TERM)
            }
            rv_terms.adapter = termAdapter
        }
        //认
        if (readWords.isEmpty()) {
            rv_read.visibility = View.GONE
        } else {
            readAdapter = DictationSelectWordAdapter(readWords)
            readAdapter!!.addHeaderView(createHeaderView("我会认"))
            readAdapter!!.setOnItemClickListener { adapter, view, position ->
                onWordClick(readAdapter!!, view, position, TYPE_READ)
            }
            rv_read.adapter = readAdapter
        }
        // Only an empty write list disables the start button here. Otherwise its state is left as
        // it was.
        if (writeWords.isEmpty()) {
            // disable confirm button.
            setConfirmEnabled(false)
        }
        showContent()
    }

    private fun onWordClick(adapter: DictationSelectWordAdapter, view: View, position: Int, type: Int) {
        // Positions come from the adapter's own click listener, and getItem may return null, which
        // is ignored.
        val word = adapter.getItem(position)
        if (word != null) {
            // The sound matches the state the tap will produce. An unselected word plays the
            // select sound and is passed to selectWord.
            playSelectSound(!word.selected)
            if (!word.selected) {
                presenter?.selectWord(word, type)
            } else {
                presenter?.deselectWord(word, type)
            }
        }
    }

    override fun refreshList() {
        // Posted to the UI thread, so the presenter may call this from any thread.
        runOnUiThread {
            writeAdapter?.notifyDataSetChanged()
            readAdapter?.notifyDataSetChanged()
            termAdapter?.notifyDataSetChanged()
        }
    }

    override fun setConfirmEnabled(enabled: Boolean) {
        runOnUiThread {
            // The select-all button's selected flag and label follow the enabled state, so its
            // next tap toggles from here.
            btn_all_select.isSelected = enabled
            btn_all_select.text = if (enabled) {
                "取消全选"
            } else {
                "全选"
            }
            sb_begin.setStatus(enabled)
        }
    }

    private fun createHeaderView(text: String): TextView {
        val view = LayoutInflater.from(this).inflate(R.layout.layout_select_word_header, null) as TextView
        view.text = text
        return view
    }

    private fun updateSelectSound(willSelect: Boolean) {
        playSelectSound(willSelect)
    }

    // willSelect true plays tryAgainSoundId and false plays cancelSoundId.
    private fun playSelectSound(willSelect: Boolean) {
        if (willSelect) {
            OperatorSoundUtils.instance.playSound(OperatorSoundUtils.tryAgainSoundId)
        } else {
            OperatorSoundUtils.instance.playSound(OperatorSoundUtils.cancelSoundId)
        }
    }

    private class GridSpacingDecoration : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val space = DimensionUtils.dpToPx(6.0F)
            // Subtracting 1 skips the header at layout position 0. With three spans, position 1
            // gives 0, which has no left gap. Position 2 gives 1, which gets a left gap. The
            // header gives -1, and in Kotlin -1 % 3 is -1, so the header gets the left gap too.
            val position = parent.getChildLayoutPosition(view) - 1
            val layoutManager = parent.layoutManager as GridLayoutManager
            if (position % layoutManager.spanCount != 0) {
                outRect.set(space, 0, 0, 0)
            }
            // Every child, the header included, gets a bottom gap of twice the spacing.
            outRect.bottom = space * 2
        }
    }
}
