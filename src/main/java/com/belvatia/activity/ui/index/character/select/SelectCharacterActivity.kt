/*
 * Shows the words of a section or content as two three-column grids, write words and read words,
 * and hands every user action to a SelectCharacterPresenterImpl. onCreate configures both grids
 * and the begin button, then creates and starts the presenter, which reads the intent extras,
 * loads the words and answers through the SelectCharacterView methods. Tapping a word opens a
 * stage at that word, and tapping begin opens it at the first word. onResume and onDestroy are
 * forwarded so the presenter can refresh and unregister.
 */
package com.belvatia.activity.ui.index.character.select

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.belvatia.activity.data.model.entity.CharacterWord
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.activity_select_character.*

class SelectCharacterActivity: BaseActivity(), SelectCharacterView {

    // Stay null until showWords receives a non-empty list, so refreshAdapters skips a grid that
    // was never filled.
    private var writeAdapter: SelectCharacterAdapter? = null
    private var readAdapter: SelectCharacterAdapter? = null

    private var presenter: SelectCharacterPresenter? = null

    override fun enableMultiStatus(): Boolean = true

    override fun provideLayout(): Int {
        return R.layout.activity_select_character
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("选择识字页")
        // Retrying reruns the whole load through the presenter.
        setRetryClickListener(View.OnClickListener { presenter?.loadWords() })
        rv_write.layoutManager = GridLayoutManager(this, 3)
        rv_write.addItemDecoration(GridSpacingDecoration())
        rv_write.setHasFixedSize(true)
        rv_write.isNestedScrollingEnabled = false
        rv_read.layoutManager = GridLayoutManager(this, 3)
        rv_read.addItemDecoration(GridSpacingDecoration())
        rv_read.setHasFixedSize(true)
        rv_read.isNestedScrollingEnabled = false
        sb_begin.setOnClickListener {
            presenter?.startStage()
        }
        sb_begin.disableClickListener = View.OnClickListener {
            toast("先选择要学习的汉字哦～")
        }
        // Created last so the grids and button are ready when start loads words; the activity
        // serves as both context and view.
        presenter = SelectCharacterPresenterImpl(this, this)
        presenter?.start()
    }

    override fun onResume() {
        super.onResume()
        presenter?.resume()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.stop()
    }

    override fun showWords(writeWords: List<CharacterWord>, readWords: List<CharacterWord>) {
        sb_begin.visibility = View.VISIBLE
        // An empty list hides its grid and leaves its adapter null.
        if(writeWords.isEmpty()) {
            rv_write.visibility = View.GONE
        } else {
            writeAdapter = SelectCharacterAdapter(writeWords).apply {
                addHeaderView(createHeaderView("我会写"))
                onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
                    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                        // The field is assigned as soon as apply returns, before any click can
                        // arrive, so the non-null assertion holds.
                        this@SelectCharacterActivity.onItemSelected(this@SelectCharacterActivity.writeAdapter!!, position, true)
                    }
                }
            }
            rv_write.adapter = writeAdapter
        }
        if(readWords.isEmpty()) {
            rv_read.visibility = View.GONE
        } else {
            readAdapter = SelectCharacterAdapter(readWords).apply {
                addHeaderView(createHeaderView("我会认"))
                onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
                    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                        this@SelectCharacterActivity.onItemSelected(this@SelectCharacterActivity.readAdapter!!, position, false)
                    }
                }
            }
            rv_read.adapter = readAdapter
        }
        if(writeWords.isEmpty()) {
            setBeginEnabled(false)
        }
        showContent()
    }

    override fun setBeginEnabled(enabled: Boolean) {
        // Runs on the main thread whatever thread the presenter calls from.
        runOnUiThread {
            sb_begin.enable = enabled
        }
    }

    override fun refreshAdapters() {
        // The presenter calls this from a BACKGROUND EventBus subscriber, so the notify calls are
        // posted to the main thread.
        runOnUiThread {
            writeAdapter?.notifyDataSetChanged()
            readAdapter?.notifyDataSetChanged()
        }
    }

    private fun onItemSelected(adapter: SelectCharacterAdapter, position: Int, isWrite: Boolean) {
        // getItem yields null for a position outside the data, and such a click is ignored.
        adapter.getItem(position)?.let {
            presenter?.openStage(it, position, isWrite)
        }
    }

    private fun createHeaderView(text: String?): TextView {
        val headerView = LayoutInflater.from(this).inflate(R.layout.layout_select_word_header, null) as TextView
        headerView.text = text
        return headerView
    }

    companion object {
        /**
         * Puts the two ids that the presenter's start reads back; with both left at -1 the screen
         * shows empty, and a contentId other than -1 wins over sectionId.
         */
        fun start2(context: Context?, sectionId: Long, contentId: Int) {
            context?.startActivity(Intent(context, SelectCharacterActivity::class.java).apply {
                putExtra("sectionId", sectionId)
                putExtra("contentId", contentId)
            })
        }
    }

    // Subtracts one from the layout position for the header, then gives every cell outside the
    // first column a 6dp left gap and all cells a 12dp bottom gap; with 3 spans, data positions 0,
    // 3 and 6 get no left gap while 1, 2, 4 and 5 do.
    private class GridSpacingDecoration: RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val space = DimensionUtils.dpToPx(6f)
            // the header view takes the first position
            val position = parent.getChildLayoutPosition(view) - 1
            val manager = parent.layoutManager as GridLayoutManager
            if (position % manager.spanCount != 0) {
                outRect.set(space, 0, 0, 0)
            }
            // Set after set(), which zeroes the other sides, so the bottom gap survives.
            outRect.bottom = space * 2
        }
    }

}
